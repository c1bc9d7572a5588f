/*
 * Child view that shows the sand storm by applying each update from the enclosing
 * SandStormAnimationLogic to that update's ImageViews. On attach it walks up the parent chain to
 * the nearest SandStormAnimationLogic and registers itself as the draw callback. On detach it
 * clears that registration. refresh copies alpha, translation and scale from the shared
 * ImageViewInfo onto every listed view, and the view draws nothing itself.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.animator.AnimatorEntity;

/**
 * Self-Defined View
 */
public class SandStormView extends View implements SandStormAnimationLogic.IDrawCallBacks {
    private static final String TAG = "SandStormView";

    private static final boolean DEBUG = false;

    /**
     * Constructor
     *
     * @param context Context information
     */
    public SandStormView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context Context information
     * @param attrs Attributes information
     */
    public SandStormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context Context information
     * @param attrs Attributes information
     * @param defStyle Attributes Style
     */
    public SandStormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Climbs the ancestors until a SandStormAnimationLogic turns up; returns null when there is
     * none, which the callers' instanceof check turns into a no-op.
     */
    private ViewParent findSandStormAnimationLogicView() {
        ViewParent vp = getParent();
        while (vp != null) {
            if (vp instanceof SandStormAnimationLogic) {
                break;
            }
            vp = vp.getParent();
        }

        return vp;
    }

    private void registerIDrawCallBacks() {
        ViewParent vp = findSandStormAnimationLogicView();
        if (vp instanceof SandStormAnimationLogic) {
            ((SandStormAnimationLogic) vp).setIDrawCallBacks(this);
        }
    }

    /**
     * Clears the receiver so the logic stops calling this view after it leaves the window.
     */
    private void unegisterIDrawCallBacks() {
        ViewParent vp = findSandStormAnimationLogicView();
        if (vp instanceof SandStormAnimationLogic) {
            ((SandStormAnimationLogic) vp).setIDrawCallBacks(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerIDrawCallBacks();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the base class finishes detaching.
        unegisterIDrawCallBacks();
        super.onDetachedFromWindow();
    }

    @Override
    public void refresh(float fraction, SandStormAnimationLogic.ImageViewInfo imageViewInfo) {
        if (imageViewInfo != null) {
            AnimatorEntity.AnimatorObjectAttr attrs = imageViewInfo.getAttrs();
            printLog("Alpha = " + attrs.getAlpha() + ", PosX = " + attrs.getX() + ", PosY = " + attrs.getY());

            ImageView[] imageViews = imageViewInfo.getImageViews();
            for (int loop = 0; loop < imageViews.length; ++loop) {
                // Converts alpha from 0..1 to 0..255 with rounding: 0.5 gives 127.5 + 0.5 = 128,
                // and 1 gives 255.
                imageViews[loop].setImageAlpha((int) (255.0 * attrs.getAlpha() + 0.5));
                imageViews[loop].setTranslationX(attrs.getX());
                imageViews[loop].setTranslationY(attrs.getY());
                imageViews[loop].setScaleX(attrs.getScaleX());
                imageViews[loop].setScaleY(attrs.getScaleY());
            }
        }
    }

    private void printLog(String text) {
        if (DEBUG) {
            Log.w(TAG, text);
        }
    }

}
