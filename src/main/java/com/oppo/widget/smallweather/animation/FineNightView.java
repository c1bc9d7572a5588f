/*
 * A view with no drawing of its own that applies FineNightAnimationLogic's per-frame values to
 * that logic's image views. On attach it walks up its parents to the nearest
 * FineNightAnimationLogic and becomes that logic's single callback; on detach it clears the
 * callback again. Each refresh copies alpha and Z rotation from the shared ImageViewInfo onto the
 * image views listed in it.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.animator.AnimatorEntity;

public class FineNightView extends View
        implements FineNightAnimationLogic.IDrawCallBacks {
    private static final boolean DEBUG = false;
    private static final String TAG = "FineNightView";

    public FineNightView(Context context) {
        this(context, null);
    }

    public FineNightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FineNightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the nearest FineNightAnimationLogic ancestor, or null once the parent chain runs out
     * without finding one.
     */
    private ViewParent findFineNightAnimationLogicView() {
        ViewParent parent = this.getParent();
        while (null != parent) {
            if (parent instanceof FineNightAnimationLogic) {
                return parent;
            } else {
                parent = parent.getParent();
            }
        }

        return parent;
    }

    private void registerIDrawCallBacks() {
        ViewParent parent = findFineNightAnimationLogicView();
        if (parent instanceof FineNightAnimationLogic) {
            ((FineNightAnimationLogic) parent).setIDrawCallBacks(this);
        }
    }

    /**
     * Sets the ancestor's callback to null, whatever it currently points to.
     */
    private void unegisterIDrawCallBacks() {
        ViewParent parent = findFineNightAnimationLogicView();
        if (parent instanceof FineNightAnimationLogic) {
            ((FineNightAnimationLogic) parent).setIDrawCallBacks(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerIDrawCallBacks();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the superclass detach, so the logic stops calling into this view as
        // it leaves the window.
        unegisterIDrawCallBacks();
        super.onDetachedFromWindow();
    }

    @Override
    public void refresh(float val, FineNightAnimationLogic.ImageViewInfo info) {
        if (null != info) {
            AnimatorEntity.AnimatorObjectAttr attr = info.getAttrs();
            printLog("Alpha = " + attr.getAlpha()
                    + ", PosX = " + attr.getX() + ", PosY = " + attr.getY());
            ImageView[] imageViews = info.getImageViews();
            for (int i = 0; i < imageViews.length; i++) {
                // Set Params
                imageViews[i].setImageAlpha((int) (attr.getAlpha() * 255 + 0.5));
                // setRotation takes degrees, so the foreground's 180-to-0 value turns the view
                // directly.
                imageViews[i].setRotation(attr.getRotZ());
            }
        }
    }

    private void printLog(String log) {
    }
}
