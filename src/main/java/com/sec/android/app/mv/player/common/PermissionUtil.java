package com.sec.android.app.mv.player.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.popup.RequestPermissionRationalePopup;

import java.util.ArrayList;

/**
 * Runtime permission checks and requests. A missing permission is asked for with the system
 * dialog, unless it can no longer be asked for: then the rationale popup sends the user to the
 * app's settings instead.
 * A permission can no longer be asked for when it was asked for before (a flag in the settings,
 * set on each request), is still not granted, and the system no longer wants a rationale shown
 * for it: the user chose "don't ask again", or denied it for good.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    private static final String KEY_REQUESTED = "permission_requested_";

    /**
     * True when every permission is granted; a null list asks for nothing, so it is true too.
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when there is at least one result and all are granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions,
            RequestPermissionRationalePopup popup, int requestCode) {
        requestMissingPermissions(activity, permissions, popup, requestCode);
    }

    /**
     * As requestPermissions, with a new rationale popup; the popup, when shown, is handed to the
     * activity if it keeps one (IRationalePopup), so it can dismiss it.
     */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        RequestPermissionRationalePopup popup = new RequestPermissionRationalePopup();
        if (requestMissingPermissions(activity, permissions, popup, requestCode)
                && activity instanceof IRationalePopup) {
            ((IRationalePopup) activity).setRationalePopup(popup);
        }
    }

    /**
     * Nothing is done when all are granted or the activity is finishing. If any missing permission
     * can no longer be asked for, the popup lists every missing one (the user allows them all in
     * the settings; the result then checks them all) and true is returned. Else the missing ones
     * are asked for.
     */
    private static boolean requestMissingPermissions(Activity activity, String[] permissions,
            RequestPermissionRationalePopup popup, int requestCode) {
        if (permissions == null || activity.isFinishing()) {
            return false;
        }

        SharedPreference pref = SharedPreference.getInstance(activity);
        ArrayList<String> missing = new ArrayList<String>();
        boolean deniedForGood = false;

        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (pref.loadBooleanKey(KEY_REQUESTED + permission, false)
                        && !activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedForGood = true;
                }
            }
        }

        if (missing.isEmpty()) {
            return false;
        }

        if (deniedForGood) {
            LogS.d(TAG, "requestMissingPermissions() : can no longer ask, show the rationale popup for " + missing);
            popup.setContext(activity).setPermissions(missing).setRequestCode(requestCode).create().show();
            return true;
        }

        LogS.d(TAG, "requestMissingPermissions() : request " + missing);
        for (String permission : missing) {
            pref.saveState(KEY_REQUESTED + permission, true);
        }
        activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }
}
