/*
 * Builds and shows a settings list dialog for the video player, pausing playback while it is open
 * and, on dismissal, either resuming playback or only dropping the pause. Each showPopup call
 * rebuilds two parallel lists through initMenuData: mUIInfoList holds the title and value text for
 * each row of the SimpleAdapter, and mAvailableList holds the menu id at the same index. A tapped
 * row's position can therefore be mapped back to MENU_BRIGHTNESS or MENU_SUBTITLE. Which rows
 * appear depends on mVisibleMap, the battery state and the vision mode. Picking a row opens a sub
 * popup, stores it in mPopup and hands it to the registered OnPopupCreatedListener.
 */
package com.sec.android.app.mv.player.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SimpleAdapter;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.util.VideoBrightnessUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoSettingsPopup {
    private static final String TAG = "VideoSettingsPopup";
    private Context mContext = null;
    private VideoBrightnessUtil mBrightUtil = null;
    private IVideoApp mApp = null;
    private AlertDialog mDialog = null;
    private VideoServiceUtil mServiceUtil = null;
    /**
     * Set by setDismiss4UnpluggedHeadset and read once by dismissListener to choose between
     * dropping the pause entry and resuming playback; reset to false there.
     */
    private boolean mIsHeadsetUnplugged = false;

    private static final String TITLE = "MENU_TITLE";
    private static final String VALUE = "MENU_VALUE";

    private ArrayList<HashMap<String, String>> mUIInfoList = null;
    /**
     * Menu id for each shown row, kept at the same index as mUIInfoList; both lists are cleared
     * and set to null when the dialog is dismissed.
     */
    private ArrayList<Integer> mAvailableList = null;

    public static final int MENU_BRIGHTNESS = 0;
    public static final int MENU_SUBTITLE = 1;
    public static final int MENU_MAX = 2;

    /**
     * Visibility per MENU_ id, filled for ids 0 to MENU_MAX - 1 when the object is built, so the
     * unboxing get() calls below always find a value for those keys.
     */
    private HashMap<Integer, Boolean> mVisibleMap = null;
    private OnPopupCreatedListener mOnPopupCreatedListener = null;
    /**
     * Sub popup opened from the list; replaced, after dismissing the old one, each time a row is
     * picked.
     */
    IVideoPopup mPopup = null;

    public interface OnPopupCreatedListener {
        public void onPopupCreated(IVideoPopup popup);
    }

    public VideoSettingsPopup(IVideoApp app) {
        mApp = app;
        mContext = app.getAppContext();
        mServiceUtil = app.getUtil().getServiceUtil();
        // The map must be filled before initMenuData or MenuVisibilityCount read it, because they
        // unbox its Boolean values.
        initVisbleMap();
    }

    public void showPopup() {
        // Playback is paused under this class's tag; dismissListener later resumes it or removes
        // the tag.
        mServiceUtil.pauseBy(TAG);
        initMenuData();
        SimpleAdapter adapter = new SimpleAdapter(mContext, mUIInfoList,
                R.layout.settings_popup_row, new String[]{
                TITLE, VALUE
        }, new int[]{
                R.id.title, R.id.value
        });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle(mContext.getString(R.string.settings));

        // which is the row position in the adapter, not a menu id; showPopup(int) translates it
        // through mAvailableList.
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showPopup(which);
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // A dialog is built only while mDialog is null; dismissListener nulls it, so each show
        // after a dismissal gets a new dialog with fresh rows.
        if (mDialog == null) {
            mDialog = dialogBuilder.create();
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setOnKeyListener(mKeyListener);
            mDialog.setOnDismissListener(dismissListener);
        }
        mDialog.show();
    }

    /**
     * Reports the list dialog while it exists; once dismissal nulls mDialog, it falls back to the
     * sub popup's state.
     */
    public boolean isPopupShowing() {
        return mDialog != null ? mDialog.isShowing() :
            mPopup != null ? mPopup.isShowing() : false;
    }

    /**
     * index is an adapter position and is valid only against the rows built by the most recent
     * initMenuData.
     */
    private void showPopup(int index) {
        if (mAvailableList != null) {
            int id = mAvailableList.get(index);
            openPopup(id);
        }
    }

    private void openPopup(int id) {
        // Any earlier sub popup is closed first, so mPopup holds at most one.
        dismissSubPopup();
        switch (id) {
            case MENU_BRIGHTNESS:
                // The brightness helper is created lazily and shared with initBrightness.
                if (mBrightUtil == null) {
                    mBrightUtil = new VideoBrightnessUtil(mApp.getAppWindow(), mContext);
                }
                mPopup = new VideoBrightnessPopup(mApp, mBrightUtil);
                break;

            case MENU_SUBTITLE:
                if (mApp.getMainVideoView() != null) {
                    mApp.getMainVideoView().hideController();
                }
                mPopup = new VideoSubtitlePopup(mApp);
                break;
        }
        // For an id that matches no case, the listener receives null, since dismissSubPopup has
        // already cleared mPopup.
        if (mOnPopupCreatedListener != null) {
            mOnPopupCreatedListener.onPopupCreated(mPopup);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void dismissSubPopup() {
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
    }

    public void removeAllPopup() {
        dismissSubPopup();
    }

    /**
     * Undoes the pause from showPopup and frees the per-show state. When the headset flag is set,
     * only the pause entry is removed, so playback stays paused.
     */
    private final transient DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mServiceUtil != null) {
                if (mIsHeadsetUnplugged) {
                    mServiceUtil.removePauseSet(TAG);
                } else {
                    mServiceUtil.resumeBy(TAG);
                }
                mIsHeadsetUnplugged = false;
            }
            if (mDialog != null) {
                mDialog = null;
            }
            if (mUIInfoList != null) {
                mUIInfoList.clear();
                mUIInfoList = null;
            }
            if (mAvailableList != null) {
                mAvailableList.clear();
                mAvailableList = null;
            }
        }
    };

    /**
     * Returning true consumes the key, and false lets the dialog handle it. Volume keys pass
     * through only outside multi-vision mode. Arrow, center, Space and Enter keys pass through so
     * the list can be navigated. Back and Escape dismiss on key up. Power locks the main view and
     * dismisses. Any key not listed stays consumed because ret starts as true.
     */
    private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {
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
                case KeyEvent.KEYCODE_ESCAPE:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    ret = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_ENTER:
                    ret = false;
                    break;
                case KeyEvent.KEYCODE_POWER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mApp.getMainVideoView().changeLockStatus(true);
                        dialog.dismiss();
                    }
                    ret = true;
                    break;
            }
            return ret;
        }
    };

    /**
     * Must be called before the dialog is dismissed for dismissListener to keep playback paused.
     */
    public void setDismiss4UnpluggedHeadset() {
        mIsHeadsetUnplugged = true;
    }

    /**
     * Takes effect on the next showPopup, because the rows are rebuilt there.
     */
    public void setMenuVisibility(int menu, boolean visible) {
        if (mVisibleMap != null) {
            mVisibleMap.put(menu, visible);
        }
    }

    public void setAllVisible() {
        for (int i = 0; i < MENU_MAX; i++) {
            mVisibleMap.put(i, true);
        }
    }

    private void initVisbleMap() {
        if (mVisibleMap == null) {
            mVisibleMap = new HashMap<Integer, Boolean>();
            setAllVisible();
        }
    }
    /**
     * Counts the menus marked visible, from 0 to MENU_MAX. It skips the battery and vision-mode
     * checks that initMenuData applies, so it can be higher than the number of rows actually
     * shown.
     */
    public int MenuVisibilityCount() {
        int count = 0;
        for (int i = 0; i < MENU_MAX; i++) {
            if (mVisibleMap.get(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rebuilds both lists together, with the brightness row added before the subtitle row, so
     * position 0 is brightness whenever that row is present.
     */
    private void initMenuData() {
        if (mUIInfoList == null) {
            mUIInfoList = new ArrayList<HashMap<String, String>>();
        } else {
            mUIInfoList.clear();
        }

        if (mAvailableList == null) {
            mAvailableList = new ArrayList<Integer>();
        } else {
            mAvailableList.clear();
        }

        if (!VUtils.getInstance().isCriticalLowBatteryStatus()) {
            initBrightness();
        }
        if (showSubtitleMenu()) {
            initSubtitles();
        }
    }

    /**
     * True in single-vision mode, or when the subtitle util reports that this device shows
     * multi-vision subtitles.
     */
    private boolean showSubtitleMenu() {
        return SUtils.getInstance().isSingleVisionMode()
                || (mApp != null
                && mApp.getUtil().getSubtitleUtil().isMultivisionSubtitleShowingDevice());
    }

    private void initBrightness() {
        if (mVisibleMap.get(MENU_BRIGHTNESS)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(TITLE, mContext.getResources().getString(R.string.bright));

            if (mBrightUtil == null) {
                mBrightUtil = new VideoBrightnessUtil(mApp.getAppWindow(), mContext);
            }
            String text;
            if (mBrightUtil.isAutoBrightness()) {
                text = mContext.getResources().getString(R.string.autoon);
            } else {
                int level = mBrightUtil.getSystemBrightnessLevel();
                int maxLevel = mBrightUtil.getBrightnessRange();

                // Converts to a percentage in float and truncates, for example level 128 of range
                // 255 gives 0.502 * 100 = 50.2, shown as "50".
                int currentLevel = (int) (((float) level / maxLevel) * 100);
                text = String.valueOf(currentLevel);
            }
            map.put(VALUE, text);
            mUIInfoList.add(map);
            mAvailableList.add(MENU_BRIGHTNESS);
        }
    }

    private void initSubtitles() {
        if (mVisibleMap.get(MENU_SUBTITLE)) {
            HashMap<String, String> map = new HashMap<>();
            map.put(TITLE, mContext.getResources().getString(R.string.menu_Subtitle));
            String text;
            // Shows "on" only when a subtitle file exists and subtitles are activated; otherwise
            // "off".
            if (mApp.getUtil().getSubtitleUtil().getHasSubtitleFile()
                    && mApp.getUtil().getSubtitleUtil().isSubtitleActivated()) {
                text = mContext.getResources().getString(R.string.autoplayeon);
            } else {
                text = mContext.getResources().getString(R.string.autoplayeoff);
            }
            map.put(VALUE, text);
            mUIInfoList.add(map);
            mAvailableList.add(MENU_SUBTITLE);
        }
    }

    public void setOnPopupCreatedListener(OnPopupCreatedListener l) {
        mOnPopupCreatedListener = l;
    }
}
