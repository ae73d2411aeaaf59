/*
 * Binds PortfolioFragment's contSummary field to the required cont_summary LinearLayout and sets
 * it back to null on unbind. The first unbind clears the target reference, so a second unbind
 * throws IllegalStateException.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class PortfolioFragment_ViewBinding implements Unbinder {
  private PortfolioFragment target;

  public PortfolioFragment_ViewBinding(PortfolioFragment target, View source) {
    this.target = target;

    target.contSummary = Utils.findRequiredViewAsType(source, R.id.cont_summary, "field 'contSummary'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PortfolioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contSummary = null;
  }
}
