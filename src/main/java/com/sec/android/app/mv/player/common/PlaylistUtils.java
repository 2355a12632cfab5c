package com.sec.android.app.mv.player.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.type.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The share playlist, one per process: the videos the server plays in turn, and the index of the
 * one playing (-1 when none is). Row positions of the playlist views are indexes of getList().
 */
public class PlaylistUtils {
    private static final String TAG = "PlaylistUtils";

    private static PlaylistUtils mUniqueInstance = new PlaylistUtils();

    private final ArrayList<PlaylistItem> mList = new ArrayList<PlaylistItem>();
    private int mCurPlayingIndex = -1;

    public static PlaylistUtils getInstance() {
        return mUniqueInstance;
    }

    /**
     * The live list, not a copy: adapters show it directly.
     */
    public ArrayList<PlaylistItem> getList() {
        return mList;
    }

    public int size() {
        return mList.size();
    }

    public void clear() {
        mList.clear();
        mCurPlayingIndex = -1;
    }

    public void print() {
        LogS.d(TAG, "print() size : " + mList.size() + ", playing index : " + mCurPlayingIndex);
        for (int i = 0; i < mList.size(); i++) {
            PlaylistItem item = mList.get(i);
            LogS.d(TAG, "[" + i + "] id : " + item.getVideoID() + ", title : " + item.getTitle()
                    + ", resumePos : " + item.getResumePos());
        }
    }

    /**
     * Type 0 is the picker: the chosen videos become the whole playlist. Other types (2, add to
     * playlist) append them. Videos already in the playlist are skipped.
     */
    public void add(ArrayList<PlaylistItem> items, int type) {
        if (type == 0) {
            clear();
        }

        for (PlaylistItem item : items) {
            if (getIndexOf(item.getVideoID()) == -1) {
                mList.add(item);
            }
        }
    }

    /**
     * Removes the rows at the given positions, from the highest down so lower positions stay
     * valid. The playing index drops by the number of removed rows above it in the list (lower
     * positions), so it keeps pointing at the same video; if that video itself was removed, it
     * points at the one that followed it.
     */
    public void remove(ArrayList<Integer> positions) {
        ArrayList<Integer> sorted = new ArrayList<Integer>(positions);
        Collections.sort(sorted);

        int removedBelow = 0;
        int last = -1;
        for (int i = sorted.size() - 1; i >= 0; i--) {
            int pos = sorted.get(i);
            if (pos < 0 || pos >= mList.size() || pos == last) {
                continue;
            }
            mList.remove(pos);
            last = pos;
            if (pos < mCurPlayingIndex) {
                removedBelow++;
            }
        }
        mCurPlayingIndex -= removedBelow;
    }

    /**
     * -1 when the index is out of range.
     */
    public long getVideoID(int index) {
        if (index < 0 || index >= mList.size()) {
            return -1;
        }
        return mList.get(index).getVideoID();
    }

    /**
     * 0 when the index is out of range.
     */
    public int getResumePos(int index) {
        if (index < 0 || index >= mList.size()) {
            return 0;
        }
        return mList.get(index).getResumePos();
    }

    /**
     * Sets the resume position of the playing video; nothing when none is playing.
     */
    public void setResumePos(long pos) {
        if (mCurPlayingIndex >= 0 && mCurPlayingIndex < mList.size()) {
            mList.get(mCurPlayingIndex).setResumePos((int) pos);
        }
    }

    /**
     * -1 when the video is not in the playlist.
     */
    public int getIndexOf(long id) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getVideoID() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getCurPlayingIndex() {
        return mCurPlayingIndex;
    }

    public void setCurPlayingIndex(int index) {
        mCurPlayingIndex = index;
    }

    /**
     * Drops the videos the media store no longer has, with the playing index kept as remove()
     * keeps it. A video whose row can't be read (no storage permission yet) is kept.
     */
    public void removeDeletedIdsFromPlayList(Context context) {
        ArrayList<Integer> deleted = new ArrayList<Integer>();

        for (int i = 0; i < mList.size(); i++) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mList.get(i).getVideoID()),
                        new String[] { MediaStore.Video.Media._ID }, null, null, null);
                if (c != null && c.getCount() == 0) {
                    deleted.add(i);
                }
            } catch (SecurityException e) {
                LogS.e(TAG, "removeDeletedIdsFromPlayList() : " + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        if (!deleted.isEmpty()) {
            LogS.d(TAG, "removeDeletedIdsFromPlayList() : removed " + deleted.size());
            remove(deleted);
        }
    }
}
