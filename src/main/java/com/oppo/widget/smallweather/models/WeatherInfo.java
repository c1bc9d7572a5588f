package com.oppo.widget.smallweather.models;

import android.net.Uri;

import com.oppo.widget.smallweather.database.DatabaseConstant;

/**
 * Today's weather of a city, as the weather app keeps it in its weather_info table.
 */
public class WeatherInfo {

    public static final String AUTHORITY = "com.oppo.weather.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + DatabaseConstant.WEATHER_INFO_TABLE);

    public static final String CITY_ID = "city_id";
    public static final String WEATHER_ID = "weather_id";
    public static final String DAY_TEMP = "day_temp";
    public static final String NIGHT_TEMP = "night_temp";
    public static final String CURRENT_TEMP = "current_temp";

    private final int mWeatherId;
    private final int mDayTemp;
    private final int mNightTemp;
    private final String mCurrentTemp;

    public WeatherInfo(int weatherId, int dayTemp, int nightTemp, String currentTemp) {
        mWeatherId = weatherId;
        mDayTemp = dayTemp;
        mNightTemp = nightTemp;
        mCurrentTemp = currentTemp;
    }

    /** @return the weather app's type code, see {@link WeatherTypeLogic} */
    public int getWeatherId() {
        return mWeatherId;
    }

    public int getDayTemp() {
        return mDayTemp;
    }

    public int getNightTemp() {
        return mNightTemp;
    }

    /** @return the current temperature in centigrade, null when unknown */
    public String getCurrentTemp() {
        return mCurrentTemp;
    }
}
