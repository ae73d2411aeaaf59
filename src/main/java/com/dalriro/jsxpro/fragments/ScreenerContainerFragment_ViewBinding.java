/*
 * Assigns ScreenerContainerFragment's coordinatorLayout, viewPager and tabLayout from the inflated
 * layout by id. A missing view or one of another type makes the constructor throw, and unbind
 * nulls all three fields again.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.R;

public class ScreenerContainerFragment_ViewBinding implements Unbinder {
  private ScreenerContainerFragment target;

  public ScreenerContainerFragment_ViewBinding(ScreenerContainerFragment target, View source) {
    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ScreenerContainerFragment target = this.target;
    // The target is cleared before the fields, so a second call throws instead of touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.viewPager = null;
    target.tabLayout = null;
  }
}
