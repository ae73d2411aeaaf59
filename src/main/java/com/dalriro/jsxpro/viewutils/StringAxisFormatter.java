/*
 * Maps axis values to labels by index and truncates the float, so 2.7 shows labels[2]; values
 * outside the array get a single space.
 */
package com.dalriro.jsxpro.viewutils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class StringAxisFormatter implements IAxisValueFormatter {

    private String[] labels;

    public StringAxisFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The range check runs on the float before truncation, so -0.5 gets the blank label even
        // though it would truncate to 0.
        if (value < labels.length && value >= 0) {
            return labels[(int) value];
        } else {
            // values outside the label range get a blank label
            return " ";
        }
    }

}
