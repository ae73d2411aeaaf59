package com.dalriro.jsxpro.screen;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

/**
 * Binds et_criteria to et_tql. unbind clears the field so the activity no longer holds the view.
 */
public class ActivityFormulaEvaluatorAdd_ViewBinding implements Unbinder {
  private ActivityFormulaEvaluatorAdd target;

  public ActivityFormulaEvaluatorAdd_ViewBinding(ActivityFormulaEvaluatorAdd target, View source) {
    this.target = target;

    target.et_tql = Utils.findRequiredViewAsType(source, R.id.et_criteria, "field 'et_tql'", EditText.class);
  }

  @Override
  public void unbind() {
    ActivityFormulaEvaluatorAdd target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_tql = null;
  }
}
