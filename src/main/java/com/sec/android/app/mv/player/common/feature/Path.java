/*
 * Holds storage root paths for the older /mnt layout and the newer /storage layout, and rewrites a
 * path from the former to the latter. INTERNAL_ROOT_PATH is read from Environment when the class
 * loads, and ReplaceOldPath swaps a legacy prefix for its current root.
 */
package com.sec.android.app.mv.player.common.feature;

import android.os.Environment;

public class Path {
    public static final String FILE = "file://";

    public static final String STORAGE = "/storage";
    public static final String MNT = "/mnt";
    public static final String INTERNAL_ROOT_PATH = Environment.getExternalStorageDirectory().toString();
    public static final String INTERNAL_JB_ROOT_PATH = "/storage/sdcard0";
    public static final String INTERNAL_ICS_ROOT_PATH = "/mnt/sdcard";
    public static final String EXTERNAL_ROOT_PATH = "/storage/extSdCard";
    public static final String EXTERNAL_ICS_ROOT_PATH = "/mnt/extSdCard";

    public static final String CAPTURE_INTERNAL = INTERNAL_ROOT_PATH + "/Pictures/Screenshots";

    public static final String SYSTEM = "/system/"; 
    public static final String STORAGE_USB_DRIVE      = STORAGE + "/UsbDrive";
    public static final String STORAGE_ICS_USB_DRIVE  = MNT + "/UsbDrive";

    /**
     * Returns null for null or empty input, or when no legacy prefix matches. Otherwise it
     * replaces the matched prefix: for example, "/mnt/extSdCard/Movies/a.mp4" becomes
     * "/storage/extSdCard/Movies/a.mp4".
     */
    public static String ReplaceOldPath(String path){
        String ret = null;
        int len = 0;
        if (path != null && !path.isEmpty()){
            if (path.startsWith(INTERNAL_ICS_ROOT_PATH)){
                ret = INTERNAL_ROOT_PATH;
                len = INTERNAL_ICS_ROOT_PATH.length();
            } else if (path.startsWith(EXTERNAL_ICS_ROOT_PATH)){
                ret = EXTERNAL_ROOT_PATH;
                len = EXTERNAL_ICS_ROOT_PATH.length();
            } else if (path.startsWith(STORAGE_ICS_USB_DRIVE)){
                ret = STORAGE_USB_DRIVE;
                len = STORAGE_ICS_USB_DRIVE.length();
            } else {
                return ret;
            }
            // Everything after the matched prefix, leading slash included, is appended unchanged.
            ret += path.substring(len);
        }
        return ret;
    }
}
