// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

/** Keeps its data sets; the ranges are worked out from their entries each time they are asked for. */
public abstract class ChartData<T extends BaseDataSet<? extends Entry>> {

    private final List<T> dataSets;
    private float valueTextSize;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    /** The data sets this data is made of. */
    List<T> dataSets() {
        return dataSets;
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets()) {
            set.setDrawValues(enabled);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : dataSets()) {
            set.setHighlightEnabled(enabled);
        }
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets()) {
            count += set.entries.size();
        }
        return count;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets()) {
            for (Entry e : set.entries) {
                min = Math.min(min, e.lowestY());
            }
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets()) {
            for (Entry e : set.entries) {
                max = Math.max(max, e.highestY());
            }
        }
        return max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : dataSets()) {
            for (Entry e : set.entries) {
                min = Math.min(min, e.x);
            }
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : dataSets()) {
            for (Entry e : set.entries) {
                max = Math.max(max, e.x);
            }
        }
        return max;
    }
}
