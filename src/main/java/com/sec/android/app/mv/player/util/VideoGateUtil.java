package com.sec.android.app.mv.player.util;

/**
 * Process-wide static GATE settings: off by default, with trace tag "GATE". Every caller sees the
 * last value set.
 */
public class VideoGateUtil {
    
    private static boolean mGateEnabled = false;

    private static String mGateTraceTag = "GATE";

    private static boolean mGateLcdtextEnabled = false;

    /**
     * Set GATE enabled mode
     * 
     * @param gateEnabled
     *            enabled value.
     */
    public static void setGateEnabled(boolean gateEnabled) {
        mGateEnabled = gateEnabled;
    }

    /**
     * Set the tag value for GATE tracking.
     * 
     * @param tag
     *            value to set
     */
    public static void setGateTraceTag (String tag) {
        mGateTraceTag = tag;
    }

    /**
     * Set GATE LCDtext mode
     * 
     * @param gateLcdtextEnabled
     *            enabled value.
     */
    public static void setGateLcdtextEnabled(boolean gateLcdtextEnabled) {
        mGateLcdtextEnabled = gateLcdtextEnabled;
    }

    /**
     * get GATE enabled mode
     * 
    * @return enabled value
     */
    public static boolean getGateEnabled() {
        return mGateEnabled;
    }

    /**
     * GET GATE Trace tag 
     * 
     * @return TraceTag as string value
     */
    public static String getGateTraceTag() {
        return mGateTraceTag; 
    }

    /**
     * get GATE  LCD text enabled mode
     * 
         * @return enabled value
     */
    public static boolean getGateLcdtextEnabled() {
        return mGateLcdtextEnabled;
    }

}
