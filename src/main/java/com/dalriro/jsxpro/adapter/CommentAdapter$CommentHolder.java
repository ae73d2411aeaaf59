/*
 * Holds the views of one comment row: nine bound views plus four click handlers, for the row, the
 * comment text, and the like and dislike containers. cont_like and cont_dislike are only click
 * targets, so they have no field. ButterKnife.bind in the constructor fills the fields and
 * attaches the listeners.
 */
package com.dalriro.jsxpro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalriro.jsxpro.R;

public class CommentAdapter$CommentHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.cont_row) RelativeLayout cont_row;
  @BindView(R.id.tv_username) TextView tv_username;
  @BindView(R.id.tv_created) TextView tv_created;
  @BindView(R.id.tv_comment) TextView tv_comment;
  @BindView(R.id.iv_pp) ImageView iv_pp;
  @BindView(R.id.tv_like) TextView tv_like;
  @BindView(R.id.tv_dislike) TextView tv_dislike;
  @BindView(R.id.tv_reply) TextView tv_reply;
  @BindView(R.id.cont_bawah) LinearLayout cont_bawah;


  @OnClick(R.id.cont_row) void clickRow(RelativeLayout rl_parent) {
    throw null;
  }
  @OnClick(R.id.tv_comment) void clickComment(TextView tv_comment) {
    throw null;
  }
  @OnClick(R.id.cont_like) void clickLike(LinearLayout cont_like) {
    throw null;
  }
  @OnClick(R.id.cont_dislike) void clickDislike(LinearLayout cont_like) {
    throw null;
  }

  protected CommentAdapter$CommentHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
