/*
 * Moves a view around an ellipse that starts and ends at the view's own position, then tilts the
 * whole path by an angle given in degrees. An optional fade-in ties alpha to progress. The
 * two-argument constructor uses no tilt and one turn.
 */
package com.oppo.widget.smallweather.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CurvePathAnimation extends Animation {
    private float radiusA;
    private float radiusB;
    /**
     * This is the number of x cycles per run, while y always makes one; any value other than 1
     * bends the loop, and a non-integer value leaves x off zero at the end.
     */
    private float turnNumber;
    private float degree;
    private boolean isAlphaTrans; // Alpha Transform

    public CurvePathAnimation(float a, float b) {
        radiusA = a;
        radiusB = b;
        degree = 0;
        turnNumber = 1;
        isAlphaTrans = false;
    }

    public CurvePathAnimation(float a, float b, float d) {
        radiusA = a;
        radiusB = b;
        // Degrees are converted to radians here; for example, -30 becomes about -0.524.
        degree = (float) ((d / 180f) * Math.PI);
        turnNumber = 1;
        isAlphaTrans = false;
    }

    public CurvePathAnimation(float a, float b, float d, float turnNum, boolean isTrans) {
        radiusA = a;
        radiusB = b;
        degree = (float) ((d / 180f) * Math.PI);
        turnNumber = turnNum;
        isAlphaTrans = isTrans;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // x,y是原始的坐标点
        float x = (float) (radiusA + radiusA
                * Math.cos(turnNumber * 2 * interpolatedTime * Math.PI + Math.PI));
        // With one turn, the unrotated point at t = 0.5 is (2 * radiusA, 0), the far end of the
        // loop; at t = 0 and t = 1 it is (0, 0).
        float y = (float) (radiusB * Math.sin(2 * interpolatedTime * Math.PI));
        // 将原始的坐标点x,y旋转一定的角度得到新的坐标x1,y1
        float x1 = (float) (x * Math.cos(degree) + y * Math.sin(degree));
        // This rotates by degree after the path is computed, so the tilt pivots on the view's
        // starting position.
        float y1 = (float) (y * Math.cos(degree) - x * Math.sin(degree));
        t.getMatrix().setTranslate(x1, y1);

        if (isAlphaTrans) {
            // Alpha rises linearly with interpolated time, from 0 at the start to 1 at the end.
            t.setAlpha(interpolatedTime);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
