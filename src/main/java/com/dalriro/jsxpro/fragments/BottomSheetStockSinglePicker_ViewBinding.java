/*
 * Binds the three views of BottomSheetStockSinglePicker from the inflated layout and clears them
 * again in unbind.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetStockSinglePicker_ViewBinding implements Unbinder {
  private BottomSheetStockSinglePicker target;

  public BottomSheetStockSinglePicker_ViewBinding(BottomSheetStockSinglePicker target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another type, naming the
    // quoted field in the message.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BottomSheetStockSinglePicker target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.recyclerView = null;
    target.progressBar = null;
  }
}
