/*
 * Forwards system minute-tick, time, timezone and date change broadcasts to a single
 * ITimeListener, and reads current date and time fields. registerTimeListener stores the listener
 * and registers the receiver with mContext, and unRegisterTimeListener undoes both, so the two
 * calls must be paired. Each getter builds a fresh Calendar in the default zone, so repeated calls
 * can straddle a minute or day boundary.
 */
package com.oppo.widget.smallweather.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oppo.util.OppoThailandCalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class TimeProvider {
	private Context mContext;
	/**
	 * Holds at most one listener. A non-null value means the receiver has been registered whenever
	 * mContext is non-null.
	 */
	private ITimeListener mListener;
	
	public TimeProvider(Context context) {
		mContext = context;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching action triggers the same callback, and the intent's action is not
			// checked. A broadcast arriving after the listener is cleared is ignored.
			if (mListener != null) {
				mListener.onTimeChanged();
			}
		}
    };
    
    private void init() {
    	IntentFilter iFilter = new IntentFilter();
		// TIME_TICK arrives once a minute, so a registered listener is called at least every
		// minute, plus on manual clock, zone or date changes.
		iFilter.addAction(Intent.ACTION_TIME_TICK);
		iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		iFilter.addAction(Intent.ACTION_TIME_CHANGED);
		iFilter.addAction(Intent.ACTION_DATE_CHANGED);

		// With a null context nothing is registered, yet the listener is still stored and so is
		// never called.
		if (mContext != null) {
			mContext.registerReceiver(mBroadcastReceiver, iFilter);
		}
    }
    
    private void destroy() {
		if (mContext != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}
	/**
	 * let listener listen to the time change
	 * @param listener
	 */
    public void registerTimeListener(ITimeListener listener) {
    	// A second registration while a listener is held is ignored and the first listener is
    	// kept. This prevents the same receiver from being registered twice; to replace a
    	// listener, unregister first.
    	if (mListener == null) {
    		mListener = listener;
    		init();
    	}
    }
    
    /**
     * if listener already register, it must unregister
     */
    public void unRegisterTimeListener() {
    	// When nothing is registered this does nothing, which avoids unregisterReceiver throwing
    	// IllegalArgumentException for an unknown receiver.
    	if (mListener != null) {
    		destroy();
    		mListener = null;
    	}
    }
    
    /**
     * return current is AM or PM.
     */
    public boolean isAM() {
		Calendar ca = Calendar.getInstance();
		
		// For example, 11:59 gives true and 12:00 gives false.
		return ca != null && ca.get(Calendar.AM_PM) == Calendar.AM;
    }
    /**
     * get current hour
     */
    public int getCurrentHour() {
    	Calendar ca = Calendar.getInstance();
    	
    	// Returns 0–23 whatever the 12/24-hour setting; for example, 3 pm gives 15.
    	return ca != null ? ca.get(Calendar.HOUR_OF_DAY) : 0;
    }
    
    /**
     * return current minute
     */
    public int getCurrentMin() {
    	Calendar ca = Calendar.getInstance();
    	
    	return ca != null ? Calendar.getInstance().get(Calendar.MINUTE) : 0;
    }
    
    /**
     * return current date
     */
    public int getCurrentDay() {
    	Calendar ca = Calendar.getInstance();
    	int day = 0;
		if (ca != null) {
			day = ca.get(Calendar.DAY_OF_MONTH); 
		}
		
		return day;
    }
    
    /**
     * return current year
     */
    public int getCurrentYear() {
    	int year = 0;
    	Calendar ca = Calendar.getInstance();
		if (ca != null) {
			year = ca.get(Calendar.YEAR); 
		}
		
		return year;
    }
    
    /**
     * return current month
     */
    public int getCurrentMonth() {
    	int month = 0;
    	Calendar ca = Calendar.getInstance();
		if (ca != null) {
			// Calendar.MONTH is zero-based, so JANUARY (0) becomes 1. The resulting 1–12 matches
			// the range of ConvertChinese.convertMonthNum2Chinese.
			month = ca.get(Calendar.MONTH) + 1; 
		}
		
		return month;
    }
    
    /**
     * return today is which day of week
     */
    public int getCurrentWeekDay() {
    	int weekDay = 0;
    	Calendar ca = Calendar.getInstance();
		if (ca != null) {
			// Returns Calendar constants, from 1 for Sunday to 7 for Saturday, which
			// OppoTimeUtils.getWeekday accepts.
			weekDay = ca.get(Calendar.DAY_OF_WEEK); 
		}
		
		return weekDay;
    }
    
    /**
	 * return current time is 24 or 12.
	 * @return true if 24-hour view false else
	 */
	public boolean is24() {
		boolean is24 = false;
		String strTimeFormat = null;
		// Without a context the result is false, because neither the setting nor the locale
		// default can be read. Otherwise it follows the same precedence as OppoTimeUtils.is24.
		if (mContext != null) {
			strTimeFormat = android.provider.Settings.System.getString(mContext.getContentResolver(),
					android.provider.Settings.System.TIME_12_24);
			if (strTimeFormat != null) {
				is24 = strTimeFormat.equals("24");
			} else {
				is24 = android.text.format.DateFormat.is24HourFormat(mContext);
			}
		}
		
		return is24;
	}
	
	public String getThaiCalenderDate() {
		Calendar ca = Calendar.getInstance();
	 	Date dateNow;
	 	dateNow = ca.getTime();
        // Formats the current instant with the date format that OppoThailandCalendarUtil provides
        // for mContext.
        java.text.DateFormat dateFormat = OppoThailandCalendarUtil.OppoAndroidDateFormat.getDateFormat(mContext);
        return dateFormat.format(dateNow);
	}
	
}
