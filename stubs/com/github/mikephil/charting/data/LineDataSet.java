// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Mode holds only CUBIC_BEZIER and starts null, unlike MPAndroidChart, which defaults to LINEAR;
 * setCubicIntensity keeps any value, where the library bounds it to 0.05 to 1.
 */
public class LineDataSet extends BaseDataSet<Entry> {

    public enum Mode {
        CUBIC_BEZIER
    }

    private Mode mode;
    private boolean drawCircles = true;
    private float circleRadius;
    private int circleColor;
    private int circleHoleColor;
    private float cubicIntensity;
    private boolean drawFilled;
    private float lineWidth;
    private boolean drawHorizontalHighlightIndicator = true;
    private float dashLineLength;
    private float dashSpaceLength;
    private float dashPhase;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public void setCubicIntensity(float intensity) {
        cubicIntensity = intensity;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashLineLength = lineLength;
        dashSpaceLength = spaceLength;
        dashPhase = phase;
    }
}
