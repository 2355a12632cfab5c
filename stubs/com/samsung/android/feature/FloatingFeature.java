// Stand-in for the vendor's FloatingFeature (device feature table), answering as a plain phone:
// no feature is enabled.
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String tag, boolean defaultValue) {
        return false;
    }
}
