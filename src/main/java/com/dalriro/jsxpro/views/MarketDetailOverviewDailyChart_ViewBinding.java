/*
 * ButterKnife view binding for MarketDetailOverviewDailyChart: the constructor fills the
 * fragment's twelve @BindView text fields from the inflated layout and routes iv_expand clicks to
 * expandClick, and unbind reverses both.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketDetailOverviewDailyChart_ViewBinding implements Unbinder {
  private MarketDetailOverviewDailyChart target;

  private View expandView;

  /**
   * Each findRequired call throws if its id is missing or has the wrong type, naming the field or
   * method in the message.
   */
  public MarketDetailOverviewDailyChart_ViewBinding(final MarketDetailOverviewDailyChart target,
      View source) {
    this.target = target;

    View view;
    target.tv_5d_range = Utils.findRequiredViewAsType(source, R.id.tv_5d_range, "field 'tv_5d_range'", TextView.class);
    target.tv_1mo_range = Utils.findRequiredViewAsType(source, R.id.tv_1mo_range, "field 'tv_1mo_range'", TextView.class);
    target.tv_3mo_range = Utils.findRequiredViewAsType(source, R.id.tv_3mo_range, "field 'tv_3mo_range'", TextView.class);
    target.tv_trend_short = Utils.findRequiredViewAsType(source, R.id.tv_trend_short, "field 'tv_trend_short'", TextView.class);
    target.tv_trend_mid = Utils.findRequiredViewAsType(source, R.id.tv_trend_mid, "field 'tv_trend_mid'", TextView.class);
    target.tv_trend_long = Utils.findRequiredViewAsType(source, R.id.tv_trend_long, "field 'tv_trend_long'", TextView.class);
    target.tv_per = Utils.findRequiredViewAsType(source, R.id.tv_per, "field 'tv_per'", TextView.class);
    target.tv_roe = Utils.findRequiredViewAsType(source, R.id.tv_roe, "field 'tv_roe'", TextView.class);
    target.tv_market_cap_ = Utils.findRequiredViewAsType(source, R.id.tv_market_cap_, "field 'tv_market_cap_'", TextView.class);
    target.tv_pbv = Utils.findRequiredViewAsType(source, R.id.tv_pbv, "field 'tv_pbv'", TextView.class);
    target.tv_roa = Utils.findRequiredViewAsType(source, R.id.tv_roa, "field 'tv_roa'", TextView.class);
    target.tv_eps = Utils.findRequiredViewAsType(source, R.id.tv_eps, "field 'tv_eps'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_expand, "method 'expandClick'");
    expandView = view;
    // The debouncing listener drops repeat clicks until the main thread has handled the previous
    // one, so a double tap opens one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.expandClick();
      }
    });
  }

  @Override
  public void unbind() {
    MarketDetailOverviewDailyChart target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_5d_range = null;
    target.tv_1mo_range = null;
    target.tv_3mo_range = null;
    target.tv_trend_short = null;
    target.tv_trend_mid = null;
    target.tv_trend_long = null;
    target.tv_per = null;
    target.tv_roe = null;
    target.tv_market_cap_ = null;
    target.tv_pbv = null;
    target.tv_roa = null;
    target.tv_eps = null;

    // Removing the listener ends the view's reference to the fragment through the click handler.
    expandView.setOnClickListener(null);
    expandView = null;
  }
}
