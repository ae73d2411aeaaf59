/*
 * Shows a list of ScreenerObjectJp items in a RecyclerView, one row_screener_list row each,
 * displaying the title, the description and a label for the alert interval. onCreateViewHolder
 * inflates a row and wraps it in the inner holder. onBindViewHolder then fills that holder from
 * the item at the same position. Taps on the row or its menu icon go to two optional listeners.
 * The holder reads those listeners when the click happens, so setters called after binding still
 * take effect, and a null listener turns the tap into a no-op.
 */
package com.dalriro.jsxpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ScreenerAdapterJp extends RecyclerView.Adapter<ScreenerAdapterJp.ScreenerViewHolder> {
  private String TAG = "ScreenerAdapterJp";
  private List<ScreenerObjectJp> items;
  private RowClickListener rowClickListener;
  private MenuClickListener menuClickListener;
  public interface RowClickListener {
    void onRowClick(View v, int pos);
  }
  public interface MenuClickListener {
    void onMenuClick(int pos);
  }

  /**
   * The list is stored by reference, so the adapter shows changes to it once the caller notifies
   * the adapter. Passing null throws NullPointerException at the size() call in the log line.
   */
  public ScreenerAdapterJp(Context ctx, ArrayList<ScreenerObjectJp> items) {
    this.items = items;
    AppLogger.debug(TAG, "Total data: "+this.items.size());
  }

  /**
   * Non-static, so its click methods read rowClickListener and menuClickListener from the
   * enclosing adapter at click time.
   */
  class ScreenerViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.card_view) RelativeLayout cv;
    @BindView(R.id.tv_name) TextView tv_name;
    @BindView(R.id.tv_desc) TextView tv_desc;
    @BindView(R.id.tv_alert) TextView tv_alert;
    @BindView(R.id.popup_menu) ImageView iv_menu;

    ScreenerViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
    private void bind(ScreenerObjectJp item, int position) {
      tv_name.setText(item.getTitle());
      tv_desc.setText(item.getDesc());
      // The tag records the bind-time position, but menuClick reports getAdapterPosition, not this
      // tag.
      iv_menu.setTag(position);
      // Maps interval codes 0 to 5 to labels; for example, 3 sets "Alert [1 hour]". Any other
      // value matches no case and leaves tv_alert's current text unchanged.
      switch (item.getInterval()){
        case 0:
          tv_alert.setText("Alert [No Alert]");
          break;
        case 1:
          tv_alert.setText("Alert [5 min]");
          break;
        case 2:
          tv_alert.setText("Alert [15 min]");
          break;
        case 3:
          tv_alert.setText("Alert [1 hour]");
          break;
        case 4:
          tv_alert.setText("Alert [4 hours]");
          break;
        case 5:
          tv_alert.setText("Alert [end of day]");
          break;
      }
    }

    @OnClick(R.id.popup_menu) void menuClick(ImageView iv_menu) {
      // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item was removed and
      // layout has not yet caught up, so listeners may receive -1.
      if (menuClickListener != null) menuClickListener.onMenuClick(getAdapterPosition());
    }


    @OnClick(R.id.card_view) void rowClick(RelativeLayout cv) {
      // The tapped card itself is passed as v, along with the same adapter position, which can
      // also be -1.
      if (rowClickListener != null) rowClickListener.onRowClick(cv, getAdapterPosition());
    }
  }

  @Override
  public ScreenerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself. Here parent only
    // supplies layout parameters.
    View cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_screener_list, parent, false);
    ScreenerViewHolder vh = new ScreenerViewHolder(cv);
    return vh;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }
  @Override
  public void onBindViewHolder(ScreenerViewHolder holder, final int position) {
    // Passes both the item and its position so bind can tag the menu icon.
    holder.bind(this.items.get(position), position);
  }

  public void setRowClickListener(RowClickListener listener) {
    this.rowClickListener = listener;
  }
  public void setMenuClickListener(MenuClickListener listener) {
    this.menuClickListener = listener;
  }
}
