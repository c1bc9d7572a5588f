/*
 * Serves as the base for animated weather scenes. The constructor turns on a hardware layer,
 * inflates the given layout directly into this FrameLayout, and records the context and screen
 * density. Subclasses supply start, stop, fade-in and fade-out.
 */
package com.oppo.widget.smallweather.animation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oppo.widget.smallweather.utils.WeatherUtils;

public abstract class AnimBaseView extends FrameLayout {

	public static final int ANIM_BASE_DURATION = 800;

	public static final int FADE_IN_DURATION = 500;

	public static final int FADE_OUT_DURATION = 500;

	public static final float mBasicDensity = 1.5f;

	protected Context mContext;

	protected float mDensity = 0.0f;

	public AnimBaseView(Context p_context, int p_layout_id) {
		super(p_context);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		init(p_context, p_layout_id);

	}

	protected void init(Context p_context, int p_layout_id) {
		LayoutInflater inflater = (LayoutInflater) p_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true for attachToRoot makes the inflated views children of this frame, so
		// subclasses can find them with findViewById as soon as super returns.
		inflater.inflate(p_layout_id, this, true);
		setAnimationCacheEnabled(true);
		setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mContext = p_context;
		mDensity = WeatherUtils.getScreenDensity(getResources());

	}

	public abstract void startAnimation();

	public abstract void stopAnimation();

	public abstract void startFadeInAnimation();

	public abstract void startFadeOutAnimation();
}
