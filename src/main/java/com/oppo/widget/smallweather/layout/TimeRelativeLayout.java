package com.oppo.widget.smallweather.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TimeRelativeLayout extends RelativeLayout {

    /**
     * The class to custom the ViewGroup who want to do clear animations.
     * 
     * @param context
     * @param attrs
     */
    public TimeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clear the animations of this view group and the children of it.
     * 
     */
    @Override
    public void clearAnimation() {
        clearAllAnimation(this);
        super.clearAnimation();
    }

    /**
     * Clear all the animations of children.
     * 
     * @param vg ViewGroup
     */
    private void clearAllAnimation(ViewGroup vg) {
        if (vg != null) {
            int len = vg.getChildCount();
            for (int i = 0; i < len; i++) {
                View view = vg.getChildAt(i);
                if (view != null) {
                    view.clearAnimation();
                    // if children are ViewGroup, to do clear animation recursive
                    if (view instanceof ViewGroup) {
                        clearAllAnimation((ViewGroup) view);
                    }
                }
            }
        }
    }
}
