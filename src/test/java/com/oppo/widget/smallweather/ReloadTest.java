/*
 * Checks when the widget rereads city data from the provider. addParisAndRenameItUnnoticed renames
 * Paris in the attent city table and confirms the old name is still shown, so a later change of
 * the shown name proves a reload. The tests expect a reload on a weather data change, on time
 * ticks at 6:00, 18:00 and 0:00 but not at 6:01, and on a time zone change. setClockTo moves the
 * default zone to reach those times, and restoreZone puts it back after each test.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;

import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.models.WeatherInfo;
import com.oppo.widget.smallweather.models.WeatherTypeLogic;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ReloadTest extends WidgetTestBase {

    private final TimeZone mZone = TimeZone.getDefault();
    private long mParis;

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    private void addParisAndRenameItUnnoticed() throws Exception {
        mParis = addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        ContentValues renamed = new ContentValues();
        renamed.put(WeatherDataHelper.CITY_NAME, "Paris 1er");
        // A rename made only through the attent city URI must not redraw the widget; the assertion
        // below relies on that.
        app.getContentResolver().update(WeatherDataHelper.ATTENT_CITY_URI, renamed, null, null);
        idle();
        assertEquals("Paris", shownCity());
    }

    /** Makes the phone's zone one where it is now the given time. */
    private void setClockTo(int hour, int minute) {
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Minutes to add to GMT to reach the wanted time; for 6:01 at 22:30 GMT the offset is 361
        // - 1350 = -989 minutes.
        int offset = (hour * 60 + minute) - (gmt.get(Calendar.HOUR_OF_DAY) * 60 + gmt.get(Calendar.MINUTE));
        // The offset is given in milliseconds, hence 60000 per minute; the seconds of the current
        // minute carry over, so the clock lands within the target minute.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "test"));
    }

    @Test
    public void aWeatherDataChangeRefreshesTheWidget() throws Exception {
        addParisAndRenameItUnnoticed();
        ContentValues warmer = new ContentValues();
        warmer.put(WeatherInfo.DAY_TEMP, 15);
        // A change to the weather rows is expected to reload everything, so the earlier rename
        // shows up along with the new day temperature.
        app.getContentResolver().update(WeatherInfo.CONTENT_URI, warmer, null, null);
        idle();
        assertEquals("Paris 1er", shownCity());
        assertEquals("4~15°C", text(R.id.front_temp_range_text));
    }

    @Test
    public void reloadsAtSixEighteenAndMidnightTicksAndOnAZoneChange() throws Exception {
        addParisAndRenameItUnnoticed();
        // A tick at 6:01 must not reload, so the old name stays.
        setClockTo(6, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals("Paris", shownCity());

        String[] names = { "Paris 6h", "Paris 18h", "Paris 24h" };
        int[] hours = { 6, 18, 0 };
        for (int i = 0; i < hours.length; i++) {
            ContentValues renamed = new ContentValues();
            renamed.put(WeatherDataHelper.CITY_NAME, names[i]);
            app.getContentResolver().update(WeatherDataHelper.ATTENT_CITY_URI, renamed, null, null);
            // Each rename comes before its tick, so the shown name tells which tick caused the
            // reload.
            setClockTo(hours[i], 0);
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
            assertEquals(names[i], shownCity());
        }

        ContentValues renamed = new ContentValues();
        renamed.put(WeatherDataHelper.CITY_NAME, "Paris again");
        app.getContentResolver().update(WeatherDataHelper.ATTENT_CITY_URI, renamed, null, null);
        // The zone-change broadcast is expected to reload without any clock move.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertEquals("Paris again", shownCity());
    }
}
