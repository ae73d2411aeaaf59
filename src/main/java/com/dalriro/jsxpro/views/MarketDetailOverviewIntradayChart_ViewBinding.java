/*
 * Connects the expand icon to expandClick: the constructor finds the view by id and sets a
 * debouncing click listener, and unbind removes the listener and drops the fragment reference.
 */
package com.dalriro.jsxpro.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketDetailOverviewIntradayChart_ViewBinding implements Unbinder {
  private MarketDetailOverviewIntradayChart target;

  private View expandView;

  public MarketDetailOverviewIntradayChart_ViewBinding(final MarketDetailOverviewIntradayChart target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_expand, "method 'expandClick'");
    expandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.expandClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    expandView.setOnClickListener(null);
    expandView = null;
  }
}
