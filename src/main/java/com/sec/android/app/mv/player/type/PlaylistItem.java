/*
 * Holds one playlist video's ID, title, duration, file path, played flag and resume position. Only
 * the resume position can change after construction, through setResumePos.
 */
package com.sec.android.app.mv.player.type;

public class PlaylistItem {
    private long mId;
    private String mTitle;
    private long mDuration;
    private String mPath;
    private int mIsPlayed;
    private int mResumePos;

    /**
     * Values are stored as given with no checks, so a null title or path reaches the getters
     * unchanged.
     */
    public PlaylistItem(long vId, String title, long duration, String path, int isPlayed, int rPos) {
        mId = vId;
        mTitle = title;
        mDuration = duration;
        mPath = path;
        mIsPlayed = isPlayed;
        mResumePos = rPos;
    }

    public long getVideoID() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getPath() {
        return mPath;
    }

    public int getIsPlayed() {
        return mIsPlayed;
    }

    public int getResumePos() {
        return mResumePos;
    }

    public void setResumePos(int resumePos) {
        mResumePos = resumePos;
    }
}
