/*
 * Reads cities from a semicolon-separated file, whose path comes from the "cities" system
 * property, and adds each through the base class's addCity. It then registers a launchable clock
 * activity and hosts the widget. It drives the widget with an upward fling, a tap on the refresh
 * button and a tap on each half, printing what the widget shows after each step. It also saves a
 * PNG of the hosting view. print works out the current temperature and clock from which drawables
 * the digit image views show, using the base class's view, digit, shows and text helpers.
 */
package com.oppo.widget.smallweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Hosts the widget on the launcher stand-in, with the weather-app stand-in (see WidgetTestBase)
 * filled from a cities file, and prints what it shows.
 */
public class WidgetExample extends WidgetTestBase {

    @Test
    public void hostTheWidget() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("cities", "example/cities.txt")))) {
            // Lines starting with # and blank lines are skipped, so the file can carry comments.
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            // The appended space keeps the eighth field: String.split drops trailing empty
            // strings, so a line ending in ";" would otherwise yield seven fields and f[7] would
            // throw. With the space, f[7] is " " and trims to empty, which passes a null current
            // temperature. A line with fewer than eight fields still fails with an index error.
            String[] f = (line + " ").split(";");
            // An empty fifth field means the city has no weather row; fields six and seven are
            // then not parsed and 0 is passed instead.
            boolean noWeather = f[4].isEmpty();
            // The fields in order are city, country, GMT offset in hours, location flag (only "1"
            // sets it), weather type code, two temperatures and the current temperature.
            addCity(f[0], f[1], Float.parseFloat(f[2]), "1".equals(f[3]), noWeather ? null : Integer.valueOf(f[4]),
                    noWeather ? 0 : Integer.parseInt(f[5]), noWeather ? 0 : Integer.parseInt(f[6]),
                    f[7].trim().isEmpty() ? null : f[7].trim());
        }
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        // Registers the clock as a MAIN/LAUNCHER activity, so a query like FindApp.findIntent's
        // can resolve it when the widget is tapped.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, launchable);

        addWidget();
        print("added");
        // Draws the view two levels above the widget, so the picture covers the container the
        // widget sits in.
        View host = (View) widget.getParent().getParent();
        Bitmap picture = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(picture));
        // FileOutputStream throws FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture saved: target/widget.png");

        // Starts at 80% of the height and ends at 20%, so this is an upward fling. idle(2000) lets
        // the delayed work it posts finish before the state is printed.
        launcher.fling(widget, widget.getWidth() / 2f, widget.getHeight() * 0.8f, widget.getHeight() * 0.2f);
        idle(2000);
        print("flung up");

        View button = view(R.id.update_weather_button);
        launcher.tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
        // Advances the clock only one millisecond, so the progress bar is read while the refresh
        // is still running; idle(1000) then lets it end before the toast is read.
        idle(1);
        System.out.println("refresh tapped: progress bar "
                + (view(R.id.update_weather_progressbar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        idle(1000);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // Taps at 25% and at 75% of the width, each followed by reading which activity was
        // started.
        launcher.tap(widget, widget.getWidth() * 0.25f, widget.getHeight() * 0.4f);
        idle(1);
        System.out.println("tap on the left half starts " + shadowOf(app).getNextStartedActivity());
        launcher.tap(widget, widget.getWidth() * 0.75f, widget.getHeight() * 0.4f);
        idle(1);
        System.out.println("tap on the right half starts " + shadowOf(app).getNextStartedActivity());
    }

    private void print(String when) {
        // The face showing is judged by the front city block's alpha: above 0.5 means front,
        // otherwise back.
        boolean front = view(R.id.front_city_info).getAlpha() > 0.5f;
        int range = front ? R.id.front_temp_range_text : R.id.back_temp_range_text;
        String temp = "none";
        if (view(front ? R.id.front_current_temp_host : R.id.back_current_temp_host).getVisibility() == View.VISIBLE) {
            int sign = front ? R.id.front_day_temp_negative_sign : R.id.back_day_temp_negative_sign;
            int decade = front ? R.id.front_day_temp_decade : R.id.back_day_temp_decade;
            temp = "";
            if (view(sign).getVisibility() == View.VISIBLE) {
                // The sign slot holds either the minus drawable or a leading digit, treated as 1
                // here: 104 shows 1, 0 and 4 in the sign, decade and unit slots.
                temp = shows(sign, R.drawable.temp_negative_sign) ? "-" : "1";
            }
            if (view(decade).getVisibility() == View.VISIBLE) {
                temp += digit(decade, R.drawable.temp_0);
            }
            temp += digit(front ? R.id.front_day_temp_unit : R.id.back_day_temp_unit, R.drawable.temp_0);
        }
        System.out.println("== " + when);
        System.out.println("date line: " + text(R.id.calendar) + ", AM/PM: '" + text(R.id.ampm) + "'");
        // The time is built from four image views, each decoded as an offset from the time_0
        // drawable.
        System.out.println("time: " + digit(R.id.hour_decade, R.drawable.time_0) + digit(R.id.hour_unit, R.drawable.time_0)
                + ":" + digit(R.id.min_decade, R.drawable.time_0) + digit(R.id.min_unit, R.drawable.time_0));
        System.out.println("city: " + shownCity() + ", range: "
                + (view(range).getVisibility() == View.VISIBLE ? text(range) : "none") + ", current: " + temp
                + ", animation: " + animationShown());
    }
}
