/*
 * Links WatchlistFragment's views to its fields once the layout is inflated, and clears them
 * again. The constructor looks up the fab, the swipe layout and the list by id, failing if any of
 * them is absent, and sends fab clicks to fabClick through a debouncing listener. unbind nulls the
 * three fields and removes the fab listener; calling it a second time throws
 * IllegalStateException.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalriro.jsxpro.R;

public class WatchlistFragment_ViewBinding implements Unbinder {
  private WatchlistFragment target;

  /**
   * Kept so that unbind can remove the click listener set on the fab.
   */
  private View fabView;

  @UiThread
  public WatchlistFragment_ViewBinding(final WatchlistFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab, "field 'floatingActionButton' and method 'fabClick'");
    target.floatingActionButton = Utils.castView(view, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabClick();
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WatchlistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floatingActionButton = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
