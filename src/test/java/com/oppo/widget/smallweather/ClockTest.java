/*
 * Checks the four clock digits, the AM/PM label and the date line against the device clock under
 * the 12/24-hour setting. It also checks that each of the time tick, time set, date and zone
 * broadcasts, and a change to the date_format setting, makes the widget re-read them.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ClockTest extends WidgetTestBase {

    private void assertTimeShown(boolean is24) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (!is24) {
            // In 12-hour form 0 and 12 both show 12 and 13 shows 1; an hour of 9 gives decade 0
            // and unit 9.
            hour = hour % 12 == 0 ? 12 : hour % 12;
        }
        assertEquals(hour / 10, digit(R.id.hour_decade, R.drawable.time_0));
        assertEquals(hour % 10, digit(R.id.hour_unit, R.drawable.time_0));
        assertEquals(now.get(Calendar.MINUTE) / 10, digit(R.id.min_decade, R.drawable.time_0));
        assertEquals(now.get(Calendar.MINUTE) % 10, digit(R.id.min_unit, R.drawable.time_0));
        // In 24-hour mode the AM/PM view is empty.
        assertEquals(is24 ? "" : DateUtils.getAMPMString(now.get(Calendar.AM_PM)), text(R.id.ampm));
    }

    @Test
    public void showsTimeAndDateIn12And24HourMode() throws Exception {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        addWidget();
        assertTimeShown(false);
        String weekday = new SimpleDateFormat("EEEE").format(new Date());
        // The date line is the system's short date followed by the weekday in parentheses.
        assertEquals(DateFormat.getDateFormat(app).format(new Date()) + " (" + weekday + ")", text(R.id.calendar));

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The setting is changed before TIME_TICK is sent, so the widget must re-read the 12/24
        // mode on each tick.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTimeShown(true);
    }

    @Test
    public void refreshesOnTimeDateAndZoneChangesAndOnTheDateFormatSetting() throws Exception {
        addWidget();
        String[] actions = { Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED };
        for (int i = 0; i < actions.length; i++) {
            // The mode alternates 24, 12, 24 across the three broadcasts, so each one must make
            // the widget re-read the setting, not just repaint.
            boolean is24 = i % 2 == 0;
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, is24 ? "24" : "12");
            app.sendBroadcast(new Intent(actions[i]));
            idle();
            assertTimeShown(is24);
        }

        Settings.System.putString(app.getContentResolver(), "date_format", "yyyy/MM/dd");
        // The change is signalled on the setting's own URI, the path a content observer for
        // date_format would see. "yyyy/MM/dd" is ten characters long, hence the substring.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("date_format"), null);
        idle();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()),
                text(R.id.calendar).substring(0, 10));
    }
}
