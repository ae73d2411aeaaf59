/*
 * Shows a searchable, checkable list of CompanyCheckObject rows in a RecyclerView. allItems keeps
 * the full list given to the constructor, and filter rebuilds visibleItems by case-insensitive
 * substring match on code or name before redrawing. Checkbox state is stored on the objects in
 * allItems and found by code, so checks persist across filtering and recycling. Row taps reach an
 * optional StockClickListener with a position into visibleItems.
 */
package com.dalriro.jsxpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.CompanyCheckObject;
import com.dalriro.jsxpro.utils.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StockPickerAdapter extends RecyclerView.Adapter<StockPickerAdapter.StockViewHolder> {
    /**
     * getItemCount and onBindViewHolder read from this list, and the positions passed to the
     * listener index into it.
     */
    private List<CompanyCheckObject> visibleItems = new ArrayList();
    private List<CompanyCheckObject> allItems = new ArrayList();
    private StockClickListener listener;
    private String logTag = "SearchMultipleAdapter";

    /**
     * Both fields start as the same list; filter later gives visibleItems a new list, so allItems
     * always keeps the full set.
     */
    public StockPickerAdapter(Context context, List<CompanyCheckObject> allItems) {
        this.allItems = allItems;
        this.visibleItems = allItems;
    }

    /**
     * The first entry whose code matches decides the result, and a code that is absent gives
     * false. getCode must be non-null on every entry.
     */
    private boolean isCodeChecked(String code) {
        Iterator iterator = this.allItems.iterator();

        while(iterator.hasNext()) {
            CompanyCheckObject obj = (CompanyCheckObject)iterator.next();
            if (obj.getCode().equals(code)) {
                return obj.isChecked();
            }
        }

        return false;
    }

    /**
     * The do-while skips entries whose code differs, and the outer loop sets each match and
     * continues. All entries with this code change, and the method returns once the iterator is
     * exhausted.
     */
    private void setCodeChecked(String code, boolean checked) {
        Iterator iterator = this.allItems.iterator();

        while(true) {
            CompanyCheckObject obj;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                obj = (CompanyCheckObject)iterator.next();
            } while(!obj.getCode().equals(code));

            AppLogger.debug(this.logTag, "Code: " + code + " is " + checked);
            obj.setChecked(checked);
        }
    }

    /**
     * characterText must be non-null. An empty string restores every item. Otherwise "tl" would
     * match code "TLKM" or any name containing "tl" regardless of case, lowercased with the
     * default locale.
     */
    public void filter(String characterText) {
        this.visibleItems = new ArrayList();
        if (characterText.isEmpty()) {
            this.visibleItems.addAll(this.allItems);
        } else {
            characterText = characterText.toLowerCase();
            Iterator iterator = this.allItems.iterator();

            while(iterator.hasNext()) {
                CompanyCheckObject obj = (CompanyCheckObject)iterator.next();
                String code = obj.getCode().toLowerCase();
                String name = obj.getName().toLowerCase();
                if (code.contains(characterText) || name.contains(characterText)) {
                    this.visibleItems.add(obj);
                }
            }
        }

        // The whole list is redrawn because visibleItems is a different list object now.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final StockPickerAdapter.StockViewHolder holder, int position) {
        final CompanyCheckObject obj = (CompanyCheckObject)this.visibleItems.get(position);
        holder.companyCodeText.setText(obj.getCode());
        holder.companyNameText.setText("" + obj.getName());
        holder.cardView.setTag(obj);
        holder.checkBox.setTag(obj);
        // Detach first: a recycled holder still has the listener bound to its previous row, which
        // setChecked would fire and which would then change that old row's object.
        holder.checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
        holder.checkBox.setChecked(this.isCodeChecked(obj.getCode()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean cek) {
                // Updates the object shown here, then every same-code entry in allItems that
                // isCodeChecked consults on later binds.
                obj.setChecked(cek);
                StockPickerAdapter.this.setCodeChecked(obj.getCode(), cek);
            }
        });
    }

    @Override
    public StockPickerAdapter.StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stock_picker_checkbox, parent, false);
        return new StockPickerAdapter.StockViewHolder(view);
    }

    public void setListener(StockPickerAdapter.StockClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    public interface StockClickListener {
        void onItemClick(View view, int position);
    }

    public class StockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout cardView;
        TextView companyCodeText;
        TextView companyNameText;
        CheckBox checkBox;

        public StockViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.companyCodeText = itemView.findViewById(R.id.company_code);
            this.companyNameText = itemView.findViewById(R.id.company_name);
            this.checkBox = itemView.findViewById(R.id.cbox);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (StockPickerAdapter.this.listener != null) {
                StockPickerAdapter.this.listener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
}
