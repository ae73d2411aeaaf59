/*
 * Binds the alert sheet's title, radio group, progress bar, spinner, six interval radio buttons
 * and active-count text to views in the inflated layout. Taps on the save text go to onClickSubmit
 * and taps on the interval info icon go to ivClick. Each lookup throws if the id is missing or the
 * view has the wrong type. unbind nulls every field, removes both click listeners, and throws if
 * the bindings were already cleared.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetScreenerAlert_ViewBinding implements Unbinder {
  private BottomSheetScreenerAlert target;

  /**
   * These clickable views are kept only so unbind can remove their listeners. They are not fields
   * of the fragment.
   */
  private View viewTvSave;

  private View viewIvAlertInterval;

  public BottomSheetScreenerAlert_ViewBinding(final BottomSheetScreenerAlert target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radioGroup'", RadioGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.spinnerApplyTo = Utils.findRequiredViewAsType(source, R.id.spinner_type, "field 'spinnerApplyTo'", Spinner.class);
    target.r0 = Utils.findRequiredViewAsType(source, R.id.r_0, "field 'r0'", RadioButton.class);
    target.r1 = Utils.findRequiredViewAsType(source, R.id.r_1, "field 'r1'", RadioButton.class);
    target.r2 = Utils.findRequiredViewAsType(source, R.id.r_2, "field 'r2'", RadioButton.class);
    target.r3 = Utils.findRequiredViewAsType(source, R.id.r_3, "field 'r3'", RadioButton.class);
    target.r4 = Utils.findRequiredViewAsType(source, R.id.r_4, "field 'r4'", RadioButton.class);
    target.r5 = Utils.findRequiredViewAsType(source, R.id.r_5, "field 'r5'", RadioButton.class);
    target.tv_active_count = Utils.findRequiredViewAsType(source, R.id.tv_active_count, "field 'tv_active_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onClickSubmit'");
    viewTvSave = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been reset on
    // the main thread, so a quick double tap calls onClickSubmit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_alert_interval, "method 'ivClick'");
    viewIvAlertInterval = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local lets the field be cleared first, so a second call sees null and
    // throws. The local is still used to null the fragment's fields.
    BottomSheetScreenerAlert target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.radioGroup = null;
    target.progressBar = null;
    target.spinnerApplyTo = null;
    target.r0 = null;
    target.r1 = null;
    target.r2 = null;
    target.r3 = null;
    target.r4 = null;
    target.r5 = null;
    target.tv_active_count = null;

    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    viewIvAlertInterval.setOnClickListener(null);
    viewIvAlertInterval = null;
  }
}
