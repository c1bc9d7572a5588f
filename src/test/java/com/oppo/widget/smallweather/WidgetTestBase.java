/*
 * Prepares the device for widget tests and gives them helpers to read what the widget shows.
 * installWeatherApp runs before each test: it makes AsyncTasks synchronous, installs
 * WeatherProvider under WeatherInfo.AUTHORITY and registers updateReceiver for
 * ACTION_WEATHER_UPDATE. Tests then add cities with addCity and call addWidget to inflate the
 * widget through the Launcher and send it the add-widget command. They advance the main looper
 * with idle and read views by id, decoded digits, the shown animation, the shown city and the
 * update broadcasts sent so far.
 */
package com.oppo.widget.smallweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.Launcher;
import com.oppo.weather.WeatherProvider;
import com.oppo.weather.WeatherUpdateReceiver;
import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.models.WeatherInfo;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Puts the weather-app stand-in on the device and adds the widget with the launcher stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WidgetTestBase {

    /**
     * Set by installWeatherApp; a subclass that overrides that method must set it too, as
     * NoWeatherAppTest does.
     */
    protected Application app;
    protected Activity activity;
    protected Launcher launcher;
    /**
     * These three are set by addWidget and stay null until it runs, so view, text and the tap
     * helpers need addWidget first.
     */
    protected WidgetMainView widget;
    /**
     * Created with the test instance so a test can unregister it and cut off answers, as
     * RefreshTest does.
     */
    protected WeatherUpdateReceiver updateReceiver = new WeatherUpdateReceiver();
    /**
     * Counts the cities added, giving each a distinct sort position and a city id of 100 plus that
     * count.
     */
    private int mSort;

    @Before
    public void installWeatherApp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs synchronously on the calling thread, so its results are in place
        // when the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherInfo.AUTHORITY);
        app.registerReceiver(updateReceiver, new IntentFilter(WeatherUtils.ACTION_WEATHER_UPDATE));
    }

    /** Adds a followed city; weatherType null means no weather data. @return its attent city id */
    protected long addCity(String name, String country, float timeZone, boolean location, Integer weatherType,
            int day, int night, String current) {
        // Incremented first, so the first city gets sort 1 and city id 101, and the second gets
        // sort 2 and city id 102.
        mSort++;
        ContentValues city = new ContentValues();
        city.put(WeatherDataHelper.CITY_ID, 100 + mSort);
        city.put(WeatherDataHelper.CITY_NAME, name);
        city.put(WeatherDataHelper.COUNTRY_NAME, country);
        city.put(WeatherDataHelper.TIMEZONE, timeZone);
        city.put(WeatherDataHelper.LOCATION, location ? 1 : 0);
        city.put(WeatherDataHelper.SORT, mSort);
        // The insert URI ends in the new row id, which tests later match against
        // EXTRA_ATTENT_CITY_ID or delete by.
        long id = Long.parseLong(app.getContentResolver().insert(WeatherDataHelper.ATTENT_CITY_URI, city)
                .getLastPathSegment());
        // With a null weatherType no weather row is written and the city has no data; day, night
        // and current are then ignored.
        if (weatherType != null) {
            ContentValues weather = new ContentValues();
            // The weather row is linked to the city by the same 100-plus-count city id, not by the
            // attent city id.
            weather.put(WeatherInfo.CITY_ID, 100 + mSort);
            weather.put(WeatherInfo.WEATHER_ID, weatherType);
            weather.put(WeatherInfo.DAY_TEMP, day);
            weather.put(WeatherInfo.NIGHT_TEMP, night);
            weather.put(WeatherInfo.CURRENT_TEMP, current);
            app.getContentResolver().insert(WeatherInfo.CONTENT_URI, weather);
        }
        return id;
    }

    protected void addWidget() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        launcher = new Launcher(activity);
        launcher.addWidget(7);
        // The first child of the inflated frame is the widget's main view, which every view lookup
        // searches.
        widget = (WidgetMainView) launcher.getWidgetFrame().getChildAt(0);
        // Sends the launcher's add-widget command through the frame's onCommand, then idles a
        // second so the widget's first load can run.
        launcher.sendCommand(SmallWeatherWidgetFrame.CommandIds.COMMAND_LAUNCHER_ADDWIDGET, 1, 2);
        idle();
    }

    protected void idle() {
        // The default step is one second of main-looper time.
        idle(1000);
    }

    protected void idle(long millis) {
        // Advances the paused main looper by the given span, running every task and delayed
        // message that falls due within it; the system clock moves with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether an ImageView shows the placeholder image (one colour each) of a drawable. */
    protected boolean shows(int id, int drawable) {
        // Only the centre pixel of each bitmap is compared, and the shown drawable must be a
        // BitmapDrawable for the cast to hold.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
        Bitmap candidate = BitmapFactory.decodeResource(app.getResources(), drawable);
        return candidate.getPixel(candidate.getWidth() / 2, candidate.getHeight() / 2)
                == shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** The digit an ImageView shows, -1 for none. */
    protected int digit(int id, int firstDigitDrawable) {
        // Relies on the ten digit drawables having consecutive resource ids starting at
        // firstDigitDrawable; a match at firstDigitDrawable + 3 gives 3.
        for (int n = 0; n <= 9; n++) {
            if (shows(id, firstDigitDrawable + n)) {
                return n;
            }
        }
        return -1;
    }

    /** The class of the weather animation shown, "none" when none is. */
    protected String animationShown() {
        for (int id : new int[] { R.id.weather_animation_front, R.id.weather_animation_back }) {
            ViewGroup area = view(id);
            // An area counts as shown when it is visible, more than half opaque and holds a child;
            // the front area is checked before the back one.
            if (area.getVisibility() == View.VISIBLE && area.getAlpha() > 0.5f && area.getChildCount() > 0) {
                return area.getChildAt(0).getClass().getSimpleName();
            }
        }
        return "none";
    }

    /** The hours from GMT of a zone where it is now the given hour. */
    protected static float zoneWhereItIs(int hour) {
        int gmtHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"))
                .get(java.util.Calendar.HOUR_OF_DAY);
        // Adding 36 before the modulo keeps the value non-negative and the result runs from -12 to
        // 11; for hour 6 at 22 GMT, (6 - 22 + 36) % 24 - 12 = 8, and 22 + 8 = 30 wraps to 6.
        return ((hour - gmtHour + 36) % 24) - 12;
    }

    /** The name of the city that the widget shows, front or back. */
    protected String shownCity() {
        // The front city block counts as shown when it is more than half opaque; otherwise the
        // back block's name is read.
        return text(view(R.id.front_city_info).getAlpha() > 0.5f ? R.id.front_current_city : R.id.back_current_city);
    }

    /** The update requests sent to the weather app so far. */
    protected List<Intent> updateRequests() {
        // Filters all broadcasts the application has sent, in send order, so index 0 is the first
        // update request.
        List<Intent> requests = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (WeatherUtils.ACTION_WEATHER_UPDATE.equals(intent.getAction())) {
                requests.add(intent);
            }
        }
        return requests;
    }

    protected <T extends View> T view(int id) {
        // Searches the widget's main view, so addWidget must have run first.
        return widget.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
