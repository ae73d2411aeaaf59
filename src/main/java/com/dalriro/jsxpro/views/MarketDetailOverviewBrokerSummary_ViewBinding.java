/*
 * Connects the broker summary fragment's two view fields to the inflated layout. The constructor
 * finds boq_table and progressBar by id and throws if either is missing or of the wrong type;
 * unbind sets both fields to null.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketDetailOverviewBrokerSummary_ViewBinding implements Unbinder {
  private MarketDetailOverviewBrokerSummary target;

  public MarketDetailOverviewBrokerSummary_ViewBinding(
      MarketDetailOverviewBrokerSummary target, View source) {
    this.target = target;

    target.boqTable = Utils.findRequiredViewAsType(source, R.id.boq_table, "field 'boqTable'", TableLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MarketDetailOverviewBrokerSummary target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boqTable = null;
    target.progressBar = null;
  }
}
