/*
 * Int codes 0 to 3 for the picker, playlist, add and delete list modes.
 */
package com.sec.android.app.mv.player.type;

public class PlaylistType {

    public static final int PICKER = 0;

    public static final int PLAYLIST = 1;

    public static final int ADD = 2;

    public static final int DEL = 3;

}
