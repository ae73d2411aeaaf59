/*
 * Binds ActivityNotPremium's two status text views and attaches click listeners for bt_extend and
 * bt_close that call extendClick and closeClick. The two button views are kept in fields so unbind
 * can detach their listeners later. Every lookup is a required one, so a missing id throws with
 * the quoted field or method name in the message.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ActivityNotPremium_ViewBinding implements Unbinder {
  private ActivityNotPremium target;

  private View extendView;

  private View closeView;

  public ActivityNotPremium_ViewBinding(ActivityNotPremium target, View source) {
    this.target = target;

    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_greeting = Utils.findRequiredViewAsType(source, R.id.tv_greeting, "field 'tv_greeting'", TextView.class);
    View view;
    // Only a plain View is needed here, since just a click listener is attached.
    view = Utils.findRequiredView(source, R.id.bt_extend, "method 'extendClick'");
    extendView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still being handled, so a double tap does not open the subscription page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.extendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_close, "method 'closeClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityNotPremium target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_status = null;
    target.tv_greeting = null;

    // Removing the listeners stops the buttons from calling back into an activity that has been
    // unbound.
    extendView.setOnClickListener(null);
    extendView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
