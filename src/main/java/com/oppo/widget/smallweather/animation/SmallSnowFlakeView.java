/*
 * Animates falling snowflake bitmaps inside an ImageView, stepped by fraction values handed to
 * refresh(float), and registers itself as the draw callback of the nearest ancestor
 * SmallSnowFlakeAnimationLogic while attached. Start positions and sizes for each flake id come
 * from dimension resources. Each flake's motion is built from Interpolator curves: an oscillating
 * horizontal velocity, a linear vertical velocity and an exponent-shaped alpha decay.
 * selectorDensity seeds the flake list, and each refresh removes flakes past 75% of the height,
 * spawns one follow-up for each eligible flake past 30%, and invalidates. onDraw advances every
 * flake's position and alpha by one step and draws it, so motion builds up per draw call rather
 * than per refresh.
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
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SmallSnowFlakeView extends ImageView implements SmallSnowFlakeAnimationLogic.IDrawCallBacks {
    private static final String TAG = "SmallSnowFlakeView";
    private static final boolean DEBUG = false;
    private static final double PI = Math.PI;
    /**
     * Number of flake kinds. Ids 0 to 6 index every per-flake table (mBitmapIDs, the three layout
     * arrays, mInitVelocities and mInitChanges), so each of these needs this many rows.
     */
    private static final int BITMAPS_NUM = 7;
    private static final int[] mBitmapIDs;
    private static final int[] DIMENSIONS;
    /**
     * In SMALL_SNOW mode only these ids start at their regular layout position and can spawn
     * follow-ups. The other ids in the first pass start at their init position and never spawn.
     */
    private static final List<Integer> mSnowFlakeFilter = Arrays.asList(0, 3, 4, 6);
    /**
     * The one id whose non-init x position is randomised across the width in getNewSnowFlake.
     */
    private static final int SMART_ANGEL_ID = 6;
    /**
     * Pixel values filled by loadFromXml, indexed [id][0] for x and [id][1] for y. Flakes created
     * with usedByInit true start here; all others start at RECT_SNOWFLAKE_LAYOUTXY.
     */
    private double[][] RECT_SNOWFLAKE_INIT_LAYOUTXY;
    private double[][] RECT_SNOWFLAKE_LAYOUTXY;
    /**
     * Width and height per id in pixels, added to the flake's position in onDraw to form its
     * drawing bounds.
     */
    private double[][] RECT_SNOWFLAKE_DIMENSIONWH;
    private Resources mRes;
    private Bitmap[] mBitmaps;
    private SmallSnowFlakeAnimationLogic.SnowFlakeSelector mSnowFlakeSelector;
    private RectF mSnowFlakeRect;
    private List<SnowFlake> mSnowFlakeList;
    private double mWidth;
    private double mHeight;
    /**
     * Holds 3.0 only until init divides the screen density by it. For example, a density of 2.0
     * gives about 0.667. Every per-step movement of a flake is multiplied by the result.
     */
    private double mDensityRatio;
    /**
     * Last fraction received by updateSnow; onDraw passes it to every flake as the current input.
     */
    private double mFraction;
    private Random mRandomGenerator;
    private double[][] mInitVelocities;
    private double mInitAlpha;
    private double mInitVelAlpha;
    private WrapInitBlock[][] mInitChanges;

    public SmallSnowFlakeView(Context context) {
        this(context, null);
    }

    public SmallSnowFlakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallSnowFlakeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.RECT_SNOWFLAKE_INIT_LAYOUTXY = new double[BITMAPS_NUM][2];
        this.RECT_SNOWFLAKE_LAYOUTXY = new double[BITMAPS_NUM][2];
        this.RECT_SNOWFLAKE_DIMENSIONWH = new double[BITMAPS_NUM][2];
        this.mRes = null;
        this.mBitmaps = null;
        this.mSnowFlakeSelector = SmallSnowFlakeAnimationLogic.SnowFlakeSelector.SMALL_SNOW;
        this.mSnowFlakeRect = null;
        this.mSnowFlakeList = null;
        this.mWidth = 0.0D;
        this.mHeight = 0.0D;
        this.mDensityRatio = 3.0D;
        this.mFraction = 0.0D;
        this.mRandomGenerator = new Random();
        // Indexed [id] as {x, y}; each step multiplies these base speeds by the matching
        // interpolator output. Ids 0 to 5 share unit speeds, while id 6 has five times the
        // vertical speed and an opposite horizontal sign.
        this.mInitVelocities = new double[][]{{-1.0D, 1.0D}, {-1.0D, 1.0D}, {-1.0D, 1.0D}, {-1.0D, 1.0D}, {-1.0D, 1.0D}, {-1.0D, 1.0D}, {1.0D, 5.0D}};
        this.mInitAlpha = 1.0D;
        this.mInitVelAlpha = -1.0D;
        // Indexed by id: [0] is an oscillate block {amplitude, angular speed} for x velocity, and
        // [1] is a linear block {x0, y0, x1, y1} for y velocity. getNewSnowFlake reads exactly two
        // and four params, so each block needs at least that many. For id 0, the line through
        // (0.2, 0.3) and (1.0, 1.3) gives 0.05 at local time 0 and 1.3 at local time 1.
        this.mInitChanges = new WrapInitBlock[][]{{new WrapInitBlock(Interpolator.Which.INTERPOLATOR_OSCILLATE, new double[]{1.0D, PI}), new WrapInitBlock(Interpolator.Which.INTERPOLATOR_LINEAR, new double[]{0.2D, 0.3D, 1.0D, 1.3D})}, {new WrapInitBlock(Interpolator.Which.INTERPOLATOR_OSCILLATE, new double[]{1.0D, PI}), new WrapInitBlock(Interpolator.Which.INTERPOLATOR_LINEAR, new double[]{0.3D, 0.3D, 1.0D, 1.5D})}, {new WrapInitBlock(Interpolator.Which.INTERPOLATOR_OSCILLATE, new double[]{1.0D, 2 * PI}), new WrapInitBlock(Interpolator.Which.INTERPOLATOR_LINEAR, new double[]{0.4D, 0.3D, 1.0D, 1.3D})}, {new WrapInitBlock(Interpolator.Which.INTERPOLATOR_OSCILLATE, new double[]{1.0D, PI}), new WrapInitBlock(Interpolator.Which.INTERPOLATOR_LINEAR, new double[]{0.3D, 0.3D, 1.0D, 1.5D})}, {new WrapInitBlock(Interpolator.Which.INTERPOLATOR_OSCILLATE, new double[]{1.0D, 2 * PI}), new WrapInitBlock(Interpolator.Which.INTERPOLATOR_LINEAR, new double[]{0.2D, 0.3D, 1.0D, 1.3D})}, {new WrapInitBlock(Interpolator.Which.INTERPOLATOR_OSCILLATE, new double[]{1.0D, PI}), new WrapInitBlock(Interpolator.Which.INTERPOLATOR_LINEAR, new double[]{0.3D, 0.3D, 1.0D, 1.3D})}, {new WrapInitBlock(Interpolator.Which.INTERPOLATOR_OSCILLATE, new double[]{1.0D, PI}), new WrapInitBlock(Interpolator.Which.INTERPOLATOR_LINEAR, new double[]{0.2D, 0.0D, 1.0D, 1.0D})}};
        // Runs after the tables above exist, because init divides mDensityRatio and fills the
        // layout arrays allocated here.
        this.init(context);
    }

    private void init(Context context) {
        this.mRes = context.getResources();
        // Divided only once here; a second call would shrink the ratio again.
        this.mDensityRatio = WeatherUtils.getScreenDensity(this.mRes) / this.mDensityRatio;
        this.mSnowFlakeRect = new RectF();
        // mRes must already be set because both decoding and loadFromXml read resources through
        // it.
        this.initSnowFlakes();
        this.loadFromXml();
        // The list starts empty. Only selectorDensity fills it, and addSnowFlakeToList only clones
        // flakes that already exist, so nothing falls until selectorDensity is called.
        this.mSnowFlakeList = new ArrayList<>();
    }

    /**
     * Walks every ancestor, not just the direct parent, and returns the nearest
     * SmallSnowFlakeAnimationLogic. When none exists it returns null, and both register and
     * unregister then do nothing.
     */
    private ViewParent findSmallSnowFlakeAnimationLogicView() {
        for (ViewParent parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SmallSnowFlakeAnimationLogic) {
                return parent;
            }
        }
        return null;
    }

    private void registerIDrawCallBacks() {
        ViewParent parent = this.findSmallSnowFlakeAnimationLogicView();
        if (parent != null && parent instanceof SmallSnowFlakeAnimationLogic) {
            ((SmallSnowFlakeAnimationLogic) parent).setIDrawCallBacks(this);
        }

    }

    private void unegisterIDrawCallBacks() {
        ViewParent parent = this.findSmallSnowFlakeAnimationLogicView();
        if (parent != null && parent instanceof SmallSnowFlakeAnimationLogic) {
            ((SmallSnowFlakeAnimationLogic) parent).setIDrawCallBacks(null);
        }

    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.registerIDrawCallBacks();
        // Decodes the bitmaps again if a previous detach recycled them and set mBitmaps to null,
        // then rebinds any flake still holding a recycled bitmap.
        this.initSnowFlakes();
        this.reInitListWithSnowFlakes();
    }

    public void onDetachedFromWindow() {
        this.unegisterIDrawCallBacks();
        // Clears the flake list, recycles every bitmap and sets mBitmaps to null, so the next
        // attach decodes fresh ones.
        this.recycle();
        super.onDetachedFromWindow();
    }

    /**
     * mWidth and mHeight only bound flake spawning, removal and the random x of id 6. The measured
     * size recorded by super is left unchanged.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.mWidth = this.measureWidth(widthMeasureSpec);
        this.mHeight = this.measureHeight(heightMeasureSpec);
    }

    /**
     * AT_MOST and EXACTLY both take the spec size. UNSPECIFIED falls back to the rounded layout
     * dimension, for example 120.4 px becomes 120. measureHeight follows the same rule.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = Math.round(this.mRes.getDimension(R.dimen.light_snow_light_snow_snow_layout_width));
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = Math.round(this.mRes.getDimension(R.dimen.light_snow_light_snow_snow_layout_height));
        }
        return result;
    }

    private void loadFromXml() {
        // Each snowflake owns six consecutive entries in DIMENSIONS.
        for (int i = 0; i < BITMAPS_NUM; ++i) {
            // getDimension returns pixels already scaled for the screen. The six reads follow the
            // DIMENSIONS order: init x, init y, layout x, layout y, width, height.
            this.RECT_SNOWFLAKE_INIT_LAYOUTXY[i][0] = this.mRes.getDimension(DIMENSIONS[i * 6]);
            this.RECT_SNOWFLAKE_INIT_LAYOUTXY[i][1] = this.mRes.getDimension(DIMENSIONS[i * 6 + 1]);
            this.RECT_SNOWFLAKE_LAYOUTXY[i][0] = this.mRes.getDimension(DIMENSIONS[i * 6 + 2]);
            this.RECT_SNOWFLAKE_LAYOUTXY[i][1] = this.mRes.getDimension(DIMENSIONS[i * 6 + 3]);
            this.RECT_SNOWFLAKE_DIMENSIONWH[i][0] = this.mRes.getDimension(DIMENSIONS[i * 6 + 4]);
            this.RECT_SNOWFLAKE_DIMENSIONWH[i][1] = this.mRes.getDimension(DIMENSIONS[i * 6 + 5]);
        }
    }

    /**
     * Replaces the whole list with a fresh set for the chosen mode, so flakes already in mid-fall
     * are discarded.
     */
    public void selectorDensity(SmallSnowFlakeAnimationLogic.SnowFlakeSelector snowFlakeSelector) {
        this.mSnowFlakeSelector = snowFlakeSelector;
        this.initListWithSnowFlakes();
    }

    private void initSnowFlakes() {
        // The null check stops repeated attaches, or calls from getNewSnowFlake, from decoding a
        // second set while the current one is live.
        if (this.mBitmaps == null) {
            this.mBitmaps = new Bitmap[BITMAPS_NUM];
            int i = -1;

            // The update clause decodes mBitmapIDs[i] into slot i; the empty body is intentional.
            for (int j = this.mBitmaps.length; ++i < j; this.mBitmaps[i] = BitmapFactory.decodeResource(this.mRes, mBitmapIDs[i])) {
                ;
            }
        }

    }

    /**
     * Uses the init position when usedByInit is true; initListWithSnowFlakes passes true, so these
     * flakes never spawn follow-ups.
     */
    private SnowFlake initSnow(int id, boolean usedByInit) {
        return this.getNewSnowFlake(id, usedByInit, this.mDensityRatio);
    }

    private SnowFlake initSmallSnow(int id) {
        // Ids 0, 3, 4 and 6 get usedByInit false; ids 1, 2 and 5 get true.
        boolean usedByInit = !mSnowFlakeFilter.contains(id);
        return this.getNewSnowFlake(id, usedByInit, this.mDensityRatio);
    }

    private SnowFlake initBigSnow(int id) {
        // Every id uses its layout position and can spawn follow-ups.
        return this.getNewSnowFlake(id, false, this.mDensityRatio);
    }

    /**
     * Builds 14 flakes: i from 0 to 6 follows the selected mode, and i from 7 to 13 repeats ids 0
     * to 6 at their init positions. In SMALL_SNOW mode, 4 of the 14 can spawn follow-ups; in any
     * other mode, 7 can. Each flake's local time starts at fraction 0.
     */
    private void initListWithSnowFlakes() {
        if (this.mSnowFlakeList != null) {
            this.mSnowFlakeList.clear();
            int i = -1;
            SnowFlake snowflake = null;

            while (true) {
                while (true) {
                    ++i;
                    // Leaving here is the only way out of both loops.
                    if (i >= BITMAPS_NUM * 2) {
                        return;
                    }

                    if (i < BITMAPS_NUM) {
                        if (SmallSnowFlakeAnimationLogic.SnowFlakeSelector.SMALL_SNOW != this.mSnowFlakeSelector) {
                            snowflake = this.initBigSnow(i % BITMAPS_NUM);
                        } else {
                            snowflake = this.initSmallSnow(i % BITMAPS_NUM);
                        }
                    } else {
                        snowflake = this.initSnow(i % BITMAPS_NUM, true);
                    }

                    if (snowflake != null) {
                        snowflake.setTimeElapsed(0.0D);
                        this.mSnowFlakeList.add(snowflake);
                    }
                }
            }
        }
    }

    private void reInitListWithSnowFlakes() {
        // Only flakes whose drawable holds a recycled bitmap are rebound, each to the current
        // bitmap for its id. Flakes with no bitmap count as not recycled and are skipped.
        if (this.mSnowFlakeList != null && this.mBitmaps != null) {
            Iterator<SnowFlake> iter = this.mSnowFlakeList.iterator();

            while (true) {
                SnowFlake snowflake;
                do {
                    do {
                        if (!iter.hasNext()) {
                            return;
                        }

                        snowflake = iter.next();
                    } while (snowflake == null);
                } while (!snowflake.isBitmapRecycled());

                snowflake.setBindingBitmapDrawable(this.mRes, this.mBitmaps[snowflake.getID() % this.mBitmaps.length]);
            }
        }
    }

    /**
     * Builds one flake for id, taking its velocities, interpolators and bitmap from the per-id
     * tables. The starting point is the init or layout position, except that a non-init id 6 gets
     * a random x.
     */
    private SnowFlake getNewSnowFlake(int id, boolean usedByInit, double adaptRatio) {
        double x = 0.0D;
        double y = 0.0D;
        if (usedByInit) {
            x = this.RECT_SNOWFLAKE_INIT_LAYOUTXY[id][0];
            y = this.RECT_SNOWFLAKE_INIT_LAYOUTXY[id][1];
        } else {
            x = this.RECT_SNOWFLAKE_LAYOUTXY[id][0];
            y = this.RECT_SNOWFLAKE_LAYOUTXY[id][1];
            if (SMART_ANGEL_ID == id) {
                double scale = 0.2D;
                double influence = 3.0D;
                // Reseeded from the current time on every call.
                this.mRandomGenerator.setSeed(System.nanoTime());
                // x falls in [0.2, 0.8) of the width. For example, with width 500 and a draw of
                // 0.5: 0.2 × 500 × (1.5 + 1) = 250. If the view has not been measured, the width
                // is 0 and x is 0.
                x = scale * this.mWidth * (this.mRandomGenerator.nextDouble() * influence + 1.0D);
            }
        }

        // The SnowFlake constructor indexes mBitmaps, so they are decoded here if a call arrives
        // after recycle.
        if (this.mBitmaps == null) {
            this.initSnowFlakes();
        }
        // Alpha uses an exponent curve with amplitude 0.5; position uses the id's oscillate block
        // for x and linear block for y.
        return new SnowFlake(id, new double[]{x, y}, this.mInitVelocities[id], this.mInitAlpha, this.mInitVelAlpha, new Interpolator[]{Interpolator.getInstance(this.mInitChanges[id][0].mWhich, this.mInitChanges[id][0].mParams[0], this.mInitChanges[id][0].mParams[1]), Interpolator.getInstance(this.mInitChanges[id][1].mWhich, this.mInitChanges[id][1].mParams[0], this.mInitChanges[id][1].mParams[1], this.mInitChanges[id][1].mParams[2], this.mInitChanges[id][1].mParams[3])}, Interpolator.getInstance(Interpolator.Which.INTERPOLATOR_EXPONENT, 0.5D), usedByInit, adaptRatio, this.mBitmaps, this.mRes);
    }

    private void addSnowFlakeToList(double fraction) {
        if (this.mSnowFlakeList != null) {
            // New flakes are collected in tmpList and added after the loop, because adding to an
            // ArrayList while its iterator is in use throws ConcurrentModificationException.
            List<SnowFlake> tmpList = new ArrayList<>();
            Iterator<SnowFlake> iterator = this.mSnowFlakeList.iterator();

            while (iterator.hasNext()) {
                SnowFlake snowflake = iterator.next();
                // canAddNextSnowFlake is true at most once per flake, so each flake spawns at most
                // one follow-up.
                if (snowflake != null && snowflake.canAddNextSnowFlake(this.mWidth, this.mHeight)) {
                    SnowFlake newSnowflake = this.getNewSnowFlake(snowflake.getID(), false, this.mDensityRatio);
                    if (newSnowflake != null) {
                        // The new flake's local time is zero at this fraction, so its curves
                        // restart from their beginning.
                        newSnowflake.setTimeElapsed(fraction);
                        tmpList.add(newSnowflake);
                    }
                }
            }

            this.mSnowFlakeList.addAll(tmpList);
            tmpList.clear();
        }

    }

    private void removeSnowFlakeFromList() {
        if (this.mSnowFlakeList != null) {
            List<SnowFlake> tmpList = new ArrayList<>();
            Iterator<SnowFlake> iterator = this.mSnowFlakeList.iterator();

            while (iterator.hasNext()) {
                SnowFlake snowflake = iterator.next();
                // Flakes are collected first and removed after the loop, for the same iterator
                // reason as in addSnowFlakeToList.
                if (snowflake != null && snowflake.isGettingBottom(this.mWidth, this.mHeight)) {
                    tmpList.add(snowflake);
                }
            }

            // SnowFlake does not override equals, so removeAll matches by identity and removes
            // only the flakes collected above.
            this.mSnowFlakeList.removeAll(tmpList);
            tmpList.clear();
        }

    }

    private void recycle() {
        if (this.mSnowFlakeList != null) {
            this.mSnowFlakeList.clear();
        }

        if (this.mBitmaps != null) {
            int i = -1;
            int j = this.mBitmaps.length;

            while (true) {
                ++i;
                if (i >= j) {
                    this.mBitmaps = null;
                    break;
                }

                // Slots may already be null; each bitmap is recycled once and its slot cleared.
                if (this.mBitmaps[i] != null) {
                    this.mBitmaps[i].recycle();
                    this.mBitmaps[i] = null;
                }
            }
        }

    }

    /**
     * Applies the entry's alpha and translation to every ImageView in imageViewInfo and leaves
     * this view's own flakes alone.
     */
    public void refresh(SmallSnowFlakeAnimationLogic.ImageViewInfo imageViewInfo) {
        if (imageViewInfo != null) {
            AnimatorEntity.AnimatorObjectAttr attrs = imageViewInfo.getAttrs();
            this.printLog("Alpha = " + attrs.getAlpha() + ", PosX = " + attrs.getX() + ", PosY = " + attrs.getY());
            ImageView[] imageViews = imageViewInfo.getImageViews();
            if (imageViews != null) {
                int count = imageViews.length;

                for (int index = 0; index < count; ++index) {
                    ImageView imageView = imageViews[index];
                    // Maps alpha 0 to 1 onto 0 to 255 with rounding. For example, 0.5 gives 127.5
                    // + 0.5 = 128.
                    imageView.setImageAlpha((int) (255.0D * attrs.getAlpha() + 0.5D));
                    imageView.setTranslationX(attrs.getX());
                    imageView.setTranslationY(attrs.getY());
                }
            }
        }

    }

    public void refresh(float fraction) {
        this.updateSnow(fraction);
    }

    private void updateSnow(float fraction) {
        this.mFraction = fraction;
        // Before measuring, both limits are 0, so any flake at y ≥ 0 would count as past both
        // thresholds. The whole list would then be removed or cloned on every refresh.
        if (this.mWidth > 0.0D && this.mHeight > 0.0D) {
            this.removeSnowFlakeFromList();
            // Removal runs first, so flakes spawned in this call are not tested for removal until
            // the next refresh.
            this.addSnowFlakeToList(fraction);
        }

        // Invalidates even while unmeasured, so onDraw keeps stepping flakes forward.
        this.invalidate();
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mSnowFlakeList != null) {
            Iterator<SnowFlake> iterator = this.mSnowFlakeList.iterator();

            while (iterator.hasNext()) {
                SnowFlake snowflake = iterator.next();
                if (snowflake != null) {
                    int id = snowflake.getID();
                    // Each call moves the flake one step and keeps the new position, so a flake
                    // advances once per onDraw, not once per refresh.
                    double[] position = snowflake.getCurrentPosition(this.mFraction);
                    this.mSnowFlakeRect.left = (float) position[0];
                    this.mSnowFlakeRect.top = (float) position[1];
                    // The drawn width and height are fixed per id; only the top-left corner moves.
                    this.mSnowFlakeRect.right = (float) (this.RECT_SNOWFLAKE_DIMENSIONWH[id][0] + this.mSnowFlakeRect.left);
                    this.mSnowFlakeRect.bottom = (float) (this.RECT_SNOWFLAKE_DIMENSIONWH[id][1] + this.mSnowFlakeRect.top);
                    snowflake.drawSnowFlake(this.mSnowFlakeRect, snowflake.getCurrentAlpha(this.mFraction), canvas);
                }
            }
        }

    }

    /**
     * The body is empty, so messages are discarded; refresh still builds its string before
     * calling.
     */
    private void printLog(String msg) {
    }

    static {
        mBitmapIDs = new int[]{R.drawable.anim_snow_0, R.drawable.anim_snow_1, R.drawable.anim_snow_2, R.drawable.anim_snow_3, R.drawable.anim_snow_4, R.drawable.anim_snow_5, R.drawable.anim_flake};
        DIMENSIONS = new int[]{R.dimen.light_snow_snowfalke_0_layout_init_x, R.dimen.light_snow_snowfalke_0_layout_init_y, R.dimen.light_snow_snowfalke_0_layout_x, R.dimen.light_snow_snowfalke_0_layout_y, R.dimen.light_snow_snowfalke_0_width, R.dimen.light_snow_snowfalke_0_height, R.dimen.light_snow_snowfalke_1_layout_init_x, R.dimen.light_snow_snowfalke_1_layout_init_y, R.dimen.light_snow_snowfalke_1_layout_x, R.dimen.light_snow_snowfalke_1_layout_y, R.dimen.light_snow_snowfalke_1_width, R.dimen.light_snow_snowfalke_1_height, R.dimen.light_snow_snowfalke_2_layout_init_x, R.dimen.light_snow_snowfalke_2_layout_init_y, R.dimen.light_snow_snowfalke_2_layout_x, R.dimen.light_snow_snowfalke_2_layout_y, R.dimen.light_snow_snowfalke_2_width, R.dimen.light_snow_snowfalke_2_height, R.dimen.light_snow_snowfalke_3_layout_init_x, R.dimen.light_snow_snowfalke_3_layout_init_y, R.dimen.light_snow_snowfalke_3_layout_x, R.dimen.light_snow_snowfalke_3_layout_y, R.dimen.light_snow_snowfalke_3_width, R.dimen.light_snow_snowfalke_3_height, R.dimen.light_snow_snowfalke_4_layout_init_x, R.dimen.light_snow_snowfalke_4_layout_init_y, R.dimen.light_snow_snowfalke_4_layout_x, R.dimen.light_snow_snowfalke_4_layout_y, R.dimen.light_snow_snowfalke_4_width, R.dimen.light_snow_snowfalke_4_height, R.dimen.light_snow_snowfalke_5_layout_init_x, R.dimen.light_snow_snowfalke_5_layout_init_y, R.dimen.light_snow_snowfalke_5_layout_x, R.dimen.light_snow_snowfalke_5_layout_y, R.dimen.light_snow_snowfalke_5_width, R.dimen.light_snow_snowfalke_5_height, R.dimen.light_snow_snowfalke_6_layout_init_x, R.dimen.light_snow_snowfalke_6_layout_init_y, R.dimen.light_snow_snowfalke_6_layout_x, R.dimen.light_snow_snowfalke_6_layout_y, R.dimen.light_snow_snowfalke_6_width, R.dimen.light_snow_snowfalke_6_height};
    }

    public static abstract class Interpolator {
        /**
         * Sets the chosen curve's default parameters, then overwrites them in order with params.
         * The result maps a local time to a value, clamped by a dead area.
         */
        public static Interpolator getInstance(Which which, double... params) {
            Interpolator interpolator = null;
            switch (which) {
            case INTERPOLATOR_LINEAR:
                interpolator = new Interpolator() {
                    private double[][] mPoints = new double[][]{{0.0D, 0.0D}, {1.0D, 1.0D}};

                    protected void identifyParam(double... params) {
                        if (params != null) {
                            // Params fill points in the order x0, y0, x1, y1. Missing entries keep
                            // the defaults (0,0) and (1,1), and entries past four are ignored.
                            int len = Math.min(params.length, this.mPoints.length * 2);

                            for (int i = 0; i < len; ++i) {
                                this.mPoints[i / 2][i % 2] = params[i];
                            }
                        }

                    }

                    protected double getVal(double input, double dead_area) {
                        // Two-point Lagrange form of the line through both points. For (0.2, 0.3)
                        // and (1.0, 1.3) at input 0.6: 0.3 × (−0.4 / −0.8) + 1.3 × (0.4 / 0.8) =
                        // 0.8.
                        double res = this.mPoints[0][1] * ((input - this.mPoints[1][0]) / (this.mPoints[0][0] - this.mPoints[1][0])) + this.mPoints[1][1] * ((input - this.mPoints[0][0]) / (this.mPoints[1][0] - this.mPoints[0][0]));
                        // Any value below the dead area is raised to it, so with dead area 0 the
                        // speed never goes negative.
                        return Double.compare(res, dead_area) >= 0 ? res : dead_area;
                    }
                };
                break;
            case INTERPOLATOR_PARABOLA:
                interpolator = new Interpolator() {
                    // Up to six params fill three points in the order x0, y0, x1, y1, x2, y2. The
                    // defaults describe y = x.
                    private double[][] mPoints = new double[][]{{0.0D, 0.0D}, {0.5D, 0.5D}, {1.0D, 1.0D}};

                    protected void identifyParam(double... params) {
                        if (params != null) {
                            int len = Math.min(params.length, this.mPoints.length * 2);

                            for (int i = 0; i < len; ++i) {
                                this.mPoints[i / 2][i % 2] = params[i];
                            }
                        }

                    }

                    protected double getVal(double input, double dead_area) {
                        // Three-point Lagrange quadratic through all three points; each term
                        // equals 1 at its own x and 0 at the other two.
                        double res = this.mPoints[0][1] * ((input - this.mPoints[1][0]) / (this.mPoints[0][0] - this.mPoints[1][0]) * ((input - this.mPoints[2][0]) / (this.mPoints[0][0] - this.mPoints[2][0]))) + this.mPoints[1][1] * ((input - this.mPoints[0][0]) / (this.mPoints[1][0] - this.mPoints[0][0]) * ((input - this.mPoints[2][0]) / (this.mPoints[1][0] - this.mPoints[2][0]))) + this.mPoints[2][1] * ((input - this.mPoints[0][0]) / (this.mPoints[2][0] - this.mPoints[0][0]) * ((input - this.mPoints[1][0]) / (this.mPoints[2][0] - this.mPoints[1][0])));
                        return Double.compare(res, dead_area) >= 0 ? res : dead_area;
                    }
                };
                break;
            case INTERPOLATOR_EXPONENT:
                interpolator = new Interpolator() {
                    private double mAmplitude = 1.0D;

                    protected void identifyParam(double... params) {
                        if (params != null && params.length > 0) {
                            this.mAmplitude = params[0];
                        }

                    }

                    protected double getVal(double input, double dead_area) {
                        // Reaches its peak, equal to the amplitude, at input 1. For example,
                        // amplitude 0.5 gives 0.5 × 1 × e^0 = 0.5. A negative input gives a
                        // negative product, which the dead area clamps.
                        double res = this.mAmplitude * input * Math.exp(1.0D - input);
                        return Double.compare(res, dead_area) >= 0 ? res : dead_area;
                    }
                };
                break;
            case INTERPOLATOR_OSCILLATE:
                interpolator = new Interpolator() {
                    private double mAmplitude = 1.0D;
                    private double mPalstance = PI;
                    private double mInitialPhase = 0.0D;

                    protected void identifyParam(double... params) {
                        if (params != null) {
                            int length = params.length;
                            if (length > 0) {
                                this.mAmplitude = params[0];
                            }

                            if (length > 1) {
                                this.mPalstance = params[1];
                            }

                            if (length > 2) {
                                this.mInitialPhase = params[2];
                            }
                        }

                    }

                    protected double getVal(double input, double dead_area) {
                        // With amplitude 1 and angular speed PI: input 0 gives 1, input 0.5 gives
                        // about 0, input 1 gives −1. An angular speed of 2 × PI completes a full
                        // cycle over [0, 1].
                        double res = this.mAmplitude * Math.cos(this.mPalstance * input + this.mInitialPhase);
                        // Only the magnitude is compared, so negative values pass through. With
                        // dead area 0, every result is returned unchanged.
                        return Double.compare(Math.abs(res), dead_area) >= 0 ? res : dead_area;
                    }
                };
            }

            // Runs after construction, so every field not covered by params keeps its default.
            interpolator.identifyParam(params);
            return interpolator;
        }

        protected abstract void identifyParam(double... params);

        protected abstract double getVal(double input, double deadArea);

        public static enum Which {
            INTERPOLATOR_LINEAR,
            INTERPOLATOR_PARABOLA,
            INTERPOLATOR_EXPONENT,
            INTERPOLATOR_OSCILLATE;
        }
    }

    /**
     * One flake: its id, bitmap drawable, position and alpha state, plus the fraction at which its
     * local time starts.
     */
    private static final class SnowFlake {
        private static final int ID_MAX = 7;
        private int mId = 0;
        private boolean mUsedByInit = false;
        private BitmapDrawable mWrapBitmap = null;
        private Alpha mSnowFlakeAlpha = null;
        private double mTimeElapsed = 0.0D;
        private Position mSnowFlakePosition = null;

        public SnowFlake(int id, double[] init_pos, double[] init_vel, double alpha, double init_valp, Interpolator[] vel_change, Interpolator alp_change, boolean usedByInit, double adaptRatio, Bitmap[] bitmaps, Resources resource) {
            this.mId = id;
            this.mUsedByInit = usedByInit;
            // ID_MAX equals BITMAPS_NUM, so each id maps to its own bitmap.
            this.mWrapBitmap = new BitmapDrawable(resource, bitmaps[this.mId % ID_MAX]);
            this.mSnowFlakeAlpha = new Alpha(alpha, init_valp, alp_change);
            this.mSnowFlakePosition = new Position(init_pos, init_vel, vel_change);
            this.mSnowFlakePosition.setAdaptRatio(adaptRatio);
        }

        public int getID() {
            return this.mId;
        }

        public double[] getCurrentPosition(double input) {
            return this.mSnowFlakePosition.getCurrentPosition(input);
        }

        public double getCurrentAlpha(double input) {
            return this.mSnowFlakeAlpha.getCurrentAlpha(input);
        }

        public void setTimeElapsed(double timeElapsed) {
            this.mTimeElapsed = timeElapsed;
        }

        public void setBindingBitmapDrawable(Resources resource, Bitmap bitmap) {
            // A new drawable is made for each rebind; drawSnowFlake sets its alpha and bounds on
            // every draw anyway.
            this.mWrapBitmap = new BitmapDrawable(resource, bitmap);
        }

        /**
         * Returns false when there is no drawable or no bitmap, so reInitListWithSnowFlakes skips
         * such flakes.
         */
        public boolean isBitmapRecycled() {
            if (this.mWrapBitmap != null) {
                Bitmap bmp = this.mWrapBitmap.getBitmap();
                if (bmp != null) {
                    return bmp.isRecycled();
                }
            }

            return false;
        }

        public boolean canAddNextSnowFlake(double limitX, double limitY) {
            // Flakes created at init positions never spawn follow-ups.
            return this.mUsedByInit ? false : this.mSnowFlakePosition.canAddNextSnowFlake(limitX, limitY);
        }

        public boolean isGettingBottom(double limitX, double limitY) {
            return this.mSnowFlakePosition.isGettingBottom(limitX, limitY);
        }

        public void drawSnowFlake(RectF bounds, double alpha, Canvas canvas) {
            // Rounds alpha to 0 to 255 as in refresh, and rounds each bound to the nearest pixel.
            this.mWrapBitmap.setAlpha((int) (255.0D * alpha + 0.5D));
            this.mWrapBitmap.setBounds((int) (bounds.left + 0.5D), (int) (bounds.top + 0.5D), (int) (bounds.right + 0.5D), (int) (bounds.bottom + 0.5D));
            this.mWrapBitmap.draw(canvas);
        }

        private class Position implements ISnowFlakeStrategy {
            private double mPosX = 0.0D;
            private double mPosY = 0.0D;
            private double mPosXAdapter = 1.0D;
            /**
             * Vertical steps are three times the vertical velocity; horizontal steps use the
             * velocity as is.
             */
            private double mPosYAdapter = 3.0D;
            /**
             * Set after the first spawn so the same flake cannot trigger another.
             */
            private boolean mTriggerOnlyOnce = false;
            private Velocity mVelX = null;
            private Velocity mVelY = null;
            private double mAdaptRatio = 0.0D;

            /**
             * Accepts short or null arrays. Missing positions and velocities stay 0, and a missing
             * change curve leaves the identity linear interpolator.
             */
            public Position(double[] init_p, double[] init_v, Interpolator[] vel_change) {
                int length;
                if (init_p != null) {
                    length = init_p.length;
                    if (length > 0) {
                        this.mPosX = init_p[0];
                        if (1 < length) {
                            this.mPosY = init_p[1];
                        }
                    }
                }

                this.mVelX = new Velocity(0.0D, null);
                this.mVelY = new Velocity(0.0D, null);
                if (init_v != null) {
                    length = init_v.length;
                    if (length > 0) {
                        this.mVelX.setCurrentVelocity(init_v[0]);
                        if (1 < length) {
                            this.mVelY.setCurrentVelocity(init_v[1]);
                        }
                    }
                }

                if (vel_change != null) {
                    length = vel_change.length;
                    if (length > 0) {
                        this.mVelX.setVelocityChange(vel_change[0]);
                        if (1 < length) {
                            this.mVelY.setVelocityChange(vel_change[1]);
                        }
                    }
                }

            }

            public boolean canAddNextSnowFlake(double limitX, double limitY) {
                boolean addNext = false;
                // With a height of 400, the flake triggers once y ≥ 120.
                if (!this.mTriggerOnlyOnce && Double.compare(0.3D * limitY, this.mPosY) <= 0) {
                    addNext = true;
                    this.mTriggerOnlyOnce = true;
                }

                return addNext;
            }

            public boolean isGettingBottom(double limitX, double limitY) {
                // With a height of 400, the flake is removed once y > 300. The limitX argument is
                // not consulted.
                return Double.compare(0.75D * limitY, this.mPosY) < 0;
            }

            public double[] getCurrentPosition(double input) {
                // Local time is the input minus the flake's start fraction. For id 0 at local time
                // 0.6 with ratio 1: y moves 3 × 1 × 0.8 = 2.4 px, and x moves −1 × cos(0.6 × PI) ≈
                // 0.31 px.
                this.mPosX += this.adaptResolution(this.mPosXAdapter * this.mVelX.getCurrentVelocity(input - SnowFlake.this.mTimeElapsed, 0.0D));
                this.mPosY += this.adaptResolution(this.mPosYAdapter * this.mVelY.getCurrentVelocity(input - SnowFlake.this.mTimeElapsed, 0.0D));
                return new double[]{this.mPosX, this.mPosY};
            }

            public void setAdaptRatio(double adaptRatio) {
                this.mAdaptRatio = adaptRatio;
            }

            private double adaptResolution(double val) {
                return this.mAdaptRatio * val;
            }

            private class Velocity {
                private double mVel = 0.0D;
                /**
                 * With no params this is the identity line y = x, used when no change curve is
                 * given.
                 */
                private Interpolator mVelChange = Interpolator.getInstance(Interpolator.Which.INTERPOLATOR_LINEAR);

                public Velocity(double init_v, Interpolator vel_change) {
                    this.mVel = init_v;
                    if (vel_change != null) {
                        this.mVelChange = vel_change;
                    }

                }

                public void setVelocityChange(Interpolator change) {
                    if (change != null) {
                        this.mVelChange = change;
                    }

                }

                public void setCurrentVelocity(double vel) {
                    this.mVel = vel;
                }

                public double getCurrentVelocity(double input, double dead_area) {
                    // The base velocity scales the curve's output; the curve alone decides sign
                    // and easing over time.
                    return this.mVel * this.mVelChange.getVal(input, dead_area);
                }
            }
        }

        public interface ISnowFlakeStrategy {
            boolean canAddNextSnowFlake(double limitX, double limitY);

            boolean isGettingBottom(double limitX, double limitY);
        }

        private class Alpha {
            private double mAlpha = 0.0D;
            private double mVelAlpha = 0.0D;
            private double mAlphaAdapter = 0.01D;
            /**
             * Replaced by the exponent curve that getNewSnowFlake passes in.
             */
            private Interpolator mAlphaChange = Interpolator.getInstance(Interpolator.Which.INTERPOLATOR_LINEAR);

            public Alpha(double alpha, double vel_alpha, Interpolator alp_change) {
                this.mAlpha = alpha;
                this.mVelAlpha = vel_alpha;
                if (alp_change != null) {
                    this.mAlphaChange = alp_change;
                }

            }

            public double getCurrentAlpha(double input) {
                // At local time 1 with amplitude 0.5, alpha drops by 0.01 × 1 × 0.5 = 0.005 per
                // draw.
                this.mAlpha += this.mAlphaAdapter * this.mVelAlpha * this.mAlphaChange.getVal(input - SnowFlake.this.mTimeElapsed, 0.0D);
                // The stored value may go negative, but the returned alpha never drops below 0.
                return Double.compare(0.0D, this.mAlpha) < 0 ? this.mAlpha : 0.0D;
            }
        }
    }

    /**
     * Holds an interpolator kind and its raw params until getNewSnowFlake passes them to
     * Interpolator.getInstance.
     */
    public static final class WrapInitBlock {
        public Interpolator.Which mWhich = null;
        public double[] mParams = null;

        public WrapInitBlock(Interpolator.Which which, double... params) {
            this.mWhich = which;
            this.mParams = params;
        }
    }
}
