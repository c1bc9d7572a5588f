/*
 * Animates five fading rain sheets drawn from one bitmap, and applies animator attributes to
 * thunder image views for an enclosing ThunderShowerAnimationLogic parent. On attach the view
 * walks up its parents to find that logic object, registers itself as its draw callback and asks
 * it to build its drawable-to-size map, which arrives through createHashMap. Each refresh(float)
 * moves every sheet one step and invalidates, and onDraw paints the sheets where they now are. On
 * detach the callback is cleared and the bitmap recycled; a later attach decodes it again.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;
import com.oppo.widget.smallweather.animator.AnimatorEntity;
import com.oppo.widget.smallweather.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThunderShowerView extends ImageView implements ThunderShowerAnimationLogic.IDrawCallBacks {
    // DEBUG
    private static final String TAG = "ThunderShowerView";
    private static final boolean DEBUG = false;

    private Resources mRes = null;
    private Bitmap mRainBitmap = null;
    private RectF mDrawableRect = null;
    private Paint mPaint = null;
    /**
     * Starts as 3.0, the density the pixel constants below are written for, and initResources
     * replaces it with current density / 3.0; at density 2.0 the ratio is about 0.667, so a start
     * x of 60 becomes 40.
     */
    private float mDensityRatio = 3.0F;

    private List<RainDrawable> mDrawableList = null;
    private HashMap<Drawable, Dimension> mThunderDrawableMap = null;
    /**
     * These position and velocity fields are not final because initResources multiplies each by
     * the density ratio once; the alpha constants stay final since opacity does not depend on
     * density.
     */
    private float INIT_POS_X_1 = 60;
    private float INIT_POS_Y_1 = 90;
    private float INIT_VEL_X_1 = -3.0f;
    private float INIT_VEL_Y_1 = 6.0f;
    private static final float INIT_ALP_1 = 0.7f;
    private static final float INIT_VALP_1 = -0.055f;
    private float INIT_POS_X_2 = 85;
    private float INIT_POS_Y_2 = 110;
    private float INIT_VEL_X_2 = -2.25f;
    private float INIT_VEL_Y_2 = 4.5f;
    private static final float INIT_ALP_2 = 0.7f;
    private static final float INIT_VALP_2 = -0.035f;
    private float INIT_POS_X_3 = 110;
    private float INIT_POS_Y_3 = 130;
    private float INIT_VEL_X_3 = -1.75f;
    private float INIT_VEL_Y_3 = 3.5f;
    private static final float INIT_ALP_3 = 0.6f;
    private static final float INIT_VALP_3 = -0.025f;
    private float INIT_POS_X_4 = 135;
    private float INIT_POS_Y_4 = 150;
    private float INIT_VEL_X_4 = -1.75f;
    private float INIT_VEL_Y_4 = 2.5f;
    private static final float INIT_ALP_4 = 0.5f;
    private static final float INIT_VALP_4 = -0.010f;
    private float INIT_POS_X_5 = 35;
    private float INIT_POS_Y_5 = 100;
    private float INIT_VEL_X_5 = -0.6f;
    private float INIT_VEL_Y_5 = 1.2f;
    private static final float INIT_ALP_5 = 0.6f;
    private static final float INIT_VALP_5 = -0.015f;
    /**
     * Width and height size each sheet's destination rectangle; RAIN_DROP_MAX_Y is the pos_y at
     * which updateRain sends a sheet back to its start.
     */
    private float DRAW_RECT_WIDTH = 350;
    private float DRAW_RECT_HEIGHT = 180;
    private float RAIN_DROP_MAX_Y = 300;


    public ThunderShowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ThunderShowerView(Context context) {
        this(context, null);
    }

    public ThunderShowerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * <p> Init all resources. </p>
     * <br>
     * @param context The context in which the app running
     */
    private void init(Context context) {
        // Must run first: the RainDrawable constructors copy the INIT_ values, and reset() reads
        // them later, so both need the density-scaled numbers.
        initResources(context);
        mDrawableList = new ArrayList<RainDrawable>();
        // The id chooses which INIT_ set reset() restores, so ids 0 to 4 must match the order of
        // these argument sets.
        mDrawableList.add(new RainDrawable(0, INIT_POS_X_1, INIT_POS_Y_1,
                INIT_ALP_1, INIT_VEL_X_1, INIT_VEL_Y_1, INIT_VALP_1));
        mDrawableList.add(new RainDrawable(1, INIT_POS_X_2, INIT_POS_Y_2,
                INIT_ALP_2, INIT_VEL_X_2, INIT_VEL_Y_2, INIT_VALP_2));
        mDrawableList.add(new RainDrawable(2, INIT_POS_X_3, INIT_POS_Y_3,
                INIT_ALP_3, INIT_VEL_X_3, INIT_VEL_Y_3, INIT_VALP_3));
        mDrawableList.add(new RainDrawable(3, INIT_POS_X_4, INIT_POS_Y_4,
                INIT_ALP_4, INIT_VEL_X_4, INIT_VEL_Y_4, INIT_VALP_4));
        mDrawableList.add(new RainDrawable(4, INIT_POS_X_5, INIT_POS_Y_5,
                INIT_ALP_5, INIT_VEL_X_5, INIT_VEL_Y_5, INIT_VALP_5));
    }

    private void initResources(Context context) {
        this.mRes = context.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        mDrawableRect = new RectF();

        mRainBitmap = BitmapFactory.decodeResource(mRes, R.drawable.anim_thunder_rain);

        float current = WeatherUtils.getScreenDensity(mRes);
        // Density 3.0 gives a ratio of 1.0 and leaves every value below unchanged.
        mDensityRatio = current / mDensityRatio;
        INIT_POS_X_1 = INIT_POS_X_1 * mDensityRatio;
        INIT_POS_Y_1 = INIT_POS_Y_1 * mDensityRatio;
        INIT_VEL_X_1 = INIT_VEL_X_1 * mDensityRatio;
        INIT_VEL_Y_1 = INIT_VEL_Y_1 * mDensityRatio;

        INIT_POS_X_2 = INIT_POS_X_2 * mDensityRatio;
        INIT_POS_Y_2 = INIT_POS_Y_2 * mDensityRatio;
        INIT_VEL_X_2 = INIT_VEL_X_2 * mDensityRatio;
        INIT_VEL_Y_2 = INIT_VEL_Y_2 * mDensityRatio;

        INIT_POS_X_3 = INIT_POS_X_3 * mDensityRatio;
        INIT_POS_Y_3 = INIT_POS_Y_3 * mDensityRatio;
        INIT_VEL_X_3 = INIT_VEL_X_3 * mDensityRatio;
        INIT_VEL_Y_3 = INIT_VEL_Y_3 * mDensityRatio;

        INIT_POS_X_4 = INIT_POS_X_4 * mDensityRatio;
        INIT_POS_Y_4 = INIT_POS_Y_4 * mDensityRatio;
        INIT_VEL_X_4 = INIT_VEL_X_4 * mDensityRatio;
        INIT_VEL_Y_4 = INIT_VEL_Y_4 * mDensityRatio;

        INIT_POS_X_5 = INIT_POS_X_5 * mDensityRatio;
        INIT_POS_Y_5 = INIT_POS_Y_5 * mDensityRatio;
        INIT_VEL_X_5 = INIT_VEL_X_5 * mDensityRatio;
        INIT_VEL_Y_5 = INIT_VEL_Y_5 * mDensityRatio;

        DRAW_RECT_WIDTH = DRAW_RECT_WIDTH * mDensityRatio;
        DRAW_RECT_HEIGHT = DRAW_RECT_HEIGHT * mDensityRatio;
        RAIN_DROP_MAX_Y = RAIN_DROP_MAX_Y * mDensityRatio;
    }

    /**
     * <p> find the parent view which is a ThunderShowerAnimationLogic. </p>
     * <br>
     */
    private ViewParent findThunderShowerAnimationLogicView() {
        ViewParent parent = getParent();
        // Stops at the first ancestor that is a ThunderShowerAnimationLogic, or returns null after
        // passing the root.
        while (parent != null && (!(parent instanceof ThunderShowerAnimationLogic))) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * <p> register the callback functions. </p>
     * <br>
     */
    private void registerIDrawCallBacks() {
        final ViewParent parent = findThunderShowerAnimationLogicView();
        // instanceof is false for null, so without such an ancestor nothing is registered and the
        // parent never drives refresh.
        if (parent instanceof ThunderShowerAnimationLogic) {
            ((ThunderShowerAnimationLogic) parent).setIDrawCallBacks(this);
            ((ThunderShowerAnimationLogic) parent).createHashMap();
        }
    }

    /**
     * <p> unregister the callback functions. </p>
     * <br>
     */
    private void unegisterIDrawCallBacks() {
        final ViewParent parent = findThunderShowerAnimationLogicView();
        if (parent instanceof ThunderShowerAnimationLogic) {
            ((ThunderShowerAnimationLogic) parent).setIDrawCallBacks(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerIDrawCallBacks();
        // A bitmap recycled on an earlier detach is decoded again; drawing a recycled bitmap in
        // onDraw would fail.
        if (mRainBitmap != null && mRainBitmap.isRecycled()) {
            mRainBitmap = BitmapFactory.decodeResource(this.mRes, R.drawable.anim_thunder_rain);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The callback is cleared before the bitmap is recycled, so the parent stops stepping this
        // view as it loses its bitmap.
        unegisterIDrawCallBacks();
        recycle();
        super.onDetachedFromWindow();
    }

    @Override
    public void createHashMap(HashMap<Drawable, Dimension> hashMap) {
        // Keeps the caller's map reference; adaptDimens reads it on every refresh.
        mThunderDrawableMap = hashMap;
    }

    /**
     * <p> adapt a rain view's dimension. </p>
     * <br>
     * @param datas The animator data.
     * @param view The rain view.
     */
    private float[] adaptDimens(float[] datas, ImageView view) {
        // Rescales animator scales so a view whose laid-out size differs from its recorded size
        // still ends at the recorded size: recorded width 200, view width 100, animator scaleX 1.0
        // gives 2.0. Without a map entry, or with matching sizes, the input array is returned as
        // is.
        if (mThunderDrawableMap != null && view != null) {
            Drawable drawable = view.getDrawable();
            if (mThunderDrawableMap.containsKey(drawable)) {
                Dimension dimension = mThunderDrawableMap.get(drawable);
                final int orgWidth = view.getWidth();
                final int orgHeight = view.getHeight();
                if (orgWidth != dimension.width || orgHeight != dimension.height) {
                    float scaleX = datas[0];
                    float scaleY = datas[1];
                    // A zero width or height, as before layout, is skipped to avoid dividing by
                    // zero; that axis keeps the animator scale.
                    if (orgWidth != 0 && orgWidth != dimension.width) {
                        scaleX *= 1.0F * dimension.width / orgWidth;
                    }
                    if (orgHeight != 0 && orgHeight != dimension.height) {
                        scaleY *= 1.0F * dimension.height / orgHeight;
                    }
                    // A new array is returned rather than writing into the caller's.
                    datas = new float[] {scaleX, scaleY};
                }
            }
        }
        return datas;
    }

    @Override
    public void refresh(ThunderShowerAnimationLogic.ImageViewInfo info) {
        if (info != null) {
            AnimatorEntity.AnimatorObjectAttr attr = info.getAttrs();
            printLog("Alpha = " + attr.getAlpha() + ", PosX = "
                    + attr.getX() + ", PosY = " + attr.getY());
            // 逐个更新Drawable属性
            ImageView[] imageViews = info.getImageViews();
            for (int i = 0; i < imageViews.length; i++) {
                // Maps alpha from 0..1 to 0..255 with rounding: 0.7 gives 179.
                imageViews[i].setImageAlpha((int) ((255.0 * attr.getAlpha() + 0.5)));
                // Every view in the group gets the same alpha, translation and animator scale;
                // only the size correction differs per view.
                imageViews[i].setTranslationX(attr.getX());
                imageViews[i].setTranslationY(attr.getY());

                float[] scales = {attr.getScaleX(), attr.getScaleY()};
                scales = adaptDimens(scales, imageViews[i]);
                imageViews[i].setScaleX(scales[0]);
                imageViews[i].setScaleY(scales[1]);
            }
        }
    }

    @Override
    public void refresh(float progress) {
        // The progress value is ignored; each call is one fixed step, so rain speed follows how
        // often the parent calls refresh.
        updateRain();
    }

    private void recycle() {
        if (mRainBitmap != null) {
            mRainBitmap.recycle();
        }
    }

    /**
     * One rain sheet: position in pixels, alpha in 0..1, and per-step changes to each.
     */
    private final class RainDrawable {
        public float pos_x;
        public float pos_y;
        public float alpha;
        public float vel_x;
        public float vel_y;
        public float vel_alpha;
        public int id;

        public RainDrawable(int id, float pos_x, float pos_y, float alpha,
                float vel_x, float vel_y, float vel_alpha) {
            this.id = id;
            this.pos_x = pos_x;
            this.pos_y = pos_y;
            this.alpha = alpha;
            this.vel_x = vel_x;
            this.vel_y = vel_y;
            this.vel_alpha = vel_alpha;
        }

        /**
         * Restores position and alpha but not velocity, which never changes; any id other than 0
         * to 3 takes the fifth set.
         */
        public void reset() {
            if (id == 0) {
                pos_x = INIT_POS_X_1;
                pos_y = INIT_POS_Y_1;
                alpha = INIT_ALP_1;
            } else if (1 == id) {
                pos_x = INIT_POS_X_2;
                pos_y = INIT_POS_Y_2;
                alpha = INIT_ALP_2;
            } else if (2 == id) {
                pos_x = INIT_POS_X_3;
                pos_y = INIT_POS_Y_3;
                alpha = INIT_ALP_3;
            } else if (3 == id) {
                pos_x = INIT_POS_X_4;
                pos_y = INIT_POS_Y_4;
                alpha = INIT_ALP_4;
            } else {
                pos_x = INIT_POS_X_5;
                pos_y = INIT_POS_Y_5;
                alpha = INIT_ALP_5;
            }
        }
    }

    /**
     * <p> Update the rain pillars' state </p>
     * <br>
     */
    private void updateRain() {
        for (RainDrawable drawable : mDrawableList) {
            drawable.pos_x += drawable.vel_x;
            drawable.pos_y += drawable.vel_y;
            drawable.alpha += drawable.vel_alpha;
            // Alpha is clamped at zero while the sheet keeps falling: sheet 0 fades from 0.7 at
            // -0.055 per step, reaching zero after about 13 steps at y 90+6*13=168, but needs
            // (300-90)/6=35 steps to reset, so it moves unseen for the rest. The ratio scales
            // position and speed alike, so these step counts hold at any density.
            if (drawable.alpha < 0F) {
                drawable.alpha = 0F;
            }
            if (drawable.pos_y >= RAIN_DROP_MAX_Y) {
                drawable.reset();
            }
        }
        // Requests a redraw so onDraw shows the new positions.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (RainDrawable drawable : mDrawableList) {
            // One RectF is reused for every sheet so onDraw allocates nothing per frame.
            mDrawableRect.left = drawable.pos_x;
            mDrawableRect.top = drawable.pos_y;
            mDrawableRect.right = mDrawableRect.left + DRAW_RECT_WIDTH;
            mDrawableRect.bottom = mDrawableRect.top + DRAW_RECT_HEIGHT;

            mPaint.setAlpha((int) (drawable.alpha * 255 + 0.5F));
            // A null source rectangle stretches the whole bitmap into the destination rectangle.
            canvas.drawBitmap(mRainBitmap, null, mDrawableRect, mPaint);
        }
    }

    /**
     * for log.
     * @param msg The log content.
     */
    private void printLog(String msg) {
        // DEBUG is false, so nothing is logged, though refresh still builds its message string.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Width and height recorded for a drawable; adaptDimens compares them with the view's actual
     * size.
     */
    public final static class Dimension {
        float width;
        float height;
    }
}
