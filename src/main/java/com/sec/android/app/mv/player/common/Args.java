package com.sec.android.app.mv.player.common;

import android.content.Context;

/**
 * The arguments of ManageAppPermissionsCmd: the activity that opens Settings and the request code
 * its onActivityResult gets back.
 */
public class Args {
    private Context mContext = null;
    private int mRequestCode = 0;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
