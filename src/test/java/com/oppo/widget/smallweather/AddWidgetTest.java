/*
 * Adds one city, hosts the widget through WidgetTestBase, and checks that the widget is attached
 * and shows that city's name. It then sends one launcher command to see the launcher status
 * change.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oppo.widget.smallweather.models.WeatherTypeLogic;

import org.junit.Test;

public class AddWidgetTest extends WidgetTestBase {

    @Test
    public void launcherAddsTheWidgetWhichReadsTheFollowedCities() throws Exception {
        addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        assertTrue(widget.isAttachedToWindow());
        assertEquals("Paris", text(R.id.front_current_city));
        // registered as the frame's DeskCallback: the launcher's commands reach the widget
        launcher.sendCommand(SmallWeatherWidgetFrame.CommandIds.COMMAND_LAUNCHER_ENTER_MINI_STATE);
        assertEquals(WidgetMainView.LAUNCHER_STATUS_MINI, widget.getLauncherStatus());
    }
}
