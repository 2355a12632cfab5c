package com.sec.android.app.mv.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.feature.Feature;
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
    private Context mContext;
    private int mLayout;
    private int mPlaylistType;
    private int mPlaylistAttr;
    private PlaylistView mPlaylistView;
    private static final long PROGRESS_RESOLUTION = 1000;

    public PlaylistCursorAdapter(Context context, int layout, Cursor c, int type, PlaylistView pl) {
        super(context, c, 0);
        mContext = context;
        mLayout = layout;
        mPlaylistType = type;
        mPlaylistView = pl;
    }

    public PlaylistCursorAdapter(Context context, int layout, Cursor c, int type, int attr, PlaylistView pl) {
        this(context, layout, c, type, pl);
        mPlaylistAttr = attr;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        PlaylistItem item = new PlaylistItem(
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)),
                duration == null ? 0 : Long.parseLong(duration),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(VideoListType.VIDEO_DB_COLUMN_ISPLAYED)),
                (int) cursor.getLong(cursor.getColumnIndexOrThrow(VideoListType.VIDEO_DB_COLUMN_RESUME_POS)));

        showTitle(view, item);
        showCheckbox(view, position);
        showRecentlyPlayMark(view, item);
        showProgress(view, item);
        showDuration(view, item);
        showFooter(view, position, cursor.getCount());
        showThumbnail(view, item);
        view.setTag(item);
    }

    private String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    // Right padding that keeps the text clear of the checkbox in the player list.
    private int getCheckboxPadding(CheckBox checkbox) {
        int pad = (int) mContext.getResources().getDimension(R.dimen.videoplayer_list_checkbox_margin_right) * 2;
        return checkbox.getLayoutParams().width + pad;
    }

    private void showTitle(View view, PlaylistItem pi) {
        TextView text = (TextView) view.findViewById(R.id.first_row_text);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.listcheckbox);
        if (text != null && checkbox != null) {
            if (Feature.MODEL_UPGRADE) {
                if (mPlaylistType == 1) {
                    text.setPadding(0, 0, 0, 0);
                } else {
                    text.setPadding(0, 0, checkbox.getLayoutParams().width, 0);
                }
            } else if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
                if (mPlaylistType == 2 || mPlaylistType == 3) {
                    text.setPadding(0, 0, getCheckboxPadding(checkbox), 0);
                } else {
                    text.setPadding(0, 0, 0, 0);
                }
            }
            text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            text.setText(pi.getTitle());
        }
    }

    private boolean isSelected(int position) {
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
                checkbox.setChecked(isSelected(position));
                checkbox.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showProgress(View view, PlaylistItem item) {
        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressview);
        if (progressbar != null) {
            int progress = 0;
            int totalTime = (int) item.getDuration();
            if (totalTime != 0) {
                progress = (int) (PROGRESS_RESOLUTION * item.getResumePos() / totalTime);
            }
            progressbar.setMax((int) PROGRESS_RESOLUTION);
            progressbar.setProgress(progress);
            progressbar.setVisibility(progress != 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showDuration(View view, PlaylistItem item) {
        TextView duration = (TextView) view.findViewById(R.id.second_row_text);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.listcheckbox);
        if (duration != null && checkbox != null) {
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
                if (mPlaylistType == 2 || mPlaylistType == 3) {
                    duration.setPadding(0, 0, getCheckboxPadding(checkbox), 0);
                } else {
                    duration.setPadding(0, 0, 0, 0);
                }
            }
            duration.setText(stringForTime(item.getResumePos()) + " / " + stringForTime(item.getDuration()));
        }
    }

    private void showThumbnail(View view, PlaylistItem item) {
        ImageView thumb = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumb != null) {
            // On a miss ImageCache queues the file and the screen redraws once the frame is ready.
            Bitmap bm = ImageCache.getBitmap(item.getPath());
            thumb.setImageBitmap(bm);
            thumb.setVisibility(View.VISIBLE);
        }
    }

    private void showRecentlyPlayMark(View view, PlaylistItem item) {
        ImageView playMark = (ImageView) view.findViewById(R.id.lastPlayedItem);
        if (playMark != null) {
            if (item.getVideoID() == PlaylistView.mLastPlayedID)
                playMark.setVisibility(View.VISIBLE);
            else
                playMark.setVisibility(View.GONE);
        }
    }

    private void showFooter(View view, int position, int count) {
        RelativeLayout layoutCount = (RelativeLayout) view.findViewById(R.id.list_end);
        LinearLayout bottomLine = (LinearLayout) view.findViewById(R.id.bottom_line);
        if (position == count - 1) {
            TextView textCount = (TextView) view.findViewById(R.id.list_end_text);
            if (count == 1) {
                textCount.setText(mContext.getString(R.string.count_single_video));
            } else {
                textCount.setText(mContext.getString(R.string.count_video, count));
            }
            layoutCount.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            layoutCount.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
        if (Feature.MODEL_UPGRADE || (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1)) {
            layoutCount.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }
}
