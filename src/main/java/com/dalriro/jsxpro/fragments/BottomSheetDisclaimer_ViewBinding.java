/*
 * Fills a disclaimer sheet's content and tv_title fields from the inflated layout, checking that
 * each view is a TextView. unbind sets the fields back to null so the fragment stops holding the
 * views, and a second unbind throws.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetDisclaimer_ViewBinding implements Unbinder {
  private BottomSheetDisclaimer target;

  public BottomSheetDisclaimer_ViewBinding(BottomSheetDisclaimer target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'content'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    BottomSheetDisclaimer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.tv_title = null;
  }
}
