/*
 * Runs a thunder-shower weather animation over eight image views, driven by seven AnimatorEntity
 * groups that one AnimatorSet starts together. Each group takes its alpha, x and y algorithms and
 * its interpolator from four parallel arrays indexed by group number. Group 0 traces an ellipse
 * for the cloud background, groups 1 and 2 add their own ellipse to that offset, and the remaining
 * groups copy positions that those three store in shared fields. Every animated value is packed
 * into the shared ImageViewInfo instance and handed to the IDrawCallBacks listener, so the
 * listener must be set before startAnimation or createHashMap to see anything.
 */
package com.oppo.widget.smallweather.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animator.AnimatorEntity;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorEntityAlgorithm;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorObjectAttr;

import java.util.HashMap;
import java.util.Random;

public class ThunderShowerAnimationLogic extends AnimBaseView {
	private static final String TAG = "ThunderShowerAnimationLogic";

	private static final boolean DEBUG = false;

	/**
	 * One group per animator; index 7 of the views is the eighth view, because group 0 drives two
	 * views at once.
	 */
	private static final int THUNDER_SHOWER_GROUPS = 7;
	private static final int THUNDER_SHOWER_CAPACITY = THUNDER_SHOWER_GROUPS + 1;
	private static final float PI = (float) Math.PI;

	/**
	 * Order matters: setImageViewInfo and the IMAGE_* constants pick views by position in this
	 * array.
	 */
	private static final int[] THUNDER_SHOWER_IDS = {
		R.id.thunder_dark_cloud_background,
		R.id.thunder_dark_cloud_foreground,
		R.id.thunder_left,
		R.id.thunder_right,
		R.id.thunder_bottom_cloud,
		R.id.thunder_middle_cloud,
		R.id.thunder_top_cloud,
		R.id.thunder_rain
	};

	private static final long[] DURATIONS = {
		3000L, 3000L, 3000L, 3000L, 3000L, 3000L, 3000L
	};
	
	/**
	 * Counter limits, in algorithm calls, for the flashing state machines in mAlphaAlgorithm slots
	 * 1 and 2.
	 */
	private static final int THUNDER_SPARKLING_LEFT_CYCLE_APPEAR = 15;
	private static final int THUNDER_SPARKLING_LEFT_CYCLE_DISAPPEAR = 35;
	private static final int THUNDER_SPARKLING_RIGHT_CYCLE_APPEAR = 30;
	private static final int THUNDER_SPARKLING_RIGHT_CYCLE_DISAPPEAR = 20;
	private static final int IMAGE_LEFT_THUNDER = 2;
	private static final int IMAGE_RIGHT_THUNDER = 3;

	private Random mRandomGenerator = null;
	private Resources mRes = null;

	/**
	 * Flash state for the left thunder: the count of calls in the current phase and whether it is
	 * in its hidden phase. Only alpha slot 1 changes them.
	 */
	private int mThunderSparklingLeftCnt = 0;
	private boolean mThunderLeftDisappear = false;
	private float mThunderShowerLeftViewWidth = 0;
	private float mThunderShowerLeftViewHeight = 0;
	private int mThunderSparklingRightCnt = 0;
	private boolean mThunderRightDisappear = false;
	private float mThunderShowerRightViewWidth = 0;
	private float mThunderShowerRightViewHeight = 0;
	/**
	 * Offsets last computed by the position algorithms for groups 0 to 2; groups 1 and 2 add the
	 * background offset, and groups 3 to 6 return these stored values.
	 */
	private float mBackgroundCloudPosX = 0;
	private float mBackgroundCloudPosY = 0;
	private float mLeftThunderPosX = 0;
	private float mLeftThunderPosY = 0;
	private float mRightThunderPosX = 0;
	private float mRightThunderPosY = 0;
	/**
	 * Semi-axes of each ellipse, in pixels from dimension resources; A scales x and B scales y.
	 */
	private float mBackgroundCloudARadius = 0;
	private float mBackgroundCloudBRadius = 0;
	private float mLeftThunderARadius = 0;
	private float mLeftThunderBRadius = 0;
	private float mRightThunderARadius = 0;
	private float mRightThunderBRadius = 0;
	/**
	 * Passed as both start and end value to every AnimatorEntity. Positions and alpha come from
	 * the algorithms, not from interpolating between these.
	 */
	private final AnimatorObjectAttr mPlaceHolder = new AnimatorObjectAttr();
	/**
	 * Slot 0 passes the value through. Slots 1 and 2 flash the thunder views. Slots 3 to 6 are
	 * null and are passed as such to setAlphaAnimatorAlgorithm.
	 */
	private final AnimatorEntityAlgorithm[] mAlphaAlgorithm = {
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return val;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				float ret = 1.0f;
				// A value of exactly 1.0 returns full alpha and leaves the counter alone.
				if (Float.compare(val, 1.0f) != 0) {
					if (mThunderLeftDisappear) {
						// After 35 hidden calls, the view gets one of the two thunder drawables at
						// random and switches back to the visible phase.
						if (mThunderSparklingLeftCnt == THUNDER_SPARKLING_LEFT_CYCLE_DISAPPEAR) {
							mThunderSparklingLeftCnt = 0;
							mThunderShowers[IMAGE_LEFT_THUNDER].setImageDrawable(mRandomGenerator.nextBoolean() ? mDrawableLeftThunder : mDrawableRightThunder);
							mThunderLeftDisappear = !mThunderLeftDisappear;
						}
					} else {
						if (mThunderSparklingLeftCnt == THUNDER_SPARKLING_LEFT_CYCLE_APPEAR) {
							mThunderSparklingLeftCnt = 0;
							mThunderLeftDisappear = mThunderLeftDisappear == false;
						}
					}
					// Reads the counter before it is incremented. From a reset the visible phase
					// sees counts 1 to 14, lit only at 10 to 14, so there is one five-call flash.
					// The next call hits 15, resets the counter and hides the view.
					ret = ((!mThunderLeftDisappear) && (10 <= (mThunderSparklingLeftCnt % THUNDER_SPARKLING_LEFT_CYCLE_APPEAR)) ? 1.0f : 0.0f);
					++mThunderSparklingLeftCnt;
				}
				return ret;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				float ret = 1.0f;
				if (Float.compare(val, 1.0f) != 0) {
					if (mThunderRightDisappear) {
						// Right thunder uses a 20-call hidden phase and a 30-call visible phase,
						// and swaps its drawable the same way as the left.
						if (mThunderSparklingRightCnt == THUNDER_SPARKLING_RIGHT_CYCLE_DISAPPEAR) {
							mThunderSparklingRightCnt = 0;
							mThunderShowers[IMAGE_RIGHT_THUNDER].setImageDrawable(mRandomGenerator.nextBoolean() ? mDrawableLeftThunder : mDrawableRightThunder);
							mThunderRightDisappear = !mThunderRightDisappear;
						}
					} else {
						if (mThunderSparklingRightCnt == THUNDER_SPARKLING_RIGHT_CYCLE_APPEAR) {
							mThunderSparklingRightCnt = 0;
							mThunderRightDisappear = mThunderRightDisappear == false;
						}
					}
					// In the visible phase the count modulo 10 reaches 8 or 9 at counts 8, 9, 18,
					// 19, 28 and 29. That gives three two-call flashes per cycle.
					ret = (mThunderRightDisappear ? 0.0f : (8 <= (mThunderSparklingRightCnt % 10) ? 1.0f : 0));
					++mThunderSparklingRightCnt;
				}
				return ret;
			}
		},
		null, null, null, null
	};
	private final AnimatorEntityAlgorithm[] mPosXAlgorithm = {
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				// x = A(1 − cos 2πv) and y = −B sin 2πv trace an ellipse that starts and ends at
				// 0. For v = 0.25 the cloud sits at (A, −B), and for v = 0.5 at (2A, 0).
				mBackgroundCloudPosX = mBackgroundCloudARadius * (1.0f - FloatMath.cos(PI * 2 * val));
				if (DEBUG) {
					printLog("mPosXAlgorithm background cloudPosX=" + mBackgroundCloudPosX);
				}
				return mBackgroundCloudPosX;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				// Left thunder adds its own ellipse to the latest background offset, so it orbits
				// on top of the cloud's motion.
				mLeftThunderPosX = (mLeftThunderARadius * (1.0f - FloatMath.cos(PI * 2 * val)) + mBackgroundCloudPosX);
				if (DEBUG) {
					printLog("mPosXAlgorithm left cloudPosX=" + mLeftThunderPosX);
				}
				return mLeftThunderPosX;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				// Uses cos − 1 rather than 1 − cos, so it moves to the left. At v = 0.5, x is −2A
				// plus the background offset.
				mRightThunderPosX = (mRightThunderARadius * (FloatMath.cos(PI * 2 * val) - 1.0f) + mBackgroundCloudPosX);
				if (DEBUG) {
					printLog("mPosXAlgorithm right cloudPosX=" + mRightThunderPosX);
				}
				return mRightThunderPosX;
			}
		},
		new AnimatorEntityAlgorithm() {
			// Groups 3 to 6 have no motion of their own. They reuse the stored offsets: group 3
			// follows the left thunder, group 4 the right, and groups 5 and 6 the background
			// cloud.
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return mLeftThunderPosX;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return mRightThunderPosX;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return mBackgroundCloudPosX;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return mBackgroundCloudPosX;
			}
		}};
	private final AnimatorEntityAlgorithm[] mPosYAlgorithm = {
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				// Stored so that the thunder y algorithms can add it.
				mBackgroundCloudPosY = -(mBackgroundCloudBRadius * FloatMath.sin(PI * 2 * val));
				return mBackgroundCloudPosY;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				mLeftThunderPosY = (-(mLeftThunderBRadius * FloatMath.sin(PI * 2 * val)) + mBackgroundCloudPosY);
				return mLeftThunderPosY;
			}
	}, 
		new AnimatorEntityAlgorithm() {
		@Override
		public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
			mRightThunderPosY = (-(mRightThunderBRadius * FloatMath.sin(PI * 2 * val)) + mBackgroundCloudPosY);
			return mRightThunderPosY;
		}
	}, 
		new AnimatorEntityAlgorithm() {
		@Override
		public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
			return mLeftThunderPosY;
		}
	}, 
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return mRightThunderPosY;
			}
		}, 
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return mBackgroundCloudPosY;
			}
		},
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float val, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
				return mBackgroundCloudPosY;
			}
		}};
	/**
	 * Only the two thunder groups get an accelerate-decelerate curve. The other entries are null
	 * and are passed as such to setTimeInterpolator.
	 */
	private final TimeInterpolator[] mTimeInterpolator = {
		null,
		new AccelerateDecelerateInterpolator(),
		new AccelerateDecelerateInterpolator(),
		null,
		null,
		null,
		null
	};

	/**
	 * Filled once in init, in THUNDER_SHOWER_IDS order.
	 */
	private final ImageView[] mThunderShowers = new ImageView[THUNDER_SHOWER_CAPACITY];
	/**
	 * The two drawables the alpha algorithms swap into the thunder views, and also the keys that
	 * createHashMap sends to the listener.
	 */
	private Drawable mDrawableLeftThunder = null;
	private Drawable mDrawableRightThunder = null;
	private final AnimatorEntity[] mAnimThunderShowers = new AnimatorEntity[THUNDER_SHOWER_GROUPS];
	private final AnimatorSet mAnimatorGroup = new AnimatorSet();
	private IDrawCallBacks mIDrawCallBacks = null;

	public ThunderShowerAnimationLogic(Context context, int LayoutId) {
		super(context, LayoutId);
		init(context);
	}

	public ThunderShowerAnimationLogic(Context context) {
		this(context, R.layout.anim_thundershower);
	}

	/**
	 * Resources are read first because the algorithms use the radii and drawables. The views are
	 * then looked up in the layout given to the constructor, and each group's entity is wired
	 * before they are chained into the set.
	 */
	private void init(Context context) {
		initResources(context);

		// Seeded from the clock, so the left and right drawable choices differ between runs.
		mRandomGenerator = new Random(System.nanoTime());

		for (int i = 0; i < THUNDER_SHOWER_CAPACITY; ++i) {
			mThunderShowers[i] = (ImageView) findViewById(THUNDER_SHOWER_IDS[i]);
		}
		for (int i = 0; i < THUNDER_SHOWER_GROUPS; ++i) {
			// Final copy of the loop index so the anonymous subclass can capture it.
			final int j = i;
			mAnimThunderShowers[j] = new AnimatorEntity(DURATIONS[j], mPlaceHolder, mPlaceHolder) {
				@Override
				public void setAnimatedValue(float fraction, AnimatorObjectAttr animatorObjectAttr) {
					setImageViewInfo(animatorObjectAttr, j);
					// Only the last group also reports the raw fraction, which gives the listener
					// one time tick per update instead of seven.
					if (THUNDER_SHOWER_GROUPS - 1 == j) {
						if (mIDrawCallBacks != null) {
							mIDrawCallBacks.refresh(fraction);
						}
					}
				}
			};
			mAnimThunderShowers[j].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[j]);
			mAnimThunderShowers[j].setPosXAnimatorAlgorithm(mPosXAlgorithm[j]);
			mAnimThunderShowers[j].setPosYAnimatorAlgorithm(mPosYAlgorithm[j]);
			mAnimThunderShowers[j].setTimeInterpolator(mTimeInterpolator[j]);
		}
		prepareAnimatorGroup();
	}
	private void initResources(Context context) {
		mRes = context.getResources();
		mDrawableLeftThunder = mRes.getDrawable(R.drawable.anim_thunder_left);
		mDrawableRightThunder = mRes.getDrawable(R.drawable.anim_thunder_right);
		mBackgroundCloudARadius = mRes.getDimension(R.dimen.thunder_shower_bk_cloud_a_radius);
		mBackgroundCloudBRadius = mRes.getDimension(R.dimen.thunder_shower_bk_cloud_b_radius);
		mLeftThunderARadius = mRes.getDimension(R.dimen.thunder_shower_left_thunder_a_radius);
		mLeftThunderBRadius = mRes.getDimension(R.dimen.thunder_shower_left_thunder_b_radius);
		mRightThunderARadius = mRes.getDimension(R.dimen.thunder_shower_right_thunder_a_radius);
		mRightThunderBRadius = mRes.getDimension(R.dimen.thunder_shower_right_thunder_b_radius);

		mThunderShowerLeftViewWidth = mRes.getDimension(R.dimen.thunder_shower_left_thunder_view_width);
		mThunderShowerLeftViewHeight = mRes.getDimension(R.dimen.thunder_shower_left_thunder_view_height);
		mThunderShowerRightViewWidth = mRes.getDimension(R.dimen.thunder_shower_right_thunder_view_width);
		mThunderShowerRightViewHeight = mRes.getDimension(R.dimen.thunder_shower_right_thunder_view_height);
	}

	public void setIDrawCallBacks(IDrawCallBacks drawCallbacks) {
		mIDrawCallBacks = drawCallbacks;
	}

	/**
	 * Maps a group to its views: group 0 drives both dark-cloud views, groups 1 to 5 drive views 2
	 * to 6, and group 6 falls through to the rain view. The shared ImageViewInfo is overwritten on
	 * every call, so a listener has to read it inside refresh.
	 */
	private void setImageViewInfo(AnimatorObjectAttr animatorObjectAttr, int index) {
		ImageViewInfo imageViewInfo = ImageViewInfo.getInstance();
		imageViewInfo.setAttrs(animatorObjectAttr);
		if (0 == index) {
			imageViewInfo.setImageViews(mThunderShowers[0], mThunderShowers[1]);
		} else if (1 == index) {
			imageViewInfo.setImageViews(mThunderShowers[IMAGE_LEFT_THUNDER]);
		} else if (2 == index) {
			imageViewInfo.setImageViews(mThunderShowers[IMAGE_RIGHT_THUNDER]);
		} else if (3 == index) {
			imageViewInfo.setImageViews(mThunderShowers[4]);
		} else if (4 == index) {
			imageViewInfo.setImageViews(mThunderShowers[5]);
		} else if (5 == index) {
			imageViewInfo.setImageViews(mThunderShowers[6]);
		} else {
			imageViewInfo.setImageViews(mThunderShowers[7]);
		}
		if (mIDrawCallBacks != null) {
			mIDrawCallBacks.refresh(imageViewInfo);
		}
	}
	/**
	 * Each play(i).with(i + 1) link ties neighbouring animators together. The chain makes all
	 * seven start at once when the set starts.
	 */
	private void prepareAnimatorGroup() {
		mAnimatorGroup.play(mAnimThunderShowers[0]).with(mAnimThunderShowers[1]);
		mAnimatorGroup.play(mAnimThunderShowers[1]).with(mAnimThunderShowers[2]);
		mAnimatorGroup.play(mAnimThunderShowers[2]).with(mAnimThunderShowers[3]);
		mAnimatorGroup.play(mAnimThunderShowers[3]).with(mAnimThunderShowers[4]);
		mAnimatorGroup.play(mAnimThunderShowers[4]).with(mAnimThunderShowers[5]);
		mAnimatorGroup.play(mAnimThunderShowers[5]).with(mAnimThunderShowers[6]);
	}
	
	/**
	 * Gives the listener the view size for each thunder drawable, keyed by the drawable instances
	 * that the alpha algorithms place in the thunder views. Does nothing while no listener is set.
	 */
	public void createHashMap() {
		if (mIDrawCallBacks != null) {
			HashMap<Drawable, ThunderShowerView.Dimension> hashMap = new HashMap<Drawable, ThunderShowerView.Dimension>();
			ThunderShowerView.Dimension[] dimension = {
				new ThunderShowerView.Dimension(),
				new ThunderShowerView.Dimension()
			};
			dimension[0].width = mThunderShowerLeftViewWidth;
			dimension[0].height = mThunderShowerLeftViewHeight;
			dimension[1].width = mThunderShowerRightViewWidth;
			dimension[1].height = mThunderShowerRightViewHeight;
			hashMap.put(mDrawableLeftThunder, dimension[0]);
			hashMap.put(mDrawableRightThunder, dimension[1]);
			mIDrawCallBacks.createHashMap(hashMap);
		}
	}

	/**
	 * Starts the seven animators together through the set.
	 */
	private void start() {
		mAnimatorGroup.start();
	}
	/**
	 * AnimatorSet.end() jumps the animators to their end state instead of leaving them frozen
	 * mid-frame.
	 */
	private void end() {
		mAnimatorGroup.end();
	}

	@Override
	public void startFadeInAnimation() {
		
	}

	@Override
	public void startFadeOutAnimation() {
		
	}

	@Override
	public void stopAnimation() {
		end();
	}

	@Override
	public void startAnimation() {
		// Logs only when DEBUG is true.
		printLog("startAnimation");
		start();
	}	
	/**
	 * Writes to the log only when DEBUG is true.
	 */
	private void printLog(String value) {
		if (DEBUG) {
			Log.i(TAG, value);
		}
	}
	/**
	 * A single holder shared by every instance, created lazily under a lock. It carries the
	 * current group's attrs and views to the listener. The setters store the references they are
	 * given.
	 */
	public static final class ImageViewInfo {
		private static ImageViewInfo imageViewInfo = null;
		private static final Object lock = new Object();
		private AnimatorObjectAttr attrs;
		private ImageView[] imageViews;

		private ImageViewInfo() {
			
		}
		public static ImageViewInfo getInstance() {
			if (imageViewInfo == null) {
				synchronized (lock) {
					if (imageViewInfo == null) {
						imageViewInfo = new ImageViewInfo();
					}
				}
			}
			return imageViewInfo;
		}
		
		public synchronized AnimatorObjectAttr getAttrs() {
			return attrs;
		}

		public synchronized void setAttrs(AnimatorObjectAttr attrs) {
			this.attrs = attrs;
		}

		public synchronized ImageView[] getImageViews() {
			return imageViews;
		}

		/**
		 * Varargs, so one or two views can be passed. The varargs array itself is stored.
		 */
		public synchronized void setImageViews(ImageView... imageViews) {
			this.imageViews = imageViews;
		}
		
		public synchronized void setAll(AnimatorObjectAttr attrs, ImageView... imageViews) {
			setAttrs(attrs);
			setImageViews(imageViews);
		}
		
		/**
		 * Returns the same shared instance, not a snapshot.
		 */
		public synchronized ImageViewInfo getAll() {
			return this;
		}
	}

	/**
	 * Draw listener. The first refresh receives each group's attrs and views, the second receives
	 * the last group's fraction, and createHashMap receives the drawable sizes.
	 */
	public interface IDrawCallBacks {
		void refresh(ImageViewInfo imageViewInfo);
		void refresh(float currentTime);
		void createHashMap(HashMap<Drawable, ThunderShowerView.Dimension> hashMap);
	}
}
