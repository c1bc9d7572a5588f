/*
 * Turns a month number (1–12) or a day-of-month number (1–31) into a string taken from a resource
 * array, returning null for anything outside those ranges.
 */
package com.oppo.widget.smallweather.time;

import android.content.Context;

import com.oppo.widget.smallweather.R;

public class ConvertChinese {
    public static String convertMonthNum2Chinese(int month, Context context) {
        String monthStr;
        String[] chineseMonth;

        chineseMonth = context.getResources().getStringArray(R.array.chinese_month_number);
        if ((month >= 1) && (month <= 12)) {
            // Element 0 of the month array is appended as a suffix, so months index from 1. For
            // example, month 3 gives entry 3 followed by entry 0.
            monthStr = chineseMonth[month] + chineseMonth[0];
        } else {
            monthStr = null;
        }

        return monthStr;
    }
    
    public static String convertDayNum2Chinese(int day, Context context) {
        String dayStr;
        String[] chineseDay;

        chineseDay = context.getResources().getStringArray(R.array.chinese_day_number);
        if ((day >= 1) && (day <= 31)) {
            // The day array is zero-based, so day 1 reads entry 0 and day 31 reads entry 30.
            dayStr = chineseDay[day - 1];
        } else {
            dayStr = null;
        }
        return dayStr;
    }
}
