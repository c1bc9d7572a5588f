/*
 * Drives a two-phase light effect on a view from a timer built on a Handler. Progress runs from 0
 * to 100 and is computed from elapsed wall-clock time. Below 30, a triangle of the drawable grows
 * out from the canvas origin with a soft outer edge. After that, the whole drawable fades out.
 * setPosition must run before drawing, because it derives every size. startLightAnimation
 * schedules messages that recompute progress and invalidate the view until progress reaches 100 or
 * endLightAnimation is called.
 */
package com.oppo.widget.smallweather.flylight;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public class LightAnimation {
    /**
     * mAniRate is progress on this 0 to 100 scale, and time1, time2 and time4 are points on it.
     */
    private static final int PERSENTRATE  = 100;
    
    private int mAniRate = 0;
    private int mDuration = 700;
    private long mStartTime = 0;
    private int mTimeInterval = 30;
    private int mTimeWillStart = 50;
    private boolean mIsStop = true;
    
    private int mStartX;
    private int mStartY;
    private int mEndX;
    private int mEndY;
    
    private int time1 = 10;                 //陴尖加宽阶段的时间
    private int time2 = 30;                 //陴尖加宽和宽度不变阶段的时刻
    private int time4 = 100;                //渐变结束时刻
    
    private float maxWidth;                //最大外发陴尖的宽度
    private float maxHeight;               //最大外发陴尖的高度
    private float minWidth;                //陴尖不变宽度
    private float minHeight;               //陴尖不变高度
    
    private float addWidth;
    private float addHeight;
    
    /**
     * This is the number of faded bands drawn along the growing triangle's edge.
     */
    private int mStepDivide = 3;
    private float mWidthStep;
    private float mHeightStep;
    
    private View mView;
    private LightAnimationHandler mTimerHandler;
    private static final int MSG_WHAT_LINE_NEXT = 1;
    private static final int MSG_WHAT_LIGHT_NEXT = 1;
    
    // The drawable size arguments are not used; sizes derive from minWidth and minHeight, which setPosition sets.
    public LightAnimation(View view, int widthLightDrawable, int heightLightDrawable) {
        mView = view;
        mTimerHandler = new LightAnimationHandler(this);
    }
    
    public void doDrawAnimation(Canvas canvas, Drawable lineDrawable){
        doDrawLine(canvas,lineDrawable);
    }
    
    public void doDrawLine(Canvas canvas,Drawable lineDrawable){
    	if (lineDrawable != null) {
            lineDrawable.setBounds(mStartX, mStartY, mEndX, mEndY);
           
            // In the growth phase, the triangle with corner at (0,0) grows linearly to maxWidth by
            // maxHeight. At progress 15, tmpRate is 0.5, so the triangle is half its maximum size.
            if (mAniRate < time2) {
                float tmpRate = (float) mAniRate / (float) time2;
                float tmpMaxWidth = tmpRate * maxWidth;
                float tmpMaxHeight = tmpRate * maxHeight;
                float tmpWidth1 = tmpMaxWidth;
                float tmpHeight1 = tmpMaxHeight;
                float tmpWidth2 = 0.0f;
                float tmpHeight2 = 0.0f;
                
                // The loop walks inward from the hypotenuse and stops early once both legs reach
                // 0. Each pass clips to the strip between two parallel diagonals.
                for (int i = 0; (tmpWidth1 > 0 || tmpHeight1 > 0) && i < mStepDivide; ++i) {
                    tmpWidth2 = tmpWidth1 - mWidthStep;
                    tmpHeight2 = tmpHeight1 - mHeightStep;
                    if (tmpWidth2 < 0) {
                        tmpWidth2 = 0;
                    }
                    if (tmpHeight2 < 0) {
                        tmpHeight2 = 0;
                    }
                    
                    canvas.save();
                    Path clipMask = new Path();
                    clipMask.moveTo(tmpWidth2, 0);
                    clipMask.lineTo(tmpWidth1, 0);
                    clipMask.lineTo(0, tmpHeight1);
                    clipMask.lineTo(0, tmpHeight2);
                    clipMask.lineTo(tmpWidth2, 0);
                    canvas.clipPath(clipMask);
                    // For bands 0, 1 and 2 the alpha is 0, 85 and 170, so the outermost band is
                    // invisible and the edge brightens inward.
                    lineDrawable.setAlpha(i * 0xFF / mStepDivide);
                    lineDrawable.draw(canvas);
                    canvas.restore();
                    tmpWidth1 = tmpWidth2;
                    tmpHeight1 = tmpHeight2;
                }
                // Whatever triangle remains inside the bands is drawn fully opaque.
                if (tmpWidth1 > 0 || tmpHeight1 > 0) {
                    canvas.save();
                    Path clipMask1 = new Path();
                    clipMask1.moveTo(0, 0);
                    clipMask1.lineTo(tmpWidth1, 0);
                    clipMask1.lineTo(0, tmpHeight1);
                    clipMask1.lineTo(0, 0);
                    canvas.clipPath(clipMask1);
                    
                    lineDrawable.setAlpha(0xFF);
                    lineDrawable.draw(canvas);
                    canvas.restore();
                }
            } else {
                // In the fade phase, alpha falls from 255 at progress 30 to 0 at progress 100. At
                // progress 65, tmpRate is 0.5 and the alpha is 127. The clamp catches progress
                // that overshoots 100.
                float tmpRate = (float) (time4 - mAniRate) / (float) (time4 - time2);
                if (tmpRate < 0) {
                	tmpRate = 0.0f;
                } else if (tmpRate > 1) {
                	tmpRate = 1.0f;
                }
                lineDrawable.setAlpha((int) (0xFF * tmpRate));
                lineDrawable.draw(canvas);
            }
        }
    }
    
    /**
     * All sizes derive from the end point. For example, endX=100 and endY=109 give minWidth and
     * minHeight of 200, add sizes of 10*200/30 ≈ 66.7, maximum sizes of ≈ 266.7 and band steps of
     * 66.7/27 ≈ 2.47.
     */
    public void setPosition(int startX,int startY,int endX,int endY){
        minWidth = endX*2;
        minHeight = (endY-9)*2;
        addWidth = time1 * minWidth / time2;
        addHeight = time1 * minHeight / time2;
        
        maxWidth = minWidth + addWidth;
        maxHeight = minHeight + addHeight;
        
        mWidthStep = addWidth / (mStepDivide * 9);
        mHeightStep = addHeight / (mStepDivide * 9);
        
        mStartX = startX;
        mStartY = startY;
        mEndX = endX;
        mEndY = endY;
    }
    
    /**
     * The first frame follows after 50 ms and the following ones every 30 ms. A duration of 0
     * would make fitAlpha divide by zero.
     */
    public void startLightAnimation(long duration) {
        mDuration = (int) duration;
        mIsStop = false;
        mView.setVisibility(View.VISIBLE);
        mStartTime = System.currentTimeMillis();
        mAniRate = 0;
        mTimerHandler.sendEmptyMessageDelayed(MSG_WHAT_LIGHT_NEXT, mTimeWillStart);
    }
    
    public void endLightAnimation() {
        mIsStop = true;
        mView.setVisibility(View.INVISIBLE);
    }
    
    private void fitAlpha(){
        long currentTime = System.currentTimeMillis();
        // With a duration of 1500 ms and 450 ms elapsed, this gives 30, which switches drawing to
        // the fade phase.
        mAniRate = (int) (((float) (currentTime - mStartTime) / mDuration) * PERSENTRATE);
    }
    
    /**
     * The handler holds only a weak reference, so queued messages do not keep the animation alive.
     * Messages that arrive after it is collected are ignored. Because it is built with no Looper
     * argument, the thread that creates the handler must have a Looper.
     */
    private static class LightAnimationHandler extends Handler {
        WeakReference<LightAnimation> mLightAnimation;

        LightAnimationHandler(LightAnimation lightAnimation) {
            mLightAnimation = new WeakReference<LightAnimation>(lightAnimation);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LightAnimation model = mLightAnimation.get();
            if (null != model) {
                model.handleMessage(msg);
            }
        }
    }
    
    private void handleMessage(Message msg){
        // Each message schedules the next one only while the effect is running. Once progress
        // reaches 100, or after a stop, the view is hidden and the chain ends.
        if(mAniRate < PERSENTRATE && !mIsStop){
            fitAlpha();
            mView.invalidate();
            mTimerHandler.sendEmptyMessageDelayed(MSG_WHAT_LIGHT_NEXT, mTimeInterval);
        }else{
            endLightAnimation();
        }
    }
}
