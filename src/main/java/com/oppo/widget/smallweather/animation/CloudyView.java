/*
 * Plays the cloudy weather scene: a sun, its rays, a halo and three clouds are looked up in this
 * view, and each gets its own view animation, built once in init. startFadeInAnimation fades the
 * whole view in and starts every child animation at the same time. startAnimation starts the same
 * child animations without the fade, and startFadeOutAnimation fades the whole view out. When that
 * fade-out ends, onAnimationEnd calls stopAnimation, which clears every animation and hides the
 * halo. The same animation objects are reused on every start.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.oppo.widget.smallweather.R;

public class CloudyView extends AnimBaseView implements Animation.AnimationListener {
    private static final int LAYOUT_ID = R.layout.anim_cloudy;

    // Cloud
    // A Animation Radius
    private float mCloudMediumAnimARadius = 0f;
    // B Animation Radius
    private float mCloudMediumAnimBRadius = 0f;
    // Cloud Small
    private float mCloudSmallAnimARadius = 0f;
    /**
     * A radii are the x half-extent of each cloud's loop in CurvePathAnimation and B radii its y
     * half-extent; all six stay 0 until initResources reads them.
     */
    private float mCloudSmallAnimBRadius = 0f;
    // Cloud Big
    private float mCloudBigAnimARadius = 0f;
    private float mCloudBigAnimBRadius = 0f;

    // Animation
    private Animation allFadeInAnim;
    /**
     * This view listens to the fade-out, and the end of the fade-out is what resets the scene.
     */
    private Animation allFadeOutAnim;

    private Animation sunAnim;
    private Animation sunshineAnim;
    private Animation haloAnim;  // Halo Rotate, Scale & Fade Animation
    private Animation cloudBigAnim;
    private Animation cloudMediumAnim;
    private Animation cloudSmallAnim;

    // ImageView
    private ImageView mSun;
    private ImageView mSunshine;
    private ImageView mHalo;

    private ImageView mCloudBig;
    private ImageView mCloudMedium;
    private ImageView mCloudSmall;


    /**
     * The layout is passed to the superclass, and init then finds the children by id in this view,
     * so the layout must hold every id used in init.
     */
    public CloudyView(Context context) {
        super(context, LAYOUT_ID);
        init(context);
    }

    public CloudyView(Context context, int layoutId) {
        super(context, LAYOUT_ID);
        init(context);
    }


    /**
     * Lookups come first because both start methods use these fields; a missing id leaves null,
     * which only fails once an animation starts.
     */
    private void init(Context context) {
        mSun = (ImageView) findViewById(R.id.cloudy_sun);
        mSunshine = (ImageView) findViewById(R.id.cloudy_mobile_sunshine);
        mHalo = (ImageView) findViewById(R.id.cloudy_sun_halo);
        mCloudBig = (ImageView) findViewById(R.id.cloudy_cloud_big);
        mCloudMedium = (ImageView) findViewById(R.id.cloudy_cloud_medium);
        mCloudSmall = (ImageView) findViewById(R.id.cloudy_cloud_small);

        // The radii must be loaded before the cloud builders run, because CurvePathAnimation
        // copies them at construction; building the clouds first would freeze every loop at zero
        // size.
        initResources(context);
        // Animation
        allFadeInAnim = new AlphaAnimation(0, 1);
        allFadeInAnim.setDuration(FADE_IN_DURATION);
        sunAnim = getSunAnimation(true);
        sunshineAnim = getSunshineAnimation(true);
        haloAnim = getHaloAnimation(true);
        cloudBigAnim = getCloudBigAnim(true);
        cloudBigAnim.setAnimationListener(this);

        cloudMediumAnim = getCloudMediumAnim(true);
        cloudSmallAnim = getCloudSmallAnim(true);

        allFadeOutAnim = new AlphaAnimation(1, 0);
        allFadeOutAnim.setDuration(FADE_OUT_DURATION);
        // Listening for this end lets the view reset itself after fading out, without the caller
        // having to call stopAnimation.
        allFadeOutAnim.setAnimationListener(this);
    }

    /**
     * getDimension returns each dimension already converted to pixels for the current display, as
     * a float.
     */
    private void initResources(Context context) {
        Resources resources = context.getResources();
        // Cloud Medium
        mCloudMediumAnimARadius = resources.getDimension(R.dimen.anim_cloudy_cloud_medium_radius_a);
        mCloudMediumAnimBRadius = resources.getDimension(R.dimen.anim_cloudy_cloud_medium_radius_b);

        // Cloud Small
        mCloudSmallAnimARadius = resources.getDimension(R.dimen.anim_cloudy_cloud_small_radius_a);
        mCloudSmallAnimBRadius = resources.getDimension(R.dimen.anim_cloudy_cloud_small_radius_b);

        // Cloud BIG
        mCloudBigAnimARadius = resources.getDimension(R.dimen.anim_cloudy_cloud_big_radius_a);
        mCloudBigAnimBRadius = resources.getDimension(R.dimen.anim_cloudy_cloud_big_radius_b);
    }

    private Animation getSunAnimation(boolean in) {
        // The sun turns 30 degrees counterclockwise about its centre over one second, then holds
        // that angle because of fillAfter.
        Animation sunAnimation = new RotateAnimation(0f, -30f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sunAnimation.setDuration(1000);
        sunAnimation.setFillAfter(true);
        return sunAnimation;
    }

    private Animation getSunshineAnimation(boolean in) {
        // The rays turn 50 degrees clockwise over two seconds at constant speed, unlike the sun's
        // default easing, then hold.
        Animation sunshineAnimation = new RotateAnimation(0f, 50f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sunshineAnimation.setInterpolator(new LinearInterpolator());
        sunshineAnimation.setDuration(2000);
        sunshineAnimation.setFillAfter(true);
        return sunshineAnimation;
    }

    private Animation getHaloAnimation(boolean in) {
        // Passing false lets each child keep its own timing. On a shared centre pivot the halo
        // rotates 100 degrees from 300 to 2300 ms, grows from 0.4 to full size from 300 to 1300 ms
        // and shrinks back from 1300 to 2300 ms. The fade from 1900 ms makes it vanish by 2200 ms,
        // before the shrink and rotation finish.
        AnimationSet animSet = new AnimationSet(false);
        Animation roateAnim = new RotateAnimation(0f, 100f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        roateAnim.setDuration(2000);
        roateAnim.setStartOffset(300);
        roateAnim.setFillAfter(true);

        // 变大
        Animation scaleBigAnim = new ScaleAnimation(0.4f, 1f, 0.4f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBigAnim.setDuration(1000);
        scaleBigAnim.setStartOffset(300);

        // 变小
        Animation scaleSmallAnim = new ScaleAnimation(1f, 0.4f, 1f, 0.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleSmallAnim.setDuration(1000);
        scaleSmallAnim.setStartOffset(1300);

        // 快速淡出
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setStartOffset(1900);
        fadeOutAnimation.setFillAfter(true);

        animSet.addAnimation(roateAnim);
        animSet.addAnimation(scaleBigAnim);
        animSet.addAnimation(scaleSmallAnim);
        animSet.addAnimation(fadeOutAnimation);
        // Keeps the halo's end state once the set finishes, instead of snapping back to full size
        // and opacity.
        animSet.setFillAfter(true);

        return animSet;
    }

    private Animation getCloudBigAnim(boolean in) {
        // The big cloud makes one loop tilted by -30 degrees over three seconds; the loop starts
        // and ends at the view's own position, so fillAfter leaves the cloud where it began.
        Animation curveAnim = new CurvePathAnimation(mCloudBigAnimARadius,
                mCloudBigAnimBRadius, -30);
        curveAnim.setDuration(3000);
        curveAnim.setFillAfter(true);
        return curveAnim;
    }

    private Animation getCloudMediumAnim(boolean in) {
        // Negating A sends the loop toward negative x first, reaching -2A halfway along the
        // unrotated axis, before the 110 degree tilt is applied.
        Animation cloudAnimation = new CurvePathAnimation(-mCloudMediumAnimARadius,
                mCloudMediumAnimBRadius, 110);
        cloudAnimation.setDuration(3000);
        cloudAnimation.setFillAfter(true);
        return cloudAnimation;
    }

    private Animation getCloudSmallAnim(boolean in) {
        // Negating B flips the small cloud's loop vertically; this constructor applies no tilt,
        // and at 2500 ms this cloud finishes half a second before the other two.
        Animation cloudAnimation = new CurvePathAnimation(mCloudSmallAnimARadius,
                -mCloudSmallAnimBRadius);
        cloudAnimation.setDuration(2500);
        cloudAnimation.setFillAfter(true);
        return cloudAnimation;
    }

    @Override
    public void startFadeInAnimation() {
        // The whole-view fade and every child animation start in the same call, so they play
        // together.
        startAnimation(allFadeInAnim);
        mHalo.startAnimation(haloAnim);
        mHalo.setVisibility(View.VISIBLE);
        mSunshine.startAnimation(sunshineAnim);
        mSun.startAnimation(sunAnim);
        mCloudSmall.startAnimation(cloudSmallAnim);
        mCloudMedium.startAnimation(cloudMediumAnim);
        mCloudBig.startAnimation(cloudBigAnim);
    }

    @Override
    public void startFadeOutAnimation() {
        startAnimation(allFadeOutAnim);
    }

    @Override
    public void stopAnimation() {
        // Clearing drops the held fillAfter states so each child returns to its laid-out pose; the
        // halo is also hidden until the next start call makes it visible again.
        clearAnimation();
        mSunshine.clearAnimation();
        mHalo.setVisibility(View.INVISIBLE);
        mHalo.clearAnimation();
        mSun.clearAnimation();
        mCloudBig.clearAnimation();
        mCloudMedium.clearAnimation();
        mCloudSmall.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the fade-out resets the scene; the big cloud's end also arrives here and
        // falls through with no effect.
        if (animation.hashCode() == allFadeOutAnim.hashCode()) {
            stopAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void startAnimation() {
        // This is the same child sequence as startFadeInAnimation, without the whole-view alpha
        // fade.
        mHalo.startAnimation(haloAnim);
        mHalo.setVisibility(View.VISIBLE);
        mSunshine.startAnimation(sunshineAnim);
        mSun.startAnimation(sunAnim);
        mCloudSmall.startAnimation(cloudSmallAnim);
        mCloudMedium.startAnimation(cloudMediumAnim);
        mCloudBig.startAnimation(cloudBigAnim);
    }
}
