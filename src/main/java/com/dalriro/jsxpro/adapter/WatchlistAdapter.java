/*
 * Binds watchlist rows of ListObject data: code, name, last price, change against the previous
 * close with colour and arrow, and a time value. Taps and long presses go to two separate optional
 * listeners with the adapter position. getItemId derives an id from each row's code, which
 * RecyclerView uses only when stable ids are enabled on the adapter.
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

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.AppLogger;

import java.util.ArrayList;

public class WatchlistAdapter extends RecyclerView.Adapter<WatchlistAdapter.WatchlistViewHolder> {
    private Context context;
    private ArrayList<ListObject> items;
    private WatchlistClickListener clickListener;
    private WatchlistLongClickListener longClickListener;
    private String logTag = "WatchlistAdapter";

    public WatchlistAdapter(Context context, ArrayList<ListObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(WatchlistViewHolder holder, int position) {
        // The list is indexed directly, so position must be within items; RecyclerView supplies it
        // from getItemCount.
        ListObject obj = (ListObject)this.items.get(position);
        holder.codeText.setText(obj.getCode());
        holder.nameText.setText("" + obj.getName());
        holder.priceText.setText(CommonUtils.formatTwoDecimals(obj.getClose()));
        // The change is close minus prev_close, and the percent is 100 × delta / prev_close. Close
        // 980 over prev_close 1000 gives -20 and -2. A zero prev_close yields Infinity or NaN
        // before formatting.
        double delta = obj.getClose() - obj.getPrev_close();
        String sDelta = CommonUtils.formatTwoDecimals(delta);
        String sDeltaPercent = CommonUtils.formatTwoDecimals(100.0D * delta / obj.getPrev_close());
        String sPriceDelta = "";
        // Negative changes carry only the sign of the formatted number; nothing is prepended.
        if (delta < 0.0D) {
            sPriceDelta = sDelta + " (" + sDeltaPercent + "%)";
            holder.priceDeltaText.setTextColor(this.context.getResources().getColor(R.color.red_down));
            holder.arrowIcon.setImageResource(R.drawable.icn_arrow_red);
        } else if (delta > 0.0D) {
            // Only rising prices get the explicit "+" before both the delta and the percent.
            sPriceDelta = "+" + sDelta + " (+" + sDeltaPercent + "%)";
            holder.priceDeltaText.setTextColor(this.context.getResources().getColor(R.color.green_up));
            holder.arrowIcon.setImageResource(R.drawable.icn_arrow_green);
        } else {
            // A zero change, or NaN, where every comparison fails, is shown in yellow with the
            // equal icon.
            sPriceDelta = sDelta + " (" + sDeltaPercent + "%)";
            holder.priceDeltaText.setTextColor(this.context.getResources().getColor(R.color.yellow_stay));
            holder.arrowIcon.setImageResource(R.drawable.icn_equal_yellow);
        }

        holder.priceDeltaText.setText(sPriceDelta);
        // The time is turned into a string by concatenation and then passed through
        // CommonUtils.formatMacAddress for display.
        holder.timeText.setText(CommonUtils.formatMacAddress("" + obj.getTime()));
    }

    @Override
    public WatchlistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_watchlist_jp, parent, false);
        return new WatchlistViewHolder(v);
    }

    public void setClickListener(WatchlistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(WatchlistLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        ListObject obj = (ListObject)this.items.get(position);
        return (long)(obj.getCode()).hashCode();
    }

    public interface WatchlistClickListener {
        void onItemClick(View view, int position);
    }

    public interface WatchlistLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public class WatchlistViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        TextView codeText;
        TextView nameText;
        TextView priceText;
        TextView priceDeltaText;
        ImageView arrowIcon;
        TextView timeText;

        public WatchlistViewHolder(View itemView) {
            super(itemView);

            RelativeLayout layout = (RelativeLayout)itemView.findViewById(R.id.card_view);
            this.codeText = (TextView)itemView.findViewById(R.id.code);
            this.nameText = (TextView)itemView.findViewById(R.id.name);
            this.priceText = (TextView)itemView.findViewById(R.id.price);
            this.priceDeltaText = (TextView)itemView.findViewById(R.id.price_delta);
            this.arrowIcon = (ImageView)itemView.findViewById(R.id.arrow_up_down);
            this.timeText = (TextView)itemView.findViewById(R.id.time);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Listeners are read at click time, so setting them after binding takes effect
            // immediately.
            if (clickListener != null) {
                clickListener.onItemClick(view, this.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            AppLogger.debug(logTag, "onLongClick ===========");
            if (longClickListener != null) {
                AppLogger.debug(logTag, "onLongClick =========== invoked");
                longClickListener.onItemLongClick(view, this.getAdapterPosition());
            }

            return true;
        }
    }
}
