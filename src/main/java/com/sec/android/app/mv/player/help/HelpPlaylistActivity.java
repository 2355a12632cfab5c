/*
 * A guided tutorial screen that shows a fake playlist of four sample videos and walks the user
 * through two steps, select-all and then confirm, before opening the help player. The current step
 * lives in the HelpStep singleton and is saved in the instance bundle, so it survives recreation.
 * The select-all checkbox, the first row's checkbox or the Enter key moves the tutorial from
 * select-all to select-ok, which checks rows, shows the next help dialog and enables Done. Done,
 * Enter or openPlayerDemo then starts HelpPlayerActivity once and finishes this screen. Feature
 * flags pick a grid (tablet) or list (phone) and one of three action bar layouts.
 */
package com.sec.android.app.mv.player.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.GeneralUtil;
import android.util.secutil.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.playlist.PlaylistActionBar;
import com.sec.android.app.mv.player.widget.TwHelpAnimatedDialog;

import java.util.ArrayList;

public class HelpPlaylistActivity extends Activity {
    private static final String TAG = HelpPlaylistActivity.class.getSimpleName();

    /**
     * Sample row data: EXAMPLE_TIME and EXAMPLE_THUMBNAIL are read at the same index as this
     * array, so all three must keep the same length, since ITEM_SIZE is taken from this one.
     */
    static final String[] EXAMPLE_TITLE = { "A day of railway travel",
            "Cool Breeze", "Delusion", "Mother earth" };

    static final String[] EXAMPLE_TIME = { "00:03:00 / 00:06:00",
            "00:03:00 / 00:06:00", "00:03:00 / 00:06:00",
            "00:03:00 / 00:06:00" };

    private static final int[] EXAMPLE_THUMBNAIL = {
            R.drawable.help_list_thumb_view_bg_1,
            R.drawable.help_list_thumb_view_bg_2,
            R.drawable.help_list_thumb_view_bg_3,
            R.drawable.help_list_thumb_view_bg_4 };

    /**
     * Used both to build the row list and as the adapter's count, so the list and the count always
     * agree at four.
     */
    private static final int ITEM_SIZE = EXAMPLE_TITLE.length;

    private static final String CURRENT_STEP = "current_step";

    /**
     * Guards startHelpPlayer against launching the player twice when Done, Enter and
     * openPlayerDemo arrive close together; onResume clears it.
     */
    private boolean mIsPlayerStarted = false;

    protected GridView mGridView;

    private CheckBox mCheckBoxSelectAll;

    private HelpStep mHelpStep;

    protected ListView mListView;

    /**
     * Only created when F_SUPPORT_L_SCREEN_CONCEPT is set; otherwise it stays null, which
     * updateActionBarBtn checks for.
     */
    public PlaylistActionBar mPlaylistActionBar = null;

    private TwHelpAnimatedDialog mHelpDialogSelectAll;

    private TwHelpAnimatedDialog mHelpDialogSelectOk;

    /**
     * Custom action bar view, inflated only under MODEL_UPGRADE without the L-screen concept;
     * initializeView looks up the select-all checkbox inside it, so it must exist before that
     * method runs.
     */
    private View mActionBarLayout;

    protected int mOrientation;

    private ArrayList<ExampleVideo> mExampleVideoList;
    private ExampleArrayAdapter mExampleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_main);
        if (!GeneralUtil.isTablet()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // initActionBar must run before initializeView, because initializeView reads
        // mActionBarLayout and the help dialogs it creates are needed by onResume and onPause.
        initActionBar();
        initializeView();
        mHelpStep = HelpStep.getInstance();
        // A fresh launch starts at the select-all step; a recreated activity resumes at the step
        // saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            mHelpStep.setFirstStep();
        } else {
            mHelpStep.setCurrentStep(savedInstanceState.getInt(CURRENT_STEP));
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        mIsPlayerStarted = false;
        // Re-shows the help dialog for the saved step each time the screen returns; any other step
        // value shows no dialog.
        switch (mHelpStep.getCurrentStep()) {
        case HelpStep.HELP_STEP_SELECT_ALL:
            setStepSelectAll();
            break;
        case HelpStep.HELP_STEP_SELECT_OK:
            setStepSelectOk();
            break;
        default:
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // Both dialogs are closed on pause; onResume shows the dialog for the current step again.
        if (mHelpDialogSelectAll.isShowing()) {
            mHelpDialogSelectAll.dismiss();
        }
        if (mHelpDialogSelectOk.isShowing()) {
            mHelpDialogSelectOk.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        // Read back in onCreate so a recreated activity continues from the same step.
        outState.putInt(CURRENT_STEP, mHelpStep.getCurrentStep());
        super.onSaveInstanceState(outState);
    }

    /**
     * One sample row; isChecked is the only field changed after the list is built, by the
     * select-all paths and the first row's checkbox.
     */
    private static class ExampleVideo {
        String title;
        String time;
        int thumbNail;
        boolean isChecked;
    }

    private class ExampleArrayAdapter extends ArrayAdapter<ExampleVideo> {

        private ArrayList<ExampleVideo> mContent;

        public ExampleArrayAdapter(Context context, int textViewResourceId,
                ArrayList<ExampleVideo> objects) {
            super(context, textViewResourceId, objects);
            mContent = objects;
        }

        @Override
        public int getCount() {
            // Returns the fixed size instead of the list size; initializeView adds exactly
            // ITEM_SIZE entries, so every position is valid.
            return ITEM_SIZE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Wrapping the application context applies HelpPlaylistStyle to the inflated rows,
            // since the application context carries no activity theme.
            Context mThemeWrapperContext = new ContextThemeWrapper(
                    getApplicationContext(), R.style.HelpPlaylistStyle);
            // A recycled view is reused as is, and every field below is rebound so it shows the
            // data for the new position.
            if (v == null) {
                v = LayoutInflater.from(mThemeWrapperContext).inflate(
                        R.layout.videolist_main_row_list, null);
            }
            TextView title = (TextView) v.findViewById(R.id.first_row_text);
            title.setText(mContent.get(position).title);
            TextView time = (TextView) v.findViewById(R.id.second_row_text);
            time.setText(mContent.get(position).time);
            ImageView thumbNail = (ImageView) v.findViewById(R.id.thumbnail);
            thumbNail.setBackgroundResource(mContent.get(position).thumbNail);
            thumbNail.setVisibility(View.VISIBLE);
            v.findViewById(R.id.lastPlayedItem).setVisibility(View.GONE);
            ProgressBar videoProgress = (ProgressBar) v
                    .findViewById(R.id.progressview);
            // Progress is fixed at half: 500 of a maximum of 1000.
            videoProgress.setMax(1000);
            videoProgress.setProgress(500);
            videoProgress.setVisibility(View.VISIBLE);

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.listcheckbox);
            checkBox.setChecked(mContent.get(position).isChecked);
            checkBox.setVisibility(View.VISIBLE);
            // Right padding equal to the checkbox width keeps the title text from running under
            // the checkbox.
            if (Feature.MODEL_UPGRADE) {
                title.setPadding(0, 0, checkBox.getLayoutParams().width, 0);
            }
            // Only the first row's checkbox takes focus and reacts to clicks. In the select-all
            // step a tap checks item 0 alone and moves to select-ok; with the L-screen concept,
            // setStepSelectOk leaves the other rows unchecked, so one row is checked and
            // updateActionBarBtn shows a count of 1.
            if (position == 0) {
                checkBox.setFocusable(true);
                checkBox.setFocusableInTouchMode(true);
                checkBox.requestFocus();
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_ALL) {
                            ((ExampleVideo) mContent.get(0)).isChecked = true;
                            setStepSelectOk();
                            updateActionBarBtn();
                        }
                    }
                });
            }
            return v;
        }
    }

    /**
     * Ignored outside the select-all step; the action bar title then shows the full list size, 4,
     * as the selected count.
     */
    private View.OnClickListener mOnSelectAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_ALL) {
                setStepSelectOk();
                updateActionBar(mExampleVideoList.size());
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.picker_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu()");
        // Done is disabled first and enabled only in the select-ok step with the select-all
        // checkbox checked. invalidateOptionsMenu in setStepSelectOk triggers this check. With the
        // L-screen concept mCheckBoxSelectAll is never assigned, so this item stays disabled and
        // the custom action bar's done button is used instead.
        MenuItem mMenuDone = menu.findItem(R.id.menu_choice_done);
        if (mMenuDone != null) {
            mMenuDone.setEnabled(false);
            if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_OK
                    && mCheckBoxSelectAll != null
                    && mCheckBoxSelectAll.isChecked()) {
                mMenuDone.setEnabled(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.menu_choice_done:
            // The Done item is consumed in every step but starts the player only in select-ok.
            if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_OK) {
                startHelpPlayer();
            }
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    private void initActionBar() {
        ActionBar action = getActionBar();
        action.setTitle(" ");
        action.setDisplayUseLogoEnabled(false);
        if (!Feature.MODEL_UPGRADE) {
            action.setLogo(R.color.transparency);
            action.setDisplayUseLogoEnabled(true);
        }
        // With the L-screen concept the system action bar is hidden and a PlaylistActionBar is
        // added to the layout with count 0 and Done disabled; the early return skips the custom
        // view below, so mActionBarLayout stays null.
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            action.hide();
            mPlaylistActionBar = new PlaylistActionBar(this, 0);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.playlist_actionbar_layout);
            layout.addView(mPlaylistActionBar, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            mPlaylistActionBar.setCounterSpinnerText(0);

            if (mPlaylistActionBar.getDoneBtn() != null) {
                mPlaylistActionBar.setDoneBtnEnabled(false);
            }
            return;
        }
        if (Feature.MODEL_UPGRADE) {
            action.setDisplayHomeAsUpEnabled(false);
            action.setDisplayShowCustomEnabled(true);
            action.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mActionBarLayout = inflater.inflate(R.layout.action_bar_layout,
                    null);
            action.setCustomView(mActionBarLayout);
            // The custom action bar starts by showing zero selected items.
            updateActionBar(0);
        }
    }

    /**
     * synchronized plus the flag lets only the first call launch the player; finish removes this
     * screen, so going back from the player does not return to it.
     */
    private synchronized void startHelpPlayer() {
        Log.d(TAG, "startHelpActivity() E: " + mIsPlayerStarted);
        if (!mIsPlayerStarted) {
            mIsPlayerStarted = true;
            if (mHelpDialogSelectOk.isShowing()) {
                mHelpDialogSelectOk.dismiss();
            }
            Intent playerIntent = new Intent(this, HelpPlayerActivity.class);
            startActivity(playerIntent);
            finish();
        }
    }

    /**
     * Formats R.string.selected with the count into the action bar's select-all checkbox, which
     * works because a CheckBox is a TextView; does nothing unless MODEL_UPGRADE is set and the
     * custom view exists.
     */
    private void updateActionBar(final int selectedfileValue) {
        if (Feature.MODEL_UPGRADE && mActionBarLayout != null) {
            final String selectedTitle = getResources().getString(
                    R.string.selected, selectedfileValue);
            final TextView mSelectedTv = (TextView) mActionBarLayout
                    .findViewById(R.id.action_select_all_check_box);
            mSelectedTv.setText(selectedTitle);
        }
    }

    private void setStepSelectAll() {
        Log.d(TAG, "setStepSelectAll()");
        mHelpStep.setCurrentStep(HelpStep.HELP_STEP_SELECT_ALL);
        mHelpDialogSelectAll.show();
    }

    /**
     * Can be called from a click, from Enter, from onResume or after rotation; calling it again
     * reapplies the same state. Outside the L-screen concept it checks the select-all box and all
     * four rows and refreshes the adapter.
     */
    private void setStepSelectOk() {
        Log.d(TAG, "setStepSelectOk()");
        mHelpStep.setCurrentStep(HelpStep.HELP_STEP_SELECT_OK);
        if (mHelpDialogSelectAll.isShowing()) {
            mHelpDialogSelectAll.dismiss();
        }
        mHelpDialogSelectOk.show();
        if (!Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mCheckBoxSelectAll.setChecked(true);
            for (int i = 0; i < ITEM_SIZE; i++) {
                mExampleVideoList.get(i).isChecked = true;
            }
            mExampleAdapter.notifyDataSetChanged();
        }
        // Makes the system call onPrepareOptionsMenu again, which enables Done now that the step
        // is select-ok.
        invalidateOptionsMenu();
    }

    private void initializeView() {
        Log.d(TAG, "initializeView()");
        mExampleVideoList = new ArrayList<ExampleVideo>();
        for (int i = 0; i < ITEM_SIZE; i++) {
            ExampleVideo data = new ExampleVideo();
            data.title = EXAMPLE_TITLE[i];
            data.time = EXAMPLE_TIME[i];
            data.thumbNail = EXAMPLE_THUMBNAIL[i];
            data.isChecked = false;
            mExampleVideoList.add(data);
        }

        // Must run before setNumberOfColumns below, which reads mOrientation.
        updateOrientation();
        View mPlayListView;
        mPlayListView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.playlist_thumbnail_main, null);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.playlist_relative_layout);
        layout.addView(mPlayListView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mExampleAdapter = new ExampleArrayAdapter(getApplicationContext(),
                R.layout.videolist_main_row_list, mExampleVideoList);
        // Tablets get a grid and phones a list; both are made non-clickable and non-focusable so
        // only the checkboxes and the select-all control respond.
        if (GeneralUtil.isTablet()) {
            mGridView = (GridView) mPlayListView.findViewById(R.id.gridview);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setAdapter(mExampleAdapter);
            mGridView.setClickable(false);
            mGridView.setFocusable(false);
            setNumberOfColumns();
        } else {
            mListView = (ListView) mPlayListView.findViewById(R.id.listview);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mExampleAdapter);
            mListView.setClickable(false);
            mListView.setFocusable(false);
        }

        // Outside the L-screen concept there is a select-all control. Under MODEL_UPGRADE it is
        // the checkbox in the custom action bar, and the in-layout row is hidden. Otherwise the
        // in-layout checkbox is made non-clickable, and the whole select-all button takes the
        // click.
        if (!Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            View selectAll = findViewById(R.id.select_all_button);
            LinearLayout layout123 = (LinearLayout) findViewById(R.id.select_all_button_layout);
            if (Feature.MODEL_UPGRADE) {
                if (mActionBarLayout != null) {
                    mCheckBoxSelectAll = (CheckBox) mActionBarLayout
                            .findViewById(R.id.action_select_all_check_box);
                    mCheckBoxSelectAll
                            .setOnClickListener(mOnSelectAllClickListener);
                    layout123.setVisibility(View.GONE);
                }
            } else {
                mCheckBoxSelectAll = (CheckBox) findViewById(R.id.select_all_check);
                mCheckBoxSelectAll.setClickable(false);
                selectAll.setOnClickListener(mOnSelectAllClickListener);
            }

            // On dual-screen folder devices the select-all checkbox takes focus, so key input
            // starts there.
            if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE) {
                mCheckBoxSelectAll.setFocusable(true);
                mCheckBoxSelectAll.setFocusableInTouchMode(true);
                mCheckBoxSelectAll.requestFocus();
            }
        } else {
            LinearLayout layout1234 = (LinearLayout) findViewById(R.id.select_all_button_layout);
            layout1234.setVisibility(View.GONE);
        }

        // Both dialogs are created here, and onResume, onPause and setStepSelectOk call them
        // without null checks, so this must run in onCreate.
        mHelpDialogSelectAll = new TwHelpAnimatedDialog(this, this,
                HelpStep.HELP_STEP_SELECT_ALL);
        mHelpDialogSelectOk = new TwHelpAnimatedDialog(this, this,
                HelpStep.HELP_STEP_SELECT_OK);
    }

    private void updateOrientation() {
        mOrientation = getResources().getConfiguration().orientation;
    }

    protected int getColumnsCount() {
        int columns;
        // Landscape gives 3 columns and any other orientation 2; only the tablet grid uses this.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 3;
        } else {
            columns = 2;
        }
        return columns;
    }

    public void setNumberOfColumns() {
        if (mGridView != null) {
            mGridView.setNumColumns(getColumnsCount());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the orientation really changes; for example, portrait to landscape
        // switches the grid from 2 to 3 columns.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            setNumberOfColumns();
            // With V_ROTATE_SECOND_SCREEN the help dialogs are rebuilt after rotation and the
            // current step's dialog is shown again.
            if (Feature.V_ROTATE_SECOND_SCREEN) {
                if (mHelpDialogSelectAll.isShowing()) {
                    mHelpDialogSelectAll.dismiss();
                    mHelpDialogSelectAll = null;
                }
                if (mHelpDialogSelectOk.isShowing()) {
                    mHelpDialogSelectOk.dismiss();
                    mHelpDialogSelectOk = null;
                }
                mHelpDialogSelectAll = new TwHelpAnimatedDialog(this,
                        this, HelpStep.HELP_STEP_SELECT_ALL);
                mHelpDialogSelectOk = new TwHelpAnimatedDialog(this,
                        this, HelpStep.HELP_STEP_SELECT_OK);

                if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_ALL) {
                    setStepSelectAll();
                } else if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_OK) {
                    setStepSelectOk();
                } else {
                    Log.d(TAG, "invalid step ");
                }
            }
        }
    }

    // Directional keys are swallowed; enter/center advances the tutorial on key up.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return true;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Key down is consumed so the step advances once, on key up; after acting on key up
            // the event still goes on to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_ALL) {
                    setStepSelectOk();
                } else if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_OK) {
                    startHelpPlayer();
                } else {
                    Log.d(TAG, "invalid step");
                }
            }
            break;
        default:
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts the player only from the select-ok step; calls in any other step do nothing.
     */
    public void openPlayerDemo() {
        if (mHelpStep.getCurrentStep() == HelpStep.HELP_STEP_SELECT_OK) {
            startHelpPlayer();
        }
    }

    /**
     * Only acts with the L-screen action bar: enables its Done button and sets the counter to 1,
     * matching the single row checked from the first row's checkbox.
     */
    public void updateActionBarBtn() {
        if (mPlaylistActionBar != null) {
            if (mPlaylistActionBar.getDoneBtn() != null) {
                mPlaylistActionBar.setDoneBtnEnabled(true);
            }
            mPlaylistActionBar.setCounterSpinnerText(1);
        }
    }
}
