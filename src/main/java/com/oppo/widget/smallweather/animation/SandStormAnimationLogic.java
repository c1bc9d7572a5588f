/*
 * Drives a sand-storm scene of seven ImageViews taken from the layout, using seven AnimatorEntity
 * timelines joined in one AnimatorSet. Each entity's per-property algorithms compute alpha,
 * translation and horizontal scale from its fraction. Its setAnimatedValue hook then calls
 * setImageViewInfo, which loads the shared ImageViewInfo with those attributes and the views that
 * group moves, and passes it to the registered IDrawCallBacks. Nothing is drawn here: with no
 * callback set, each update is computed and dropped. init fills the dimension fields first, then
 * builds the entities, and only then links them in prepareAnimatorGroup, which needs all seven to
 * exist.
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

public class SandStormAnimationLogic extends AnimBaseView {
    private static final String TAG = "SandStormAnimationLogic";

    private static final boolean DEBUG = false;

    /**
     * Float copy of π so the FloatMath calls below stay in float arithmetic.
     */
    private static final float PI = (float) Math.PI;

    /**
     * Number of ImageViews, used to index SAND_STORM_IDS and mSandStorms.
     */
    private static final int SAND_STORM_CAPACITY = 7;
    /**
     * Number of animation groups, used to index DURATIONS and every per-group algorithm and
     * interpolator array, so each of those arrays needs at least this many entries; one group can
     * drive more than one view, as setImageViewInfo shows.
     */
    private static final int SAND_STORM_GROUPS = 7;

    /**
     * The order here fixes the view indexes 0 to 6 that setImageViewInfo relies on.
     */
    private static final int[] SAND_STORM_IDS = {
        R.id.sand_dark_cloud,
        R.id.sand_less,
        R.id.sand_more_1,
        R.id.sand_more_2,
        R.id.sand_particle_a,
        R.id.sand_particle_b,
        R.id.sand_particle_c
    };

    /**
     * Per-group durations in milliseconds, handed to each AnimatorEntity in init; groups 3 and 4
     * repeat three more times, so their 500 ms runs add up to 2000 ms each.
     */
    private static final long[] DURATIONS = {
        1500,
        1500,
        1500,
        500,
        500,
        1000,
        1000
    };

    private Resources mRes = null;

    // Sand Storm Trajects
    private float mSandsTrajectoryARadiusLess = 0;
    /**
     * Half-axes of the elliptical paths: the A values scale X and the B values scale Y, with the
     * Less pair used by group 1 and the More pair by group 2.
     */
    private float mSandsTrajectoryBRadiusLess = 0;
    private float mSandsTrajectoryARadiusMore = 0;
    private float mSandsTrajectoryBRadiusMore = 0;

    // Sand Storm Particle's Velocity On X Axis
    private float mParticleVelocityX = 0;

    /**
     * Current point on group 2's path, written by its X and Y algorithms and read by groups 3 and
     * 4 so their particles ride along that ellipse; once group 2 stops, these keep the last value
     * it wrote.
     */
    private float mTrackX = 0;
    private float mTrackY = 0;

    /**
     * Particle offsets in pixels: offset 0 shifts groups 3 and 4 left of the track, and offsets 1
     * and 2 are the distances from which groups 5 and 6 slide back to zero.
     */
    private float mSandStormParticle_0_OffsetX = 0;
    private float mSandStormParticle_1_OffsetX = 0;
    private float mSandStormParticle_1_OffsetY = 0;
    private float mSandStormParticle_2_OffsetX = 0;
    private float mSandStormParticle_2_OffsetY = 0;

    // Place Holder
    private final AnimatorObjectAttr mPlaceHolder = new AnimatorObjectAttr();

    // Alpha Animation Algorithm
    private final AnimatorEntityAlgorithm[] mAlphaAlgorithm = new AnimatorEntityAlgorithm[] {
            null, // Sand Dark Cloud
            null, // Sand Less
            null, // Sand More Step 1
            // Function : y = sin(PI * x)
            new AnimatorEntityAlgorithm() {
                // Fades in and out within one run: 0 at fraction 0, 1 at 0.5 and 0 again at 1, so
                // each of the four repeats blinks once.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return FloatMath.sin(fraction * PI);
                }
            },
            // Function : y = sin(PI * x)
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return FloatMath.sin(fraction * PI);
                }
            },
            // Function : y = x
            new AnimatorEntityAlgorithm() {
                // Groups 5 and 6 fade in linearly while they slide into place.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return fraction;
                }
            },
            // Function : y = x
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return fraction;
                }
            }
    };

    // Position X Animation Algorithm
    private final AnimatorEntityAlgorithm[] mPosXAlgorithm = new AnimatorEntityAlgorithm[] {
            null, // Sand Dark Cloud
            // Function : x = Rx * (cos(2 * Pi * x) - 1)
            new AnimatorEntityAlgorithm() {
                // Group 1 traces a closed ellipse that starts and ends at the origin: fraction
                // 0.25 gives X = -A, 0.5 gives -2A and 0.75 gives -A, so the view swings left and
                // back, paired with the Y algorithm at the same index.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return mSandsTrajectoryARadiusLess * (FloatMath.cos(2 * PI * fraction) - 1);
                }
            },
            // Function : x = Rx * (cos(2 * Pi * x) - 1)
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    // Stored before returning so groups 3 and 4, which run alongside, can read the
                    // current track point.
                    mTrackX = mSandsTrajectoryARadiusMore * (FloatMath.cos(2 * PI * fraction) - 1);
                    return mTrackX;
                }
            },
            // Additive
            new AnimatorEntityAlgorithm() {
                // Group 3 follows group 2's track, shifted left by offset 0 and drifting right by
                // mParticleVelocityX over one run; with offset 0 = 10 and velocity 40, a track X
                // of -5 at fraction 0.5 gives -5 - 10 + 20 = 5.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return mTrackX - mSandStormParticle_0_OffsetX + mParticleVelocityX * fraction;
                }
            },
            // Additive
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return mTrackX - mSandStormParticle_0_OffsetX + mParticleVelocityX * fraction;
                }
            },
            // Function : x = Rx * (1 - x)
            new AnimatorEntityAlgorithm() {
                // Group 5 starts offset 1 to the right and reaches 0 at the end; with offset 40,
                // fraction 0.25 gives 30.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return mSandStormParticle_1_OffsetX * (1 - fraction);
                }
            },
            // Function : x = -Rx * (1 - x)
            new AnimatorEntityAlgorithm() {
                // Mirror of group 5 on X: starts offset 2 to the left and also ends at 0.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return -mSandStormParticle_2_OffsetX * (1 - fraction);
                }
            }
    };

    // Position Y Animation Algorithm
    private final AnimatorEntityAlgorithm[] mPosYAlgorithm = new AnimatorEntityAlgorithm[] {
            null, // Sand Dark Cloud
            // Function : y = -Ry * sin(2 * Pi * x)
            new AnimatorEntityAlgorithm() {
                // The negative sine moves the view up first, since translation Y grows downward:
                // fraction 0.25 gives -B, 0.75 gives +B, and 0 and 1 give 0.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return -mSandsTrajectoryBRadiusLess * FloatMath.sin(2 * PI * fraction);
                }
            },
            // Function : y = -Ry * sin(2 * Pi * x)
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    mTrackY = -mSandsTrajectoryBRadiusMore * FloatMath.sin(2 * PI * fraction);
                    return mTrackY;
                }
            },
            // Additive
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    // Groups 3 and 4 take group 2's Y unchanged; only their X adds its own offset
                    // and drift.
                    return mTrackY;
                }
            },
            // Additive
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    return mTrackY;
                }
            },
            // Function : y = -Ry * (1 - x)
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    // Group 5 starts offset 1 above its layout spot and settles at 0 when the
                    // fraction reaches 1.
                    return -(mSandStormParticle_1_OffsetY * (1 - fraction));
                }
            },
            // Function : y = -Ry * (1 - x)
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    // Group 6 likewise comes down from offset 2 above to 0.
                    return -(mSandStormParticle_2_OffsetY * (1 - fraction));
                }
            }
    };

    // Scale X Animation Algorithm
    private final AnimatorEntityAlgorithm[] mScaleXAlgorithm = new AnimatorEntityAlgorithm[] {
            null, // Sand Dark Cloud
            null, // Sand Less
            null, // Sand More Step 1
            // Function : y = 0.2 + (1.2 * sin(Pi * x)), at most 1
            new AnimatorEntityAlgorithm() {
                // Grows from 0.2 at fraction 0 and hits the cap of 1 once sin(πf) reaches 2/3, at
                // a fraction of about 0.23. It stays at 1 until about 0.77, then shrinks back to
                // 0.2. Without the cap the peak would be 1.4.
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    float ret = 0.2f + 1.2f * FloatMath.sin(PI * fraction);
                    if (ret < 1) {
                        return ret;
                    }
                    return 1;
                }
            },
            // Function : y = 0.2f + (1.2 * sin(Pi * x)), at most 1
            new AnimatorEntityAlgorithm() {
                @Override
                public float getNextVal(float fraction, AnimatorObjectAttr startValue, AnimatorObjectAttr endValue) {
                    float ret = 0.2f + 1.2f * FloatMath.sin(PI * fraction);
                    if (ret < 1) {
                        return ret;
                    }
                    return 1;
                }
            },
            null,
            null
    };

    // Time Interpolator
    private final TimeInterpolator[] mTimeInterpolator = new TimeInterpolator[] {
            null, // Sand Dark Cloud
            new AccelerateDecelerateInterpolator(),
            new AccelerateDecelerateInterpolator(),
            new AccelerateDecelerateInterpolator(),
            new AccelerateDecelerateInterpolator(),
            new AccelerateDecelerateInterpolator(),
            new AccelerateDecelerateInterpolator()
    };

    /**
     * All Sand Storms
     */
    private final ImageView[] mSandStorms = new ImageView[SAND_STORM_CAPACITY];

    /**
     * All Animator Entities
     */
    private final AnimatorEntity[] mAnimSandStorms = new AnimatorEntity[SAND_STORM_GROUPS];

    /**
     * Holds the timeline built in prepareAnimatorGroup; start and end act on all seven entities
     * through it.
     */
    private final AnimatorSet mAnimatorGroup = new AnimatorSet();

    /**
     * Single receiver of frame updates, set by an attached SandStormView; while it is null,
     * setImageViewInfo skips drawing.
     */
    private IDrawCallBacks mIDrawCallBacks = null;

    /**
     * Constructor
     *
     * @param context Context information
     */
    public SandStormAnimationLogic(Context context) {
        // Uses the bundled sand-storm layout, which needs every id in SAND_STORM_IDS as an
        // ImageView.
        this(context, R.layout.anim_sandstorm);
    }

    /**
     * Constructor
     *
     * @param context Context information
     * @param layoutRes The layout for inflating
     */
    public SandStormAnimationLogic(Context context, int layoutRes) {
        super(context, layoutRes);
        init(context);
    }

    /**
     * Initialization Action
     * Initialize All Widgets
     *
     * @param context Context information
     */
    private void init(Context context) {
        // Initialize resources
        initResources(context);

        // Prepare for all ImageViews
        for (int i = 0; i < SAND_STORM_CAPACITY; ++i) {
            // An id that is absent from the layout yields null here, which the receiver later
            // dereferences.
            mSandStorms[i] = (ImageView) findViewById(SAND_STORM_IDS[i]);
        }

        for (int i = 0; i < SAND_STORM_GROUPS; ++i) {
            // Copies the loop index into a final local so the anonymous entity can capture it;
            // each entity then reports its own group number to setImageViewInfo.
            final int j = i;
            // Start and end values are the one shared placeholder; the algorithms ignore them and
            // compute everything from the fraction and the fields above.
            mAnimSandStorms[j] = new AnimatorEntity(DURATIONS[i], mPlaceHolder, mPlaceHolder) {
                @Override
                public void setAnimatedValue(float fraction, AnimatorObjectAttr attr) {
                    setImageViewInfo(fraction, attr, j);
                }
            };

            // Only the two blinking particle groups loop: RESTART with a repeat count of 3 gives
            // four 500 ms passes.
            if (3 == j || 4 == j) {
                mAnimSandStorms[j].setRepeatMode(ValueAnimator.RESTART);
                mAnimSandStorms[j].setRepeatCount(3);
            }

            // Every per-group array is read at index j, and null slots are passed to the setters
            // as they are.
            mAnimSandStorms[j].setAlphaAnimatorAlgorithm(mAlphaAlgorithm[j]);
            mAnimSandStorms[j].setPosXAnimatorAlgorithm(mPosXAlgorithm[j]);
            mAnimSandStorms[j].setPosYAnimatorAlgorithm(mPosYAlgorithm[j]);
            mAnimSandStorms[j].setScaleXAnimatorAlgorithm(mScaleXAlgorithm[j]);
            mAnimSandStorms[j].setTimeInterpolator(mTimeInterpolator[j]);
        }

        // Runs after the loop, since it links the entities by index.
        prepareAnimatorGroup();
    }

    /**
     * Initialize Resources, such as dimensions
     */
    private void initResources(Context context) {
        // getDimension returns pixel values already scaled for screen density, so the paths scale
        // with the display.
        mRes = context.getResources();

        mSandsTrajectoryARadiusLess = mRes.getDimension(R.dimen.sand_storm_sands_less_a);
        mSandsTrajectoryBRadiusLess = mRes.getDimension(R.dimen.sand_storm_sands_less_b);

        mSandsTrajectoryARadiusMore = mRes.getDimension(R.dimen.sand_storm_sands_more_a);
        mSandsTrajectoryBRadiusMore = mRes.getDimension(R.dimen.sand_storm_sands_more_b);

        mParticleVelocityX = mRes.getDimension(R.dimen.sand_storm_particle_vx);

        mSandStormParticle_0_OffsetX = mRes.getDimension(R.dimen.sand_storm_particle_0_offset_x);

        mSandStormParticle_1_OffsetX = mRes.getDimension(R.dimen.sand_storm_particle_1_offset_x);
        mSandStormParticle_1_OffsetY = mRes.getDimension(R.dimen.sand_storm_particle_1_offset_y);

        mSandStormParticle_2_OffsetX = mRes.getDimension(R.dimen.sand_storm_particle_2_offset_x);
        mSandStormParticle_2_OffsetY = mRes.getDimension(R.dimen.sand_storm_particle_2_offset_y);
    }

    /**
     * Called by SandStormView on attach and detach; a later call replaces the earlier receiver.
     */
    public void setIDrawCallBacks(IDrawCallBacks idc) {
        mIDrawCallBacks = idc;
    }

    /**
     * Set Image Attributes, especial new positions
     */
    private void setImageViewInfo(float fraction, AnimatorObjectAttr attrs, int groupIndex) {
        // One shared instance serves every group and is overwritten before each refresh, so a
        // receiver has to use it within refresh and not keep it.
        ImageViewInfo imageViewInfo = ImageViewInfo.getInstance();
        imageViewInfo.setAttrs(attrs);

        // Maps groups to views: group 2 moves both More layers, groups 4 and 5 drive particles a
        // and b one after the other, and groups 3 and 6 both drive particle c at index
        // SAND_STORM_CAPACITY - 1, at different times.
        if (0 == groupIndex) {
            imageViewInfo.setImageViews(mSandStorms[0]);
        } else if (1 == groupIndex) {
            imageViewInfo.setImageViews(mSandStorms[1]);
        } else if (2 == groupIndex) {
            imageViewInfo.setImageViews(mSandStorms[2], mSandStorms[3]);
        } else if (3 == groupIndex) {
            imageViewInfo.setImageViews(mSandStorms[SAND_STORM_CAPACITY - 1]);
        } else if (4 == groupIndex) {
            imageViewInfo.setImageViews(mSandStorms[4], mSandStorms[5]);
        } else if (5 == groupIndex) {
            imageViewInfo.setImageViews(mSandStorms[4], mSandStorms[5]);
        } else {
            imageViewInfo.setImageViews(mSandStorms[SAND_STORM_CAPACITY - 1]);
        }

        // Draw
        if (mIDrawCallBacks != null) {
            mIDrawCallBacks.refresh(fraction, imageViewInfo);
        }
    }

    /**
     * All Running Actions should be processed in here.
     */
    private void prepareAnimatorGroup() {
        // Holds particles a and b 250 ms behind group 3.
        mAnimSandStorms[4].setStartDelay(250);
        // The with() chain starts groups 0 to 4 together, with group 4 waiting out its delay. The
        // before() link holds group 5 until group 4 has finished all four runs, and group 6 starts
        // with group 5.
        mAnimatorGroup.play(mAnimSandStorms[0]).with(mAnimSandStorms[1]);
        mAnimatorGroup.play(mAnimSandStorms[1]).with(mAnimSandStorms[2]);
        mAnimatorGroup.play(mAnimSandStorms[2]).with(mAnimSandStorms[3]);
        mAnimatorGroup.play(mAnimSandStorms[3]).with(mAnimSandStorms[4]);
        mAnimatorGroup.play(mAnimSandStorms[4]).before(mAnimSandStorms[5]);
        mAnimatorGroup.play(mAnimSandStorms[5]).with(mAnimSandStorms[6]);
    }

    /**
     * Start All Actions
     */
    private void start() {
        mAnimatorGroup.start();
    }

    /**
     * End Action when mAnimatorGroup is running
     */
    private void end() {
        mAnimatorGroup.end();
    }

    /*
     * (non-Javadoc)
     * @see com.oppo.widget.smallweather.animation.AnimBaseView#startFadeInAnimation()
     */
    public void startFadeInAnimation() {
    }

    /*
     * (non-Javadoc)
     * @see com.oppo.widget.smallweather.animation.AnimBaseView#startFadeOutAnimation()
     */
    public void startFadeOutAnimation() {
    }

    /*
     * (non-Javadoc)
     * @see com.oppo.widget.smallweather.animation.AnimBaseView#stopAnimation()
     */
    public void stopAnimation() {
        end();
    }

    /*
     * (non-Javadoc)
     * @see com.oppo.widget.smallweather.animation.AnimBaseView#startAnimation()
     */
    public void startAnimation() {
        printLog("startAnimation");
        start();
    }

    private void printLog(String text) {
        // DEBUG is a compile-time false constant, so this branch does nothing unless that constant
        // is changed.
        if (DEBUG) {
            Log.w(TAG, text);
        }
    }

    public static interface IDrawCallBacks {
        public abstract void refresh(float fraction, ImageViewInfo imageViewInfo);
    }

    /**
     * Carrier handed to IDrawCallBacks, holding the attributes of one update and the views they
     * apply to.
     */
    public static class ImageViewInfo {
        private static final Object lock = new Object();
        /**
         * Created lazily on the first setImageViewInfo call; the second null check inside the lock
         * keeps two first callers from creating two instances.
         */
        private static ImageViewInfo imageViewInfo = null;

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
         * Varargs packs the given views into a fresh array on each call, so every update replaces
         * the whole list.
         */
        public synchronized void setImageViews(ImageView... imageViews) {
            this.imageViews = imageViews;
        }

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
}
