// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

/**
 * Paint styles start null here, whereas MPAndroidChart defaults increasing candles to
 * Paint.Style.STROKE and decreasing ones to FILL.
 */
public class CandleDataSet extends BaseDataSet<CandleEntry> {

    private int decreasingColor;
    private int increasingColor;
    private int neutralColor;
    private Paint.Style decreasingPaintStyle;
    private Paint.Style increasingPaintStyle;
    private boolean shadowColorSameAsCandle;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingPaintStyle = style;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingPaintStyle = style;
    }

    public void setShadowColorSameAsCandle(boolean sameAsCandle) {
        shadowColorSameAsCandle = sameAsCandle;
    }
}
