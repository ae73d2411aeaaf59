/*
 * Created by ButterKnife.bind for MarketDetailComment. The constructor assigns all seven bound
 * views to the fragment's package-private fields and attaches a click listener to iv_send that
 * calls clickSend. It lives in the same package so it can reach those fields and the
 * package-private method. unbind nulls every field and detaches that listener.
 */
package com.dalriro.jsxpro.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.dotprogressbar.DotProgressBar;

public class MarketDetailComment_ViewBinding implements Unbinder {
  private MarketDetailComment target;

  /**
   * Kept only so unbind can remove the click listener it set on iv_send.
   */
  private View sendView;

  public MarketDetailComment_ViewBinding(final MarketDetailComment target, View source) {
    this.target = target;

    View view;
    target.iv_mypp = Utils.findRequiredViewAsType(source, R.id.iv_mypp, "field 'iv_mypp'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipe'", SwipeRefreshLayout.class);
    target.et_comment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'et_comment'", EditText.class);
    // The lookup and the cast are separate steps because the untyped view is also needed for the
    // listener. The description text names both the field and the method for error messages.
    view = Utils.findRequiredView(source, R.id.iv_send, "field 'iv_send' and method 'clickSend'");
    target.iv_send = Utils.castView(view, R.id.iv_send, "field 'iv_send'", ImageView.class);
    sendView = view;
    // ButterKnife's debouncing listener ignores repeated taps that come too close together, so a
    // quick double tap runs clickSend only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous listener holds the final target, which is why unbind has to remove it.
        target.clickSend();
      }
    });
    target.dotProgressBar = Utils.findRequiredViewAsType(source, R.id.dot_progress, "field 'dotProgressBar'", DotProgressBar.class);
    target.cont_kanan = Utils.findRequiredViewAsType(source, R.id.cont_kanan, "field 'cont_kanan'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MarketDetailComment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_mypp = null;
    target.recyclerView = null;
    target.swipe = null;
    target.et_comment = null;
    target.iv_send = null;
    target.dotProgressBar = null;
    target.cont_kanan = null;

    // Removing the listener drops the view's reference to the fragment through the captured
    // target.
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
