/*
 * Draws two combined charts for one stock: net top-broker flow and net foreign flow. Each chart
 * has a running-total line, a per-row bar colored by sign, and a five-row moving average; a grid
 * of status cells sits below them. A click on a period button sets `period`, and
 * `updatePeriodButtons` restyles the buttons and calls `fetchData`. `fetchData` either redraws
 * from that period's cached list or downloads comma-separated rows, which `parseResponse` caches
 * before `updateChartData` builds entries and hands them to `setupChart` for each chart. The
 * status grid is filled separately by `updateSummary` from JSON strings held on `data`, and
 * `setData` empties all five caches.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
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
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.viewutils.SimpleMarkerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BandarmologyFragment2 extends Fragment implements View.OnClickListener, Refreshable {
    private String logTag = "MarketDetailBandarmology";

    /**
     * Host activity, set in both onCreate and onActivityCreated; it supplies the stock object, the
     * daily price history for refresh and the context for the device id in request URLs.
     */
    private ActivityMarketDetailContainer container;

    /**
     * Gates all chart work: when false, updateChartData returns at once and updatePeriodButtons
     * skips fetchData. The default is replaced in onCreate by the premium-user check.
     */
    private boolean featureEnabled = true;

    private BloombergDataObject data;
    private Context context;

    private View rootView;

    /**
     * Alias for whichever of the five period caches matches `period`, chosen at the start of
     * updateChartData; it is never a separate copy.
     */
    private ArrayList<HargaSahamObject> currentData;

    /**
     * Per-period caches of parsed rows. Null means not fetched yet, so fetchData requests it; a
     * non-null list is redrawn without a network call until setData clears it.
     */
    private ArrayList<HargaSahamObject> weeklyData;
    private ArrayList<HargaSahamObject> dailyData;
    private ArrayList<HargaSahamObject> hourlyData;
    private ArrayList<HargaSahamObject> min15Data;
    private ArrayList<HargaSahamObject> min5Data;

    /**
     * Marker shared by the broker chart; onResume replaces it and styleBrokerChart only builds one
     * when it is still null.
     */
    private SimpleMarkerView mv;

    /**
     * Selected time frame; it picks the cache, the request URL, the x-axis label format, the
     * button highlight and the summary arrays.
     */
    private ChartPeriod period = ChartPeriod.DAILY;

    private CombinedChart brokerChart, foreignChart;
    private RelativeLayout brokerContainer, foreignContainer;
    private ProgressBar brokerProgress, foreignProgress;

    private TextView weeklyButton, dailyButton, hourlyButton, min5Button, min15Button;
    private TextView periodBrokerText, periodForeignText;
    private TextView value1Text, value5Text, value10Text, value20Text, average1Text, average5Text, average10Text, average20Text;

    /**
     * Maps an x value to a row label by truncating it to an index; for example 2.7 shows
     * labels[2]. Indexes outside the array, including negative ones, yield an empty label instead
     * of throwing.
     */
    public class StringArrayFormatter implements IAxisValueFormatter {
        private String[] labels;

        public StringArrayFormatter(String[] labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            try {
                return labels[(int) value];
            } catch (ArrayIndexOutOfBoundsException e) {
                return "";
            }
        }
    }

    private void prepareLoading() {

    }

    /**
     * Clears the chart, then combines the cumulative line and the dashed average line into one
     * LineData with the bars, and sets both axis ranges. The line is bound to the right axis; the
     * bars and the average share the left axis. The `sum` argument is not read here.
     */
    private void setupChart(CombinedChart chart, ArrayList<Entry> lineValues, ArrayList<BarEntry> barValues, ArrayList<Entry> averageValues, List<Integer> barColors, float sum, final String[] labels) {
        // Clearing first drops the previous period's data set so the new one does not mix with it.
        chart.clear();

        XAxis xAxis = chart.getXAxis();
        // Labels are the same array built in updateChartData, so entry x = i shows labels[i].
        xAxis.setValueFormatter(new StringArrayFormatter(labels));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.removeAllLimitLines();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // Cumulative total line; each entry carries a multi-line text as its data object for the
        // marker to show.
        LineDataSet set1 = new LineDataSet(lineValues, "DataSet broker");
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawFilled(false);
        set1.setLineWidth(1.8f);
        set1.setCircleRadius(3f);
        set1.setCircleColor(Color.CYAN);
        set1.setCircleColorHole(Color.CYAN);
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);

        LineData lineData = new LineData(set1);
        lineData.setValueTextSize(9f);
        lineData.setDrawValues(false);

        BarDataSet barSet = new BarDataSet(barValues, "Histogram");
        barSet.setHighlightEnabled(false);
        // One color per bar, in the same order as barValues, as built from each row's sign.
        barSet.setColors(barColors);
        barSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData barData = new BarData(barSet);
        barData.setDrawValues(false);

        LineDataSet set2 = new LineDataSet(averageValues, "DataSet Ave");
        set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set2.setColor(Color.LTGRAY);
        set2.enableDashedLine(10f, 5f, 0f);
        set2.setDrawCircles(false);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setDrawValues(false);

        // The average joins the cumulative line's LineData, so lineData.getYMin/getYMax below take
        // in the average as well.
        lineData.addDataSet(set2);
        CombinedData comboData = new CombinedData();
        comboData.setData(lineData);
        comboData.setData(barData);

        chart.setData(comboData);
        chart.setVisibility(View.VISIBLE);

        float lineRange = lineData.getYMax() - lineData.getYMin();
        float lineMin = lineData.getYMin();
        float lineMax = lineData.getYMax();
        // right axis: line sits in the upper third
        YAxis rAxis = chart.getAxisRight();
        // Example: a line from 100 to 160 (range 60) gives an axis of -20 to 160, so the line
        // fills only the top 60 of 180 units.
        rAxis.setAxisMinimum(lineData.getYMin() - 2 * lineRange);
        rAxis.setAxisMaximum(lineData.getYMax());

        float barRange = barData.getYMax() - barData.getYMin();

        // Mirror of the right axis: bars from -50 to 50 (range 100) get an axis of -50 to 250,
        // keeping them in the bottom third, below the line.
        chart.getAxisLeft().setAxisMinimum(barData.getYMin());
        chart.getAxisLeft().setAxisMaximum(barData.getYMax() + 2 * barRange);

        chart.invalidate();
    }

    /**
     * Redraws both charts from the cache for `period`. It needs the views bound and returns
     * quietly when the feature is off or that cache is still null. It is called from fetchData on
     * a cache hit, from parseResponse after a download and from refresh.
     */
    private void updateChartData() {
        if (!featureEnabled) {
            return;
        }
        if (period == ChartPeriod.WEEKLY) {
            currentData = weeklyData;
        } else if (period == ChartPeriod.DAILY) {
            currentData = dailyData;
        } else if (period == ChartPeriod.HOURLY) {
            currentData = hourlyData;
        } else if (period == ChartPeriod.M15) {
            currentData = min15Data;
        } else if (period == ChartPeriod.M5) {
            currentData = min5Data;
        }

        if (currentData == null) {
            AppLogger.debug(logTag, "currentSahamObjects is null");
            return;
        }


        // Restyling happens before each redraw; it also re-attaches markers and restarts the x
        // animation.
        initCharts();

        AppLogger.debug(logTag, "total data harga saham: " + currentData.size());

        ArrayList<Entry> dataBroker = new ArrayList<>();
        ArrayList<Entry> dataForeign = new ArrayList<>();

        ArrayList<BarEntry> histBroker = new ArrayList<>();
        ArrayList<BarEntry> histForeign = new ArrayList<>();
        ArrayList<Integer> colorBroker = new ArrayList<Integer>();
        ArrayList<Integer> colorForeign = new ArrayList<Integer>();

        ArrayList<Entry> smaBroker = new ArrayList<>();
        ArrayList<Entry> smaForeign = new ArrayList<>();

        // One label per row, indexed by row position, used by the x-axis formatter of both charts.
        String[] labels = new String[currentData.size()];

        int green = Color.rgb(110, 190, 102);
        int red = Color.rgb(211, 74, 88);

        // Running sums; entry i of each line holds the total of rows 0..i, so the last entry
        // equals the full sum.
        double totalBroker = 0, totalForeign = 0;
        double smaValueBroker = 0, smaValueForeign = 0;
        for (int i = 0; i < currentData.size(); i++) {
            HargaSahamObject sahamObject = currentData.get(i);

            totalBroker += sahamObject.getNet_top_broker();
            totalForeign += sahamObject.getNet_foreign();

            // Intraday label from the first four characters of the time, e.g. "093000" becomes
            // "0930" and then "09:30"; the time string must have at least four characters.
            String label = chunkWithSeparator(sahamObject.getTime().substring(0, 4), ":", 2);

            // Daily and weekly rows use the date instead, split into two-character groups with
            // "/", e.g. "123456" becomes "12/34/56".
            if (period == ChartPeriod.DAILY || period == ChartPeriod.WEEKLY) {
                label = chunkWithSeparator(sahamObject.getDate(), "/", 2);
            }

            // Moving average over at most five rows ending at i. For i below 5 it averages rows
            // 0..i; for example i = 2 sums rows 0, 1 and 2 and divides by 3.
            if (i < 5) {
                smaValueBroker = 0;
                smaValueForeign = 0;
                for (int j = i; j >= 0; j--) {
                    HargaSahamObject objectSma = currentData.get(j);
                    smaValueBroker += objectSma.getNet_top_broker();
                    smaValueForeign += objectSma.getNet_foreign();
                }

                double numb = (double) (i + 1);
                smaValueBroker /= numb;
                smaValueForeign /= numb;
            } else {
                // From i = 5 on, it uses a full window of five rows; for example i = 7 sums rows 7
                // down to 3 and divides by 5.
                smaValueBroker = 0;
                smaValueForeign = 0;
                for (int j = i; j > i - 5; j--) {
                    HargaSahamObject objectSma = currentData.get(j);
                    smaValueBroker += objectSma.getNet_top_broker();
                    smaValueForeign += objectSma.getNet_foreign();
                }
                smaValueBroker /= 5;
                smaValueForeign /= 5;
            }

            String totalBrokerString = Utils.formatNumber((float) totalBroker, 0, true);
            String netBrokerString = Utils.formatNumber((float) sahamObject.getNet_top_broker(), 0, true);
            String smaBrokerString = Utils.formatNumber((float) smaValueBroker, 0, true);
            // Marker text for the cumulative point: the label, the running total, this row's net
            // value and the current average, each on its own line.
            String labelBroker = label + "\ntop_broker: " + totalBrokerString + "\ntop_broker_hist: " + netBrokerString + "\nsma(\"top_broker_hist\", 5): " + smaBrokerString;
            dataBroker.add(new Entry(i, (float) totalBroker, labelBroker));

            String totalForeignString = Utils.formatNumber((float) totalForeign, 0, true);
            String netForeignString = Utils.formatNumber((float) sahamObject.getNet_foreign(), 0, true);
            String smaForeignString = Utils.formatNumber((float) smaValueForeign, 0, true);
            String labelForeign = label + "\nforeign: " + totalForeignString + "\nforeign_hist: " + netForeignString + "\nsma(\"foreign_hist\", 5): " + smaForeignString;
            dataForeign.add(new Entry(i, (float) totalForeign, labelForeign));

            // Average points get shorter marker text without the running total.
            labelBroker = label + "\ntop_broker_hist: " + Utils.formatNumber((float) sahamObject.getNet_top_broker(), 0, true) + "\nsma(\"top_broker_hist\", 5): " + Utils.formatNumber((float) smaValueBroker, 0, true);
            labelForeign = label + "\nforeign_hist: " + Utils.formatNumber((float) sahamObject.getNet_foreign(), 0, true) + "\nsma(\"foreign_hist\", 5): " + Utils.formatNumber((float) smaValueForeign, 0, true);
            smaBroker.add(new Entry(i, (float) smaValueBroker, labelBroker));
            smaForeign.add(new Entry(i, (float) smaValueForeign, labelForeign));

            // Bars are added at index i in row order, so positions match the x values and the
            // color list below.
            histBroker.add(i, new BarEntry((float) i, (float) sahamObject.getNet_top_broker()));
            // Negative net values draw red; zero and positive draw green.
            colorBroker.add(sahamObject.getNet_top_broker() < 0 ? red : green);
            histForeign.add(i, new BarEntry((float) i, (float) sahamObject.getNet_foreign()));
            colorForeign.add(sahamObject.getNet_foreign() < 0 ? red : green);

            labels[i] = label;
        }

        // Both charts share the same labels; only the value series and sums differ.
        setupChart(brokerChart, dataBroker, histBroker, smaBroker, colorBroker, (float) totalBroker, labels);
        setupChart(foreignChart, dataForeign, histForeign, smaForeign, colorForeign, (float) totalForeign, labels);

        brokerChart.setVisibility(View.VISIBLE);
        brokerProgress.setVisibility(View.GONE);
        foreignChart.setVisibility(View.VISIBLE);
        foreignProgress.setVisibility(View.GONE);


        brokerChart.invalidate();
        foreignChart.invalidate();
    }

    /**
     * Gets rows for the current period. With a cache hit it redraws at once and returns; otherwise
     * it builds a request URL, shows both spinners and sends an asynchronous GET whose success
     * goes to parseResponse.
     */
    private void fetchData() {
        String prefix = "", urlLink = "";

        switch (period) {
            case WEEKLY:
                if (weeklyData != null) {
                    updateChartData();
                    return;
                }
                // Weekly and daily both use the daily endpoint and differ only by period; the two
                // minute periods share the minutely endpoint.
                prefix = AppConstants.baseUrlRTDB + "/daily/?company=" + AppConstants.loginPassword;
                // The period value is in seconds: 604800 is seven days, 86400 one day, 3600 one
                // hour, 900 fifteen minutes and 300 five minutes.
                urlLink = prefix + "&period=604800";
                break;
            case DAILY:
                if (dailyData != null) {
                    updateChartData();
                    return;
                }
                prefix = AppConstants.baseUrlRTDB + "/daily/?company=" + AppConstants.loginPassword;
                urlLink = prefix + "&period=86400";
                break;
            case HOURLY:
                if (hourlyData != null) {
                    updateChartData();
                    return;
                }
                prefix = AppConstants.baseUrlRTDB + "/hourly/?company=" + AppConstants.loginPassword;
                urlLink = prefix + "&period=3600";
                break;
            case M15:
                if (min15Data != null) {
                    updateChartData();
                    return;
                }
                prefix = AppConstants.baseUrlRTDB + "/minutely/?company=" + AppConstants.loginPassword;
                urlLink = prefix + "&period=900";
                break;

            case M5:
                if (min5Data != null) {
                    updateChartData();
                    return;
                }
                prefix = AppConstants.baseUrlRTDB + "/minutely/?company=" + AppConstants.loginPassword;
                urlLink = prefix + "&period=300";
                break;
        }

        // Common query parameters: app version, account email, device id, the stock code from
        // `data`, and a request for 30 rows starting from zero markers.
        urlLink += "&ver=" + AppConstants.appVersion;
        urlLink += "&email=" + AppConstants.loginEmail;
        urlLink += "&machine_id=" + CommonUtils.getDefaultImei(container);
        urlLink += "&code=" + data.getCode();
        urlLink += "&lastvalid=" + "0";
        urlLink += "&size=" + "30";
        urlLink += "&lastdate=" + "000000";
        urlLink += "&lasttime=" + "000000";

        prepareLoading();

        brokerProgress.setVisibility(View.VISIBLE);
        foreignProgress.setVisibility(View.VISIBLE);

        // The logged URL has the company value replaced with asterisks; the request itself uses
        // the full URL.
        AppLogger.debug(logTag, urlLink.replace("company=" + AppConstants.loginPassword, "company=***"));

        // Captures the period at send time. If the user switches period before the reply arrives,
        // onSuccess drops the reply, so it can't be stored in another period's cache.
        final ChartPeriod requestedPeriod = period;
        OkhttpUtils.getInstance2(getActivity()).get(urlLink, logTag, new OkhttpUtils.Callback() {

            @Override
            public void onFailure(Object object) {
                // Hides both spinners. Any exception from the views is ignored, for example when
                // the reply arrives after the views are gone.
                try {
                    brokerProgress.setVisibility(View.INVISIBLE);
                    foreignProgress.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (requestedPeriod != period) {
                    return;
                }
                String response = (String) object;
                parseResponse(response);
            }

        });
    }

    /**
     * Applies the visual setup to both charts; updateChartData calls it before every redraw.
     */
    private void initCharts() {
        styleBrokerChart();
        styleForeignChart();
    }

    private void styleBrokerChart() {
        brokerChart.getDescription().setEnabled(false);

        brokerChart.setScaleEnabled(false);
        brokerChart.setPinchZoom(false);

        // Reuses the broker marker between redraws; a new one is made only when none exists yet.
        if (mv == null) {
            mv = new SimpleMarkerView(context, R.layout.custom_marker_view);
        }

        mv.setChartView(brokerChart);
        brokerChart.setMarker(mv);

        XAxis xAxis = brokerChart.getXAxis();
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = brokerChart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = brokerChart.getAxisRight();
        // The right axis is hidden, but setupChart still sets its range to place the line, so
        // hiding it removes only its drawing.
        rightAxis.setEnabled(false);

        Legend legend = brokerChart.getLegend();
        legend.setEnabled(false);

        // Any exception from starting the animation is ignored; the chart is still redrawn below.
        try {
            brokerChart.animateX(1000);
        } catch (Exception e) {
        }

        brokerChart.invalidate();
    }

    /**
     * Same setup as the broker chart, except that the grid lines are not dashed and a new marker
     * is built on every call from the application context.
     */
    private void styleForeignChart() {
        foreignChart.getDescription().setEnabled(false);

        foreignChart.setScaleEnabled(false);
        foreignChart.setPinchZoom(false);

        MarkerView foreignMarker = new SimpleMarkerView(AppController.getInstance().getApplicationContext(), R.layout.custom_marker_view);
        foreignMarker.setChartView(foreignChart);
        foreignChart.setMarker(foreignMarker);

        XAxis xAxis = foreignChart.getXAxis();
        xAxis.setLabelCount(6, false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);

        YAxis leftAxis = foreignChart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.WHITE);

        YAxis rightAxis = foreignChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = foreignChart.getLegend();
        legend.setEnabled(false);

        foreignChart.animateX(1000);
        foreignChart.invalidate();
    }

    /**
     * Looks up every view in the inflated layout, wires the five period buttons to onClick and
     * starts with charts and spinners visible. It must run before any method that touches these
     * fields, and onActivityCreated calls it with the view kept in onCreateView.
     */
    private void bindViews(View view) {
        // period labels
        periodBrokerText = view.findViewById(R.id.tv_periode_broker);
        periodForeignText = view.findViewById(R.id.tv_periode_foreign);
        // period buttons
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

        // summary values
        value1Text = view.findViewById(R.id.v1);
        value5Text = view.findViewById(R.id.v5);
        value10Text = view.findViewById(R.id.v10);
        value20Text = view.findViewById(R.id.v20);

        average1Text = view.findViewById(R.id.av1);
        average5Text = view.findViewById(R.id.av5);
        average10Text = view.findViewById(R.id.av10);
        average20Text = view.findViewById(R.id.av20);

        // chart containers and charts
        brokerContainer = view.findViewById(R.id.chart_container_broker);
        foreignContainer = view.findViewById(R.id.chart_container_foreign);

        brokerChart = view.findViewById(R.id.stockchart_broker);
        foreignChart = view.findViewById(R.id.stockchart_foreign);

        // container charts
        brokerContainer = view.findViewById(R.id.chart_container_broker);
        foreignContainer = view.findViewById(R.id.chart_container_foreign);

        brokerProgress = view.findViewById(R.id.progressBar_broker);
        foreignProgress = view.findViewById(R.id.progressBar_foreign);

        brokerContainer.setVisibility(View.VISIBLE);
        foreignContainer.setVisibility(View.VISIBLE);

        brokerChart.setVisibility(View.VISIBLE);
        foreignChart.setVisibility(View.VISIBLE);

        brokerProgress.setVisibility(View.VISIBLE);
        foreignProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Splits a string into groups of chunkSize characters joined by separator, with no separator
     * before the first group. For example, "0930" with ":" and 2 gives "09:30", and "12345" gives
     * "12:34:5" because the last group keeps what is left. An empty string returns "". chunkSize
     * must be positive, since it divides the length and moves the index forward.
     */
    private String chunkWithSeparator(String str, String separator, int chunkSize) {

        // the new string
        StringBuilder s = new StringBuilder(str.length() + str.length() / chunkSize * separator.length() + 1);

        int index = 0;
        String sep = "";
        while (index < str.length()) {
            // insert the separator
            s.append(sep);
            // The separator is empty only on the first pass, so it goes between groups and never
            // in front.
            sep = separator;

            // insert the chunk
            s.append(str.substring(index, Math.min(index + chunkSize, str.length())));
            index += chunkSize;
        }
        return s.toString();
    }

    /**
     * Turns the response text into rows and stores them in the cache for `period`, then redraws.
     * It does nothing when the fragment is not visible, so in that case nothing is cached and a
     * later fetch requests the rows again.
     */
    private void parseResponse(String response) {
        if (!isVisible()) {
            return;
        }

        // Accepts CRLF, LF or CR line endings.
        String[] lines = response.split("\\r\\n|\\n|\\r");

        AppLogger.debug(logTag, "Total line: " + lines.length);

        // The first line is skipped as a header, so at least one data line is needed after it.
        if (lines.length < 2) {
            return;
        }

        ArrayList<HargaSahamObject> data = new ArrayList<>();

        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            // Commas with any surrounding spaces separate the fields. Each row needs at least 13
            // fields, and fields 2 to 6, 10 and 12 must parse as numbers; otherwise an exception
            // ends parsing and nothing is cached.
            String lineItems[] = line.split("\\s*,\\s*");
            String time = lineItems[0];
            String date = lineItems[1];
            double open = Double.parseDouble(lineItems[2]);
            double high = Double.parseDouble(lineItems[3]);
            double low = Double.parseDouble(lineItems[4]);
            double closed = Double.parseDouble(lineItems[5]);
            double volume = Double.parseDouble(lineItems[6]);
            // Only fields 10 and 12 feed the charts, as net top-broker and net foreign values; the
            // fields in between are not read.
            double netTopBroker = Double.parseDouble(lineItems[10]);
            double netForeign = Double.parseDouble(lineItems[12]);

            HargaSahamObject harga = new HargaSahamObject(time, date, open, high, low, closed, volume);
            harga.setNet_top_broker(netTopBroker);
            harga.setNet_foreign(netForeign);
            data.add(harga);
        }

        // The matching cache is chosen from the current period; onSuccess has already checked that
        // it equals the period the request was sent for.
        if (period == ChartPeriod.WEEKLY) {
            weeklyData = data;
        } else if (period == ChartPeriod.DAILY) {
            dailyData = data;
        } else if (period == ChartPeriod.HOURLY) {
            hourlyData = data;
        } else if (period == ChartPeriod.M15) {
            min15Data = data;
        } else if (period == ChartPeriod.M5) {
            min5Data = data;
        }

        brokerChart.setVisibility(View.VISIBLE);
        foreignChart.setVisibility(View.VISIBLE);
        brokerProgress.setVisibility(View.GONE);
        foreignProgress.setVisibility(View.GONE);

        updateChartData();
    }

    /**
     * Highlights the selected period's button in the light color and the other four in dark, and
     * writes the same caption over both charts. It then fetches chart data when the feature is on
     * and queues updateSummary on the UI thread. Any value other than the first four periods falls
     * to the five-minute case.
     */
    private void updatePeriodButtons() {
        String textValue = "Periode (week)";
        if (period == ChartPeriod.WEEKLY) {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            textValue = "Periode (week)";
            periodBrokerText.setText(textValue);
            periodForeignText.setText(textValue);

        } else if (period == ChartPeriod.DAILY) {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            textValue = "Periode (day)";
            periodBrokerText.setText(textValue);
            periodForeignText.setText(textValue);

        } else if (period == ChartPeriod.HOURLY) {
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            textValue = "Periode (hour)";
            periodBrokerText.setText(textValue);
            periodForeignText.setText(textValue);

        } else if (period == ChartPeriod.M15) {
            textValue = "Periode (x 15 min)";
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            periodBrokerText.setText(textValue);
            periodForeignText.setText(textValue);

        } else {
            textValue = "Periode (x 5 min)";
            // 5 Mins
            weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
            min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
            periodBrokerText.setText(textValue);
            periodForeignText.setText(textValue);
        }

        if (featureEnabled) {
            fetchData();
        }

        // Posting through runOnUiThread queues the summary after the current UI work; the grid is
        // filled whether or not the chart feature is on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSummary();
            }
        });
    }

    /**
     * Fills the eight status cells from `data` for the current period. Each array item is a string
     * split on ";" whose second and third fields give the value and status. Broker items fill the
     * value cells and foreign items the average cells; only the first four items are shown.
     */
    private void updateSummary() {
        if (!isVisible()) {
            return;
        }

        try {
            JSONArray jbroker = null, jforeign = null;

            if (period == ChartPeriod.WEEKLY) {
                jbroker = new JSONArray(data.getBroker_1w());
                jforeign = new JSONArray(data.getForeign_1w());
            } else if (period == ChartPeriod.DAILY) {
                jbroker = new JSONArray(data.getBroker_1d());
                jforeign = new JSONArray(data.getForeign_1d());
            } else if (period == ChartPeriod.HOURLY) {
                jbroker = new JSONArray(data.getBroker_1h());
                jforeign = new JSONArray(data.getForeign_1h());
            } else if (period == ChartPeriod.M5) {
                jbroker = new JSONArray(data.getBroker_5());
                jforeign = new JSONArray(data.getForeign_5());
            } else if (period == ChartPeriod.M15) {
                jbroker = new JSONArray(data.getBroker_15());
                jforeign = new JSONArray(data.getForeign_15());
            }

            // Color lookup: index 0 for accumulation, 1 for distribution, 2 for any other status.
            int[] color = {ContextCompat.getColor(getActivity(), R.color.green_up), ContextCompat.getColor(getActivity(), R.color.red_down), ContextCompat.getColor(getActivity(), R.color.yellow_stay)};

            TextView valueText;
            TextView averageText;
            String text;
            String[] textData;

            if (jbroker != null) {
                if (jbroker.length() > 0) {
                    for (int i = 0; i < jbroker.length(); i++) {
                        text = jbroker.getString(i);
                        textData = text.split(";");
                        String periode = textData[0];
                        String valueBroker = textData[1];
                        String statusBroker = textData[2];
                        String averageBroker = textData[3];

                        // The status is compared in upper case, so "accumulation" also matches;
                        // any other text, including an empty one, gets the third color.
                        int backColor = statusBroker.toUpperCase().equals("ACCUMULATION") ? color[0] : statusBroker.toUpperCase().equals("DISTRIBUTION") ? color[1] : color[2];

                        // Items 0 to 3 map to the 1, 5, 10 and 20 cells in order; items past the
                        // fourth are read but not shown.
                        switch (i) {
                            case 0:
                                valueText = value1Text;
                                valueText.setText(valueBroker + "\n" + statusBroker);
                                valueText.setBackgroundColor(backColor);
                                break;
                            case 1:
                                valueText = value5Text;
                                valueText.setText(valueBroker + "\n" + statusBroker);
                                valueText.setBackgroundColor(backColor);
                                break;
                            case 2:
                                valueText = value10Text;
                                valueText.setText(valueBroker + "\n" + statusBroker);
                                valueText.setBackgroundColor(backColor);
                                break;
                            case 3:
                                valueText = value20Text;
                                valueText.setText(valueBroker + "\n" + statusBroker);
                                valueText.setBackgroundColor(backColor);
                                break;
                        }
                    }
                }
            }

            if (jforeign != null) {
                if (jforeign.length() > 0) {
                    for (int i = 0; i < jforeign.length(); i++) {
                        text = jforeign.getString(i);
                        textData = text.split(";");
                        String periode = textData[0];
                        String value = textData[1];
                        String status = textData[2];
                        String average = textData[3];

                        int backColor = status.toUpperCase().equals("ACCUMULATION") ? color[0] : status.toUpperCase().equals("DISTRIBUTION") ? color[1] : color[2];

                        switch (i) {
                            case 0:
                                averageText = average1Text;
                                averageText.setText(value + "\n" + status);
                                averageText.setBackgroundColor(backColor);
                                break;
                            case 1:
                                averageText = average5Text;
                                averageText.setText(value + "\n" + status);
                                averageText.setBackgroundColor(backColor);
                                break;
                            case 2:
                                averageText = average10Text;
                                averageText.setText(value + "\n" + status);
                                averageText.setBackgroundColor(backColor);
                                break;
                            case 3:
                                averageText = average20Text;
                                averageText.setText(value + "\n" + status);
                                averageText.setBackgroundColor(backColor);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(logTag, e.getMessage());
        }
    }

    @Override
    public void refresh() {
        AppLogger.debug(logTag, "onShowedFragment");

        dailyData = container.getPriceHistory();

        // update chart
        updateChartData();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // `data` is normally set in onCreate from the host; the saved bundle is read only when
        // that left it null.
        if (data == null) {
            data = savedInstanceState.getParcelable("data");
        }

        container = (ActivityMarketDetailContainer) getActivity();
        bindViews(rootView);

        // The first load goes through updatePeriodButtons, which styles the buttons for the
        // default DAILY period and then fetches the data.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // get data
                updatePeriodButtons();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == weeklyButton) {
            period = ChartPeriod.WEEKLY;
        } else if (v == dailyButton) {
            period = ChartPeriod.DAILY;
        } else if (v == hourlyButton) {
            period = ChartPeriod.HOURLY;
        } else if (v == min15Button) {
            period = ChartPeriod.M15;
        } else if (v == min5Button) {
            period = ChartPeriod.M5;
        }

        updatePeriodButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the caches, `period` and `data` across configuration changes,
        // so they are not fetched again.
        setRetainInstance(true);
        AppLogger.debug(logTag, "onCreate");

        setHasOptionsMenu(true);

        container = (ActivityMarketDetailContainer) getActivity();
        data = container.getStockData();

        // Premium status is read once here; when false, charts are never drawn, but the summary
        // grid still updates.
        featureEnabled = CommonUtils.isPremiumUser(getActivity());
        context = AppController.getInstance().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_bandarmology, container, false);
        ButterKnife.bind(this, view);
        // Kept so onActivityCreated can bind views after the activity exists.
        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new marker on each resume; styleBrokerChart then reuses it instead of building
        // another.
        mv = new SimpleMarkerView(context, R.layout.custom_marker_view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onActivityCreated.
        outState.putParcelable("data", data);
    }

    /**
     * Replaces the stock shown. The summary is redrawn from the new object before the caches are
     * cleared. With every cache null, fetchData is certain to request the current period's rows
     * for the new stock.
     */
    public void setData(BloombergDataObject data) {
        this.data = data;
        updateSummary();
        this.weeklyData = null;
        this.dailyData = null;
        this.hourlyData = null;
        this.min15Data = null;
        this.min5Data = null;
        fetchData();
    }

    /**
     * Time frames that select the cache, endpoint, period seconds, label format and summary
     * arrays; declaration order is not used.
     */
    private enum ChartPeriod {
        HOURLY, DAILY, M15, M5, WEEKLY
    }

}
