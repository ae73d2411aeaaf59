/*
 * Shows watchlist categories as rows of the category name, sending taps on a row to one listener
 * and taps on its edit or remove icon to another. The adapter reads the caller's list directly, so
 * whoever changes that list must call refresh afterwards for the rows to follow. Both listeners
 * are optional and are looked up at click time, so they may be set before or after rows exist.
 */
package com.dalriro.jsxpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.WatchlistObject;

import java.util.ArrayList;

/**
 * Watchlist categories, one row each with edit and remove icons.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    /**
     * The caller's own list, not a copy; additions or removals made elsewhere show only after
     * refresh.
     */
    private ArrayList<WatchlistObject> items;
    private CategoryActionListener actionListener;
    private CategoryItemClickListener itemClickListener;

    public CategoryAdapter(Context context, ArrayList<WatchlistObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_watchlist_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Only the category text is bound; the icons look the same on every row.
        holder.nameText.setText(items.get(position).getCategory());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Redraws every row, since the adapter keeps no record of which entries changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setActionListener(CategoryActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemClickListener(CategoryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface CategoryActionListener {
        void onEdit(int position);

        void onRemove(int position);
    }

    public interface CategoryItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * A non-static inner class so its click handlers read the adapter's current listeners.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView editIcon;
        ImageView removeIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.editIcon = itemView.findViewById(R.id.iv_edit);
            this.removeIcon = itemView.findViewById(R.id.iv_remove);

            itemView.setOnClickListener(this);
            // The position is read at tap time, not bind time, so it follows moves; during a
            // pending layout change it can be RecyclerView.NO_POSITION (-1), passed on as is.
            editIcon.setOnClickListener(v -> {
                if (actionListener != null) actionListener.onEdit(getAdapterPosition());
            });
            removeIcon.setOnClickListener(v -> {
                if (actionListener != null) actionListener.onRemove(getAdapterPosition());
            });
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
