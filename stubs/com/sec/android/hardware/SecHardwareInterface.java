// Stand-in for the vendor's display/battery hardware hooks: a plain phone has none, so these do
// nothing.
package com.sec.android.hardware;

public class SecHardwareInterface {
    public static void setmDNIeUIMode(int mode) {
    }

    public static void setBatteryADC(String tag, boolean set) {
    }
}
