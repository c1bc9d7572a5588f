/*
 * Animates three of seven fog image views with three 5000 ms animators played together, each
 * working out alpha and X/Y offsets per frame from values loaded from resources. The constructor
 * first reads the offsets and alpha swing, then looks up the views and builds one AnimatorEntity
 * per group from that group's alpha, X and Y algorithms and an accelerate-decelerate interpolator,
 * and then joins them in a single AnimatorSet. On every frame a group writes its attributes and
 * its one target view (fog 1, 2 or 4) into the shared ImageViewInfo instance and passes it to the
 * registered IDrawCallBacks, which applies the values to that view. startAnimation and
 * stopAnimation start and end the set, and the fade methods do nothing.
 */
package com.oppo.widget.smallweather.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animator.AnimatorEntity;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorEntityAlgorithm;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorObjectAttr;

/**
 * Logic of Fog With City Animations,除了文本,其余全部使用animator做动画
 */
public class FogWithCityAnimationLogic extends AnimBaseView{
	// ======================================================================
    // Constants
    // ======================================================================
    private static final String TAG = "FogWithCityAnimationLogic";
    private static final boolean DEBUG = false;

    // ======================================================================
    // Static definition
    // ======================================================================
    private final static int FOG_CAPACITY = 7;
    /**
     * Number of animated groups; it sizes mAnimFogs, and init indexes DURATIONS and the three
     * algorithm and interpolator arrays up to it, so each of those needs at least this many
     * entries.
     */
    private final static int FOG_GROUPS = 3;

    /**
     * Looked up in order into mFogs, so it needs at least FOG_CAPACITY entries.
     */
    private static final int[] FOG_IDS = new int[] {
        R.id.fog_1,
        R.id.fog_2,
        R.id.fog_3,
        R.id.fog_4,
        R.id.fog_5,
        R.id.fog_6,
        R.id.fog_7
    };

    // ======================================================================
    // Members
    // ======================================================================
    // Attr
    private static final long[] DURATIONS = new long[] {5000, 5000, 5000}; // ms
    /**
     * Kept after initResources; the algorithms read only the fields below, not this.
     */
    private Resources mRes = null;
    /**
     * Pixel offsets from dimension resources; fog 1 and fog 2 start displaced by these and slide
     * back to their layout position as the fraction reaches 1.
     */
    private float mFog1DeltaX = 0, mFog1DeltaY = 0;
    private float mFog2DeltaX = 0, mFog2DeltaY = 0;
    /**
     * Alpha swing for group 2, taken as the resource integer divided by 100, so a value of 30
     * gives 0.3.
     */
    private float mFog4DeltaAlpha = 0;

    // place holders
    private final AnimatorObjectAttr mPlaceHolder = new AnimatorObjectAttr();
    // algorithmes
    private final AnimatorEntityAlgorithm[] mAlphaAlgorithm = new AnimatorEntityAlgorithm[] {
        new AnimatorEntityAlgorithm() {
            // Groups 0 and 1 use the fraction itself as alpha, fading from 0 to 1 over each cycle.
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return fraction;
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return fraction;
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                float value = 0;
                // Three thirds: rise from 1-delta to 1, fall back to 1-delta, rise to 1 again;
                // with delta 0.3 the values at 0, 0.33, 0.66 and 1 are 0.7, 1, 0.7 and 1, and the
                // pieces meet without jumps.
                if (fraction < 0.33f) {
                    value = 1 - mFog4DeltaAlpha + fraction / 0.33f * mFog4DeltaAlpha;
                } else if (fraction >= 0.33f && fraction <= 0.66f) {
                    value = 1 - (fraction - 0.33f) / 0.33f * mFog4DeltaAlpha;
                } else {
                    value = 1 - mFog4DeltaAlpha + (fraction - 0.66f) / 0.34f * mFog4DeltaAlpha;
                }
                return  value;
            }
        }
    };
    /**
     * Linear slide to zero over the cycle; for example a delta of 40 px at fraction 0.25 gives 30
     * px. Group 2 never moves horizontally.
     */
    private final AnimatorEntityAlgorithm[] mPosXAlgorithm = new AnimatorEntityAlgorithm[] {
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return mFog1DeltaX * (1 - fraction);
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return mFog2DeltaX * (1 - fraction);
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return 0;
            }
        }
    };
    /**
     * Group 0's Y delta is negated, so a positive resource value starts it above its position,
     * because translation Y grows downward; group 1 keeps the sign and group 2 stays at 0.
     */
    private final AnimatorEntityAlgorithm[] mPosYAlgorithm = new AnimatorEntityAlgorithm[] {
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return -mFog1DeltaY * (1 - fraction);
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return mFog2DeltaY * (1 - fraction);
            }
        },
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float fraction, AnimatorObjectAttr startValue,
                    AnimatorObjectAttr endValue) {
                return 0;
            }
        }
    };
    // time interpolator
    private final TimeInterpolator[] mTimeInterpolator = new TimeInterpolator[] {
        new AccelerateDecelerateInterpolator(),
        new AccelerateDecelerateInterpolator(),
        new AccelerateDecelerateInterpolator()
    };

    // Objects
    // fog
    private final ImageView[] mFogs = new ImageView[FOG_CAPACITY];
    /**
     * One entity per group; AnimatorSet.playTogether accepts them, so each is an Animator.
     */
    private final AnimatorEntity[] mAnimFogs = new AnimatorEntity[FOG_GROUPS];
    /**
     * Owns the three entities so that start and end act on them together.
     */
    private final AnimatorSet mAnimatorGroup = new AnimatorSet();
    // call backs
    private IDrawCallBacks mIDrawCallBacks = null;

    /**
     * ImageViewInfo, contains attributes and ImageViews.
     */
    public static class ImageViewInfo {
        /**
         * Guards the lazy creation of the single shared instance in getInstance.
         */
        private static final Object lock = new Object();
        /**
         * Process-wide instance reused by all three groups, so each frame overwrites the previous
         * group's data and callbacks must read it at once.
         */
        private static ImageViewInfo imageViewInfo = null;
        // ======================================================================
        // Members
        // ======================================================================
        private AnimatorObjectAttr attrs;
        private ImageView[] imageViews;

        private ImageViewInfo() {

        }

        /**
         * Checks before and again inside the lock, so concurrent first callers still end up
         * sharing one instance.
         */
        public static ImageViewInfo getInstance() {
            if (imageViewInfo == null) {
                synchronized(lock) {
                    if (imageViewInfo == null) {
                        imageViewInfo = new ImageViewInfo();
                    }
                }
            }
            return imageViewInfo;
        }

        // ======================================================================
        // Public methods
        // ======================================================================
        public synchronized AnimatorObjectAttr getAttrs() {
            return this.attrs;
        }

        public synchronized void setAttrs(AnimatorObjectAttr attrs) {
            this.attrs = attrs;
        }

        public synchronized ImageView[] getImageViews() {
            return this.imageViews;
        }

        /**
         * Stores the varargs array itself; callers here pass a single view.
         */
        public synchronized void setImageViews(ImageView... imageViews) {
            this.imageViews = imageViews;
        }

        /**
         * Takes the lock once per setter rather than across both, so a reader running in between
         * can see new attrs with the old views.
         */
        public void setAll(AnimatorObjectAttr attrs, ImageView... imageViews) {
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
     * Interface for drawing the result
     */
    public interface IDrawCallBacks {
        /**
         * refresh method.
         */
        public void refresh(float fraction, ImageViewInfo imageViewInfo);
    }

    // ======================================================================
    // Public methods
    // ======================================================================
    public FogWithCityAnimationLogic(Context context) {
        // Uses the fog-city layout, which must contain every id in FOG_IDS.
        this(context, R.layout.anim_fog_city);
    }

    public FogWithCityAnimationLogic(Context context, int layoutId) {
        super(context, layoutId);
        // Runs after super has inflated the layout, since init looks up views by id.
        init(context);
    }

    // ======================================================================
    // Private methods
    // ======================================================================

    private void init(Context context) {
        // Fills the delta fields the algorithms read on every frame.
        initResources(context);
        // Init Views
        int i = 0;
        for (i = 0; i < FOG_CAPACITY; i++) {
            mFogs[i] = (ImageView) findViewById(FOG_IDS[i]);
        }
        for (i = 0; i < FOG_GROUPS; i++) {
            // A final copy is needed so that each anonymous entity captures its own group index.
            final int j = i;
            // The same placeholder serves as start and end because every algorithm ignores both
            // and works only from the fraction and the loaded deltas.
            mAnimFogs[j] = new AnimatorEntity(DURATIONS[j], mPlaceHolder, mPlaceHolder) {
                @Override
                public void setAnimatedValue(float fraction, AnimatorObjectAttr attr) {
                    setImageViewInfo(fraction, attr, j);
                }
            };
            mAnimFogs[j].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[j]);
            mAnimFogs[j].setPosXAnimatorAlgorithm(mPosXAlgorithm[j]);
            mAnimFogs[j].setPosYAnimatorAlgorithm(mPosYAlgorithm[j]);
            mAnimFogs[j].setTimeInterpolator(mTimeInterpolator[j]);
        }
        // Groups the entities once here; start and end only replay this set.
        prepareAnimatorGroup();
    }

    private void initResources(Context context) {
        mRes = context.getResources();
        mFog1DeltaX = mRes.getDimension(R.dimen.fog_1_delta_x);
        mFog1DeltaY = mRes.getDimension(R.dimen.fog_1_delta_y);
        mFog2DeltaX = mRes.getDimension(R.dimen.fog_2_delta_x);
        mFog2DeltaY = mRes.getDimension(R.dimen.fog_2_delta_y);
        mFog4DeltaAlpha = (float) mRes.getInteger(R.integer.fog_4_delta_alpha) / 100;
    }

    public void setIDrawCallBacks(IDrawCallBacks drawCallbacks) {
        mIDrawCallBacks = drawCallbacks;
    }

    /**
     * Maps a group index to its view and forwards the frame; an index outside 0 to 2 keeps the
     * views left by the previous call.
     */
    private void setImageViewInfo(float fraction, AnimatorObjectAttr animatorObjectAttr, int which) {
        final ImageViewInfo imageViewInfo = ImageViewInfo.getInstance();
        imageViewInfo.setAttrs(animatorObjectAttr);
        if (0 == which) {
            imageViewInfo.setImageViews(mFogs[0]);
        } else if (1 == which) {
            imageViewInfo.setImageViews(mFogs[1]);
        } else if (2 == which) {
            // Group 2 drives the fourth view, matching the fog_4 alpha resource its alpha
            // algorithm uses.
            imageViewInfo.setImageViews(mFogs[3]);
        }
        // With no callback registered, frames are still computed but no view changes.
        if (mIDrawCallBacks != null) {
            mIDrawCallBacks.refresh(fraction, imageViewInfo);
        }
    }

    private void prepareAnimatorGroup() {
        mAnimatorGroup.playTogether(
                mAnimFogs[0],
                mAnimFogs[1],
                mAnimFogs[2]
                );
    }

    private void start() {
        mAnimatorGroup.start();
    }

    private void end() {
        // AnimatorSet.end() jumps the running animators to their final values instead of leaving
        // them mid-frame.
        mAnimatorGroup.end();
    }

    private void printLog(String string) {
    }

    /**
     * Both fade hooks leave the fog animation untouched.
     */
    @Override
    public void startFadeInAnimation() {
        // do nothing
    }

    @Override
    public void startFadeOutAnimation() {
        // do nothing
    }

    @Override
    public void stopAnimation() {
        // Stopping ends the set, so the fog views receive their final frame values.
        end();
    }

    @Override
    public void startAnimation() {
        printLog("startAnimation");
        start();
    }
}
