/*
 * Shows one stock's price history as a candlestick chart for a chosen bar interval, with a colored
 * header summarising the day's price change. The stock arrives in the launching intent. A click on
 * an interval button picks one of three fetch methods: daily/weekly/monthly, hourly, or minutely.
 * Each fetch method first reuses a response cached in a field, or else sends a GET request and
 * caches the text on success. Every path ends in parseAndShow, which turns the comma-separated
 * text into price objects, draws them with drawChart and highlights the active button. Requests
 * carry logTag as their tag, so onStop can cancel all of them at once.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Intent;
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
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

public class ActivityStockChart extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created on the main thread, so the delayed first fetch posted in onCreate runs on the UI
     * thread after onCreate has returned.
     */
    private final Handler handler = new Handler();
    private String logTag = "ActivityStockChart";
    private TextView hourlyButton;
    private TextView dailyButton;
    private TextView fifteenMinButton;
    private TextView fiveMinButton;
    private TextView oneMinButton;
    private TextView monthlyButton;
    private TextView weeklyButton;
    private ArrayList<HargaSahamObject> prices = new ArrayList<>();
    private TextView codeText;
    private TextView nameText;
    private TextView priceText;
    private TextView priceDeltaText;
    private CandleStickChart candleChart;
    private BloombergDataObject stockData;
    private ProgressDialog progressDialog;
    /**
     * Distinct codes compared against selectedPeriod. The failure callbacks store 0, which matches
     * none of them, so no button is highlighted and a later click on the same button is not
     * ignored.
     */
    private int periodDaily = 1;
    private int periodHourly = 2;
    private int periodFifteenMin = 4;
    private int periodFiveMin = 5;
    private int periodOneMin = 6;
    private int periodWeekly = 7;
    private int periodMonthly = 8;
    /**
     * Starts as daily, so the delayed first load in onCreate fetches daily bars. Each click
     * handler sets it before fetching, so a cache hit or a response is drawn with the right button
     * highlighted.
     */
    private int selectedPeriod = periodDaily;
    private RelativeLayout topContainer;
    private CheckBox ma5Toggle;
    private CheckBox ma10Toggle;
    private CheckBox ma20Toggle;
    private CheckBox ma50Toggle;
    private CheckBox ma100Toggle;
    private CheckBox ma200Toggle;
    /**
     * Read once in onCreate, before setupToggles uses it to decide the starting state of the
     * moving-average toggles.
     */
    private boolean premiumUser = false;
    private LinearLayout toggleLayout;
    /**
     * Raw response text, one field per interval. Each is filled by a successful fetch and reused
     * whenever that interval is chosen again, for as long as this activity instance lives.
     */
    private String dailyData;
    private String hourlyData;
    private String oneMinData;
    private String fiveMinData;
    private String quarterHourData;
    private String halfHourData;
    private String weeklyData;
    private String monthlyData;

    /**
     * Resets all seven buttons to the idle background, then marks only the one matching
     * selectedPeriod. If selectedPeriod is 0 after a failed fetch, every button stays idle.
     */
    private void updatePeriodButtons() {
        hourlyButton.setBackgroundResource(R.color.material_blue_grey_950);
        dailyButton.setBackgroundResource(R.color.material_blue_grey_950);
        fifteenMinButton.setBackgroundResource(R.color.material_blue_grey_950);
        fiveMinButton.setBackgroundResource(R.color.material_blue_grey_950);
        oneMinButton.setBackgroundResource(R.color.material_blue_grey_950);
        weeklyButton.setBackgroundResource(R.color.material_blue_grey_950);
        monthlyButton.setBackgroundResource(R.color.material_blue_grey_950);
        if (selectedPeriod == periodDaily) {
            dailyButton.setBackgroundResource(R.color.grey_trx_item);
        } else if (selectedPeriod == periodHourly) {
            hourlyButton.setBackgroundResource(R.color.grey_trx_item);
        } else if (selectedPeriod == periodFifteenMin) {
            fifteenMinButton.setBackgroundResource(R.color.grey_trx_item);
        } else if (selectedPeriod == periodFiveMin) {
            fiveMinButton.setBackgroundResource(R.color.grey_trx_item);
        } else if (selectedPeriod == periodOneMin) {
            oneMinButton.setBackgroundResource(R.color.grey_trx_item);
        } else if (selectedPeriod == periodWeekly) {
            weeklyButton.setBackgroundResource(R.color.grey_trx_item);
        } else if (selectedPeriod == periodMonthly) {
            monthlyButton.setBackgroundResource(R.color.grey_trx_item);
        }
    }

    /**
     * Builds one candle per parsed price, using the list index as the x value, so x runs from 0 to
     * prices.size() - 1 in the order the response rows arrived.
     */
    private void drawChart() {
        ArrayList<CandleEntry> yVals1 = new ArrayList<CandleEntry>();
        AppLogger.debug(logTag, "drawGraph() ===> total hargaSahamObjects.size(): " + prices.size());

        for (int i = 0; i < prices.size(); i++) {
            HargaSahamObject obj = prices.get(i);
            float low = (float) obj.getLow();
            float high = (float) obj.getHigh();
            float vol = (float) obj.getLow();
            float priceOpen = (float) obj.getHigh();
            float priceClose = (float) obj.getLow();
            float open = (float) obj.getOpen();
            float close = (float) obj.getClose();
            // CandleEntry takes x, shadow high, shadow low, open and close in that order. The wick
            // spans low to high, and the body spans open to close.
            yVals1.add(new CandleEntry(
                    i, high,
                    low,
                    open,
                    close));
        }

        // Candles whose close is below their open use the decreasing red fill, those above use the
        // increasing green fill and stroke, and equal ones use the neutral blue. Shadows follow
        // the candle color.
        CandleDataSet set1 = new CandleDataSet(yVals1, "Data Set");

        set1.setDrawValues(false);
        set1.setDrawIcons(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDecreasingColor(Color.RED);
        set1.setDecreasingPaintStyle(Paint.Style.FILL);
        set1.setIncreasingColor(Color.GREEN);
        set1.setIncreasingPaintStyle(Paint.Style.FILL_AND_STROKE);
        set1.setShadowColorSameAsCandle(true);
        set1.setNeutralColor(Color.BLUE);

        CandleData data = new CandleData(set1);

        candleChart.setData(data);
        // Called after setData because MPAndroidChart computes the visible range from the data
        // already set. It caps the view at 50 candles, and the user can scroll to the rest.
        candleChart.setVisibleXRangeMaximum(50);
        AppLogger.debug(logTag, "mChart.getHighestVisibleX(): " + candleChart.getHighestVisibleX());

        // Scrolls so the newest candles are in view. With 500 rows the left edge goes to x = 450,
        // showing candles 450 to 499. With fewer than 50 rows the target is negative, so the view
        // starts at the first candle.
        candleChart.moveViewToX(prices.size() - 50);
        candleChart.animateX(1000);
        // Lets the y axis rescale to the candles currently visible as the user scrolls, instead of
        // to the whole series.
        candleChart.setAutoScaleMinMaxEnabled(true);
        candleChart.notifyDataSetChanged();
        candleChart.invalidate();
    }

    /**
     * Maps the clicked button to an interval in seconds. Daily, weekly and monthly set data and
     * fall through to fetchDailyChart. Hourly and the minute buttons start their own fetch and
     * return. Clicking the button already selected does nothing.
     */
    @Override
    public void onClick(View v) {

        int data = 0;

        if (v == dailyButton) {
            if (selectedPeriod == periodDaily) {
                return;
            }
            selectedPeriod = periodDaily;
            // Seconds in one day, which is also the key fetchDailyChart uses to pick dailyData.
            data = 86400;
        } else if (v == hourlyButton) {
            if (selectedPeriod == periodHourly) {
                return;
            }
            selectedPeriod = periodHourly;
            fetchHourlyChart();
            return;
        } else if (v == oneMinButton) {
            if (selectedPeriod == periodOneMin) {
                return;
            }
            selectedPeriod = periodOneMin;
            fetchMinutelyChart(60);
            return;
        } else if (v == fiveMinButton) {
            if (selectedPeriod == periodFiveMin) {
                return;
            }
            selectedPeriod = periodFiveMin;
            fetchMinutelyChart(300);
            return;
        } else if (v == fifteenMinButton) {
            if (selectedPeriod == periodFifteenMin) {
                return;
            }
            selectedPeriod = periodFifteenMin;
            fetchMinutelyChart(900);
            return;
        } else if (v == monthlyButton) {
            if (selectedPeriod == periodMonthly) {
                return;
            }
            selectedPeriod = periodMonthly;
            // 30 days in seconds, 2,592,000, which matches the monthly case in fetchDailyChart's
            // switch.
            data = 60 * 60 * 24 * 30;
        } else if (v == weeklyButton) {
            if (selectedPeriod == periodWeekly) {
                return;
            }
            selectedPeriod = periodWeekly;
            data = 60 * 60 * 24 * 7;
        } else if (v == fifteenMinButton || v == fiveMinButton || v == oneMinButton) {
            UiHelper.showConfirmDialog(this, getString(R.string.available_on_subscription), "CLOSE", null);
            return;
        } else {
            return;
        }

        fetchDailyChart(data);
    }

    /**
     * Does nothing if the intent carried no stock. The sign of the one-day change picks red, green
     * or yellow for the header, the toggle row and the status bar. Only a positive change gets an
     * explicit "+" before both the value and the percentage.
     */
    private void updateHeader() {
        if (stockData != null) {
            codeText.setText(stockData.getCode());
            nameText.setText("" + stockData.getName());
            priceText.setText(CommonUtils.formatTwoDecimals(stockData.getPrice()));

            String priceDeltaTxt = "";
            String deltaVal = CommonUtils.formatTwoDecimals(stockData.getPriceChange1Day());
            String deltaPercent = CommonUtils.formatTwoDecimals(stockData.getPercentChange1Day());
            if (stockData.getPriceChange1Day() < 0) {
                priceDeltaTxt = deltaVal + " (" + deltaPercent + "%)";
                topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
                toggleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down));
            } else if (stockData.getPriceChange1Day() > 0) {
                priceDeltaTxt = "+" + deltaVal + " (+" + deltaPercent + "%)";
                topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
                toggleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up));
            } else {
                priceDeltaTxt = deltaVal + " (" + deltaPercent + "%)";
                topContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
                toggleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay));
            }

            priceDeltaText.setText(priceDeltaTxt);

        }
    }

    /**
     * Handles the day-based intervals. period is in seconds: 86400, 604800 or 2592000. Any other
     * value finds no cache entry and is still requested from the server.
     */
    private void fetchDailyChart(int period) {

        String dailyChartData = null;
        switch (period) {
            case 86400:
                dailyChartData = dailyData;
                break;
            case 604800:
                dailyChartData = weeklyData;
                break;
            case 2592000:
                dailyChartData = monthlyData;
                break;
        }

        // A cache hit draws immediately with no request and no progress dialog.
        if (dailyChartData != null) {
            parseAndShow(dailyChartData);
            return;
        }

        // Builds the query string by concatenation in a fixed order: account fields, app version,
        // device id, stock code, period, then paging fields. Values are appended without URL
        // encoding.
        String endpoint = AppConstants.emptyText + "/daily/" + "?company=";
        endpoint += AppConstants.loginPassword;

        endpoint += "&ver=";
        endpoint += AppConstants.appVersion;

        endpoint += "&email=";
        endpoint += AppConstants.loginEmail;

        endpoint += "&machine_id=";
        endpoint += CommonUtils.getDefaultImei(this);

        endpoint += "&code=";
        endpoint += stockData.getCode();

        endpoint += "&period=";
        endpoint += period;

        endpoint += "&lastvalid=0";
        // Asks for 500 rows starting from zero placeholders for last date and time, so each
        // request loads the series from scratch rather than continuing an earlier one.
        endpoint += "&size=500";

        endpoint += "&lastdate=";
        endpoint += "000000";

        endpoint += "&lasttime=";
        endpoint += "000000";

        // Kept in a field so the callbacks can close it. A new fetch replaces the reference, so
        // only the latest dialog is cancelled by the callbacks.
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");

        AppLogger.debug(logTag, AppConstants.emptyText + "/daily/ code=" + stockData.getCode() + " period=" + period);

        OkhttpUtils
                .getInstance2(this)
                .get(endpoint, logTag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        // Clearing the selection means a retry on the same button is not swallowed
                        // by the early return in onClick.
                        selectedPeriod = 0;
                        try {
                            String errJson = (String) response;
                            AppLogger.error(logTag, "Error: " + errJson);
                            // Cancelling happens inside the try, so a non-string error response
                            // makes the cast fail and leaves the dialog open. Any exception here
                            // is discarded.
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onSuccess(Object response) {

                        String res = (String) response;

                        // Caches by the same period keys the lookup above uses, so reselecting the
                        // interval later skips the network.
                        switch (period) {
                            case 86400:
                                dailyData = res;
                                break;
                            case 604800:
                                weeklyData = res;
                                break;
                            case 2592000:
                                monthlyData = res;
                                break;
                        }

                        parseAndShow(res);

                        // The dialog is closed only after parsing and drawing, so it stays up
                        // while the chart is being built.
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * Same flow as fetchDailyChart, but for one fixed interval of 3600 seconds cached in
     * hourlyData and requested from the hourly path.
     */
    private void fetchHourlyChart() {

        String dailyChartData = hourlyData;

        if (dailyChartData != null) {
            parseAndShow(dailyChartData);
            return;
        }

        int period = 3600;
        String endpoint = AppConstants.emptyText + "/hourly/" + "?company=";
        endpoint += AppConstants.loginPassword;

        endpoint += "&ver=";
        endpoint += AppConstants.appVersion;

        endpoint += "&email=";
        endpoint += AppConstants.loginEmail;

        endpoint += "&machine_id=";
        endpoint += CommonUtils.getDefaultImei(this);

        endpoint += "&code=";
        endpoint += stockData.getCode();

        endpoint += "&period=";
        endpoint += period;

        endpoint += "&lastvalid=0";
        endpoint += "&size=500";

        endpoint += "&lastdate=";
        endpoint += "000000";

        endpoint += "&lasttime=";
        endpoint += "000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading...");

        AppLogger.debug(logTag, AppConstants.emptyText + "/hourly/ code=" + stockData.getCode() + " period=" + period);

        OkhttpUtils
                .getInstance2(this)
                .get(endpoint, logTag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        selectedPeriod = 0;
                        try {
                            String errJson = (String) response;
                            AppLogger.error(logTag, "Error: " + errJson);
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onSuccess(Object response) {

                        String res = (String) response;

                        hourlyData = res;

                        parseAndShow(res);

                        progressDialog.cancel();
                    }
                });
    }

    /**
     * Minute-based intervals keyed by seconds: 60, 300, 900 and 1800. onClick passes 60, 300 or
     * 900, one per minute button.
     */
    private void fetchMinutelyChart(int period) {

        String dailyChartData = null;
        switch (period) {
            case 60:
                dailyChartData = oneMinData;
                break;
            case 300:
                dailyChartData = fiveMinData;
                break;
            case 900:
                dailyChartData = quarterHourData;
                break;
            case 1800:
                dailyChartData = halfHourData;
                break;
        }

        if (dailyChartData != null) {
            parseAndShow(dailyChartData);
            return;
        }

        String endpoint = AppConstants.emptyText + "/minutely/" + "?company=";
        endpoint += AppConstants.loginPassword;

        endpoint += "&ver=";
        endpoint += AppConstants.appVersion;

        endpoint += "&email=";
        endpoint += AppConstants.loginEmail;

        endpoint += "&machine_id=";
        endpoint += CommonUtils.getDefaultImei(this);

        endpoint += "&code=";
        endpoint += stockData.getCode();

        endpoint += "&period=";
        endpoint += period;

        endpoint += "&lastvalid=0";
        endpoint += "&size=500";

        endpoint += "&lastdate=";
        endpoint += "000000";

        endpoint += "&lasttime=";
        endpoint += "000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading...");

        AppLogger.debug(logTag, AppConstants.emptyText + "/minutely/ code=" + stockData.getCode() + " period=" + period);

        OkhttpUtils
                .getInstance2(this)
                .get(endpoint, logTag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        selectedPeriod = 0;
                        try {
                            String errJson = (String) response;
                            AppLogger.error(logTag, "Error: " + errJson);
                            progressDialog.cancel();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onSuccess(Object response) {

                        String res = (String) response;

                        // The keys must match the lookup switch above, or a response would be
                        // stored under one interval and never found for it.
                        switch (period) {
                            case 60:
                                oneMinData = res;
                                break;
                            case 300:
                                fiveMinData = res;
                                break;
                            case 900:
                                quarterHourData = res;
                                break;
                            case 1800:
                                halfHourData = res;
                                break;
                        }


                        parseAndShow(res);

                        progressDialog.cancel();
                    }
                });
    }

    /**
     * The MA5 toggle gets its listener right away and keeps its layout state. The other five are
     * unchecked for non-premium users before their listeners are attached, so that reset does not
     * trigger onCheckedChanged.
     */
    private void setupToggles() {
        ma5Toggle = findViewById(R.id.toggle_ma5);
        ma5Toggle.setOnCheckedChangeListener(this);

        ma10Toggle = findViewById(R.id.toggle_ma10);
        ma20Toggle = findViewById(R.id.toggle_ma20);
        ma50Toggle = findViewById(R.id.toggle_ma50);
        ma100Toggle = findViewById(R.id.toggle_ma100);
        ma200Toggle = findViewById(R.id.toggle_ma200);

        if (!premiumUser) {
            ma10Toggle.setChecked(false);
            ma20Toggle.setChecked(false);
            ma50Toggle.setChecked(false);
            ma100Toggle.setChecked(false);
            ma200Toggle.setChecked(false);
        }

        ma10Toggle.setOnCheckedChangeListener(this);
        ma20Toggle.setOnCheckedChangeListener(this);
        ma50Toggle.setOnCheckedChangeListener(this);
        ma100Toggle.setOnCheckedChangeListener(this);
        ma200Toggle.setOnCheckedChangeListener(this);

    }

    /**
     * Sets axes and grid once. onCreate calls this before the delayed first fetch runs, so every
     * chart drawn later uses these settings.
     */
    private void configureChart() {

        // disable description text
        candleChart.getDescription().setEnabled(false);

        // enable pinch zoom
        candleChart.setPinchZoom(true);

        candleChart.setDrawGridBackground(false);

        XAxis x = candleChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(true);
        // Dashes of 10 units with 10-unit gaps and no phase offset.
        x.enableGridDashedLine(10, 10, 0);
        x.setAxisLineColor(Color.WHITE);
        x.setTextColor(Color.WHITE);

        YAxis yl = candleChart.getAxisLeft();
        // Aims for about 7 labels. Passing false lets the library round to even steps instead of
        // forcing exactly 7.
        yl.setLabelCount(7, false);
        yl.setDrawGridLines(true);
        yl.enableGridDashedLine(10, 10, 0);
        yl.setDrawAxisLine(true);
        yl.setAxisLineColor(Color.WHITE);
        yl.setTextColor(Color.WHITE);

        Legend l = candleChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Expects a header line followed by rows of date, time, open, high, low, close and volume.
     * Each call replaces the whole series rather than appending to it.
     */
    private void parseAndShow(String res) {

        // Clearing first matters because prices is shared with drawChart. Without it, switching
        // intervals would stack one series after another.
        prices.clear();

        clearPriceData();

        // Accepts CRLF, LF or CR line endings. String.split drops trailing empty strings, so a
        // final newline adds no blank row.
        String[] lines = res.split("\\r\\n|\\n|\\r");
        AppLogger.debug(logTag, "Total line: " + lines.length);

        // Fewer than two lines means nothing beyond the header, for example an empty body. The
        // chart is emptied and the highlight still updated, so the old interval's candles are not
        // left on screen.
        if (lines.length < 2) {
            candleChart.clear();
            updatePeriodButtons();
            return;
        }

        // the first line is skipped as a header
        for (int i = 1; i < lines.length; i++) {
            // Splits on commas, trimming any surrounding whitespace so the numbers parse.
            String[] sp = lines[i].split("\\s*,\\s*");
            try {
                String dateStr = sp[0];
                String timeStr = sp[1];
                double o = Double.parseDouble(sp[2]);
                double h = Double.parseDouble(sp[3]);
                double l = Double.parseDouble(sp[4]);
                double c = Double.parseDouble(sp[5]);
                double v = Double.parseDouble(sp[6]);

                HargaSahamObject hargaSahamObject = new HargaSahamObject(dateStr, timeStr, o, h, l, c, v);
                prices.add(hargaSahamObject);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                AppLogger.debug(logTag, "Skipping malformed line " + i);
            }
        }

        drawChart();
        updatePeriodButtons();
    }

    private void clearPriceData() {
    }

    /**
     * Binds views and listeners, reads the stock and the premium flag, then fills the header. The
     * first fetch is delayed by 500 ms, so the chart is configured and the screen shown before
     * loading starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockchart);

        codeText = findViewById(R.id.code);
        nameText = findViewById(R.id.name);
        priceText = findViewById(R.id.price);
        priceDeltaText = findViewById(R.id.price_delta);
        topContainer = findViewById(R.id.top_container);
        dailyButton = findViewById(R.id.bt1d);
        hourlyButton = findViewById(R.id.bt1h);
        dailyButton.setOnClickListener(this);
        hourlyButton.setOnClickListener(this);

        fifteenMinButton = findViewById(R.id.bt15m);
        fifteenMinButton.setOnClickListener(this);

        fiveMinButton = findViewById(R.id.bt5m);
        fiveMinButton.setOnClickListener(this);

        oneMinButton = findViewById(R.id.bt1m);
        oneMinButton.setOnClickListener(this);

        monthlyButton = findViewById(R.id.bt1mo);
        monthlyButton.setOnClickListener(this);

        weeklyButton = findViewById(R.id.bt1w);
        weeklyButton.setOnClickListener(this);

        candleChart = findViewById(R.id.stock_chart);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras with a parcelable under "data". Without extras this line
        // throws. With a null stock, updateHeader is skipped, but the fetches still read its code.
        stockData = bundle.getParcelable("data");

        premiumUser = CommonUtils.isPremiumUser(this);

        toggleLayout = findViewById(R.id.lin_toggle);

        setupToggles();
        updateHeader();

        // selectedPeriod is still the daily default here, so the first branch runs. The else
        // branch loads hourly bars otherwise.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedPeriod == periodDaily) {
                    fetchDailyChart(86400);
                } else {
                    fetchHourlyChart();
                }

            }
        }, 500);


        configureChart();
    }

    /**
     * Treats the toolbar's home arrow as a back press. Other items go to the default handling.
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

    private void refreshToggles() {
    }

    /**
     * Runs for every MA toggle change, including user taps after setupToggles has attached the
     * listeners. It logs which button changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        AppLogger.debug(logTag, "CompoundButton: " + compoundButton.toString());
        compoundButton.getId();

        refreshToggles();
    }

    /**
     * Cancels any request still running, matched by the logTag each fetch passed. This keeps
     * callbacks from touching the dialog and chart after the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        OkhttpUtils.getInstance2(this).cancelByTag(logTag);
    }
}
