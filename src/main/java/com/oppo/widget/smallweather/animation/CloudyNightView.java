/*
 * Acts as the draw callback for CloudyNightAnimationLogic. When attached to a window it finds the
 * nearest such ancestor and registers itself, and it clears the registration on detach. Each
 * refresh copies the reported alpha, translation and rotation onto the ImageViews carried in the
 * update; this view draws nothing itself.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.oppo.widget.smallweather.BuildConfig;
import com.oppo.widget.smallweather.animation.CloudyNightAnimationLogic.ImageViewInfo;
import com.oppo.widget.smallweather.animator.AnimatorEntity.AnimatorObjectAttr;

public class CloudyNightView extends View implements
		CloudyNightAnimationLogic.IDrawCallBacks {

	private static final String TAG = "CloudyNightView";

	private static final boolean DEBUG = BuildConfig.DEBUG;

	public CloudyNightView(Context context) {
		this(context, null, 0);
	}

	public CloudyNightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public CloudyNightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void refresh(float fraction,
			ImageViewInfo imgViewInfo) {
		if (null == imgViewInfo) {
			return ;
		}
		final AnimatorObjectAttr animatorObjectAttr = imgViewInfo.getAttrs();
		printLog("Alpha = " + animatorObjectAttr.getAlpha() + ", PosX = "
				+ animatorObjectAttr.getX() + ", PosY = "
				+ animatorObjectAttr.getY());

		final ImageView[] imgViews = imgViewInfo.getImageViews();
		for (int i = 0; i < imgViews.length; ++i) {
			// Maps alpha from the 0..1 range to 0..255, rounded to nearest. For example, 0.5 gives
			// 128 (127.5 + 0.5, truncated), and 1.0 gives 255.
			imgViews[i].setImageAlpha((int) (255.0 * animatorObjectAttr.getAlpha() + 0.5));
			imgViews[i].setTranslationX(animatorObjectAttr.getX());
			imgViews[i].setTranslationY(animatorObjectAttr.getY());
			imgViews[i].setRotation(animatorObjectAttr.getRotZ());
		}
	}

	//register
	private void registerIDrawCallBacks() {
		// Does nothing when no ancestor is a CloudyNightAnimationLogic, since instanceof is false
		// for null.
		final ViewParent parentView = findCloudyNightAnimationLogicView();
		if (parentView instanceof CloudyNightAnimationLogic) {
			((CloudyNightAnimationLogic) parentView)
					.setIDrawCallBacks(this);
		}
	}

	/**
	 * Clears whichever callback the ancestor holds, even one that another view registered after
	 * this one.
	 */
	private void unegisterIDrawCallBacks() {
		final ViewParent parentView = findCloudyNightAnimationLogicView();
		if (parentView instanceof CloudyNightAnimationLogic) {
			((CloudyNightAnimationLogic) parentView).setIDrawCallBacks(null);
		}
	}

	/**
	 * Walks up the parent chain until it reaches a CloudyNightAnimationLogic or runs out of
	 * parents, and returns that ancestor or null.
	 */
	private ViewParent findCloudyNightAnimationLogicView() {
		ViewParent parentView = CloudyNightView.this.getParent();
		for (;;) {
			if (null == parentView
					|| parentView instanceof CloudyNightAnimationLogic) {
				break;
			} else {
				parentView = parentView.getParent();
			}
		}
		return parentView;
	}

	//register
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerIDrawCallBacks();
	}

	@Override
	public void onDetachedFromWindow() {
		unegisterIDrawCallBacks();
		super.onDetachedFromWindow();
	}

	private void printLog(final String desc) {
		if (DEBUG) {
			Log.i(TAG, "desc = " + desc);
		}
	}
}
