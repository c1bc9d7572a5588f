/*
 * Runs the clear-night scene as three animators played together, one per layered image view:
 * background, moon and foreground. Each AnimatorEntity reports values through setAnimatedValue,
 * which tags them with its group index and passes them, through one shared ImageViewInfo, to
 * whatever IDrawCallBacks is registered. This class never sets the image views' properties itself.
 * startAnimation starts the set and stopAnimation ends it, while the fade-in and fade-out methods
 * do nothing. Each group's behaviour comes from parallel arrays of algorithms and interpolators
 * indexed by the group number.
 */
package com.oppo.widget.smallweather.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animator.AnimatorEntity;

/**
 * 晴朗夜晴天动画的实现逻辑.
 */
public class FineNightAnimationLogic extends AnimBaseView {
    private static final boolean DEBUG = false;
    private static final String TAG = "FineNightAnimationLogic";
    private static final int FINE_NIGHT_GROUPS = 3;  // 分阶段(每阶段匹配一个动画)
    private static final int FINE_NIGHT_BACKGROUND = 0; // First Group
    /**
     * Views and groups share one index: group j drives view j, so this value has to stay equal to
     * FINE_NIGHT_GROUPS.
     */
    private static final int FINE_NIGHT_CAPACITY = FINE_NIGHT_GROUPS;  // 3 imageview

    // Don't change ORDER OF FINE_NIGHT_XXX! CHECK ORDER
    // BACKGROUND - MOON - FOREGROUND(Layer Order).
    private static final int[] FINE_NIGHT_IDS = {
            R.id.fine_night_background, R.id.fine_night_moon, R.id.fine_night_foreground};

    /**
     * Base duration of each group in milliseconds, indexed like FINE_NIGHT_IDS: 1500 for the
     * background, 3000 for the moon and 3000 for the foreground.
     */
    private static final long[] DURATIONS = new long[]{1500, 3000, 3000};   // Animation Duratuon

    // 默认的属性
    private final AnimatorEntity.AnimatorObjectAttr mPlaceHolder = new AnimatorEntity.AnimatorObjectAttr();

    // Alpha Animation Algorithm(Array, Instance[Same Type]), Default Is Null!
    private final AnimatorEntity.AnimatorEntityAlgorithm[] mAlphaAlgorithm =
            new AnimatorEntity.AnimatorEntityAlgorithm[FINE_NIGHT_CAPACITY];
    { // Init Alpha Animation Algorithm
        // Background alpha follows progress directly, rising from 0 to 1 with fraction; the start
        // and end attributes are ignored.
        mAlphaAlgorithm[0] = new AnimatorEntity.AnimatorEntityAlgorithm() {
            public float getNextVal(float fraction,
                                    AnimatorEntity.AnimatorObjectAttr startValue,
                                    AnimatorEntity.AnimatorObjectAttr endValue) {
                return fraction;
            }
        };

        // The foreground uses the same identity mapping; slot 1, the moon, gets no alpha
        // algorithm.
        mAlphaAlgorithm[2] = new AnimatorEntity.AnimatorEntityAlgorithm() {
            public float getNextVal(float fraction,
                                    AnimatorEntity.AnimatorObjectAttr startValue,
                                    AnimatorEntity.AnimatorObjectAttr endValue) {
                return fraction;
            }
        };
    }

    // RotZ Animation Algorithm
    private final AnimatorEntity.AnimatorEntityAlgorithm[] mRotZAlgorithm =
            new AnimatorEntity.AnimatorEntityAlgorithm[FINE_NIGHT_CAPACITY];
    { // Init RotZ Animation Algorithm
        // Only the foreground rotates: 180 degrees at fraction 0, 90 at 0.5 and 0 at the end.
        mRotZAlgorithm[2] = new AnimatorEntity.AnimatorEntityAlgorithm() {
            public float getNextVal(float fraction,
                                    AnimatorEntity.AnimatorObjectAttr startValue,
                                    AnimatorEntity.AnimatorObjectAttr endValue) {
                return 180 * (1 - fraction);
            }
        };
    }

    // TimeInterpolator
    private final TimeInterpolator[] mTimeInterpolator =
            new TimeInterpolator[FINE_NIGHT_CAPACITY];
    { // Init TimeInterpolator
        // Background and foreground ease in and out; the moon's slot stays null.
        mTimeInterpolator[0] = new AccelerateDecelerateInterpolator();
        mTimeInterpolator[2] = new AccelerateDecelerateInterpolator();
    }

    private final ImageView[] mFineNights = new ImageView[FINE_NIGHT_CAPACITY]; // IMViews
    private final AnimatorEntity[] mAnimFineNights =
            new AnimatorEntity[FINE_NIGHT_GROUPS]; // Animator Group

    // All FineNight Animation(Animator)
    private final AnimatorSet mAnimatorGroup = new AnimatorSet();

    /**
     * Called once per animated frame. The ImageViewInfo passed in is the shared instance and is
     * overwritten on the next frame, so its contents are only current during the call.
     */
    public interface IDrawCallBacks {
        void refresh(float val, ImageViewInfo info);
    }

    /**
     * One holder for the whole process, reused for every frame of every FineNightAnimationLogic;
     * its setters replace the id, the attributes and the target views in place.
     */
    public static class ImageViewInfo {
        private static final Object lock = new Object();
        private static ImageViewInfo imageViewInfo = null;

        private int id;
        private AnimatorEntity.AnimatorObjectAttr attrs;
        private ImageView[] imageViews;

        private ImageViewInfo() {
        }

        /**
         * Created lazily on first use and returned from then on; the second null check inside the
         * lock stops two threads that both saw null from each creating one.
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

        public synchronized void setID(int id) {
            this.id = id;
        }

        public synchronized int getID() {
            return id;
        }

        public synchronized AnimatorEntity.AnimatorObjectAttr getAttrs() {
            return attrs;
        }

        public synchronized void setAttrs(AnimatorEntity.AnimatorObjectAttr attrs) {
            this.attrs = attrs;
        }

        public synchronized ImageView[] getImageViews() {
            return imageViews;
        }

        public synchronized void setImageViews(ImageView... imageViews) {
            this.imageViews = imageViews;
        }

        public void setAll(AnimatorEntity.AnimatorObjectAttr attrs, ImageView... imageViews) {
            setAttrs(attrs);
            setImageViews(imageViews);
        }

        /**
         * Returns this same instance, not a snapshot.
         */
        public synchronized ImageViewInfo getAll() {
            return this;
        }
    }

    // IDrawCallBacks Instance
    private IDrawCallBacks mIDrawCallBacks = null;

    public FineNightAnimationLogic(Context context) {
        this(context, R.layout.anim_fine_night);
    }

    public FineNightAnimationLogic(Context context, int layoutId) {
        super(context, layoutId);
        init(context);
    }

    private void init(Context context) {
        initResources(context);
        // Init ImageViews
        for (int i = 0; i < FINE_NIGHT_CAPACITY; i++) {
            mFineNights[i] = (ImageView) findViewById(FINE_NIGHT_IDS[i]);
        }

        for (int i = 0; i < FINE_NIGHT_GROUPS; i++) {
            // The loop index is copied to a final local so the anonymous subclass can capture it
            // as this group's id.
            final int j = i;
            // Start and end are the same default placeholder; the algorithms set in this class
            // ignore them and work from fraction alone.
            mAnimFineNights[j] = new AnimatorEntity(DURATIONS[j],
                    mPlaceHolder, mPlaceHolder) {
                @Override
                public void setAnimatedValue(float val, AnimatorObjectAttr attr) {
                    FineNightAnimationLogic.this.setImageViewInfo(val, attr, j);
                }
            };

            // Only group 0, the background, gets reverse-mode repeat settings; the moon and
            // foreground keep the AnimatorEntity defaults.
            if (FINE_NIGHT_BACKGROUND == i) {
                mAnimFineNights[j].setRepeatMode(ValueAnimator.REVERSE);
                mAnimFineNights[j].setRepeatCount(2);
            }

            // Null array entries are passed on as they are for groups that have no such algorithm
            // or interpolator.
            mAnimFineNights[j].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[j]);
            mAnimFineNights[j].setRotZAnimatorAlgorithm(mRotZAlgorithm[j]);
            mAnimFineNights[j].setTimeInterpolator(mTimeInterpolator[j]);
        }

        // The set is built once here, and every later start replays the same animators.
        prepareAnimatorGroup();
    }

    private void initResources(Context context) {
    }

    public void setIDrawCallBacks(IDrawCallBacks iDrawCallBacks) {
        mIDrawCallBacks = iDrawCallBacks;
    }

    /**
     * id is the group index: 0 selects the background view, 1 the moon, and any other value the
     * foreground.
     */
    private void setImageViewInfo(float val,
                                  AnimatorEntity.AnimatorObjectAttr attr, int id) {
        ImageViewInfo viewInfo = ImageViewInfo.getInstance();
        viewInfo.setID(id);
        viewInfo.setAttrs(attr);
        if (0 == id) {
            viewInfo.setImageViews(mFineNights[0]);
        } else if (1 == id) {
            viewInfo.setImageViews(mFineNights[1]);
        } else {
            viewInfo.setImageViews(mFineNights[2]);
        }

        // Without a registered callback the frame is dropped, so nothing visible changes until a
        // FineNightView below this view registers itself.
        if (mIDrawCallBacks != null) {
            mIDrawCallBacks.refresh(val, viewInfo);
        }
    }

    private void prepareAnimatorGroup() {
        // The three groups are listed by index, so changing FINE_NIGHT_GROUPS also means editing
        // this call.
        mAnimatorGroup.playTogether(
                mAnimFineNights[0], mAnimFineNights[1], mAnimFineNights[2]
        );
    }

    private void printLog(String log) {
    }

    private void start() {
        mAnimatorGroup.start();
    }

    private void end() {
        // AnimatorSet.end finishes its children immediately, rather than cancelling them where
        // they stand.
        mAnimatorGroup.end();
    }

    /**
     * 淡入显示效果
     */
    @Override
    public void startFadeInAnimation() {
        // NOOP
    }

    /**
     * 淡出效果
     */
    @Override
    public void startFadeOutAnimation() {
        // NOOP
    }

    /**
     * 停止动画
     */
    @Override
    public void stopAnimation() {
        end();
    }

    /**
     * 开始动画
     */
    @Override
    public void startAnimation() {
        printLog("startAnimation");
        start();
    }
}
