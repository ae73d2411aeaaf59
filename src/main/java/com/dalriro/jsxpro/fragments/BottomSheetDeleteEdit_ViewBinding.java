/*
 * Connects the delete-edit sheet's two tappable containers to its editClick and editDelete
 * methods, and removes that wiring on unbind. The constructor finds both views in the inflated
 * layout and keeps them in fields so unbind can clear their click listeners. unbind may run only
 * once.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetDeleteEdit_ViewBinding implements Unbinder {
  private BottomSheetDeleteEdit target;

  private View viewContEdit;

  private View viewContDelete;

  public BottomSheetDeleteEdit_ViewBinding(final BottomSheetDeleteEdit target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, and the quoted text names
    // the member that needed it.
    view = Utils.findRequiredView(source, R.id.cont_edit, "method 'editClick'");
    viewContEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cont_delete, "method 'editDelete'");
    viewContDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editDelete();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes any second call throw here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewContEdit.setOnClickListener(null);
    viewContEdit = null;
    viewContDelete.setOnClickListener(null);
    viewContDelete = null;
  }
}
