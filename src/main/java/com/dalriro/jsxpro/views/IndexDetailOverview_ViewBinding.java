/*
 * Connects IndexDetailOverview's annotated fields to views in an inflated layout and routes taps
 * on the expand icon to expandClick. The constructor looks up each id in source and fills the
 * matching field. unbind later clears those fields and the click listener, and can run only once
 * per binding.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.dalriro.jsxpro.R;

public class IndexDetailOverview_ViewBinding implements Unbinder {
  private IndexDetailOverview target;

  private View expandView;

  /**
   * Each lookup throws if the id is absent from source or the view has a different type. The
   * description string names the field or method in that error.
   */
  public IndexDetailOverview_ViewBinding(final IndexDetailOverview target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.stock_chart, "field 'lineChart'", LineChart.class);
    target.tv_open = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tv_open'", TextView.class);
    target.tv_close = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tv_close'", TextView.class);
    target.tv_avg = Utils.findRequiredViewAsType(source, R.id.tv_avg, "field 'tv_avg'", TextView.class);
    target.tv_value = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tv_value'", TextView.class);
    target.tv_5d_range = Utils.findRequiredViewAsType(source, R.id.tv_5d_range, "field 'tv_5d_range'", TextView.class);
    target.tv_1mo_range = Utils.findRequiredViewAsType(source, R.id.tv_1mo_range, "field 'tv_1mo_range'", TextView.class);
    target.tv_3mo_range = Utils.findRequiredViewAsType(source, R.id.tv_3mo_range, "field 'tv_3mo_range'", TextView.class);
    target.tv_trend_short = Utils.findRequiredViewAsType(source, R.id.tv_trend_short, "field 'tv_trend_short'", TextView.class);
    target.tv_trend_mid = Utils.findRequiredViewAsType(source, R.id.tv_trend_mid, "field 'tv_trend_mid'", TextView.class);
    target.tv_trend_long = Utils.findRequiredViewAsType(source, R.id.tv_trend_long, "field 'tv_trend_long'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_expand, "method 'expandClick'");
    expandView = view;
    // Taps on the expand icon go through the debouncing listener to expandClick, which opens the
    // chart screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.expandClick();
      }
    });
  }

  @Override
  public void unbind() {
    IndexDetailOverview target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.lineChart = null;
    target.tv_open = null;
    target.tv_close = null;
    target.tv_avg = null;
    target.tv_value = null;
    target.tv_5d_range = null;
    target.tv_1mo_range = null;
    target.tv_3mo_range = null;
    target.tv_trend_short = null;
    target.tv_trend_mid = null;
    target.tv_trend_long = null;

    // Removing the listener stops the expand view from keeping this binding and its target
    // reachable.
    expandView.setOnClickListener(null);
    expandView = null;
  }
}
