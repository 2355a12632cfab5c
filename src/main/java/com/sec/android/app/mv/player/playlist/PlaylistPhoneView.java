/*
 * Phone form of PlaylistView that always shows items in a single ListView, looked up by the id
 * listview. The adapter, the selection, the empty view and the saved scroll position all go to
 * that list, so PlaylistListViewInit must run before the other methods use mListView. On MODEL_T
 * devices with a selectable list type, a multi-select gesture adds or removes each item it touches
 * and refreshes the check marks when it stops. Column count and configuration changes have no
 * effect on a single list.
 */
package com.sec.android.app.mv.player.playlist;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.feature.Feature;

public class PlaylistPhoneView extends PlaylistView {

    protected static final String TAG = null;
    private int mPlaylistType;

    public PlaylistPhoneView(Context context, int type, int attr) {
        super(context, type, attr);

        mPlaylistType = type;
    }

    @Override
    public void setAdapter(BaseAdapter mAdapter) {
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setSelection(int selectIndex) {
        mListView.setSelection(selectIndex);
    }

    @Override
    public void setEmptyView() {
        // The empty view is set only when it differs, so repeated calls leave the list unchanged.
        if (mListView.getEmptyView() != emptyData) {
            mListView.setEmptyView(emptyData);
        }
    }

    @Override
    public void saveState() {
        // Stores the index of the top visible row under the key firstVisibleItem in the shared
        // preference holder.
        mPref.saveState("firstVisibleItem", mListView.getFirstVisiblePosition());
    }

    @Override
    public View getView() {
        return mListView;
    }

    /**
     * Only the item click listener is attached here; no long-click listener is set on the phone
     * list.
     */
    @Override
    public void PlaylistListViewInit(View mRoot, AdapterView.OnItemClickListener mOnItemClickListener,
            AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
        mListView = (ListView) mRoot.findViewById(R.id.listview);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(mOnItemClickListener);

        if (Feature.MODEL_T) {
            if (isSelectableListType()) {
                setTwMultiSelectedListener(mListView, new OnTwMultiSelectedListener() {

                    @Override
                    public void onTwMultiSelected(AdapterView<?> arg0, View v, int arg2, long id,
                            boolean shift, boolean ctrl, boolean pen) {
                        // Each item the gesture passes over is toggled by position, together with
                        // its row view.
                        addOrRemoveSelection(v, arg2);
                    }

                    @Override
                    public void OnTwMultiSelectStop(int arg0, int arg1) {
                        // The adapter is notified first, so the check refresh that follows works
                        // on rebuilt rows.
                        notifyDataSetChanged();
                        listRefreshForCheck();
                    }

                    @Override
                    public void OnTwMultiSelectStart(int arg0, int arg1) {
                    }
                });

                // Enabled only together with the multi-select listener, for selectable list types
                // on MODEL_T.
                setEnableDragBlock(mListView, true);
            }
        }
    }

    @Override
    public void setNumberOfColumns() {
        // do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // do nothing
    }
}
