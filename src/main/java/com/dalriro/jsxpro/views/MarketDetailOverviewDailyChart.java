/*
 * Shows one stock's daily overview: a summary panel of open, close, average, value, price ranges,
 * trends and ratios taken from a BloombergDataObject, and a combined chart of daily closes with
 * volume bars. The object arrives through newInstance arguments or refreshData. onViewCreated
 * binds the views and fills the summary, and after a 500 ms delay loadDailyData fetches a CSV over
 * HTTP. parseDailyCsv turns that CSV into priceList, and populateChart and renderChart draw it.
 * While resumed, the fragment takes trade messages from the event bus that update the held object
 * and redraw the summary, and the expand icon opens a candle chart activity with the same object.
 */
package com.dalriro.jsxpro.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.screen.ActivityCandleChart;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.viewutils.SimpleMarkerView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MarketDetailOverviewDailyChart extends Fragment{

    private View rootView;

    /**
     * Daily rows from parsed CSV in file order; chart x position i is index i here. It is kept
     * across configuration changes by setRetainInstance, so loadDailyData can redraw without
     * refetching, and refreshData clears it.
     */
    private ArrayList<HargaSahamObject> priceList=new ArrayList<>();
    /**
     * Serves as the log tag and also as the HTTP request tag, so onDestroy's cancelByTag reaches
     * requests sent from loadDailyData.
     */
    private String tag="MarketDetailOverviewDailyChart";

    /**
     * Application context set in onCreate, used for the marker view and event bus registration.
     */
    private Context context;


    /**
     * Found by id in bindViews rather than through ButterKnife.
     */
    private TextView valueText,avgText,openText,closeText;

    @BindView(R.id.tv_1mo_range)TextView tv_1mo_range;
    @BindView(R.id.tv_3mo_range)TextView tv_3mo_range;
    @BindView(R.id.tv_5d_range)TextView tv_5d_range;
    @BindView(R.id.tv_eps)TextView tv_eps;
    @BindView(R.id.tv_market_cap_)TextView tv_market_cap_;
    @BindView(R.id.tv_pbv)TextView tv_pbv;
    @BindView(R.id.tv_per)TextView tv_per;
    @BindView(R.id.tv_roa)TextView tv_roa;
    @BindView(R.id.tv_roe)TextView tv_roe;
    @BindView(R.id.tv_trend_long)TextView tv_trend_long;
    @BindView(R.id.tv_trend_mid)TextView tv_trend_mid;
    @BindView(R.id.tv_trend_short)TextView tv_trend_short;

    /**
     * Must be set before bindViews runs, because updateSummary reads it straight away.
     */
    private BloombergDataObject dataObject;


    /**
     * Replaces any chart data with a line of closes on the left axis and volume bars on the right
     * axis. Both share the same x positions, and the x axis labels come from xAxisItem by index.
     */
    private void renderChart(CombinedChart chart,ArrayList<Entry> lineEntry,
                             ArrayList<BarEntry> barEntries, List<Integer> barColors,
                             float lastPrice,String [] xAxisItem ) {
        chart.clear();
        AxisLabelFormatter xax = new AxisLabelFormatter(xAxisItem);
        chart.getXAxis().setValueFormatter(xax);
        chart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        LineDataSet lineDataSet = new LineDataSet(lineEntry,"DataSet broker");
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setLineWidth(1.8f);
        lineDataSet.setCircleRadius(2f);
        lineDataSet.setCircleColor(Color.CYAN);
        lineDataSet.setCircleColorHole(Color.CYAN);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        LineData lineData = new LineData(lineDataSet);
        lineData.setValueTextSize(9f);
        lineData.setDrawValues(false);


        BarDataSet dataSet = new BarDataSet(barEntries,"Histogram");
        // With bar highlighting off, touches highlight only line entries, which carry the marker
        // text.
        dataSet.setHighlightEnabled(false);
        dataSet.setColors(barColors);
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        BarData barData = new BarData(dataSet);
        barData.setDrawValues(false);

        CombinedData combineData = new CombinedData();
        combineData.setData(lineData);
        combineData.setData(barData);
        chart.setData(combineData);

        chart.setVisibility(View.VISIBLE);
        // keep the volume bars in the lower half of the chart
        float rightmin = barData.getYMax()-barData.getYMin();
        // Example: volumes from 100 to 500 give a right axis of 100 to 900, so the tallest bar
        // reaches the middle. setupChart hides this axis, but its limits still set the bar scale.
        chart.getAxisRight().setAxisMinimum(barData.getYMin());
        chart.getAxisRight().setAxisMaximum(rightmin*2+barData.getYMin());
        chart.invalidate();

    }


    /**
     * Rebuilds every chart input from priceList on each call; setupChart runs first so styling and
     * the marker are in place before renderChart sets the data.
     */
    private void populateChart() {
        setupChart();
        float dayprice=0;
        // Holds the previous close; starting at 0 makes the first bar green for any positive
        // close.
        double barcolor=0;
        int up=Color.rgb(110, 190, 102);
        int down=Color.rgb(211,74,88);

        ArrayList<Entry> lineEntry=new ArrayList<>();
        ArrayList<BarEntry> barEntry=new ArrayList<>();
        ArrayList<Integer> barColors = new ArrayList<>();
        String [] xAxisItem = new String[priceList.size()];
        float lastPrice=0;
        for(int i=0;i<priceList.size();i++){
            HargaSahamObject pricedata = priceList.get(i);
            dayprice = (float) pricedata.getClose();
            lastPrice=dayprice;
            // Inserts "/" after every two characters of the row's date.
            xAxisItem[i] = chunkWithSeparator(pricedata.getDate(),"/",2);

            String labelText = xAxisItem[i]+"\nPrice: "+ Utils.formatNumber(dayprice,0,true);
            labelText += "\nVol: "+Utils.formatNumber((float) pricedata.getVolume(),0,true);
            // The multi-line label goes in the entry's data slot; prices and volumes are shown
            // with no decimals and with grouping.
            lineEntry.add(new Entry(i,dayprice,null,labelText));

            barEntry.add(new BarEntry(i,(float)pricedata.getVolume(),null,null));
            // Green when the close rose from the previous row, red when it fell or stayed equal;
            // e.g. closes 100, 100, 105 give green (against 0), red, green.
            if(barcolor<dayprice) {
                barColors.add(up);
            }
            else {
                barColors.add(down);
            }
            barcolor=dayprice;
        }
        renderChart(chart,lineEntry,barEntry,barColors,lastPrice,xAxisItem);
    }

    /**
     * Writes every summary field from dataObject; runs on view binding, on refreshData and on each
     * matching trade message.
     */
    private void updateSummary() {

        openText.setText(CommonUtils.formatGrouped(dataObject.getOpen()));
        closeText.setText(CommonUtils.formatGrouped(dataObject.getClose()));
        avgText.setText(""+ CommonUtils.formatTwoDecimals(dataObject.getAvg()));
        valueText.setText(""+ CommonUtils.formatCompactNumberWithPrecision(dataObject.getValue(), 2));

        // Each range shows low and high with their percent distance from close; e.g. close 1000
        // and low 950 give (950 - 1000) / 1000 * 100 = -5.
        double percent=(double)(dataObject.getRr_5D_low()-dataObject.getClose())/dataObject.getClose()*100;
        String text=""+dataObject.getRr_5D_low()+" ("+CommonUtils.formatTwoDecimals(percent)+"%)";
        percent=(double)(dataObject.getRr_5D_high()-dataObject.getClose())/dataObject.getClose()*100;
        text+=" - "+dataObject.getRr_5D_high()+" ("+CommonUtils.formatTwoDecimals(percent)+"%)";
        tv_5d_range.setText(text);

        percent=(double)(dataObject.getRr_1M_low()-dataObject.getClose())/dataObject.getClose()*100;
        text=""+dataObject.getRr_1M_low()+" ("+CommonUtils.formatTwoDecimals(percent)+"%)";
        percent=(double)(dataObject.getRr_1M_high()-dataObject.getClose())/dataObject.getClose()*100;
        text+=" - "+dataObject.getRr_1M_high()+" ("+CommonUtils.formatTwoDecimals(percent)+"%)";
        tv_1mo_range.setText(text);

        percent=(double)(dataObject.getRr_3M_low()-dataObject.getClose())/dataObject.getClose()*100;
        text=""+dataObject.getRr_3M_low()+" ("+CommonUtils.formatTwoDecimals(percent)+"%)";
        percent=(double)(dataObject.getRr_3M_high()-dataObject.getClose())/dataObject.getClose()*100;
        text+=" - "+dataObject.getRr_3M_high()+" ("+CommonUtils.formatTwoDecimals(percent)+"%)";
        tv_3mo_range.setText(text);

        tv_trend_short.setText(dataObject.getShort_term_trend());
        // Colour comes from a case-insensitive substring test: "uptrend" gives green, "downtrend"
        // red, anything else yellow. The same rule repeats for mid and long term.
        if(dataObject.getShort_term_trend().toLowerCase().contains("uptrend")) tv_trend_short.setTextColor(ContextCompat.getColor(getContext(), R.color.green_up));
        else if(dataObject.getShort_term_trend().toLowerCase().contains("downtrend")) tv_trend_short.setTextColor(ContextCompat.getColor(getContext(), R.color.red_down));
        else tv_trend_short.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_stay));

        tv_trend_mid.setText(dataObject.getMid_term_trend());
        if(dataObject.getMid_term_trend().toLowerCase().contains("uptrend")) tv_trend_mid.setTextColor(ContextCompat.getColor(getContext(), R.color.green_up));
        else if(dataObject.getMid_term_trend().toLowerCase().contains("downtrend")) tv_trend_mid.setTextColor(ContextCompat.getColor(getContext(), R.color.red_down));
        else tv_trend_mid.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_stay));

        tv_trend_long.setText(dataObject.getLong_term_trend());
        if(dataObject.getLong_term_trend().toLowerCase().contains("uptrend")) tv_trend_long.setTextColor(ContextCompat.getColor(getContext(), R.color.green_up));
        else if(dataObject.getLong_term_trend().toLowerCase().contains("downtrend")) tv_trend_long.setTextColor(ContextCompat.getColor(getContext(), R.color.red_down));
        else tv_trend_long.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_stay));

        tv_per.setText(dataObject.getPer());
        tv_roe.setText(dataObject.getRoe());
        tv_market_cap_.setText(dataObject.getMarket_cap());
        tv_pbv.setText(dataObject.getPbv());
        tv_roa.setText(dataObject.getRoa());

        tv_eps.setText(dataObject.getEps());

    }


    /**
     * Applies fixed styling: no description or zoom, white axes and labels, hidden right axis and
     * legend, and a one-second x animation. The marker is built only if none exists yet, and
     * either way it is reattached to this chart.
     */
    private void setupChart() {
        chart.getDescription().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        if(markerView==null) {
            markerView = new SimpleMarkerView(context, R.layout.custom_marker_view);
        }
        markerView.setChartView(chart);
        chart.setMarker(markerView);


        xAxis = chart.getXAxis();
        // Passing false asks for about six labels without forcing the exact count.
        xAxis.setLabelCount(6,false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);

        YAxis yAxis=chart.getAxisLeft();
        yAxis.setLabelCount(6,false);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawGridLines(true);
        yAxis.setAxisLineColor(Color.WHITE);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.animateX(1000);

        chart.invalidate();
    }


    private ProgressBar progressBar;
    private XAxis xAxis;
    // UI components
    private CombinedChart chart;
    private SimpleMarkerView markerView;

    /**
     * Looks up the chart, progress bar and summary text views by id, then fills the summary at
     * once. The ButterKnife fields must already be bound, which onCreateView does.
     */
    private void bindViews(View view) {


        chart= (CombinedChart)view.findViewById(R.id.linechart);
        progressBar= (ProgressBar) view.findViewById(R.id.progressBar);
        View mainContent = view.findViewById(R.id.main_content);

        openText = (TextView) view.findViewById(R.id.tv_open);
        closeText = (TextView) view.findViewById(R.id.tv_close);
        avgText = (TextView) view.findViewById(R.id.tv_avg);
        valueText = (TextView) view.findViewById(R.id.tv_value);


        updateSummary();



    }


    // inserts the separator after every chunkSize characters
    private String chunkWithSeparator(String src, String separator, int chunkSize) {
        int len = src.length();
        // Capacity covers the text plus one separator per full chunk; e.g. "abcdef" with "/" and 2
        // gives "ab/cd/ef", and "abcde" gives "ab/cd/e" with a short last chunk.
        StringBuilder buf = new StringBuilder(len + separator.length() * (len / chunkSize) + 1);
        // Starts empty so no separator precedes the first chunk.
        String sep = "";
        for (int i = 0; i < len; i += chunkSize) {
            buf.append(sep).append(src.substring(i, Math.min(i + chunkSize, len)));
            sep = separator;
        }
        return buf.toString();
    }


    /**
     * Maps an axis value to the label at that index, truncating the float. Chart x values are the
     * row indices from populateChart, so labels holds one entry per row.
     */
    public class AxisLabelFormatter implements IAxisValueFormatter {
        private String[] labels;
        public AxisLabelFormatter(String[] labels) {
            this.labels=labels;
        }
        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            return labels[(int)value];

        }

    }




    /**
     * Packs the data object and a flag into arguments, which onCreate reads back.
     */
    public static MarketDetailOverviewDailyChart newInstance(BloombergDataObject param1, boolean param2) {
        MarketDetailOverviewDailyChart fragment = new MarketDetailOverviewDailyChart();
        Bundle args = new Bundle();
        args.putParcelable( "param1", param1);
        args.putBoolean( "param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wired to the iv_expand click by the binding class.
     */
    @OnClick(R.id.iv_expand)
    public void expandClick(){
        AppLogger.debug(tag,"Expand clicked");
        openCandleChart();
    }

    /**
     * Parses the daily CSV body into priceList and redraws the chart. It returns with nothing
     * changed if the fragment is not visible or if there is no data row after the header.
     */
    private void parseDailyCsv(String body){
        if(!isVisible()) return;
        // "\r\n" is tried first in the alternation, so a CRLF counts as one break rather than two.
        String[] rows = body.split("\\r\\n|\\n|\\r");
        AppLogger.debug(tag,"Total line: "+rows.length);
        if(rows.length<2) return;

        // first row is the header
        for(int i=1;i<rows.length;i++){

            // Commas split the fields, and the whitespace around them is dropped. Columns 0 to 6
            // are code, date, open, high, low, close and volume, and columns 10 and 12 feed the
            // net top-broker and net foreign values, so each row needs at least 13 fields.
            String[] cols=rows[i].split("\\s*,\\s*");
            String mCode=cols[0];
            String mDate=cols[1];
            double open=Double.parseDouble(cols[2]);
            double high=Double.parseDouble(cols[3]);
            double low=Double.parseDouble(cols[4]);
            double close=Double.parseDouble(cols[5]);
            double volume=Double.parseDouble(cols[6]);
            double net_top_broker=Double.parseDouble(cols[10]);
            double net_foreign=Double.parseDouble(cols[12]);

            HargaSahamObject harga=new HargaSahamObject(mCode,mDate,open,high,low,close,volume);
            harga.setNet_top_broker(net_top_broker);
            harga.setNet_foreign(net_foreign);
            // Appended in file order, which sets each row's x position on the chart.
            priceList.add(harga);

        }
        populateChart();
        chart.invalidate();
    }

    /**
     * Applies a comma-separated trade message to dataObject when it starts with TRADE in any case
     * and field 1 equals the held code. Field 4 sets both close and price, field 3 the time, 6 the
     * value and 7 the volume. A parse error is logged, and setters that already ran stay applied.
     */
    private void handleTradeMessage(String message){
        if(message.toUpperCase().startsWith("TRADE")) {
            String[] parts = message.split("\\,");
            if(!dataObject.getCode().equals(parts[1])) return;
            if(parts!=null && message.toUpperCase().startsWith("TRADE")) {
                try {
                    if(parts.length>1) {
                        String code = parts[1];
                        if(dataObject.getCode().equals(code)) {
                            dataObject.setClose(Double.parseDouble(parts[4]));
                            dataObject.setPrice(Double.parseDouble(parts[4]));
                            dataObject.setTime(Long.parseLong(parts[3]));
                            dataObject.setVolume(Double.parseDouble(parts[7]));
                            dataObject.setValue(Double.parseDouble(parts[6]));
                            // Event delivery may run off the main thread, so the summary redraw is
                            // posted to it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateSummary();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error(tag,"processEventData: "+e.getMessage());
                }
            }
        }
    }

    /**
     * Hands the current data object to the candle chart screen as the "data" extra.
     */
    private void openCandleChart(){
        Intent i = new Intent(getActivity(), ActivityCandleChart.class);
        i.putExtra("data",dataObject);
        startActivity(i);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so priceList, across configuration changes.
        setRetainInstance(true);
        AppLogger.debug(tag,"onCreate");
        if (getArguments() != null) {
            dataObject = getArguments().getParcelable("param1");
            boolean param2 = getArguments().getBoolean("param2");
        }

        // Uses the application context, which outlives the hosting activity.
        context= AppController.getInstance().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_market_detail_overview_daily_chart, container, false);
        // Binds the @BindView fields and the expand click through the generated binding class.
        ButterKnife.bind(this, view);
        AppLogger.debug(tag,"onCreateView");
        // Stored for bindViews in onViewCreated.
        rootView=view;
        return view;
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(tag,"onDestroy");
        // Cancels pending requests sent with this fragment's tag.
        OkhttpUtils.getInstance2(getActivity()).cancelByTag(tag);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe
    public void onMessageEvent(SockRecvDataTrade event) {
        AppLogger.debug(tag,"onMessageEvent => " + event.getData());
        // Skips both null data and the literal text "null".
        if(event.getData()!=null && !event.getData().equals("null")) {
            handleTradeMessage(event.getData());
        }
    }

    @Override
    public void onPause() {
        AppLogger.debug(tag,"onPause");
        // Paired with registration in onResume, so trade updates only arrive while the fragment is
        // resumed.
        CommonUtils.unregisterEventBus(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(tag,"onResume");
        if(getActivity() == null){
            AppLogger.debug(tag,"getActivity() is null");
        } else {
            AppLogger.debug(tag,"getActivity() : not null");
        }
        // A new marker is made on each resume, and setupChart reuses it rather than building
        // another.
        markerView=new SimpleMarkerView(context,R.layout.custom_marker_view);
        CommonUtils.registerEventBus(context,this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.debug(tag,"onViewCreated");
        if(getActivity() == null){
            AppLogger.debug(tag,"getActivity() is null");
        } else {
            AppLogger.debug(tag,"getActivity() : not null");
        }
        // Runs before the delayed load because updateSummary, loadDailyData and parseDailyCsv use
        // the bound views.
        bindViews(rootView);
        Handler handle = new Handler();
        // loadDailyData checks isVisible when it runs, so a fragment that is not visible after 500
        // ms skips the load.
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDailyData();
            }
        }, 500);
    }

    /**
     * Switches to another data object. The summary updates now, and priceList is cleared so the
     * delayed loadDailyData refetches rather than redrawing old rows. The views must already be
     * bound.
     */
    public void refreshData(BloombergDataObject mDataObject){
        AppLogger.debug(tag,"refreshData "+mDataObject.getCode());
        dataObject=mDataObject;
        updateSummary();
        priceList.clear();

        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDailyData();
            }
        }, 500);

    }


    /**
     * Draws from priceList when it already has rows, otherwise requests the daily CSV. The
     * progress bar is hidden on both paths, but the early visibility return leaves it as it is.
     */
    private void loadDailyData(){
        if(!isVisible()){
            AppLogger.debug(tag,"not visible");
            return;
        }
        if(priceList!=null && priceList.size()>0) {
            populateChart();
            chart.invalidate();
            progressBar.setVisibility(View.GONE);
            return;
        }

        final String tag_string_req = tag;
        // The query carries values from AppConstants plus the held code, and fixed period, size
        // and last-date fields.
        String req_snapshot = AppConstants.emptyText+"/daily/?company=" + AppConstants.loginPassword;
        req_snapshot+="&ver="+AppConstants.appVersion;
        req_snapshot+="&email="+AppConstants.loginEmail;
        req_snapshot+="&machine_id="+AppConstants.clientKey;
        req_snapshot+="&code="+dataObject.getCode();
        req_snapshot+="&period=86400";
        req_snapshot+="&lastvalid=0";
        req_snapshot+="&size=30";
        req_snapshot+="&lastdate=000000";
        req_snapshot+="&lasttime=000000";
        AppLogger.debug(tag,AppConstants.emptyText + "/daily/ code=" + dataObject.getCode());

        OkhttpUtils okhttputils = OkhttpUtils.getInstance2(getActivity());
        okhttputils.get(req_snapshot,tag_string_req,new OkhttpUtils.Callback() {

            @Override
            public void onSuccess(Object res) {
                // The body is cast to String. parseDailyCsv may return early, but the progress bar
                // is hidden either way.
                String response = (String) res;
                parseDailyCsv(response);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Object res) {
                progressBar.setVisibility(View.GONE);

            }

        } );

    }
}
