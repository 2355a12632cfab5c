/*
 * Collects the intent action names, extra keys and package-name strings the player uses to send,
 * receive and tag intents, so that senders and receivers share one spelling. Fields without final
 * are not compile-time constants: they are read at run time, and any class can reassign them.
 */
package com.sec.android.app.mv.player.common.feature;

public class Vintent {
    public static final String ACTION_HDMI_PLUG   = "android.intent.action.HDMI_PLUGGED";
    public static final String ACTION_LINE_OUT    = "android.intent.action.USB_ANLG_HEADSET_PLUG";
    public static final String ACTION_CLEAR_COVER_OPEN = "com.samsung.cover.OPEN";
    public static final String ACTION_MULTIWINDOW = "com.sec.android.action.NOTIFY_SPLIT_WINDOWS";
    public static final String ACTION_GLANCEVIEW_EVENT_INFO = "com.android.internal.policy.impl.sec.glanceview.eventinfo";
    
    public static String ACTION_PLAY_BY_SPEN          = "com.sec.android.app.mv.player.VIDEOPLAYER_PLAY";
    public static String ACTION_PAUSE_BY_SPEN         = "com.sec.android.app.mv.player.VIDEOPLAYER_PAUSE";

    public static String FROM_SETUP_WIZARD            = "from-sw";
    public static String FROM_GALLERY                 = "from_gallery_to_videoplayer";

    public static final String ACTION_VIDEOPLAYER_AUTO_OFF_COMPLETE = "android.intent.action.VIDEOPLAYER_AUTO_OFF_COMPLETE";

    public static final String ACTIVITY_SAMSUNG_APPS                = "com.sec.android.app.samsungapps";
    /**
     * A web location kept beside the package name above; nothing in this class opens it.
     */
    public static final String ACTIVITY_SAMSUNG_APPS_DOWNLOAD_LINK  = "http://apps.samsung.com/mw/apps311.as";

    public static final String ACTION_MV_PLAYLIST_SHOW_INFO   = "android.intent.action.START_VIDEO_FROM_MV_PLAYLIST_SHOW_INFO";
    public static final String ACTION_MV_PLAYLIST_URI_UPDATE  = "android.intent.action.START_VIDEO_FROM_MV_PLAYLIST";
    
    /**
     * Renaming these constants only changes Java references. The string values are what receivers
     * compare, so change those with care.
     */
    public static final String MV_PALYLIST_UPDATE_URI = "mv_update_uri";
    public static final String MV_PALYLIST_CALL_PLAYER = "mv_call_player";
    public static final String MV_PLAYLIST_ENTER = "mv_enter_list";
    public static final String MV_PLAYLIST_EXIT = "mv_exit_list";

    public static String FROM_WIDGET                  = "isFromWidget";

    public static final String ACTION_CRITICAL_LOW_BATT   = "mvplayer.critical.low.batt";

    public static String FROM_ASP_SOURCE_DEVICE            = "sourceDeviceTypeFromASP";
    /**
     * Two related strings; the second extends the first with a suffix.
     */
    public static final String INTENT_STOP_APP_IN_APP = "intent.stop.app-in-app";
    public static final String INTENT_STOP_APP_IN_APP_SEND_APP = "intent.stop.app-in-app.send_app";
}
