/*
 * Inflates a playlist layout and hosts a list or grid supplied by a subclass, tracks which rows
 * are selected, and starts playback when a row is tapped. The constructor inflates the root view,
 * stores the list type and attribute, and passes the two click listeners to the subclass's
 * PlaylistListViewInit. Until initAdapter runs, mAdapter is null, so initStartView does nothing
 * and cursor-backed counts read as zero. Types 0 and 2 read rows from a cursor adapter; other
 * types read the PlaylistUtils singleton list. Selection lives in mSelectedList as position/item
 * pairs, and each change pushes the new count to the hosting ShareVideo or PlaylistActivity.
 */
package com.sec.android.app.mv.player.playlist;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.PlaylistActivity;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.adapter.PlaylistArrayAdapter;
import com.sec.android.app.mv.player.adapter.PlaylistCursorAdapter;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.type.PlaylistItem;
import com.sec.android.app.mv.player.type.PlaylistSelectedItem;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.VideoServiceUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses provide the concrete GridView or ListView, bind the adapter, and handle the empty
 * view, scroll position and saved state; this base class owns the adapter and the selection list.
 */
public abstract class PlaylistView extends RelativeLayout {

    /**
     * The vendor's AdapterView.OnTwMultiSelectedListener (drag multi-select), missing from the
     * plain framework. A list gets it only where the platform declares setTwMultiSelectedListener
     * for this type, so here drag multi-select stays off (Feature.MODEL_T is off too).
     */
    protected interface OnTwMultiSelectedListener {
        void onTwMultiSelected(AdapterView<?> view, View v, int position, long id, boolean shift,
                boolean ctrl, boolean pen);

        void OnTwMultiSelectStart(int x, int y);

        void OnTwMultiSelectStop(int x, int y);
    }

    /**
     * Looks up the method on AbsListView by name, using this class's nested interface as the
     * parameter type, and invokes it on the given view through MethodReflector.
     */
    protected static void setTwMultiSelectedListener(AbsListView view, OnTwMultiSelectedListener l) {
        MethodReflector.invoke(view, MethodReflector.getMethod(AbsListView.class,
                "setTwMultiSelectedListener", OnTwMultiSelectedListener.class), l);
    }

    /**
     * Reflective call like setTwMultiSelectedListener, but passing a single boolean.
     */
    protected static void setEnableDragBlock(AbsListView view, boolean enable) {
        MethodReflector.invoke(view, MethodReflector.getMethod(AbsListView.class,
                "setEnableDragBlock", boolean.class), enable);
    }

    private String                TAG = PlaylistView.class.getSimpleName();
    protected GridView            mGridView;
    protected ListView            mListView;

    protected RelativeLayout      emptyData;
    private Context               mContext;
    private View                  mRoot;
    private int                   mPlaylistType;
    private BaseAdapter                 mAdapter;
    /**
     * Static, so every PlaylistView instance shares it; -1 until initStartView resolves the saved
     * last-played path to a media id.
     */
    public static long            mLastPlayedID = -1;
    private VideoDB mVideoDB;
    private Handler mHandler;
    /**
     * Entries are keyed by adapter position, so they refer to the row order that was current when
     * each one was added.
     */
    private ArrayList<PlaylistSelectedItem> mSelectedList = null;
    /**
     * A value of 1 selects the player-row layout and the in-place ShareVideo playback and
     * long-press paths.
     */
    protected int mPlaylistAttr = 0;
    public boolean    mIsEnterDeleteModeListView = false;

    protected SharedPreference mPref;
    protected int mOrientation;

    /**
     * The root view is added and the orientation read before PlaylistListViewInit, so the subclass
     * can find its views and getColumnsCount is already correct. mHandler, mPref and mSelectedList
     * are created afterwards and are still null while the subclass initialises.
     */
    public PlaylistView(final Context context, int listType, int listAttr) {
        super(context);
        mContext = context;

        mVideoDB = VideoDB.createInstance(mContext);
        
        mRoot = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.playlist_thumbnail_main, null);

        mPlaylistType = listType;
        mPlaylistAttr = listAttr;

        this.addView(mRoot);

        initCustomActionBar();

        updateOrientation();

        PlaylistListViewInit(mRoot, mOnItemClickListener,
                mOnItemLongClickListener);

        mHandler = new Handler();
        mPref = SharedPreference.getInstance(mContext);
        mSelectedList = new ArrayList<PlaylistSelectedItem>();
    }

    /**
     * Each row's tag must hold a PlaylistItem. Type 1 plays the tapped video; every other type
     * toggles the row's checkbox and updates the selection to match.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View v, int position,
                long id) {

            PlaylistItem item = (PlaylistItem) v.getTag();
            long video_id = item.getVideoID();

            // If the L-screen concept is on and the attribute is 1, playback happens inside
            // ShareVideo. Otherwise the player is asked by broadcast and the PlaylistActivity
            // closes.
            if (mPlaylistType == 1) {
                if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
                    PlaylistView.this.playVideo(video_id,position);
                    // Invalidates the adapter so rows rebind against the newly set current index.
                    mAdapter.notifyDataSetInvalidated();
                }else {
                    // Stores the index before the broadcast, then finishes the context, which
                    // therefore must be a PlaylistActivity on this path.
                    PlaylistUtils.getInstance().setCurPlayingIndex(position);
                    callPlayer(video_id, item.getResumePos());
                    ((PlaylistActivity) mContext).finish();
                }
            } else {
                // The checkbox state after the toggle decides whether this position is added to
                // the selection or dropped from it.
                CheckBox tempCheckBox = (CheckBox) v.findViewById(R.id.listcheckbox);
                tempCheckBox.toggle();
                if (!tempCheckBox.isChecked()) {
                    // Drops the selection entry recorded for this tapped position.
                    for (int i = 0; i < mSelectedList.size(); i++) {
                        if(mSelectedList.get(i).getPos() == position) {
                            mSelectedList.remove(i);
                        if(Feature.MODEL_K) {
                            if(((PlaylistActivity) mContext).getActionMode() != null){
                                mListView.setItemChecked(position, false);
                            }
                        }
                        }
                    }
                } else {
                    mSelectedList.add(new PlaylistSelectedItem(position, item));
                    if(Feature.MODEL_K) {
                        if(((PlaylistActivity) mContext).getActionMode() != null){
                            // Copies the activity's delete-mode flag so this view can report it
                            // later.
                            if(((PlaylistActivity) mContext).mIsEnterDeleteMode){
                                mIsEnterDeleteModeListView = true;
                            }else {
                                mIsEnterDeleteModeListView = false;
                            }
                            // While an action mode is active, keeps the ListView's own checked
                            // state in step with mSelectedList.
                            mListView.setItemChecked(position, true);
                        }
                    }
                }
                
                // Publishes the new selection count to whichever host owns the counter.
                if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                    if (mContext instanceof ShareVideo) {
                        ((ShareVideo) mContext).mVideoActionBar.setCounterSpinnerText(mSelectedList.size());
                    } else if (mContext instanceof PlaylistActivity) {
                        ((PlaylistActivity) mContext).mPlaylistActionBar.setCounterSpinnerText(mSelectedList.size());
                    }
                } else {
                    ((PlaylistActivity) mContext).updateActionBar(mSelectedList.size());
                }
            }
            
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                if (mContext instanceof ShareVideo) {
                    ((ShareVideo) mContext).getPlayerListView().updateActionBarBtn();
                } else if (mContext instanceof PlaylistActivity) {
                    ((PlaylistActivity) mContext).updateActionBarBtn();
                }
            }
            // On MODEL_K the options menu is rebuilt only when no action mode is showing;
            // otherwise it is always rebuilt.
            if (Feature.MODEL_K) {
                if (((PlaylistActivity) mContext).getActionMode() == null) {
                    ((Activity) mContext).invalidateOptionsMenu();
                }
            } else {
                ((Activity) mContext).invalidateOptionsMenu();
            }
        }
    };

    /**
     * Only type 1 with attribute 1 reacts, and it requires a ShareVideo host. It switches the
     * player list to type 3 and toggles the pressed row into or out of the selection.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
                long id) {

            if (mPlaylistType == 1 && mPlaylistAttr == 1) {

                int listCount = listgetCount();
                // With fewer than two rows the press is left unconsumed, so there is no switch
                // into selection.
                if (listCount < 2) {
                    return false;
                }

                PlaylistItem item = (PlaylistItem) v.getTag();

                ((ShareVideo) mContext).getPlayerListView().setPlayerListType(3);
                ((ShareVideo) mContext).mVideoActionBar.showPlayerListBtn(3);
                CheckBox tempCheckBox = (CheckBox) v.findViewById(R.id.listcheckbox);
                tempCheckBox.toggle();
                if (!tempCheckBox.isChecked()) {
                    for (int i = 0; i < mSelectedList.size(); i++) {
                        if(mSelectedList.get(i).getPos() == position) {
                            mSelectedList.remove(i);
                        }
                    }
                } else {
                    mSelectedList.add(new PlaylistSelectedItem(position, item));
                }
                ((ShareVideo) mContext).mVideoActionBar.setCounterSpinnerText(mSelectedList.size());
            }
            // Every other case consumes the long press, including types that do nothing here.
            return true;
        }
    };
    
    /**
     * Intentionally empty, so mOrientation keeps the value read in the constructor and
     * getColumnsCount reflects that orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Re-publishes the current selection count and button state without changing the selection; on
     * MODEL_UPGRADE without the L-screen concept the count is not pushed.
     */
    public void listRefreshForCheck() {
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            if (mContext instanceof ShareVideo) {
                ((ShareVideo) mContext).mVideoActionBar.setCounterSpinnerText(mSelectedList.size());
            } else if (mContext instanceof PlaylistActivity) {
                ((PlaylistActivity) mContext).mPlaylistActionBar.setCounterSpinnerText(mSelectedList.size());
            }
        } else {
            if (!Feature.MODEL_UPGRADE) {
                ((PlaylistActivity) mContext).updateActionBar(mSelectedList.size());
            }
        }
        
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            if (mContext instanceof ShareVideo) {
                ((ShareVideo) mContext).getPlayerListView().updateActionBarBtn();
            } else if (mContext instanceof PlaylistActivity) {
                ((PlaylistActivity) mContext).updateActionBarBtn();
            }
        }
        if (Feature.MODEL_K) {
            if (((PlaylistActivity) mContext).getActionMode() == null) {
                ((Activity) mContext).invalidateOptionsMenu();
            }
        } else {
            ((Activity) mContext).invalidateOptionsMenu();
        }
    }

    /**
     * Toggles membership for a position: it removes the first matching entry and stops, or adds
     * the view's tagged item if there was none. No counter is updated; listRefreshForCheck
     * publishes the new size.
     */
    public void addOrRemoveSelection(View v, int position) {
        boolean isSelectedBefore = false;
        
        for (int i = 0; i < mSelectedList.size(); i++) {
            if(mSelectedList.get(i).getPos() == position) {
                mSelectedList.remove(i);
                isSelectedBefore = true;
                break;
            }
        }

        if (!isSelectedBefore) {
            mSelectedList.add(new PlaylistSelectedItem(position, (PlaylistItem) v
                    .getTag()));
        }
    }

    private void updateOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        mOrientation = orientation;
    }
    
    /**
     * Landscape gives 2 columns; portrait and any other orientation value give 1.
     */
    protected int getColumnsCount() {
        int columns = 1;
        
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            columns = 2;
        else
            columns = 1;

        return columns;
    }

    /**
     * Called from the constructor, before mHandler, mPref and mSelectedList exist.
     */
    public abstract void PlaylistListViewInit(View root,
            AdapterView.OnItemClickListener itemClickListener,
            AdapterView.OnItemLongClickListener itemLongClickListener);

    public abstract View getView();

    private void initCustomActionBar() {
    }

    public void setListType(int listType, int listAttr) {
        mPlaylistType = listType;
        mPlaylistAttr = listAttr;
    }

    public abstract void saveState();

    /**
     * Saving state is delegated entirely to the subclass.
     */
    public void onPause() {
        saveState();
    }

    /**
     * Four combinations are possible. For example, type 0 with attribute 1 and the L-screen
     * concept builds a cursor adapter on playerlist_row with a null cursor, and rows appear only
     * after swapCursor. Types other than 0 and 2 wrap the PlaylistUtils list directly.
     */
    public void initAdapter() {
        if (isCursorAdapter()) {
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
                mAdapter = new PlaylistCursorAdapter(mContext, R.layout.playerlist_row,
                        (Cursor) null, mPlaylistType, mPlaylistAttr,
                        PlaylistView.this);
            } else {
                mAdapter = new PlaylistCursorAdapter(mContext, R.layout.videolist_main_row_list,
                        (Cursor) null, mPlaylistType, PlaylistView.this);
            }
        } else {
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
                mAdapter = new PlaylistArrayAdapter(mContext, R.layout.playerlist_row,
                        PlaylistUtils.getInstance().getList(), mPlaylistAttr, PlaylistView.this);
            } else {
                mAdapter = new PlaylistArrayAdapter(mContext, R.layout.videolist_main_row_list,
                        PlaylistUtils.getInstance().getList(), PlaylistView.this);
            }
        }

        setAdapter(mAdapter);
    }

    public abstract void setAdapter(BaseAdapter adapter);

    /**
     * Restores the view after the adapter exists. It resolves the saved last-played path to a
     * media id, restores the first visible position, and sets up the empty-state view.
     */
    public void initStartView() {
        if (mAdapter != null) {
            LogS.d(TAG, "initStartView() E");

            String lastPlayedItem = mPref.loadStringKey("lastPlayedItem");

            if (lastPlayedItem != null && lastPlayedItem.length() > 0) {
                mLastPlayedID = mVideoDB.getFileIdByPath(lastPlayedItem,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }

            int pos = mPref.loadIntKey("firstVisibleItem", 0);
            // Clamps a stale saved position: a saved 12 with 10 rows becomes 0, and an empty list
            // turns any saved value into 0.
            if (pos  >= listgetCount()) {
                pos = 0;
            }
            // Only cursor-backed lists restore their scroll position here.
            if ((mAdapter instanceof PlaylistCursorAdapter)) {
                setSelection(pos);
            }

            // With rows present, only the reference to the empty panel is dropped; the view itself
            // stays in the layout.
            if (listgetCount() != 0) {
                if (emptyData != null) {
                    emptyData = null;
                }
            } else {
                // The empty panel is looked up and configured once, on the first time the list is
                // found empty.
                if (emptyData == null) {
                    emptyData = (RelativeLayout) mRoot
                            .findViewById(R.id.ResultEmpty);
                    if (Feature.MODEL_TABLET || Feature.MODEL_UPGRADE) {
                        mRoot.findViewById(R.id.no_item_bg).setVisibility(View.GONE);
                    }
                    if (!Feature.MODEL_UPGRADE) {
                        mRoot.findViewById(R.id.No_Item_Icon).setVisibility(View.VISIBLE);
                    }
                    
                    // A colour of 0 makes the panel's background fully transparent.
                    emptyData.setBackgroundColor(0);
                }
            }
            setEmptyView();
        }
    }

    public abstract void setEmptyView();

    public abstract void setSelection(int position);

    public abstract void setNumberOfColumns();

    /**
     * Posts the refresh to the Handler created on the constructor's thread, so it may be called
     * from other threads. The null check runs at execution time.
     */
    public void notifyDataSetChanged() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Ignored for array-backed types or before initAdapter has created a cursor adapter.
     */
    public void swapCursor(Cursor c) {
        if (isCursorAdapter()) {
            if(mAdapter != null && (mAdapter instanceof PlaylistCursorAdapter)) {
                ((PlaylistCursorAdapter) mAdapter).swapCursor(c);
            }
        }
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Returns false, meaning the back press is not handled here.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * With true, rebuilds the selection to hold every row, using positions 0 to n-1 in row order;
     * with false, clears it. Only a ShareVideo host is sent the new count.
     */
    public void changeAllState(boolean isChangeAllState) {
        if (isChangeAllState) {
            mSelectedList.clear();

            if (isCursorAdapter()) {
                int pos = 0;
                Cursor mVideoCursor = null;
                if((mAdapter != null) && (mAdapter instanceof PlaylistCursorAdapter)) {
                    mVideoCursor = ((PlaylistCursorAdapter) mAdapter).getCursor();
                }
                if (mVideoCursor != null && mVideoCursor.getCount() > 0) {
                    // Moves the adapter's shared cursor to the first row, so its position is left
                    // after the last row it read.
                    mVideoCursor.moveToFirst();
                    do {
                        try {
                            mSelectedList.add(new PlaylistSelectedItem(pos, getPlaylistItem(mVideoCursor)));
                        } catch (CursorIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            break;
                        }
                        pos++;
                    } while (mVideoCursor.moveToNext());
                }
            } else {
                int pos = 0;
                PlaylistUtils pl = PlaylistUtils.getInstance();
                Iterator<PlaylistItem> Iterator = pl.getList().iterator();

                while (Iterator.hasNext()) {
                    PlaylistItem mItem = Iterator.next();
                    // Stores a fresh copy of each item rather than the list's own instance.
                    mSelectedList.add(new PlaylistSelectedItem(pos, getPlaylistItem(mItem)));
                    pos++;
                }
            }
        } else {
            mSelectedList.clear();
        }

        if (mContext instanceof ShareVideo) {
            ((ShareVideo) mContext).mVideoActionBar
                    .setCounterSpinnerText(mSelectedList.size());
        }
    }

    /**
     * Compares sizes only, so an empty list with an empty selection counts as all selected (0 ==
     * 0).
     */
    public boolean isAllSelected() {
        if (mSelectedList != null && mSelectedList.size() == listgetCount()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAllUnSelected() {
        if (mSelectedList != null && mSelectedList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isListEmpty() {
        if (listgetCount() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For cursor types this counts the adapter's cursor rows, or 0 with no adapter or cursor; for
     * other types it counts the PlaylistUtils list.
     */
    public int listgetCount() {
        int count = 0;
        if(isCursorAdapter()) {
            Cursor mVideoCursor = null;
            if((mAdapter != null) && (mAdapter instanceof PlaylistCursorAdapter)) {
                mVideoCursor = ((PlaylistCursorAdapter) mAdapter).getCursor();
            }
            count = (mVideoCursor != null)? mVideoCursor.getCount() : 0;
        } else {
            count = PlaylistUtils.getInstance().size();
        }
        return count;
    }

    /**
     * The context must be ShareVideo. PLAYER_PAUSE saves the resume position with (true, false),
     * any other state with (true, true). PLAYER_STOP is set before playback starts.
     */
    protected void playVideo(long video_id,int position) {
        // The video id is turned into a MediaStore external-content URI, which becomes the
        // service's playing file.
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_id);

        if (((ShareVideo) mContext).mServiceUtil.getPlayerState() == VideoServiceUtil.PLAYER_PAUSE) {
            ((ShareVideo) mContext).mServiceUtil.saveResumePosition(true, false);
        } else {
            ((ShareVideo) mContext).mServiceUtil.saveResumePosition(true, true);
        }

        ((ShareVideo) mContext).mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_STOP);
        ((ShareVideo) mContext).mServiceUtil.setPlayingFileInfo(uri);
        ((ShareVideo) mContext).mServiceUtil.setResumePosition(PlaylistUtils.getInstance().getResumePos(position));

        // The resume position was already read for this index from PlaylistUtils; the index is
        // recorded as current before playback starts.
        PlaylistUtils.getInstance().setCurPlayingIndex(position);
        ((ShareVideo) mContext).mServiceUtil.startPlayback();
    }

    /**
     * Types 0 and 2 are backed by a cursor; every other type reads from PlaylistUtils.
     */
    public boolean isCursorAdapter() {
        return (mPlaylistType == 0) || (mPlaylistType == 2);
    }
    
    /**
     * Type 3 is selectable as well, but type 1 is not.
     */
    public boolean isSelectableListType() {
        return (mPlaylistType == 0) || (mPlaylistType == 2)
                || (mPlaylistType == 3);
    }

    /**
     * Sends the id, the resume position under "position", and a URI string built from
     * VideoDB.EXTERNAL_MEDIA_DB_URI as a broadcast, rather than starting an activity.
     */
    private void callPlayer(long id, int resumePos) {
        Intent intent = new Intent("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST");
        intent.putExtra(MediaStore.MediaColumns._ID, id);
        intent.putExtra("position", resumePos);
        intent.putExtra("uri", ContentUris.withAppendedId(
                VideoDB.EXTERNAL_MEDIA_DB_URI, id).toString());
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the live list itself, so callers that change it change this view's selection.
     */
    public ArrayList<PlaylistSelectedItem> getSelectedList() {
        return mSelectedList;
    }

    public int getPlaylistType() {
        return mPlaylistType;
    }

    public void setPlaylistType(int type) {
        mPlaylistType = type;
    }

    /**
     * Runs one MediaStore query per selected item; a null or empty result marks the item as
     * deleted. Marked items are collected first and removed afterwards, so the list is not changed
     * while it is being iterated.
     */
    public void removeDeletedIdsFromSelectedList() {        
        Iterator<PlaylistSelectedItem> Iterator = mSelectedList.iterator();
        ArrayList<PlaylistSelectedItem> list = new ArrayList<PlaylistSelectedItem>();
        while (Iterator.hasNext()) {
            PlaylistSelectedItem plType = Iterator.next();
            long _id = plType.getItem().getVideoID();
            Uri file_uri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _id);
            Cursor cur = mContext.getContentResolver().query(
                    file_uri, null, null, null, null);
            // For example, with three selected ids where one file is gone, that one entry is
            // collected and the counter then shows 2.
            if (cur == null || cur.getCount() == 0) {
                list.add(plType);
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        if (!list.isEmpty()) {
            mSelectedList.removeAll(list);
        }
        
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            if (mContext instanceof ShareVideo) {
                ((ShareVideo) mContext).mVideoActionBar.setCounterSpinnerText(mSelectedList.size());
            } else if (mContext instanceof PlaylistActivity) {
                ((PlaylistActivity) mContext).mPlaylistActionBar.setCounterSpinnerText(mSelectedList.size());
            }
        }
    }

    /**
     * Reads the cursor's current row without moving it; the caller positions the cursor.
     */
    private PlaylistItem getPlaylistItem(Cursor c) {
        // Value for database from Item
        int NCOL_ID = c.getColumnIndex(MediaStore.Video.Media._ID);
        int NCOL_TITLE = c.getColumnIndex(MediaStore.Video.Media.TITLE);
        int NCOL_PATH = c.getColumnIndex(MediaStore.Video.Media.DATA);
        int NCOL_DURATION = c.getColumnIndex(MediaStore.Video.Media.DURATION);
        int NCOL_RESUMEPOS = c.getColumnIndex("resumePos");
        
        long _id = c.getLong(NCOL_ID);
        String title = c.getString(NCOL_TITLE);
        String filepath = c.getString(NCOL_PATH);
        String strduration = (c.getString(NCOL_DURATION));
        // Duration arrives as a string, and a null value becomes 0.
        long duration = (strduration == null) ? 0 : Long
                .parseLong(strduration);
        // The resume position is read as a long, then narrowed to int when the item is built.
        long resumePos = c.getLong(NCOL_RESUMEPOS);

        PlaylistItem item = new PlaylistItem(_id, title, duration,
                filepath, 0, (int)resumePos);
        return item;
    }

    /**
     * Builds a new item from the source's fields, with 0 passed in the same slot the cursor path
     * uses.
     */
    private PlaylistItem getPlaylistItem(PlaylistItem src) {
        long _id = src.getVideoID();
        String title = src.getTitle();
        long duration = src.getDuration();
        String filepath = src.getPath();
        int resumePos = src.getResumePos();
        PlaylistItem item = new PlaylistItem(_id, title, duration,
                filepath, 0, resumePos);
        return item;
    }
    
    /**
     * Assumes mAdapter is a PlaylistArrayAdapter, which holds only for types other than 0 and 2
     * after initAdapter.
     */
    public void setAdapterListType(int listType, int listAttr) {
        ((PlaylistArrayAdapter) mAdapter).setListType(listType, listAttr);
    }
}
