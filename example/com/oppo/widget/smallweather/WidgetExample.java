package com.oppo.widget.smallweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Hosts the widget on the launcher stand-in, with the weather-app stand-in filled from a cities file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetExample {

    private Application app;
    private WidgetMainView widget;

    @Test
    public void hostTheWidget() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherInfo.AUTHORITY);
        app.registerReceiver(new WeatherUpdateReceiver(), new IntentFilter(WeatherUtils.ACTION_WEATHER_UPDATE));
        int sort = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("cities", "example/cities.txt")))) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = (line + " ").split(";");
            ContentValues city = new ContentValues();
            city.put(WeatherDataHelper.CITY_ID, ++sort);
            city.put(WeatherDataHelper.CITY_NAME, f[0]);
            city.put(WeatherDataHelper.COUNTRY_NAME, f[1]);
            city.put(WeatherDataHelper.TIMEZONE, Float.parseFloat(f[2]));
            city.put(WeatherDataHelper.LOCATION, Integer.parseInt(f[3]));
            city.put(WeatherDataHelper.SORT, sort);
            app.getContentResolver().insert(WeatherDataHelper.ATTENT_CITY_URI, city);
            if (!f[4].isEmpty()) {
                ContentValues weather = new ContentValues();
                weather.put(WeatherInfo.CITY_ID, sort);
                weather.put(WeatherInfo.WEATHER_ID, Integer.parseInt(f[4]));
                weather.put(WeatherInfo.DAY_TEMP, Integer.parseInt(f[5]));
                weather.put(WeatherInfo.NIGHT_TEMP, Integer.parseInt(f[6]));
                weather.put(WeatherInfo.CURRENT_TEMP, f[7].trim().isEmpty() ? null : f[7].trim());
                app.getContentResolver().insert(WeatherInfo.CONTENT_URI, weather);
            }
        }
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, launchable);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Launcher launcher = new Launcher(activity);
        View host = launcher.addWidget(1);
        widget = (WidgetMainView) launcher.getWidgetFrame().getChildAt(0);
        launcher.sendCommand(SmallWeatherWidgetFrame.CommandIds.COMMAND_LAUNCHER_ADDWIDGET, 1, 2);
        idle(1000);
        print("added");
        Bitmap picture = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture saved: target/widget.png");

        launcher.fling(widget, widget.getWidth() / 2f, widget.getHeight() * 0.8f, widget.getHeight() * 0.2f);
        idle(2000);
        print("flung up");

        View button = widget.findViewById(R.id.update_weather_button);
        launcher.tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        idle(1);
        System.out.println("refresh tapped: progress bar "
                + (widget.findViewById(R.id.update_weather_progressbar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        idle(1000);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        launcher.tap(widget, widget.getWidth() * 0.25f, widget.getHeight() * 0.4f);
        System.out.println("tap on the left half starts " + shadowOf(app).getNextStartedActivity());
        launcher.tap(widget, widget.getWidth() * 0.75f, widget.getHeight() * 0.4f);
        System.out.println("tap on the right half starts " + shadowOf(app).getNextStartedActivity());
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The digit whose placeholder image an ImageView shows, found by its colour. */
    private String digit(int id, int firstDigitDrawable) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
        for (int n = 0; n <= 9; n++) {
            Bitmap candidate = BitmapFactory.decodeResource(app.getResources(), firstDigitDrawable + n);
            if (candidate.getPixel(candidate.getWidth() / 2, candidate.getHeight() / 2)
                    == shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) {
                return String.valueOf(n);
            }
        }
        return "?";
    }

    private void print(String when) {
        View front = widget.findViewById(R.id.front_city_info);
        String side = front.getAlpha() > 0.5f ? "front" : "back";
        int city = side.equals("front") ? R.id.front_current_city : R.id.back_current_city;
        int range = side.equals("front") ? R.id.front_temp_range_text : R.id.back_temp_range_text;
        View host = widget.findViewById(side.equals("front") ? R.id.front_current_temp_host : R.id.back_current_temp_host);
        int unit = side.equals("front") ? R.id.front_day_temp_unit : R.id.back_day_temp_unit;
        int decade = side.equals("front") ? R.id.front_day_temp_decade : R.id.back_day_temp_decade;
        int sign = side.equals("front") ? R.id.front_day_temp_negative_sign : R.id.back_day_temp_negative_sign;
        String temp = "none";
        if (host.getVisibility() == View.VISIBLE) {
            temp = (widget.findViewById(sign).getVisibility() == View.VISIBLE ? "-" : "")
                    + (widget.findViewById(decade).getVisibility() == View.VISIBLE ? digit(decade, R.drawable.temp_0) : "")
                    + digit(unit, R.drawable.temp_0);
        }
        System.out.println("== " + when);
        System.out.println("date line: " + text(R.id.calendar) + ", AM/PM: '" + text(R.id.ampm) + "'");
        System.out.println("time: " + digit(R.id.hour_decade, R.drawable.time_0) + digit(R.id.hour_unit, R.drawable.time_0)
                + ":" + digit(R.id.min_decade, R.drawable.time_0) + digit(R.id.min_unit, R.drawable.time_0));
        System.out.println("city: " + text(city) + ", range: "
                + (widget.findViewById(range).getVisibility() == View.VISIBLE ? text(range) : "none") + ", current: " + temp
                + ", animation: " + animationShown());
    }

    /** Which animation view the shown weather animation area holds. */
    private String animationShown() {
        for (int id : new int[] { R.id.weather_animation_front, R.id.weather_animation_back }) {
            ViewGroup area = widget.findViewById(id);
            if (area.getVisibility() == View.VISIBLE && area.getAlpha() > 0.5f && area.getChildCount() > 0) {
                return area.getChildAt(0).getClass().getSimpleName();
            }
        }
        return "none";
    }
}
