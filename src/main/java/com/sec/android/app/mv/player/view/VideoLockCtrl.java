package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.wrapper.LogS;

/**
 * The lock button overlay of the player screen, plus the lock state shared by the whole process.
 * While locked, a touch or key shows the button for LOCK_ICON_TIMEOUT ms; a tap on it unlocks
 * through the main view.
 */
public class VideoLockCtrl {
    private static final String TAG = "VideoLockCtrl";
    private static final int HIDE_LOCK_ICON = 1;
    private static final int LOCK_ICON_TIMEOUT = 3000;

    private static boolean mLockState = false;

    private IVideoApp mApp = null;
    private Context mContext = null;
    private RelativeLayout mParentView = null;
    private View mLockBtn = null;

    /**
     * mHandler uses the no-argument Handler constructor, so construct this on a thread that has a
     * Looper.
     */
    public VideoLockCtrl(IVideoApp app) {
        mApp = app;
        mContext = app.getAppContext();
    }

    public static boolean getLockState() {
        return mLockState;
    }

    public static void setLockState(boolean lockState) {
        mLockState = lockState;
    }

    public void addViewTo(View view) {
        // The parent must be a RelativeLayout, or this cast throws ClassCastException.
        mParentView = (RelativeLayout) view;
        mLockBtn = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videoplayer_lock_layout, null);
        mLockBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogS.d(TAG, "lock button clicked");
                mApp.getMainVideoView().changeLockStatus(false);
            }
        });
        mLockBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mParentView.addView(mLockBtn, params);
    }

    public boolean isLockBtnVisible() {
        return mLockBtn != null && mLockBtn.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the button and restarts its hide timer, so each touch while locked keeps it up for
     * another LOCK_ICON_TIMEOUT ms.
     */
    public void showLockIcon() {
        if (mLockBtn != null) {
            mLockBtn.setVisibility(View.VISIBLE);
            mHandler.removeMessages(HIDE_LOCK_ICON);
            mHandler.sendEmptyMessageDelayed(HIDE_LOCK_ICON, LOCK_ICON_TIMEOUT);
        }
    }

    public void hideLockIcon() {
        mHandler.removeMessages(HIDE_LOCK_ICON);
        if (mLockBtn != null) {
            mLockBtn.setVisibility(View.GONE);
        }
    }

    public void bringToFront() {
        if (mLockBtn != null) {
            mLockBtn.bringToFront();
        }
    }

    /**
     * Safe to call more than once: ShareVideo and MainVideoView both release it.
     */
    public void releaseView() {
        mHandler.removeCallbacksAndMessages(null);
        if (mParentView != null && mLockBtn != null) {
            mParentView.removeView(mLockBtn);
        }
        mLockBtn = null;
        mParentView = null;
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_LOCK_ICON && mLockBtn != null) {
                mLockBtn.setVisibility(View.GONE);
            }
        }
    };
}
