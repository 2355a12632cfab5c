/*
 * Tablet form of PlaylistView that shows items either in a ListView or in a GridView. Every method
 * makes the same test: with the screen-concept feature on and mPlaylistAttr equal to 1 it uses the
 * list, and in any other case it uses the grid. That choice must match the one
 * PlaylistListViewInit made when it looked up the view, since only that view is found here. The
 * grid's column count comes from getColumnsCount, applied once at init and again whenever the
 * orientation changes.
 */
package com.sec.android.app.mv.player.playlist;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.feature.Feature;

public class PlaylistTabletView extends PlaylistView {

    public PlaylistTabletView(Context context, int type, int attr) {
        super(context, type, attr);
    }

    @Override
    public void setAdapter(BaseAdapter mAdapter) {
        // For example, with the feature on and mPlaylistAttr 1 the list gets the adapter; with the
        // feature off, or with any other attribute value, the grid gets it.
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
            mListView.setAdapter(mAdapter);
        } else {
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void setSelection(int selectIndex) {
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
            mListView.setSelection(selectIndex);
        } else {
            mGridView.setSelection(selectIndex);
        }
    }

    @Override
    public void setEmptyView() {
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
            // The empty view is replaced only when it differs, in either mode.
            if (mListView.getEmptyView() != emptyData) {
                mListView.setEmptyView(emptyData);
            }
        } else {
            if (mGridView.getEmptyView() != emptyData)
                mGridView.setEmptyView(emptyData);
        }
    }

    @Override
    public void saveState() {
        // Both modes save under the same key, firstVisibleItem, so the stored value is the top
        // visible index of whichever view is active.
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
            mPref.saveState("firstVisibleItem", mListView.getFirstVisiblePosition());
        } else {
            mPref.saveState("firstVisibleItem", mGridView.getFirstVisiblePosition());
        }
    }

    @Override
    public View getView() {
        return ((Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) ? mListView : mGridView);
    }

    /**
     * Returns the adapter of the active view cast to BaseAdapter, which is the one given to
     * setAdapter.
     */
    public BaseAdapter getAdapter() {
        return ((Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) ? (BaseAdapter) mListView
                .getAdapter() : (BaseAdapter) mGridView.getAdapter());
    }

    @Override
    public void PlaylistListViewInit(View mRoot, AdapterView.OnItemClickListener mOnItemClickListener,
            AdapterView.OnItemLongClickListener mOnItemLongClickListener) {

        // List mode gets the list selector, outside-overlay scroll bars and both the click and
        // long-click listeners. Grid mode gets the same selector and listeners, then has its
        // column count set.
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1) {
            mListView = (ListView) mRoot.findViewById(R.id.listview);
            mListView.setVisibility(View.VISIBLE);
            mListView.setSelector(R.drawable.list_selector);
            mListView.setOnItemClickListener(mOnItemClickListener);
            mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                mListView.setOnItemLongClickListener(mOnItemLongClickListener);
            }
            if (Feature.MODEL_T) {
                if (isSelectableListType()) {
                    setTwMultiSelectedListener(mListView, new OnTwMultiSelectedListener() {

                        @Override
                        public void onTwMultiSelected(AdapterView<?> arg0, View v, int arg2,
                                long id, boolean shift, boolean ctrl, boolean pen) {
                            // Each item the multi-select gesture passes over is toggled by
                            // position, together with its view.
                            addOrRemoveSelection(v, arg2);
                        }

                        @Override
                        public void OnTwMultiSelectStop(int arg0, int arg1) {
                            // The adapter is notified before the check refresh, so the refresh
                            // sees rebuilt rows.
                            notifyDataSetChanged();
                            listRefreshForCheck();
                        }

                        @Override
                        public void OnTwMultiSelectStart(int arg0, int arg1) {
                        }
                    });

                    // Drag-block selection is enabled only along with the multi-select listener,
                    // for selectable list types on MODEL_T.
                    setEnableDragBlock(mListView, true);
                }
            }
        } else {
            mGridView = (GridView) mRoot.findViewById(R.id.gridview);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setSelector(R.drawable.list_selector);
            mGridView.setOnItemClickListener(mOnItemClickListener);
            // In grid mode, the long-click listener is attached only when the screen-concept
            // feature is on.
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                mGridView.setOnItemLongClickListener(mOnItemLongClickListener);
            }
            if (Feature.MODEL_T) {
                if (isSelectableListType()) {
                    setTwMultiSelectedListener(mGridView, new OnTwMultiSelectedListener() {

                        @Override
                        public void onTwMultiSelected(AdapterView<?> arg0, View v, int arg2,
                                long id, boolean shift, boolean ctrl, boolean pen) {
                            addOrRemoveSelection(v, arg2);
                        }

                        @Override
                        public void OnTwMultiSelectStop(int arg0, int arg1) {
                            notifyDataSetChanged();
                            listRefreshForCheck();
                        }

                        @Override
                        public void OnTwMultiSelectStart(int arg0, int arg1) {
                        }
                    });

                    setEnableDragBlock(mGridView, true);
                }
            }
            // Runs after mGridView is assigned, so the null guard in setNumberOfColumns passes.
            setNumberOfColumns();
        }
    }

    @Override
    public void setNumberOfColumns() {
        // In list mode mGridView is not looked up here, so the guard skips the column update.
        if (mGridView != null) {
            mGridView.setNumColumns(getColumnsCount());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Acts only when the orientation really changes, and stores the new value so later
        // configuration changes with the same orientation do nothing.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            // The column count is recomputed only in grid mode; the list has no columns.
            if (!(Feature.F_SUPPORT_L_SCREEN_CONCEPT && mPlaylistAttr == 1)) {
                setNumberOfColumns();
            }
        }
    }
}
