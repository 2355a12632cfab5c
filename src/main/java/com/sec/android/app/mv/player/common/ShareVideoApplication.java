package com.sec.android.app.mv.player.common;

import android.app.Application;
import android.content.Context;

/**
 * The application class: keeps the application context for code that has none at hand
 * (Feature's static initialiser reads it).
 */
public class ShareVideoApplication extends Application {
    private static Context mAppContext = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mAppContext = base;
    }

    public static Context getAppContext() {
        return mAppContext;
    }
}
