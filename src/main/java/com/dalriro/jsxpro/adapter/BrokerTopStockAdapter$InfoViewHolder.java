/*
 * Holds the views of one RecyclerView row: a clickable LinearLayout card and ten TextViews. None
 * of these fields has a value until the constructor's ButterKnife.bind call fills them from the
 * row layout and attaches the card's click handling.
 */
package com.dalriro.jsxpro.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalriro.jsxpro.R;

/**
 * The class name is the same one ButterKnife.bind reads at run time, so it must match the prefix
 * of BrokerTopStockAdapter$InfoViewHolder_ViewBinding for the lookup to succeed.
 */
public class BrokerTopStockAdapter$InfoViewHolder  extends RecyclerView.ViewHolder {

  @BindView(R.id.card_view) LinearLayout cv;
  @BindView(R.id.code) TextView code;
  @BindView(R.id.broker) TextView broker;
  @BindView(R.id.buy_value) TextView buy_value;
  @BindView(R.id.sell_value) TextView sell_value;
  @BindView(R.id.net_value) TextView net_value;
  @BindView(R.id.buy_vol) TextView buy_vol;
  @BindView(R.id.sell_vol) TextView sell_vol;
  @BindView(R.id.net_vol) TextView net_vol;
  @BindView(R.id.buy_freq) TextView buy_freq;
  @BindView(R.id.sell_freq) TextView sell_freq;


  @OnClick(R.id.card_view) void clickRow(LinearLayout ll_parent) {
    throw null;
  }

  protected BrokerTopStockAdapter$InfoViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
