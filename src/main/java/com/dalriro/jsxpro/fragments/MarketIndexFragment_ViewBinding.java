/*
 * Connects MarketIndexFragment's swipe field to the required swipe_refresh view and sets it back
 * to null on unbind; a second unbind throws because target is already cleared.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketIndexFragment_ViewBinding implements Unbinder {
  private MarketIndexFragment target;

  @UiThread
  public MarketIndexFragment_ViewBinding(MarketIndexFragment target, View source) {
    this.target = target;

    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketIndexFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe = null;
  }
}
