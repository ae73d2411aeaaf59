/*
 * Binds the three annotated view fields of MarketTopStockFragment to views in the inflated layout
 * and clears them on unbind. Each lookup is required, so a layout missing one of these ids fails
 * at bind time instead of leaving a null field.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketTopStockFragment_ViewBinding implements Unbinder {
  private MarketTopStockFragment target;

  public MarketTopStockFragment_ViewBinding(MarketTopStockFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MarketTopStockFragment target = this.target;
    // The target is set to null on the first unbind, so a second call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.recyclerView = null;
    target.swipe = null;
  }
}
