/*
 * Shows one commodity's key prices and a daily closing-price line chart inside the commodity
 * detail container activity. onCreate takes the commodity from the container. onActivityCreated
 * fills the price text views and, one second later, asks the server for daily history. The
 * comma-separated reply is parsed into priceHistory, which updateChart turns into chart points
 * with slash-separated date labels and a "Last:" label at the final close. The expand icon opens
 * the full chart screen with the same commodity.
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
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.CommodityDataObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.screen.ActivityCommoditiesChart;
import com.dalriro.jsxpro.screen.ActivityCommoditiesDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.viewutils.SimpleMarkerView;
import com.dalriro.jsxpro.viewutils.StringAxisFormatter;

import java.util.ArrayList;

public class CommoditiesDetailOverview extends Fragment {

    private View rootView;
    private String tag = "CommoditiesDetailOverview";

    /**
     * Parsed daily rows in reply order. The list is cleared and refilled on each successful parse,
     * and updateChart plots it.
     */
    private ArrayList<HargaSahamObject> priceHistory;
    private LineChart stockChart;
    private SimpleMarkerView markerView;
    private XAxis xAxis;
    private CommodityDataObject commodity;
    private Context appContext;

    private TextView openPriceText;
    private TextView previousClosePriceText;
    private TextView dayRangeText;
    private TextView volumeText;
    private TextView range52WeekText;

    private ActivityCommoditiesDetailContainer containerActivity;

    private ProgressBar progressBar;

    public CommoditiesDetailOverview() {
        priceHistory = new ArrayList<>();
    }

    /**
     * Must run after setupChart has assigned xAxis. Each row's index becomes its x value, so the
     * points are evenly spaced whatever gaps the dates have.
     */
    private void updateChart() {
        setupChart();

        ArrayList<Entry> values = new ArrayList<>();

        String[] xLabelValue = new String[priceHistory.size()];
        // Ends as the close of the last row. With no rows it stays 0, and the "Last:" label is
        // then drawn at 0.
        float lastClose = 0;
        for (int i = 0; i < priceHistory.size(); i++) {
            HargaSahamObject object = priceHistory.get(i);
            lastClose = (float) object.getClose();

            String inputText = object.getDate();
            // Splits the date into two-character groups, e.g. "123456" becomes "12/34/56". The
            // result is both the point's data, shown by the marker, and its axis label.
            String resultText = insertSeparatorEvery(inputText, "/", 2);
            values.add(new Entry
                    (i, lastClose, null, resultText));
            xLabelValue[i] = resultText;
        }

        xAxis.setValueFormatter(new StringAxisFormatter(xLabelValue));
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = stockChart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        LineDataSet set1 = new LineDataSet(values, "DataSet 1");
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(true);
        set1.setLineWidth(1.8f);
        set1.setDrawCircles(false);

        // The line itself is transparent, so only its text appears at the last close. A label is
        // added on every call and earlier ones are not removed.
        LimitLine ll = new LimitLine((float) lastClose, "Last:" + CommonUtils.formatNumberWithSeparators(lastClose, 2, true, ',', '.'));
        ll.setLineColor(Color.TRANSPARENT);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll.setTextSize(10f);
        ll.setTextColor(Color.WHITE);
        leftAxis.addLimitLine(ll);

        // create a data object with the data sets
        LineData lineData = new LineData(set1);
        lineData.setValueTextSize(9f);
        lineData.setDrawValues(false);

        stockChart.setData(lineData);

        stockChart.setVisibility(View.VISIBLE);
        // getData is only non-null after the setData call above, so this must follow it.
        stockChart.getData().setHighlightEnabled(true);

        progressBar.setVisibility(View.GONE);

        stockChart.invalidate();
    }

    /**
     * Builds a GET query for daily bars (period 86400 seconds, size 30) of this commodity, tagged
     * with the login and device. The fields start and end values are left at zero.
     */
    private void loadHargaSaham() {
        AppLogger.debug(tag, "getHargaSaham");

        String serverURL = AppConstants.emptyText;
        serverURL += "/daily/?company=";
        serverURL += AppConstants.loginPassword;
        serverURL += "&ver=" + AppConstants.appVersion;
        serverURL += "&email=" + AppConstants.loginEmail;
        serverURL += "&machine_id=" + CommonUtils.getDefaultImei(appContext);
        serverURL += "&code=" + commodity.getCode();
        serverURL += "&period=86400";
        serverURL += "&lastvalid=0";
        serverURL += "&size=30";
        serverURL += "&lastdate=000000";
        serverURL += "&lasttime=000000";

        AppLogger.debug(tag, AppConstants.emptyText + "/daily/ code=" + commodity.getCode());

        // On failure only the spinner is hidden, and the chart keeps whatever it showed before.
        OkhttpUtils.getInstance2(getActivity()).get(serverURL, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object object) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object object) {
                String response = (String) object;

                parseHargaResponse(response);

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupChart() {
        stockChart.getDescription().setEnabled(false);
        stockChart.setScaleEnabled(false);
        stockChart.setPinchZoom(false);

        // create and set a custom MarkerView
        if (markerView == null) {
            markerView = new SimpleMarkerView(appContext, R.layout.custom_marker_view);
        }
        markerView.setChartView(stockChart);
        stockChart.setMarker(markerView);

        // updateChart reads this field right after setupChart returns, which is why setupChart
        // runs first.
        xAxis = stockChart.getXAxis();
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.WHITE);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);

        YAxis leftAxis = stockChart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(Color.WHITE);

        stockChart.getAxisRight().setEnabled(false);

        stockChart.getLegend().setEnabled(false);

        stockChart.animateX(1000);

        stockChart.invalidate();

    }

    /**
     * Needs commodity to be set already, since the text fields are filled from it right away.
     */
    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        view.findViewById(R.id.main_content);

        openPriceText = (TextView) view.findViewById(R.id.tv_open);
        previousClosePriceText = (TextView) view.findViewById(R.id.tv_previous_close);

        dayRangeText = (TextView) view.findViewById(R.id.tv_day_range);
        volumeText = (TextView) view.findViewById(R.id.tv_volume);
        range52WeekText = (TextView) view.findViewById(R.id.tv_52wk_range);

        stockChart = (LineChart) view.findViewById(R.id.stock_chart);

        openPriceText.setText(CommonUtils.formatTwoDecimals(commodity.getOpen()));
        previousClosePriceText.setText(CommonUtils.formatTwoDecimals(commodity.getPreviousClosingPriceOneTradingDayAgo()));
        dayRangeText.setText(CommonUtils.formatTwoDecimals(commodity.getLowPrice()) + "-" + CommonUtils.formatTwoDecimals(commodity.getHighPrice()));
        volumeText.setText(CommonUtils.formatNumber(commodity.getVolume(), false));
        range52WeekText.setText(CommonUtils.formatTwoDecimals(commodity.getLowPrice52Week()) + "-" + CommonUtils.formatTwoDecimals(commodity.getHighPrice52Week()));
    }

    // Inserts the separator after every given number of characters.
    private String insertSeparatorEvery(String inputString, String separator, int every) {
        // The capacity allows one separator per full group plus one. For 6 characters in groups of
        // 2 that is 6 + 3 + 1 = 10.
        StringBuilder newString = new StringBuilder(inputString.length() + separator.length() * (inputString.length() / every) + 1);

        int index = 0;
        String prefix = "";
        // Separators go only between groups. A shorter final group is kept, e.g. "12345" becomes
        // "12/34/5", and an empty input gives "".
        while (index < inputString.length()) {
            newString.append(prefix).append(inputString.substring(index, Math.min(index + every, inputString.length())));
            index += every;
            prefix = separator;
        }

        return newString.toString();
    }

    /**
     * Expects a header line, then rows of date,time,low,high,open,close,volume, with spaces around
     * commas ignored. A row with fewer than 7 fields or a non-numeric value is skipped.
     */
    private void parseHargaResponse(String serverResponse) {
        // Accepts Windows, Unix or old Mac line endings.
        String[] lineSeparator = serverResponse.split("\\r\\n|\\n|\\r");
        AppLogger.debug(tag, "Total line: " + lineSeparator.length);

        // A reply with no data rows returns before the clear, so the previous history and chart
        // stay as they were.
        if (lineSeparator.length < 2) return;

        priceHistory.clear();
        // the first line is the header
        for (int i = 1; i < lineSeparator.length; i++) {
            // Spaces around commas are dropped, so "a , b" gives "a" and "b".
            String[] splitted = lineSeparator[i].split("\\s*,\\s*");

            try {
                String date = splitted[0];
                String time = splitted[1];
                double low = Double.parseDouble(splitted[2]);
                double high = Double.parseDouble(splitted[3]);
                double open = Double.parseDouble(splitted[4]);
                double close = Double.parseDouble(splitted[5]);
                double volume = Double.parseDouble(splitted[6]);

                HargaSahamObject object = new HargaSahamObject(date, time, low, high, open, close, volume);
                priceHistory.add(object);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                AppLogger.debug(tag, "Skipping malformed line " + i);
            }
        }

        // The chart is redrawn even when every row was skipped, which leaves it with no points.
        updateChart();

        stockChart.invalidate();
    }

    private void openChartActivity() {
        Intent intent = new Intent(containerActivity, ActivityCommoditiesChart.class);
        // The commodity is passed under the same "data" key that onSaveInstanceState uses.
        intent.putExtra("data", commodity);
        startActivity(intent);
    }

    /**
     * Wired by the generated binding that ButterKnife.bind sets up in onCreateView.
     */
    @OnClick(R.id.iv_expand)
    public void expandClick() {
        openChartActivity();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.debug(tag, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        containerActivity = (ActivityCommoditiesDetailContainer) getActivity();

        // Falls back to the saved state when the container did not supply a commodity in onCreate.
        if (commodity == null) {
            commodity = (CommodityDataObject) savedInstanceState.getSerializable("data");
        }

        bindViews(rootView);

        // The one-second delay is posted on a Handler created on this thread, and it runs
        // loadHargaSaham there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHargaSaham();
            }
        }, 1000);
    }

    /**
     * setRetainInstance keeps this instance, with its commodity and priceHistory, across
     * configuration changes of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(tag, "onCreate");

        setHasOptionsMenu(true);

        containerActivity = (ActivityCommoditiesDetailContainer) getActivity();
        commodity = containerActivity.getCommodity();

        appContext = AppController.getInstance().getApplicationContext();

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_commodity_overview, container, false);

        ButterKnife.bind(this, view);
        rootView = view;

        return view;
    }

    /**
     * A new marker is built on every resume, and the next setupChart attaches it to the chart.
     */
    @Override
    public void onResume() {
        super.onResume();

        markerView = new SimpleMarkerView(appContext, R.layout.custom_marker_view);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("data", commodity);
    }


}
