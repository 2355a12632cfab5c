/*
 * Shows a video list in one of four modes, taken from the "ListType" extra. Mode 0 picks videos to
 * start a playlist, 1 shows the current playlist, 2 picks videos to add, and 3 picks videos to
 * remove. A CustomCursorLoader fills the list view, and onLoadFinished then refreshes the
 * select-all control, the selection and the menu. Chosen rows go through updatePlaylist into the
 * shared PlaylistUtils singleton, and a broadcast then names the video to play; mode 0 also starts
 * the player. On MODEL_K devices, mode 1 opens a multi-choice action mode that switches
 * mPlaylistType to 3 while it is open and back to 1 when it closes.
 */
package com.sec.android.app.mv.player.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.GeneralUtil;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.adapter.CustomCursorLoader;
import com.sec.android.app.mv.player.adapter.ImageCache;
import com.sec.android.app.mv.player.common.IRationalePopup;
import com.sec.android.app.mv.player.common.PermissionUtil;
import com.sec.android.app.mv.player.common.Permissions;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.playlist.PlaylistActionBar;
import com.sec.android.app.mv.player.playlist.PlaylistPhoneView;
import com.sec.android.app.mv.player.playlist.PlaylistTabletView;
import com.sec.android.app.mv.player.playlist.PlaylistView;
import com.sec.android.app.mv.player.popup.RequestPermissionRationalePopup;
import com.sec.android.app.mv.player.type.PlaylistItem;
import com.sec.android.app.mv.player.type.PlaylistSelectedItem;
import com.sec.android.app.mv.player.util.MethodReflector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaylistActivity extends Activity implements IRationalePopup, LoaderManager.LoaderCallbacks<Cursor> {
	private String TAG = PlaylistActivity.class.getSimpleName();

	/**
	 * Operation codes for updatePlaylist: ADD appends the extracted items, and any other value
	 * removes by list position.
	 */
	private final int ADD = 0;
	private final int DEL = 1;

	private PlaylistView mPlayListView;
	private String mDeviceName = null;
	private boolean mFromMoviePlayer = false;
	private VideoDB mVideoDB = null;
	private SharedPreference mPrefMgr = null;
	public PlaylistActionBar mPlaylistActionBar = null;
	private ActionMode mActionMode = null;
	public TextView mActionModeTitle = null;
	private ModeCallback mModeCallback;
	/**
	 * Set when the remove menu item opens the action mode on MODEL_K. It decides whether the
	 * action mode shows menu_choice_delete_done or menu_selection_remove, and onDestroyActionMode
	 * copies it back from the list view's own flag.
	 */
	public boolean mIsEnterDeleteMode = false;
	/**
	 * When true, the next onResume skips the permission request; onResume resets it at once, so at
	 * most one resume is skipped.
	 */
	private boolean skipRequestPermission = false;
	private SharedPreference mPref = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPref = SharedPreference.getInstance(this);
		mPref.updateVersion();
		 
		Intent i = getIntent();
	    // A missing extra defaults to mode 0.
	    mPlaylistType = i.getIntExtra("ListType", 0);
	    mDeviceName = i.getStringExtra("DeviceName");
	    mFromMoviePlayer = i.getBooleanExtra("FromMoviePlayer", false);
	    LogS.d(TAG, "onCreate. mPlaylistType: " + mPlaylistType + 
	    			" DeviceName : " + mDeviceName + 
	    			" is From Movie Player : " + mFromMoviePlayer);

		setContentView(R.layout.playlist_main);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Tablets keep the free orientation and get the tablet view; phones are locked to
		// portrait.
		if (GeneralUtil.isTablet()) {
			mPlayListView = new PlaylistTabletView(this, mPlaylistType, 0);			
		} else { 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mPlayListView = new PlaylistPhoneView(this, mPlaylistType, 0);
		}
		
		// initActionBar must run before initSelectAll: on MODEL_UPGRADE the select-all checkbox is
		// looked up inside mActionBarLayout, which is only inflated here.
		initActionBar();
		mVideoDB = VideoDB.createInstance(this);
		mPrefMgr = SharedPreference.getInstance(this);

		initSelectAll();

		// Add listview to main layout
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.playlist_relative_layout);
		// The values -1, -1 are MATCH_PARENT for width and height.
		layout.addView(mPlayListView, new RelativeLayout.LayoutParams(-1, -1));

		// Mode 0 starts from an empty shared playlist, so the picked videos become the whole list.
		if (mPlaylistType == 0) {
			PlaylistUtils.getInstance().clear();
		}

		// The screen stays on only when the activity is opened with FromMoviePlayer. callPlaylist
		// sets that extra for the add and remove screens, and onDestroy clears the flag.
		if (mFromMoviePlayer == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		ImageCache.setContext(this);		
		// This enter broadcast is paired with the exit broadcast sent in onDestroy.
		sendPlaylistEnterInfo(true);
		
		registerBroadcastReciever();
		// Start CursorLoader		
		mPlayListView.initAdapter();		
		getLoaderManager().initLoader(0, null, this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();		
		// The permission check runs on every resume unless skipRequestPermission asked to skip
		// one.
		if (!skipRequestPermission) {
			requestPermissions();
		}
		skipRequestPermission = false;

		setImageCacheListener();
		
		// In mode 1 the adapter is rebuilt and the loader restarted on every resume. This way,
		// changes made in a child add or remove screen show up when the user comes back.
		if (mPlaylistType == 1) {
			mPlayListView.initAdapter();			
		}

		// On MODEL_K, any leftover action mode is closed and a single ModeCallback is reused. In
		// mode 1, the list is switched to modal multi-choice through a reflective call to
		// twSetCustomMultiChoiceMode(true), so a long press starts the callback's action mode.
		if (Feature.MODEL_K) {
			if (mActionMode != null) {
				mActionMode.finish();
			}
			if (mModeCallback == null) {				
				mModeCallback = new ModeCallback();
			}
			if (mPlaylistType == 1) {	
				MethodReflector.invoke(mPlayListView.getListView(), MethodReflector.getMethod(ListView.class, "twSetCustomMultiChoiceMode", boolean.class), true);
		 		mPlayListView.getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		 		mPlayListView.getListView().setMultiChoiceModeListener(mModeCallback);			
			}
		}
		
	    if (mPlaylistType == 1) {	    	
	    	restartLoader();
		}	
		
		// Selections whose videos have been deleted are dropped from the view's selected list.
		if (mPlaylistType == 3 || Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			mPlayListView.removeDeletedIdsFromSelectedList();	
		}
		
		// Without the L screen concept, modes 1 and 3 also remove deleted videos from the shared
		// playlist itself.
		if (!Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			if (mPlaylistType == 1
					|| mPlaylistType == 3) {
				PlaylistUtils.getInstance().removeDeletedIdsFromPlayList(this);
			}
		}

		// Forces onPrepareOptionsMenu to run again against the refreshed selection and playlist
		// size.
		invalidateOptionsMenu();
		
	}
	
    private void requestPermissions() {
        // Request code 1 matches the case 1 branches in onRequestPermissionsResult and
        // onActivityResult.
        int requestcode = 1;
        String[] group = Permissions.Group.SERVER_PERMISSION_GROUP;
        if (group != null) {
            PermissionUtil.checkAndRequestPermissions(this, group, requestcode);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Any rationale popup registered through setRationalePopup is dismissed when the screen
		// pauses.
		if (getRationalePopup() != null) {
		    getRationalePopup().dismiss();
		}
		// The image-cache listener is detached here and set again by setImageCacheListener in
		// onResume, so cache updates only redraw a resumed screen.
		ImageCache.setOnUpdatedListener(null);
		
		mPlayListView.onPause();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendPlaylistEnterInfo(false);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		unRegisterBroadcastReciever();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 1 closes the activity if the server permission group is still not
		// granted.
		String[] group = Permissions.Group.SERVER_PERMISSION_GROUP;		
		switch (requestCode) {
			case 1 : 
				if (!PermissionUtil.hasSelfPermission(this, group)) {
					finish();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {		
		Log.v(TAG, "onRequestPermissionsResult");
		switch (requestCode) {
			case 1 : 
				// A denial closes the screen. A grant restarts loader 0 so the list is queried
				// again now that access is granted.
				if (!PermissionUtil.verifyPermissions(grantResults)) {
					finish();
				} else {
					restartLoader();
				}
				break;
		}
	}


	/**
	 * Shows the selection count. With MODEL_UPGRADE and a custom bar, the count goes into the
	 * select-all checkbox's text for every mode except 1. Otherwise the system title shows it, for
	 * modes 0 and 2 only. For example, 3 selected rows give R.string.selected formatted with 3.
	 */
	public void updateActionBar(int selectedfileValue) {
		if (Feature.MODEL_UPGRADE && mActionBarLayout != null) {
			if (mPlaylistType != 1) {				
				TextView mSelectedCount = (TextView) mActionBarLayout.findViewById(R.id.action_select_all_check_box);
	        	mSelectedCount.setText(getResources().getString(R.string.selected, selectedfileValue));
			}
		} else {
			if (mPlaylistType == 0 || mPlaylistType == 2) {
	        	ActionBar action = getActionBar();
	        	action.setTitle(getResources().getString(R.string.selected, selectedfileValue));
			}
		}
	}
	

	/**
	 * Titles: modes 0 and 2 show a zero selection count, mode 1 the playlist title, and mode 3 the
	 * remove title. MODEL_UPGRADE skips the count and remove titles. The up button is on for all
	 * modes on MODEL_K and MODEL_T, and for every mode but 0 elsewhere.
	 */
	private void initActionBar() {
		ActionBar action = getActionBar();
		if (mPlaylistType == 0) {
			if(Feature.MODEL_UPGRADE == false) {
				action.setTitle(getResources().getString(R.string.selected, 0));
			}
		} else if (mPlaylistType == 1) {
			action.setTitle(R.string.mv_playlist);
		} else if (mPlaylistType == 2) {
			if(Feature.MODEL_UPGRADE == false) {
				action.setTitle(getResources().getString(R.string.selected, 0));
			}
		} else if (mPlaylistType == 3) {
			if(Feature.MODEL_UPGRADE == false) {
				action.setTitle(R.string.mv_remove);
			}
		}
		if (Feature.MODEL_K || Feature.MODEL_T) {
			action.setDisplayHomeAsUpEnabled(true);
			action.setDisplayShowTitleEnabled(true);		
		} else {
			if (mPlaylistType != 0) {
				action.setDisplayHomeAsUpEnabled(true);
				action.setDisplayShowTitleEnabled(true);		
			} 
		}

		if(Feature.MODEL_UPGRADE == false) {
			action.setLogo(R.color.transparency);
			action.setDisplayUseLogoEnabled(true);
		}
		
		// With the L screen concept, the system bar is hidden and a PlaylistActionBar is placed in
		// its own layout: full width, and -2 is WRAP_CONTENT height.
		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			action.hide();
			mPlaylistActionBar = new PlaylistActionBar(this, mPlaylistType);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.playlist_actionbar_layout);
			layout.addView(mPlaylistActionBar, new RelativeLayout.LayoutParams(-1, -2));
		} else {
			// On MODEL_UPGRADE, modes other than 1 swap the home button and title for the custom
			// view. updateActionBar(0) then starts the count at zero.
			if (Feature.MODEL_UPGRADE) { 
				if (mPlaylistType != 1) {
					action.setDisplayHomeAsUpEnabled(false);
					action.setDisplayShowCustomEnabled(true);
					action.setDisplayShowTitleEnabled(false);
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		    	
				mActionBarLayout = inflater.inflate(R.layout.action_bar_layout, null);
		    	action.setCustomView(mActionBarLayout);
		    	updateActionBar(0);
			}
			if (!Feature.MODEL_UPGRADE) {
				if (mPlaylistType != 1) {
					action.setBackgroundDrawable(getResources().getDrawable(R.drawable.tw_cab_background_top_holo_dark));
				}
			}
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Mode 1 gets the playlist menu with add and remove; the picker modes get the phone or
		// tablet picker menu with done and cancel.
		if (mPlaylistType == 1) {
			getMenuInflater().inflate(R.menu.playlist_menu, menu);
		} else if (GeneralUtil.isTablet()) {
			getMenuInflater().inflate(R.menu.picker_menu_tablet, menu);			
		} else {
			getMenuInflater().inflate(R.menu.picker_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuDone;
		LogS.d(TAG, "onPrepareOptionsMenu() E");
		// The done item is disabled when nothing is selected. In mode 3 it is also disabled when
		// the playlist has one item or fewer, or when every item is selected, so a removal can
		// never empty the playlist. Example: 4 items with 4 selected stays disabled. In mode 3
		// with a smaller selection, the item keeps whatever state it already had.
		if (mPlaylistType == 0 ||
				mPlaylistType == 2 ||
				mPlaylistType == 3) {

			menuDone = menu.findItem(R.id.menu_choice_done);

			if (menuDone != null) {
				if (mPlayListView.getSelectedList().size() == 0) {
					menuDone.setEnabled(false);
				} else {
					if (mPlaylistType == 3) {
						if (PlaylistUtils.getInstance().size() <= 1
								|| PlaylistUtils.getInstance().size() == mPlayListView.getSelectedList().size()) {
							menuDone.setEnabled(false);
						}
					} else {
						menuDone.setEnabled(true);
					}
				}
			}
		}

		// The select-all box is checked only when the selection is non-empty and covers every row.
		if (mPlaylistType == 0 ||
				mPlaylistType == 2 ||
				mPlaylistType == 3) {

			if (mPlayListView.getSelectedList().size() == 0) {
				mSelectAllCheck.setChecked(false);
			} else if (mPlayListView.isAllSelected()) {
				mSelectAllCheck.setChecked(true);
			} else {
				mSelectAllCheck.setChecked(false);
			}
		}

		// Same floor as above: with one video or none in the playlist, the remove entry is
		// disabled.
		if (mPlaylistType == 1) {
			if (PlaylistUtils.getInstance().size() <= 1) {
				menu.findItem(R.id.menu_choice_remove).setEnabled(false);
			} else {
				menu.findItem(R.id.menu_choice_remove).setEnabled(true);
			}
		}
		
		if (mPlayListView.isListEmpty()) {
			hideSelectAll();
		}

		return super.onPrepareOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PlaylistUtils.getInstance().print();
		int id = item.getItemId();
		ArrayList<PlaylistSelectedItem> selectedArray = new ArrayList<PlaylistSelectedItem>();
		selectedArray = mPlayListView.getSelectedList();

		switch (id) {
		case android.R.id.home:
			finish();
			break;
		// Mode 2 appends and closes. Mode 3 removes, shows a toast with the count and closes. Any
		// other mode appends, then plays entry 0 from its stored resume position and closes.
		case R.id.menu_choice_done:
			if (mPlaylistType == 2) { // Add to playlist
				updatePlaylist(ADD, selectedArray);
				finish();
			} else if (mPlaylistType == 3) { // Remove from playlist
				updatePlaylist(DEL, selectedArray);
				String str;
				if (selectedArray.size() == 1){
					str = getString(R.string.popup_message_1_video_removed);
				} else {
					str = getString(R.string.popup_message_num_videos_removed, selectedArray.size());
				}
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();				
				finish();
			} else {
				updatePlaylist(ADD, selectedArray);
				if (PlaylistUtils.getInstance().size() > 0) {
					long videoid = PlaylistUtils.getInstance().getVideoID(0);
					int resPos = PlaylistUtils.getInstance().getResumePos(0);
					PlaylistUtils.getInstance().setCurPlayingIndex(0);
					callPlayer(videoid, resPos);
				}				
				finish();
			}
			
			break;
		case R.id.menu_choice_cancel:
			finish();
			break;
			
		// Add and remove open another instance of this activity in mode 2 or 3. On MODEL_K, remove
		// opens the in-place action mode instead.
		case R.id.menu_choice_add:
			callPlaylist(2);
			break;
			
		case R.id.menu_choice_remove:
			if (Feature.MODEL_K) {
				mIsEnterDeleteMode = true;
				startActionMode(mModeCallback);
			} else {
				callPlaylist(3);
			}
			break;

		default:
			return false;
		}
		
		// False is returned even for the items handled above.
		return false;
	}
	

	/**
	 * Starts ShareVideo as single-top with the video id, resume position, device name and a
	 * content URI built by appending the id to EXTERNAL_MEDIA_DB_URI (id 42 gives that URI plus
	 * "/42"). This activity finishes first, and overridePendingTransition(0, 0) turns off the
	 * switch animation.
	 */
	private void callPlayer(long id, int position) {
		LogS.d(TAG, "callPlayer E");
		Intent i = new Intent(this, ShareVideo.class);
		i.putExtra(MediaStore.MediaColumns._ID, id);
		i.putExtra("position", position);
		i.putExtra("uri", ContentUris.withAppendedId(VideoDB.EXTERNAL_MEDIA_DB_URI,id).toString());
		i.putExtra("DeviceName", mDeviceName);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		finish();
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	
	/**
	 * Opens a child list of the given type. FromMoviePlayer is true so the child keeps the screen
	 * on; DeviceName is not passed on.
	 */
	private void callPlaylist(int type) {
		Intent i = new Intent(this, PlaylistActivity.class);
		i.putExtra("ListType", type);
		i.putExtra("FromMoviePlayer", true);
		startActivity(i);

	}
	

	/**
	 * Works out which video to announce. The saved "lastPlayedItem" path is mapped to a media id
	 * and then to its playlist index. If that index is found, it becomes the current index. If not
	 * (-1), the current index is used, reset to 0 when out of range, and that video's path is
	 * saved as the new last played item. Example: with 3 entries and current index 5, entry 0 is
	 * announced.
	 */
	private void sendUpdatedPlaylist() {

		LogS.d(TAG, "sendUpdatedPlaylist E");
		
		Intent i = new Intent("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST");
		long mLastPlayedID = mVideoDB.getFileIdByPath(mPrefMgr.loadStringKey("lastPlayedItem"));
		int mLastPlayIndex = PlaylistUtils.getInstance().getIndexOf(mLastPlayedID);
		String contentUri;
		
		if (mLastPlayIndex == -1) {
			int mCurPlayIndex = PlaylistUtils.getInstance().getCurPlayingIndex();
			if (mCurPlayIndex < 0 || mCurPlayIndex >= PlaylistUtils.getInstance().size()) {
				mCurPlayIndex = 0;
			}
			contentUri = ContentUris.withAppendedId(VideoDB.EXTERNAL_MEDIA_DB_URI,
					PlaylistUtils.getInstance().getVideoID(mCurPlayIndex)).toString();				
			mPrefMgr.saveState("lastPlayedItem", mVideoDB.getFilePath(Uri.parse(contentUri)));
		} else {
			contentUri = ContentUris.withAppendedId(VideoDB.EXTERNAL_MEDIA_DB_URI, mLastPlayedID).toString();
			PlaylistUtils.getInstance().setCurPlayingIndex(mLastPlayIndex);
		}
		
		i.putExtra("uri", contentUri);
		sendBroadcast(i);
		
	} 


	/**
	 * The command extra tells receivers whether the list screen is opening ("mv_enter_list") or
	 * closing ("mv_exit_list").
	 */
	private void sendPlaylistEnterInfo(boolean isEntered) {
		Intent i = new Intent("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST_SHOW_INFO");
		if(isEntered)
		{
			i.putExtra("command", "mv_enter_list");
		}
		else
		{
			i.putExtra("command", "mv_exit_list");
		} 
		sendBroadcast(i);
	}

	/**
	 * Outside an action mode, the view's selection model changes first. Only the rows currently
	 * attached as children are reached by the checkbox loop, so off-screen rows rely on the
	 * adapter when they are bound. On non-UPGRADE models inside an action mode, each list position
	 * is set with setItemChecked. In modal mode this calls onItemCheckedStateChanged, which keeps
	 * the selected list in step.
	 */
	public void changeAllState(boolean checked) {
		if (mActionMode == null) {
			mPlayListView.changeAllState(checked);		
		}	

		ViewGroup mView = (ViewGroup) mPlayListView.getView();
		int childCount = mView.getChildCount();
		for(int i=0; i<childCount; i++) {
			CheckBox itemCheckBox = (CheckBox)mView.getChildAt(i).findViewById(R.id.listcheckbox);
			itemCheckBox.setChecked(checked);
		}

		int listCount = 0;
		if (mPlayListView.getListView() != null){
			listCount = mPlayListView.getListView().getCount();
		}

		if (Feature.MODEL_UPGRADE == false) {
			for (int i=0; i<listCount; i++) { 			
				if (mActionMode != null) {
					if (checked) {
						if (!mPlayListView.getListView().isItemChecked(i)) {
							// The delete-mode flag is copied into the list view before each check,
							// so onDestroyActionMode can restore mIsEnterDeleteMode from it.
							if (mIsEnterDeleteMode) {
								mPlayListView.mIsEnterDeleteModeListView = true;
							} else { 
								mPlayListView.mIsEnterDeleteModeListView = false;
							}
							mPlayListView.getListView().setItemChecked(i, true);
						}
	
					} else {
						if (mPlayListView.getListView().isItemChecked(i)) {
							mPlayListView.getListView().setItemChecked(i, false);
						}
					}
				}
			}
	
			if (checked) { 
				if (mActionMode != null) {
					mActionModeTitle.setText(getResources().getString(R.string.selected, listCount));
				}
	
				if (!GeneralUtil.isTablet()) {
					if (mPlaylistType == 0 || mPlaylistType == 2) {
						updateActionBar(listCount);
					}
				}
			} else { 
				if (mActionMode != null) {
					mActionModeTitle.setText(getResources().getString(R.string.selected, 0));
				}

				if (!GeneralUtil.isTablet()) {
					if (mPlaylistType == 0 || mPlaylistType == 2) {
						updateActionBar(0);
					}
				}
			}
	     
			// In delete mode the done item starts out disabled after a bulk change; otherwise the
			// remove item is hidden.
			if (mActionMode != null) { 
				if (mIsEnterDeleteMode) {
					mActionMode.getMenu().findItem(R.id.menu_choice_delete_done).setVisible(true);
					mActionMode.getMenu().findItem(R.id.menu_choice_delete_done).setEnabled(false);
				} else {						
					mActionMode.getMenu().findItem(R.id.menu_selection_remove).setVisible(false);
				}				
			}		
		}
	}

	
	/**
	 * Sorts the given list in place by position and returns its items in that order, so additions
	 * follow list order.
	 */
	private ArrayList<PlaylistItem> extractItem(ArrayList<PlaylistSelectedItem> temp) {
		Collections.sort(temp, myComparator);

		ArrayList<PlaylistItem> al = new ArrayList<PlaylistItem>();
		
		for (int i = 0; i < temp.size(); i++) {
			al.add(temp.get(i).getItem());
		}
		return al;
	}
	

	/**
	 * Returns the positions in ascending order: selections at 5, 1 and 3 give [1, 3, 5].
	 */
	private ArrayList<Integer> extractPos(ArrayList<PlaylistSelectedItem> temp) {
		Collections.sort(temp, myComparator);

		ArrayList<Integer> al = new ArrayList<Integer>();

		for (int i = 0; i < temp.size(); i++) {
			al.add(temp.get(i).getPos());
		}
		return al;
	}
	

	/**
	 * Orders selections by list position only; equal positions compare as 0.
	 */
	private static final Comparator<PlaylistSelectedItem> myComparator = new Comparator<PlaylistSelectedItem>() {
		@Override
		public int compare(PlaylistSelectedItem one,
				PlaylistSelectedItem another) {
			if (one.getPos() < another.getPos())
				return -1;
			else if (one.getPos() > another.getPos())
				return 1;
			else
				return 0;
		}
	};
	

	/**
	 * After the shared playlist changes, mode 1 rebuilds its adapter. Mode 3 leaves the view alone
	 * because it closes right after. Other modes just redraw. The updated playlist is then
	 * broadcast.
	 */
	private void updatePlaylist(int opt, ArrayList<PlaylistSelectedItem> temp) {
		LogS.d(TAG, "updatePlaylist E");
		if (opt == ADD)
			PlaylistUtils.getInstance().add(extractItem(temp), mPlaylistType);
		else
			PlaylistUtils.getInstance().remove(extractPos(temp));

		if (mPlaylistType == 1) {			
			mPlayListView.initAdapter();
		} else if (mPlaylistType == 3) {
			Log.d(TAG, "check box position won't be udpated. Therefore, UI becomes mismatch. so, just leave list before exit remove list.");		
		} else {
			mPlayListView.notifyDataSetChanged();
		}
		
		sendUpdatedPlaylist();
	}

	private void registerBroadcastReciever() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Storage broadcasts carry file: data URIs; a filter without this scheme would not match
		// them.
		intentFilter.addDataScheme("file");

		registerReceiver(mPlaylistReceiver, intentFilter);

	}

	/**
	 * Only scanner-finished has an effect: it reloads the list when the list is still empty. The
	 * other actions are only logged.
	 */
	private final BroadcastReceiver mPlaylistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String   action    = intent.getAction();
			LogS.d(TAG, "mPlaylistReceiver() action: " + action);
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				LogS.i(TAG, "mPlaylistReceiver. Intent.ACTION_MEDIA_MOUNTED");
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				LogS.i(TAG, "mPlaylistReceiver. Intent.ACTION_MEDIA_SCANNER_STARTED");
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				LogS.d(TAG, "mPlaylistReceiver - Intent.ACTION_MEDIA_SCANNER_FINISHED.");
				if (mPlayListView.isListEmpty()) {
					restartLoader();
				}
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				LogS.i(TAG, "mPlaylistReceiver. Intent.ACTION_MEDIA_UNMOUNTED");
			} 
		}
	};

	private void unRegisterBroadcastReciever() {
		if (mPlaylistReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that is caught and logged here.
			try {
				unregisterReceiver(mPlaylistReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * An empty list unchecks and clears every selection and hides select-all; otherwise the box
	 * mirrors isAllSelected. Either way the menu is prepared again.
	 */
	public void updateSelectAllState() {
		if (mSelectAllCheck == null || mPlayListView == null) {
			return;
		}
		if (mPlayListView.isListEmpty()) {
			mSelectAllCheck.setChecked(false);
			changeAllState(false);
			hideSelectAll();
		} else {
			mSelectAllCheck.setChecked(mPlayListView.isAllSelected());
			showSelectAll();
		}
		invalidateOptionsMenu();
	}

	/**
	 * Either the checkbox in the custom action bar or the layout's select_all_check, chosen by
	 * initSelectAll.
	 */
	private CheckBox mSelectAllCheck;
	
	private View mActionBarLayout;
	private int mPlaylistType;
	private RequestPermissionRationalePopup mRationalePopup;

	private View.OnClickListener mOnSelectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_all_button:
				// For the row button, the checkbox state is read before toggling: unchecked
				// selects all, and toggle() then checks the box. In action mode the box is left to
				// onItemCheckedStateChanged.
				if (!mSelectAllCheck.isChecked()) {
					changeAllState(true);
				} else {
					changeAllState(false);
				}
				if (mActionMode == null) {
					mSelectAllCheck.toggle();
					invalidateOptionsMenu();
				}
				updateActionBar(getSelectedListSize());
				break;
			case R.id.action_select_all_check_box:
				if (((CheckBox) v).isChecked() ) { // Check All
					changeAllState(true);
				} else { // Not Check
					changeAllState(false);
				}
				if (mActionMode == null) {
					mSelectAllCheck.toggle();
					invalidateOptionsMenu();
				}
				updateActionBar(getSelectedListSize());
				break;
			default:
				LogS.v(TAG, "---- default");
				break;
			}
		}
	};


	/**
	 * With MODEL_UPGRADE and a custom bar, the checkbox in the bar takes the clicks and the row
	 * under it is hidden. Otherwise the row button takes the clicks. Mode 1 never shows
	 * select-all, and the L screen concept always hides the row.
	 */
	private void initSelectAll() {
		LogS.d(TAG, " initSelectAll");
		RelativeLayout selectAll;
		LinearLayout selectAllLayout;
		
		if (Feature.MODEL_UPGRADE && mActionBarLayout != null) {
			mSelectAllCheck = (CheckBox) mActionBarLayout.findViewById(R.id.action_select_all_check_box);
			selectAll = (RelativeLayout) findViewById(R.id.select_all_button);
			selectAllLayout = (LinearLayout) findViewById(R.id.select_all_button_layout);
		} else {
			mSelectAllCheck = (CheckBox) findViewById(R.id.select_all_check);
			selectAll = (RelativeLayout) findViewById(R.id.select_all_button);
			selectAllLayout = (LinearLayout) findViewById(R.id.select_all_button_layout);
		}

		if (canShowSelectAll()) {
			mSelectAllCheck.setChecked(false);
			
			if (Feature.MODEL_UPGRADE) {
				selectAllLayout.setVisibility(View.GONE);
				mSelectAllCheck.setOnClickListener(mOnSelectAllClickListener);
			} else {
				selectAll.setOnClickListener(mOnSelectAllClickListener);
				selectAllLayout.setVisibility(View.VISIBLE);
			} 
		} else { 
			selectAllLayout.setVisibility(View.GONE); 
		}
		
		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			selectAllLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Select-all applies to the picker modes 0, 2 and 3.
	 */
	private boolean canShowSelectAll() {
		return (mPlaylistType == 2
				|| mPlaylistType == 3
				|| mPlaylistType == 0);
	}

	private void showSelectAll() {
		if (Feature.MODEL_UPGRADE && mActionBarLayout != null) {
			if (canShowSelectAll()) {
				mActionBarLayout.findViewById(R.id.action_select_all_layout).setVisibility(View.VISIBLE);
			}
		} else {
			if (canShowSelectAll()) {
				LinearLayout selectAllLayout = (LinearLayout) findViewById(R.id.select_all_button_layout);
				RelativeLayout selectAll = (RelativeLayout) findViewById(R.id.select_all_button);
				selectAllLayout.setVisibility(View.VISIBLE);
				selectAll.setEnabled(true);
			} 
		}
	}

	/**
	 * Hides both the row control and, on MODEL_UPGRADE, the action-bar select-all layout.
	 */
	private void hideSelectAll() {
		LinearLayout selectAllLayout = (LinearLayout) findViewById(R.id.select_all_button_layout);
		RelativeLayout selectAll = (RelativeLayout) findViewById(R.id.select_all_button);
		selectAllLayout.setVisibility(View.GONE);
		selectAll.setEnabled(false);

		if (Feature.MODEL_UPGRADE && mActionBarLayout != null) {
			mActionBarLayout.findViewById(R.id.action_select_all_layout).setVisibility(View.GONE);
		}

	}

	@Override
	public android.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		LogS.d(TAG, "onCreateLoader() E");
		AsyncTaskLoader<Cursor> cursorLoader = new CustomCursorLoader(this, mPlaylistType, PlaylistUtils.getInstance());
	    // With the 250 ms throttle, content changes trigger at most one reload every 250 ms.
	    cursorLoader.setUpdateThrottle(250);
		return cursorLoader;
	}

	/**
	 * Order matters here: the cursor is swapped in before the start view, the select-all state and
	 * the row count are read. Mode 3 closes when one row or none is left, matching the one-item
	 * floor used by the menu. Modes 0, 2 and 3 then clear every selection, so a reload drops
	 * earlier picks.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		LogS.d(TAG, "onLoadFinished() E");
		mPlayListView.swapCursor(cursor);
		mPlayListView.initStartView(); 
		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			updateActionBarBtn();
		} else if (canShowSelectAll()) {
			updateSelectAllState();
		}
		if (mPlaylistType == 3) {
			if (mPlayListView.isListEmpty() || mPlayListView.listgetCount() <= 1) {
				finish();
			}
		}
		if (mPlaylistType == 3 || mPlaylistType == 0
				|| mPlaylistType == 2) {
			changeAllState(false);
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		LogS.d(TAG, "onLoaderReset() E");
		// The old cursor is released from the view when the loader resets.
		mPlayListView.swapCursor(null);
	}


	private void restartLoader() {
		LogS.d(TAG, "restartLoader() E");
		// Restarting id 0 drops the current loader, and onCreateLoader builds a new one for the
		// current mPlaylistType.
		getLoaderManager().restartLoader(0, null, this);
	}

	private void setImageCacheListener() {
		ImageCache.setOnUpdatedListener(new ImageCache.OnUpdatedListener() {

			@Override
			public void onUpdated() {
				// Cache updates only redraw the list while the activity is resumed.
				if (isResumed()) {
					if (mPlayListView != null) {
						mPlayListView.notifyDataSetChanged();
					}
					LogS.d(TAG, "setImageCacheListener() - update UI issued by ImageCache");
				}
			}
		});		
	}

	/* return selected items count */
	public int getSelectedListSize() {
		return mPlayListView.getSelectedList().size();
	}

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
	 * Same path as the done item in mode 0: append the selection, play entry 0 from its resume
	 * position, then close.
	 */
	public void updateListandCallPlayer() {

		PlaylistUtils.getInstance().print();
		ArrayList<PlaylistSelectedItem> selectedArray = new ArrayList<PlaylistSelectedItem>();
		selectedArray = mPlayListView.getSelectedList();

		updatePlaylist(ADD, selectedArray);
		if (PlaylistUtils.getInstance().size() > 0) {
			long videoid = PlaylistUtils.getInstance().getVideoID(0);
			int resPos = PlaylistUtils.getInstance().getResumePos(0);
			PlaylistUtils.getInstance().setCurPlayingIndex(0);
			callPlayer(videoid, resPos);
		}
		finish();
	}

	
	/**
	 * The done button is enabled only with a non-empty selection; the counter spinner is visible
	 * only when the list has rows.
	 */
	public void updateActionBarBtn () {
		if (mPlaylistActionBar != null) {
			if (mPlaylistActionBar.getDoneBtn() != null) {
				if (mPlayListView.getSelectedList().size() == 0) {
					mPlaylistActionBar.setDoneBtnEnabled(false);
				} else {
					mPlaylistActionBar.setDoneBtnEnabled(true);
				}
			}
			if (getListCount() > 0) {
				if (mPlaylistActionBar != null) {
					mPlaylistActionBar.mCounterSpinner.setVisibility(View.VISIBLE);
				}
			} else {
				if (mPlaylistActionBar != null) {
					mPlaylistActionBar.mCounterSpinner.setVisibility(View.GONE);
				}
			}
		}
	}
	

	public int getListCount() {
		return mPlayListView.listgetCount();
	}

	public ActionMode getActionMode() {
		return mActionMode;
	}
	
	/**
	 * Drives the MODEL_K action mode opened from mode 1. While the action mode is open, the
	 * activity and its view work in mode 3; when it closes they go back to mode 1.
	 */
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {
		View mCustomView;
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Log.d(TAG, "onCreateActionMode");
			mActionMode = mode;
			mCustomView = getLayoutInflater().inflate(R.layout.action_mode, null);
			mActionMode.setCustomView(mCustomView);
			mActionModeTitle = (TextView) mCustomView.findViewById(R.id.custom_title);
			// Mode 3 is set on both the view and the adapter so the rows render as removable
			// selections.
			mPlaylistType = 3;
			mPlayListView.setListType(mPlaylistType, 0);
			mPlayListView.setAdapterListType(mPlaylistType, 0);	
			
			if (mPlaylistType == 3) {
				mSelectAllCheck.setChecked(false);
				RelativeLayout selectAll = (RelativeLayout) findViewById(R.id.select_all_button);
				LinearLayout selectAllLayout = (LinearLayout) findViewById(R.id.select_all_button_layout);
				selectAll.setOnClickListener(mOnSelectAllClickListener);
				selectAllLayout.setVisibility(View.VISIBLE); 
				mode.getMenuInflater().inflate(R.menu.playlist_selection_menu, menu);	
				if (mIsEnterDeleteMode) {
					menu.findItem(R.id.menu_choice_delete_done).setVisible(true);
					menu.findItem(R.id.menu_choice_delete_done).setEnabled(false);
					menu.findItem(R.id.menu_selection_remove).setVisible(false);
				} else { 
					menu.findItem(R.id.menu_choice_delete_done).setVisible(false);	
					menu.findItem(R.id.menu_selection_remove).setVisible(true);
				} 
				mPlayListView.notifyDataSetChanged();
				// Tapping the custom title area ends the action mode.
				mCustomView.findViewById(R.id.custom_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mActionMode != null ) {
							mActionMode.finish();
						}
					}
				});
				mActionModeTitle.setText(getResources().getString(R.string.selected, mPlayListView.getSelectedList().size()));
				return true;
			}
			return false;	
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Log.d(TAG, "onActionItemClicked");		
			
			// Actions are handled only in mode 3. A removal updates the shared playlist, purges
			// deleted ids, shows a toast with the count, clears the selection and closes the mode.
			if (mPlaylistType == 3) {
				ArrayList<PlaylistSelectedItem> selectedArray = new ArrayList<PlaylistSelectedItem>();
				selectedArray = mPlayListView.getSelectedList();
				switch (item.getItemId()){
				case R.id.menu_selection_remove:
				case R.id.menu_choice_delete_done:						
					updatePlaylist(DEL, selectedArray);
					if (mPlayListView != null) {
						mPlayListView.removeDeletedIdsFromSelectedList();
						PlaylistUtils.getInstance().removeDeletedIdsFromPlayList(PlaylistActivity.this);
					}
					mPlayListView.notifyDataSetChanged();
					String str;
					if (selectedArray.size() == 1) {
						str = getString(R.string.popup_message_1_video_removed);
					} else {
						str = getString(R.string.popup_message_num_videos_removed, selectedArray.size());
					}
					Toast.makeText(PlaylistActivity.this, str, Toast.LENGTH_SHORT).show();				
					if (mPlayListView.getSelectedList() != null) {
						mPlayListView.getSelectedList().clear();
					}
					mode.finish();
					return true;
					default :
						break;

				}							
			}		
			return false;
		}
		
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			Log.d(TAG, "onItemCheckedStateChanged");
			
			if (checked) {
				mPlayListView.getSelectedList().add(new PlaylistSelectedItem(position, (PlaylistItem) PlaylistUtils.getInstance().getList().get(position)));				
			} else {
				for (int i = 0; i < mPlayListView.getSelectedList().size(); i++) {
					if (mPlayListView.getSelectedList().get(i).getPos() == position) {
						mPlayListView.getSelectedList().remove(i);
					}
				}
			}
			
			
			Log.d(TAG, "onItemCheckedStateChanged mPlayListView.getSelectedList().size(): " + mPlayListView.getSelectedList().size());
			mPlayListView.notifyDataSetChanged(); 
			
			// Selecting every row disables delete-done, or hides remove, so the playlist cannot be
			// emptied. An empty selection does the same. Anything in between enables them.
			// Example: with 5 entries, 5 selected is blocked and 3 selected is allowed.
			if (mPlayListView.getSelectedList().size() == PlaylistUtils.getInstance().getList().size()) { 
				if (mIsEnterDeleteMode) {
					mode.getMenu().findItem(R.id.menu_choice_delete_done).setEnabled(false);
					mSelectAllCheck.setChecked(true);
				} else {
					mode.getMenu().findItem(R.id.menu_selection_remove).setVisible(false);
					mSelectAllCheck.setChecked(true);
				}
			} else if (mPlayListView.getSelectedList().size() == 0) {
				if (mIsEnterDeleteMode) {
					mode.getMenu().findItem(R.id.menu_choice_delete_done).setEnabled(false);
					mSelectAllCheck.setChecked(false);
				} else {						
					mode.getMenu().findItem(R.id.menu_selection_remove).setVisible(false);
					mSelectAllCheck.setChecked(false);
				}
			} else {
				if (mIsEnterDeleteMode) {
					mode.getMenu().findItem(R.id.menu_choice_delete_done).setEnabled(true);
					mSelectAllCheck.setChecked(false);
				} else {						
					mode.getMenu().findItem(R.id.menu_selection_remove).setVisible(true);
					mSelectAllCheck.setChecked(false);
				}
			} 

			mActionModeTitle.setText(getResources().getString(R.string.selected, mPlayListView.getSelectedList().size() ));
		}
		
		/**
		 * The delete flag is restored from the list view's flag, which changeAllState sets. The
		 * activity then goes back to mode 1, the selection is cleared and the select-all row is
		 * hidden.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Log.d(TAG, "onDestroyActionMode");
			if (mPlayListView.mIsEnterDeleteModeListView) {
				mIsEnterDeleteMode = true;
			} else { 
				mIsEnterDeleteMode = false;
			}
			mPlayListView.mIsEnterDeleteModeListView = false;
			mActionMode = null;
			mPlaylistType = 1;
			mPlayListView.setListType(mPlaylistType, 0);
			mPlayListView.setAdapterListType(mPlaylistType, 0);
			if(mPlayListView.getSelectedList() != null) {
				mPlayListView.getSelectedList().clear();
			}						
			LinearLayout selectAllLayout = (LinearLayout) findViewById(R.id.select_all_button_layout);				
			selectAllLayout.setVisibility(View.GONE);
		}
	}


    /**
     * The stored popup is what onPause dismisses.
     */
    @Override
    public void setRationalePopup(RequestPermissionRationalePopup popup) {
        mRationalePopup = popup;
    }


    @Override
    public RequestPermissionRationalePopup getRationalePopup() {
        return mRationalePopup;
    }
    
}
