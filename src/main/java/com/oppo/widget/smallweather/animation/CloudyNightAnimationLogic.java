/*
 * Drives a six-layer cloudy-night scene whose layers, indexed 0 to 5, are the medium cloud, night
 * background, moon, night foreground, small cloud and big cloud views of the inflated layout. For
 * each index it builds one AnimatorEntity whose duration, interpolator and alpha, x, y and
 * z-rotation algorithms come from the same index of the parallel arrays below. All six entities
 * play together in one AnimatorSet. Each entity's setAnimatedValue override hands the fraction and
 * attributes to setImageViewInfo, which packs them with that layer's ImageView into the shared
 * ImageViewInfo and passes it to the registered IDrawCallBacks.
 */
package com.oppo.widget.smallweather.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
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

public class CloudyNightAnimationLogic extends AnimBaseView {

    private static final String TAG = CloudyNightAnimationLogic.class.getName();

    private static final boolean DEBUG = false;

    private static final float PI = (float) Math.PI;

    private Resources mRes = null;

    /**
     * Semi-axes in pixels of each cloud's elliptical path, loaded from dimension resources by
     * initResources. A is the horizontal semi-axis and B the vertical one.
     */
    private float mCloudyMediumCloudARadius = 0.0f;

    private float mCloudyMediumCloudBRadius = 0.0f;

    private float mCloudySmallCloudARadius = 0.0f;

    private float mCloudySmallCloudBRadius = 0.0f;

    private float mCloudyBigCloudARadius = 0.0f;

    private float mCloudyBigCloudBRadius = 0.0f;

    /**
     * A single attribute object passed as both the start and end value of every entity. None of
     * the algorithms here read it.
     */
    private final AnimatorObjectAttr mPlaceHolder = new AnimatorObjectAttr();

    /**
     * Index of the background layer, which is the only layer set to repeat.
     */
    private static final int CLOUDY_NIGHT_BACKGROUND = 1;

    /**
     * Each algorithm array has one slot per layer index, and a null slot passes null to the
     * matching setter in init. Alpha simply follows the fraction from 0 to 1, and only for the
     * background (1) and the foreground (3).
     */
    private final AnimatorEntityAlgorithm[] mAlphaAlgorithm = new AnimatorEntityAlgorithm[] {
            null, new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return fraction;
                }
            }, null, new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return fraction;
                }
            }, null, null };

    /**
     * x = a(1 - cos 2πf) together with the y below traces an ellipse that starts and ends at the
     * view's rest offset. For a = 10 px, f = 0, 0.25, 0.5, 0.75 and 1 give x = 0, 10, 20, 10 and
     * 0. Slot 4 negates x, so the small cloud swings left instead of right.
     */
    private final AnimatorEntityAlgorithm[] mPosXAlgorithm = new AnimatorEntityAlgorithm[] {
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return mCloudyMediumCloudARadius
                            * (1 - FloatMath.cos((float) (2 * PI * fraction)));
                }
            }, null, null, null, new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return -mCloudySmallCloudARadius
                            * (1 - FloatMath.cos((float) (2 * PI * fraction)));
                }
            }, new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return mCloudyBigCloudARadius
                            * (1 - FloatMath.cos((float) (2 * PI * fraction)));
                }
            } };

    /**
     * y = -b sin 2πf moves up first, because a negative translationY points up. For b = 10 px, f =
     * 0.25 gives -10, f = 0.75 gives 10, and f = 1 returns to 0.
     */
    private final AnimatorEntityAlgorithm[] mPosYAlgorithm = new AnimatorEntityAlgorithm[] {
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return -mCloudyMediumCloudBRadius
                            * FloatMath.sin((float) (2 * PI * fraction));
                }
            }, null, null, null, new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return -mCloudySmallCloudBRadius
                            * FloatMath.sin((float) (2 * PI * fraction));

                }
            }, new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return -mCloudyBigCloudBRadius * FloatMath.sin((float) (2 * PI * fraction));

                }
            } };

    /**
     * Only the foreground (3) rotates, from 180 degrees at f = 0 to 0 at f = 1; f = 0.5 gives 90.
     */
    private final AnimatorEntityAlgorithm[] mRotZAlgorithm = new AnimatorEntityAlgorithm[] { null,
            null, null, new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(final float fraction, final AnimatorObjectAttr startValue,
                        final AnimatorObjectAttr endValue) {
                    return 180 * (1 - fraction);
                }
            }, null, null, };

    /**
     * Durations in milliseconds, one per layer index. The background's 1500 ms pass runs three
     * times in all because of its two reverse repeats.
     */
    private static final long[] DURATIONS = new long[] { 3000, 1500, 3000, 3000, 3000, 3000 };

    private final TimeInterpolator[] mTimeInterpolator = new TimeInterpolator[] {
            new AccelerateDecelerateInterpolator(), new AccelerateDecelerateInterpolator(), null,
            new AccelerateDecelerateInterpolator(), new AccelerateDecelerateInterpolator(),
            new AccelerateDecelerateInterpolator() };

    /**
     * The view count and the entity count are both 6. Both must equal the length of
     * CLOUDY_NIGHT_IDS, DURATIONS and every per-layer array, or init indexes past the end of an
     * array.
     */
    private static final int CLOUDY_NIGHT_CAPACITY = 6;

    /**
     * This order fixes the layer indices used everywhere else in the class.
     */
    private static final int[] CLOUDY_NIGHT_IDS = new int[] { R.id.cloudy_cloud_medium,
            R.id.fine_night_background, R.id.fine_night_moon, R.id.fine_night_foreground,
            R.id.cloudy_cloud_small, R.id.cloudy_cloud_big, };

    private final ImageView[] mCloudyNights = new ImageView[CLOUDY_NIGHT_CAPACITY];

    private final AnimatorEntity[] mAnimCloudyNights = new AnimatorEntity[CLOUDY_NIGHT_CAPACITY];

    private static final int CLOUDY_NIGHT_GROUPS = 6;

    private final AnimatorSet mAnimatorGroup = new AnimatorSet();

    public CloudyNightAnimationLogic(final Context context) {
        this(context, R.layout.anim_cloudy_night);
    }

    public CloudyNightAnimationLogic(final Context context, final int layoutID) {
        super(context, layoutID);
        init(context);
    }

    private void init(final Context context) {
        // The radii are fields read on every evaluation, so they only need to be set before the
        // animation runs.
        initResources(context);
        for (int id = 0; id < CLOUDY_NIGHT_CAPACITY; ++id) {
            mCloudyNights[id] = (ImageView) findViewById(CLOUDY_NIGHT_IDS[id]);
        }
        // Copying id into the final j lets each anonymous entity capture its own index.
        for (int id = 0; id < CLOUDY_NIGHT_GROUPS; ++id) {
            final int j = id;
            mAnimCloudyNights[j] = new AnimatorEntity(DURATIONS[j], mPlaceHolder, mPlaceHolder) {
                @Override
                public void setAnimatedValue(final float fraction,
                        final AnimatorObjectAttr animatorObjectAttr) {
                    setImageViewInfo(fraction, animatorObjectAttr, j);
                }
            };
            // With REVERSE and a repeat count of 2, the background plays forward, backward, then
            // forward again, so its alpha goes from 0 up to 1, down to 0 and back up to 1.
            if (CLOUDY_NIGHT_BACKGROUND == id) {
                mAnimCloudyNights[j].setRepeatMode(ValueAnimator.REVERSE);
                mAnimCloudyNights[j].setRepeatCount(2);
            }

            mAnimCloudyNights[j].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[j]);
            mAnimCloudyNights[j].setPosXAnimatorAlgorithm(mPosXAlgorithm[j]);
            mAnimCloudyNights[j].setPosYAnimatorAlgorithm(mPosYAlgorithm[j]);
            mAnimCloudyNights[j].setRotZAnimatorAlgorithm(mRotZAlgorithm[j]);

            mAnimCloudyNights[j].setTimeInterpolator(mTimeInterpolator[j]);
        }

        prepareAnimatorGroup();
    }

    private void initResources(final Context context) {
        mRes = context.getResources();
        mCloudyMediumCloudARadius = mRes.getDimension(R.dimen.cloudy_cloud_medium_a);
        mCloudyMediumCloudBRadius = mRes.getDimension(R.dimen.cloudy_cloud_medium_b);
        mCloudySmallCloudARadius = mRes.getDimension(R.dimen.cloudy_cloud_small_a);
        mCloudySmallCloudBRadius = mRes.getDimension(R.dimen.cloudy_cloud_small_b);
        mCloudyBigCloudARadius = mRes.getDimension(R.dimen.cloudy_cloud_big_a);
        mCloudyBigCloudBRadius = mRes.getDimension(R.dimen.cloudy_cloud_big_b);
    }

    public interface IDrawCallBacks {
        void refresh(float fraction, ImageViewInfo imgViewInfo);
    }

    private IDrawCallBacks mIDrawCallBacks = null;

    public void setIDrawCallBacks(final IDrawCallBacks iDrawCallBacks) {
        mIDrawCallBacks = iDrawCallBacks;
    }

    /**
     * Every update reuses the single shared ImageViewInfo, so the callback must read it during
     * refresh, before the next update from any layer overwrites its id, attrs and views. Indices 0
     * to 4 map to the view at the same index, and any other value maps to view 5.
     */
    private void setImageViewInfo(final float fraction,
            final AnimatorObjectAttr animatorObjectAttr, final int id) {

        final ImageViewInfo imgViewInfo = ImageViewInfo.getInstance();
        imgViewInfo.setID(id);
        imgViewInfo.setAttrs(animatorObjectAttr);
        if (0 == id) {
            imgViewInfo.setImageViews(mCloudyNights[0]);
        } else if (CLOUDY_NIGHT_BACKGROUND == id) {
            imgViewInfo.setImageViews(mCloudyNights[1]);
        } else if (2 == id) {
            imgViewInfo.setImageViews(mCloudyNights[2]);
        } else if (3 == id) {
            imgViewInfo.setImageViews(mCloudyNights[3]);
        } else if (4 == id) {
            imgViewInfo.setImageViews(mCloudyNights[4]);
        } else {
            imgViewInfo.setImageViews(mCloudyNights[5]);
        }

        if (null != mIDrawCallBacks) {
            mIDrawCallBacks.refresh(fraction, imgViewInfo);
        }
    }

    /**
     * A process-wide holder of the latest layer update. getInstance creates it on first use,
     * checking again inside the lock, and the getters and setters lock on the instance.
     */
    public static class ImageViewInfo {

        private static final Object lock = new Object();

        private static ImageViewInfo imageViewInfo = null;

        private int id;

        private AnimatorObjectAttr attrs;

        private ImageView[] imageViews;

        private ImageViewInfo() {
        }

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

        public synchronized void setID(final int id) {
            this.id = id;
        }

        public synchronized int getID() {
            return this.id;
        }

        public synchronized AnimatorObjectAttr getAttrs() {
            return this.attrs;
        }

        public synchronized void setAttrs(final AnimatorObjectAttr attrs) {
            this.attrs = attrs;
        }

        public synchronized ImageView[] getImageViews() {
            return this.imageViews;
        }

        /**
         * Stores the varargs array itself, so a single view arrives as a one-element array.
         */
        public synchronized void setImageViews(final ImageView... imageViews) {
            this.imageViews = imageViews;
        }

        public void setAll(final AnimatorObjectAttr attrs, final ImageView... imageViews) {
            setAttrs(attrs);
            setImageViews(imageViews);
        }

        public synchronized ImageViewInfo getAll() {
            return this;
        }
    }

    /**
     * All six entities start at the same moment, and the set ends only after every one of them has
     * ended.
     */
    private void prepareAnimatorGroup() {
        mAnimatorGroup.playTogether(mAnimCloudyNights[0],
                mAnimCloudyNights[1],
                mAnimCloudyNights[2],
                mAnimCloudyNights[3],
                mAnimCloudyNights[4],
                mAnimCloudyNights[5]);
    }

    private void start() {
        mAnimatorGroup.start();
    }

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
        // Uses end() rather than cancel(), so the children jump to their end instead of stopping
        // where they are.
        end();
    }

    @Override
    public void startAnimation() {
        printLog("startAnimation");
        start();
    }

    /**
     * DEBUG is a compile-time false, so nothing is logged.
     */
    private void printLog(final String desc) {
        if (DEBUG) {
            Log.i(TAG, "desc = " + desc);
        }
    }
}
