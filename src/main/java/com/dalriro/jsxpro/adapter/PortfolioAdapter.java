/*
 * Shows a portfolio as one RecyclerView list that mixes String headers and PortfolioSavedObject
 * holdings. getItemViewType marks each String as a header and anything else as a holding.
 * onCreateViewHolder uses that type to pick the layout and holder class, and onBindViewHolder
 * casts the element to match. Holding rows show the code, name, amounts, the day's price change
 * and the unrealized result, each coloured by sign, and offer export and delete through a popup
 * menu that calls indicesAdapter. Header taps and taps on holding rows call newsAdapter, and
 * header taps also flip an expand icon.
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

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.PortfolioBloombergObject;
import com.dalriro.jsxpro.object.PortfolioSavedObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import java.util.ArrayList;

public class PortfolioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Each element must be a String or a PortfolioSavedObject; any other type reaches the cast in
     * onBindViewHolder and throws ClassCastException.
     */
    private ArrayList<Object> items;
    private String tag = "PortfolioAdapter";

    public PortfolioAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    public interface PortfolioActionListener {
        void onExport(int position);

        void onDelete(int position);
    }

    /**
     * Receives the export and delete choices from the popup menu; the menu choices do nothing
     * while this is null.
     */
    private PortfolioActionListener indicesAdapter;

    public void setIndicesAdapter(PortfolioActionListener adapter) {
        indicesAdapter = adapter;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int adapterPosition);
    }

    /**
     * Receives header taps and taps on holding rows outside the menu icon; both are ignored while
     * this is null.
     */
    private OnItemClickListener newsAdapter;

    public void setNewsAdapter(OnItemClickListener adapter) {
        newsAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // This int is the view type returned by getItemViewType, not a list position. TYPE_ITEM
        // gets the holding row, and any other value gets the header row.
        if (position == TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.portfolio_list_card_row, viewGroup, false);
            PortfolioViewHolder iv = new PortfolioViewHolder(v);
            return iv;
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.portfolio_list_header_row, viewGroup, false);
            HeaderViewHolder iv = new HeaderViewHolder(v);
            return iv;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            PortfolioSavedObject item = (PortfolioSavedObject) items.get(position);
            // The price data from getPortfolioBloombergObject must not be null, because its
            // getters are called below.
            PortfolioBloombergObject data = item.getPortfolioBloombergObject();
            PortfolioViewHolder holder = (PortfolioViewHolder) holder1;
            AppLogger.debug(tag, "Name: " + item.getCode() + "|Holding:" + item.getHolding());
            holder.codeNameView.setText(item.getCode() + " - " + item.getName());
            holder.marketValueView.setText("" + CommonUtils.formatTwoDecimals(item.getMarketValue()));
            holder.holdingView.setText("" + item.getHolding());
            holder.avePriceView.setText("" + CommonUtils.formatTwoDecimals(item.getAvePrice()));
            holder.costView.setText("" + CommonUtils.formatTwoDecimals(item.getCost()));
            String priceString = "";
            // colorInt is shared by the last-price cell and the unrealized cell; each branch sets
            // it before it is used.
            int colorInt = 0;
            // The day's change picks the colour of the last-price cell: red below zero, green
            // above and yellow at zero. Only the positive case adds "+", and no percent sign is
            // appended, because the change is shown as a raw number.
            if (data.getPriceChange1Day() < 0.0) {
                priceString = CommonUtils.formatTwoDecimals(data.getPrice()) + " (" + CommonUtils.formatTwoDecimals(data.getPriceChange1Day()) + ")";
                colorInt = context.getResources().getColor(R.color.red_down);
            } else if (data.getPriceChange1Day() > 0.0) {
                priceString = CommonUtils.formatTwoDecimals(data.getPrice()) + " (+" + CommonUtils.formatTwoDecimals(data.getPriceChange1Day()) + ")";
                colorInt = context.getResources().getColor(R.color.green_up);
            } else {
                priceString = CommonUtils.formatTwoDecimals(data.getPrice()) + " (" + CommonUtils.formatTwoDecimals(data.getPriceChange1Day()) + ")";
                colorInt = context.getResources().getColor(R.color.yellow_stay);
            }
            holder.lastView.setBackgroundColor(colorInt);
            holder.lastView.setText(priceString);

            // Rugi Laba - unrealized
            double unrealizedEffect = 0;
            if (item.getAvePrice() != 0.0) {
                unrealizedEffect = (data.getPrice() - item.getAvePrice()) / item.getAvePrice() * 100.0;
            }

            String unRealizedString = "";
            // The stored unrealized amount, not unrealizedEffect, picks the colour and prefix. A
            // zero amount also gets "+" signs and yellow.
            if (item.getUnrealized() < 0.0) {
                unRealizedString = CommonUtils.formatTwoDecimals(item.getUnrealized()) + " (" + CommonUtils.formatTwoDecimals(unrealizedEffect) + "%)";
                colorInt = context.getResources().getColor(R.color.red_down);
            } else if (item.getUnrealized() > 0.0) {
                unRealizedString = "+" + CommonUtils.formatTwoDecimals(item.getUnrealized()) + " (+" + CommonUtils.formatTwoDecimals(unrealizedEffect) + "%)";
                colorInt = context.getResources().getColor(R.color.green_up);
            } else {
                unRealizedString = "+" + CommonUtils.formatTwoDecimals(item.getUnrealized()) + " (+" + CommonUtils.formatTwoDecimals(unrealizedEffect) + "%)";
                colorInt = context.getResources().getColor(R.color.yellow_stay);
            }
            holder.unrealizedView.setBackgroundColor(colorInt);
            holder.unrealizedView.setText(unRealizedString);

            // The row's object is stored on the menu icon, but the menu handlers below use the
            // adapter position.
            holder.popupMenuView.setTag(item);
        } else {
            // Accordion header
            String header = (String) items.get(position);
            HeaderViewHolder holder = (HeaderViewHolder) holder1;
            holder.setHeader(header);
            // Each bind sets a new listener, which replaces the one from earlier binds of this
            // holder. It reports the position captured at bind time, and the icon flips only when
            // newsAdapter is set.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (newsAdapter != null) {
                        newsAdapter.onItemClick(view, position);
                        // The tag is compared by reference. It matches because the same "more"
                        // literal is stored below. Any other tag, including none, leads to the
                        // expand-less branch being skipped, so the icon becomes expand-more and
                        // the tag becomes "more".
                        if (holder.expandIcon.getTag() == "more") {
                            holder.expandIcon.setImageResource(R.drawable.ic_expand_less_white);
                            holder.expandIcon.setTag("less");
                        } else {
                            holder.expandIcon.setImageResource(R.drawable.ic_expand_more_white);
                            holder.expandIcon.setTag("more");
                        }
                    }
                }
            });
        }

    }

    /**
     * A holding row; one onClick handles both the menu icon and the rest of the row.
     */
    public class PortfolioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        TextView codeNameView;
        TextView marketValueView;
        TextView holdingView;
        TextView unrealizedView;
        TextView lastView;
        TextView costView;
        TextView avePriceView;
        ImageView popupMenuView;

        PortfolioViewHolder(View convertView) {
            super(convertView);
            LinearLayout cv = convertView.findViewById(R.id.card_view);

            codeNameView = convertView.findViewById(R.id.code_name);
            marketValueView = convertView.findViewById(R.id.tv_marketvalue);
            holdingView = convertView.findViewById(R.id.tv_holding);
            unrealizedView = convertView.findViewById(R.id.tv_unrealized);
            lastView = convertView.findViewById(R.id.tv_last);
            costView = convertView.findViewById(R.id.tv_cost);
            avePriceView = convertView.findViewById(R.id.tv_ave_price);
            unrealizedView = convertView.findViewById(R.id.tv_unrealized);
            ImageView arrowView = convertView.findViewById(R.id.arrow_up_down);

            popupMenuView = convertView.findViewById(R.id.popup_menu);
            popupMenuView.setOnClickListener(this);

            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Each tap on the icon builds a new PopupMenu from menu_portfolio_item, anchored to
            // the icon, with this holder handling the choice.
            if (view == popupMenuView) {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                popup.inflate(R.menu.menu_portfolio_item);
                popup.setOnMenuItemClickListener(this);
                popup.show();
            } else if (newsAdapter != null) {
                newsAdapter.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each choice reports the current adapter position. Returning true for every item
            // marks the click as handled.
            if (item.getItemId() == R.id.action_delete && indicesAdapter != null) {
                indicesAdapter.onDelete(getAdapterPosition());
            }

            if (item.getItemId() == R.id.action_export && indicesAdapter != null) {
                indicesAdapter.onExport(getAdapterPosition());
            }

            return true;
        }


    }

    /**
     * Static, so it touches no adapter state; its click handling is attached in onBindViewHolder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerView;
        ImageView expandIcon;
        RelativeLayout cardView;

        HeaderViewHolder(View convertView) {
            super(convertView);
            headerView = convertView.findViewById(R.id.tv_header);
            cardView = convertView.findViewById(R.id.card_view);
            expandIcon = convertView.findViewById(R.id.ic_expand);
        }

        public void setHeader(String header) {
            headerView.setText(header);
        }

    }
}
