/*
 * Animation subclass that reports it changes neither the view's bounds nor its transformation
 * matrix; the (int, long) constructor sets only the run length from pDuration.
 */
package com.oppo.widget.smallweather.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlashAnimation extends Animation {

    public FlashAnimation(float pFromAlpha, float pToAlpha) {

    }

    public FlashAnimation(int pFlashCount, long pDuration) {
        setDuration(pDuration);
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

    }

}
