/*
 * Chart marker that shows details for the highlighted point. For a candle it shows date, time,
 * open, high, low, close and volume; for a bar, date, time and volume; otherwise the entry's label
 * and y value. Candle and bar entries must carry a HargaSahamObject as data, and insertSeparator
 * splits its date and time strings into two-character groups. The text is set before the
 * superclass refresh, so the marker is laid out with the new content.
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
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.utils.AppLogger;

public class DetailMarkerView extends MarkerView {

    private TextView contentView;
    private String tag ="CandleMarkerView";

    public DetailMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = findViewById(R.id.tvContent);
    }

    /**
     * Joins chunks of position characters with the separator between them; for example "240315"
     * with "/" and 2 gives "24/03/15". A shorter trailing chunk is kept and an empty string gives
     * an empty result. position must be positive because it divides the length in the capacity
     * hint.
     */
    private String insertSeparator(String str, String separator, int position){
        StringBuilder sb = new StringBuilder(str.length() + separator.length() * (str.length() / position) + 1);
        int index = 0;
        String prefix = "";
        while( index < str.length() ) {
            sb.append(prefix).append(str.substring(index, Math.min(index + position, str.length())));
            index += position;
            prefix = separator;
        }
        return sb.toString();
    }

    /**
     * Moves the marker left by half its width and up by its height plus 16 px, so it sits centered
     * above the point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight() - 16);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String showData = "";
        if (e instanceof CandleEntry) {
            AppLogger.debug(tag, "Is candle");
            CandleEntry ce = (CandleEntry) e;
            HargaSahamObject c = (HargaSahamObject) ce.getData();
            showData = insertSeparator(c.getDate(), "/", 2) + " " + insertSeparator(c.getTime(), ":", 2);
            // Prices and volume are formatted with zero decimal digits and with thousands
            // separators.
            showData += "\nOpen: " + Utils.formatNumber(ce.getOpen(), 0, true);
            showData += "\nHigh: " + Utils.formatNumber(ce.getHigh(), 0, true);
            showData += "\nLow: " + Utils.formatNumber(ce.getLow(), 0, true);
            showData += "\nClose: " + Utils.formatNumber(ce.getClose(), 0, true);
            showData += "\nVol: " +  Utils.formatNumber((float) c.getVolume(), 0, true);
        } else if (e instanceof BarEntry) {
            AppLogger.debug(tag, "is BAR");
            BarEntry be= (BarEntry) e;
            HargaSahamObject c = (HargaSahamObject) be.getData();
            showData = insertSeparator(c.getDate(), "/", 2) + " " + insertSeparator(c.getTime(), ":", 2);
            showData += "\nVol: " +  Utils.formatNumber((float) c.getVolume(), 0, true);
        } else {
            // Entries that are neither candles nor bars must hold a String as data; any other type
            // fails the cast.
            showData = "" + (String) e.getData();
            showData += "\nPrice: " + Utils.formatNumber(e.getY(), 0, true);
        }
        contentView.setText(showData);

        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

}
