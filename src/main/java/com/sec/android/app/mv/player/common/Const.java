package com.sec.android.app.mv.player.common;

public class Const {

    /**
     * The role of this device in a share: UNDEFINED until SUtils.setShareVideoData picks one.
     */
    public enum Type {
        UNDEFINED, SERVER, CLIENT
    }
}
