/*
 * The tests fling the widget up or down between the followed cities and check that the list order
 * wraps at both ends and that WeatherDataHelper stores the city shown as current. With one city a
 * fling changes nothing and no city gets marked current. An update to weather_info still refreshes
 * the range. A single-city fling must not block a later one once a second city exists.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;

import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.models.WeatherInfo;
import com.oppo.widget.smallweather.models.WeatherTypeLogic;

import android.content.ContentValues;

import org.junit.Test;

public class FlingTest extends WidgetTestBase {

    private void fling(boolean up) {
        float top = widget.getHeight() * 0.2f;
        float bottom = widget.getHeight() * 0.8f;
        // An upward fling goes from 80% to 20% of the height, a downward one the reverse.
        // idle(2000) lets the delayed work it posts finish.
        launcher.fling(widget, widget.getWidth() / 2f, up ? bottom : top, up ? top : bottom);
        idle(2000);
    }

    @Test
    public void flingsShowThePreviousAndNextCityWrappingAroundAndSaveIt() throws Exception {
        addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        long rome = addCity("Rome", "Italy", 1, false, WeatherTypeLogic.TYPE_CLOUDY, 15, 8, "11");
        long oslo = addCity("Oslo", "Norway", 1, false, WeatherTypeLogic.TYPE_LIGHT_SNOW, -2, -9, "-5");
        addWidget();
        assertEquals("Paris", shownCity());
        WeatherDataHelper data = new WeatherDataHelper(app);

        // With the order Paris, Rome, Oslo, an upward fling from Paris wraps to the previous city,
        // Oslo; a second one gives Rome; two downward flings go to Oslo and then back to Paris.
        fling(true);
        assertEquals("Oslo", shownCity());
        assertEquals(oslo, data.getCurrentCityId(app));
        fling(true);
        assertEquals("Rome", shownCity());
        assertEquals(rome, data.getCurrentCityId(app));
        fling(false);
        fling(false);
        assertEquals("Paris", shownCity());
    }

    @Test
    public void withASingleCityAFlingChangesNothing() throws Exception {
        addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        fling(false);
        assertEquals("Paris", shownCity());
        // No city was ever flagged current, so getCurrentCityId still returns -1.
        assertEquals(-1, new WeatherDataHelper(app).getCurrentCityId(app));

        ContentValues warmer = new ContentValues();
        warmer.put(WeatherInfo.DAY_TEMP, 14);
        // Updates every weather_info row; the new range must appear without a fling, read on
        // whichever face is showing.
        app.getContentResolver().update(WeatherInfo.CONTENT_URI, warmer, null, null);
        idle();
        assertEquals("4~14°C", text(view(R.id.front_city_info).getAlpha() > 0.5f
                ? R.id.front_temp_range_text : R.id.back_temp_range_text));
    }

    @Test
    public void aFlingWithASingleCityLeavesTheNextFlingWorking() throws Exception {
        addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        fling(true);
        addCity("Rome", "Italy", 1, false, null, 0, 0, null);
        // Rome is the only other city, so this upward fling must reach it even though the earlier
        // fling found nowhere to go.
        fling(true);
        assertEquals("Rome", shownCity());
    }
}
