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
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorEntityAlgorithm;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorObjectAttr;

public class SmallSnowFlakeAnimationLogic extends AnimBaseView {

	/**
	 * Debug flags, should be set to 'false' before release version
	 */
    private final static boolean DEBUG = false;
    private static final String TAG = SmallSnowFlakeAnimationLogic.class.getSimpleName();
    
    private static final float PI = (float)Math.PI;
    
    public enum SnowFlakeSelector {
    	SMALL_SNOW,	// 小雪
    	BIG_SNOW,	// 大雪
    }
    
    /**
     * small snow flake view ids
     */
	private static final int[] SMALL_SNOWFLAKE_IDS = new int[] {
		R.id.clouds_cloud_big,			// the bottom cloud
		R.id.light_snow_snow,			// the snow flake which under bottom cloud
		R.id.clouds_cloud_medium,		// the middle cloud
		R.id.clouds_cloud_small,		// the top cloud
	};
	/**
	 * animation durations in milliseconds
	 */
	private static final long[] DURATIONS = new long[] {
		2500,
		2500,
		2500,
		2500,
	};
	
	private SnowFlakeSelector mSnowFlakeSelector = SnowFlakeSelector.SMALL_SNOW;
	private Resources mRes = null;
	/**
	 * the bottom cloud's position on x axis
	 */
	private float mBottomCloudPosX = 0;
	/**
	 * the bottom cloud's position on y axis
	 */
	private float mBottomCloudPosY = 0;
	/**
	 * structure parameter(a)
	 */
	private float mBottomCloudARadius = 0;
	/**
	 * structure parameter(b)
	 */
	private float mBottomCloudBRadius = 0;
	/**
	 * structure parameter(a)
	 */
	private float mMiddleCloudARadius = 0;
	/**
	 * structure parameter(b)
	 */
	private float mMiddleCloudBRadius = 0;
	/**
	 * structure parameter(a)
	 */
	private float mTopCloudARadius = 0;
	/**
	 * structure parameter(b)
	 */
	private float mTopCloudBRadius = 0;
	
    /**
     * Place holder, the name is self explained
     */
    private final AnimatorObjectAttr mPlaceHolder = new AnimatorObjectAttr();
    /*
     * the Alpha animator algorithm of each part
     * [index] indicate the position of each part
     */
	private final AnimatorEntityAlgorithm[] mAlphaAlgorithm = new AnimatorEntityAlgorithm[] {
		null, null, null, null};	
    /*
     * the Pos X animator algorithm of each part
     * [index] indicate the position of each part
     */
	private final AnimatorEntityAlgorithm[] mPosXAlgorithm = new AnimatorEntityAlgorithm[] {
		// the algorithm of the bottom cloud's position on X axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				/**
				 * the function:
				 * x = a * (1 - cos(2PI * t))
				 *     t --> fraction between the start to the end (0~1)
				 *     a --> mBottomCloudARadius
				 */
				// point x
				mBottomCloudPosX = mBottomCloudARadius * (1 - FloatMath.cos(2 * PI * fraction));
				return mBottomCloudPosX;
			} 
		},
		// the algorithm of the snow flake's position on X axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				// the point x of the snow flake is saved before, used again directly
				return mBottomCloudPosX;
			} 
		},
		// the algorithm of the middle cloud's position on X axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				/**
				 * the function:
				 * x = x0 + a * (cos(2PI * t) - 1)
				 *     t --> fraction between the start to the end (0~1)
				 *     x0 --> the bottom cloud's position on x axis
				 *     a --> mMiddleCloudARadius
				 */
				// point x
				return mBottomCloudPosX + mMiddleCloudARadius * (FloatMath.cos(2 * PI * fraction) - 1);
			} 
		},
		// the algorithm of the top cloud's position on X axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				/**
				 * the function:
				 * x = x0 + a * (cos(2PI * t) - 1)
				 *     t --> fraction between the start to the end (0~1)
				 *     x0 --> the bottom cloud's position on x axis
				 *     a --> mTopCloudARadius
				 */
				// point x
				return mBottomCloudPosX + mTopCloudARadius * (FloatMath.cos(2 * PI * fraction) - 1);
			} 
		},
	};
    /*
     * the Pos Y animator algorithm of each part
     * [index] indicate the position of each part
     */
	private final AnimatorEntityAlgorithm[] mPosYAlgorithm = new AnimatorEntityAlgorithm[] {
		// the algorithm of the bottom cloud's position on Y axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				/**
				 * the function:
				 * y = - b * sin(2PI * frac)
				 *   frac --> fraction between the start to the end (0~1)
				 *   b --> mBottomCloudBRadius
				 */
				mBottomCloudPosY = -mBottomCloudBRadius * FloatMath.sin(2 * PI * fraction);
				return mBottomCloudPosY;
			} 
		},
		// the algorithm of the snow flake's position on Y axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				// the point y of the snow flake is saved before, used again directly
				return mBottomCloudPosY;
			} 
		},
		// the algorithm of the middle cloud's position on Y axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				/**
				 * the function:
				 * y = y0 + b * sin(2PI * frac)
				 *   frac --> fraction between the start to the end (0~1)
				 *   y0 --> the bottom cloud's position on y axis
				 *   b --> mMiddleCloudBRadius
				 */
				return mBottomCloudPosY + mMiddleCloudBRadius * FloatMath.sin(2 * PI * fraction);
			} 
		},
		// the algorithm of the top cloud's position on Y axis
		new AnimatorEntityAlgorithm() {
			@Override
			public float getNextVal(float fraction, AnimatorObjectAttr start, AnimatorObjectAttr end) {
				/**
				 * the function:
				 * y = y0 - b * sin(2PI * frac)
				 *   frac --> fraction between the start to the end (0~1)
				 *   y0 --> the bottom cloud's position on y axis
				 *   b --> mTopCloudBRadius
				 */
				return mBottomCloudPosY - mTopCloudBRadius * FloatMath.sin(2 * PI * fraction);
			} 
		},
	};
    private final TimeInterpolator[] mTimeInterpolator = new TimeInterpolator[] {
    	new AccelerateDecelerateInterpolator(),
    	new AccelerateDecelerateInterpolator(),
    	new AccelerateDecelerateInterpolator(),
    	new AccelerateDecelerateInterpolator(),
    };
	
    private static final int SMALL_SNOW_FLAKE_GROUPS = 4;
    
    private final ImageView mLightSnowFlakes[] = new ImageView[SMALL_SNOW_FLAKE_GROUPS];
    /*
     * animator entity that is responsible for each snow cloud or snow flake
     */
    private final AnimatorEntity mAnimLightSnowFlakes[] = new AnimatorEntity[SMALL_SNOW_FLAKE_GROUPS];
    /*
     * animator set which is responsible for all the animation of snow clouds and the snow flakes
     */
    private final AnimatorSet mAnimatorGroup = new AnimatorSet();
    /*
     * refresh animators callback interface(id)
     */
    private IDrawCallBacks mIDrawCallBacks = null;

    /*
     * the ID of the animator that will provide the callback information
     */
    private static final int SMALL_SNOWFLAKE_VIEW_ID = 0;
    
    private static final int SMALL_SNOW_FLAKE_CAPACITY = SmallSnowFlakeAnimationLogic.SMALL_SNOW_FLAKE_GROUPS;

    public SmallSnowFlakeAnimationLogic(Context context, SnowFlakeSelector selector) {
    	this(context, R.layout.anim_light_snow, selector);
    }
    
    public SmallSnowFlakeAnimationLogic(Context context, int layoutResId, SnowFlakeSelector selector) {
        super(context, layoutResId);
        this.mSnowFlakeSelector = selector;
        init(context);
    }
    
    private void init(Context context) {
    	initResources(context);
    	
        for (int i=0; i<SMALL_SNOWFLAKE_IDS.length; i++) {
        	mLightSnowFlakes[i] = (ImageView) findViewById(SMALL_SNOWFLAKE_IDS[i]);
        }
        
        for (int i=0; i<mAnimLightSnowFlakes.length; i++) {
        	final int flag = i;
            mAnimLightSnowFlakes[i] = new AnimatorEntity(DURATIONS[i], mPlaceHolder, mPlaceHolder) {
                @Override
                public void setAnimatedValue(float fraction, AnimatorObjectAttr value) {
                    setImageViewInfo(value, flag);
                    if (flag == SMALL_SNOWFLAKE_VIEW_ID && null != mIDrawCallBacks) {
                    	mIDrawCallBacks.refresh(fraction);
                    }
                }
            };
            mAnimLightSnowFlakes[i].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[i]);
            mAnimLightSnowFlakes[i].setPosXAnimatorAlgorithm(mPosXAlgorithm[i]);
            mAnimLightSnowFlakes[i].setPosYAnimatorAlgorithm(mPosYAlgorithm[i]);
            mAnimLightSnowFlakes[i].setTimeInterpolator(mTimeInterpolator[i]);
        }
        
        prepareAnimatorGroup();
    }
    
    private void initResources(Context context) {
    	mRes = context.getResources();
    	
    	// the structure parameters of each cloud

		mBottomCloudARadius = mRes.getDimension(R.dimen.light_snow_clouds_cloud_bottom_a_radius);
		mBottomCloudBRadius = mRes.getDimension(R.dimen.light_snow_clouds_cloud_bottom_b_radius);
		mMiddleCloudARadius = mRes.getDimension(R.dimen.light_snow_clouds_cloud_middle_a_radius);
		mMiddleCloudBRadius = mRes.getDimension(R.dimen.light_snow_clouds_cloud_middle_b_radius);
		mTopCloudARadius = mRes.getDimension(R.dimen.light_snow_clouds_cloud_cloud_top_a_radius);
		mTopCloudBRadius = mRes.getDimension(R.dimen.light_snow_clouds_cloud_cloud_top_b_radius);
    }
    
    /**
     * refresh mIDrawCallBacks
     * @param iDrawCallBacks
     */
    public void setIDrawCallBacks(IDrawCallBacks iDrawCallBacks) {
    	this.mIDrawCallBacks = iDrawCallBacks;
    	if (null != mIDrawCallBacks) {
    		mIDrawCallBacks.selectorDensity(mSnowFlakeSelector);
    	}
    }
    
    private void setImageViewInfo(AnimatorObjectAttr attrs, int flag) {
    	ImageViewInfo imageViewInfo = ImageViewInfo.getInstance();
    	imageViewInfo.setAttrs(attrs);
    	if (0 == flag) {
    		imageViewInfo.setImageViews(mLightSnowFlakes[0]);
    	} else if (1 == flag) {
    		imageViewInfo.setImageViews(mLightSnowFlakes[1]);
    	} else if (2 == flag) {
    		imageViewInfo.setImageViews(mLightSnowFlakes[2]);
    	} else {
    		imageViewInfo.setImageViews(mLightSnowFlakes[3]);
    	}
        
        if (null != mIDrawCallBacks) {
        	mIDrawCallBacks.refresh(imageViewInfo);
        }
    }
    
    /**
     * animator set which is responsible for all the animation of snow clouds and snow
     */
    private void prepareAnimatorGroup() {
        mAnimatorGroup.playTogether(
        		mAnimLightSnowFlakes[0],
        		mAnimLightSnowFlakes[1],
        		mAnimLightSnowFlakes[2],
        		mAnimLightSnowFlakes[3]);
    }
    
    private void start() {
        mAnimatorGroup.start();
    }

    private void end() {
        mAnimatorGroup.end();
    }
	
	public static final class ImageViewInfo {
        private static final Object lock = new Object();
		private static ImageViewInfo imageViewInfo = null; 
		
		private ImageView[] imageViews;
		private AnimatorObjectAttr attrs;
		
		private ImageViewInfo() {}
		
		public static ImageViewInfo getInstance() {
			if (null == imageViewInfo) {
				synchronized (lock) {
					if (null == imageViewInfo) {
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
		
		public synchronized void setImageViews(ImageView ... imageViews) {
			this.imageViews = imageViews;
		}
		
		public synchronized void setAll(AnimatorObjectAttr attrs, ImageView ... imageViews) {
			setAttrs(attrs);
			setImageViews(imageViews);;
		}
		
		public synchronized ImageViewInfo getAll() {
			return this;
		}
		
	}
	
	/**
	 * callback interface where refresh each cloud and snow flake
	 *
	 */
	public interface IDrawCallBacks {
		/*
		 * refresh a cloud or snow flake
		 * @param imageViewInfo: where refresh snow flakes and cloud
		 */
		void refresh(ImageViewInfo imageViewInfo);
		/*
		 * select the snow flake density
		 * @param selector: small snow flake or big snow flake
		 */
		void selectorDensity(SnowFlakeSelector selector);
		/*
		 * refresh background bitmap
		 * @param fraction: the animation process: 0~1
		 * as for the small snow flake
		 */
		void refresh(float fraction);
	}

	@Override
	public void startAnimation() {
		printLog("startAnimation");
    	start();
    }

	@Override
	public void stopAnimation() {
		end();
    }

	@Override
	public void startFadeInAnimation() {
		
	}

	@Override
	public void startFadeOutAnimation() {
		
	}

	private void printLog(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
        }
	}
	
}
