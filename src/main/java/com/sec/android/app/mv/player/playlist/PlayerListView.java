/*
 * Builds and drives a playlist panel shown beside or below the video in a ShareVideo activity. The
 * caller first runs addViewTo to inflate the layout into a parent, then setPlayerList. That
 * creates the PlaylistTabletView, hooks the image cache and media broadcasts, and starts loader 0,
 * whose cursor onLoadFinished feeds to the list and its video counter. The list type picks the
 * behaviour: type 2 adds the selected videos to PlaylistUtils, type 3 removes them, and switching
 * to type 1 clears every selection. showList and hideList resize the main video, surface and list
 * for the orientation, and releaseView drops the receiver and the view references.
 */
package com.sec.android.app.mv.player.playlist;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.adapter.CustomCursorLoader;
import com.sec.android.app.mv.player.adapter.ImageCache;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.type.PlaylistItem;
import com.sec.android.app.mv.player.type.PlaylistSelectedItem;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;
import com.sec.android.app.mv.player.view.MainVideoView;
import com.sec.android.app.mv.player.view.VideoActionBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayerListView extends RelativeLayout implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "VideoPlayerListView";
    private IVideoApp mApp = null;
    private Context mContext = null;
    private RelativeLayout mParentView = null;
    private RelativeLayout mPlayerListView = null;
    private MainVideoView mMainVideoView = null;
    private PlaylistTabletView mPlayListView;
    private RelativeLayout mCounterLayout;
    private TextView mCounterText;
    LinearLayout mProgressLayout;

    final int HANDLE_NOTIFY_DATA_CHANGED = 0;

    private VideoDB mVideoDB = null;
    private SharedPreference mPrefMgr = null;
    /**
     * Orders selections by position, ascending. It compares with < and > rather than subtraction,
     * so large positions cannot overflow.
     */
    private static final Comparator<PlaylistSelectedItem> mComparator = new Comparator<PlaylistSelectedItem>() {
        @Override
        public int compare(PlaylistSelectedItem o1, PlaylistSelectedItem o2) {
            return o1.getPos() < o2.getPos() ? -1 : o1.getPos() > o2.getPos() ? 1 : 0;
        }
    };

    private final int ADD = 0;
    private final int DEL = 1;

    private int mPlaylistType;

    /**
     * mContext is later cast to Activity and ShareVideo, so app.getAppContext() has to return the
     * ShareVideo activity for this panel to work.
     */
    public PlayerListView(IVideoApp app, int playerListType) {
        super(app.getAppContext());
        mApp = app;
        mContext = app.getAppContext();
        mPlaylistType = playerListType;
        mMainVideoView = app.getMainVideoView();

    }

    /**
     * Must run before setPlayerList, which looks up child views inside the layout inflated here.
     */
    public void addViewTo(View parentView) {

        mParentView = (RelativeLayout) parentView;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlayerListView = (RelativeLayout) inflater.inflate(
                R.layout.playerlist_main, null);

        mParentView.addView(mPlayerListView);
    }

    public RelativeLayout getPlayerListView() {
        return mPlayerListView;
    }

    /**
     * setListView comes first because initAdapter, the loader callbacks and the image cache
     * listener all use the mPlayListView it creates. initLoader with id 0 reuses the existing
     * loader if the activity already has one.
     */
    public void setPlayerList() {
        setListView();
        ImageCache.setContext(mContext);
        setImageCacheListener();
        registerBroadcastReciever();
        mPlayListView.initAdapter();

        ((Activity) mContext).getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Needs mPlayerListView from addViewTo, since the counter and the list container are looked up
     * inside it.
     */
    private void setListView() {

        mPlayListView = new PlaylistTabletView(mContext, mPlaylistType,
                1);

        mVideoDB = VideoDB.createInstance(mContext);
        mPrefMgr = SharedPreference.getInstance(mContext);

        initCounter();

        RelativeLayout listLayout = (RelativeLayout)mPlayerListView.findViewById(R.id.playlist_relative_layout);

        listLayout.addView(mPlayListView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Needs setPlayerList to have run already. It restarts the loader so that onCreateLoader
     * builds a cursor for the new type.
     */
    public void setPlayerListType(int playerListType) {
        mPlaylistType = playerListType;
        mPlayListView.setListType(playerListType, 1);
        mPlayListView.initAdapter();
        restartLoader();
        if (playerListType == 1) {
            changeAllState(false);
        }
    }

    private void sendUpdatedPlaylist() {

        if (mApp.getUtil() != null && mApp.getUtil().getServiceUtil() != null) {

            long mCurPlayID = mApp.getUtil().getServiceUtil().getVideoDbId();

            // If the playing video is no longer in the playlist, the playing index steps back by
            // one before CMD_NEXT is sent. An index of 0 becomes -1.
            if (PlaylistUtils.getInstance().getIndexOf(mCurPlayID) == -1) {

                int mCurPlayIndex = PlaylistUtils.getInstance().getCurPlayingIndex();
                PlaylistUtils.getInstance().setCurPlayingIndex(mCurPlayIndex - 1);
                mApp.getUtil().getServiceUtil().controlRequest(VideoServiceUtil.CMD_NEXT);
            }
        }
    }

    /**
     * A partial selection counts as not all selected, so it becomes a full selection.
     */
    public void toggleSelectAll() {

        if (mPlayListView.isAllSelected()) {
            changeAllState(false);
        } else {
            changeAllState(true);
        }
    }

    public boolean isAllSelected() {
        return mPlayListView.isAllSelected();
    }

    public boolean isAllUnSelected() {
        return mPlayListView.isAllUnSelected();
    }

    /**
     * Updates the selection state in mPlayListView, then sets the checkbox of each child view
     * currently attached; every child is expected to contain a listcheckbox.
     */
    public void changeAllState(boolean isAllSelected) {
        mPlayListView.changeAllState(isAllSelected);

        ViewGroup mView = (ViewGroup) mPlayListView.getView();
        int childCount = mView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            CheckBox itemCheckBox = (CheckBox) mView.getChildAt(i)
                    .findViewById(R.id.listcheckbox);
            itemCheckBox.setChecked(isAllSelected);
        }
    }

    public int getSelectedItemSize() {
        return mPlayListView.getSelectedList().size();
    }

    /**
     * Types other than 2 and 3 do nothing. The removal count comes from the same selected list
     * after updatePlaylist has sorted it, which keeps its size, so one selected video gives the
     * single-video message.
     */
    public void updateList() {

        ArrayList<PlaylistItem> mItems = new ArrayList<PlaylistItem>();
        ArrayList<PlaylistSelectedItem> mSelectedList = mPlayListView
                .getSelectedList();
        String message;

        if (mPlaylistType == 2) {
            updatePlaylist(ADD, mSelectedList);

        } else if (mPlaylistType == 3) {
            updatePlaylist(DEL, mSelectedList);

            if (mSelectedList.size() == 1) {
                message = mContext.getString(R.string.popup_message_1_video_removed);
            } else {
                message = mContext.getString(R.string.popup_message_num_videos_removed,
                        mSelectedList.size());
            }
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sorts the caller's list in place, so the selection itself is reordered. Positions 5, 2, 7
     * give the items at 2, 5, 7 in that order.
     */
    private ArrayList<PlaylistItem> extractItem(ArrayList<PlaylistSelectedItem> temp) {

        Collections.sort(temp, mComparator);

        ArrayList<PlaylistItem> al = new ArrayList<PlaylistItem>();

        for (int i = 0; i < temp.size(); i++) {
            al.add(temp.get(i).getItem());
        }

        return al;
    }

    /**
     * Sorts the caller's list in place and returns its positions ascending, e.g. 5, 2, 7 become
     * [2, 5, 7].
     */
    private ArrayList<Integer> extractPos(ArrayList<PlaylistSelectedItem> temp) {

        Collections.sort(temp, mComparator);

        ArrayList<Integer> al = new ArrayList<Integer>();

        for (int i = 0; i < temp.size(); i++) {
            al.add(temp.get(i).getPos());
        }

        return al;
    }

    /**
     * sendUpdatedPlaylist runs after the playlist is changed, so getIndexOf already reflects a
     * removal and can trigger the step to the next video.
     */
    private void updatePlaylist(int type, ArrayList<PlaylistSelectedItem> temp) {

        LogS.d(TAG, "updatePlaylist E");

        if (type == ADD) {
            PlaylistUtils.getInstance().add(extractItem(temp), mPlaylistType);
        } else {
            PlaylistUtils.getInstance().remove(extractPos(temp));
        }

        mPlayListView.initAdapter();
        sendUpdatedPlaylist();
    }


    private void registerBroadcastReciever() {

        IntentFilter iFilter = new IntentFilter();

        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI, and a filter with no data scheme never matches an
        // intent that has data, so without this line none of these actions would arrive.
        iFilter.addDataScheme("file");

        mContext.registerReceiver(mPlaylistReceiver, iFilter);

    }

    /**
     * Catches the exception unregisterReceiver throws when the receiver is not registered, e.g. on
     * a second release.
     */
    private void unRegisterBroadcastReciever() {

        if (mPlaylistReceiver != null) {
            try {
                mContext.unregisterReceiver(mPlaylistReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final BroadcastReceiver mPlaylistReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogS.d(TAG, "mPlaylistReceiver() action: " + action);


            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // SD CARD Mounted
                LogS.i(TAG, "mPlaylistReceiver. Intent.ACTION_MEDIA_MOUNTED");

            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                LogS.i(TAG, "mPlaylistReceiver. Intent.ACTION_MEDIA_SCANNER_STARTED");

            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                LogS.d(TAG, "mPlaylistReceiver - Intent.ACTION_MEDIA_SCANNER_FINISHED.");

                // Scanner finished is the only action handled here: an empty list is reloaded so
                // that newly scanned videos can appear.
                if (mPlayListView.isListEmpty()) {
                    restartLoader();
                }

            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                LogS.i(TAG, "mPlaylistReceiver. Intent.ACTION_MEDIA_UNMOUNTED");
            }
        }
    };

    public void updateCounter() {
        // Returns early when called before setListView has created the views.
        if (mCounterLayout == null || mPlayListView == null) {
            return;
        }

        if (mPlayListView.isListEmpty()) {
            mCounterLayout.setVisibility(View.GONE);
        } else {
            mCounterLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initCounter() {
        mCounterLayout = (RelativeLayout) mPlayerListView.findViewById(R.id.list_counter);
        mCounterText = (TextView) mPlayerListView.findViewById(R.id.list_counter_text);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        LogS.d(TAG, "onCreateLoader() E");
        CustomCursorLoader mCursorLoader = new CustomCursorLoader(mContext, mPlaylistType,
                PlaylistUtils.getInstance());
        // The loader passes on content changes at most once every 250 ms.
        mCursorLoader.setUpdateThrottle(250);
        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        LogS.d(TAG, "onLoadFinished() E");
        mPlayListView.swapCursor(data);

        // A count of exactly one uses the singular string; every other count, zero included, uses
        // the numbered one.
        if (mPlayListView.listgetCount() == 1) {
            mCounterText.setText(mContext.getString(R.string.count_single_video));
        } else {
            mCounterText.setText(mContext.getString(R.string.count_video, mPlayListView.listgetCount()));
        }

        updateActionBarBtn();
        updateCounter();

        // In type 3 an empty result closes the panel, since nothing is left to remove.
        if (mPlaylistType == 3) {
            if (mPlayListView.isListEmpty() || mPlayListView.listgetCount() <= 0) {
                hideList();
            }
        }

        mPlayListView.getAdapter().notifyDataSetInvalidated();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        LogS.d(TAG, "onLoaderReset() E");
        mPlayListView.swapCursor(null);
    }

    /**
     * Uses the same id 0, so the current loader is replaced and onCreateLoader reads the current
     * mPlaylistType.
     */
    private void restartLoader() {
        LogS.d(TAG, "restartLoader() E");
        ((Activity) mContext).getLoaderManager().restartLoader(0, null, this);
    }

    private void setImageCacheListener() {

        // Redraws the rows when the image cache reports an update; the null check covers a
        // callback that arrives before the list exists.
        ImageCache.setOnUpdatedListener(new ImageCache.OnUpdatedListener() {

            @Override
            public void onUpdated() {
                if (mPlayListView != null) {
                    mPlayListView.notifyDataSetChanged();
                    LogS.d(TAG,
                            "setImageCacheListener() - update UI issued by ImageCache");
                }
            }
        });
    }

    public void setNumberOfColumns() {
        mPlayListView.setNumberOfColumns();
    }

    public RelativeLayout getView() {
        return mPlayerListView;
    }

    /**
     * After this mPlayerListView is null, so getView returns null and the layout methods cannot
     * run again without a new addViewTo.
     */
    public void releaseView() {
        unRegisterBroadcastReciever();
        ViewUnbindUtil.unbindReferences(mPlayerListView);
        mPlayerListView = null;
    }

    public void hideList() {
        // set list hide
        resetPlayerLayout();
    }

    public void showList(boolean isLandScape) {
        // set list view
        updatePlayerLayout(isLandScape);

        // set action bar showing
        ((ShareVideo) mContext).mVideoActionBar.showPlayerListBtn(mPlaylistType);
        updateActionBarBtn();
    }

    /**
     * Hides the panel, gives the main video and the surface the full parent again, and hides the
     * action bar's list button.
     */
    private void resetPlayerLayout() {
        mPlayerListView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams resetMainLayoutParams = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mMainVideoView.setLayoutParams(resetMainLayoutParams);

        RelativeLayout.LayoutParams resetSurfaceLayoutParams = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ((ShareVideo) mContext).mVideoSurfaceLayout.setLayoutParams(resetSurfaceLayoutParams);

        ((ShareVideo) mContext).mVideoActionBar.hidePlayerListBtn();
    }

    /**
     * In landscape the list sits on the left at a fixed width and the video takes the rest of the
     * screen width: a 1920 px screen with a 600 px list leaves 1320 px. In portrait the list sits
     * at the bottom and the video takes the screen height minus the list height. In both cases the
     * surface is pushed down by the action bar margin.
     */
    private void updatePlayerLayout(boolean isLandScape) {

        LayoutParams mainLayoutParams = null;
        LayoutParams listLayoutParams = null;
        LayoutParams surfaceLayoutParams = null;

        int actionbarHeight = getResources().getDimensionPixelSize(R.dimen.videoplayer_list_margin_top_land);
        int playerListWidth = 0;
        int mainVideoWidth = 0;
        int surfaceHeight = 0;
        int playerListHeight = 0;
        int mainVideoHeight = 0;

        DisplayMetrics dm = new DisplayMetrics();
        ((ShareVideo) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (isLandScape) {
            playerListWidth = getResources().getDimensionPixelSize(R.dimen.videoplayer_list_width);
            mainVideoWidth = dm.widthPixels - playerListWidth;
            surfaceHeight = getResources().getDimensionPixelSize(R.dimen.videoplayer_list_surface_height_land);

            mainLayoutParams = new LayoutParams(mainVideoWidth,
                    LayoutParams.MATCH_PARENT);
            listLayoutParams = new LayoutParams(playerListWidth,
                    LayoutParams.MATCH_PARENT);
            surfaceLayoutParams = new LayoutParams(mainVideoWidth,
                    surfaceHeight);

            listLayoutParams.setMargins(0, actionbarHeight,0,0);
            surfaceLayoutParams.setMargins(0, actionbarHeight,0,0);

            mainLayoutParams.addRule(ALIGN_PARENT_RIGHT);
            listLayoutParams.addRule(ALIGN_PARENT_LEFT);
            surfaceLayoutParams.addRule(ALIGN_PARENT_TOP);

        } else {
            playerListHeight = getResources().getDimensionPixelSize(R.dimen.videoplayer_list_height);
            mainVideoHeight = dm.heightPixels - playerListHeight;
            surfaceHeight = getResources().getDimensionPixelSize(R.dimen.videoplayer_list_surface_height_port);

            mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    mainVideoHeight);
            listLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    playerListHeight);
            surfaceLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    surfaceHeight);

            surfaceLayoutParams.setMargins(0, actionbarHeight,0,0);

            mainLayoutParams.addRule(ALIGN_PARENT_TOP);
            listLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            surfaceLayoutParams.addRule(ALIGN_PARENT_TOP);
        }

        if (mainLayoutParams == null || listLayoutParams == null) {
            return;
        }

        mMainVideoView.setLayoutParams(mainLayoutParams);
        mPlayerListView.setLayoutParams(listLayoutParams);
        ((ShareVideo) mContext).mVideoSurfaceLayout.setLayoutParams(surfaceLayoutParams);

        mPlayerListView.setPadding(0, 0,0,
                0);
        mPlayerListView.setVisibility(View.VISIBLE);
        setNumberOfColumns();
    }

    /**
     * Type 2 enables Done only while something is selected. Type 3 enables Delete only when
     * something is selected, the playlist has more than one item and not every item is selected,
     * so at least one video remains. With 3 items, selecting 2 enables it and selecting all 3
     * disables it.
     */
    public void updateActionBarBtn() {
        VideoActionBarView videoActionBar = ((ShareVideo) mContext).mVideoActionBar;

        if (videoActionBar != null) {
            if (mPlaylistType == 2) {
                if (videoActionBar.getDoneBtn() != null) {
                    if (mPlayListView.getSelectedList().size() == 0) {
                        videoActionBar.setDoneBtnEnabled(false);
                    } else {
                        videoActionBar.setDoneBtnEnabled(true);
                    }
                }
            } else if (mPlaylistType == 3) {
                if (videoActionBar.getDeleteBtn() != null) {

                    if (mPlayListView.getSelectedList().size() == 0) {
                        videoActionBar.setDeleteBtnEnabled(false);

                    } else {

                        if (PlaylistUtils.getInstance().size() > 1 && PlaylistUtils.getInstance().size() != mPlayListView.getSelectedList().size()) {
                            videoActionBar.setDeleteBtnEnabled(true);
                        } else {
                            videoActionBar.setDeleteBtnEnabled(false);
                        }
                    }
                }
            }
        }
    }

}
