/*
 * Chart marker that shows one line for the highlighted entry. For a candle that is the high price
 * with no decimals and with thousands separators; for bars and other entries it is the String
 * stored as entry data. The text is set before the superclass refresh lays the marker out.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.AppLogger;

public class SimpleMarkerView extends MarkerView {

    private TextView contentView;
    private String tag = "MyMarkerView";
    public SimpleMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = findViewById(R.id.tvContent);
    }

    /**
     * Moves the marker left by half its width and up by its height plus 16 px, centering it above
     * the point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight() - 16);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String showData = "";
        if (e instanceof CandleEntry) {
            AppLogger.debug(tag, "Is candle");
            CandleEntry ce = (CandleEntry) e;
            showData = "" + Utils.formatNumber(ce.getHigh(), 0, true);
        } else if (e instanceof BarEntry) {
            BarEntry be= (BarEntry) e;
            // Bar and plain entries must carry a String as data; any other type fails the cast.
            showData = (String) be.getData();
        } else {
            showData = (String) e.getData();
        }
        contentView.setText(showData);
        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

}
