/*
 * Each test fills the weather app's tables, hosts the widget and reads its front face: the city
 * name, the range text, the current temperature decoded from digit images, and the animation
 * view's class name. The cases cover day and night by the city's time zone, negative, three-digit
 * and Fahrenheit values, the ordering for Arabic-Egypt, a nameless location city, no city at all,
 * and a city with no weather row.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import com.oppo.widget.smallweather.models.WeatherTypeLogic;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CityWeatherTest extends WidgetTestBase {

    /**
     * Returns "hidden" when the temperature block is not visible. Otherwise it yields the sign
     * slot as "-" or as a digit (the hundreds for three-digit values), then the decade if visible,
     * the unit digit, and "F" or "C" from the signal drawable.
     */
    private String currentTemperature() {
        if (view(R.id.front_current_temp_host).getVisibility() != View.VISIBLE) {
            return "hidden";
        }
        String shown = "";
        if (view(R.id.front_day_temp_negative_sign).getVisibility() == View.VISIBLE) {
            shown += shows(R.id.front_day_temp_negative_sign, R.drawable.temp_negative_sign) ? "-"
                    : digit(R.id.front_day_temp_negative_sign, R.drawable.temp_0);
        }
        if (view(R.id.front_day_temp_decade).getVisibility() == View.VISIBLE) {
            shown += digit(R.id.front_day_temp_decade, R.drawable.temp_0);
        }
        return shown + digit(R.id.front_day_temp_unit, R.drawable.temp_0)
                + (shows(R.id.front_day_temp_signal, R.drawable.temp_show_f) ? "F" : "C");
    }

    @Test
    public void showsTheCurrentCitysWeatherByDay() throws Exception {
        // The current temperature is stored as the text "9.4" and shown as the single digit 9.
        addCity("Paris", "France", zoneWhereItIs(12), false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9.4");
        addWidget();
        assertEquals("Paris", text(R.id.front_current_city));
        // The range reads night~day: the temperatures 12 and 4 show as "4~12°C".
        assertEquals("4~12°C", text(R.id.front_temp_range_text));
        assertEquals("9C", currentTemperature());
        assertEquals("FineView", animationShown());
    }

    @Test
    public void choosesTheNightAnimationInTheCitysTimeZone() throws Exception {
        // Hour 18 in the city falls outside 06:00–18:00, so cloudy takes its night animation id.
        addCity("Lima", "Peru", zoneWhereItIs(18), false, WeatherTypeLogic.TYPE_CLOUDY, 20, 15, "16");
        addWidget();
        assertEquals("CloudyNightAnimationLogic", animationShown());
    }

    @Test
    public void showsNegativeAndThreeDigitTemperaturesAndFahrenheit() throws Exception {
        // -5 shows the minus sign and one digit, with the decade slot hidden.
        addCity("Oslo", "Norway", 1, false, WeatherTypeLogic.TYPE_LIGHT_SNOW, -2, -9, "-5");
        addWidget();
        assertEquals("-5C", currentTemperature());

        // After switching to Fahrenheit, a second city is added and reached with an upward fling,
        // which shows it on the back face. 47 and 30 convert to 117 and 86; the current 40 becomes
        // 104, shown as 1, 0 and 4.
        Settings.System.putInt(app.getContentResolver(), WeatherUtils.TEMPERATURE_UNIT, WeatherUtils.UNIT_FAHRENHEIT);
        addCity("Death Valley", "USA", -8, false, WeatherTypeLogic.TYPE_SUNNY, 47, 30, "40");
        idle();
        launcher.fling(widget, widget.getWidth() / 2f, widget.getHeight() * 0.8f, widget.getHeight() * 0.2f);
        idle(2000);
        assertEquals("Death Valley", text(R.id.back_current_city));
        assertEquals("86~117°F", text(R.id.back_temp_range_text));
        assertTrue(view(R.id.back_current_temp_host).getVisibility() == View.VISIBLE);
        assertEquals(1, digit(R.id.back_day_temp_negative_sign, R.drawable.temp_0));
        assertEquals(0, digit(R.id.back_day_temp_decade, R.drawable.temp_0));
        assertEquals(4, digit(R.id.back_day_temp_unit, R.drawable.temp_0));
        assertTrue(shows(R.id.back_day_temp_signal, R.drawable.temp_show_f));
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void reversesTheRangeForArabicEgypt() throws Exception {
        // A null current temperature hides the digits. Under ar-rEG the unit comes first and the
        // range reads day~night: "°C30~21".
        addCity("Cairo", "Egypt", 2, false, WeatherTypeLogic.TYPE_SAND_STORM, 30, 21, null);
        addWidget();
        assertEquals("°C30~21", text(R.id.front_temp_range_text));
        assertEquals("hidden", currentTemperature());
    }

    @Test
    public void namesANamelessCityLocalWeatherAndShowsNoDataForAnUnknownType() throws Exception {
        // An empty name with the location flag set shows the local_weather string. The unknown
        // type 99 maps to animation id 0 and shows NoDataView.
        addCity("", null, 0, true, 99, 10, 5, "7");
        addWidget();
        assertEquals(app.getString(R.string.local_weather), text(R.id.front_current_city));
        assertEquals("NoDataView", animationShown());
    }

    @Test
    public void withoutAFollowedCityShowsNoCity() throws Exception {
        // With no followed city, the no_city text takes the current-temperature slot, the name is
        // gone and the range is invisible.
        addWidget();
        assertEquals(app.getString(R.string.no_city), text(R.id.front_current_temp));
        assertEquals(View.VISIBLE, view(R.id.front_current_temp).getVisibility());
        assertEquals(View.GONE, view(R.id.front_current_city).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.front_temp_range_text).getVisibility());
        assertEquals("hidden", currentTemperature());
        assertEquals("NoCityView", animationShown());
    }

    @Test
    public void aCityWithoutWeatherDataShowsItsNameAndNoData() throws Exception {
        // A null weather type makes addCity write no weather row, so only the name is shown.
        addCity("Reykjavik", "Iceland", 0, false, null, 0, 0, null);
        addWidget();
        assertEquals("Reykjavik", text(R.id.front_current_city));
        assertEquals(View.INVISIBLE, view(R.id.front_temp_range_text).getVisibility());
        assertEquals("hidden", currentTemperature());
        assertEquals("NoDataView", animationShown());
    }
}
