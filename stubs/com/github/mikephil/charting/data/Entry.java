// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {

    final float x;
    final float y;
    private final Drawable icon;
    private Object data;

    public Entry(float x, float y, Object data) {
        this(x, y, null, data);
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** Lowest value this entry spans on the y axis. */
    float lowestY() {
        return y;
    }

    /** Highest value this entry spans on the y axis. */
    float highestY() {
        return y;
    }
}
