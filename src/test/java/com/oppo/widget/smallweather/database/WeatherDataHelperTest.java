/*
 * Checks WeatherDataHelper's day test against each city's own zone, and two WeatherUtils
 * conversions. Each city is given the zone where it is now 5, 6, 17 or 18 o'clock, so day is
 * expected from 6 up to, but not including, 18.
 */
package com.oppo.widget.smallweather.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oppo.widget.smallweather.WidgetTestBase;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import org.junit.Test;

public class WeatherDataHelperTest extends WidgetTestBase {

    @Test
    public void isDayFromSixToEighteenInTheCitysZone() {
        WeatherDataHelper data = new WeatherDataHelper(app);
        // The cities are added without weather rows, each in the zone where it is now the listed
        // hour.
        long[] ids = { addCity("A", "", zoneWhereItIs(5), false, null, 0, 0, null),
                addCity("B", "", zoneWhereItIs(6), false, null, 0, 0, null),
                addCity("C", "", zoneWhereItIs(17), false, null, 0, 0, null),
                addCity("D", "", zoneWhereItIs(18), false, null, 0, 0, null) };
        boolean[] day = { false, true, true, false };
        for (int i = 0; i < ids.length; i++) {
            assertEquals("city " + i, day[i], data.getCurrentCityIsDay(ids[i]));
        }
    }

    @Test
    public void convertsToFahrenheitRounded() {
        // -40 is the same on both scales; 37 °C is 98.6 °F, which rounds to 99, and -1 °C is 30.2
        // °F, which rounds to 30.
        assertEquals(-40, WeatherUtils.transDataFromCelsiusToF(-40));
        assertEquals(99, WeatherUtils.transDataFromCelsiusToF(37));
        assertEquals(30, WeatherUtils.transDataFromCelsiusToF(-1));
        // A string holding only a space counts as no information.
        assertTrue(WeatherUtils.isInfoNone(" "));
    }
}
