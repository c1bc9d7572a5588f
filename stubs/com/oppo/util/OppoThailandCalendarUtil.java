/*
 * Stand-in for the system's date-format util: the date format of the widget's date line.
 */
package com.oppo.util;

import android.content.Context;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class OppoThailandCalendarUtil {

    public static class OppoAndroidDateFormat {

        /**
         * @return the Settings.System date_format pattern when one is set, else the locale's date format
         */
        public static DateFormat getDateFormat(Context context) {
            String pattern = Settings.System.getString(context.getContentResolver(), "date_format");
            if (pattern != null && pattern.length() > 0) {
                return new SimpleDateFormat(pattern);
            }
            return android.text.format.DateFormat.getDateFormat(context);
        }
    }
}
