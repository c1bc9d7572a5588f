/*
 * Moves a view along half an ellipse, starting at its own position and ending 2 * radiusA along x
 * from it.
 */
package com.oppo.widget.smallweather.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CurveHalfPathAnimation extends Animation {
    private float radiusA;
    private float radiusB;

    public CurveHalfPathAnimation(float a, float b) {
        radiusA = a;
        radiusB = b;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // 半个椭圆路径，起点为原点
        float x = (float) (radiusA + radiusA *
                Math.cos(1 * interpolatedTime * Math.PI + Math.PI));
        // At t = 0.5 the offset is (radiusA, radiusB), the top of the arc; at t = 1 it is (2 *
        // radiusA, 0). setTranslate replaces whatever the matrix held before.
        float y = (float) (radiusB * Math.sin(1 * interpolatedTime * Math.PI));
        t.getMatrix().setTranslate(x, y);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
