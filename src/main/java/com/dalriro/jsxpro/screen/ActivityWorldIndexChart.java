/*
 * Shows one market index as a candlestick chart with volume bars and six moving-average lines,
 * over a time range the user picks with a row of buttons. onCreate fills the header from the
 * IndexDataObject passed in the intent, then loads daily data after a short delay. Each range
 * button calls one of three loaders; each fetches CSV over HTTP or reuses a cached response, then
 * hands it to parseCsv. parseCsv fills priceObjects and calls drawGraph4, which rebuilds every
 * chart dataset from that list. The checkboxes set the showMa flags, and applyMaVisibility applies
 * them to the line datasets built by the last draw.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ActivityWorldIndexChart extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private LinearLayout toggleContainer;
    private RelativeLayout topContainer;
    private TextView codeText,nameText, priceText,priceDeltaText;
    private TextView btnDaily,btnMonthly,btnWeekly,btnHourly,btn15Min,btn5Min;
    private CombinedChart chart;
    private XAxis xAxis;
    private  LineDataSet ma5Set,ma10Set,ma20Set,ma50Set,ma100Set,ma200Set;
    private IndexDataObject indexData;
    private Toolbar toolbar;
    private DetailMarkerView markerView;
    private ProgressDialog progressDialog;
    private String logTag = "ActivityWorldIndexChart";
    private ArrayList<HargaSahamObject> priceObjects  = new ArrayList<>();
    /**
     * Range identifiers are only compared for equality with selectedRange; their values carry no
     * meaning beyond being distinct.
     */
    private int rangeDay = 1, rangeHour = 2,range15Min = 4,range5Min = 5, rangeWeek = 7, rangeMonth = 8;
    private int selectedRange = rangeDay;
    /**
     * All lines start visible; bindToggles turns every one but MA5 off for non-premium users.
     */
    private boolean showMa5 = true,showMa10= true,showMa20= true,showMa50= true,showMa100= true,showMa200= true;
    private boolean isPremium = false;
    private Handler handler = new Handler();
    /**
     * Rebuilt on every draw, one label per bar index, and handed to the X axis formatter, so index
     * i on the chart shows dateLabels[i].
     */
    private String [] dateLabels;
    private CheckBox ma5Toggle,ma10Toggle,ma20Toggle,ma50Toggle,ma100Toggle,ma200Toggle;

    /**
     * Raw CSV responses cached per period so switching back to a range already loaded skips the
     * network; hourly data has no cache field.
     */
    private String dailyData,weeklyData,monthlyData,min1Data,min5Data,min15Data,min30Data;

    /**
     * Resets all six buttons to the unselected colour first, so only the button matching
     * selectedRange ends up highlighted.
     */
    private void highlightSelectedRange(){
        btnHourly.setBackgroundResource(R.color.material_blue_grey_950);
        btnDaily.setBackgroundResource(R.color.material_blue_grey_950);
        btn15Min.setBackgroundResource(R.color.material_blue_grey_950);
        btn5Min.setBackgroundResource(R.color.material_blue_grey_950);
        btnWeekly.setBackgroundResource(R.color.material_blue_grey_950);
        btnMonthly.setBackgroundResource(R.color.material_blue_grey_950);
        if(selectedRange==rangeDay){
            btnDaily.setBackgroundResource(R.color.grey_trx_item);
        }else if(selectedRange==rangeHour){
            btnHourly.setBackgroundResource(R.color.grey_trx_item);
        }
        else if(selectedRange==range15Min){
            btn15Min.setBackgroundResource(R.color.grey_trx_item);
        }
        else if(selectedRange==range5Min){
            btn5Min.setBackgroundResource(R.color.grey_trx_item);
        }
        else if(selectedRange==rangeWeek){
            btnWeekly.setBackgroundResource(R.color.grey_trx_item);
        }
        else if(selectedRange==rangeMonth){
            btnMonthly.setBackgroundResource(R.color.grey_trx_item);
        }
    }


    /**
     * Rebuilds the whole CombinedData from priceObjects: candles and MA lines on the right axis,
     * volume bars on the left. Each bar's X value is its list index, so candles, bars, MA points
     * and dateLabels all line up by position. It also replaces the six MA LineDataSet fields,
     * which is why the toggle state is applied again at the end.
     */
    private void drawGraph4() {
        setupChart();
        ArrayList<CandleEntry> candleEntries = new ArrayList<>();
        AppLogger.debug(logTag, "drawGraph() ===> total hargaSahamObjects.size(): " + priceObjects.size());
        ArrayList<Entry> ma5ListEntry = new ArrayList<>();
        ArrayList<Entry> ma10ListEntry = new ArrayList<>();
        ArrayList<Entry> ma20ListEntry = new ArrayList<>();
        ArrayList<Entry> ma50ListEntry = new ArrayList<>();
        ArrayList<Entry> ma100ListEntry = new ArrayList<>();
        ArrayList<Entry> ma200ListEntry = new ArrayList<>();
        ArrayList<BarEntry> volumeEntry = new ArrayList<>();
        dateLabels = new String[priceObjects.size()];
        float maxVol = 0;
        for (int i = 0; i < priceObjects.size(); i++) {
            HargaSahamObject hargaSahamObject = priceObjects.get(i);
            double lower = hargaSahamObject.getLow();
            double high = hargaSahamObject.getHigh();
            double low = hargaSahamObject.getLow();
            float highF = (float) hargaSahamObject.getHigh();
            float lowF = (float) hargaSahamObject.getLow();
            float openF = (float) hargaSahamObject.getOpen();
            float closeF = (float) hargaSahamObject.getClose();
            float volF = (float) hargaSahamObject.getVolume();
            // Tracks the largest volume; it only decides below whether the left axis is pinned at
            // zero.
            if(maxVol < (float) hargaSahamObject.getVolume()){
                maxVol = (float) hargaSahamObject.getVolume();
            }
            CandleEntry candleEntry = new CandleEntry(i, highF, lowF, openF, closeF);
            candleEntry.setData(hargaSahamObject);
            candleEntries.add(candleEntry);

            BarEntry barEntry = new BarEntry(i,volF);
            barEntry.setData(hargaSahamObject);
            // Inserting at index i is the same as appending here, because exactly i bars have been
            // added before this step.
            volumeEntry.add(i, barEntry);
            // Intraday label takes the first four characters of the time and puts a colon after
            // the first two, e.g. "093000" gives "0930" and then "09:30"; the time must have at
            // least four characters.
            String time = hargaSahamObject.getTime().substring(0,4);
            time = insertSeparator(time,":",2);
            // Daily, weekly and monthly bars use the date instead, with a slash every two
            // characters, e.g. "123456" becomes "12/34/56".
            if(selectedRange==rangeDay||selectedRange==rangeMonth||selectedRange==rangeWeek){
                time = insertSeparator(hargaSahamObject.getDate(),"/",2);
            }
            // The label string is stored as each MA entry's data object, so the line name and bar
            // label travel with the point.
            String ma5Label = "MA5"+"\n"+time;
            dateLabels[i] = time;
            // Before N bars exist, each MA averages every close seen so far rather than skipping
            // points. For MA5 at i=2 the value is (c0+c1+c2)/3; at i=7 it is (c3+c4+c5+c6+c7)/5.
            // The same pattern repeats for 10, 20, 50, 100 and 200.
            if(i<5){
                double todayMa5 = 0;
                for(int c=i;c>=0;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / (i+1);
                ma5ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));

            }else{
                double todayMa5 = 0;
                for(int c=i;c>i-5;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / 5;
                ma5ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }
            ma5Label = "MA10"+"\n"+time;
            if(i<10){

                double todayMa5 = 0;
                for(int c=i;c>=0;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / (i+1);
                ma10ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }else{
                double todayMa5 = 0;
                for(int c=i;c>i-10;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / 10;
                ma10ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }
            ma5Label = "MA20"+"\n"+time;
            if(i<20){

                double todayMa5 = 0;
                for(int c=i;c>=0;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / (i+1);
                ma20ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }else{
                double todayMa5 = 0;
                for(int c=i;c>i-20;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / 20;
                ma20ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }

            ma5Label = "MA50"+"\n"+time;
            if(i<50){
                double todayMa5 = 0;
                for(int c=i;c>=0;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / (i+1);
                ma50ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));

            }else{
                double todayMa5 = 0;
                for(int c=i;c>i-50;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / 50;
                ma50ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }
            ma5Label = "MA100"+"\n"+time;
            if(i<100){
                double todayMa5 = 0;
                for(int c=i;c>=0;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / (i+1);
                ma100ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));

            }else{
                double todayMa5 = 0;
                for(int c=i;c>i-100;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / 100;
                ma100ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }
            ma5Label = "MA200"+"\n"+time;
            if(i<200){
                double todayMa5 = 0;
                for(int c=i;c>=0;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / (i+1);
                ma200ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));

            }else{
                double todayMa5 = 0;
                for(int c=i;c>i-200;c--){
                    todayMa5 = todayMa5 + priceObjects.get(c).getClose();
                }
                todayMa5 = todayMa5 / 200;
                ma200ListEntry.add(new Entry(i,(float)todayMa5,ma5Label));
            }
        }
        // Candles share the right axis with the MA lines, so both use one price scale.
        CandleDataSet set1 = new CandleDataSet(candleEntries, "Candle");
        set1.setDrawValues(false);
        set1.setDrawIcons(false);
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setDecreasingColor(ContextCompat.getColor(this, R.color.red_down));
        set1.setDecreasingPaintStyle(Paint.Style.FILL);
        set1.setIncreasingColor(ContextCompat.getColor(this, R.color.green_up));
        set1.setIncreasingPaintStyle(Paint.Style.FILL);
        set1.setShadowColorSameAsCandle(true);
        set1.setNeutralColor(ContextCompat.getColor(this, R.color.yellow_stay));
        CandleData candleData = new CandleData(set1);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(candleData);
        // The same CombinedData holds candle, line and bar data side by side; each setData call
        // fills a different slot.
        combinedData.setData(buildMaLineData(ma5ListEntry, ma10ListEntry, ma20ListEntry, ma50ListEntry, ma100ListEntry, ma200ListEntry));
        AppLogger.debug(logTag, "maxVolume: " + maxVol);

        AppLogger.debug(logTag, "maxVolume 1: " + maxVol);
        BarDataSet barDataSet = new BarDataSet(volumeEntry, "Volume");
        barDataSet.setDrawValues(false);
        // Volume sits on the left axis, which setupChart disables, so bars get their own height
        // scale with no labels shown.
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setColor(ContextCompat.getColor(this, R.color.barcolor));
        //SET BAR FOR VOLUME DATA
        BarData barData = new BarData(barDataSet);
        combinedData.setData(barData);
        // Pins the volume axis at zero so bar heights are proportional to volume instead of
        // starting from the smallest bar.
        if(maxVol!=0){
            chart.getAxisLeft().setAxisMinimum(0);
        }


        chart.setData(combinedData);
        AppLogger.debug(logTag, "mChart.getHighestVisibleX(): " + chart.getHighestVisibleX());
        // Scrolls so the view starts about 30 bars before the end; with fewer than 30 bars the
        // target is negative.
        chart.moveViewToX(((float) priceObjects.size()) - 30);
        chart.animateX(1000);
        chart.setAutoScaleMinMaxEnabled(true);
        // Zooms ten times along X and leaves Y unchanged; because zoom is relative, parseCsv
        // resets the viewport with fitChart first.
        chart.zoom(10, 1, 1, 1);

        AppLogger.debug(logTag,"datax : "+dateLabels.length);

        chart.getXAxis().setValueFormatter(new StringAxisFormatter(dateLabels));
        // Half a unit of padding on each side keeps the first and last candles from being cut off
        // at the edges.
        chart.getXAxis().setAxisMinimum(candleData.getXMin() - 0.5f);
        chart.getXAxis().setAxisMaximum(candleData.getXMax() + 0.5f);
        chart.notifyDataSetChanged();
        chart.invalidate();
        // The MA datasets were just recreated and start visible, so the user's toggle choices must
        // be applied again.
        applyMaVisibility();
    }
    /**
     * Fills the header texts and tints the header, toggle row, toolbar and status bar by the sign
     * of the one-day change: red when negative, green when positive, yellow when zero. Only the
     * positive case adds "+" signs, since negative numbers already carry their minus from the
     * formatter.
     */
    private void updateHeader(){
        if(indexData!=null){
            codeText.setText(indexData.getCode());
            nameText.setText(""+indexData.getName());
            priceText.setText(CommonUtils.formatTwoDecimals(indexData.getClose()));
            String priceStr = CommonUtils.formatTwoDecimals(indexData.getPriceChange1Day());
            String percenStr = CommonUtils.formatTwoDecimals(indexData.getPercentChange1Day());
            if(indexData.getPriceChange1Day()<0){
                priceDeltaText.setText(priceStr+" ("+percenStr+"%)");
                topContainer.setBackgroundColor(getResources().getColor(R.color.red_down));
                toggleContainer.setBackgroundColor(getResources().getColor(R.color.red_down));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down_dark));
            }else
            if(indexData.getPriceChange1Day()>0){
                priceDeltaText.setText("+"+priceStr+" (+"+percenStr+"%)");
                topContainer.setBackgroundColor(getResources().getColor(R.color.green_up));
                toggleContainer.setBackgroundColor(getResources().getColor(R.color.green_up));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.green_up));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));

            }else{
                priceDeltaText.setText(priceStr+" ("+percenStr+"%)");
                topContainer.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
                toggleContainer.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_stay));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));
            }
        }
    }
    /**
     * Wraps each non-null list in a styled line dataset and stores it in the matching field, so
     * applyMaVisibility can reach it later. drawGraph4 passes six non-null lists, so all six
     * fields are set after one draw.
     */
    private LineData buildMaLineData(ArrayList<Entry> ma5Entry,ArrayList<Entry> ma10Entry,ArrayList<Entry> ma20Entry,ArrayList<Entry> ma50Entry,ArrayList<Entry> ma100Entry,ArrayList<Entry> ma200Entry) {
        LineData d = new LineData();
        if(ma5Entry!=null){
            ma5Set = new LineDataSet(ma5Entry,"MA5");
            ma5Set.setColor(ContextCompat.getColor(this, R.color.red_down));
            ma5Set.setDrawCircles(false);
            ma5Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma5Set.setDrawValues(false);
            ma5Set.setDrawHorizontalHighlightIndicator(true);
            ma5Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            d.addDataSet( ma5Set);
        }
        if(ma10Entry!=null){
            ma10Set = new LineDataSet(ma10Entry,"MA10");
            ma10Set.setColor(Color.BLUE);
            ma10Set.setDrawCircles(false);
            ma10Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma10Set.setDrawValues(false);
            ma10Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            d.addDataSet(ma10Set);

        }
        if(ma20Entry!=null){
            ma20Set = new LineDataSet(ma20Entry,"MA20");
            ma20Set.setColor(ContextCompat.getColor(this, R.color.white_title));
            ma20Set.setDrawCircles(false);
            ma20Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma20Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma20Set.setDrawValues(false);
            d.addDataSet(ma20Set);
        }
        if(ma50Entry!=null){
            ma50Set = new LineDataSet(ma50Entry,"MA50");
            ma50Set.setColor(ContextCompat.getColor(this, R.color.yellow_stay));
            ma50Set.setDrawCircles(false);
            ma50Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma50Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma50Set.setDrawValues(false);
            d.addDataSet(ma50Set);
        }

        if(ma100Entry!=null){
            ma100Set = new LineDataSet(ma100Entry,"MA100");
            ma100Set.setColor(Color.CYAN);
            ma100Set.setDrawCircles(false);
            ma100Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma100Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma100Set.setDrawValues(false);
            d.addDataSet(ma100Set);
        }

        if(ma200Entry!=null){
            ma200Set = new LineDataSet(ma200Entry,"MA200");
            ma200Set.setColor(Color.MAGENTA);
            ma200Set.setDrawCircles(false);
            ma200Set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ma200Set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            ma200Set.setDrawValues(false);
            d.addDataSet(ma200Set);
        }
        return d;
    }

    /**
     * Masks only the value of the first company parameter for logging, e.g. "?company=abc&ver=1"
     * becomes "?company=***&ver=1"; the request itself still uses the unmasked URL.
     */
    private String urlForLog(String url) {
        return url.replaceFirst("([?&]company=)[^&]*", "$1***");
    }

    /**
     * Loads bars for the daily, weekly or monthly range; period is 86400, 604800 or 2592000 from
     * onClick. A cached response is parsed at once without a progress dialog. Otherwise the
     * request runs, and its callback caches the body under the same period and draws it.
     */
    private void loadDailyChartData(final int period) {
        if(period==86400){
            if(dailyData!=null){
                parseCsv(dailyData);
                return;
            }
        }else if(period==604800){
            if(weeklyData!=null){
                parseCsv(weeklyData);
                return;
            }
        }else if(period==2592000){
            if(monthlyData!=null){
                parseCsv(monthlyData);
                return;
            }
        }
        // Encodes the code for use in the query. UTF-8 is a charset every Java platform must
        // support, so the empty catch is not reached; if it were, the raw code would be sent.
        String code = indexData.getCode();
        try {
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String logUrl = AppConstants.baseUrl + "/daily/";

        logUrl = logUrl + "?company="+AppConstants.loginPassword;
        logUrl = logUrl + "&ver="+AppConstants.appVersion;
        logUrl = logUrl + "&email="+AppConstants.loginEmail;
        logUrl = logUrl + "&machine_id="+AppConstants.clientKey;
        logUrl = logUrl + "&code="+code;
        logUrl = logUrl + "&period="+period;
        logUrl = logUrl + "&lastvalid=0";
        // The zero lastdate, lasttime and lastvalid values go with a request size of 500 bars.
        logUrl = logUrl + "&size=500";
        logUrl = logUrl + "&lastdate=000000";
        logUrl = logUrl + "&lasttime=000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading harga saham...");

        AppLogger.debug(logTag, urlForLog(logUrl));
        // Tagging with logTag lets onStop cancel this request when the screen stops.
        OkhttpUtils.getInstance2(this).get(logUrl, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object response) {
                progressDialog.cancel();
            }
            @Override
            public void onSuccess(final Object response) {
                String resonseString = (String) response;
                // Stores the body under the same period that chose the endpoint, so the cache
                // check at the top finds it next time.
                if(period==86400){
                    dailyData = resonseString;
                }else if(period==604800){
                    weeklyData = resonseString;
                }else if(period==2592000){
                    monthlyData = resonseString;
                }
                parseCsv(resonseString);
                progressDialog.cancel();
            }

        });

    }

    /**
     * Same request shape as the daily loader but fixed to period 3600 on the hourly endpoint, and
     * the response is not cached, so every press of the hourly button fetches again.
     */
    private void loadHourlyChartData() {
        String code = indexData.getCode();
        try {
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String logUrl = AppConstants.baseUrl + "/hourly/";

        logUrl = logUrl + "?company="+AppConstants.loginPassword;
        logUrl = logUrl + "&ver="+AppConstants.appVersion;
        logUrl = logUrl + "&email="+AppConstants.loginEmail;
        logUrl = logUrl + "&machine_id="+AppConstants.clientKey;
        logUrl = logUrl + "&code="+code;
        logUrl = logUrl + "&period=3600";
        logUrl = logUrl + "&lastvalid=0";
        logUrl = logUrl + "&size=500";
        logUrl = logUrl + "&lastdate=000000";
        logUrl = logUrl + "&lasttime=000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading harga saham...");

        AppLogger.debug(logTag, urlForLog(logUrl));
        OkhttpUtils.getInstance2(this).get(logUrl, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object response) {
                progressDialog.cancel();
            }
            @Override
            public void onSuccess(final Object response) {
                String resonseString = (String) response;
                parseCsv(resonseString);
                progressDialog.cancel();
            }

        });

    }

    /**
     * Minute-range loader with a per-period cache like the daily one; onClick passes 300 for the
     * 5-minute button and 900 for the 15-minute button.
     */
    private void loadMinuteChartData(final int period) {

        if(period==60){
            if(min1Data!=null){
                parseCsv(min1Data);
                return;
            }
        }else if(period==300){
            if(min5Data!=null){
                parseCsv(min5Data);
                return;
            }
        }else if(period==900){
            if(min15Data!=null){
                parseCsv(min15Data);
                return;
            }
        }else if(period==1800){
            if(min30Data!=null){
                parseCsv(min30Data);
                return;
            }
        }
        String code = indexData.getCode();
        try {
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String logUrl = AppConstants.baseUrl + "/minutely/";

        logUrl = logUrl + "?company="+AppConstants.loginPassword;
        logUrl = logUrl + "&ver="+AppConstants.appVersion;
        logUrl = logUrl + "&email="+AppConstants.loginEmail;
        logUrl = logUrl + "&machine_id="+AppConstants.clientKey;
        logUrl = logUrl + "&code="+code;
        logUrl = logUrl + "&period="+period;
        logUrl = logUrl + "&lastvalid=0";
        logUrl = logUrl + "&size=500";
        logUrl = logUrl + "&lastdate=000000";
        logUrl = logUrl + "&lasttime=000000";

        progressDialog = UiHelper.showProgressDialog(this, "Loading...");

        AppLogger.debug(logTag, urlForLog(logUrl));
        OkhttpUtils.getInstance2(this).get(logUrl, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object response) {
                progressDialog.cancel();
            }
            @Override
            public void onSuccess(final Object response) {
                String resonseString = (String) response;
                if(period==60){
                    min1Data = resonseString;
                }else if(period==300){
                    min5Data = resonseString;
                }else if(period==900){
                    min15Data = resonseString;
                }else if(period==1800){
                    min30Data = resonseString;
                }

                parseCsv(resonseString);
                progressDialog.cancel();
            }

        });

    }
    /**
     * Binds the six MA checkboxes. For non-premium users it unchecks MA10 to MA200 and clears
     * their flags, so later draws hide those lines.
     */
    private void bindToggles(){
        ma5Toggle = (CheckBox) findViewById(R.id.toggle_ma5);
        ma5Toggle.setOnCheckedChangeListener(this);
        ma10Toggle = (CheckBox) findViewById(R.id.toggle_ma10);
        ma20Toggle= (CheckBox) findViewById(R.id.toggle_ma20);
        ma50Toggle= (CheckBox) findViewById(R.id.toggle_ma50);
        ma100Toggle= (CheckBox) findViewById(R.id.toggle_ma100);
        ma200Toggle= (CheckBox) findViewById(R.id.toggle_ma200);
        if(!isPremium){
            ma10Toggle.setChecked(false);
            ma20Toggle.setChecked(false);
            ma50Toggle.setChecked(false);
            ma100Toggle.setChecked(false);
            ma200Toggle.setChecked(false);

            showMa10 = false;
            showMa20 = false;
            showMa50 = false;
            showMa100 = false;
            showMa200 = false;

        }
        // These listeners are attached only after the forced unchecking above, so those setChecked
        // calls do not reach onCheckedChanged and show the premium dialog.
        ma10Toggle.setOnCheckedChangeListener(this);
        ma20Toggle.setOnCheckedChangeListener(this);
        ma50Toggle.setOnCheckedChangeListener(this);
        ma100Toggle.setOnCheckedChangeListener(this);
        ma200Toggle.setOnCheckedChangeListener(this);
    }

    /**
     * Sets up axes, legend, borders and the marker. It runs from onCreate and again at the start
     * of each draw, so every setting here must be safe to apply twice.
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

        YAxis yAxis = chart.getAxisRight();
        yAxis.setLabelCount(6, false);
        yAxis.enableGridDashedLine(10f, 10f, 0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        YAxis leftAxis = chart.getAxisLeft();
        // Hides the left axis labels and line; the volume bars still scale against it.
        leftAxis.setEnabled(false);



        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setTextColor(Color.WHITE);
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(1f);

        // The marker view is created once and reused across redraws.
        if(markerView==null){
            markerView = new DetailMarkerView(this, R.layout.custom_marker_view);
        }
        markerView.setChartView(chart); // For bounds control
        chart.setMarker(markerView); // Set the marker to the chart

    }

    /**
     * Installs the layout toolbar as the action bar with no title and an up arrow, which
     * onOptionsItemSelected treats as back.
     */
    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Splits input into chunks of length characters and joins them with gap. For example "0930",
     * ":", 2 gives "09:30"; "12345", ":", 2 gives "12:34:5"; empty input gives "". length must be
     * positive or the loop never advances.
     */
    private String insertSeparator(
            String input,
            String gap,
            int length
    ) {
        // Capacity covers the input plus one gap per full chunk, with one extra char of slack; it
        // is only a size hint.
        final StringBuilder sb = new StringBuilder(
                input.length()
                        + gap.length() * (input.length() / length)
                        + 1
        );
        String stringToPrepend = "";
        int i = 0;
        while (i < input.length()) {
            sb.append(stringToPrepend)
                    .append(input.substring(i, Math.min(i + length, input.length())));
            stringToPrepend = gap;
            i += length;
        }
        return sb.toString();
    }


    /**
     * Replaces priceObjects with the bars parsed from a CSV body and redraws the chart. The first
     * line is a header, and each later line is date, time, open, close, low, high, volume, comma
     * separated with optional spaces around the commas.
     */
    private void parseCsv(String csv) {
        priceObjects.clear();
        // Clears the current zoom and scroll first; drawGraph4 zooms relative to the current
        // viewport, so without this the zoom would grow on every redraw.
        fitChart();
        String line;
        // Splits on CRLF, LF or CR, so any of the three line endings works.
        String[] lineArray = csv.split("\\r\\n|\\n|\\r");
        //lineArray[0] adalah title
        AppLogger.debug(logTag, "Total line: " + lineArray.length);
        // With only a header or nothing at all there are no bars, so it returns before drawing;
        // the list has already been cleared.
        if(lineArray.length<2){
            return;
        }
        // Starts at 1 to skip the header line.
        for (int i = 1; i < lineArray.length; i++) {
            line = lineArray[i];
            String delims = "\\s*,\\s*";
            String[] tokens = line.split(delims);
            try {
                String date = tokens[0];
                String time = tokens[1];
                double open = Double.parseDouble(tokens[2]);
                double close = Double.parseDouble(tokens[3]);
                double low = Double.parseDouble(tokens[4]);
                double high = Double.parseDouble(tokens[5]);
                double volume = Double.parseDouble(tokens[6]);
                HargaSahamObject hargaSahamObject = new HargaSahamObject(date, time, open, close, low, high, volume);
                priceObjects.add(hargaSahamObject);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                AppLogger.debug(logTag, "Skipping malformed line " + i);
            }
        }
        drawGraph4();
    }

    /**
     * Resets zoom and scroll; the null check lets it run before the chart view is bound.
     */
    private void fitChart() {
        if(chart!=null){
            chart.fitScreen();
        }
    }

    /**
     * Applies the six showMa flags to the line datasets: a hidden line also stops taking part in
     * highlighting, so the marker never points at it.
     */
    private void applyMaVisibility(){
        AppLogger.debug(logTag,"togleMA");
        // nothing has been drawn yet
        if(chart == null || ma5Set == null){
            return;
        }
        if(showMa5){
            ma5Set.setVisible(true);
            ma5Set.setHighlightEnabled(true);
        }else{
            ma5Set.setVisible(false);
            ma5Set.setHighlightEnabled(false);
        }
        if(showMa10){
            ma10Set.setVisible(true);
            ma10Set.setHighlightEnabled(true);
        }else{
            ma10Set.setVisible(false);
            ma10Set.setHighlightEnabled(false);
        }
        if(showMa20){
            ma20Set.setVisible(true);
            ma20Set.setHighlightEnabled(true);
        }else{
            ma20Set.setVisible(false);
            ma20Set.setHighlightEnabled(false);
        }

        if(showMa50){
            ma50Set.setVisible(true);
            ma50Set.setHighlightEnabled(true);
        }else{
            ma50Set.setVisible(false);
            ma50Set.setHighlightEnabled(false);
        }
        if(showMa100){
            ma100Set.setVisible(true);
            ma100Set.setHighlightEnabled(true);
        }else{
            ma100Set.setVisible(false);
            ma100Set.setHighlightEnabled(false);
        }
        if(showMa200){
            ma200Set.setVisible(true);
            ma200Set.setHighlightEnabled(true);
        }else{
            ma200Set.setVisible(false);
            ma200Set.setHighlightEnabled(false);
        }
        // Redraws without rebuilding data, since only dataset visibility changed.
        chart.invalidate();
    }

    /**
     * For non-premium users, any checkbox other than MA5 shows the premium dialog, is set back to
     * unchecked and leaves its flag unchanged. Otherwise the checkbox's flag is set from isChecked
     * and visibility is applied again at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLogger.debug(logTag, "CompoundButton: " + buttonView.toString());
        if((!isPremium)&&(buttonView.getId()!=R.id.toggle_ma5)){
            UiHelper.showConfirmDialog(this,getString(R.string.premium_required),"Close",null);
            // Setting it back to unchecked calls this listener again with isChecked false.
            if(buttonView.isChecked()){
                buttonView.setChecked(false);
            }
            return;
        }
        switch (buttonView.getId()){
            case R.id.toggle_ma5:{
                showMa5 = isChecked;
                break;
            }
            case R.id.toggle_ma10:{
                showMa10 = isChecked;
                break;
            }
            case R.id.toggle_ma20:{
                showMa20 = isChecked;
                break;
            }
            case R.id.toggle_ma50:{
                showMa50 = isChecked;
                break;
            }
            case R.id.toggle_ma100:{
                showMa100 = isChecked;
                break;
            }
            case R.id.toggle_ma200:{
                showMa200 = isChecked;
                break;
            }
        }
        applyMaVisibility();
    }

    /**
     * Maps each range button to its loader and period. A press on the range already selected
     * returns early, so it neither redraws nor refetches. The highlight changes before loading, so
     * it updates even while a request is still in flight.
     */
    @Override
    public void onClick(View v) {
        if(v==btnDaily){
            if(selectedRange==rangeDay){
                return;
            }
            selectedRange = rangeDay;
            highlightSelectedRange();
            loadDailyChartData(86400);
        }else
        if(v==btnMonthly){
            if(selectedRange==rangeMonth){
                return;
            }
            selectedRange = rangeMonth;
            highlightSelectedRange();
            loadDailyChartData(2592000);
        }else
        if(v==btnWeekly){
            if(selectedRange==rangeWeek){
                return;
            }
            selectedRange = rangeWeek;
            highlightSelectedRange();
            loadDailyChartData(604800);
        }else
        if(v==btnHourly){
            if(selectedRange==rangeHour){
                return;
            }
            selectedRange = rangeHour;
            highlightSelectedRange();
            loadHourlyChartData();
        }else
        if(v==btn5Min){
            if(selectedRange==range5Min){
                return;
            }
            selectedRange = range5Min;
            highlightSelectedRange();
            loadMinuteChartData(300);
        }else
        if(v==btn15Min){
            if(selectedRange==range15Min){
                return;
            }
            selectedRange = range15Min;
            highlightSelectedRange();
            loadMinuteChartData(900);
        }
    }


    /**
     * Binds views, reads the intent data and premium state, prepares the toggles and header, then
     * starts the first load. Order matters: toolbar and toggleContainer must exist before
     * updateHeader tints them, and isPremium must be read before bindToggles checks it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_index_chart);
        ButterKnife.bind(this);
        this.setupToolbar();
        codeText = (TextView) findViewById(R.id.code);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.price);
        priceDeltaText = (TextView) findViewById(R.id.price_delta);
        topContainer = (RelativeLayout) findViewById(R.id.top_container);
        btnDaily = (TextView) findViewById(R.id.bt1d);
        btnDaily.setOnClickListener(this);
        btnMonthly = (TextView) findViewById(R.id.bt1mo);
        btnMonthly.setOnClickListener(this);
        btnWeekly = (TextView) findViewById(R.id.bt1w);
        btnWeekly.setOnClickListener(this);
        btnHourly= (TextView) findViewById(R.id.bt1h);
        btnHourly.setOnClickListener(this);
        btn15Min= (TextView) findViewById(R.id.bt15m);
        btn15Min.setOnClickListener(this);
        btn5Min= (TextView) findViewById(R.id.bt5m);
        btn5Min.setOnClickListener(this);

        chart = (CombinedChart) findViewById(R.id.stock_chart);
        // Expects the intent extras to carry a serialized IndexDataObject under "data"; every
        // loader reads its code.
        indexData = (IndexDataObject) getIntent().getExtras().getSerializable("data");
        isPremium = CommonUtils.isPremiumUser(this);
        toggleContainer = (LinearLayout)findViewById(R.id.lin_toggle);
        bindToggles();
        updateHeader();
        // The first daily load is posted 500 ms later on the main thread, so the layout and chart
        // setup below finish first. selectedRange already starts at rangeDay to match.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDailyChartData(86400);
            }
        },500);
        // Styles the empty chart right away so it looks right before any data arrives.
        setupChart();

    }
    /**
     * The toolbar up arrow behaves like the back button; other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Cancels every request tagged with logTag, which all three loaders use, so no callback parses
     * into this screen after it stops.
     */
    @Override
    protected void onStop(){
        super.onStop();
        OkhttpUtils.getInstance2(this).cancelByTag(logTag);
    }
}
