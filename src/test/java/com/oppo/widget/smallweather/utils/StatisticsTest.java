/*
 * Turns on debug mode in Statistics and sends one event of each form: plain, with a tag, with a
 * count and with a key-value map. The debug switch and each event are expected to write one line
 * under the NearMeStatistics tag, five lines in call order. Each event line gives the package
 * name, the event id, the argument and a debug marker.
 */
package com.oppo.widget.smallweather.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void eventsReachTheStatisticsSdk() {
        Context context = RuntimeEnvironment.getApplication();
        // Debug mode is set first; that call is logged itself, and every later event line is
        // expected to end with (debug).
        Statistics.onDebug(true);
        Statistics.onEvent(context, Statistics.EVENT_ID_CLICK_UPDATE);
        Statistics.onEvent(context, Statistics.EVENT_ID_GOTO_WEATHER_APP, "left");
        Statistics.onEvent(context, "refresh", 3);
        Statistics.onKVEvent(context, "city", Collections.singletonMap("name", "Paris"));
        // ShadowLog keeps the log lines written during the test, and they are read here by tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NearMeStatistics");
        assertEquals(5, logs.size());
        assertEquals("debug true", logs.get(0).msg);
        assertEquals("com.oppo.widget.smallweather click_update (debug)", logs.get(1).msg);
        assertEquals("com.oppo.widget.smallweather goto_weather_app tag=left (debug)", logs.get(2).msg);
        assertEquals("com.oppo.widget.smallweather refresh count=3 (debug)", logs.get(3).msg);
        assertEquals("com.oppo.widget.smallweather city {name=Paris} (debug)", logs.get(4).msg);
    }
}
