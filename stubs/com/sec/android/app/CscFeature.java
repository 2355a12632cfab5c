// Stand-in for the vendor's CscFeature (carrier customisation table), answering as a plain phone:
// every value is empty.
package com.sec.android.app;

public class CscFeature {
    private static final CscFeature sInstance = new CscFeature();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public String getString(String tag) {
        return "";
    }
}
