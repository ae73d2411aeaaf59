/*
 * Displays a candlestick chart for one stock taken from the launching intent, with volume bars and
 * six moving-average lines, and lets the user switch between period buttons and toggle each
 * average. A button tap sets mode and calls one of three loaders. Each loader either reuses
 * response text already cached for that period or requests it over HTTP, caches it on success and
 * hands it to parseAndDraw. parseAndDraw fills priceList, records drawnMode and rebuilds the whole
 * chart through drawChart. Checkbox changes only flip the show flags and re-apply visibility to
 * the line sets kept from the last build.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.CombinedChart.DrawOrder;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment;
import com.github.mikephil.charting.components.Legend.LegendOrientation;
import com.github.mikephil.charting.components.Legend.LegendVerticalAlignment;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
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
import com.github.mikephil.charting.data.LineDataSet.Mode;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.ResultCallback;
import com.dalriro.jsxpro.views.UiHelper;
import com.dalriro.jsxpro.viewutils.DetailMarkerView;
import com.dalriro.jsxpro.viewutils.StringAxisFormatter;

import java.util.ArrayList;

/**
 * Serves as both the click listener for the seven period buttons and the change listener for the
 * six moving-average checkboxes, so every handler routes through onClick or onCheckedChanged by
 * comparing the source view or its id.
 */
public class ActivityCandleChart extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Raw response text per period, filled only by a successful request and read back by the
     * loaders, so returning to a period reparses the stored text instead of fetching again; the
     * cache lives as long as this activity instance.
     */
    private String dailyData;
    private String monthlyData;
    private String weeklyData;
    private String hourlyData;
    private String minute30Data;
    private String minute15Data;
    private String minute5Data;
    private String minute1Data;
    /**
     * Used both as the log tag and as the request tag passed to OkhttpUtils, which is what lets
     * onStop cancel this screen's pending requests by tag.
     */
    private String logTag = "ActivityCandleChart";
    private XAxis xAxis;
    private Toolbar toolbar;
    private CombinedChart chart;
    private BloombergDataObject stockData;
    private TextView codeView;
    private TextView nameView;
    private TextView priceView;
    private TextView priceDeltaView;
    private RelativeLayout topContainer;
    /**
     * Rebuilt on every draw with one label per price row, indexed by the entry x value, and handed
     * to StringAxisFormatter so axis position i shows xLabels[i].
     */
    private String[] xLabels;
    private TextView button1d;
    private TextView button1h;
    private TextView button15m;
    private TextView button5m;
    private TextView button1m;
    private TextView button1mo;
    private TextView button1w;
    /**
     * Period identifiers compared against mode; drawChart uses them to choose date labels for the
     * daily, weekly and monthly cases and time labels for the rest.
     */
    private int modeDaily = 1;
    private int modeHourly = 2;
    private int modeMin15 = 4;
    private int modeMin5 = 5;
    private int modeMin1 = 6;
    private int modeWeekly = 7;
    private int modeMonthly = 8;
    /**
     * The period the user last asked for; it is set before a load starts, so it can briefly differ
     * from what is on screen.
     */
    private int mode = 1;
    /**
     * The mode whose data is currently drawn, 0 until the first successful parse; the failure
     * callbacks copy it back into mode so the tapped button is not treated as already active and
     * can be tapped again.
     */
    private int drawnMode = 0;
    private LinearLayout toggleContainer;
    /**
     * Whether each moving-average line is shown; all start true, and setupToggles clears every
     * flag except MA5 for non-premium users.
     */
    private boolean showMa5 = true;
    private boolean showMa10 = true;
    private boolean showMa20 = true;
    private boolean showMa50 = true;
    private boolean showMa100 = true;
    private boolean showMa200 = true;
    private CheckBox checkMa5;
    private CheckBox checkMa10;
    private CheckBox checkMa20;
    private CheckBox checkMa50;
    private CheckBox checkMa100;
    private CheckBox checkMa200;
    /**
     * Read in onCreate before setupToggles and refreshed in onResume; in this class it is
     * consulted only by setupToggles.
     */
    private boolean isPremium = false;
    /**
     * Created once on the first chart setup and reused by later redraws, which only re-attach it
     * to the chart.
     */
    private DetailMarkerView markerView;
    /**
     * References to the line sets from the most recent buildMaLineData call, null until the first
     * draw; updateMaVisibility works on these, so they must point to the sets actually inside the
     * chart data.
     */
    private LineDataSet ma5Set;
    private LineDataSet ma10Set;
    private LineDataSet ma20Set;
    private LineDataSet ma50Set;
    private LineDataSet ma100Set;
    private LineDataSet ma200Set;
    private ProgressDialog progressDialog;
    private Handler handler = new Handler();

    /**
     * Resets all seven period buttons to the default background and then marks the one matching
     * mode; if mode matches no identifier, no button is marked. It runs after each draw, so the
     * highlight follows the mode that was just drawn.
     */
    private void highlightPeriodButton() {
        button1h.setBackgroundResource(R.color.material_blue_grey_950);
        button1d.setBackgroundResource(R.color.material_blue_grey_950);
        button15m.setBackgroundResource(R.color.material_blue_grey_950);
        button5m.setBackgroundResource(R.color.material_blue_grey_950);
        button1m.setBackgroundResource(R.color.material_blue_grey_950);
        button1w.setBackgroundResource(R.color.material_blue_grey_950);
        button1mo.setBackgroundResource(R.color.material_blue_grey_950);

        TextView target = null;
        if (mode == modeDaily) {
            target = button1d;
        } else if (mode == modeHourly) {
            target = button1h;
        } else if (mode == modeMin15) {
            target = button15m;
        } else if (mode == modeMin5) {
            target = button5m;
        } else if (mode == modeMin1) {
            target = button1m;
        } else if (mode == modeWeekly) {
            target = button1w;
        } else if (mode == modeMonthly) {
            target = button1mo;
        }

        if (target != null) {
            target.setBackgroundResource(R.color.grey_trx_item);
        }
    }

    /**
     * Rows of the current chart in response order; parseAndDraw clears and refills it, and
     * drawChart uses each row's index as its x value.
     */
    private ArrayList<HargaSahamObject> priceList = new ArrayList<>();

    /**
     * Rebuilds the complete combined chart from priceList. It creates candle, volume and six
     * moving-average entries per row, builds the data sets, then applies the zoom, scroll and axis
     * range. Every call replaces all data, so it depends on parseAndDraw having reset the zoom
     * first.
     */
    private void drawChart() {
        // Re-applies the chart styling on every draw and also assigns the chart and xAxis fields
        // that the rest of this method uses.
        setupChart();

        ArrayList<CandleEntry> yVals1 = new ArrayList<>();

        AppLogger.debug(logTag, "drawGraph() ===> total hargaSahamObjects.size(): " + priceList.size());

        ArrayList<Entry> yVals_ma5 = new ArrayList<>();
        ArrayList<Entry> yVals_ma10 = new ArrayList<>();
        ArrayList<Entry> yVals_ma20 = new ArrayList<>();
        ArrayList<Entry> yVals_ma50 = new ArrayList<>();
        ArrayList<BarEntry> yVals_volume = new ArrayList<>();
        ArrayList<Entry> yVals_ma100 = new ArrayList<>();
        ArrayList<Entry> yVals_ma200 = new ArrayList<>();

        // Sized to the row count so each x index from 0 to size-1 has exactly one label.
        xLabels = new String[priceList.size()];

        for (int i = 0; i < priceList.size(); i++) {

            HargaSahamObject hargaSahamObject = priceList.get(i);

            float high = 0;
            float low = 0;
            float open = 0;
            float close = 0;

            high = (float) hargaSahamObject.getHigh();
            low = (float) hargaSahamObject.getLow();
            open = (float) hargaSahamObject.getOpen();
            close = (float) hargaSahamObject.getClose();

            // CandleEntry takes its prices in the order high, low, open, close, which differs from
            // the open, high, low, close order of the parsed row.
            CandleEntry tmpCandleEntry = new CandleEntry(
                    i,
                    high,
                    low,
                    open,
                    close);
            // The row object is attached to the entry so the marker view can read the full row
            // when a candle is highlighted.
            tmpCandleEntry.setData(hargaSahamObject);
            yVals1.add(tmpCandleEntry);

            BarEntry tmpBarEntry = new BarEntry(i ,(float) hargaSahamObject.getVolume());
            tmpBarEntry.setData(hargaSahamObject);
            // Inserting at index i is the same as appending here, because the list already holds
            // exactly i entries at this point.
            yVals_volume.add(i, tmpBarEntry);

            // Intraday labels take the first four characters of the row time and split them into
            // pairs joined by a colon, so "1234" becomes "12:34". Daily, weekly and monthly modes
            // replace this with the date split into pairs joined by slashes, so "abcdef" becomes
            // "ab/cd/ef".
            String xLabel = formatWithSeparator(hargaSahamObject.getTime().substring(0, 4), ":", 2);
            if (mode == modeDaily || mode == modeMonthly || mode == modeWeekly){
                xLabel = formatWithSeparator(hargaSahamObject.getDate(), "/", 2);
            }

            xLabels[i] = xLabel;

            // Five-bar average of close. While fewer than five rows exist up to i, it averages the
            // i+1 closes available, so the line starts at the first bar rather than after a gap.
            // With closes 10, 20, 30 the values are 10, 15 and 20. From i=5 on it sums the
            // trailing five closes, indices i down to i-4.
            if (i < 5) {
                double tmp = 0;
                for (int y = i; y >= 0; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) (i + 1);
                // The label string becomes the entry data; it holds the average name and the bar
                // label on two lines for the marker.
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA5\n" + xLabel);
                yVals_ma5.add(tmpEntry);
            } else {
                double tmp = 0;
                for (int y = i; y > i - 5; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) 5;
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA5\n" + xLabel);
                yVals_ma5.add(tmpEntry);
            }

            // Same scheme with a ten-bar window: an expanding average for the first ten rows, then
            // the trailing ten closes. Each window is summed from scratch, so the cost grows with
            // row count times window size.
            if (i < 10) {
                double tmp = 0;
                for (int y = i; y >= 0; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) (i + 1);
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA10\n" + xLabel);
                yVals_ma10.add(tmpEntry);
            } else {
                double tmp = 0;
                for (int y = i; y > i - 10; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) 10;
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA10\n" + xLabel);
                yVals_ma10.add(tmpEntry);
            }

            // Twenty-bar window, averaging all available closes until index 19.
            if (i < 20) {
                double tmp = 0;
                for (int y = i; y >= 0; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) (i + 1);
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA20\n" + xLabel);
                yVals_ma20.add(tmpEntry);
            } else {
                double tmp = 0;
                for (int y = i; y > i - 20; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) 20;
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA20\n" + xLabel);
                yVals_ma20.add(tmpEntry);
            }

            // Fifty-bar window; with fewer than 50 rows, every point is the running average of all
            // rows so far.
            if (i < 50) {
                double tmp = 0;
                for (int y = i; y >= 0; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) (i + 1);
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA50\n" + xLabel);
                yVals_ma50.add(tmpEntry);
            } else {
                double tmp = 0;
                for (int y = i; y > i - 50; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) 50;
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA50\n" + xLabel);
                yVals_ma50.add(tmpEntry);
            }

            // Hundred-bar window, expanding for the first hundred rows.
            if (i < 100) {
                double tmp = 0;
                for (int y = i; y >= 0; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) (i + 1);
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA100\n" + xLabel);
                yVals_ma100.add(tmpEntry);
            } else {
                double tmp = 0;
                for (int y = i; y > i - 100; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) 100;
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA100\n" + xLabel);
                yVals_ma100.add(tmpEntry);
            }

            // Two-hundred-bar window; with 150 rows, for example, every point falls in the
            // expanding branch, so the line is the cumulative average.
            if (i < 200) {
                double tmp = 0;
                for (int y = i; y >= 0; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) (i + 1);
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA200\n" + xLabel);
                yVals_ma200.add(tmpEntry);
            } else {
                double tmp = 0;
                for (int y = i; y > i - 200; y--) {
                    tmp = tmp + priceList.get(y).getClose();
                }
                tmp = tmp / (double) 200;
                Entry tmpEntry = new Entry(
                        i,
                        (float) tmp,
                        "MA200\n" + xLabel);
                yVals_ma200.add(tmpEntry);
            }
        }

        // The candle set is tied to the right axis, the same axis as every average line, so
        // candles and averages share one price scale.
        CandleDataSet set1 = new CandleDataSet(yVals1, "Candle");

        set1.setDrawValues(false);
        set1.setDrawIcons(false);
        set1.setAxisDependency(AxisDependency.RIGHT);
        set1.setDecreasingColor(ContextCompat.getColor(this, R.color.red_down));
        set1.setDecreasingPaintStyle(Paint.Style.FILL);
        set1.setIncreasingColor(ContextCompat.getColor(this, R.color.green_up));
        set1.setIncreasingPaintStyle(Paint.Style.FILL);
        // Wicks take the body color, so rising, falling and unchanged candles are drawn fully in
        // green, red or yellow.
        set1.setShadowColorSameAsCandle(true);
        set1.setNeutralColor(ContextCompat.getColor(this, R.color.yellow_stay));

        CandleData candleData = new CandleData(set1);

        candleData.setHighlightEnabled(true);

        // Candle, line and bar data are combined into one chart; the drawing order set in
        // setupChart puts the volume bars beneath the candles and lines.
        CombinedData combinedData = new CombinedData();
        combinedData.setData(candleData);
        combinedData.setData(buildMaLineData(yVals_ma5, yVals_ma10, yVals_ma20, yVals_ma50, yVals_ma100, yVals_ma200));

        BarDataSet barDataSet = new BarDataSet(yVals_volume, "Volume");
        barDataSet.setDrawValues(false);
        // Volume uses the left axis, which setupChart disables. The bars therefore get their own
        // vertical scale without visible labels and do not stretch the price axis.
        barDataSet.setAxisDependency(AxisDependency.LEFT);
        barDataSet.setColor(ContextCompat.getColor(this ,R.color.barcolor));

        BarData barData = new BarData(barDataSet);
        barData.setHighlightEnabled(false);

        combinedData.setData(barData);

        // A zero minimum makes each volume bar rise from the bottom of the chart instead of from
        // the smallest volume.
        chart.getAxisLeft().setAxisMinimum(0);
        chart.setData(combinedData);

        AppLogger.debug(logTag, "mChart.getHighestVisibleX(): " + chart.getHighestVisibleX());
        // Scrolls so the view ends at the last bar, showing the most recent rows first.
        chart.moveViewToX(candleData.getEntryCount());

        chart.animateX(1000);

        chart.setAutoScaleMinMaxEnabled(true);
        // Auto-scaling refits the y range to the visible bars while the user scrolls. The tenfold
        // x zoom shows about a tenth of the rows, for example about 50 of 500, and it compounds on
        // earlier zoom unless fitScreen has reset it, which parseAndDraw does.
        chart.zoom(10f, 1f, 1f, 1f);

        xAxis.setGranularity(1f);
        AppLogger.debug(logTag, "datax : " + xLabels.length);
        xAxis.setValueFormatter(new StringAxisFormatter(xLabels));

        // Half a unit of padding on each side keeps the first and last candle bodies from being
        // cut off at the chart edges.
        chart.getXAxis().setAxisMinimum(candleData.getXMin() - 0.5f);
        chart.getXAxis().setAxisMaximum(candleData.getXMax() + 0.5f);

        chart.notifyDataSetChanged();
        // The average sets were just recreated with default visibility, so the current toggle
        // flags must be applied again after every rebuild.
        updateMaVisibility();

        chart.invalidate();
    }

    /**
     * Fills the header from the stock passed in the intent and colors the header, toggle bar,
     * toolbar and status bar by the sign of the one-day change. Only a positive change gets
     * explicit plus signs: formatted values "1.50" and "2.00" give "+1.50 (+2.00%)". A zero change
     * takes the yellow branch without a sign. The status bar gets the darker variant of the chosen
     * color.
     */
    private void updateHeader() {
        if (stockData != null) {
            //header
            codeView.setText(stockData.getCode());

            nameView.setText("" + stockData.getName());

            priceView.setText(CommonUtils.formatTwoDecimals(stockData.getPrice()));

            double pc = stockData.getPriceChange1Day();
            double pcPercent = stockData.getPercentChange1Day();
            String pcValue = CommonUtils.formatTwoDecimals(pc);
            String pcPercentValue = CommonUtils.formatTwoDecimals(pcPercent);
            String pcText;

            int colorFg = 0;
            int colorBg = 0;
            if (stockData.getPriceChange1Day() < 0) {
                pcText = pcValue + " (" + pcPercentValue + "%)";
                colorBg = R.color.red_down;
                colorFg = R.color.red_down_dark;
                topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
                toggleContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
            } else if (stockData.getPriceChange1Day() > 0) {
                pcText = "+" + pcValue + " (+" + pcPercentValue + "%)";
                colorBg = R.color.green_up;
                colorFg = R.color.green_up_dark;
                topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
                toggleContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
            } else {
                pcText = pcValue + " (" + pcPercentValue + "%)";
                colorBg = R.color.yellow_stay;
                colorFg = R.color.yellow_stay_dark;
                topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
                toggleContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
            }
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this ,colorFg));
            toolbar.setBackgroundColor(ContextCompat.getColor(this ,colorBg));

            priceDeltaView.setText(pcText);

        }
    }

    /**
     * Builds one LineData with a set for each non-null list and stores each set in its field for
     * later visibility changes. A null list skips that set and leaves the field pointing at the
     * set from the previous call; drawChart always passes all six lists.
     */
    private LineData buildMaLineData(ArrayList<Entry> yVals_ma5, ArrayList<Entry> yVals_ma10, ArrayList<Entry> yVals_ma20, ArrayList<Entry> yVals_ma50, ArrayList<Entry> yVals_ma100, ArrayList<Entry> yVals_ma200) {
        LineData tmpLineData = new LineData();

        if (yVals_ma5 != null) {
            ma5Set = new LineDataSet(yVals_ma5, "MA5");
            ma5Set.setColor(ContextCompat.getColor(this, R.color.red_down));
            ma5Set.setDrawCircles(false);
            ma5Set.setMode(Mode.CUBIC_BEZIER);
            ma5Set.setDrawValues(false);
            // Only the MA5 set enables the horizontal highlight line, so a highlight on this set
            // draws a horizontal guide through the chart.
            ma5Set.setDrawHorizontalHighlightIndicator(true);
            ma5Set.setAxisDependency(AxisDependency.RIGHT);
            tmpLineData.addDataSet(ma5Set);
        }

        if (yVals_ma10 != null) {
            ma10Set = new LineDataSet(yVals_ma10, "MA10");
            ma10Set.setColor(Color.BLUE);
            ma10Set.setDrawCircles(false);
            ma10Set.setMode(Mode.CUBIC_BEZIER);
            ma10Set.setDrawValues(false);
            ma10Set.setAxisDependency(AxisDependency.RIGHT);
            tmpLineData.addDataSet(ma10Set);
        }

        if (yVals_ma20 != null) {
            ma20Set = new LineDataSet(yVals_ma20, "MA20");
            ma20Set.setColor(ContextCompat.getColor(this, R.color.white_title));
            ma20Set.setDrawCircles(false);
            ma20Set.setMode(Mode.CUBIC_BEZIER);
            ma20Set.setAxisDependency(AxisDependency.RIGHT);
            ma20Set.setDrawValues(false);
            tmpLineData.addDataSet(ma20Set);
        }

        if (yVals_ma50 != null) {
            ma50Set = new LineDataSet(yVals_ma50, "MA50");
            ma50Set.setColor(ContextCompat.getColor(this, R.color.yellow_stay));
            ma50Set.setDrawCircles(false);
            ma50Set.setMode(Mode.CUBIC_BEZIER);
            ma50Set.setAxisDependency(AxisDependency.RIGHT);
            ma50Set.setDrawValues(false);
            tmpLineData.addDataSet(ma50Set);
        }

        if (yVals_ma100 != null) {
            ma100Set = new LineDataSet(yVals_ma100, "MA100");
            ma100Set.setColor(Color.CYAN);
            ma100Set.setDrawCircles(false);
            ma100Set.setAxisDependency(AxisDependency.RIGHT);
            ma100Set.setMode(Mode.CUBIC_BEZIER);
            ma100Set.setDrawValues(false);
            tmpLineData.addDataSet(ma100Set);
        }

        if (yVals_ma200 != null) {
            ma200Set = new LineDataSet(yVals_ma200, "MA200");
            ma200Set.setColor(Color.MAGENTA);
            ma200Set.setDrawCircles(false);
            ma200Set.setMode(Mode.CUBIC_BEZIER);
            ma200Set.setAxisDependency(AxisDependency.RIGHT);
            ma200Set.setDrawValues(false);
            tmpLineData.addDataSet(ma200Set);
        }

        return tmpLineData;
    }

    /**
     * Loads daily, weekly or monthly rows, with the period given in seconds: 86400, 604800 or
     * 2592000. A cached response for that exact value is redrawn at once. Any other value skips
     * the caches and goes straight to a request, and its response is drawn but not stored.
     */
    private void loadPeriodData(int period) {

        if (period == (24 * 3600) && dailyData != null) {
            parseAndDraw(dailyData);
            return;
        }

        if (period == (7 * 24 * 3600) && weeklyData != null) {
            parseAndDraw(weeklyData);
            return;
        }

        if (period == (30 * 24 * 3600) && monthlyData != null) {
            parseAndDraw(monthlyData);
            return;
        }

        // The query carries the account values, app version, a device identifier, the stock code
        // and the period, plus fixed values for the remaining parameters; the same set is built by
        // the hourly and minute loaders.
        String fullUrl = AppConstants.PremUrl + "/daily/?company=" + AppConstants.loginPassword;

        fullUrl = fullUrl + "&ver=" + AppConstants.appVersion;
        fullUrl = fullUrl + "&email=" + AppConstants.loginEmail;
        fullUrl = fullUrl + "&machine_id=" + CommonUtils.getDefaultImei(this);

        fullUrl = fullUrl + "&code=" + stockData.getCode();
        fullUrl = fullUrl + "&period=" + period;
        fullUrl = fullUrl + "&lastvalid=0";
        fullUrl = fullUrl + "&size=500";
        fullUrl = fullUrl + "&lastdate=000000";
        fullUrl = fullUrl + "&lasttime=000000";

        // The progress dialog reference is kept in the shared field so the callback can cancel it
        // when the response arrives.
        final int finalPeriod = period;
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");
        AppLogger.debug(logTag, "/daily/ code=" + stockData.getCode() + " period=" + period);
        OkhttpUtils.getInstance2(this).get(fullUrl, logTag,
                new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        try {
                            // Restoring mode to the drawn mode keeps mode, the chart and the
                            // highlighted button consistent after a failed request; any exception
                            // inside this handler is ignored.
                            mode = drawnMode;
                            AppLogger.error(logTag, "Error: " + (String) response);
                            progressDialog.cancel();

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        String responseText = (String) response;
                        // The response is cached under the period requested, captured in
                        // finalPeriod, before drawing, so a later tap on the same period reuses
                        // it.
                        if (finalPeriod == (24 * 3600)) {
                            dailyData = responseText;
                        } else if (finalPeriod == (7 * 24 * 3600)) {
                            weeklyData = responseText;
                        } else if (finalPeriod == (30 * 24 * 3600)) {
                            monthlyData = responseText;
                        }

                        parseAndDraw(responseText);

                        progressDialog.cancel();

                    }
                });

    }

    /**
     * Hourly rows always use the fixed 3600-second period on the hourly endpoint, so a single
     * cache field is enough. The cache is checked first and the request built only on a miss.
     */
    private void loadHourlyData() {

        if (hourlyData != null) {
            parseAndDraw(hourlyData);
            return;
        }
        final int period;
        period = 60 * 60;
        String fullUrl = AppConstants.PremUrl + "/hourly/?company=" + AppConstants.loginPassword;

        fullUrl = fullUrl + "&ver=" + AppConstants.appVersion;
        fullUrl = fullUrl + "&email=" + AppConstants.loginEmail;
        fullUrl = fullUrl + "&machine_id=" + CommonUtils.getDefaultImei(this);

        fullUrl = fullUrl + "&code=" + stockData.getCode();
        fullUrl = fullUrl + "&period=" + period;
        fullUrl = fullUrl + "&lastvalid=0";
        fullUrl = fullUrl + "&size=500";
        fullUrl = fullUrl + "&lastdate=000000";
        fullUrl = fullUrl + "&lasttime=000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading...");
        AppLogger.debug(logTag, "/hourly/ code=" + stockData.getCode() + " period=" + period);
        OkhttpUtils.getInstance2(this).get(fullUrl, logTag,
                new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        try {
                            mode = drawnMode;
                            AppLogger.error(logTag, "Error: " + (String) response);
                            progressDialog.cancel();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        String responseText = (String) response;
                        hourlyData = responseText;
                        parseAndDraw(responseText);

                        progressDialog.cancel();
                    }
                });

    }

    /**
     * Minute rows for periods of 60, 300, 900 or 1800 seconds, each with its own cache field. The
     * cache checks and the storing in onSuccess use the same four values, so a period is reused
     * only after its own fetch has succeeded.
     */
    private void loadMinuteData(int period) {

        if (period == (60) && minute1Data != null) {
            parseAndDraw(minute1Data);
            return;
        }

        if (period == (5 * 60) && minute5Data != null) {
            parseAndDraw(minute5Data);
            return;
        }

        if (period == (15 * 60) && minute15Data != null) {
            parseAndDraw(minute15Data);
            return;
        }

        if (period == (30 * 60) && minute30Data != null) {
            parseAndDraw(minute30Data);
            return;
        }

        String fullUrl = AppConstants.PremUrl + "/minutely/?company=" + AppConstants.loginPassword;

        fullUrl = fullUrl + "&ver=" + AppConstants.appVersion;
        fullUrl = fullUrl + "&email=" + AppConstants.loginEmail;
        fullUrl = fullUrl + "&machine_id=" + CommonUtils.getDefaultImei(this);

        fullUrl = fullUrl + "&code=" + stockData.getCode();
        fullUrl = fullUrl + "&period=" + period;
        fullUrl = fullUrl + "&lastvalid=0";
        fullUrl = fullUrl + "&size=500";
        fullUrl = fullUrl + "&lastdate=000000";
        fullUrl = fullUrl + "&lasttime=000000";

        final int finalPeriod = period;
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");
        AppLogger.debug(logTag, "/minutely/ code=" + stockData.getCode() + " period=" + period);
        OkhttpUtils.getInstance2(this).get(fullUrl, logTag,
                new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        try {
                            mode = drawnMode;
                            AppLogger.error(logTag, "Error: " + (String) response);
                            progressDialog.cancel();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        String responseText = (String) response;
                        if (finalPeriod == (60)) {
                            minute1Data = responseText;
                        } else if (finalPeriod == (5 * 60)) {
                            minute5Data = responseText;
                        } else if (finalPeriod == (15 * 60)) {
                            minute15Data = responseText;
                        } else if (finalPeriod == (30 * 60)) {
                            minute30Data = responseText;
                        }

                        parseAndDraw(responseText);

                        progressDialog.cancel();

                    }
                });
    }

    /**
     * Finds the six checkboxes and, for non-premium users, unchecks every one except MA5 and
     * clears the matching flags. The unchecking runs before the listeners are attached, so it does
     * not call onCheckedChanged; the flags are set directly instead.
     */
    private void setupToggles() {
        checkMa5 = findViewById(R.id.toggle_ma5);
        checkMa10 = findViewById(R.id.toggle_ma10);
        checkMa20 = findViewById(R.id.toggle_ma20);
        checkMa50 = findViewById(R.id.toggle_ma50);
        checkMa100 = findViewById(R.id.toggle_ma100);
        checkMa200 = findViewById(R.id.toggle_ma200);

        if (!isPremium){
            checkMa10.setChecked(false);
            checkMa20.setChecked(false);
            checkMa50.setChecked(false);
            checkMa100.setChecked(false);
            checkMa200.setChecked(false);

            showMa10 = false;
            showMa20 = false;
            showMa50 = false;
            showMa100 = false;
            showMa200 = false;
        }

        checkMa5.setOnCheckedChangeListener(this);
        checkMa10.setOnCheckedChangeListener(this);
        checkMa20.setOnCheckedChangeListener(this);
        checkMa50.setOnCheckedChangeListener(this);
        checkMa100.setOnCheckedChangeListener(this);
        checkMa200.setOnCheckedChangeListener(this);
    }

    /**
     * Styles the chart, axes, legend and marker. It runs at the start of every drawChart call, so
     * the chart and xAxis fields are null until the first successful load.
     */
    private void setupChart() {
        chart = findViewById(R.id.stock_chart);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setLabelCount(6, false);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);

        YAxis leftAxis = chart.getAxisLeft();
        // The left axis carries only the volume bars; disabling it hides its labels and grid while
        // the bars still scale against it.
        leftAxis.setEnabled(false);

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(LegendHorizontalAlignment.CENTER);
        l.setOrientation(LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextColor(Color.WHITE);

        chart.setDrawBorders(true);
        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(1f);

        // Kept across redraws so repeated setup does not create a new marker view each time.
        if (markerView == null) {
            markerView = new DetailMarkerView(this, R.layout.custom_marker_view);
        }

        markerView.setChartView(chart); // For bounds control
        chart.setMarker(markerView); // Set the marker to the chart

        // Bars are drawn first, then candles and lines, so price data is painted over the volume
        // bars.
        chart.setDrawOrder(new DrawOrder[]{
                DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.CANDLE, DrawOrder.LINE, DrawOrder.SCATTER
        });


    }

    /**
     * Installs the layout toolbar as the action bar. The title is cleared so the header views
     * carry the stock details, and the up arrow is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Splits str into groups of segment characters joined by sep, with a shorter last group when
     * the length is not a multiple of segment: "12345" with ":" and 2 gives "12:34:5". An empty
     * string gives an empty result. segment must be positive, and the callers here always pass 2.
     */
    private String formatWithSeparator(String str, String sep, int segment)
    {
        StringBuilder sb = new StringBuilder(
                str.length() + sep.length() * (str.length() / segment) + 1);

        String current = "";
        for (int startIndex = 0; startIndex < str.length(); startIndex += segment)
        {
            // current is empty before the first group and sep afterwards, so the separator appears
            // only between groups, never at the start or end.
            sb.append(current);
            current = sep;
            sb.append(str.substring(
                    startIndex,
                    Math.min(startIndex + segment, str.length())));
        }
        return sb.toString();
    }

    /**
     * Parses response text into priceList and redraws. The first line is skipped as a header. Each
     * remaining line is split on commas, ignoring surrounding spaces, into code, date, open, high,
     * low, close and volume; extra fields are ignored. Lines with fewer than seven fields or a
     * non-numeric price or volume are skipped. A response with no usable rows still redraws, with
     * an empty chart.
     */
    private void parseAndDraw(String responseText) {
        priceList.clear();
        // Resetting the zoom before the rebuild stops drawChart's tenfold zoom from multiplying on
        // each period switch.
        fitChartToScreen();
        // Accepts Windows, Unix and old Mac line endings, so the same parser works whichever one
        // the server sends.
        String[] lines = responseText.split("\\r\\n|\\n|\\r");

        AppLogger.debug(logTag, "Total line: " + lines.length);

        for (int i = 1; i < lines.length; i++) {
            String fullLine = lines[i];

            String[] fields = fullLine.split("\\s*,\\s*");
            if (fields.length < 7) {
                continue;
            }
            String code = fields[0];
            String date = fields[1];
            double open, high, low, close, volume;
            try {
                open = Double.parseDouble(fields[2]);
                high = Double.parseDouble(fields[3]);
                low = Double.parseDouble(fields[4]);
                close = Double.parseDouble(fields[5]);
                volume = Double.parseDouble(fields[6]);
            } catch (NumberFormatException e) {
                continue;
            }

            HargaSahamObject tmpHargaSahamObject = new HargaSahamObject(
                    code,
                    date,
                    open,
                    high,
                    low,
                    close,
                    volume);

            priceList.add(tmpHargaSahamObject);
        }

        // Recorded before drawing so that a later failed request can restore mode to the period
        // now shown.
        drawnMode = mode;
        drawChart();
        highlightPeriodButton();
    }

    /**
     * The chart field is assigned only by setupChart, so this does nothing before the first draw.
     */
    private void fitChartToScreen() {
        if (chart != null){
            chart.fitScreen();
        }
    }

    /**
     * Applies the six show flags to the current line sets. A hidden set also has highlighting
     * turned off so the marker does not pick values from a line the user cannot see. Sets that are
     * still null are skipped, and the flags are applied when drawChart next calls this method.
     */
    private void updateMaVisibility() {
        AppLogger.debug(logTag, "togleMA");


        if (ma5Set != null) {
            if (showMa5) {
                ma5Set.setVisible(true);
                ma5Set.setHighlightEnabled(true);
            } else {
                ma5Set.setVisible(false);
                ma5Set.setHighlightEnabled(false);
            }
        }

        if (ma10Set != null) {
            if (showMa10) {
                ma10Set.setVisible(true);
                ma10Set.setHighlightEnabled(true);
            } else {
                ma10Set.setVisible(false);
                ma10Set.setHighlightEnabled(false);
            }
        }

        if (ma20Set != null) {
            if (showMa20) {
                ma20Set.setVisible(true);
                ma20Set.setHighlightEnabled(true);
            } else {
                ma20Set.setVisible(false);
                ma20Set.setHighlightEnabled(false);
            }
        }

        if (ma50Set != null) {
            if (showMa50) {
                ma50Set.setVisible(true);
                ma50Set.setHighlightEnabled(true);
            } else {
                ma50Set.setVisible(false);
                ma50Set.setHighlightEnabled(false);
            }
        }

        if (ma100Set != null) {
            if (showMa100) {
                ma100Set.setVisible(true);
                ma100Set.setHighlightEnabled(true);
            } else {
                ma100Set.setVisible(false);
                ma100Set.setHighlightEnabled(false);
            }
        }

        if (ma200Set != null) {
            if (showMa200) {
                ma200Set.setVisible(true);
                ma200Set.setHighlightEnabled(true);
            } else {
                ma200Set.setVisible(false);
                ma200Set.setHighlightEnabled(false);
            }
        }

        if (chart != null) {
            chart.invalidate();
        }


    }

    /**
     * Maps the checkbox id to its flag and re-applies visibility at once, without rebuilding chart
     * data.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppLogger.debug(logTag, "CompoundButton: " + compoundButton.toString());

        switch (compoundButton.getId()) {
            case R.id.toggle_ma5:
                showMa5 = isChecked;
                break;
            case R.id.toggle_ma10:
                showMa10 = isChecked;
                break;
            case R.id.toggle_ma20:
                showMa20 = isChecked;
                break;
            case R.id.toggle_ma50:
                showMa50 = isChecked;
                break;
            case R.id.toggle_ma100:
                showMa100 = isChecked;
                break;
            case R.id.toggle_ma200:
                showMa200 = isChecked;
                break;
        }

        updateMaVisibility();

    }

    /**
     * Handles the period buttons. Tapping the active period does nothing. Otherwise mode is set
     * before the load starts, so a failed request can restore it and a successful parse can record
     * it as drawn.
     */
    @Override
    public void onClick(View view) {

        if (view == button1d) {
            if (mode == modeDaily) {
                return;
            }

            mode = modeDaily;
            loadPeriodData(24 * 3600);
            return;
        }

        if (view == button1h) {
            if (mode == modeHourly) {
                return;
            }

            mode = modeHourly;
            loadHourlyData();
            return;
        }

        if (view == button1m) {
            if (mode == modeMin1) {
                return;
            }

            mode = modeMin1;
            loadMinuteData(60);
            return;
        }

        if (view == button5m) {
            if (mode == modeMin5) {
                return;
            }

            mode = modeMin5;
            loadMinuteData(5 * 60);
            return;
        }

        if (view == button15m) {
            if (mode == modeMin15) {
                return;
            }

            mode = modeMin15;
            loadMinuteData(15 * 60);
            return;
        }

        if (view == button1mo) {
            if (mode == modeMonthly) {
                return;
            }

            mode = modeMonthly;
            loadPeriodData(30 * 24 * 3600);
            return;
        }

        if (view == button1w) {
            if (mode == modeWeekly) {
                return;
            }

            mode = modeWeekly;
            loadPeriodData(7 * 24 * 3600);
            return;
        }

        if (view == button15m || view == button5m || view == button1m) {
            UiHelper.showConfirmDialog(
                    this,
                    getString(R.string.available_on_subscription),
                    "CLOSE",
                    null);
            return;
        }

    }

    /**
     * Binds the views, reads the stock from the intent extra "data" and the premium flag, then
     * sets up the toggles and header. isPremium must be read before setupToggles, and the header
     * views and toggle container must be found before updateHeader colors them. The first chart
     * load is posted after half a second; since mode starts as the daily identifier, it loads
     * daily data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candle_chart);
        ButterKnife.bind(this);
        setupToolbar();

        codeView = findViewById(R.id.code);
        nameView = findViewById(R.id.name);
        priceView = findViewById(R.id.price);
        priceDeltaView = findViewById(R.id.price_delta);
        topContainer = findViewById(R.id.top_container);
        button1d = findViewById(R.id.bt1d);
        button1h = findViewById(R.id.bt1h);
        button1d.setOnClickListener(this);
        button1h.setOnClickListener(this);
        button15m = findViewById(R.id.bt15m);
        button15m.setOnClickListener(this);
        button5m = findViewById(R.id.bt5m);
        button5m.setOnClickListener(this);
        button1m = findViewById(R.id.bt1m);
        button1m.setOnClickListener(this);
        button1mo = findViewById(R.id.bt1mo);
        button1mo.setOnClickListener(this);
        button1w = findViewById(R.id.bt1w);
        button1w.setOnClickListener(this);

        stockData = getIntent().getExtras().getParcelable("data");

        isPremium = CommonUtils.isPremiumUser(this);

        toggleContainer = findViewById(R.id.lin_toggle);
        setupToggles();
        updateHeader();

        // load chart data
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == modeDaily){
                    loadPeriodData(24 * 3600);
                } else {
                    loadHourlyData();
                }
            }
        }, 500);

        // This local handler is separate from the field. It starts a remote config fetch after 200
        // ms, and both of its callbacks are empty here, so the result does not change this screen.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.fetchRemoteConfig(ActivityCandleChart.this, new ResultCallback() {
                    @Override
                    public void onResult(String response) {

                    }

                    @Override
                    public void onError(String response) {

                    }
                });
            }
        }, 200);

    }

    /**
     * The up arrow in the toolbar behaves like the back button; all other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes the premium flag when the screen returns; the checkbox state set in onCreate is
     * not changed by this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPremium = CommonUtils.isPremiumUser(this);

    }

    /**
     * Cancels this screen's pending requests by their shared tag. A period whose request was
     * cancelled has no cached text, because caches are filled only in onSuccess, so it is fetched
     * again on its next selection.
     */
    @Override
    protected void onStop() {
        super.onStop();
        OkhttpUtils.getInstance2(this).cancelByTag(logTag);
    }

}
