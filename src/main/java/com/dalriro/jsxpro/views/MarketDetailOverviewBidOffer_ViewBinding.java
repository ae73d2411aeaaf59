/*
 * Connects the fragment's bound fields to the views of its inflated layout and clears them again.
 * The constructor looks up each view by id and assigns it to the matching field on the target, and
 * unbind nulls the same fields and can succeed only once.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

/**
 *
 *
 * NOTE!!! UNTUK MERUBAH DATA UNTUK BOQ TABLE LIHAT fungsi buildBoqTable(boolean clean);
 *
 *
 */
public class MarketDetailOverviewBidOffer_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks that the bindings were already
   * released.
   */
  private MarketDetailOverviewBidOffer target;

  public MarketDetailOverviewBidOffer_ViewBinding(MarketDetailOverviewBidOffer target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so the layout must contain all thirteen views.
    target.boqTable = Utils.findRequiredViewAsType(source, R.id.boq_table, "field 'boqTable'", TableLayout.class);
    target.tvLast = Utils.findRequiredViewAsType(source, R.id.tv_last, "field 'tvLast'", TextView.class);
    target.tvChgPercent = Utils.findRequiredViewAsType(source, R.id.tv_chgpercent, "field 'tvChgPercent'", TextView.class);
    target.tvChg = Utils.findRequiredViewAsType(source, R.id.tv_chg, "field 'tvChg'", TextView.class);
    target.tvAvg = Utils.findRequiredViewAsType(source, R.id.tv_avg, "field 'tvAvg'", TextView.class);
    target.tvPrev = Utils.findRequiredViewAsType(source, R.id.tv_prev, "field 'tvPrev'", TextView.class);
    target.tvOp = Utils.findRequiredViewAsType(source, R.id.tv_op, "field 'tvOp'", TextView.class);
    target.tvHi = Utils.findRequiredViewAsType(source, R.id.tv_hi, "field 'tvHi'", TextView.class);
    target.tvLo = Utils.findRequiredViewAsType(source, R.id.tv_lo, "field 'tvLo'", TextView.class);
    target.tvVal = Utils.findRequiredViewAsType(source, R.id.tv_val, "field 'tvVal'", TextView.class);
    target.tvVol = Utils.findRequiredViewAsType(source, R.id.tv_vol, "field 'tvVol'", TextView.class);
    target.tvFreq = Utils.findRequiredViewAsType(source, R.id.tv_freq, "field 'tvFreq'", TextView.class);
    target.tvLvol = Utils.findRequiredViewAsType(source, R.id.tv_lvol, "field 'tvLvol'", TextView.class);
  }

  @Override
  public void unbind() {
    MarketDetailOverviewBidOffer target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view hierarchy.
    target.boqTable = null;
    target.tvLast = null;
    target.tvChgPercent = null;
    target.tvChg = null;
    target.tvAvg = null;
    target.tvPrev = null;
    target.tvOp = null;
    target.tvHi = null;
    target.tvLo = null;
    target.tvVal = null;
    target.tvVol = null;
    target.tvFreq = null;
    target.tvLvol = null;
  }
}
