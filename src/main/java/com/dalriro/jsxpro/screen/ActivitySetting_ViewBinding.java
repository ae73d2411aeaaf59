/*
 * Generated ButterKnife binding for ActivitySetting. The constructor loads the checkbox into the
 * target's field and sends taps on the notification row to relNotifClick through a debouncing
 * listener, which ignores rapid repeat clicks. unbind clears both and nulls the target, so a
 * second call throws IllegalStateException.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ActivitySetting_ViewBinding implements Unbinder {
  private ActivitySetting target;

  private View relNotifView;

  public ActivitySetting_ViewBinding(final ActivitySetting target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing from the layout or is not a CheckBox.
    target.cb_notif = Utils.findRequiredViewAsType(source, R.id.cb_notif, "field 'cb_notif'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.rel_notif, "method 'relNotifClick'");
    relNotifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.relNotifClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivitySetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_notif = null;

    relNotifView.setOnClickListener(null);
    relNotifView = null;
  }
}
