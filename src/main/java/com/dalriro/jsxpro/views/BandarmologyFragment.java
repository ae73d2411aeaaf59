/*
 * Shows an index's cumulative net top-broker and net foreign flows as two line charts, plus up to
 * four summary tiles for each, for one of five time frames. The lifecycle binds views and calls
 * onTimeFrameChanged, which the frame buttons also reach through onClick; it restyles the buttons,
 * then fetchChartData either redraws from a per-frame cached list or requests text rows whose
 * callback hands them to parseResponse, which caches them and calls drawCharts. The timeFrame
 * field is the shared state: it picks the URL, the cache slot and the chart data, and a reply is
 * dropped if timeFrame changed while the request was running.
 */
package com.dalriro.jsxpro.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.viewutils.SimpleMarkerView;
import com.dalriro.jsxpro.viewutils.StringAxisFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BandarmologyFragment extends Fragment implements View.OnClickListener, Refreshable {

    /**
     * Used as the log tag and also passed as the request tag to OkhttpUtils.get.
     */
    private String TAG = "IndexDetailBandarmology";

    /**
     * One cached list per time frame; null means not yet fetched, and a non-null list, even an
     * empty one, stops fetchChartData from requesting that frame again.
     */
    private ArrayList<HargaSahamObject> weeklyData;
    private ArrayList<HargaSahamObject> dailyData;
    private ArrayList<HargaSahamObject> hourlyData;
    private ArrayList<HargaSahamObject> min15Data;
    private ArrayList<HargaSahamObject> min5Data;
    /**
     * Points at whichever cache list matches timeFrame, reassigned at the start of every
     * drawCharts.
     */
    private ArrayList<HargaSahamObject> currentData;

    private Context context;

    /**
     * Each constant maps to one cache list, one URL path and period value in fetchChartData, one
     * button, and one pair of summary arrays.
     */
    private enum TimeFrame { HOURLY, DAILY, M15, M5, WEEKLY };
    private boolean isLargeScreen = false;

    private ActivityIndexDetailContainer hostActivity;
    private IndexDataObject indexData = null;
    /**
     * Starts at DAILY, so the first load after creation requests daily data.
     */
    private TimeFrame timeFrame = TimeFrame.DAILY;

    private TextView tvPeriodeBroker, tvPeriodeForeign;
    private TextView btnWeekly, btnDaily, btnHourly, btn5min, btn15min;
    private TextView v1, v5, v10, v20; // broker
    private TextView av1, av5, av10, av20; // foreign
    private LineChart chartBroker;
    private LineChart chartForeign;
    private RelativeLayout chartContainerBroker;
    private RelativeLayout chartContainerForeign;
    private ProgressBar progressBarBroker;
    private ProgressBar progressBarForeign;

    /**
     * Kept from onCreateView so onActivityCreated can bind views on it.
     */
    private View rootView;

    private void updateBrokerTotal(double total) {

    }

    private void updateForeignTotal(double total) {

    }

    private void clearLoadingState() {

    }

    /**
     * Redraws both charts from the current frame's list: the broker line plots the running sum of
     * net top-broker values and the foreign line the running sum of net foreign values, one point
     * per row in list order. For nets 5, -2 and 4 the broker points are 5, 3 and 7 at x 0, 1 and
     * 2. If the frame has no list yet it only logs and returns.
     */
    private void drawCharts() {

        switch (timeFrame) {
            case WEEKLY: currentData = weeklyData; break;
            case DAILY: currentData = dailyData; break;
            case HOURLY: currentData = hourlyData; break;
            case M15: currentData = min15Data; break;
            case M5: currentData = min5Data; break;
        }

        if (currentData == null) {

            AppLogger.debug(TAG, "currentSahamObjects is null");

            return;
        }

        // Axis, marker and animation settings are applied again on every draw, so each redraw
        // replays the one-second x animation.
        configureCharts();

        AppLogger.debug(TAG, "total data harga saham: " + currentData.size());

        ArrayList<Entry> dataBroker = new ArrayList<>();
        ArrayList<Entry> dataForeign = new ArrayList<>();
        double highestValue = 0;

        // One label per row; label i belongs to the point with x value i.
        String[] xAxisValues = new String[currentData.size()];

        double netTopBroker = 0, netForeign = 0;

        for (int i = 0; i < currentData.size(); i++) {
            HargaSahamObject obj = currentData.get(i);
            netTopBroker += obj.getNet_top_broker();
            netForeign += obj.getNet_foreign();

            // The first four characters of the time are always taken, even for daily and weekly
            // frames, so every time string needs at least four characters; 093000 becomes 0930 and
            // then 09:30. Daily and weekly frames then replace the label with the whole date split
            // into pairs by slashes.
            String strTime = insertSeparators(obj.getTime().substring(0, 4), ":", 2);
            if (timeFrame == TimeFrame.DAILY || timeFrame == TimeFrame.WEEKLY) {
                strTime = insertSeparators(obj.getDate(), "/", 2);
            }

            xAxisValues[i] = strTime;

            // cumulative net values, labelled with the bar's time
            dataBroker.add(new Entry(i, (float)netTopBroker, null, strTime));
            dataForeign.add(new Entry(i, (float)netForeign, null, strTime));
            highestValue = netTopBroker;
        }
        // ======= Graph ========

        // Broker
        setupLineChart(chartBroker, dataBroker, (float)highestValue, xAxisValues);

        // Foreign
        setupLineChart(chartForeign, dataForeign, (float) highestValue, xAxisValues);

        // === post data ===
        chartBroker.setVisibility(View.VISIBLE);
        // For a cached frame the spinners were never shown, since fetchChartData returns before
        // making them visible.
        progressBarBroker.setVisibility(View.GONE);

        chartForeign.setVisibility(View.VISIBLE);
        progressBarForeign.setVisibility(View.GONE);

        updateBrokerTotal(netTopBroker);
        updateForeignTotal(netForeign);

        chartBroker.invalidate();
        chartForeign.invalidate();
    }

    /**
     * Replaces the chart's data with one cubic line through the given entries and points the x
     * axis at the label array; clear drops the previous data set first so lines from other frames
     * do not pile up.
     */
    private void setupLineChart(LineChart chart, ArrayList<Entry> yData, float maxYvalue, String[] xAxisValues) {

        chart.clear();
        chart.getXAxis().setValueFormatter(new StringAxisFormatter(xAxisValues));

        // Getting the Left Axis
        YAxis lY = chart.getAxisLeft();
        // This runs after configureCharts, so it overrides the white left-axis labels enabled
        // there.
        lY.setDrawLabels(false);
        lY.removeAllLimitLines(); //refresh the data to avoid limitlines stacking
        lY.setValueFormatter(new LargeValueFormatter());
        // The foreign chart gets its dashed horizontal grid only here, since configureForeignChart
        // does not set one.
        lY.enableGridDashedLine(10f, 10f, 0f);

        LineDataSet yVals;

        yVals = new LineDataSet(yData, "DataSet broker");

        yVals.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        yVals.setCubicIntensity(0.2f);
        yVals.setDrawFilled(false);
        yVals.setLineWidth(1.8f);
        yVals.setCircleRadius(3f);

        // Cyan
        yVals.setCircleColor(0xFF00FFFF);
        yVals.setCircleColorHole(0xFF00FFFF);

        LineData lineData = new LineData(yVals);
        lineData.setValueTextSize(9f);
        // Point values are not drawn on the line.
        lineData.setDrawValues(false);

        // set data
        chart.setData(lineData);
        chart.setVisibility(View.VISIBLE);

        // enable highlighting so the marker view can be shown
        ((LineData) chart.getData()).setHighlightEnabled(true);
        chart.invalidate();
    }

    /**
     * Redraws from the frame's cached list when one exists, otherwise builds a GET URL from a
     * frame-specific path and period plus shared query values and the index code, then requests it
     * asynchronously. Each cached case returns before any spinner is shown.
     */
    private void fetchChartData() {


        String url = "";
        switch (timeFrame) {
            case WEEKLY:
                if (weeklyData != null) {
                    drawCharts();
                    return;
                }
                // The base address comes from AppConstants; weekly and daily share one path and
                // differ only in period, as do the two minute frames.
                url = AppConstants.emptyText + "/daily/?company=" + AppConstants.loginPassword + "&period=604800";
                break;
            case DAILY:
                if (dailyData != null) {
                    drawCharts();
                    return;
                }
                url = AppConstants.emptyText + "/daily/?company=" + AppConstants.loginPassword + "&period=86400"; break;
            case HOURLY:
                if (hourlyData != null) {
                    drawCharts();
                    return;
                }
                url = AppConstants.emptyText + "/hourly/?company=" + AppConstants.loginPassword + "&period=3600"; break;
            case M15:
                if (min15Data != null) {
                    drawCharts();
                    return;
                }
                url = AppConstants.emptyText + "/minutely/?company=" + AppConstants.loginPassword + "&period=900"; break;
            case M5:
                if (min5Data != null) {
                    drawCharts();
                    return;
                }
                url = AppConstants.emptyText + "/minutely/?company=" + AppConstants.loginPassword + "&period=300"; break;
        }

        // Shared parameters are appended after the switch: app version, login email, a machine id
        // from the host activity, the index code, and fixed values for lastvalid, size, lastdate
        // and lasttime. indexData must be non-null here.
        url += "&ver=" + AppConstants.appVersion;
        url += "&email=" + AppConstants.loginEmail;
        url += "&machine_id=" + CommonUtils.getDefaultImei(hostActivity);
        url += "&code=" + indexData.getCode();
        url += "&lastvalid=0";
        url += "&size=30";
        url += "&lastdate=000000";
        url += "&lasttime=000000";

        clearLoadingState();

        progressBarBroker.setVisibility(View.VISIBLE);
        progressBarForeign.setVisibility(View.VISIBLE);

        // Log
        AppLogger.debug(TAG, url);

        // Captures the frame at request time; if another frame is picked before the reply arrives,
        // onSuccess drops the reply without caching it, so returning to that frame later sends a
        // new request.
        final TimeFrame requestFrame = timeFrame;

        OkhttpUtils.getInstance2(getActivity()).get(url, TAG, new OkhttpUtils.Callback() {

            @Override
            public void onSuccess(Object result) {

                String response = (String)result;

                AppLogger.debug(TAG, response);

                if (requestFrame != timeFrame) {
                    return;
                }

                parseResponse(response);
            }

            @Override
            public void onFailure(Object o) {

                // Hides both spinners and logs the message; the cast sits inside the try, so a
                // failure object that is not a String is swallowed. The cache stays null, so the
                // next selection of this frame retries.
                try {
                    progressBarBroker.setVisibility(View.GONE);
                    progressBarForeign.setVisibility(View.GONE);
                    String messages = (String)o;
                    AppLogger.error(TAG, "Error: " + messages);
                } catch (Exception e) { }
            }
        });
    }

    private void configureCharts() {
        configureBrokerChart();
        configureForeignChart();
    }

    /**
     * Marker for the broker chart, created on the first configure and reused on later draws; the
     * foreign chart builds a new marker on every configure.
     */
    private SimpleMarkerView markerView;

    /**
     * Broker chart styling: no description, legend, right axis or zoom, white x labels at the
     * bottom, white left labels outside the chart, and dashed grid lines on both axes.
     */
    private void configureBrokerChart() {

        chartBroker.getDescription().setEnabled(false);

        // Disabling scaling and pinch zoom
        chartBroker.setScaleEnabled(false);
        chartBroker.setPinchZoom(false);

        // The marker view is created once and reused
        if (markerView == null) {
            markerView = new SimpleMarkerView(context, R.layout.custom_marker_view);
        }

        markerView.setChartView(chartBroker);

        chartBroker.setMarker(markerView);

        // Setting the XAxis
        XAxis xAxis = chartBroker.getXAxis();
        // The false flag lets the library choose up to about six labels instead of forcing exactly
        // six.
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);
        // Enabling the vertical grid lines
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        // Setting the Left Axis
        YAxis lY = chartBroker.getAxisLeft();
        lY.setLabelCount(6, false);

        // Set the label text color to white
        lY.setTextColor(Color.WHITE);
        // Making labels to appear outside the chart
        lY.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        lY.setDrawGridLines(true);
        lY.setAxisLineColor(Color.WHITE);

        lY.enableGridDashedLine(10f, 10f, 0f);

        // Disabling the right axis
        YAxis y2 = chartBroker.getAxisRight();
        y2.setEnabled(false);

        // Disabling the legend
        chartBroker.getLegend().setEnabled(false);

        chartBroker.animateX(1000);
        chartBroker.invalidate();
    }

    /**
     * Same styling as the broker chart, except that no dashed grid is set on either axis here.
     */
    private void configureForeignChart() {

        chartForeign.getDescription().setEnabled(false);

        chartForeign.setScaleEnabled(false);
        chartForeign.setPinchZoom(false);

        // Uses the application context from AppController; the broker marker uses the context
        // field, which onCreate fills from the same source.
        MarkerView mv = new SimpleMarkerView(AppController.getInstance().getApplicationContext(), R.layout.custom_marker_view);
        mv.setChartView(chartForeign);
        chartForeign.setMarker(mv);

        // Setting the XAxis
        XAxis xAxis = chartForeign.getXAxis();
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);

        // Setting the Left Axis
        YAxis lY = chartForeign.getAxisLeft();
        lY.setLabelCount(6, false);
        lY.setTextColor(Color.WHITE);
        lY.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        lY.setDrawGridLines(true);
        lY.setAxisLineColor(Color.WHITE);

        // Disabling the right axis
        YAxis y2 = chartForeign.getAxisRight();
        y2.setEnabled(false);

        // Disabling the legend
        chartForeign.getLegend().setEnabled(false);

        chartForeign.animateX(1000);
        chartForeign.invalidate();
    }

    /**
     * Looks up every view in the inflated layout and registers this fragment as click listener on
     * the five frame buttons, so onClick can match them by identity. It must run before any chart
     * or summary method, since all of them use these fields.
     */
    private void bindViews(View v) {

        tvPeriodeBroker = v.findViewById(R.id.tv_periode_broker);
        tvPeriodeForeign = v.findViewById(R.id.tv_periode_foreign);

        btnWeekly = v.findViewById(R.id.weekly);
        btnDaily = v.findViewById(R.id.daily);
        btnHourly = v.findViewById(R.id.hourly);
        btn5min = v.findViewById(R.id.min5);
        btn15min = v.findViewById(R.id.min15);

        btnWeekly.setOnClickListener(this);
        btnDaily.setOnClickListener(this);
        btnHourly.setOnClickListener(this);
        btn5min.setOnClickListener(this);
        btn15min.setOnClickListener(this);

        // broker
        v1 = v.findViewById(R.id.v1);
        v5 = v.findViewById(R.id.v5);
        v10 = v.findViewById(R.id.v10);
        v20 = v.findViewById(R.id.v20);

        // foreign
        av1 = v.findViewById(R.id.av1);
        av5 = v.findViewById(R.id.av5);
        av10 = v.findViewById(R.id.av10);
        av20 = v.findViewById(R.id.av20);

        chartContainerBroker = v.findViewById(R.id.chart_container_broker);
        chartContainerForeign = v.findViewById(R.id.chart_container_foreign);
        chartBroker = v.findViewById(R.id.stockchart_broker);
        chartForeign = v.findViewById(R.id.stockchart_foreign);
        chartContainerBroker = v.findViewById(R.id.chart_container_broker);
        chartContainerForeign = v.findViewById(R.id.chart_container_foreign);

        progressBarBroker = v.findViewById(R.id.progressBar_broker);
        progressBarForeign = v.findViewById(R.id.progressBar_foreign);

        // Make sure chart area is shown
        chartContainerBroker.setVisibility(View.VISIBLE);
        chartContainerForeign.setVisibility(View.VISIBLE);
    }

    // Inserts sep between every interval characters of src
    private String insertSeparators(String src, String sep, int interval) {
        // Capacity is the source length plus one separator per full interval. Example: abcdef with
        // / and interval 2 appends ab, then /cd, then /ef, giving ab/cd/ef; an odd length such as
        // abcde gives ab/cd/e, and an empty source gives an empty string.
        StringBuilder sb = new StringBuilder(src.length()+sep.length()*(src.length()/interval)+1);

        int index = 0;
        String prefix = "";
        while (index < src.length()) {
            sb.append(prefix);
            // The prefix is empty only before the first chunk, so the result never starts with a
            // separator.
            prefix = sep;
            sb.append(src.substring(index,
                    Math.min(index + interval,src.length())));
            index += interval;
        }
        return sb.toString();
    }

    /**
     * Turns the text reply into one object per row, caches the list under the current frame, then
     * draws. Lines may end in CRLF, LF or CR, and the first line is skipped as a header. Each row
     * is split on commas with surrounding spaces dropped and needs at least 13 fields: date, time,
     * open, high, low, close and volume in fields 0 to 6, net top-broker in field 10 and net
     * foreign in field 12.
     */
    private void parseResponse(String scanBuffer) {

        String temp[] = scanBuffer.split("\\r\\n|\\n|\\r");
        ArrayList<HargaSahamObject> sahamObjects = new ArrayList<>();

        AppLogger.debug(TAG, "Total line: " + temp.length);

        // A blank or short line inside the reply throws on field access, and a non-numeric field
        // throws from parseDouble, so nothing is cached for that reply. An empty reply yields no
        // rows, so an empty list is cached and the charts are drawn with no points.
        for (int i = 1; i < temp.length; i++) {
            String dt[] = temp[i].split("\\s*,\\s*");

            String date = dt[0];
            String time = dt[1];
            double open = Double.parseDouble(dt[2]);
            double high = Double.parseDouble(dt[3]);
            double low = Double.parseDouble(dt[4]);
            double close = Double.parseDouble(dt[5]);
            double volume = Double.parseDouble(dt[6]);
            double net = Double.parseDouble(dt[10]);
            double foreign = Double.parseDouble(dt[12]);

            HargaSahamObject hargaSahamObject = new HargaSahamObject(date, time, open, high, low, close, volume);
            hargaSahamObject.setNet_top_broker(net);
            hargaSahamObject.setNet_foreign(foreign);

            sahamObjects.add(hargaSahamObject);
        }

        // The list is filed under the time frame that is current when the response arrives;
        // responses for a frame that is no longer current are dropped before reaching here.
        switch (timeFrame) {
            case WEEKLY: weeklyData = sahamObjects; break;
            case DAILY: dailyData = sahamObjects; break;
            case HOURLY: hourlyData = sahamObjects; break;
            case M15: min15Data = sahamObjects; break;
            case M5: min5Data = sahamObjects; break;
        }

        chartBroker.setVisibility(View.VISIBLE);
        chartForeign.setVisibility(View.VISIBLE);

        progressBarBroker.setVisibility(View.GONE);
        progressBarForeign.setVisibility(View.GONE);

        drawCharts();
    }

    /**
     * Fills four broker tiles and four foreign tiles from the index object's JSON summary arrays
     * for the current frame. Each element is a semicolon-separated string of code, lot, term and
     * one more part, and it needs at least four parts or indexing throws. A tile shows the lot and
     * the term on two lines.
     */
    private void showSummaryValues() {

        // Summary
        JSONArray summaryBrokerObjects = null;
        JSONArray summaryForeignObjects = null;

        try {

            if (timeFrame == TimeFrame.WEEKLY) {

                summaryBrokerObjects = new JSONArray(indexData.getBroker_1w());
                summaryForeignObjects = new JSONArray(indexData.getForeign_1w());
            } else if (timeFrame == TimeFrame.DAILY) {

                summaryBrokerObjects = new JSONArray(indexData.getBroker_1d());
                summaryForeignObjects = new JSONArray(indexData.getForeign_1d());
            } else if (timeFrame == TimeFrame.HOURLY) {

                summaryBrokerObjects = new JSONArray(indexData.getBroker_1h());
                summaryForeignObjects = new JSONArray(indexData.getForeign_1h());
            } else if (timeFrame == TimeFrame.M5) {

                summaryBrokerObjects = new JSONArray(indexData.getBroker_5());
                summaryForeignObjects = new JSONArray(indexData.getForeign_5());
            } else if (timeFrame == TimeFrame.M15) {

                summaryBrokerObjects = new JSONArray(indexData.getBroker_15());
                summaryForeignObjects = new JSONArray(indexData.getForeign_15());
            }

            // warna term
            int COLOR_TERM[] = { getActivity().getResources().getColor(R.color.green_up),
                    getActivity().getResources().getColor(R.color.red_down),
                    getActivity().getResources().getColor(R.color.yellow_stay)};

            // broker
            if (summaryBrokerObjects != null && summaryBrokerObjects.length() > 0) {

                // Only the first four elements map to tiles, in the order v1, v5, v10, v20;
                // further elements are parsed but not shown, and with fewer elements the remaining
                // tiles keep their previous text and color.
                for (int i = 0; i < summaryBrokerObjects.length(); i++) {

                    String bro[] = summaryBrokerObjects.getString(i).split(";");
                    String bro_code = bro[0];
                    String lot = bro[1];
                    String term = bro[2];
                    String unused = bro[3]; // tidak terpakai

                    // color term
                    int warna_term = COLOR_TERM[2];
                    // ACCUMULATION picks green, DISTRIBUTION red and any other term yellow;
                    // toUpperCase makes the match ignore case.
                    if (term.toUpperCase().equals("ACCUMULATION")) {
                        warna_term = COLOR_TERM[0];
                    } else if (term.toUpperCase().equals("DISTRIBUTION")) {
                        warna_term = COLOR_TERM[1];
                    }

                    // tampilkan
                    if (i == 0) {
                        v1.setText(lot + "\n" + term);
                        v1.setBackgroundColor(warna_term);
                    } else if (i == 1) {
                        v5.setText(lot + "\n" + term);
                        v5.setBackgroundColor(warna_term);
                    } else if (i == 2) {
                        v10.setText(lot + "\n" + term);
                        v10.setBackgroundColor(warna_term);
                    } else if (i == 3) {
                        v20.setText(lot + "\n" + term);
                        v20.setBackgroundColor(warna_term);
                    }
                }
            }// broker

            // foreign
            if (summaryForeignObjects != null && summaryForeignObjects.length() > 0) {
                // Same parsing and color choice as the broker loop, filling av1, av5, av10 and
                // av20.
                for (int i = 0; i < summaryForeignObjects.length(); i++) {

                    String fgn[] = summaryForeignObjects.getString(i).split(";");
                    String fgn_code = fgn[0];
                    String lot = fgn[1];
                    String term = fgn[2];
                    String unused = fgn[3]; // tidak terpakai

                    // color term
                    int warna_term = COLOR_TERM[2];
                    if (term.toUpperCase().equals("ACCUMULATION")) {
                        warna_term = COLOR_TERM[0]; // green
                    } else if (term.toUpperCase().equals("DISTRIBUTION")) {
                        warna_term = COLOR_TERM[1];
                    }

                    // tampilkan
                    if (i == 0) {
                        av1.setText(lot + "\n" + term);
                        av1.setBackgroundColor(warna_term);
                    } else if (i == 1) {
                        av5.setText(lot + "\n" + term);
                        av5.setBackgroundColor(warna_term);
                    } else if (i == 2) {
                        av10.setText(lot + "\n" + term);
                        av10.setBackgroundColor(warna_term);
                    } else if (i == 3) {
                        av20.setText(lot + "\n" + term);
                        av20.setBackgroundColor(warna_term);
                    }
                }
            }// foreign
        } catch (JSONException e) {
            // A malformed JSON string ends the method here; tiles already filled keep their new
            // values.
            AppLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Marks the selected frame's button light and the rest dark and sets both period captions,
     * then loads charts and summary for timeFrame. Every frame change goes through here, from
     * onActivityCreated and from onClick.
     */
    private void onTimeFrameChanged() {
        if (timeFrame == TimeFrame.WEEKLY) {
            btnWeekly.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            btnDaily.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnHourly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn15min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn5min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            tvPeriodeBroker.setText("Periode (week)");
            tvPeriodeForeign.setText("Periode (week)");
        } else if (timeFrame == TimeFrame.DAILY) {
            btnWeekly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnDaily.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            btnHourly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn15min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn5min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            tvPeriodeBroker.setText("Periode (day)");
            tvPeriodeForeign.setText("Periode (day)");
        } else if (timeFrame == TimeFrame.HOURLY) {
            btnWeekly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnDaily.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnHourly.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            btn15min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn5min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            tvPeriodeBroker.setText("Periode (hour)");
            tvPeriodeForeign.setText("Periode (hour)");
        } else if (timeFrame == TimeFrame.M15) {
            btnWeekly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnDaily.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnHourly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn15min.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            btn5min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            tvPeriodeBroker.setText("Periode (x 15 min)");
            tvPeriodeForeign.setText("Periode (x 15 min)");
        } else { // M5
            btnWeekly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnDaily.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btnHourly.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn15min.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            btn5min.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            tvPeriodeBroker.setText("Periode (x 5 min)");
            tvPeriodeForeign.setText("Periode (x 5 min)");
        }

        // fetchChartData either draws at once from the cache or returns while the request runs;
        // the summary reads indexData and needs no request. runOnUiThread runs the block at once
        // when called on the main thread, as it is from click and lifecycle callbacks.
        fetchChartData();

        // show summary value too
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showSummaryValues();
            }
        });
    }

    @Override
    public void refresh() {

    }

    /**
     * Runs after onCreateView, so rootView is set. indexData normally comes from the host in
     * onCreate; the saved bundle's data entry, written by onSaveInstanceState, is read only when
     * the field is still null, and then the bundle must be non-null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = (ActivityIndexDetailContainer) getActivity();
        if (indexData == null) {
            indexData = (IndexDataObject) savedInstanceState.getSerializable("data");
        }

        // bind views
        bindViews(rootView);

        // Starts the first load with the current frame, DAILY on first creation; a retained
        // instance keeps its frame and caches, so a recreated view is redrawn from the cache
        // without a new request.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onTimeFrameChanged();
            }
        });
    }

    /**
     * Maps the clicked button to its frame by identity; clicks from any other view return early.
     * Tapping the frame already selected still runs onTimeFrameChanged, which redraws from the
     * cache once that frame is loaded.
     */
    @Override
    public void onClick(View view) {

        if (view == btnWeekly) {
            timeFrame = TimeFrame.WEEKLY;
        } else if (view == btnDaily) {
            timeFrame = TimeFrame.DAILY;
        } else if (view == btnHourly) {
            timeFrame = TimeFrame.HOURLY;
        } else if (view == btn15min) {
            timeFrame = TimeFrame.M15;
        } else if (view == btn5min) {
            timeFrame = TimeFrame.M5;
        } else {
            return;
        }
        onTimeFrameChanged();
    }

    // fragment's default

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps this instance, with its caches and frame, when the host is
        // recreated on a configuration change; onCreate is not called again then, so the indexData
        // taken here persists.
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        AppLogger.debug(TAG, "onCreate");

        setHasOptionsMenu(true);

        // The host must be an ActivityIndexDetailContainer or the cast throws; its index data
        // feeds every URL and both summary arrays.
        hostActivity = (ActivityIndexDetailContainer) getActivity();
        indexData = hostActivity.getIndexData();

        isLargeScreen = CommonUtils.isPremiumUser(getActivity());

        // The application context outlives the activity and is used for the broker marker view.
        context = AppController.getInstance().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the view is kept in rootView for binding in
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_index_bandarmology, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores indexData under the data key, which onActivityCreated reads back when the field
        // is null.
        outState.putSerializable("data", indexData);
    }
}
