/*
 * Eases out with sin(πx/2), mapping 0 to 0 and 1 to 1.
 */
package com.oppo.widget.smallweather.animation;

import android.view.animation.Interpolator;

public class PlatformMoveInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return (float)Math.sin(Math.PI * input / 2); 
	}
	
}
