/*
 * Shows one instrument's price overview and its bid/offer queue table, both filled from one
 * BloombergDataObject passed in through the fragment arguments. newInstance stores that object and
 * a details flag in the arguments, and onCreate reads them back. onViewCreated then either hides
 * the table, when both sides are empty, or posts refreshAll, which fills the overview texts and
 * builds the table rows. Later data arrives through updateData, which swaps the shared bloomData
 * field and rebuilds the table after removing the old rows. Tapping the underlined middle price
 * cell of a row opens the price detail screen for that entry.
 */
package com.dalriro.jsxpro.views;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.dalriro.jsxpro.object.SahamPriceObject;
import com.dalriro.jsxpro.screen.ActivityMarketPriceDetail;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.viewutils.TypefaceTouchListener;

public class MarketDetailOverviewBidOffer extends Fragment {

    @BindView(R.id.boq_table)
    TableLayout boqTable;

    @BindView(R.id.tv_last)
    TextView tvLast;

    @BindView(R.id.tv_chgpercent)
    TextView tvChgPercent;

    @BindView(R.id.tv_chg)
    TextView tvChg;

    @BindView(R.id.tv_avg)
    TextView tvAvg;

    @BindView(R.id.tv_prev)
    TextView tvPrev;

    @BindView(R.id.tv_op)
    TextView tvOp;

    @BindView(R.id.tv_hi)
    TextView tvHi;

    @BindView(R.id.tv_lo)
    TextView tvLo;

    @BindView(R.id.tv_val)
    TextView tvVal;

    @BindView(R.id.tv_vol)
    TextView tvVol;

    @BindView(R.id.tv_freq)
    TextView tvFreq;

    @BindView(R.id.tv_lvol)
    TextView tvLvol;

    private String logTag = "MarketDetailOverviewBidOffer";

    /**
     * Source of every displayed value; updateData replaces it, so later rebuilds read the most
     * recently passed object.
     */
    private BloombergDataObject bloomData;

    /**
     * When false, the third field of each bid and offer entry is shown as "*" instead of its
     * number.
     */
    private boolean showDetails;

    /**
     * Row under construction in buildBoqTable; it is reassigned on each loop pass, so after a
     * build it refers to the last row added.
     */
    TableRow currentRow;

    /**
     * On Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, the same fragment, including its bloomData and showDetails
        // fields, survives configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            // The keys "param1" and "param2" must match the ones written by newInstance.
            bloomData = getArguments().getParcelable("param1");
            showDetails = getArguments().getBoolean("param2");
        }


    }

    /**
     * On Create View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_market_detail_overview_bidoffer, container, false);
        // Binding fills the @BindView fields from the inflated layout; it must happen before
        // onViewCreated uses them.
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    /**
     * On Destroy
     */
    @Override
    public void onDestroy() {
        AppLogger.debug(logTag, "onDestroy");
        super.onDestroy();
    }

    /**
     * On Pause
     */
    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause");
        CommonUtils.unregisterEventBus(this);
        super.onPause();
    }

    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(logTag, "onResume");
        // Registered here and unregistered in onPause, so this fragment receives bus events only
        // between resume and pause.
        CommonUtils.registerEventBus(getActivity(), this);
    }

    /**
     * On View Created
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If both sides are empty, the table is hidden and refreshAll is never called, so only the
        // overview texts are filled in.
        if (bloomData.getBid().equals("") && bloomData.getOffer().equals("")) {
            boqTable.setVisibility(View.GONE);
            updateOverviewTexts();
        } else {

            // The table build is deferred with post because refreshAll and buildBoqTable return
            // early while isVisible() is false, which holds until the view is attached to a
            // window.
            view.post(new Runnable() {
                @Override
                public void run() {
                    refreshAll();
                }
            });
        }
    }

    /**
     * Refresh All
     */
    private void refreshAll() {
        // This guard also skips updateOverviewTexts while the fragment is hidden or detached.
        if (!isVisible()) {
            return;
        }
        updateOverviewTexts();
        buildBoqTable(false);
    }

    /**
     * Table BOQ
     * @param cleanTable remove the previously added rows, keeping the header
     */
    private void buildBoqTable(boolean cleanTable) {

        // The guard applies to every caller, including updateData, so a rebuild requested while
        // the fragment is not visible leaves the old rows in place.
        if (!isVisible()) {
            return;
        }

        if (bloomData.getBid().equals("") && bloomData.getOffer().equals("")) {
            boqTable.setVisibility(View.GONE);

        } else {
            boqTable.setVisibility(View.VISIBLE);
            // Entries are split on commas, with surrounding whitespace dropped by the regex. Each
            // entry holds semicolon-separated fields, and the first three are parsed as doubles,
            // so an entry with fewer than three fields or a non-numeric field throws.
            String[] bid = bloomData.getBid().split("\\s*,\\s*");
            String[] offer = bloomData.getOffer().split("\\s*,\\s*");
            int bidlen = bid.length;
            int offerlen = offer.length;
            // Splitting an empty string yields one empty element, so an empty side is forced to
            // length zero here; otherwise parsing that element would fail.
            if (bloomData.getBid().equals("")) {
                bidlen = 0;
            }
            if (bloomData.getOffer().equals("")) {
                offerlen = 0;
            }
            // The table has as many rows as the longer side, and the shorter side is padded with
            // dashes. Example: bid "100;5;2,99;3;1" and offer "101;4;2" give bidlen 2, offerlen 1
            // and rows 2, and the second row shows three dashes on the offer side.
            int rows = Math.max(bidlen, offerlen);

            final int padding = CommonUtils.dpToPixels(getActivity(), 5);
            // Child 0 is kept as the header and every later row is removed. When this already runs
            // on the UI thread, runOnUiThread executes the removal at once, so the old rows are
            // gone before the new ones are appended.
            if (cleanTable) {
                if (boqTable.getChildCount() > 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boqTable.removeViews(1,boqTable.getChildCount()-1);
                        }
                    });
                }

            }

            for (int i = 0; i < rows; i++) {
                currentRow = new TableRow(getActivity());
                // Row ids run upward from 100 by index, so a clean rebuild reuses the same ids for
                // the new rows.
                currentRow.setId(100 + i);
                currentRow.setPadding(padding, padding, padding, padding);


                currentRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                // Odd indexes get the highlight background, which stripes alternate rows.
                if (i % 2 != 0){
                    currentRow.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                }
                if (i < bidlen) {
                    String[] eachBid = bid[i].split(";");
                    // Bid cells are added in reverse field order (2, 1, 0) and offer cells in
                    // forward order. Each row therefore reads bid[2], bid[1], bid[0], offer[0],
                    // offer[1], offer[2], with both first fields meeting in the middle.
                    for (int j = 2; j >= 0; j--) {
                        TextView textView = new TextView(getActivity());
                        if (j == 1) {
                            textView.setTextColor(getResources().getColor(R.color.white_title));
                            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            textView.setClickable(true);
                            textView.setOnTouchListener(new TypefaceTouchListener());
                            // The tag carries the entry rebuilt from its first three fields, plus
                            // the side name; priceClickListener reads it back when the cell is
                            // tapped.
                            SahamPriceObject sahamPriceObject = new SahamPriceObject(bloomData, eachBid[0] + ";" + eachBid[1] + ";" + eachBid[2], "bid");
                            textView.setTag(sahamPriceObject);
                            textView.setOnClickListener(priceClickListener);
                            textView.setText("" + CommonUtils.formatGrouped(Double.parseDouble(eachBid[j])));
                        } else if (j == 2) {
                            textView.setTextColor(getResources().getColor(R.color.yellow_stay));
                            // Field 2 is masked unless showDetails was passed as true.
                            if (!showDetails) {
                                textView.setText("*");
                            } else {
                                // value is only shown when details are enabled
                                textView.setText("" + CommonUtils.formatGrouped(Double.parseDouble(eachBid[j])));
                            }
                        } else {
                            // Field 0 is coloured against the previous close: green above, red
                            // below and grey when equal. The overview texts differ here, since
                            // they use yellow for equal.
                            if (Double.parseDouble(eachBid[j]) > bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
                                textView.setTextColor(getResources().getColor(R.color.green_up));
                            } else if (Double.parseDouble(eachBid[j]) < bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
                                textView.setTextColor(getResources().getColor(R.color.red_down));
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.grey_trx_item));
                            }
                            textView.setText("" + CommonUtils.formatGrouped(Double.parseDouble(eachBid[j])));
                        }
                        textView.setGravity(Gravity.RIGHT);
                        textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                        currentRow.addView(textView);
                    }

                } else {
                    // An empty bid slot still gets three cells, so the offer columns stay in the
                    // same table positions on every row.
                    TextView textView1 = new TextView(getActivity());
                    textView1.setTextColor(getResources().getColor(R.color.white_title));
                    textView1.setGravity(Gravity.RIGHT);
                    textView1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    textView1.setText("-");
                    currentRow.addView(textView1);
                    TextView textView2 = new TextView(getActivity());
                    textView2.setTextColor(getResources().getColor(R.color.white_title));
                    textView2.setGravity(Gravity.RIGHT);
                    textView2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    textView2.setText("-");
                    currentRow.addView(textView2);
                    TextView textView3 = new TextView(getActivity());
                    textView3.setTextColor(getResources().getColor(R.color.white_title));
                    textView3.setGravity(Gravity.RIGHT);
                    textView3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    textView3.setText("-");
                    currentRow.addView(textView3);
                }

                if (i < offerlen) {
                    String[] eachOffer = offer[i].split(";");
                    // The same cell rules as the bid side apply, in mirrored order, and the tap
                    // tag is marked "offer".
                    for (int j = 0; j <= 2; j++) {
                        TextView textView = new TextView(getActivity());
                        if (j == 1) {
                            textView.setTextColor(getResources().getColor(R.color.white_title));
                            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            textView.setClickable(true);
                            textView.setOnTouchListener(new TypefaceTouchListener());
                            SahamPriceObject sahamPriceObject = new SahamPriceObject(bloomData, eachOffer[0] + ";" + eachOffer[1] + ";" + eachOffer[2], "offer");
                            textView.setTag(sahamPriceObject);
                            textView.setOnClickListener(priceClickListener);
                            textView.setText("" + CommonUtils.formatGrouped(Double.parseDouble(eachOffer[j])));
                        } else if (j == 2) {
                            textView.setTextColor(getResources().getColor(R.color.yellow_stay));
                            if (showDetails) {
                                textView.setText("" + CommonUtils.formatGrouped(Double.parseDouble(eachOffer[j])));
                            } else {
                                textView.setText("*");
                            }
                        } else {
                            if (Double.parseDouble(eachOffer[j]) > bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
                                textView.setTextColor(getResources().getColor(R.color.green_up));
                            } else if (Double.parseDouble(eachOffer[j]) < bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
                                textView.setTextColor(getResources().getColor(R.color.red_down));
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.grey_trx_item));
                            }
                            textView.setText("" + CommonUtils.formatGrouped(Double.parseDouble(eachOffer[j])));
                        }
                        textView.setGravity(Gravity.RIGHT);
                        textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                        currentRow.addView(textView);
                    }

                } else {
                    TextView textView1 = new TextView(getActivity());
                    textView1.setTextColor(getResources().getColor(R.color.white_title));
                    textView1.setGravity(Gravity.RIGHT);
                    textView1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    textView1.setText("-");
                    currentRow.addView(textView1);
                    TextView textView2 = new TextView(getActivity());
                    textView2.setTextColor(getResources().getColor(R.color.white_title));
                    textView2.setGravity(Gravity.RIGHT);
                    textView2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    textView2.setText("-");
                    currentRow.addView(textView2);
                    TextView textView3 = new TextView(getActivity());
                    textView3.setTextColor(getResources().getColor(R.color.white_title));
                    textView3.setGravity(Gravity.RIGHT);
                    textView3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    textView3.setText("-");
                    currentRow.addView(textView3);
                }
                // Rows are appended after whatever the table already holds, so a build without
                // cleanTable adds a second set beneath any existing rows.
                boqTable.addView(currentRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }

    }

    /**
     * Update the top overview texts
     */
    private void updateOverviewTexts() {
        // Each price below is coloured by comparing it with the previous close: green above,
        // yellow equal, red below. The colours are resolved through getActivity(), so the fragment
        // must be attached.
        int greenColor = ContextCompat.getColor(getActivity(), R.color.green_up);
        int yellowColor = ContextCompat.getColor(getActivity(), R.color.yellow_stay);
        int redColor = ContextCompat.getColor(getActivity(), R.color.red_down);

        // last
        tvLast.setText(CommonUtils.formatGrouped(bloomData.getPrice()));
        if (bloomData.getPrice() > bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvLast.setTextColor(greenColor);
        } else if (bloomData.getPrice() == bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvLast.setTextColor(yellowColor);
        } else {
            tvLast.setTextColor(redColor);
        }

        // Change values get an explicit "+" only when positive; zero and negative values go to the
        // formatter with no prefix.
        if (bloomData.getPercentChange1Day() < 0) {
            tvChgPercent.setTextColor(redColor);
            tvChgPercent.setText("" + CommonUtils.formatTwoDecimals(bloomData.getPercentChange1Day()));
        } else if (bloomData.getPercentChange1Day() > 0) {
            tvChgPercent.setTextColor(greenColor);
            tvChgPercent.setText("+" + CommonUtils.formatTwoDecimals(bloomData.getPercentChange1Day()));
        } else {
            tvChgPercent.setTextColor(yellowColor);
            tvChgPercent.setText("" + CommonUtils.formatTwoDecimals(bloomData.getPercentChange1Day()));
        }

        if (bloomData.getPriceChange1Day() < 0) {
            tvChg.setTextColor(redColor);
            tvChg.setText("" + CommonUtils.formatGrouped(bloomData.getPriceChange1Day()));
        } else if (bloomData.getPriceChange1Day() > 0) {
            tvChg.setTextColor(greenColor);
            tvChg.setText("+" + CommonUtils.formatGrouped(bloomData.getPriceChange1Day()));
        } else {
            tvChg.setTextColor(yellowColor);
            tvChg.setText("" + CommonUtils.formatGrouped(bloomData.getPriceChange1Day()));
        }

        tvAvg.setText(CommonUtils.formatGrouped(bloomData.getAvg()));
        if (bloomData.getAvg() > bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvAvg.setTextColor(greenColor);
        } else if (bloomData.getAvg() == bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvAvg.setTextColor(yellowColor);
        } else {
            tvAvg.setTextColor(redColor);
        }

        // The previous close is the reference for every colour and is itself left uncoloured.
        tvPrev.setText(CommonUtils.formatGrouped(bloomData.getPreviousClosingPriceOneTradingDayAgo()));

        tvOp.setText(CommonUtils.formatGrouped(bloomData.getOpen()));
        if (bloomData.getOpen() > bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvOp.setTextColor(greenColor);
        } else if (bloomData.getOpen() == bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvOp.setTextColor(yellowColor);
        } else {
            tvOp.setTextColor(redColor);
        }

        tvHi.setText(CommonUtils.formatGrouped(bloomData.getHighPrice()));
        if (bloomData.getHighPrice() > bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvHi.setTextColor(greenColor);
        } else if (bloomData.getHighPrice() == bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvHi.setTextColor(yellowColor);
        } else {
            tvHi.setTextColor(redColor);
        }

        tvLo.setText(CommonUtils.formatGrouped(bloomData.getLowPrice()));
        if (bloomData.getLowPrice() > bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvLo.setTextColor(greenColor);
        } else if (bloomData.getLowPrice() == bloomData.getPreviousClosingPriceOneTradingDayAgo()) {
            tvLo.setTextColor(yellowColor);
        } else {
            tvLo.setTextColor(redColor);
        }

        // value, volume, frequency and last volume
        tvVal.setText(CommonUtils.formatCompactNumberWithPrecision(bloomData.getValue(), 2));
        // Volume and last volume are divided by 100 before formatting; for example, a volume of
        // 25000 is shown as the grouped form of 250.
        tvVol.setText(CommonUtils.formatGrouped(bloomData.getVolume() / 100.0));
        tvFreq.setText(CommonUtils.formatGrouped(bloomData.getFreq()));
        tvLvol.setText(CommonUtils.formatGrouped(bloomData.getLvol() / 100.0));
    }

    /**
     * Static function to controll this fragment creation
     */
    public static MarketDetailOverviewBidOffer newInstance(BloombergDataObject bloombergDataObject,boolean showDetail) {
        // onCreate reads back the two arguments written here, so the fragment has to be created
        // through this method for bloomData to be set.
        MarketDetailOverviewBidOffer fragment = new MarketDetailOverviewBidOffer();
        Bundle args = new Bundle();
        args.putParcelable("param1", bloombergDataObject);
        args.putBoolean("param2", showDetail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Price click listener
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener is attached only to the middle price cells built in buildBoqTable,
            // each tagged with a SahamPriceObject, and the cast relies on that.
            TextView price = (TextView) view;
            SahamPriceObject sahamPriceObject = (SahamPriceObject) price.getTag();
            // The detail screen gets the tag's data object, price and side type under the extras
            // "data", "priceAll" and "type".
            Intent intentDetail = new Intent(getActivity(), ActivityMarketPriceDetail.class);
            intentDetail.putExtra("data",sahamPriceObject.getBloom());
            intentDetail.putExtra("priceAll",sahamPriceObject.getPrice());
            intentDetail.putExtra("type",sahamPriceObject.getType());
            getActivity().startActivity(intentDetail);

            AppLogger.debug(logTag,"price: "+sahamPriceObject.getPrice());
            AppLogger.debug(logTag,"code: "+ sahamPriceObject.getBloom().getCode());
        }
    };

    /**
     * Update data from outside
     */
    public void updateData(final BloombergDataObject newData) {
        AppLogger.debug(logTag, "refreshData");
        // The field is replaced first, so both the overview texts and the table rebuild read the
        // new object.
        bloomData = newData;
        updateOverviewTexts();
        // The table is rebuilt on the UI thread with cleanTable true, so the rows below the header
        // are removed before the new ones are added; the rebuild is skipped while the fragment is
        // not visible.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildBoqTable(true);
            }
        });

    }


}
