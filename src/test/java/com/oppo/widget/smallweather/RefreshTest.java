/*
 * Taps the widget's refresh button through the launcher and follows the refresh cycle. The button
 * is expected to hide while a progress bar shows, and a click_update statistics event is expected
 * in the log. The update broadcast for the shown city is expected only between 400 and 600 ms
 * after the tap. With updateReceiver registered, the widget is expected to toast success or
 * failure and bring the button back. With the receiver unregistered, the progress bar is expected
 * to stop after six seconds with no toast.
 */
package com.oppo.widget.smallweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.models.WeatherTypeLogic;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RefreshTest extends WidgetTestBase {

    /**
     * Taps the centre of the button so the touch lands inside it whatever its size; idle(1) lets
     * the click handler run.
     */
    private void tapRefresh() {
        View button = view(R.id.update_weather_button);
        launcher.tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        idle(1);
    }

    @Test
    public void refreshButtonAsksTheWeatherAppAndToastsItsAnswer() throws Exception {
        long paris = addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        tapRefresh();
        assertEquals(View.INVISIBLE, view(R.id.update_weather_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.update_weather_progressbar).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("NearMeStatistics").get(0).msg.endsWith("click_update"));
        // No request by 400 ms but one by 600 ms pins the delay between the tap and the broadcast
        // to that window.
        idle(400);
        assertEquals(0, updateRequests().size());
        idle(200);
        // The request names the shown city by the attent city id that addCity returned.
        assertEquals(paris, updateRequests().get(0).getLongExtra(WeatherUtils.EXTRA_ATTENT_CITY_ID, -1));
        assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.update_weather_progressbar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.update_weather_button).getVisibility());
    }

    @Test
    public void aFailedUpdateToastsUpdateFailed() throws Exception {
        long paris = addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        tapRefresh();
        // Deleting Paris's row right after the tap, before the delayed request goes out, is
        // expected to make the update fail.
        app.getContentResolver().delete(WeatherDataHelper.ATTENT_CITY_URI, WeatherDataHelper.ID + "=?",
                new String[] { String.valueOf(paris) });
        idle(600);
        assertEquals(app.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAnswerTheProgressBarStopsAfterSixSeconds() throws Exception {
        addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        // Without the receiver no answer comes, so only the timeout can stop the progress bar.
        app.unregisterReceiver(updateReceiver);
        tapRefresh();
        // The bar is still shown at 5900 ms and gone at 6100 ms, which bounds the timeout around
        // six seconds.
        idle(5900);
        assertEquals(View.VISIBLE, view(R.id.update_weather_progressbar).getVisibility());
        idle(200);
        assertEquals(View.GONE, view(R.id.update_weather_progressbar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.update_weather_button).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
