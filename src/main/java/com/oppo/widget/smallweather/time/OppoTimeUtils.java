/*
 * Static helpers for a clock display. They load single-digit images as drawables and turn
 * drawables into bitmaps. They also read the 12/24-hour setting, map Calendar weekday constants to
 * localized names, and check whether the default locale's language is Chinese. No state is shared,
 * so the methods can be called in any order.
 */
package com.oppo.widget.smallweather.time;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.oppo.widget.smallweather.R;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class OppoTimeUtils {
	/**
	 * get hour drawable.
	 * @param context 
	 * @param hour
	 * @return hour #0 - #9 drawable resource
	 */
	public static Drawable getHourDrawable(Context context, final int hour) {
		Drawable dr = null;
		InputStream is = null;

		int resID = -1;
		Resources r = context.getResources();
		// Only the digits 0–9 are mapped. Any other value leaves resID at -1, so openRawResource
		// throws Resources.NotFoundException, the catch below handles it, and null is returned.
		switch(hour) {
		case 0:
			resID = R.drawable.time_0;
			break;
		case 1:
			resID = R.drawable.time_1;
			break;
		case 2:
			resID = R.drawable.time_2;
			break;
		case 3:
			resID = R.drawable.time_3;
			break;
		case 4:
			resID = R.drawable.time_4;
			break;
		case 5:
			resID = R.drawable.time_5;
			break;
		case 6:
			resID = R.drawable.time_6;
			break;
		case 7:
			resID = R.drawable.time_7;
			break;
		case 8:
			resID = R.drawable.time_8;
			break;
		case 9:
			resID = R.drawable.time_9;
			break;
		}
		
		// The raw stream is decoded into a BitmapDrawable built with these Resources. Any failure
		// while opening or decoding prints a stack trace and leaves dr null.
		try {
			is = r.openRawResource(resID);
			dr = new BitmapDrawable(r, is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on both success and failure, and an error while closing is
			// ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return dr;
	}
	
	/**
	 * Uses the same time_0 to time_9 images as getHourDrawable, so hour and minute digits look
	 * identical. Any value outside 0–9 also yields null.
	 */
	public static Drawable getMinDrawable(Context context, final int min) {
		Drawable dr = null;
		InputStream is = null;

		int resID = -1;
		Resources r = context.getResources();
		switch(min) {
		case 0:
			resID = R.drawable.time_0;
			break;
		case 1:
			resID = R.drawable.time_1;
			break;
		case 2:
			resID = R.drawable.time_2;
			break;
		case 3:
			resID = R.drawable.time_3;
			break;
		case 4:
			resID = R.drawable.time_4;
			break;
		case 5:
			resID = R.drawable.time_5;
			break;
		case 6:
			resID = R.drawable.time_6;
			break;
		case 7:
			resID = R.drawable.time_7;
			break;
		case 8:
			resID = R.drawable.time_8;
			break;
		case 9:
			resID = R.drawable.time_9;
			break;
		}
		
		try {
			is = r.openRawResource(resID);
			dr = new BitmapDrawable(r, is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return dr;
	}
	
	public static Bitmap getBitmap(Drawable drawable) {
        // An alias for drawable2Bitmap.
        return drawable2Bitmap(drawable);
    }
	
	/**
     * 将Drawable转化为Bitmap
     * 
     * @param drawable
     * @return
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {

        // The cast requires a BitmapDrawable: other Drawable types throw ClassCastException, and
        // null throws NullPointerException at getBitmap. Drawables from getHourDrawable and
        // getMinDrawable meet this rule.
        BitmapDrawable bd = (BitmapDrawable) drawable;

        return bd.getBitmap();
    }
	
	/**
	 * return current time is 24 or 12.
	 * @param context 
	 * @return true if 24-hour view false else
	 */
	public static boolean is24(Context context) {
		// The system TIME_12_24 setting wins when it is present: "24" gives true and any other
		// value, such as "12", gives false. Only when it is unset does the locale-based DateFormat
		// default decide.
		String strTimeFormat = android.provider.Settings.System.getString(context.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		if (strTimeFormat == null) {
			return android.text.format.DateFormat.is24HourFormat(context);
		} else {
			return strTimeFormat.equals("24");
		}
	}
	
	public static String getWeekday(Context context, int weekday) {
		String strWeekday = null;
		
		// Expects Calendar.SUNDAY (1) through Calendar.SATURDAY (7), the range
		// TimeProvider.getCurrentWeekDay returns. Any other value returns null.
		switch(weekday) {
		case Calendar.SUNDAY:
			strWeekday = context.getResources().getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			strWeekday = context.getResources().getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			strWeekday = context.getResources().getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			strWeekday = context.getResources().getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			strWeekday = context.getResources().getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			strWeekday = context.getResources().getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			strWeekday = context.getResources().getString(R.string.saturday);
			break;
		}
		
		return strWeekday;
	}
	/**
	 * return true if current locale language is zh, false for others
	 */
	public static boolean isChinese() {
		// Only the language code is compared, so both zh_CN and zh_TW return true.
		return Locale.getDefault().getLanguage().equals("zh");
	}
}
