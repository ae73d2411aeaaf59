/*
 * Binds ActivityPortfolioAdd's annotated fields to the views found under a source view and routes
 * clicks on the code field to codeClick. The constructor looks up each required view by id and
 * fails, naming the field, if one is missing or has the wrong type. unbind clears the same fields
 * and the click listener, and it may run only once.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ActivityPortfolioAdd_ViewBinding implements Unbinder {
  private ActivityPortfolioAdd target;

  /**
   * The code field is kept here so unbind can remove the listener set on it.
   */
  private View codeView;

  @UiThread
  public ActivityPortfolioAdd_ViewBinding(final ActivityPortfolioAdd target, View source) {
    this.target = target;

    View view;
    target.etDate = Utils.findRequiredViewAsType(source, R.id.et_date, "field 'etDate'", EditText.class);
    target.etTime = Utils.findRequiredViewAsType(source, R.id.et_time, "field 'etTime'", EditText.class);
    target.rb_buy = Utils.findRequiredViewAsType(source, R.id.rb_buy, "field 'rb_buy'", RadioButton.class);
    target.rb_sell = Utils.findRequiredViewAsType(source, R.id.rb_sell, "field 'rb_sell'", RadioButton.class);
    // The code field is fetched untyped first because it serves both a field binding and a click
    // binding. The error text names both.
    view = Utils.findRequiredView(source, R.id.et_code, "field 'et_code' and method 'codeClick'");
    target.et_code = Utils.castView(view, R.id.et_code, "field 'et_code'", EditText.class);
    codeView = view;
    // The debouncing listener drops rapid repeated clicks, so one burst of taps opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.codeClick();
      }
    });
    target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", EditText.class);
    target.edQuantity = Utils.findRequiredViewAsType(source, R.id.et_quantity, "field 'edQuantity'", EditText.class);
    target.edBrokerage = Utils.findRequiredViewAsType(source, R.id.et_brokerage, "field 'edBrokerage'", EditText.class);
    target.edAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'edAmount'", EditText.class);
    target.edNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'edNote'", EditText.class);
  }

  @Override
  public void unbind() {
    ActivityPortfolioAdd target = this.target;
    // Clearing target first makes a second unbind call throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDate = null;
    target.etTime = null;
    target.rb_buy = null;
    target.rb_sell = null;
    target.et_code = null;
    target.et_price = null;
    target.edQuantity = null;
    target.edBrokerage = null;
    target.edAmount = null;
    target.edNote = null;

    codeView.setOnClickListener(null);
    codeView = null;
  }
}
