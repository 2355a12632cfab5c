/*
 * Builds the top bar of the playlist selection screen by inflating a shared action bar layout into
 * itself, hiding the controls this screen does not use and pinning the cancel/done group to the
 * right edge. The constructor picks the full setup for a PlaylistActivity context or a reduced
 * setup for a HelpPlaylistActivity context, and any other context inflates nothing and leaves
 * mRoot null. In the full setup, the counter spinner shows the activity's selected count and swaps
 * among three dropdown adapters on each touch-down. Its item listener calls back into the activity
 * to select or clear everything, then refreshes the count and the buttons.
 */
package com.sec.android.app.mv.player.playlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.PlaylistActivity;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.help.HelpPlaylistActivity;

public class PlaylistActionBar extends RelativeLayout {

    private static final int HOVER_DETECT_TIME_MS = 300;

    private Context mContext = null;
    private RelativeLayout mRoot = null;

    public Spinner mCounterSpinner;
    private ArrayAdapter<String> mCounterSelectAllAdapter;
    private ArrayAdapter<String> mCounterUnSelectAllAdapter;
    private ArrayAdapter<String> mCounterSelectAdapter;
    private RelativeLayout mDoneBtn = null;
    private RelativeLayout mCloseSelectBtn;

    /**
     * Attached only in initCounterView, which runs only for a PlaylistActivity context, so the
     * cast there holds.
     */
    private OnClickListener mCloseSelectClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((PlaylistActivity) mContext).finish();
        }
    };

    /**
     * Casts only to Activity, so cancel works for both the playlist screen and the help demo
     * screen.
     */
    private OnClickListener mCancelBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((Activity) mContext).finish();
        }
    };

    private OnClickListener mDoneBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With the screen-concept feature on, the help screen opens its player demo instead.
            // In every other case the context is cast to PlaylistActivity, and the list is updated
            // and handed to the player before the activity finishes.
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && mContext instanceof HelpPlaylistActivity) {
                ((HelpPlaylistActivity) mContext).openPlayerDemo();
            } else {
                ((PlaylistActivity) mContext).updateListandCallPlayer();
                ((PlaylistActivity) mContext).finish();
            }
        }
    };

    /**
     * The runtime type of the context alone decides which setup runs.
     */
    public PlaylistActionBar(Context context, int listType) {
        super(context);

        mContext = context;
        if (mContext instanceof PlaylistActivity) {
            setView();
        } else if (mContext instanceof HelpPlaylistActivity) {
            setViewForDemoPlaylist();
        }
    }

    /**
     * Passing this as the inflate root attaches the layout into this view and returns the root, so
     * mRoot is this bar itself. mRoot must be set before the helpers below, since each of them
     * finds its views through it.
     */
    public void setView() {
        mRoot = (RelativeLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.videoplayer_actionbar_layout, this);

        changeActionLayoutForPlayList();

        initCounterView();

        initButtonView();
    }

    /**
     * Demo variant: there is no close-select listener and no item listener on the spinner, so the
     * counter only displays a fixed count.
     */
    public void setViewForDemoPlaylist() {
        mRoot = (RelativeLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.videoplayer_actionbar_layout, this);

        changeActionLayoutForPlayList();

        initCounterViewForDemoPlaylist();

        initButtonView();
    }

    /**
     * Both lookups are null-checked, so a layout without either button is tolerated here.
     * setDoneBtnEnabled later relies on mDoneBtn having been found.
     */
    private void initButtonView() {

        RelativeLayout cancelBtn = (RelativeLayout) mRoot.findViewById(R.id.cancelBtn);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(mCancelBtnClickListener);
            cancelBtn.setContentDescription(mContext.getResources().getString(R.string.cancel));
        }
        mDoneBtn = (RelativeLayout) mRoot.findViewById(R.id.doneBtn);
        if (mDoneBtn != null) {
            mDoneBtn.setOnClickListener(mDoneBtnClickListener);
            mDoneBtn.setContentDescription(mContext.getResources().getString(R.string.done));
        }
    }

    private void initCounterView()
    {
        mCloseSelectBtn = (RelativeLayout) mRoot.findViewById(R.id.close_select);
        mCloseSelectBtn.setOnClickListener(mCloseSelectClickListener);
        mCounterSpinner = (Spinner) mRoot.findViewById(R.id.counter_spinner);

        initCounterAdapters();

        mCounterSpinner.setAdapter(mCounterSelectAllAdapter);
        // Position 2 is neither of the two entries the item listener acts on (0 and 1). Resting
        // there makes a later pick of 0 or 1 a change that the spinner reports.
        mCounterSpinner.setSelection(2);
        mCounterSpinner.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the adapter is swapped before the dropdown opens, so the menu
                // offered matches the current selection state. On touch-up the neutral position is
                // restored. Returning false lets the spinner still handle the touch and open its
                // dropdown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeDropdownMenu();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCounterSpinner.setSelection(2);

                }
                return false;
            }
        });

        mCounterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the selected position in the dropdown
                if (arg2 == 0) { // Select All
                    ((PlaylistActivity) mContext).toggleSelectAll();
                } else if (arg2 == 1) { // Unselect All
                    ((PlaylistActivity) mContext).changeAllState(false);
                }
                // Runs for every reported position, including 2, so the count text and the action
                // bar buttons are refreshed even when nothing was toggled.
                setCounterSpinnerText(((PlaylistActivity) mContext).getSelectedListSize());
                ((PlaylistActivity) mContext).updateActionBarBtn();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void initCounterViewForDemoPlaylist()
    {
        // The closed spinner always shows a count of 0 here, because getView ignores the item and
        // formats the selected string with 0.
        mCounterSpinner = (Spinner) mRoot.findViewById(R.id.counter_spinner);

        mCounterSelectAllAdapter = new ArrayAdapter<String>(
                mContext, R.layout.playerlist_spinner_text, getResources().getStringArray(R.array.item_select_all)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.playerlist_spinner_text, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.spinner_text);

                tv.setText(getResources().getString(R.string.selected, 0));
                return convertView;
            }
        };
        mCounterSelectAllAdapter.setDropDownViewResource(R.layout.playerlist_dropdown_text);
        mCounterSpinner.setAdapter(mCounterSelectAllAdapter);
        mCounterSpinner.setSelection(2);

    }

    /**
     * The three adapters differ only in their string array. Each getView reuses convertView when
     * one is given, ignores the item string, and shows the activity's current selected count. The
     * dropdown rows use the default ArrayAdapter rendering of the array entries with the dropdown
     * layout.
     */
    private void initCounterAdapters() {
        mCounterSelectAllAdapter = new ArrayAdapter<String>(
                mContext, R.layout.playerlist_spinner_text, getResources().getStringArray(R.array.item_select_all)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.playerlist_spinner_text, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.spinner_text);

                tv.setText(getResources().getString(R.string.selected,
                        ((PlaylistActivity) mContext).getSelectedListSize()));
                return convertView;
            }
        };
        mCounterSelectAllAdapter.setDropDownViewResource(R.layout.playerlist_dropdown_text);

        mCounterUnSelectAllAdapter = new ArrayAdapter<String>(
                mContext, R.layout.playerlist_spinner_text, getResources().getStringArray(R.array.item_unselect_all)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.playerlist_spinner_text, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.spinner_text);
                tv.setText(getResources().getString(R.string.selected,
                        ((PlaylistActivity) mContext).getSelectedListSize()));
                return convertView;
            }
        };
        mCounterUnSelectAllAdapter.setDropDownViewResource(R.layout.playerlist_dropdown_text);

        mCounterSelectAdapter = new ArrayAdapter<String>(
                mContext, R.layout.playerlist_spinner_text, getResources().getStringArray(R.array.item_select)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.playerlist_spinner_text, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.spinner_text);
                tv.setText(getResources().getString(R.string.selected,
                        ((PlaylistActivity) mContext).getSelectedListSize()));
                return convertView;
            }
        };
        mCounterSelectAdapter.setDropDownViewResource(R.layout.playerlist_dropdown_text);
    }

    public void setCounterSpinnerText(int size) {
        // The text view sits inside the view the spinner is currently showing, so it may be
        // absent, for example before the spinner is laid out. The content description is set
        // regardless, so accessibility still reads the count; for a size of 3, both use the
        // selected string formatted with 3.
        TextView tv = (TextView) mCounterSpinner.findViewById(R.id.spinner_text);
        if (tv != null) {
            tv.setText(getResources().getString(R.string.selected, size));
        }
        mCounterSpinner.setContentDescription(getResources().getString(R.string.selected, size));
    }

    /**
     * If every item is selected, the unselect-all menu is shown; if none is, the select-all menu;
     * a mixed state gets the plain select menu. Setting a new adapter resets the spinner, so
     * position 2 is selected again afterwards.
     */
    public void changeDropdownMenu() {
        if (((PlaylistActivity) mContext).isAllSelected()) {
            mCounterSpinner.setAdapter(mCounterUnSelectAllAdapter);
        } else if (((PlaylistActivity) mContext).isAllUnSelected()) {
            mCounterSpinner.setAdapter(mCounterSelectAllAdapter);
        } else {
            mCounterSpinner.setAdapter(mCounterSelectAdapter);
        }
        mCounterSpinner.setSelection(2);
    }

    private void changeActionLayoutForPlayList() {
        // Only the selection block and the cancel/done group stay visible; the back, switch, group
        // and more controls and their dividers are removed from layout.
        mRoot.findViewById(R.id.back_action).setVisibility(View.GONE);
        mRoot.findViewById(R.id.list_select_layout).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.switchlayout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.grouplayout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.groupDivider).setVisibility(View.GONE);
        mRoot.findViewById(R.id.morelayout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.moreDivider).setVisibility(View.GONE);
        mRoot.findViewById(R.id.playerlist_cancel_done_layout).setVisibility(View.VISIBLE); // visible

        LayoutParams LP_TopActionBar = (LayoutParams) mRoot.findViewById(R.id.top_actionbar)
                .getLayoutParams();
        LayoutParams LP_CancelDoneBtn = (LayoutParams) mRoot
                .findViewById(R.id.playerlist_cancel_done_layout).getLayoutParams();

        // The extra top-margin dimension is added onto the height already in the layout params, so
        // the bar grows rather than being resized to a fixed value.
        if (Feature.F_OVERLAY_NOTIFICATION_BAR && !Feature.MODEL_CHAGALL && !Feature.MODEL_KLIMT) {
            LP_TopActionBar.height += getResources().getDimensionPixelSize(
                    R.dimen.video_playlist_actionbar_topmargin);
        }
        // The cancel/done group stops being placed relative to a sibling and is anchored to the
        // right edge of the parent instead.
        LP_CancelDoneBtn.removeRule(RelativeLayout.LEFT_OF);
        LP_CancelDoneBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The edited params are set back onto the views so the changes take effect in the next
        // layout pass.
        mRoot.findViewById(R.id.top_actionbar).setLayoutParams(LP_TopActionBar);
        mRoot.findViewById(R.id.playerlist_cancel_done_layout).setLayoutParams(LP_CancelDoneBtn);
    }

    public RelativeLayout getView() {
        return mRoot;
    }

    /**
     * Requires a prior setup whose layout held doneBtn and doneBtnText, because neither is
     * null-checked here. The text color switches between the normal and the dimmed action bar
     * color, in step with the button's enabled state.
     */
    public void setDoneBtnEnabled(boolean enabled) {
        TextView tv = (TextView) mRoot.findViewById(R.id.doneBtnText);
        if (enabled) {
            tv.setTextColor(getResources().getColor(R.color.actionbar_btn_text));
        } else {
            tv.setTextColor(getResources().getColor(R.color.actionbar_btn_text_dim));
        }

        mDoneBtn.setEnabled(enabled);
    }

    /**
     * Returns null if no setup ran or the layout had no doneBtn.
     */
    public RelativeLayout getDoneBtn() {
        return mDoneBtn;
    }
}
