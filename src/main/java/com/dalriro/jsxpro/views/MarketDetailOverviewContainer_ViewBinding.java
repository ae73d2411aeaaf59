/*
 * Connects the container fragment's six tab label fields to the inflated layout. The constructor
 * looks each one up by id as a TextView and throws if it is missing or of another type, naming the
 * field in the message. unbind sets all six fields to null and throws on a second call, because
 * the first call clears target.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketDetailOverviewContainer_ViewBinding implements Unbinder {
  private MarketDetailOverviewContainer target;

  public MarketDetailOverviewContainer_ViewBinding(MarketDetailOverviewContainer target,
      View source) {
    this.target = target;

    target.tDaily = Utils.findRequiredViewAsType(source, R.id.t_daily_chart, "field 'tDaily'", TextView.class);
    target.tIntraday = Utils.findRequiredViewAsType(source, R.id.t_intraday_chart, "field 'tIntraday'", TextView.class);
    target.tBidOffer = Utils.findRequiredViewAsType(source, R.id.t_bid_offer, "field 'tBidOffer'", TextView.class);
    target.tTradeBook = Utils.findRequiredViewAsType(source, R.id.t_trade_book, "field 'tTradeBook'", TextView.class);
    target.tBrokerSummary = Utils.findRequiredViewAsType(source, R.id.t_broker_summary, "field 'tBrokerSummary'", TextView.class);
    target.tNetBrokerSummary = Utils.findRequiredViewAsType(source, R.id.t_net_broker_summary, "field 'tNetBrokerSummary'", TextView.class);
  }

  @Override
  public void unbind() {
    MarketDetailOverviewContainer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tDaily = null;
    target.tIntraday = null;
    target.tBidOffer = null;
    target.tTradeBook = null;
    target.tBrokerSummary = null;
    target.tNetBrokerSummary = null;
  }
}
