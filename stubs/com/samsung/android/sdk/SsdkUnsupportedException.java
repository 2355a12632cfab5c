// Stand-in for the Samsung SDK's SsdkUnsupportedException: thrown when a device lacks an SDK.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    private final int mType;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
