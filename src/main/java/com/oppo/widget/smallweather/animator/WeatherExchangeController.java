/*
 * Exchanges two views by sliding and fading them, using two prebuilt AnimatorSets, one per
 * direction. The outgoing view drops from originY to originY + displacementY while fading out.
 * After a 330 ms delay, the incoming view rises from originY + displacementY to originY while
 * fading in. Every animator uses ZoomInInterpolator, which chains InverseZInterpolator and a
 * strong DecelerateInterpolator. prepareSet must run before startAnimator, and the end listener
 * receives weatherAnimationEnd when a set ends.
 */
package com.oppo.widget.smallweather.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class WeatherExchangeController {
	
	private static final int TIME_FACTOR = 1;
	private static final int DELAY_TIME = 330/TIME_FACTOR;
	private static final int ANIMATOR_TIME = 500/TIME_FACTOR;
	
	private AnimatorListener listenerFront,listenerBack;
	
	private AnimatorSet setFront;
	private AnimatorSet setBack;
	private ObjectAnimator translateFrontUpToDown;
	private ObjectAnimator translateFrontDownToUp;
	private ObjectAnimator alphaFrontUpToDown;
	private ObjectAnimator alphaFrontDownToUp;
	private ObjectAnimator translateBackUpToDown;
	private ObjectAnimator translateBackDownToUp;
	private ObjectAnimator alphaBackUpToDown;
	private ObjectAnimator alphaBackDownToUp;
	
	private View mFrontView;
	private View mBackView;
	
	private IAnimation endListener;
	
	public interface IAnimation{
		public void weatherAnimationEnd();
	}
	
	public WeatherExchangeController(View frontView, View backView) {
		super();
		this.mFrontView = frontView;
		this.mBackView = backView;
		
		setFront = new AnimatorSet();
		setBack = new AnimatorSet();
		
		listenerFront = new AnimatorListener();
		listenerBack = new AnimatorListener();
	}

	/**
	 * For example, originY 100 and displacementY 40 move the outgoing view from 100 to 140 and the
	 * incoming view from 140 to 100. A negative displacement reverses the direction.
	 */
	public void prepareSet(int originY,int displacementY){	    
	    prepareSetFront(originY,displacementY);
	    prepareSetBack(originY,displacementY);
	    
	    setFront.addListener(listenerFront);
	    setBack.addListener(listenerBack);
	    
	}

	private void prepareSetFront(int originY,int displacementY) {

		// "Y" resolves to View.setY, the absolute on-screen position rather than the translation
		// offset.
		translateFrontUpToDown = ObjectAnimator.ofFloat(mFrontView, "Y", originY, originY+displacementY);
		translateFrontUpToDown.setDuration(ANIMATOR_TIME);
		translateFrontUpToDown.setInterpolator(new ZoomInInterpolator());

		translateFrontDownToUp = ObjectAnimator.ofFloat(mBackView, "Y", originY+displacementY, originY);
		translateFrontDownToUp.setDuration(ANIMATOR_TIME);
		translateFrontDownToUp.setInterpolator(new ZoomInInterpolator());

		alphaFrontUpToDown = ObjectAnimator.ofFloat(mFrontView, "alpha", 1f, 0f);
		alphaFrontUpToDown.setDuration(ANIMATOR_TIME);
		alphaFrontUpToDown.setInterpolator(new ZoomInInterpolator());
		
		alphaFrontDownToUp = ObjectAnimator.ofFloat(mBackView, "alpha", 0f, 1f);
		alphaFrontDownToUp.setDuration(ANIMATOR_TIME);
		alphaFrontDownToUp.setInterpolator(new ZoomInInterpolator());
		
		// with() makes the slide and fade of each view start together. after(DELAY_TIME) then
		// delays the incoming pair by 330 ms relative to the set's start.
		setFront.play(translateFrontUpToDown).with(alphaFrontUpToDown);
		setFront.play(translateFrontDownToUp).with(alphaFrontDownToUp).after(DELAY_TIME);
		
	}
	
	private void prepareSetBack(int originY,int displacementY) {

		translateBackUpToDown = ObjectAnimator.ofFloat(mBackView, "Y", originY, originY+displacementY);
		translateBackUpToDown.setDuration(ANIMATOR_TIME);
		translateBackUpToDown.setInterpolator(new ZoomInInterpolator());

		translateBackDownToUp = ObjectAnimator.ofFloat(mFrontView, "Y", originY+displacementY, originY);
		translateBackDownToUp.setDuration(ANIMATOR_TIME);
		translateBackDownToUp.setInterpolator(new ZoomInInterpolator());

		alphaBackUpToDown = ObjectAnimator.ofFloat(mBackView, "alpha", 1f, 0f);
		alphaBackUpToDown.setDuration(ANIMATOR_TIME);
		alphaBackUpToDown.setInterpolator(new ZoomInInterpolator());
		
		alphaBackDownToUp = ObjectAnimator.ofFloat(mFrontView, "alpha", 0f, 1f);
		alphaBackDownToUp.setDuration(ANIMATOR_TIME);
		alphaBackDownToUp.setInterpolator(new ZoomInInterpolator());
		
		setBack.play(translateBackUpToDown).with(alphaBackUpToDown);
		setBack.play(translateBackDownToUp).with(alphaBackDownToUp).after(DELAY_TIME);
		
	}
	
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
	 * isStarted is true from start() onward, including while a delay is pending, so this can also
	 * finish a set whose delayed animators have not begun.
	 */
	public void endAnimator(View view){
		if(view.equals(mFrontView)){
			if(setFront.isStarted()){
				setFront.end();
			}
		}else{
			if(setBack.isStarted()){
				setBack.end();
			}
		}
	}
	
	private class AnimatorListener implements Animator.AnimatorListener {

	    @Override
	    public void onAnimationCancel(Animator animation) {
		
	    }

	    @Override
	    public void onAnimationEnd(Animator animation) {
	    	endListener.weatherAnimationEnd();
	    }

	    @Override
	    public void onAnimationRepeat(Animator animation) {
		
	    }

	    @Override
	    public void onAnimationStart(Animator animation) {
		
	    }
	    
	}

	/**
	 * Mirrors ZInterpolator through the point (0.5, 0.5): 1 - z(1 - t). The fast-start Z curve
	 * becomes a slow-start, fast-finish curve.
	 */
	static class InverseZInterpolator implements TimeInterpolator {

        private ZInterpolator zInterpolator;

        public InverseZInterpolator(float focalLength) {
            this.zInterpolator = new ZInterpolator(focalLength);
        }

        @Override
        public float getInterpolation(float input) {
            return 1.0f - zInterpolator.getInterpolation(1.0f - input);
        }

    }
	
	 /**
	  * At t = 0.5 with focal length 0.35, the inverse Z step gives about 0.206. Decelerate with
	  * factor 3 computes 1 - (1 - x)^6, giving about 0.75. The endpoints 0 and 1 map to
	  * themselves.
	  */
	 private static class ZoomInInterpolator implements TimeInterpolator {
	       
	       private final InverseZInterpolator inverseZInterpolator = new InverseZInterpolator(0.35f);
	       private final DecelerateInterpolator decelerate = new DecelerateInterpolator(3.0f);


	       @Override
	       public float getInterpolation(float input) {
	           return decelerate.getInterpolation(inverseZInterpolator
	                   .getInterpolation(input));      
	       }
	   };
	
	/**
	 * Divides by the curve's value at t = 1, so the output is normalised to 0 at input 0 and 1 at
	 * input 1. With focal length 0.35, input 0.5 gives (1 - 0.35/0.85) / (1 - 0.35/1.35), about
	 * 0.588 / 0.741, or 0.794.
	 */
	public static class ZInterpolator implements TimeInterpolator {

        private float focalLength;

        public ZInterpolator(float foc) {
            focalLength = foc;
        }

        @Override
        public float getInterpolation(float input) {
            return (1.0f - focalLength / (focalLength + input))
                    / (1.0f - focalLength / (focalLength + 1.0f));
        }
    }
	
	public void setEndListener(IAnimation endListener){
		this.endListener = endListener;
	}
}
