/*
 * Acts as the draw callback for fog animation. Once attached, it finds its nearest
 * FogAnimationLogic ancestor and registers itself with it, and detaching clears that registration.
 * Each refresh copies the computed alpha, translation and scale onto the ImageViews handed in. The
 * view draws nothing itself; every visible change happens on those fog images.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.animator.AnimatorEntity;

public class FogView extends View implements FogAnimationLogic.IDrawCallBacks {
    private static final boolean DEBUG = false;
    private static final String TAG = "FogView";

    public FogView(Context context) {
        this(context, null);
    }

    public FogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
   }

    /**
     * Walks up the parent chain and returns the first FogAnimationLogic it meets, or null if the
     * chain ends without one.
     */
    private ViewParent findFogAnimationLogicView () {
        ViewParent parent = getParent();

        while (parent != null) {
            if (parent instanceof FogAnimationLogic) {
                break;
            }

            parent = parent.getParent();
        }

        return parent;
    }

    private void registerIDrawCallBacks() {
        ViewParent parent = findFogAnimationLogicView();

        if (parent instanceof FogAnimationLogic) {
            ((FogAnimationLogic) parent).setIDrawCallBacks(this);
        }
    }

    private void unegisterIDrawCallBacks() {
        ViewParent parent = findFogAnimationLogicView();

        if (parent instanceof FogAnimationLogic) {
            ((FogAnimationLogic) parent).setIDrawCallBacks(null);
        }


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on attach, when the view sits in its parent chain inside a window.
        registerIDrawCallBacks();
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the super call, so the ancestor stops forwarding updates to a view
        // that is leaving the window.
        unegisterIDrawCallBacks();
        super.onDetachedFromWindow();
    }

    @Override
    public void refresh(float t, final FogAnimationLogic.ImageViewInfo info) {

       if (info != null) {
            AnimatorEntity.AnimatorObjectAttr attr = info.getAttrs();

            printLog("Alpha = " + attr.getAlpha() + ", PosX = " + attr.getX() + ", PosY = " + attr.getY());

            ImageView[] views = info.getImageViews();
            for (int i = 0; i < views.length; ++i) {

                // Converts alpha from 0..1 to 0..255, rounded to the nearest integer: 0.5 gives
                // 127.5 + 0.5 = 128, and 1.0 gives 255.
                views[i].setImageAlpha((int)(attr.getAlpha() * 255.0 + 0.5));
                views[i].setTranslationX(attr.getX());
                views[i].setTranslationY(attr.getY());
                views[i].setScaleX(attr.getScaleX());
                views[i].setScaleY(attr.getScaleY());
            }
        }
    }

    private void printLog(String msg) {
    }
}
