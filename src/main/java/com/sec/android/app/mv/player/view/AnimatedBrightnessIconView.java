/*
 * Draws a brightness icon bitmap and, over it, a filled circle clipped from the left so that the
 * filled width shows the current level as a percentage. Circle geometry is given in units of a
 * reference image and scaled by the loaded bitmap's real width in changeValue, so a setIcon call
 * must come before drawing. setValue turns a brightness reading into that percentage and
 * invalidates, and onDraw paints from it.
 */
package com.sec.android.app.mv.player.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.wrapper.LogS;

public class AnimatedBrightnessIconView extends View {
    private static final String TAG = "AnimatedBrightnessIconView";

    private Paint mPaint;
    private BitmapDrawable mDrawable;
    private Bitmap mBmIcon;

    /**
     * Reference image size and circle geometry in design units; changeValue rescales the circle
     * values by real bitmap width over mDefaultImageWidth.
     */
    private int mDefaultImageWidth = 74;
    private int mDefaultImageHeight = 74;
    private float mDefaultCircleRadius = 18;
    private float mDefaultCircleX = 18.5f;
    private float mDefaultCircleY = 18;
    
    /**
     * Circle bounding-box origin and radius used by onDraw; they hold the unscaled defaults until
     * changeValue runs.
     */
    private float mRadius = mDefaultCircleRadius;
    private float mCx = mDefaultCircleX;
    private float mCy = mDefaultCircleY;

    /**
     * Fill level as a percentage from 0 to 100, used as the fraction of the circle's width left
     * unclipped.
     */
    private int mValue = 50;
    private int mBrightnessValueMin = 20;
    private int mBrightnessValueMax = 255;
    private ValueAnimator objAnimator;
    private float objAnimationValue = 50;

    public AnimatedBrightnessIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AnimatedBrightnessIconView(Context context) {
        super(context);
        init();
    }

    public AnimatedBrightnessIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        LogS.d(TAG, "init");

        // Loads the bitmap and scales the circle first; setValue(50) below then gives (50 / 235) *
        // 100 = 21 percent with the default 20..255 range.
        setIcon(R.drawable.video_gesture_icon_brightness_empty, true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.anim_brightness_color));

        setValue(mValue);
    }
    
    /**
     * @return the value
     */
    private float getValue() {
        return mValue;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Save and restore keep the partial clip from affecting anything drawn after this view.
        canvas.save();
        canvas.drawBitmap(mBmIcon , 0, 0, null);
        // With radius 18 and mValue 50, the clip keeps 18 of the 36-pixel diameter, so only the
        // left half of the circle is filled.
        canvas.clipRect(mCx, mCy, mCx + 2*mRadius*mValue / 100 , mCy + 2*mRadius);
        canvas.drawCircle(mCx + mRadius, mCy + mRadius, mRadius, mPaint);
        canvas.restore();
    }
    
    private void changeValue() {
        // Only the width ratio is used, for both axes: a 148-wide bitmap gives 2.0, so radius 36,
        // x 37 and y 36.
        final float mConvertRatioW = ((float) mBmIcon.getWidth() / mDefaultImageWidth);
        
        mRadius = mDefaultCircleRadius*mConvertRatioW;
        mCx = mDefaultCircleX*mConvertRatioW;
        mCy = mDefaultCircleY*mConvertRatioW;
    }


    public void setIcon(int resId, boolean changeValue) {
        LogS.d(TAG, "setIcon(2)");
        // The resource must be a BitmapDrawable, or the cast throws ClassCastException.
        mDrawable = (BitmapDrawable) getResources().getDrawable(resId);
        mBmIcon = mDrawable.getBitmap();
        // Passing false keeps the current circle geometry, even if the new bitmap has a different
        // size.
        if(changeValue) {
            changeValue();
        }
    }

    public void setIcon(int resId, int imageWidth, int imageHeight,
            int circleRadius, int circleX, int circleY) {
    	LogS.d(TAG, "setIcon(6)");
    	// The new defaults are stored before setIcon so that changeValue scales these values
    	// rather than the old ones.
    	mDefaultImageWidth = imageWidth;
    	mDefaultImageHeight = imageHeight;
    	mDefaultCircleRadius = circleRadius;
    	mDefaultCircleX = circleX;
    	mDefaultCircleY = circleY;
        setIcon(resId, true);
	}
    
    
    public void setBrightnessValueMin(int value) {
        LogS.d(TAG, "setBrightnessValueMin : " + value);
        mBrightnessValueMin = value;
    }

    public void setBrightnessValueMax(int value) {
        LogS.d(TAG, "setBrightnessValueMax : " + value);
        mBrightnessValueMax = value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(final int value) {
        LogS.d(TAG, "setValue : " + value);

        if (objAnimator != null && objAnimator.isRunning() == true) {
            objAnimator.cancel();
        }

        // The reading is divided by the max-min span, then clamped. With 20..255, a reading of 240
        // gives 102 and becomes 100, 230 gives 97 and becomes 96, and 20 gives 8.
        int convertValue = (int) (((float) value / (mBrightnessValueMax - mBrightnessValueMin)) * 100);

        if(convertValue > 100) {
        	convertValue = 100;
        } else if(convertValue >= 96 && convertValue < 100) {
            // In case of fullValue, It should be over 100
            convertValue = 96;
        } else if (convertValue < 0){
            convertValue = 0;
        }

        mValue = convertValue;
        // Schedules onDraw so the new clip width shows.
        invalidate();
    }



}
