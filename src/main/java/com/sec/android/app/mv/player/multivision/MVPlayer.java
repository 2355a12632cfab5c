/*
 * Holds the shared vocabulary for multivision playback: numeric command codes, player-state
 * values, audio-channel selectors, and a table that maps each command code to a printable name.
 * Subclasses inherit an id and a communicator, and can override the finished callback.
 */
package com.sec.android.app.mv.player.multivision;

public abstract class MVPlayer {
    /**
     * These two codes lie far outside the command range 0 to 35, so they can't be mistaken for a
     * command.
     */
    public static final int MSG_SHARED_DEVICE_EXIT = 3000;
    public static final int MSG_MAXIMUM_DEVICE_CONNECTED = 3001;

    /**
     * Audio channel selectors: the whole mix, or only the left or right channel.
     */
    public static final int NORMAL_AUDIO = 0;
    public static final int LEFT_AUDIO = 1;
    public static final int RIGHT_AUDIO = 2;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * Command codes start at 0 and double as indexes into MVPlayerLog; for example,
     * MVPlayerLog[SEEK] is "SEEK".
     */
    public static final int PLAY = 0;
    public static final int PAUSE = 1;
    public static final int STOP = 2;
    public static final int RESUME = 3;
    public static final int SEEK = 4;
    public static final int SET_PLAY_POSITION = 5;
    public static final int GET_PLAY_POSITION = 6;
    public static final int GET_PLAYER_STATE = 7;
    public static final int SEND_MASTER_CLOCK = 8;
    public static final int SEND_PLAYER_STATE = 9;
    public static final int SET_SERVER_INITIAL_INFO = 10;
    public static final int SET_MULTIVISION_SIZE = 11;
    public static final int SET_SINGLEVISION_SIZE = 12;
    public static final int SEND_CLIENT_DISCONNECT = 13;
    public static final int RESPONSE = 14;
    public static final int JOIN_MV_GROUP = 15;
    public static final int EXIT_MV_GROUP = 16;
    public static final int SEND_CLIENT_MVREQ = 17;
    public static final int SEND_CONTENT_URL = 18;
    public static final int FINISHED = 19;
    public static final int SET_DATA_SOURCE = 20;
    public static final int SEND_DEVICE_INFO = 21;
    public static final int SEND_CLIENT_INITIAL_INFO = 22;
    public static final int HIDE = 23;
    public static final int SHOW = 24;
    public static final int SET_AUDIO_CHANNEL = 25;
    public static final int SET_VOLUME_MUTE = 26;
    public static final int SET_VOLUME_ON = 27;
    public static final int SEND_VOLUME_VALUE = 28;
    public static final int GET_VOLUME_VALUE = 29;

    /**
     * Code 30 has no constant. The table holds the text "30" at that index so that the later names
     * stay aligned with their codes.
     */
    public static final int SEND_KEEP_ALIVE = 31;
    public static final int SEND_MULTIVISION_DEVICE_DISCONNECTED = 32;

    public static final int UPDATE_VOLUME_BY_ID = 33;
    public static final int PAUSE_SERVER = 34;
    public static final int PLAY_SERVER = 35;

    // For Player State
    public static final int ERRORMSG = -1;
    /**
     * The state values run from 0 to 10, apart from ERRORMSG at -1. These values are separate from
     * the command codes even where the numbers coincide.
     */
    public static final int UNKNOWN = 0;
    public static final int IDLE = 1;
    public static final int PREPARED = 2;
    public static final int PLAYED = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;
    public static final int RESUMED = 6;
    public static final int READY = 7;
    public static final int BUFFERING = 8;
    public static final int COMPLETE = 9;
    public static final int ERROR = 10;

    /**
     * Has 36 entries, indexes 0 to 35, so it covers every command code up to PLAY_SERVER. It does
     * not cover the 3000-range message codes or the state values.
     */
    public static final String[] MVPlayerLog = {
            "PLAY", "PAUSE", "STOP", "RESUME", "SEEK", "SET_PLAY_POSITION",
            "GET_PLAY_POSITION", "GET_PLAYER_STATE", "SEND_MASTER_CLOCK", "SEND_PLAYER_STATE",
            "SET_SERVER_INITIAL_INFO", "SET_MULTIVISION_SIZE", "SET_SINGLEVISION_SIZE",
            "SEND_CLIENT_DISCONNECT", "RESPONSE", "JOIN_MV_GROUP", "EXIT_MV_GROUP",
            "SEND_CLIENT_MVREQ", "SEND_CONTENT_URL", "FINISHED", "SET_DATA_SOURCE",
            "SEND_DEVICE_INFO", "SEND_CLIENT_INITIAL_INFO", "HIDE", "SHOW", "SET_AUDIO_CHANNEL",
            "SET_VOLUME_MUTE", "SET_VOLUME_ON", "SEND_VOLUME_VALUE", "GET_VOLUME_VALUE", "30", "SEND_KEEP_ALIVE",
            "SEND_MULTIVISION_DEVICE_DISCONNECTED", "UPDATE_VOLUME_BY_ID", "PAUSE_SERVER", "PLAY_SERVER",
    };

    /**
     * Starts at -1 and stays there until a subclass assigns an id.
     */
    protected int mID = -1;
    protected MVCommunicator mCommunicator = null;

    /**
     * Does nothing here; subclasses can override it to react to the given message code.
     */
    public void finished(int msg) {
    }
}
