package com.sec.android.app.mv.player.common;

import android.Manifest;

public class Permissions {

    /**
     * The runtime permissions each part of the player needs: reading the phone's videos and the
     * phone state (calls pause playback). A client also writes the subtitle files the server sends.
     */
    public static class Group {
        public static final String[] PLAYER_REQUIRED_PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };

        public static final String[] PLAYER_CLIENT_REQUIRED_PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };

        public static final String[] SERVER_PERMISSION_GROUP = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
    }
}
