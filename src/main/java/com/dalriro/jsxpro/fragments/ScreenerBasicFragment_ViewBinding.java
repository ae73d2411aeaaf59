/*
 * Assigns ScreenerBasicFragment's recyclerView and swipe from the inflated view by id, throwing if
 * either view is missing or of another type, and nulls both fields again on unbind.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ScreenerBasicFragment_ViewBinding implements Unbinder {
  private ScreenerBasicFragment target;

  public ScreenerBasicFragment_ViewBinding(ScreenerBasicFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ScreenerBasicFragment target = this.target;
    // A second unbind throws because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipe = null;
  }
}
