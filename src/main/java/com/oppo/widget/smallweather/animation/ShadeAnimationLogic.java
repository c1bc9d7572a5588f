/*
 * Animates five cloud-shade image views with five 3000 ms animators that play together. Each shade
 * index, in SHADE_IDS order, takes its alpha, X, Y, scale and time-interpolator entries from
 * parallel arrays, where null leaves that property without an algorithm. On every update, the
 * shade's computed attributes and its view are written into the shared ImageViewInfo singleton and
 * handed to the registered IDrawCallBacks, which applies them. The path radii come from dimension
 * resources read during construction, and the left cloud's X and Y algorithms share one mode flag.
 */
package com.oppo.widget.smallweather.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.util.FloatMath;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animator.AnimatorEntity;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorEntityAlgorithm;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorObjectAttr;

public class ShadeAnimationLogic extends AnimBaseView {
    private static final String TAG = "ShadeAnimationLogic";
    private static final boolean DEBUG = false;

    // This view include 5 cloud shade.
    private static final int SHADE_CAPACITY = 5;
    // The width in half of the left cloud has been offset, the animation switch
    // from horizontal motion to vertical motion.
    private static final float SHADE_CLOUD_LEFT_THRESHOLD = 0.5f;

    // Shade view IDs.
    private static final int[] SHADE_IDS = {
        R.id.shade_cloud_dark,
        R.id.shade_cloud_bottom,
        R.id.shade_cloud_middle,
        R.id.shade_cloud_left,
        R.id.shade_cloud_right,
    };
    // Shades animation duration.
    private static final long[] DURATIONS = {
        3000,
        3000,
        3000,
        3000,
        3000,
    };

    // 3.1415927
    private static final float PI = (float) Math.PI;
    // SHADE_GROUPS must equal the number of shade views.
    private static final int SHADE_GROUPS = 5;

    /**
     * Semi-axes of the elliptical paths, loaded in initResources; the A values scale X offsets and
     * the B values scale Y offsets.
     */
    private float mShadeCloudBottomARadius = 0;
    private float mShadeCloudBottomBRadius = 0;
    private float mShadeCloudMiddleARadius = 0;
    private float mShadeCloudMiddleBRadius = 0;
    private float mShadeCloudLeftARadius = 0;
    private float mShadeCloudLeftBRadius = 0;
    /**
     * Horizontal distance the left cloud slides during its linear first half, before the flag
     * turns on.
     */
    private float mShadeCloudLeftTranslation = 0;
    // mShadeCloudLeftSwitch is used to switch SHADECLOUDLEFT horizontal movement to vertical motion.
    private boolean mShadeCloudLeftSwitch = false;

    private Resources mRes = null;

    /**
     * Passed as both start and end value to every animator; the algorithms here compute only from
     * t and the radii, ignoring those arguments.
     */
    private final AnimatorObjectAttr mPlaceHolder = new AnimatorObjectAttr();
    /**
     * Alpha per shade: below 1, t is returned as is, and at or above 1 the result is held at 1, so
     * shades 1 and 2 fade in from 0 to 1; shade 4 returns t with no cap.
     */
    private final AnimatorEntityAlgorithm[] mAlphaAlgorithm = {
        null,
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                if (t < 1.0f) {
                    return t;
                }
                return 1;
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                if (t < 1.0f) {
                    return t;
                }
                return 1;
            }
        },
        null,
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return t;
            }
        },
    };
    /**
     * X offset per shade. Shade 1 uses -A·cos(0.5πt), so t=0 gives -A and t=1 gives 0; with its Y
     * function it traces a quarter ellipse from (-A, B) into (0, 0), and shade 2 mirrors it from
     * (+A, B).
     */
    private final AnimatorEntityAlgorithm[] mPosXAlgorithm = {
        null,
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return -mShadeCloudBottomARadius * FloatMath.cos(0.5f * PI * t);
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return mShadeCloudMiddleARadius * FloatMath.cos(0.5f * PI * t);
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                // As t runs 0 to 1, st runs -0.5 to 0.5, and its sign tells which half of the run
                // the left cloud is in.
                float st = t - SHADE_CLOUD_LEFT_THRESHOLD;
                float result = 0;
                // The first update with t at or past 0.5 turns the shared flag on, which also
                // starts the Y loop; the flag stays on until the Y algorithm clears it at t >= 1.
                if (st >= 0 && !mShadeCloudLeftSwitch) {
                    mShadeCloudLeftSwitch = !mShadeCloudLeftSwitch;
                }
                if (mShadeCloudLeftSwitch) {
                    // Circular phase: st/0.5 goes 0 to 1, so the argument spans one full turn; at
                    // st = 0.125 the value is A·sin(π/2) = A.
                    result = mShadeCloudLeftARadius * FloatMath.sin(2.0f * PI * (st / SHADE_CLOUD_LEFT_THRESHOLD));
                } else {
                    // Linear phase: at t=0, st/0.5 is -1, so x = -Tx, and x slides to 0 by t =
                    // 0.5.
                    result = mShadeCloudLeftTranslation * (st / SHADE_CLOUD_LEFT_THRESHOLD);
                }
                return result;
            }
        },
        null,
    };
    /**
     * Y offset per shade; shades 1 and 2 use B·sin(0.5π(1-t)), which gives B at t=0 and 0 at t=1.
     */
    private final AnimatorEntityAlgorithm[] mPosYAlgorithm = {
        null,
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return mShadeCloudBottomBRadius * FloatMath.sin(0.5f * PI * (1 - t));
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return mShadeCloudMiddleBRadius * FloatMath.sin(0.5f * PI * (1 - t));
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                float result = 0;
                // Clears the flag at the end of the run, so the next run starts again in the
                // linear X phase.
                if (t >= 1.0f && mShadeCloudLeftSwitch) {
                    mShadeCloudLeftSwitch = !mShadeCloudLeftSwitch;
                }
                // Until the flag is on, y stays 0, so the first half of the motion is purely
                // horizontal.
                if (mShadeCloudLeftSwitch) {
                    float st = t - SHADE_CLOUD_LEFT_THRESHOLD;
                    // Subtracting 1 makes the loop start and end at 0; at st = 0.25 the argument
                    // is π and y = -2B. Together with the X sine, this draws one closed ellipse
                    // through the origin.
                    result = mShadeCloudLeftBRadius * (FloatMath.cos(2.0f * PI * (st / SHADE_CLOUD_LEFT_THRESHOLD)) - 1);
                }
                return result;
            }
        },
        null,
    };
    /**
     * Only shade 4 scales: 1 + 0.5·sin(πt) grows from 1 to 1.5 at t = 0.5 and returns to 1 at t =
     * 1; the Y table matches it.
     */
    private final AnimatorEntityAlgorithm[] mScaleXAlgorithm = {
        null,
        null,
        null,
        null,
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return 1 + FloatMath.sin(PI * t) * 0.5f;
            }
        },
    };
    private final AnimatorEntityAlgorithm[] mScaleYAlgorithm = {
        null,
        null,
        null,
        null,
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return 1 + FloatMath.sin(PI * t) * 0.5f;
            }
        },
    };
    /**
     * Shade 0 gets none; shades 1 and 2 overshoot, and shades 3 and 4 ease in and out.
     */
    private final TimeInterpolator[] mTimeInterpolator = {
        null,
        new OvershootInterpolator(),
        new OvershootInterpolator(),
        new AccelerateDecelerateInterpolator(),
        new AccelerateDecelerateInterpolator(),
    };

    private final ImageView[] mShades = new ImageView[SHADE_GROUPS];
    private final AnimatorEntity[] mAnimShades = new AnimatorEntity[SHADE_GROUPS];
    private final AnimatorSet mAnimatorGroup = new AnimatorSet();

    private IDrawCallBacks mIDrawCallBacks = null;

    public ShadeAnimationLogic(Context context) {
    	this(context, R.layout.anim_shade);
    }

    public ShadeAnimationLogic(Context context, int resId) {
        super(context, resId);

        init(context);
    }

    /**
     * Loads the radii, finds the five views in the inflated layout, then builds one animator per
     * index and joins them into the group.
     */
    private void init(Context context) {
        initResources(context);

        for (int i = 0; i < SHADE_GROUPS; i++) {
            mShades[i] = (ImageView) findViewById(SHADE_IDS[i]);
        }

        for (int i = 0; i < mAnimShades.length; i++) {
            // A final local copy, so each anonymous animator captures its own index.
            final int j = i;

            mAnimShades[j] = new AnimatorEntity(DURATIONS[j], mPlaceHolder, mPlaceHolder) {
                @Override
                public void setAnimatedValue(float t, AnimatorObjectAttr currentValue) {
                    setImageViewInfo(t, currentValue, j);
                }
            };

            mAnimShades[j].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[j]);
            mAnimShades[j].setPosXAnimatorAlgorithm(mPosXAlgorithm[j]);
            mAnimShades[j].setPosYAnimatorAlgorithm(mPosYAlgorithm[j]);
            mAnimShades[j].setScaleXAnimatorAlgorithm(mScaleXAlgorithm[j]);
            mAnimShades[j].setScaleYAnimatorAlgorithm(mScaleYAlgorithm[j]);
            mAnimShades[j].setTimeInterpolator(mTimeInterpolator[j]);
        }

        prepareAnimatorGroup();
    }

    private void initResources(Context context) {
        mRes = context.getResources();
        mShadeCloudBottomARadius = mRes.getDimension(R.dimen.shade_cloud_bottom_a);
        mShadeCloudBottomBRadius = mRes.getDimension(R.dimen.shade_cloud_bottom_b);
        mShadeCloudMiddleARadius = mRes.getDimension(R.dimen.shade_cloud_middle_a);
        mShadeCloudMiddleBRadius = mRes.getDimension(R.dimen.shade_cloud_middle_b);
        mShadeCloudLeftTranslation = mRes.getDimension(R.dimen.shade_cloud_left_tx);
        mShadeCloudLeftARadius = mRes.getDimension(R.dimen.shade_cloud_left_a);
        mShadeCloudLeftBRadius = mRes.getDimension(R.dimen.shade_cloud_left_b);
    }

    public static interface IDrawCallBacks {
        public void refresh(float t, ImageViewInfo imageViewInfo);
    }

    /**
     * Holds a single callback: a new call replaces the previous one, and null stops delivery.
     */
    public void setIDrawCallBacks(IDrawCallBacks drawCallbacks) {
        mIDrawCallBacks = drawCallbacks;
    }

    /**
     * Fills the one shared ImageViewInfo and passes it on at once, so the callback must read it
     * before the next update overwrites it. Indices 0 to 3 pick their own view, and any other
     * index falls through to mShades[4].
     */
    private void setImageViewInfo(float t, AnimatorObjectAttr currentValue, int index) {
        ImageViewInfo imageViewInfo = ImageViewInfo.getInstance();

        imageViewInfo.setAttrs(currentValue);

        if (0 == index) {
            imageViewInfo.setImageViews(mShades[0]);
        } else if (1 == index) {
            imageViewInfo.setImageViews(mShades[1]);
        } else if (2 == index) {
            imageViewInfo.setImageViews(mShades[2]);
        } else if (3 == index) {
            imageViewInfo.setImageViews(mShades[3]);
        } else {
            imageViewInfo.setImageViews(mShades[4]);
        }

        // With no callback registered, the computed values are dropped and no view changes.
        if (mIDrawCallBacks != null) {
            mIDrawCallBacks.refresh(t, imageViewInfo);
        }
    }

    /**
     * Shared singleton holding the attributes and views of the shade being refreshed.
     */
    public static class ImageViewInfo {
        private static final Object lock = new Object();
        private static ImageViewInfo imageViewInfo = null;

        private AnimatorObjectAttr attrs;
        private ImageView[] imageViews;

        private ImageViewInfo() {
        }

        /**
         * Created on the first call; the null check is repeated under the lock, so two threads
         * arriving together build only one instance.
         */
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

        synchronized public AnimatorObjectAttr getAttrs() {
            return attrs;
        }

        synchronized public void setAttrs(AnimatorObjectAttr attrs) {
            this.attrs = attrs;
        }

        synchronized public ImageView[] getImageViews() {
            return imageViews;
        }

        synchronized public void setImageViews(ImageView ...imageViews) {
            this.imageViews = imageViews;
        }

        public void setAll(AnimatorObjectAttr attrs, ImageView ...imageViews) {
            setAttrs(attrs);
            setImageViews(imageViews);
        }

        synchronized public ImageViewInfo getAll() {
            return ImageViewInfo.this;
        }
    }

    private void printLog(String s) {
    }

    /**
     * Starts all five animators at once; with equal durations, they also finish together.
     */
    private void prepareAnimatorGroup() {
        mAnimatorGroup.playTogether(
            mAnimShades[0],
            mAnimShades[1],
            mAnimShades[2],
            mAnimShades[3],
            mAnimShades[4]
        );
    }

    private void start() {
        mAnimatorGroup.start();
    }

    /**
     * AnimatorSet.end() jumps the animators to their final values instead of leaving them
     * mid-frame.
     */
    private void end() {
        mAnimatorGroup.end();
    }

    @Override
    public void startFadeInAnimation() {
        //Not implemented
    }

    @Override
    public void startFadeOutAnimation() {
        //Not implemented;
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
