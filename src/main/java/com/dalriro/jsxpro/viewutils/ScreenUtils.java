/*
 * Reads the pixel size of the default display as a two-element array {width, height}, trying up to
 * three display APIs in turn and moving to the next one only while either dimension is still zero.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Returns the Screen Size
     *
     * @return an integer array with width and height
     */
    public static int[] getScreenSize(final Context context) {
        int[] screenSize = new int[2];

        screenSize[0] = 0;
        screenSize[1] = 0;
        final Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        screenSize[0] = size.x;
        screenSize[1] = size.y;


        // If Display.getSize reported a zero width or height, the size is read again from
        // DisplayMetrics.
        if (!isValidSize(screenSize)) {
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenSize[0] = metrics.widthPixels;
            screenSize[1] = metrics.heightPixels;
        }


        // As a last resort, the size comes from the older getWidth/getHeight calls, and their
        // result is returned even if it is still zero.
        if (!isValidSize(screenSize)) {
            screenSize[0] = display.getWidth();
            screenSize[1] = display.getHeight();
        }

        return screenSize;

    }

    /**
     * A size counts as valid only when both width and height are non-zero.
     */
    private static boolean isValidSize(int[] size) {
        return size[0] != 0 && size[1] != 0;
    }

}
