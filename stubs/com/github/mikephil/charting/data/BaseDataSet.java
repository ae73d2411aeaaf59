// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis.AxisDependency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The colour list starts empty here, whereas MPAndroidChart's data sets start with one default
 * colour until setColor or setColors replaces it.
 */
public abstract class BaseDataSet<T extends Entry> {

    final List<T> entries;
    private final String label;
    private AxisDependency axisDependency = AxisDependency.LEFT;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean highlightEnabled = true;
    private boolean visible = true;

    public BaseDataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setAxisDependency(AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setColor(int color) {
        colors = new ArrayList<>(Collections.singletonList(color));
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
