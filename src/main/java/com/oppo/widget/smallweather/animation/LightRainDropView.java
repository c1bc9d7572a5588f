/*
 * Draws a light or heavy rain animation of falling, fading drop images inside an ImageView. On
 * attach the view walks up its parents to an ancestor of type LightRainDropAnimationLogic and
 * registers itself as that ancestor's draw callback. The ancestor then drives it through
 * selectorDensity, which builds the starting drops, and refresh(float), which removes drops past
 * the bottom threshold, spawns follow-up drops and requests a redraw. onDraw advances each
 * RainDrop's position and alpha through its Interpolator curves and paints it. Detaching
 * unregisters the callback and recycles the shared bitmaps, which are decoded again on the next
 * attach.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animator.AnimatorEntity;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LightRainDropView extends ImageView implements LightRainDropAnimationLogic.IDrawCallBacks {
    private static final String TAG = "LightRainDropView";
    /**
     * Number of drop images, and also the number of rows in each per-drop table; drop ids run from
     * 0 to 4 and index every table below.
     */
    private static final int BITMAPS_NUM = 5;
    private Resources mRes = null;
    /**
     * Indexed by drop id; initRainDrops decodes them into mBitmaps in the same order.
     */
    private static final int[] mBitmapIDs = new int[] {
        R.drawable.anim_rain_0,
        R.drawable.anim_rain_1,
        R.drawable.anim_rain_2,
        R.drawable.anim_rain_3,
        R.drawable.anim_rain_4
    };
    /**
     * Null until initRainDrops runs, and null again after recycle; getNewRainDrop reloads it when
     * it finds null because RainDrop's constructor indexes into it.
     */
    private Bitmap[] mBitmaps = null;

    private RectF mRainDropRect = null;
    private List<RainDrop> mRainDropList = null;
    /**
     * Filled by loadFromXml in pixels, one row per drop id: column 0 is x (or width) and column 1
     * is y (or height).
     */
    private double[][] RECT_RAINDROP_INIT_LAYOUTXY;
    private double[][] RECT_RAINDROP_LAYOUTXY;
    private double[][] RECT_RAINDROP_DIMENSIONWH;

    /**
     * Chooses how initListWithRainDrops seeds the list, 7 drops for LIGHT_RAIN and 10 otherwise.
     */
    private LightRainDropAnimationLogic.RainDropSelector mRainDropSelector;

    /**
     * Taken from the last measure spec and 0 before the first measure; updateRain skips spawning
     * and removal while either is 0, and mHeight is the y the drop thresholds scale by.
     */
    private double mWidth = 0;
    private double mHeight = 0;

    /**
     * Starts at 3 only so init can divide by it: the field becomes density / 3, e.g. density 3
     * gives 1.0 and density 2 gives about 0.667, and it scales every per-frame step.
     */
    private double mDensityRatio = 3.f;

    /**
     * Last fraction passed to refresh; onDraw feeds it to every drop's position and alpha curves.
     */
    private double mFraction = 0;

    /**
     * Each drop starts fully opaque, and the negative alpha velocity makes it fade as its curve
     * input grows.
     */
    private static final double mInitAlpha = 1.d;
    private static final double mInitVelAlpha = -1.d;

    // Six entries per raindrop: init x/y, layout x/y, width/height
    private static final int[] DIMENSIONS = new int[] {
        R.dimen.light_rain_raindrop_0_layout_init_x,
        R.dimen.light_rain_raindrop_0_layout_init_y,
        R.dimen.light_rain_raindrop_0_layout_x,
        R.dimen.light_rain_raindrop_0_layout_y,
        R.dimen.light_rain_raindrop_0_width,
        R.dimen.light_rain_raindrop_0_height,
        R.dimen.light_rain_raindrop_1_layout_init_x,
        R.dimen.light_rain_raindrop_1_layout_init_y,
        R.dimen.light_rain_raindrop_1_layout_x,
        R.dimen.light_rain_raindrop_1_layout_y,
        R.dimen.light_rain_raindrop_1_width,
        R.dimen.light_rain_raindrop_1_height,
        R.dimen.light_rain_raindrop_2_layout_init_x,
        R.dimen.light_rain_raindrop_2_layout_init_y,
        R.dimen.light_rain_raindrop_2_layout_x,
        R.dimen.light_rain_raindrop_2_layout_y,
        R.dimen.light_rain_raindrop_2_width,
        R.dimen.light_rain_raindrop_2_height,
        R.dimen.light_rain_raindrop_3_layout_init_x,
        R.dimen.light_rain_raindrop_3_layout_init_y,
        R.dimen.light_rain_raindrop_3_layout_x,
        R.dimen.light_rain_raindrop_3_layout_y,
        R.dimen.light_rain_raindrop_3_width,
        R.dimen.light_rain_raindrop_3_height,
        R.dimen.light_rain_raindrop_4_layout_init_x,
        R.dimen.light_rain_raindrop_4_layout_init_y,
        R.dimen.light_rain_raindrop_4_layout_x,
        R.dimen.light_rain_raindrop_4_layout_y,
        R.dimen.light_rain_raindrop_4_width,
        R.dimen.light_rain_raindrop_4_height
    };

    /**
     * Ids 0 and 4: in light mode only these start at their layout position and can spawn
     * successors, and only these get a second drop at their init position.
     */
    private static final List<Integer> mRainDropFilter = Arrays.asList(
        0, 4
    );

    /**
     * Per id {x velocity, y velocity}: the negative x moves drops left while the positive y moves
     * them down.
     */
    private static final double[][] mInitVelocities = new double[][] {
        new double[] { -0.65d, 1.3d },

        new double[] { -0.55d, 1.1d },

        new double[] { -0.65d, 1.3d },

        new double[] { -0.55d, 1.1d },

        new double[] { -0.65d, 1.3d }
    };
    /**
     * Per id, one block for x velocity and one for y; the six numbers are the parabola's points
     * (0,0), (0.3,0.7) and (1,1) as x,y pairs.
     */
    private static final WrapInitBlock[][] mInitChanges = new WrapInitBlock[][] {
        new WrapInitBlock[] {
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f),
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f)
        },

        new WrapInitBlock[] {
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f),
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f)
        },

        new WrapInitBlock[] {
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f),
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f)
        },

        new WrapInitBlock[] {
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f),
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f)
        },

        new WrapInitBlock[] {
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f),
            new WrapInitBlock(Interpolator.Which.INTERPOLATOR_PARABOLA,
                0.f, 0.f, 0.3d, 0.7d, 1.f, 1.f)
        }
    };

    /**
     * The three tables are allocated before init because loadFromXml writes into them; the drop
     * list stays empty until selectorDensity is called.
     */
    public LightRainDropView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        RECT_RAINDROP_INIT_LAYOUTXY = new double[BITMAPS_NUM][2];
        RECT_RAINDROP_LAYOUTXY = new double[BITMAPS_NUM][2];
        RECT_RAINDROP_DIMENSIONWH = new double[BITMAPS_NUM][2];

        mRainDropSelector = LightRainDropAnimationLogic.RainDropSelector.LIGHT_RAIN;
        init(ctx);
    }

    public LightRainDropView(Context ctx) {
        this(ctx, null);
    }

    public LightRainDropView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    /**
     * mRes is set first because the density ratio, bitmap decoding and dimension loading all read
     * it.
     */
    private void init(Context ctx) {
        mRes = ctx.getResources();
        mDensityRatio = WeatherUtils.getScreenDensity(mRes) / mDensityRatio;
        mRainDropRect = new RectF();
        initRainDrops();
        loadFromXml();
        mRainDropList = new ArrayList<RainDrop>();
    }

    /**
     * Returns the nearest ancestor that is a LightRainDropAnimationLogic, or null when the chain
     * of parents runs out first.
     */
    private ViewParent findLightRainDropAnimationLogicView() {
        ViewParent rootView = getParent();
        while (null != rootView &&
                !(rootView instanceof LightRainDropAnimationLogic)) {
            rootView = rootView.getParent();
        }
        return rootView;
    }

    /**
     * Registration only succeeds once the view has a parent chain, which is why onAttachedToWindow
     * calls it.
     */
    private void registerIDrawCallBacks() {
        ViewParent rootView = findLightRainDropAnimationLogicView();
        if (null != rootView &&
                rootView instanceof LightRainDropAnimationLogic) {
            ((LightRainDropAnimationLogic)rootView).setIDrawCallBacks(this);
        }
    }

    /**
     * Clears the ancestor's callback so it no longer points at this view after detach.
     */
    private void unegisterIDrawCallBacks() {
        ViewParent rootView = findLightRainDropAnimationLogicView();
        if (null != rootView &&
                rootView instanceof LightRainDropAnimationLogic) {
            ((LightRainDropAnimationLogic)rootView).setIDrawCallBacks(null);
        }
    }

    /**
     * Decodes the bitmaps again if a previous detach recycled them, then rebinds any listed drop
     * still holding a recycled bitmap.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerIDrawCallBacks();
        initRainDrops();
        reInitListWithRainDrops();
    }

    /**
     * Unregisters first, then empties the drop list and recycles the bitmaps; the next attach
     * decodes them again.
     */
    @Override
    public void onDetachedFromWindow() {
        unegisterIDrawCallBacks();
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = measureWidth(widthMeasureSpec);
        mHeight = measureHeight(heightMeasureSpec);
    }

    /**
     * AT_MOST and EXACTLY both take the spec size; UNSPECIFIED falls back to the layout-width
     * dimension, rounded to whole pixels.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = Math.round(mRes.getDimension(
                R.dimen.light_rain_light_rain_rain_layout_width));
        }
        return result;
    }

    /**
     * Same rule as measureWidth, with the layout-height dimension as the UNSPECIFIED fallback.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = Math.round(mRes.getDimension(
                R.dimen.light_rain_light_rain_rain_layout_height));
        }
        return result;
    }

    /**
     * Reads six dimensions per id from DIMENSIONS; for example id 2 reads entries 12 to 17.
     */
    private void loadFromXml() {
        int i = 0;
        for (i = 0; i < BITMAPS_NUM; ++i) {
            RECT_RAINDROP_INIT_LAYOUTXY[i][0] =
                    mRes.getDimension(DIMENSIONS[i * 6]);
            RECT_RAINDROP_INIT_LAYOUTXY[i][1] =
                    mRes.getDimension(DIMENSIONS[i * 6 + 1]);
            RECT_RAINDROP_LAYOUTXY[i][0] =
                    mRes.getDimension(DIMENSIONS[i * 6 + 2]);
            RECT_RAINDROP_LAYOUTXY[i][1] =
                    mRes.getDimension(DIMENSIONS[i * 6 + 3]);
            RECT_RAINDROP_DIMENSIONWH[i][0] =
                    mRes.getDimension(DIMENSIONS[i * 6 + 4]);
            RECT_RAINDROP_DIMENSIONWH[i][1] =
                    mRes.getDimension(DIMENSIONS[i * 6 + 5]);
        }
    }

    /**
     * Stores the new mode and rebuilds the whole drop list from scratch, discarding drops in
     * flight.
     */
    @Override
    public void selectorDensity(LightRainDropAnimationLogic.RainDropSelector selector) {
        mRainDropSelector = selector;
        initListWithRainDrops();
    }

    /**
     * Decodes only when mBitmaps is null, so repeated calls after the first cost nothing.
     */
    private void initRainDrops() {
        if (null == mBitmaps) {
            mBitmaps = new Bitmap[BITMAPS_NUM];
            final int size = mBitmaps.length;
            for (int i = 0; i < size; ++i) {
                mBitmaps[i] = BitmapFactory.decodeResource(
                    mRes, mBitmapIDs[i]);
            }
        }
    }

    private RainDrop initRain(int which, boolean usedByInit) {
        return getNewRainDrop(which, usedByInit, mDensityRatio);
    }

    /**
     * Ids 1, 2 and 3 get usedByInit true, so they start at their init position and never spawn;
     * ids 0 and 4 start at the layout position and can spawn successors.
     */
    private RainDrop initLightRain(int which) {
        return getNewRainDrop(which,
            !mRainDropFilter.contains(which), mDensityRatio);
    }

    /**
     * Every id starts at its layout position and can spawn successors.
     */
    private RainDrop initHeavyRain(int which) {
        return getNewRainDrop(which, false, mDensityRatio);
    }

    /**
     * Two passes over the five ids: light mode yields 5 drops plus init-position copies of ids 0
     * and 4, 7 in all, while heavy mode yields 5 plus all 5 init copies, 10 in all.
     */
    private void initListWithRainDrops() {
        if (null != mRainDropList) {
            mRainDropList.clear();
            RainDrop rainDrop = null;

            for (int i = 0; i < (BITMAPS_NUM * 2); ++i) {
                rainDrop = null;
                if (i < BITMAPS_NUM) {
                    rainDrop = (LightRainDropAnimationLogic.RainDropSelector.LIGHT_RAIN ==
                            mRainDropSelector) ? initLightRain(i % BITMAPS_NUM) :
                            initHeavyRain(i % BITMAPS_NUM);
                } else {
                    // A null result here, light mode with ids 1 to 3, simply adds nothing.
                    rainDrop = (LightRainDropAnimationLogic.RainDropSelector.LIGHT_RAIN ==
                            mRainDropSelector) ? (mRainDropFilter.contains(i % BITMAPS_NUM) ?
                            initRain(i % BITMAPS_NUM, true):null) :
                            initRain(i % BITMAPS_NUM, true);
                }

                if (null != rainDrop) {
                    // Zero elapsed time makes each starting drop's curve input equal to the raw
                    // fraction.
                    rainDrop.setTimeElapsed(0);
                    mRainDropList.add(rainDrop);
                }
            }
        }
    }

    /**
     * Only drops whose bound bitmap reports recycled are rebound, to the fresh bitmap for the same
     * id.
     */
    private void reInitListWithRainDrops() {
        if (null != mRainDropList && null != mBitmaps) {
            for (RainDrop rainDrop : mRainDropList) {
                if (null != rainDrop && rainDrop.isBitmapRecycled()) {
                    rainDrop.setBindingBitmapDrawable(mRes,
                        mBitmaps[rainDrop.getID() % BITMAPS_NUM]);
                }
            }
        }
    }

    /**
     * Builds a drop for one id from the static tables: start position by usedByInit, velocity from
     * mInitVelocities, parabola velocity curves from mInitChanges and an exponent alpha curve.
     */
    private RainDrop getNewRainDrop(int which, boolean usedByInit, double ratio) {
        double[] init_pos = null;
        double[] init_vel = null;
        double   init_alp = mInitAlpha;
        double   init_vel_alp = mInitVelAlpha;
        Interpolator[] vel_change = null;
        Interpolator   alp_change = null;
        // Init drops start at the init coordinates; spawned and non-init drops start at the layout
        // coordinates.
        if (usedByInit) {
            init_pos = new double[] { RECT_RAINDROP_INIT_LAYOUTXY[which][0],
                    RECT_RAINDROP_INIT_LAYOUTXY[which][1] };
        } else {
            init_pos = new double[] { RECT_RAINDROP_LAYOUTXY[which][0],
                    RECT_RAINDROP_LAYOUTXY[which][1] };
        }
        // The shared static row is passed in, but Velocity copies the numbers, so the table itself
        // is not changed.
        init_vel = mInitVelocities[which];
        // Each WrapInitBlock must carry at least six params, since indexes 0 to 5 are read.
        vel_change = new Interpolator[] {
            Interpolator.getInstance(
                mInitChanges[which][0].mWhich,
                mInitChanges[which][0].mParams[0],
                mInitChanges[which][0].mParams[1],
                mInitChanges[which][0].mParams[2],
                mInitChanges[which][0].mParams[3],
                mInitChanges[which][0].mParams[4],
                mInitChanges[which][0].mParams[5]),
            Interpolator.getInstance(
                mInitChanges[which][1].mWhich,
                mInitChanges[which][1].mParams[0],
                mInitChanges[which][1].mParams[1],
                mInitChanges[which][1].mParams[2],
                mInitChanges[which][1].mParams[3],
                mInitChanges[which][1].mParams[4],
                mInitChanges[which][1].mParams[5])
        };
        // No params, so the exponent curve keeps amplitude 1.
        alp_change = Interpolator.getInstance(
            Interpolator.Which.INTERPOLATOR_EXPONENT);
        if (null == mBitmaps) {
            initRainDrops();
        }
        RainDrop rainDrop = new RainDrop(which, init_pos, init_vel,
                init_alp, init_vel_alp, vel_change,
                alp_change, usedByInit, ratio, mBitmaps, mRes);

        // Only id 4, and only when density / 3 is at least 1 (density 3 or more), gets the lower
        // spawn threshold from specialHandling.
        if (4 == rainDrop.getID() &&
                Double.compare(1.d, mDensityRatio) <= 0) {
            rainDrop.specialHandling();
        }
        return rainDrop;
    }

    /**
     * Successors are gathered in tmpList and appended after the loop, because adding to
     * mRainDropList inside the for-each would throw ConcurrentModificationException. Each
     * qualifying drop yields one successor with its own id, at the layout position and not
     * usedByInit, so the successor can later spawn its own, forming a chain. Its elapsed time is
     * the current fraction, so its curves restart from input 0.
     */
    private void addRainDropToList(double input) {
        if (null != mRainDropList) {
            RainDrop newDrop = null;
            List<RainDrop> tmpList = new ArrayList<RainDrop>();
            for (RainDrop oldDrop : mRainDropList) {
                if (null != oldDrop &&
                        oldDrop.canAddNextRainDrop(mWidth, mHeight)) {
                    newDrop = getNewRainDrop(oldDrop.getID(),
                            false, mDensityRatio);
                    if (null != newDrop) {
                        newDrop.setTimeElapsed(input);
                        tmpList.add(newDrop);
                    }
                }
            }
            mRainDropList.addAll(tmpList);
            tmpList.clear();
        }
    }

    /**
     * Collects drops below the bottom threshold first and removes them after the loop for the same
     * iteration-safety reason.
     */
    private void removeRainDropFromList() {
        if (null != mRainDropList) {
            List<RainDrop> tmpList = new ArrayList<RainDrop>();
            for (RainDrop drop : mRainDropList) {
                if (null != drop &&
                        drop.isGettingBottom(mWidth, mHeight)) {
                    tmpList.add(drop);
                }
            }
            mRainDropList.removeAll(tmpList);
            tmpList.clear();
        }
    }

    /**
     * Clears the list before recycling so no drop is drawn with a recycled bitmap; each slot is
     * nulled, then the array, which lets initRainDrops decode again.
     */
    private void recycle() {
        if (null != mRainDropList) {
            mRainDropList.clear();
        }
        if (null != mBitmaps) {
            final int size = mBitmaps.length;
            for (int i = 0; i < size; ++i) {
                if (null != mBitmaps[i]) {
                    mBitmaps[i].recycle();
                    mBitmaps[i] = null;
                }
            }
            mBitmaps = null;
        }
    }

    @Override
    public void refresh(LightRainDropAnimationLogic.ImageViewInfo info) {
        if (null != info) {
            AnimatorEntity.AnimatorObjectAttr attr = info.getAttrs();
            printLog(new StringBuilder().append("Alpha = ").
                append(attr.getAlpha()).append(", PosX = ").
                append(attr.getX()).append(", PosY = ").
                append(attr.getY()).toString());
            ImageView[] views = info.getImageViews();
            if (null != views) {
                for (ImageView imageView : views) {
                    imageView.setImageAlpha((int)(255.d * attr.getAlpha() + 0.5));
                    imageView.setTranslationX(attr.getX());
                    imageView.setTranslationY(attr.getY());
                }
            }
        }
    }

    @Override
    public void refresh(float fraction) {
        updateRain(fraction);
    }

    /**
     * Removal runs before spawning, so drops removed this frame cannot spawn successors in the
     * same frame.
     */
    private void updateRain(final float fraction) {
        mFraction = fraction;
        if (0 < mWidth && 0 < mHeight) {
            removeRainDropFromList();
            addRainDropToList(fraction);
        }
        // Invalidates even before measurement, so onDraw still runs and the drops still move.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mRainDropList) {
            for (RainDrop rainDrop : mRainDropList) {
                if (null != rainDrop) {
                    int id = rainDrop.getID();
                    double[] pos = rainDrop.getCurrentPosition(mFraction);
                    mRainDropRect.left   = Double.valueOf(pos[0]).floatValue();
                    mRainDropRect.top    = Double.valueOf(pos[1]).floatValue();
                    mRainDropRect.right  = Double.valueOf(RECT_RAINDROP_DIMENSIONWH[id][0] +
                            mRainDropRect.left).floatValue();
                    mRainDropRect.bottom = Double.valueOf(RECT_RAINDROP_DIMENSIONWH[id][1] +
                            mRainDropRect.top).floatValue();
                    rainDrop.drawRainDrop(mRainDropRect,
                        rainDrop.getCurrentAlpha(mFraction), canvas);
                }
            }
        }
    }

    private void printLog(String info) {
    }

    /**
     * Pairs an interpolator kind with the params later passed to Interpolator.getInstance.
     */
    public final static class WrapInitBlock {
        public Interpolator.Which mWhich = null;
        public double[] mParams = null;

        public WrapInitBlock(Interpolator.Which which, double... params) {
            mWhich = which;
            mParams = params;
        }
    }

    /**
     * One falling drop: its id picks the bitmap and size, Position moves it, Alpha fades it, and
     * mTimeElapsed shifts both curves so a drop spawned mid-animation starts at input 0.
     */
    private static final class RainDrop {
        /**
         * Threshold checks take the view's width and height; only y is used by Position.
         */
        public interface IRainDropStrategy {
            boolean canAddNextRainDrop(double x, double y);
            boolean isGettingBottom(double x, double y);
            void specialHandling();
        }

        /**
         * Scales a base velocity by a curve value; without a curve the linear one is used, which
         * returns its input.
         */
        private class Velocity {
            private double mVel = 0;
            private Interpolator   mVelChange = null;
            public Velocity(double init, Interpolator change) {
                mVel = init;
                mVelChange = Interpolator.getInstance(
                    Interpolator.Which.INTERPOLATOR_LINEAR);
                if (null != change) {
                    mVelChange = change;
                }
            }
            public void setVelocityChange(Interpolator change) {
                if (null != change) {
                    mVelChange = change;
                }
            }
            public void setCurrentVelocity(double vel) {
                mVel = vel;
            }
            /**
             * The curve never returns less than dead_area, so with 0.6 a drop keeps at least 60
             * percent of its base velocity.
             */
            public double getCurrentVelocity(double input, double dead_area) {
                return mVel * mVelChange.getVal(input, dead_area);
            }
        }

        /**
         * Keeps the drop's pixel position and advances it on each getCurrentPosition call.
         */
        private class Position implements IRainDropStrategy {
            private double mPosX = 0;
            private double mPosY = 0;
            /**
             * Y steps are five times the scaled y velocity while x steps use x velocity as is,
             * giving the steep fall.
             */
            private double mPosXAdapter = 1.d;
            private double mPosYAdapter = 5.d;
            /**
             * Set after the first successful spawn check, so each drop spawns at most one
             * successor.
             */
            private boolean mTriggerOnlyOnce = false;
            private Velocity mVelX = null;
            private Velocity mVelY = null;
            private double mAdaptRatio = 0;
            private boolean mIsSpecialHandling = false;

            /**
             * Null or short arrays are tolerated; any missing component stays 0, and a missing
             * curve keeps the linear default.
             */
            public Position(double[] init_p/*x[0], y[1]*/,
                    double[] init_v/*vel_x[0], vel_y[1]*/,
                    Interpolator[] vel_change/*vel_x_change[0]
                    vel_y_change[1]*/) {
                if (null != init_p) {
                    int size = init_p.length;
                    if (0 < size) {
                        mPosX = init_p[0];
                        if (1 < size) {
                            mPosY = init_p[1];
                        }
                    }
                }

                mVelX = new Velocity(0, null);
                mVelY = new Velocity(0, null);

                if (null != init_v) {
                    int size = init_v.length;
                    if (0 < size) {
                        mVelX.setCurrentVelocity(init_v[0]);
                        if (1 < size) {
                            mVelY.setCurrentVelocity(init_v[1]);
                        }
                    }
                }
                if (null != vel_change) {
                    int size = vel_change.length;
                    if (0 < size) {
                        mVelX.setVelocityChange(vel_change[0]);
                        if (1 < size) {
                            mVelY.setVelocityChange(vel_change[1]);
                        }
                    }
                }
            }

            @Override
            public boolean canAddNextRainDrop(double x, double y) {
                double bottom = 0.3d;
                y = (mIsSpecialHandling) ? y / 1.5d : y / 1.2d;
                if (mTriggerOnlyOnce ||
                        Double.compare(bottom * y, mPosY) > 0) {
                    return false;
                }
                mTriggerOnlyOnce = true;
                return true;
            }
            @Override
            public boolean isGettingBottom(double x, double y) {
                double bottom = 0.7d;
                return Double.compare(bottom * y, mPosY) >= 0 ? false : true;
            }
            @Override
            public void specialHandling() {
                mIsSpecialHandling = true;
            }
            /**
             * Adds one step per call using the enclosing drop's mTimeElapsed; at ratio 1, id 0 and
             * input 0 the curve clamps to 0.6, so y moves 5 * 1.3 * 0.6 = 3.9 px and x moves -0.65
             * * 0.6 = -0.39 px.
             */
            public double[] getCurrentPosition(double input) {
                mPosX += adaptResolution(mPosXAdapter * mVelX.getCurrentVelocity(
                    input - mTimeElapsed, 0.6d));
                mPosY += adaptResolution(mPosYAdapter * mVelY.getCurrentVelocity(
                    input - mTimeElapsed, 0.6d));
                double[] pos = {
                    mPosX, mPosY
                };
                return pos;
            }
            public void setAdaptRatio(double ratio) {
                mAdaptRatio = ratio;
            }
            private double adaptResolution(double value) {
                return mAdaptRatio * value;
            }
        }

        /**
         * Fades the drop by 0.03 times the alpha velocity times the curve value on each call.
         */
        private class Alpha {
            private double mAlpha = 0;
            private double mVelAlpha = 0;
            private double mAlphaAdapter = 0.03d;
            private Interpolator   mAlphaChange = null;

            public Alpha(double alpha, double velAlpha, Interpolator alpChange) {
                mAlpha = alpha;
                mVelAlpha = velAlpha;
                mAlphaChange = Interpolator.getInstance(
                    Interpolator.Which.INTERPOLATOR_LINEAR);

                if (null != alpChange) {
                    mAlphaChange = alpChange;
                }
            }

            /**
             * At input 0 the exponent curve gives 0, so alpha stays 1; at input 1 it gives 1, so
             * alpha drops 0.03 per call and reaches 0 after 34 calls. Values at or below 0 are
             * reported as 0.
             */
            public double getCurrentAlpha(double input) {
                mAlpha += mAlphaAdapter * mVelAlpha *
                        mAlphaChange.getVal(input - mTimeElapsed, 0.d);
                return Double.compare(0.d, mAlpha) < 0 ? mAlpha : 0.d;
            }
        }

        /**
         * Matches BITMAPS_NUM, so mId % ID_MAX selects the drop's own bitmap.
         */
        private static final int ID_MAX = 5;
        private int mId = 0;
        private boolean mUsedByInit = false;
        private BitmapDrawable mWrapBitmap = null;
        private Alpha mRainDropAlpha = null;
        private double mTimeElapsed = 0.d;
        private Position mRainDropPosition = null;

        /**
         * The adapt ratio scales every position step, so drops cover fewer pixels per frame on
         * lower-density screens.
         */
        public RainDrop(int id, double[] init_pos, double[] init_vel,
                double alpha, double init_valp, Interpolator[] vel_change,
                Interpolator alp_change, boolean usedByInit,
                double adapt_ratio, Bitmap[] bitmaps, Resources res) {
            mId = id;
            mUsedByInit = usedByInit;
            mWrapBitmap = new BitmapDrawable(res, bitmaps[mId % ID_MAX]);
            mRainDropAlpha = new Alpha(alpha, init_valp, alp_change);
            mRainDropPosition = new Position(init_pos, init_vel, vel_change);
            mRainDropPosition.setAdaptRatio(adapt_ratio);
        }
        public int getID() {
            return mId;
        }
        public double[] getCurrentPosition(double input) {
            return mRainDropPosition.getCurrentPosition(input);
        }
        public double getCurrentAlpha(double input) {
            return mRainDropAlpha.getCurrentAlpha(input);
        }
        public void setTimeElapsed(double elapsed) {
            mTimeElapsed = elapsed;
        }
        public void setBindingBitmapDrawable(Resources res, Bitmap bitmap) {
            mWrapBitmap = new BitmapDrawable(res, bitmap);
        }
        /**
         * Reports false when there is no drawable or no bitmap, so reInitListWithRainDrops leaves
         * such drops alone.
         */
        public boolean isBitmapRecycled() {
            if (null != mWrapBitmap) {
                Bitmap bitmap = mWrapBitmap.getBitmap();
                if (null != bitmap) {
                    return bitmap.isRecycled();
                }
            }
            return false;
        }
        /**
         * Init drops are excluded outright, so only non-init drops and their successors spawn.
         */
        public boolean canAddNextRainDrop(double x, double y) {
            return mUsedByInit? false: mRainDropPosition.canAddNextRainDrop(x, y);
        }
        public boolean isGettingBottom(double x, double y) {
            return mRainDropPosition.isGettingBottom(x, y);
        }
        public void specialHandling() {
            mRainDropPosition.specialHandling();
        }
        /**
         * Alpha and bounds are rounded by adding 0.5 before truncating, e.g. alpha 1.0 gives 255.
         */
        public void drawRainDrop(RectF rect, double alpha, Canvas canvas) {
            mWrapBitmap.setAlpha((int)(255 * alpha + 0.5));

            mWrapBitmap.setBounds((int)(rect.left + 0.5), (int)(rect.top + 0.5),
                (int)(rect.right + 0.5), (int)(rect.bottom + 0.5));
            mWrapBitmap.draw(canvas);
        }
    }

    /**
     * Curves mapping a time input to a factor; every getVal clamps its result from below at
     * dead_area.
     */
    public static abstract class Interpolator {
        public enum Which {
            INTERPOLATOR_LINEAR,
            INTERPOLATOR_PARABOLA,
            INTERPOLATOR_EXPONENT
        }

        protected abstract void identifyParam(double... params);
        protected abstract double getVal(double x, double dead_area);

        /**
         * Builds a new instance on each call, so the point arrays are never shared between drops,
         * then applies the params.
         */
        public static Interpolator getInstance(Which which, double... params) {
            Interpolator curLine = null;
            switch (which) {
            case INTERPOLATOR_LINEAR:
                curLine = new Interpolator() {
                    private double[][] mPoints = {
                        { 0.d, 0.d },
                        { 1.d, 1.d }
                    };
                    @Override
                    public void identifyParam(double... params) {
                        if (null != params) {
                            // Params fill the points row by row as x,y pairs; extra values are
                            // ignored and missing ones keep the defaults.
                            int size = Math.min(params.length, mPoints.length * 2);
                            for (int i = 0; i < size; ++i) {
                                mPoints[i / 2][i % 2] = params[i];
                            }
                        }
                    }
                    @Override
                    public double getVal(double x, double dead_area) {
                        // Two-point Lagrange line through the points; with the defaults (0,0) and
                        // (1,1) it returns x itself.
                        double val = mPoints[0][1] * ((x - mPoints[1][0]) /
                                (mPoints[0][0] - mPoints[1][0])) + mPoints[1][1] *
                                ((x - mPoints[0][0]) / (mPoints[1][0] - mPoints[0][0]));
                        return Double.compare(val, dead_area) >= 0 ? val : dead_area;
                    }
                };
                break;
            case INTERPOLATOR_PARABOLA:
                curLine = new Interpolator() {
                    private double[][] mPoints = {
                        { 0.d, 0.d },
                        { 0.5d, 0.5d },
                        { 1.d, 1.d }
                    };
                    @Override
                    public void identifyParam(double... params) {
                        if (null != params) {
                            int size = Math.min(params.length, mPoints.length * 2);
                            for (int i = 0; i < size; ++i) {
                                mPoints[i / 2][i % 2] = params[i];
                            }
                        }
                    }
                    @Override
                    public double getVal(double x, double dead_area) {
                        // Three-point Lagrange parabola through the points; with (0,0), (0.3,0.7),
                        // (1,1) an input of 0.5 gives about 0.976, and an input of 0 gives 0,
                        // which the 0.6 dead area raises to 0.6.
                        double val = mPoints[0][1] * ((x - mPoints[1][0]) /
                                (mPoints[0][0] - mPoints[1][0]) * ((x - mPoints[2][0]) /
                                (mPoints[0][0] - mPoints[2][0]))) + mPoints[1][1] *
                                ((x - mPoints[0][0]) / (mPoints[1][0] - mPoints[0][0]) *
                                ((x - mPoints[2][0]) / (mPoints[1][0] - mPoints[2][0]))) +
                                mPoints[2][1] * ((x - mPoints[0][0]) /
                                (mPoints[2][0] - mPoints[0][0]) * ((x - mPoints[1][0]) /
                                (mPoints[2][0] - mPoints[1][0])));
                        return Double.compare(val, dead_area) >= 0 ? val : dead_area;
                    }
                };
                break;
            case INTERPOLATOR_EXPONENT:
                curLine = new Interpolator() {
                    private double mAmplitude = 1.d;
                    @Override
                    public void identifyParam(double... params) {
                        if (null != params && 0 < params.length) {
                            mAmplitude = params[0];
                        }
                    }
                    @Override
                    public double getVal(double x, double dead_area) {
                        // x * e^(1 - x) rises to its peak of 1 at x = 1 and then decays, e.g. x =
                        // 2 gives 2/e, about 0.736; negative inputs fall below dead_area and are
                        // clamped.
                        double val = mAmplitude * x * Math.exp(1 - x);
                        return Double.compare(val, dead_area) >= 0 ? val : dead_area;
                    }
                };
                break;
            default:
                break;
            }
            curLine.identifyParam(params);
            return curLine;
        }
    }
}
