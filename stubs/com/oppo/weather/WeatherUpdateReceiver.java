/*
 * Stand-in for the weather app's update service: it answers an update request
 * (com.oppo.weatherwidget.WEATHER_UPDATE) with the broadcast com.oppo.weather.action.updatecomplete,
 * update_success 1 when the requested city (the location city for location=true) is in the
 * weather app's data, -1 otherwise. It fetches nothing: no weather server exists here.
 */
package com.oppo.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.utils.WeatherUtils;

public class WeatherUpdateReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_COMPLETE = "com.oppo.weather.action.updatecomplete";

    @Override
    public void onReceive(Context context, Intent intent) {
        String selection;
        String[] args;
        if (intent.getBooleanExtra(WeatherUtils.EXTRA_LOCATION, false)) {
            selection = WeatherDataHelper.LOCATION + "=1";
            args = null;
        } else {
            selection = WeatherDataHelper.ID + "=?";
            args = new String[] { String.valueOf(intent.getLongExtra(WeatherUtils.EXTRA_ATTENT_CITY_ID, -1)) };
        }
        boolean found = false;
        Cursor cursor = context.getContentResolver().query(WeatherDataHelper.ATTENT_CITY_URI,
                new String[] { WeatherDataHelper.ID }, selection, args, null);
        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }
        Intent complete = new Intent(ACTION_UPDATE_COMPLETE);
        complete.putExtra("update_success", found ? 1L : -1L);
        context.sendBroadcast(complete);
    }
}
