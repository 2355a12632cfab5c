/*
 * Pairs a playlist item with an int position; both are fixed at construction and returned
 * unchanged by the getters.
 */
package com.sec.android.app.mv.player.type;

public class PlaylistSelectedItem {
    private int mPos;
    private PlaylistItem mItem;


    public PlaylistSelectedItem(int pos , PlaylistItem item) {
        mPos = pos;
        mItem = item;
    }

    public PlaylistItem getItem() {
        return mItem;
    }

    public int getPos() {
        return mPos;
    }

}
