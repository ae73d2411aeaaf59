// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.utils;

import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /** number with digitCount decimals, '.' as decimal mark and, if asked, ',' between thousands. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        String pattern = "%" + (separateThousands ? "," : "") + "." + digitCount + "f";
        return String.format(Locale.US, pattern, number);
    }
}
