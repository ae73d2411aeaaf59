/*
 * Binds the membership sheet's tv_type, tv_end and tv_email fields to the premium-type,
 * premium-end and email views, checking that each is a TextView. unbind sets them back to null so
 * the fragment releases the views. A second unbind throws IllegalStateException because the first
 * one clears target.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetMembership_ViewBinding implements Unbinder {
  private BottomSheetMembership target;

  public BottomSheetMembership_ViewBinding(BottomSheetMembership target, View source) {
    this.target = target;

    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_premium_type, "field 'tv_type'", TextView.class);
    target.tv_end = Utils.findRequiredViewAsType(source, R.id.tv_premium_end, "field 'tv_end'", TextView.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
  }

  @Override
  public void unbind() {
    BottomSheetMembership target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_type = null;
    target.tv_end = null;
    target.tv_email = null;
  }
}
