/*
 * Animates five views from the inflated layout (a dark cloud, rain, and bottom, middle and top
 * clouds) by building one AnimatorEntity per view from matching entries in the per-index arrays
 * and playing all five together in an AnimatorSet that startAnimation starts and stopAnimation
 * ends. The dark cloud's X and Y algorithms trace an ellipse and store the result in shared
 * fields, which the other four entities read. This makes the rain and bottom cloud ride along with
 * it, while the middle and top clouds add their own elliptical offset. Each frame, every entity
 * publishes its attributes and view through the ImageViewInfo singleton to IDrawCallBacks, and the
 * rain entity also reports its ratio.
 */
package com.oppo.widget.smallweather.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.util.FloatMath;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animator.AnimatorEntity;

public class LightRainDropAnimationLogic extends AnimBaseView{

//-----------------------private static final--------------------------
	
	private static final boolean DEBUG = false;
	private static final String TAG = "LightRainDropAnimationLogic";
	
	/**
	 * Index of the rain view in LIGHT_RAINDROP_IDS; only the entity at this index forwards its
	 * ratio through refresh(float).
	 */
	private static final int LIGHT_RAINDROP_VIEW_ID = 1;
	
	/**
	 * Every per-view array in this class is indexed 0 to 4 in the order of LIGHT_RAINDROP_IDS, so
	 * their lengths must stay equal to this value.
	 */
	private static final int LIGHT_RAINDROP_CAPACITY = 5;
	private static final int LIGHT_RAINDROP_GROUPS = LIGHT_RAINDROP_CAPACITY;

	private static final float PI = (float) Math.PI;
	
	/**
	 * Order fixes each index: 0 dark cloud, 1 rain, 2 bottom cloud, 3 middle cloud, 4 top cloud,
	 * matching the comment labels in the algorithm arrays.
	 */
	private static final int[] LIGHT_RAINDROP_IDS = {
				R.id.clouds_cloud_dark,
				R.id.light_rain_rain,
				R.id.clouds_cloud_bottom,
				R.id.clouds_cloud_middle, 
				R.id.clouds_cloud_top, 
		};
	
	/**
	 * Per-view duration in milliseconds, handed to each AnimatorEntity constructor.
	 */
	private static final long[] DURATIONS = {
		2500,
		2500,
		2500,
		2500,
		2500,
	};
	
//-----------------------private variable--------------------------
	
	private RainDropSelector mRainDropSelector = RainDropSelector.LIGHT_RAIN;
	
	private Resources mRes = null;
	
	/**
	 * Latest dark-cloud offset, written by index 0's algorithms and read by indices 1 to 4 so they
	 * follow it.
	 */
	private float mBackgroundCloudPosX = 0.0f;
	private float mBackgroundCloudPosY = 0.0f;
	
	/**
	 * Horizontal (A) and vertical (B) semi-axes of the dark cloud's ellipse, loaded in
	 * initResources.
	 */
	private float mBackgroundCloudARadius = 0.0f;
	private float mBackgroundCloudBRadius = 0.0f;
	
	private float mMiddleCloudARadius = 0.0f;
	private float mMiddleCloudBRadius = 0.0f;
	
	private float mTopCloudARadius = 0.0f;
	private float mTopCloudBRadius = 0.0f;
	
	/**
	 * One shared attribute object is passed as both start and end position to every entity.
	 */
	private final AnimatorEntity.AnimatorObjectAttr mPlaceHolder = new AnimatorEntity.AnimatorObjectAttr();
	
	/**
	 * Only the dark cloud gets an alpha algorithm; the other slots are null.
	 */
	private final AnimatorEntity.AnimatorEntityAlgorithm[] mAlphaAlgorithm = new AnimatorEntity.AnimatorEntityAlgorithm[] {
		
		//Background Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {
			
			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr PosA,
									AnimatorEntity.AnimatorObjectAttr PosB) {
				// Ratios above 1 are clamped, so alpha equals the ratio, e.g. 1.2 becomes 1.0;
				// values below 0 pass through unchanged.
				if(Float.compare(ratio, 1.0f) > 0) {
					ratio = 1.0f;
				} 
				return ratio;
			}
		},
		
		//Rain drop reached on background clouds
		null,
		
		//Bottom Cloud
		null,
		
		//Middle Cloud
		null,
		
		//Top Cloud
		null,
	};
	
	private final AnimatorEntity.AnimatorEntityAlgorithm[] mPosXAlgorithm = new AnimatorEntity.AnimatorEntityAlgorithm[] {
		
		//Background Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {

			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
									AnimatorEntity.AnimatorObjectAttr posB) {
				// X = a(1 - cos 2πr) gives 0 at r=0, 2a at r=0.5 and 0 again at r=1, so the cloud
				// leaves and returns to its start; the value is stored for the followers.
				mBackgroundCloudPosX = mBackgroundCloudARadius * (1.0f - FloatMath.cos(2 * PI * ratio));
				return mBackgroundCloudPosX;
			}
		},
		
		//Rain drop reached on background cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {

			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
									AnimatorEntity.AnimatorObjectAttr posB) {
				return mBackgroundCloudPosX;
			}
		},
		
		//Bottom Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {
			
			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
									AnimatorEntity.AnimatorObjectAttr posB) {
				return mBackgroundCloudPosX;
			}
		},
		
		//Middle Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {
			
			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
									AnimatorEntity.AnimatorObjectAttr posB) {
				// Offset m(cos 2πr - 1) runs from 0 to -2m at r=0.5, the horizontal mirror of the
				// dark cloud's path, added on top of the dark cloud's position.
				return mBackgroundCloudPosX + mMiddleCloudARadius * (FloatMath.cos(2 * PI * ratio) - 1.0f);
			}
		},
		
		//Top Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {
			
			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
									AnimatorEntity.AnimatorObjectAttr posB) {
				// Same horizontal mirror as the middle cloud, but with the top cloud's own radius.
				return  mBackgroundCloudPosX + mTopCloudARadius * (FloatMath.cos(2 * PI * ratio) - 1.0f);
			}
		},
	};
	
	private final AnimatorEntity.AnimatorEntityAlgorithm[] mPosYAlgorithm = new AnimatorEntity.AnimatorEntityAlgorithm[] {
		
		//Background Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {

			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
						AnimatorEntity.AnimatorObjectAttr posB) {
				// Y = -b sin 2πr is negative for r in 0 to 0.5 and positive after; together with
				// the X formula this traces an ellipse through the start point, stored for the
				// followers.
				mBackgroundCloudPosY = - mBackgroundCloudBRadius * FloatMath.sin(2 * PI * ratio);
				return mBackgroundCloudPosY;
			} 
		},
		
		//Rain drop reached on background cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {

			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
									AnimatorEntity.AnimatorObjectAttr posB) {
				return mBackgroundCloudPosY;
			}
		},
		
		//Bottom Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {
			
			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
						AnimatorEntity.AnimatorObjectAttr posB) {
				return  mBackgroundCloudPosY;
			}
		},
		
		//Middle Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {
			
			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
						AnimatorEntity.AnimatorObjectAttr posB) {
				// Plus sign here makes the middle cloud's vertical offset opposite to the dark
				// cloud's, so its relative path is mirrored on both axes.
				return  mBackgroundCloudPosY + mMiddleCloudBRadius * FloatMath.sin(2 * PI * ratio) ;
			}
		},
		
		//Top Cloud
		new AnimatorEntity.AnimatorEntityAlgorithm() {
			
			@Override
			public float getNextVal(float ratio, AnimatorEntity.AnimatorObjectAttr posA,
						AnimatorEntity.AnimatorObjectAttr posB) {
				// Minus sign keeps the top cloud's vertical offset in step with the dark cloud's,
				// so only its horizontal motion is mirrored.
				return  mBackgroundCloudPosY - mTopCloudBRadius * FloatMath.sin(2 * PI * ratio) ;
			}
		},
	};
	
	private final TimeInterpolator[] mTimeInterpolator = new TimeInterpolator[] {
		new AccelerateDecelerateInterpolator(),
		new AccelerateDecelerateInterpolator(),
		new AccelerateDecelerateInterpolator(),
		new AccelerateDecelerateInterpolator(),
		new AccelerateDecelerateInterpolator(),
	};
	
	private final ImageView[] mLightRainDrops = new ImageView[LIGHT_RAINDROP_CAPACITY];
	
	private final AnimatorEntity[] mAnimLightRainDrops = new AnimatorEntity[LIGHT_RAINDROP_CAPACITY];
	private final AnimatorSet mAnimatorGroup = new AnimatorSet();
	
	/**
	 * May be null; every use below checks it first.
	 */
	private IDrawCallBacks mIDrawCallBacks = null;
	
//-----------------------interface----------------------------

	public static final class ImageViewInfo {
		private AnimatorEntity.AnimatorObjectAttr attrs;
		private ImageView[] imageViews;
		
		private ImageViewInfo() {}
		
		private static final Object lock = new Object();
		private static ImageViewInfo imageViewInfo = null;
		public static ImageViewInfo getInstance() {
			if(imageViewInfo == null) {
				synchronized(lock) {
					if(imageViewInfo == null) {
						imageViewInfo = new ImageViewInfo();
					}
				}
			} 
			return imageViewInfo;
		}
		
		public synchronized final AnimatorEntity.AnimatorObjectAttr getAttrs() {
			return attrs;
		}

		public synchronized void setAttrs(AnimatorEntity.AnimatorObjectAttr attrs) {
			this.attrs = attrs;
		}

		public synchronized final ImageView[] getImageViews() {
			return imageViews;
		}

		public synchronized void setImageViews(ImageView... imageViews) {
			this.imageViews = imageViews;
		}
		
		public synchronized void setAll(AnimatorEntity.AnimatorObjectAttr attrs, ImageView... imageViews) {
			setAttrs(attrs);
			setImageViews(imageViews);
		}
		
		/**
		 * Returns this same shared instance, not a snapshot.
		 */
		public synchronized ImageViewInfo getAll() {
			return this;
		}
	}
	
	/**
	 * refresh(ImageViewInfo) is called for each view on every frame, refresh(float) only for the
	 * rain view, and selectorDensity once when the callback is set.
	 */
	public static interface IDrawCallBacks {
		void refresh(float ratio);
		void refresh(ImageViewInfo imageViewInfo);
		void selectorDensity(RainDropSelector rainDropSelector);
	} 
	
	public static enum RainDropSelector {
		LIGHT_RAIN,
		HEAVY_RAIN,
	}
	
//-----------------------constructor--------------------------
	
	public LightRainDropAnimationLogic(Context context, RainDropSelector rainDropSelector) {
		this(context, R.layout.anim_light_rain, rainDropSelector);
	}
	
	public LightRainDropAnimationLogic(Context context, int layoutId, RainDropSelector rainDropSelector) {
		super(context, layoutId);
		mRainDropSelector = rainDropSelector;
		init(context);
	}
	
//-----------------------initialization methods-----------------
	
	private void init(Context context) {
		initResources(context);
		for(int i = 0; i < LIGHT_RAINDROP_GROUPS; i++) {
			mLightRainDrops[i] = (ImageView) findViewById(LIGHT_RAINDROP_IDS[i]);
		}
		
		for(int i = 0; i < LIGHT_RAINDROP_GROUPS; i++) {
			// Final copy of the loop index so the anonymous subclass can capture it.
			final int j = i;
			// On each frame the entity hands its attributes and its view index j to
			// setImageViewInfo.
			mAnimLightRainDrops[i] = new AnimatorEntity(DURATIONS[i], mPlaceHolder, mPlaceHolder) {
				@Override
				public void setAnimatedValue(float ratio, AnimatorEntity.AnimatorObjectAttr posA) {
					setImageViewInfo(posA, j);
					if(LIGHT_RAINDROP_VIEW_ID == j && null != mIDrawCallBacks) {
						mIDrawCallBacks.refresh(ratio);
					}
				}
			};
			mAnimLightRainDrops[i].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[i]);
			mAnimLightRainDrops[i].setPosXAnimatorAlgorithm(mPosXAlgorithm[i]);
			mAnimLightRainDrops[i].setPosYAnimatorAlgorithm(mPosYAlgorithm[i]);
			mAnimLightRainDrops[i].setTimeInterpolator(mTimeInterpolator[i]);
		}
		
		// The group is assembled once here; start and end reuse it.
		prepareAnimatorGroup();
	}
	
	private void initResources(Context context) {
		mRes = context.getResources();
		
		// getDimension returns the size converted to pixels as a float.
		mBackgroundCloudARadius = 
				mRes.getDimension(R.dimen.light_rain_clouds_cloud_dark_a_radius);
		mBackgroundCloudBRadius = 
				mRes.getDimension(R.dimen.light_rain_clouds_cloud_dark_b_radius);
		
		mMiddleCloudARadius = 
				mRes.getDimension(R.dimen.light_rain_clouds_cloud_middle_a_radius);
		mMiddleCloudBRadius = 
				mRes.getDimension(R.dimen.light_rain_clouds_cloud_middle_b_radius);
		
		mTopCloudARadius = 
				mRes.getDimension(R.dimen.light_rain_clouds_cloud_cloud_top_a_radius);
		mTopCloudBRadius = 
				mRes.getDimension(R.dimen.light_rain_clouds_cloud_cloud_top_b_radius);
	}
	
	/**
	 * A newly set callback immediately receives the rain density chosen at construction; passing
	 * null detaches callbacks.
	 */
	public void setIDrawCallBacks(IDrawCallBacks drawCallbacks) {
		mIDrawCallBacks = drawCallbacks;
		if(null != mIDrawCallBacks) {
			mIDrawCallBacks.selectorDensity(mRainDropSelector);
		}
	}
	
	private void setImageViewInfo(AnimatorEntity.AnimatorObjectAttr attrs, int i) {
		ImageViewInfo imageViewInfo = ImageViewInfo.getInstance();
		imageViewInfo.setAttrs(attrs);
		// Indices 0 to 3 map to their own view; any other value falls through to view 4.
		if(0 == i) {
			imageViewInfo.setImageViews(mLightRainDrops[0]);
		} else if(1 == i) {
			imageViewInfo.setImageViews(mLightRainDrops[1]);
		} else if(2 == i) {
			imageViewInfo.setImageViews(mLightRainDrops[2]);
		} else if(3 == i) {
			imageViewInfo.setImageViews(mLightRainDrops[3]);
		} else {
			imageViewInfo.setImageViews(mLightRainDrops[4]);
		}	
		if(null != mIDrawCallBacks) {
			mIDrawCallBacks.refresh(imageViewInfo);
		}
	}
	
	//use it to start or stop animation
	private void prepareAnimatorGroup() {
		// All five entities begin at the same moment.
		mAnimatorGroup.playTogether(
				mAnimLightRainDrops[0],
				mAnimLightRainDrops[1], 
				mAnimLightRainDrops[2], 
				mAnimLightRainDrops[3], 
				mAnimLightRainDrops[4] 
		);	
	}
	
	private void start() {
		mAnimatorGroup.start();
	}
	
	/**
	 * AnimatorSet.end jumps each child to its final value rather than freezing it.
	 */
	private void end() {
		mAnimatorGroup.end();
	}
	
	private void printLog(String str) {
		if(DEBUG) {
			Log.d(TAG, str);
		}
	}

	/**
	 * Fading is not used by this view; both fade hooks do nothing.
	 */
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
		printLog("startAnimation");
		start();
	}
}
