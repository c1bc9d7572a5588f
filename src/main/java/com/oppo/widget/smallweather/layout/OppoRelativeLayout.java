/*
 * Abstract base for widget layouts that turns system and launcher broadcasts and taps into hook
 * calls implemented by subclasses. A broadcast receiver is registered when the view attaches to a
 * window and unregistered when it detaches, so the hooks fire only while it is attached. The
 * receiver routes weather update results, screen unlocks, time zone changes and three particular
 * clock minutes to their hooks. A gesture detector built over a shared listener reports single
 * taps through onClick. Attaching also reads the maximum fling velocity for the device.
 */
package com.oppo.widget.smallweather.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.oppo.widget.smallweather.utils.LogUtils;
import com.oppo.widget.smallweather.utils.WeatherUtils;

/**
 * OppoRelativeLayout extend Layout,implements widget common attribute.
 * subclass override the necessary functions.
 * 
 */

public abstract class OppoRelativeLayout extends RelativeLayout {

	protected static final int MIN_FLING_VELOCITY = 1500;

    private static final String TAG = "OppoRelativeLayout";
    protected int mMaximumVelocity;
    protected VelocityTracker vTracker;
    /**
     * Only the update-complete, user-present, time zone and time tick actions reach a hook. The
     * two launcher actions are only logged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.w("Smallweather", "action = " + action);
            if ("com.oppo.weather.action.updatecomplete".equals(action)) {
                // The id comes from the update_success extra and is -1 when the extra is absent.
                long id = intent.getLongExtra("update_success", -1);
                onUpdateCompoleted(id);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onUnlockScreen();
            } else if ("com.android.launcher.FINISHADDWIDGET".equals(action)) {
                LogUtils.e("Smallweather", "finish add widget...");
            } else if ("com.android.launcher.LOADFINISH".equals(action)) {
                LogUtils.e("Smallweather", "finish load launcher");
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                onDateOrTimeChange();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                // ACTION_TIME_TICK arrives once a minute, but only the three listed clock strings
                // from WeatherUtils.getCurrentTime call onDateOrTimeChange. That hook therefore
                // runs at those times and on time zone changes, not every minute.
                String currentTime = WeatherUtils.getCurrentTime();
                
                if (currentTime.equals("18:00") 
                        || currentTime.equals("06:00") 
                        || currentTime.equals("24:00")) {
                    onDateOrTimeChange();
                }
            }
        }
    };
	private Context mContext;
    
    /**
     * The listener which use to judge the gesture actions
     */
    private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {

            // Returning false tells the detector this down event is not consumed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that lifts without turning into a scroll or long press reaches onClick with
            // the up event.
            onClick(e);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (velocityY < 0 && Math.abs(velocityY) > MIN_FLING_VELOCITY) {
            }

            return false;
        }
    };

    /**
     * Built from listener during field initialisation, so listener must stay declared above this
     * line; otherwise it would still be null here.
     */
    protected GestureDetector mGestureDetector = new GestureDetector(this.listener);

    public OppoRelativeLayout(Context context) {
        super(context);
        mContext=context;
    }

    public OppoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    @Override
    protected void onAttachedToWindow() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.launcher.FINISHADDWIDGET");
        intentFilter.addAction("com.android.launcher.LOADFINISH");
        intentFilter.addAction("com.oppo.weather.action.updatecomplete");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registration errors are printed and swallowed, which leaves the view attached with no
        // broadcasts delivered.
        try {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        // Read again on every attach from ViewConfiguration, which scales the limit to the display
        // density.
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering a receiver that was never registered, or was already removed, throws. The
        // empty catch lets detach go through in that case, for example after a failed
        // registration.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }

        super.onDetachedFromWindow();

    }

	/**
	 * 
	 * do something need
	 * 
	 */
	public abstract void onScreenChangedStart();

	/**
	 * 
	 * do something need
	 * 
	 */
	public abstract void onScreenChangedEnd();

	public abstract void onScreenTurnOff();

	public abstract void onScreenTurnOn();

	/**
	 * do something whether you fling down 
	 * 
	 */
    public abstract void onMoveDown();

    /**
	 * do something whether you fling up 
	 * 
	 */
    public abstract void onMoveUp();

    /**
	 * do something whether add widget finished 
	 * 
	 */
    public abstract void onAddWidgetFinished(int widgetId);

    /**
	 * do something whether the home screen resumes
	 * 
	 */
    public abstract void onHomeResume();

    /**
	 * do something whether add load launcher finished 
	 * 
	 */
    public abstract void onLoadLauncherFinished();

    public abstract void onDateOrTimeChange();

    /**
	 * do something whether click the widget
	 * 
	 */
    public abstract void onClick(MotionEvent motionEvent);
    
    public abstract void onUpdateCompoleted(long success);

    public abstract void onUnlockScreen();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
