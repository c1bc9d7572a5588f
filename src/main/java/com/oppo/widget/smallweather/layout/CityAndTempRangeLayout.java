/*
 * Shows a city name, the current temperature as text or as digit images, and the day's low-high
 * range, converting to Fahrenheit whenever WeatherUtils reports the non-Celsius setting. The
 * constructor calls the abstract tempRangeViewInit, in which a subclass inflates its own layout
 * and fills the protected view fields, and every setter then works only on those fields.
 * Temperatures arrive in Celsius, either as numeric strings rounded to whole degrees or as ints.
 * The unit setting is checked again on each call, so a change shows on the next update.
 */
package com.oppo.widget.smallweather.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.time.OppoTimeUtils;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import java.util.Locale;

/**
 * 
 * This extends RelativeLayout and implements the city and temperature
 * range layout; subclasses provide the concrete views.
 * 
 */
public abstract class CityAndTempRangeLayout extends RelativeLayout {
    protected Context mContext;
    protected static final String TAG = "CityAndTempRangeLayout";

    /**
     * Image slots for the digit rendering in setCurrentTempHost: the unit sign, the ones digit,
     * the tens digit, and a leading slot that holds either a minus sign or the hundreds digit 1.
     */
    protected ImageView mDayTempDegree;
    protected ImageView mDayTempUnit;
    protected ImageView mDayTempDecade;
    protected ImageView mDayTempNegative;
    protected RelativeLayout mCurrentTempHost;
    protected TextView mCurrentAttentCityText;
    protected TextView mCurrentTemp;
    protected TextView mTempRangeTextView;

    /**
     * Delegates to the two-argument constructor with no attributes, so the views are already
     * inflated and bound before this returns.
     */
    public CityAndTempRangeLayout(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public CityAndTempRangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before tempRangeViewInit runs, because the subclass implementations
        // get the layout inflater from it.
        mContext = context;
        tempRangeViewInit();
    }

    /**
     * Inflates the layout and binds the views.
     */
    public abstract void tempRangeViewInit();

    /**
     * Setting the temperature show visibility
     * 
     * @param visibility
     */
    public void setTempVisibility(int visibility) {

        if(mCurrentTemp != null) {
            mCurrentTemp.setVisibility(visibility);
        }
    }

    /**
     * Setting the temperature range text show visibility
     * 
     * @param visibility
     */
    public void setTempRangTextVisibility(int visibility) {
        if(mTempRangeTextView != null) {
            mTempRangeTextView.setVisibility(visibility);
        }
    }

    /**
     * Setting the current temperature show visibility
     * 
     * @param visibility
     */
    public void setCurrentTempHostVisibility(int visibility) {
        if(mCurrentTempHost != null) {
            mCurrentTempHost.setVisibility(visibility);
        }
    }

    /**
     * Setting weather current temperature
     * 
     * @param currentTemp
     *            the value of temperature in current.
     */
    public void setTemp(String currentTemp) {
        if(mCurrentTemp != null) {
            // A null string, or one that is not a number, makes Float.valueOf throw. Fractions
            // round half up, so 21.5 shows as 22 and -0.5 as 0.
            float tempFloat = Float.valueOf(currentTemp);
            int temp = Math.round(tempFloat);
            String signal = mContext.getResources().getString(R.string.centigrade);

            // The conversion is applied to the already rounded Celsius value, and the suffix is
            // swapped to match, giving text such as 22 followed by the unit string.
            if (!WeatherUtils.isCentigrade(mContext)) { // transfer temperature
                // to F
                temp = WeatherUtils.transDataFromCelsiusToF(temp);
                signal = mContext.getResources().getString(R.string.fahrenheit);
            }

            mCurrentTemp.setVisibility(View.VISIBLE);
            mCurrentTemp.setText(temp + signal);
        }
    }
    public void setNoCityTemp(){
        if(mCurrentTemp!= null){
            // Replaces the temperature text with the no-city string without touching visibility,
            // so a view hidden earlier stays hidden.
            mCurrentTemp.setText(R.string.no_city);
        }
    }

    /**
     * Setting the current city show visibility.
     * 
     * @param visibility
     *            visibility of the current city.
     */
    public void setCityAndCountryVisibility(int visibility) {
        if(mCurrentAttentCityText != null) {
            mCurrentAttentCityText.setVisibility(visibility);
        }
    }

    /**
     * Setting the city's name and country's name which the temperature is get
     * from
     * 
     * @param cityName current city
     * @param countryName country which the city belongs
     */
    public void setCurrentCityAndCountryName(String cityName, String countryName) {
        if (mCurrentAttentCityText != null) {
            // Falls back to the local weather label only when WeatherUtils.isInfoNone holds for
            // both names. Otherwise the city name alone is shown, so the country never appears in
            // the text.
            if (WeatherUtils.isInfoNone(cityName) && WeatherUtils.isInfoNone(countryName)) {
                String string = this.getResources().getString(R.string.local_weather);

                mCurrentAttentCityText.setText(string);
            } else {
                mCurrentAttentCityText.setText(cityName);
            }
        }
    }

    /**
     * Draw the number of temperature
     * 
     * @param num
     *            the digit to draw, from 0 to 9.
     * @return Bitmap the number of temperature, or null if out of range
     */
    protected Bitmap getTempBitmap(Context context, int num) {

        Bitmap map = null;
        // Only single digits 0 to 9 map to a drawable. Any other value returns null, and an
        // ImageView given that null bitmap shows nothing.
        if (num < 0 || num >= 10) {
            return map;
        }

        Drawable numDrawable = null;
        switch (num) {
        case 0:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_0);
            break;
        case 1:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_1);
            break;
        case 2:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_2);
            break;
        case 3:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_3);
            break;
        case 4:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_4);
            break;
        case 5:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_5);
            break;
        case 6:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_6);
            break;
        case 7:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_7);
            break;
        case 8:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_8);
            break;
        case 9:
            numDrawable = context.getResources().getDrawable(R.drawable.temp_9);
            break;
        default:
            break;
        }
        map = OppoTimeUtils.drawable2Bitmap(numDrawable);
        return map;
    }

    /**
     * setting the current day temperature range.
     * 
     * @param tempLow
     *            low temperature
     * @param tempHigh
     *            high temperature
     */
    public void setCurrentTempRange(int tempLow, int tempHigh) {
        if(mTempRangeTextView != null) {
            String centigrade = mContext.getResources().getString(R.string.centigrade);
            String interval = mContext.getResources().getString(R.string.interval);

            // The inputs stay untouched, and these copies hold whichever unit is shown, so with
            // Celsius they equal tempHigh and tempLow.
            int tempHighF = tempHigh;
            int tempLowF = tempLow;
            if (!WeatherUtils.isCentigrade(mContext)) { // transfer temperature
                // to F
                tempHighF = WeatherUtils.transDataFromCelsiusToF(tempHigh);
                tempLowF = WeatherUtils.transDataFromCelsiusToF(tempLow);
                centigrade = mContext.getResources().getString(R.string.fahrenheit);
            }

            Locale locale = mContext.getResources().getConfiguration().locale;

            // For the ar_EG locale the order is reversed to unit, high, interval, low. Every other
            // locale gets low, interval, high, unit, so a Celsius range of 18 to 25 reads 18, the
            // interval string, 25, then the centigrade string.
            if(locale.toString().equalsIgnoreCase("ar_EG")) {
                mTempRangeTextView.setText(centigrade + tempHighF + interval + tempLowF);
            } else {
                mTempRangeTextView.setText(tempLowF + interval + tempHighF + centigrade);
            }
        }
    }

    /**
     * Setting the current temperature.
     * 
     * @param temperatureStr
     *            current temperature.
     */
    public void setCurrentTempHost(String temperatureStr) {

        if(mCurrentTempHost != null) {
            float tempfloat = 0.0f;
            // A null string is treated as 0 degrees, so the digits still show. A non-numeric
            // string still makes Float.valueOf throw.
            if (temperatureStr != null) {
                tempfloat = Float.valueOf(temperatureStr);
            }
            int temperature = Math.round(tempfloat);

            if (!WeatherUtils.isCentigrade(mContext)) { // transfer temperature
                // to F
                temperature = WeatherUtils.transDataFromCelsiusToF(temperature);
                mDayTempDegree.setImageDrawable(mContext.getResources().getDrawable(R.drawable.temp_show_f));
            } else {
                mDayTempDegree.setImageDrawable(mContext.getResources().getDrawable(R.drawable.temp_show_degree));
            }

            // The leading slot has two uses: a minus sign below zero and the digit 1 at 100 or
            // more, so 105 shows as 1, 0, 5. Values from -99 to 99 use at most the tens and ones
            // slots.
            if (temperature < 0) {
                mDayTempNegative.setVisibility(View.VISIBLE);
                mDayTempNegative.setImageDrawable(mContext.getResources().getDrawable(R.drawable.temp_negative_sign));
            } else if (temperature >= 100) {
                mDayTempNegative.setVisibility(View.VISIBLE);
                mDayTempNegative.setImageBitmap(getTempBitmap(mContext, 1));
            } else {
                mDayTempNegative.setVisibility(View.GONE);
            }

            // Tens come from the absolute value, so -37 gives 3 and 7 behind the minus sign. With
            // no tens, as for 7 or -4, the tens slot is hidden instead of showing a zero.
            int temDecade = Math.abs(temperature) / 10;
            if (temDecade > 0) { // the tens show decade
                mDayTempDecade.setVisibility(View.VISIBLE);
                // At 100 and above the quotient has two digits, so only its last digit is kept:
                // 105 / 10 is 10, which is shown as 0.
                if (temDecade >= 10) {
                    temDecade = temDecade % 10;
                }
                mDayTempDecade.setImageBitmap(getTempBitmap(mContext, temDecade));
            } else {
                mDayTempDecade.setVisibility(View.GONE);
            }
            // set the unit
            mDayTempUnit.setImageBitmap(getTempBitmap(mContext, Math.abs(temperature) % 10));
        }
    }
}
