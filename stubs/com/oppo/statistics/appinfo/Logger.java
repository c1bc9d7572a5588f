/*
 * Stand-in for the statistics SDK's logger: logs the exception under the tag.
 */
package com.oppo.statistics.appinfo;

import android.util.Log;

public class Logger {

    public static void logException(String tag, Exception e) {
        Log.e(tag, "exception", e);
    }
}
