/*
 * Taps the widget through the launcher at 40% of its height, once at a quarter and once at three
 * quarters of its width, and reads the started activity from the application's shadow. A left tap
 * is expected to start the registered deskclock activity. A right tap is expected to start the
 * com.oppo.action.oppoWeather action and log a goto_weather_app statistics event. With no clock
 * activity registered, a left tap starts nothing.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.oppo.widget.smallweather.models.WeatherTypeLogic;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TapTest extends WidgetTestBase {

    private void tap(float xFraction) {
        launcher.tap(widget, widget.getWidth() * xFraction, widget.getHeight() * 0.4f);
        idle(1);
    }

    @Test
    public void leftHalfOpensTheClockAppRightHalfTheWeatherApp() throws Exception {
        // The clock activity is registered with a MAIN/LAUNCHER filter so the package manager can
        // find it as a launchable activity.
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, launchable);
        addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();

        tap(0.25f);
        assertEquals(clock, shadowOf(app).getNextStartedActivity().getComponent());
        tap(0.75f);
        assertEquals("com.oppo.action.oppoWeather", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ShadowLog.getLogsForTag("NearMeStatistics").get(0).msg.endsWith("goto_weather_app"));
    }

    @Test
    public void withoutAClockAppTheLeftHalfOpensNothing() throws Exception {
        // No city is added here; only the left half without a clock is checked.
        addWidget();
        tap(0.25f);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
