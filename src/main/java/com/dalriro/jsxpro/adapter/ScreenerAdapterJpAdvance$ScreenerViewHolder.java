/*
 * Holds one row's views: a clickable RelativeLayout card, three TextViews and a clickable menu
 * ImageView. ButterKnife fills these fields and attaches the clicks from the constructor.
 */
package com.dalriro.jsxpro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalriro.jsxpro.R;

class ScreenerAdapterJpAdvance$ScreenerViewHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.card_view) RelativeLayout cv;
  @BindView(R.id.tv_name) TextView tv_name;
  @BindView(R.id.tv_desc) TextView tv_desc;
  @BindView(R.id.tv_alert) TextView tv_alert;
  @BindView(R.id.popup_menu) ImageView iv_menu;

  @OnClick(R.id.card_view) void rowClick(RelativeLayout cv) {
    throw null;
  }

  @OnClick(R.id.popup_menu) void menuClick(ImageView iv_menu) {
    throw null;
  }

  /**
   * bind constructs ScreenerAdapterJpAdvance$ScreenerViewHolder_ViewBinding, which assigns all
   * five fields and the two click listeners. Before that, every field is null.
   */
  protected ScreenerAdapterJpAdvance$ScreenerViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
