/*
 * Connects MarketContainerFragment's viewPager and tabLayout fields to the required views in the
 * inflated layout, and sets them back to null on unbind.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.R;

public class MarketContainerFragment_ViewBinding implements Unbinder {
  private MarketContainerFragment target;

  @UiThread
  public MarketContainerFragment_ViewBinding(MarketContainerFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketContainerFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
