/*
 * Renders a list of TopStockObject rows with price, frequency, day range, open and close, and a
 * change line against the previous close. onBindViewHolder picks red, green or yellow styling from
 * the sign of the change. Row taps are forwarded with their adapter position to an optional
 * TopStockClickListener, which is read at click time.
 */
package com.dalriro.jsxpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.TopStockObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import java.util.ArrayList;

public class TopStockAdapter extends RecyclerView.Adapter<TopStockAdapter.TopStockViewHolder> {
    private Context context;
    private ArrayList<TopStockObject> items;
    private TopStockClickListener clickListener;
    private String logTag = "TopStockAdapter";

    /**
     * items must be non-null: the constructor logs its size and every later count and bind reads
     * it.
     */
    public TopStockAdapter(Context context, ArrayList<TopStockObject> items) {
        this.context = context;
        this.items = items;
        AppLogger.debug("TopStockAdapter", "Jumlah data: " + items.size());
    }

    @Override
    public TopStockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_stock_row, parent, false);
        return new TopStockViewHolder(v);
    }

    public void setClickListener(TopStockClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TopStockViewHolder holder, int position) {
        TopStockObject obj = (TopStockObject)this.items.get(position);
        holder.codeText.setText(obj.getCode());
        holder.nameText.setText("" + obj.getName());
        holder.priceText.setText("" + CommonUtils.formatTwoDecimals(obj.getClose()));
        // Frequency is passed to formatGrouped, and the price range is low followed by high, each
        // two-decimal formatted.
        holder.freqText.setText(CommonUtils.formatGrouped(obj.getFreq()) + " (Freq)");
        holder.priceRangeText.setText(CommonUtils.formatTwoDecimals(obj.getLow()) + "-" + CommonUtils.formatTwoDecimals(obj.getHigh()) + " (Price range)");
        holder.priceOpenText.setText("(Open) " + CommonUtils.formatTwoDecimals(obj.getOpen()));
        holder.priceCloseText.setText("(Close) " + CommonUtils.formatTwoDecimals(obj.getClose()));
        // The change and percent are derived from close and prev_close. For close 1050 and
        // prev_close 1000 the delta is 50 and the percent 100 × 50 / 1000 = 5. A prev_close of 0
        // makes the double division give Infinity or NaN, which goes to the formatter unchanged.
        double delta = obj.getClose() - obj.getPrev_close();
        String sDelta = CommonUtils.formatTwoDecimals(delta);
        String sDeltaPercent = CommonUtils.formatTwoDecimals(100.0D * delta / obj.getPrev_close());
        String sPriceDelta = "";

        // A falling price gets no added sign; the negative delta and percent are formatted as they
        // are.
        if (delta < 0.0D) {
            sPriceDelta = sDelta + " (" + sDeltaPercent + "%)";
            holder.priceDeltaText.setTextColor(this.context.getResources().getColor(R.color.red_down));
            holder.arrowIcon.setImageResource(R.drawable.icn_arrow_red);
        } else if (delta > 0.0D) {
            // Only a rise gets an explicit "+" on both figures, giving for example "+" + sDelta +
            // " (+" + sDeltaPercent + "%)" for a delta of 50 and 5 percent.
            sPriceDelta = "+" + sDelta + " (+" + sDeltaPercent + "%)";
            holder.priceDeltaText.setTextColor(this.context.getResources().getColor(R.color.green_up));
            holder.arrowIcon.setImageResource(R.drawable.icn_arrow_green);
        } else {
            // An exact zero change, or NaN, whose comparisons are all false, lands here with
            // yellow text and the equal icon.
            sPriceDelta = sDelta + " (" + sDeltaPercent + "%)";
            holder.priceDeltaText.setTextColor(this.context.getResources().getColor(R.color.yellow_stay));
            holder.arrowIcon.setImageResource(R.drawable.icn_equal_yellow);
        }

        holder.priceDeltaText.setText(sPriceDelta);
    }

    public interface TopStockClickListener {
        void onItemClick(View view, int position);
    }

    public class TopStockViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView codeText;
        TextView nameText;
        TextView priceText;
        TextView priceDeltaText;
        ImageView arrowIcon;
        TextView freqText;
        TextView priceRangeText;
        TextView priceOpenText;
        TextView priceCloseText;

        public TopStockViewHolder(View itemView) {
            super(itemView);

            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.card_view);
            this.codeText = (TextView) itemView.findViewById(R.id.code);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.priceText = (TextView) itemView.findViewById(R.id.price);
            this.priceDeltaText = (TextView) itemView.findViewById(R.id.price_delta);
            this.arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_up_down);

            RelativeLayout detailContainer = (RelativeLayout) itemView.findViewById(R.id.container_detail);

            this.freqText = (TextView) itemView.findViewById(R.id.freq);
            this.priceRangeText = (TextView) itemView.findViewById(R.id.price_range);
            this.priceOpenText = (TextView) itemView.findViewById(R.id.price_open);
            this.priceCloseText = (TextView) itemView.findViewById(R.id.price_close);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is checked per click, so it may be set or cleared after binding. The
            // position may be NO_POSITION (-1) during layout changes.
            if (clickListener != null) {
                clickListener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
}
