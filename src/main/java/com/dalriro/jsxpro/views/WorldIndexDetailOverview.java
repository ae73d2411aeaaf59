/*
 * A fragment that shows one index's summary figures and a line chart of its closing prices.
 * onCreate takes the index data from the hosting activity, onCreateView inflates the layout and
 * binds the expand click, and onActivityCreated fills the text views and schedules a price fetch
 * one second later. fetchStockPrices sends a GET request; on success parseResponse turns the
 * comma-separated reply into priceHistory, and showChart plots it after setupChart styles the
 * axes. The expand icon opens a full chart screen with the same index data.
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

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.screen.ActivityWorldIndexChart;
import com.dalriro.jsxpro.screen.ActivityWorldIndexDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.viewutils.SimpleMarkerView;
import com.dalriro.jsxpro.viewutils.StringAxisFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Implements Refreshable, but refresh only logs and does not reload prices.
 */
public class WorldIndexDetailOverview extends Fragment implements Refreshable{

    /**
     * Assigned in bindViews, so chart calls are only valid after onActivityCreated has run.
     */
    private LineChart stockChart;

    private String tag = "WorldIndexDetailOverview";
    private IndexDataObject indexData;
    private ActivityWorldIndexDetailContainer activityContainer;
    private Context context;
    private View rootView;

    private TextView openText,previousCloseText, volumeText, dayRangeText, range52WeekText;
    private TextView return1YearText, ytdReturnText;
    /**
     * Marker popup for highlighted points; setupChart creates it lazily, and onResume replaces it
     * on every resume.
     */
    private SimpleMarkerView marker;
    private XAxis xAxis;

    private ProgressBar progressBar;
    /**
     * Rebuilt from scratch by each parseResponse and read by showChart; the list index becomes the
     * chart's x value.
     */
    private ArrayList<HargaSahamObject> priceHistory = new ArrayList<>();

    @OnClick(R.id.iv_expand)
    public void expandClick(){
        AppLogger.debug(tag, "Expand clicked");
        openChartActivity();
    }

    /**
     * The data is saved under "data", the same key that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", indexData);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.debug(tag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        activityContainer = (ActivityWorldIndexDetailContainer) getActivity();
        // With setRetainInstance(true) the fragment instance, and so indexData, normally survives
        // rotation; the saved bundle is only read when the field was lost.
        if(indexData == null) {
            indexData = (IndexDataObject) savedInstanceState.getSerializable("data");
        }
        // rootView must already be set by onCreateView, which the fragment lifecycle runs before
        // this method.
        bindViews(rootView);
        // Run a function after delay
        int delay = 1000; // 1000 milliseconds == 1 second
        // A Handler with no Looper argument uses the current thread's looper, so the fetch starts
        // on the UI thread once the delay has passed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                fetchStockPrices();
            }
        }, delay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        AppLogger.debug(tag, "onCreate");
        setHasOptionsMenu(true);
        activityContainer = (ActivityWorldIndexDetailContainer) getActivity();
        // The host activity must be ActivityWorldIndexDetailContainer, otherwise the cast above
        // throws ClassCastException.
        indexData = activityContainer.getIndexData();
        // The application context is kept rather than the activity, so the marker view does not
        // hold on to a destroyed activity.
        context = AppController.getInstance().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_world_index_overview, container, false);
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void refresh() {
        AppLogger.debug(tag, "onShowedFragment");
    }
    /**
     * Plots one entry per priceHistory item, with x as the position and y as the close. The last
     * close also becomes a labelled limit line on the left axis. If the list is empty the chart
     * has no points and the label reads the initial 0.
     */
    private void showChart(){
        setupChart();
        ArrayList<Entry> values = new ArrayList<>();
        float lastPrice = 0;

        String[] dateArray = new String[priceHistory.size()];
        for(int i=0; i< priceHistory.size(); i++) {
            HargaSahamObject harga = priceHistory.get(i);
            lastPrice = (float) harga.getClose();
            // Dates are split into two-character groups, so "250131" becomes "25/01/31".
            String dateFormatted = insertSeparator(harga.getDate(),"/",2);
            values.add(new Entry(i, lastPrice, null,dateFormatted));

            //Date Axis
            dateArray[i] = dateFormatted;
        }

        //Date Axis
        xAxis.setValueFormatter(new StringAxisFormatter(dateArray));
        //Grid line
        xAxis.enableGridDashedLine(10, 10, 0);
        YAxis leftAxis = stockChart.getAxisLeft();
        // horizontal grid lines
        leftAxis.enableGridDashedLine(10, 10, 0);

        // create a dataset and give it a type
        LineDataSet set1;
        set1 = new LineDataSet(values, "DataSet 1");
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setLineWidth(1.8f);
        set1.setDrawCircles(false);

        // label the last close price
        LimitLine ll1 = new LimitLine(lastPrice, "Last:" + CommonUtils.formatNumberWithSeparators(lastPrice, 2, true, ',', '.'));
        ll1.setLineWidth(2);
        ll1.setLineColor(Color.TRANSPARENT);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        ll1.setTextColor(Color.WHITE);
        leftAxis.addLimitLine(ll1);

        // create a data object with the datasets
        LineData data = new LineData(set1);
        data.setValueTextSize(9f);
        data.setDrawValues(false);

        // set data
        stockChart.setData(data);
        stockChart.setVisibility(View.VISIBLE);
        LineData lineData = stockChart.getData();
        lineData.setHighlightEnabled(true);

        progressBar.setVisibility(View.GONE);
        stockChart.invalidate();
    }

    /**
     * Builds the request URL by string concatenation. Only the code is URL-encoded; the other
     * parameters are appended as they are. If encoding fails, the raw code is sent.
     */
    private void fetchStockPrices() {

            String stockCode = indexData.getCode();
            try {
                stockCode = URLEncoder.encode(stockCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            AppLogger.debug(tag, "getHargaSaham");
            String urlGetData = AppConstants.emptyText + "/daily/?company=" + AppConstants.loginPassword;
            urlGetData += "&ver=" + AppConstants.appVersion;
            urlGetData += "&email=" + AppConstants.loginEmail;
            urlGetData += "&machine_id=" + CommonUtils.getDefaultImei(activityContainer);
            urlGetData += "&code=" + stockCode;
            urlGetData += "&period=86400";
            urlGetData += "&lastvalid=0";
            urlGetData += "&size=30";
            urlGetData += "&lastdate=000000";
            urlGetData += "&lasttime=000000";
            AppLogger.debug(tag, "code=" + stockCode);

        // Both callbacks hide the progress bar; a failure leaves the chart with whatever data it
        // had before.
        OkhttpUtils.getInstance2(getActivity()).get(urlGetData, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object data) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object data) {
                String dataText = (String) data;
                parseResponse(dataText);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the style that showChart relies on: no zoom, white labels, x labels at the bottom, a
     * left axis only, and no legend. It also stores xAxis, which showChart uses, so it has to run
     * first.
     */
    private void setupChart() {
        stockChart.getDescription().setEnabled(false);
        stockChart.setScaleEnabled(false);
        stockChart.setPinchZoom(false);

        if (marker == null) marker = new SimpleMarkerView(context, R.layout.custom_marker_view);
        marker.setChartView(stockChart); // For bounds control
        stockChart.setMarker(marker); // Set the marker to the chart

        xAxis = stockChart.getXAxis();
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.WHITE); // Xaxis label
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);
        YAxis leftAxis = stockChart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.WHITE); // left label
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(Color.WHITE);
        YAxis rightAxis = stockChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = stockChart.getLegend();
        // disable the legend, this is for each data line
        l.setEnabled(false);

        // animate calls invalidate()...
        stockChart.animateX(1000);
        stockChart.invalidate();
    }

    /**
     * Looks up the views and fills the summary text from indexData. The ranges are shown as
     * "low-high" and the returns with a "%" suffix.
     */
    private void bindViews(View rootView) {

        progressBar= rootView.findViewById(R.id.progressBar);
        View mainContent = rootView.findViewById(R.id.main_content);
        openText = rootView.findViewById(R.id.tv_open);
        previousCloseText = rootView.findViewById(R.id.tv_previous_close);
        dayRangeText = rootView.findViewById(R.id.tv_day_range);
        volumeText = rootView.findViewById(R.id.tv_volume);
        range52WeekText = rootView.findViewById(R.id.tv_52wk_range);
        return1YearText = rootView.findViewById(R.id.tv_1year_return);
        ytdReturnText = rootView.findViewById(R.id.tv_ytd_return);
        TextView currentRatio = rootView.findViewById(R.id.tv_current_ratio);
        stockChart = rootView.findViewById(R.id.stock_chart);

        // Fill data
        openText.setText(CommonUtils.formatTwoDecimals(indexData.getOpen()));
        previousCloseText.setText(CommonUtils.formatTwoDecimals(indexData.getPrevClose()));
        dayRangeText.setText(CommonUtils.formatTwoDecimals(indexData.getLow())+"-"+CommonUtils.formatTwoDecimals(indexData.getHigh()));
        volumeText.setText(CommonUtils.formatNumber(indexData.getVolume(), false));
        range52WeekText.setText(CommonUtils.formatTwoDecimals(indexData.getLowPrice52Week())+"-"+CommonUtils.formatTwoDecimals(indexData.getHighPrice52Week()));
        return1YearText.setText(CommonUtils.formatTwoDecimals(indexData.getTotalReturn1Year())+"%");
        ytdReturnText.setText(CommonUtils.formatTwoDecimals(indexData.getTotalReturnYtd())+"%");
    }
    // Inserts the separator between every group of everyNChars characters
    private String insertSeparator(
            String original, String separator, int everyNChars) {
        int size = original.length();
        // Capacity example for "250131": 6 + 1*(6/2) + 1 = 10, enough for the 8-character result.
        StringBuilder sb = new StringBuilder(original.length() + separator.length() * (original.length() / everyNChars) + 1);
        for (int i = 0, s = 0; i < size; i += everyNChars, s++) {
            if (s > 0) {
                sb.append(separator);
            }
            sb.append(original, i, Math.min(i + everyNChars, original.length()));
        }
        return sb.toString();
    }

    private void parseResponse(String response) {
        String[] lines = response.split("\\r\\n|\\n|\\r");
        AppLogger.debug(tag, "Total line: " + lines.length);
        priceHistory.clear();
        // Start from 1 after header
        HargaSahamObject hargaSahamObject;
        for (int i = 1; i < lines.length; i++) {
            // The split pattern also strips spaces around each comma, so "A , 1" yields "A" and
            // "1".
            String[] line = lines[i].split("\\s*,\\s*");
            try {
                String code = line[0];
                String date = line[1];
                double open = Double.parseDouble(line[2]);
                double high = Double.parseDouble(line[3]);
                double low = Double.parseDouble(line[4]);
                double close = Double.parseDouble(line[5]);
                double volume = Double.parseDouble(line[6]);
                hargaSahamObject = new HargaSahamObject(code, date, open, high, low, close, volume);
                priceHistory.add(hargaSahamObject);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                AppLogger.debug(tag, "Skipping malformed line " + i);
            }
        }
        showChart();
        stockChart.invalidate();
    }

    private void openChartActivity() {
        Intent intent = new Intent(activityContainer, ActivityWorldIndexChart.class);
        intent.putExtra("data", indexData);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        marker = new SimpleMarkerView(context, R.layout.custom_marker_view);
    }
}
