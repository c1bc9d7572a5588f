/*
 * Checks how the widget reacts when the phone's cell location changes. moveToAnotherCell sets a
 * new GsmCellLocation on the shadow TelephonyManager, and each test then counts the weather-update
 * broadcasts gathered by updateRequests and looks at the next scheduled alarm. With the location
 * city shown, the first change is expected to broadcast a request flagged EXTRA_LOCATION at once.
 * A second change soon after is expected to schedule an alarm for that request instead, and a
 * change an hour later to broadcast again. With another city shown, nothing is sent and no alarm
 * is set.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.oppo.widget.smallweather.models.WeatherTypeLogic;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

public class LocationTest extends WidgetTestBase {

    /**
     * Setting a fresh GsmCellLocation is what the widget sees as a cell change; idle(1) lets the
     * main looper deliver it before the caller counts requests.
     */
    private void moveToAnotherCell() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCellLocation(new GsmCellLocation());
        idle(1);
    }

    @Test
    public void aCellChangeAsksToLocateOrSchedulesItWithinTheHour() throws Exception {
        addCity("Here", "France", 1, true, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        // Requests already sent while the widget was added are counted first, so the assertions
        // below only see requests caused by cell changes.
        int before = updateRequests().size();
        // Taken just before the first change, this is the time the alarm is measured from: it must
        // fire DELAY_TIME_UPDATE_WEATHER after the first request, not after the second change.
        long requested = SystemClock.elapsedRealtime();
        moveToAnotherCell();
        assertEquals(before + 1, updateRequests().size());
        assertTrue(updateRequests().get(before).getBooleanExtra(WeatherUtils.EXTRA_LOCATION, false));

        // A second change right after the first sends nothing new; the request is expected to be
        // deferred to an alarm.
        moveToAnotherCell();
        assertEquals(before + 1, updateRequests().size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(requested + widget.DELAY_TIME_UPDATE_WEATHER, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent by hand plays the deferred request, which must also be
        // flagged as a location request.
        alarm.operation.send();
        idle(1);
        assertEquals(before + 2, updateRequests().size());
        assertTrue(updateRequests().get(before + 1).getBooleanExtra(WeatherUtils.EXTRA_LOCATION, false));

        // After an hour of looper time, a change is expected to broadcast directly again.
        idle(Duration.ofHours(1).toMillis());
        moveToAnotherCell();
        assertEquals(before + 3, updateRequests().size());
    }

    /**
     * Paris is added first and is not a location city; while it is shown, a cell change must
     * neither broadcast a request nor schedule an alarm.
     */
    @Test
    public void aCellChangeAsksNothingWhenAnotherCityIsShown() throws Exception {
        addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addCity("Here", "France", 1, true, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        moveToAnotherCell();
        assertEquals(0, updateRequests().size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
