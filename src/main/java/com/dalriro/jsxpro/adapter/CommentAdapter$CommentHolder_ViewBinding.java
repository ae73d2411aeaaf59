/*
 * Connects a CommentAdapter$CommentHolder to its row layout. The constructor looks up each
 * required view in source, assigns the nine holder fields, and attaches debounced click listeners
 * to four views that forward to clickRow, clickComment, clickLike and clickDislike. Those four
 * views are kept in this object's own fields because two of them have no field on the holder.
 * unbind nulls the holder's fields and detaches all four listeners, and throws if called a second
 * time.
 */
package com.dalriro.jsxpro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class CommentAdapter$CommentHolder_ViewBinding implements Unbinder {
  private CommentAdapter$CommentHolder target;

  /**
   * This field and the next three exist only so unbind can remove the listeners. viewContLike and
   * viewContDislike are the sole references to those two containers.
   */
  private View viewContRow;

  private View viewTvComment;

  private View viewContLike;

  private View viewContDislike;

  public CommentAdapter$CommentHolder_ViewBinding(final CommentAdapter$CommentHolder target,
      View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click target. That is why the description
    // names both, so a missing id reports both uses in the exception.
    view = Utils.findRequiredView(source, R.id.cont_row, "field 'cont_row' and method 'clickRow'");
    target.cont_row = Utils.castView(view, R.id.cont_row, "field 'cont_row'", RelativeLayout.class);
    viewContRow = view;
    // The debounce drops a repeated tap that arrives before the main thread re-enables clicks, so
    // clickRow runs once per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRow(Utils.<RelativeLayout>castParam(p0, "doClick", 0, "clickRow", 0,RelativeLayout.class));
      }
    });
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tv_created = Utils.findRequiredViewAsType(source, R.id.tv_created, "field 'tv_created'", TextView.class);
    // tv_comment uses the same pattern as cont_row: it is stored on the holder and is also given
    // its own listener forwarding to clickComment.
    view = Utils.findRequiredView(source, R.id.tv_comment, "field 'tv_comment' and method 'clickComment'");
    target.tv_comment = Utils.castView(view, R.id.tv_comment, "field 'tv_comment'", TextView.class);
    viewTvComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickComment(Utils.<TextView>castParam(p0, "doClick", 0, "clickComment", 0,TextView.class));
      }
    });
    target.iv_pp = Utils.findRequiredViewAsType(source, R.id.iv_pp, "field 'iv_pp'", ImageView.class);
    target.tv_like = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'tv_like'", TextView.class);
    target.tv_dislike = Utils.findRequiredViewAsType(source, R.id.tv_dislike, "field 'tv_dislike'", TextView.class);
    target.tv_reply = Utils.findRequiredViewAsType(source, R.id.tv_reply, "field 'tv_reply'", TextView.class);
    target.cont_bawah = Utils.findRequiredViewAsType(source, R.id.cont_bawah, "field 'cont_bawah'", LinearLayout.class);
    // cont_like is looked up only for its listener. The description mentions just the method, and
    // the view is not cast because no field receives it.
    view = Utils.findRequiredView(source, R.id.cont_like, "method 'clickLike'");
    viewContLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLike(Utils.<LinearLayout>castParam(p0, "doClick", 0, "clickLike", 0,LinearLayout.class));
      }
    });
    // cont_dislike is treated like cont_like. castParam below converts the clicked view to
    // LinearLayout and throws IllegalStateException if it is another type.
    view = Utils.findRequiredView(source, R.id.cont_dislike, "method 'clickDislike'");
    viewContDislike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDislike(Utils.<LinearLayout>castParam(p0, "doClick", 0, "clickDislike", 0,LinearLayout.class));
      }
    });
  }

  @Override
  public void unbind() {
    CommentAdapter$CommentHolder target = this.target;
    // A null target means bindings were already cleared, so a second unbind throws instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cont_row = null;
    target.tv_username = null;
    target.tv_created = null;
    target.tv_comment = null;
    target.iv_pp = null;
    target.tv_like = null;
    target.tv_dislike = null;
    target.tv_reply = null;
    target.cont_bawah = null;

    // Every listener captured target, so each of the four is detached to release the holder from
    // its view.
    viewContRow.setOnClickListener(null);
    viewContRow = null;
    viewTvComment.setOnClickListener(null);
    viewTvComment = null;
    viewContLike.setOnClickListener(null);
    viewContLike = null;
    viewContDislike.setOnClickListener(null);
    viewContDislike = null;
  }
}
