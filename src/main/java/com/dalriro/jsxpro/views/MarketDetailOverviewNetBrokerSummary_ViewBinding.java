/*
 * Connects MarketDetailOverviewNetBrokerSummary's boqTable and progressBar fields to views in an
 * inflated layout and later clears them. The constructor looks each view up by id with
 * findRequiredViewAsType, which throws when the id is absent or the view has another type. unbind
 * nulls both fields and the target, so a second unbind throws IllegalStateException.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketDetailOverviewNetBrokerSummary_ViewBinding implements Unbinder {
    private MarketDetailOverviewNetBrokerSummary target;

    public MarketDetailOverviewNetBrokerSummary_ViewBinding(MarketDetailOverviewNetBrokerSummary target, View source) {
        this.target = target;

        target.boqTable = Utils.findRequiredViewAsType(source, R.id.boq_table, "field 'boqTable'", TableLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        MarketDetailOverviewNetBrokerSummary target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.boqTable = null;
        target.progressBar = null;
    }
}
