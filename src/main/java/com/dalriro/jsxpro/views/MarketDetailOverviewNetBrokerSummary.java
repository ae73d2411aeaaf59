/*
 * Shows a two-sided table of net brokers for one security. A background load parses the broker
 * transaction string of the current BloombergDataObject into BrokerTransactionObject entries and
 * splits them into net buyers and net sellers. onPostExecute then hands both lists to renderRows,
 * which appends one TableRow per rank, with buyer cells on the left and seller cells on the right.
 * Loads start from onViewCreated when the fragment is visible, and from refreshData. clearOnRender
 * is the shared flag that tells a load started by refreshData to remove the earlier data rows
 * first while keeping the header row.
 */
package com.dalriro.jsxpro.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.BrokerTransactionObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.BrokerTransactionComparators;
import com.dalriro.jsxpro.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MarketDetailOverviewNetBrokerSummary extends Fragment {

    private String logTag = "MarketDetailOverviewNetBrokerSummary";

    @BindView(R.id.boq_table)
    TableLayout boqTable;
    @BindView((R.id.progressBar))
    ProgressBar progressBar;

    /**
     * Row under construction in renderRows. The runnable that adds it reads this field, and it
     * gets the row just built because runOnUiThread runs the action at once when called on the
     * main thread, as it is from onPostExecute.
     */
    TableRow currentRow;

    private BloombergDataObject bloombergData;

    /**
     * When false, renderRows shows at most ten ranks; it is set from the second newInstance
     * argument.
     */
    private boolean showAllRows;
    /**
     * Every parsed entry of the last load, filled and sorted on the background thread; the task's
     * buyer and seller lists hold references into it.
     */
    private ArrayList<BrokerTransactionObject> brokerTrades = new ArrayList<>();
    /**
     * Ranked lists that renderRows reads. onPostExecute replaces them with the task's own lists,
     * so they change only on the main thread.
     */
    private ArrayList<BrokerTransactionObject> buyers = new ArrayList<>();
    private ArrayList<BrokerTransactionObject> sellers = new ArrayList<>();

    /**
     * Set by refreshData and read once, when a LoadBrokerDataTask is constructed; it is reset
     * after that load renders.
     */
    private boolean clearOnRender = false;

    private TextView createRightCell(String content, int colorResource){
        return createCell(content, colorResource, Gravity.RIGHT);
    }

    private TextView createCell(String content, int colorResource, int gravity){
        return MarketDetailOverviewNetBrokerSummary.this.createStyledCell(content, colorResource, gravity, false);
    }

    /**
     * Builds one table cell at 10sp (9 + 1) in the given color resource, centered or right-aligned
     * per gravity. addPadding adds 8 px left and right and is used only for the volume columns.
     * Weight 1.0 gives every cell of a row the same weight.
     */
    private TextView createStyledCell(String content, int colorResource, int gravity, boolean addPadding) {
        TextView tv = new TextView(AppController.getInstance().getApplicationContext());

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9 + 1);
        tv.setTextColor(ContextCompat.getColor(AppController.getInstance().getApplicationContext(), colorResource));
        tv.setText("" + content);
        tv.setGravity(gravity);

        if (addPadding){
            tv.setPadding(8, 0, 8, 0);
        }

        tv.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f));

        return tv;
    }

    /**
     * Appends one row per rank from the buyers and sellers fields, and reRender first removes
     * every row after the header. It must run on the main thread, as it does from onPostExecute,
     * because it sets visibility and builds views directly. A null activity means the fragment is
     * detached, and nothing is drawn.
     */
    private void renderRows(boolean reRender){
        Activity activity = getActivity();
        if(activity == null) return;

        // An empty broker string hides the whole table instead of drawing placeholder rows.
        if(!bloombergData.getBroker_trx().equals("")){
            boqTable.setVisibility(View.VISIBLE);

            // Example: 14 buyers and 6 sellers give 14, which is capped to 10 unless showAllRows
            // is set; ranks 6 to 9 then get four dash cells on the seller side.
            int rowMax = Math.max(buyers.size(), sellers.size());
            if(!showAllRows && rowMax > 10){
                rowMax = 10;
            }

            // Removal is requested before any row is added, and on the main thread runOnUiThread
            // executes it immediately, so the new rows follow the header directly.
            if(reRender){
                if(boqTable.getChildCount() > 1){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // keep the header row, drop the data rows
                            boqTable.removeViews(1, boqTable.getChildCount()-1);
                        }
                    });
                }
            }

            for(int i=0; i < rowMax; i++) {
                currentRow = new TableRow(AppController.getInstance().getApplicationContext());
                // Ids run 100, 101, and so on by rank, and odd ranks get the highlight background
                // for striping.
                currentRow.setId(100 + i);
                currentRow.setPadding(4,2,4,2);

                currentRow.setLayoutParams(new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                if(i % 2 != 0){
                    currentRow.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                }

                double buyAveVal;

                if(i < buyers.size()){
                    String buyerBroker = buyers.get(i).getBroker();
                    // A zero buy volume would divide by zero, so the average is shown as 0
                    // instead.
                    if(buyers.get(i).getBuy_volume() == 0) {
                        buyAveVal = 0;
                    } else {
                        // Average is buy value over buy volume, then divided by 100. For example,
                        // value 500000 and volume 1000 give 500, and 5.0 is passed to
                        // formatTwoDecimals.
                        buyAveVal = (buyers.get(i).getBuy_value() / (double)buyers.get(i).getBuy_volume()) / 100;
                    }
                    String buyerAverage = CommonUtils.formatTwoDecimals(buyAveVal);
                    String buyerVolume = CommonUtils.formatGrouped(buyers.get(i).getNet_volume());
                    String buyerValue = CommonUtils.formatCompactNumberWithPrecision(buyers.get(i).getNet_value(), 2);


                    // Buyer half: broker centered, then average, net volume and compact net value
                    // in green.
                    currentRow.addView(createCell(buyerBroker, R.color.white_title, Gravity.CENTER));
                    currentRow.addView(createRightCell(buyerAverage, R.color.green_up));
                    currentRow.addView(createStyledCell(buyerVolume, R.color.green_up, Gravity.RIGHT, true));
                    currentRow.addView(createRightCell(buyerValue, R.color.green_up));
                } else {
                    // Ranks past the end of the buyer list keep the row at eight columns with four
                    // dash cells.
                    for (int x=0; x< 4; x++){
                        currentRow.addView(createRightCell("-", R.color.white_title));
                    }
                }

                double sellAveVal;


                if(i < sellers.size()){
                    String sellerBroker = sellers.get(i).getBroker();
                    if(sellers.get(i).getSell_volume() == 0){
                        sellAveVal = 0;
                    } else {
                        sellAveVal = (sellers.get(i).getSell_value() / (double)sellers.get(i).getSell_volume()) / 100;
                    }
                    String sellerAverage = CommonUtils.formatTwoDecimals(sellAveVal);
                    // Seller net volume is negative, so it is negated for display: -2500 is passed
                    // as 2500. Net value is passed with its sign.
                    String sellerVolume = CommonUtils.formatGrouped(sellers.get(i).getNet_volume() * -1);
                    String sellerValue = CommonUtils.formatCompactNumberWithPrecision(sellers.get(i).getNet_value(), 2);

                    currentRow.addView(createCell(sellerBroker, R.color.white_title, Gravity.CENTER));
                    currentRow.addView(createRightCell(sellerAverage, R.color.red_down));
                    currentRow.addView(createStyledCell(sellerVolume, R.color.red_down, Gravity.RIGHT, true));
                    currentRow.addView(createRightCell(sellerValue, R.color.red_down));
                } else {
                    for (int x=0; x< 4; x++){
                        currentRow.addView(createRightCell("-", R.color.white_title));
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boqTable.addView(currentRow,new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                });
            }
        } else {
            boqTable.setVisibility(View.GONE);
        }

    }

    /**
     * Packs the data object under param1 and the show-all flag under param2. onCreate reads the
     * same keys, so both must change together.
     */
    public static MarketDetailOverviewNetBrokerSummary newInstance(BloombergDataObject bloombergData, boolean showAllBroker) {
        MarketDetailOverviewNetBrokerSummary fragment = new MarketDetailOverviewNetBrokerSummary();
        Bundle args = new Bundle();
        args.putParcelable("param1", bloombergData);
        args.putBoolean("param2", showAllBroker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so the parsed lists and flags survive while the
        // view is recreated and rebound.
        setRetainInstance(true);

        if (getArguments() != null) {
            bloombergData = getArguments().getParcelable("param1");
            showAllRows = getArguments().getBoolean("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_market_detail_overview_broker_summary, container, false);
        // Binds boqTable and progressBar. They stay null until this runs, so no load may render
        // before onCreateView.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A load starts here only when isVisible() is true; otherwise rows appear only after
        // refreshData.
        if(isVisible()){
            new LoadBrokerDataTask().execute();
        }
    }

    /**
     * Replaces the data object and starts a new load that clears the old data rows before drawing.
     * The new object is read on the background thread when the task runs.
     */
    public void refreshData(BloombergDataObject bloombergData){
        AppLogger.debug(logTag, "refreshData");
        this.bloombergData = bloombergData;
        clearOnRender = true;

        new LoadBrokerDataTask().execute();
    }

    /**
     * Parses on a worker thread into its own buyer and seller lists and publishes them to the
     * fragment only in onPostExecute, on the main thread, so renderRows never reads half-built
     * lists. It does share brokerTrades with the fragment.
     */
    class LoadBrokerDataTask extends AsyncTask<Void,Void,Void> {
        private ArrayList<BrokerTransactionObject> buyers = new ArrayList<>();
        private ArrayList<BrokerTransactionObject> sellers = new ArrayList<>();
        // Each load keeps the flag it was started with, so two quick refreshes both drop the old rows.
        private final boolean clearTable = clearOnRender;
        @Override
        protected Void doInBackground(Void... voids) {

            // The per-task lists start empty. brokerTrades is shared and still holds the previous
            // load, so it must be cleared before appending.
            buyers.clear();
            sellers.clear();
            brokerTrades.clear();

            String brokerSymbols = "";

            if(!bloombergData.getBroker_trx().equals("")){
                AppLogger.debug(logTag, "start: " + new Date().toString());
                // Entries are comma-separated and fields semicolon-separated, with whitespace
                // around separators ignored. Each entry needs at least nine fields: broker, buy
                // value, sell value, net value, buy volume, sell volume, net volume, buy frequency
                // and sell frequency. A short entry or a non-numeric field throws on this thread.
                String[] parsedData = bloombergData.getBroker_trx().split("\\s*,\\s*");
                for (int j=0; j<parsedData.length; j++ ) {
                    String[] brokerData = parsedData[j].split("\\s*;\\s*");
                    BrokerTransactionObject brokerTransactionObject = new BrokerTransactionObject();
                    brokerTransactionObject.setBroker(brokerData[0]);
                    brokerTransactionObject.setBuy_value(Double.parseDouble(brokerData[1]));
                    brokerTransactionObject.setSell_value(Double.parseDouble(brokerData[2]));
                    brokerTransactionObject.setNet_value(Double.parseDouble(brokerData[3]));
                    brokerTransactionObject.setBuy_volume(Integer.parseInt(brokerData[4]));
                    brokerTransactionObject.setSell_volume(Integer.parseInt(brokerData[5]));
                    brokerTransactionObject.setNet_volume(Integer.parseInt(brokerData[6]));
                    brokerTransactionObject.setBuy_freq(Integer.parseInt(brokerData[7]));
                    brokerTransactionObject.setSell_freq(Integer.parseInt(brokerData[8]));
                    brokerSymbols += "," + brokerTransactionObject.getBroker();
                    brokerTrades.add(brokerTransactionObject);
                }

                // calculate buyers
                Collections.sort(brokerTrades, BrokerTransactionComparators.netValueDescComparator);
                // Buyers are entries whose net value and net volume are both positive, kept in the
                // order netValueDescComparator leaves the list. An entry with mixed signs or a
                // zero goes to neither side.
                for (BrokerTransactionObject bto :
                        brokerTrades) {
                    if(bto.getNet_value() > 0 && bto.getNet_volume() > 0)
                    buyers.add(bto);
                }

                //calculate sellers

                Collections.sort(brokerTrades, BrokerTransactionComparators.netValueAscComparator);
                // The list is re-sorted with netValueAscComparator before this pass, so sellers
                // follow that order; both net value and net volume must be negative.
                for (BrokerTransactionObject bto :
                        brokerTrades) {
                    if(bto.getNet_value() < 0 && bto.getNet_volume() < 0)
                        sellers.add(bto);
                }

                AppLogger.debug(logTag, "start end " + new Date().toString());
            }

            try {
                // Holds the worker for 500 ms before onPostExecute. An interrupt is printed, and
                // the load still completes.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Swapping in whole lists on the main thread keeps renderRows from reading lists that
            // are still being filled.
            MarketDetailOverviewNetBrokerSummary.this.buyers = buyers;
            MarketDetailOverviewNetBrokerSummary.this.sellers = sellers;
            AppLogger.debug(logTag, "total data " + sellers.size());
            // Only loads started by refreshData drop the old rows.
            renderRows(clearTable);

            // Reset after rendering; a refresh started while this load ran has already captured
            // true in its own task.
            clearOnRender = false;
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // The progress bar shows from the start of each load until its onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
