/*
 * Moves a view once around a full ellipse centred on its own position, with x half-width radiusA
 * and y half-height radiusB.
 */
package com.oppo.widget.smallweather.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CurveAnimation extends Animation {
    private float radiusA;
    private float radiusB;

    public CurveAnimation(float a, float b) {
        radiusA = a;
        radiusB = b;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // At t = 0 the offset is (-radiusA, 0); at t = 0.25 it is (0, radiusB), at t = 0.5 it is
        // (radiusA, 0), and it ends back at (-radiusA, 0).
        float x = (float) (radiusA * Math.cos(2 * interpolatedTime * Math.PI + Math.PI));
        float y = (float) (radiusB * Math.sin(2 * interpolatedTime * Math.PI));
        t.getMatrix().setTranslate(x, y);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
