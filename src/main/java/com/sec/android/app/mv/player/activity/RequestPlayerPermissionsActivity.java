package com.sec.android.app.mv.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sec.android.app.mv.player.common.PermissionUtil;
import com.sec.android.app.mv.player.popup.RequestPermissionRationalePopup;

/**
 * Requests required permissions and starts ShareVideo Activity.
 *
 */
public class RequestPlayerPermissionsActivity extends RequestPermissionsActivityBase {
    private static final String TAG = RequestPlayerPermissionsActivity.class.getSimpleName();
    /**
     * Static so the list set in startPermissionActivity is visible in the new instance; null until
     * that call, and the last call wins.
     */
    private static String[] REQUIRED_PERMISSIONS = null;

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    protected RequestPermissionRationalePopup getRationalePopup() {
        return new RequestPermissionRationalePopup().setFunction(0);
    }

    /**
     * Requests a set of permissions.
     *
     * @param activity can be Activity.startActivity() of current Activity.
     * @return true if new Activity is started, otherwise false if no permissions are lost.
     */
    public static boolean startPermissionActivity(Activity activity, String[] permissions) {
        // Must be stored before the activity starts, because the base reads it in onCreate.
        REQUIRED_PERMISSIONS = permissions;
        return startPermissionActivity(activity, REQUIRED_PERMISSIONS, RequestPlayerPermissionsActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult.");

        // Uses the same codes as the base and decides from the current permission state, ignoring
        // resultCode.
        if (requestCode == 2
                || requestCode == 3) {
            if (PermissionUtil.hasSelfPermission(this, REQUIRED_PERMISSIONS)) {
                Intent intent = getIntent();
                startActivity(intent.setClass(this, ShareVideo.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();
                overridePendingTransition(0, 0);
                // Permissions granted
            } else {
                // You have disabled a required permission.
                Log.d(TAG, "onActivityResult. You have disabled a required permission.");
                finish();
            }
        }
    }
}
