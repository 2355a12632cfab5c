package com.sec.android.app.mv.player.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.sec.android.app.mv.player.common.wrapper.LogS;

/**
 * The player's settings (screen mode, subtitle options, last played file, list position...), kept
 * in one SharedPreferences file of the application. One instance per application context.
 */
public class SharedPreference {
    private static final String TAG = "SharedPreference";
    private static final String PREFERENCE_FILE = "SharedPreference";
    private static final String KEY_VERSION = "version";

    private static SharedPreference mInstance = null;

    private Context mContext = null;
    private SharedPreferences mPreferences = null;

    private SharedPreference(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context: a new application gets a new instance over its own
     * preferences.
     */
    public static synchronized SharedPreference getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new SharedPreference(appContext);
        }
        return mInstance;
    }

    /**
     * Records the version code of the installed app under "version", so the stored settings tell
     * which version wrote them. Nothing else is changed.
     */
    public void updateVersion() {
        try {
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            if (loadIntKey(KEY_VERSION, -1) != versionCode) {
                LogS.d(TAG, "updateVersion() : " + loadIntKey(KEY_VERSION, -1) + " -> " + versionCode);
                saveState(KEY_VERSION, versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogS.e(TAG, "updateVersion() : " + e.toString());
        }
    }

    public int loadIntKey(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public boolean loadBooleanKey(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns null when the key was never saved (or was saved as null).
     */
    public String loadStringKey(String key) {
        return mPreferences.getString(key, null);
    }

    public void saveState(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveState(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key, so loadStringKey gives null again.
     */
    public void saveState(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
