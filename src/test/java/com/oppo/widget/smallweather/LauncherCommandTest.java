/*
 * Sends launcher commands through the base class and checks four things: the launcher status after
 * each command, the bottom margins after a four-row widget add, that pause, focus-change and
 * screen-change-begin hide a running refresh's progress bar at once, and that the city name is
 * reloaded only on screen-change-end.
 */
package com.oppo.widget.smallweather;

import static com.oppo.widget.smallweather.SmallWeatherWidgetFrame.CommandIds.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.models.WeatherTypeLogic;

import android.content.ContentValues;

import org.junit.Test;

public class LauncherCommandTest extends WidgetTestBase {

    @Test
    public void commandsSetTheLauncherStatus() throws Exception {
        addWidget();
        // Opening a folder, showing all apps, showing the 3D preview and long-clicking set
        // unknown. Closing or hiding those, exiting mini state and resuming set workspace. The
        // rows run in order, so pause is checked right after resume.
        int[][] commandAndStatus = {
                { COMMAND_LAUNCHER_ENTER_MINI_STATE, WidgetMainView.LAUNCHER_STATUS_MINI },
                { COMMAND_LAUNCHER_EXIT_MINI_STATE, WidgetMainView.LAUNCHER_STATUS_WORKSPACE },
                { COMMAND_LAUNCHER_OPEN_FOLDER, WidgetMainView.LAUNCHER_STATUS_UNKOWN },
                { COMMAND_LAUNCHER_CLOSE_FOLDER, WidgetMainView.LAUNCHER_STATUS_WORKSPACE },
                { COMMAND_LAUNCHER_SHOW_ALLAPPS, WidgetMainView.LAUNCHER_STATUS_UNKOWN },
                { COMMAND_LAUNCHER_HIDE_ALLAPPS, WidgetMainView.LAUNCHER_STATUS_WORKSPACE },
                { COMMAND_LAUNCHER_SHOW_3D_PREVIEW, WidgetMainView.LAUNCHER_STATUS_UNKOWN },
                { COMMAND_LAUNCHER_HIDE_3D_PREVIEW, WidgetMainView.LAUNCHER_STATUS_WORKSPACE },
                { COMMAND_LAUNCHER_LONGCLICK_WIDGET, WidgetMainView.LAUNCHER_STATUS_UNKOWN },
                { COMMAND_LAUNCHER_RESUME, WidgetMainView.LAUNCHER_STATUS_WORKSPACE },
                { COMMAND_LAUNCHER_PAUSE, WidgetMainView.LAUNCHER_STATUS_WORKSPACE } };
        for (int[] pair : commandAndStatus) {
            launcher.sendCommand(pair[0]);
            idle();
            assertEquals("command " + pair[0], pair[1], widget.getLauncherStatus());
        }
    }

    @Test
    public void addingToAFourRowCellSetsTheBottomMargins() throws Exception {
        addWidget();
        // The trailing arguments are 1 and 4, the four-row case the test's name refers to; both
        // margins must switch to their cell4 dimensions.
        launcher.sendCommand(COMMAND_LAUNCHER_ADDWIDGET, 1, 4);
        idle();
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.update_weather_show_margin_bottom_cell4),
                ((RelativeLayout.LayoutParams) view(R.id.update_weather_show).getLayoutParams()).bottomMargin);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.weather_animation_margin_bottom_cell4),
                ((RelativeLayout.LayoutParams) view(R.id.weather_animation_front).getLayoutParams()).bottomMargin);
    }

    @Test
    public void stateChangesStopTheRefreshAndScreenChangeEndReloads() throws Exception {
        long paris = addCity("Paris", "France", 1, false, WeatherTypeLogic.TYPE_SUNNY, 12, 4, "9");
        addWidget();
        // For each command, the refresh is tapped and the bar is visible after 1 ms. The command
        // must hide the bar with no idle in between. idle(7000) then lets leftover delayed work
        // run before the next round.
        int[] stops = { COMMAND_LAUNCHER_PAUSE, COMMAND_LAUNCHER_FOCUS_CHANGED, COMMAND_LAUNCHER_SCREENCHANGE_BEGIN };
        for (int stop : stops) {
            View button = view(R.id.update_weather_button);
            launcher.tap(button, button.getWidth() / 2f, button.getHeight() / 2f);
            idle(1);
            assertEquals(View.VISIBLE, view(R.id.update_weather_progressbar).getVisibility());
            launcher.sendCommand(stop, 0);
            assertEquals("command " + stop, View.GONE, view(R.id.update_weather_progressbar).getVisibility());
            idle(7000);
        }

        ContentValues renamed = new ContentValues();
        renamed.put(WeatherDataHelper.CITY_NAME, "Paris 1er");
        app.getContentResolver().update(WeatherDataHelper.ATTENT_CITY_URI, renamed, WeatherDataHelper.ID + "=?",
                new String[] { String.valueOf(paris) });
        idle();
        // Renaming the city in attent_city alone does not change the name shown; only
        // COMMAND_LAUNCHER_SCREENCHANGE_END makes the widget reload it.
        assertEquals("Paris", shownCity());
        launcher.sendCommand(COMMAND_LAUNCHER_SCREENCHANGE_END, 0, 1);
        idle();
        assertEquals("Paris 1er", shownCity());
    }
}
