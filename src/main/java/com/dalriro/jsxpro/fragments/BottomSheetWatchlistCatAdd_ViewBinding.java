/*
 * Connects the views of BottomSheetWatchlistCatAdd's inflated layout to its fields and sends taps
 * on tv_save to saveClick through a debouncing listener. The constructor looks up each view by id
 * and throws when one is missing or has the wrong type. unbind sets those fields to null, removes
 * the click listener and may run only once.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalriro.jsxpro.R;

public class BottomSheetWatchlistCatAdd_ViewBinding implements Unbinder {
  private BottomSheetWatchlistCatAdd target;

  /**
   * Kept so unbind can detach the click listener after the target's fields are cleared.
   */
  private View saveView;

  public BottomSheetWatchlistCatAdd_ViewBinding(final BottomSheetWatchlistCatAdd target,
      View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // One lookup serves both the tv_save field and the click hook, so the error text names both.
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tv_save' and method 'saveClick'");
    target.tv_save = Utils.castView(view, R.id.tv_save, "field 'tv_save'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    target.etl_name = Utils.findRequiredViewAsType(source, R.id.etl_name, "field 'etl_name'", TextInputLayout.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", TextInputEditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BottomSheetWatchlistCatAdd target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_save = null;
    target.etl_name = null;
    target.et_name = null;
    target.progressBar = null;

    saveView.setOnClickListener(null);
    saveView = null;
  }
}
