/*
 * Back-side variant of the city and temperature layout: it inflates the back_city_temp layout into
 * itself and binds each inherited view field to a back_ id, so all display logic in the parent
 * works on these views.
 */
package com.oppo.widget.smallweather.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.widget.smallweather.R;

public class BackCityAndTempRangeLayout extends CityAndTempRangeLayout {

    public BackCityAndTempRangeLayout(Context context) {
        super(context);
    }

    public BackCityAndTempRangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Runs from the parent constructor with only mContext set. A missing id leaves its field null:
     * the parent setters skip a null host or text view, but setCurrentTempHost uses the four image
     * views without a check.
     */
    @Override
    public void tempRangeViewInit() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.back_city_temp, this, true);

        mDayTempDegree = (ImageView) findViewById(R.id.back_day_temp_signal);
        mDayTempUnit = (ImageView) findViewById(R.id.back_day_temp_unit);
        mDayTempDecade = (ImageView) findViewById(R.id.back_day_temp_decade);
        mDayTempNegative = (ImageView) findViewById(R.id.back_day_temp_negative_sign);
        mCurrentTempHost = (RelativeLayout) findViewById(R.id.back_current_temp_host);

        mCurrentAttentCityText = (TextView) findViewById(R.id.back_current_city);
        mCurrentTemp = (TextView) findViewById(R.id.back_current_temp);
        mTempRangeTextView = (TextView) findViewById(R.id.back_temp_range_text);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
