/*
 * Turns each row of a video cursor into a PlaylistItem and binds it to a list row. Title, resume
 * progress, duration, footer and thumbnail are drawn by a PlaylistArrayAdapter that holds an empty
 * list and is used only for its drawing methods. The checkbox and the last-played mark are drawn
 * here. A row counts as selected when its cursor position appears in the PlaylistView's selected
 * list.
 */
package com.sec.android.app.mv.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.playlist.PlaylistView;
import com.sec.android.app.mv.player.type.PlaylistItem;
import com.sec.android.app.mv.player.type.PlaylistSelectedItem;
import com.sec.android.app.mv.player.type.VideoListType;

import java.util.ArrayList;

/**
 * Binds the rows of the cursor-backed playlist screens (VideoDB's video cursors) the way
 * PlaylistArrayAdapter binds the playlist. Each row's tag is its PlaylistItem.
 */
public class PlaylistCursorAdapter extends CursorAdapter {
    /**
     * Layout resource inflated for every new row view.
     */
    private int mLayout;
    /**
     * Type 1 hides the row checkboxes; every other type shows them.
     */
    private int mPlaylistType;
    private PlaylistView mPlaylistView;
    // Binds the title, resume bar, times, footer and thumbnail as the playlist's rows are bound.
    private PlaylistArrayAdapter mRows;

    /**
     * Flags 0 turns off automatic requery and content observing in CursorAdapter, so a new cursor
     * must be swapped in to refresh the rows.
     */
    public PlaylistCursorAdapter(Context context, int layout, Cursor c, int type, PlaylistView pl) {
        super(context, c, 0);
        mLayout = layout;
        mPlaylistType = type;
        mPlaylistView = pl;
        mRows = new PlaylistArrayAdapter(context, layout, new ArrayList<PlaylistItem>(), pl);
    }

    /**
     * Also passes type and attr to the row binder, so its drawing methods follow the same list
     * type.
     */
    public PlaylistCursorAdapter(Context context, int layout, Cursor c, int type, int attr, PlaylistView pl) {
        this(context, layout, c, type, pl);
        mRows.setListType(type, attr);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor position is the row index that the selected list stores and that the footer
        // uses.
        int position = cursor.getPosition();
        // A null duration becomes 0; a non-numeric one makes Long.parseLong throw. The resume
        // position is read as a long and cut to an int.
        String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        PlaylistItem item = new PlaylistItem(
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)),
                duration == null ? 0 : Long.parseLong(duration),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(VideoListType.VIDEO_DB_COLUMN_ISPLAYED)),
                (int) cursor.getLong(cursor.getColumnIndexOrThrow(VideoListType.VIDEO_DB_COLUMN_RESUME_POS)));

        mRows.showTitle(view, item);
        showCheckbox(view, position);
        showRecentlyPlayMark(view, item);
        mRows.showProgress(view, item);
        mRows.showDuration(view, item);
        // The footer is chosen from the row position and the total count, e.g. position 9 of a
        // 10-row cursor is the last row.
        mRows.showFooter(view, position, cursor.getCount());
        mRows.showThumbnail(view, item);
        // Click handlers read the row's PlaylistItem back from this tag.
        view.setTag(item);
    }

    private boolean isSelected(int position) {
        // A linear scan; a null selected list means nothing is selected.
        ArrayList<PlaylistSelectedItem> selectedList = mPlaylistView.getSelectedList();
        if (selectedList != null) {
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i).getPos() == position)
                    return true;
            }
        }
        return false;
    }

    private void showCheckbox(View view, int position) {
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.listcheckbox);
        if (checkbox != null) {
            if (mPlaylistType == 1) {
                checkbox.setVisibility(View.GONE);
            } else {
                // Set on every bind because recycled views keep the checked state of their
                // previous row.
                checkbox.setChecked(isSelected(position));
                checkbox.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showRecentlyPlayMark(View view, PlaylistItem item) {
        ImageView playMark = (ImageView) view.findViewById(R.id.lastPlayedItem);
        if (playMark != null) {
            // The mark compares against the static PlaylistView.mLastPlayedID, so at most the rows
            // of that one video show it.
            if (item.getVideoID() == PlaylistView.mLastPlayedID)
                playMark.setVisibility(View.VISIBLE);
            else
                playMark.setVisibility(View.GONE);
        }
    }
}
