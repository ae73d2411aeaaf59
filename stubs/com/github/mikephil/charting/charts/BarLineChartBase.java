// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * Keeps axis, zoom and viewport settings in fields and draws nothing; unlike MPAndroidChart, zoom
 * ignores the x and y centre point and only multiplies the stored factors, and moveViewToX only
 * records the value without moving any view.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean drawBorders;
    private int borderColor;
    private float borderWidth;
    private boolean drawGridBackground;
    private boolean autoScaleMinMaxEnabled;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float zoomX = 1f;
    private float zoomY = 1f;
    private float viewX;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
        zoomX *= scaleX;
        zoomY *= scaleY;
        invalidate();
    }

    public void fitScreen() {
        zoomX = 1f;
        zoomY = 1f;
        invalidate();
    }

    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    /** Nothing is drawn, so every entry counts as visible: the highest x of the data, 0 without data. */
    public float getHighestVisibleX() {
        T data = getData();
        return data == null || data.getEntryCount() == 0 ? 0f : data.getXMax();
    }
}
