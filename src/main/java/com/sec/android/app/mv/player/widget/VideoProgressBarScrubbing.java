/*
 * Slows seek-bar scrubbing as the finger moves above the bar and shows a toast naming the current
 * speed. setScrubbingSpeed picks full, half or quarter speed from the touch's vertical position
 * and stores it; reprocessProgress then scales raw progress changes by that stored speed, so it
 * should follow setScrubbingSpeed on each move. The toast is a static field, so each new instance
 * replaces the one shared by all instances.
 */
package com.sec.android.app.mv.player.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;

public class VideoProgressBarScrubbing {
    public static final int HI_SPEED_SCRUBBING = 1;
    public static final int QUARTER_SPEED_SCRUBBING = 4;
    public static final int HALF_SPEED_SCRUBBING = 2;
    /**
     * Threshold in density-independent units, converted to pixels in setScrubbingSpeed.
     */
    private final float HALF_SPEED_SCRUBBING_HEIGHT = 80;
    private Context mContext = null;
    private static Toast mScrubbingSpeedInfoToast = null;
    private int mScrubbingSpeed = HI_SPEED_SCRUBBING;
    /**
     * mStartedProgress and mComparedProgress anchor the scaled delta; mSavedProgress and
     * mSavedScrubbingSpeed hold the last result and speed to detect a speed change.
     */
    private int mStartedProgress = -1;
    private int mComparedProgress = -1;
    private int mSavedProgress = -1;
    private int mSavedScrubbingSpeed = -1;

    public VideoProgressBarScrubbing (Context context) {
        mContext = context;
        // used to place the toast above the controller
        int locationEraserooloncontroller;
        // Offsets the toast upward by the controller height so it sits above it.
        locationEraserooloncontroller = (int) mContext.getResources().getDimension(R.dimen.vcv_controller_layout_height);
        // create toast for scrubbing speed information
        mScrubbingSpeedInfoToast = Toast.makeText(mContext, R.string.hi_speed_scrubbing, Toast.LENGTH_LONG);
        mScrubbingSpeedInfoToast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, locationEraserooloncontroller);
    }
    public void showScrubbingSpeedInfoToast () {
        mScrubbingSpeedInfoToast.show();
    }
    public void cancelScrubbingSpeedInfoToast () {
        mScrubbingSpeedInfoToast.cancel();
    }
    public int setScrubbingSpeed (View view, MotionEvent event) {
        // current display density
        float displayDensity = mContext.getResources().getDisplayMetrics().density;
        // used to decide speed of scrubbing depending on scrubbing height
        int halfSpeedScrubbingHeight = (int) (displayDensity * HALF_SPEED_SCRUBBING_HEIGHT + 0.5f);  
        int scrubbingSpeed = HI_SPEED_SCRUBBING;
        mScrubbingSpeedInfoToast.setText(R.string.hi_speed_scrubbing);
        int touchPointY = (int) event.getY();
        // With a 50 px view and 160 px threshold: y=60 or y=20 stays full speed, y=-100 is half
        // speed, y=-200 is quarter speed.
        int diff = touchPointY - view.getHeight();
        if (diff <= 0) {
            // the touch point is not below the view
            if (touchPointY < 0) {
                // the touch point is above the view, so it controls the scrubbing speed
                if (Math.abs(touchPointY) > halfSpeedScrubbingHeight) {
                    // the touch point is higher than reference height
                    scrubbingSpeed = QUARTER_SPEED_SCRUBBING;
                    mScrubbingSpeedInfoToast.setText(R.string.quarter_speed_scrubbing);
                } else {
                    scrubbingSpeed = HALF_SPEED_SCRUBBING;
                    mScrubbingSpeedInfoToast.setText(R.string.half_speed_scrubbing);
                }
            }
        }
        mScrubbingSpeed = scrubbingSpeed;
        return scrubbingSpeed;
    }
    public int reprocessProgress (int progress) {
        // On a speed change the scaled delta is rebased: it restarts from the last returned
        // progress and is measured from the current raw progress, avoiding a jump.
        if (mSavedScrubbingSpeed != mScrubbingSpeed) {
            mStartedProgress = mSavedProgress;
            mComparedProgress = progress;
        }
        mSavedScrubbingSpeed = mScrubbingSpeed;
        switch (mScrubbingSpeed) {
            case HALF_SPEED_SCRUBBING:
                // E.g. saved 500, switch to half at raw 600 returns 500; raw 700 then returns
                // 500+100/2=550. Integer division truncates toward zero.
                progress = mStartedProgress + (progress - mComparedProgress)/2;
                break;
            case QUARTER_SPEED_SCRUBBING:
                progress = mStartedProgress + (progress - mComparedProgress)/4;
                break;
        }
        // At full speed the raw progress passes through unchanged but is still saved as the anchor
        // for a later change.
        mSavedProgress = progress;
        return progress;
    }
}
