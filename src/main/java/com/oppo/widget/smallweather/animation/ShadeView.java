/*
 * Once attached, this view finds its nearest ancestor ShadeAnimationLogic and registers itself as
 * that logic's draw callback, and it clears the registration on detach. Each refresh copies the
 * shared attributes onto the ImageViews carried in ImageViewInfo, so the shade views move while
 * this view itself draws nothing.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.animation.ShadeAnimationLogic.ImageViewInfo;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorObjectAttr;

public class ShadeView extends View implements ShadeAnimationLogic.IDrawCallBacks {
    private static final String TAG = "ShadeView";
    private static final boolean DEBUG = false;

    public ShadeView(Context context) {
        this(context, null);
    }

    public ShadeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadeView(Context context, AttributeSet attrs,
            int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /**
     * Walks up the parent chain and returns null when no ancestor is a ShadeAnimationLogic.
     */
    private ViewParent findShadeAnimationLogicView() {
        ViewParent parent = getParent();

        while (parent != null && !(parent instanceof ShadeAnimationLogic)) {
            parent = parent.getParent();
        }

        return parent;
    }

    private void registerIDrawCallBacks() {
        ViewParent parent = findShadeAnimationLogicView();

        // The instanceof test also rejects the null returned when no ancestor matches.
        if (parent instanceof ShadeAnimationLogic) {
            ((ShadeAnimationLogic) parent).setIDrawCallBacks(this);
        }
    }

    private void unegisterIDrawCallBacks() {
        ViewParent parent = findShadeAnimationLogicView();

        if (parent instanceof ShadeAnimationLogic) {
            ((ShadeAnimationLogic) parent).setIDrawCallBacks(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerIDrawCallBacks();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the super call, so updates stop reaching this view once it is
        // detached.
        unegisterIDrawCallBacks();
        super.onDetachedFromWindow();
    }

    @Override
    public void refresh(float t, ImageViewInfo imageViewInfo) {
        if (imageViewInfo != null) {
            AnimatorObjectAttr attrs = imageViewInfo.getAttrs();

            printLog("Alpha = " + attrs.getAlpha()
                    + ", PosX = " + attrs.getX()
                    + ", PosY = " + attrs.getY());

            ImageView[] imageViews = imageViewInfo.getImageViews();

            // Every view in the array receives the same attributes.
            for (int i = 0; i < imageViews.length; i++) {

                // Maps alpha 0..1 to 0..255 with rounding: 0.5 gives 127.5 + 0.5 = 128, and 1
                // gives 255.
                imageViews[i].setImageAlpha((int) (255.0 * attrs.getAlpha() + 0.5));
                imageViews[i].setTranslationX(attrs.getX());
                imageViews[i].setTranslationY(attrs.getY());
                imageViews[i].setScaleX(attrs.getScaleX());
                imageViews[i].setScaleY(attrs.getScaleY());
            }
        }
    }

    private void printLog(String s) {
    }
}
