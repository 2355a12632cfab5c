package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.VideoAudioUtil;
import com.sec.android.app.mv.player.util.VideoBrightnessUtil;

import java.lang.reflect.Method;

/**
 * The volume and brightness overlay of the long-press gesture. A drag of gesture_max_range pixels
 * sweeps the whole range of the level, whatever its maximum. During a brightness drag only the
 * window brightness changes; syncBrightnessWithSystemLevel writes the level to the system at the
 * end.
 */
public class VideoGestureView {
    private static final String TAG = "VideoGestureView";

    private IVideoApp mApp = null;
    private Context mContext = null;
    private VideoAudioUtil mAudioUtil = null;
    private VideoBrightnessUtil mBrightUtil = null;
    private RelativeLayout mParentView = null;
    private View mGestureView = null;

    private View mVolumeLayout = null;
    private ImageView mVolumeImage = null;
    private ProgressBar mVolumeBar = null;
    private TextView mVolumeText = null;

    private View mBrightnessLayout = null;
    private AnimatedBrightnessIconView mBrightnessImage = null;
    private ProgressBar mBrightnessBar = null;
    private TextView mBrightnessText = null;

    private int mGestureRange;
    /**
     * The finger's place in the drag range, 0..mGestureRange, for the level being changed.
     */
    private int mGesturePos = 0;
    private int mMaxLevel = 0;
    private int mLevel = 0;
    private boolean mBrightnessChanged = false;

    public VideoGestureView(IVideoApp app) {
        mApp = app;
        mContext = app.getAppContext();
        mAudioUtil = app.getAudioUtil();
        mGestureRange = mContext.getResources().getInteger(R.integer.gesture_max_range);
    }

    public void addViewTo(View view) {
        // The parent must be a RelativeLayout, or this cast throws ClassCastException.
        mParentView = (RelativeLayout) view;
        mGestureView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.videoplayer_gesture_layout, null);

        mVolumeLayout = mGestureView.findViewById(R.id.volume_gesture_vertical);
        mVolumeImage = (ImageView) mGestureView.findViewById(R.id.volume_gesture_img);
        mVolumeBar = (ProgressBar) mGestureView.findViewById(R.id.volume_gesture_seekbar);
        mVolumeText = (TextView) mGestureView.findViewById(R.id.volume_gesture_text);

        mBrightnessLayout = mGestureView.findViewById(R.id.brightness_gesture_vertical);
        mBrightnessImage = (AnimatedBrightnessIconView) mGestureView.findViewById(R.id.brightness_gesture_img);
        mBrightnessBar = (ProgressBar) mGestureView.findViewById(R.id.brightness_gesture_seekbar);
        mBrightnessText = (TextView) mGestureView.findViewById(R.id.brightness_gesture_text);

        mGestureView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mParentView.addView(mGestureView, params);

        setAudioShockWarningEnabled();
    }

    public void showVolume() {
        mMaxLevel = mAudioUtil.getMaxVolume();
        mLevel = mAudioUtil.getCurrentVolume();
        mGesturePos = toGesturePos(mLevel);
        mVolumeBar.setMax(mMaxLevel);
        updateVolume();

        mBrightnessLayout.setVisibility(View.GONE);
        mVolumeLayout.setVisibility(View.VISIBLE);
        mGestureView.setVisibility(View.VISIBLE);
        mGestureView.bringToFront();
    }

    public void showBrightness() {
        if (mBrightUtil == null) {
            mBrightUtil = new VideoBrightnessUtil(mApp.getAppWindow(), mContext);
        }
        mMaxLevel = mBrightUtil.getBrightnessRange();
        mLevel = mBrightUtil.getSystemBrightnessLevel();
        mGesturePos = toGesturePos(mLevel);
        mBrightnessChanged = false;
        mBrightnessBar.setMax(mMaxLevel);
        // The icon fills by level / (max - min) percent, so a 0-based range gives the share of it.
        mBrightnessImage.setBrightnessValueMin(0);
        mBrightnessImage.setBrightnessValueMax(mMaxLevel);
        updateBrightness();

        mVolumeLayout.setVisibility(View.GONE);
        mBrightnessLayout.setVisibility(View.VISIBLE);
        mGestureView.setVisibility(View.VISIBLE);
        mGestureView.bringToFront();
    }

    /**
     * dy is the pixels moved since the last move, positive when the finger goes up.
     */
    public void setVolume(int dy) {
        int level = moveLevel(dy);
        if (level != mLevel) {
            mLevel = level;
            mAudioUtil.setVolume(mLevel);
            updateVolume();
        }
    }

    /**
     * dy is the pixels moved since the last move, positive when the finger goes up.
     */
    public void setBrightness(int dy) {
        int level = moveLevel(dy);
        if (level != mLevel) {
            mLevel = mBrightUtil.saveSystemBrightnessLevelValueinLocal(level);
            mBrightnessChanged = true;
            updateBrightness();
        }
    }

    public boolean isShowing() {
        return mGestureView != null && mGestureView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (mGestureView != null) {
            mGestureView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the level set by the last brightness drag to the system setting. Nothing is written
     * when the drag did not change it.
     */
    public void syncBrightnessWithSystemLevel() {
        if (mBrightUtil != null && mBrightnessChanged) {
            LogS.d(TAG, "syncBrightnessWithSystemLevel : " + mLevel);
            mBrightUtil.setSystemBrightnessLevel();
            mBrightnessChanged = false;
        }
    }

    /**
     * Marks the ear-protect limit on the volume bar as its secondary progress while the warning
     * applies (earjack or Bluetooth). The limit comes from AudioManager.getEarProtectLimitIndex
     * where the platform has it; without it nothing is marked.
     */
    public void setAudioShockWarningEnabled() {
        if (mVolumeBar != null) {
            int value = 0;
            if (mAudioUtil.isAudioShockWarningEnabled()) {
                Method method = MethodReflector.getMethod(AudioManager.class, "getEarProtectLimitIndex");
                Object limit = MethodReflector.invoke(null, method);
                if (limit instanceof Integer) {
                    value = (Integer) limit;
                }
            }
            mVolumeBar.setSecondaryProgress(value);
        }
    }

    /**
     * Safe to call more than once.
     */
    public void releaseView() {
        if (mParentView != null && mGestureView != null) {
            mParentView.removeView(mGestureView);
        }
        mGestureView = null;
        mParentView = null;
        mBrightUtil = null;
    }

    /**
     * Rounds up, so that moveLevel(0) right after gives the level back when the level's maximum
     * does not exceed mGestureRange.
     */
    private int toGesturePos(int level) {
        if (mMaxLevel <= 0) {
            return 0;
        }
        return (level * mGestureRange + mMaxLevel - 1) / mMaxLevel;
    }

    /**
     * Moves the finger's place by dy, kept inside the range so a drag past either end turns back
     * at once, and returns the level for it.
     */
    private int moveLevel(int dy) {
        mGesturePos = Math.max(0, Math.min(mGestureRange, mGesturePos + dy));
        return mGesturePos * mMaxLevel / mGestureRange;
    }

    private void updateVolume() {
        mVolumeBar.setProgress(mLevel);
        mVolumeText.setText(String.valueOf(mLevel));
        mVolumeImage.setImageResource(mLevel == 0 ? R.drawable.video_gesture_icon_mute : R.drawable.video_gesture_icon_volume);
    }

    private void updateBrightness() {
        mBrightnessBar.setProgress(mLevel);
        mBrightnessText.setText(String.valueOf(mLevel));
        mBrightnessImage.setValue(mLevel);
    }
}
