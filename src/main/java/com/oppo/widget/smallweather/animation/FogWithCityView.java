/*
 * A view that, while attached, registers itself as the draw callback of its nearest
 * FogWithCityAnimationLogic ancestor and applies each frame it receives to the ImageViews carried
 * in the shared ImageViewInfo. It walks the parent chain on attach to register and again on detach
 * to clear the callback.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.animation.FogWithCityAnimationLogic.ImageViewInfo;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorObjectAttr;

/**
 * Draws the fog animation results reported by an enclosing {@link FogWithCityAnimationLogic}.
 */
public class FogWithCityView extends View implements FogWithCityAnimationLogic.IDrawCallBacks {
    // ======================================================================
    // Constants
    // ======================================================================
    private static final String TAG = "FogWithCityView";
    private static final boolean DEBUG = false;

    // ======================================================================
    // Public methods
    // ======================================================================
    public FogWithCityView(Context context) {
        this(context, null, 0);
    }

    public FogWithCityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FogWithCityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ======================================================================
    // Private methods
    // ======================================================================
    private ViewParent findFogAnimationLogicView() {
        // Climbs parents until it meets a FogWithCityAnimationLogic or runs out, returning null in
        // the second case.
        ViewParent viewParent = getParent();
        while (viewParent != null && !(viewParent instanceof FogWithCityAnimationLogic)) {
            viewParent = viewParent.getParent();
        }
        return viewParent;
    }

    private void registerIDrawCallBacks() {
        final ViewParent fogAnimationLogicView = findFogAnimationLogicView();
        // With no such ancestor the view stays unregistered and receives no frames.
        if (fogAnimationLogicView instanceof FogWithCityAnimationLogic) {
            ((FogWithCityAnimationLogic) fogAnimationLogicView)
                    .setIDrawCallBacks(this);
        }
    }

    private void unegisterIDrawCallBacks() {
        final ViewParent fogAnimationLogicView = findFogAnimationLogicView();
        if (fogAnimationLogicView instanceof FogWithCityAnimationLogic) {
            ((FogWithCityAnimationLogic) fogAnimationLogicView)
                    .setIDrawCallBacks(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Registers only once attached, when the parent chain exists.
        super.onAttachedToWindow();
        registerIDrawCallBacks();
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the callback before detaching, while the parent chain can still be walked.
        unegisterIDrawCallBacks();
        super.onDetachedFromWindow();
    }

    @Override
    public void refresh(float fraction, ImageViewInfo imageViewInfo) {
        if (imageViewInfo != null) {
            // Get attributes
            final AnimatorObjectAttr attrs = imageViewInfo.getAttrs();

            // The attributes must be non-null, since they are read here without a check.
            printLog("Alpha = " + attrs.getAlpha() + ", PosX = " + attrs.getX()
                    + ", PosY = " + attrs.getY());
            final ImageView[] imageViews = imageViewInfo.getImageViews();
            for (int i = 0; i < imageViews.length; i++) {
                // Alpha in 0 to 1 is scaled to 0 to 255 and rounded; for example 0.7 gives 178.5
                // plus 0.5, which truncates to 179.
                imageViews[i].setImageAlpha((int) (255 * attrs.getAlpha() + 0.5));
                imageViews[i].setTranslationX(attrs.getX());
                imageViews[i].setTranslationY(attrs.getY());
                // Scale comes from the shared attributes as given, since the logic sets no scale
                // algorithm.
                imageViews[i].setScaleX(attrs.getScaleX());
                imageViews[i].setScaleY(attrs.getScaleY());
            }
        }
    }

    private void printLog(String string) {
    }
}
