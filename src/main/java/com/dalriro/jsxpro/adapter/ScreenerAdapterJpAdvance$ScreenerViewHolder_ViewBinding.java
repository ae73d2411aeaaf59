/*
 * Connects a ScreenerAdapterJpAdvance$ScreenerViewHolder to its row layout. The constructor finds
 * and casts the card, three TextViews and the menu ImageView into the holder's fields. It attaches
 * debounced listeners to the card and the menu icon, which call rowClick and menuClick. unbind
 * nulls all five fields and removes both listeners in a single call, and any further call throws
 * IllegalStateException.
 */
package com.dalriro.jsxpro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ScreenerAdapterJpAdvance$ScreenerViewHolder_ViewBinding implements Unbinder {
  private ScreenerAdapterJpAdvance$ScreenerViewHolder target;

  /**
   * These two view fields are kept so unbind can detach the listeners after the holder's own
   * fields are nulled.
   */
  private View viewCardView;

  private View viewPopupMenu;

  public ScreenerAdapterJpAdvance$ScreenerViewHolder_ViewBinding(
      final ScreenerAdapterJpAdvance$ScreenerViewHolder target, View source) {
    this.target = target;

    View view;
    // One lookup supplies both cv and the rowClick target. It throws IllegalStateException if
    // card_view is missing from source.
    view = Utils.findRequiredView(source, R.id.card_view, "field 'cv' and method 'rowClick'");
    target.cv = Utils.castView(view, R.id.card_view, "field 'cv'", RelativeLayout.class);
    viewCardView = view;
    // The debounce ignores repeated taps until the main thread re-enables it, so a double tap
    // reaches rowClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowClick(Utils.<RelativeLayout>castParam(p0, "doClick", 0, "rowClick", 0,RelativeLayout.class));
      }
    });
    // Each lookup throws if the id is missing or the view is not a TextView.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
    target.tv_alert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'tv_alert'", TextView.class);
    // The menu icon is both iv_menu and the menuClick target. castView throws if it is not an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.popup_menu, "field 'iv_menu' and method 'menuClick'");
    target.iv_menu = Utils.castView(view, R.id.popup_menu, "field 'iv_menu'", ImageView.class);
    viewPopupMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menuClick(Utils.<ImageView>castParam(p0, "doClick", 0, "menuClick", 0,ImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    ScreenerAdapterJpAdvance$ScreenerViewHolder target = this.target;
    // A null target means the bindings were already cleared, so this is a one-time call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cv = null;
    target.tv_name = null;
    target.tv_desc = null;
    target.tv_alert = null;
    target.iv_menu = null;

    // Both listeners capture target, so removing them releases the holder from these views.
    viewCardView.setOnClickListener(null);
    viewCardView = null;
    viewPopupMenu.setOnClickListener(null);
    viewPopupMenu = null;
  }
}
