/*
 * Shows moving-average and technical-indicator readings for one index over a user-chosen
 * timeframe. onCreate takes the data object from the host activity and onCreateView inflates and
 * keeps the root view. onActivityCreated restores the data from saved state if needed, then after
 * a 200 ms delay binds the views and draws. Each timeframe click sets the timeframe field and
 * calls updateButtonColors, which highlights the chosen button and calls updateTables.
 * updateTables parses that timeframe's JSON strings, fills the SMA/EMA cells, tallies BUY/SELL
 * signals into a summary and rebuilds the indicator rows. bindViews must run before either update
 * method, since both read the bound view fields.
 */
package com.dalriro.jsxpro.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registered as the click listener of the five timeframe buttons; onClick maps the clicked view
 * back to a Timeframe value.
 */
public class IndexTechnicalFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreate and used only to fetch indexData.
     */
    private ActivityIndexDetailContainer container;
    /**
     * Source of every JSON string drawn here; comes from the host activity in onCreate, or from
     * the saved-state key "data" in onActivityCreated.
     */
    private IndexDataObject indexData;

    private TextView weeklyButton;
    private TextView dailyButton;
    private TextView hourlyButton;
    private TextView min15Button;
    private TextView min5Button;
    /**
     * Shows the BUY and SELL tallies counted over the moving-average cells.
     */
    private TextView buySellText;
    /**
     * Shows the verdict derived from those tallies, coloured green, red or grey.
     */
    private TextView summaryText;
    private String logTag = "IndexDetailTechnical";

    /**
     * Its first child is a header row that survives every rebuild; data rows are appended after
     * it.
     */
    private TableLayout indicatorTable;
    private TableLayout movingAverageTable;
    private TextView movingAverageText;
    private TextView technicalIndicatorText;

    /**
     * Cells filled from array indexes 0 to 5 by the switch in updateTables, paired with the EMA
     * cells below at the same index.
     */
    private TextView smaText5;
    private TextView smaText10;
    private TextView smaText20;
    private TextView smaText50;
    private TextView smaText100;
    private TextView smaText200;

    private TextView emaText5;
    private TextView emaText10;
    private TextView emaText20;
    private TextView emaText50;
    private TextView emaText100;
    private TextView emaText200;

    /**
     * Each value picks one set of data getters in updateTables and one highlighted button in
     * updateButtonColors.
     */
    private enum Timeframe {
        HOURLY, DAILY, M15, M5, WEEKLY;
    }

    /**
     * Defaults to DAILY, so the first draw shows daily data.
     */
    private Timeframe timeframe = Timeframe.DAILY;
    /**
     * Kept from onCreateView because the delayed runnable in onActivityCreated binds against it.
     */
    private View rootView;

    /**
     * Looks up every view by id and registers this fragment as click listener; the update methods
     * dereference these fields, so this must run first.
     */
    private void bindViews(View view) {
        weeklyButton = view.findViewById(R.id.weekly);
        dailyButton = view.findViewById(R.id.daily);
        hourlyButton = view.findViewById(R.id.hourly);
        min5Button = view.findViewById(R.id.min5);
        min15Button = view.findViewById(R.id.min15);
        weeklyButton.setOnClickListener(this);
        dailyButton.setOnClickListener(this);
        hourlyButton.setOnClickListener(this);
        min5Button.setOnClickListener(this);
        min15Button.setOnClickListener(this);
        smaText5 = view.findViewById(R.id.s5);
        emaText5 = view.findViewById(R.id.e5);
        smaText10 = view.findViewById(R.id.s10);
        emaText10 = view.findViewById(R.id.e10);
        smaText20 = view.findViewById(R.id.s20);
        emaText20 = view.findViewById(R.id.e20);
        smaText50 = view.findViewById(R.id.s50);
        emaText50 = view.findViewById(R.id.e50);
        smaText100 = view.findViewById(R.id.s100);
        emaText100 = view.findViewById(R.id.e100);
        smaText200 = view.findViewById(R.id.s200);
        emaText200 = view.findViewById(R.id.e200);
        buySellText = view.findViewById(R.id.total_sell_buy);
        summaryText = view.findViewById(R.id.summarynya);
        indicatorTable = view.findViewById(R.id.ti_table);
        movingAverageTable = view.findViewById(R.id.boq_table);
        movingAverageText = view.findViewById(R.id.tv_moving_average);
        technicalIndicatorText = view.findViewById(R.id.tv_tech_indocator);
    }

    /**
     * Gives the selected timeframe's button the light background and the other four the dark one;
     * the final else covers M5.
     */
    private void updateButtonColors() {
        if (timeframe == Timeframe.WEEKLY) {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        } else if (timeframe == Timeframe.DAILY) {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        } else if (timeframe == Timeframe.HOURLY) {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        } else if (timeframe == Timeframe.M15) {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        } else {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
        }
        // Restyling always ends in a redraw, so one click both moves the highlight and reloads the
        // tables.
        updateTables();
    }

    /**
     * Reads the five JSON arrays for the current timeframe, fills the moving-average grid, derives
     * the buy/sell summary, then clears and rebuilds the indicator table.
     */
    private void updateTables() {
        int totalBuy = 0;
        int totalSell = 0;
        // A JSONException from parsing or reading any entry stops the method there; views already
        // updated keep new values, the rest keep the previous timeframe's.
        try {
            JSONArray sma = null;
            JSONArray ema = null;
            JSONArray smaval = null;
            JSONArray emaval = null;
            JSONArray techIndicator = null;
            // Each branch parses five strings: SMA values, EMA values, their SMA and EMA signal
            // strings, and the indicator rows.
            if (timeframe == Timeframe.WEEKLY) {
                sma = new JSONArray(indexData.getSma_1w());
                ema = new JSONArray(indexData.getEma_1w());
                smaval = new JSONArray(indexData.getSma_1w_rec());
                emaval = new JSONArray(indexData.getEma_1w_rec());
                techIndicator = new JSONArray(indexData.getInd_1w());
            } else if (timeframe == Timeframe.DAILY) {
                sma = new JSONArray(indexData.getSma_1d());
                ema = new JSONArray(indexData.getEma_1d());
                smaval = new JSONArray(indexData.getSma_1d_rec());
                emaval = new JSONArray(indexData.getEma_1d_rec());
                techIndicator = new JSONArray(indexData.getInd_1d());
            } else if (timeframe == Timeframe.HOURLY) {
                sma = new JSONArray(indexData.getSma_1h());
                ema = new JSONArray(indexData.getEma_1h());
                smaval = new JSONArray(indexData.getSma_1h_rec());
                emaval = new JSONArray(indexData.getEma_1h_rec());
                techIndicator = new JSONArray(indexData.getInd_1h());
            } else if (timeframe == Timeframe.M5) {
                sma = new JSONArray(indexData.getSma_5m());
                ema = new JSONArray(indexData.getEma_5m());
                smaval = new JSONArray(indexData.getSma_5m_rec());
                emaval = new JSONArray(indexData.getEma_5m_rec());
                techIndicator = new JSONArray(indexData.getInd_5m());
            } else if (timeframe == Timeframe.M15) {
                sma = new JSONArray(indexData.getSma_15m());
                ema = new JSONArray(indexData.getEma_15m());
                smaval = new JSONArray(indexData.getSma_15m_rec());
                emaval = new JSONArray(indexData.getEma_15m_rec());
                techIndicator = new JSONArray(indexData.getInd_15m());
            }
            // Background colours for BUY, SELL and any other signal.
            int green = getActivity().getResources().getColor(R.color.green_up);
            int red = getActivity().getResources().getColor(R.color.red_down);
            int grey = getActivity().getResources().getColor(R.color.grey_trx_item);
            // A null or empty SMA array hides the grid. ema, smaval and emaval are read at the
            // same index i, so each needs at least sma.length() entries, otherwise a JSONException
            // ends the method.
            if (sma != null && sma.length() > 0) {
                movingAverageTable.setVisibility(View.VISIBLE);
                movingAverageText.setText("MOVING AVERAGES");
                // Indexes past 5 have no case in the switch, so their signals still count in the
                // tallies but are not displayed.
                for (int i = 0; i < sma.length(); i++) {
                    AppLogger.debug(logTag, "Close: " + indexData.getClose() + "|cell:" + sma.getDouble(i));
                    // Only an exact "BUY" or "SELL" colours a cell and counts; any other string
                    // stays grey and adds to neither tally.
                    int smaColorBackground = grey;
                    if (smaval.getString(i).equals("BUY")) {
                        smaColorBackground = green;
                        totalBuy++;
                    } else if (smaval.getString(i).equals("SELL")) {
                        smaColorBackground = red;
                        totalSell++;
                    }
                    int emaColorBackground = grey;
                    if (emaval.getString(i).equals("BUY")) {
                        emaColorBackground = green;
                        totalBuy++;
                    } else if (emaval.getString(i).equals("SELL")) {
                        emaColorBackground = red;
                        totalSell++;
                    }
                    // Index picks the row: 0 to 5 fill the cells suffixed 5, 10, 20, 50, 100 and
                    // 200.
                    switch (i) {
                        case 0:
                            // Cell text is the value to two decimals, a line break, then the
                            // signal, e.g. 1234.5 and "BUY" give "1234.50\nBUY".
                            smaText5.setText(CommonUtils.formatTwoDecimals(sma.getDouble(i)) + "\n" + smaval.getString(i));
                            emaText5.setText(CommonUtils.formatTwoDecimals(ema.getDouble(i)) + "\n" + emaval.getString(i));
                            smaText5.setBackgroundColor(smaColorBackground);
                            emaText5.setBackgroundColor(emaColorBackground);
                            break;
                        case 1:
                            smaText10.setText(CommonUtils.formatTwoDecimals(sma.getDouble(i)) + "\n" + smaval.getString(i));
                            emaText10.setText(CommonUtils.formatTwoDecimals(ema.getDouble(i)) + "\n" + emaval.getString(i));
                            smaText10.setBackgroundColor(smaColorBackground);
                            emaText10.setBackgroundColor(emaColorBackground);
                            break;
                        case 2:
                            smaText20.setText(CommonUtils.formatTwoDecimals(sma.getDouble(i)) + "\n" + smaval.getString(i));
                            emaText20.setText(CommonUtils.formatTwoDecimals(ema.getDouble(i)) + "\n" + emaval.getString(i));
                            smaText20.setBackgroundColor(smaColorBackground);
                            emaText20.setBackgroundColor(emaColorBackground);
                            break;
                        case 3:
                            smaText50.setText(CommonUtils.formatTwoDecimals(sma.getDouble(i)) + "\n" + smaval.getString(i));
                            emaText50.setText(CommonUtils.formatTwoDecimals(ema.getDouble(i)) + "\n" + emaval.getString(i));
                            smaText50.setBackgroundColor(smaColorBackground);
                            emaText50.setBackgroundColor(emaColorBackground);
                            break;
                        case 4:
                            smaText100.setText(CommonUtils.formatTwoDecimals(sma.getDouble(i)) + "\n" + smaval.getString(i));
                            emaText100.setText(CommonUtils.formatTwoDecimals(ema.getDouble(i)) + "\n" + emaval.getString(i));
                            smaText100.setBackgroundColor(smaColorBackground);
                            emaText100.setBackgroundColor(emaColorBackground);
                            break;
                        case 5:
                            smaText200.setText(CommonUtils.formatTwoDecimals(sma.getDouble(i)) + "\n" + smaval.getString(i));
                            emaText200.setText(CommonUtils.formatTwoDecimals(ema.getDouble(i)) + "\n" + emaval.getString(i));
                            smaText200.setBackgroundColor(smaColorBackground);
                            emaText200.setBackgroundColor(emaColorBackground);
                            break;
                    }
                }
            } else {
                // Nothing is counted on this path, so the summary below comes out NEUTRAL with 0
                // and 0.
                movingAverageTable.setVisibility(View.GONE);
                movingAverageText.setText("MOVING AVERAGES: NO DATA");
            }

            // With six rows the tallies reach at most 12, six SMA plus six EMA signals.
            AppLogger.debug(logTag, "Total buy: " + totalBuy + "\nTotal sell: " + totalSell);

            buySellText.setText("Buy: " + totalBuy + "\nSell: " + totalSell);

            // The larger tally wins and its size sets the strength: buy 9 and sell 3 gives STRONG
            // BUY; buy 7 and sell 5 gives BUY; buy 5 and sell 2 stays NEUTRAL because 5 is under
            // 6; any tie stays NEUTRAL.
            int summaryBackground = grey;
            String summaryMsg = "NEUTRAL";
            if (totalBuy > totalSell) {
                if (totalBuy >= 9) {
                    summaryMsg = "STRONG\nBUY";
                    summaryBackground = getActivity().getResources().getColor(R.color.green_up);
                } else if (totalBuy < 9 && totalBuy >= 6) {
                    summaryMsg = "BUY";
                    summaryBackground = getActivity().getResources().getColor(R.color.green_up);
                }
            } else if (totalBuy < totalSell) {
                if (totalSell >= 9) {
                    summaryMsg = "STRONG\nSELL";
                    summaryBackground = getActivity().getResources().getColor(R.color.red_down);
                } else if (totalSell < 9 && totalSell >= 6) {
                    summaryMsg = "SELL";
                    summaryBackground = getActivity().getResources().getColor(R.color.red_down);
                }
            }


            summaryText.setText(summaryMsg);
            summaryText.setBackgroundColor(summaryBackground);

            //clear exiting table first, please make sure you dont remove the header
            if (indicatorTable.getChildCount() > 1) {
                indicatorTable.removeViews(1, indicatorTable.getChildCount() - 1); // but make sure to keep the header
            }

            // Converts 5 dp of padding and 1 dp of margin to pixels for this screen's density.
            int cellPad = CommonUtils.dpToPixels(getActivity(), 5);
            int cellMargin = CommonUtils.dpToPixels(getActivity(), 1);
            // The table was already cleared above, so stale rows vanish even when the new data is
            // empty and the table is hidden.
            if (techIndicator != null && techIndicator.length() > 0) {
                indicatorTable.setVisibility(View.VISIBLE);
                technicalIndicatorText.setText("TECHNICAL INDICATOR");
                for (int i = 0; i < techIndicator.length(); i++) {
                    // Each entry is a semicolon-separated string, e.g. "RSI;55.2;BUY". An entry
                    // with fewer than three parts throws ArrayIndexOutOfBoundsException, which is
                    // not a JSONException, so the catch below does not handle it.
                    String[] row = techIndicator.getString(i).split(";");
                    String l1 = row[0];
                    String l2 = row[1];
                    String l3 = row[2];
                    TableRow blankTableRow = new TableRow(getActivity());
                    // Row ids start at 100, so data row i gets id i + 100.
                    blankTableRow.setId(i + 100);
                    blankTableRow.setPadding(cellPad, 0, 0, 0);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    blankTableRow.setLayoutParams(params);
                    // Odd indexes get the highlight, striping every second data row starting with
                    // the second.
                    if (i % 2 != 0) {
                        blankTableRow.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                    }

                    TextView des = new TextView(getActivity());
                    des.setTextColor(getResources().getColor(R.color.white_title));
                    des.setGravity(Gravity.LEFT);
                    // Layout weight 2 for this column against 1 for each of the other two.
                    des.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2f));
                    des.setText("" + l1);

                    TextView l2view = new TextView(getActivity());
                    l2view.setTextColor(getResources().getColor(R.color.white_title));
                    l2view.setGravity(Gravity.CENTER);
                    l2view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    l2view.setText("" + l2);

                    TextView l3view = new TextView(getActivity());
                    l3view.setTextColor(getResources().getColor(R.color.white_title));
                    l3view.setGravity(Gravity.CENTER);
                    l3view.setPadding(cellPad, cellPad, cellPad, cellPad);
                    params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                    params.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
                    l3view.setLayoutParams(params);
                    l3view.setText("" + l3);
                    // Matches by substring in the order BUY, SELL, NEUTRAL, so "STRONG BUY" turns
                    // green; any other text gets the yellow background.
                    if (l3.contains("BUY")) {
                        l3view.setBackgroundResource(R.color.green_up);
                    } else if (l3.contains("SELL")) {
                        l3view.setBackgroundResource(R.color.red_down);
                    } else if (l3.contains("NEUTRAL")) {
                        l3view.setBackgroundResource(R.color.grey_trx_item);
                    } else {
                        l3view.setBackgroundResource(R.color.yellow_stay);
                    }


                    // add row components
                    blankTableRow.addView(des);
                    blankTableRow.addView(l2view);
                    blankTableRow.addView(l3view);

                    // Appended after the kept header, in array order.
                    indicatorTable.addView(blankTableRow, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                indicatorTable.setVisibility(View.GONE);
                technicalIndicatorText.setText("TECHNICAL INDICATOR: NO DATA");
            }
        } catch (JSONException e) {
            // Only the exception message is logged; the screen keeps whatever was drawn before the
            // failure.
            AppLogger.error(logTag, e.getMessage());
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (indexData == null) {
            indexData = (IndexDataObject) savedInstanceState.getSerializable("data");
        }
        // The Handler posts to this thread's looper; binding and drawing run 200 ms later rather
        // than in this call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the fragment may have left its screen within the 200 ms
                if (!isAdded()) {
                    return;
                }
                // Binds against the view kept by onCreateView, then draws using the current
                // timeframe.
                bindViews(rootView);
                updateButtonColors();
            }
        }, 200);

    }

    @Override
    public void onClick(View view) {
        if (view == weeklyButton) {
            timeframe = Timeframe.WEEKLY;
        } else if (view == dailyButton) {
            timeframe = Timeframe.DAILY;
        } else if (view == hourlyButton) {
            timeframe = Timeframe.HOURLY;
        } else if (view == min15Button) {
            timeframe = Timeframe.M15;
        } else if (view == min5Button) {
            timeframe = Timeframe.M5;
        } else {
            return;
        }
        updateButtonColors();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        AppLogger.debug(logTag, "onCreate");
        setHasOptionsMenu(true);
        container = (ActivityIndexDetailContainer) getActivity();
        indexData = container.getIndexData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index_technical, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", indexData);
    }
}
