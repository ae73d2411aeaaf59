/*
 * Connects MarketDetailOverviewTradeBook's boqTable and tv_premium fields to views in an inflated
 * layout and clears them again. findRequiredViewAsType throws if either id is missing or has the
 * wrong view type. unbind nulls both fields and the target, so calling it twice throws
 * IllegalStateException.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class MarketDetailOverviewTradeBook_ViewBinding implements Unbinder {
    private MarketDetailOverviewTradeBook target;

    public MarketDetailOverviewTradeBook_ViewBinding(MarketDetailOverviewTradeBook target, View source) {
        this.target = target;

        target.boqTable = Utils.findRequiredViewAsType(source, R.id.boq_table, "field 'boqTable'", TableLayout.class);
        target.tv_premium = Utils.findRequiredViewAsType(source, R.id.tv_premium, "field 'tv_premium'", TextView.class);
    }

    @Override
    public void unbind() {
        MarketDetailOverviewTradeBook target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.boqTable = null;
        target.tv_premium = null;
    }
}
