/*
 * Shows a candlestick chart for one index with volume bars and six moving-average lines, and lets
 * the user switch the bar period with tabs and turn each average on or off. A tab click or the
 * delayed first load fetches comma-separated rows over HTTP, or reuses a cached response for that
 * period. parseAndDraw turns the rows into the shared prices list, and drawGraph3 builds candles,
 * averages, volume bars and x labels from it. After each draw, toggleMovingAverages applies the
 * showMA flags to the new line sets. The header colours follow the sign of the one-day change, and
 * requests still running are cancelled by tag in onStop.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;
import com.dalriro.jsxpro.viewutils.DetailMarkerView;
import com.dalriro.jsxpro.viewutils.StringAxisFormatter;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the period tabs and its own checked-change listener for the
 * moving-average check boxes, so both callbacks tell sources apart by view identity or id.
 */
public class ActivityIndexChart extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Resets all seven period tabs to the default background, then marks the one matching
     * selectedTab; it runs after every draw so the highlight follows the data on screen.
     */
    private void highlightSelectedPeriod() {
        tab1h.setBackgroundResource(R.color.material_blue_grey_950);
        tab1d.setBackgroundResource(R.color.material_blue_grey_950);
        tab15m.setBackgroundResource(R.color.material_blue_grey_950);
        tab5m.setBackgroundResource(R.color.material_blue_grey_950);
        tab1m.setBackgroundResource(R.color.material_blue_grey_950);
        tab1w.setBackgroundResource(R.color.material_blue_grey_950);
        tab1mo.setBackgroundResource(R.color.material_blue_grey_950);
        TextView periodLayout = null;
        if (selectedTab == dailyTabId) {
            periodLayout = tab1d;
        } else if (selectedTab == hourlyTabId) {
            periodLayout = tab1h;
        } else if (selectedTab == fifteenMinTabId) {
            periodLayout = tab15m;
        } else if (selectedTab == fiveMinTabId) {
            periodLayout = tab5m;
        } else if (selectedTab == oneMinTabId) {
            periodLayout = tab1m;
        } else if (selectedTab == weeklyTabId) {
            periodLayout = tab1w;
        } else if (selectedTab == monthlyTabId) {
            periodLayout = tab1mo;
        } else {
            // An id that matches no tab leaves every tab in the default colour rather than
            // dereferencing a null view.
            return;
        }
        periodLayout.setBackgroundResource(R.color.grey_trx_item);
    }

    private CombinedChart chart;
    private String logTag = "ActivityIndexChart";
    private ProgressDialog progressDialog = null;
    /**
     * Parsed rows of the current response, one per x index; parseAndDraw clears and refills it,
     * and drawGraph3 reads it.
     */
    private ArrayList<HargaSahamObject> prices = new ArrayList<>();
    /**
     * Representation of the x-axis.
     */
    private XAxis xAxis;
    /**
     * The index being shown
     */
    private IndexDataObject indexData;

    private TextView codeText;
    private TextView nameText;
    private TextView priceText;
    private TextView priceDeltaText;
    private RelativeLayout topContainer;
    private LinearLayout toggleContainer;
    private Toolbar mToolbar;

    /**
     * Tab ids only need to be distinct; they are compared against selectedTab and are never sent
     * to the server.
     */
    private int dailyTabId = 1;
    private int hourlyTabId = 2;
    private int fifteenMinTabId = 4;
    private int fiveMinTabId = 5;
    private int oneMinTabId = 6;
    private int weeklyTabId = 7;
    private int monthlyTabId = 8;
    /**
     * Starts on the daily tab, so the delayed load in onCreate requests the 86400-second period.
     */
    private int selectedTab = dailyTabId;

    private TextView tab1d;
    private TextView tab1h;
    private TextView tab15m;
    private TextView tab5m;
    private TextView tab1m;
    private TextView tab1w;
    private TextView tab1mo;
    /**
     * X-axis labels indexed by entry x, rebuilt on each draw and handed to StringAxisFormatter.
     */
    private String[] datax;

    private DetailMarkerView mv;
    /**
     * Kept as fields so toggleMovingAverages can change visibility later without rebuilding the
     * chart data.
     */
    private LineDataSet setMA5;
    private LineDataSet setMA10;
    private LineDataSet setMA20;
    private LineDataSet setMA50;
    private LineDataSet setMA100;
    private LineDataSet setMA200;
    private CheckBox ckMA5;
    private CheckBox ckMA10;
    private CheckBox ckMA20;
    private CheckBox ckMA50;
    private CheckBox ckMA100;
    private CheckBox ckMA200;
    /**
     * Wanted visibility per average; bindToggles turns all but MA5 off for non-premium users, and
     * onCheckedChanged updates them.
     */
    private boolean showMA5 = true;
    private boolean showMA10 = true;
    private boolean showMA20 = true;
    private boolean showMA50 = true;
    private boolean showMA100 = true;
    private boolean showMA200 = true;
    /**
     * Raw response text cached per period, so switching back to a period already loaded redraws
     * without a request; these live only as long as the activity does.
     */
    private String dailyData;
    private String weeklyData;
    private String monthlyData;
    private String thirtyMinData;
    private String oneMinData;
    private String fiveMinData;
    private String fifteenMinData;
    /**
     * Created with the activity, so the posted first load runs on the thread that built it, the UI
     * thread.
     */
    private Handler handler = new Handler();
    private boolean isPremium = false;

    /**
     * Builds the whole chart from prices in a single pass: each index i gets one candle, one
     * volume bar, one x label and one point on each of the six averages, all at x = i. The chart
     * is then scrolled and zoomed toward the newest bars, and current visibility is reapplied.
     */
    private void drawGraph3() {
        // Re-applies axis, legend and marker setup before new data is attached.
        setupChart();
        ArrayList yVals = new ArrayList();
        AppLogger.debug(logTag, "drawGraph() ===> total hargaSahamObjects.size(): " + prices.size());

        // deklarasi dulu semua
        final ArrayList<Entry> yValsMA5 = new ArrayList<>();
        final ArrayList<Entry> yValsMA10 = new ArrayList<>();
        final ArrayList<Entry> yValsMA20 = new ArrayList<>();
        final ArrayList<Entry> yValsMA50 = new ArrayList<>();
        final ArrayList<Entry> yValsMA100 = new ArrayList<>();
        final ArrayList<Entry> yValsMA200 = new ArrayList<>();
        final ArrayList<BarEntry> barEntries = new ArrayList<>();
        // Largest volume seen; it starts at 0, so it stays 0 only when no row has a positive
        // volume.
        float mx = 0;
        datax = new String[prices.size()];

        // looping buat dapetin yVals
        for (int i = 0; i < prices.size(); i++) {
            final HargaSahamObject hargaSahamObject = prices.get(i);
            float highVal = (float) hargaSahamObject.getHigh();
            float lowVal = (float) hargaSahamObject.getLow();
            float openVal = (float) hargaSahamObject.getOpen();
            float closePriceVal = (float) hargaSahamObject.getClose();
            if (mx < (float) hargaSahamObject.getVolume()) {
                mx = (float) hargaSahamObject.getVolume();
            }

            // The x value is the list index, not a time, which is why the labels come from datax
            // through a formatter.
            final CandleEntry candleEntry = new CandleEntry(
                    i,
                    highVal,
                    lowVal,
                    openVal,
                    closePriceVal
            );
            // Keeps the source row on the entry so that code receiving the entry, such as the
            // marker, can reach the whole row.
            candleEntry.setData(hargaSahamObject);
            yVals.add(candleEntry);

            final BarEntry barEntry = new BarEntry(i, (float) hargaSahamObject.getVolume());
            barEntry.setData(hargaSahamObject);
            barEntries.add(i, barEntry);

            // Labels default to the first four characters of the time split in pairs, e.g. "0930"
            // becomes "09:30". Daily, weekly and monthly tabs use the date in pairs instead, e.g.
            // "123456" becomes "12/34/56".
            String newDate = insertSeparators(hargaSahamObject.getTime().substring(0, 4), ":", 2);
            if (selectedTab == dailyTabId || selectedTab == monthlyTabId || selectedTab == weeklyTabId) {
                newDate = insertSeparators(hargaSahamObject.getDate(), "/", 2);
            }
            datax[i] = newDate;

            // Before a full window exists, the average covers every close so far. For closes 10,
            // 12, 14, 16, 18, 20: at i=2 MA5 = (10+12+14)/3 = 12, and at i=5 MA5 =
            // (12+14+16+18+20)/5 = 16.
            if (i < 5) {
                double sum = 0.0d;
                for (int y = i; y >= 0; y--) {
                    sum += prices.get(y).getClose();
                }
                final double avgMA5 = sum / (i + 1.0);
                yValsMA5.add(new Entry(i, (float) avgMA5, "MA5\n" + newDate));
            } else {
                double sum = 0;
                for (int y = i; y > i - 5; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA5 = sum / 5;
                yValsMA5.add(new Entry(i, (float) avgMA5, "MA5\n" + newDate));
            }

            // The same rule holds for each longer window: the divisor is i+1 until i reaches the
            // window size, then it is the window size. With fewer than 200 rows, MA200 is
            // therefore the running mean of all closes.
            if (i < 10) {
                double sum = 0;
                for (int y = i; y >= 0; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA10 = sum / (i + 1.0);
                yValsMA10.add(new Entry(i, (float) avgMA10, "MA10\n" + newDate));
            } else {
                double sum = 0;
                for (int y = i; y > i - 10; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA10 = sum / 10;
                yValsMA10.add(new Entry(i, (float) avgMA10, "MA10\n" + newDate));
            }

            if (i < 20) {
                double sum = 0.0d;
                for (int y = i; y >= 0; y--) {
                    sum += prices.get(y).getClose();
                }
                final double avgMA20 = sum / (i + 1.0);
                yValsMA20.add(new Entry(i, (float) avgMA20, "MA20\n" + newDate));
            } else {
                double sum = 0;
                for (int y = i; y > i - 20; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA20 = sum / 20;
                yValsMA20.add(new Entry(i, (float) avgMA20, "MA20\n" + newDate));
            }

            if (i < 50) {
                double sum = 0;
                for (int y = i; y >= 0; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA50 = sum / (i + 1.0);
                yValsMA50.add(new Entry(i, (float) avgMA50, "MA50\n" + newDate));
            } else {
                double sum = 0;
                for (int y = i; y > i - 50; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA50 = sum / 50;
                yValsMA50.add(new Entry(i, (float) avgMA50, "MA50\n" + newDate));
            }

            if (i < 100) {
                double sum = 0.0d;
                for (int y = i; y >= 0; y--) {
                    sum += prices.get(y).getClose();
                }
                final double avgMA100 = sum / (i + 1.0);
                yValsMA100.add(new Entry(i, (float) avgMA100, "MA100\n" + newDate));
            } else {
                double sum = 0d;
                for (int y = i; y > i - 100; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA100 = sum / 100;
                yValsMA100.add(new Entry(i, (float) avgMA100, "MA100\n" + newDate));
            }

            if (i < 200) {
                double sum = 0.0d;
                for (int y = i; y >= 0; y--) {
                    sum += prices.get(y).getClose();
                }
                final double avgMA200 = sum / (i + 1.0);
                yValsMA200.add(new Entry(i, (float) avgMA200, "MA200\n" + newDate));
            } else {
                double sum = 0d;
                for (int y = i; y > i - 200; y--) {
                    sum += prices.get(y).getClose();
                }
                double avgMA200 = sum / 200;
                yValsMA200.add(new Entry(i, (float) avgMA200, "MA200\n" + newDate));
            }
        }

        // bikin unsur-unsur graf nya buat ditampilin
        final CandleDataSet candleDataSet = new CandleDataSet(yVals, "Candle");
        // Values are hidden on candles, averages and bars; exact numbers come from the marker view
        // when an entry is touched.
        candleDataSet.setDrawValues(false);
        candleDataSet.setDrawIcons(false);
        // Candles and all six averages share the right axis, so the averages are drawn in price
        // units over the candles.
        candleDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        candleDataSet.setDecreasingColor(ContextCompat.getColor(this, R.color.red_down));
        candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setIncreasingColor(ContextCompat.getColor(this, R.color.green_up));
        candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        // Wicks take the body colour; the neutral colour is used when open equals close.
        candleDataSet.setShadowColorSameAsCandle(true);
        candleDataSet.setNeutralColor(ContextCompat.getColor(this, R.color.yellow_stay));
        final CandleData candleData = new CandleData(candleDataSet);
        final CombinedData combinedData = new CombinedData();
        combinedData.setData(candleData);
        // The combined data holds candles, the line set of averages, and the volume bars added
        // below.
        combinedData.setData(buildMovingAverageData(yValsMA5, yValsMA10, yValsMA20, yValsMA50, yValsMA100, yValsMA200));

        final BarDataSet barDataSet = new BarDataSet(barEntries, "Volume");
        barDataSet.setDrawValues(false);
        // Volume is bound to the left axis, which setupChart disables, so bars scale to their own
        // range without labels or distorting the price axis.
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(ContextCompat.getColor(this, R.color.barcolor));
        final BarData barData = new BarData(barDataSet);
        combinedData.setData(barData);

        // Pins the volume axis to zero so bars rise from a common baseline; when every volume is
        // zero the minimum is left alone.
        if (mx != 0) {
            chart.getAxisLeft().setAxisMinimum(0);
        }
        // Data must be set before moving or zooming, since the viewport range comes from the data
        // bounds.
        chart.setData(combinedData);
        AppLogger.debug(logTag, "mChart.getHighestVisibleX(): " + chart.getHighestVisibleX());
        // Scrolls so that the left edge of the view sits about 30 bars before the last index,
        // putting the newest bars in view.
        chart.moveViewToX(prices.size() - 30);
        chart.animateX(1000);
        chart.setAutoScaleMinMaxEnabled(true);
        // Zooms the x axis by a factor of 10 and leaves the y scale unchanged, so roughly a tenth
        // of the bars fill the screen at once.
        chart.zoom(10, 1, 1, 1);
        AppLogger.debug(logTag, "datax : " + datax.length);
        // The formatter gets the array filled above, one label for each candle index.
        chart.getXAxis().setValueFormatter(new StringAxisFormatter(datax));
        // Half a unit of padding on each side keeps the first and last candles from being clipped
        // at the chart edge.
        chart.getXAxis().setAxisMinimum(candleData.getXMin() - 0.5f);
        chart.getXAxis().setAxisMaximum(candleData.getXMax() + 0.5f);
        chart.notifyDataSetChanged();
        // New LineDataSets start visible, so the user's toggle state has to be applied again after
        // each rebuild.
        toggleMovingAverages();
    }

    /**
     * Fills the code, name, close and one-day change, and colours the header, toggles, toolbar and
     * status bar by the sign of that change; it does nothing when no index arrived in the intent.
     */
    private void updateHeader() {
        if (indexData == null) {
            return;
        }

        codeText.setText(indexData.getCode());
        nameText.setText("" + indexData.getName());
        priceText.setText(CommonUtils.formatTwoDecimals(indexData.getClose()));
        String change = CommonUtils.formatTwoDecimals(indexData.getPriceChange1Day());
        String percent = CommonUtils.formatTwoDecimals(indexData.getPercentChange1Day());
        int color;
        String deltaAndPercent;
        int darkerColor;
        // Negative change uses red, positive uses green with a "+" before both the change and the
        // percent, and zero uses yellow. For a change of +5 and a percent of +0.4, the text is "+"
        // and the change, then " (+" and the percent, then "%)".
        if (indexData.getPriceChange1Day() < 0) {
            deltaAndPercent = change + " (" + percent + "%)";
            color = R.color.red_down;
            topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
            darkerColor = R.color.red_down_dark;
            toggleContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
        } else if (indexData.getPriceChange1Day() > 0) {
            deltaAndPercent = "+" + change + " (+" + percent + "%)";
            color = R.color.green_up;
            topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
            darkerColor = R.color.green_up_dark;
            toggleContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
        } else {
            deltaAndPercent = change + " (" + percent + "%)";
            color = R.color.yellow_stay;
            topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
            darkerColor = R.color.yellow_stay_dark;
            toggleContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
        }
        // The status bar takes the darker shade of the same colour family.
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, darkerColor));
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, color));
        priceDeltaText.setText(deltaAndPercent);
    }

    /**
     * Builds one cubic line set per average list, each bound to the right axis with circles and
     * values off, and stores it in the matching field; a null list leaves its field unchanged and
     * adds no set.
     */
    private LineData buildMovingAverageData(ArrayList<Entry> yValsMA5, ArrayList<Entry> yValsMA10, ArrayList<Entry> yValsMA20,
                                            ArrayList<Entry> yValsMA50, ArrayList<Entry> yValsMA100, ArrayList<Entry> yValsMA200) {
        final LineData lineData = new LineData();

        if (yValsMA5 != null) {
            setMA5 = new LineDataSet(yValsMA5, "MA5");
            setMA5.setColor(ContextCompat.getColor(this, R.color.red_down));
            setMA5.setDrawCircles(false);
            setMA5.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setMA5.setDrawValues(false);
            // Only MA5 has its horizontal highlight line explicitly enabled.
            setMA5.setDrawHorizontalHighlightIndicator(true);
            setMA5.setAxisDependency(YAxis.AxisDependency.RIGHT);
            lineData.addDataSet(setMA5);
        }

        if (yValsMA10 != null) {
            setMA10 = new LineDataSet(yValsMA10, "MA10");
            setMA10.setColor(Color.BLUE);
            setMA10.setDrawCircles(false);
            setMA10.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setMA10.setDrawValues(false);
            setMA10.setAxisDependency(YAxis.AxisDependency.RIGHT);
            lineData.addDataSet(setMA10);
        }

        if (yValsMA20 != null) {
            setMA20 = new LineDataSet(yValsMA20, "MA20");
            setMA20.setColor(ContextCompat.getColor(this, R.color.white_title));
            setMA20.setDrawCircles(false);
            setMA20.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setMA20.setAxisDependency(YAxis.AxisDependency.RIGHT);
            setMA20.setDrawValues(false);
            lineData.addDataSet(setMA20);
        }

        if (yValsMA50 != null) {
            setMA50 = new LineDataSet(yValsMA50, "MA50");
            setMA50.setColor(ContextCompat.getColor(this, R.color.yellow_stay));
            setMA50.setDrawCircles(false);
            setMA50.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setMA50.setAxisDependency(YAxis.AxisDependency.RIGHT);
            setMA50.setDrawValues(false);
            lineData.addDataSet(setMA50);
        }

        if (yValsMA100 != null) {
            setMA100 = new LineDataSet(yValsMA100, "MA100");
            setMA100.setColor(Color.CYAN);
            setMA100.setDrawCircles(false);
            setMA100.setAxisDependency(YAxis.AxisDependency.RIGHT);
            setMA100.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setMA100.setDrawValues(false);
            lineData.addDataSet(setMA100);
        }

        if (yValsMA200 != null) {
            setMA200 = new LineDataSet(yValsMA200, "MA200");
            setMA200.setColor(Color.MAGENTA);
            setMA200.setDrawCircles(false);
            setMA200.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setMA200.setAxisDependency(YAxis.AxisDependency.RIGHT);
            setMA200.setDrawValues(false);
            lineData.addDataSet(setMA200);
        }

        return lineData;
    }

    /**
     * Loads daily, weekly or 30-day bars, the periods in seconds being 86400, 604800 and 2592000.
     * A cached response for the period is drawn at once; otherwise the server is queried and a
     * success is cached and drawn. Any other period skips the cache and is always fetched.
     */
    private void loadDailyChart(final int period) {
        switch (period) {
            case 86400:
                if (dailyData != null) {
                    parseAndDraw(dailyData);
                    return;
                }
                break;

            case 604800:
                if (weeklyData != null) {
                    parseAndDraw(weeklyData);
                    return;
                }
                break;

            case 2592000:
                if (monthlyData != null) {
                    parseAndDraw(monthlyData);
                    return;
                }
                break;
        }

        // The query is built from AppConstants values, the device id, the index code and the
        // period, and asks for up to 500 rows.
        String url = AppConstants.emptyText + "/daily/?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&email=" + AppConstants.loginEmail;
        url += "&machine_id=" + CommonUtils.getDefaultImei(this);
        url += "&code=" + indexData.getCode();
        url += "&period=" + period;
        url += "&lastvalid=0";
        url += "&size=500";
        url += "&lastdate=000000";
        url += "&lasttime=000000";
        // The dialog is cancelled in both callbacks, so it closes whether the request succeeds or
        // fails.
        progressDialog = UiHelper.showProgressDialog(ActivityIndexChart.this, "Loading harga saham...");
        AppLogger.debug(logTag, "/daily/ code=" + indexData.getCode() + " period=" + period);

        // Requests are tagged with logTag so onStop can cancel them all at once.
        OkhttpUtils.getInstance2(ActivityIndexChart.this).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object response) {
                String data = (String) response;
                AppLogger.debug(logTag, "Hasil volley: " + data);
                // Stores the raw text under its period before drawing, so later visits to this tab
                // reuse it.
                switch (period) {
                    case 86400:
                        dailyData = data;
                        break;

                    case 604800:
                        weeklyData = data;
                        break;

                    case 2592000:
                        monthlyData = data;
                        break;
                }

                parseAndDraw(data);
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Object error) {
                // On failure the chart keeps whatever it showed before.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Loads 3600-second bars; unlike the other loaders it has no cache, so every visit to the
     * hourly tab makes a new request.
     */
    private void loadHourlyChart() {
        String url = AppConstants.emptyText + "/hourly/?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&email=" + AppConstants.loginEmail;
        url += "&machine_id=" + AppConstants.clientKey;
        url += "&code=" + indexData.getCode();
        url += "&period=" + 3600;
        url += "&lastvalid=0";
        url += "&size=500";
        url += "&lastdate=000000";
        url += "&lasttime=000000";
        progressDialog = UiHelper.showProgressDialog(ActivityIndexChart.this, "Loading harga saham...");
        AppLogger.debug(logTag, "/hourly/ code=" + indexData.getCode() + " period=" + 3600);

        OkhttpUtils.getInstance2(ActivityIndexChart.this).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object response) {
                String data = (String) response;
                AppLogger.debug(logTag, "Hasil volley: " + data);
                parseAndDraw(data);
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Object error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Same cache-then-fetch flow as loadDailyChart for minute periods of 60, 300, 900 and 1800
     * seconds, with one cache field per period.
     */
    private void loadMinutelyChart(final int period) {
        switch (period) {
            case 60:
                if (oneMinData != null) {
                    parseAndDraw(oneMinData);
                    return;
                }
                break;
            case 300:
                if (fiveMinData != null) {
                    parseAndDraw(fiveMinData);
                    return;
                }
                break;
            case 900:
                if (fifteenMinData != null) {
                    parseAndDraw(fifteenMinData);
                    return;
                }
                break;
            case 1800:
                if (thirtyMinData != null) {
                    parseAndDraw(thirtyMinData);
                    return;
                }
                break;
        }
        // The request differs from the daily one only in its path and the period sent.
        String url = AppConstants.emptyText + "/minutely/?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&email=" + AppConstants.loginEmail;
        url += "&machine_id=" + AppConstants.clientKey;
        url += "&code=" + indexData.getCode();
        url += "&period=" + period;
        url += "&lastvalid=0";
        url += "&size=500";
        url += "&lastdate=000000";
        url += "&lasttime=000000";
        progressDialog = UiHelper.showProgressDialog(ActivityIndexChart.this, "Loading...");
        AppLogger.debug(logTag, "/minutely/ code=" + indexData.getCode() + " period=" + period);

        OkhttpUtils.getInstance2(ActivityIndexChart.this).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object response) {
                String data = (String) response;
                // Caches by period before drawing, exactly as the daily loader does.
                switch (period) {
                    case 60:
                        oneMinData = data;
                        break;
                    case 300:
                        fiveMinData = data;
                        break;
                    case 900:
                        fifteenMinData = data;
                        break;
                    case 1800:
                        thirtyMinData = data;
                        break;
                }

                parseAndDraw(data);
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Object error) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Binds the views and tab listeners, reads the index passed in the intent, fills the header,
     * sets up the toggles, and schedules the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candle_chart);
        ButterKnife.bind(this);
        setupToolbar();

        codeText = (TextView) findViewById(R.id.code);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.price);
        priceDeltaText = (TextView) findViewById(R.id.price_delta);
        topContainer = (RelativeLayout) findViewById(R.id.top_container);
        tab1d = (TextView) findViewById(R.id.bt1d);
        tab1h = (TextView) findViewById(R.id.bt1h);
        tab1d.setOnClickListener(this);
        tab1h.setOnClickListener(this);
        tab15m = (TextView) findViewById(R.id.bt15m);
        tab15m.setOnClickListener(this);
        tab5m = (TextView) findViewById(R.id.bt5m);
        tab5m.setOnClickListener(this);
        tab1m = (TextView) findViewById(R.id.bt1m);
        tab1m.setOnClickListener(this);
        tab1mo = (TextView) findViewById(R.id.bt1mo);
        tab1mo.setOnClickListener(this);
        tab1w = (TextView) findViewById(R.id.bt1w);
        tab1w.setOnClickListener(this);
        chart = (CombinedChart) findViewById(R.id.stock_chart);

        // Expects a Serializable IndexDataObject under "data"; the loaders read its code, so the
        // chart cannot load without it.
        indexData = (IndexDataObject) getIntent().getExtras().getSerializable("data");
        isPremium = CommonUtils.isPremiumUser(this);
        toggleContainer = (LinearLayout) findViewById(R.id.lin_toggle);

        // The premium flag is read before bindToggles, which depends on it to preset the check
        // boxes.
        updateHeader();
        bindToggles();

        // The first load is delayed 500 ms and chooses its loader from selectedTab, which is daily
        // at this point.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedTab == dailyTabId) {
                    loadDailyChart(86400);
                } else {
                    loadHourlyChart();
                }
            }
        }, 500);

        // Runs before the posted load, so axes, legend and marker are ready before any data comes
        // in.
        setupChart();
    }

    /**
     * Finds the six average check boxes and registers this activity as their listener.
     */
    private void bindToggles() {
        ckMA5 = (CheckBox) findViewById(R.id.toggle_ma5);
        ckMA5.setOnCheckedChangeListener(this);

        ckMA10 = (CheckBox) findViewById(R.id.toggle_ma10);
        ckMA20 = (CheckBox) findViewById(R.id.toggle_ma20);
        ckMA50 = (CheckBox) findViewById(R.id.toggle_ma50);
        ckMA100 = (CheckBox) findViewById(R.id.toggle_ma100);
        ckMA200 = (CheckBox) findViewById(R.id.toggle_ma200);

        // For non-premium users the five longer averages start unchecked and hidden; MA5 is the
        // only one left on.
        if (!isPremium) {
            ckMA10.setChecked(false);
            ckMA20.setChecked(false);
            ckMA50.setChecked(false);
            ckMA100.setChecked(false);
            ckMA200.setChecked(false);

            showMA10 = false;
            showMA20 = false;
            showMA50 = false;
            showMA100 = false;
            showMA200 = false;
        }

        // These listeners are attached after the reset, so setChecked(false) above does not call
        // onCheckedChanged and the premium dialog does not open.
        ckMA10.setOnCheckedChangeListener(this);
        ckMA20.setOnCheckedChangeListener(this);
        ckMA50.setOnCheckedChangeListener(this);
        ckMA100.setOnCheckedChangeListener(this);
        ckMA200.setOnCheckedChangeListener(this);
    }

    /**
     * Styles the chart with white labels, dashed grids and a bordered plot, and attaches the
     * marker view; it can run more than once, since the marker is created only the first time.
     */
    private void setupChart() {
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.WHITE);

        YAxis rightit = chart.getAxisRight();
        rightit.setLabelCount(6, false);
        rightit.enableGridDashedLine(10f, 10f, 0f);
        rightit.setDrawAxisLine(false);
        rightit.setTextColor(Color.WHITE);
        rightit.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        YAxis leftit = chart.getAxisLeft();
        // The left axis carries the volume bars and is hidden, so only the right-hand price axis
        // shows labels.
        leftit.setEnabled(false);

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        // -1 is the ARGB int for opaque white, matching the axis text.
        l.setTextColor(-1);
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(1f);
        if (mv == null) {
            mv = new DetailMarkerView(this, R.layout.custom_marker_view);
        }
        mv.setChartView(chart);
        chart.setMarker(mv);
    }

    /**
     * Installs the toolbar as the action bar with no title and an up arrow, which
     * onOptionsItemSelected handles.
     */
    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Splits sIn into chunks of n characters joined by s, e.g. ("0930", ":", 2) gives "09:30". A
     * final short chunk is kept, so ("12345", "/", 2) gives "12/34/5".
     */
    private String insertSeparators(String sIn, String s, int n) {
        // Only a starting capacity for the builder; the result length does not depend on it.
        int newLen = sIn.length() + s.length() * (sIn.length() / n) + 1;
        StringBuilder sb = new StringBuilder(newLen);
        String separator = "";
        // The separator is empty for the first chunk and set afterwards, so the output never
        // starts with s.
        for (int i = 0; i < sIn.length(); i += n) {
            sb.append(separator); //insert s
            sb.append(sIn.substring(i, Math.min(i + n, sIn.length())));
            separator = s;
        }
        return sb.toString();
    }

    /**
     * Parses CSV text into prices and redraws. The first row is skipped as a header, and each
     * later row must hold code, date, open, high, low, close and volume in that order.
     */
    private void parseAndDraw(String data) {
        // Clearing first keeps rows from the previous period out of the new chart.
        prices.clear();
        // Resets zoom and scroll, so the zoom set in drawGraph3 starts from the unzoomed view.
        fitChartScreen();

        // parse data
        final String[] rows = data.split("\\r\\n|\\n|\\r");
        // Any of CRLF, LF or CR ends a row; blank rows then fail parsing and are skipped.
        AppLogger.debug(logTag, "Total line: " + rows.length);
        for (int i = 1; i < rows.length; i++) {
            // Commas may have spaces around them; fields past the seventh are ignored.
            String[] values = rows[i].split("\\s*,\\s*");
            try {
                String code = values[0];
                String date = values[1];
                double open = Double.parseDouble(values[2]);
                double high = Double.parseDouble(values[3]);
                double low = Double.parseDouble(values[4]);
                double close = Double.parseDouble(values[5]);
                double totalVolume = Double.parseDouble(values[6]);

                HargaSahamObject saham = new HargaSahamObject(code, date, open, high, low, close,
                        totalVolume);
                prices.add(saham);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                // Rows with too few fields or a non-numeric value are logged and dropped, so one
                // bad row does not stop the rest from loading.
                AppLogger.debug(logTag, "Skipping malformed line " + i);
            }
        }

        // draw chart
        drawGraph3();
        // Runs after drawing so the highlighted tab matches the data now on screen.
        highlightSelectedPeriod();
    }

    /**
     * Resets zoom and scroll, and does nothing while the chart view is not yet bound.
     */
    private void fitChartScreen() {
        if (chart != null) {
            chart.fitScreen();
        }
    }

    /**
     * Copies each showMA flag to both the visibility and the highlighting of its line set, so a
     * hidden average cannot be picked by the marker, then redraws.
     */
    private void toggleMovingAverages() {
        AppLogger.debug(logTag, "togleMA");
        // nothing has been drawn yet
        if (chart == null || setMA5 == null) {
            return;
        }
        if (showMA5) {
            setMA5.setVisible(true);
            setMA5.setHighlightEnabled(true);
        } else {
            setMA5.setVisible(false);
            setMA5.setHighlightEnabled(false);
        }
        if (showMA10) {
            setMA10.setVisible(true);
            setMA10.setHighlightEnabled(true);
        } else {
            setMA10.setVisible(false);
            setMA10.setHighlightEnabled(false);
        }
        if (showMA20) {
            setMA20.setVisible(true);
            setMA20.setHighlightEnabled(true);
        } else {
            setMA20.setVisible(false);
            setMA20.setHighlightEnabled(false);
        }
        if (showMA50) {
            setMA50.setVisible(true);
            setMA50.setHighlightEnabled(true);
        } else {
            setMA50.setVisible(false);
            setMA50.setHighlightEnabled(false);
        }
        if (showMA100) {
            setMA100.setVisible(true);
            setMA100.setHighlightEnabled(true);
        } else {
            setMA100.setVisible(false);
            setMA100.setHighlightEnabled(false);
        }
        if (showMA200) {
            setMA200.setVisible(true);
            setMA200.setHighlightEnabled(true);
        } else {
            setMA200.setVisible(false);
            setMA200.setHighlightEnabled(false);
        }

        // Redraws with the new visibility without rebuilding any data.
        chart.invalidate();
    }

    /**
     * Updates one showMA flag from a check box and reapplies visibility to the chart.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLogger.debug(logTag, "CompoundButton: " + buttonView.toString());
        // Non-premium users may only change MA5; other boxes show the premium dialog and are
        // forced back to unchecked, and the flag is left as it was.
        if (!isPremium && buttonView.getId() != R.id.toggle_ma5) {
            UiHelper.showConfirmDialog(this, getString(R.string.premium_required), "Close", null);
            if (buttonView.isChecked()) {
                buttonView.setChecked(false);
            }
            return;
        }
        // The check box id selects which flag takes isChecked.
        switch (buttonView.getId()) {
            case R.id.toggle_ma5:
                showMA5 = isChecked;
                break;
            case R.id.toggle_ma10:
                showMA10 = isChecked;
                break;
            case R.id.toggle_ma20:
                showMA20 = isChecked;
                break;
            case R.id.toggle_ma50:
                showMA50 = isChecked;
                break;
            case R.id.toggle_ma100:
                showMA100 = isChecked;
                break;
            case R.id.toggle_ma200:
                showMA200 = isChecked;
                break;
        }
        toggleMovingAverages();
    }

    /**
     * Switches period by tab: a click on the tab already selected is ignored, otherwise
     * selectedTab is set and the matching loader runs.
     */
    @Override
    public void onClick(View v) {
        if (v == tab1d) {
            if (selectedTab == dailyTabId) {
                return;
            }
            // selectedTab is set before loading because drawGraph3 and highlightSelectedPeriod
            // read it, and a cache hit draws right away.
            selectedTab = dailyTabId;
            loadDailyChart(86400);
        } else if (v == tab1h) {
            if (selectedTab == hourlyTabId) {
                return;
            }

            selectedTab = hourlyTabId;
            loadHourlyChart();
        } else if (v == tab1w) {
            if (selectedTab == weeklyTabId) {
                return;
            }
            selectedTab = weeklyTabId;
            loadDailyChart(604800);
        } else if (v == tab1mo) {
            if (selectedTab == monthlyTabId) {
                return;
            }

            selectedTab = monthlyTabId;
            loadDailyChart(2592000);
        } else if (v == tab1m) {
            if (selectedTab == oneMinTabId) {
                return;
            }
            selectedTab = oneMinTabId;
            loadMinutelyChart(60);
        } else if (v == tab5m) {
            if (selectedTab == fiveMinTabId) {
                return;
            }
            selectedTab = fiveMinTabId;
            loadMinutelyChart(300);
        } else if (v == tab15m) {
            if (selectedTab == fifteenMinTabId) {
                return;
            }
            selectedTab = fifteenMinTabId;
            loadMinutelyChart(900);
        } else {
            if (v == tab15m || v == tab5m || v == tab1m) {
                UiHelper.showConfirmDialog(ActivityIndexChart.this, getString(R.string.available_on_subscription), "CLOSE", null);
            }
        }
        return;
    }

    /**
     * The toolbar up arrow acts as Back; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every stop, not only when the activity finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request tagged with logTag, so callbacks from a stopped screen do not come
        // back later.
        OkhttpUtils.getInstance2(ActivityIndexChart.this).cancelByTag(logTag);
    }
}
