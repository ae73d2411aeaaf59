/*
 * Shows CompanyObject entries with their code and name, and lets the list be narrowed by a keyword
 * or changed one item at a time. allItems holds the full set and visibleItems holds what is shown.
 * The constructor makes both point at the same list, so removeItem, addItem, moveItem and
 * animateTo also change allItems until filter or setItems puts a new list in visibleItems. filter
 * rebuilds visibleItems from allItems, while animateTo edits visibleItems step by step with a
 * notification per item.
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

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.CompanyObject;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder>{
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @BindView(R.id.card_view)
        RelativeLayout cv;
        @BindView(R.id.company_code)
        TextView code;
        @BindView(R.id.company_name)
        TextView name;
        @BindView(R.id.icon_add)
        ImageView addIcon;

        public SearchViewHolder(View convertView) {
            super(convertView);
            // This must run first: it fills the annotated fields through
            // SearchAdapter$SearchViewHolder_ViewBinding, and addIcon is used on the next lines.
            ButterKnife.bind(this, convertView);
            convertView.setOnClickListener(this);
            // addIconClickListener is already set at this point, because field initializers run
            // before the rest of the constructor body. The icon starts hidden, and
            // onBindViewHolder does not change that.
            addIcon.setOnClickListener(addIconClickListener);
            addIcon.setVisibility(View.GONE);
        }

        View.OnClickListener addIconClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(companyClickListener != null){
                    // The company comes from the icon's tag, which onBindViewHolder sets.
                    CompanyObject company = (CompanyObject) view.getTag();
                    companyClickListener.onCompanyClick(view, company);
                }
            }
        };

        @Override
        public void onClick(View view) {
            // Both listeners are told about a row tap when they are set. The company is looked up
            // in visibleItems at the current adapter position.
            if(itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
            if(companyClickListener != null){
                companyClickListener.onCompanyClick(view, visibleItems.get(getAdapterPosition()));
            }
        }
    }

    private List<CompanyObject> visibleItems = new ArrayList<>();
    private List<CompanyObject> allItems = new ArrayList<>();

    public SearchAdapter(Context context, ArrayList<CompanyObject> items){
        visibleItems = items;
        allItems = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int adapterPosition);
    }

    private OnItemClickListener itemClickListener;

    public interface OnCompanyClickListener {
        void onCompanyClick(View v, CompanyObject company);
    }

    private OnCompanyClickListener companyClickListener;

    public void setCompanyClickListener(OnCompanyClickListener cl){
        companyClickListener = cl;
    }

    public void setOnItemClickListener(SearchAdapter.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Replaces the shown list with a copy and leaves allItems as it is. There is no notify call,
     * so the caller must refresh the view.
     */
    public void setItems(List<CompanyObject> items){
        visibleItems = new ArrayList<>(items);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_search, viewGroup, false);
        SearchViewHolder iv = new SearchViewHolder(v);
        return iv;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        CompanyObject ci = visibleItems.get(position);
        holder.code.setText(ci.getCode());
        holder.name.setText(""+ci.getName());

        // The tags let the add-icon handler find this row's company.
        holder.addIcon.setTag(ci);
        holder.cv.setTag(ci);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * removeItem, addItem and moveItem each notify their own change so that RecyclerView can
     * animate it.
     */
    public CompanyObject removeItem(int position) {
        final CompanyObject model = visibleItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CompanyObject model) {
        visibleItems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final CompanyObject model = visibleItems.remove(fromPosition);
        visibleItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * An empty keyword shows every item. Any other keyword keeps, in allItems order, the items
     * whose code or name contains it regardless of case; for example, "ab" keeps the code "XABC".
     * notifyDataSetChanged follows because the whole list was replaced.
     */
    public void filter(String keyword){
        visibleItems = new ArrayList<>();
        if (keyword.isEmpty()) {
            visibleItems.addAll(allItems);
        } else {
            keyword = keyword.toLowerCase();
            for (CompanyObject obj : allItems) {
                if (obj.getCode().toLowerCase().contains(keyword) || obj.getName().toLowerCase().contains(keyword)) {
                    visibleItems.add(obj);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The order matters. Example: visible [A,B,C] with target [C,A,D]: removals give [A,C];
     * additions insert D at 2, giving [A,C,D]; moves bring A from index 0 to 1, giving [C,A,D].
     * Matching uses CompanyObject equals through contains and indexOf.
     */
    public void animateTo(List<CompanyObject> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CompanyObject> newModels) {
        // Walks backwards so that removing index i leaves the smaller indices, which are still to
        // be visited, unchanged.
        for (int i = visibleItems.size() - 1; i >= 0; i--) {
            final CompanyObject model = visibleItems.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CompanyObject> newModels) {
        // Inserts each missing model at its index in the target list; after the removals, the
        // items already present keep their relative order.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CompanyObject model = newModels.get(i);
            if (!visibleItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CompanyObject> newModels) {
        // Walks from the end of the target list, moving each model to its target index when it is
        // somewhere else.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CompanyObject model = newModels.get(toPosition);
            final int fromPosition = visibleItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
