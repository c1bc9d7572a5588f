/*
 * Runs the widget with no weather content provider and no update receiver installed, by overriding
 * installWeatherApp. It checks that WeatherDataHelper answers with empty values: 0 cities, -1 ids,
 * null weather and not a location city. It also checks that the widget shows the no-city text and
 * NoCityView.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.oppo.widget.smallweather.database.WeatherDataHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NoWeatherAppTest extends WidgetTestBase {

    /**
     * Runs in place of the base setup method, so the provider and receiver are never installed;
     * AsyncTask work is still made synchronous, as in the base.
     */
    @Override
    public void installWeatherApp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void withoutTheWeatherAppTheWidgetShowsNoCity() throws Exception {
        WeatherDataHelper data = new WeatherDataHelper(app);
        assertEquals(0, data.getAttentCityCount(true));
        assertEquals(-1, data.getCurrentCityId(app));
        assertEquals(-1, data.getNextCityId(1));
        assertNull(data.getCurrentCityGoWeather(1));
        assertFalse(data.isLocationCity(1));
        // With no provider, setting a current city is only expected not to throw.
        data.setCurrentCity(1);

        addWidget();
        assertEquals(app.getString(R.string.no_city), text(R.id.front_current_temp));
        assertEquals("NoCityView", animationShown());
    }
}
