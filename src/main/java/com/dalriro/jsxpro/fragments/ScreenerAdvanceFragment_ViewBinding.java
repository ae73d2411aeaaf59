/*
 * Binds ScreenerAdvanceFragment's list and swipe-refresh fields and sends clicks on the fab view
 * to clickFab. It keeps the fab view so unbind can detach the listener. The listener is a
 * ButterKnife DebouncingOnClickListener, which filters rapid repeat clicks.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ScreenerAdvanceFragment_ViewBinding implements Unbinder {
  private ScreenerAdvanceFragment target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View fabView;

  public ScreenerAdvanceFragment_ViewBinding(final ScreenerAdvanceFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.fab, "method 'clickFab'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickFab();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenerAdvanceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting the target to null first makes a second unbind hit the check above and throw.
    this.target = null;

    target.recyclerView = null;
    target.swipe = null;

    // Removing the listener drops its reference to the fragment, which it holds through the final
    // target parameter.
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
