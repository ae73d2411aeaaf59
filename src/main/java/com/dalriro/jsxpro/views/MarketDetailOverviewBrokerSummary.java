/*
 * Shows a stock's broker summary as a table. A background task splits the stock data's broker_trx
 * text into per-broker records and builds buy and sell lists, each sorted by a comparator and
 * keeping only positive values. The UI thread then turns those lists into table rows. The argument
 * bundle supplies the stock data and a flag that lifts the ten-row cap. refreshData swaps in new
 * data and starts a load that drops the old rows. The task's own lists replace the fragment's
 * lists only in onPostExecute, so populateTable reads lists the background thread no longer
 * writes.
 */
package com.dalriro.jsxpro.views;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MarketDetailOverviewBrokerSummary extends Fragment  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String tag = "MarketDetailOverviewBrokerSummary";
    private BloombergDataObject stockData;
    @BindView(R.id.boq_table)
    TableLayout boqTable;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Set by refreshData and captured by each LoadBrokersTask when it is constructed;
     * onPostExecute resets it to false.
     */
    private boolean clearOnRender = false;
    /**
     * When false, populateTable draws at most ten rows.
     */
    private boolean showAllBrokers;
    /**
     * Replaced whole by each finished load: buyers holds brokers with a buy value above zero and
     * sellers those with a sell value above zero, each in its comparator's order.
     */
    private ArrayList<BrokerTransactionObject> brokers = new ArrayList<>();
    private ArrayList<BrokerTransactionObject> buyers = new ArrayList<>();
    private ArrayList<BrokerTransactionObject> sellers = new ArrayList<>();
    /**
     * Row being built in populateTable. Each runOnUiThread call below reads this field, and
     * because populateTable runs on the UI thread those calls run at once, before the loop assigns
     * the next row.
     */
    TableRow currentRow;

    private TextView createRightAlignedView( String value, int textColorRes ) {
        return createAlignedView(value, textColorRes, Gravity.RIGHT);
    }

    private TextView createAlignedView( String value, int textColorRes, int gravity ) {
        return createStyledTextView(value, textColorRes, gravity, false);
    }

    /**
     * Builds one 10sp cell with a color from a resource id and weight 1, so a row's cells share
     * its width. addPadding adds 8px left and right and is passed true only for the volume
     * columns.
     */
    private TextView createStyledTextView( String value, int textColorRes, int gravity, boolean addPadding ) {
        TextView textView = new TextView(AppController.getInstance().getApplicationContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setTextColor(ContextCompat.getColor(AppController.getInstance().getApplicationContext(), textColorRes));
        // Concatenating with an empty string turns a null value into the text "null".
        textView.setText("" + value);
        textView.setGravity(gravity);
        if (addPadding) {
            textView.setPadding(8, 0, 8, 0);
        }
        textView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    /**
     * Appends one row per broker index, with eight cells each: name, average price, volume and
     * value for the buyer at that index, then the same four for the seller. A side with no broker
     * at that index gets four "-" cells. It is called from onPostExecute, so it runs on the UI
     * thread, and it returns early if the fragment has no activity.
     */
    private void populateTable( boolean clearOldData) {
        if (getActivity() == null) {
            return;
        }
        // An empty broker_trx hides the table instead of drawing rows.
        if (!stockData.getBroker_trx().equals("")) {
            //brokers
            boqTable.setVisibility(View.VISIBLE);
            // Example: 14 buyers and 6 sellers give 14 rows, cut to 10 unless showAllBrokers is
            // set; rows with index 6 to 9 then show dashes on the seller side.
            int rows = Math.max(buyers.size(), sellers.size());
            if (!showAllBrokers && rows > 10) {
                rows = 10;
            }
            // Keeps the table's first child and removes the rest, so only a load that asked for
            // clearing drops earlier rows; without it a reload appends below the old ones.
            if (clearOldData && boqTable.getChildCount() > 1) {
                //clear old data
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boqTable.removeViews(1, boqTable.getChildCount() - 1);

                    }
                });

            }
            for (int i = 0; i < rows; i++) {
                currentRow = new TableRow(AppController.getInstance().getApplicationContext());
                // Row ids start at 100, so the first row is 100 and the tenth is 109.
                currentRow.setId(i + 100);
                currentRow.setPadding(4, 2, 4, 2);

                currentRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Rows with an odd index (the second, fourth and so on) get the highlight color.
                if (i % 2 != 0) {
                    currentRow.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                }

                if (i < buyers.size()) {
                    String broker = buyers.get(i).getBroker();
                    double avg = 0;
                    // A zero volume gives an average of 0 instead of dividing by zero. Otherwise
                    // value over volume is divided again by 100: a value of 1,000,000 over a
                    // volume of 200 gives 5000, then 50.
                    if (buyers.get(i).getBuy_volume() == 0) avg = 0;
                    else
                        avg = (buyers.get(i).getBuy_value() / (double) buyers.get(i).getBuy_volume() / 100);

                    currentRow.addView(createAlignedView(broker, R.color.white_title, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
                    currentRow.addView(createRightAlignedView(CommonUtils.formatTwoDecimals(avg), R.color.green_up));
                    currentRow.addView(createStyledTextView(CommonUtils.formatGrouped(buyers.get(i).getBuy_volume()), R.color.green_up, Gravity.RIGHT,true));
                    currentRow.addView(createRightAlignedView(CommonUtils.formatCompactNumberWithPrecision(buyers.get(i).getBuy_value(), 2), R.color.green_up));
                } else {
                    for (int xx = 0; xx < 4; xx++) {
                        currentRow.addView(createRightAlignedView("-", R.color.white_title));
                    }
                }

                if (i < sellers.size()) {
                    String broker = sellers.get(i).getBroker();
                    double avg = 0;
                    // Same computation as the buyer side, using sell value and sell volume.
                    if (sellers.get(i).getSell_volume() == 0) avg = 0;
                    else
                        avg = (sellers.get(i).getSell_value() / (double) sellers.get(i).getSell_volume()) / 100;

                    currentRow.addView(createAlignedView(broker, R.color.white_title, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
                    currentRow.addView(createRightAlignedView(CommonUtils.formatTwoDecimals(avg), R.color.red_down));
                    currentRow.addView(createStyledTextView(CommonUtils.formatGrouped(sellers.get(i).getSell_volume()), R.color.red_down, Gravity.RIGHT,true));
                    currentRow.addView(createRightAlignedView(CommonUtils.formatCompactNumberWithPrecision(sellers.get(i).getSell_value(), 2), R.color.red_down));
                } else {
                    for (int xx = 0; xx < 4; xx++) {
                        currentRow.addView(createRightAlignedView("-", R.color.white_title));
                    }
                }


                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        boqTable.addView(currentRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    }
                });

            }

        } else {
            //no broker data
            boqTable.setVisibility(View.GONE);
        }

    }


    /**
     * Android needs an empty public constructor to recreate the fragment; arguments arrive through
     * newInstance.
     */
    public MarketDetailOverviewBrokerSummary() {
    }

    /**
     * Puts the stock data under param1 and the show-all flag under param2; onCreate reads both
     * back.
     */
    public static MarketDetailOverviewBrokerSummary newInstance( BloombergDataObject param1, boolean showAllBrokers) {
        MarketDetailOverviewBrokerSummary fragment = new MarketDetailOverviewBrokerSummary();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2,showAllBrokers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps stockData and the lists across configuration changes while the
        // view is rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            stockData = getArguments().getParcelable(ARG_PARAM1);
            showAllBrokers = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_market_detail_overview_broker_summary, container, false);
        // Binds boqTable and progressBar; binding throws if either is missing from the layout.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load only if the fragment is already visible here; otherwise nothing
        // loads until refreshData is called.
        if(isVisible()){
            new LoadBrokersTask().execute();
        }

    }

    /**
     * Replaces the stock data and starts a load whose rows replace the current ones, because the
     * new task captures clearOnRender as true when it is constructed.
     */
    public void refreshData( BloombergDataObject stockData ) {
        AppLogger.debug(tag, "refreshData");
        this.stockData = stockData;
        clearOnRender = true;
        new LoadBrokersTask().execute();
    }

    /**
     * Parses on a background thread and renders in onPostExecute on the UI thread. The three lists
     * are handed to populateTable in onPostExecute.
     */
    class LoadBrokersTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and handed over whole in onPostExecute.
         */
        private final ArrayList<BrokerTransactionObject> taskBrokers = new ArrayList<>();
        private final ArrayList<BrokerTransactionObject> taskBuyers = new ArrayList<>();
        private final ArrayList<BrokerTransactionObject> taskSellers = new ArrayList<>();
        // Each load keeps the flag it was started with, so two quick refreshes both drop the old rows.
        private final boolean clearTable = clearOnRender;

        @Override
        protected void onPreExecute() {
            // Stays visible for the whole load; onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The task's lists are emptied first, so an empty broker_trx leaves buyers and sellers empty.
            taskBuyers.clear();
            taskSellers.clear();
            taskBrokers.clear();
            String brokerNames = "";
            if (!stockData.getBroker_trx().equals("")) {
                // entries are separated by ',' and fields by ';'
                AppLogger.debug(MarketDetailOverviewBrokerSummary.this.tag, "start: " + new Date(System.currentTimeMillis()).toString());
                // Whitespace around separators is dropped: "AB;100;0;100;2;0;2;1;0 ,
                // CD;0;50;-50;0;1;-1;0;1" yields two entries.
                String[] temp = stockData.getBroker_trx().split("\\s*,\\s*");
                for (int i = 0; i < temp.length; i++) {
                    // Each entry needs nine fields in this order: name, buy value, sell value, net
                    // value, buy volume, sell volume, net volume, buy frequency, sell frequency. A
                    // shorter entry or a non-numeric field throws out of doInBackground.
                    String[] temp2 = temp[i].split("\\s*;\\s*");
                    BrokerTransactionObject broker = new BrokerTransactionObject();
                    broker.setBroker(temp2[0]);
                    broker.setBuy_value(Double.parseDouble(temp2[1]));
                    broker.setSell_value(Double.parseDouble(temp2[2]));
                    broker.setNet_value(Double.parseDouble(temp2[3]));
                    broker.setBuy_volume(Integer.parseInt(temp2[4]));
                    broker.setSell_volume(Integer.parseInt(temp2[5]));
                    broker.setNet_volume(Integer.parseInt(temp2[6]));
                    broker.setBuy_freq(Integer.parseInt(temp2[7]));
                    broker.setSell_freq(Integer.parseInt(temp2[8]));
                    brokerNames += "," + broker.getBroker();
                    taskBrokers.add(broker);
                }
                // The same list is sorted twice, so brokers ends up in sell-comparator order, and
                // a broker with both a buy and a sell value appears in both lists. In the example
                // above, AB goes to buyers only and CD to sellers only, since a value of 0 fails
                // the above-zero test.
                Collections.sort(taskBrokers, BrokerTransactionComparators.buyValueComparator);
                for (BrokerTransactionObject broker : taskBrokers) {
                    if (broker.getBuy_value() > 0) taskBuyers.add(broker);
                }
                Collections.sort(taskBrokers, BrokerTransactionComparators.sellValueComparator);
                for (BrokerTransactionObject broker : taskBrokers) {
                    if (broker.getSell_value() > 0) taskSellers.add(broker);
                }
                AppLogger.debug(MarketDetailOverviewBrokerSummary.this.tag, "start end " + new Date(System.currentTimeMillis()).toString());
            }

            try {
                // Holds the task for half a second even when broker_trx is empty, so the progress
                // bar stays up at least that long; an interrupt only prints a stack trace and the
                // task goes on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute( Void aVoid ) {
            super.onPostExecute(aVoid);
            // Swapped in on the UI thread, where populateTable reads them.
            brokers = taskBrokers;
            buyers = taskBuyers;
            sellers = taskSellers;
            AppLogger.debug(tag, "total data " + sellers.size());
            // Clearing applies to this load only. Later loads append unless refreshData sets the
            // flag again.
            populateTable(clearTable);
            clearOnRender = false;
            progressBar.setVisibility(View.GONE);
        }
    }
}
