package com.dalriro.jsxpro.utils;

import android.util.Log;

/**
 * Log helpers, one per level; every call is (tag, message).
 */
public class AppLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
