package com.oppo.widget.smallweather.utils;

import android.content.Context;

import com.oppo.statistics.NearMeStatistics;

import java.util.Map;

/**
 * @description 用于统计流量和事件的一个类
 * 
 */
public class Statistics {

    private final boolean DEBUG = false;
    private final String TAG = "Statistics";

    /*
     * SmallWeather event ids detail below event id symbolized a full control
     * flow it can be analysed into flow automatically.
     */
    public static final String EVENT_ID_CLICK_UPDATE = "click_update";
    public static final String EVENT_ID_GOTO_WEATHER_APP = "goto_weather_app";

    /**
     * 用于记录Statistics事件id
     * 
     * @param context
     *            用于获取context实例
     * @param eventID
     *            事件id
     */
    public static void onEvent(Context context, String eventID) {
        NearMeStatistics.onEvent(context, eventID);
    }

    /**
     * 用于记录Statistics事件label
     * 
     * @param context
     *            用于获取context实例
     * @param eventID
     *            事件id
     * @param eventTag
     *            事件label
     */
    public static void onEvent(Context context, String eventID, String eventTag) {
        NearMeStatistics.onEvent(context, eventID, eventTag);
    }

    /**
     * 用于记录Statistics事件参数
     * 
     * @param context
     *            用于获取context实例
     * @param eventID
     *            事件id
     * @param eventCount
     *            事件参数
     */
    public static void onEvent(Context context, String eventID, int eventCount) {
        NearMeStatistics.onEvent(context, eventID, eventCount);
    }

    /**
     * 用于记录Statistics事件label，并且支持Map格式的对应键值
     * 
     * @param context
     *            用于获取context实例
     * @param eventID
     *            事件id
     * @param kvEventMap
     *            Map格式的事件map
     */
    public static void onKVEvent(Context context, String eventID, Map<String, String> kvEventMap) {
        NearMeStatistics.onKVEvent(context, eventID, kvEventMap);
    }

    
    /**
     * 此方法的参数用于控制是否为debug模式
     * 
     * @param debug
     *            true为debug模式，false为release模式
     */
    public static void onDebug(boolean debug) {
        NearMeStatistics.onDebug(debug);
    }
}
