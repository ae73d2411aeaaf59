/*
 * Binds BottomSheetTelegram's five views from the inflated layout and routes the button's clicks
 * to buttonClick through a debouncing listener. unbind reverses both.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetTelegram_ViewBinding implements Unbinder {
  private BottomSheetTelegram target;

  /**
   * The button view is kept so unbind can remove the click listener from the same view it was set
   * on.
   */
  private View buttonView;

  public BottomSheetTelegram_ViewBinding(final BottomSheetTelegram target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tv_text = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tv_text'", TextView.class);
    target.et_username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'et_username'", EditText.class);
    // A combined field and method binding looks the view up once, then casts it for btSubmit. The
    // error text names both the field and buttonClick.
    view = Utils.findRequiredView(source, R.id.button, "field 'btSubmit' and method 'buttonClick'");
    target.btSubmit = Utils.castView(view, R.id.button, "field 'btSubmit'", Button.class);
    buttonView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not call
    // buttonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonClick();
      }
    });
    target.cont_lin = Utils.findRequiredViewAsType(source, R.id.cont_lin, "field 'cont_lin'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BottomSheetTelegram target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tv_text = null;
    target.et_username = null;
    target.btSubmit = null;
    target.cont_lin = null;

    // The click listener is detached so the view no longer points back at the fragment after
    // unbinding.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
