/*
 * A custom view that plays the light effect. It reads its start and end coordinates and a drawable
 * resource id from XML attributes in its own namespace, each defaulting to 0. It creates the
 * animation, starts out invisible, and leaves its onDraw to the animation, which also shows and
 * hides the view.
 */
package com.oppo.widget.smallweather.flylight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class LightView extends View {
    private final String namespace = "http://com.oppo.widget.flylight";
    private LightAnimation mLightAnimation;
    
    private Drawable mLineDrawable;
    private int mStartX;
    private int mSrartY;
    private int mEndX;
    private int mEndY;
    private int mDrawableId;           
    
    /**
     * This is the only constructor, so the view can only be created by XML inflation with a
     * non-null attribute set.
     */
    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartX = attrs.getAttributeIntValue(namespace, "start_x", 0);
        mSrartY = attrs.getAttributeIntValue(namespace, "start_y", 0);
        mEndX = attrs.getAttributeIntValue(namespace, "end_x", 0);
        mEndY = attrs.getAttributeIntValue(namespace, "end_y", 0);
        mDrawableId = attrs.getAttributeResourceValue(namespace, "flylight_pic", 0);
        
        init();
    }
    
    private void init(){
        // flylight_pic must name a drawable, because the default id 0 names no resource.
        mLineDrawable = getResources().getDrawable(mDrawableId);
        mLightAnimation = new LightAnimation(this,444,357);
        setPosition(mStartX,mSrartY,mEndX,mEndY);
        setVisibility(View.INVISIBLE);
    }
    
    private void setPosition(int startX,int startY,int endX,int endY){
        mLightAnimation.setPosition(startX, startY, endX, endY);
    }
    
    /**
     * Recomputes every derived size, which applies from the next redraw.
     */
    public void changePosition(int startX,int startY,int endX,int endY){
        mLightAnimation.setPosition(startX, startY, endX, endY);
    }
    
    public void startLightAnimation(){
        // At 1500 ms, the growth phase lasts 450 ms and the fade lasts 1050 ms.
        mLightAnimation.startLightAnimation(1500);
    }
    
    public void endLightAnimation(){
        mLightAnimation.endLightAnimation();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLightAnimation.doDrawAnimation(canvas, mLineDrawable);
    }
}
