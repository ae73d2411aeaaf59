/*
 * Connects ActivityScreenerAdvanceAdd to its layout for ButterKnife. It fills the activity's
 * annotated view fields and wires five clickable views to the activity's handler methods, and
 * unbind undoes both. The constructor runs when ButterKnife.bind is called in onCreate, after
 * setContentView, so every looked-up id must be present in that layout.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

/**
 * Keeps the target and each clicked view so unbind can detach the listeners it added.
 */
public class ActivityScreenerAdvanceAdd_ViewBinding implements Unbinder {
  private ActivityScreenerAdvanceAdd target;

  private View viewHelp;

  private View viewRun;

  private View viewTemplate;

  private View viewComposer;

  private View viewAlertInterval;

  /**
   * source is the root view searched for each id; a missing view, or one of the wrong type, makes
   * the required lookup throw instead of leaving a null field.
   */
  public ActivityScreenerAdvanceAdd_ViewBinding(final ActivityScreenerAdvanceAdd target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
    target.et_tql = Utils.findRequiredViewAsType(source, R.id.et_tql, "field 'et_tql'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.et_desc = Utils.findRequiredViewAsType(source, R.id.et_desc, "field 'et_desc'", EditText.class);
    target.spinnerApplyTo = Utils.findRequiredViewAsType(source, R.id.spinner_type, "field 'spinnerApplyTo'", Spinner.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radioGroup'", RadioGroup.class);
    target.r0 = Utils.findRequiredViewAsType(source, R.id.r_0, "field 'r0'", RadioButton.class);
    target.r1 = Utils.findRequiredViewAsType(source, R.id.r_1, "field 'r1'", RadioButton.class);
    target.r2 = Utils.findRequiredViewAsType(source, R.id.r_2, "field 'r2'", RadioButton.class);
    target.r3 = Utils.findRequiredViewAsType(source, R.id.r_3, "field 'r3'", RadioButton.class);
    target.r4 = Utils.findRequiredViewAsType(source, R.id.r_4, "field 'r4'", RadioButton.class);
    target.r5 = Utils.findRequiredViewAsType(source, R.id.r_5, "field 'r5'", RadioButton.class);
    target.tv_active_count = Utils.findRequiredViewAsType(source, R.id.tv_active_count, "field 'tv_active_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'helpClicked'");
    viewHelp = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap on Help opens the browser
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.helpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_run, "method 'runClicked'");
    viewRun = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.runClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_template, "method 'getTemplate'");
    viewTemplate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam converts the clicked View to the TextView that getTemplate declares.
        target.getTemplate(Utils.castParam(v, "doClick", 0, "getTemplate", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_composer, "method 'composerClicked'");
    viewComposer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.composerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_alert_interval, "method 'ivClick'");
    viewAlertInterval = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ivClick();
      }
    });
  }

  /**
   * Nulls the target's view fields and removes the click listeners so the views no longer reach
   * the activity. A second call throws.
   */
  @Override
  public void unbind() {
    ActivityScreenerAdvanceAdd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later call hits the guard above.
    this.target = null;

    target.mToolbar = null;
    target.et_tql = null;
    target.etName = null;
    target.et_desc = null;
    target.spinnerApplyTo = null;
    target.radioGroup = null;
    target.r0 = null;
    target.r1 = null;
    target.r2 = null;
    target.r3 = null;
    target.r4 = null;
    target.r5 = null;
    target.tv_active_count = null;

    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewRun.setOnClickListener(null);
    viewRun = null;
    viewTemplate.setOnClickListener(null);
    viewTemplate = null;
    viewComposer.setOnClickListener(null);
    viewComposer = null;
    viewAlertInterval.setOnClickListener(null);
    viewAlertInterval = null;
  }
}
