/*
 * Draws a trade book table from the tradebook string of a BloombergDataObject, one row per
 * comma-separated entry, with seven numeric columns colored against the previous close and against
 * each other. Parsing and rendering run directly on the main thread. onViewCreated posts the first
 * render. refreshData swaps the data object and posts a render that first removes the earlier data
 * rows while keeping the header. renderRows draws nothing until the fragment is visible.
 */
package com.dalriro.jsxpro.views;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

public class MarketDetailOverviewTradeBook extends Fragment {

    private String logTag = "MarketDetailOverviewTradeBook";

    @BindView(R.id.boq_table)
    TableLayout boqTable;

    @BindView(R.id.tv_premium)
    TextView tv_premium;

    TableRow currentRow;

    private BloombergDataObject bloombergData;

    /**
     * Right-aligned 12sp (10 + 2) cell with weight 1.0. It uses the activity as context, so it
     * needs the fragment attached.
     */
    private TextView createCell(String content, int colorResource) {
        TextView tv = new TextView(getActivity());

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10 + 2);
        tv.setTextColor(ContextCompat.getColor(getActivity(), colorResource));
        tv.setText("" + content);
        tv.setGravity(Gravity.RIGHT);

        tv.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f));

        return tv;
    }

    private void renderTable(){
        renderRows(false);
    }

    private void renderRows(boolean reRender){
        // When the fragment is not visible, renderRows skips everything and the table keeps
        // whatever rows it had.
        if(!isVisible()) return;

        // An empty tradebook string hides the table. Any data shows it and hides the premium notice.
        if(!bloombergData.getTradebook().equals("")){
            String[] parsedData = bloombergData.getTradebook().split("\\s*,\\s*");

            final int maxCount = parsedData.length;

            tv_premium.setVisibility(View.GONE);
            boqTable.setVisibility(View.VISIBLE);



            int rowPadding = CommonUtils.dpToPixels(getActivity(), 5);

            // On the main thread this removal runs immediately, before the loop appends, so the
            // rows after the header are replaced rather than duplicated.
            if(reRender){
                if(boqTable.getChildCount() > 1){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // keep the header row, drop the data rows
                            boqTable.removeViews(1, boqTable.getChildCount()-1);
                        }
                    });
                }
            }

            for(int i=0; i<maxCount; i++) {
                currentRow = new TableRow(getActivity());
                currentRow.setId(100 + i);
                currentRow.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
                currentRow.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                if(i % 2 != 0){
                    currentRow.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                }

                // Fields are split on a bare semicolon without trimming. Each entry needs at least
                // seven numeric fields, or parsing throws.
                String bookData[] = parsedData[i].split(";");

                int bidColorCode = 0;
                int askColorCode = R.color.green_up;
                int priceColorCode = 0;

                // The first five fields become columns, and only the first is colored, against
                // prev_close. For example, with a close of 1000, a value of 1050 is green, 950 is
                // red and 1000 is yellow. The other four columns are white.
                for(int x=0; x<5; x++){
                    String val = "" + CommonUtils.formatGrouped(Double.parseDouble(bookData[x]));
                    priceColorCode = R.color.white_title;
                    if(x == 0){
                        if(Double.parseDouble(bookData[x]) > bloombergData.getPrev_close()){
                            priceColorCode = R.color.green_up;
                        } else if(Double.parseDouble(bookData[x]) < bloombergData.getPrev_close()){
                            priceColorCode = R.color.red_down;
                        } else {
                            priceColorCode = R.color.yellow_stay;
                        }
                    }
                    currentRow.addView(createCell(val, priceColorCode));
                }

                String lotVal = "" + CommonUtils.formatGrouped(Double.parseDouble(bookData[5]));
                String freqVal = "" + CommonUtils.formatGrouped(Double.parseDouble(bookData[6]));

                // Compares fields 5 and 6. 1200 against 800 colors them green and red. 300 against
                // 900 gives red and keeps the initial green for field 6. Equal values color both
                // yellow.
                if(Double.parseDouble(bookData[5]) > Double.parseDouble(bookData[6])){
                    bidColorCode = R.color.green_up;
                    askColorCode = R.color.red_down;
                } else if(Double.parseDouble(bookData[5]) < Double.parseDouble(bookData[6])){
                    bidColorCode = R.color.red_down;
                } else {
                    bidColorCode = R.color.yellow_stay;
                    askColorCode = R.color.yellow_stay;
                }

                currentRow.addView(createCell(lotVal, bidColorCode));
                currentRow.addView(createCell(freqVal, askColorCode));

                // Added directly, so renderRows must run on the main thread, as both posted
                // callers ensure.
                boqTable.addView(currentRow,new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            boqTable.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the data object under param1 and the flag under param2; onCreate reads param1 back as
     * bloombergData.
     */
    public static MarketDetailOverviewTradeBook newInstance(BloombergDataObject bloombergData, boolean showAllRows) {
        MarketDetailOverviewTradeBook fragment = new MarketDetailOverviewTradeBook();
        Bundle args = new Bundle();
        args.putParcelable("param1", bloombergData);
        args.putBoolean("param2", showAllRows);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the data and re-renders with reRender true, so the old data rows go before the new
     * ones are added. It needs an attached activity to post to.
     */
    public void refreshData(BloombergDataObject bloombergData){
        AppLogger.debug(logTag, "refreshData");
        this.bloombergData = bloombergData;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderRows(true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, which keeps bloombergData while the view is
        // recreated.
        setRetainInstance(true);

        if (getArguments() != null) {
            bloombergData = getArguments().getParcelable("param1");
            getArguments().getBoolean("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_market_detail_overview_tradebook, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            CommonUtils.isPremiumUser(getActivity());
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // renderTable passes false, so the first draw removes no rows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderTable();
            }
        });
    }
}
