/*
 * Shows a dialog that shifts subtitle timing in steps of SYNC_TIME_VALUE ms, using a seek bar and
 * plus and minus buttons that keep stepping while held. The sync time at creation is saved in
 * mPrevSyncTime. Edits are applied live through SubtitleUtil.setSyncTime followed by
 * setSubtitleSyncTime; OK keeps them, while Cancel, Back and hide() restore the saved value. Seek
 * bar progress p corresponds to (p - SYNC_RANGE_VALUE) * SYNC_TIME_VALUE ms, so the range 0 to 300
 * covers -30000 to 30000 ms. mCurPosition holds the last progress, so changes are applied as
 * deltas. After OK, Cancel or Back, the subtitle popup's menu is rebuilt when it is the app's
 * settings sub popup.
 */
package com.sec.android.app.mv.player.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.SubtitleUtil;

public class VideoSubtitleSyncPopup implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "VideoSubtitleSyncPopup";
    private ShareVideo mApp = null;
    private Context mContext = null;
    private AlertDialog mSubtitleSyncPopup = null;
    private SubtitleUtil mSubtitleUtil = null;
    private SeekBar mSeekBar = null;
    private TextView mSubtitleSyncText = null;
    private ImageButton mPlusButton;
    private ImageButton mMinusButton;

    private static final int SYNC_TIME_VALUE = 200;
    private static final int SYNC_RANGE_VALUE = 150;
    private static final int LONGPLUSMSG = 1;
    private static final int LONGMINUSMSG = 2;
    public int mCurPosition = 0;
    private int mPrevSyncTime = 0;

    /**
     * The context is cast to ShareVideo, so it must be that activity; the dialog is built and
     * shown at once.
     */
    public VideoSubtitleSyncPopup(Context context) {
        mContext = context;
        mApp = (ShareVideo) mContext;
        mSubtitleUtil = mApp.mSubtitleUtil;
        createPopup();
    }

    /**
     * Acts only when the app's current settings sub popup reports ID 1, which is then cast to
     * VideoSubtitlePopup and has its menu rebuilt.
     */
    private void callSubtitleMenu() {
        if (mApp != null && mApp.getSettingsSubPopup() != null
                && mApp.getSettingsSubPopup().getID() == 1) {
            VideoSubtitlePopup subtitlePopup = (VideoSubtitlePopup) mApp.getSettingsSubPopup();
            subtitlePopup.createSubtitleMenu();
        }
    }

    /**
     * Uses the same ID 1 check as callSubtitleMenu, but dismisses that popup.
     */
    private void callSubtitleDismiss() {
        if (mApp != null && mApp.getSettingsSubPopup() != null
                && mApp.getSettingsSubPopup().getID() == 1) {
            VideoSubtitlePopup subtitlePopup = (VideoSubtitlePopup) mApp.getSettingsSubPopup();
            subtitlePopup.dismiss();
        }
    }

    private void createPopup() {
        LogS.d(TAG, "createPopup E");
        // Saved before any edit so that hide() can restore it.
        mPrevSyncTime = mSubtitleUtil.getSyncTime();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View syncView = inflater.inflate(R.layout.videoplayer_subtitle_sync, null);
        AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
        popup.setTitle(R.string.sync);
        // OK dismisses without reverting, which keeps the offset already applied live.
        popup.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callSubtitleMenu();
            }
        });

        // Cancel goes through hide(), which restores mPrevSyncTime before closing.
        popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hide();
                callSubtitleMenu();
            }
        });
        mSeekBar = (SeekBar) syncView.findViewById(R.id.seekbar);
        mSeekBar.setVisibility(View.VISIBLE);
        // Max 300 with midpoint 150 as the zero offset, giving 150 steps of 200 ms on each side.
        mSeekBar.setMax(SYNC_RANGE_VALUE * 2);
        mSeekBar.setOnSeekBarChangeListener(this);

        mSubtitleSyncText = (TextView) syncView.findViewById(R.id.synctext);

        // Must run after mSeekBar and mSubtitleSyncText are assigned, because it writes to both.
        setSyncProgress();

        mPlusButton = (ImageButton) syncView.findViewById(R.id.plus);
        if (mPlusButton != null) {
            mPlusButton.setContentDescription(mContext.getResources().getString(
                    R.string.tts_plus_button));
            mPlusButton.setFocusable(true);
            // Stepping is driven by the touch and key listeners below, not by clicks.
            mPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            if (mPlusButton != null) {
                // ACTION_DOWN posts LONGPLUSMSG with no delay, so one step happens at once; the
                // handler then repeats every 500 ms until UP or CANCEL removes the pending
                // message. Returning false leaves the event to the button's own handling.
                mPlusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                LogS.d(TAG, "mPlusButton. ACTION_DOWN");
                                sendMessage(LONGPLUSMSG, 0);
                                break;
                            case MotionEvent.ACTION_UP:
                                LogS.d(TAG, "mPlusButton. ACTION_UP");
                                removeMessage(LONGPLUSMSG);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                removeMessage(LONGPLUSMSG);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                // Each Enter or center key-down steps once, so key auto-repeat keeps stepping;
                // key-up does nothing.
                mPlusButton.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                switch (event.getAction()) {
                                    case KeyEvent.ACTION_DOWN:
                                        clickPLUSBtn();
                                        break;
                                    case KeyEvent.ACTION_UP:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        }

        mMinusButton = (ImageButton) syncView.findViewById(R.id.minus);
        if (mMinusButton != null) {
            mMinusButton.setContentDescription(mContext.getResources().getString(
                    R.string.tts_minus_button));
            mMinusButton.setFocusable(true);
            mMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
            if (mMinusButton != null) {
                // Same press-and-hold scheme as the plus button, driving LONGMINUSMSG and
                // clickMINUSBtn.
                mMinusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                LogS.d(TAG, "mMinusButton. ACTION_DOWN");
                                sendMessage(LONGMINUSMSG, 0);
                                break;
                            case MotionEvent.ACTION_UP:
                                LogS.d(TAG, "mMinusButton. ACTION_UP");
                                removeMessage(LONGMINUSMSG);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                removeMessage(LONGMINUSMSG);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                // Same as the plus key listener, but each key-down steps down by one.
                mMinusButton.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                switch (event.getAction()) {
                                    case KeyEvent.ACTION_DOWN:
                                        clickMINUSBtn();
                                        break;
                                    case KeyEvent.ACTION_UP:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        }

        popup.setView(syncView);
        mSubtitleSyncPopup = popup.create();
        mSubtitleSyncPopup.show();
        // The dialog key listener is attached after show().
        mSubtitleSyncPopup.setOnKeyListener(mKeyListener);
    }

    public boolean isShowSyncPopup() {
        return mSubtitleSyncPopup != null ? mSubtitleSyncPopup.isShowing() : false;
    }

    /**
     * Reverts before dismissing, and acts only while the dialog reference is held, so a second
     * call does nothing.
     */
    public void hide() {
        if (mSubtitleSyncPopup != null) {
            revertSubtitleSyncTime();
            mSubtitleSyncPopup.dismiss();
            mSubtitleSyncPopup = null;
        }
    }

    /**
     * Builds a new dialog and saves the current sync time again as the value that Cancel restores.
     */
    public void show() {
        createPopup();
    }

    public void setSyncProgress() {
        LogS.d(TAG, "setSyncProgress. current sync time : " + mSubtitleUtil.getSyncTime());

        // Maps milliseconds to progress, for example 1000 ms gives 1000 / 200 + 150 = 155, and
        // -300 ms truncates to -1 + 150 = 149.
        if (mSubtitleUtil.getSyncTime() == 0) {
            mSeekBar.setProgress(SYNC_RANGE_VALUE);
        } else {
            mSeekBar.setProgress((mSubtitleUtil.getSyncTime() / SYNC_TIME_VALUE)
                    + SYNC_RANGE_VALUE);
        }
        // Keeps mCurPosition in line with the bar, so the next drag is measured from here.
        mCurPosition = mSeekBar.getProgress();
        // Shows seconds with one decimal, for example 1000 ms gives "1.0"; String.format uses the
        // default locale, so the decimal separator may vary.
        String time = String.format(
                "%.1f", mSubtitleUtil.getSyncTime() * 0.001);
        mSeekBar.setContentDescription(time + " " + mContext.getString(R.string.sec));
        mSubtitleSyncText.setText(time + " " + mContext.getString(R.string.sec));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the sync time; setProgress calls from code arrive with fromUser
        // false and only refresh the label. For example, mCurPosition 150 with progress 153 adds 3
        // * 200 = 600 ms.
        if (fromUser) {
            if (mCurPosition < progress) {
                mSubtitleUtil.setSyncTime(mSubtitleUtil.getSyncTime() +
                        ((progress - mCurPosition) * SYNC_TIME_VALUE));
                mCurPosition = progress;
            } else if (mCurPosition > progress) {
                mSubtitleUtil.setSyncTime(mSubtitleUtil.getSyncTime()
                        - ((mCurPosition - progress) * SYNC_TIME_VALUE));
                mCurPosition = progress;
            }
            // Applies the value to the subtitles after every user change, including one where
            // progress equals mCurPosition.
            mSubtitleUtil.setSubtitleSyncTime();
        }
        LogS.i(TAG, "onProgressChanged - position : " + progress + ", mSyncTime : " + mSubtitleUtil.getSyncTime());
        String time = String.format(
                "%.1f", mSubtitleUtil.getSyncTime() * 0.001);
        mSubtitleSyncText.setText(time + " " + mContext.getString(R.string.sec));
        mSubtitleSyncText.setContentDescription(time + " " + mContext.getString(R.string.sec));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void clickPLUSBtn() {
        // Steps only while the sync time is below 150 * 200 = 30000 ms. The bar moves one notch to
        // match, and mCurPosition follows it, so the resulting onProgressChanged call with
        // fromUser false adds nothing.
        if (mSubtitleUtil.getSyncTime() < (SYNC_RANGE_VALUE * SYNC_TIME_VALUE)) {
            mSubtitleUtil.setSyncTime(mSubtitleUtil.getSyncTime() + SYNC_TIME_VALUE);
            mSeekBar.setProgress(mSeekBar.getProgress() + 1);
            mCurPosition = mSeekBar.getProgress();
            mSubtitleUtil.setSubtitleSyncTime();
        }
    }

    public void clickMINUSBtn() {
        // Mirror of clickPLUSBtn, stepping down only while the sync time is above -30000 ms.
        if (mSubtitleUtil.getSyncTime() > -(SYNC_RANGE_VALUE * SYNC_TIME_VALUE)) {
            mSubtitleUtil.setSyncTime(mSubtitleUtil.getSyncTime() - SYNC_TIME_VALUE);
            mSeekBar.setProgress(mSeekBar.getProgress() - 1);
            mCurPosition = mSeekBar.getProgress();
            mSubtitleUtil.setSubtitleSyncTime();
        }
    }

    /**
     * Each handled message steps once and reposts itself 500 ms later, so a held button keeps
     * stepping until removeMessage drops the pending message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LONGPLUSMSG) {
                clickPLUSBtn();
                VideoSubtitleSyncPopup.this.sendMessage(LONGPLUSMSG, 500);
            } else if (msg.what == LONGMINUSMSG) {
                clickMINUSBtn();
                VideoSubtitleSyncPopup.this.sendMessage(LONGMINUSMSG, 500);
            }
        }
    };

    private void sendMessage(int msg, long delay) {
        // Pending messages of the same kind are removed first, so each button has at most one
        // repeat chain.
        mHandler.removeMessages(msg);
        Message message = mHandler.obtainMessage(msg);
        mHandler.sendMessageDelayed(message, delay);
    }

    private void removeMessage(int msg) {
        mHandler.removeMessages(msg);
    }

    /**
     * Back on key up reverts and closes through hide() and then rebuilds the subtitle menu. Home
     * and Power on key up dismiss the subtitle popup and lock the main view, without reverting or
     * closing this dialog here. Arrow, center, Space and Enter keys pass through so focus can move
     * between the controls. Volume keys pass through only outside multi-vision mode, and unlisted
     * keys are consumed.
     */
    private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean ret = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    if (!SUtils.getInstance().isMultiVisionMode()) {
                        ret = false;
                    }
                    break;

                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        hide();
                        callSubtitleMenu();
                    }
                    ret = true;
                    break;

                case KeyEvent.KEYCODE_MOVE_HOME:
                case KeyEvent.KEYCODE_POWER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        callSubtitleDismiss();
                        mApp.getMainVideoView().changeLockStatus(true);
                    }
                    ret = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_ENTER:
                    ret = false;
                    break;
            }
            return ret;
        }
    };


    /**
     * Restores mPrevSyncTime both as the util's stored value and on the displayed subtitles.
     */
    private void revertSubtitleSyncTime() {
        LogS.d(TAG, "revertSubtitleSyncTime() : mPrevSyncTime = " + mPrevSyncTime);
        mSubtitleUtil.setSyncTime(mPrevSyncTime);
        mSubtitleUtil.setSubtitleSyncTime();
    }
}
