package com.dalriro.jsxpro.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

/**
 * Implements Unbinder for the fragment; the constructor wires the click and unbind clears it.
 */
public class WorldIndexDetailOverview_ViewBinding implements Unbinder {
  private WorldIndexDetailOverview target;

  private View viewExpand;

  public WorldIndexDetailOverview_ViewBinding(final WorldIndexDetailOverview target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout has no iv_expand; the description string names the
    // method that needs it.
    view = Utils.findRequiredView(source, R.id.iv_expand, "method 'expandClick'");
    viewExpand = view;
    // The DebouncingOnClickListener forwards clicks to target.expandClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.expandClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call to unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewExpand.setOnClickListener(null);
    viewExpand = null;
  }
}
