/*
 * Shows technical analysis for one commodity across four timeframes: a fixed six-row grid of
 * simple and exponential moving averages with buy/sell signals, a vote count and summary derived
 * from those signals, and a table of indicator rows built at runtime. The commodity comes from the
 * host activity in onCreate, or from the saved bundle, and its per-timeframe JSON strings are
 * parsed again on every redraw. onCreateView keeps the inflated root, onActivityCreated binds the
 * views and draws the default daily data, and each timeframe tap changes the shared timeframe
 * field and redraws everything through updateTimeframeButtons and populateIndicators.
 */
package com.dalriro.jsxpro.views;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.CommodityDataObject;
import com.dalriro.jsxpro.screen.ActivityCommoditiesDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Must be hosted by ActivityCommoditiesDetailContainer, since onCreate casts the activity to that
 * type.
 */
public class CommodityTechnicalFragment extends Fragment implements View.OnClickListener {

    /**
     * Selects which set of commodity getters populateIndicators reads; declaration order has no
     * effect, as every use compares the values directly.
     */
    private enum Timeframe {HOURLY , DAILY, M15, M5}
    private ActivityCommoditiesDetailContainer container;
    private String logTag = "CommoditiesDetailTechnical";
    /**
     * Holds every timeframe's data as JSON strings; set in onCreate from the host, written to and
     * read back from the saved bundle under the key "data".
     */
    private CommodityDataObject commodityData;
    /**
     * Shared state read by updateTimeframeButtons and populateIndicators; starting on DAILY makes
     * the first draw show daily data.
     */
    private Timeframe timeframe = Timeframe.DAILY;

    /**
     * Kept from onCreateView so onActivityCreated can look up the child views in it.
     */
    private View rootView;
    private TextView hourlyButton, dailyButton, min15Button, min5Button;
    /**
     * Fixed grid cells: the s-prefixed views show a simple average with its signal and the
     * e-prefixed views an exponential one, for the six rows filled by indexes 0 to 5.
     */
    private TextView s5Text, e5Text, s10Text, e10Text, s20Text, e20Text, s50Text, e50Text,
            s100Text, e100Text, s200Text, e200Text, totalBuySellText, summaryText, tvTechnicalIndicatorLabel;
    /**
     * tiTable receives generated indicator rows below its first child; boqTable holds the fixed
     * moving-average grid and is hidden when there is no average data.
     */
    private TableLayout tiTable, boqTable;
    private TextView tvMovingAverages;

    /**
     * Must run after onCreateView has inflated the root, since every later method needs these
     * fields non-null; registering this fragment as the click listener routes taps on the four
     * timeframe labels to onClick.
     */
    private void initViews(View rootView){
        dailyButton = (TextView) rootView.findViewById(R.id.daily);
        hourlyButton = (TextView) rootView.findViewById(R.id.hourly);
        min5Button = (TextView) rootView.findViewById(R.id.min5);
        min15Button = (TextView) rootView.findViewById(R.id.min15);
        dailyButton.setOnClickListener(this);
        hourlyButton.setOnClickListener(this);
        min5Button.setOnClickListener(this);
        min15Button.setOnClickListener(this);

        s5Text = (TextView) rootView.findViewById(R.id.s5);
        e5Text = (TextView) rootView.findViewById(R.id.e5);
        s10Text = (TextView) rootView.findViewById(R.id.s10);
        e10Text = (TextView) rootView.findViewById(R.id.e10);
        s20Text = (TextView) rootView.findViewById(R.id.s20);
        e20Text = (TextView) rootView.findViewById(R.id.e20);
        s50Text = (TextView) rootView.findViewById(R.id.s50);
        e50Text = (TextView) rootView.findViewById(R.id.e50);
        s100Text = (TextView) rootView.findViewById(R.id.s100);
        e100Text = (TextView) rootView.findViewById(R.id.e100);
        s200Text = (TextView) rootView.findViewById(R.id.s200);
        e200Text = (TextView) rootView.findViewById(R.id.e200);

        totalBuySellText = (TextView) rootView.findViewById(R.id.total_sell_buy);
        summaryText = (TextView) rootView.findViewById(R.id.summarynya);

        tiTable = (TableLayout) rootView.findViewById(R.id.ti_table);
        boqTable = (TableLayout) rootView.findViewById(R.id.boq_table);

        tvMovingAverages = (TextView) rootView.findViewById(R.id.tv_moving_average);
        tvTechnicalIndicatorLabel = (TextView ) rootView.findViewById(R.id.tv_tech_indocator);
    }

    /**
     * Resets all four labels to the dark colour and then lights only the one matching timeframe,
     * so exactly one appears selected. The redraw goes through runOnUiThread, which runs it at
     * once when already on the UI thread, as it is from onClick and onActivityCreated.
     */
    private void updateTimeframeButtons(){
        dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
        // Any timeframe other than DAILY, HOURLY or M15 falls through to the five-minute label.
        TextView selector = (timeframe == Timeframe.DAILY? dailyButton
                : timeframe == Timeframe.HOURLY? hourlyButton
                : timeframe == Timeframe.M15? min15Button : min5Button);
        selector.setBackgroundColor(getResources().getColor(R.color.button_material_light));

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                populateIndicators();
            }
        });
    }

    /**
     * Parses the five arrays for the current timeframe, fills the average grid while tallying
     * votes, sets the summary, then rebuilds the indicator table. Any JSONException, such as a
     * signal array shorter than the averages array or a non-numeric average, jumps to the catch,
     * which only logs, so views not yet reached keep the previous timeframe's content.
     */
    private void populateIndicators(){
        JSONArray techIndicators,MAs,recomendationValue,recomendationMA,recomendationEma;

        // Each average row adds up to two votes, one from the simple and one from the exponential
        // signal, so six rows give at most 12.
        int totalBuy = 0;
        int totalSell = 0;

        try {
            if(timeframe == Timeframe.DAILY){
                // Within each timeframe, MAs holds simple averages, recomendationMA exponential
                // averages, and the two rec arrays their signals, all indexed by the same row.
                MAs = new JSONArray(commodityData.getSma_1d());
                recomendationMA = new JSONArray(commodityData.getEma_1d());
                recomendationValue = new JSONArray(commodityData.getSma_1d_rec());
                recomendationEma = new JSONArray(commodityData.getEma_1d_rec());
                techIndicators = new JSONArray(commodityData.getInd_1d());
            }else if(timeframe == Timeframe.HOURLY){
                MAs = new JSONArray(commodityData.getSma_1h());
                recomendationMA = new JSONArray(commodityData.getEma_1h());
                recomendationValue = new JSONArray(commodityData.getSma_1h_rec());
                recomendationEma = new JSONArray(commodityData.getEma_1h_rec());
                techIndicators = new JSONArray(commodityData.getInd_1h());
            }else if(timeframe == Timeframe.M5){
                MAs = new JSONArray(commodityData.getSma_5m());
                recomendationMA = new JSONArray(commodityData.getEma_5m());
                recomendationValue = new JSONArray(commodityData.getSma_5m_rec());
                recomendationEma = new JSONArray(commodityData.getEma_5m_rec());
                techIndicators = new JSONArray(commodityData.getInd_5m());
            }else if(timeframe == Timeframe.M15){
                MAs = new JSONArray(commodityData.getSma_15m());
                recomendationMA = new JSONArray(commodityData.getEma_15m());
                recomendationValue = new JSONArray(commodityData.getSma_15m_rec());
                recomendationEma = new JSONArray(commodityData.getEma_15m_rec());
                techIndicators = new JSONArray(commodityData.getInd_15m());
            }else{
                // Only reached for a timeframe outside the four handled; the null arrays send both
                // tables into their no-data branches.
                MAs = null;
                recomendationMA = null;
                recomendationValue = null;
                recomendationEma = null;
                techIndicators = null;
            }

            int gray = getActivity().getResources().getColor(R.color.grey_trx_item);
            int greenUp = getActivity().getResources().getColor(R.color.green_up);
            int redDown = getActivity().getResources().getColor(R.color.red_down);

            // Palette indexed as 0 for BUY, 1 for SELL and 2 for any other signal.
            int[] indicies = {greenUp, redDown, gray};

            // A missing or empty average array hides the grid and marks its heading as having no
            // data; both totals then stay 0 and the summary becomes NEUTRAL.
            if(MAs!=null && MAs.length() > 0){
                boqTable.setVisibility(View.VISIBLE);
                tvMovingAverages.setText("MOVING AVERAGES");
                for(int i=0; i<MAs.length(); i++){
                    AppLogger.debug(logTag, "Close: " + commodityData.getClose() + "|cell:" + MAs.getDouble(i));
                    int cellColor = gray;
                    int valueColor = gray;
                    // Signals are compared exactly with "BUY" and "SELL"; any other text,
                    // including another letter case, colours the cell grey and casts no vote.
                    if(recomendationValue.getString(i).equals("BUY")){
                        cellColor = indicies[0];
                        totalBuy++;
                    }else if(recomendationValue.getString(i).equals("SELL")){
                        cellColor = indicies[1];
                        totalSell++;
                    }else{
                        cellColor = indicies[2];
                    }

                    if(recomendationEma.getString(i).equals("BUY")){
                        valueColor = indicies[0];
                        totalBuy++;
                    }else if(recomendationEma.getString(i).equals("SELL")){
                        valueColor = indicies[1];
                        totalSell++;
                    }else{
                        valueColor = indicies[2];
                    }

                    // Index picks the row: 0 to 5 map to the 5, 10, 20, 50, 100 and 200 cells,
                    // each showing the formatted average above its signal. Entries past index 5
                    // still count toward the totals through the checks above but are not
                    // displayed.
                    switch (i){
                        case 0 :
                            s5Text.setText(CommonUtils.formatTwoDecimals(MAs.getDouble(i)) +
                                    "\n" + recomendationValue.getString(i));
                            e5Text.setText(CommonUtils.formatTwoDecimals(recomendationMA.getDouble(i))
                                    + "\n" + recomendationEma.getString(i));
                            s5Text.setBackgroundColor(cellColor);
                            e5Text.setBackgroundColor(valueColor);
                            break;
                        case 1 :
                            s10Text.setText(CommonUtils.formatTwoDecimals(MAs.getDouble(i)) +
                                    "\n" + recomendationValue.getString(i));
                            e10Text.setText(CommonUtils.formatTwoDecimals(recomendationMA.getDouble(i))
                                    + "\n" + recomendationEma.getString(i));
                            s10Text.setBackgroundColor(cellColor);
                            e10Text.setBackgroundColor(valueColor);
                            break;
                        case 2 :
                            s20Text.setText(CommonUtils.formatTwoDecimals(MAs.getDouble(i)) +
                                    "\n" + recomendationValue.getString(i));
                            e20Text.setText(CommonUtils.formatTwoDecimals(recomendationMA.getDouble(i))
                                    + "\n" + recomendationEma.getString(i));
                            s20Text.setBackgroundColor(cellColor);
                            e20Text.setBackgroundColor(valueColor);
                            break;
                        case 3 :
                            s50Text.setText(CommonUtils.formatTwoDecimals(MAs.getDouble(i)) +
                                    "\n" + recomendationValue.getString(i));
                            e50Text.setText(CommonUtils.formatTwoDecimals(recomendationMA.getDouble(i))
                                    + "\n" + recomendationEma.getString(i));
                            s50Text.setBackgroundColor(cellColor);
                            e50Text.setBackgroundColor(valueColor);
                            break;
                        case 4 :
                            s100Text.setText(CommonUtils.formatTwoDecimals(MAs.getDouble(i)) +
                                    "\n" + recomendationValue.getString(i));
                            e100Text.setText(CommonUtils.formatTwoDecimals(recomendationMA.getDouble(i))
                                    + "\n" + recomendationEma.getString(i));
                            s100Text.setBackgroundColor(cellColor);
                            e100Text.setBackgroundColor(valueColor);
                            break;
                        case 5 :
                            s200Text.setText(CommonUtils.formatTwoDecimals(MAs.getDouble(i)) +
                                    "\n" + recomendationValue.getString(i));
                            e200Text.setText(CommonUtils.formatTwoDecimals(recomendationMA.getDouble(i))
                                    + "\n" + recomendationEma.getString(i));
                            s200Text.setBackgroundColor(cellColor);
                            e200Text.setBackgroundColor(valueColor);
                            break;
                        default:
                            break;
                    }
                }
            }else{
                boqTable.setVisibility(View.GONE);
                tvMovingAverages.setText("MOVING AVERAGES: NO DATA");
            }

            AppLogger.debug(logTag, "Total buy: " + totalBuy + "\nTotal sell: " + totalSell);
            totalBuySellText.setText("Buy: " + totalBuy + "\nSell: " + totalSell);

            // The larger side wins: 9 or more votes is STRONG, 6 to 8 is a plain BUY or SELL, 5 or
            // fewer stays NEUTRAL, and a tie is NEUTRAL. For example 7 buy to 3 sell gives green
            // BUY, 9 to 1 gives STRONG BUY, and 5 to 2 gives grey NEUTRAL.
            int strongColor = getActivity().getResources().getColor(R.color.grey_trx_item);
            String textSummary;
            if(totalBuy > totalSell){
                if(totalBuy < 9 ){
                    if(totalBuy < 6){
                        textSummary = "NEUTRAL";
                    }else{
                        strongColor = getActivity().getResources().getColor(R.color.green_up);
                        textSummary = "BUY";
                    }
                }else{
                    strongColor = getActivity().getResources().getColor(R.color.green_up);
                    textSummary = "STRONG\nBUY";
                }
            }else if(totalBuy < totalSell){
                if(totalSell < 9 ){
                    if(totalSell < 6){
                        textSummary = "NEUTRAL";
                    }else{
                        strongColor = getActivity().getResources().getColor(R.color.red_down);
                        textSummary = "SELL";
                    }
                }else{
                    strongColor = getActivity().getResources().getColor(R.color.red_down);
                    textSummary = "STRONG\nSELL";
                }
            }else{
                textSummary = "NEUTRAL";
            }

            summaryText.setText(textSummary);
            summaryText.setBackgroundColor(strongColor);

            // Keeps child 0 and drops rows from the previous draw, so switching timeframe replaces
            // indicator rows rather than appending to them; this runs before the empty check, so
            // the table is cleared even when it is then hidden.
            if(tiTable.getChildCount() > 1){
                tiTable.removeViews(1,tiTable.getChildCount() - 1);
            }

            // Row padding of 5 dp and cell margin of 1 dp, passed through CommonUtils.dpToPixels
            // for this activity.
            int tr_padding = CommonUtils.dpToPixels(getActivity(), 5);
            int cell_m = CommonUtils.dpToPixels(getActivity(), 1);
            if(techIndicators!=null && techIndicators.length()>0){
                tiTable.setVisibility(View.VISIBLE);
                tvTechnicalIndicatorLabel.setText("TECHNICAL INDICATOR");
                for(int i=0; i <  techIndicators.length(); i++){
                    // Each entry must be one string with at least three fields separated by ";":
                    // indicator name, value and recommendation, so "RSI;55.2;BUY" becomes three
                    // cells.
                    String[] values = techIndicators.getString(i).split(";");
                    String methodName = values[0];
                    String cellValue = values[1];
                    String recValue = values[2];

                    TableRow tr_pitch = new TableRow(getActivity());

                    // Row ids start at 100 and follow the entry index.
                    tr_pitch.setId(100+i);
                    tr_pitch.setPadding(tr_padding, 0, 0, 0);
                    TableRow.LayoutParams tr_head = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);

                    tr_pitch.setLayoutParams(tr_head);
                    // Odd rows get the highlight colour so the rows alternate.
                    if(i%2 != 0){
                        tr_pitch.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                    }

                    // TV 1 : METHOD NAME
                    TextView tv_methodname = new TextView(getActivity());

                    tv_methodname.setTextColor(getResources().getColor(R.color.white_title));
                    tv_methodname.setGravity(Gravity.LEFT);
                    // Weight 2, against 1 for each of the other two cells, gives the name column
                    // the larger share of the row.
                    TableRow.LayoutParams tv_tr_lp = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT, 2);
                    tv_methodname.setLayoutParams(tv_tr_lp);
                    tv_methodname.setText(""+methodName);
                    tr_pitch.addView(tv_methodname);

                    // TV 2 : CELL VALUE
                    TextView tv_cellvalue = new TextView(getActivity());

                    tv_cellvalue.setTextColor(getResources().getColor(R.color.white_title));
                    tv_cellvalue.setGravity(Gravity.CENTER);
                    TableRow.LayoutParams tv_tr_lp_cv = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT, 1);
                    tv_cellvalue.setLayoutParams(tv_tr_lp_cv);
                    tv_cellvalue.setText(""+cellValue);
                    tr_pitch.addView(tv_cellvalue);

                    // TV 3 : RECOMMENDATION
                    TextView tv_recommendation = new TextView(getActivity());

                    tv_recommendation.setTextColor(getResources().getColor(R.color.white_title));
                    tv_recommendation.setGravity(Gravity.CENTER);
                    tv_recommendation.setPadding(tr_padding, tr_padding, tr_padding,tr_padding);
                    TableRow.LayoutParams tv_tr_lp_rec = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT, 1);
                    tv_tr_lp_rec.setMargins(cell_m, cell_m, cell_m, cell_m);
                    tv_recommendation.setLayoutParams(tv_tr_lp_rec);
                    tv_recommendation.setText(""+recValue);

                    // Uses contains rather than equals, so text such as "STRONG BUY" is green too;
                    // BUY is tested first, and text with none of the three words gets yellow.
                    if(recValue.contains("BUY")){
                        tv_recommendation.setBackgroundResource(R.color.green_up);
                    }else if(recValue.contains("SELL")){
                        tv_recommendation.setBackgroundResource(R.color.red_down);
                    }else if(recValue.contains("NEUTRAL")){
                        tv_recommendation.setBackgroundResource(R.color.grey_trx_item);
                    }else{
                        tv_recommendation.setBackgroundResource(R.color.yellow_stay);
                    }

                    tr_pitch.addView(tv_recommendation);

                    // add complete table row to table layout
                    tiTable.addView(tr_pitch, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
                }
            }else{
                tiTable.setVisibility(View.GONE);
                tvTechnicalIndicatorLabel.setText("TECHNICAL INDICATOR: NO DATA");
            }

        }catch (JSONException e){
            AppLogger.error(logTag, e.getMessage());
        }
    }

    /**
     * Falls back to the saved bundle only when onCreate found no commodity. initViews must come
     * before updateTimeframeButtons, which reads the button fields and triggers the first draw.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if(commodityData == null){
            commodityData = (CommodityDataObject) savedInstanceState.getSerializable("data");
        }
        initViews(rootView);
        updateTimeframeButtons();
    }

    /**
     * Taps on any other view are ignored; a recognised tap stores the new timeframe before the
     * redraw, because populateIndicators reads that field.
     */
    @Override
    public void onClick(View v) {
        Timeframe selectedTimeframe;
        if(v == dailyButton){
            selectedTimeframe = Timeframe.DAILY;
        }else if(v == hourlyButton){
            selectedTimeframe = Timeframe.HOURLY;
        }else if(v == min15Button){
            selectedTimeframe = Timeframe.M15;
        }else if(v == min5Button){
            selectedTimeframe = Timeframe.M5;
        }else {
            return;
        }
        timeframe = selectedTimeframe;
        updateTimeframeButtons();
    }

    /**
     * setRetainInstance keeps this instance across configuration changes, so timeframe and
     * commodityData survive and onCreate is not run again for it; the commodity is taken from the
     * host here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        AppLogger.debug(logTag, "onCreate");
        setHasOptionsMenu(true);
        container = (ActivityCommoditiesDetailContainer) this.getActivity();
        commodityData = container.getCommodity();
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view itself; the root
     * is kept for initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_commodity_technical, container, false);
        return rootView;
    }

    /**
     * Saves the commodity under "data", the key onActivityCreated reads when the host supplied
     * none.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", commodityData);
    }
}
