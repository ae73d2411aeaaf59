/*
 * Shows screener templates as name and description rows and reports a tapped row's
 * ScreenerTemplateObject to an optional TemplateClickListener. The list passed in is used as is,
 * and the adapter never changes it.
 */
package com.dalriro.jsxpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.ScreenerTemplateObject;

import java.util.ArrayList;

public class ScreenerTemplateAdapter extends RecyclerView.Adapter<ScreenerTemplateAdapter.TemplateViewHolder> {
    private ArrayList<ScreenerTemplateObject> items;
    private TemplateClickListener listener;

    public ScreenerTemplateAdapter(Context context, ArrayList<ScreenerTemplateObject> data) {
        items = data;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The third argument false lets RecyclerView attach the view while it still takes layout
        // params from parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screener_template, parent, false);
        return new TemplateViewHolder(v);
    }

    public void setListener(TemplateClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ScreenerTemplateAdapter.TemplateViewHolder holder, int position) {
        final ScreenerTemplateObject current = (ScreenerTemplateObject)this.items.get(position);
        // Concatenating with "" turns a null name or description into the text "null" instead of
        // passing null to setText.
        holder.nameText.setText("" + current.getName());
        holder.descText.setText("" + current.getDesc());
        // A new click listener is attached on each bind and captures this row's object, so a
        // recycled holder reports the template it now shows. The listener field is read at click
        // time, so setListener also works after binding.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTemplateClick(v, current);
                }

            }
        });
    }

    public interface TemplateClickListener {
        void onTemplateClick(View view, ScreenerTemplateObject obj);
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        TextView nameText;
        TextView descText;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.nameText = itemView.findViewById(R.id.name);
            this.descText = itemView.findViewById(R.id.desc);
        }
    }
}
