/*
 * Stand-in for the NearMe statistics SDK: it records each event with what came with it in the
 * log (tag NearMeStatistics); nothing is uploaded.
 */
package com.oppo.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class NearMeStatistics {

    public static final String TAG = "NearMeStatistics";

    private static boolean sDebug = false;

    private static void record(Context context, String event) {
        Log.i(TAG, context.getPackageName() + " " + event + (sDebug ? " (debug)" : ""));
    }

    public static void onEvent(Context context, String eventID) {
        record(context, eventID);
    }

    public static void onEvent(Context context, String eventID, String eventTag) {
        record(context, eventID + " tag=" + eventTag);
    }

    public static void onEvent(Context context, String eventID, int eventCount) {
        record(context, eventID + " count=" + eventCount);
    }

    public static void onKVEvent(Context context, String eventID, Map<String, String> kvEventMap) {
        record(context, eventID + " " + kvEventMap);
    }

    public static void onDebug(boolean debug) {
        sDebug = debug;
        Log.i(TAG, "debug " + debug);
    }
}
