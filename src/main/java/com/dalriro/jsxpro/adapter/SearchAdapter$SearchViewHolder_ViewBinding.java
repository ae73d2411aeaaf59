/*
 * Binds the card, code, name and add-icon views of a SearchAdapter.SearchViewHolder from a row
 * view by id. findRequiredViewAsType requires each view to exist with the given type. unbind
 * clears those fields and the stored holder, and a second call to unbind throws
 * IllegalStateException.
 */
package com.dalriro.jsxpro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class SearchAdapter$SearchViewHolder_ViewBinding implements Unbinder {
  private SearchAdapter.SearchViewHolder target;

  public SearchAdapter$SearchViewHolder_ViewBinding(SearchAdapter.SearchViewHolder target,
      View source) {
    this.target = target;

    target.cv = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cv'", RelativeLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.company_code, "field 'code'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'name'", TextView.class);
    target.addIcon = Utils.findRequiredViewAsType(source, R.id.icon_add, "field 'addIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchAdapter.SearchViewHolder target = this.target;
    // A null target means an earlier unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cv = null;
    target.code = null;
    target.name = null;
    target.addIcon = null;
  }
}
