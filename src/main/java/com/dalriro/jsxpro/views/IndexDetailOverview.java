/*
 * Shows one index's summary figures and a daily price chart inside ActivityIndexDetailContainer.
 * On creation the fragment takes its IndexDataObject from the host activity. Once the activity
 * exists, it fills the text fields and, 300 ms later, requests daily rows over HTTP. The text
 * response is parsed into priceHistory, handed back to the activity and drawn: setupChartData runs
 * setupChartStyle first, which sets the xAxis field that the data step then labels. Tapping the
 * expand icon opens ActivityIndexChart with the same index data.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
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
import com.dalriro.jsxpro.screen.ActivityIndexChart;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.viewutils.SimpleMarkerView;
import com.dalriro.jsxpro.viewutils.StringAxisFormatter;

import java.util.ArrayList;

public class IndexDetailOverview extends Fragment {

    private String logTag = "IndexDetailOverview";

    private View rootView;
    private Context context;

    /**
     * Rows from the last parse that found data, in response order. The list is cleared at the
     * start of each such parse and is the only source for the chart.
     */
    private ArrayList<HargaSahamObject> priceHistory = new ArrayList<>();

    private ActivityIndexDetailContainer activityContainer;
    private IndexDataObject indexData;

    /**
     * Created in onResume, and again in setupChartStyle if still null. It is attached to the chart
     * on every style setup.
     */
    private SimpleMarkerView markerView;

    /**
     * Assigned only in setupChartStyle; setupChartData depends on that call having run first
     * before it sets the label formatter and grid.
     */
    private XAxis xAxis;

  @BindView(R.id.stock_chart)
   LineChart lineChart;

  @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.tv_open)
    TextView tv_open;
    @BindView(R.id.tv_close)
    TextView tv_close;
    @BindView(R.id.tv_avg)
    TextView tv_avg;
    @BindView(R.id.tv_value)
    TextView tv_value;
    @BindView(R.id.tv_5d_range)
    TextView tv_5d_range;
    @BindView(R.id.tv_1mo_range)
    TextView tv_1mo_range;
    @BindView(R.id.tv_3mo_range)
    TextView tv_3mo_range;

    @BindView(R.id.tv_trend_short)
    TextView tv_trend_short;
    @BindView(R.id.tv_trend_mid)
    TextView tv_trend_mid;
    @BindView(R.id.tv_trend_long)
    TextView tv_trend_long;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes without onCreate
        // running again.
        setRetainInstance(true);
        AppLogger.debug(logTag, "onCreate");
        setHasOptionsMenu(true);

        // The host must be ActivityIndexDetailContainer; any other activity makes this cast throw
        // ClassCastException.
        activityContainer=((ActivityIndexDetailContainer) getActivity());
        indexData = activityContainer.getIndexData();
        // The application context outlives the activity and is the one passed to every marker
        // view.
        context=AppController.getInstance().getApplicationContext();

    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_index_overview, container, false);
        ButterKnife.bind(this,v);
        rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        markerView = new SimpleMarkerView(context,
                R.layout.custom_marker_view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "data"; onActivityCreated reads it back only when indexData is still null.
        outState.putSerializable("data", indexData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityContainer=((ActivityIndexDetailContainer) getActivity());
        // Reached only when the activity supplied no data; savedInstanceState is null on a first
        // creation, so this path relies on an earlier save.
        if(indexData==null)
            indexData=(IndexDataObject) savedInstanceState.getSerializable("data");
        showIndexValues(rootView);

        // The fetch is posted to run 300 ms later on the thread that created this Handler, so the
        // text fields are always filled before any chart work begins.
        new Handler().postDelayed(() -> {
            fetchDailyData();
        }, 300);
    }

    private void showIndexValues(View rootView) {
        tv_open.setText(CommonUtils.formatTwoDecimals(indexData.getOpen()));
        tv_avg.setText(CommonUtils.formatTwoDecimals(indexData.getAvg()));
        tv_close.setText(CommonUtils.formatTwoDecimals(indexData.getClose()));
        tv_value.setText(CommonUtils.formatTwoDecimals(indexData.getValue()));

        //5DRange
        double _5RrPL = (((indexData.getRr_5D_low()-indexData.getClose())/indexData.getClose())*100);
        double _5RrPH = (((indexData.getRr_5D_high()-indexData.getClose())/indexData.getClose())*100);

        // Each bound is shown with its percentage distance from the close, e.g. low 95 and close
        // 100 give (95-100)/100*100 = -5 percent. A close of 0 makes these divisions yield
        // infinity or NaN rather than throw.
        String range=  indexData.getRr_5D_low() +" ("+CommonUtils.formatTwoDecimals(_5RrPL)+"%) - "+
                indexData.getRr_5D_high() +" ("+CommonUtils.formatTwoDecimals(_5RrPH)+"%)";
        tv_5d_range.setText(range);

//        1MRange
        double _1RrPL = (((indexData.getRr_1M_low()-indexData.getClose())/indexData.getClose())*100);
        double _1RrPH = (((indexData.getRr_1M_high()-indexData.getClose())/indexData.getClose())*100);

                range=  indexData.getRr_1M_low() +" ("+CommonUtils.formatTwoDecimals(_1RrPL)+"%) - "+
                indexData.getRr_1M_high() +" ("+CommonUtils.formatTwoDecimals(_1RrPH)+"%)";
        tv_1mo_range.setText(range);

//        3MRange
        double _3RrPL = (((indexData.getRr_3M_low()-indexData.getClose())/indexData.getClose())*100);
        double _3RrPH = (((indexData.getRr_3M_high()-indexData.getClose())/indexData.getClose())*100);

                range=  indexData.getRr_3M_low() +" ("+CommonUtils.formatTwoDecimals(_3RrPL)+"%) - "+
                indexData.getRr_3M_high() +" ("+CommonUtils.formatTwoDecimals(_3RrPH)+"%)";
        tv_3mo_range.setText(range);


        tv_trend_short.setText(indexData.getShort_term_trend());
        // The colour is chosen by case-insensitive substring: "uptrend" is tested first, then
        // "downtrend", and any other text gets the yellow colour. A null trend string throws
        // NullPointerException on toLowerCase.
        if(indexData.getShort_term_trend().toLowerCase().contains("uptrend"))
            tv_trend_short.setTextColor(ContextCompat.getColor(getContext(), R.color.green_up));
        else  if(indexData.getShort_term_trend().toLowerCase().contains("downtrend"))
            tv_trend_short.setTextColor(ContextCompat.getColor(getContext(), R.color.red_down));
        else  //followtrend
            tv_trend_short.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_stay));

        tv_trend_mid.setText(indexData.getMid_term_trend());
        if(indexData.getMid_term_trend().toLowerCase().contains("uptrend"))
            tv_trend_mid.setTextColor(ContextCompat.getColor(getContext(), R.color.green_up));
        else  if(indexData.getMid_term_trend().toLowerCase().contains("downtrend"))
            tv_trend_mid.setTextColor(ContextCompat.getColor(getContext(), R.color.red_down));
        else  //followtrend
            tv_trend_mid.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_stay));

        tv_trend_long.setText(indexData.getLong_term_trend());
        if(indexData.getLong_term_trend().toLowerCase().contains("uptrend"))
            tv_trend_long.setTextColor(ContextCompat.getColor(getContext(), R.color.green_up));
        else  if(indexData.getLong_term_trend().toLowerCase().contains("downtrend"))
            tv_trend_long.setTextColor(ContextCompat.getColor(getContext(), R.color.red_down));
        else  //followtrend
            tv_trend_long.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_stay));



    }

    private void fetchDailyData() {
        // Builds a GET query whose period, lastvalid, size, lastdate and lasttime values are
        // fixed. Apart from the login and device parameters, only code depends on the index shown.
        String url = AppConstants.emptyText+ "/daily/?company="+AppConstants.loginPassword;
        url += "&ver="+AppConstants.appVersion;
        url += "&email="+ AppConstants.loginEmail;
        url += "&machine_id="+ CommonUtils.getDefaultImei(activityContainer);
        url += "&code="+ indexData.getCode();
        url += "&period="+"86400";

        url += "&lastvalid="+ 0;
        url += "&size="+"30";
        url += "&lastdate="+"000000";
        url += "&lasttime="+"000000";


        AppLogger.debug(logTag, AppConstants.emptyText + "/daily/ code=" + indexData.getCode());
        // Both callbacks hide the progress bar; on failure priceHistory and the chart are left as
        // they were.
        OkhttpUtils.getInstance2(getActivity()).get(url, logTag,new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object responseData) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object responseData) {
                String responseString = (String) responseData;
                // Parsing, and with it chart drawing, finishes before the bar is hidden here.
                parseDailyData(responseString);

                progressBar.setVisibility(View.GONE);
            }
        });
    }


    @OnClick(R.id.iv_expand)
    public void expandClick() {
        openChartScreen();
    }
    private void setupChartData() {
        setupChartStyle();

        // Ends as the close of the last row, or stays 0 when priceHistory is empty.
        float lastPrice=0;
        ArrayList<Entry> values = new ArrayList<>();
        //prepare X labels
        String[] xlabels = new String[priceHistory.size()];

        // X values are row indices, so xlabels[i] lines up with entry i. Each entry also carries
        // its separated date string as its data object.
        for(int i=0; i<priceHistory.size();i++){
            HargaSahamObject col = priceHistory.get(i);
            float value = (float) col.getClose();
            lastPrice=value;

            String rawDate =col.getDate();
            // Splits the date into two-character groups, e.g. "abcdef" becomes "ab/cd/ef".
            rawDate = insertSeparator(rawDate,"/",2);

            values.add(new Entry(i, value, null, rawDate));
            xlabels[i]=rawDate;
        }


        // Uses xAxis, which setupChartStyle assigned at the top of this method.
        xAxis.setValueFormatter(new StringAxisFormatter(xlabels));


        xAxis.enableGridDashedLine(10f, 10f, 0f);
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.enableGridDashedLine(10f, 10f, 0f);

        LineDataSet set1;

            // create a dataset and give it a type
            set1 = new LineDataSet(values, "DataSet 1");

            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setCubicIntensity(0.2f);
            set1.setDrawFilled(true);
            set1.setLineWidth(1.8f);
            set1.setDrawCircles(false);

            // The limit line sits at the last close. Its stroke is transparent, so only the
            // "Last:" label shows, at the top right of the left axis.
            LimitLine ll4 = new LimitLine(lastPrice, "Last:"+CommonUtils.formatNumberWithSeparators(lastPrice, 2, true, ',', '.'));
            ll4.setLineWidth(2f);
            ll4.setLineColor(Color.TRANSPARENT);
            ll4.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll4.setTextSize(10f);
            ll4.setTextColor(Color.WHITE);

            yAxis.addLimitLine(ll4);

            // create a data object with the data sets
            LineData data = new LineData(set1);
            data.setValueTextSize(9f);
            data.setDrawValues(false);

            // set data
            lineChart.setData(data);

        // The chart is shown only once data has been set.
        lineChart.setVisibility(View.VISIBLE);


            ( (LineData) lineChart.getData()).setHighlightEnabled(true);

        progressBar.setVisibility(View.GONE);

        lineChart.invalidate();
        // Called after invalidate with the same last close used for the limit line.
        updateLastPrice(lastPrice);



    }

    private void updateLastPrice(float lastPrice) {
    }

    private void setupChartStyle() {
        // Pinch and scale are disabled, so the chart stays at the full width of the loaded rows.
        lineChart.getDescription().setEnabled(false);
        //Stop scrolling
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        if(markerView==null){
             // Fallback for when the chart is styled before onResume has created the marker.
             markerView = new SimpleMarkerView(context,
                    R.layout.custom_marker_view);
        }

        // set the marker to the chart
        markerView.setChartView(lineChart);
        lineChart.setMarker(markerView);

        // Six labels are requested without forcing, so the library may place fewer or more.
        xAxis = lineChart.getXAxis();
        xAxis.setLabelCount(6,false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.WHITE);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(6,false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.WHITE);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);


        Legend l = lineChart.getLegend();
        l.setEnabled(false);
        // Animates the line drawing along X over 1000 ms.
        lineChart.animateX(1000);


        lineChart.invalidate();


    }
    // Splits the string into chunks of the given length, joined by the separator
    private String insertSeparator(String str, String separator, int interval) {
        // The capacity is sized for the result, e.g. length 6 with interval 2 gives 6 + 1*3 + 1 =
        // 10. The interval must be greater than zero, since 0 divides by zero here.
        StringBuilder builder = new StringBuilder(
                str.length() + separator.length() * (str.length()/interval)  + 1);

        int index = 0;
        String prefix = "";
        // An empty string skips the loop and returns "". The separator goes before every chunk
        // except the first, and the last chunk may be shorter than interval.
        while (index < str.length()) {
            builder.append(prefix);
            prefix = separator;
            builder.append(str.substring(index,
                    Math.min(index + interval, str.length())));
            index += interval;
        }
        return builder.toString();
    }
    private void parseDailyData(String priceHistoryString) {
        // Handles CRLF, LF and CR line endings alike.
        String[] data=priceHistoryString.split("\\r\\n|\\n|\\r");

        AppLogger.debug(logTag, "Total line: "+data.length);
        // With no row after the header, the method returns before clearing. The previous list and
        // chart stay as they were, and the activity is not notified.
        if(data.length<2){
            return ;
        }

        priceHistory.clear();
        // first line is the header
        for(int i =1; i<data.length;i++){
            // Each row needs at least 13 comma-separated columns; a row with fewer columns or a
            // non-numeric field is skipped.
            String [] values=data[i].split("\\s*,\\s*");
            try {
                String company=values[0];
                String date=values[1];

                double open=Double.parseDouble(values[2]);
                double high=Double.parseDouble(values[3]);
                double low=Double.parseDouble(values[4]);
                double close=Double.parseDouble(values[5]);

                double value=Double.parseDouble(values[6]);
                // Columns 7 to 9 and 11 are not read. The values from columns 10 and 12 are stored
                // through the two setters below.
                double vol=Double.parseDouble(values[10]);
                double frequency=Double.parseDouble(values[12]);

                HargaSahamObject obj = new HargaSahamObject(company,date,open,high,low,close,value);
                obj.setNet_top_broker(vol);
                obj.setNet_foreign(frequency);
                // Rows are appended to the list cleared above.
                priceHistory.add(obj);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                AppLogger.debug(logTag, "Skipping malformed line " + i);
            }
        }

        // The activity receives this same list instance before the chart is drawn, even when every
        // row was skipped.
        activityContainer.onStockPricesReceived(priceHistory);
        setupChartData();

        lineChart.invalidate();

    }

    private void openChartScreen() {
         // Passes indexData under the same "data" key used for saved state.
         Intent intent = new Intent(activityContainer, ActivityIndexChart.class);
        intent.putExtra("data", indexData);
        startActivity(intent);
    }
}
