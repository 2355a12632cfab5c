/*
 * Base activity that asks for runtime permissions before showing ShareVideo. A caller uses
 * startPermissionActivity, which reopens the caller's intent on a subclass and finishes the caller
 * when any permission is missing. That subclass requests them in onCreate, using its own
 * permission list and rationale popup. When the request is granted, the same intent is reopened on
 * ShareVideo without animation; when it is denied, the activity just finishes.
 */
package com.sec.android.app.mv.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.app.mv.player.common.PermissionUtil;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.popup.RequestPermissionRationalePopup;

public abstract class RequestPermissionsActivityBase extends Activity {
    private static final String TAG = RequestPermissionsActivityBase.class.getSimpleName();

    protected abstract String[] getRequiredPermissions();
    protected abstract RequestPermissionRationalePopup getRationalePopup();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Code 3 marks the client side and 2 any other case; onRequestPermissionsResult treats
        // both the same.
        int requestcode = 2;
        if (SUtils.getInstance().isClient()) {
            requestcode = 3;
        }

        // Skipped when the activity is recreated from saved state, so a restart does not issue the
        // request again.
        if (savedInstanceState == null && getRequiredPermissions() != null) {
            PermissionUtil.requestPermissions(this, getRequiredPermissions(), getRationalePopup(), requestcode);
        }
    }

    /**
     * Requests for permission.
     *
     * @param activity should be Activity.startActivity() of current Activity.
     * @param permissions a set of required permissions
     * @param newActivityClass a class of destination Activity.
     * @return true if new Activity is started, otherwise false if no permissions are lost.
     */
    protected static boolean startPermissionActivity(Activity activity, String[] permissions,
            Class<?> newActivityClass) {
        boolean permissionActivityStarted = false;
        if (!PermissionUtil.hasSelfPermission(activity, permissions)) {
            Log.d(TAG, "startPermissionActivity, no permission.");
            Intent intent = activity.getIntent();
            // Reuses the caller's intent so its extras and data carry over to the new activity.
            activity.startActivity(intent.setClass(activity, newActivityClass));
            activity.finish();
            permissionActivityStarted = true;
        }
        return permissionActivityStarted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult.");

        switch (requestCode) {
            case 2:
            case 3:
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    // Permission Granted
                    Intent intent = getIntent();
                    // setFlags replaces any flags already on the reused intent with NO_ANIMATION
                    // alone.
                    startActivity(intent.setClass(this, ShareVideo.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    finish();
                    // Zero resources turn off the exit transition, matching the NO_ANIMATION
                    // start.
                    overridePendingTransition(0, 0);
                } else {
                    // Permission Denied
                    Log.d(TAG, "onRequestPermissionsResult. You have disabled a required permission");
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }
}
