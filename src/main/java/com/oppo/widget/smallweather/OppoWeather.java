/*
 * Declares an app widget provider that adds nothing to AppWidgetProvider.
 */
package com.oppo.widget.smallweather;

import android.appwidget.AppWidgetProvider;

public class OppoWeather extends AppWidgetProvider {
}
