/*
 * Connects seven view fields of ActivityScreenerResult to views found under a source view,
 * following the Butterknife Unbinder pattern. The constructor fills the fields, and unbind sets
 * them back to null.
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

public class ActivityScreenerResult_ViewBinding implements Unbinder {

  private ActivityScreenerResult target;

  /**
   * Each lookup fails with an exception naming the field if the id is missing or the view has a
   * different type, so the layout must contain all seven ids.
   */
  public ActivityScreenerResult_ViewBinding(ActivityScreenerResult target,
                                            View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview,
      "field 'recyclerView'", RecyclerView.class);
    target.progressTop = Utils.findRequiredViewAsType(source, R.id.progressTop,
      "field 'progressTop'", ProgressBar.class);
    target.timerContainer = Utils.findRequiredViewAsType(source, R.id.time_container,
      "field 'timerContainer'", LinearLayout.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.time_refresh,
      "field 'tvTimer'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar,
      "field 'mToolbar'", Toolbar.class);
    target.spinner_cat = Utils.findRequiredViewAsType(source, R.id.spin_cat,
      "field 'spinner_cat'", Spinner.class);
    target.rel_cat = Utils.findRequiredViewAsType(source, R.id.rel_cat,
      "field 'rel_cat'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityScreenerResult target = this.target;
    // A second call to unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so the binding no longer refers to the activity.
    this.target = null;

    target.recyclerView = null;
    target.progressTop = null;
    target.timerContainer = null;
    target.tvTimer = null;
    target.mToolbar = null;
    target.spinner_cat = null;
    target.rel_cat = null;
  }
}
