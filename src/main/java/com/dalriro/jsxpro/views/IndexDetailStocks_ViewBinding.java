/*
 * Created by ButterKnife.bind for IndexDetailStocks. The constructor looks up the recyclerview and
 * swipe_refresh views in the inflated layout and assigns them to the fragment's package-private
 * fields, and unbind sets those fields back to null.
 */
package com.dalriro.jsxpro.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class IndexDetailStocks_ViewBinding implements Unbinder {
  private IndexDetailStocks target;

  /**
   * findRequiredViewAsType throws when the id is missing from the layout or has a different type.
   */
  public IndexDetailStocks_ViewBinding(IndexDetailStocks target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    IndexDetailStocks target = this.target;
    // Clearing target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipe = null;
  }
}
