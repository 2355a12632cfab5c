/*
 * Wraps the media store's video table behind a process-wide singleton that builds selection
 * strings, runs queries through one ContentResolver, and returns cursors already moved to their
 * first row. List queries share a base filter that drops rows with a blank path and take their
 * order from a saved preference. They can pass through excludeDRMFiles, which rebuilds the cursor
 * in memory without protected files. Display helpers append a summary row holding a count once a
 * list reaches ten entries. Per-item lookups read one column from a content URI through fetchInt,
 * fetchLong or fetchString, which return -1 or null on any failure. createInstance must run before
 * getInstance returns a usable object.
 */
package com.sec.android.app.mv.player.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.type.VideoListType;
import com.sec.android.app.mv.player.util.Utils;
import com.sec.android.app.mv.player.util.VideoDRMUtil;

public class VideoDB {
    private static final String TAG = "VideoDB";
    public static final Uri EXTERNAL_MEDIA_DB_URI =
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri INTERNAL_MEDIA_DB_URI =
            MediaStore.Video.Media.INTERNAL_CONTENT_URI;
    /**
     * Value written into the first column of the extra summary row that getDisplayCursor and
     * getDisplayFolderCursor append after the real rows.
     */
    public static final String COLUMN_FLAG_COUNT = "-100";
    /**
     * Appended after a LIKE pattern so that '!' acts as the escape character, matching the escapes
     * that getQuerySafeString inserts before '!', '_' and '%'.
     */
    public static final String SEARCH_ESCAPE_STRING = " escape '!'";

    private static final String TITLE_ASCENDING_ORDER =
            " COLLATE LOCALIZED ASC";
    /**
     * Keeps only rows whose _data path is non-empty after trimming; every list query in this class
     * starts from this clause or the folder-view variant below.
     */
    private static final String DEFAULT_WHERE_CLAUSE =
            "length(trim(_data)) > 0";
    /**
     * The folder-view variant also drops every file whose path starts with the cache directory
     * named in the pattern.
     */
    private static final String DEFAULT_WHERE_CLAUSE_FOLDER_VIEW =
                DEFAULT_WHERE_CLAUSE + " AND _data not like '/storage/sdcard0/cloudagent/cache%'";
    /**
     * Set once by createInstance and never cleared; it stays null until that first call.
     */
    private static VideoDB mInstance = null;

    private Context mContext = null;
    private ContentResolver mResolver = null;
    /**
     * Row count at which the display helpers add the summary row; for example, 9 rows get nothing
     * added, while 10 rows become 11.
     */
    private static final int COUNT_DISPLAY_THRESHOLD = 10;

    /**
     * Private, so instances come only from createInstance; the resolver taken here is reused by
     * most of the queries below.
     */
    private VideoDB(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Synchronized so that two first calls still build a single object; later calls ignore their
     * context argument and return the existing instance.
     */
    public static synchronized VideoDB createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VideoDB(context);
        }
        return mInstance;
    }

    /**
     * Returns null until createInstance has run at least once.
     */
    public static synchronized VideoDB getInstance() {
        return mInstance;
    }

    /**
     * Maps the saved "sortorder" int to an ORDER BY fragment: 0 or any unknown value sorts by
     * title with localized collation, 1 by newest added, then modified, then taken, 2 by largest
     * size, 3 by MIME type. The "* 1" makes SQLite compare those columns as numbers even when a
     * value is stored as text.
     */
    public String getSortOrderString() {
        SharedPreference pref = SharedPreference.getInstance(mContext);
        int order = pref.loadIntKey("sortorder", 0);

        LogS.d(TAG, "getSortOrderString() order:" + order);

        String orderStr;
        switch (order) {
        case 0:
            orderStr = Video.Media.TITLE + TITLE_ASCENDING_ORDER;
            break;
        case 1:
            orderStr = "(" + Video.Media.DATE_ADDED + " * 1)" + " DESC, "
                       + "(" + Video.Media.DATE_MODIFIED + " * 1)" + " DESC, "
                       + "(" + Video.Media.DATE_TAKEN + " * 1)" + " DESC";
            break;
        case 2:
            orderStr = "(" + Video.Media.SIZE + " * 1)" + " DESC";
            break;
        case 3:
            orderStr = Video.Media.MIME_TYPE + " ASC";
            break;
        default:
            orderStr = Video.Media.TITLE + TITLE_ASCENDING_ORDER;
            break;
        }
        return orderStr;
    }

    /**
     * Each shorter overload passes listType -1, false for both the online and local flags, and a
     * null limit unless one is given.
     */
    public Cursor getVideoCursor(int bucketId, boolean all, boolean excludeDRM) {
        return getVideoCursor(bucketId, all, null, excludeDRM, -1, false, false, null);
    }

    public Cursor getVideoCursor(int bucketId, boolean all, String filter, boolean excludeDRM) {
        return getVideoCursor(bucketId, all, filter, excludeDRM, -1, false, false, null);
    }

    public Cursor getVideoCursor(int bucketId, boolean all, String filter, boolean excludeDRM, int listType) {
        return getVideoCursor(bucketId, all, filter, excludeDRM, listType, false, false, null);
    }

    /**
     * The limit text is appended directly to the sort order, so it must start with a space, as in
     * " limit 1".
     */
    public Cursor getVideoCursor(int bucketId, boolean all, String filter, boolean excludeDRM, String limit) {
        return getVideoCursor(bucketId, all, filter, excludeDRM, -1, false, false, limit);
    }

    public Cursor getVideoCursor(int bucketId, boolean all, String filter, boolean excludeDRM, int listType,
                                 boolean excludeOnlineFiles, boolean excludeLocalFiles) {
        return getVideoCursor(bucketId, all, filter, excludeDRM, listType,
                excludeOnlineFiles, excludeLocalFiles, null);
    }

    /*
     * Core query for the video list; the other overloads delegate here.
     */
    public Cursor getVideoCursor(int bucketId, boolean all, String filter, boolean excludeDRM, int listType,
                                 boolean excludeOnlineFiles, boolean excludeLocalFiles, String limit) {
        Cursor cursorVideo = null;

        StringBuilder sbWhereClause;
        Uri uri = EXTERNAL_MEDIA_DB_URI;
        String sortOrder = getSortOrderString();
        String[] columns = VideoListType.getDefaultVideoColumns();

        // Builds the WHERE text by appending AND terms to the folder-view base; for example,
        // bucket 42 with filter "a_b" adds " AND bucket_id=42 AND title like '%a!_b%' escape '!'".
        sbWhereClause = new StringBuilder(DEFAULT_WHERE_CLAUSE_FOLDER_VIEW);

        // When all is true, bucketId is ignored and every folder's videos are listed.
        if (!all)
            sbWhereClause.append(" AND " + Video.Media.BUCKET_ID + "=" + bucketId);
        if (filter != null && !filter.isEmpty())
            sbWhereClause.append(" AND " + Video.Media.TITLE + " like '%" + getQuerySafeString(filter) + "%'"
                    + SEARCH_ESCAPE_STRING);

        // No separate limit argument is passed to query, so the clause rides on the end of ORDER
        // BY, giving for example "title COLLATE LOCALIZED ASC limit 1".
        if (limit != null)
            sortOrder += limit;

        // Drops every path that starts with the primary external storage directory, leaving only
        // files stored elsewhere.
        if (excludeLocalFiles) {
            sbWhereClause.append(" AND _data NOT LIKE \"" +
                    Environment.getExternalStorageDirectory().toString() + "%\"");
        }
        // Only these two exception types are turned into a null result; any other exception from
        // the provider reaches the caller.
        try {

            cursorVideo = mResolver.query(uri, columns, sbWhereClause.toString(), null, sortOrder);

        } catch (SQLiteException e) {
            LogS.e(TAG, "getVideoCursor - SQLiteException :" + e);
            return null;
        } catch (UnsupportedOperationException e) {
            LogS.e(TAG, "getVideoCursor - UnsupportedOperationException :" + e);
            return null;
        }

        // excludeDRMFiles closes the cursor and returns null when it is empty or every row is
        // protected, so an empty result becomes null only when excludeDRM is set.
        if (excludeDRM)
            cursorVideo = excludeDRMFiles(cursorVideo);

        // A non-null cursor with no rows is still returned here, so callers must check getCount
        // rather than only null.
        if (cursorVideo == null) {
            return null;
        } else if (cursorVideo.getCount() <= 0) {
            LogS.e(TAG, "cursorVideo.getCount() <= 0");
        } else {
            cursorVideo.moveToFirst();
        }
        return cursorVideo;
    }

    /**
     * Reads the folder columns for every video in the folder view, sorted by folder name and then
     * bucket id so that rows from the same bucket sit together; returns null on a null cursor or a
     * caught provider error.
     */
    public Cursor getVideoCursorFolder() {
        String sortOrder = Video.Media.BUCKET_DISPLAY_NAME + TITLE_ASCENDING_ORDER + ", "
                           + Video.Media.BUCKET_ID + TITLE_ASCENDING_ORDER;
        Cursor cursorVideo = null;
        try {
            cursorVideo = mResolver.query(EXTERNAL_MEDIA_DB_URI, VideoListType.getFolderColumns(),
                                          DEFAULT_WHERE_CLAUSE_FOLDER_VIEW, null, sortOrder);
            if (cursorVideo == null) {
                return null;
            }
        } catch (SQLiteException e) {
            LogS.e(TAG, "getVideoCursorFolder - SQLiteException :" + e);
            return null;
        } catch (UnsupportedOperationException e) {
            LogS.e(TAG, "getVideoCursorFolder - UnsupportedOperationException :" + e);
            return null;
        }

        if (cursorVideo.getCount() <= 0) {
            LogS.e(TAG, "getVideoCursorFolder - cursorVideo.getCount() <= 0");
        } else {
            cursorVideo.moveToFirst();
        }
        return cursorVideo;
    }

    /**
     * Walks the folder cursor from its current position and asks for at most one video per row's
     * bucket, chaining the non-empty results so the output holds one video per visited folder row.
     * It returns null for a null or empty input, or when no bucket yields a video. The input must
     * already sit on a row, as getVideoCursorFolder leaves it.
     */
    public Cursor getVideoCursorFolderByBucketId(Cursor cursorFolder) {
        Cursor cursorToReturn = null;
        Cursor cursorTemp = null;
        int bucketID = -1;
        if (cursorFolder == null || cursorFolder.getCount() <= 0)
            return null;

        // Only the first video of each folder is needed
        String limit = " limit 1";

         do {
             String id = cursorFolder.getString(cursorFolder
                     .getColumnIndexOrThrow(Video.VideoColumns.BUCKET_ID));

            bucketID = Integer.valueOf(id);
            try {
                // With " limit 1", the current sort preference decides which video stands for the
                // folder; under order 0, that is the first title alphabetically.
                cursorTemp = getVideoCursor(bucketID, false, null, false, limit);
                if (cursorTemp != null) {
                    if (cursorTemp.getCount() > 0){
                        cursorTemp.moveToFirst();
                        if (cursorToReturn == null) {
                            cursorToReturn = cursorTemp;
                        } else {
                            // Each merge wraps the previous result, so closing the returned cursor
                            // also closes every per-folder cursor chained inside it.
                            cursorToReturn = new MergeCursor( new Cursor[] { cursorToReturn, cursorTemp });
                        }
                    }else {
                        // Empty per-folder cursors are not kept, so they are closed here.
                        cursorTemp.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (cursorFolder.moveToNext());

        return cursorToReturn;
    }

    /**
     * Prepares text for a single-quoted LIKE pattern that uses '!' as the escape character. '!' is
     * doubled first so that escapes added later are not escaped again; quotes are doubled for SQL;
     * '_' and '%' get a '!' prefix. For example, "50%_off's" becomes "50!%!_off''s". A null input
     * gives "_", which in a LIKE pattern matches any single character.
     */
    public static String getQuerySafeString(String rawStr) {
        String result = "_";

        if (rawStr == null)
            return result;
        rawStr = rawStr.replace("!", "!!");
        rawStr = rawStr.replace("'", "''");
        rawStr = rawStr.replace("_", "!_");
        result = rawStr.replace("%", "!%");

        return result;
    }

    /**
     * Scans every row and records the positions whose path VideoDRMUtil reports as -1, which this
     * class treats as unprotected. It then returns the original cursor if every row passes, null
     * if none pass, and otherwise a MatrixCursor copy of only the passing rows. The input is
     * always either returned or closed.
     */
    private Cursor excludeDRMFiles(Cursor cursorVideo) {
        if (cursorVideo == null) {
            return null;
        }

        if ((cursorVideo.getCount() < 1) || (cursorVideo.moveToFirst() == false)) {
            cursorVideo.close();
            return null;
        }
        MatrixCursor cursorToReturn;
        // Sized for the worst case and filled only up to indexCnt; for example, rows 0 to 4 with
        // rows 1 and 3 protected give [0, 2, 4] and indexCnt 3.
        int[] indexArray = new int[cursorVideo.getCount()];
        int indexCnt = 0;
        int index = 0;
        VideoDRMUtil drmUtil = VideoDRMUtil.createInstance(mContext.getApplicationContext());

        do {
            String path = cursorVideo.getString(cursorVideo
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

            if (drmUtil.isDrmFile(path) == -1) {
                indexArray[indexCnt++] = index;
            }
            index++;
        } while (cursorVideo.moveToNext());

        if (indexCnt == cursorVideo.getCount()) {
            cursorVideo.moveToFirst();
            return cursorVideo;
        } else if (indexCnt == 0) {
            cursorVideo.close();
            return null;
        } else {
            // MatrixCursor maps row values to columns by position, and the row below is built as
            // id, title, duration, path, resume position, played flag, so the default column list
            // must use that order. Values are stored as strings, and the copy keeps the original
            // row order.
            String[] arSelectClause = VideoListType.getDefaultVideoColumns();
            cursorToReturn = new MatrixCursor(arSelectClause);

            for (int i = 0; i < indexCnt; i++) {
                cursorVideo.moveToPosition(indexArray[i]);
                String id = cursorVideo.getString(cursorVideo
                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));

                String filename = cursorVideo.getString(cursorVideo
                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));

                String duration = cursorVideo.getString(cursorVideo
                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));

                String filepath = cursorVideo.getString(cursorVideo
                           .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

                int isPlayed = cursorVideo.getInt(cursorVideo
                           .getColumnIndexOrThrow("isPlayed"));

                long resumepos = cursorVideo.getLong(cursorVideo
                           .getColumnIndexOrThrow("resumePos"));

                String strResumepos = String.valueOf(resumepos);
                String strIsPlayed = String.valueOf(isPlayed);
                LogS.d(TAG, "isPlayed = " + strIsPlayed + ", resumePosition : " + strResumepos);

                cursorToReturn.addRow(new String[] {id, filename, duration, filepath, strResumepos,
                                                    strIsPlayed});
            }
            cursorVideo.close();
            LogS.d(TAG, "excludeDRMFiles. cursorToReturn count = " + cursorToReturn.getCount());
            cursorToReturn.moveToFirst();
            return cursorToReturn;
        }
    }

    /**
     * Count followed by a space and the localized item label; for example, 12 gives "12 " plus the
     * label text.
     */
    private String getRowItemCountString(int count) {
        return count + " " + mContext.getString(R.string.row_item_count);
    }

    /**
     * Folder counts are shown as the bare number, e.g. "15".
     */
    private String getRowFolderCountString(int count) {
        return "" + count;
    }

    /**
     * A null cursor, or one with fewer than ten rows, is returned unchanged, including an empty
     * one. At ten or more rows, a one-row MatrixCursor with the same columns is merged after it,
     * holding COLUMN_FLAG_COUNT in column 0, the count text in column 1 and null in the rest. The
     * cursor must therefore have at least two columns.
     */
    public Cursor getDisplayCursor(Cursor mCursor) {
        if (mCursor == null) {
            return null;
        } else if (mCursor.getCount() >= COUNT_DISPLAY_THRESHOLD) {
            mCursor.moveToLast();
            String[] addString = new String[mCursor.getColumnCount()];
            addString[0] = COLUMN_FLAG_COUNT;
            addString[1] = getRowItemCountString(mCursor.getCount());

            MatrixCursor temp = new MatrixCursor(mCursor.getColumnNames());
            temp.addRow(addString);

            mCursor = new MergeCursor(new Cursor[] {mCursor, temp});
        }
        return mCursor;
    }

    /**
     * Same scheme as getDisplayCursor, except that an empty cursor gives null and the count text
     * is the bare number; if building the extra row throws NumberFormatException, the input is
     * returned without it.
     */
    public Cursor getDisplayFolderCursor(Cursor fCursor) {
        Cursor retCursor = fCursor;
        if (fCursor == null || fCursor.getCount() <= 0)
            return null;

        if (fCursor.getCount() >= COUNT_DISPLAY_THRESHOLD) {
            fCursor.moveToLast();
            String[] addString = new String[fCursor.getColumnCount()];
            addString[0] = COLUMN_FLAG_COUNT;
            addString[1] = getRowFolderCountString(fCursor.getCount());

            try {
                MatrixCursor temp = new MatrixCursor(fCursor.getColumnNames());
                temp.addRow(addString);
                retCursor = new MergeCursor(new Cursor[] {fCursor, temp});
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return retCursor;
    }



    /**
     * Each getter reads one column of the row at the given URI through a fetch helper. A null URI,
     * a missing row or a thrown query gives -1 for numeric getters and null for string getters.
     * getSize and getFileSize read the same column.
     */
    public int getBucketID(Uri uri) {
        return fetchInt(uri, Video.VideoColumns.BUCKET_ID);
    }
    public long getSize(Uri uri) {
        return fetchLong(uri, Video.VideoColumns.SIZE);
    }
    public long getDateTaken(Uri uri) {
        return fetchLong(uri, Video.VideoColumns.DATE_MODIFIED);
    }
    public long getDurationTime(Uri uri) {
        return fetchLong(uri, Video.VideoColumns.DURATION);
    }
    public long getFileId(Uri uri) {
        return fetchLong(uri, Video.VideoColumns._ID);
    }
    public long getResumePosition(Uri uri) {
        return fetchLong(uri, "resumePos");
    }
    public String getFilePath(Uri uri) {
        return fetchString(uri, Video.VideoColumns.DATA);
    }
    public String getTitleName(Uri uri) {
        return fetchString(uri, Video.VideoColumns.TITLE);
    }
    public String getDisplayName(Uri uri) {
        return fetchString(uri, Video.VideoColumns.DISPLAY_NAME);
    }
    public String getMimeType(Uri uri) {
        return fetchString(uri, Video.VideoColumns.MIME_TYPE);
    }
    public String getResolution(Uri uri) {
        return fetchString(uri, Video.VideoColumns.RESOLUTION);
    }
    public String getFolderName(Uri uri) {
        return fetchString(uri, Video.VideoColumns.BUCKET_DISPLAY_NAME);
    }
    public long getFileSize(Uri uri) {
        return fetchLong(uri, Video.VideoColumns.SIZE);
    }


    /**
     * Returns the folder display name from the first row found with this bucket id, or null when
     * none is found or any exception is caught. The id is compared as a quoted string, and the
     * cursor is closed in every case.
     */
    public String getFolderNameByBucketID(int bucketid) {
        String ret          = null;
        Cursor mFolderCursor = null;
        String bucketName   = Video.Media.BUCKET_DISPLAY_NAME;
        String queryStrings = "";
        String[] projection = {bucketName};
        String sortOrder    = null;
        queryStrings = Video.Media.BUCKET_ID + " = '" + Integer.toString(bucketid) + "'";
        try {

            mFolderCursor = mResolver.query(EXTERNAL_MEDIA_DB_URI, projection, queryStrings, null,
                            sortOrder);

            if (mFolderCursor != null && mFolderCursor.getCount() > 0 && mFolderCursor.moveToFirst()) {
                ret = mFolderCursor.getString(0);
            }

        } catch (Exception e) {
            LogS.e(TAG, "getFileNameByBucketID() " + e.toString());
        } finally {
            if (mFolderCursor != null)
                mFolderCursor.close();
        }

        return ret;
    }



    /**
     * Returns the _data value of the first video row found in the bucket, which is one file's
     * path, or null when none is found or any exception is caught; the cursor is always closed.
     */
    public String getFolderPathByBucketID(int bucketid) {
        String ret = null;
        Cursor mFolderCursor = null;
        String bucketName = MediaStore.Video.Media.DATA;
        String queryStrings = "";
        String[] projection = {bucketName};
        String sortOrder = null;
        queryStrings = MediaStore.Video.Media.BUCKET_ID + " = '" + Integer.toString(bucketid) + "'";
        try {

            mFolderCursor = mResolver.query(EXTERNAL_MEDIA_DB_URI, projection, queryStrings, null,
                            sortOrder);

            if (mFolderCursor != null && mFolderCursor.getCount() > 0 && mFolderCursor.moveToFirst()) {
                ret = mFolderCursor.getString(0);
            }

        } catch (Exception e) {
            LogS.e(TAG, "getFileNameByBucketID() " + e.toString());
        } finally {
            if (mFolderCursor != null)
                mFolderCursor.close();
        }

        return ret;
    }


    /**
     * True when at least one external video carries this bucket id; -1 gives false without
     * querying. Exceptions from query are not caught here.
     */
    public boolean isMediaFolder(int bucketID) {
        boolean ret = false;
        if (bucketID != -1) {
            Cursor mCursor = mResolver.query(EXTERNAL_MEDIA_DB_URI, null,
                                             MediaStore.Video.VideoColumns.BUCKET_ID + "=" + bucketID, null, null);
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    ret = true;
                }
                mCursor.close();
                mCursor = null;
            }
        }
        return ret;
    }

    /**
     * Matches the path exactly through a bound argument and returns that row's bucket id, or -1
     * when no row matches. Query exceptions propagate, but the finally block still closes the
     * cursor.
     */
    public int getBucketIdbyPath(final String path) {
        String sBucketId     = "";
        int bucketId         = -1;
        Cursor cursor        = null;
        StringBuilder whereClause = new StringBuilder();
        String[] columns = {MediaStore.Video.VideoColumns.BUCKET_ID};

        whereClause.append(MediaStore.Video.VideoColumns.DATA + " = ?");
        String[] selectionArg = {path};

        try {
            cursor = mResolver.query(EXTERNAL_MEDIA_DB_URI, columns, whereClause.toString(),
                                     selectionArg, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                sBucketId = cursor.getString(0);
                bucketId = Integer.valueOf(sBucketId);
            } else {
                bucketId = -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bucketId;
    }


    /**
     * Looks in the external table first and then the internal one, and appends the found id to
     * that table's URI; for example, id 57 found externally gives the external content URI ending
     * in "/57". It returns null for an empty path or when neither table matches.
     */
    public Uri getUriByPath(String videoPath) {
        Uri ret = null;
        long fileId = -1;

        if (videoPath == null || videoPath.equals("")) {
            return null;
        }

        // fileId starts at -1, so this external lookup runs on every non-empty path.
        if (fileId == -1) {
            fileId = getFileIdByPath(videoPath, EXTERNAL_MEDIA_DB_URI);

            ret = ContentUris.withAppendedId(EXTERNAL_MEDIA_DB_URI, fileId);
        }

        if (fileId == -1) {
            fileId = getFileIdByPath(videoPath, INTERNAL_MEDIA_DB_URI);

            ret = ContentUris.withAppendedId(INTERNAL_MEDIA_DB_URI, fileId);
        }

        if (fileId == -1) {
            ret = null;
        }

        return ret;
    }

    /**
     * Same external-then-internal order as getUriByPath, returning the raw id, or -1 when the path
     * is empty or not found.
     */
    public long getFileIdByPath(String videoPath) {
        long fileId = -1;

        if (videoPath == null || videoPath.equals("")) {
            return fileId;
        }

        fileId = getFileIdByPath(videoPath, EXTERNAL_MEDIA_DB_URI);

        if (fileId == -1) {
            fileId = getFileIdByPath(videoPath, INTERNAL_MEDIA_DB_URI);
        }

        return fileId;
    }

    /**
     * Writes resumePos to the rows the URI addresses, with no extra selection, and returns how
     * many rows changed; any exception is logged and gives 0.
     */
    public int setResumePosition(Uri uri, long pos) {
        LogS.d(TAG, "setResumePosition() - pos : " + pos);
        int returnValue = 0;
        ContentValues values = new ContentValues();
        values.put("resumePos", Long.valueOf(pos));

        try {
            returnValue = mResolver.update(uri, values, null, null);
        } catch (Exception e) {
            LogS.e(TAG, "setResumePosition - Exception occured:" + e.toString());
        }

        return returnValue;
    }

    /**
     * Same update pattern as setResumePosition, but it writes the standard duration column.
     */
    public int setContentDuration(Uri uri, long pos) {
        LogS.d(TAG, "setContentDuration() - pos : " + pos);
        int returnValue = 0;
        ContentValues values = new ContentValues();
        values.put(Video.VideoColumns.DURATION, Long.valueOf(pos));

        try {
            returnValue = mResolver.update(uri, values, null, null);
        } catch (Exception e) {
            LogS.e(TAG, "setResumePosition - Exception occured:" + e.toString());
        }

        return returnValue;
    }

    /**
     * Sets isPlayed to 1 for the rows the URI addresses; the update count is only logged, and
     * exceptions are swallowed.
     */
    public void updatePlayedState(Uri uri) {
        int ret = 0;
        ContentValues values = new ContentValues();
        values.put("isPlayed", 1);

        uri = Uri.parse(uri.toString().replaceFirst("ss", ""));

        try {
            ret = mResolver.update(uri, values, null, null);
        } catch (Exception e) {
            LogS.e(TAG, "updatePlayedState - Exception occured:" + e.toString());
        }
        LogS.d(TAG, "updatePlayedState. return = " + ret + ", uri : " + uri);

    }

    /**
     * Reads the title column, not the display name, from the first row at the URI; it returns null
     * when there is no row or any exception is caught.
     */
    public String getFileNameByUri(Uri uri) {
        String[] projections = {MediaStore.Video.VideoColumns.TITLE};
        Cursor c = null;
        String fileName = null;

        try {
            c = mContext.getContentResolver().query(uri, projections, null, null, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                fileName = c.getString(0);
            } else {
                fileName = null;
            }
        } catch (Exception e) {
            LogS.e(TAG, "getFilePathbyId() " + e.toString());
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return fileName;
    }

    /**
     * Matches rows whose _data contains the given text anywhere, bound as an argument, and returns
     * the _id of the first row the provider returns, or -1. Only SecurityException is caught; the
     * cursor is closed in every case.
     */
    public long getFileIdByPath(String filePath, Uri media_db_uri) {
        long fileID      = -1;
        Cursor cursor       = null;
        StringBuilder whereClause = new StringBuilder();
        String[] columns = {MediaStore.Video.VideoColumns._ID};

        // The pattern is concatenated inside SQL, so "/a/b.mp4" also matches a stored path such as
        // "/x/a/b.mp4".
        whereClause.append(MediaStore.Video.VideoColumns.DATA + " LIKE '%' || ? || '%'");

        String[] selectionArg = {filePath};

        try {
            cursor = mResolver.query(media_db_uri, columns, whereClause.toString(), selectionArg,
                                     null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                fileID = cursor.getLong(0);
            }
        } catch (SecurityException e) {
            LogS.e(TAG, "getFileIdByPath() uri:" + media_db_uri + " e : "
                         + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileID;
    }

    /**
     * Queries the URI with a one-column projection and no selection, so an item URI reads that
     * single item. It returns the first row's value, or -1 for a null URI, no row or any caught
     * exception, and the finally block closes the cursor even on the early return.
     */
    private int fetchInt(Uri contentUri, String columnName) {
        if (contentUri == null) {
            return -1;
        }

        Cursor c = null;

        String[] columns = {columnName};

        try {

            c = mResolver.query(contentUri, columns, null, null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                return c.getInt(0);
            }

        } catch (Exception e) {
            LogS.e(TAG, "returnLong() uri:" + contentUri + " column:" + columnName
                         + " e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return -1;
    }

    /**
     * Same flow as fetchInt, but reads the column as a long, with -1 again meaning no value.
     */
    private long fetchLong(Uri contentUri, String columnName) {
        if (contentUri == null) {
            return -1;
        }

        Cursor c = null;

        String[] columns = {columnName};

        try {

            c = mResolver.query(contentUri, columns, null, null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                return c.getLong(0);
            }

        } catch (Exception e) {
            LogS.e(TAG, "returnLong() uri:" + contentUri + " column:" + columnName
                         + " e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return -1;
    }

    /**
     * Same flow as fetchInt, but it is public and returns the column as text, or null when no
     * value is found.
     */
    public String fetchString(Uri contentUri, String columnName) {
        if (contentUri == null) {
            return null;
        }

        Cursor c = null;

        String[] columns = {columnName};

        try {

            c = mResolver.query(contentUri, columns, null, null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                return c.getString(0);
            }

        } catch (Exception e) {
            LogS.e(TAG, "returnString() uri:" + contentUri + " column:" + columnName
                         + " e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Lists every external video with a non-blank path, without the folder-view exclusion, sorted
     * by title, then removes protected files. A SecurityException leaves the cursor null, so the
     * result is null; other provider exceptions propagate.
     */
    public Cursor getVideoCursorALL() {
        Cursor cursorVideo = null;

        try {
            cursorVideo = mContext.getContentResolver().query(
                    EXTERNAL_MEDIA_DB_URI,
                    VideoListType.getDefaultVideoColumns(),
                    DEFAULT_WHERE_CLAUSE,
                    null, Video.Media.TITLE + TITLE_ASCENDING_ORDER);
        } catch (SecurityException e) {
            Utils.log("getVideoCursor - SecurityException :" + e);
        }

        return excludeDRMFiles(cursorVideo);
    }

    /**
     * For playlist ids 3 and 7, the clause becomes "(base) and (_id <> 3 and _id <> 7 and 1<>2 )".
     * The always-true tail closes the last "and", and an empty playlist therefore lists every
     * video.
     */
    public Cursor getVideoCursorExcept(PlaylistUtils pl) {
        LogS.v(TAG, "getVideoCursorExcept E");
        int numbList = pl.size();
        Cursor cursorVideo = null;
        StringBuffer whereClause = new StringBuffer();

        whereClause.append("(" + DEFAULT_WHERE_CLAUSE + ") and (");
        for (int i = 0; i < numbList; i++) {
            whereClause.append(Video.Media._ID + " <> " + pl.getVideoID(i) + " and ");
        }
        whereClause.append("1<>2 )");

        LogS.v(TAG, "getVideoCursorExcept. where : " + whereClause.toString());

        try {

            cursorVideo = mContext.getContentResolver().query(EXTERNAL_MEDIA_DB_URI,
                    VideoListType.getDefaultVideoColumns(),
                    whereClause.toString(), null, Video.Media.TITLE + TITLE_ASCENDING_ORDER);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return excludeDRMFiles(cursorVideo);
    }

    /**
     * For ids 3 and 7, the clause becomes "(base) and (_id == 3 or _id == 7 or 1 == 2 )", so an
     * empty playlist matches no rows and the result is null.
     */
    public Cursor getVideoCursorIncludes(PlaylistUtils pl) {
        LogS.v(TAG, "getVideoCursorIncludes E");
        int numbList = pl.size();
        Cursor cursorVideo = null;
        StringBuffer whereClause = new StringBuffer();

        whereClause.append("(" + DEFAULT_WHERE_CLAUSE + ") and (");
        for (int i = 0; i < numbList; i++) {
            whereClause.append(Video.Media._ID + " == " + pl.getVideoID(i) + " or ");
        }
        // Always-false term closes the trailing "or"
        whereClause.append("1 == 2 )");

        LogS.v(TAG, "getVideoCursorIncludes. where : " + whereClause.toString());

        try {

            cursorVideo = mContext.getContentResolver().query(EXTERNAL_MEDIA_DB_URI,
                    VideoListType.getDefaultVideoColumns(),
                    whereClause.toString(), null, Video.Media.TITLE + TITLE_ASCENDING_ORDER);

        } catch (Exception e) {
            e.printStackTrace();
        }

        cursorVideo = excludeDRMFiles(cursorVideo);

        // When no rows come back for a non-empty playlist, or fewer rows than playlist entries,
        // the playlist is told to drop ids that no longer exist. Rows removed by excludeDRMFiles
        // also count toward that shortfall.
        if ((cursorVideo == null && pl.size() > 0)
                || (cursorVideo != null && cursorVideo.moveToFirst()
                        && pl.size() > cursorVideo.getCount())) {
            pl.removeDeletedIdsFromPlayList(mContext);
        }

        return cursorVideo;
    }
}
