/*
 * Drives a set of eight float properties (alpha, position, scale and three rotations) through one
 * ValueAnimator, with each property's path supplied by a pluggable algorithm. On every frame the
 * evaluator asks each algorithm that has been set for a value, passing the fraction and the two
 * endpoint attribute objects. It writes the results into one shared attribute object and returns
 * it. The update callback then passes the animated fraction and that same object to the subclass's
 * setAnimatedValue, which applies them. Properties without an algorithm keep whatever value the
 * shared object last held.
 */
package com.oppo.widget.smallweather.animator;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

public abstract class AnimatorEntity extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
{
    private static final boolean DEBUG = false;
    private static final String TAG = "AnimatorEntity";

    /**
     * A null algorithm means that property is skipped in evaluate, so it keeps its previous value.
     * The fields are read on every evaluation, so a setter called mid-animation takes effect from
     * the next frame.
     */
    private AnimatorEntityAlgorithm mAlphaAnimatorAlgorithm = null;
    private AnimatorEntityAlgorithm mPosXAnimatorAlgorithm = null;
    private AnimatorEntityAlgorithm mPosYAnimatorAlgorithm = null;
    private AnimatorEntityAlgorithm mScaleXAnimatorAlgorithm = null;
    private AnimatorEntityAlgorithm mScaleYAnimatorAlgorithm = null;
    private AnimatorEntityAlgorithm mRotXAnimatorAlgorithm = null;
    private AnimatorEntityAlgorithm mRotYAnimatorAlgorithm = null;
    private AnimatorEntityAlgorithm mRotZAnimatorAlgorithm = null;

    /**
     * The evaluator mutates and returns this single instance on every frame, so getAnimatedValue
     * always yields the same object. A subclass that keeps values across frames must copy them out
     * instead of holding the reference.
     */
    private final AnimatorObjectAttr mAnimatorObjectAttr = new AnimatorObjectAttr();
    /**
     * Identity interpolation: the elapsed fraction reaches the evaluator unchanged, so timing
     * curves come only from the algorithms unless setTimeInterpolator installs another one.
     */
    private final TimeInterpolator mTimeInterpolator = new TimeInterpolator()
    {
        @Override
        public float getInterpolation(final float fraction)
        {
            return fraction;
        }
    };
    /**
     * With exactly two object values the fraction here equals the overall animated fraction. With
     * more values, ValueAnimator passes the fraction within the current pair of neighbouring
     * values. The properties are filled in a fixed order, alpha first and Z rotation last.
     */
    private final TypeEvaluator<AnimatorObjectAttr> mTypeEvaluator = new TypeEvaluator<AnimatorObjectAttr>()
    {
        @Override
        public AnimatorObjectAttr evaluate(final float fraction, final AnimatorObjectAttr value0, final AnimatorObjectAttr value1)
        {
            if (mAlphaAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setAplha(mAlphaAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            if (mPosXAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setX(mPosXAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            if (mPosYAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setY(mPosYAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            if (mScaleXAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setScaleX(mScaleXAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            if (mScaleYAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setScaleY(mScaleYAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            if (mRotXAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setRotX(mRotXAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            if (mRotYAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setRotY(mRotYAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            if (mRotZAnimatorAlgorithm != null)
            {
                mAnimatorObjectAttr.setRotZ(mRotZAnimatorAlgorithm.getNextVal(fraction, value0, value1));
            }
            return mAnimatorObjectAttr;
        }
    };

    /**
     * The values become keyframes handed to the evaluator as value0 and value1. Because the
     * evaluator's parameters are typed AnimatorObjectAttr, passing anything else fails with a cast
     * error once frames are evaluated. The instance registers itself as both listener and update
     * listener, so subclasses receive callbacks without extra wiring.
     */
    public AnimatorEntity(final long duration, final Object...values)
    {
        setObjectValues(values);
        setDuration(duration);
        setEvaluator(mTypeEvaluator);
        setInterpolator(mTimeInterpolator);
        addListener(this);
        addUpdateListener(this);
    }

    /**
     * A null argument is ignored, so the previously set interpolator (the identity one by default)
     * stays in place.
     */
    public void setTimeInterpolator(final TimeInterpolator interpolator)
    {
        if (interpolator != null)
        {
            setInterpolator(interpolator);
        }
    }

    public void setAlphaAnimatorAlgorithm(final AnimatorEntityAlgorithm alphaAnimatorAlgorithm)
    {
        mAlphaAnimatorAlgorithm = alphaAnimatorAlgorithm;
    }

    public void setPosXAnimatorAlgorithm(final AnimatorEntityAlgorithm posXAnimatorAlgorithm)
    {
        mPosXAnimatorAlgorithm = posXAnimatorAlgorithm;
    }

    public void setPosYAnimatorAlgorithm(final AnimatorEntityAlgorithm posYAnimatorAlgorithm)
    {
        mPosYAnimatorAlgorithm = posYAnimatorAlgorithm;
    }

    public void setScaleXAnimatorAlgorithm(final AnimatorEntityAlgorithm scaleXAnimatorAlgorithm)
    {
        mScaleXAnimatorAlgorithm = scaleXAnimatorAlgorithm;
    }

    public void setScaleYAnimatorAlgorithm(final AnimatorEntityAlgorithm scaleYAnimatorAlgorithm)
    {
        mScaleYAnimatorAlgorithm = scaleYAnimatorAlgorithm;
    }

    public void setRotXAnimatorAlgorithm(final AnimatorEntityAlgorithm rotXAnimatorAlgorithm)
    {
        mRotXAnimatorAlgorithm = rotXAnimatorAlgorithm;
    }

    public void setRotYAnimatorAlgorithm(final AnimatorEntityAlgorithm rotYAnimatorAlgorithm)
    {
        mRotYAnimatorAlgorithm = rotYAnimatorAlgorithm;
    }

    public void setRotZAnimatorAlgorithm(final AnimatorEntityAlgorithm rotZAnimatorAlgorithm)
    {
        mRotZAnimatorAlgorithm = rotZAnimatorAlgorithm;
    }

    @Override
    public void onAnimationStart(final Animator animation)
    {
        printLog("============== onAnimationStart ==============");
    }

    @Override
    public void onAnimationCancel(final Animator animation)
    {
        printLog("============== onAnimationCancel ==============");
    }

    @Override
    public void onAnimationEnd(final Animator animation)
    {
        printLog("============== onAnimationEnd ==============");
    }

    @Override
    public void onAnimationRepeat(final Animator animation)
    {
        printLog("============== onAnimationRepeat ==============");
    }

    /**
     * The cast holds because the evaluator only ever returns AnimatorObjectAttr.
     * getAnimatedFraction reports the interpolated fraction of the whole run, not the per-pair
     * fraction the evaluator may have seen.
     */
    @Override
    public void onAnimationUpdate(final ValueAnimator animation)
    {
        printLog("============== onAnimationUpdate ==============");
        if (animation != null)
        {
            setAnimatedValue(animation.getAnimatedFraction(), (AnimatorObjectAttr)animation.getAnimatedValue());
        }
    }

    /**
     * The per-frame hook where a subclass applies the computed attributes, for example to a view
     * or drawing state. The attr argument is the shared instance described above.
     */
    protected abstract void setAnimatedValue(float fraction, AnimatorObjectAttr attr);

    private void printLog(String string)
    {
    }

    /**
     * Computes one property's value for a frame. A linear alpha algorithm could return
     * value0.getAlpha() + fraction * (value1.getAlpha() - value0.getAlpha()); going from 1 to 0 at
     * fraction 0.25, that gives 0.75.
     */
    public static interface AnimatorEntityAlgorithm
    {
        public float getNextVal(float fraction, AnimatorObjectAttr value0, AnimatorObjectAttr value1);
    }

    public static final class AnimatorObjectAttr
    {
        private float mAlpha;
        private float mPosX;
        private float mPosY;
        private float mScaleX;
        private float mScaleY;
        private float mRotX;
        private float mRotY;
        private float mRotZ;
        
        /**
         * Defaults are alpha 1, scale 1 on both axes, and zero position and rotation, so a
         * property with no algorithm starts fully opaque and unscaled.
         */
        public AnimatorObjectAttr()
        {
            this(1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0, 0, 0);
        }
        
        private AnimatorObjectAttr(float alpha, float x, float y, float scaleX, float scaleY, float rotX, float rotY, float rotZ)
        {
            this.mAlpha = alpha;
            this.mPosX = x;
            this.mPosY = y;
            this.mScaleX = scaleX;
            this.mScaleY = scaleY;
            this.mRotX = rotX;
            this.mRotY = rotY;
            this.mRotZ = rotZ;
        }

        public void setAplha(final float alpha)
        {
            this.mAlpha = alpha;
        }

        public float getAlpha()
        {
            return this.mAlpha;
        }

        public void setX(final float x)
        {
            this.mPosX = x;
        }

        public float getX()
        {
            return this.mPosX;
        }

        public void setY(final float y)
        {
            this.mPosY = y;
        }

        public float getY()
        {
            return this.mPosY;
        }
        
        public void setScaleX(final float scaleX)
        {
            this.mScaleX = scaleX;
        }

        public float getScaleX()
        {
            return this.mScaleX;
        }

        public void setScaleY(final float scaleY)
        {
            this.mScaleY = scaleY;
        }

        public float getScaleY()
        {
            return this.mScaleY;
        }

        public void setRotX(final float degreesX)
        {
            this.mRotX = degreesX;
        }

        public float getRotX()
        {
            return this.mRotX;
        }

        public void setRotY(final float degreesY)
        {
            this.mRotY = degreesY;
        }

        public float getRotY()
        {
            return this.mRotY;
        }

        public void setRotZ(final float degreesZ)
        {
            this.mRotZ = degreesZ;
        }

        public float getRotZ()
        {
            return this.mRotZ;
        }
    }
}
