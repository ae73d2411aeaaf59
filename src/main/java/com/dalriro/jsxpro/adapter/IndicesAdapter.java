/*
 * Shows a list of ListObject entries as index cards in a RecyclerView. onCreateViewHolder inflates
 * indices_card_row, and each holder looks up its views once. onBindViewHolder then fills in the
 * code, the name and the closing price. It also shows the change from the previous close with its
 * percent, picks a colour and arrow from the sign of that change, and shows a time string. A row
 * tap goes to the listener from setOnItemClickListener, if one is set, with the holder's adapter
 * position.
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

import java.util.ArrayList;

public class IndicesAdapter extends RecyclerView.Adapter<IndicesAdapter.IndicesViewHolder>{
    /**
     * Used only to look up colour resources while binding rows.
     */
    private Context context;
    /**
     * The constructor stores the list it is given, not a copy, so getItemCount and binding follow
     * later changes made to that list.
     */
    private ArrayList<ListObject> items;
    public IndicesAdapter(Context context, ArrayList<ListObject> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public IndicesViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.indices_card_row, viewGroup, false);
        IndicesViewHolder iv = new IndicesViewHolder(v);
        return iv;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int adapterPosition);
    }
    /**
     * Optional; row taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(IndicesAdapter.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(IndicesViewHolder holder, final int position) {
        ListObject item = items.get(position);
        holder.codeView.setText(item.getCode());
        holder.nameView.setText(""+item.getName());
        holder.priceView.setText(CommonUtils.formatTwoDecimals(item.getClose()));

        // The change in points, whose sign picks the branch below. Example: close 105 and previous
        // close 100 give diff 5 and percent 100*5/100 = 5, shown in green as "+", the diff, " (+",
        // the percent and "%)".
        double diff = item.getClose() - item.getPrev_close();
        String str_diff = CommonUtils.formatTwoDecimals(diff);
        String diff_per = CommonUtils.formatTwoDecimals(100*diff/item.getPrev_close());


        // The negative branch adds no sign of its own; the minus comes from the formatted numbers.
        if( diff < 0){
            str_diff +=  " ("+ diff_per +"%)";
            holder.priceDeltaView.setTextColor(context.getResources().getColor(R.color.red_down));
            holder.arrowView.setImageResource(R.drawable.icn_arrow_red);
        }else if(diff > 0){
            str_diff =  "+" + str_diff +  " (+"+ diff_per +"%)";
            holder.priceDeltaView.setTextColor(context.getResources().getColor(R.color.green_up));
            holder.arrowView.setImageResource(R.drawable.icn_arrow_green);
        }else{
            holder.priceDeltaView.setTextColor(context.getResources().getColor(R.color.yellow_stay));
            holder.arrowView.setImageResource(R.drawable.icn_equal_yellow);
            str_diff = str_diff + " (" + diff_per + "%)";
        }

        holder.priceDeltaView.setText(str_diff);

        // The time value is turned into a string by concatenation and then passed through
        // CommonUtils.formatMacAddress.
        holder.timeView.setText(CommonUtils.formatMacAddress(item.getTime()+""));
    }

    public class IndicesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView codeView;
        TextView nameView;
        TextView priceView;
        TextView priceDeltaView;
        ImageView arrowView;
        private TextView timeView;

        public IndicesViewHolder(View convertView) {
            super(convertView);
            RelativeLayout cv = convertView.findViewById(R.id.card_view);

            codeView = convertView.findViewById(R.id.code);
            nameView = convertView.findViewById(R.id.name);
            priceView = convertView.findViewById(R.id.price);
            priceDeltaView = convertView.findViewById(R.id.price_delta);
            arrowView = convertView.findViewById(R.id.arrow_up_down);
            timeView = convertView.findViewById(R.id.time);

            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens, not when the row was bound, so it
            // reflects inserts or removals made since then.
            if(itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
