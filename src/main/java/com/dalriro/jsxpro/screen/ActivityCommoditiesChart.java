/*
 * Shows one commodity passed in the launching intent as a candlestick chart with volume bars and
 * six moving-average lines, for a timeframe picked from a row of period buttons. onCreate binds
 * the views, fills the price header and posts a delayed daily load. Each load serves a cached text
 * response or fetches one over HTTP, then parseAndDraw turns its lines into the shared prices
 * list, drawGraph2 builds the chart data, and the selected button is highlighted. The
 * moving-average checkboxes flip the showMa flags and call updateMaVisibility, which hides or
 * shows the stored line sets without rebuilding them. Users who are not premium can turn on only
 * the MA5 line.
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
import com.dalriro.jsxpro.object.CommodityDataObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;
import com.dalriro.jsxpro.viewutils.DetailMarkerView;
import com.dalriro.jsxpro.viewutils.StringAxisFormatter;

import java.util.ArrayList;

public class ActivityCommoditiesChart extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private String logTag = "ActivityCommoditiesChart";
    private CommodityDataObject commodity;
    private CombinedChart chart;
    private Toolbar toolBar;
    private LineDataSet ma5Set;
    private LineDataSet ma10Set;
    private LineDataSet ma20Set;
    private LineDataSet ma50Set;
    private LineDataSet ma100Set;
    private LineDataSet ma200Set;

    private CheckBox toggleMa5;
    private CheckBox toggleMa10;
    private CheckBox toggleMa20;
    private CheckBox toggleMa50;
    private CheckBox toggleMa100;
    private CheckBox toggleMa200;

    /**
     * One flag per moving-average line, read by updateMaVisibility; bindMaToggles clears every
     * flag except showMa5 for users who are not premium.
     */
    private boolean showMa5 = true, showMa10 = true, showMa20 = true, showMa50 = true, showMa100 = true, showMa200 = true;
    /**
     * Read once in onCreate before bindMaToggles runs, since that method and onCheckedChanged both
     * branch on it.
     */
    private boolean isPremium = false;

    private TextView codeView;
    private TextView nameView;
    private TextView priceView;
    private TextView priceDeltaView;
    private LinearLayout toggleContainer;
    private RelativeLayout topContainer;
    private TextView btn1Day;
    private TextView btn1Month;
    private TextView btn1Week;
    private TextView btn1Hour;
    private TextView btn15Min;
    private TextView btn5Min;
    /**
     * Parsed candles for the current timeframe, oldest first; parseAndDraw clears and refills it,
     * and drawGraph2 uses each index as the chart x value.
     */
    private ArrayList<HargaSahamObject> prices = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Axis labels kept in step with prices, so label i belongs to the candle drawn at x = i.
     */
    private String[] dateLabels;

    //identifiers of the selectable timeframes
    private int periodDay = 1;
    /**
     * These identifiers are only compared for equality; drawGraph2 also uses the day, week and
     * month values to pick date labels over time-of-day labels.
     */
    private int periodHour = 2;
    private int period15Min = 4;
    private int period5Min = 5;
    private int periodWeek = 7;
    private int periodMonth = 8;
    /**
     * Starts as the daily period to match the daily load onCreate posts, so the first highlight
     * lands on the 1D button.
     */
    private int selectedPeriod = periodDay;

    /**
     * Raw response text kept per request period, so returning to a timeframe re-parses the stored
     * text instead of fetching again; an entry stays null until its first successful response.
     */
    private String cachedDailyJson;
    private String cachedWeeklyJson;
    private String cachedMonthlyJson;
    private String cachedMinute1Json;
    private String cachedMinute5Json;
    private String cachedMinute15Json;
    private String cachedMinute30Json;

    /**
     * Built once in setupChart and reused on every redraw.
     */
    private DetailMarkerView marker;
    private XAxis xAxis;
    /**
     * Created on the main thread, so the Runnable posted in onCreate also runs there and can touch
     * the views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodities_chart);

        // The toolbar must exist before updateHeader, which recolours it.
        setupToolbar();

        codeView = (TextView) findViewById(R.id.code);
        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.price);
        priceDeltaView = (TextView) findViewById(R.id.price_delta);
        topContainer = (RelativeLayout) findViewById(R.id.top_container);

        btn1Day = (TextView) findViewById(R.id.bt1d);
        btn1Day.setOnClickListener(this);
        btn1Month = (TextView) findViewById(R.id.bt1mo);
        btn1Month.setOnClickListener(this);
        btn1Week = (TextView) findViewById(R.id.bt1w);
        btn1Week.setOnClickListener(this);
        btn1Hour = (TextView) findViewById(R.id.bt1h);
        btn1Hour.setOnClickListener(this);
        btn15Min = (TextView) findViewById(R.id.bt15m);
        btn15Min.setOnClickListener(this);
        btn5Min = (TextView) findViewById(R.id.bt5m);
        btn5Min.setOnClickListener(this);

        // Assumes the intent carries extras holding a serializable entry under "data"; without
        // extras this line throws.
        commodity = (CommodityDataObject) getIntent().getExtras().getSerializable("data");

        isPremium = CommonUtils.isPremiumUser(this);

        toggleContainer = (LinearLayout) findViewById(R.id.lin_toggle);

        bindMaToggles();
        updateHeader();
        // The first load is delayed half a second and requests the daily period, 86400 seconds,
        // matching the initial selectedPeriod.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDayWeekMonth(86400);
            }
        }, 500);

    }

    /**
     * Resets all six period buttons to the base colour and then marks only the one matching
     * selectedPeriod; an unmatched value leaves all six unmarked.
     */
    private void highlightPeriodButton() {
        btn1Week.setBackgroundResource(R.color.material_blue_grey_950);
        btn1Day.setBackgroundResource(R.color.material_blue_grey_950);
        btn15Min.setBackgroundResource(R.color.material_blue_grey_950);
        btn5Min.setBackgroundResource(R.color.material_blue_grey_950);
        btn1Hour.setBackgroundResource(R.color.material_blue_grey_950);
        btn1Month.setBackgroundResource(R.color.material_blue_grey_950);

        TextView tv = null;
        if (selectedPeriod == periodDay) {
            tv = btn1Day;
        } else if (selectedPeriod == periodHour) {
            tv = btn1Hour;
        } else if (selectedPeriod == period15Min) {
            tv = btn15Min;
        } else if (selectedPeriod == period5Min) {
            tv = btn5Min;
        } else if (selectedPeriod == periodWeek) {
            tv = btn1Week;
        } else if (selectedPeriod == periodMonth) {
            tv = btn1Month;
        }
        if (tv != null) {
            tv.setBackgroundResource(R.color.grey_trx_item);
        }

    }

    /**
     * Rebuilds the whole chart from prices: one candle and one volume bar per row, plus six moving
     * averages computed over closing prices, then sets labels, zoom and scroll position. The
     * moving-average line sets it creates are the ones updateMaVisibility later toggles.
     */
    private void drawGraph2() {
        setupChart();

        ArrayList<CandleEntry> pointValues = new ArrayList<>();

        ArrayList<BarEntry> frequency = new ArrayList<>();

        AppLogger.debug(logTag, "drawGraph() ===> total hargaSahamObjects.size(): " + prices.size());
        HargaSahamObject hargaSahamObject;

        // Sized from prices, so an empty response gives an empty label array and a chart with no
        // entries.
        dateLabels = new String[prices.size()];

        ArrayList<Entry> ma5Vals = new ArrayList<>();
        ArrayList<Entry> ma10Vals = new ArrayList<>();
        ArrayList<Entry> ma20Vals = new ArrayList<>();
        ArrayList<Entry> ma50Vals = new ArrayList<>();
        ArrayList<Entry> ma100Vals = new ArrayList<>();
        ArrayList<Entry> ma200Vals = new ArrayList<>();

        double sum5 = 0;
        double sum10 = 0;
        double sum20 = 0;
        double sum50 = 0;
        double sum100 = 0;
        double sum200 = 0;

        // Tracks the largest volume seen; it only decides below whether the volume axis gets a
        // floor at zero.
        float maxVolume = 0;

        for (int i = 0; i < prices.size(); i++) {
            hargaSahamObject = prices.get(i);

            hargaSahamObject.getLow();
            hargaSahamObject.getHigh();
            hargaSahamObject.getLow();

            float high = (float) hargaSahamObject.getHigh();
            float low = (float) hargaSahamObject.getLow();
            float open = (float) hargaSahamObject.getOpen();
            float close = (float) hargaSahamObject.getClose();

            if (maxVolume < (float) hargaSahamObject.getVolume()) {
                maxVolume = (float) hargaSahamObject.getVolume();
            }

            CandleEntry candle = new CandleEntry(i, high, low, open, close);
            candle.setData(hargaSahamObject);

            pointValues.add(candle);

            BarEntry vol = new BarEntry(i, (float) hargaSahamObject.getVolume());
            vol.setData(hargaSahamObject);
            // Index i always equals the list's current size here, so this insert is a plain
            // append.
            frequency.add(i, vol);

            // Intraday labels take the first four characters of the time as hours and minutes, so
            // "1234" becomes "12:34"; a time field shorter than four characters throws from
            // substring.
            String dateNow = insertSeparator(hargaSahamObject.getTime().substring(0, 4), ":", 2);
            // Day, week and month views label by date instead, split in pairs, so a six-character
            // date "abcdef" becomes "ab/cd/ef".
            if (selectedPeriod == periodDay || selectedPeriod == periodMonth || selectedPeriod == periodWeek) {
                dateNow = insertSeparator(hargaSahamObject.getDate(), "/", 2);
            }

            dateLabels[i] = dateNow;

        /*SETUP LINE */
            if (i < 5) {
                sum5 = 0;
                for (int j = i; j >= 0; j--) {
                    sum5 += prices.get(j).getClose();
                }
                // The entry's data string starts with the line name and then the label, so the
                // marker view can show which average and bar it came from.
                ma5Vals.add(new Entry(i, (float) (sum5 / (i + 1)), "MA5\n" + dateNow));
            } else {
                sum5 = 0;
                for (int j = i; j > i - 5; j--) {
                    sum5 += prices.get(j).getClose();
                }
                ma5Vals.add(new Entry(i, (float) (sum5 / 5), "MA5\n" + dateNow));
            }

            if (i < 10) {
                sum10 = 0;
                for (int j = i; j >= 0; j--) {
                    sum10 += prices.get(j).getClose();
                }
                ma10Vals.add(new Entry(i, (float) (sum10 / (i + 1)), "MA10\n" + dateNow));
            } else {
                sum10 = 0;
                for (int j = i; j > i - 10; j--) {
                    sum10 += prices.get(j).getClose();
                }
                ma10Vals.add(new Entry(i, (float) (sum10 / 10), "MA10\n" + dateNow));
            }

            if (i < 20) {
                sum20 = 0;
                for (int j = i; j >= 0; j--) {
                    sum20 += prices.get(j).getClose();
                }
                ma20Vals.add(new Entry(i, (float) (sum20 / (i + 1)), "MA20\n" + dateNow));
            } else {
                sum20 = 0;
                for (int j = i; j > i - 20; j--) {
                    sum20 += prices.get(j).getClose();
                }
                ma20Vals.add(new Entry(i, (float) (sum20 / 20), "MA20\n" + dateNow));
            }

            if (i < 50) {
                sum50 = 0;
                for (int j = i; j >= 0; j--) {
                    sum50 += prices.get(j).getClose();
                }
                ma50Vals.add(new Entry(i, (float) (sum50 / (i + 1)), "MA50\n" + dateNow));
            } else {
                sum50 = 0;
                for (int j = i; j > i - 50; j--) {
                    sum50 += prices.get(j).getClose();
                }
                ma50Vals.add(new Entry(i, (float) (sum50 / 50), "MA50\n" + dateNow));
            }

            if (i < 100) {
                sum100 = 0;
                for (int j = i; j >= 0; j--) {
                    sum100 += prices.get(j).getClose();
                }
                ma100Vals.add(new Entry(i, (float) (sum100 / (i + 1)), "MA100\n" + dateNow));
            } else {
                sum100 = 0;
                for (int j = i; j > i - 100; j--) {
                    sum100 += prices.get(j).getClose();
                }
                ma100Vals.add(new Entry(i, (float) (sum100 / 100), "MA100\n" + dateNow));
            }

            if (i < 200) {
                sum200 = 0;
                for (int j = i; j >= 0; j--) {
                    sum200 += prices.get(j).getClose();
                }
                ma200Vals.add(new Entry(i, (float) (sum200 / (i + 1)), "MA200\n" + dateNow));
            } else {
                sum200 = 0;
                for (int j = i; j > i - 200; j--) {
                    sum200 += prices.get(j).getClose();
                }
                ma200Vals.add(new Entry(i, (float) (sum200 / 200), "MA200\n" + dateNow));
            }
        }


        CandleDataSet candleDataSet = new CandleDataSet(pointValues, "Candle");
        candleDataSet.setDrawValues(false);
        candleDataSet.setDrawIcons(false);
        // Candles use the right axis, the same one as the moving averages, so the lines overlay
        // the prices on one price scale.
        candleDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        candleDataSet.setDecreasingColor(ContextCompat.getColor(this, R.color.red_down));
        candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setIncreasingColor(ContextCompat.getColor(this, R.color.green_up));
        candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        candleDataSet.setShadowColorSameAsCandle(true);
        candleDataSet.setNeutralColor(ContextCompat.getColor(this, R.color.yellow_stay));

        CandleData candleData = new CandleData(candleDataSet);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(candleData);
        // createLineData also stores each line set in a field, which updateMaVisibility needs
        // later.
        combinedData.setData(createLineData(ma5Vals, ma10Vals, ma20Vals, ma50Vals, ma100Vals, ma200Vals));

        AppLogger.debug(logTag, "maxVolume: " + maxVolume);
        AppLogger.debug(logTag, "maxVolume 1: " + maxVolume);

        BarDataSet barDataSet = new BarDataSet(frequency, "Volume");
        barDataSet.setDrawValues(false);
        // Volume bars sit on the left axis, which setupChart disables, so they scale on their own
        // without squashing the price axis.
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(ContextCompat.getColor(this, R.color.barcolor));
        combinedData.setData(new BarData(barDataSet));

        // The left axis floor of zero is set only when some volume is positive, so bars grow up
        // from the bottom of the chart.
        if (maxVolume != 0) {
            chart.getAxisLeft().setAxisMinimum(0);
        }

        chart.setData(combinedData);

        AppLogger.debug(logTag, "mChart.getHighestVisibleX(): " + chart.getHighestVisibleX());
        // Scrolls toward the newest candles; with the 10x horizontal zoom below, roughly the
        // latest slice of the data fills the view.
        chart.moveViewToX(prices.size() - 30);
        chart.animateX(1000);
        chart.setAutoScaleMinMaxEnabled(true);
        // This zoom multiplies the current scale, which is why parseAndDraw calls fitChartToScreen
        // first; otherwise each redraw would zoom in another tenfold.
        chart.zoom(10f, 1f, 1f, 1f);
        xAxis.setGranularity(1f);
        AppLogger.debug(logTag, "datax : " + dateLabels.length);

        chart.getXAxis().setValueFormatter(new StringAxisFormatter(dateLabels));

        // Padding the x range by half a unit on each side keeps the first and last candle bodies
        // from being cut off at the chart edges.
        chart.getXAxis().setAxisMinimum(candleData.getXMin() - 0.5f);
        chart.getXAxis().setAxisMaximum(candleData.getXMax() + 0.5f);

        chart.notifyDataSetChanged();
        chart.invalidate();
        // Applies the current checkbox state to the freshly built line sets, which start out
        // visible.
        updateMaVisibility();
    }

    /**
     * Fills the header from the commodity and colours the header, toggle row, toolbar and status
     * bar red, green or yellow by the sign of the one-day change. Only a positive change gets a
     * "+" prefix on both the amount and the percent; zero falls to the yellow branch. Does nothing
     * when commodity is null.
     */
    private void updateHeader() {
        if (commodity != null) {
            codeView.setText(commodity.getCode());
            nameView.setText("" + commodity.getName());
            priceView.setText(CommonUtils.formatTwoDecimals(commodity.getClose()));

            String delta = CommonUtils.formatTwoDecimals(commodity.getPriceChange1Day());
            String percent = CommonUtils.formatTwoDecimals(commodity.getPercentChange1Day());

            if (commodity.getPriceChange1Day() < 0) {
                delta += " (" + percent + "%)";
                topContainer.setBackgroundColor(getResources().getColor(R.color.red_down));
                toggleContainer.setBackgroundColor(getResources().getColor(R.color.red_down));
                toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down_dark));

            } else if (commodity.getPriceChange1Day() > 0) {
                delta = "+" + delta + " (+" + percent + "%)";
                topContainer.setBackgroundColor(getResources().getColor(R.color.green_up));
                toggleContainer.setBackgroundColor(getResources().getColor(R.color.green_up));
                toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));

            } else {
                delta = delta + " (" + percent + "%)";
                topContainer.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
                toggleContainer.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
                toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));

            }
            priceDeltaView.setText(delta);
        }
    }

    /**
     * Builds one cubic line set per non-null list, in the order MA5 to MA200, each without circles
     * or value labels and tied to the right axis. Each set is also kept in its field, replacing
     * the set from the previous draw, so toggles act on the lines currently on screen.
     */
    private LineData createLineData(ArrayList<Entry> data1, ArrayList<Entry> data2, ArrayList<Entry> data3, ArrayList<Entry> data4, ArrayList<Entry> data5, ArrayList<Entry> data6) {
        LineData ld = new LineData();
        if (data1 != null) {
            ma5Set = new LineDataSet(data1, "MA5");
            ma5Set.setColor(ContextCompat.getColor(this, R.color.red_down));
            ma5Set.setDrawCircles(false);
            ma5Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma5Set.setDrawValues(false);
            // Only the MA5 set turns on the horizontal highlight line; the other five sets do not
            // call this.
            ma5Set.setDrawHorizontalHighlightIndicator(true);
            ma5Set.setAxisDependency(YAxis.AxisDependency.RIGHT);


            ld.addDataSet(ma5Set);
        }

        if (data2 != null) {
            ma10Set = new LineDataSet(data2, "MA10");
            ma10Set.setColor(Color.BLUE);
            ma10Set.setDrawCircles(false);
            ma10Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma10Set.setDrawValues(false);
            ma10Set.setAxisDependency(YAxis.AxisDependency.RIGHT);


            ld.addDataSet(ma10Set);
        }
        if (data3 != null) {
            ma20Set = new LineDataSet(data3, "MA20");
            ma20Set.setColor(ContextCompat.getColor(this, R.color.white_title));
            ma20Set.setDrawCircles(false);
            ma20Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma20Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma20Set.setDrawValues(false);
            ld.addDataSet(ma20Set);

        }
        if (data4 != null) {
            ma50Set = new LineDataSet(data4, "MA50");
            ma50Set.setColor(ContextCompat.getColor(this, R.color.yellow_stay));
            ma50Set.setDrawCircles(false);
            ma50Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma50Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma50Set.setDrawValues(false);
            ld.addDataSet(ma50Set);
        }

        if (data5 != null) {
            ma100Set = new LineDataSet(data5, "MA100");
            ma100Set.setColor(Color.CYAN);
            ma100Set.setDrawCircles(false);
            ma100Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma100Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma100Set.setDrawValues(false);
            ld.addDataSet(ma100Set);
        }

        if (data6 != null) {
            ma200Set = new LineDataSet(data6, "MA200");
            ma200Set.setColor(Color.MAGENTA);
            ma200Set.setDrawCircles(false);
            ma200Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma200Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma200Set.setDrawValues(false);
            ld.addDataSet(ma200Set);
        }

        return ld;
    }

    /**
     * Serves the day, week and month views, with period given in seconds: 86400 for a day, 604800
     * (7 × 86400) for a week, 2592000 (30 × 86400) for a month. A cached response for that period
     * skips the network and the progress dialog entirely.
     */
    private void loadDayWeekMonth(final int period) {
        if (period == 86400 && cachedDailyJson != null) {
            parseAndDraw(cachedDailyJson);
            return;
        } else if (period == 7 * 86400 && cachedWeeklyJson != null) {
            parseAndDraw(cachedWeeklyJson);
            return;
        } else if (period == 30 * 86400 && cachedMonthlyJson != null) {
            parseAndDraw(cachedMonthlyJson);
            return;
        }
        // Every loader builds the same query and differs only in the path segment and period; it
        // always asks for 500 rows starting from zeroed last-date and last-time markers.
        String apiEndpoint = AppConstants.rawDataUrl;
        apiEndpoint = apiEndpoint + "/daily/";
        apiEndpoint += "?company=" + AppConstants.loginPassword;
        apiEndpoint += "&ver=" + AppConstants.appVersion;
        apiEndpoint += "&email=" + AppConstants.loginEmail;
        apiEndpoint += "&machine_id=" + AppConstants.clientKey;
        apiEndpoint += "&code=" + commodity.getCode();
        apiEndpoint += "&period=" + period;
        apiEndpoint += "&lastvalid=" + 0;
        apiEndpoint += "&size=" + 500;
        apiEndpoint += "&lastdate=" + "000000";
        apiEndpoint += "&lasttime=" + "000000";

        // Each network load replaces progressDialog, and both callbacks cancel whichever dialog
        // the field holds at that moment.
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");

        // Only the part before "?" is logged, which keeps the query parameters out of the debug
        // log.
        AppLogger.debug(logTag, withoutQuery(apiEndpoint));
        // Passing logTag as the request tag lets onStop cancel this request.
        OkhttpUtils.getInstance2(this).get(apiEndpoint, logTag, new OkhttpUtils.Callback() {

            @Override
            public void onFailure(Object reasonObj) {

                progressDialog.cancel();
            }

            @Override
            public void onSuccess(Object result) {
                String jsonresult = (String) result;


                // The response is cached under the period it was requested for, so a later request
                // for the same period hits the check at the top of this method.
                if (period == 86400) {
                    cachedDailyJson = jsonresult;
                } else if (period == 7 * 86400) {
                    cachedWeeklyJson = jsonresult;
                } else if (period == 30 * 86400) {
                    cachedMonthlyJson = jsonresult;
                }
                parseAndDraw(jsonresult);
                progressDialog.cancel();


            }

        });
    }

    /**
     * Loads hourly candles with a 3600-second period. Unlike the other loaders it keeps no cached
     * copy, so each switch back to the hourly view fetches again.
     */
    private void loadHourlyData() {
        String apiEndpoint = AppConstants.rawDataUrl;
        apiEndpoint = apiEndpoint + "/hourly/";
        apiEndpoint += "?company=" + AppConstants.loginPassword;
        apiEndpoint += "&ver=" + AppConstants.appVersion;
        apiEndpoint += "&email=" + AppConstants.loginEmail;
        apiEndpoint += "&machine_id=" + AppConstants.clientKey;
        apiEndpoint += "&code=" + commodity.getCode();
        apiEndpoint += "&period=" + 3600;
        apiEndpoint += "&lastvalid=" + 0;
        apiEndpoint += "&size=" + 500;
        apiEndpoint += "&lastdate=" + "000000";
        apiEndpoint += "&lasttime=" + "000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading harga saham...");

        AppLogger.debug(logTag, withoutQuery(apiEndpoint));
        OkhttpUtils.getInstance2(this).get(apiEndpoint, logTag, new OkhttpUtils.Callback() {

            @Override
            public void onFailure(Object reasonObj) {
                progressDialog.cancel();
            }

            @Override
            public void onSuccess(Object result) {
                String jsonresult = (String) result;

                parseAndDraw(jsonresult);
                progressDialog.cancel();

            }

        });
    }

    /**
     * Serves minute-level views, with period in seconds; 60, 300, 900 and 1800 each have their own
     * cache slot, and onClick currently requests 300 and 900.
     */
    private void loadMinuteData(final int period) {
        if (period == 60 && cachedMinute1Json != null) {
            parseAndDraw(cachedMinute1Json);
            return;
        } else if (period == 300 && cachedMinute5Json != null) {
            parseAndDraw(cachedMinute5Json);
            return;
        } else if (period == 900 && cachedMinute15Json != null) {
            parseAndDraw(cachedMinute15Json);
            return;
        } else if (period == 1800 && cachedMinute30Json != null) {
            parseAndDraw(cachedMinute30Json);
            return;
        }

        String apiEndpoint = AppConstants.rawDataUrl;
        apiEndpoint = apiEndpoint + "/minutely/";
        apiEndpoint += "?company=" + AppConstants.loginPassword;
        apiEndpoint += "&ver=" + AppConstants.appVersion;
        apiEndpoint += "&email=" + AppConstants.loginEmail;
        apiEndpoint += "&machine_id=" + AppConstants.clientKey;
        apiEndpoint += "&code=" + commodity.getCode();
        apiEndpoint += "&period=" + period;
        apiEndpoint += "&lastvalid=" + 0;
        apiEndpoint += "&size=" + 500;
        apiEndpoint += "&lastdate=" + "000000";
        apiEndpoint += "&lasttime=" + "000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading...");

        AppLogger.debug(logTag, withoutQuery(apiEndpoint));
        OkhttpUtils.getInstance2(this).get(apiEndpoint, logTag, new OkhttpUtils.Callback() {

            @Override
            public void onFailure(Object reasonObj) {
                progressDialog.cancel();
            }

            @Override
            public void onSuccess(Object result) {
                String jsonresult = (String) result;
                if (period == 60) {
                    cachedMinute1Json = jsonresult;
                } else if (period == 300) {
                    cachedMinute5Json = jsonresult;
                } else if (period == 900) {
                    cachedMinute15Json = jsonresult;
                } else if (period == 1800) {
                    cachedMinute30Json = jsonresult;
                }

                parseAndDraw(jsonresult);
                progressDialog.cancel();

            }

        });
    }

    /**
     * Looks up the six checkboxes and, for users who are not premium, unchecks and hides every
     * line except MA5. The listeners for those five boxes are attached only after the unchecking,
     * so these setChecked calls do not reach onCheckedChanged and open the premium dialog.
     */
    private void bindMaToggles() {
        toggleMa5 = (CheckBox) findViewById(R.id.toggle_ma5);
        toggleMa5.setOnCheckedChangeListener(this);
        toggleMa10 = (CheckBox) findViewById(R.id.toggle_ma10);
        toggleMa20 = (CheckBox) findViewById(R.id.toggle_ma20);
        toggleMa50 = (CheckBox) findViewById(R.id.toggle_ma50);
        toggleMa100 = (CheckBox) findViewById(R.id.toggle_ma100);
        toggleMa200 = (CheckBox) findViewById(R.id.toggle_ma200);

        if (!isPremium) {
            toggleMa10.setChecked(false);
            toggleMa20.setChecked(false);
            toggleMa50.setChecked(false);
            toggleMa100.setChecked(false);
            toggleMa200.setChecked(false);

            showMa10 = false;
            showMa20 = false;
            showMa50 = false;
            showMa100 = false;
            showMa200 = false;
        }

        toggleMa10.setOnCheckedChangeListener(this);
        toggleMa20.setOnCheckedChangeListener(this);
        toggleMa50.setOnCheckedChangeListener(this);
        toggleMa100.setOnCheckedChangeListener(this);
        toggleMa200.setOnCheckedChangeListener(this);

    }

    /**
     * Runs at the start of every draw and applies the same styling each time: bottom dashed x
     * grid, six labels on the right price axis, the left axis hidden, a wrapped legend under the
     * chart, and a grey border.
     */
    private void setupChart() {
        chart = (CombinedChart) findViewById(R.id.stock_chart);
        chart.getDescription().setEnabled(false);
        // Pinch and double-tap zoom are off, so zoom stays under the code's control through
        // fitScreen and zoom.
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10, 10, 0);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.WHITE);

        YAxis axis = chart.getAxisRight();
        axis.setLabelCount(6, false);
        axis.enableGridDashedLine(10, 10, 0);
        axis.setDrawAxisLine(false);
        axis.setTextColor(Color.WHITE);
        axis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        chart.getAxisLeft().setEnabled(false);

        Legend lineLegend = chart.getLegend();
        lineLegend.setWordWrapEnabled(true);
        lineLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lineLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        lineLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lineLegend.setDrawInside(false);
        lineLegend.setTextColor(Color.WHITE);

        chart.setDrawBorders(true);
        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(1.0f);


        if (marker == null) {
            marker = new DetailMarkerView(this, R.layout.custom_marker_view);
        }
        marker.setChartView(chart);
        chart.setMarker(marker);


    }

    private void setupToolbar() {
        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Splits str into chunks of interval characters joined by separator, with a shorter last chunk
     * when the length is not a multiple. For "1234" with ":" and 2 the capacity is 4 + 1 × 2 + 1 =
     * 7, enough for the 5-character "12:34". An empty str returns an empty string.
     */
    private String insertSeparator(String str, String separator, int interval) {
        StringBuilder result = new StringBuilder(str.length() + (separator.length() * (str.length() / interval)) + 1);
        int index = 0;
        String sep = "";
        while (index < str.length()) {
            result.append(sep);
            result.append(str.substring(index, Math.min(index + interval, str.length())));
            index += interval;
            sep = separator;
        }


        return result.toString();
    }

    private void parseAndDraw(String json) {
        prices.clear();
        // Resets any zoom left from the previous timeframe before drawGraph2 applies its own
        // relative zoom.
        fitChartToScreen();

        String[] lines = json.split("\\r\\n|\\n|\\r"); //split by break line

        AppLogger.debug(logTag, "Total line: " + lines.length);

        String validityLine[] = null;

        // the first line is a header
        for (int i = 1; i < lines.length; i++) {

            String line = lines[i];
            validityLine = line.split("\\s*,\\s*");

            try {
                String date = validityLine[0];
                String time = validityLine[1];
                double high = Double.parseDouble(validityLine[2]);
                double low = Double.parseDouble(validityLine[3]);
                double open = Double.parseDouble(validityLine[4]);
                double close = Double.parseDouble(validityLine[5]);
                double volume = Double.parseDouble(validityLine[6]);


                HargaSahamObject hs = new HargaSahamObject(date, time, high, low, open, close, volume);


                prices.add(hs);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                AppLogger.debug(logTag, "Skipping malformed line " + i);
            }

        }


        // The highlight runs after drawing so the button shown always matches the period of the
        // data that was just parsed.
        drawGraph2();
        highlightPeriodButton();
    }

    private String withoutQuery(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    /**
     * Does nothing before the first draw, since the chart field is only set in setupChart.
     */
    private void fitChartToScreen() {
        if (chart != null) {
            chart.fitScreen();
        }
    }

    /**
     * Copies each showMa flag into its line set, turning both visibility and highlighting on or
     * off, so a hidden line also stops answering touches for the marker.
     */
    private void updateMaVisibility() {
        AppLogger.debug(logTag, "togleMA");

        // nothing has been drawn yet
        if (chart == null || ma5Set == null) {
            return;
        }

        if (showMa5) {
            ma5Set.setVisible(true);
            ma5Set.setHighlightEnabled(true);
        } else {
            ma5Set.setVisible(false);
            ma5Set.setHighlightEnabled(false);

        }

        if (showMa10) {
            ma10Set.setVisible(true);
            ma10Set.setHighlightEnabled(true);
        } else {
            ma10Set.setVisible(false);
            ma10Set.setHighlightEnabled(false);

        }

        if (showMa20) {
            ma20Set.setVisible(true);
            ma20Set.setHighlightEnabled(true);
        } else {
            ma20Set.setVisible(false);
            ma20Set.setHighlightEnabled(false);
        }

        if (showMa50) {
            ma50Set.setVisible(true);
            ma50Set.setHighlightEnabled(true);
        } else {
            ma50Set.setVisible(false);
            ma50Set.setHighlightEnabled(false);
        }

        if (showMa100) {
            ma100Set.setVisible(true);
            ma100Set.setHighlightEnabled(true);
        } else {
            ma100Set.setVisible(false);
            ma100Set.setHighlightEnabled(false);
        }

        if (showMa200) {
            ma200Set.setVisible(true);
            ma200Set.setHighlightEnabled(true);
        } else {
            ma200Set.setVisible(false);
            ma200Set.setHighlightEnabled(false);

        }

        chart.invalidate();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLogger.debug(logTag, "CompoundButton: " + buttonView.toString());
        if (!isPremium && buttonView.getId() != R.id.toggle_ma5) {
            UiHelper.showConfirmDialog(this, getString(R.string.premium_required), "Close", null);

            if (buttonView.isChecked()) {
                buttonView.setChecked(false);
            }

            return;
        }


        switch (buttonView.getId()) {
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
            case R.id.toggle_ma5:
                showMa5 = isChecked;
                break;
        }

        updateMaVisibility();

    }

    @Override
    public void onClick(View v) {

        if (v == btn1Day) {
            if (selectedPeriod == periodDay) return;
            selectedPeriod = periodDay;
            loadDayWeekMonth(86400);
        } else if (v == btn1Month) {
            if (selectedPeriod == periodMonth) return;
            selectedPeriod = periodMonth;
            // 2592000 equals 30 × 86400, the monthly value that loadDayWeekMonth checks for its
            // monthly cache.
            loadDayWeekMonth(2592000);
        } else if (v == btn1Week) {
            if (selectedPeriod == periodWeek) return;
            selectedPeriod = periodWeek;
            // 604800 equals 7 × 86400, the weekly cache key in loadDayWeekMonth.
            loadDayWeekMonth(604800);
        } else if (v == btn1Hour) {
            if (selectedPeriod == periodHour) return;
            selectedPeriod = periodHour;
            loadHourlyData();
        } else if (v == btn5Min) {
            if (selectedPeriod == period5Min) return;
            selectedPeriod = period5Min;
            loadMinuteData(300);
        } else if (v == btn15Min) {
            if (selectedPeriod == period15Min) return;
            selectedPeriod = period15Min;
            loadMinuteData(900);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in setupToolbar, acts as back.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests carrying logTag, the tag each of the three loaders passes.
        OkhttpUtils.getInstance2(ActivityCommoditiesChart.this).cancelByTag(logTag);
    }

}
