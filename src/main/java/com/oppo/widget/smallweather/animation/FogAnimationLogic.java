/*
 * Drives four stacked fog images from the anim_fog layout, each with its own AnimatorEntity, and
 * starts all of them together through one AnimatorSet. On each step, an entity's setAnimatedValue
 * override hands its computed attributes to setImageViewInfo. That method stores the attributes
 * and the layer's ImageView in the shared ImageViewInfo instance and forwards both to the
 * registered IDrawCallBacks, which applies them to the view. Per layer, the alpha algorithm
 * returns t, and the X and Y algorithms shrink a dimension-resource offset to zero as t goes from
 * 0 to 1. stopAnimation ends the whole set.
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

public class FogAnimationLogic extends AnimBaseView {

    private static final String TAG = "FogAnimationLogic";
    private static final boolean DEBUG = false;

    /**
     * Number of layers the init loops cover. FOG_IDS, DURATIONS and the algorithm and interpolator
     * arrays each have exactly four entries, indexed in the same order: bottom, middle 2, middle
     * 1, top.
     */
    private static final int FOG_GROUPS = 4;
    private Resources mRes = null;

    /**
     * Per-layer offsets in pixels, read in initResources during construction. The anonymous
     * algorithms below read these fields each time they are called.
     */
    private float mFogBottomDeltaX = 0, mFogBottomDeltaY = 0;
    private float mFogMiddle1DeltaX = 0, mFogMiddle1DeltaY = 0;
    private float mFogMiddle2DeltaX = 0, mFogMiddle2DeltaY = 0;
    private float mFogTopDeltaX = 0, mFogTopDeltaY = 0;

    /**
     * The index order here fixes which algorithms each view gets: index 1 is fog_middle_2 and
     * pairs with the mFogMiddle2 deltas, and index 2 is fog_middle_1.
     */
    private static final int[] FOG_IDS = new int[] {
        R.id.fog_bottom, R.id.fog_middle_2, R.id.fog_middle_1, R.id.fog_top
    };

    /**
     * Per-layer values passed to each AnimatorEntity constructor; all four are 5000.
     */
    private static final long[] DURATIONS = new long[] {
        5000, 5000, 5000, 5000
    };

    /**
     * One shared attribute object serves as both start and end value for every entity. The
     * algorithms below ignore startValue and endValue and compute from t alone.
     */
    private final AnimatorObjectAttr mPlaceHolder = new AnimatorObjectAttr();

    /**
     * Each layer's alpha is the progress value t itself, so t = 0.5 gives half opacity.
     */
    private final AnimatorEntityAlgorithm[] mAlphaAlgorithm = new AnimatorEntityAlgorithm[] {
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return t;
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return t;
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return t;
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return t;
            }
        }
    };

    /**
     * The X offset is delta * (1 - t). With a 40 px delta, t = 0 gives 40, t = 0.25 gives 30 and t
     * = 1 gives 0, so each layer slides back to its layout position. The sign decides the starting
     * side: positive for bottom and middle 1, negated for middle 2 and top.
     */
    private final AnimatorEntityAlgorithm[] mPosXAlgorithm = new AnimatorEntityAlgorithm[] {
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return mFogBottomDeltaX * (1.f - t);
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return -mFogMiddle2DeltaX * (1.f - t);
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return mFogMiddle1DeltaX * (1.f - t);
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return -mFogTopDeltaX * (1.f - t);
            }
        }
    };

    /**
     * Y uses the same shrinking offset. It is negated for bottom and middle 2 and positive for
     * middle 1 and top.
     */
    private final AnimatorEntityAlgorithm[] mPosYAlgorithm = new AnimatorEntityAlgorithm[] {
        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return -mFogBottomDeltaY * (1.f - t);
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return -mFogMiddle2DeltaY * (1.f - t);
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return mFogMiddle1DeltaY * (1.f - t);
            }
        },

        new AnimatorEntityAlgorithm() {
            @Override
            public float getNextVal(float t, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                return mFogTopDeltaY * (1.f - t);
            }
        }
    };

    /**
     * Each layer gets its own accelerate-decelerate easing instance.
     */
    private final TimeInterpolator[] mTimeInterpolator = new TimeInterpolator[] {
        new AccelerateDecelerateInterpolator(),
        new AccelerateDecelerateInterpolator(),
        new AccelerateDecelerateInterpolator(),
        new AccelerateDecelerateInterpolator()
    };

    private static final int FOG_CAPACITY = 4;

    /**
     * Slot i of mFogs holds the view for FOG_IDS[i]. Slot i of mAnimFogs animates that view,
     * because its index reaches setImageViewInfo as id.
     */
    private final ImageView[] mFogs = new ImageView[FOG_CAPACITY];
    private final AnimatorEntity[] mAnimFogs = new AnimatorEntity[FOG_CAPACITY];
    /**
     * One set holds all four entities, so a single start or end call covers every layer.
     */
    private final AnimatorSet mAnimatorGroup = new AnimatorSet();

    /**
     * A single static holder shared by every FogAnimationLogic and reused for every layer update.
     * Each setImageViewInfo call overwrites its attrs and views before invoking the callback, so a
     * reader should use the contents inside refresh and not keep them for later.
     */
    public static class ImageViewInfo {
        private static final Object lock = new Object();
        private static ImageViewInfo imageViewInfo = null;

        private AnimatorObjectAttr attrs;
        private ImageView[] imageViews;

        private ImageViewInfo() {

        }

        /**
         * Creates the instance lazily on the first call. The second null check inside the lock
         * stops two racing callers from both constructing one.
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

        public synchronized AnimatorObjectAttr getAttrs() {
            return attrs;
        }

        public synchronized void setAttrs(AnimatorObjectAttr attrs) {
            this.attrs = attrs;
        }

        public synchronized ImageView[] getImageViews() {
            return imageViews;
        }

        public synchronized void setImageViews(ImageView... imageViews) {
            this.imageViews = imageViews;
        }

        /**
         * The attrs write and the views write each take the instance lock separately, not as one
         * step.
         */
        public void setAll(AnimatorObjectAttr attr, ImageView... views) {
            setAttrs(attr);
            setImageViews(views);
        }

        /**
         * Returns this same instance, not a snapshot.
         */
        public synchronized ImageViewInfo getAll() {
            return this;
        }
    }

    /**
     * Single callback slot: a later setIDrawCallBacks call replaces any earlier callback, and
     * passing null turns updates off.
     */
    private IDrawCallBacks mIDrawCallBacks = null;

    public interface IDrawCallBacks {
        void refresh(float t, ImageViewInfo attr);
    }

    /**
     * init needs the inflated children, so it runs after the super constructor.
     */
    public FogAnimationLogic(Context context, int layoutId) {
        super(context, layoutId);
        init(context);
    }

    public FogAnimationLogic(Context context) {
        this(context, R.layout.anim_fog);
    }

    private void init(Context context) {
        initResources(context);

        // All four views are looked up here, and setImageViewInfo later reads them by index.
        for (int i = 0; i < FOG_GROUPS; ++i) {
            mFogs[i] = (ImageView) findViewById(FOG_IDS[i]);
        }

        for (int i = 0; i < FOG_GROUPS; ++i) {
            // j is an effectively final copy of i, so each anonymous entity captures its own layer
            // index. i itself cannot be captured because the loop changes it.
            final int j = i;
            mAnimFogs[j] = new AnimatorEntity(DURATIONS[j], mPlaceHolder, mPlaceHolder) {
                @Override
                public void setAnimatedValue(float t, AnimatorObjectAttr attr) {
                    setImageViewInfo(t, attr, j);
                }
            };

            mAnimFogs[j].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[j]);
            mAnimFogs[j].setPosXAnimatorAlgorithm(mPosXAlgorithm[j]);
            mAnimFogs[j].setPosYAnimatorAlgorithm(mPosYAlgorithm[j]);
            mAnimFogs[j].setTimeInterpolator(mTimeInterpolator[j]);
        }

        // The set is assembled once here; start and end only drive this already-built set.
        prepareAnimatorGroup();
    }

    private void initResources(Context context) {
        mRes = context.getResources();

        // getDimension returns a float already scaled to pixels for the display density.
        mFogBottomDeltaX = mRes.getDimension(R.dimen.fog_bottom_delta_x);
        mFogBottomDeltaY = mRes.getDimension(R.dimen.fog_bottom_delta_y);

        mFogMiddle1DeltaX = mRes.getDimension(R.dimen.fog_middle1_delta_x);
        mFogMiddle1DeltaY = mRes.getDimension(R.dimen.fog_middle1_delta_y);

        mFogMiddle2DeltaX = mRes.getDimension(R.dimen.fog_middle2_delta_x);
        mFogMiddle2DeltaY = mRes.getDimension(R.dimen.fog_middle2_delta_y);

        mFogTopDeltaX = mRes.getDimension(R.dimen.fog_top_delta_x);
        mFogTopDeltaY = mRes.getDimension(R.dimen.fog_top_delta_y);
    }
    
    public void setIDrawCallBacks(IDrawCallBacks iDrawCallbacks) {
        mIDrawCallBacks = iDrawCallbacks;
    }

    /**
     * Called for every step of every layer. Ids 0 to 2 select mFogs[0] to mFogs[2], and any other
     * id falls through to mFogs[3]. The shared ImageViewInfo is overwritten each time, so each
     * refresh call sees exactly one layer.
     */
    private void setImageViewInfo(float t, AnimatorObjectAttr attr, int id) {

        ImageViewInfo imageViewInfo = ImageViewInfo.getInstance();
        imageViewInfo.setAttrs(attr);

        if (id == 0) {
            imageViewInfo.setImageViews(mFogs[0]);
        } else if (1 == id) {
            imageViewInfo.setImageViews(mFogs[1]);
        } else if (2 == id) {
            imageViewInfo.setImageViews(mFogs[2]);
        } else {
           imageViewInfo.setImageViews(mFogs[3]);
        }

        // With no callback registered, the computed values are discarded and the fog views stay as
        // laid out.
        if (mIDrawCallBacks != null) {
            mIDrawCallBacks.refresh(t, imageViewInfo);
        }
    }

    private void prepareAnimatorGroup() {
        mAnimatorGroup.playTogether(mAnimFogs[0], mAnimFogs[1], mAnimFogs[2], mAnimFogs[3]);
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
        // AnimatorSet.end() finishes the running set at once.
        end();
    }

    @Override
    public void startAnimation() {
        printLog("startAnimation");

        // Starts all four layers together through the shared AnimatorSet. Opacity comes from each
        // layer's alpha algorithm, not from a whole-view fade.
        start();
    }

    private void printLog(String msg) {
    }
}
