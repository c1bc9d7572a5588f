/*
 * Reads the weather app's content provider. attent_city rows, sorted by sort and then _id, give
 * the list of followed cities, the one marked current, names and GMT offsets. weather_info rows,
 * keyed by city_id, give today's weather. Two ids are in play: the attent city id (_id) used for
 * navigation, and the city_id that links a city to its weather, which getCityIdByAttentCityId
 * converts to. A null cursor or an empty result is read as no row: -1, null or an empty list.
 */
package com.oppo.widget.smallweather.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.widget.smallweather.models.WeatherInfo;
import com.oppo.widget.smallweather.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads and writes the weather app's data: the followed (attent) cities and their weather.
 * Without the weather app every answer is that of no city.
 */
public class WeatherDataHelper {

    private static final String TAG = "WeatherDataHelper";

    public static final Uri ATTENT_CITY_URI = Uri.parse("content://" + WeatherInfo.AUTHORITY + "/"
            + DatabaseConstant.ATTENT_CITY_TABLE);

    /** Columns of the attent_city table; its _id is the attent city id. */
    public static final String ID = "_id";
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";
    public static final String COUNTRY_NAME = "country_name";
    /** offset from GMT in hours */
    public static final String TIMEZONE = "timezone";
    /** 1 for the city found by the phone's location */
    public static final String LOCATION = "location";
    /** 1 for the city shown */
    public static final String CURRENT = "current";
    public static final String SORT = "sort";

    private final ContentResolver mResolver;

    public WeatherDataHelper(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Every attent_city read projects one column and uses the same "sort,_id" order, so first and
     * neighbour lookups follow the user's order, with ties broken by _id.
     */
    private Cursor queryAttentCity(String column, String selection, String[] args) {
        return mResolver.query(ATTENT_CITY_URI, new String[] { column }, selection, args, SORT + "," + ID);
    }

    /**
     * Returns the first row's single column as text, or null when there is no cursor or no row;
     * any further rows are ignored.
     */
    private String queryString(String column, String selection, String... args) {
        Cursor cursor = queryAttentCity(column, selection, args);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    private long queryLong(String column, String selection, String... args) {
        String value = queryString(column, selection, args);
        // Returns -1 when no row matches. Long.parseLong throws NumberFormatException if the
        // column holds non-numeric text.
        return value == null ? -1 : Long.parseLong(value);
    }

    /**
     * Collects every _id that matches the selection, in the shared sort order; a null selection
     * means all rows.
     */
    private List<Long> getAttentCityIds(String selection) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = queryAttentCity(ID, selection, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * @param withLocationCity whether the location city counts
     */
    public int getAttentCityCount(boolean withLocationCity) {
        // LOCATION=0 drops the location city from the count.
        return getAttentCityIds(withLocationCity ? null : LOCATION + "=0").size();
    }

    public long getCurrentCityId(Context context) {
        // Takes the first row flagged current=1 and returns -1 when none is flagged; FlingTest
        // relies on -1 after a single-city fling.
        return queryLong(ID, CURRENT + "=1");
    }

    public void setCurrentCity(long attentCityId) {
        ContentValues values = new ContentValues();
        // All current flags are cleared first, so at most one row ends up current. If the id
        // matches no row, no city is current afterwards. A failure in either update is only
        // logged, possibly after the clear has already happened.
        values.put(CURRENT, 0);
        try {
            mResolver.update(ATTENT_CITY_URI, values, CURRENT + "=1", null);
            values.put(CURRENT, 1);
            mResolver.update(ATTENT_CITY_URI, values, ID + "=?", new String[] { String.valueOf(attentCityId) });
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "weather data not writable: " + e);
        }
    }

    public long getFirstAttentCityId() {
        List<Long> ids = getAttentCityIds(null);
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    /**
     * step is +1 or -1 and the index wraps around. With ids [5, 7, 9], next of 9 is (2+1+3)%3 = 0,
     * which gives 5; previous of 5 is (0-1+3)%3 = 2, which gives 9. Adding size keeps the dividend
     * non-negative, because Java's % keeps the sign. An id that is not in the list yields the
     * first id, and an empty list yields -1.
     */
    private long getCityIdAfter(long attentCityId, int step) {
        List<Long> ids = getAttentCityIds(null);
        if (ids.isEmpty()) {
            return -1;
        }
        // The long is boxed to Long, so indexOf matches by value.
        int index = ids.indexOf(attentCityId);
        if (index < 0) {
            return ids.get(0);
        }
        return ids.get((index + step + ids.size()) % ids.size());
    }

    public long getPreCityId(long attentCityId) {
        return getCityIdAfter(attentCityId, -1);
    }

    public long getNextCityId(long attentCityId) {
        return getCityIdAfter(attentCityId, 1);
    }

    public long getCityIdByAttentCityId(long attentCityId) {
        // Returns -1 when the attent id has no row.
        return queryLong(CITY_ID, ID + "=?", String.valueOf(attentCityId));
    }

    public boolean isLocationCity(long cityId) {
        // Looks up by city_id, not by the attent _id; only the exact text "1" counts.
        return "1".equals(queryString(LOCATION, CITY_ID + "=?", String.valueOf(cityId)));
    }

    public String getCurrentAttentCityName(long attentCityId, Context context) {
        return queryString(CITY_NAME, ID + "=?", String.valueOf(attentCityId));
    }

    public String getCurrentAttentCountryName(long cityId, Context context) {
        return queryString(COUNTRY_NAME, CITY_ID + "=?", String.valueOf(cityId));
    }

    /**
     * @return today's weather of the city, null when there is none
     */
    public WeatherInfo getCurrentCityGoWeather(long attentCityId) {
        // The weather is found through the city_id. An unknown attent id gives city_id -1, which
        // normally matches nothing and leads to a null result. The columns are read by position in
        // the projection order.
        Cursor cursor = mResolver.query(WeatherInfo.CONTENT_URI, new String[] { WeatherInfo.WEATHER_ID, WeatherInfo.DAY_TEMP,
                WeatherInfo.NIGHT_TEMP, WeatherInfo.CURRENT_TEMP }, WeatherInfo.CITY_ID + "=?",
                new String[] { String.valueOf(getCityIdByAttentCityId(attentCityId)) }, null);
        WeatherInfo info = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The current temperature stays null when the column is null, which the widget
                // shows as no current temperature.
                info = new WeatherInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.isNull(3) ? null : cursor.getString(3));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * @return the city's offset from GMT in hours, the phone's own when unknown
     */
    public float getTimeZoneOfAttendCity(long attentCityId) {
        String zone = queryString(TIMEZONE, ID + "=?", String.valueOf(attentCityId));
        if (zone == null) {
            // Falls back to the device's current offset, daylight saving included, in hours: an
            // offset of 19800000 ms gives 5.5. A stored non-numeric value makes Float.parseFloat
            // throw.
            return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
        }
        return Float.parseFloat(zone);
    }

    /**
     * @return whether it is between 06:00 and 18:00 in the city's time zone
     */
    public boolean getCurrentCityIsDay(long attentCityId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Starts from GMT and shifts by the offset in whole minutes: 5.5 gives 330, so 01:00 GMT
        // reads as 06:30, which counts as day. Hour 6 is day and hour 18 is night.
        calendar.add(Calendar.MINUTE, Math.round(getTimeZoneOfAttendCity(attentCityId) * 60));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }
}
