/*
 * Binds tv_title, recyclerView and progressBar of BottomSheetWatchlistCat to its layout, following
 * the same pattern, and sends taps on tv_add to addClick. tv_add has no field on the target; its
 * view is kept only in addView so unbind can remove the listener.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetWatchlistCat_ViewBinding implements Unbinder {
  private BottomSheetWatchlistCat target;

  private View addView;

  public BottomSheetWatchlistCat_ViewBinding(final BottomSheetWatchlistCat target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The layout id is lowercase recyclerview, while the field is recyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_add, "method 'addClick'");
    addView = view;
    // The debouncing wrapper filters rapid repeated taps before it calls addClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClick();
      }
    });
  }

  @Override
  public void unbind() {
    BottomSheetWatchlistCat target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null first, so a repeat call hits the exception above.
    this.target = null;

    target.tv_title = null;
    target.recyclerView = null;
    target.progressBar = null;

    addView.setOnClickListener(null);
    addView = null;
  }
}
