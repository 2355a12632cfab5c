package com.sec.android.app.mv.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sec.android.app.mv.player.common.wrapper.LogS;

/**
 * Opens this app's details page in Settings, where the user can allow the permissions, for a
 * result: the calling activity's onActivityResult gets the request code from the Args.
 */
public class ManageAppPermissionsCmd {
    private static final String TAG = "ManageAppPermissionsCmd";

    public void execute(Args args) {
        Context context = args.getContext();
        if (!(context instanceof Activity)) {
            LogS.e(TAG, "execute() : the context is not an Activity, Settings not opened");
            return;
        }

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        ((Activity) context).startActivityForResult(intent, args.getRequestCode());
    }
}
