/*
 * Hosts one weather animation at a time inside a frame, choosing the animation view and its left
 * margin from a numeric animation id. setWeatherAnimation must run first: it builds the view into
 * mCurrentAnim and stores the matching margin. The add and start methods then remove every
 * existing child, apply that margin to the shared layout params and attach the view. The fade-out
 * and stop methods only forward to the current view, so like the others they do nothing until an
 * id from 1 to 14 has been set. Margins are read once from dimension resources at construction.
 */
package com.oppo.widget.smallweather.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animation.AnimBaseView;
import com.oppo.widget.smallweather.animation.CloudyNightAnimationLogic;
import com.oppo.widget.smallweather.animation.CloudyView;
import com.oppo.widget.smallweather.animation.FineNightAnimationLogic;
import com.oppo.widget.smallweather.animation.FineView;
import com.oppo.widget.smallweather.animation.FogWithCityAnimationLogic;
import com.oppo.widget.smallweather.animation.LightRainDropAnimationLogic;
import com.oppo.widget.smallweather.animation.NoCityView;
import com.oppo.widget.smallweather.animation.NoDataView;
import com.oppo.widget.smallweather.animation.SandStormAnimationLogic;
import com.oppo.widget.smallweather.animation.ShadeAnimationLogic;
import com.oppo.widget.smallweather.animation.SmallSnowFlakeAnimationLogic;
import com.oppo.widget.smallweather.animation.ThunderShowerAnimationLogic;

public class WeatherAnimationView extends FrameLayout {
    private Context mContext;
    /**
     * The view that the add, start, fade and stop methods act on; it is null before any id is set
     * and after an unknown id, which turns all of them into no-ops.
     */
    private AnimBaseView mCurrentAnim = null;
    private AnimBaseView mAnim = null;
    /**
     * One instance whose width wraps content, height fills the parent and gravity centres
     * horizontally; it is handed to every view added, with leftMargin overwritten just before each
     * add.
     */
    FrameLayout.LayoutParams mAnimLayoutParams;
    /**
     * Entries are ordered by the index chosen in setWeatherAnimation, not by animation id: shade
     * is entry 4 but id 11, and the last entry serves both no-city and no-data.
     */
    private static final int[] WEATHER_FRAME_MARGIN_LEFT_IDS = { R.dimen.weather_frame_sun_margin_left,
                   R.dimen.weather_frame_sun_night_margin_left, R.dimen.weather_frame_cloud_margin_left,
                   R.dimen.weather_frame_cloud_night_margin_left, R.dimen.weather_frame_shade_margin_left,
                   R.dimen.weather_frame_fog_margin_left, R.dimen.weather_frame_sand_storm_margin_left,
                   R.dimen.weather_frame_rain_margin_left, R.dimen.weather_frame_thunder_shower_margin_left,
                   R.dimen.weather_frame_snow_margin_left, R.dimen.weather_frame_no_city_or_data_margin_left };
    /**
     * Pixel margins filled by initResources, parallel to WEATHER_FRAME_MARGIN_LEFT_IDS.
     */
    private final float[] mWeatherFrameMarginLeft = new float[WEATHER_FRAME_MARGIN_LEFT_IDS.length];
    /**
     * Whole-pixel margin picked by the last setWeatherAnimation call and applied on the next add
     * or start.
     */
    private int leftMarginOnPositionRight = 0;
    private Resources mResources = null;
    
    public WeatherAnimationView(Context context) {
        this(context, null);
    }

    public WeatherAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mAnimLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mAnimLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        initResources(context);
    }

    private void initResources(Context context) {
        mResources = context.getResources();
        for (int i = 0; i < mWeatherFrameMarginLeft.length; i++) {
            // getDimension returns the value already scaled to pixels for the current display
            // metrics.
            mWeatherFrameMarginLeft[i] = mResources.getDimension(WEATHER_FRAME_MARGIN_LEFT_IDS[i]);
        }
    }
    
    private int adaptSizeByDensity(int index) {
        // Adding 0.5 before the int cast rounds non-negative values to nearest: 12.6 becomes 13,
        // 12.4 becomes 12.
        return (int) (mWeatherFrameMarginLeft[index] + 0.5f);
    }

    /**
     * get the weather animation according to current weather stage
     * @param animationId weather animation id
     */
    public void setWeatherAnimation(int animationId) {
        // Stays 0 for unknown ids, so the sun margin is stored even though no view is set.
        int index = 0;
        switch (animationId) {
        case 1: {
            mAnim = new FineView(mContext);
            mCurrentAnim = mAnim;
            index = 0;
            break;
        }
        case 2: {
            mAnim = new FineNightAnimationLogic(mContext);
            mCurrentAnim = mAnim;
            index = 1;
            break;
        }

        case 3: {
            mAnim = new CloudyView(mContext);
            mCurrentAnim = mAnim;
            index = 2;
            break;
        }
        case 4: {
            mAnim = new CloudyNightAnimationLogic(mContext);
            mCurrentAnim = mAnim;
            index = 3;
            break;
        }
        case 5: {
            mAnim = new FogWithCityAnimationLogic(mContext);
            mCurrentAnim = mAnim;
            index = 5;
            break;
        }
        case 6:
        case 9: {
            // Ids 6 and 9 share the snow logic and margin entry 9; 6 selects BIG_SNOW and 9 keeps
            // SMALL_SNOW.
            SmallSnowFlakeAnimationLogic.SnowFlakeSelector selector = SmallSnowFlakeAnimationLogic.SnowFlakeSelector.SMALL_SNOW;
            if (6 == animationId) {
                selector = SmallSnowFlakeAnimationLogic.SnowFlakeSelector.BIG_SNOW;
            }
            mAnim = new SmallSnowFlakeAnimationLogic(mContext, selector);
            mCurrentAnim = mAnim;
            index = 9;
            break;
        }

        case 7:
        case 8: {
            // Id 7 selects HEAVY_RAIN and id 8 keeps LIGHT_RAIN; both use the rain margin at entry
            // 7.
            LightRainDropAnimationLogic.RainDropSelector selector = LightRainDropAnimationLogic.RainDropSelector.LIGHT_RAIN;
            if (7 == animationId) {
                selector = LightRainDropAnimationLogic.RainDropSelector.HEAVY_RAIN;
            }
            mAnim = new LightRainDropAnimationLogic(mContext, selector);
            mCurrentAnim = mAnim;
            index = 7;
            break;
        }

        case 10: {
            mAnim = new SandStormAnimationLogic(mContext);
            mCurrentAnim = mAnim;
            index = 6;
            break;
        }
        case 11: {
            mAnim = new ShadeAnimationLogic(mContext);
            mCurrentAnim = mAnim;
            index = 4;
            break;
        }

        case 12: {
            mAnim = new ThunderShowerAnimationLogic(mContext);
            mCurrentAnim = mAnim;
            index = 8;
            break;
        }
        case 13: {
            // Ids 13 and 14 both use the last margin entry, index 10.
            mAnim = new NoCityView(mContext);
            mCurrentAnim = mAnim;
            index = 10;
            break;
        }
        case 14: {
            mAnim = new NoDataView(mContext);
            mCurrentAnim = mAnim;
            index = 10;
            break;
        }
        default:
            mCurrentAnim = null;
            break;
        }
        // For example, id 12 gives index 8, so the thunder shower dimension is rounded and stored.
        leftMarginOnPositionRight = adaptSizeByDensity(index);
    }

    /**
     * add the weather animation without start the animation 
     */
    public void addAnimation() {
        if(mCurrentAnim != null) {
            // Clearing first keeps at most one child; without it, re-adding a view that is still
            // attached would make addView throw because the child already has a parent.
            deleteAllViews();
            mAnimLayoutParams.leftMargin = leftMarginOnPositionRight;
            mCurrentAnim.setLayoutParams(mAnimLayoutParams);
            this.addView(mCurrentAnim);
        }
    }
    
    /**
     * start the fade-in animation 
     */
    public void startFadeInAnimation() {
        if(mCurrentAnim != null) {
            deleteAllViews();
            mAnimLayoutParams.leftMargin = leftMarginOnPositionRight;
            mCurrentAnim.setLayoutParams(mAnimLayoutParams);
            this.addView(mCurrentAnim);
            // The view is attached before its fade-in starts.
            mCurrentAnim.startFadeInAnimation();
        }
    }
    
    /**
     * start the current animation 
     */
    public void startAnimation(boolean needUpdate) {
        if(mCurrentAnim != null) {
            deleteAllViews();
            mAnimLayoutParams.leftMargin = leftMarginOnPositionRight;
            mCurrentAnim.setLayoutParams(mAnimLayoutParams);
            this.addView(mCurrentAnim);
            // With needUpdate false the view is attached but not started, matching addAnimation.
            if (needUpdate) {
                mCurrentAnim.startAnimation();
            }
        }
    }
    
    /**
     * start the fade-out animation
     */
    public void startFadeOutAnimation() {
        if(mCurrentAnim != null) {
            // The view is not detached here; it stays until the next deleteAllViews.
            mCurrentAnim.startFadeOutAnimation();
        }
    }
    
    /**
     * stop the current animation 
     */
    public void stopAnimation() {
        if(mCurrentAnim != null) {
            mCurrentAnim.stopAnimation();
        }
    }
    
    /**
     * delete all the animation views 
     */
    public void deleteAllViews() {
        // Cancels any view animation on the frame and on each child before detaching them, so a
        // removed view keeps no pending animation.
        this.clearAnimation();
        int viewCount = this.getChildCount();
        // The child count is captured before the loop, which is sound because clearAnimation does
        // not change the children.
        for(int index = 0; index < viewCount; index++) {
            this.getChildAt(index).clearAnimation();
        }
        this.removeAllViews();
    }
}
