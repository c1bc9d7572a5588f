/*
 * Drives a home-screen widget view that shows the time as digit images, a date line and one
 * followed city's name, temperatures and animated weather. Launcher events arrive through
 * onCommand and the desk callbacks and become delayed messages on mHandler, which redraw the
 * clock, re-read the weather store or start a refresh. Store reads go through AsyncSQLTask: a
 * typed request builds a Bundle in doInBackground, and onPostExecute applies that Bundle to the
 * views. City panels and animation views come in front/back pairs; during a fling the new data
 * goes into the hidden one, and the animation-end callbacks swap which one is current. A
 * cell-location listener and an alarm limit location refresh broadcasts to one per hour.
 */
package com.oppo.widget.smallweather;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.widget.smallweather.animator.CityExchangeController;
import com.oppo.widget.smallweather.animator.WeatherExchangeController;
import com.oppo.widget.smallweather.database.AsyncSQLTask;
import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.layout.CityAndTempRangeLayout;
import com.oppo.widget.smallweather.layout.OppoRelativeLayout;
import com.oppo.widget.smallweather.models.WeatherInfo;
import com.oppo.widget.smallweather.models.WeatherTypeLogic;
import com.oppo.widget.smallweather.time.ITimeListener;
import com.oppo.widget.smallweather.time.OppoTimeUtils;
import com.oppo.widget.smallweather.time.TimeProvider;
import com.oppo.widget.smallweather.utils.FindApp;
import com.oppo.widget.smallweather.utils.LogUtils;
import com.oppo.widget.smallweather.utils.Statistics;
import com.oppo.widget.smallweather.utils.WeatherUtils;
import com.oppo.widget.smallweather.view.WeatherAnimationView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class WidgetMainView extends OppoRelativeLayout implements Animation.AnimationListener, ITimeListener,
		WeatherExchangeController.IAnimation, CityExchangeController.IAnimation, SmallWeatherWidgetFrame.DeskCallback,
		AsyncSQLTask.IAsyncTaskCallbacks<AsyncSQLTask.UpdateType, Void, Bundle> {

	private static final String TAG = "WeatherWidgetMainView";

	/**
	 * Launcher states held in mLauncherStatus. onCommand assigns UNKOWN, WORKSPACE and MINI, and
	 * loadAnimation compares the status against SMALL_WINDOW to choose how a new animation is
	 * shown.
	 */
	public static final int LAUNCHER_STATUS_UNKOWN = -1;
	public static final int LAUNCHER_STATUS_WORKSPACE = 3;
	public static final int LAUNCHER_STATUS_MINI = 4;
	public static final int LAUNCHER_STATUS_MAIN_LAUNCHER = 5;
	public static final int LAUNCHER_STATUS_SMALL_WINDOW = 6;

	private TextView mCalendarTxt;

	private TextView mAmPmTxt;

	private ImageView mTimeHourDecadeImg;

	private ImageView mTimeHourUnitImg;

	private ImageView mTimeMinDecadeImg;

	private ImageView mTimeMinUnitImg;

	private View mWeatherView;

	/**
	 * Id of the followed city on display, or -1 before the first load. It is passed to
	 * getCityIdByAttentCityId to find the underlying city id, and it is stored back through
	 * setCurrentCity when a fling changes cities.
	 */
	private long mCurrentCityId = -1;

	/**
	 * Written as a side effect of queryUpdatingDataAsync and read afterwards by updatingViewsAsync
	 * and refreshViewVisible. It is null when the followed city has no stored weather.
	 */
	private WeatherInfo mCurrentWeatherInfo = null;

	private CityAndTempRangeLayout mBackCityInfo;

	private CityAndTempRangeLayout mFrontCityInfo;

	/**
	 * Points at whichever of mFrontCityInfo and mBackCityInfo is visible. cityAnimationEnd swaps
	 * it once each exchange animation finishes.
	 */
	private CityAndTempRangeLayout mCurrentCityInfo;

	private WeatherAnimationView mWeatherAnimationBack;

	private WeatherAnimationView mWeatherAnimationFront;

	/**
	 * Points at the visible one of the two animation views. weatherAnimationEnd swaps it, and
	 * loadAnimation also sets it directly on the first update or in the small-window state.
	 */
	private WeatherAnimationView mWeatherAnimationCurrent;

	private RelativeLayout mUpdateShow;

	private ProgressBar mUpdateProgressBar;

	private LinearLayout mTimeHolder;

	private Context mContext;

	/**
	 * True while the launcher shows this widget and it has focus. updateMainView and
	 * onUpdateCompoleted do nothing while it is false.
	 */
	private boolean isWidgetTheTopView = false;

	private boolean isFirstUpdate = false;

	private boolean mUpdateViewSwitcher = false;

	/**
	 * Set to false whenever MSG_UPDATE_MAIN_VIEW is queued and back to true after the init load is
	 * applied or focus is lost. It gates flings together with isWeatherAnimationEnd.
	 */
	private boolean isLoadAnimationFinish = true;

	/**
	 * When true, onStartRefresh and onScreenChangedEnd clear the views and queue the launch
	 * message instead of redrawing the main view.
	 */
	private boolean isResetInitialView = false;

	/**
	 * Elapsed-realtime stamp of the last location refresh broadcast, or -1 for none.
	 * listenCellLocation resets it to -1, so the first cell change after attaching refreshes at
	 * once.
	 */
	private long mLastUpdateWeatherTime = -1;

	private static final String DATE_FORMAT = "date_format";

	TelephonyManager mTelephonyManager;

	/**
	 * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000. Used as the minimum spacing
	 * between location refresh broadcasts.
	 */
	public final long DELAY_TIME_UPDATE_WEATHER = 1 * 60 * 60 * 1000;

	private final String ACTION_DELAY_UPDATE_WEATHER = "delay_update_weather";

	private ImageView mBackgroundView;

	private WeatherExchangeController mWeatherController;

	private CityExchangeController mCityController;

	/**
	 * False while a city exchange is running. During that time loadAnimation and
	 * updatingViewsAsync write into the hidden front/back view, and onMoveUp/onMoveDown ignore new
	 * flings.
	 */
	private boolean isWeatherAnimationEnd = true;

	/**
	 * Message codes for mHandler. sendMessage cancels a pending message of the same code before
	 * queuing, so a burst of requests collapses into the last one.
	 */
	private static final int MSG_UPDATE_WEATHER = 0;

	private static final int MSG_UPDATE_MAIN_VIEW = 1;

	private static final int MSG_START_FADE_IN_ANIMATION = 2;

	private static final int MSG_START_FADE_OUT_ANIMATION = 3;

	private static final int MSG_STOP_ANIMATION = 4;

	private static final int MSG_START_LAUNCH_ANIMATION = 7;

	private static final int MSG_CAPTURE_SCREEN = 8;

	private static final int MSG_PUT_BIG_ON_THE_LEFT = 9;

	private static final int MSG_PUT_BIG_ON_THE_RIGHT = 10;

	private static final int MSG_START_FADE_IN_LOAD_DATA = 11;

	private static final int MSG_START_GET_LOCAL_CITY = 12;

	private static final int MSG_STOP_PROGRESSBAR = 13;

	private static final int MSG_END_ANIMATION = 14;

	private static final int MSG_INIT_LOAD = 15;

	private static final int MSG_SHOW_PRE = 16;

	private static final int MSG_SHOW_NXT = 17;

    private boolean mClickUpdate = false;
	/**
	 * Manual refresh: it starts the update after 500 ms and queues a stop after 6,000 ms that
	 * hides the spinner if onUpdateCompoleted never arrives. isAutoRefresh makes the completion
	 * callback show a toast.
	 */
	private View.OnClickListener startUpdateWeatherListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isAutoRefresh = true;
			sendMessage(MSG_UPDATE_WEATHER, 500);
			sendMessage(MSG_STOP_PROGRESSBAR, 6 * 1000);
			Statistics.onEvent(mContext, Statistics.EVENT_ID_CLICK_UPDATE);
			switch (v.getId()) {
			case R.id.update_weather_button:
				mUpdateButton.setVisibility(View.INVISIBLE);
				mUpdateProgressBar.setVisibility(View.VISIBLE);
				mClickUpdate = true;
				break;
			}

		}

	};

	private Button mUpdateButton;

	private WeatherDataHelper mWeatherDBHelper;

	private WidgetMainViewHandler mHandler;

	private AppWidgetHostView mAppWidgetHostView;

	private ContentObserver mWeatherDatabaseObserver;

	/**
	 * Set only by a tap on the update button and cleared once onUpdateCompoleted shows its toast,
	 * so other refreshes complete without a toast.
	 */
	private boolean isAutoRefresh = false;

	private int mLauncherStatus = LAUNCHER_STATUS_UNKOWN;

	private final AlarmManager mAlarmManager;

	public float mDensity = 0f;

	public WidgetMainView(Context context) {
		this(context, null);
	}

	/**
	 * The layout is inflated and filled from the store here, before the view is attached. The
	 * telephony and alarm services are fetched last; they are first used by the listeners
	 * registered in onAttachedToWindow.
	 */
	public WidgetMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new WidgetMainViewHandler(this);

		mContext = context;
		mWeatherDBHelper = new WeatherDataHelper(context);

		isFirstUpdate = true;

		// Same "clock" key that onClick later passes to FindApp.startApp.
		FindApp.findIntent(mContext, "clock");

		// init also runs updateMainViewFirstInit, which already sets visibility from the
		// followed-city count; the call below applies the default visibility again when at least
		// one city exists.
		init();
		int attentCount = getAttentCityCount();
		if (attentCount > 0) {
			refreshViewVisible(0, false);
		}
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Runs on the thread of mHandler, which is created without a looper in the constructor, so it
	 * is the thread that built the view. The fling and load codes start a new AsyncSQLTask and
	 * keep it in mAsyncSQLTask so that onFocusChanged can cancel it.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE_WEATHER:
			startUpdateWeatherInfo();
			break;
		case MSG_STOP_PROGRESSBAR:
			LogUtils.d(TAG, "mHandler MSG_STOP_PROGRESSBAR !!");
			stopUpdateProgressBar();
			break;
		case MSG_START_GET_LOCAL_CITY:
			WeatherUtils.startGetLocalCity(mContext);
			break;
		case MSG_UPDATE_MAIN_VIEW:
			updateMainView();
			updateTimeView(false);
			break;
		case MSG_START_FADE_IN_ANIMATION:
			mWeatherAnimationCurrent.startFadeInAnimation();
			break;
		case MSG_START_FADE_OUT_ANIMATION:
			mWeatherAnimationCurrent.startFadeOutAnimation();
			break;
		case MSG_INIT_LOAD:
			mAsyncSQLTask = AsyncSQLTask.query(this, AsyncSQLTask.UpdateType.INIT_LOAD);
			break;
		case MSG_SHOW_PRE:
			mAsyncSQLTask = AsyncSQLTask.query(this, AsyncSQLTask.UpdateType.SHOW_PRE);
			break;
		case MSG_SHOW_NXT:
			mAsyncSQLTask = AsyncSQLTask.query(this, AsyncSQLTask.UpdateType.SHOW_NXT);
			break;
		case MSG_END_ANIMATION:
			isWeatherAnimationEnd = true;
			break;
		case MSG_STOP_ANIMATION:
			mWeatherAnimationCurrent.stopAnimation();
			break;
		case MSG_START_LAUNCH_ANIMATION:
			startLaunchAnimation();
			break;
		case MSG_START_FADE_IN_LOAD_DATA:
			updateMainView();
			// The fade-in path draws the data first and then makes the current animation and city
			// panel visible, which ends the reset state.
			startFadeInLoadData();
			isResetInitialView = false;
			break;
		case MSG_CAPTURE_SCREEN:
			onCaptureScreen();
			break;
		case MSG_PUT_BIG_ON_THE_RIGHT:
			switchLayoutPutWeatherOnTheRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes pending messages of this code without queuing a replacement. It does nothing when
	 * none are pending.
	 */
	private void removeMessage(int what) {
		if (mHandler != null) {
			if (mHandler.hasMessages(what)) {
				mHandler.removeMessages(what);
			}
		}
	}

	/**
	 * Debounces: any pending message with the same code is dropped and the delay starts again. For
	 * example, three onDateOrTimeChange calls within 500 ms lead to a single redraw. Queuing
	 * MSG_UPDATE_MAIN_VIEW also blocks flings until a load finishes.
	 */
	private void sendMessage(int what, long delay) {
		if (what == MSG_UPDATE_MAIN_VIEW) {
			isLoadAnimationFinish = false;
		}
		if (mHandler != null) {
			if (mHandler.hasMessages(what)) {
				mHandler.removeMessages(what);
			}
		}
		mHandler.sendEmptyMessageDelayed(what, delay);
	}

	@Override
	protected void onAttachedToWindow() {
		// mAppWidgetHostView is found only after this log line, so the id logged here is -1 on a
		// first attach.
		LogUtils.e(TAG, "Widget " + getCurrentWidgetId() + " onAttachedToWindows...");
		super.onAttachedToWindow();

		mAppWidgetHostView = findAppWidgetHostView();

		// A new TimeProvider is made on every attach. updateTimeView does nothing until this field
		// is set.
		mTimeProvider = new TimeProvider(mContext);
		mTimeProvider.registerTimeListener(this);

		registerWidgetListeners();

		// The time views must be looked up before updateTimeView writes digits into them.
		isWidgetTheTopView = true;

		findTimeViews();
		updateTimeView(false);

		// Each registration here is undone in onDetachedFromWindow. A change under
		// WeatherInfo.CONTENT_URI reaches onStartRefresh through mWeatherDatabaseObserver.
		mContext.getContentResolver().registerContentObserver(WeatherInfo.CONTENT_URI, true, mWeatherDatabaseObserver);

		mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(DATE_FORMAT), true, mDateFormatObserver);

		IntentFilter intentFilter = new IntentFilter(ACTION_DELAY_UPDATE_WEATHER);

		// Receives the broadcast that the delayed PendingIntent fires.
		mContext.registerReceiver(mUpdateWeatherReceiver, intentFilter);

		listenCellLocation();

	}

	/**
	 * Fires when the one-hour alarm expires. It broadcasts a location update only if the displayed
	 * followed city maps to a location city, and then stamps the time used for the next one-hour
	 * check.
	 */
	private final BroadcastReceiver mUpdateWeatherReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "onReceive");
			long cityId = mWeatherDBHelper.getCityIdByAttentCityId(mCurrentCityId);
			if (mWeatherDBHelper.isLocationCity(cityId)) {
				Log.v(TAG, "isLocationCity");
				Intent locationIntent = new Intent(WeatherUtils.ACTION_WEATHER_UPDATE);
				locationIntent.putExtra(WeatherUtils.EXTRA_LOCATION, true);
				mContext.sendBroadcast(locationIntent);
				mLastUpdateWeatherTime = SystemClock.elapsedRealtime();
			}
		}

	};

	/**
	 * Also listens for data connection state and activity, but only onCellLocationChanged is
	 * overridden, so only cell changes trigger work.
	 */
	private void listenCellLocation() {
		Log.v(TAG, "listenCellLocation");
		mLastUpdateWeatherTime = -1;
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION
					| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY);
		}
	}

	private void unListenCellLocation() {
		Log.v(TAG, "unListenCellLocation");
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Rate-limits location refreshes. Example: last update at 1,000,000 ms elapsed and a cell
	 * change at 2,000,000 ms gives a gap of 1,000,000 < 3,600,000, so an alarm is set for
	 * 4,600,000 ms. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so later
	 * changes replace that alarm rather than adding more.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCellLocationChanged(CellLocation location) {
			if (mLastUpdateWeatherTime != -1
					&& SystemClock.elapsedRealtime() - mLastUpdateWeatherTime < DELAY_TIME_UPDATE_WEATHER) {
				// too soon after the last update, schedule a delayed one instead
				Intent intent = new Intent(ACTION_DELAY_UPDATE_WEATHER);
				PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mLastUpdateWeatherTime + DELAY_TIME_UPDATE_WEATHER, pi);
			} else {
				long cityId = mWeatherDBHelper.getCityIdByAttentCityId(mCurrentCityId);
				if (mWeatherDBHelper.isLocationCity(cityId)) {
					Intent intent = new Intent(WeatherUtils.ACTION_WEATHER_UPDATE);
					intent.putExtra(WeatherUtils.EXTRA_LOCATION, true);
					mContext.sendBroadcast(intent);
					mLastUpdateWeatherTime = SystemClock.elapsedRealtime();
				} 
			}
		}
	};

	/**
	 * Listens to the system date_format setting so the date line is rebuilt as soon as the setting
	 * changes.
	 */
	private ContentObserver mDateFormatObserver = new ContentObserver(new Handler()) {
		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateTimeView(false);
		}
	};

	private void findTimeViews() {
		mCalendarTxt = (TextView) findViewById(R.id.calendar);
		mAmPmTxt = (TextView) findViewById(R.id.ampm);

		mTimeHourDecadeImg = (ImageView) findViewById(R.id.hour_decade);
		mTimeHourUnitImg = (ImageView) findViewById(R.id.hour_unit);
		mTimeMinDecadeImg = (ImageView) findViewById(R.id.min_decade);
		mTimeMinUnitImg = (ImageView) findViewById(R.id.min_unit);
	}

	public void onHomeResume(int screenNo) {
		LogUtils.v(TAG, "Widget " + getCurrentWidgetId() + " onHomeResume...Screen Number is " + screenNo);
	}

	/**
	 * Stops the progress bar and the running animations while the workspace scrolls. Any pending
	 * main-view redraw is cancelled so it cannot run mid-scroll.
	 */
	@Override
	public void onScreenChangedStart() {
		LogUtils.v(TAG, "Widget " + getCurrentWidgetId() + "onSrceenChangeStart");
		if (mHandler != null) {
			if (mHandler.hasMessages(MSG_UPDATE_MAIN_VIEW)) {
				mHandler.removeMessages(MSG_UPDATE_MAIN_VIEW);
			}
		}
		isWidgetTheTopView = false;
		stopUpdateProgressBar();
		mWeatherAnimationCurrent.stopAnimation();
		mWeatherController.endAnimator(mWeatherAnimationCurrent);
		mCityController.endAnimator(mCurrentCityInfo);

		sendMessage(MSG_CAPTURE_SCREEN, 100);
	}

	/**
	 * Clears pending layout-side messages of both codes before showing the current animation view.
	 */
	private void switchLayoutPutWeatherOnTheRight() {
		mHandler.removeMessages(MSG_PUT_BIG_ON_THE_LEFT);
		mHandler.removeMessages(MSG_PUT_BIG_ON_THE_RIGHT);

		LogUtils.v(TAG, "switchLayoutPutBigOnTheRight ");
		mWeatherAnimationCurrent.setVisibility(VISIBLE);
	}

	/**
	 * The screen numbers are only logged. Unless a reset is pending, the redraw is queued for 200
	 * ms; isCurrentScreen in updateMainView then decides whether it has any effect.
	 */
	public void onScreenChangedEnd(int oldScreenNo, int newScreenNo) {
		LogUtils.v(TAG, "Widget " + getCurrentWidgetId() + " onScreenChangedEnd...OldScreenNO is" + oldScreenNo
				+ ", new is " + newScreenNo 
				+ isLoadAnimationFinish
				+ isResetInitialView);
		isWidgetTheTopView = true;

		if (isResetInitialView) {
			if (!isScreenLocked()) {
				resetInit();
				sendMessage(MSG_START_LAUNCH_ANIMATION, 50);
			} 
		} else {
			// update the widget view at any time
			sendMessage(MSG_UPDATE_MAIN_VIEW, 200);
		}
	}

	/**
	 * Called on launcher resume, on exits from folder, preview or all-apps, and when the weather
	 * store changes. Besides the redraw after 300 ms, it marks the exchange animation ended at the
	 * same delay, which clears a fling lock left over from an interrupted exchange.
	 */
	public void onStartRefresh() {
		LogUtils.i(TAG, "Widget " + getCurrentWidgetId() + " onStartRefresh ,Launcher Status is "
				+ getLauncherStatus() + ", Screen Status is " + isScreenLocked() + ", isResetInitialView is " + isResetInitialView);
		isWidgetTheTopView = true;
		if (isResetInitialView) {

			if (!isScreenLocked()) {
				resetInit();
				if (mHandler != null) {
					if (mHandler.hasMessages(MSG_UPDATE_MAIN_VIEW)) {
						mHandler.removeMessages(MSG_UPDATE_MAIN_VIEW);
					}
				}
				sendMessage(MSG_START_LAUNCH_ANIMATION, 300);
			}
		} else {
			LogUtils.v(TAG, "update main view in onStartRefresh delay 300");
			// update the widget view any time
			sendMessage(MSG_UPDATE_MAIN_VIEW, 300);
			mHandler.removeMessages(MSG_END_ANIMATION);
			mHandler.sendEmptyMessageDelayed(MSG_END_ANIMATION, 300);
		}
		
	}

	/**
	 * Cancels only the local-city and redraw messages. Queued fling or load requests still run.
	 */
	public void onStopRefresh() {
		LogUtils.i(TAG, "onStopRefresh Widget " + getCurrentWidgetId() + " onStopRefresh, The Launcher Status is "
				+ getLauncherStatus());
		removeMessage(MSG_START_GET_LOCAL_CITY);
		removeMessage(MSG_UPDATE_MAIN_VIEW);
		isWidgetTheTopView = false;
		stopUpdateProgressBar();
		mWeatherAnimationCurrent.stopAnimation();
	}


	/**
	 * A value of 1 means the widget gained focus. Any other value cancels queued fling and load
	 * messages, cancels the running query (skipped while the keyguard is up), ends both exchange
	 * animators and sets isLoadAnimationFinish to true, so flings work again when focus returns.
	 */
	public void onFocusChanged(int focus) {
		LogUtils.i(TAG, "onFocusChanged ----- state = " + focus);
		if (1 == focus) {
			isWidgetTheTopView = true;
		} else {
			isWidgetTheTopView = false;
			removeMessage(MSG_SHOW_PRE);
			removeMessage(MSG_SHOW_NXT);
			removeMessage(MSG_START_GET_LOCAL_CITY);
			removeMessage(MSG_UPDATE_MAIN_VIEW);
			stopUpdateProgressBar();
			if ((mAsyncSQLTask != null) && !isScreenLocked()) {
				mAsyncSQLTask.cancel(true);
			}
			// stop animation view
			mWeatherAnimationBack.stopAnimation();
			mWeatherAnimationFront.stopAnimation();
			// stop the animator
			if (mWeatherController != null) {
				mWeatherController.endAnimator(mWeatherAnimationBack);
				mWeatherController.endAnimator(mWeatherAnimationFront);
			}
			if (mCityController != null) {
				mCityController.endAnimator(mCurrentCityInfo);
			}
			mWeatherAnimationCurrent.clearAnimation();
			isLoadAnimationFinish = true;
		}
	}

	public void onStopAnimation() {
		LogUtils.e(TAG, "Widget " + getCurrentWidgetId() + " onStopAnimation...");
	}

	/**
	 * Walks up the parent chain and returns the first AppWidgetHostView ancestor, or null when the
	 * view is detached or not hosted.
	 */
	private AppWidgetHostView findAppWidgetHostView() {
		AppWidgetHostView widgetView = null;
		ViewParent parent = getParent();

		if (parent != null) {
			do {
				if (parent instanceof AppWidgetHostView) {
					widgetView = (AppWidgetHostView) parent;
					break;
				} else {
					parent = parent.getParent();
				}
			} while (parent != null);
		}
		return widgetView;
	}

	/**
	 * Treats the widget as on the visible page when its cell layout's left edge is within 30 px of
	 * the workspace scroll. Example: left 1080 and scrollX 1070 differ by 10, so it counts as
	 * current; left 0 with scrollX 1080 does not. It also returns false when no host view or
	 * grandparent is found.
	 */
	private boolean isCurrentScreen() {
		ViewGroup widgetCellLayout = null;
		ViewGroup workspace = null;
		boolean isCurrentScreen = false;

		if (mAppWidgetHostView == null) {
			mAppWidgetHostView = findAppWidgetHostView();
		}
		if (mAppWidgetHostView != null){
			if (mAppWidgetHostView.getParent() != null) {
				widgetCellLayout = (ViewGroup) mAppWidgetHostView.getParent();
			}
			if (widgetCellLayout != null) {
				workspace = (ViewGroup) widgetCellLayout.getParent();
			}	
		} 
		if ((widgetCellLayout != null) && (workspace != null)){
			int widgetLeft = widgetCellLayout.getLeft();
			int workspaceScrollX = workspace.getScrollX();

			if (Math.abs(widgetLeft - workspaceScrollX) <= 30) {
				isCurrentScreen = true;
			}
		}

		return isCurrentScreen;
	}

	/**
	 * Undoes every registration made in onAttachedToWindow. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered, so attach and detach must
	 * stay paired.
	 */
	@Override
	protected void onDetachedFromWindow() {
		LogUtils.e(TAG, "Widget " + getCurrentWidgetId() + " onDetachedFromWindows...");

		if (mTimeProvider != null) {
			mTimeProvider.unRegisterTimeListener();
		}

		isWidgetTheTopView = false;

		unregisterWidgetListeners();

		mContext.getContentResolver().unregisterContentObserver(mWeatherDatabaseObserver);

		mContext.getContentResolver().unregisterContentObserver(mDateFormatObserver);

		unListenCellLocation();
		
		mContext.unregisterReceiver(mUpdateWeatherReceiver);

		super.onDetachedFromWindow();
	}

	/**
	 * The database observer must exist before onAttachedToWindow registers it. viewInit must run
	 * before the dimensions and first update, because they touch the inflated views.
	 */
	private void init() {
		mWeatherDatabaseObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				onStartRefresh();
			}
		};

		viewInit();
		getCell4Dimens();
		mDensity = WeatherUtils.getScreenDensity(getResources());
		updateMainViewFirstInit();
	}

	/**
	 * Vertical cell count taken from COMMAND_LAUNCHER_ADDWIDGET, or 5 when that array cannot be
	 * read. Only the value 4 changes the layout.
	 */
	int mCelly = 0;
	int mWeatherShowMarginBottom;
	int mWeatherAnimationMarginBottom;

	public void getCell4Dimens() {
		mWeatherShowMarginBottom = mContext.getResources().getDimensionPixelSize(
				R.dimen.update_weather_show_margin_bottom_cell4);
		mWeatherAnimationMarginBottom = mContext.getResources().getDimensionPixelSize(
				R.dimen.weather_animation_margin_bottom_cell4);
	}
	
	/**
	 * Runs on every measure. With four rows it applies the bottom margins for that size to the
	 * update area and both animation views; with any other count it leaves the layout unchanged.
	 */
	public void updateLayout() {
		if (mCelly == 4) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUpdateShow.getLayoutParams();
			layoutParams.bottomMargin = mWeatherShowMarginBottom;
			mUpdateShow.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mWeatherAnimationBack
					.getLayoutParams();
			layoutParams1.bottomMargin = mWeatherAnimationMarginBottom;
			mWeatherAnimationBack.setLayoutParams(layoutParams1);

			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mWeatherAnimationFront
					.getLayoutParams();
			layoutParams2.bottomMargin = mWeatherAnimationMarginBottom;
			mWeatherAnimationFront.setLayoutParams(layoutParams2);

			ViewGroup.LayoutParams params = mWeatherView.getLayoutParams();
			mWeatherView.setLayoutParams(params);
			mWeatherView.postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateLayout();
	}

	/**
	 * Scales a value by screen density divided by 3 and rounds half up. Example: with density 2.0,
	 * 150 becomes 2.0 * 150 / 3 + 0.5 = 100.5 and is cut to 100.
	 */
	private int adaptScreen(double par) {
		return (int) (WeatherUtils.getScreenDensity(getResources()) * par / 3.0 + 0.5);
	}

	private void viewInit() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached directly to this view, so the findViewById calls below search
		// this view's own children.
		mWeatherView = inflater.inflate(R.layout.weather_widget_view_small, this, true);

		mBackgroundView = (ImageView) findViewById(R.id.weather_background);

		mUpdateShow = (RelativeLayout) findViewById(R.id.update_weather_show);
		mUpdateProgressBar = (ProgressBar) findViewById(R.id.update_weather_progressbar);

		mUpdateButton = (Button) findViewById(R.id.update_weather_button);
		mUpdateButton.setOnClickListener(startUpdateWeatherListener);

		mFrontCityInfo = (CityAndTempRangeLayout) findViewById(R.id.front_city_info);
		mBackCityInfo = (CityAndTempRangeLayout) findViewById(R.id.back_city_info);

		// Front starts as current, and the back panel and animation are made fully transparent so
		// that only the front shows until the first exchange.
		mCurrentCityInfo = mFrontCityInfo;
		mBackCityInfo.setAlpha(0.0f);

		mWeatherAnimationFront = (WeatherAnimationView) findViewById(R.id.weather_animation_front);
		mWeatherAnimationBack = (WeatherAnimationView) findViewById(R.id.weather_animation_back);

		// The resource integers are percentages: a value of 85 gives a scale of 0.85.
		float scaleX = getResources().getInteger(R.integer.weather_animation_scale_x) / 100f;
		float scaleY = getResources().getInteger(R.integer.weather_animation_scale_y) / 100f;

		mWeatherAnimationBack.setScaleX(scaleX);
		mWeatherAnimationBack.setScaleY(scaleY);

		mWeatherAnimationFront.setScaleX(scaleX);
		mWeatherAnimationFront.setScaleY(scaleY);

		mWeatherAnimationCurrent = mWeatherAnimationFront;
		mWeatherAnimationBack.setAlpha(0.0f);

		mTimeHolder = (LinearLayout) findViewById(R.id.time_holder);

		mWeatherController = new WeatherExchangeController(mWeatherAnimationFront, mWeatherAnimationBack);
		RelativeLayout.LayoutParams exchangeParams = (RelativeLayout.LayoutParams) mWeatherAnimationFront
				.getLayoutParams();
		// The exchange animator is given the front view's top margin and a travel distance of 150
		// units scaled by adaptScreen.
		mWeatherController.prepareSet(exchangeParams.topMargin, adaptScreen(150.0));
		mWeatherController.setEndListener(this);

		mCityController = new CityExchangeController(mFrontCityInfo, mBackCityInfo);
		mCityController.prepareSet();
		mCityController.setEndListener(this);

	}

	/**
	 * Reused for each touch event to hold the background's hit rectangle, avoiding one allocation
	 * per event.
	 */
	Rect mBackgroundRect = new Rect();

	/**
	 * Set when DOWN or UP lands on the background and cleared at the end of each gesture. A fling
	 * counts only while it is set.
	 */
	boolean mTouchInValidArea = false;

	/**
	 * Flings switch cities: an upward release (negative Y velocity) above MIN_FLING_VELOCITY calls
	 * onMoveUp (previous city) and a downward one calls onMoveDown (next city). Velocity is
	 * computed in pixels per second on MOVE events only. UP and CANCEL fall through into default,
	 * which resets the area flag and recycles the tracker. The event always goes on to
	 * mGestureDetector, and every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mBackgroundView.getHitRect(mBackgroundRect);
		if (vTracker == null) {
			vTracker = VelocityTracker.obtain();
		}
		vTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mBackgroundRect.contains((int) event.getX(), (int) event.getY())) {
				mTouchInValidArea = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			vTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBackgroundRect.contains((int) event.getX(), (int) event.getY())) {
				mTouchInValidArea = true;
			}
			if (vTracker.getYVelocity() < 0 && Math.abs(vTracker.getYVelocity()) > MIN_FLING_VELOCITY && mTouchInValidArea) {
				onMoveUp();
			}
			if (vTracker.getYVelocity() > 0 && vTracker.getYVelocity() > MIN_FLING_VELOCITY && mTouchInValidArea) {
				onMoveDown();
			}
		default:
			mTouchInValidArea = false;
			if (vTracker != null) {
				vTracker.recycle();
				vTracker = null;
			}
			break;
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	AsyncSQLTask mAsyncSQLTask = null;

	/**
	 * Removes queued redraw and fade-in messages first so they cannot reshow the views being
	 * hidden. It then empties and hides the current animation and city panel.
	 */
	private void resetInit() {
		removeMessage(MSG_UPDATE_MAIN_VIEW);
		removeMessage(MSG_START_FADE_IN_LOAD_DATA);
		mWeatherAnimationCurrent.deleteAllViews();
		mWeatherAnimationCurrent.setVisibility(INVISIBLE);
		
		mUpdateShow.clearAnimation();
		
		mCurrentCityInfo.clearAnimation();
		mCurrentCityInfo.setVisibility(INVISIBLE);
		mCurrentCityInfo.setCityAndCountryVisibility(INVISIBLE);
		LogUtils.e(TAG, "change layout in resetInit");  
	}

	/**
	 * Redraws only for the visible page while the widget has focus and the keyguard is off. A
	 * count below 1, including the -1 when no helper exists, selects the empty state.
	 */
	private void updateMainView() {
		if (isCurrentScreen() && isWidgetTheTopView) {
			if (!isScreenLocked()) {
				int attentCityCount = getAttentCityCount();
				if (attentCityCount < 1) {
					noCityInit();
				} else {
					haveCityInit();
				}
			}
		}
	}

	/**
	 * Same choice as updateMainView without the screen, focus and lock checks, since it runs from
	 * the constructor before the view is attached.
	 */
	private void updateMainViewFirstInit() {
		LogUtils.e(TAG, "first updateMainView init...");
		int attentCityCount = getAttentCityCount();
		if (attentCityCount < 1) {
			noCityInit();
		} else {
			haveCityInit();
		}
	}

	/**
	 * Returns -1 when no database helper exists. Callers treat anything below 1 as having no
	 * followed city.
	 */
	private int getAttentCityCount() {
		int attentCityCount = -1;
		if (mWeatherDBHelper != null) {
			attentCityCount = mWeatherDBHelper.getAttentCityCount(true);
		}
		return attentCityCount;
	}

	/**
	 * Shows the no-city temperature and passes the value 13, which loadAnimation never redirects
	 * to the hidden view.
	 */
	private void noCityInit() {
		refreshViewVisible(1, false);
		loadAnimation(13);
	}

	/**
	 * Shows the update controls at once. The city data follows through the queued init load.
	 */
	private void haveCityInit() {
		refreshViewVisible(0, false);
		mUpdateShow.setVisibility(View.VISIBLE);
		mUpdateButton.setVisibility(View.VISIBLE);
		mUpdateButton.setEnabled(true);
		loadCityWeatherInfo();
	}

	@Override
	public void onPreExecute() {
	}

	/**
	 * Dispatches on the first argument only. Each branch returns the Bundle that onPostExecute
	 * later receives with the same update type.
	 */
	@Override
	public Bundle doInBackground(AsyncSQLTask.UpdateType... params) {
		Bundle bundle = null;

		switch (params[0]) {
		case INIT_LOAD:
			bundle = initLoadWeatherInfoDoBackground();
			break;
		case SHOW_PRE:
			bundle = showPrevCityWeatherInfoDoBackground();
			break;
		case SHOW_NXT:
			bundle = showNextCityWeatherInfoDoBackground();
			break;
		}

		return bundle;
	}

	@Override
	public void onPostExecute(Bundle result, AsyncSQLTask.UpdateType updateType) {
		switch (updateType) {
		case INIT_LOAD:
			initLoadWeatherInfoOnPostExecute(result);
			break;
		case SHOW_PRE:
			showPrevCityWeatherInfoOnPostExecute(result);
			break;
		case SHOW_NXT:
			showNextCityWeatherInfoOnPostExecute(result);
			break;
		}
	}

	/**
	 * Uses the stored current city, or the first followed city when the stored id is negative. It
	 * writes mCurrentCityId directly.
	 */
	private Bundle initLoadWeatherInfoDoBackground() {
		mCurrentCityId = mWeatherDBHelper.getCurrentCityId(mContext);

		if (mCurrentCityId < 0) {
			mCurrentCityId = mWeatherDBHelper.getFirstAttentCityId();
		}

		return queryUpdatingDataAsync(mCurrentCityId);
	}

	/**
	 * Re-enables flings, which the queued MSG_UPDATE_MAIN_VIEW had blocked.
	 */
	private void initLoadWeatherInfoOnPostExecute(Bundle result) {
		updatingViewsAsync(result);
		isLoadAnimationFinish = true;
	}

	/**
	 * Unlike sendMessage, this keeps a pending request instead of restarting it, so repeated calls
	 * cause one load.
	 */
	private void loadCityWeatherInfo() {
		if (!mHandler.hasMessages(MSG_INIT_LOAD)) {
			mHandler.sendEmptyMessage(MSG_INIT_LOAD);
		}
	}

	/**
	 * Adds the followed-city count and the target id to the common Bundle. onPostExecute uses them
	 * to decide whether to switch.
	 */
	private Bundle showPrevCityWeatherInfoDoBackground() {
		int attentCount = getAttentCityCount();
		long preCityId = mWeatherDBHelper.getPreCityId(mCurrentCityId);

		Bundle bundle = queryUpdatingDataAsync(preCityId);

		bundle.putInt("count", attentCount);
		bundle.putLong("preCityId", preCityId);

		return bundle;
	}

	/**
	 * With one followed city or none there is nothing to swap to, so only the fling lock is
	 * released. Otherwise both exchange animators start, the target becomes current in memory and
	 * in the store, and the new data goes to the hidden panel while isWeatherAnimationEnd is
	 * false.
	 */
	private void showPrevCityWeatherInfoOnPostExecute(Bundle result) {
		int attentCount = result.getInt("count");
		long preCityId = result.getLong("preCityId");

		if (attentCount > 1) {
			mWeatherController.startAnimator(mWeatherAnimationCurrent);
			mCityController.startAnimator(mCurrentCityInfo);
			mUpdateShow.clearAnimation();
			mUpdateProgressBar.setVisibility(View.GONE);
			mUpdateButton.setEnabled(true);

			mCurrentCityId = preCityId;
			mWeatherDBHelper.setCurrentCity(mCurrentCityId);
			updatingViewsAsync(result);
		} else {
			isWeatherAnimationEnd = true;
		}

	}

	/**
	 * Skips the request when one is already queued, so rapid flings do not stack.
	 */
	private void showPreCity() {
		if (!mHandler.hasMessages(MSG_SHOW_PRE)) {
			mHandler.sendEmptyMessage(MSG_SHOW_PRE);
		}
	}

	/**
	 * Same as the previous-city query, but it steps with getNextCityId and stores the target under
	 * "nextCityId".
	 */
	private Bundle showNextCityWeatherInfoDoBackground() {

		int attentCount = getAttentCityCount();
		long nextCityId = mWeatherDBHelper.getNextCityId(mCurrentCityId);

		Bundle bundle = queryUpdatingDataAsync(nextCityId);

		bundle.putInt("count", attentCount);
		bundle.putLong("nextCityId", nextCityId);

		return bundle;
	}

	/**
	 * Mirrors the previous-city handler using the "nextCityId" key.
	 */
	private void showNextCityWeatherInfoOnPostExecute(Bundle result) {
		int attentCount = result.getInt("count");
		long nextCityId = result.getLong("nextCityId");

		if (attentCount > 1) {
			mWeatherController.startAnimator(mWeatherAnimationCurrent);
			mCityController.startAnimator(mCurrentCityInfo);
			mUpdateShow.clearAnimation();
			mUpdateProgressBar.setVisibility(View.GONE);
			mUpdateButton.setEnabled(true);

			mCurrentCityId = nextCityId;
			mWeatherDBHelper.setCurrentCity(mCurrentCityId);

			updatingViewsAsync(result);
		} else {
			isWeatherAnimationEnd = true;
		}

	}

	private void showNextCity() {
		if (!mHandler.hasMessages(MSG_SHOW_NXT)) {
			mHandler.sendEmptyMessage(MSG_SHOW_NXT);
		}
	}

	/**
	 * Collects everything the views need into a Bundle so the view update does not touch the
	 * store. Without weather data the temperatures stay -1, currentTemp stays null and
	 * hasNewWeatherInfo is false.
	 */
	private Bundle queryUpdatingDataAsync(long attentCityId) {
		String attCityName = mWeatherDBHelper.getCurrentAttentCityName(attentCityId, mContext);

		String attCountryName = mWeatherDBHelper.getCurrentAttentCountryName(
				mWeatherDBHelper.getCityIdByAttentCityId(attentCityId), mContext);

		mCurrentWeatherInfo = mWeatherDBHelper.getCurrentCityGoWeather(attentCityId);
		float attentCityTimeZone = mWeatherDBHelper.getTimeZoneOfAttendCity(attentCityId);

		String currentTemp = null;
		boolean hasNewWeatherInfo = false;

		int tempLow = -1;
		int tempHi = -1;
		if (mCurrentWeatherInfo != null) {
			hasNewWeatherInfo = true;
			tempLow = mCurrentWeatherInfo.getNightTemp();
			tempHi = mCurrentWeatherInfo.getDayTemp();
			currentTemp = mCurrentWeatherInfo.getCurrentTemp();
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("cityName", attCityName);
		bundle.putString("countryName", attCountryName);
		bundle.putBoolean("hasNewWeatherInfo", hasNewWeatherInfo);
		bundle.putFloat("timeZone", attentCityTimeZone);
		bundle.putInt("night", tempLow);
		bundle.putInt("day", tempHi);
		bundle.putString("currentTemp", currentTemp);

		return bundle;
	}

	/**
	 * Update city name, country name and current weather.
	 */
	private void updatingViewsAsync(Bundle result) {
		String attCityName = result.getString("cityName");
		String attCountryName = result.getString("countryName");
		boolean hasNewWeatherInfo = result.getBoolean("hasNewWeatherInfo");
		result.getFloat("timeZone");
		int tempLow = result.getInt("night");
		int tempHi = result.getInt("day");
		String currentTemp = result.getString("currentTemp");

		// Picks the panel to fill: the current one normally, or the hidden partner while an
		// exchange is running, so the incoming panel is ready before the swap.
		CityAndTempRangeLayout currentCityInfoTemp = mCurrentCityInfo;
		if (!isWeatherAnimationEnd) {
			if (mCurrentCityInfo.equals(mFrontCityInfo)) {
				currentCityInfoTemp = mBackCityInfo;
			} else {
				currentCityInfoTemp = mFrontCityInfo;
			}
		}
		currentCityInfoTemp.setCurrentCityAndCountryName(attCityName, attCountryName);
		currentCityInfoTemp.setCityAndCountryVisibility(View.VISIBLE);

		if (hasNewWeatherInfo) {
			currentCityInfoTemp.setCurrentTempRange(tempLow, tempHi);
			currentCityInfoTemp.setCurrentTempHost(currentTemp);
			currentCityInfoTemp.setTempRangTextVisibility(View.VISIBLE);
			// The current temperature is hidden when the stored value is null, even though the
			// range is shown.
			if (currentTemp == null) {
				currentCityInfoTemp.setCurrentTempHostVisibility(View.INVISIBLE);
			} else {
				currentCityInfoTemp.setCurrentTempHostVisibility(View.VISIBLE);
			}

			// Converts the stored weather id, using whether it is day for the city, and falls back
			// to 14 when the conversion yields 0. Without weather data the value 14 is used as
			// well.
			WeatherTypeLogic logic = new WeatherTypeLogic();
			int tempWeatherId = logic.conversionGoWeatherTypeId(mCurrentWeatherInfo.getWeatherId(),
					mWeatherDBHelper.getCurrentCityIsDay(mCurrentCityId));
			LogUtils.i(TAG, "show weather mCurrentWeatherInfo.getWeatherId() = " + mCurrentWeatherInfo.getWeatherId());
			if (tempWeatherId == 0) {
				tempWeatherId = 14;
			}
			refreshViewVisible(0, true);
			loadAnimation(tempWeatherId);
		} else {
			refreshViewVisible(2, false);
			refreshViewVisible(2, true);
			loadAnimation(14);
		}
		
		// Posted so the spinner is hidden and the button restored after the view changes above are
		// applied.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				mUpdateProgressBar.setVisibility(View.GONE);
				mUpdateButton.setEnabled(true);
				mUpdateButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Chooses the target view the same way as updatingViewsAsync, except that id 13 always uses
	 * the current view. The first update and the small-window state attach the animation and make
	 * that view current at once; otherwise the view's own animation runs and weatherAnimationEnd
	 * swaps the current reference later.
	 */
	private void loadAnimation(int id) {
		WeatherAnimationView weatherAnimationTemp = mWeatherAnimationCurrent;
		if (!isWeatherAnimationEnd && id != 13) {
			if (mWeatherAnimationCurrent.equals(mWeatherAnimationBack)) {
				weatherAnimationTemp = mWeatherAnimationFront;
			} else {
				weatherAnimationTemp = mWeatherAnimationBack;
			}
		}
		if (weatherAnimationTemp == null) {
			return;
		}
		weatherAnimationTemp.setVisibility(View.VISIBLE);
		weatherAnimationTemp.setWeatherAnimation(id);
		if (isFirstUpdate) {
			isFirstUpdate = false;
			weatherAnimationTemp.addAnimation();
			mWeatherAnimationCurrent = weatherAnimationTemp;
		} else {
			if (LAUNCHER_STATUS_SMALL_WINDOW == getLauncherStatus()) {
				weatherAnimationTemp.addAnimation();
				mWeatherAnimationCurrent = weatherAnimationTemp;
			} else {
				weatherAnimationTemp.startAnimation(mUpdateViewSwitcher);
			}
		}
	}
	

	/**
	 * Case 1 shows the no-city state, case 2 a city without weather, and 0 (or any value other
	 * than 1 and 2) the normal state. Case 3 falls through into default. With showClean the
	 * temperature-visibility changes go to the non-current panel, the one being filled during an
	 * exchange.
	 */
	private void refreshViewVisible(int id, boolean showClean) {
		CityAndTempRangeLayout currentCityInfoTemp = mCurrentCityInfo;
		if (showClean) {
			if (mFrontCityInfo == mCurrentCityInfo) {
				currentCityInfoTemp = mBackCityInfo;
			} else {
				currentCityInfoTemp = mFrontCityInfo;
			}
		}
		switch (id) {
		case 1:
			mCurrentCityInfo.setTempVisibility(View.VISIBLE);
			mCurrentCityInfo.setNoCityTemp();
			mCurrentCityInfo.setCityAndCountryVisibility(View.GONE);
			mWeatherAnimationCurrent.deleteAllViews();
			mWeatherAnimationCurrent.setVisibility(View.INVISIBLE);
			mCurrentCityInfo.setTempRangTextVisibility(View.INVISIBLE);
			mCurrentCityInfo.setCurrentTempHostVisibility(View.INVISIBLE);
			break;
		case 2:
			mCurrentCityInfo.setCityAndCountryVisibility(View.VISIBLE);
			mWeatherAnimationCurrent.deleteAllViews();
			mWeatherAnimationCurrent.setVisibility(View.INVISIBLE);
			mCurrentCityInfo.setTempVisibility(View.GONE);
			currentCityInfoTemp.setTempRangTextVisibility(View.INVISIBLE);
			currentCityInfoTemp.setCurrentTempHostVisibility(View.INVISIBLE);
			break;
		case 3:
			mCurrentCityInfo.setCityAndCountryVisibility(View.VISIBLE);
			mWeatherAnimationCurrent.setVisibility(View.VISIBLE);
		default:
			mCurrentCityInfo.setTempVisibility(View.INVISIBLE);
			mCurrentCityInfo.setVisibility(View.VISIBLE);
			mCurrentCityInfo.setCityAndCountryVisibility(View.VISIBLE);
			mWeatherAnimationCurrent.setVisibility(View.VISIBLE);
			if (mCurrentWeatherInfo != null) {
				currentCityInfoTemp.setTempRangTextVisibility(View.VISIBLE);
				if (mCurrentWeatherInfo.getCurrentTemp() == null) {
					currentCityInfoTemp.setCurrentTempHostVisibility(View.INVISIBLE);
				} else {
					currentCityInfoTemp.setCurrentTempHostVisibility(View.VISIBLE);
				}
			} else {
				currentCityInfoTemp.setTempRangTextVisibility(View.INVISIBLE);
				currentCityInfoTemp.setCurrentTempHostVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	/**
	 * Holds the view weakly so queued messages do not keep a detached view alive. Messages that
	 * arrive after it is collected are dropped.
	 */
	private static class WidgetMainViewHandler extends Handler {
		WeakReference<WidgetMainView> mWidgetMainView;

		WidgetMainViewHandler(WidgetMainView widghetMainView) {
			mWidgetMainView = new WeakReference<WidgetMainView>(widghetMainView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WidgetMainView widget = mWidgetMainView.get();
			if (widget != null) {
				widget.handleMessage(msg);
			}
		}
	}

	/**
	 * Both flags must be true: no exchange running and no load pending. The exchange flag is
	 * cleared before the request, so a second fling is ignored until the animation ends or
	 * onPostExecute finds too few cities.
	 */
	@Override
	public void onMoveUp() {
		Log.i(TAG, "onMoveUp -- isLoadAnimationFinish = " + isLoadAnimationFinish 
				+ ", isWeatherAnimationEnd = " + isWeatherAnimationEnd);
		if (isWeatherAnimationEnd && isLoadAnimationFinish) {
			isWeatherAnimationEnd = false;
			showPreCity();
			updateTimeView(true);
		}
	}

	@Override
	public void onMoveDown() {
		Log.i(TAG, "onMoveDown -- isLoadAnimationFinish = " + isLoadAnimationFinish
				+ ", isWeatherAnimationEnd = " + isWeatherAnimationEnd);
		if (isWeatherAnimationEnd && isLoadAnimationFinish) {
			isWeatherAnimationEnd = false;
			showNextCity();
			updateTimeView(true);
		}
	}

	private void startLaunchAnimation() {
		LogUtils.e("SmallWeather", "start Launch Animation...");
	}

	/**
	 * Only taps inside mTouchBound act. The left half of that band opens the clock and the right
	 * half opens the weather app. Example: a band 300 px wide starting at 0 sends x < 150 to the
	 * clock.
	 */
	@Override
	public void onClick(MotionEvent event) {
		int x = Math.round(event.getX());
		int y = Math.round(event.getY());

		if (mTouchBound.contains(x, y)) {
			// left half opens the clock, right half opens the weather app
			Rect left = new Rect(mTouchBound.left, mTouchBound.top, 
						mTouchBound.left + mTouchBound.width()/2, mTouchBound.bottom);
			if (left.contains(x, y)) {
				 FindApp.startApp(mContext, "clock");
			} else {
				goToWeatherApp();
				Statistics.onEvent(mContext, Statistics.EVENT_ID_GOTO_WEATHER_APP);
			}
		}
	}

	public void onWeatherChanged() {
	}

	public void onAttentCityChanged() {
	}

	public void onAttentCityCurrentChanged() {
	}

	private Rect mTouchBound = new Rect();

	/**
	 * Recomputes the tap band only when the size changed: from 12% to 67% of the height. Example:
	 * top 0 and bottom 400 give a band from 48 to 268.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if(changed) {
			int newTop = top + Math.round((bottom-top) * 0.12f);
			int newBottom = top + Math.round((bottom-top) * 0.67f);
			mTouchBound.set(left, newTop, right, newBottom);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void goToWeatherApp() {
		new WeatherUtils(mContext).switchActivity("com.oppo.action.oppoWeather");
	}

	@Override
	public void onScreenChangedEnd() {
	}

	@Override
	public void onHomeResume() {
	}

	@Override
	public void onDateOrTimeChange() {
		sendMessage(MSG_UPDATE_MAIN_VIEW, 500);
	}

	/**
	 * The launcher reports every added widget, so only the one matching this host's id redraws.
	 */
	@Override
	public void onAddWidgetFinished(int widgetId) {
		if (widgetId == getCurrentWidgetId()) {
			sendMessage(MSG_UPDATE_MAIN_VIEW, 100);
		}
	}

	private int getCurrentWidgetId() {
		int widgetId = -1;
		if (mAppWidgetHostView != null) {
			widgetId = mAppWidgetHostView.getAppWidgetId();
		}
		return widgetId;
	}

	@Override
	public void onLoadLauncherFinished() {
		sendMessage(MSG_UPDATE_MAIN_VIEW, 500);
	}

	/**
	 * noCity is true for a count of 0 or the -1 returned when no helper exists.
	 */
	private void startUpdateWeatherInfo() {
		boolean noCity = false;
		if(getAttentCityCount() <= 0) {
			noCity = true;
		}
		WeatherUtils.updateWeatherStart(mContext, mCurrentCityId, true, noCity);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	private void startFadeInLoadData() {
		mWeatherAnimationCurrent.setVisibility(View.VISIBLE);
		mCurrentCityInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private void onCaptureScreen() {
	}

	/**
	 * A value of 1 means success and -1 a failed request. The progress bar stops whatever the
	 * value, but the toast and redraw happen only on the visible, focused, unlocked widget. The
	 * toast uses the host view's context, so a host view must have been found.
	 */
	@Override
	public void onUpdateCompoleted(long value) {
		LogUtils.e(TAG, "update weather completed success = " + value);
		stopUpdateProgressBar();
		if (isCurrentScreen() && isWidgetTheTopView) {
			if (!isScreenLocked()) {
				if (value == 1) {
					String update_success = mContext.getString(R.string.update_success);
					if (isAutoRefresh) {
						isAutoRefresh = false;
						Toast.makeText(mAppWidgetHostView.getContext(), update_success, Toast.LENGTH_SHORT).show();
					}
					if (!isResetInitialView) {
						sendMessage(MSG_UPDATE_MAIN_VIEW, 100);
					}
				} else if (value == -1){// req error
					String update_failed = mContext.getString(R.string.update_failed);
					if (isAutoRefresh) {
						isAutoRefresh = false;
						Toast.makeText(mAppWidgetHostView.getContext(), update_failed, Toast.LENGTH_SHORT).show();
					}
				} 
				mClickUpdate = false;
			}
		}
	}

	/**
	 * Cancels the 6-second fallback as well, then restores the button only if the spinner was
	 * showing.
	 */
	private void stopUpdateProgressBar() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_STOP_PROGRESSBAR);
		}
		if (mUpdateProgressBar.getVisibility() == View.VISIBLE) {
			mUpdateProgressBar.setVisibility(View.GONE);
			mUpdateButton.setVisibility(View.VISIBLE);
		}
	}

	public int getLauncherStatus() {
		return mLauncherStatus;
	}

	/**
	 * True while the keyguard restricts input. Redraws, cancellation and reset paths check it.
	 */
	public boolean isScreenLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Acts only on the visible page while the launcher is on the workspace.
	 */
	@Override
	public void onScreenTurnOff() {
		int launcherStatus = getLauncherStatus();
		if (isCurrentScreen() && (launcherStatus == LAUNCHER_STATUS_WORKSPACE)) {
			isResetInitialView = false;
			LogUtils.i(TAG, "inResetInitialView is" + isResetInitialView);
			onCaptureScreen();
		}
	}

	@Override
	public void onScreenTurnOn() {
		if (isCurrentScreen()) {
			LogUtils.i("SmallWeather", "Widget " + mAppWidgetHostView.getAppWidgetId() + "The Screen IS ON!!!");
			if (isScreenLocked()) {
				isResetInitialView = false;
			}
			isResetInitialView = false;
			if (isResetInitialView) {
				resetInit();
			}
		}
	}

	@Override
	public void onUnlockScreen() {
		LogUtils.i("SmallWeather", "Widget " + mAppWidgetHostView.getAppWidgetId() + "onUnlockScreen The Screen IS UNLOCKED!!!");
		if (isCurrentScreen()) {
			if (isResetInitialView) {
				if (isWidgetTheTopView) {
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////
	// OBJ_INFORMATION
	// //////////////////////////////////////////////////////////
	private void registerWidgetListeners() {
		ViewParent widgetFrame = this.getParent();
		if (widgetFrame instanceof SmallWeatherWidgetFrame) {
			((SmallWeatherWidgetFrame) widgetFrame).setDeskCallback(this);
		}
	}

	private void unregisterWidgetListeners() {
		ViewParent widgetFrame = this.getParent();
		if (widgetFrame instanceof SmallWeatherWidgetFrame) {
			((SmallWeatherWidgetFrame) widgetFrame).setDeskCallback(null);
		}
	}

	/**
	 * Called on launcher resume so both city panels drop cached renderings and redraw from their
	 * current text.
	 */
	private void destroyCityInfoTextCache() {
		if (mFrontCityInfo != null) {
			mFrontCityInfo.destroyDrawingCache();
		}
		if (mBackCityInfo != null) {
			mBackCityInfo.destroyDrawingCache();
		}
	}

	/**
	 * Launcher command codes handled by onCommand. printCommand maps them back to names for
	 * logging.
	 */
	private static final int COMMAND_LAUNCHER_ADDWIDGET = 4;
	private static final int COMMAND_LAUNCHER_ENTER_MINI_STATE = 6;
	private static final int COMMAND_LAUNCHER_EXIT_MINI_STATE = 7;
	private static final int COMMAND_LAUNCHER_SCREENCHANGE_BEGIN = 8;
	private static final int COMMAND_LAUNCHER_SCREENCHANGE_END = 9;
	private static final int COMMAND_LAUNCHER_LONGCLICK_WIDGET = 10;
	private static final int COMMAND_LAUNCHER_PAUSE = 11;
	private static final int COMMAND_LAUNCHER_RESUME = 12;
	private static final int COMMAND_LAUNCHER_SHOW_ALLAPPS = 13;
	private static final int COMMAND_LAUNCHER_HIDE_ALLAPPS = 14;
	private static final int COMMAND_LAUNCHER_SHOW_3D_PREVIEW = 15;
	private static final int COMMAND_LAUNCHER_HIDE_3D_PREVIEW = 16;
	private static final int COMMAND_LAUNCHER_OPEN_FOLDER = 17;
	private static final int COMMAND_LAUNCHER_CLOSE_FOLDER = 18;
	private static final int COMMAND_LAUNCHER_FOCUS_CHANGED = 19;

	/**
	 * Builds the command's name, which stays empty for unknown codes, and logs it only when
	 * debuggable is true.
	 */
	private void printCommand(int command, String widgetTag, boolean debuggable) {
		String cmd = "";
		switch (command) {
		case COMMAND_LAUNCHER_ADDWIDGET:
			cmd += ("COMMAND_LAUNCHER_ADDWIDGET");
			break;
		case COMMAND_LAUNCHER_ENTER_MINI_STATE:
			cmd += ("COMMAND_LAUNCHER_ENTER_MINI_STATE");
			break;
		case COMMAND_LAUNCHER_EXIT_MINI_STATE:
			cmd += ("COMMAND_LAUNCHER_EXIT_MINI_STATE");
			break;
		case COMMAND_LAUNCHER_SCREENCHANGE_BEGIN:
			cmd += ("COMMAND_LAUNCHER_SCREENCHANGE_BEGIN");
			break;
		case COMMAND_LAUNCHER_SCREENCHANGE_END:
			cmd += ("COMMAND_LAUNCHER_SCREENCHANGE_END");
			break;
		case COMMAND_LAUNCHER_LONGCLICK_WIDGET:
			cmd += ("COMMAND_LAUNCHER_LONGCLICK_WIDGET");
			break;
		case COMMAND_LAUNCHER_PAUSE:
			cmd += ("COMMAND_LAUNCHER_PAUSE");
			break;
		case COMMAND_LAUNCHER_RESUME:
			cmd += ("COMMAND_LAUNCHER_RESUME");
			break;
		case COMMAND_LAUNCHER_SHOW_ALLAPPS:
			cmd += ("COMMAND_LAUNCHER_SHOW_ALLAPPS");
			break;
		case COMMAND_LAUNCHER_HIDE_ALLAPPS:
			cmd += ("COMMAND_LAUNCHER_HIDE_ALLAPPS");
			break;
		case COMMAND_LAUNCHER_SHOW_3D_PREVIEW:
			cmd += ("COMMAND_LAUNCHER_SHOW_3D_PREVIEW");
			break;
		case COMMAND_LAUNCHER_HIDE_3D_PREVIEW:
			cmd += ("COMMAND_LAUNCHER_HIDE_3D_PREVIEW");
			break;
		case COMMAND_LAUNCHER_OPEN_FOLDER:
			cmd += ("COMMAND_LAUNCHER_OPEN_FOLDER");
			break;
		case COMMAND_LAUNCHER_CLOSE_FOLDER:
			cmd += ("COMMAND_LAUNCHER_CLOSE_FOLDER");
			break;
		case COMMAND_LAUNCHER_FOCUS_CHANGED:
			cmd += ("COMMAND_LAUNCHER_FOCUS_CHANGED");
			break;
		default:
			break;
		}
		if (debuggable) {
			Log.d(widgetTag, cmd);
		}
	}

	/**
	 * Pause-like commands stop refreshing and resume-like ones restart it, and each updates
	 * mLauncherStatus. For ADDWIDGET, values[0] not 0 releases the fling lock, and values[1] gives
	 * the row count (5 when it cannot be read). The redraw runs with mUpdateViewSwitcher false
	 * before that flag becomes true. Every path returns null.
	 */
	@Override
	public Object onCommand(int command, int[] values, Object args) {
		printCommand(command, TAG, false);
		switch (command) {

		case COMMAND_LAUNCHER_ENTER_MINI_STATE:
			LogUtils.i(TAG, "StateChange: launcher enter mini state");
			onStopRefresh();
			mLauncherStatus = LAUNCHER_STATUS_MINI;
			break;
		case COMMAND_LAUNCHER_EXIT_MINI_STATE:
			LogUtils.i(TAG, "StateChange: launcher exit mini state");
			onStartRefresh();
			mLauncherStatus = LAUNCHER_STATUS_WORKSPACE;
			break;
		case COMMAND_LAUNCHER_OPEN_FOLDER:
			LogUtils.i(TAG, "StateChange: launcher open folder");
			onStopRefresh();
			mLauncherStatus = LAUNCHER_STATUS_UNKOWN;
			break;
		case COMMAND_LAUNCHER_CLOSE_FOLDER:
			LogUtils.i(TAG, "StateChange: launcher close folder");
			onStartRefresh();
			mLauncherStatus = LAUNCHER_STATUS_WORKSPACE;
			break;
		case COMMAND_LAUNCHER_PAUSE:
			LogUtils.i(TAG, "StateChange: launcher pause");
			onStopRefresh();
			break;
		case COMMAND_LAUNCHER_RESUME:
			LogUtils.i(TAG, "StateChange: launcher resume");
			if (isCurrentScreen()) {
				onStartRefresh();
				destroyCityInfoTextCache();
			}
			mLauncherStatus = LAUNCHER_STATUS_WORKSPACE;
			break;
		case COMMAND_LAUNCHER_SHOW_ALLAPPS:
			LogUtils.i(TAG, "StateChange: launcher show all apps");
			onStopRefresh();
			mLauncherStatus = LAUNCHER_STATUS_UNKOWN;
			break;
		case COMMAND_LAUNCHER_HIDE_ALLAPPS:
			LogUtils.i(TAG, "StateChange: launcher hide main menu");
			onStartRefresh();
			mLauncherStatus = LAUNCHER_STATUS_WORKSPACE;
			break;
		case COMMAND_LAUNCHER_ADDWIDGET:
			if (values[0] != 0) { 
				isWeatherAnimationEnd = true;
			}
			try {
				mCelly = values[1];
			} catch (Exception e) {
				mCelly = 5;
			}
			mUpdateViewSwitcher = false;
			updateMainView();
			mUpdateViewSwitcher = true;
			break;
		case COMMAND_LAUNCHER_LONGCLICK_WIDGET:
			LogUtils.i(TAG, "StateChange: long click widget");
			onStopRefresh();
			mLauncherStatus = LAUNCHER_STATUS_UNKOWN;
			break;
		case COMMAND_LAUNCHER_SCREENCHANGE_BEGIN:
			LogUtils.i(TAG, "StateChange: Screen Change Start...");
			onScreenChangedStart();
			break;
		case COMMAND_LAUNCHER_SCREENCHANGE_END:
			LogUtils.i(TAG, "StateChange: Screen Change End...");
			// SCREENCHANGE_END expects at least two entries in values, the old and new screen
			// numbers.
			onScreenChangedEnd(values[0], values[1]);
			break;
		case COMMAND_LAUNCHER_SHOW_3D_PREVIEW:
			LogUtils.i(TAG, "StateChange: launcher show 3D predview");
			onStopRefresh();
			mLauncherStatus = LAUNCHER_STATUS_UNKOWN;
			break;
		case COMMAND_LAUNCHER_HIDE_3D_PREVIEW:
			LogUtils.i(TAG, "StateChange: launcher hide 3D predview");
			onStartRefresh();
			mLauncherStatus = LAUNCHER_STATUS_WORKSPACE;
			break;
		case COMMAND_LAUNCHER_FOCUS_CHANGED:
			if (values != null) {
				onFocusChanged(values[0]);
			} 
			break;
		}

		return null;
	}

	// //////////////////////////////////////////////////////////
	// TIME_INFORMATION
	// //////////////////////////////////////////////////////////
	private TimeProvider mTimeProvider;

	@Override
	public void onTimeChanged() {
		updateTimeView(false);
	}

	/**
	 * Does nothing until onAttachedToWindow has created mTimeProvider.
	 */
	private void updateTimeView(boolean isSlide) {
		if (mTimeProvider != null) {
			int hour = mTimeProvider.getCurrentHour();
			int min = mTimeProvider.getCurrentMin();

			updateLeftTime(hour, min);
		}
	}
	
	/**
	 * In 12-hour mode the hour wraps so that 0 and 12 show as 12 and 13 shows as 1. Each value is
	 * then split into digits: 9:07 becomes images for 0, 9, 0 and 7.
	 */
	private void updateLeftTime(int hour, int min) {
		if (mTimeProvider.is24()) {
			mAmPmTxt.setText("");
		} else {
			mAmPmTxt.setText(DateUtils.getAMPMString(mTimeProvider.isAM() ? Calendar.AM : Calendar.PM));
			if(hour % 12 == 0){
				hour = 12;
			} else {
				hour = hour % 12;
			}
		}

		mCalendarTxt.setText(getDateString());
		mTimeHourDecadeImg.setImageDrawable(OppoTimeUtils.getHourDrawable(mContext, hour / 10));
		mTimeHourUnitImg.setImageDrawable(OppoTimeUtils.getHourDrawable(mContext, hour % 10));
		mTimeMinDecadeImg.setImageDrawable(OppoTimeUtils.getMinDrawable(mContext, min / 10));
		mTimeMinUnitImg.setImageDrawable(OppoTimeUtils.getMinDrawable(mContext, min % 10));
	}

	/**
	 * The date text from the time provider is followed by the weekday name in parentheses.
	 */
	private String getDateString() {

		String datetime = mTimeProvider.getThaiCalenderDate();
		datetime += " (" + OppoTimeUtils.getWeekday(mContext, mTimeProvider.getCurrentWeekDay()) + ")";

		Log.d(TAG, "getDateString = "+datetime);
		return datetime;
	}

	// //////////////////////////////////////////////////////////
	// ANIMATION_CALLLBACK
	// //////////////////////////////////////////////////////////
	@Override
	public void weatherAnimationEnd() {
		isWeatherAnimationEnd = true;
		if (mWeatherAnimationCurrent.equals(mWeatherAnimationFront)) {
			mWeatherAnimationCurrent = mWeatherAnimationBack;
		} else {
			mWeatherAnimationCurrent = mWeatherAnimationFront;
		}
	}

	@Override
	public void cityAnimationEnd() {
		if (mCurrentCityInfo.equals(mFrontCityInfo)) {
			mCurrentCityInfo = mBackCityInfo;
		} else {
			mCurrentCityInfo = mFrontCityInfo;
		}
	}

}
