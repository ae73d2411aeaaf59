/*
 * Connects the fragment's layout to its fields and click handler. The constructor looks up the
 * coordinator, pager and tab views by id and fails if any is missing or of the wrong type. Clicks
 * on iv_add go to addClick. unbind reverses this and may run only once.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.R;

public class WatchlistContainerFragment_ViewBinding implements Unbinder {
  private WatchlistContainerFragment target;

  private View addButtonView;

  public WatchlistContainerFragment_ViewBinding(final WatchlistContainerFragment target,
      View source) {
    this.target = target;

    View view;
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_add, "method 'addClick'");
    addButtonView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the next frame, so one
    // quick double tap opens the bottom sheet once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addClick();
      }
    });
  }

  @Override
  public void unbind() {
    WatchlistContainerFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.viewPager = null;
    target.tabLayout = null;

    // Clearing the listener drops the anonymous listener's reference to the fragment.
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
