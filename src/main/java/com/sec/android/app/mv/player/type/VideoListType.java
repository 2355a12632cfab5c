/*
 * Holds int codes for list modes, list attributes and sort orders, plus projection arrays for
 * MediaStore video queries. getDefaultVideoColumns selects per-video fields plus two extra columns
 * for resume position and played flag, and getFolderColumns selects one row per folder.
 */
package com.sec.android.app.mv.player.type;

import android.provider.MediaStore;

public class VideoListType {

    public static final int SHAREVIDEO_LIST_TYPE_PICKER = 0;

    public static final int SHAREVIDEO_LIST_TYPE_PLAYLIST = 1;

    public static final int SHAREVIDEO_LIST_TYPE_ADD_LIST = 2;

    public static final int SHAREVIDEO_LIST_TYPE_REMOVE_LIST = 3;

    public static final int SHAREVIDEO_LIST_ATTR_NORMAL = 0;

    public static final int SHAREVIDEO_LIST_ATTR_PLAYERLIST = 1;

    public static final int SORTBY_NAME = 0;

    public static final int SORTBY_DATE = 1;

    public static final int SORTBY_SIZE = 2;

    public static final int SORTBY_TYPE = 3;

    public static final String VIDEO_DB_COLUMN_RESUME_POS = "resumePos";

    public static final String VIDEO_DB_COLUMN_ISPLAYED = "isPlayed";

    /**
     * Builds a new array on each call, so a caller may change the result without affecting later
     * calls. Cursor column indexes follow this order: ID 0, title 1, duration 2, file path 3,
     * resumePos 4, isPlayed 5.
     */
    public static String[] getDefaultVideoColumns() {
        String[] returnValue = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATA,
                VIDEO_DB_COLUMN_RESUME_POS, VIDEO_DB_COLUMN_ISPLAYED};
        return returnValue;
    }

    public static String[] getFolderColumns() {
        // "distinct" before the bucket ID collapses all videos in one folder into a single row,
        // and "1 as _id" supplies an _id column whose value is 1 on every row.
        String[] returnValue = {"distinct " + MediaStore.Video.VideoColumns.BUCKET_ID,
                "1 as " + MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME };
        return returnValue;
    }

}
