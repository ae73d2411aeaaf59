/*
 * Connects a BrokerTopStockAdapter$InfoViewHolder to its row layout. The constructor finds each
 * required view inside the source view, casts it to the field's type and stores it on the holder.
 * It also puts a debounced click listener on the card that forwards to clickRow. unbind undoes
 * this exactly once: it nulls the holder's eleven view fields and removes the card listener, and a
 * second call throws.
 */
package com.dalriro.jsxpro.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BrokerTopStockAdapter$InfoViewHolder_ViewBinding implements Unbinder {
  private BrokerTopStockAdapter$InfoViewHolder target;

  /**
   * The card is stored apart from target.cv because unbind nulls that field but still needs the
   * view to detach its listener.
   */
  private View viewCardView;

  public BrokerTopStockAdapter$InfoViewHolder_ViewBinding(
      final BrokerTopStockAdapter$InfoViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, using this description in the message, when
    // source has no view with this id. A layout without card_view therefore fails when the holder
    // is created, not when it is first used.
    view = Utils.findRequiredView(source, R.id.card_view, "field 'cv' and method 'clickRow'");
    // castView throws IllegalStateException if the found view is not a LinearLayout.
    target.cv = Utils.castView(view, R.id.card_view, "field 'cv'", LinearLayout.class);
    viewCardView = view;
    // DebouncingOnClickListener ignores clicks until it re-enables itself on the next main-thread
    // pass, so a fast double tap calls clickRow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is the card itself; castParam throws if it is not a LinearLayout.
        target.clickRow(Utils.<LinearLayout>castParam(p0, "doClick", 0, "clickRow", 0,LinearLayout.class));
      }
    });
    // Each of these lookups throws IllegalStateException if the id is absent from source or the
    // view found there is not a TextView.
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", TextView.class);
    target.broker = Utils.findRequiredViewAsType(source, R.id.broker, "field 'broker'", TextView.class);
    target.buy_value = Utils.findRequiredViewAsType(source, R.id.buy_value, "field 'buy_value'", TextView.class);
    target.sell_value = Utils.findRequiredViewAsType(source, R.id.sell_value, "field 'sell_value'", TextView.class);
    target.net_value = Utils.findRequiredViewAsType(source, R.id.net_value, "field 'net_value'", TextView.class);
    target.buy_vol = Utils.findRequiredViewAsType(source, R.id.buy_vol, "field 'buy_vol'", TextView.class);
    target.sell_vol = Utils.findRequiredViewAsType(source, R.id.sell_vol, "field 'sell_vol'", TextView.class);
    target.net_vol = Utils.findRequiredViewAsType(source, R.id.net_vol, "field 'net_vol'", TextView.class);
    target.buy_freq = Utils.findRequiredViewAsType(source, R.id.buy_freq, "field 'buy_freq'", TextView.class);
    target.sell_freq = Utils.findRequiredViewAsType(source, R.id.sell_freq, "field 'sell_freq'", TextView.class);
  }

  @Override
  public void unbind() {
    BrokerTopStockAdapter$InfoViewHolder target = this.target;
    // A null target means unbind already ran; this guard makes unbind a one-time call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so that any later call stops at the guard above.
    this.target = null;

    target.cv = null;
    target.code = null;
    target.broker = null;
    target.buy_value = null;
    target.sell_value = null;
    target.net_value = null;
    target.buy_vol = null;
    target.sell_vol = null;
    target.net_vol = null;
    target.buy_freq = null;
    target.sell_freq = null;

    // The anonymous listener captures target, so removing it releases the card's hold on the
    // holder.
    viewCardView.setOnClickListener(null);
    viewCardView = null;
  }
}
