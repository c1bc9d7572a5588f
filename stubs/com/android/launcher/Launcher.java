/*
 * Stand-in for the launcher that hosts the widget. It adds the widget as a launcher does: it finds
 * this package's appwidget provider in the manifest and the initial layout in its
 * android.appwidget.provider info, inflates that layout in an AppWidgetHostView that sits in a
 * cell of a workspace inside the given Activity, sends the launcher's commands through
 * SmallWeatherWidgetFrame.onCommand and delivers touches (a tap, a vertical fling).
 */
package com.android.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.oppo.widget.smallweather.SmallWeatherWidgetFrame;

import org.xmlpull.v1.XmlPullParser;

public class Launcher {

    /** android:minWidth, minHeight and initialLayout of the appwidget-provider, in the order of their ids */
    private static final int[] PROVIDER_ATTRS = { android.R.attr.minWidth, android.R.attr.minHeight,
            android.R.attr.initialLayout };

    private final Activity mActivity;
    private final FrameLayout mWorkspace;
    private final FrameLayout mCell;
    private AppWidgetHostView mHostView;

    public Launcher(Activity activity) {
        mActivity = activity;
        mWorkspace = new FrameLayout(activity);
        mCell = new FrameLayout(activity);
        mWorkspace.addView(mCell);
        activity.setContentView(mWorkspace);
    }

    /**
     * Finds the appwidget provider of the activity's package and adds its widget to the cell.
     */
    public AppWidgetHostView addWidget(int appWidgetId) throws Exception {
        PackageManager pm = mActivity.getPackageManager();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.setPackage(mActivity.getPackageName());
        ActivityInfo receiver = pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
        int infoXml = receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);

        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(receiver.packageName, receiver.name);
        XmlResourceParser parser = mActivity.getResources().getXml(infoXml);
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        TypedArray attrs = mActivity.obtainStyledAttributes(Xml.asAttributeSet(parser), PROVIDER_ATTRS);
        info.minWidth = attrs.getDimensionPixelSize(0, 0);
        info.minHeight = attrs.getDimensionPixelSize(1, 0);
        info.initialLayout = attrs.getResourceId(2, 0);
        attrs.recycle();
        parser.close();

        mHostView = new AppWidgetHostView(mActivity);
        mHostView.setAppWidget(appWidgetId, info);
        LayoutInflater.from(mActivity).inflate(info.initialLayout, mHostView, true);
        mCell.addView(mHostView, new FrameLayout.LayoutParams(info.minWidth, info.minHeight));
        return mHostView;
    }

    public SmallWeatherWidgetFrame getWidgetFrame() {
        return (SmallWeatherWidgetFrame) mHostView.getChildAt(0);
    }

    public Object sendCommand(int commandId, int... values) {
        return getWidgetFrame().onCommand(commandId, values, null);
    }

    private void dispatch(long downTime, long time, int action, View target, float x, float y) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        MotionEvent event = MotionEvent.obtain(downTime, time, action, location[0] + x, location[1] + y, 0);
        mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at a point of the target view. */
    public void tap(View target, float x, float y) {
        long now = SystemClock.uptimeMillis();
        dispatch(now, now, MotionEvent.ACTION_DOWN, target, x, y);
        dispatch(now, now + 50, MotionEvent.ACTION_UP, target, x, y);
    }

    /** A quick vertical swipe from fromY to toY in the target view, in 50 ms. */
    public void fling(View target, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        dispatch(now, now, MotionEvent.ACTION_DOWN, target, x, fromY);
        for (int step = 1; step <= 5; step++) {
            dispatch(now, now + step * 10, MotionEvent.ACTION_MOVE, target, x, fromY + (toY - fromY) * step / 5);
        }
        dispatch(now, now + 50, MotionEvent.ACTION_UP, target, x, toY);
    }
}
