/*
 * Shows NewsObject items as rows with a subject, a headline, a date and an optional image. The
 * constructor logs the item count. onCreateViewHolder inflates news_row, and each holder caches
 * its views. onBindViewHolder fills those views and loads the image with Glide. Row taps go to the
 * listener from setOnItemClickListener, with the adapter position at tap time.
 */
package com.dalriro.jsxpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NewsObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder>{
    private Context context;
    private ArrayList<NewsObject> items;
    private String tag = "TopStockAdapter";

    public NewsAdapter(Context context, ArrayList<NewsObject> items){
        this.context = context;
        this.items = items;

        // Reads items.size(), so a null list throws here, at construction.
        AppLogger.debug(tag, "Jumlah data: " + items.size());
    }
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.news_row, viewGroup, false);
        NewsViewHolder iv = new NewsViewHolder(v);
        return iv;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int adapterPosition);
    }
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(NewsAdapter.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        NewsObject item = items.get(position);
        holder.titleView.setText(item.getSubject());
        // Concatenating with "" turns the values into strings, so a null headline or date shows as
        // the text "null".
        holder.headlineView.setText(""+item.getHeadline());
        holder.dateView.setText("" + item.getDate());

        // A null image path, or one of four characters or fewer, hides the image with GONE so it
        // takes no space. Otherwise Glide loads it centre-cropped and shows progress_animation
        // until it is ready. Both branches set the visibility because a recycled holder keeps the
        // state of the previous row.
        if(item.getImg() != null && item.getImg().length() > 4){
            Glide.with(context).load(item.getImg()).centerCrop().placeholder(R.drawable.progress_animation).into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
        }else{
            holder.imageView.setVisibility(View.GONE);}
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        TextView headlineView;
        ImageView imageView;
        TextView dateView;

        public NewsViewHolder(View convertView) {
            super(convertView);
            LinearLayout cv = convertView.findViewById(R.id.card_view);

            titleView = convertView.findViewById(R.id.title);
            headlineView = convertView.findViewById(R.id.news_headline);
            imageView = convertView.findViewById(R.id.image);
            dateView = convertView.findViewById(R.id.news_date);

            convertView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Only the whole row is clickable; the adapter position is read at tap time.
            if(itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
