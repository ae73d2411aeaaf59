/*
 * Shows one stock's statistics and its intraday price line with volume bars, and keeps the
 * statistics current from live trade messages. After the view is created, bindViews fills the
 * statistics and, 500 ms later, loadIntradayData either redraws from the cached slot list or
 * fetches CSV over HTTP. parseIntradayCsv keeps today's rows, fillTimeSlots spreads them over
 * five-minute slots from 08:00, and populateChart with applyChartData draws them. Trade events
 * arrive only between onResume and onPause; they update stockData and rebind the statistics on the
 * UI thread. previousClose and the two record lists are shared across these steps.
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
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BaseDataSet;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MarketDetailOverviewIntradayChart extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The stock being shown. It is set from the arguments, replaced by refreshData and changed in
     * place by handleTradeEvent. The URL builder, the statistics and the candle chart intent all
     * read it.
     */
    private BloombergDataObject stockData;

    private CombinedChart chart;
    private SimpleMarkerView markerView;

    private Context appContext;
    private ProgressBar progressBar;
    private TextView openView, previousCloseView ;
    private TextView dayRangeView ;
    private TextView volumeView ;
    private TextView marketCapView ;
    private TextView sharesOutstandingView ;
    private TextView priceEarningsView ;
    private TextView earningsPerShareView ;
    private TextView dividendYieldView ;
    private TextView return1YearView ;
    private TextView returnYtdView ;
    private TextView range52WeekView ;
    private TextView sectorView ;
    private TextView industryView ;
    private TextView subIndustryView ;
    private TextView priceToSalesView ;

    /**
     * Today's rows parsed from the CSV, in file order; fillTimeSlots consumes them by position.
     */
    private ArrayList<HargaSahamObject> recordIntraday = new ArrayList<>();
    /**
     * One record per five-minute slot, 109 after a fill. populateChart reads it, and a non-empty
     * list makes loadIntradayData redraw without a request.
     */
    private ArrayList<HargaSahamObject> recordIntradayFiltered = new ArrayList<HargaSahamObject>();
    private String TAG = "MarketDetailOverviewIntradayChart" ;

    private TextView epsTitleView;
    private TextView avgView ;
    private TextView valueView ;

    /**
     * Running close shared by parsing and slot filling. It starts as the last close before today
     * and is carried forward into slots that have no trade.
     */
    private double previousClose = 0f ;
    private XAxis xAxis;
    private View rootView;


    public MarketDetailOverviewIntradayChart() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 the stock data to show.
     * @param param2 flag stored in the arguments.
     * @return A new instance of this fragment.
     */
    public static MarketDetailOverviewIntradayChart newInstance(BloombergDataObject param1, boolean param2) {
        // The framework keeps the arguments bundle, so a fragment it recreates receives the same
        // stock in onCreate.
        MarketDetailOverviewIntradayChart fragment = new MarketDetailOverviewIntradayChart();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps an x value to a slot label. The x values are slot indices 0 to n-1 set by
     * populateChart, so the float is truncated to an index into labels.
     */
    public class StringArrayAxisFormatter implements IAxisValueFormatter {
        private String[] labels;

        public StringArrayAxisFormatter(String[] labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return labels[(int) value];
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the record lists across configuration changes, so the next
        // load takes the cached branch instead of fetching again.
        setRetainInstance(true);

        AppLogger.debug(TAG, "onCreate");

        appContext = AppController.getInstance().getApplicationContext();

        if (getArguments() != null) {
            stockData = getArguments().getParcelable(ARG_PARAM1);
            getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_market_detail_overview_intraday_chart, container, false)  ;
        ButterKnife.bind(this, v);
        AppLogger.debug(TAG, "onCreateView");
        rootView = v;
        return v;
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(TAG, "onDestroy");

        // Cancels any pending intraday request, which loadIntradayData tags with TAG, so its
        // callback does not reach the views of a destroyed fragment.
        OkhttpUtils.getInstance2(getActivity()).cancelByTag(TAG);

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    //################################ Socket Event Bus ################
    @Subscribe
    public void onMessageEvent(SockRecvDataTrade event){
        AppLogger.debug(TAG, "onMessageEvent => "+ event.getData());

        // A null payload and the literal text "null" are both dropped before parsing.
        if(event.getData() != null) {
            if(!event.getData().equals("null")) {
                handleTradeEvent(event.getData());
            }
        }
    }

    @Override
    public void onPause() {
        AppLogger.debug(TAG, "onPause");
        // Unregistering here and registering in onResume limits trade updates to the time the
        // fragment is in the foreground.
        CommonUtils.unregisterEventBus(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(TAG, "onResume");

        if (getActivity() == null) {
            AppLogger.debug(TAG, "getActivity() is null");
        } else {
            AppLogger.debug(TAG, "getActivity() : not null");
        }

        // A fresh marker view is made on each resume; configureChart also creates one if the chart
        // is built before any resume.
        markerView = new SimpleMarkerView(appContext, R.layout.custom_marker_view);

        CommonUtils.registerEventBus(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the root saved in onCreateView. Binding must come before the delayed load, because
        // loadIntradayData uses chart and progressBar.
        bindViews(rootView);

        AppLogger.debug(TAG, "onViewCreated");
        if (getActivity() == null) {
            AppLogger.debug(TAG, "getActivity() is null");
        } else {
            AppLogger.debug(TAG, "getActivity() : not null");
        }

        // The load is delayed 500 ms on the main thread; by then the fragment may be hidden, which
        // loadIntradayData checks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIntradayData();
            }
        }, 500);
    }

    /**
     * Replaces the stock, rebinds the statistics at once and reloads the chart after the same 500
     * ms delay. The views must already be bound, because bindStatistics writes to them whenever
     * stockData is non-null. If the slot list already holds data, the reload only redraws it.
     */
    public void refreshData(BloombergDataObject object) {
        AppLogger.debug(TAG, "refreshData");
        stockData = object;

        bindStatistics();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIntradayData();
            }
        }, 500);
    }


    private void loadIntradayData() {
        // isVisible is false before the fragment is added and after it is hidden, so a stale
        // delayed call does nothing.
        if (!isVisible()) {
            AppLogger.debug(TAG, "not visible");
            return;
        }

        // A filled slot list means data was already fetched, for example before a
        // retained-instance recreation, so the chart is rebuilt from it without a request.
        if(recordIntradayFiltered != null && recordIntradayFiltered.size() > 0) {
            populateChart();

            chart.invalidate();
            progressBar.setVisibility(View.GONE);
        }

        else {

        // The query carries account values from AppConstants, the stock code and fixed paging
        // values. TAG is the request tag that onDestroy cancels.
        String url = AppConstants.emptyText;

        url += "/" + "minutely" + "/?";
        url += "company=" + AppConstants.loginPassword ;
        url += "&ver=" + AppConstants.appVersion;
        url += "&email=" + AppConstants.loginEmail;
        url += "&machine_id=" + AppConstants.clientKey;
        url += "&code=" + stockData.getCode();
        url += "&period=" + "300";
        url += "&lastvalid=" + "0";
        url += "&size=" + "100";
        url += "&lastdate=" + "000000";
        url += "&lasttime=" + "000000";
        url += "&serial=" + AppConstants.clientSecret;

        AppLogger.debug(TAG, "start:"+new Date().toString());

        // Both callbacks hide the progress bar; on failure the chart is left as it was.
        OkhttpUtils.getInstance2(getActivity()).get(url,TAG,new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object object) {
                AppLogger.debug(TAG, "end error:"+new Date().toString());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object object) {

                AppLogger.debug(TAG, "end:"+new Date().toString());
                String response = (String)object;
                parseIntradayCsv(response);
                progressBar.setVisibility(View.GONE);
            }
        });
        }
    }

    /**
     * Parses the minute-bar CSV. The first line is skipped as a header, and only rows whose first
     * field equals today's date as yyMMdd are kept. The columns read are 0 date, 1 code, 2 open, 3
     * high, 4 low, 5 close, 6 volume, and 10 and 12 for the two net values. A kept row that is
     * short or non-numeric throws out of this method before the chart is drawn.
     */
    private void parseIntradayCsv(String data) {
        AppLogger.debug(TAG, "data: "+data);

        // The response may arrive after the fragment was hidden; then nothing is parsed or drawn.
        if(!isVisible())
            return;

        Date now = new Date();
        String currentDate = new SimpleDateFormat("yyMMdd", Locale.US).format(now);
        // Splits on CRLF, LF or CR, so any line ending gives one row per line.
        String[] rows = data.split("\\r\\n|\\n|\\r");
        AppLogger.debug(TAG, "Total line: "+rows.length);

        // A response with only a header, or nothing, has no data rows, and the chart stays as it
        // was.
        if(rows.length < 2)
            return;

        int counter = 0;

        for(int i=1; i<rows.length; i++) {
            String row = rows[i];
            // Fields are split on commas, with surrounding whitespace removed.
            String[] rowSplit = row.split("\\s*,\\s*");

            String date = rowSplit[0];

            if(date.equals(currentDate)) {

                counter++;

                // The row before today's first row gives the starting close. For example, if rows
                // 1 to 3 are yesterday and today starts at row 4, previousClose comes from column
                // 5 of row 3. If today's first row is row 1, the header row is read instead,
                // parsing fails and previousClose falls back to 0.
                if(counter == 1) {
                    // read previous close for initial default
                    int index = i-1;
                    String row2 = rows[index];
                    String[] rowSplit2 = row2.split("\\s*,\\s*");

                    try {
                        previousClose = Double.parseDouble(rowSplit2[5]);
                    }catch(Exception ex) {
                        AppLogger.debug(TAG, ex.toString());
                        previousClose = 0 ;
                    }
                }

                String code = rowSplit[1];
                double open = Double.parseDouble(rowSplit[2]);
                double high = Double.parseDouble(rowSplit[3]);
                double low = Double.parseDouble(rowSplit[4]);
                double close = Double.parseDouble(rowSplit[5]);
                double volume = Double.parseDouble(rowSplit[6]);

                double net_top_broker = Double.parseDouble(rowSplit[10]);
                double net_foreign = Double.parseDouble(rowSplit[12]);

                HargaSahamObject next = new HargaSahamObject(date,code,open,high,low,close,volume);
                next.setNet_top_broker(net_top_broker);
                next.setNet_foreign(net_foreign);

                recordIntraday.add(next);

            }
        }

        // Order matters: the slots are filled from recordIntraday and previousClose before
        // populateChart reads recordIntradayFiltered.
        fillTimeSlots();
        populateChart();

        chart.invalidate();
    }

    /**
     * Splits a string into chunks of interval characters joined by separator. For example, "0805"
     * with ":" and 2 gives "08:05". The last chunk may be shorter, and an empty input gives "".
     */
    private String insertSeparators(String original, String separator, int interval) {
        // This is only a capacity estimate; the builder grows if it is too small.
        int len = original.length() + separator.length() * (original.length() / interval) + 1;
        StringBuilder sb = new StringBuilder(len);
        String sep = "";

        for (int i = 0; i < original.length(); i += interval) {
            sb.append(sep).append(original.substring(i, Math.min(i + interval, original.length())));
            sep = separator;
        }

        return sb.toString();
    }

    /**
     * Builds one slot record per five minutes into recordIntradayFiltered. recordIntraday is
     * walked with the cursor count, and a record is taken only when its getTime() equals the
     * slot's HHmmss, so records must be in time order and fall on slot times. While records
     * remain, unmatched slots get the running close. Once the records run out, slots up to the
     * current wall-clock time keep the running close and later slots get 0, which populateChart
     * draws as empty.
     */
    private void fillTimeSlots() {
        // Only hour, minute and second are changed, so the slots lie on today's date. hour and
        // minute keep the current time for the comparison below.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // first slot at 08:00
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // five-minute slots from 08:00 up to 17:00
        int totalIterator = 108;
        int count = 0 ;

        // i runs from 0 to 108 inclusive, so there are 109 slots; the last one is 08:00 plus 540
        // minutes, which is 17:00.
        for(int i=0; i<= totalIterator; i++) {
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            int currentMinute = cal.get(Calendar.MINUTE);

            Date date = cal.getTime();
            String nowDate = new SimpleDateFormat("HHmmss", Locale.US).format(date);

            if(count < recordIntraday.size()) {
                AppLogger.debug(TAG, "nowdate:" + nowDate + "|getTime:" + recordIntraday.get(count).getTime());
                if (nowDate.equals(recordIntraday.get(count).getTime())) {
                    recordIntradayFiltered.add(recordIntraday.get(count));
                    previousClose = recordIntraday.get(count).getClose();
                    count++;
                } else {
                    HargaSahamObject next = new HargaSahamObject();
                    next.setTime(nowDate);

                    next.setClose(previousClose);

                    recordIntradayFiltered.add(next);
                }
            } else {
                HargaSahamObject next = new HargaSahamObject();
                next.setTime(nowDate);

                // Example at 10:12: slot 10:10 has the same hour and 12 >= 10, so it gets the
                // running close. Slot 10:15 gets 0, as does every slot from 11:00 on.
                if(hour == currentHour) {
                    if(minute >= currentMinute)
                        next.setClose(previousClose);
                    else
                        next.setClose(0);
                } else if(currentHour < hour) {
                    next.setClose(previousClose);
                }
                else {
                    next.setClose(0);
                }

                recordIntradayFiltered.add(next);
            }

            cal.add(Calendar.MINUTE, 5);
        }
    }

    /**
     * Turns each slot into chart entries keyed by slot index. Every slot with a non-zero close
     * gets a price line entry, a volume bar and a bar colour; every slot gets a label. Entries and
     * colours are added together, so colors stays aligned with histEntries.
     */
    private void populateChart() {
        configureChart();

        ArrayList<Entry> lineEntries = new ArrayList<Entry>();
        ArrayList<Entry> lastEntries = new ArrayList<Entry>();
        ArrayList<BarEntry> histEntries = new ArrayList<BarEntry>();
        List<Integer> colors = new ArrayList<Integer>();
        int green = Color.rgb(110, 190, 102);
        int red = Color.rgb(211, 74, 88);
        String[] mTimes = new String[recordIntradayFiltered.size()];

        float previousPrice = 0;

        for(int i=0; i<recordIntradayFiltered.size(); i++) {
            HargaSahamObject count = recordIntradayFiltered.get(i) ;
            float lastPrice = (float) count.getClose();
            String time = count.getTime();
            // Times are HHmmss, so the first four characters give HHmm for the label.
            time = time.substring(0,4);
            // A close of 0 marks a slot with no price: it gets an axis label, but no line, bar
            // or colour entry.
            if(lastPrice == 0) {
                AppLogger.debug(TAG, time + "|noll value");
                mTimes[i] = insertSeparators(time, ":", 2);
            } else {
                mTimes[i] = insertSeparators(time, ":", 2);
                String marker = mTimes[i];
                marker += "\nPrice: " + Utils.formatNumber(lastPrice, 0, true);
                marker += "\nVol: " + Utils.formatNumber((float) count.getVolume(), 0, true);

                // The entry's data carries the marker text: time, price and volume on separate
                // lines.
                lineEntries.add(new Entry(i, lastPrice, null, marker));
                histEntries.add(new BarEntry(i, (float) count.getVolume(), null, null));

                // A bar is green when the price rose over the last priced slot, and red when it
                // fell or stayed level. The first priced slot is green for any positive price,
                // since previousPrice starts at 0.
                if (previousPrice < lastPrice) {
                    colors.add(green);
                } else {
                    colors.add(red);
                }

                previousPrice = lastPrice;
            }

            // Every slot gets one entry at the latest known price, which is 0 before the first
            // price, so this list has one entry per slot.
            lastEntries.add(new Entry(i, (float)previousPrice, null, null));
        }

        applyChartData(chart, lineEntries, lastEntries, histEntries, colors, previousPrice, mTimes);
    }

    private void applyChartData(CombinedChart chart, ArrayList<Entry> lineEntries,
                                ArrayList<Entry> lastEntries, ArrayList<BarEntry> histEntries, List<Integer> colors, float lastPrice,
                                final String[] times) {

        // Clearing first makes a redraw replace the old data instead of adding to it.
        chart.clear();

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new StringArrayAxisFormatter(times));

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.enableGridDashedLine(10f, 10f, 0f);

        // LineDataSet RP1
        LineDataSet set1 = new LineDataSet(lineEntries, "DataSet broker");
        // The price line uses the left axis and the bars the right axis, so volume and price scale
        // independently.
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawFilled(true);
        set1.setLineWidth(1.8f);
        set1.setDrawCircles(false);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineData lineData = new LineData();
        lineData.setValueTextSize(9f);
        lineData.setDrawValues(false);
        lineData.addDataSet(set1);

        // The hidden set spans every slot index, so the x range covers the whole session even when
        // prices stop early. It is not drawn and takes no highlight.
        if(lastEntries.size() > 0 ) {
            LineDataSet lineDataSet= new LineDataSet(lastEntries, "NULL 1");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setVisible(false);
            lineDataSet.setHighlightEnabled(false);
            lineData.addDataSet(lineDataSet);
        }

        BarDataSet barDataSet = new BarDataSet(histEntries,"Histogram");
        barDataSet.setHighlightEnabled(false);
        // One colour per bar entry, in the order populateChart added them.
        barDataSet.setColors(colors);
        barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        BarData barData = new BarData(barDataSet);
        barData.setDrawValues(false);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(lineData);
        combinedData.setData(barData);

        chart.setData(combinedData);
        chart.setVisibility(View.VISIBLE);

        // When every volume is equal, difference is 0, and the right axis minimum and maximum
        // coincide.
        float difference = barData.getYMax() - barData.getYMin();

        // The volume axis spans min to min+2*(max-min). With volumes 0..1000 that is 0..2000, so
        // bars fill at most the lower half.
        chart.getAxisRight().setAxisMinimum(barData.getYMin());
        chart.getAxisRight().setAxisMaximum(((float)difference*2)+barData.getYMin());

        chart.invalidate();
    }

    /**
     * Sets the chart options on each populate: no zoom, white axes, the marker view attached, and
     * the right axis and legend hidden.
     */
    private void configureChart() {
        chart.getDescription().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        if (markerView == null) {
            markerView = new SimpleMarkerView(appContext, R.layout.custom_marker_view);
        }
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        xAxis = chart.getXAxis();

        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.WHITE);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.getLegend().setEnabled(false);
        // The x animation runs on every rebuild, including the cached redraw.
        chart.animateX(1000); //1000ms

        chart.invalidate();
    }

    /**
     * Looks up the views by id in the fragment's root. chart and progressBar are used by the
     * loading path, and the rest by bindStatistics, which runs at the end.
     */
    private void bindViews(View v) {
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        v.findViewById(R.id.main_content);

        openView = v.findViewById(R.id.tv_open);
        previousCloseView = v.findViewById(R.id.tv_previous_close);
        dayRangeView = v.findViewById(R.id.tv_day_range);
        volumeView = v.findViewById(R.id.tv_volume);
        range52WeekView = v.findViewById(R.id.tv_52wk_range);
        return1YearView = v.findViewById(R.id.tv_1year_return);
        returnYtdView = v.findViewById(R.id.tv_ytd_return);
        priceEarningsView = v.findViewById(R.id.tv_current_ratio);
        earningsPerShareView = v.findViewById(R.id.tv_earning_per_share);
        marketCapView = v.findViewById(R.id.tv_market_cap);
        sharesOutstandingView = v.findViewById(R.id.tv_share_outstanding);
        priceToSalesView = v.findViewById(R.id.tv_price);
        dividendYieldView = v.findViewById(R.id.tv_devidend_indicated);
        sectorView = v.findViewById(R.id.tv_sector);
        industryView = v.findViewById(R.id.tv_industry);
        subIndustryView = v.findViewById(R.id.tv_sub_industry);

        TableLayout logTable = v.findViewById(R.id.boq_table);

        chart = (CombinedChart) v.findViewById(R.id.linechart);
        epsTitleView = v.findViewById(R.id.tv_earning_per_share_title);

        avgView = v.findViewById(R.id.tv_avg);
        valueView = v.findViewById(R.id.tv_value);

        bindStatistics();
    }

    /**
     * Writes the stockData fields into the text views; a null stockData leaves them untouched.
     * bindViews must have run first.
     */
    private void bindStatistics() {

        if(stockData == null)
            return;

        openView.setText(CommonUtils.formatGrouped(stockData.getOpen()));
        previousCloseView.setText(CommonUtils.formatGrouped(stockData.getPreviousClosingPriceOneTradingDayAgo()));
        dayRangeView.setText(CommonUtils.formatGrouped(stockData.getLowPrice())+"-"+CommonUtils.formatGrouped(stockData.getHighPrice()));
        volumeView.setText(CommonUtils.formatNumber(stockData.getVolume(), false));
        
        range52WeekView.setText(CommonUtils.formatGrouped(stockData.getLowPrice52Week())+"-"+CommonUtils.formatGrouped(stockData.getHighPrice52Week()));
        return1YearView.setText(CommonUtils.formatTwoDecimals(stockData.getTotalReturn1Year())+"%");
        returnYtdView.setText(CommonUtils.formatTwoDecimals(stockData.getTotalReturnYtd())+"%");
        priceEarningsView.setText(CommonUtils.formatTwoDecimals(stockData.getPriceEarningsRatio()));

        String earningCurrency = stockData.getFundamentalDataCurrency();
        epsTitleView.setText("EARNINGS PER SHARE ("+earningCurrency+") (TTM)");
        earningsPerShareView.setText(CommonUtils.formatTwoDecimals(stockData.getEarningsPerShare()));

        // Market cap is divided by 1E12 and shares by 1E9 before formatting, so 2.5E12 shows as
        // 2.5.
        marketCapView.setText(CommonUtils.formatNumber(stockData.getMarketCap()/1E12, true));
        sharesOutstandingView.setText(CommonUtils.formatNumber(stockData.getSharesOutstanding()/1E9, true));
        priceToSalesView.setText(CommonUtils.formatGrouped(stockData.getPriceToSalesRatio()));
        dividendYieldView.setText(CommonUtils.formatTwoDecimals(stockData.getIndicatedGrossDividendYield())+"%");
        sectorView.setText(stockData.getBicsSector());
        industryView.setText(""+stockData.getBicsIndustry());
        subIndustryView.setText(""+stockData.getBicsSubIndustry());
        avgView.setText(""+CommonUtils.formatTwoDecimals(stockData.getAvg()));
        valueView.setText(""+CommonUtils.formatCompactNumberWithPrecision(stockData.getValue(), 2));

    }

    // Applies a "TRADE,code,..." socket message for this stock and refreshes the statistics
    private void handleTradeEvent(String data) {

        // Messages are comma-separated and start with TRADE in any letter case; anything else, or
        // a trade for another code, is ignored. Field 1 is the code, 3 the time, 4 the price
        // (stored as both close and price), 6 the value and 7 the volume.
        if(data.toUpperCase().startsWith("TRADE")) {
            String[] values = data.split("\\,");

            if(!stockData.getCode().equals(values[1]))
                return;

        } else {
            return;
        }

        String[] splitData = data.split("\\,");
        if (splitData == null)
            return;


        // A parse failure in any field is logged and stops the update, but fields already set stay
        // set.
        try {
            if (data.toUpperCase().startsWith("TRADE")) {
                if (splitData.length > 1) {
                    String code = splitData[1];

                    if (stockData.getCode().equals(code)) {

                        stockData.setClose(Double.parseDouble(splitData[4]));
                        stockData.setPrice(Double.parseDouble(splitData[4]));

                        long time = Long.parseLong(splitData[3]);
                        stockData.setTime(time);
                        stockData.setVolume(Double.parseDouble(splitData[7]));
                        stockData.setValue(Double.parseDouble(splitData[6]));

                        // The event may arrive off the main thread, so the text views are updated
                        // on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindStatistics();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "processEventData: " + e.getMessage());
        }
    }

    /**
     * Bound to the expand icon through the generated binding class.
     */
    @OnClick({R.id.iv_expand})
    public void expandClick() {
        AppLogger.debug(TAG, "Expand clicked");
        openCandleChart();
        return;
    }

    private void openCandleChart() {
        // stockData travels as the "data" extra, so the candle chart opens on the same stock, with
        // any trade updates already applied.
        Intent i = new Intent(getActivity(), ActivityCandleChart.class);
        i.putExtra("data", stockData);
        startActivity(i);
    }


}
