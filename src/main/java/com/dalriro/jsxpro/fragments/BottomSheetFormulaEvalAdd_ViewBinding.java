/*
 * Connects the formula sheet's tv_title, tv_save and et_formula fields to views from the inflated
 * layout. Taps on tv_save go to saveClick through a DebouncingOnClickListener. unbind clears the
 * fields and the save listener, and throws if called twice.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetFormulaEvalAdd_ViewBinding implements Unbinder {
  private BottomSheetFormulaEvalAdd target;

  private View viewTvSave;

  public BottomSheetFormulaEvalAdd_ViewBinding(final BottomSheetFormulaEvalAdd target,
      View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // tv_save is both a field and a click target, so the view is found once, cast for the field,
    // and also kept in viewTvSave so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tv_save' and method 'saveClick'");
    target.tv_save = Utils.castView(view, R.id.tv_save, "field 'tv_save'", TextView.class);
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    target.et_formula = Utils.findRequiredViewAsType(source, R.id.et_formula, "field 'et_formula'", EditText.class);
  }

  @Override
  public void unbind() {
    BottomSheetFormulaEvalAdd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_save = null;
    target.et_formula = null;

    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
  }
}
