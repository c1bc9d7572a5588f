/*
 * Plays the sunny-weather animation on three image layers from the anim_fine layout: the sun turns
 * 30 degrees counter-clockwise over one second, the rays turn 50 degrees over two seconds, and the
 * halo runs a timed set of rotate, grow, shrink and fade. The Animation objects are built once in
 * init and reused on every start. startFadeInAnimation adds a whole-view alpha fade to the layer
 * animations and startFadeOutAnimation fades the whole view out. When that fade ends, the listener
 * callback calls stopAnimation, which clears every animation and hides the halo.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;


public class FineView extends AnimBaseView implements Animation.AnimationListener {

    private static final int LAYOUT_ID = R.layout.anim_fine;

    private Animation sunAnim;
    private Animation sunshineAnim;
    private Animation haloAnim;
    private Animation allFadeOutAnim;
    private Animation allFadeInAnim;

    private ImageView mSun;
    private ImageView mSunshine;
    private ImageView mHalo;

    public FineView(Context context) {
        super(context, LAYOUT_ID);
        init(context);
    }

    public FineView(Context context, int layoutId) {
        super(context, LAYOUT_ID);
        init(context);
    }

    /**
     * Runs after the super constructor has inflated the layout, since findViewById needs the child
     * views. This view listens to the fade-out so that its end can reset the layers.
     */
    private void init(Context context) {
        mSun = (ImageView) findViewById(R.id.fine_sun);
        mSunshine = (ImageView) findViewById(R.id.fine_mobile_sunshine);
        mHalo = (ImageView) findViewById(R.id.fine_sun_halo);
        allFadeInAnim = new AlphaAnimation(0, 1);
        allFadeInAnim.setDuration(FADE_IN_DURATION);
        sunAnim = getSunAnimation(true);
        sunshineAnim = getSunshineAnimation(true);
        haloAnim = getHaloAnimation(true);
        allFadeOutAnim = new AlphaAnimation(1, 0);
        allFadeOutAnim.setDuration(FADE_OUT_DURATION);
        allFadeOutAnim.setAnimationListener(this);
    }

    private Animation getSunAnimation(boolean pFlag) {
        // Pivot 0.5/0.5 relative to self turns the image about its centre. Fill-after keeps the
        // sun at -30 degrees once the second is over instead of snapping back.
        Animation sunAnimation = new RotateAnimation(0, -30,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sunAnimation.setDuration(1000);
        sunAnimation.setFillAfter(true);
        return sunAnimation;
    }

    private Animation getSunshineAnimation(boolean pFlag) {
        Animation sunshineAnimation = new RotateAnimation(0, 50,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Linear interpolation gives the rays a constant angular speed: 50 degrees over 2000 ms is
        // 25 degrees per second.
        sunshineAnimation.setInterpolator(new LinearInterpolator());
        sunshineAnimation.setDuration(2000);
        sunshineAnimation.setFillAfter(true);
        return sunshineAnimation;
    }

    private Animation getHaloAnimation(boolean pFlag) {
        // shareInterpolator false lets each child keep its own timing. Measured from the start
        // call: rotation runs 300-2300 ms, growth from 0.4 to 1.0 runs 300-1300 ms, shrinking from
        // 1.0 to 0.4 runs 1300-2300 ms, and the fade runs 1900-2200 ms. The two scales multiply,
        // and each sits at 1.0 while the other runs, so the size reads as one grow-then-shrink.
        AnimationSet lAnimSet = new AnimationSet(false);
        Animation roateAnim = new RotateAnimation(0, 100,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        roateAnim.setDuration(2000);
        roateAnim.setStartOffset(300);
        roateAnim.setFillAfter(true);

        Animation scaleBigAnim = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleBigAnim.setDuration(1000);
        scaleBigAnim.setStartOffset(300);

        Animation scaleSmallAnim = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleSmallAnim.setDuration(1000);
        scaleSmallAnim.setStartOffset(1300);

        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setStartOffset(1900);
        fadeOutAnimation.setFillAfter(true);
        lAnimSet.addAnimation(roateAnim);
        lAnimSet.addAnimation(scaleBigAnim);
        lAnimSet.addAnimation(scaleSmallAnim);
        lAnimSet.addAnimation(fadeOutAnimation);
        // Fill-after on the set leaves the halo in its end state, fully transparent, until
        // stopAnimation clears it.
        lAnimSet.setFillAfter(true);
        return lAnimSet;
    }

    @Override
    public void startFadeInAnimation() {
        // The whole-view fade-in runs at the same time as the layer animations, so the layers are
        // already moving while the view becomes opaque.
        startAnimation(allFadeInAnim);
        mHalo.startAnimation(haloAnim);
        // The halo has to be made visible again because stopAnimation leaves it INVISIBLE.
        mHalo.setVisibility(View.VISIBLE);
        mSunshine.startAnimation(sunshineAnim);
        mSun.startAnimation(sunAnim);
    }

    @Override
    public void startFadeOutAnimation() {
        startAnimation(allFadeOutAnim);
    }

    @Override
    public void stopAnimation() {
        // Clearing drops any fill-after state, so each layer returns to its untransformed pose.
        // The halo is hidden so that it does not reappear at full size and opacity once its
        // faded-out fill is removed.
        clearAnimation();
        mSunshine.clearAnimation();
        mHalo.setVisibility(View.INVISIBLE);
        mHalo.clearAnimation();
        mSun.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // stopAnimation runs when the whole-view fade-out finishes, which resets the layers for
        // the next start.
        if (animation.hashCode() == allFadeOutAnim.hashCode()) {
            stopAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    @Override
    public void startAnimation() {
        // Same layer sequence as startFadeInAnimation, but without the whole-view alpha fade.
        mHalo.startAnimation(haloAnim);
        mHalo.setVisibility(View.VISIBLE);
        mSunshine.startAnimation(sunshineAnim);
        mSun.startAnimation(sunAnim);
    }

}
