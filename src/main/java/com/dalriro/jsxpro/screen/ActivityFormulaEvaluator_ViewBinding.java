package com.dalriro.jsxpro.screen;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

/**
 * Binds the toolbar, progress bar, code field and row container. Taps on the code field and the
 * fab are routed to codeClick and fabClick.
 */
public class ActivityFormulaEvaluator_ViewBinding implements Unbinder {
  private ActivityFormulaEvaluator target;

  private View codeView;

  private View fabView;

  public ActivityFormulaEvaluator_ViewBinding(final ActivityFormulaEvaluator target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressTop, "field 'progress'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.et_code, "field 'et_code' and method 'codeClick'");
    target.et_code = Utils.castView(view, R.id.et_code, "field 'et_code'", EditText.class);
    codeView = view;
    // Debounced listener, so rapid repeated taps collapse into one call and open a single picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.codeClick();
      }
    });
    target.lin_row = Utils.findRequiredViewAsType(source, R.id.lin_row, "field 'lin_row'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.fab, "method 'fabClick'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabClick();
      }
    });
  }

  /**
   * Must run at most once. It clears the bound fields and detaches both click listeners so the
   * views no longer reach the activity.
   */
  @Override
  public void unbind() {
    ActivityFormulaEvaluator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.progress = null;
    target.et_code = null;
    target.lin_row = null;

    codeView.setOnClickListener(null);
    codeView = null;
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
