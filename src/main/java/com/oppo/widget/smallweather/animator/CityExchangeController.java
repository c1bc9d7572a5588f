/*
 * Cross-fades between two views with two prebuilt AnimatorSets, one per direction. prepareSet must
 * run before startAnimator because it builds both sets and attaches their listeners. Starting from
 * the front view fades the front out and the back in. Any other view runs the reverse set. When a
 * set finishes, or is forced to finish through endAnimator, the registered IAnimation receives
 * cityAnimationEnd.
 */
package com.oppo.widget.smallweather.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CityExchangeController {
	
	private static final int TIME_FACTOR = 1;
	/**
	 * The incoming fade begins 330 ms after the outgoing one, and each fade lasts 500 ms. The two
	 * fades therefore overlap for 170 ms, and a full exchange takes 830 ms.
	 */
	private static final int DELAY_TIME = 330/TIME_FACTOR;
	private static final int ANIMATOR_TIME = 500/TIME_FACTOR;
	
	private AnimatorListener listenerFront,listenerBack;
	
	private AnimatorSet setFront;
	private AnimatorSet setBack;
	private ObjectAnimator alphaFrontUpToDown;
	private ObjectAnimator alphaFrontDownToUp;
	private ObjectAnimator alphaBackUpToDown;
	private ObjectAnimator alphaBackDownToUp;
	
	private View mFrontView;
	private View mBackView;
	
	private IAnimation endListener;
	
	public interface IAnimation{
		public void cityAnimationEnd();
	}
	
	public CityExchangeController(View frontView, View backView) {
		super();
		this.mFrontView = frontView;
		this.mBackView = backView;
		
		setFront = new AnimatorSet();
		setBack = new AnimatorSet();
		
		listenerFront = new AnimatorListener();
		listenerBack = new AnimatorListener();
	}

	/**
	 * Calling this more than once rebuilds the animators into the same sets and adds each listener
	 * again.
	 */
	public void prepareSet(){	    
	    prepareSetFront();
	    prepareSetBack();
	    
	    setFront.addListener(listenerFront);
	    setBack.addListener(listenerBack);
	    
	}

	private void prepareSetFront() {
		
		alphaFrontUpToDown = ObjectAnimator.ofFloat(mFrontView, "alpha", 1f, 0f);
		alphaFrontUpToDown.setDuration(ANIMATOR_TIME);
		alphaFrontUpToDown.setInterpolator(new AccelerateDecelerateInterpolator());
		
		alphaFrontDownToUp = ObjectAnimator.ofFloat(mBackView, "alpha", 0f, 1f);
		alphaFrontDownToUp.setDuration(ANIMATOR_TIME);
		alphaFrontDownToUp.setInterpolator(new AccelerateDecelerateInterpolator());
		
		setFront.play(alphaFrontUpToDown);
		setFront.play(alphaFrontDownToUp).after(DELAY_TIME);
		
	}
	
	private void prepareSetBack() {
		
		alphaBackUpToDown = ObjectAnimator.ofFloat(mBackView, "alpha", 1f, 0f);
		alphaBackUpToDown.setDuration(ANIMATOR_TIME);
		alphaBackUpToDown.setInterpolator(new AccelerateDecelerateInterpolator());
		
		alphaBackDownToUp = ObjectAnimator.ofFloat(mFrontView, "alpha", 0f, 1f);
		alphaBackDownToUp.setDuration(ANIMATOR_TIME);
		alphaBackDownToUp.setInterpolator(new AccelerateDecelerateInterpolator());
		
		setBack.play(alphaBackUpToDown);
		setBack.play(alphaBackDownToUp).after(DELAY_TIME);
		
	}
	
	/**
	 * The view must be non-null because equals is called on it. A start request while the chosen
	 * set is running is ignored rather than restarting it.
	 */
	public void startAnimator(View view){
		if(view.equals(mFrontView)){
			if(!setFront.isRunning()){
				setFront.start();
			}
		}else{
			if(!setBack.isRunning()){
				setBack.start();
			}
		}
	}
	
	/**
	 * AnimatorSet.end() jumps the animations to their final values and fires onAnimationEnd, so
	 * the end listener is still notified.
	 */
	public void endAnimator(View view){
		if(view.equals(mFrontView)){
			if(setFront.isRunning()){
				setFront.end();
			}
		}else{
			if(setBack.isRunning()){
				setBack.end();
			}
		}
	}
	
	private class AnimatorListener implements Animator.AnimatorListener {

	    @Override
	    public void onAnimationCancel(Animator animation) {
		
	    }

	    /**
	     * Both sets share this behaviour, so the callback does not say which direction finished.
	     * setEndListener must have been called before any set ends, since the listener is invoked
	     * without a null check.
	     */
	    @Override
	    public void onAnimationEnd(Animator animation) {
	    	endListener.cityAnimationEnd();
	    }

	    @Override
	    public void onAnimationRepeat(Animator animation) {
		
	    }

	    @Override
	    public void onAnimationStart(Animator animation) {
		
	    }
	    
	}
	
	public void setEndListener(IAnimation endListener){
		this.endListener = endListener;
	}
}
