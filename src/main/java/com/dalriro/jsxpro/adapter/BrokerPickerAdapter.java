/*
 * Shows a searchable, checkable list of BrokerObject rows in a RecyclerView. allItems holds the
 * full list given to the constructor, and filter rebuilds visibleItems from it by case-insensitive
 * substring match on code or name and then redraws. Each row's checkbox reads its state from
 * allItems by code and writes changes back there, so checks survive filtering and view recycling.
 * Row taps go to an optional BrokerClickListener with the adapter position, which indexes
 * visibleItems rather than allItems.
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
import com.dalriro.jsxpro.object.BrokerObject;
import com.dalriro.jsxpro.utils.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrokerPickerAdapter extends RecyclerView.Adapter<BrokerPickerAdapter.BrokerViewHolder> {
    /**
     * Drives getItemCount and onBindViewHolder; positions reported to the listener index into this
     * list.
     */
    private List<BrokerObject> visibleItems = new ArrayList();
    private List<BrokerObject> allItems = new ArrayList();
    private BrokerClickListener listener;
    private String logTag = "SearchMultipleBrokerAdapter";

    /**
     * Both fields start as the same list object; filter later gives visibleItems a list of its
     * own, so filtering never changes allItems.
     */
    public BrokerPickerAdapter(Context context, List<BrokerObject> allItems) {
        this.allItems = allItems;
        this.visibleItems = allItems;
    }

    /**
     * Linear scan in which the first entry with this code decides the result; an unknown code
     * yields false. Every item needs a non-null code, or getCode().equals throws.
     */
    private boolean isCodeChecked(String code) {
        Iterator iterator = this.allItems.iterator();

        while(iterator.hasNext()) {
            BrokerObject obj = (BrokerObject)iterator.next();
            if (obj.getCode().equals(code)) {
                return obj.isChecked();
            }
        }

        return false;
    }

    /**
     * The inner do-while skips entries with other codes, and the outer loop updates a match and
     * keeps going. Every entry sharing the code is therefore set, not only the first, and the
     * method returns when the iterator runs out.
     */
    private void setCodeChecked(String code, boolean checked) {
        Iterator iterator = this.allItems.iterator();

        while(true) {
            BrokerObject obj;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                obj = (BrokerObject)iterator.next();
            } while(!obj.getCode().equals(code));

            AppLogger.debug(this.logTag, "Code: " + code + " is " + checked);
            obj.setChecked(checked);
        }
    }

    /**
     * characterText must be non-null. An empty string copies every item back. Otherwise "bc"
     * matches code "ABC" or any name containing "bc" in any case. toLowerCase uses the default
     * locale.
     */
    public void filter(String characterText) {
        this.visibleItems = new ArrayList();
        if (characterText.isEmpty()) {
            this.visibleItems.addAll(this.allItems);
        } else {
            characterText = characterText.toLowerCase();
            Iterator iterator = this.allItems.iterator();

            while(iterator.hasNext()) {
                BrokerObject obj = (BrokerObject)iterator.next();
                String code = obj.getCode().toLowerCase();
                String name = obj.getName().toLowerCase();
                if (code.contains(characterText) || name.contains(characterText)) {
                    this.visibleItems.add(obj);
                }
            }
        }

        // A full refresh is used because the visible list is replaced wholesale.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final BrokerViewHolder holder, int position) {
        final BrokerObject obj = (BrokerObject)this.visibleItems.get(position);
        holder.brokerCodeText.setText(obj.getCode());
        holder.brokerNameText.setText("" + obj.getName());
        holder.cardView.setTag(obj);
        holder.checkBox.setTag(obj);
        // A recycled holder still carries the previous row's listener, and setChecked would fire
        // it and write this row's state into the old row's object, so it is detached first.
        holder.checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
        holder.checkBox.setChecked(this.isCodeChecked(obj.getCode()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean cek) {
                // The bound object is updated, then every allItems entry with the same code, so
                // isCodeChecked sees the new state on the next bind.
                obj.setChecked(cek);
                BrokerPickerAdapter.this.setCodeChecked(obj.getCode(), cek);
            }
        });
    }

    @Override
    public BrokerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row_multiple_broker, parent, false);
        return new BrokerViewHolder(view);
    }

    public void setListener(BrokerClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    public interface BrokerClickListener {
        void onItemClick(View view, int position);
    }

    public class BrokerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout cardView;
        TextView brokerCodeText;
        TextView brokerNameText;
        CheckBox checkBox;

        public BrokerViewHolder(View itemView) {
            super(itemView);
            this.cardView = (RelativeLayout)itemView.findViewById(R.id.card_view);
            this.brokerCodeText = (TextView)itemView.findViewById(R.id.company_code);
            this.brokerNameText = (TextView)itemView.findViewById(R.id.company_name);
            this.checkBox = (CheckBox)itemView.findViewById(R.id.cbox);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (BrokerPickerAdapter.this.listener != null) {
                BrokerPickerAdapter.this.listener.onItemClick(view, this.getAdapterPosition());
            }

        }
    }
}
