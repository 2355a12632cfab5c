/*
 * Runs the player's subtitle settings dialogs. The constructor records the current subtitle state
 * from the shared subtitle utility and opens one of three things: the settings menu, a notice that
 * the loaded file is invalid, or a picker of subtitle files found on storage. Each menu row opens
 * a child dialog that writes its choice straight into the subtitle utility, then redraws the menu
 * values and the live preview. Save keeps the live values and records them as the new baseline.
 * Cancel, Back, Home and Power restore the recorded values through revertSubtitleSettings. Font
 * names and file lists are built on background tasks while a progress view shows, and playback is
 * paused and resumed with pauseBy and resumeBy under the same tag.
 */
package com.sec.android.app.mv.player.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.SubtitleUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.view.VideoStateView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VideoSubtitlePopup implements IVideoPopup, OnCheckedChangeListener {

	/**
	 * Used as the log tag and also as the owner key for pauseBy and resumeBy, so every pause taken
	 * here is released under the same key.
	 */
	private static final String TAG = "VideoSubtitlePopup";
	/**
	 * Map keys for each menu row; they double as the SimpleAdapter "from" columns, mapped to the
	 * row's title and value text views.
	 */
	private static final String MENU_TITLE = "MENU_TITLE";
	private static final String MENU_VALUE = "MENU_VALUE";
	private static final int ID = 1;

	/**
	 * Rows behind the menu adapter, cleared and rebuilt in a fixed order by initSubtitleMenu; the
	 * list header sits in front of them, so row i appears at click position i + 1.
	 */
	private ArrayList<HashMap<String, String>> mSubtitleList = new ArrayList<HashMap<String, String>>();
	private Context mApplicationContext = null;
	private IVideoApp mApp = null;
	private SubtitleUtil mSubtitleUtil = null;
	private VideoSubtitleSyncPopup mSbtitleSyncPopup = null;
	private VideoServiceUtil mServiceUtil = null;
	/**
	 * This field and the ones after it up to mSubtitleBGColor form the baseline written by
	 * initSubtitleValues; revertSubtitleSettings compares the live subtitle utility against them
	 * and writes back only the values that differ.
	 */
	private boolean mSubtitleActive = true;
	private int mSubtitleSyncTime = 0;
	private String mSubtitleFilePath = null;
	/**
	 * One flag per subtitle track, true for each track that was selected when the baseline was
	 * taken; sized to the track count at that moment.
	 */
	private boolean[] mSubtitleLangArray = null;
	private String mSubtitleFont = null;
	private int mSubtitleFontColor = 0;
	private int mSubtitleFontSize = 0;
	private int mSubtitleBGColor = 0;
	/**
	 * Guards the font list. It is set while the font list is loading or the font dialog is open,
	 * so a second tap on the Font row is ignored; picking, cancelling or dismissing the font
	 * dialog clears it.
	 */
	private boolean mShowingSubtitleFontPopup = false;

	private static final int VIDEO_SUBTITLE_MENU_ACTIVATION = 0;
	/**
	 * Passed to getColorValue so the menu row shows the text colour's label; the background
	 * constant below does the same for the background row.
	 */
	public static final int VIDEO_SUBTITLE_MENU_FONT_COLOUR = 5;
	private static final int VIDEO_SUBTITLE_MENU_BACKGROUND_COLOUR = 7;

	/**
	 * Row indices of the subtitle_setting_sub_size array in the order large, medium, small; used
	 * both to preselect a row and to map a clicked row back to a size constant.
	 */
	private static final int TEXT_LARGE = 0;
	private static final int TEXT_MEDEUM = 1;
	private static final int TEXT_SMALL = 2;

	/**
	 * Set when a chosen file loads with zero tracks. While it is true, the picker's dismiss
	 * listener keeps mSubFilesList and mSubDialogs so the picker can be shown again with the same
	 * list.
	 */
	private boolean mInvaildSubtitle = false;
	private AlertDialog mSubtitleLangDialog = null;
	private AlertDialog mSubtitleFontDialog = null;
	private AlertDialog mSelectSubtitleDialog = null;
	/**
	 * The main settings menu; its own dismiss listener and dismiss() both set it back to null.
	 */
	private AlertDialog mSubtitleMenuDialog = null;
	/**
	 * The child dialog currently shown above the menu (size, colour, font, background, language or
	 * file picker). Each child's dismiss listener clears it, and isShowing reports only on this
	 * dialog.
	 */
	private AlertDialog mSubDialogs = null;
	private Toast mToastSelectAtLeastOne = null;
	/**
	 * Kept in a field because the filter passes itself to listFiles when it meets a subdirectory,
	 * which makes the scan recursive.
	 */
	private FilenameFilter mFileFilter;
	/**
	 * Path of the current selection, or the closed-caption label when that entry is active; it
	 * lets a click on the current file skip reloading and decides which picker row gets the check
	 * mark.
	 */
	private String mSubtitleFile = null;
	/**
	 * Inflated menu content. The font progress view is attached to it, and it becomes null when
	 * the menu is dismissed, which makes createSubtitleFontPopup do nothing.
	 */
	private View mSubtitleView = null;
	/**
	 * Files found by the last scan, with the current selection moved to index 0; it is dropped
	 * when the picker closes normally.
	 */
	private ArrayList<File> mSubFilesList;
	/**
	 * Progress views: the subtitle one is attached to the main video view during the file scan,
	 * and the font one to the menu content while the font list loads.
	 */
	private VideoStateView mSubtitleStateView = null;
	private VideoStateView mFontStateView = null;
	private SubtitleMenuListAdapter mSubtitleMenuAdapter = null;

	// change to dialog onKey() eat all
	private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the key, and only the cases below that set result to false
			// let the dialog handle it, so any key not listed is swallowed.
			boolean result = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				// Volume keys go on to normal volume handling unless isMultiVisionMode is true, in
				// which case the dialog consumes them.
				if (!SUtils.getInstance().isMultiVisionMode()) {
					result = false;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				// Acting only on key-up means one press runs dismiss once rather than on both the
				// down and up events.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					dismiss();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
				// Navigation and select keys are left to the dialog so focus can move through the
				// rows and a row can be chosen without touch.
				result = false;
				break;
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_MOVE_HOME:
				// Power and Move Home close everything the way dismiss() does, reverting unsaved
				// changes, and then call changeLockStatus(true) on the main video view.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					dismiss();
					mApp.getMainVideoView().changeLockStatus(true);
				}
				break;
			default:
				break;
			}

			return result;
		}
	};

	/**
	 * Key handling for child dialogs. It matches mKeyListener except that Back closes only the
	 * child, which leaves the settings menu open underneath.
	 */
	private DialogInterface.OnKeyListener mSubPopupKeyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = true;
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				if (!SUtils.getInstance().isMultiVisionMode()) {
					result = false;
				}
				break;
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Backing out of the file picker leads back to the menu only when a loaded
					// file has tracks; otherwise there is no menu to return to, so playback
					// resumes.
					if(mSelectSubtitleDialog != null && mSelectSubtitleDialog.isShowing()){
						if(mSubtitleUtil.getHasSubtitleFile() && mSubtitleUtil.getSubtitleCount() > 0){
							createSubtitleMenu();
						} else {
							mServiceUtil.resumeBy(TAG);
						}
					}
					// Clearing the flag before dismissing lets the picker's dismiss listener
					// release the scanned list and clear mSubDialogs.
					mInvaildSubtitle = false;
					dialog.dismiss();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
				result = false;
				break;
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_MOVE_HOME:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Power and Move Home here clear the invalid-file flag and then run the full
					// dismiss(), which reverts the settings and resumes playback, before changing
					// the lock status.
					mInvaildSubtitle = false;
					dismiss();
					mApp.getMainVideoView().changeLockStatus(true);
				}
				break;
			}
			
			return result;
		}
	};

	/**
	 * Records the baseline before any dialog can change settings, so a later revert has values to
	 * restore. A loaded file with zero tracks gets the invalid-file notice, a loaded file with
	 * tracks gets the menu, and no file goes straight to the file picker.
	 */
	public VideoSubtitlePopup(IVideoApp app) {
		LogS.d(TAG, "VideoSubtitlePopup");
		mApplicationContext = app.getAppContext();
		mApp = app;
		mSubtitleUtil = mApp.getUtil().getSubtitleUtil();
		mServiceUtil = mApp.getUtil().getServiceUtil();

		initSubtitleValues();

		if (mSubtitleUtil.getHasSubtitleFile()) {
			if (mSubtitleUtil.getSubtitleCount() == 0) {
				createShowInvalidSubtitle();
			} else {
				createSubtitleMenu();
			}
		} else {
			createSelectSubtitlePopup();
		}

	}

	/**
	 * Closes the child dialog and the menu, and closes the sync popup if it is showing. If any of
	 * the three was present, it restores the baseline and resumes playback. All three fields are
	 * then nulled, so a repeated call skips the revert and the resume.
	 */
	@Override
	public void dismiss() {

		if (mSubDialogs != null) {
			mSubDialogs.dismiss();
		}

		if (mSubtitleMenuDialog != null) {
			mSubtitleMenuDialog.dismiss();
		}

		if (mSubDialogs != null || (mSbtitleSyncPopup != null && mSbtitleSyncPopup.isShowSyncPopup()) || mSubtitleMenuDialog != null) {
			//revert of subtitle setting includes sync time.
			if(mSbtitleSyncPopup != null && mSbtitleSyncPopup.isShowSyncPopup()) {
				mSbtitleSyncPopup.hide();
			}
			revertSubtitleSettings();
			mSubDialogs = null;
			mSbtitleSyncPopup = null;
			mSubtitleMenuDialog = null;

			if (mServiceUtil != null) {
				mServiceUtil.resumeBy(TAG);
			}
		}
	}

	/**
	 * Cancels the child dialog and the menu. Unlike dismiss(), this method does not revert
	 * settings or resume playback itself.
	 */
	@Override
	public void cancel() {

		if (mSubDialogs != null) {
			mSubDialogs.cancel();
		}

		if (mSubtitleMenuDialog != null) {
			mSubtitleMenuDialog.cancel();
		}
	}

	@Override
	public int getID() {
		return ID;
	}

	/**
	 * Only a child dialog counts; with the menu alone on screen this returns false.
	 */
	@Override
	public boolean isShowing() {
		if (mSubDialogs != null) {
			return mSubDialogs.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * Builds the menu rows and adapter, adds a header row holding the on/off checkbox, sets up the
	 * preview and the buttons, shows the dialog, pauses playback and then wires up row clicks.
	 */
	public void createSubtitleMenu() {
		LogS.d(TAG, "createSubtitleMenu");
		// The rows are rebuilt first so the sync and file values match the current state before
		// the adapter reads them.
		initSubtitleMenu();

		mSubtitleMenuAdapter = new SubtitleMenuListAdapter(mApplicationContext, mSubtitleList,
				R.layout.videoplayer_subtitle_submenu_list, new String[] { MENU_TITLE, MENU_VALUE }, new int[] {
						R.id.Details_ID, R.id.Details_Value });
		AlertDialog.Builder popupMenu = new AlertDialog.Builder(mApplicationContext);

		popupMenu.setTitle(mApplicationContext.getString(R.string.menu_Subtitle));
		LayoutInflater inflate = (LayoutInflater) mApplicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSubtitleView = inflate.inflate(R.layout.videoplayer_subtitle_menu, null);
		ListView subtitleMenuList = (ListView) mSubtitleView.findViewById(R.id.subtitle_menu_list);
		View subtitleOnOff = inflate.inflate(R.layout.videoplayer_subtitle_menu_list, null);

		// The header must be added before setAdapter; it takes click position 0, so the seven
		// setting rows arrive at positions 1 to 7.
		subtitleMenuList.addHeaderView(subtitleOnOff, null, true);
		subtitleMenuList.setAdapter(mSubtitleMenuAdapter);

		popupMenu.setView(mSubtitleView);

		initSubtitlePreview();

		popupMenu.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel restores the baseline taken at open time, or at the last Save.
				revertSubtitleSettings();
				if (mServiceUtil != null) {
					mServiceUtil.resumeBy(TAG);
				}
				dialog.dismiss();
			}
		});

		popupMenu.setPositiveButton(R.string.save, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Save keeps the live values. sendSubtitle must run before initSubtitleValues
				// because it compares the live path with the old baseline path; reading the
				// baseline again afterwards makes a later revert return to the saved values.
				if (mServiceUtil != null) {
					mServiceUtil.resumeBy(TAG);
				}

				dialog.dismiss();
				sendSubtitle();
				initSubtitleValues();
			}
		});

		mSubtitleMenuDialog = popupMenu.create();
		// show can throw BadTokenException when the context cannot host a window; both caught
		// exceptions are only logged, and the method goes on to set listeners on the created
		// dialog.
		try {
			mSubtitleMenuDialog.setCanceledOnTouchOutside(true);
			mSubtitleMenuDialog.show();
		} catch (NullPointerException ex) {
			Log.d(TAG, "Subtitle Menu Dialog :: NullPointerException");
		} catch (WindowManager.BadTokenException ex) {
			Log.d(TAG, "Subtitle Menu Dialog :: BadTokenException");
		}

		/*
		 * Stopped video contents within the lifecycle of the popup
		 */
		mServiceUtil.pauseBy(TAG);

		final CheckBox cb = (CheckBox)subtitleOnOff.findViewById(R.id.cbSubtitle);
		// The checked state is set before the listener is attached, so the initial state does not
		// trigger onCheckedChanged.
		cb.setChecked(mSubtitleUtil.isSubtitleActivated());
		cb.setOnCheckedChangeListener(this);
		// The checkbox takes no focus or clicks, so taps reach the list row; the position 0 branch
		// below flips it, and onCheckedChanged then writes the same active state again.
		cb.setFocusable(false);
		cb.setClickable(false);
		
		subtitleMenuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent == null) {
					Log.d(TAG, "onItemClick() AdapterView is null");
				} else {
					LogS.d(TAG, "onItemClick() position : " + position);

					if (position == 0) {
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbSubtitle);
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);
							mSubtitleUtil.setSubtitleActive(false);
						} else {
							checkBox.setChecked(true);
							mSubtitleUtil.setSubtitleActive(true);
						}
					} else {
						// Rows are matched by their localised title string, not by position, so
						// the titles must stay distinct.
						Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
						if (item != null) {
							String clickItem = item.get(MENU_TITLE);
							LogS.d(TAG, "onItemClick() item : " + clickItem);

							// Sync and Select subtitle fall through to dismiss the menu. The
							// picker later rebuilds the menu through createSubtitleMenu, and
							// dismiss() reverts settings while the sync popup is showing. The
							// other rows return and leave the menu open under their child dialog.
							if (clickItem.equals(mApplicationContext.getString(R.string.sync))) {
								clickSync();
							} else if (clickItem.equals(mApplicationContext.getString(R.string.select_subtitle))) {
								createSelectSubtitlePopup();
							} else if (clickItem.equals(mApplicationContext.getString(R.string.language))) {
								createSubtitleLanguagePopup();
								return;
							} else if (clickItem.equals(mApplicationContext.getString(R.string.font))) {
								createSubtitleFontPopup();
								return;
							} else if (clickItem.equals(mApplicationContext.getString(R.string.subtitle_fontcolor))) {
								createSubtitleTextColorPopup();
								return;
							} else if (clickItem.equals(mApplicationContext.getString(R.string.font_size))) {
								createSubtitleSizePopup();
								return;
							} else if (clickItem.equals(mApplicationContext.getString(R.string.subtitle_backgroundcolor))) {
								createSubtitleBackgroundColorPopup();
								return;
							}
							
							if (mSubtitleMenuDialog != null) {
								mSubtitleMenuDialog.dismiss();
							}
						}
					}
				}
			}
		});
		// Main-menu keys use mKeyListener, so Back closes everything and reverts.
		mSubtitleMenuDialog.setOnKeyListener(mKeyListener);
		mSubtitleMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the menu view stops a late font task from opening its dialog and makes
				// createSubtitleFontPopup do nothing; the font progress view is hidden and dropped
				// so the next menu creates a new one.
				mSubtitleView = null;
				if(mFontStateView != null) {
					mFontStateView.setVisibility(View.GONE);
					mFontStateView = null;
				}
				mSubtitleMenuDialog = null;
			}
		});
	}

	/**
	 * Copies the live subtitle state into the baseline fields. With 3 tracks in single mode and
	 * language index 1, the array becomes [false, true, false]; in multi mode with selected
	 * indexes {0, 2}, it becomes [true, false, true].
	 */
	private void initSubtitleValues() {
		LogS.d(TAG, "initSubtitleValues()");
		
		if (mSubtitleUtil == null) {
			Log.e(TAG, "initSubtitleValues() - mSubtitleUtil is null");
			return;
		}
		
		mSubtitleFilePath = mSubtitleUtil.getSubtitleFilePath();
		mSubtitleSyncTime = mSubtitleUtil.getSyncTime();
		mSubtitleActive = mSubtitleUtil.isSubtitleActivated();

		int length = mSubtitleUtil.getSubtitleCount();
		mSubtitleLangArray = new boolean[length];
		for(int i = 0; i < length; i++) {
			if(mSubtitleUtil.getIsMultiSubtitle()) {
				mSubtitleLangArray[i] = false;
			} else {
				if(i == mSubtitleUtil.getSubtitleLanguageIndex()){
					mSubtitleLangArray[i] = true;
				}
			}
		}
		if (mSubtitleUtil.getIsMultiSubtitle() && mSubtitleUtil.getSelectedSubtitleIndex() != null) {
			int templength = mSubtitleUtil.getSelectedSubtitleIndex().length;
			for (int i = 0; i < templength; i++) {
				mSubtitleLangArray[mSubtitleUtil.getSelectedSubtitleIndex()[i]] = true;
			}
		}
		mSubtitleFont = mSubtitleUtil.getSelectedFont();
		mSubtitleFontColor = mSubtitleUtil.getTextColor();
		mSubtitleFontSize = mSubtitleUtil.getTextSize();
		mSubtitleBGColor = mSubtitleUtil.getBackgroundColor();
		
		LogS.d(TAG, "initSubtitleValues() - mSubtitleFilePath = " + mSubtitleFilePath
				+ " mSubtitleSyncTime = " + mSubtitleSyncTime
				+ " mSubtitleActive = " + mSubtitleActive
				+ " mSubtitleFont = " + mSubtitleFont
				+ " mSubtitleFontColor = " + mSubtitleFontColor
				+ " mSubtitleFontSize = " + mSubtitleFontSize
				+ " mSubtitleBGColor = " + mSubtitleBGColor
				);
	}

	/**
	 * Restores the file or track selection first, then the sync time, activation, font, text
	 * colour, text size and background colour, each only if it differs from the baseline.
	 */
	private void revertSubtitleSettings() {
		LogS.d(TAG, "revertSubtitleSettings()");

		if(mSubtitleUtil == null || mServiceUtil == null) {
			Log.e(TAG, "revertSubtitleSettings() - mSubtitleUtil or mServiceUtil is null");
			return;
		}
		
		// The baseline had a file. If it still exists, the track flags are reapplied, and the file
		// is reloaded only when the live path now differs; if the file no longer exists, subtitles
		// are reset and stopped.
		if(mSubtitleFilePath != null && !mSubtitleFilePath.isEmpty()) {
			if (existFile(mSubtitleFilePath) == true) {
				try {
					setSelectSubtitleLang(mSubtitleLangArray);
					if(mSubtitleFilePath.equals(mSubtitleUtil.getSubtitleFilePath()) == false) {
						/* when user cancels outband subtitle changes */
						LogS.d(TAG, "revertSubtitleSettings : revert Subtitle");
						mSubtitleUtil.setSubtitleFile(mSubtitleFilePath);
						mSubtitleUtil.selectOutbandSubtitle();
						mSubtitleUtil.startSubtitle();
					} else {
						/* reapply the locally selected subtitle track */
						mServiceUtil.initSelectSubtitleTrack();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "revertSubtitleSettings() - iputFilePath has an exception.");
				}
			} else {
				mServiceUtil.resetSubtitle();
				mSubtitleUtil.stopSubtitle();
			}
		} else {
			// No baseline file. Type 0 is the case that the menu and the code's own comments treat
			// as in-band: if an outband file was picked since, it is stopped and in-band subtitles
			// return; otherwise only the track selection is reapplied.
			if(mSubtitleUtil.getSubtitleType() == 0) {
				if (mSubtitleUtil.getSubtitleFilePath() != null && !mSubtitleUtil.getSubtitleFilePath().isEmpty()) {
					/* when user wants to revert from OUTBAND to INBAND*/
					LogS.d(TAG, "revertSubtitleSettings : revert to INBAND");
					mSubtitleUtil.stopSubtitle();
					setSelectSubtitleLang(mSubtitleLangArray);
					mServiceUtil.setInbandSubtitle();
				} else {
					setSelectSubtitleLang(mSubtitleLangArray);
					mServiceUtil.initSelectSubtitleTrack();
				}
			} else {
				mServiceUtil.resetSubtitle();
				mSubtitleUtil.stopSubtitle();
			}
		}

		if (mSubtitleUtil.getSyncTime() != mSubtitleSyncTime) {
			LogS.d(TAG, "revertSubtitleSettings : revert synctime");
			// The stored offset is written first, and setSubtitleSyncTime then applies it to
			// playback.
			mSubtitleUtil.setSyncTime(mSubtitleSyncTime);
			mSubtitleUtil.setSubtitleSyncTime();
		}

		if (mSubtitleUtil.isSubtitleActivated() != mSubtitleActive) {
			LogS.d(TAG, "revertSubtitleSettings : revert activation");
			mSubtitleUtil.setSubtitleActive(mSubtitleActive);
		}

		if(mSubtitleUtil.getSelectedFont().equals(mSubtitleFont) == false) {
			LogS.d(TAG, "revertSubtitleSettings : revert font");
			mSubtitleUtil.setFont(mSubtitleFont);
		}
		if(mSubtitleUtil.getTextColor() != mSubtitleFontColor) {
			LogS.d(TAG, "revertSubtitleSettings : revert font color");
			mSubtitleUtil.setTextColor(mSubtitleFontColor);
		}
		if(mSubtitleUtil.getTextSize() != mSubtitleFontSize) {
			LogS.d(TAG, "revertSubtitleSettings : revert font size");
			mSubtitleUtil.setTextSize(mSubtitleFontSize);
		}
		if(mSubtitleUtil.getBackgroundColor() != mSubtitleBGColor) {
			LogS.d(TAG, "revertSubtitleSettings : revert font background color");
			mSubtitleUtil.setBackgroundColor(mSubtitleBGColor);
		}
	}

	/**
	 * Applies the live colour, size, background and font to the preview text, so child dialogs
	 * show their effect before Save; it does nothing once the menu view is gone.
	 */
	private void initSubtitlePreview() {
		if (mSubtitleView == null || mSubtitleUtil == null) {
			return;
		}

		LogS.d(TAG, "initSubtitlePreview(). FontName : " + mSubtitleUtil.getFontName() + " , FontPackageName : "
				+ mSubtitleUtil.getFontPackageName());

		TextView subtitlePreview = (TextView) mSubtitleView.findViewById(R.id.subtitle_preview);
		if (subtitlePreview != null) {
			subtitlePreview.setTextColor(mSubtitleUtil.getTextColor());
			subtitlePreview.setTextSize(mSubtitleUtil.getTextSize());
			
			subtitlePreview.setBackgroundColor(mSubtitleUtil.getBackgroundColor());
			mSubtitleUtil.setFont(mSubtitleUtil.getFontName(), mSubtitleUtil.getFontPackageName(), subtitlePreview);
		}
	}

	/**
	 * The adapter reads language, font, colour, size and background live, so a notify is enough
	 * for those rows; the sync and file values come from the row maps and change only when
	 * initSubtitleMenu runs again.
	 */
	private void refreshSubtitleMenu() {
		LogS.d(TAG, "refreshSubtitleMenu()");
		if (mSubtitleMenuAdapter != null) {
			mSubtitleMenuAdapter.notifyDataSetChanged();
		}
		initSubtitlePreview();
	}

	/**
	 * Builds the seven rows in display order; only the sync and file rows store a value, and the
	 * adapter fills in the others.
	 */
	private void initSubtitleMenu() {
		LogS.d(TAG, "initSubtitleMenu()");

		mSubtitleList.clear();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(MENU_TITLE, mApplicationContext.getString(R.string.sync));
		// Converts milliseconds to seconds with one decimal, so 1500 gives "1.5" and -250 gives
		// "-0.3" by rounding; the default-locale format can use a comma as the separator.
		String time = String.format("%.1f", (double) mSubtitleUtil.getSyncTime() * 0.001);
		map.put(MENU_VALUE, time + " " + mApplicationContext.getString(R.string.sec));
		mSubtitleList.add(map);

		map = new HashMap<String, String>();
		map.put(MENU_TITLE, mApplicationContext.getString(R.string.select_subtitle));
		mSubtitleFile = mSubtitleUtil.getSubtitleFilePath();
		if (mSubtitleFile != null && !mSubtitleFile.equals("")) {
			map.put(MENU_VALUE, mSubtitleFile);
		} else {
			// With no file path and type 0, mSubtitleFile takes the closed-caption label, the same
			// text the picker uses for that entry, so the picker can mark it as current.
			if(mSubtitleUtil.getSubtitleType() == 0){
				mSubtitleFile = mApplicationContext.getString(R.string.menu_closedcaption);
				map.put(MENU_VALUE, mSubtitleFile);
			} else {
				map.put(MENU_VALUE, mApplicationContext.getString(R.string.subtitle_Empty));
			}
		}
		mSubtitleList.add(map);

		map = new HashMap<String, String>();
		map.put(MENU_TITLE, mApplicationContext.getString(R.string.language));
		mSubtitleList.add(map);

		map = new HashMap<String, String>();
		map.put(MENU_TITLE, mApplicationContext.getString(R.string.font));
		mSubtitleList.add(map);

		map = new HashMap<String, String>();
		map.put(MENU_TITLE, mApplicationContext.getString(R.string.subtitle_fontcolor));
		mSubtitleList.add(map);

		map = new HashMap<String, String>();
		map.put(MENU_TITLE, mApplicationContext.getString(R.string.font_size));
		mSubtitleList.add(map);

		map = new HashMap<String, String>();
		map.put(MENU_TITLE, mApplicationContext.getString(R.string.subtitle_backgroundcolor));
		mSubtitleList.add(map);
	}

	/**
	 * Playback resumes before the sync popup appears.
	 */
	private void clickSync() {
		mServiceUtil.resumeBy(TAG);
		createSubtitleSyncPopup();
	}

	private void createSubtitleSyncPopup() {
		// The sync popup object is created on first use and shown again on later uses; dismiss()
		// checks it to decide whether a revert is needed.
		if (mSbtitleSyncPopup == null) {
			mSbtitleSyncPopup = new VideoSubtitleSyncPopup(mApplicationContext);
		} else {
			mSbtitleSyncPopup.show();
		}

		mShowingSubtitleFontPopup = false;
	}

	private void createSubtitleSizePopup() {

		// Medium is preselected when the live size matches none of the three size constants.
		int mSelectedSubtitleSize = TEXT_MEDEUM; // default value...

		int textSize = mSubtitleUtil.getTextSize();
		if (textSize == SubtitleUtil.SUBTITLE_SIZE_LARGE) {
			mSelectedSubtitleSize = TEXT_LARGE;
		} else if (textSize == SubtitleUtil.SUBTITLE_SIZE_MEDIUM) {
			mSelectedSubtitleSize = TEXT_MEDEUM;
		} else if (textSize == SubtitleUtil.SUBTITLE_SIZE_SMALL) {
			mSelectedSubtitleSize = TEXT_SMALL;
		}

		AlertDialog.Builder popup = new AlertDialog.Builder(mApplicationContext);

		popup.setTitle(mApplicationContext.getText(R.string.font_size));

		popup.setNegativeButton(mApplicationContext.getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		popup.setSingleChoiceItems(R.array.subtitle_setting_sub_size, mSelectedSubtitleSize, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The child closes first; the size is then applied live and the menu and preview
				// are redrawn.
				dialog.dismiss();
				switch (which) {
				case TEXT_LARGE:
					mSubtitleUtil.setTextSize(SubtitleUtil.SUBTITLE_SIZE_LARGE);
					break;
				case TEXT_MEDEUM:
					mSubtitleUtil.setTextSize(SubtitleUtil.SUBTITLE_SIZE_MEDIUM);
					break;
				case TEXT_SMALL:
					mSubtitleUtil.setTextSize(SubtitleUtil.SUBTITLE_SIZE_SMALL);
					break;
				default:
					break;
				}
				refreshSubtitleMenu();
			}
		});
		
		AlertDialog subtitleSizeDialog = popup.create();
		subtitleSizeDialog.setCanceledOnTouchOutside(true);
		subtitleSizeDialog.show();
		subtitleSizeDialog.setOnKeyListener(mSubPopupKeyListener);
		subtitleSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSubDialogs != null) {
					mSubDialogs = null;
				}
			}
		});

		mSubDialogs = subtitleSizeDialog;
	}

	private void createSubtitleTextColorPopup() {

		int selected = 0;

		int color = mSubtitleUtil.getTextColor();
		// Each of the four fixed colour ints must stay at the same index as its label in the
		// subtitle_color array; any other live colour preselects row 0.
		if (color == -16777216) {
			selected = 0;
		} else if (color == -16776961) {
			selected = 1;
		} else if (color == -16744448) {
			selected = 2;
		} else if (color == -1) {
			selected = 3;
		}

		AlertDialog.Builder popup = new AlertDialog.Builder(mApplicationContext);

		popup.setTitle(mApplicationContext.getText(R.string.subtitle_fontcolor));

		popup.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		popup.setSingleChoiceItems(R.array.subtitle_color, selected, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					mSubtitleUtil.setTextColor(-16777216);
					break;
				case 1:
					mSubtitleUtil.setTextColor(-16776961);
					break;
				case 2:
					mSubtitleUtil.setTextColor(-16744448);
					break;
				case 3:
					mSubtitleUtil.setTextColor(-1);
					break;
				default:
					break;
				}
				refreshSubtitleMenu();
			}
		});
		
		AlertDialog subtitleTextColorDialog = popup.create();
		subtitleTextColorDialog.setCanceledOnTouchOutside(true);
		subtitleTextColorDialog.show();
		subtitleTextColorDialog.setOnKeyListener(mSubPopupKeyListener);
		subtitleTextColorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSubDialogs != null) {
					mSubDialogs = null;
				}
			}
		});

		mSubDialogs = subtitleTextColorDialog;
	}

	/**
	 * Loads the font list on a worker thread, then on the UI thread hides the progress view and
	 * opens the font dialog only if the menu is still showing.
	 */
	private class MakeFontListTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return makeFontList() ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(mFontStateView != null) {
				mFontStateView.setVisibility(View.GONE);
			}
			if(mSubtitleMenuDialog!= null && mSubtitleMenuDialog.isShowing()) {
				callSubtitleFontPopup();
			}
		}
	}

	private void createSubtitleFontPopup() {
		
		// The menu view is needed both to attach the progress view and as the sign that the menu
		// is still open.
		if (mSubtitleView != null) {
			if(mShowingSubtitleFontPopup == true){
				Log.d(TAG, "createSubtitleFontPopup() :: mShowingSubtitleFontPopup is true");
				return;
			}
			mShowingSubtitleFontPopup = true;
			if(mFontStateView == null){
				// Created once per menu and reused on later font requests; the menu's dismiss
				// listener drops it.
				mFontStateView = new VideoStateView(mApplicationContext);
				mFontStateView.addViewTo(mSubtitleView);
			}
			mFontStateView.setVisibility(View.VISIBLE);
			new MakeFontListTask().execute();
		}
	}

	private boolean makeFontList() {
		Log.d(TAG, "makeFontList()");
		mSubtitleUtil.initFontList();
		return true;
	}

	/**
	 * Each row draws the font name in its own font by passing the row's text view to setFont.
	 */
	private class SubtitleFontAdapter extends ArrayAdapter<String> {

		public SubtitleFontAdapter(Context context, int resourceId, ArrayList<String> items) {
			super(context, resourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) mApplicationContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.videoplayer_subtitle_font_list, null);
			}
			if (getCount() == 0) {
				LogS.d(TAG, "SubtitleFontAdapter : getView() - getCount() is 0");
				return view;
			}

			String item = getItem(position);

			TextView fontTv = (TextView) view.findViewById(R.id.font_list);
			mSubtitleUtil.setFont(item, fontTv);
			fontTv.setText(item);

			return view;
		}
	}

	private void callSubtitleFontPopup() {

		// The current font's index is used to check its row in the list.
		int selected = mSubtitleUtil.getSelectedFontIndex();
		LogS.d(TAG, "callSubtitleFontPopup() :: selected = " + selected);

		String[] fonts = mSubtitleUtil.getFontList();
		// If there is no list, the flag is cleared so a later tap can try again.
		if (fonts == null) {
			mShowingSubtitleFontPopup = false;
			return;
		}
		ArrayList<String> fontArrayList = new ArrayList<String>();
		fontArrayList.addAll(Arrays.asList(fonts));
		SubtitleFontAdapter subtitleFontAdapter = new SubtitleFontAdapter(mApplicationContext,
				R.layout.videoplayer_subtitle_font_list, fontArrayList);

		AlertDialog.Builder popup = new AlertDialog.Builder(mApplicationContext);

		popup.setTitle(mApplicationContext.getText(R.string.font));

		LayoutInflater mInflater = (LayoutInflater) mApplicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fontView = mInflater.inflate(R.layout.videoplayer_subtitle_font_listview, null);
		ListView fontListView = (ListView) fontView.findViewById(R.id.font_listview);
		fontListView.setAdapter(subtitleFontAdapter);
		fontListView.setItemChecked(selected, true);
		fontListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					String subtitleFont = (String) parent.getItemAtPosition(position);
					LogS.d(TAG, "callSubtitleFontPopup() :: onItemClick = " + subtitleFont);
					// A picked font is applied at once; the dialog closes and the preview is
					// redrawn with the new font.
					mSubtitleUtil.setFont(subtitleFont);
				}
				if (mSubtitleFontDialog != null) {
					mShowingSubtitleFontPopup = false;
					mSubtitleFontDialog.dismiss();
				}
				refreshSubtitleMenu();
			}
		});

		popup.setView(fontView);

		popup.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mShowingSubtitleFontPopup = false;
				dialog.dismiss();
			}
		});

		mSubtitleFontDialog = popup.create();
		mSubtitleFontDialog.setCanceledOnTouchOutside(true);
		mSubtitleFontDialog.show();
		mSubtitleFontDialog.setOnKeyListener(mSubPopupKeyListener);
		mSubtitleFontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mShowingSubtitleFontPopup = false;
				if (mSubDialogs != null) {
					mSubDialogs = null;
				}
			}
		});

		// Recorded as the current child so dismiss() and cancel() can close it; its dismiss
		// listener clears it again.
		mSubDialogs = mSubtitleFontDialog;
	}

	private void createSubtitleBackgroundColorPopup() {
		int selected = 0;

		int color = mSubtitleUtil.getBackgroundColor();
		// Three fixed values map to rows 0 to 2 of subtitle_background_color, and an unmatched
		// live value preselects row 0; the click handler below must use the same order.
		if (color == -16777216) {
			selected = 0;
		} else if (color == -1) {
			selected = 1;
		} else if (color == 0) {
			selected = 2;
		}

		AlertDialog.Builder popup = new AlertDialog.Builder(mApplicationContext);

		popup.setTitle(mApplicationContext.getText(R.string.subtitle_backgroundcolor));

		popup.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		popup.setSingleChoiceItems(R.array.subtitle_background_color, selected, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					mSubtitleUtil.setBackgroundColor(-16777216);
					break;
				case 1:
					mSubtitleUtil.setBackgroundColor(-1);
					break;
				case 2:
					mSubtitleUtil.setBackgroundColor(0);
					break;
				default:
					break;
				}
				refreshSubtitleMenu();
			}
		});
		
		AlertDialog subtitleBackgroundColorDialog = popup.create();
		subtitleBackgroundColorDialog.setCanceledOnTouchOutside(true);
		subtitleBackgroundColorDialog.show();
		subtitleBackgroundColorDialog.setOnKeyListener(mSubPopupKeyListener);
		subtitleBackgroundColorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSubDialogs != null) {
					mSubDialogs = null;
				}
			}
		});

		mSubDialogs = subtitleBackgroundColorDialog;
	}

	/**
	 * Offers a multi-choice list of the tracks, preselected the same way as the baseline, and
	 * applies the new selection only on OK.
	 */
	private void createSubtitleLanguagePopup() {

		if (mSubtitleUtil == null) {
			Log.e(TAG, "craeteSubtitleLanguagePopup() - mSubtitleUtil is null");
			return;
		}

		boolean[] select_index = null;
		// Created once per dialog and reused, so repeated empty selections reuse one toast instead
		// of making a new one each time.
		mToastSelectAtLeastOne = Toast.makeText(mApplicationContext, R.string.select_at_least_one, Toast.LENGTH_SHORT);

		AlertDialog.Builder popup = new AlertDialog.Builder(mApplicationContext);

		popup.setTitle(mApplicationContext.getText(R.string.language));

		int length = mSubtitleUtil.getSubtitleCount();
		LogS.d(TAG, "createSubtitleLanguagePopup. LanguageArray.size() : " + length);
		if (length > 0) {
			select_index = new boolean[length];
		}

		// With zero tracks, the labels array still has one slot for the "unknown" entry, the
		// checked array stays null, and the language index is forced to 0.
		String[] la = new String[length == 0 ? 1 : length];

		for (int i = 0; i < length; i++) {
			String LanguageType = mSubtitleUtil.getSubtitleLanguage(i);
			la[i] = getLanguageTitle(LanguageType);
			LogS.d(TAG, "createSubtitleLanguagePopup.  array[" + i + "] LanguageType : " + LanguageType);
			if(mSubtitleUtil.getIsMultiSubtitle()) {
				select_index[i] = false;
			} else {
				if(i == mSubtitleUtil.getSubtitleLanguageIndex()){
					select_index[i] = true;
				}
			}
		}
		if (length > 0 && mSubtitleUtil.getIsMultiSubtitle() && mSubtitleUtil.getSelectedSubtitleIndex() != null) {
			int templength = mSubtitleUtil.getSelectedSubtitleIndex().length;
			for (int i = 0; i < templength; i++) {
				select_index[mSubtitleUtil.getSelectedSubtitleIndex()[i]] = true;
			}
		}

		if (length == 0) {
			la[0] = mApplicationContext.getString(R.string.title_unknown);
			mSubtitleUtil.setSubtitleLanguageIndex(0);
		}

		// The dialog keeps this same array as its checked state, and the click handler updates it
		// too, so OK passes exactly what is ticked; Cancel discards it, since a new array is built
		// each time.
		final boolean[] arr = select_index;
		popup.setMultiChoiceItems(la, select_index, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				if (arr != null) {
					arr[which] = isChecked;
				}
				
				// OK is enabled only while at least one row is ticked; otherwise the toast asks
				// for a selection.
				checkSubtitleLangDialogDoneBtn();
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setSelectSubtitleLang(arr);
				refreshSubtitleMenu();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, null);

		mSubtitleLangDialog = popup.create();
		mSubtitleLangDialog.setCanceledOnTouchOutside(true);
		mSubtitleLangDialog.show();
		mSubtitleLangDialog.setOnKeyListener(mSubPopupKeyListener);
		mSubtitleLangDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSubDialogs != null) {
					mSubDialogs = null;
				}
			}
		});

		mSubDialogs = mSubtitleLangDialog;
	}
	
	/**
	 * Writes a track selection into the subtitle utility. [true, false, true] gives a count of 2,
	 * multi mode on and indexes {0, 2}. [false, true, false] gives a count of 1, multi mode off,
	 * indexes {1} and language index 1. A null array changes nothing.
	 */
	private void setSelectSubtitleLang(boolean[] langArray) {
		
		LogS.d(TAG, "setSelectSubtitleLang()");
		
		if(langArray != null) {
			mSubtitleUtil.resetSelectSubtitle();
			int length = langArray.length;
			/*
			 * Gets selected subtitle count
			 */
			for (int i = 0; i < length; i++) {
				if(langArray[i] == true) {
					mSubtitleUtil.increaseSelectSubtitle();
				}
				// Runs on every pass, so the flag ends up matching the final count; an empty array
				// skips the loop and leaves the flag as it was.
				if(mSubtitleUtil.getMultiSelectSubtitle() > 1) {
					mSubtitleUtil.setIsMultiSubtitle(true);
				} else {
					mSubtitleUtil.setIsMultiSubtitle(false);
				}
			}
			
			/*
			 * Initialize selected subtitle index array
			 */
			int k = 0;
			mSubtitleUtil.createSelectedSubtitleIndexArray(mSubtitleUtil.getMultiSelectSubtitle());
			/*
			 * Sets selected subtitle index
			 */
			for (int i = 0; i < length; i++) {
				// Indexes are stored in ascending track order, k being the next free slot, which
				// fills the array sized by the count above.
				if(langArray[i] == true) {
					mSubtitleUtil.setSelectedSubtitleIndex(k, i);
					LogS.d(TAG, "mSubtitleUtil.setSelectedSubtitleIndex[" + k + "]: " + i );
					k++;
				}
			}
			
			if(mSubtitleUtil.getMultiSelectSubtitle() == 1) {
				for (int i = 0; i < length; i++) {
					if(langArray[i] == true) {
						mSubtitleUtil.setSubtitleLanguageIndex(i);
					}
				}
			}
		}
	}

	private void createShowInvalidSubtitle() {

		LogS.d(TAG, "createSubtitleInvalid()");

		// Playback is paused here too, because the picker this leads to expects it to be paused
		// and resumes it on exit.
		mServiceUtil.pauseBy(TAG);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mApplicationContext);
		dialog.setTitle(R.string.menu_Subtitle);
		dialog.setMessage(R.string.change_subtitle_file);
		// OK and cancelling both lead to the file picker, so the user must choose another file or
		// cancel there.
		dialog.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				createSelectSubtitlePopup();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				createSelectSubtitlePopup();
			}
		});

		dialog.create().show();
	}

	/**
	 * Scans storage on a worker thread, then hides the progress view and always opens the picker,
	 * even when the scan returns false.
	 */
	private class MakeSubtitleListTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return makeSubtitleFilesList() ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(mSubtitleStateView != null) {
				mSubtitleStateView.setVisibility(View.GONE);
			}
			callSelectSubtitlePopup();
		}
	}

	private void createSelectSubtitlePopup() {
		// Pauses playback and shows a progress view over the main video view while the scan runs;
		// the font guard is cleared at the same time.
		mServiceUtil.pauseBy(TAG);
		if (mSubtitleStateView == null) {
			mSubtitleStateView = new VideoStateView(mApplicationContext);
			mSubtitleStateView.addViewTo(mApp.getMainVideoView());
		}
		mSubtitleStateView.setVisibility(View.VISIBLE);
		mShowingSubtitleFontPopup = false;
		new MakeSubtitleListTask().execute();
	}

	/**
	 * Fills mSubFilesList as a side effect of the filter; the filter's return value and the arrays
	 * from listFiles are not used.
	 */
	private boolean makeSubtitleFilesList() {
		
		mSubFilesList = new ArrayList<File>();

		mFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {

				boolean rtn = true;

				try {
					if (new File(dir, name).isDirectory()) {
						new File(dir, name).listFiles(mFileFilter);
					} else {
						// Matches .smi, .srt and .sub case-insensitively; subdirectories are
						// searched by a nested listFiles call with the same filter.
						if (name.toLowerCase().endsWith(".smi") || name.toLowerCase().endsWith(".srt")
								|| name.toLowerCase().endsWith(".sub")) {
							mSubFilesList.add(new File(dir + "/" + name));
						}
					}
				} catch (StackOverflowError ex) {
					rtn = false;
					Log.d(TAG, "makeSubtitleFilesList :: StackOverflowError ex");
				}

				return rtn;
			}
		};

		StorageManager storageManager = (StorageManager) mApplicationContext.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] storageVolumes = storageManager.getVolumeList();
		StorageVolume storageVolume;
		int stlength = storageVolumes.length;
		for (int i = 0; i < stlength; i++) {
			storageVolume = storageVolumes[i];
			// Only mounted volumes that are the emulated internal storage or a removable card are
			// scanned.
			if (storageVolume.isEmulated() || storageVolume.isRemovable()) {
				String storagePath = storageVolume.getPath();
				if (storageManager.getVolumeState(storagePath).equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(storagePath);
					file.listFiles(mFileFilter);
				}
			}
		}
		
		if (mSubtitleUtil.getSubtitleType() == 0) {
			LogS.d(TAG, "makeSubtitleFilesList()-INBAND subtitle");
			// The closed-caption label is added as a pseudo file, whose path is the label itself,
			// so later path comparisons with that label work.
			mSubFilesList.add(new File(mApplicationContext.getString(R.string.menu_closedcaption)));
		}
		
		LogS.d(TAG, "makeSubtitleFilesList()-searched counts are :" + mSubFilesList.size());
		if (mSubFilesList.size() > 1) {
			String fileName = mSubtitleUtil.getSubtitleFilePath();
			if((fileName == null || fileName.equals("")) && mSubtitleUtil.getSubtitleType() == 0){
				fileName = mApplicationContext.getString(R.string.menu_closedcaption);
			}
			if (fileName == null) {
				// Returns false only when there is no path and the type is not 0; the scanned list
				// is still kept and shown.
				return false;
			}
			// File.equals compares path text, so the current file moves to the front only when its
			// stored path matches the scanned path exactly.
			int index = mSubFilesList.indexOf(new File(fileName));
			if (index != -1) {
				File itemToMove  = (File) mSubFilesList.get(index);
				mSubFilesList.remove(index);
				mSubFilesList.add(0, itemToMove);
			}
		}
		return true;
	}

	private void callSelectSubtitlePopup() {

		LogS.d(TAG, "callSelectSubtitlePopup()");

		AlertDialog.Builder builder = new AlertDialog.Builder(mApplicationContext);
		builder.setTitle(R.string.select_subtitle);

		if (mSubFilesList != null) {
			if (mSubFilesList.isEmpty()) {
				// An empty result gets one placeholder entry with the empty-subtitle label, so the
				// dialog always has a row.
				mSubFilesList.add(new File(mApplicationContext.getResources().getString(R.string.subtitle_Empty)));
			}
			builder.setAdapter(new SelectSubtitleAdapter(mApplicationContext, mSubFilesList),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							File file = null;

							if (mSubFilesList != null && !mSubFilesList.isEmpty()) {
								file = mSubFilesList.get(which);
							}

							// Clicking the row that is already current skips reloading and goes
							// straight to the track check below.
							if (file != null && !file.getPath().equals(mSubtitleFile)) {
								
								if(file.getPath().equals(mApplicationContext.getString(R.string.menu_closedcaption))) {
									LogS.d(TAG, "callSelectSubtitlePopup : onClick INBAND Subtitle");
									mSubtitleUtil.stopSubtitle();
									mServiceUtil.setInbandSubtitle();
								} else {
									// A file that has disappeared since the scan is silently
									// ignored; otherwise the language selection is reset before
									// the new file is loaded and started.
									if (existFile(file.getPath()) == true) {
										try {
											mSubtitleUtil.resetSubtitleLang();
											mSubtitleFile = file.getPath();
											mSubtitleUtil.setSubtitleFile(mSubtitleFile);
											mSubtitleUtil.selectOutbandSubtitle();
											mSubtitleUtil.startSubtitle();
										} catch (Exception e) {
											e.printStackTrace();
											Log.e(TAG, "callSelectSubtitlePopup() - iputFilePath has an exception.");
										}
									}
								}
							}

							// A real file that loaded with zero tracks sets the invalid flag,
							// reopens the picker and shows a toast. The clicked picker closes on
							// its own, and the flag keeps its dismiss listener from freeing the
							// list the new picker uses.
							if ((mSubtitleUtil.getSubtitleCount() == 0)
									&& (file != null && !file.getPath().equals(
											mApplicationContext.getString(R.string.subtitle_Empty)))) {
								mInvaildSubtitle = true;
								callSelectSubtitlePopup();
								Toast.makeText(mApplicationContext, R.string.invalid_subtitle_file, Toast.LENGTH_LONG)
										.show();
							} else {
								mInvaildSubtitle = false;
								// A valid choice returns to the menu if a file is now loaded, or
								// resumes playback otherwise.
								if (mSubtitleUtil.getHasSubtitleFile()) {
									createSubtitleMenu();
								} else {
									mServiceUtil.resumeBy(TAG);
								}
							}
						}
					});
		}
		builder.setNegativeButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mInvaildSubtitle = false;
				dialog.dismiss();
				// Cancel returns to the menu only when a loaded file has tracks, the same rule the
				// Back key follows.
				if(mSubtitleUtil.getHasSubtitleFile() && mSubtitleUtil.getSubtitleCount() > 0){
					createSubtitleMenu();
				} else {
					mServiceUtil.resumeBy(TAG);
				}
			}
		});
		
		builder.setOnKeyListener(mSubPopupKeyListener);

		mSelectSubtitleDialog = builder.create();
		mSelectSubtitleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mInvaildSubtitle == false) {
					if (mSubFilesList != null) {
						mSubFilesList.clear();
						mSubFilesList = null;
					}
					
					if (mSubDialogs != null) {
						mSubDialogs = null;
					}
				}
			}
		});

		try {
			mSelectSubtitleDialog.show();
			// Recorded as the current child only if show succeeded.
			mSubDialogs = mSelectSubtitleDialog;
		} catch (NullPointerException ex) {
			Log.d(TAG, "Subtitle Dialog :: NullPointerException");
		} catch (WindowManager.BadTokenException ex) {
			Log.d(TAG, "Subtitle Dialog :: BadTokenException");
		}

	}

	static private boolean existFile(String subTitleFileName) {

		File file = new File(subTitleFileName);
		final boolean exist = file.exists();

		return exist;
	}

	/**
	 * Falls back to an empty string when there is no context, so the adapter's comparisons still
	 * get a string.
	 */
	private String getStr(int id) {
		String str;

		if (mApplicationContext != null) {
			str = mApplicationContext.getString(id);
		} else {
			str = "";
		}

		return str;

	}

	/**
	 * Shows each file's name and its folder path. The closed-caption and placeholder entries hide
	 * the path, and the check mark appears only at position 0 when that entry is the current
	 * selection.
	 */
	private class SelectSubtitleAdapter extends ArrayAdapter<File> {

		public SelectSubtitleAdapter(Context context, ArrayList<File> subtitleList) {
			super(context, 0, subtitleList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mApplicationContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.videoplayer_select_subtitle_row, null);
			}
			
			if (getCount() == 0) {
				return convertView;
			}

			TextView subtitleName = (TextView) convertView.findViewById(R.id.subtitle_name);
			TextView subtitlePath = (TextView) convertView.findViewById(R.id.subtitle_path);
			CheckedTextView checkImage = (CheckedTextView) convertView.findViewById(R.id.selected_subtitle_check);

			String name = getItem(position).getName();
			String path = getItem(position).getPath();

			/* Hide the path by default */
			subtitlePath.setVisibility(View.GONE);
			
			int pos = path.lastIndexOf('/');
			if (pos > 0) {
				// Keeps the path up to and including the last slash, so "/a/b/movie.srt" shows
				// "/a/b/".
				path = path.substring(0, pos + 1);
			}

			subtitleName.setText(getItem(position).getName());

			/* Show the folder path for real subtitle files */
			if (getItem(position).getPath().equals(getStr(R.string.menu_closedcaption)) == false
					&& name.equals(getStr(R.string.subtitle_Empty)) == false) {
				subtitlePath.setVisibility(View.VISIBLE);
				subtitlePath.setText(path);
			}
			
			if ((position == 0) && (getItem(position).getPath().equals(mSubtitleFile))) {
				checkImage.setChecked(true);
			} else {
				checkImage.setChecked(false);
			}

			if (name.equals(mApplicationContext.getResources().getString(R.string.subtitle_Empty))) {
				// The placeholder row also hides its check mark.
				checkImage.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Fires when the header checkbox changes state and mirrors it into the subtitle utility's
	 * active flag.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mSubtitleUtil.setSubtitleActive(true);
		} else {
			mSubtitleUtil.setSubtitleActive(false);
		}
	}

	private void sendSubtitle() {
		// Sends a notification only when the saved path differs from the baseline path, or when
		// there was no baseline path and a non-empty path is now set.
		if ((mSubtitleFilePath != null && mSubtitleFilePath.equals(mSubtitleUtil.getSubtitleFilePath()) == false) ||
			(mSubtitleFilePath == null && mSubtitleUtil.getSubtitleFilePath() != null && !mSubtitleUtil.getSubtitleFilePath().isEmpty())) {
			notifyChange(131);
		}
	}

	private void notifyChange(int what) {
		if(mServiceUtil != null) {
			// Passes the code to the service's notification listener with no payload.
			mServiceUtil.mOnSvcNoticationListener.onSvcNotification(what, null);
		}
	}
	
	/**
	 * Joins the short title of every track with ", "; track languages "a_b" and "c" give "b, c",
	 * and zero tracks give an empty string.
	 */
	public String getSubtitleMenuString() {

		StringBuilder retValue = new StringBuilder();

		int subtitle_cnt = mSubtitleUtil.getSubtitleCount();

		LogS.d(TAG, "getSubtitleMenuString()-subtitle_cnt : " + subtitle_cnt);

		for (int i = 0; i < subtitle_cnt; i++) {

			retValue.append(getLanguageTitle(mSubtitleUtil.getSubtitleLanguage(i)));
			if (subtitle_cnt > 1) {
				if (i < subtitle_cnt - 1) {
					retValue.append(", ");
				}
			}
		}

		LogS.d(TAG, "getSubtitleMenuString()-return string : " + retValue.toString());

		return retValue.toString();
	}
	
	/**
	 * Joins the raw language strings of the selected indexes, not the shortened titles; it relies
	 * on the selected index array holding at least getMultiSelectSubtitle entries.
	 */
	public String getMultiSelectedSubtitleLanguage() {
		
		StringBuilder retValue = new StringBuilder();
		int subtitle_cnt = mSubtitleUtil.getMultiSelectSubtitle();
		LogS.d(TAG, "mSubtitleUtil.getMultiSelectSubtitle() - selected subtitle_cnt : " + subtitle_cnt);
		for (int i = 0; i < subtitle_cnt; i++) {

			retValue.append(mSubtitleUtil.getSubtitleLanguage(mSubtitleUtil.getSelectedSubtitleIndex()[i]));
			if (subtitle_cnt > 1) {
				if (i < subtitle_cnt - 1) {
					retValue.append(", ");
				}
			}
		}
		LogS.d(TAG, "getMultiSelectedSubtitleLanguage()-return string : " + retValue.toString());
		return retValue.toString();
	}

	private String getLanguageTitle(String LanguageType) {

		// Returns the last underscore-separated part, or the whole string when there is no
		// underscore; split drops trailing empty parts, so "ab_" gives "ab".
		String[] temp = LanguageType.split("_");
		return temp[temp.length-1];
	}

	void checkSubtitleLangDialogDoneBtn() {
		if (mSubtitleLangDialog != null) {
			// Reads the list view's own checked count, which already includes the click just made.
			if (mSubtitleLangDialog.getListView().getCheckedItemCount() > 0) {
				mSubtitleLangDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			} else {
				mSubtitleLangDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				if (mToastSelectAtLeastOne != null)
					mToastSelectAtLeastOne.show();
			}
		}
	}

	/**
	 * Draws a menu row. Language, font, colour, size and background values are read live from the
	 * subtitle utility each time; other rows use the value stored in their map.
	 */
	private class SubtitleMenuListAdapter extends SimpleAdapter {

		public SubtitleMenuListAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) mApplicationContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.videoplayer_subtitle_submenu_list, null);
			}
			if (getCount() == 0) {
				LogS.d(TAG, "SubtitleMenuListAdapter : getView() - getCount() is 0");
				return view;
			}

			Map<String, String> item = (Map<String, String>) getItem(position);
			if (item == null) {
				LogS.d(TAG, "SubtitleMenuListAdapter : getView() - item is null");
				return view;
			}

			TextView menu_name = (TextView) view.findViewById(R.id.Details_ID);
			TextView menu_value = (TextView) view.findViewById(R.id.Details_Value);

			menu_name.setText(item.get(MENU_TITLE));

			// In multi mode the language row lists every selected language; otherwise it shows the
			// language at the single selected index.
			if(item.get(MENU_TITLE).equals(mApplicationContext.getString(R.string.language))){
				if (mSubtitleUtil.getIsMultiSubtitle()) {
					menu_value.setText(getMultiSelectedSubtitleLanguage());
				} else {
					menu_value.setText(mSubtitleUtil.getSubtitleLanguage(mSubtitleUtil.getSubtitleLanguageIndex()));
				}
			} else if(item.get(MENU_TITLE).equals(mApplicationContext.getString(R.string.font))){
				menu_value.setText(mSubtitleUtil.getSelectedFont());
			} else if(item.get(MENU_TITLE).equals(mApplicationContext.getString(R.string.subtitle_fontcolor))){
				menu_value.setText(mSubtitleUtil.getColorValue(VIDEO_SUBTITLE_MENU_FONT_COLOUR));
			} else if(item.get(MENU_TITLE).equals(mApplicationContext.getString(R.string.font_size))){
				menu_value.setText(mSubtitleUtil.getTextSizeValue());
			} else if(item.get(MENU_TITLE).equals(mApplicationContext.getString(R.string.subtitle_backgroundcolor))){
				menu_value.setText(mSubtitleUtil.getColorValue(VIDEO_SUBTITLE_MENU_BACKGROUND_COLOUR));
			} else {
				menu_value.setText(item.get(MENU_VALUE));
			}

			return view;
		}
	}
}
