/*
 * Shows the no-city layout and fades the whole view in or out with alpha animations whose
 * durations come from the base class; once the fade-out ends, the listener clears the view's
 * animation.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.oppo.widget.smallweather.R;

public class NoCityView extends AnimBaseView implements Animation.AnimationListener {
	
	private static final int LAYOUT_ID = R.layout.anim_no_city;
	
	private Animation allFadeInAnim;
	private Animation allFadeOutAnim;
	
	public NoCityView(Context context) {
		super(context, LAYOUT_ID);
		init(context);
	}
	
	public NoCityView(Context context, int layoutId) {
		super(context, LAYOUT_ID);
		init(context);
	}

	private void init(Context context) {
		// -----------all view fade in-------------
		allFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		allFadeInAnim.setDuration(FADE_IN_DURATION);

		// -----------all view fade out-------------
		allFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		allFadeOutAnim.setDuration(FADE_OUT_DURATION);
		// Only the fade-out has this listener attached.
		allFadeOutAnim.setAnimationListener(this);
	}
	
	/**
	  *  启动渐显动画
	  *  */
	public void startFadeInAnimation() {
		startAnimation(allFadeInAnim);
	}
	
	/**
	  *  启动渐隐动画
	  *  */
	public void startFadeOutAnimation() {
		startAnimation(allFadeOutAnim);
	}
	
	public void stopAnimation() {
		clearAnimation();
	}

	// -----------------Animation Callback methods---------
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Compares the finished animation with the two fields by hash code to decide which one
		// ended, then clears it from the view.
		if (animation.hashCode() == allFadeOutAnim.hashCode()) {
			stopAnimation();
		} else if (animation.hashCode() == allFadeInAnim.hashCode()) {
			clearAnimation();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	/**
	 * No-arg start is a no-op here; fades go through the inherited startAnimation(Animation)
	 * overload.
	 */
	@Override
	public void startAnimation() {
		
	}

}
