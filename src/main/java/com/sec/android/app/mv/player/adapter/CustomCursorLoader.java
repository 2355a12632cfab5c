package com.sec.android.app.mv.player.adapter;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.type.VideoListType;

/**
 * Loads the video list of a playlist screen: type 0 all videos, type 2 those not in the playlist,
 * types 1 and 3 those in it. It reloads when the media store changes and closes the cursors it
 * replaces.
 */
public class CustomCursorLoader extends AsyncTaskLoader<Cursor> {
    private static final String TAG = CustomCursorLoader.class.getSimpleName();
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private int mListType;
    private PlaylistUtils mPlaylist;
    private Cursor mCursor;

    public CustomCursorLoader(Context context, int listType, PlaylistUtils playlist) {
        super(context);
        mListType = listType;
        mPlaylist = playlist;
    }

    @Override
    public Cursor loadInBackground() {
        LogS.d(TAG, "loadInBackground() type:" + mListType);
        VideoDB videoDB = VideoDB.createInstance(getContext());
        Cursor cursor;
        if (mListType == 0) {
            cursor = videoDB.getVideoCursorALL();
        } else if (mListType == 2) {
            cursor = videoDB.getVideoCursorExcept(mPlaylist);
        } else {
            cursor = videoDB.getVideoCursorIncludes(mPlaylist);
        }
        // VideoDB gives null for an empty list; an empty cursor still watches for new videos.
        if (cursor == null) {
            cursor = new MatrixCursor(VideoListType.getDefaultVideoColumns());
        }
        // Fills the cursor window here, off the UI thread.
        cursor.getCount();
        cursor.setNotificationUri(getContext().getContentResolver(), VideoDB.EXTERNAL_MEDIA_DB_URI);
        cursor.registerContentObserver(mObserver);
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
