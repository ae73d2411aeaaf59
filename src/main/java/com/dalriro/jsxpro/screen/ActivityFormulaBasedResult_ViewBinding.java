/*
 * Connects ActivityFormulaBasedResult's view fields to views found under a source view, and clears
 * them again on unbind. Each lookup goes through Utils.findRequiredViewAsType, so every id must be
 * present and of the stated type. The quoted field name is the description used when a lookup
 * fails. unbind works once: a second call throws IllegalStateException.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ActivityFormulaBasedResult_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings have been cleared.
   */
  private ActivityFormulaBasedResult target;

  /**
   * source must be a view that contains all seven ids, normally the activity's content root.
   */
  public ActivityFormulaBasedResult_ViewBinding(ActivityFormulaBasedResult target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressTop = Utils.findRequiredViewAsType(source, R.id.progressTop, "field 'progressTop'", ProgressBar.class);
    target.timerContainer = Utils.findRequiredViewAsType(source, R.id.time_container, "field 'timerContainer'", LinearLayout.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.time_refresh, "field 'tvTimer'", TextView.class);
    target.spinner_cat = Utils.findRequiredViewAsType(source, R.id.spin_cat, "field 'spinner_cat'", Spinner.class);
    target.rel_cat = Utils.findRequiredViewAsType(source, R.id.rel_cat, "field 'rel_cat'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityFormulaBasedResult target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the instance cannot be reused.
    this.target = null;

    // Nulling each field lets the activity drop its references to these views.
    target.mToolbar = null;
    target.recyclerView = null;
    target.progressTop = null;
    target.timerContainer = null;
    target.tvTimer = null;
    target.spinner_cat = null;
    target.rel_cat = null;
  }
}
