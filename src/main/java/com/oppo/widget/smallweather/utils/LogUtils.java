/*
 * Thin static wrappers that pass tag and message straight to the android.util.Log method of the
 * same letter, with no filtering.
 */
package com.oppo.widget.smallweather.utils;

import android.util.Log;

/**
 * Logs through android.util.Log at the level of the method's name.
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
