// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

/** Shortens large values with a suffix per thousand: 1500 gives "1.5k", 2000000 gives "2m". */
public class LargeValueFormatter implements IAxisValueFormatter {

    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    private final DecimalFormat format = new DecimalFormat("##0.#");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        double scaled = value;
        int step = 0;
        while (Math.abs(scaled) >= 1000 && step < SUFFIXES.length - 1) {
            scaled /= 1000;
            step++;
        }
        return format.format(scaled) + SUFFIXES[step];
    }
}
