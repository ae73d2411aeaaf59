/*
 * Lists the saved transactions of one PortfolioSavedObject as expandable cards. onBindViewHolder
 * computes each row's brokerage-adjusted total and, for sells, shows the stored profit as a gain
 * or a loss. Tapping a row expands or collapses its detail area. A long press or the menu icon
 * opens a popup whose edit and delete items are forwarded to the TrxActionListener, together with
 * the row's transaction and position.
 */
package com.dalriro.jsxpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.PortfolioSavedObject;
import com.dalriro.jsxpro.object.PortfolioTrxSavedObject;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.views.ExpandCollapse;

import java.util.ArrayList;

public class PortfolioTrxAdapter extends RecyclerView.Adapter<PortfolioTrxAdapter.TrxViewHolder> {
    private Context context;
    private ArrayList<PortfolioTrxSavedObject> items;
    private String logTag = "PortfolioTrxAdapter";

    public PortfolioTrxAdapter(Context context, PortfolioSavedObject obj, double currentPrice) {
        // context is kept to resolve colour resources at bind time.
        this.context = context;
        this.items = obj.getPortfolioTrxSavedObjects();
    }

    @Override
    public void onBindViewHolder(TrxViewHolder holder, int position) {
        PortfolioTrxSavedObject obj = items.get(position);

        // one lot is 100 shares
        int multi = 100;
        // This is the quantity in shares; for example 3 lots gives 300. The lot text further down
        // still shows the lot count.
        int quantity = (obj.getQuantity() * multi);

        double price = 0;
        // Only buySell 1 takes the buy branch; any other value is shown as a sell.
        if (obj.getBuySell() == 1) {
            // A buy adds the brokerage percent: price 1000 with brokerage 0.15 gives 1000 × 1.0015
            // = 1001.5, and 2 lots (200 shares) total 200300.
            price = obj.getPrice() * ((obj.getBrokerage() / 100.0) + 1);

            holder.priceTotalText.setText(CommonUtils.formatTwoDecimals(price * quantity));
            holder.buySellText.setText("BUY");
            holder.buySellText.setTextColor(this.context.getResources().getColor(R.color.green_up));

            // This is set on every buy bind because a recycled holder may have shown a sell row
            // with the gain/loss box visible.
            holder.gainLossContainer.setVisibility(View.GONE);
        } else {
            // A sell subtracts the brokerage percent: 1000 × 0.9985 = 998.5, so 2 lots total
            // 199700.
            price = obj.getPrice() * (1 - (obj.getBrokerage() / 100.0));

            holder.priceTotalText.setText(CommonUtils.formatTwoDecimals(price * quantity));
            holder.buySellText.setText("SELL");
            holder.buySellText.setTextColor(this.context.getResources().getColor(R.color.red_down));

            holder.gainLossContainer.setVisibility(View.VISIBLE);
            AppLogger.debug(logTag, "obj.getPrice_ave() : " + obj.getPrice_ave());
            // Profit comes stored on the object and is not derived from the prices above; exactly
            // zero falls into the red Loss branch.
            double profit = obj.getProfit();
            if (profit > 0) {
                holder.gainLossText.setText("Gained (" + CommonUtils.formatTwoDecimals(profit) + ")");

                holder.gainLossText.setBackgroundColor(this.context.getResources().getColor(R.color.green_up));
            } else {
                double loss = profit;
                holder.gainLossText.setText("Loss (" + CommonUtils.formatTwoDecimals(loss) + ")");

                holder.gainLossText.setBackgroundColor(this.context.getResources().getColor(R.color.red_down));
            }
        }

        // The tag lets onMenuItemClick find the transaction of whatever row this holder currently
        // shows; each rebind overwrites it.
        holder.popupMenuButton.setTag(obj);

        long timestamp = (long) obj.getCreated();
        holder.dateText.setText("" + CommonUtils.formatDateShort(timestamp));

        // Uses the raw price, not the brokerage-adjusted one; for example "2 lot (@" plus the
        // formatted price plus ")".
        String lotText = obj.getQuantity() + " lot (@" + CommonUtils.formatTwoDecimals(obj.getPrice()) + ")";
        holder.quantityText.setText(lotText);

        holder.brokerageText.setText("Brokerage (" + CommonUtils.formatTwoDecimals(obj.getBrokerage()) + "%)");
        holder.noteText.setText(obj.getNote());
    }

    @Override
    public TrxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_list_trx_row, parent, false);
        return new TrxViewHolder(view);
    }

    /**
     * onMenuItemClick calls this without a null check, so it must be set before a menu item can be
     * chosen.
     */
    private TrxActionListener actionListener;

    public interface TrxActionListener {
        void onEdit(Object item, int position);

        void onDelete(Object item, int position);
    }

    public void setActionListener(TrxActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TrxViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {
        TextView priceTotalText;
        TextView buySellText;
        TextView dateText;
        TextView quantityText;
        TextView noteText;
        TextView brokerageText;
        ImageView popupMenuButton;
        LinearLayout expandContainer;
        RelativeLayout gainLossContainer;
        TextView gainLossText;

        public TrxViewHolder(View view) {
            super(view);

            CardView cardview = (CardView) view.findViewById(R.id.card_container);

            this.buySellText = ((TextView) view.findViewById(R.id.tv_buysell));
            this.dateText = ((TextView) view.findViewById(R.id.tv_date));
            this.quantityText = ((TextView) view.findViewById(R.id.tv_quantity));
            this.priceTotalText = ((TextView) view.findViewById(R.id.tv_price_total));
            this.noteText = ((TextView) view.findViewById(R.id.tv_note));
            this.brokerageText = ((TextView) view.findViewById(R.id.tv_brokerage));
            this.popupMenuButton = ((ImageView) view.findViewById(R.id.popup_menu));
            this.expandContainer = ((LinearLayout) view.findViewById(R.id.cont_expand));
            this.gainLossContainer = ((RelativeLayout) view.findViewById(R.id.cont_gainloss));
            this.gainLossText = ((TextView) view.findViewById(R.id.tv_gainloss));

            this.popupMenuButton.setOnClickListener(this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anything not GONE, including INVISIBLE, collapses. onBindViewHolder never
                    // touches expandContainer, so its visibility stays with the holder across
                    // rebinds.
                    if (expandContainer.getVisibility() == View.GONE) {
                        ExpandCollapse.expand(expandContainer);
                    } else {
                        ExpandCollapse.collapse(expandContainer);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppLogger.debug(logTag, "longpresssed");
                    // The popup is anchored to the row itself, while the icon path anchors it to
                    // the icon.
                    showPopupMenu(v);
                    // Returning true consumes the long press, so the row click does not run when
                    // the press is released.
                    return true;
                }
            });
        }

        /**
         * Uses the same menu and item listener as the icon path in onClick, so both lead to
         * onMenuItemClick.
         */
        private void showPopupMenu(View view) {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.inflate(R.menu.menu_trx_item);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public void onClick(View view) {
            // Only the menu icon uses this listener; the row's own click goes to the expand toggle
            // set in the constructor.
            if (view == this.popupMenuButton) {
                AppLogger.debug(logTag, "dot clicked");
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.inflate(R.menu.menu_trx_item);
                popup.setOnMenuItemClickListener(this);
                popup.show();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // getAdapterPosition can be NO_POSITION (-1) if the row is being removed or rebound
            // when the item is chosen.
            PortfolioTrxSavedObject obj = (PortfolioTrxSavedObject) this.popupMenuButton.getTag();

            if (item.getItemId() == R.id.action_edit) {
                actionListener.onEdit(obj, getAdapterPosition());
            }

            if (item.getItemId() == R.id.action_delete) {
                actionListener.onDelete(obj, getAdapterPosition());
            }

            // Returning true marks the click handled, even for items other than edit and delete,
            // which do nothing.
            return true;
        }
    }
}
