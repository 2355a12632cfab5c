/*
 * Collects player helpers behind one eagerly created singleton: cached toasts, reflective window
 * flag changes, a cached window background color, call and connection checks, settings lookups,
 * video size and position math, and title and action bar layout tweaks. setVUtilsData binds the
 * IVideoApp whose context and window the argument-free overloads use, and it resets the color
 * cache and the low-battery flag. Methods that use the bound app either check it and skip their
 * work, or read it directly, so it must be bound before those run. Orientation state lives in
 * static fields with synchronized setters, which lets isLandscape answer without a Context.
 * Settings checks treat a missing value as off.
 */
package com.sec.android.app.mv.player.common;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.DVFSHelper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HoverPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.view.VideoTitleController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public class VUtils {
    private static final String TAG = "Utils";
    /**
     * Created when the class loads, so getInstance never returns null. The instance keeps per-app
     * state, so setVUtilsData rebinds it for each IVideoApp.
     */
    private static VUtils mUniqueInstance = new VUtils();
    /**
     * Toast ids index both mResID and mToast, so they must stay consecutive from 0 and follow the
     * order of mResID. showToast rejects any id outside 0..11 for the twelve slots.
     */
    public static final int TOAST_DURING_CALL = 0;
    public static final int TOAST_START_SCANNING = 1;
    public static final int TOAST_RESULT_VIDEO_FOUND = 2;
    public static final int TOAST_NO_RESULT_VIDEO_FOUND = 3;
    public static final int TOAST_FILE_ERROR = 4;
    public static final int TOAST_VIDEO_ONLY = 5;
    public static final int TOAST_AUDIO_ONLY = 6;
    public static final int TOAST_EXIT_VIDEO_PLAYER = 7;
    public static final int TOAST_EXIT_VIDEO_PLAYER_FOR_ANOTHER_PLAYING = 8;
    public static final int TOAST_EXIT_PRESENTATION_FOR_ANOTHER_APP = 9;
    public static final int TOAST_ZOOM_NOT_SUPPORTED = 10;
    public static final int TOAST_BACK_KEY_INFO = 11;

    /**
     * One message resource per toast id, in id order. Only the
     * TOAST_EXIT_PRESENTATION_FOR_ANOTHER_APP string is formatted, with the app name as its
     * argument; the others are passed to Toast as plain resource ids.
     */
    private static final int mResID[] = {
            R.string.during_call,                       // TOAST_DURING_CALL
            R.string.video_allshare_scan_started,       // TOAST_START_SCANNING
            R.string.video_allshare_devices_found,      // TOAST_RESULT_VIDEO_FOUND
            R.string.video_allshare_no_devices_found,   // TOAST_NO_RESULT_VIDEO_FOUND
            R.string.file_not_found,                    // TOAST_FILE_ERROR
            R.string.video_play_only,                   // TOAST_VIDEO_ONLY
            R.string.audio_play_only,                   // TOAST_AUDIO_ONLY
            R.string.app_in_app_exit_dialog,            // TOAST_EXIT_VIDEO_PLAYER - AIA
            R.string.stop_playing_appinapp,             // TOAST_EXIT_VIDEO_PLAYER_FOR_ANOTHER_PLAYING
            R.string.allsharecast_exit_msg,             // TOAST_EXIT_PRESENTATION_FOR_ANOTHER_APP
            R.string.zoom_not_support,                  // TOAST_ZOOM_NOT_SUPPORTED
            R.string.back_key_infromation,              // TOAST_BACK_KEY_INFO
    };

    private static DVFSHelper mCpuBooster = null;
    private static DVFSHelper mBusBooster = null;

    IVideoApp mApp = null;
    /**
     * A lazily filled cache holding one Toast per id. A toast built once is reused by later
     * showToast calls for that id until destroyToast clears the slots. Its length must equal that
     * of mResID, because showToast checks ids against this array and then indexes both.
     */
    private Toast[] mToast = {
            null, null, null, null, null, null, null, null, null, null, null, null
    };

    /**
     * Last color requested through changeWindowBackgroundColor, used to skip repeated background
     * changes. One value is kept no matter which Window is passed in, and NONE means nothing has
     * been recorded since the last reset.
     */
    private Color mPrevColor = Color.NONE;

    public static VUtils getInstance() {
        return mUniqueInstance;
    }

    /**
     * Last critical-battery state reported. setIsCriticalLowBatteryStatus compares against it, so
     * its broadcast fires only when the state rises from false to true.
     */
    boolean mIsCriticalLowBatteryStatus = false;

    /**
     * Resetting the color cache here means the next background change is always applied. Clearing
     * the battery flag lets a fresh critical report broadcast again.
     */
    public void setVUtilsData(IVideoApp app) {
        mApp = app;
        resetColor();
        mIsCriticalLowBatteryStatus = false;
    }

    /**
     * Sends the playing state to SSRM so that it can adjust the LCD fps.
     * @param isPlaying
     * @return
     */
    public boolean dropLCDfps(boolean isPlaying) {
        // Without a bound app there is no context to broadcast from, so nothing is sent and false
        // is returned. True only means the broadcast was sent.
        if (mApp != null) {
            Log.v(TAG, "dropLCDfps : " + isPlaying);
            Intent i = new Intent();
            i.setAction("com.sec.android.intent.action.SSRM_REQUEST");
            i.putExtra("SSRM_STATUS_NAME", "MoviePlayer_play");
            i.putExtra("SSRM_STATUS_VALUE", isPlaying);
            // Package name and pid identify this process to the receiver of the request.
            i.putExtra("PackageName", mApp.getAppContext().getPackageName());
            i.putExtra("PID", android.os.Process.myPid());
            mApp.getAppContext().sendBroadcast(i);
            return true;
        } else {
            Log.w(TAG, "dropLCDfps : mApp is null please re-call setVUtilsData()");
        }

        return false;
    }

    public boolean checkIsCalling(Context context) {
        // With mirror-call support on and the RMS provider reporting a connection, the method
        // returns false before any audio or telephony check.
        if (Feature.I_MIRROR_CALL && isRmsConnected(context)) {
            return false;
        }

        try {
            // Audio mode is checked first: in-call, in-communication and ringtone modes all count
            // as a call. If this lookup throws, the error is logged and the telephony check below
            // decides instead.
            int audiomode = ((AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE)).getMode();
            Log.d(TAG, "checkIsCalling() - audiomode = " + audiomode);

            if (audiomode == AudioManager.MODE_IN_CALL
                    || audiomode == AudioManager.MODE_IN_COMMUNICATION
                    || audiomode == AudioManager.MODE_RINGTONE) {

                Log.d(TAG, "checkIsCalling() - An audio/video chat or VoIP call is established.");

                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkIsCalling() - Fail to get an AUDIO_SERVICE !!!");
        }

        // Fallback: ringing and off-hook both differ from CALL_STATE_IDLE, so either one counts as
        // a call.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(TAG, "TelephonyManager checkIsCalling tm.getCallState()=" + tm.getCallState());
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Reads the connected column of the provider's first row, and only the value 1 gives true. A
     * missing resolver, a null or empty cursor, or any exception gives false. The cursor is closed
     * on every path.
     */
    public boolean isRmsConnected(Context context) {
        int connected = 0;
        Cursor cursor = null;
        boolean bRetVal = false;

        try {
            ContentResolver cr = context.getContentResolver();

            if (cr != null) {
                cursor = cr.query(Uri.parse("content://com.lguplus.rms/service"), null, null, null,
                        null);

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        connected = cursor.getInt(cursor.getColumnIndex("connected"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (connected == 1) {
            bRetVal = true;
        }

        return bRetVal;
    }

    public void acquireCpuBooster() {
    }

    public void releaseCpuBooster() {
    }

    public void acquireBusBooster() {
    }

    public void releaseBusBooster() {
    }

    public boolean isMultiWindowMode() {
        return false;
    }

    /**
     * Does nothing when no app is bound; otherwise it applies the flag to the app's window.
     */
    public void setWindowFlag(String fieldString) {
        if (mApp != null) {
            setWindowFlag(mApp.getAppWindow(), fieldString);
        }
    }

    /**
     * Adds the WindowManager.LayoutParams constant named by fieldString to the window's private flags.
     * @param window
     * @param fieldString
     */
    public void setWindowFlag(Window window, String fieldString) {
        Log.d(TAG, "setWindowFlag E:");
        try {
            // The name must match a public field of WindowManager.LayoutParams, because getField
            // finds only public members, and its int value is read as a static constant. Each
            // reflection failure and a null window are logged and leave the window unchanged.
            Field f = WindowManager.LayoutParams.class.getField(fieldString);
            if (f != null) {
                int value = f.getInt(f);
                WindowManager.LayoutParams winParams = window.getAttributes();
                // OR-ing keeps the private flags already set, and setAttributes then pushes the
                // changed params to the window.
                winParams.privateFlags |= value;
                window.setAttributes(winParams);
            } else {
                Log.w(TAG, "setWindowFlag - '" + fieldString + "' not exist");
            }
        } catch (SecurityException e) {
            Log.w(TAG, "setWindowFlag - SecurityException : " + fieldString);
        } catch (NullPointerException e) {
            Log.w(TAG, "setWindowFlag - NullPointerException : " + fieldString);
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "setWindowFlag - NoSuchFieldException : " + fieldString);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "setWindowFlag - IllegalArgumentException : " + fieldString);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "setWindowFlag - IllegalAccessException : " + fieldString);
        }
    }

    /**
     * Uses the same name lookup as setWindowFlag, but ORs the value into the samsungFlags field of
     * LayoutParams, which is also reached by reflection. Where that field does not exist,
     * NoSuchFieldException is logged and nothing changes.
     */
    public void setWindowSamsungFlag(Window window, String fieldString) {
        Log.d(TAG, "setWindowSamsungFlag E:");
        try {
            Field f = WindowManager.LayoutParams.class.getField(fieldString);
            if (f != null) {
                int value = f.getInt(f);
                WindowManager.LayoutParams winParams = window.getAttributes();
                Field samsungFlags = WindowManager.LayoutParams.class.getField("samsungFlags");
                // A read-modify-write on the params object keeps the bits already set in
                // samsungFlags.
                samsungFlags.setInt(winParams, samsungFlags.getInt(winParams) | value);
                window.setAttributes(winParams);
            } else {
                Log.w(TAG, "setWindowSamsungFlag - '" + fieldString + "' not exist");
            }
        } catch (SecurityException e) {
            Log.w(TAG, "setWindowSamsungFlag - SecurityException : " + fieldString);
        } catch (NullPointerException e) {
            Log.w(TAG, "setWindowSamsungFlag - NullPointerException : " + fieldString);
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "setWindowSamsungFlag - NoSuchFieldException : " + fieldString);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "setWindowSamsungFlag - IllegalArgumentException : " + fieldString);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "setWindowSamsungFlag - IllegalAccessException : " + fieldString);
        }
    }

    /**
     * Mirror of setWindowFlag(String): it does nothing without a bound app.
     */
    public void unsetWindowFlag(String fieldString) {
        if (mApp != null) {
            unsetWindowFlag(mApp.getAppWindow(), fieldString);
        }
    }

    /**
     * Clears the named bit with AND-NOT, so other private flags stay: privateFlags 0x30 with a
     * value of 0x10 becomes 0x20. Its log lines use the setWindowFlag prefix.
     */
    public void unsetWindowFlag(Window window, String fieldString) {
        Log.d(TAG, "setWindowFlag E:");
        try {
            Field f = WindowManager.LayoutParams.class.getField(fieldString);
            if (f != null) {
                int value = f.getInt(f);
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.privateFlags &= ~value;
                window.setAttributes(winParams);
            } else {
                Log.w(TAG, "setWindowFlag - '" + fieldString + "' not exist");
            }
        } catch (SecurityException e) {
            Log.w(TAG, "setWindowFlag - SecurityException : " + fieldString);
        } catch (NullPointerException e) {
            Log.w(TAG, "setWindowFlag - NullPointerException : " + fieldString);
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "setWindowFlag - NoSuchFieldException : " + fieldString);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "setWindowFlag - IllegalArgumentException : " + fieldString);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "setWindowFlag - IllegalAccessException : " + fieldString);
        }
    }

    /**
     * Reads the general accessibility-enabled secure setting, so it returns true when that value
     * is 1, whichever service enabled it. A null context or a missing setting gives false.
     */
    public boolean isTalkBackOn(Context context) {
        boolean ret = false;

        if (context == null) {
            Log.e(TAG, "isTalkBackOn E. context is null");
        } else {
            int enabled = 0;
            try {
                enabled = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "isTalkBackOn. SettingNotFoundException occure");
            }

            if (enabled == 1) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * A package counts as available when the package manager returns application info for the
     * name. NameNotFoundException is the only case mapped to false.
     */
    public boolean isPackageAvailable(final String PackageName, final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(PackageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Unable to find Package : " + PackageName);
        }
        return false;
    }

    /**
     * Takes the appinapp_init_width dimension as the window width, so a bound app is required
     * here.
     */
    public int[] getWidthAndHeight(int videowidth, int videoheight) {
        int initwidth = (int) mApp.getAppContext().getResources()
                .getDimension(R.dimen.appinapp_init_width);
        return getWidthAndHeight(initwidth, videowidth, videoheight);
    }

    /**
     * Fits the video's aspect ratio to the given width along the clip's longer side. With a width
     * of 400, a 1920x1080 clip is wide and gives 400 x 225, and a 1080x1920 clip gives 225 x 400.
     * A square clip is not wide and gives 400 x 400. If either video size is 0, the result is half
     * the width by a quarter of it, 200 x 100.
     */
    public int[] getWidthAndHeight(int windowwidth, int videowidth, int videoheight) {
        int[] res = {
                0, 0
        };

        if (videowidth == 0 || videoheight == 0) {
            res[WIDTH] = windowwidth / 2;
            res[HEIGHT] = res[WIDTH] / 2;
        } else {
            boolean iswideclip = videowidth > videoheight;

            if (iswideclip) {
                res[WIDTH] = windowwidth;
                // Float division keeps the ratio fractional. Integer division would turn 1920/1080
                // into 1 and give a square.
                res[HEIGHT] = (int) (windowwidth / ((float) videowidth / videoheight));
            } else {
                res[WIDTH] = (int) (windowwidth / ((float) videoheight / videowidth));
                res[HEIGHT] = windowwidth;
            }
        }

        return res;
    }

    /**
     * Places the window at the right edge with a gap of 10, and below the notification height plus
     * 10. With w 1080 and a computed width of 400, x is 670. Only x depends on w; vw and vh go
     * through getWidthAndHeight with the init width.
     */
    public int[] getInitAIAxyPosition(int w, int vw, int vh) {
        int[] res = {
                0, 0
        };

        int wh[] = getWidthAndHeight(vw, vh);
        res[XPOS] = w - wh[WIDTH] - 10;
        res[YPOS] = (int) (mApp.getAppContext().getResources().getDimension(
                R.dimen.notification_height) + 10);

        Log.v(TAG, "getInitAIAxyPosition : " + res[XPOS] + " / " + res[YPOS]);

        return res;
    }

    /**
     * Uses the default display's size from Display.getSize and returns it as {width, height},
     * indexed by WIDTH and HEIGHT.
     */
    public int[] getScreenWidthHeight(Context mContext) {
        int[] wh = {
                0, 0
        };

        Point fullScreen = new Point();
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getSize(fullScreen);

        wh[WIDTH] = fullScreen.x;
        wh[HEIGHT] = fullScreen.y;

        return wh;
    }

    /**
     * A null context or an id outside the cache makes the method return without showing anything.
     */
    public void showToast(Context context, int what) {
        if (context == null) {
            Log.w(TAG, "showToast context is null");
            LogS.stackTrace(4);
            return;
        }
        if (mToast == null) {
            return;
        }

        if (what >= mToast.length || what < 0) {
            Log.w(TAG, "showToast what is out of bound");
            LogS.stackTrace(4);
            return;
        }

        // The first call for an id builds the toast with the context passed then. Later calls
        // reuse that toast, even when they pass another context.
        switch (what) {
            case TOAST_EXIT_PRESENTATION_FOR_ANOTHER_APP:
                if (mToast[what] == null) {
                    String appName = context.getString(R.string.app_name);
                    String toastString = context.getString(mResID[what], appName);
                    mToast[what] = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
                }
                break;
            default:
                if (mToast[what] == null) {
                    mToast[what] = Toast.makeText(context, mResID[what], Toast.LENGTH_SHORT);
                }
                break;
        }

        // Showing a cached toast displays the text it was built with.
        mToast[what].show();
    }

    /**
     * Drops every cached toast so the next showToast builds a new one. Toasts already on screen
     * are not cancelled by this.
     */
    public void destroyToast() {
        if (mToast == null) {
            return;
        }
        for (int i = 0; i < mToast.length; i++) {
            mToast[i] = null;
        }
    }

    // Matching is done with contains(), so a full service name gives the clearest result.
    public boolean isServiceRunning(Context context, String serviceName) {
        if (context == null || serviceName == null || serviceName.isEmpty()) {
            return false;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are inspected, so a service beyond that count is not found.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
        if (serviceList == null) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // ComponentName.toString wraps the package and class in braces, so a name can match
            // anywhere inside that string.
            if (serviceList.get(i).service.toString().contains(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * NONE marks that no color has been applied since resetColor. Passing it to
     * changeWindowBackgroundColor changes nothing, but it is still recorded.
     */
    public enum Color {
        NONE, NULL, BLACK, TRANSPARENCY
    }

    /**
     * Names the view that is asking, so isLayoutShowing can leave that view out of its check.
     */
    public enum myView {
        CONTROLLER_VIEW, SUBTITLE_VIEW
    }

    ;

    public void resetColor() {
        mPrevColor = Color.NONE;
    }

    /**
     * Only a color different from the cached one touches the window. After resetColor, BLACK is
     * applied, a second BLACK is skipped, and NULL then clears the drawable. The cache is updated
     * even when nothing was applied.
     */
    public void changeWindowBackgroundColor(Window win, Color color) {
        // for performance improving...
        if (mPrevColor != color) {
            if (color == Color.NULL) {
                win.setBackgroundDrawable(null);
                Log.v(TAG, "changeWindowBackgroundColor NULL");
            } else if (color == Color.BLACK) {
                win.setBackgroundDrawableResource(R.color.black);
                Log.v(TAG, "changeWindowBackgroundColor BLACK");
            } else if (color == Color.TRANSPARENCY) {
                win.setBackgroundDrawableResource(R.color.transparency);
                Log.v(TAG, "changeWindowBackgroundColor TRANSPARENCY");
            }
        }
        mPrevColor = color;
    }

    public void changeWindowBackgroundColor(Color color) {
        if (mApp != null) {
            changeWindowBackgroundColor(mApp.getAppWindow(), color);
        }
    }

    /**
     * Always clears the background drawable through the color cache, so a window whose last
     * request was already NULL is not touched again. A null window is only logged.
     */
    public void setWindowBackgroundColor(Window win) {
        if (win == null) {
            Log.v(TAG, "setWindowBackgroundColor win is NULL!!!!");
            return;
        } else {
            changeWindowBackgroundColor(win, Color.NULL);

            Log.v(TAG, "setWindowBackgroundColor null");
            LogS.v(TAG, "setWindowBackgroundColor : "
                    + SystemProperties.get("ro.product.board"));
        }
    }

    public void setWindowBackgroundColor() {
        if (mApp != null) {
            setWindowBackgroundColor(mApp.getAppWindow());
        }
    }

    /**
     * The view passed in is left out of the visibility test. For example, when the controller
     * hides while subtitles are still visible, the background stays as it is.
     */
    public void setNullBackgroundColor(myView view) {
        // if control view or subtitle view are hide.
        if (mApp == null || isLayoutShowing(view)) {
            return;
        }
        setWindowBackgroundColor(mApp.getAppWindow());
    }

    /**
     * Reports the expanded state only when the multi-window tray feature is on. A missing setting,
     * or a NullPointerException such as one from an unbound app, gives false.
     */
    public boolean isMWTrayOpen() {
        if (Feature.F_MULTIWINDOW_TRAY) {
            try {
                final ContentResolver cr = mApp.getAppContext().getContentResolver();
                return Settings.System.getInt(cr, "multi_window_expanded") == 1;
            } catch (NullPointerException npe) {
                Log.w(TAG, "isMWTrayOpen : NullPointerException");
            } catch (Settings.SettingNotFoundException snfe) {
                Log.w(TAG, "isMWTrayOpen : SettingNotFoundException");
            }
        }
        return false;
    }

    /**
     * Returns the size as displayed: any rotation other than 0 or 180 swaps width and height, so a
     * 1920x1080 stream with rotation 90 gives {1080, 1920}. Metadata that is missing or cannot be
     * parsed throws before res is written, which leaves {0, 0}.
     */
    public int[] getVideoClipWidthHeight(String path) {
        int[] res = {
                0, 0
        };

        if (path != null && !path.isEmpty()) {
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            try {
                // An exception from setDataSource that extends RuntimeException lands in the catch
                // below, with the result still {0, 0}.
                m.setDataSource(path);

                String swidth = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String sheight = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String sangle = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                int width = Integer.parseInt(swidth);
                int height = Integer.parseInt(sheight);
                int angle = Integer.parseInt(sangle);
                if (angle == 0 || angle == 180) {
                    res[WIDTH] = width;
                    res[HEIGHT] = height;
                } else {
                    res[WIDTH] = height;
                    res[HEIGHT] = width;
                }

                Log.i(TAG, "getVideoClipWidthHeight " + swidth + " / " + sheight + " & " + sangle);
            } catch (RuntimeException ex) {
                Log.e(TAG, "getVideoClipWidthHeight RuntimeException occured : " + ex.toString());
            } finally {
                try {
                    // The retriever is released on every path, and the IOException it is declared
                    // to throw is handled here.
                    m.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w(TAG, "getVideoClipWidthHeight path is null or empty!!!");
        }
        return res;
    }

    /**
     * A clip whose size cannot be read comes back as {0, 0} and so is not portrait. A square clip
     * is not portrait either.
     */
    public boolean isPortraitVideoClip(String path) {
        int[] wh = getVideoClipWidthHeight(path);
        return wh[HEIGHT] > wh[WIDTH];
    };

    /** Orientation Method **/
    private static int mScreenOrientation = -1;
    /**
     * Orientation values are process-wide statics: -1 is VIDEO_ORIENTATION_UNSPECIFIED, 0 is
     * landscape and 1 is portrait. The setters are synchronized, while the getters read without
     * locking.
     */
    private static int mUserOrientation = -1;
    public static final int VIDEO_PORTRAIT_VIEW = 1;
    public static final int VIDEO_LANDSCAPE_VIEW = 0;
    public static final int VIDEO_ORIENTATION_UNSPECIFIED = -1;

    public static synchronized void setUserOrientation(int orientation) {
        mUserOrientation = orientation;
    }

    public static int getUserOrientation() {
        return mUserOrientation;
    }

    public static synchronized void setScreenOrientation(int orientation) {
        mScreenOrientation = orientation;
    }

    public static int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Reads the system auto-rotate setting. A missing value counts as off, and a null context
     * gives false.
     */
    public static boolean isAutoRotation(Context context) {
        if (context == null) {
            return false;
        }
        final ContentResolver cr = context.getContentResolver();
        return Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * With a context, the current resource configuration decides. Without one, the cached
     * mScreenOrientation decides: only 0 counts as landscape, so the initial -1 does not.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return isLandscape();
        }
        Configuration config = context.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape() {
        return mScreenOrientation == 0;
    }

    private static int mSecondScreenOrientation = -1;
    private static int mSecondScreenUserOrientation = -1;

    public static synchronized void setSecondScreenOrientation(int orientation) {
        mSecondScreenOrientation = orientation;
    }

    public static int getSecondScreenOrientation() {
        return mSecondScreenOrientation;
    }

    /**
     * Follows the same rule as isAutoRotation, but for the accelerometer_rotation_second setting.
     */
    public static boolean isSecondScreenAutoRotation(Context context) {
        return context != null
                && Settings.System.getInt(context.getContentResolver(),
                        "accelerometer_rotation_second", 0) == 1;
    }

    /**
     * With a context, this reads the same configuration as isLandscape(Context). Only the
     * no-context path uses the second-screen field.
     */
    public static boolean isSecondScreenLandscape(Context context) {
        if (context == null) {
            return isSecondScreenLandscape();
        }
        Configuration config = context.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isSecondScreenLandscape() {
        return mSecondScreenOrientation == 0;
    }

    public static synchronized void setSecondScreenUserOrientation(int orientation) {
        mSecondScreenUserOrientation = orientation;
    }

    public static int getSecondScreenUserOrientation() {
        return mSecondScreenUserOrientation;
    }

    /**
     * Both folder checks read hardKeyboardHidden. When that value is undefined, neither one
     * reports true.
     */
    public static boolean isFolderClose(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    public static boolean isFolderOpen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;

    }

    /**
     * Feedback fires only when the sound-and-haptic setting is 1, and a missing setting counts as
     * off.
     */
    public void setHapticEffect(Context context, View view) {
        if (Settings.System.getInt(context.getContentResolver(),
                "finger_air_view_sound_and_haptic_feedback", 0) == 1) {
            view.performHapticFeedback(50009);
        }
    }

    /**
     * True only when both the air view setting and the information preview setting are non-zero. A
     * null context or a missing setting gives false.
     */
    public boolean isInformationPreviewEnable(Context context) {
        boolean rResult = false;
        boolean mAirViewEnabled = false;
        boolean mInfomationPreviewEnabled = false;

        if (context == null) {
            Log.e(TAG, "isInformationPreviewEnable context is NULL");
        } else {
            mAirViewEnabled = Settings.System.getInt(context.getContentResolver(),
                    "finger_air_view", 0) == 0 ? false : true;
            mInfomationPreviewEnabled = Settings.System.getInt(context.getContentResolver(),
                    "finger_air_view_information_preview", 0) == 0 ? false
                    : true;
            LogS.v(TAG, "isInformationPreviewEnable E. fingerAirView : " + mAirViewEnabled
                    + ", fingerAirViewInformationPreview : " + mInfomationPreviewEnabled);

            rResult = mAirViewEnabled && mInfomationPreviewEnabled ? true : false;

        }

        return rResult;
    }

    /**
     * Counts overlays other than the one named: the title controller unless the caller is the
     * controller, and the subtitle view unless the caller is the subtitle view. The subtitle check
     * runs only when an app is bound. For example, SUBTITLE_VIEW with the title showing gives
     * true.
     */
    public boolean isLayoutShowing(myView view) {
        int cont = 0;
        if (view != myView.CONTROLLER_VIEW && VideoTitleController.isShowing()) {
            cont += 1;
        }
        if (view != myView.SUBTITLE_VIEW && mApp != null
                && mApp.getUtil().getSubtitleUtil().isSubtitleViewVisible()) {
            cont += 1;
        }
        Log.e(TAG, "isLayoutShowing : " + cont);
        return (cont > 0);
    }

    /**
     * Index constants for the two-element arrays returned above: WIDTH and XPOS share slot 0, and
     * HEIGHT and YPOS share slot 1.
     */
    public static final int HEIGHT = 1;
    public static final int WIDTH = 0;
    public static final int XPOS = 0;
    public static final int YPOS = 1;

    // Upgrade models: volume button on the left, rotate button on the right, title in between
    public void changeTitleLayoutForUpgradeModels(Context context, View v) {
        // Applies only on upgrade models, and only with both a view and a context; otherwise the
        // layout from XML stays as it is.
        if (Feature.MODEL_UPGRADE && v != null && context != null) {
            RelativeLayout.LayoutParams LP_RotateBtn = (RelativeLayout.LayoutParams) v.findViewById(R.id.rotate_ctrl_layout)
                    .getLayoutParams();
            RelativeLayout.LayoutParams LP_VolumeBtn = (RelativeLayout.LayoutParams) v.findViewById(R.id.volume_btn)
                    .getLayoutParams();
            RelativeLayout.LayoutParams LP_Title_text = (RelativeLayout.LayoutParams) v.findViewById(R.id.title_text_layout)
                    .getLayoutParams();

            // Each opposite alignment is removed before the new one is added, because a view
            // aligned to both parent edges would stretch across them.
            LP_RotateBtn.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            LP_RotateBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LP_VolumeBtn.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LP_VolumeBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // The title's anchors are replaced so that it sits between the volume button and the
            // rotate control once they have swapped sides.
            LP_Title_text.removeRule(RelativeLayout.RIGHT_OF);
            LP_Title_text.removeRule(RelativeLayout.LEFT_OF);
            LP_Title_text.addRule(RelativeLayout.RIGHT_OF, R.id.volume_btn);
            LP_Title_text.addRule(RelativeLayout.LEFT_OF, R.id.rotate_ctrl_layout);

            // Margins follow the swap: the volume button keeps only a left margin and the rotate
            // control only a right one.
            LP_VolumeBtn.leftMargin = (int) context.getResources().getDimension(
                    R.dimen.mv_volume_btn_marginLeft);
            LP_VolumeBtn.rightMargin = 0;
            LP_RotateBtn.leftMargin = 0;
            LP_RotateBtn
                    .rightMargin = (int) context.getResources().getDimension(
                            R.dimen.vt_rotate_ctrl_layout_marginRight);

            // Setting the params back requests a new layout pass for each view.
            v.findViewById(R.id.rotate_ctrl_layout).setLayoutParams(LP_RotateBtn);
            v.findViewById(R.id.volume_btn).setLayoutParams(LP_VolumeBtn);
            v.findViewById(R.id.title_text_layout).setLayoutParams(LP_Title_text);
        }
    }

    // Change Actionbar layout for upgrade models and devices with a hardware menu key.
    public void changeActionLayoutForUpgradeModels(View v, boolean hasHwMenu) {
        // Upgrade models and devices with a hardware menu key hide the more button and its
        // divider, and show the group layout with a count of "01" in place of the back text. Other
        // devices hide the group layout unless the L screen concept is supported.
        if (v != null) {
            if (Feature.MODEL_UPGRADE || hasHwMenu) {
                v.findViewById(R.id.morelayout).setVisibility(View.GONE);
                v.findViewById(R.id.moreDivider).setVisibility(View.GONE);

                RelativeLayout.LayoutParams LP_Group = (RelativeLayout.LayoutParams) v.findViewById(R.id.grouplayout)
                        .getLayoutParams();
                v.findViewById(R.id.groupDivider).setVisibility(View.GONE);
                v.findViewById(R.id.grouplayout).setVisibility(View.VISIBLE);

                LP_Group.rightMargin = 0;
                v.findViewById(R.id.grouplayout).setLayoutParams(LP_Group);
                v.findViewById(R.id.group_count).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.group_count)).setText("01");
                v.findViewById(R.id.back_text).setVisibility(View.GONE);
            } else {
                if (!Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                    v.findViewById(R.id.groupDivider).setVisibility(View.GONE);
                    v.findViewById(R.id.grouplayout).setVisibility(View.GONE);
                }
            }
            // Tablets always show the group count, whichever branch ran above.
            if (Feature.MODEL_TABLET) {
                v.findViewById(R.id.group_count).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.group_count)).setText("01");
            }
        }
    }

    /**
     * Broadcasts locally only when the state changes from not critical to critical. For example,
     * true, true, false, true sends two broadcasts. The flag is stored on every call.
     */
    public void setIsCriticalLowBatteryStatus(Context context, boolean isCritical) {
        if (isCritical && !mIsCriticalLowBatteryStatus) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("mvplayer.critical.low.batt"));
        }
        mIsCriticalLowBatteryStatus = isCritical;
    }

    public boolean isCriticalLowBatteryStatus() {
        return mIsCriticalLowBatteryStatus;
    }

    /**
     * True when ViewConfiguration reports a permanent menu key; this fits the hasHwMenu argument
     * of changeActionLayoutForUpgradeModels.
     */
    public static boolean hasHwMenukey(Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    // View.setHoverPopupType and View.getHoverPopupWindow are vendor members: they act where the
    // platform has them; elsewhere nothing is set and the window is null.
    public static void setHoverPopupType(View v, int type) {
        MethodReflector.invoke(v, MethodReflector.getMethod(View.class, "setHoverPopupType", int.class), type);
    }

    public static HoverPopupWindow getHoverPopupWindow(View v) {
        return (HoverPopupWindow) MethodReflector.invoke(v,
                MethodReflector.getMethod(View.class, "getHoverPopupWindow"));
    }
}
