/*
 * Connects the picker's ButterKnife fields and its save button to views in the inflated layout,
 * and clears those links again on unbind.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetWatchlistStockPicker_ViewBinding implements Unbinder {
  private BottomSheetWatchlistStockPicker target;

  private View saveView;

  /**
   * Each required lookup throws if the id is missing from the layout, naming the field in the
   * message. The debouncing listener ignores taps that come quickly after one another, so save
   * fires once per tap.
   */
  public BottomSheetWatchlistStockPicker_ViewBinding(final BottomSheetWatchlistStockPicker target,
      View source) {
    this.target = target;

    View view;
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'saveClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
  }

  @Override
  public void unbind() {
    BottomSheetWatchlistStockPicker target = this.target;
    // A second unbind call throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.recyclerView = null;
    target.progressBar = null;

    // The listener is removed so the save view no longer holds a reference to the fragment.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
