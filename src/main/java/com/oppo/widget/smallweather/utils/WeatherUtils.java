/*
 * Static helpers for the temperature unit setting and Celsius-to-Fahrenheit conversion, the
 * current time text, and broadcasts that ask the weather app to refresh a city or find the
 * location city. An instance method starts an activity by action through the context it was built
 * with.
 */
package com.oppo.widget.smallweather.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherUtils {

    private static final String TAG = "WeatherUtils";

    /** Asks the weather app to update a city, or the location city with {@link #EXTRA_LOCATION}. */
    public static final String ACTION_WEATHER_UPDATE = "com.oppo.weatherwidget.WEATHER_UPDATE";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_ATTENT_CITY_ID = "attent_city_id";
    public static final String EXTRA_MANUAL = "manual";

    /** Settings.System key of the temperature unit: 0 for centigrade (the default), 1 for Fahrenheit. */
    public static final String TEMPERATURE_UNIT = "temperature_unit";
    public static final int UNIT_FAHRENHEIT = 1;

    private Context mContext;

    public WeatherUtils(Context context) {
        mContext = context;
    }

    public static float getScreenDensity(Resources resources) {
        return resources.getDisplayMetrics().density;
    }

    public static boolean isCentigrade(Context context) {
        // A missing setting reads as 0. Any value other than 1 also means centigrade.
        return Settings.System.getInt(context.getContentResolver(), TEMPERATURE_UNIT, 0) != UNIT_FAHRENHEIT;
    }

    public static int transDataFromCelsiusToF(int celsius) {
        // celsius * 9 is an int product, then divided as a float: 47 gives 423 / 5.0 = 84.6, plus
        // 32 is 116.6, rounded to 117; 30 gives 86.
        return Math.round(celsius * 9 / 5.0f + 32);
    }

    public static boolean isInfoNone(String info) {
        // A string of only whitespace counts as none.
        return info == null || info.trim().length() == 0;
    }

    /**
     * @return the time now as kk:mm, midnight being 24:00
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("kk:mm", Locale.US).format(new Date());
    }

    public static void updateWeatherStart(Context context, long attentCityId, boolean manual, boolean noCity) {
        // With no city, the request is for the location city instead, and attentCityId and manual
        // are not sent.
        if (noCity) {
            startGetLocalCity(context);
            return;
        }
        Intent intent = new Intent(ACTION_WEATHER_UPDATE);
        intent.putExtra(EXTRA_ATTENT_CITY_ID, attentCityId);
        intent.putExtra(EXTRA_MANUAL, manual);
        // The same action serves both requests; the receiver tells them apart by EXTRA_LOCATION
        // versus EXTRA_ATTENT_CITY_ID.
        context.sendBroadcast(intent);
    }

    public static void startGetLocalCity(Context context) {
        Intent intent = new Intent(ACTION_WEATHER_UPDATE);
        intent.putExtra(EXTRA_LOCATION, true);
        context.sendBroadcast(intent);
    }

    public void switchActivity(String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing activity is only logged, so callers never see the exception.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w(TAG, "no activity for " + action);
        }
    }
}
