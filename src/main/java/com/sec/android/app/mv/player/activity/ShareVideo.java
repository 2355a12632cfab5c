package com.sec.android.app.mv.player.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.motion.MREvent;
import com.samsung.android.motion.MRListener;
import com.samsung.android.sdk.chord.InvalidInterfaceException;
import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.groupcast.ExternalActivity;
import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.Permissions;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.feature.Vintent;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.multivision.chord.ChordService;
import com.sec.android.app.mv.player.multivision.manager.ShareVideoManager;
import com.sec.android.app.mv.player.multivision.manager.ShareVideoNodeSet;
import com.sec.android.app.mv.player.playlist.PlayerListView;
import com.sec.android.app.mv.player.popup.IVideoPopup;
import com.sec.android.app.mv.player.popup.VideoSettingsPopup;
import com.sec.android.app.mv.player.receiver.VideoBtReceiver;
import com.sec.android.app.mv.player.receiver.VideoStateRequestReceiver;
import com.sec.android.app.mv.player.service.IMoviePlaybackService;
import com.sec.android.app.mv.player.service.MoviePlaybackService;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.SubtitleUtil;
import com.sec.android.app.mv.player.util.VideoAudioUtil;
import com.sec.android.app.mv.player.util.VideoBrightnessUtil;
import com.sec.android.app.mv.player.util.VideoKDRMUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.util.VideoUtility;
import com.sec.android.app.mv.player.view.MainVideoView;
import com.sec.android.app.mv.player.view.ShareVideoNumberingView;
import com.sec.android.app.mv.player.view.SubtitleView;
import com.sec.android.app.mv.player.view.VideoActionBarView;
import com.sec.android.app.mv.player.view.VideoBtnController;
import com.sec.android.app.mv.player.view.VideoFlickView;
import com.sec.android.app.mv.player.view.VideoLockCtrl;
import com.sec.android.app.mv.player.view.VideoStateView;
import com.sec.android.app.mv.player.view.VideoSurface;
import com.sec.android.app.mv.player.view.VideoTitleController;
import com.sec.android.hardware.SecHardwareInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Activity that listens for playback notifications from VideoServiceUtil, exposes its views and
 * utilities through IVideoApp, and receives node, message and file-transfer events as the Chord
 * service listener.
 */
@SuppressLint("NewApi")
public class ShareVideo extends ExternalActivity implements VideoServiceUtil.OnNotificationListener,
VideoServiceUtil.OnSvcNotificationListener, IVideoApp, ChordService.IChordServiceListener {

	private static final String TAG = "ShareVideo";

	/**
	 * Name of this device's node, set by onUpdateNodeInfo. It is the key for this device in
	 * ShareVideoManager, and onDestroy passes it to checkNodeTypeChangeToClient.
	 */
	private String mOwnNodeName = null;
	private String deviceName = null;
	/**
	 * IP of the serving node. Clients learn it from a SERVER_IP message; servers set it from
	 * getRealMasterIP when picking a master. onNodeEvent compares it with the IP of a node that
	 * leaves.
	 */
	private String mServerIP = null;
	/**
	 * Title shown on clients, first taken from the "ServerTitle" extra and then replaced by TITLE
	 * messages from the server.
	 */
	private String mServerTitle = null;
	private String mSubtitleFile;
	private String mSubTitleExtension;

	/**
	 * Absolute path of the subtitle file a client received from the server. onFilesCompleted sets
	 * it only after checking that the file lies inside the receive folder. saveFontState persists
	 * it as "subtitle_path", and it is cleared when the content changes or the client is
	 * destroyed.
	 */
	private String mClientSubtitlePath = null;

	/**
	 * Command codes used as the first field of Chord text messages ("code%value%"). These are
	 * separate from the mHandler message codes below, even where the numbers overlap.
	 */
	private static final int TITLE = 301;
	private static final int SERVER_IP = 300;
	private static final int SHOW_MVLIST = 302;
	private static final int SUBTITLE_EXTENSION = 304;
	private static final int SERVER_SUBTITLE_ACTIVATED_STATE = 307;
	private static final int SUPPORT_MULTIVISION = 306;
	private static final int ELAPSETIME_FROM_ENTERING = 305;
	/**
	 * What-codes for mHandler messages. REFRESH, QUIT and EXIT_MOVIE_PLAYER share number ranges
	 * with the Chord codes but are never sent over the network.
	 */
	private static final int EXIT_MOVIE_PLAYER = 3;
	private static final int QUIT = 2;
	private static final int REFRESH = 1;
	private static final int ERROR = -1;
	private static final int SET_CONTROLLER_UPDATE = 7;
	private static final int VOLUME_UPDATE = 8;
	private static final int MOVIEPLAYER_EXIT_ON_ERRORPOPUP = 9;
	private static final int SHOW_SHARE_VIDEO_POPUP = 10;

	/**
	 * Handler codes for shared-session events; SUtils callbacks and Chord callbacks post these so
	 * the work happens on the main thread.
	 */
	private static final int SHARE_VIDEO_CURRENT_CONTENT_STOP = 17;
	private static final int SHARE_VIDEO_OPEN_PATH = 16;
	private static final int SHARE_VIDEO_SHOW_NUMBER = 18;
	private static final int SHARE_VIDEO_HIDE_NUMBER = 19;
	private static final int SHARE_VIDEO_SET_VOLUME_MUTE = 20;
	private static final int SHARE_VIDEO_SET_VOLUME_ON = 21;
	private static final int SHARE_VIDEO_SEND_VOLUME_VALUE = 22;
	private static final int SHARE_VIDEO_SET_SCREEN_ROTATION = 23;
	private static final int SHARE_VIDEO_SHOW_SUBTITLE_SINGLE_VISION = 24;
	private static final int SHARE_VIDEO_SHOW_SUBTITLE_MULTI_VISION = 25;
	private static final int SHARE_VIDEO_DETERMINE_FIRST_MASTER = 26;
	private static final int SHARE_VIDEO_MULTIVISION_DEVICE_DISCONNECTED = 27;
	private static final int SHARE_VIDEO_MSG_MAXIMUM_DEVICE_CONNECTED = 28;

	/**
	 * Modes for saveSubtitleSyncTime: RESET writes 0 to the "subtitle_synctime" preference, SAVE
	 * writes the current sync time from SubtitleUtil.
	 */
	private static final int SAVE_SUBTITLE_SYNC_TIME = 1;
	private static final int RESET_SUBTITLE_SYNC_TIME = 0;

	/**
	 * HANDLE_SET_SUBTITLE_SYNC_TIME reapplies the saved subtitle offset once playback runs.
	 * SET_DNIE_SETTINGS is posted 500 ms after onResume.
	 */
	private static final int HANDLE_SET_SUBTITLE_SYNC_TIME = 5;
	private static final int SET_DNIE_SETTINGS = 4;
	/**
	 * Set true in onResume and cleared by the next headset broadcast. While true in single-vision
	 * mode, that broadcast refreshes the volume bar once.
	 */
	private static boolean mInitialHeadsetAction = false;

	/**
	 * Ids for the options menu. MENU_VIEW_PARTICIPANTS is added only when Feature.MODEL_K is set.
	 */
	private static final int MENU_GROUP = 0;
	private static final int MENU_SETTINGS            = 107;
	private static final int MENU_VIEW_PARTICIPANTS = 108;

	protected static final int INIT_TIME = 0;
	private static final int DRM_AVAILABLE_DISCOUNT = 200;

	/**
	 * Error type passed to createErrorDialog when the server intent carries no parsable "uri"
	 * extra; it selects the unknown-error text.
	 */
	private static final int INVALID_URI_ERROR = 0;
	/**
	 * Static copy of this window's focus, written only by onWindowFocusChanged.
	 */
	public static boolean mHasFocus = false;
	/**
	 * True from the end of onResume until onPause. When it is false, onDestroy restores the
	 * client's volume and stops share play.
	 */
	public static boolean mVideoOnresumeForDelay = false;

	private SharedPreference mPrefMgr;

	private Menu mMenu = null;
	public VideoBtnController mBtnController = null;
	public VideoSurface mVideoSurfaceView = null;
	public SubtitleView mSubtitleView = null;
	public ShareVideoNumberingView mNumberingView = null;
	public MainVideoView mMainVideoView = null;
	public PlayerListView mPlayerListView = null;
	public VideoActionBarView mVideoActionBar = null;
	public VideoTitleController mTitleController = null;
	public VideoStateView mVideoStateView = null;
	public VideoLockCtrl mLockCtrlView = null;
	public VideoFlickView mFlickView = null;

	private VideoKDRMUtil mKDrmUtil = null;

	private IMoviePlaybackService mService = null;

	private VideoDB mVideoDB = null;
	private VideoUtility mUtil = null;
	public VideoServiceUtil mServiceUtil = null;
	public SubtitleUtil mSubtitleUtil = null;
	private Context mContext = null;

	public RelativeLayout mVideoSurfaceLayout;
	private RelativeLayout mRootLayout;
	/**
	 * Whether the player list should be open. togglePlayerListState flips it, refreshPlayList acts
	 * on it, and onPause resets it to false.
	 */
	private boolean mPlayerListState = false;
	private boolean mFromLocalVideoPlayer = false;

	private ShareVideoManager mShareVideoManager = null;
	private ChordService mChordService = null;
	/**
	 * Network interface for Chord. It starts from the "netIF" extra, but startChord replaces it
	 * with the first interface the service reports.
	 */
	private int mNetInterface = 0;

	private View mPopupView;
	private TextView mGuidePopUpText = null;
	private ImageView mGuideImage;
	private CheckBox mCheckbox;

	private IVideoPopup mSettingsSubPopup = null;
	private VideoSettingsPopup mSettingsPopup = null;
	private MenuVisibilityListener mMenuVisibilityListener;

	public enum ePlayerStateType {
		PLAY,
		PAUSE
	}

	/**
	 * Playback state saved by the pause broadcast in mSPenReceiver. The matching play broadcast
	 * restores it, and does nothing while it is still null.
	 */
	private ePlayerStateType mPrevPlayerState;

	/**
	 * System.nanoTime() captured in onCreate. onNodeEvent turns it into the milliseconds elapsed
	 * since entering, which servers compare to choose a master.
	 */
	private long enteringTime = 0;
	private double mElapseTime = 0;

	/**
	 * Last action passed to createErrorDialog; the first OK handler reads it.
	 */
	private int mErrorType = 0;
	private int mItemID = -1;
	private int mOldFolderState;

	/**
	 * Battery values written by mStatusReceiver while resumed. The defaults of 100 and UNKNOWN
	 * keep onResume from showing the low-battery popup before the first broadcast arrives.
	 */
	private int mBattScale = 100;
	private int mBattLevel = 100;
	private int mBattStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

	private VideoAudioUtil mVideoAudioUtil;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy. exitApp calls finish only while it is true.
	 */
	private boolean mVideoActivityCreated = false;
	/**
	 * Gates mStatusReceiver and onSvcNotification: they do nothing unless the activity sits
	 * between onResume and onPause.
	 */
	private boolean mVideoActivityOnResume;
	/**
	 * Set by exitApp and onDestroy. It stops the REFRESH loop and suppresses the EXIT_MOVIE_PLAYER
	 * popup and the prepared handling in onSvcNotification.
	 */
	private boolean mStopped;

	/**
	 * Makes finish reach super.finish only once, however many exit paths call it.
	 */
	private boolean mExit = false;
	/**
	 * True while the error dialog created by createErrorDialog is up. It stops onSvcNotification
	 * from auto-advancing, and isDialogPopupShowing reports it.
	 */
	private boolean mAlertmessage = false;
	/**
	 * True while the low-battery popup is shown. It blocks a second popup and makes the prepared
	 * notification pause playback.
	 */
	private boolean mPopupLowBattShow = false;
	/**
	 * Tracks whether registerBroadcastRecieverExt registered its three receivers, so that
	 * registering and unregistering each happen only once.
	 */
	private boolean mBroadcastReceiverExRegistered = false;

	/**
	 * Lets the multiview info toast in SHARE_VIDEO_SHOW_NUMBER appear once per activity instance.
	 */
	private boolean mShowInfo = true;
	/**
	 * Whether the server should show the guide popup. It is loaded from the "showsharevideopopup"
	 * preference in init and cleared when the popup is dismissed.
	 */
	private boolean mShowShareVideoGuidePopup = false;
	/**
	 * True when the A2DP proxy connected while a Bluetooth device was connected but audio went to
	 * the device speaker. The next noisy-audio broadcast from Bluetooth then does not pause
	 * playback, and the flag is reset.
	 */
	private boolean isTransferToDeviceSelected = false;

	private WifiManager mWifi;
	private AlertDialog mLowBtteryPopup = null;
	private AlertDialog mErrorPopup = null;
	private AlertDialog mKdrmPopup = null;
	private AlertDialog mSVPopup = null;
	private AlertDialog mShareVideoGuidePopup = null;
	private BluetoothA2dp mBluetoothA2dp;


	/**
	 * Receives session events from SUtils. Every callback except onSendVolumeValue and
	 * onSetScreenRotation does its UI work by posting to mHandler. The removeMessages before each
	 * send drops any copy still queued, so a burst of events results in one pending message.
	 */
	private final SUtils.OnMessageListener mOnMessageListener = new SUtils.OnMessageListener() {

		@Override
		public void onStartShareVideo() {
			Log.d(TAG, "onStartShareVideo");
		}
		@Override
		public void onStopShareVideo(int endMsg) {
			Log.d(TAG, "onStopShareVideo endMsg : " + endMsg);
			// End code 3000 leads to the stop-sharing popup, which exits the app when dismissed.
			// Codes other than 3000 and 3001 are only logged.
			if (endMsg == 3000) {
				mHandler.removeMessages(EXIT_MOVIE_PLAYER);
				mHandler.sendMessage(mHandler.obtainMessage(EXIT_MOVIE_PLAYER));
			} else if (endMsg == 3001) {
				// maximum number of participants reached
				mHandler.removeMessages(SHARE_VIDEO_MSG_MAXIMUM_DEVICE_CONNECTED);
				mHandler.sendMessage(mHandler.obtainMessage(SHARE_VIDEO_MSG_MAXIMUM_DEVICE_CONNECTED));
			} else {
				Log.e(TAG, "onStopShareVideo unknown endMsg");
			}
		}
		@Override
		public void onNeedMultiVisionView(int param, int save) {
			Message msg;

			Log.d(TAG, "onNeedMultiVisionView multivision mode position : " + param + ", save : " + save);
			// A save value of 1 persists the subtitle font settings through saveFontState, so they
			// survive the view reset that follows.
			if (save == 1) // need save all of multivision parameter for reset.
				saveFontState();
			if (SUtils.getInstance().isMultiVisionMode() == true) {
				// A position of -1 in multivision mode shows neither the device number nor picks
				// the subtitle device. Any other position is forwarded in arg1 to both handler
				// cases.
				if (param != -1) {
					mHandler.removeMessages(SHARE_VIDEO_SHOW_NUMBER);
					msg = mHandler.obtainMessage(SHARE_VIDEO_SHOW_NUMBER);
					msg.arg1 = param;
					mHandler.sendMessage(msg);

					mHandler.removeMessages(SHARE_VIDEO_SHOW_SUBTITLE_MULTI_VISION);
					msg = mHandler.obtainMessage(SHARE_VIDEO_SHOW_SUBTITLE_MULTI_VISION);
					msg.arg1 = param;
					mHandler.sendMessage(msg);
				}
			} else {
				Log.d(TAG, "onNeedMultiVisionView singlevision mode");
				mHandler.removeMessages(SHARE_VIDEO_HIDE_NUMBER);
				mHandler.sendMessage(mHandler.obtainMessage(SHARE_VIDEO_HIDE_NUMBER));

				// In single-vision mode subtitles are restarted only when a subtitle file exists.
				// Either way, the layout is switched through setMultiVisionScreen below.
				if (mSubtitleUtil.getHasSubtitleFile()) {
					mHandler.removeMessages(SHARE_VIDEO_SHOW_SUBTITLE_SINGLE_VISION);
					mHandler.sendMessage(mHandler.obtainMessage(SHARE_VIDEO_SHOW_SUBTITLE_SINGLE_VISION));
				}

			}
			if (mMainVideoView != null) {
				mMainVideoView.setMultiVisionScreen();
			}

		}
		@Override
		public void onOpenPath(String path) {
			Log.d(TAG, "onOpenPath");
			// The path travels in msg.obj; SHARE_VIDEO_OPEN_PATH passes it to the playback service
			// on the main thread.
			Message msg = mHandler.obtainMessage(SHARE_VIDEO_OPEN_PATH, path);
			mHandler.sendMessage(msg);
		}
		@Override
		public void onCurrentContentStop() {
			Log.d(TAG, "onCurrentContentStop");
			Message msg = mHandler.obtainMessage(SHARE_VIDEO_CURRENT_CONTENT_STOP);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onMultiVisionDeviceDisconnected(int id, int position, String name ) {
			Log.d(TAG, "onMultiVisionDeviceDisconnected deleted client id : " + id + ", position : " + position + ", device_name : " + name);
			Message msg = mHandler.obtainMessage(SHARE_VIDEO_MULTIVISION_DEVICE_DISCONNECTED);
			msg.arg1 = id;
			msg.arg2 = position;
			msg.obj  = name;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onSetVolumeMute() {
			Log.d(TAG, "onSetVolumeMute");
			Message msg = mHandler.obtainMessage(SHARE_VIDEO_SET_VOLUME_MUTE);
			mHandler.sendMessage(msg);

		}
		@Override
		public void onSetVolumeOn() {
			Log.d(TAG, "onSetVolumeOn");
			Message msg = mHandler.obtainMessage(SHARE_VIDEO_SET_VOLUME_ON);
			mHandler.sendMessage(msg);

		}
		@Override
		public void onSendVolumeValue(int volumeValue) {
			// if the volume cannot be set, report the current volume back to the master
			Log.d(TAG, "onSendVolumeValue, Volume value = " + volumeValue);
			Message msg = mHandler.obtainMessage(SHARE_VIDEO_SEND_VOLUME_VALUE);
			mHandler.sendMessage(msg);

			if (mVideoAudioUtil.setVolume(volumeValue) == false ) {
				SUtils.getInstance().sendUpdatedVolumeToMaster(mVideoAudioUtil.getCurrentVolume());
			}

		}
		@Override
		public void onSetScreenRotation(int screenMode) {
			Log.d(TAG, "onSetScreenRotation, screenMode = " + screenMode);
			// Screen mode 303 forces portrait and 304 forces landscape; any other value is only
			// logged. The SHARE_VIDEO_SET_SCREEN_ROTATION handler case uses the same mapping.
			if (screenMode == 303) {
				forceRotateScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (screenMode == 304) {
				forceRotateScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				Log.d(TAG, "screenMode is wrong");
			}
		}

	};

	/**
	 * Registered for entering car or desk mode. It only marks the broadcast result as
	 * RESULT_CANCELED and changes no player state.
	 */
	private BroadcastReceiver mDockReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogS.i(TAG, "DockReceiver");
			setResultCode(Activity.RESULT_CANCELED);
		}
	};

	/**
	 * Exits the app when Wi-Fi drops while the device is not running a hotspot, or when the
	 * hotspot state broadcast reports state 10.
	 */
	private BroadcastReceiver mWifiConnetionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "mWifiConnetionReceiver E. action : " + action);
			if( WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()) ) {
				NetworkInfo nwInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (nwInfo != null) {
					if (NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState())) {
						Log.d(TAG, "NetworkInfo.State.DISCONNECTED");
						// isWifiApEnabled is looked up by reflection among WifiManager's declared
						// methods. If invoke throws, the flag stays false and the app exits. If no
						// method has that name, the loop ends without exiting.
						Method wmMethods[] = mWifi.getClass().getDeclaredMethods();
						for (Method method : wmMethods) {
							if(method.getName().equals("isWifiApEnabled")) {
								boolean isWifiAPenalbed = false;
								try {
									isWifiAPenalbed = (Boolean) method.invoke(mWifi);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
								if (!isWifiAPenalbed) {
									Log.d(TAG, "isWifiAPenalbed == false");
									exitApp();
								}
								break;
							}
						}
					} else if (NetworkInfo.State.UNKNOWN.equals(nwInfo.getState())) {
						Log.d(TAG, "NetworkInfo.State.UNKNOWN");
					}
				}
			} else if ("android.net.wifi.WIFI_APSTATE_CHANGED".equals(intent.getAction())) {
				// A missing "wifi_state" extra reads as 4, which does not match the single value
				// that exits.
				final int state = intent.getIntExtra("wifi_state", 4);
				if (state == 10) {
					Log.d(TAG, "mWifiConnetionReceiver. WifiManager.WIFI_AP_STATE_DISABLING");
					exitApp();
				}
			}
		}
	};

	// Hands the receiver this activity as its context, as a device does for receivers an activity
	// registers (Robolectric hands them the base context).
	private final BroadcastReceiver mStateRequestReceiver = new BroadcastReceiver() {
		// One VideoStateRequestReceiver instance handles every state request for the life of this
		// activity.
		private final VideoStateRequestReceiver mReceiver = new VideoStateRequestReceiver();

		@Override
		public void onReceive(Context context, Intent intent) {
			mReceiver.onReceive(ShareVideo.this, intent);
		}
	};

	/**
	 * Bluetooth media buttons control playback only on a non-client device with a surface. Each
	 * command becomes a short or long seek, a seek reset, play/pause, pause or stop on
	 * mServiceUtil.
	 */
	private final BroadcastReceiver mBtMediaBtnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mVideoSurfaceView != null && SUtils.getInstance().isClient() != true) {
				String cmd = intent.getStringExtra("command");
				LogS.d(TAG, "mBtMediaBtnReceiver - cmd : " + cmd );
				if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_PAUSE_CMD)) {
					pauseOrStopPlaying();
				} else if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_STOP)) {
					mServiceUtil.stop();
				} else if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_REW_UP)
						|| cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_FF_UP)) {
					LogS.d(TAG, "KEYCODE_MEDIA_REWIND/KEYCODE_MEDIA_FAST_FORWARD up");

					mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESETSEEK);

				} else if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_PLAYPAUSE)) {
					LogS.d(TAG, "[c] VIDEO_MEDIA_BTN_PLAYPAUSE");
					// Play/pause is ignored while isDialogPopupShowing reports the low-battery
					// popup, the error dialog or the settings popup.
					if (isDialogPopupShowing() == false) {
						mServiceUtil.controlRequest(VideoServiceUtil.CMD_PLAYSHORT);
					}
				} else if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_NEXT)) {
					LogS.d(TAG, "MEDIA_BTN_NEXT");
					mServiceUtil.controlRequest(VideoServiceUtil.CMD_FFSHORTSEEK);
				} else if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_PREV)) {
					LogS.d(TAG, "MEDIA_BTN_PREV");
					mServiceUtil.controlRequest(VideoServiceUtil.CMD_REWSHORTSEEK);
				} else if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_FF_DOWN)) {
					LogS.d(TAG, "KEYCODE_MEDIA_FAST_FORWARD");

					mServiceUtil.controlRequest(VideoServiceUtil.CMD_FFLONGSEEK);

				} else if (cmd.equals(VideoBtReceiver.VIDEO_MEDIA_BTN_REW_DOWN)) {
					LogS.d(TAG, "KEYCODE_MEDIA_REWIND");

					mServiceUtil.controlRequest(VideoServiceUtil.CMD_REWLONGSEEK);

				}
			}
		}
	};

	/**
	 * Remembers whether playback was running when the pause broadcast arrived, so that the play
	 * broadcast restores that state instead of always resuming.
	 */
	private final BroadcastReceiver mSPenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			LogS.d(TAG, "mSPenReceiver. action : " + action);
			if( mServiceUtil != null ) {
				if( action.equals(Vintent.ACTION_PAUSE_BY_SPEN) ) {
					if( mServiceUtil.isPlaying() )
						mPrevPlayerState = ePlayerStateType.PLAY;
					else
						mPrevPlayerState = ePlayerStateType.PAUSE;

					pauseOrStopPlaying();

				} else if( action.equals(Vintent.ACTION_PLAY_BY_SPEN) ) {
					// PLAY starts playback again. PAUSE calls pauseOrStopPlaying again, so a
					// paused video stays paused.
					if( mPrevPlayerState == ePlayerStateType.PLAY ) {
						mServiceUtil.start();
						mPrevPlayerState = ePlayerStateType.PLAY;
					} else if( mPrevPlayerState == ePlayerStateType.PAUSE ) {
						pauseOrStopPlaying();
						mPrevPlayerState = ePlayerStateType.PAUSE;
					}
				}
			}
		}
	};

	/**
	 * Switches to a playlist item. An out-of-range index is reset to 0 first: with three items,
	 * index -1 or 3 becomes 0. The resume position then comes from that playlist entry.
	 */
	private final BroadcastReceiver mMVPlaylistReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			LogS.d(TAG, "mMVPlaylistReceiver - " + "onReceive");
			if (action.equals("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST")) {
				Log.d(TAG, "mMVPlaylistReceiver. ACTION_VIDEO_FROM_MV_PLAYLIST");
				Uri uri = Uri.parse(intent.getStringExtra("uri"));
				if(uri!= null)
				{
					PlaylistUtils pl = PlaylistUtils.getInstance();
					int idx = pl.getCurPlayingIndex();

					if(idx < 0 || idx >= pl.size())
					{
						idx = 0;
						pl.setCurPlayingIndex(idx);
					}

					mServiceUtil.setPlayingFileInfo(uri);
					long mResumePosition = pl.getResumePos(idx);
					mServiceUtil.setResumePosition(mResumePosition);

					// Without a subtitle file for the new item, subtitles are stopped and
					// deactivated so the old item's text is not shown.
					if(mSubtitleUtil.getHasSubtitleFile() == false) // do not have subtitle file, stop subtitle
					{
						stopSubtitle();
						mSubtitleUtil.setSubtitleActive(false);
					}
				}
			}
		}
	};

	/**
	 * Relays the playlist enter/exit commands to every node as "302%mv_enter_list%" or
	 * "302%mv_exit_list%". Any other command leaves message null and nothing is sent.
	 */
	private final BroadcastReceiver mMVPlaylistShowInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SUtils.getInstance().isClient() == true) {
				LogS.d(TAG, "mMVPlaylistShowInfoReceiver. This device is client side. so do not need process");
			}
			String action = intent.getAction();
			String cmd= intent.getStringExtra("command");
			String message = null;

			LogS.d(TAG, "mMVPlaylistShowInfoReceiver - " + "onReceive. cmd : " + cmd);
			if (action.equals("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST_SHOW_INFO")) {
				if (cmd.equals("mv_enter_list")) {
					message = SHOW_MVLIST + "%" + cmd + "%";
				} else if (cmd.equals("mv_exit_list")) {
					message = SHOW_MVLIST + "%" + cmd + "%";
				}
				if (mChordService != null && message != null) {
					mChordService.sendDataToAll(mChordService.getMVChannel(), message.getBytes());
					Log.d(TAG, "mMVPlaylistShowInfoReceiver. Send infomation to all client : " + message);
				}
			}
		}
	};

	/**
	 * Main-thread dispatcher for every deferred UI action in this activity. onPause clears all its
	 * pending messages and callbacks, which also ends the REFRESH loop until onStart.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case QUIT:
				LogS.d(TAG, "mHandler. case QUIT E");
				finish();
				break;

			case REFRESH:

				// REFRESH only reschedules itself every 500 ms while mStopped is false; it does no
				// other work.
				queueNextRefresh(REFRESH, 500);

				break;

			case EXIT_MOVIE_PLAYER:
				{
					LogS.d(TAG, "mHandler. case EXITMOVIEPLAYER E");
					// Once exitApp or onDestroy has set mStopped, the stop-sharing popup is not
					// built.
					if (mStopped) {
						LogS.d(TAG, "mHandler. case EXITMOVIEPLAYER E return case ");
						break;
					}
					try {
						mService.pause();
					} catch (Exception e) {
						Log.e(TAG,"EXIT_MOVIE_PLAYER mService.pause RemoteException occured :" + e.toString());
					}

					// show poup which is not click to dismiss
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.app_name);
					builder.setMessage(R.string.popup_message_stop_being_sharing);
					// Dismissing the popup by any means, and not only through OK, exits the app.
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							exitApp();
						}
					});

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							exitApp();
						}
					});

					mSVPopup = builder.create();
					mSVPopup.setCanceledOnTouchOutside(false);
					mSVPopup.show();
				}
				break;

			case SET_DNIE_SETTINGS:
				// Clears any further queued SET_DNIE_SETTINGS so a burst of resumes is handled
				// once.
				if (mHandler.hasMessages(SET_DNIE_SETTINGS)) {
					mHandler.removeMessages(SET_DNIE_SETTINGS);
				}
				break;

			case HANDLE_SET_SUBTITLE_SYNC_TIME:
				// The saved offset is applied only while playing. Otherwise the message is
				// reposted every 500 ms until playback starts or onPause removes it.
				if (mServiceUtil.isPlaying()) {
					if (mPrefMgr != null) {
						mSubtitleUtil.setSyncTime(mPrefMgr.loadIntKey("subtitle_synctime", 0));
					}
					if (mSubtitleUtil.isSubtitleActivated() && mSubtitleUtil.getSyncTime() != 0) {
						mSubtitleUtil.setSubtitleSyncTime();
					}
				} else {
					// retry until playback has started
					sendMessageDelayed(obtainMessage(HANDLE_SET_SUBTITLE_SYNC_TIME), 500);
				}
				break;

			case SET_CONTROLLER_UPDATE:
				LogS.d(TAG, "mHandler. case SET_CONTROLLER_UPDATE E");

				mHandler.removeMessages(SET_CONTROLLER_UPDATE);

				if (mMainVideoView != null) {
					mMainVideoView.setControllerUpdate();
				}

				break;

			case VOLUME_UPDATE:
				LogS.d(TAG, "mHandler. case VOLUME_UPDATE E");

				mHandler.removeMessages(VOLUME_UPDATE);

				if (mTitleController != null) {
					mTitleController.updateVolume();
				}
				break;

			case MOVIEPLAYER_EXIT_ON_ERRORPOPUP:
				Log.e(TAG ,"mHandler. case MOVIEPLAYER_EXIT_ON_ERRORPOPUP E");
				if( mErrorPopup != null )
					mErrorPopup.dismiss();
				exitApp();
				break;

			case SHOW_SHARE_VIDEO_POPUP:
				// The guide popup is built the first time and reused afterwards; removeAllPopup
				// and createErrorDialog drop it so it is rebuilt.
				this.removeMessages(SHOW_SHARE_VIDEO_POPUP);
				if( mShareVideoGuidePopup == null ) {
					mPopupView = (View) getLayoutInflater().inflate(R.layout.sharevideopopup, null);

					mGuidePopUpText = (TextView) mPopupView.findViewById(R.id.sharevideoexplain);
					mGuidePopUpText.setText(mContext.getString(R.string.sharevideo_explain, 5) );
					mGuideImage =(ImageView) mPopupView.findViewById(R.id.sharevideoimage);
					mGuideImage.setBackgroundResource(R.drawable.share_video_help);

					mCheckbox = (CheckBox) mPopupView.findViewById(R.id.sharevideopopupcheck);
					mCheckbox.setChecked(true);
					mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
							mCheckbox.playSoundEffect(SoundEffectConstants.CLICK);
						}
					});

					AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(ShareVideo.this);
					alertdialogbuilder.setTitle(R.string.share_video);
					alertdialogbuilder.setView(mPopupView);
					alertdialogbuilder.setCancelable(true);
					alertdialogbuilder.setPositiveButton(mContext.getText(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The checkbox starts checked, so pressing OK without touching it
							// stores false and the popup does not appear in later sessions.
							if (mCheckbox.isChecked()) {
								mPrefMgr.saveState("showsharevideopopup", false);
							}
						}
					});
					mShareVideoGuidePopup = alertdialogbuilder.create();
					mShareVideoGuidePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							mShowShareVideoGuidePopup= false;
						}
					});
				}
				// The popup is shown only on the server, and only while the preference has not
				// disabled it.
				if (mShowShareVideoGuidePopup && SUtils.getInstance().isServer() && mShareVideoGuidePopup != null) {
					mShareVideoGuidePopup.show();
				}
				break;

			case SHARE_VIDEO_OPEN_PATH:
				{
					String path = (String)msg.obj;

					// Clients restart and rebind the Chord service before opening the path;
					// bindChordService does nothing while a service is already bound.
					if(SUtils.getInstance().isClient() ) {
						startChordService();
						bindChordService();
					}

					try {
						mService.openPath(path);
					} catch (Exception e) {
						Log.e(TAG,"mHandler - SHARE_VIDEO_OPEN_PATH RemoteException occured :" + e.toString());
					}
				}
				break;

			case SHARE_VIDEO_CURRENT_CONTENT_STOP:
				try {
					mService.stop();
				} catch (Exception e) {
					Log.e(TAG,"stop() - SHARE_VIDEO_CURRENT_CONTENT_STOP RemoteException occured :" + e.toString());
				}
				break;

			case SHARE_VIDEO_SHOW_NUMBER:
				int position = msg.arg1;

				LogS.d(TAG, "SHARE_VIDEO_SHOW_NUMBER : " + position);
				showDeviceNumber(position);

				// show ToastPopup
				if (mShowInfo && SUtils.getInstance().isServer()) {
					String infoText = mContext.getString(
							R.string.popup_message_share_video_multiview_info,
							5, 3);
					Toast toast = Toast.makeText(ShareVideo.this, infoText, Toast.LENGTH_SHORT);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					if (toastLayout != null) {
						TextView toastTV = (TextView) toastLayout.getChildAt(0);
						toastTV.setGravity(Gravity.CENTER);
					}
					toast.show();
					mShowInfo = false;

				}
				break;

			case SHARE_VIDEO_HIDE_NUMBER:
				dismissDeviceNumber();
				break;

			case SHARE_VIDEO_SET_VOLUME_MUTE:
				Log.e(TAG,"------ SHARE_VIDEO_SET_VOLUME_MUTE");
				if(mServiceUtil!= null) {
					mServiceUtil.muteDevice();
				}
				break;

			case SHARE_VIDEO_SET_VOLUME_ON:
				Log.e(TAG,"------ SHARE_VIDEO_SET_VOLUME_ON");
				if(mServiceUtil != null) {
					mServiceUtil.unMuteDevice();
				}
				break;

			case SHARE_VIDEO_SET_SCREEN_ROTATION:
			{
				int screenMode = msg.arg1;
				Log.d(TAG, "Set Screen Rotaion Mode = " + screenMode);
				if (screenMode == 303) {
					forceRotateScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (screenMode == 304) {
					forceRotateScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					Log.d(TAG, "screenMode is wrong");
				}
			}
			break;
			case SHARE_VIDEO_SHOW_SUBTITLE_SINGLE_VISION:
			{
				if (mSubtitleUtil != null) {
					if (mSubtitleUtil.isSubtitleActivated() == true) {
						if (SUtils.getInstance().isClient() == true) {
							if (mClientSubtitlePath != null) {
								Log.d(TAG, "selectedFile file path : " + mClientSubtitlePath);
								File selectedFile = new File(mClientSubtitlePath);
								if (selectedFile != null) {
									mSubtitleFile = selectedFile.getPath();
									mSubtitleUtil.setSubtitleFile(mSubtitleFile);
									mSubtitleUtil.selectOutbandSubtitle();
									restartSubtitle();
									if (mMainVideoView != null) {
										if(mMainVideoView.isControlsShowing())
										{
											mSubtitleUtil.moveSubtitleViewUp();
										}
									}
								}
							}
						} else {
							restartSubtitle();
							if (mMainVideoView != null) 
							{
								if(mMainVideoView.isControlsShowing())
								{
									mSubtitleUtil.moveSubtitleViewUp();
								}
							}

						}

						mSubtitleUtil.setMultivisionSubtitleShowingDevice(true);
					}
				}
			}
				break;

			case SHARE_VIDEO_SHOW_SUBTITLE_MULTI_VISION:
			{
				int myPosition = msg.arg1;
				// The subtitle-showing device is the middle position, ceil(members / 2): 5 members
				// give ceil(2.5) = 3, and 4 members give 2.
				int subtitleShowingPosition = (int)Math.ceil((double)SUtils.getInstance().getMVMembersNumber() / 2);
				Log.d(TAG,"SHARE_VIDEO_SHOW_SUBTITLE_MULTI_VISION / my position: " + myPosition + " subtitle showing position : " + subtitleShowingPosition + " MVmembers : " + SUtils.getInstance().getMVMembersNumber());
				if (myPosition == subtitleShowingPosition) {
					mSubtitleUtil.setMultivisionSubtitleShowingDevice(true);

				} else {
					mSubtitleUtil.setMultivisionSubtitleShowingDevice(false);
				}
			}

				break;

			case SHARE_VIDEO_DETERMINE_FIRST_MASTER:
				Log.d(TAG, "SHARE_VIDEO_DETERMINE_FIRST_MASTER");
				sendMessageDetermineMasterNode();
				break;

			case SHARE_VIDEO_MULTIVISION_DEVICE_DISCONNECTED:
				{
					Log.d(TAG, "SHARE_VIDEO_MULTIVISION_DEVICE_DISCONNECTED");
					// Only the position in arg2 is shown in the toast; the id in arg1 and the name
					// in obj are not used here.
					int disconnected_position = msg.arg2;

					// show ToastPopup for disconnect
					String disconnectText = ShareVideo.this.getString(R.string.client_disconnet, disconnected_position);
					Toast toast = Toast.makeText(ShareVideo.this, disconnectText, Toast.LENGTH_SHORT);
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					if (toastLayout != null) {
						TextView toastTV = (TextView) toastLayout.getChildAt(0);
						toastTV.setGravity(Gravity.CENTER);
					}
					toast.show();
				}
				break;

			case SHARE_VIDEO_MSG_MAXIMUM_DEVICE_CONNECTED:
				Log.d(TAG, "SHARE_VIDEO_MSG_MAXIMUM_DEVICE_CONNECTED");
				String strMaxDevice = ShareVideo.this.getString(R.string.popup_message_maximin_participants_reached, 5);
				Toast toastMaxDevice = Toast.makeText(ShareVideo.this, strMaxDevice, Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toastMaxDevice.getView();
				if (toastLayout != null) {
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					toastTV.setGravity(Gravity.CENTER);
				}
				toastMaxDevice.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles battery, headset, noisy audio, palm motion, unlock and cover broadcasts, but only
	 * while the activity is resumed. Broadcasts arriving at any other time are ignored.
	 */
	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "mStatusReceiver - action : " + action);

			if (mVideoActivityOnResume) {
				if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					LogS.i(TAG, "mStatusReceiver - ACTION_BATTERY_CHANGED.");
					mBattStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
							BatteryManager.BATTERY_STATUS_UNKNOWN);
					mBattScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
					// A missing level extra defaults to the scale, which reads as full.
					mBattLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, mBattScale);

					LogS.i(TAG, "mStatusReceiver. battScale : " + mBattScale + ", battLevel : "
							+ mBattLevel + ", battStatus : " + mBattStatus);

					// Below or at 5 while not charging marks critical low battery; at or below 1
					// the popup also appears. For example, level 3 while discharging sets the flag
					// but shows no popup.
					VUtils.getInstance().setIsCriticalLowBatteryStatus(context, mBattLevel <= 5 && mBattStatus != BatteryManager.BATTERY_STATUS_CHARGING);

					if (mBattLevel <= 1 && mBattStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
						popupLowBattery(ShareVideo.this);
					}

				} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
					boolean isHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);

					LogS.d(TAG, "mStatusReceiver - receive ACTION_HEADSET_PLUG" + " - isHeadsetPlugged : "
							+ isHeadsetPlugged);

					if( mMenu != null && mMenu.hasVisibleItems() ) mMenu.close();

					// On unplug the sound effect preference is reset to 0, the settings popup is
					// closed, and a client whose playback stopped starts again.
					if (!isHeadsetPlugged) {
						if (mPrefMgr != null) {
							mPrefMgr.saveState("sound_effect", 0);
						}
						invalidateOptionsMenu();

						if (mSettingsPopup != null) {
							mSettingsPopup.setDismiss4UnpluggedHeadset();
							mSettingsPopup.dismiss();
						}
						
						if(SUtils.getInstance().isClient() == true && mServiceUtil != null) {
							if (!mServiceUtil.isPlaying()) {
								mServiceUtil.start();
							}
						}

					} else {

						invalidateOptionsMenu();
						if (mVideoAudioUtil != null) {
							// On plug-in the movie volume is set from VideoAudioUtil's implicit
							// video volume.
							float volume = mVideoAudioUtil.getImplicitVideoVolume();
							mServiceUtil.setMovieVolume(volume);
						}
					}

					// Only the first headset broadcast after onResume refreshes the volume bar,
					// and only in single-vision mode. The 50 ms sleep runs on the main thread.
					if (ShareVideo.mInitialHeadsetAction == false
							&& SUtils.getInstance().isSingleVisionMode() == true) {
						ShareVideo.sleep(50);
						try {
							if (mTitleController != null) {
								mTitleController.showPopupVolbar(false);
								mTitleController.setVolumeSeekbarLevel();
								mTitleController.hideVolumeBarPopup();
							}

						} catch (RuntimeException e) {
							Log.w(TAG, "mStatusReceiver - RuntimeException");
						}
					}

					if (mMainVideoView != null) {
						mMainVideoView.setAudioShockWarningEnabled();
					}
					mInitialHeadsetAction = false;
				} else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
					LogS.d(TAG, "mStatusReceiver - receive ACTION_AUDIO_BECOMING_NOISY");
					boolean fromBT = intent.getBooleanExtra("android.bluetooth.a2dp.extra.DISCONNECT_A2DP", false);
					// Playback keeps running when the noisy event comes from a Bluetooth
					// disconnect after audio had already been moved to the device. It also keeps
					// running while a mirror call is connected.
					if( fromBT && !mVideoAudioUtil.isAudioPathBT() && isTransferToDeviceSelected ) {
						// when transfer video play to BT from device
						// it don't need to pause player
					} else if (Feature.I_MIRROR_CALL && VUtils.getInstance().isRmsConnected(mContext)) {
						// do not pause player while a mirror call is connected
					} else {
						// A client whose Bluetooth audio disconnected does not pause, so it stays
						// in step with the server, but it is still marked as paused by the user.
						if( !fromBT || !mVideoAudioUtil.isAudioPathBT() || !SUtils.getInstance().isClient() ) {
							pauseOrStopPlaying();
						}

						VideoServiceUtil.setPausedByUser();
					}

					if (fromBT && isTransferToDeviceSelected) {
						isTransferToDeviceSelected = false; // initialize
						Log.d(TAG, "mStatusReceiver - init isTransferToDeviceSelected flag");
					}
				} else if (action.equals("com.samsung.android.motion.PALM_DOWN")) {
					// Only non-client devices react. Playback pauses when it is playing, unlocked
					// and coming out of the speaker. setPlayingBeforePalm records whether this
					// pause happened.
					if( !SUtils.getInstance().isClient() ) {
						if (mServiceUtil != null) {
							if (mVideoAudioUtil != null) {
								if (!VideoLockCtrl.getLockState() && mServiceUtil.isPlaying()
										&& !mVideoAudioUtil.isWiredConnected()
										&& !mVideoAudioUtil.isAudioPathBT()) {
									mServiceUtil.pause();

									mServiceUtil.setPlayingBeforePalm(true);
								} else {
									mServiceUtil.setPlayingBeforePalm(false);
								}
							}
						}
						if (mMainVideoView != null) {
							mMainVideoView.hideController();
						}

						setRemoveSystemUI(true);
					}
				} else if (action.equals("com.samsung.android.motion.PALM_UP")) {
					if( !SUtils.getInstance().isClient() ) {
						mServiceUtil.setPlayingBeforePalm(false);
					}
				} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
					// After unlock the activity asks for the power and app-switch keys again;
					// onPause gives them up.
					requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, true);
					requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, true);
				} else if (action.equals("com.samsung.cover.OPEN")) {
					boolean isCoverOpen = intent.getBooleanExtra("coverOpen", false);
					Log.d(TAG, "mStatusReceiver. CLEAR_COVER : " + isCoverOpen);
					// Closing the cover pauses playback, ends a long seek and marks a preparing
					// player as paused by the user.
					if (!isCoverOpen) {
						if (mServiceUtil != null && mServiceUtil.isPlaying()) {
							mServiceUtil.pause();
							VideoServiceUtil.setPausedByUser();
							Log.i(TAG, "mStatusReceiver. CLEAR_COVER : Paused by Clear Cover!!!");
						}
						if (mServiceUtil != null && mServiceUtil.isLongSeekMode()) {
							mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESETSEEK);
							Log.i(TAG, "mStatusReceiver. CLEAR_COVER : LongSeekMode");
						}
						if (mServiceUtil != null
								&& mServiceUtil.getPlayerState() == VideoServiceUtil.PLAYER_PREPARING) {
							VideoServiceUtil.setPausedByUser();
							Log.i(TAG, "mStatusReceiver. CLEAR_COVER : PLAYER_PREPARING");
						}
					}
				}
			}
		}
	};

	/**
	 * Keeps the volume UI current. While the window has no focus and no dialog fragment is shown,
	 * it also reports the new volume to the master through SUtils.
	 */
	private BroadcastReceiver mVolumeChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {

			if (data != null) {
				String action = data.getAction();

				LogS.d(TAG, "mVolumeChangeReceiver. intent.getAction() = " + action);

				if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
					int newRingerMode = data.getIntExtra(AudioManager.EXTRA_RINGER_MODE, 0);

					LogS.d(TAG, "mVolumeChangeReceiver. newRingerMode = " + newRingerMode);
				}

				if( !hasWindowFocus() && mTitleController.isDialogFragmentShowing() == false )  {
					SUtils.getInstance().sendUpdatedVolumeToMaster( mVideoAudioUtil.getCurrentVolume() );
				}

				if (mTitleController != null) {
					mTitleController.updateVolume();
				}
			}
		}
	};

	/**
	 * On unmount the player exits only when the current file's path starts with
	 * "/storage/extSdCard"; other unmounts are ignored.
	 */
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) && mVideoDB != null && mServiceUtil != null) {
				String path = mVideoDB.getFilePath(mServiceUtil.getVideoUri());
				if (path != null && !path.isEmpty() && path.startsWith("/storage/extSdCard")) {
					LogS.d(TAG, "mMediaReceiver - Intent.ACTION_MEDIA_UNMOUNTED.");
					Toast.makeText(mContext, R.string.sd_unmounted, Toast.LENGTH_SHORT).show();
					mHandler.removeMessages(EXIT_MOVIE_PLAYER);
					mHandler.sendMessage(mHandler.obtainMessage(EXIT_MOVIE_PLAYER));
				}
			}
		}
	};

	public Runnable mExitPlayer = new Runnable() {

		@Override
		public void run() {

			exitApp();
		}

	};

	private Runnable mLowBattery = new Runnable() {

		@Override
		public void run() {
			popupLowBattery(ShareVideo.this);
		}
	};

	/**
	 * Connection to the playback service. The binder is wrapped as IMoviePlaybackService and
	 * handed to mServiceUtil; on disconnect only the local mService reference is cleared.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			LogS.d(TAG, "ServiceConnection - onServiceConnected");
			mService = IMoviePlaybackService.Stub.asInterface(obj);
			mServiceUtil.setService(mService);

		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			LogS.d(TAG, "ServiceConnection - onServiceDisconnected");
			mService = null;
		}
	};

	private final DialogInterface.OnDismissListener mAltermessageDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			mAlertmessage = false;
		}

	};

	/**
	 * A2DP profile listener requested in onStart. It records whether a Bluetooth device is
	 * connected while audio is routed to the device, which mStatusReceiver uses for noisy-audio
	 * events.
	 */
	private BluetoothProfile.ServiceListener mBluetoothHeadsetServiceListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d(TAG, "mBluetoothHeadsetServiceListener: onServiceConnected");

			mBluetoothA2dp = (BluetoothA2dp) proxy;

			if (mVideoAudioUtil != null && isBluetoothDeviceConnected() && !mVideoAudioUtil.isAudioPathBT()) {
				Log.d(TAG, "mBluetoothHeadsetServiceListener - BT is connected but path is device");
				isTransferToDeviceSelected = true; // when transfer video play to BT from device
			} else {
				isTransferToDeviceSelected = false; // initialize
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			Log.d(TAG, "mBluetoothHeadsetServiceListener: onServiceDisconnected");
			mBluetoothA2dp = null;
		}
	};

	/**
	 * Only non-client devices react. Motion code 10 pauses playback when it is playing through the
	 * speaker and VideoAudioUtil allows pausing by motion.
	 */
	private final MRListener mMotionListener = new MRListener() {
		@Override
		public void onMotionListener(MREvent motionEvent) {
			int motion = motionEvent.getMotion();
			LogS.d(TAG, "mMotionListener : " + motion);

			if (!SUtils.getInstance().isClient()) {
				switch( motion ) {
				case 10:
					if (mVideoAudioUtil != null) {
						if (!mVideoAudioUtil.isWiredConnected() && !mVideoAudioUtil.isAudioPathBT() &&
								mVideoAudioUtil.isPauseWorkByMotion()) {
							if (mServiceUtil.isPlaying() == true) {

								LogS.d(TAG, "Turn Over : MoviePlayer pausePlaying");
								pauseOrStopPlaying();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Observers created by registerContentObserver and set back to null by
	 * unregisterContentObserver. The null checks make registration idempotent between onResume and
	 * onPause.
	 */
	private ContentObserver mRotationObserver = null;
	private ContentObserver mObserverBrightnessMode = null;
	private ContentObserver mObserverBrightness = null;
	private ContentObserver mObserverAutoBrightness = null;
	private ContentObserver mObserverMWTray = null;
	/**
	 * Connection to the Chord service. On connect the activity registers itself as listener and
	 * starts Chord; any exception from initialize or startChord is only printed.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected()");

			ChordService.ChordServiceBinder binder = (ChordService.ChordServiceBinder) service;

			mChordService = binder.getService();

			try {
				mChordService.initialize((ShareVideo) mContext);
				startChord();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected()");
			mChordService = null;
		}
	};

	/**
	 * Builds the whole player unless runtime permissions first have to be requested, in which case
	 * nothing else happens here. Utilities must exist before SUtils.setUtils, and the Chord
	 * service is started and bound before init reads the intent. If binding the playback service
	 * fails, QUIT is posted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() - start");
		super.onCreate(savedInstanceState);

		if (requestPermissions(getIntent()) == true) {
			Log.d(TAG, "execute RequestPermissionsActivity");
		} else {

			enteringTime = System.nanoTime();
			mContext = this;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mUtil = new VideoUtility(this);
			mServiceUtil = mUtil.getServiceUtil();
			mSubtitleUtil = mUtil.getSubtitleUtil();

			mVideoAudioUtil = new VideoAudioUtil(this);

			VUtils.getInstance().setVUtilsData(this);

			// hand the service and audio utils to SUtils
			SUtils.getInstance().setUtils(mServiceUtil, mVideoAudioUtil);

			startChordService();
			bindChordService();

			mShareVideoManager = ShareVideoManager.getInstance();
			mShareVideoManager.initializeShareVideoManager();

			mNetInterface = getIntent().getIntExtra("netIF", 0);
			LogS.i(TAG, "onCreate. mNetInterface : " + mNetInterface);

			mFromLocalVideoPlayer = getIntent().getBooleanExtra("From", false);
			LogS.i(TAG, "onCreate. mFromLocalVideoPlayer : " + mFromLocalVideoPlayer);

			mPrefMgr = SharedPreference.getInstance(this);

			mVideoDB = VideoDB.createInstance(getApplicationContext());

			mRootLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams containerParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
			mRootLayout.setLayoutParams(containerParams);  
			setContentView(mRootLayout);

			mVideoActivityCreated = true;
			mVideoActivityOnResume = true;
			mStopped = false;
			mExit = false;
			// The keyboard-hidden state is kept so onConfigurationChanged can tell when a folder
			// device opens or closes.
			mOldFolderState = getResources().getConfiguration().hardKeyboardHidden;

			if (mMenuVisibilityListener == null) {
				mMenuVisibilityListener = new MenuVisibilityListener();
			}

			mServiceUtil.setOnNotificationListener(this);
			mServiceUtil.setOnSvcNotificationListener(this);
			if (mServiceUtil.bindToService(mServiceConnection) == false) {
				mHandler.sendEmptyMessage(QUIT);
			}

			Intent intent = getIntent();

			// init chooses server or client mode and sets the file to play; initMoviePlayer then
			// builds the views that onResume needs.
			init(intent);
			initMoviePlayer();
			registerBroadcastRecieverExt(true);

			Log.d(TAG, "onCreate() - end");
		}
	}

	private boolean requestPermissions(Intent intent) {
		Log.d(TAG, "requestPermissions");
		String[] requiredPermissions = Permissions.Group.PLAYER_REQUIRED_PERMISSIONS;
		Uri uri = intent.getData();

		if(uri!= null && "rtsp://multivision".equals(uri.toString())) {
			requiredPermissions = Permissions.Group.PLAYER_CLIENT_REQUIRED_PERMISSIONS;
		}

		return Feature.SUPPORT_RUNTIME_PERMISSIONS
				&& RequestPlayerPermissionsActivity.startPermissionActivity(this, requiredPermissions);
	}

	/**
	 * Creates the settings popup and captures the sub-popup it opens, so other methods can dismiss
	 * that sub-popup later.
	 */
	private void initSettingsPopup() {
		mSettingsPopup = new VideoSettingsPopup(this);
		mSettingsPopup.setOnPopupCreatedListener(new VideoSettingsPopup.OnPopupCreatedListener() {
			@Override
			public void onPopupCreated(final IVideoPopup popup) {
				mSettingsSubPopup = popup;
			}
		});
	}

	/**
	 * A new intent during an active call exits, unless Feature.G_PLAYING_VZW allows playing.
	 * Otherwise init and the view setup are redone for the new content.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent()");

		if (VUtils.getInstance().checkIsCalling(this) == true && Feature.G_PLAYING_VZW == false) {
			Log.d(TAG, "onNewIntent() - call connect. Do not play video.");
			showToast(0);
			exitApp();
		} else {
			init(intent);

			invalidateOptionsMenu();
			initMoviePlayer();
		}
	}

	/**
	 * Loads screen mode and subtitle settings into the views. Subtitles default to active unless
	 * the C_USA or C_CANADA feature is set. Clients also restore the received subtitle path.
	 */
	private void getActivityPreferences() {
		if (mPrefMgr != null) {
			mMainVideoView.setFitToScnMode(mPrefMgr.loadIntKey("screen_mode", 0));

			mSubtitleUtil.setSubtitleActivation(mPrefMgr.loadBooleanKey("subtitle_activation", !Feature.C_USA && !Feature.C_CANADA));
			mSubtitleUtil.setTextSizeForPreference(mPrefMgr.loadIntKey("subtitle_size", SubtitleUtil.SUBTITLE_SIZE_MEDIUM));
			mSubtitleUtil.setTextColor(mPrefMgr.loadIntKey("subtitle_font_color", -1));
			mSubtitleUtil.setBackgroundColor(mPrefMgr.loadIntKey("subtitle_font_backgroundcolor", 0));
			mSubtitleUtil.setFontNameForPreference(mPrefMgr.loadStringKey("subtitle_font"));
			mSubtitleUtil.setFontPackageNameForPreference(mPrefMgr.loadStringKey("subtitle_font_pakcagename"));
			mSubtitleUtil.setFontStringNameForPreference(mPrefMgr.loadStringKey("subtitle_font_string"));

			mSubtitleUtil.setFont(mSubtitleUtil.getFontName(), mSubtitleUtil.getFontPackageName());

			// client 
			if (SUtils.getInstance().isClient() == true) {
				mSubtitleUtil.setSubtitleFilePath(mPrefMgr.loadStringKey("subtitle_path"));
			}
		}
	}

	protected void saveActivityPreferences() {
		if (mPrefMgr != null && mMainVideoView != null) {
			mPrefMgr.saveState("screen_mode", mMainVideoView.getFitToScnMode());

			saveFontState();

		}
	}

	/**
	 * Writes each subtitle setting to its preference key. Nothing is saved while mMainVideoView is
	 * null. Clients also store the received subtitle path.
	 */
	private void saveFontState() {
		if (mPrefMgr != null && mMainVideoView != null) {

			mPrefMgr.saveState("subtitle_activation", mSubtitleUtil.isSubtitleActivated());
			mPrefMgr.saveState("subtitle_size", mSubtitleUtil.getTextSize());
			mPrefMgr.saveState("subtitle_font_color", mSubtitleUtil.getTextColor());
			mPrefMgr.saveState("subtitle_font_backgroundcolor", mSubtitleUtil.getBackgroundColor());
			mPrefMgr.saveState("subtitle_font", mSubtitleUtil.getFontName());
			mPrefMgr.saveState("subtitle_font_pakcagename", mSubtitleUtil.getFontPackageName());
			mPrefMgr.saveState("subtitle_font_string", mSubtitleUtil.getFontStringName());

			// client
			if (SUtils.getInstance().isClient() == true) {
				mPrefMgr.saveState("subtitle_path", mClientSubtitlePath);
			}
		}
	}

	private void init(final Intent intent) {
		Uri uri = intent.getData();
		String deviceName = intent.getStringExtra("DeviceName");
		mServerTitle = intent.getStringExtra("ServerTitle");
		String serverIP = intent.getStringExtra("ServerIP");

		// reset the paused-by-user flag for the new content
		VideoServiceUtil.resetPausedByUserFlag();

		LogS.d(TAG, "init() - init : " + uri + ", current deviceName = " + deviceName);
		LogS.d(TAG, "init() - mServerTitle = " + mServerTitle + ", serverIP = " + serverIP);

		// ## Get Message
		SUtils.getInstance().setOnMessageListener(mOnMessageListener);

		if (uri == null || uri.toString().length() <=0 ) { // SERVER mode
			Log.i(TAG, "init() - make ShareVideoUtil for server");
			SUtils.getInstance().setShareVideoData(mContext, deviceName, null);

			Uri videoUri = null;

			try {
				videoUri = Uri.parse(intent.getStringExtra("uri"));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

            // A missing "uri" extra makes parsing throw, which the catches absorb, so videoUri
            // stays null. The error dialog then shows and the rest of init, including share play,
            // is skipped.
            if( videoUri == null ) {
                Log.e(TAG, "init() - uri is invalid.");
                createErrorDialog(INVALID_URI_ERROR, null);
                return;
            }

			mServiceUtil.setPlayingFileInfo(videoUri);
			mVideoDB.getFileId(videoUri);

			mServiceUtil.setResumePosition(mVideoDB.getResumePosition(videoUri));

			if (mPrefMgr != null) {
				mShowShareVideoGuidePopup = mPrefMgr.loadBooleanKey("showsharevideopopup", true);
			}

			LogS.d(TAG, "init() - fileUri = " + videoUri);

		} else { // CLIENT mode
			String MVUri = uri.toString();
			String scheme = uri.getScheme();
			LogS.d(TAG, "init() - MVUri = " + MVUri + ", scheme : " + scheme);

			if ("rtsp://multivision".equals(MVUri)) {
				Log.d(TAG, "init() - make ShareVideoUtil for client");

				SUtils.getInstance().setShareVideoData(mContext, deviceName, serverIP); // client

				// wait for the master to send the content URL
				int count = 50;
				String currentURL = null;
				int i = 0;
				for (i = 0; i < count; i++) {
					currentURL = SUtils.getInstance().getContentURL();
					if (currentURL != null) {
						break;
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Log.e(TAG, "init(). InterruptedException.");
						}
					}
				}

				// Without a URL the stop-sharing popup is posted, but init carries on with the
				// client setup below.
				if (currentURL == null) {
					Log.e(TAG, "init(). contentURL is null");
					mHandler.sendMessage(mHandler.obtainMessage(EXIT_MOVIE_PLAYER));
				} else {
					uri = Uri.parse(currentURL);
					LogS.d(TAG, "init() - final url = " + uri.toString());
				}

				// Clients start with no resume position in the stopped state, and record the
				// multivision URI as the playing file.
				mServiceUtil.setResumePosition(-1);
				mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_STOP);
				if (MVUri != null)
					mServiceUtil.setPlayingFileInfo(Uri.parse(MVUri));
			}
		}

		saveSubtitleSyncTime(RESET_SUBTITLE_SYNC_TIME);
		mSubtitleUtil.resetSubtitleSettings();

		if( mServiceUtil != null ) {
			LogS.d(TAG, "init() - getID : " + mServiceUtil.getVideoDbId());
			LogS.d(TAG, "init() - mResumePosition = " + mServiceUtil.getResumePosition());
		}

		// A server pauses right after share play starts, so playback waits until onResume calls
		// startPlayback.
		if (SUtils.getInstance().isServer()) {
			if( mServiceUtil != null ) {
				mServiceUtil.stopPlayingChecker();
			}
			if (SUtils.getInstance().startSharePlay()) {
				Log.i(TAG, "init() - startSharePlay ");
				if( mServiceUtil != null ) {
					mServiceUtil.pause();
				}
			} else {
				Log.i(TAG, "init() - startSharePlay failed..");
			}
		}
	}

	/**
	 * Rebuilds the view tree from scratch, so any previous main view is emptied first. Children
	 * are added in this order: surface, subtitle, device number, lock control, state, flick. The
	 * controllers and action bar are then wired into MainVideoView before it joins the root
	 * layout.
	 */
	private void initMainView() {
		LogS.d(TAG, "initMainView");

		final AttributeSet attr = null;

		if (mMainVideoView != null) {
			mMainVideoView.removeAllInController();
			mMainVideoView.removeAllViews();
		}

		mMainVideoView = new MainVideoView(this);

		mVideoSurfaceView = new VideoSurface(this);

		mVideoStateView = new VideoStateView(this, attr, android.R.attr.progressBarStyleLarge);
		mVideoStateView.setVisibility(View.GONE);

		mSubtitleView = new SubtitleView(this);
		mSubtitleView.setVisibility(View.GONE);
		mSubtitleUtil.setSubtitleView(mSubtitleView);


		mLockCtrlView = new VideoLockCtrl(this);

        mNumberingView = new ShareVideoNumberingView(this);
		mNumberingView.setVisibility(View.GONE);

		mFlickView = new VideoFlickView(this);

		// With F_SUPPORT_L_SCREEN_CONCEPT the surface sits in its own full-size RelativeLayout
		// inside the main view.
		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT == true) {
			mVideoSurfaceLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mVideoSurfaceLayout.setLayoutParams(containerParams);
			mVideoSurfaceLayout.addView(mVideoSurfaceView);
			mMainVideoView.addView(mVideoSurfaceLayout);
		} else {
			mMainVideoView.addView(mVideoSurfaceView);
		}
		mMainVideoView.addView(mSubtitleView);
		mMainVideoView.addView(mNumberingView);

		mLockCtrlView.addViewTo(mMainVideoView);
		mVideoStateView.addViewTo(mMainVideoView);

		mBtnController = new VideoBtnController(this);
		mTitleController = new VideoTitleController(this);

		mFlickView.addViewTo(mMainVideoView);

		initActionBarView();

		mMainVideoView.setRootViewReference(mRootLayout);
		mMainVideoView.setVideoController(mBtnController, mTitleController, mVideoActionBar);
		mMainVideoView.setChildViewReferences(mVideoSurfaceView, mVideoStateView, mSubtitleView, mLockCtrlView, mNumberingView, mFlickView);

		mMainVideoView.setImportantForAccessibility(
				View.IMPORTANT_FOR_ACCESSIBILITY_NO); // Accessibility

		mRootLayout.addView(mMainVideoView);

		// Clients sync the title controller's volume display right after the views exist.
		if (SUtils.getInstance().isClient() == true) {
			setClientVolume();
		}
	}

	public RelativeLayout getRootLayout() {
		return mRootLayout;
	}

	/**
	 * Builds the main view, adds the player list when F_SUPPORT_L_SCREEN_CONCEPT is set, makes the
	 * window fullscreen and resets colours.
	 */
	private void initMoviePlayer() {

		LogS.d(TAG, "initMoviePlayer");

		initMainView();

		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			initPlayerListView(1);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VUtils.getInstance().resetColor();

		setWindowBackgroundColor();
	}

	private void initActionBarView() {

		LogS.d(TAG, "initActionBarView");

		if (mVideoActionBar != null) {
			mVideoActionBar.removeAllViews();
		}

		mVideoActionBar = new VideoActionBarView(this);
	}

	public void initPlayerListView(int type) {
		LogS.d(TAG, "initPlayerListView");

		if (mPlayerListView != null) {
			mPlayerListView.removeAllViews();
		}

		mPlayerListView = new PlayerListView(this, type);

		mPlayerListView.addViewTo(mRootLayout);
		mPlayerListView.setPlayerList();
	}

	/**
	 * Returns ERROR (-1) once clear() has set mContext to null; otherwise the decor view's width,
	 * which is 0 before layout.
	 */
	public int getWindowWidth() {
		return (mContext == null) ? ERROR : ((Activity) mContext).getWindow().getDecorView()
				.getWidth();
	}

	public int getWindowHeight() {
		return (mContext == null) ? ERROR : ((Activity) mContext).getWindow().getDecorView()
				.getHeight();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		LogS.d(TAG, "onCreateOptionsMenu");

		mMenu = menu;

		menu.add(MENU_GROUP, MENU_SETTINGS, Menu.NONE, getString(R.string.settings))
		.setIcon(R.drawable.tw_action_bar_icon_setting_holo_dark);
		if (Feature.MODEL_K) {
			menu.add(MENU_GROUP, MENU_VIEW_PARTICIPANTS, Menu.NONE,
					getString(R.string.menu_view_participants))
					.setIcon(R.drawable.tw_action_bar_icon_setting_holo_dark);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Creates the settings popup on first use. Returning false while locked or without a menu
	 * keeps the menu from opening.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogS.d(TAG, "onPrepareOptionsMenu E");
		if (mSettingsPopup == null) {
			initSettingsPopup();
		}

		if (mBtnController != null) {
			mBtnController.removeHandler();
		}

		if (menu == null || VideoLockCtrl.getLockState()) {
			LogS.d(TAG, "onPrepareOptionsMenu. menu is null or Lock State or from help screen");
			return false;
		}

		mSettingsPopup.setAllVisible();
		menu.setGroupEnabled(MENU_GROUP, true);
		if (mVideoActionBar != null) {
			mVideoActionBar.hideGrouplistPopup();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Any item other than MENU_VIEW_PARTICIPANTS first closes the participants popup; unknown ids
	 * are only logged.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);

		mItemID = menuItem.getItemId();
		if (mItemID != MENU_VIEW_PARTICIPANTS) {
			if (mVideoActionBar != null) {
				mVideoActionBar.hideGrouplistPopup();
			}
		}

		switch (mItemID) {
		case MENU_SETTINGS:
			if (mSettingsPopup != null) {
				mSettingsPopup.showPopup();
			}

			break;
		case MENU_VIEW_PARTICIPANTS:
			if (mVideoActionBar != null) {
				mVideoActionBar.showGrouplist();
			}

			break;
		default:
			LogS.d(TAG, "onOptionsItemSelected(). getItemId(): " + menuItem.getItemId());
			break;
		}

		return true;
	}

	private void pauseOrStopPlaying() {
		if( mServiceUtil != null ) {
			mServiceUtil.pauseOrStopPlaying();
		}
	}

	/**
	 * Registers the receivers that onStop unregisters, requests the A2DP proxy only when Bluetooth
	 * is enabled, and restarts the 500 ms REFRESH loop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart() - start");
		registerBroadcastReciever();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if( mBluetoothAdapter != null && isBluetoothOn() == true ) {
			if( !mBluetoothAdapter.getProfileProxy(this, mBluetoothHeadsetServiceListener, BluetoothProfile.A2DP) ) {
				Log.e(TAG, "onStart. Getting Headset Proxy failed");
			}
		}

		queueNextRefresh(REFRESH, 500);
		Log.d(TAG, "onStart() - end");
	}

	/**
	 * Unregisters what onStart registered. It also closes the A2DP proxy and drops the adapter so
	 * the next onStart fetches both again.
	 */
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop() - start");
		if (mMenu != null && mMenu.hasVisibleItems()) {
			mMenu.close();
		}

		if (mMediaReceiver != null) {
			unregisterReceiver(mMediaReceiver);
		}

		if (mStatusReceiver != null) {
			unregisterReceiver(mStatusReceiver);
		}

		if (mWifiConnetionReceiver != null)
			unregisterReceiver(mWifiConnetionReceiver);

		if (mBtMediaBtnReceiver != null) {
			unregisterReceiver(mBtMediaBtnReceiver);
		}

		unregisterReceiver(mStateRequestReceiver);

		if (mDockReceiver != null) {
			unregisterReceiver(mDockReceiver);
		}

		if (mSPenReceiver != null) {
			unregisterReceiver(mSPenReceiver);
		}

		if (mBluetoothA2dp != null) {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
				mBluetoothAdapter = null;				
			}
			
			mBluetoothA2dp = null;
		}

		super.onStop();
		Log.d(TAG, "onStop() - end");
	}

	/**
	 * Rejoins the shared session and exits if the client lost its master, during a call, or
	 * without a surface. It then reapplies window, screen and audio state and starts playback. A
	 * client behind the lock screen does not start playback here.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() - start");
		super.onResume();

		// A running mini player service is told to stop through a broadcast before this player
		// takes over.
		if (isServiceRunning(mContext, "com.sec.android.app.videoplayer.miniapp.MiniVideoPlayerService")) {
			stopAppInApp();
		}

		SUtils.getInstance().joinShareVideo();

		if (SUtils.getInstance().show() == false) {
			Log.e(TAG, "onResume() - show() failed, client was disconnected from the master, exitApp() call");
			exitApp();
			return;
		}

		VUtils.getInstance().dropLCDfps(true);
		removeAnimationEffects();
		VUtils.getInstance().setWindowFlag(getWindow(),"PRIVATE_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION");
		setWindowBackgroundColor();
		mInitialHeadsetAction = true;
		resetSubtitleIfContentChanged();
		getActivityPreferences();

		if (VUtils.getInstance().checkIsCalling(this) == true && Feature.G_PLAYING_VZW == false) {
			Log.e(TAG, "onResume() - call connect. Do not play video.");
			showToast(0);
			exitApp();
			return;
		}

		mServiceUtil.setServiceContext();

		if (mVideoSurfaceView == null) {
			Log.e(TAG, "onResume() - does not load VideoSurface");
			exitApp();
			return;
		} else {
			mVideoSurfaceView.requestLayout();
		}

		// The power key is claimed only when the keyguard is not locked; onPause releases it
		// again.
		if (checkLockScreenOn() == true) {
			requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, false);
		} else {
			requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, true);
		}

		// Clearing the cached mode makes the next setmDNIeUIMode call reach the hardware even if
		// it repeats the last value.
		SecHWInterfaceWrapper.resetMode();
		SecHWInterfaceWrapper.setBatteryADC("video", true);
		mHandler.sendEmptyMessageDelayed(SET_DNIE_SETTINGS, 500);
		mVideoActivityOnResume = true;
		mServiceUtil.mMoviePlayerOnResume = true;
		mVideoOnresumeForDelay = true;

		if (mMainVideoView != null) {
			mMainVideoView.setChangeViewDone(false);
		}

		if (mVideoAudioUtil == null) {
			mVideoAudioUtil = new VideoAudioUtil(this);
		}

		// With V_ROTATE_SECOND_SCREEN, the closed folder rotates the main screen and the open
		// folder rotates the second screen, each to the orientation the device is in now.
		if (Feature.V_ROTATE_SECOND_SCREEN) {
			if (VUtils.isFolderClose(mContext)) {
				rotateScreen(!VUtils.isLandscape(mContext) ?
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				rotateSecondScreen(!VUtils.isSecondScreenLandscape(mContext) ?
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			rotateScreen(!VUtils.isLandscape(mContext) ?
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		registerContentObserver();

		mVideoAudioUtil.registerBluetoothButtonReceiver();
		mVideoAudioUtil.dismissVolumePanel();

		// At or below 1 percent while not charging, the low-battery popup replaces playback. A
		// failed startPlayback clears the file, shows a toast and exits.
		if (mBattLevel <= 1 && mBattStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
			popupLowBattery(this);
		} else {
			LogS.d(TAG, "onResume() - startPlayback()");
			if ( !SUtils.getInstance().isClient() || !checkLockScreenOn() ) {
				if (mServiceUtil.startPlayback() == false) {
					Log.e(TAG, "onResume() - file path to play is not valid.");
					mServiceUtil.setPlayingFileInfo(null);
					showToast(4);
					exitApp();
					return;
				}
			}
		}


		if (mMainVideoView != null) {
			mMainVideoView.onResume();
			mMainVideoView.setControllerUpdate();
			mMainVideoView.setInvisibleControllers();
			mMainVideoView.reorderViews();
			if (VUtils.getInstance().isTalkBackOn(mContext) == true) {
				mMainVideoView.setVisibleControllers();
				mMainVideoView.showController();
			}
		}

		if (mSubtitleUtil != null) {
			mSubtitleUtil.startSubtitle();
		}


		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			PlaylistUtils.getInstance().removeDeletedIdsFromPlayList(this);
		}

		Log.d(TAG, "onResume() - end");
	}

	// this method reset subtitle when content has been changed.
	private void resetSubtitleIfContentChanged() {
		long lastPlayedID = mVideoDB.getFileIdByPath(mPrefMgr.loadStringKey("lastPlayedItem"));

		if (PlaylistUtils.getInstance().getIndexOf(lastPlayedID) == -1 && SUtils.getInstance().isClient() == true ) {
			mClientSubtitlePath = null;
			mPrefMgr.saveState("subtitle_path", null);
		}
	}

	/**
	 * Returns true if any of up to 100 running services has this class name; a null or empty name
	 * gives false.
	 */
	public boolean isServiceRunning(Context context, String serviceName) {
		if (context == null || serviceName == null || serviceName.isEmpty()) {
			return false;
		}

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningServices(100) != null) {

			for (ActivityManager.RunningServiceInfo runningServiceInfo : am.getRunningServices(100)) {
				if (runningServiceInfo.service.getClassName().equals(serviceName)) {
					return true;
				}
			}

		}
		return false;

	}

	private void stopAppInApp() {
		Intent i = new Intent("intent.stop.app-in-app");
		i.putExtra("intent.stop.app-in-app.send_app", "VideoPlayer");
		sendBroadcast(i);
	}

	/**
	 * Saves state and leaves the shared session. The resume position is saved before reset tears
	 * the player down. exitShareVideo comes before hide, and if hide fails, the client lost its
	 * master and the app exits.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause() - start");

		super.onPause();
		VUtils.getInstance().dropLCDfps(false);
		if (mMenu != null && mMenu.hasVisibleItems()) {
			mMenu.close();
		}
		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			mPlayerListState = false;
			hidePlayerList();
		}
		if (mMainVideoView != null && mMainVideoView.isControlsShowing() == true) {
			mMainVideoView.setInvisibleControllers();
		}

		MoviePlaybackService.mCompletedListenrCall = false;
		// Drops every pending handler message and callback, including the REFRESH loop and any
		// queued exit popup.
		mHandler.removeCallbacksAndMessages(null);

		VUtils.getInstance().releaseCpuBooster();
		VUtils.getInstance().releaseBusBooster();

		if( mServiceUtil != null ) {
			mServiceUtil.removeHandlerMessage();
		}

		requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, false);
		requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, false);

		statusBarSetting(false);

		SecHWInterfaceWrapper.setBatteryADC("video", false);

		mVideoActivityOnResume = false;
		mVideoOnresumeForDelay= false;

		if( mServiceUtil!= null ) {
			mServiceUtil.mMoviePlayerOnResume = false;
		}

		// Stores the path of the current video as "lastPlayedItem"; resetSubtitleIfContentChanged
		// reads it on the next resume.
		if (mPrefMgr != null && mServiceUtil != null) {
			Log.d(TAG, "onPause. VideoList launch mode. save last played item information");
			final String path = mVideoDB.getFilePath(mServiceUtil.getVideoUri());
			mPrefMgr.saveState("lastPlayedItem", path);
		}

		if (mVideoSurfaceView != null) {
			if (mMainVideoView != null) {
				mMainVideoView.onPause();
			}

			// A paused player saves its position with the second flag false, a playing one with it
			// true; both happen only while the surface exists.
			if (mVideoSurfaceView.getSurfaceExists() == true && mServiceUtil != null) {
				if (mServiceUtil.getPlayerState() == VideoServiceUtil.PLAYER_PAUSE) {
					mServiceUtil.saveResumePosition(true, false);
				} else {
					mServiceUtil.saveResumePosition(true, true);
				}

				mServiceUtil.reset();
			}

			if (mVideoAudioUtil == null) {
				mVideoAudioUtil = new VideoAudioUtil(this);
			}

			mVideoAudioUtil.unregisterBluetoothButtonReceiver();

			// A synthetic ACTION_UP ends any touch gesture still in progress before popups are
			// dismissed.
			dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			dismissDialogPopup();
			saveActivityPreferences();

			SUtils.getInstance().exitShareVideo();

			if (SUtils.getInstance().hide() == false) {
				Log.e(TAG, "onPause() - hide() failed, client was disconnected from the master, exitApp() call");
				exitApp();
				return;
			}

			VideoBrightnessUtil.resetWindowBrightness(getWindow());
			unregisterContentObserver();

			mHandler.removeCallbacks(mLowBattery);
			mHandler.removeMessages(HANDLE_SET_SUBTITLE_SYNC_TIME);

			removeAnimationEffects();

			Log.d(TAG, "onPause() - end");
		} else {
			Log.e(TAG, "onPause() - does not load VideoSurface");
			exitApp();
		}

	}

	/**
	 * Tears down the session. Chord is stopped unless this node is becoming a client. A client
	 * destroyed outside a resume restores its volume. Then the playback service is unbound, popups
	 * and receivers are removed and the views released.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() - start");

		if( SUtils.getInstance().isShareVideoMode() && !mShareVideoManager.checkNodeTypeChangeToClient(mOwnNodeName) ) {		
			Log.d(TAG, "onDestroy() - chord service doesn't stop");
			SUtils.getInstance().stopSharePlay(); // for SAMSUNG_MULTIVISION
			stopChord();
			unbindChordService();
			stopChordService();
		}

		if (mMainVideoView != null) {
			mMainVideoView.removeAllInController();
			mMainVideoView.removeAllViews();
		}

		if (SUtils.getInstance().isClient() == true) {
			if (!mVideoOnresumeForDelay) {
				mVideoAudioUtil.setVolume(SUtils.getInstance().getVolumeValue());
				mClientSubtitlePath = null;
			}
		}
		if (SUtils.getInstance().isShareVideoMode() && !mVideoOnresumeForDelay) {
			SUtils.getInstance().stopSharePlay(); // for SAMSUNG_MULTIVISION
		}

		if( mShareVideoManager != null ) {
			mShareVideoManager.release();
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mStopped = true;
		mVideoActivityOnResume = false;

		statusBarSetting(false);

		removeAllPopup();

		if( mServiceUtil!= null ) {
			mServiceUtil.unbindFromService();
		}

		registerBroadcastRecieverExt(false);
		mVideoActivityCreated = false;
		// mServiceUtil is cleared after unbinding, so later callbacks that check it for null do
		// nothing.
		mServiceUtil = null;

		if( mTitleController != null && mTitleController.mPopupVolBar != null) {
			mTitleController.checkShowingAndDismissPopupVolBar();
		}

		VUtils.getInstance().destroyToast();

		releaseMainView();
		super.onDestroy();

		Log.d(TAG, "onDestroy() - end");
	}

	/**
	 * Releases every view and controller and nulls the field, so later calls see null and skip
	 * their work. All handler messages are also removed.
	 */
	private void releaseMainView() {
		if (mMainVideoView != null) {
			mMainVideoView.releaseView();
			mMainVideoView = null;
		}

		if (mVideoStateView != null) {
			mVideoStateView.releaseView();
			mVideoStateView = null;
		}

		if (mLockCtrlView != null) {
			mLockCtrlView.releaseView();
			mLockCtrlView = null;
		}

		if (mTitleController != null) {
			mTitleController.releaseView();
			mTitleController = null;
		}

		if (mBtnController != null) {
			mBtnController.releaseView();
			mBtnController = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (mVideoSurfaceView != null) {
			mVideoSurfaceView = null;
		}

		if (mSubtitleView != null) {
			mSubtitleView.releaseView();
			mSubtitleView = null;
		}

		if (mNumberingView != null) {
			mNumberingView.releaseView();
			mNumberingView = null;
		}

		if (mVideoActionBar != null) {
			mVideoActionBar.releaseView();
			mVideoActionBar = null;
		}

		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			if (mPlayerListView != null) {
				mPlayerListView.releaseView();
				mPlayerListView = null;
			}
		}

		System.gc();

		Log.d(TAG, "releaseMainView() finished");
	}

	/**
	 * Registers the receivers that onStop unregisters. mWifi is fetched here because
	 * mWifiConnetionReceiver needs it.
	 */
	private void registerBroadcastReciever() {
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		statusFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		statusFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		statusFilter.addAction(Intent.ACTION_DOCK_EVENT);
		statusFilter.addAction("com.samsung.android.motion.PALM_DOWN");
		statusFilter.addAction("com.samsung.android.motion.PALM_UP");
		statusFilter.addAction(Intent.ACTION_USER_PRESENT);
		statusFilter.addAction("com.samsung.cover.OPEN");

		registerReceiver(mStatusReceiver, new IntentFilter(statusFilter));

		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		// Media mount intents carry file URIs, so the filter needs the "file" scheme to match
		// them.
		mediaFilter.addDataScheme("file");
		registerReceiver(mMediaReceiver, mediaFilter);

		// Bluetooth media button event for play/pause
		IntentFilter btFilter = new IntentFilter();
		btFilter.addAction(VideoBtReceiver.VIDEO_MEDIA_BTN_CMD);
		registerReceiver(mBtMediaBtnReceiver, btFilter);

		registerReceiver(mStateRequestReceiver, new IntentFilter(VideoStateRequestReceiver.MEDIA_STATE_REQUEST_ACTION));

		IntentFilter WifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		registerReceiver(mWifiConnetionReceiver, WifiStateFilter);

		IntentFilter rssiFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
		registerReceiver(mWifiConnetionReceiver, rssiFilter);

		WifiStateFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mWifiConnetionReceiver, WifiStateFilter);

		IntentFilter intentFilterDock = new IntentFilter();
		intentFilterDock.addAction(UiModeManager.ACTION_ENTER_CAR_MODE);
		intentFilterDock.addAction(UiModeManager.ACTION_ENTER_DESK_MODE);
		registerReceiver(mDockReceiver, intentFilterDock);

		IntentFilter spenFilter = new IntentFilter();
		spenFilter.addAction(Vintent.ACTION_PAUSE_BY_SPEN);
		spenFilter.addAction(Vintent.ACTION_PLAY_BY_SPEN);
		registerReceiver(mSPenReceiver, spenFilter);

	}

	/**
	 * Registers or unregisters the volume and playlist receivers. The flag makes repeated calls
	 * with the same value harmless. onCreate registers them and onDestroy removes them.
	 */
	public void registerBroadcastRecieverExt(boolean register) {
		if (register == true) {
			if (mBroadcastReceiverExRegistered == false) {
				IntentFilter intentFilterVolume = new IntentFilter();
				intentFilterVolume.addAction("android.media.VOLUME_CHANGED_ACTION");
				intentFilterVolume.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
				registerReceiver(mVolumeChangeReceiver, intentFilterVolume);

				/* for Playlist */
				IntentFilter intentFilterPlaylist = new IntentFilter();
				intentFilterPlaylist.addAction("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST");
				registerReceiver(mMVPlaylistReceiver, intentFilterPlaylist);

				/* for Showing MV info */
				IntentFilter intentFilterPlaylistInfo = new IntentFilter();
				intentFilterPlaylistInfo.addAction("android.intent.action.START_VIDEO_FROM_MV_PLAYLIST_SHOW_INFO");
				registerReceiver(mMVPlaylistShowInfoReceiver, intentFilterPlaylistInfo);
				mBroadcastReceiverExRegistered = true;
			}
		} else {
			if (mBroadcastReceiverExRegistered == true) {
				unregisterReceiver(mVolumeChangeReceiver);
				unregisterReceiver(mMVPlaylistReceiver);
				unregisterReceiver(mMVPlaylistShowInfoReceiver);
				mBroadcastReceiverExRegistered = false;
			}
		}
	}

	/**
	 * Touches are consumed until the main view reports its view change finished, so the activity
	 * ignores input during relayout.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return mMainVideoView.isChangeViewDone() != true ? true : super.onTouchEvent(event);
	}

	/**
	 * Records the new orientation, pauses on folder close when sub_lcd_auto_lock is set, and has
	 * the main view prepare a relayout. Without a main view the app exits.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged. orientation : " + newConfig.orientation);

		if (Feature.V_ROTATE_SECOND_SCREEN) {
			if (VUtils.isFolderClose(mContext)) {
				rotateScreen(VUtils.isLandscape(mContext) ?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				rotateSecondScreen(VUtils.isSecondScreenLandscape(mContext) ?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			VUtils.setScreenOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (Feature.F_IS_DUAL_LCD == true && Feature.F_IS_FOLDER_TYPE == true) {
			// Only a change of the keyboard-hidden state counts as opening or closing the folder;
			// other configuration changes leave mOldFolderState alone.
			if (mOldFolderState != newConfig.hardKeyboardHidden) {
				mOldFolderState = newConfig.hardKeyboardHidden;

				if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
					if (Settings.System.getInt(mContext.getContentResolver(), "sub_lcd_auto_lock", 0) != 0) {
						pauseOrStopPlaying();
						VideoServiceUtil.setPausedByUser();
					}
				}
			}
		}

		if (mMainVideoView == null) {
			exitApp();
		} else {
			if (Feature.V_ROTATE_SECOND_SCREEN) {
				if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
					mMainVideoView.prepareChangeView(VUtils.getScreenOrientation());
				} else {
					mMainVideoView.prepareChangeView(VUtils.getSecondScreenOrientation());
				}
			} else {
				mMainVideoView.prepareChangeView(VUtils.getScreenOrientation());
			}
		}

	}

	/**
	 * Shows the controller together with the list when mPlayerListState is true; otherwise hides
	 * the list.
	 */
	public void refreshPlayList() {
		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			if (mPlayerListState) {
				mMainVideoView.showController();
				showPlayerList();
			} else {
				hidePlayerList();
			}
		}
	}

	/**
	 * Leaves the shared session and stops Chord when in share mode. It then, if the activity was
	 * created, deletes the client subtitle file, stops the checkers, unlocks the screen and calls
	 * finish.
	 */
	@Override
	public void exitApp() {

		Log.d(TAG, "exitApp E");

		if( SUtils.getInstance().isShareVideoMode() ) {
			SUtils.getInstance().stopSharePlay(); // for SAMSUNG_MULTIVISION
			stopChord();
			unbindChordService();
			stopChordService();
		}

		if (Feature.F_HOVERING && mBtnController != null) {
			mBtnController.dismissAllHoveringPopup();
		}

		if (!mVideoActivityCreated) {
			Log.e(TAG, "exitApp. Video Activity not created.");
		} else {
			mStopped = true;
			if (mSubtitleUtil != null) {
				mSubtitleUtil.DeleteClientSubTitleFile();
			}
			if( mServiceUtil!= null ) {
				mServiceUtil.stopPlayingChecker();
				mServiceUtil.stopBufferingChecker();
			}

			if (VideoLockCtrl.getLockState() == true) {
				changeLockStatus(false);
			}

			finish();
		}
	}

	/**
	 * Removes any queued REFRESH whatever code is passed, so at most one refresh is ever pending,
	 * and queues nothing once mStopped is set.
	 */
	private void queueNextRefresh(final int what, final long delay) {
		if (!mStopped) {
			Message msg = mHandler.obtainMessage(what);
			mHandler.removeMessages(REFRESH);
			mHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Stops the playing checker and clears the subtitle sync time on every call; the activity
	 * itself is finished only once.
	 */
	@Override
	public void finish() {
		Log.d(TAG, "finish E");

		if( mServiceUtil != null ) {
			mServiceUtil.stopPlayingChecker();
		}
		if( mSubtitleUtil != null ) {	
			mSubtitleUtil.setSyncTime(0);
		}

		if (!mExit) {
			mExit = true;
			mVideoActivityOnResume = false;
			super.finish();
		}
	}

	/**
	 * Acts on playback service notifications only while resumed; the rest arrive outside onResume
	 * to onPause and are ignored.
	 */
	@Override
	public void onSvcNotification(final int action, final String uriStr) {
		Log.d(TAG, "onSvcNotification - action : " + action);

		if (mVideoActivityOnResume == true) {

			switch (action) {

			case 102:
			{
				// Schedules the guide popup on a multivision-capable server, pauses when the
				// low-battery popup is up, and pauses behind a locked screen. It always refreshes
				// the controller.
				if( !mStopped ) {
                    if( SUtils.getInstance().isSupportMultiVision() ) {
                        if (mShowShareVideoGuidePopup && SUtils.getInstance().isServer()) { // server mode
                            mHandler.removeMessages(SHOW_SHARE_VIDEO_POPUP);
                            mHandler.sendEmptyMessageDelayed(SHOW_SHARE_VIDEO_POPUP, 250);
                        }
                    }
					if (mPopupLowBattShow == true) {
						pauseOrStopPlaying();
					}
					if( mServiceUtil.isPlaying() == true ) {
						if (mErrorPopup != null && mErrorPopup.isShowing()) {
							mErrorPopup.dismiss();
						}
						if (checkLockScreenOn() == true) {
							mServiceUtil.pause();
						}
					}
					mHandler.sendEmptyMessage(SET_CONTROLLER_UPDATE);
				}
			}
			break;

			case 141:
				// A video width of 0 or less marks the clip as audio only, then runs the
				// playback-complete handling below. A positive width stops here.
				if (mServiceUtil != null && mServiceUtil.getVideoWidth() <= 0) {
					showToast(6);
					mServiceUtil.setIsAudioOnlyClip(true);
				} else {
					break;
				}
				// falls through to the playback complete handling

			case 101:
			{
				// Advances to the next playlist item unless an error dialog is up. For the last
				// item the player rewinds to 0 and counts as paused by the user. With index 2 of 3
				// items, 2 < 2 is false, so it rewinds.
				mServiceUtil.setResumePosition(-1);

				MoviePlaybackService.mCompletedListenrCall = false;

				Log.d(TAG, "onSvcNotification(). PLAYBACK_COMPLETE - mAlertmessage : " + mAlertmessage);

				if (!mAlertmessage) {
					if (PlaylistUtils.getInstance().getCurPlayingIndex() < PlaylistUtils.getInstance().size() - 1) {
						if (mSettingsSubPopup != null) {
							mSettingsSubPopup.dismiss();
						}
						if (Feature.F_HOVERING) {
							mBtnController.dismissAllHoveringPopup();
						}

						mServiceUtil.saveResumePosition(true, true);

						mServiceUtil.controlRequest(VideoServiceUtil.CMD_NEXT);
					} else {
						mServiceUtil.seekTo(0);

						VideoServiceUtil.setPausedByUser();

						mHandler.sendEmptyMessage(SET_CONTROLLER_UPDATE);
					}
				}
			}
			break;

			case 103:
			case 104:
			case 105:
			case 106:

				// Unplayable content is skipped to the next playlist item; on the last item
				// playback stops. Only the server shows the toast naming the skipped file.
				if( !mAlertmessage ) {
					if (mVideoSurfaceView != null) {
						mVideoSurfaceView.requestLayout();
					}

					String play_next_toast;
					if (PlaylistUtils.getInstance().getCurPlayingIndex() < PlaylistUtils.getInstance().size() - 1) {
						play_next_toast = mContext.getString(R.string.mv_unsupport_play_next_video, mServiceUtil.getFileName());
						if (mSettingsSubPopup != null) {
							mSettingsSubPopup.dismiss();
						}
						if (Feature.F_HOVERING) {
							mBtnController.dismissAllHoveringPopup();
						}

						mServiceUtil.saveResumePosition(true, true);

						mServiceUtil.controlRequest(VideoServiceUtil.CMD_NEXT);
					} else {
						if (mServiceUtil != null) {
							mServiceUtil.stopPlayingChecker();
							mServiceUtil.stopBufferingChecker();
							mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_STOP);
						}
			            play_next_toast = mContext.getString(R.string.mv_unsupport_video);
					}

					if (SUtils.getInstance().isServer()) {
						Toast.makeText(mContext, play_next_toast, Toast.LENGTH_LONG).show();
					}
				}


				break;

			case 133:{


				// Marks the view change done, so onTouchEvent passes touches through again, and
				// restores the LCD frame rate for content above 30 fps.
				mMainVideoView.setChangeViewDone(true);
				if( mServiceUtil!= null && mServiceUtil.getFPS() > 30 ) VUtils.getInstance().dropLCDfps(false);

				break;
			}

			case 10950:
			    showToast(5);
				break;

			case 10951:
				showToast(6);
				break;

			// Reloads subtitles, restarting them when a path is known, then sends the file to the
			// other nodes. 131 only sends.
			case 130:
				if( mSubtitleUtil.getSubtitleFilePath() != null ) {
					restartSubtitle();
				} else {
					initSubtitle();
				}
				sendSubtitleFiles();
				Log.d(TAG, "onSvcNotification - action : " + action + " out");
				break;

			case 131:
				sendSubtitleFiles();
				Log.d(TAG, "onSvcNotification - action : " + action + " out");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Blocks the calling thread; an interrupt is printed and ignored.
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			System.err.println("sleep interrupted");
		}
	}

	/**
	 * Shows an error dialog for the known action codes; any other code returns after only stopping
	 * the playing checker. Every path out of the dialog ends with the player exiting.
	 */
	private void createErrorDialog(int action, String uriStr) {
		Log.e(TAG, "createErrorDialog(action, intent). action = " + action);

		mServiceUtil.stopPlayingChecker();

		int msg = R.string.player_error_text_currupt;

		mErrorType = action;

		switch (action) {
		case INVALID_URI_ERROR:
			msg = R.string.player_error_text_unknown;
			break;
		case 105:
			msg = R.string.player_error_text_notsupport;
			break;
		case 106:
			msg = R.string.player_error_text_currupt;
			break;
		case 103:
			msg = R.string.player_error_text_invalid_progressive_playback;
			break;
		case 104:
			msg = R.string.player_error_text_unknown;
			break;
		default:
			return;
		}

		pauseOrStopPlaying();

		if( mShareVideoGuidePopup != null ) {
			mShareVideoGuidePopup.dismiss();
			mShareVideoGuidePopup = null;
		}

		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(msg);

		dialog.setTitle(R.string.cannot_play_video);

		// For 103 and 104, OK removes any queued exit message before posting a new one; for the
		// other codes OK also clears mAlertmessage.
		if (action != 104 && action != 103) {

			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					int i = mErrorType;
					Log.e(TAG, "any error other than lic acq fail in CreateErrorDialog");
					mHandler.sendMessage(mHandler.obtainMessage(MOVIEPLAYER_EXIT_ON_ERRORPOPUP));
					mAlertmessage = false;
				}
			}); // OK
		} else {
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					LogS.d(TAG, "Error Popup - ok click");
					mHandler.removeMessages(MOVIEPLAYER_EXIT_ON_ERRORPOPUP);
					mHandler.sendMessage(mHandler.obtainMessage(MOVIEPLAYER_EXIT_ON_ERRORPOPUP));
				}
			});// OK
		}

		// Search exits unless locked. Power and key code 122 exit on key up. Back is consumed only
		// while locked. Any key clears mAlertmessage.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface arg0, final int keyCode,
					final KeyEvent event) {
				boolean resultOnKey = false;
				mAlertmessage = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH: {
					if (VideoLockCtrl.getLockState() != true) {
						mHandler.removeMessages(EXIT_MOVIE_PLAYER);
						mHandler.sendMessage(mHandler.obtainMessage(EXIT_MOVIE_PLAYER));
					}
					resultOnKey = true;
					break;
				}
				case KeyEvent.KEYCODE_POWER:
				case 122:
					if (event.getAction() == KeyEvent.ACTION_UP) {
						LogS.d(TAG, "dialog - KEYCODE_POWER_ACTION_UP");
						mHandler.removeMessages(EXIT_MOVIE_PLAYER);
						mHandler.sendMessage(mHandler.obtainMessage(EXIT_MOVIE_PLAYER));
						mErrorPopup.dismiss();
					}
					resultOnKey = true;
					break;
				case KeyEvent.KEYCODE_BACK: {
					if (VideoLockCtrl.getLockState()) {
						resultOnKey = true;
					}
					break;
				}

				default: {
					break;
				}
				}
				return resultOnKey;
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface arg0) {
				LogS.d(TAG, "Error Popup - ok click");
				mAlertmessage = false;
				mHandler.removeMessages(EXIT_MOVIE_PLAYER);
				mHandler.sendMessage(mHandler.obtainMessage(EXIT_MOVIE_PLAYER));
			}
		});

		mErrorPopup = dialog.create();
		mErrorPopup.setOnDismissListener(mAltermessageDismissListener);
		mErrorPopup.show();

		mAlertmessage = true;
	}

	/**
	 * Pauses and shows the low-battery popup once. OK, cancel, back, search and power all exit.
	 * The flag blocks a second popup until one of them runs.
	 */
	@SuppressLint("NewApi")
	private void popupLowBattery(final Activity activity) {
		LogS.d(TAG, "popupLowBattery E. mPopupLowBattShow = " + mPopupLowBattShow);

		if (!mPopupLowBattShow) {
			pauseOrStopPlaying();
			mPopupLowBattShow = true;

			final AlertDialog.Builder popup = new AlertDialog.Builder(this);
			popup.setTitle(R.string.lowbattery_title);
			popup.setMessage(R.string.lowbattery_info);

			popup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					exitApp();
					mPopupLowBattShow = false;
				}
			});

			popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					exitApp();
					mPopupLowBattShow = false;
				}
			});

			popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(final DialogInterface dialog, final int keyCode,
						final KeyEvent event) {
					switch (keyCode) {

					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_SEARCH:
						if (event.getAction() == KeyEvent.ACTION_UP) {
							mLowBtteryPopup.dismiss();
							exitApp();
							mPopupLowBattShow = false;
						}
						break;
					case KeyEvent.KEYCODE_POWER:
					case 122:
						if (event.getAction() == KeyEvent.ACTION_UP) {
							Log.d(TAG, "VideoDetails - KEYCODE_POWER_ACTION_UP");
							mLowBtteryPopup.dismiss();

							mPopupLowBattShow = false;
							exitApp();
						}
						break;
					default:
						break;
					}
					return true;
				}
			});

			mLowBtteryPopup = popup.create();

			mLowBtteryPopup.show();
		}
	}

	/**
	 * Shows the DRM prompt for the given type, or exits at once when MTP is connected. Type 10
	 * starts playback with no prompt. The positive and negative buttons each map the type to
	 * playback, next, previous or exit.
	 */
	@Override
	public void createKDrmPopup(int type) {
		LogS.w(TAG, "createKdrmPopup() type = " + type);

		int leftBtn = 0;
		int rightBtn = 0;
		boolean btnEnable = true;
		String popupStr = null;
		String popupTitleStr = null;
		final int PopUptype = type;
		int status = mKDrmUtil.getDrmPlaybackStatus();
		int cnt = mKDrmUtil.getAvailableCount();

		if (mKDrmUtil.checkMTPConnected() == true) {
			exitApp();
		} else {

			if (mKdrmPopup != null) {
				mKdrmPopup.dismiss();
				mKdrmPopup = null;
			}

			switch (PopUptype) {
			case 10:
			{
				mServiceUtil.startPlayback();
				return;
			}
			case 11:
				popupTitleStr = "DRM Check";
				popupStr = getString(R.string.drm_warning_popup1) + " " + cnt + " "
						+ getString(R.string.drm_warning_popup2)
						+ getString(R.string.drm_warning_popup3);
				leftBtn = android.R.string.yes;
				rightBtn = android.R.string.no;
				btnEnable = true;
				break;

			case 12:
				popupStr = getString(R.string.drm_replay_popup);
				leftBtn = android.R.string.yes;
				rightBtn = android.R.string.no;
				btnEnable = true;
				break;

			case 13:
			case 15:
			case 16:
				popupStr = getString(R.string.drm_exit_popup);
				leftBtn = android.R.string.yes;
				rightBtn = android.R.string.no;
				btnEnable = true;
				break;

			case 14:
				leftBtn = android.R.string.ok;
				btnEnable = false;
				popupTitleStr = "DRM Expired";

				// Two specific status values select the count-expired and date-expired texts; any
				// other status shows the unknown error.
				if (status == -268427258) {
					popupStr = getString(R.string.drm_count_expired);
				} else if (status == -268427260) {
					popupStr = getString(R.string.drm_date_expired);
				} else {
					popupStr = getString(R.string.player_error_text_unknown);
				}
				break;

			default:
				break;
			}

			AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
			popup.setTitle(popupTitleStr);
			popup.setMessage(popupStr);

			popup.setPositiveButton(leftBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					LogS.d(TAG, "createKDRMPopup() - OK type = " + PopUptype);

					switch (PopUptype) {
					case 12:
						mServiceUtil.startPlayback();
						break;

					case 11:
						mHandler.removeMessages(DRM_AVAILABLE_DISCOUNT);
						mHandler.sendEmptyMessageDelayed(DRM_AVAILABLE_DISCOUNT, 500);
						mServiceUtil.startPlayback();
						break;

					case 13:
					case 14:
						exitApp();
						break;

					case 15:
						mServiceUtil.next();
						break;

					case 16:
						mServiceUtil.prev();
						break;

					default:
						break;
					}
				}
			});

			// Type 14 sets btnEnable to false, so the expired prompt offers only OK.
			if (btnEnable) {
				popup.setNegativeButton(rightBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						switch (PopUptype) {
						case 11:
						case 12:
						case 14:
							exitApp();
							break;
						case 13:
						case 15:
						case 16:
							try {
								mService.play();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
						if (mKdrmPopup != null) {
							mKdrmPopup.dismiss();
							mKdrmPopup = null;
						}
					}
				});
			}

			popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					if (mKdrmPopup != null) {
						mKdrmPopup.dismiss();
						mKdrmPopup = null;
					}
					exitApp();
				}
			});
			mKdrmPopup = popup.create();

			mKdrmPopup.show();
			// Playback is paused after the prompt appears, so it waits for the user's choice.
			mServiceUtil.pause();
		}
	}

	/**
	 * Closes the dialogs without discarding them, unlike removeAllPopup, and clears both popup
	 * flags.
	 */
	private void dismissDialogPopup() {
		LogS.d(TAG, "dismissDialogPopup E");
		if (mErrorPopup != null && mErrorPopup.isShowing()) {
			mErrorPopup.dismiss();
		}
		if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
			mLowBtteryPopup.dismiss();
		}

		if (mSettingsPopup != null) {
			mSettingsPopup.dismiss();
		}

		if (mSettingsSubPopup != null) {
			mSettingsSubPopup.dismiss();
		}

		if (mMainVideoView != null && mMainVideoView.mSVPopup != null && mMainVideoView.mSVPopup.isShowing()) {
			mMainVideoView.mSVPopup.dismiss();
		}

		mPopupLowBattShow = false;
		mAlertmessage = false;

	}

	/**
	 * Dismisses every dialog and drops its reference, so each is rebuilt on next use; used by
	 * onDestroy.
	 */
	private void removeAllPopup() {
		LogS.d(TAG, "removeAllPopup E");
		if (mShareVideoGuidePopup != null) {
			mShareVideoGuidePopup.dismiss();
			mShareVideoGuidePopup = null;
		}

		if (mErrorPopup != null) {
			mErrorPopup.dismiss();
			mErrorPopup = null;
		}
		if (mLowBtteryPopup != null) {
			mLowBtteryPopup.dismiss();
			mLowBtteryPopup = null;
		}

		if (mSettingsSubPopup != null) {
			mSettingsSubPopup.dismiss();
			mSettingsSubPopup = null;
		}

		if (mSettingsPopup != null) {
			mSettingsPopup.dismiss();
			mSettingsPopup.removeAllPopup();
			mSettingsPopup = null;
		}

		if (mSVPopup != null) {
			mSVPopup.dismiss();
			mSVPopup = null;
		}

		mPopupLowBattShow = false;
		mAlertmessage = false;
	}

	/**
	 * True while the low-battery popup or error dialog is up, or when neither is up but the
	 * settings popup is showing.
	 */
	private boolean isDialogPopupShowing() {
		boolean showing = false;
		LogS.d(TAG, "isDialogPopupShowing()");

		if (!mPopupLowBattShow && !mAlertmessage) {

			if (mSettingsPopup != null && mSettingsPopup.isPopupShowing()) {
				LogS.d(TAG, "isDialogPopupShowing - mSettingsPopup true");
				showing = true;
			}
		} else {
			showing = true;
			LogS.d(TAG, "isDialogPopupShowing - mPopupLowBattShow:" + mPopupLowBattShow
					+ ",mAlertmessage:" + mAlertmessage);
		}

		return showing;
	}

	/**
	 * Sets or clears the navigation-removal bits. XOR runs only when some of the bits are set, but
	 * clears them all: with the flag 0x4, visibility 0x6 becomes 0x2.
	 */
	public void setRemoveSystemUI(boolean remove) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		LogS.d(TAG, "setSystemUIRemove (" + remove + ") current systemUiVisibility : "
				+ lp.systemUiVisibility);

		int systemUiVisibility = VideoServiceUtil.getSYSTEM_UI_FLAG_REMOVE_NAVIGATION();
		if (remove) {
			lp.systemUiVisibility |= systemUiVisibility;
		} else {
			if ((lp.systemUiVisibility & systemUiVisibility) != 0) {
				lp.systemUiVisibility ^= systemUiVisibility;
			}
		}

		LogS.d(TAG, "setRemoveSystemUI : " + lp.systemUiVisibility);
		getWindow().setAttributes(lp);

	}

	/**
	 * A server also forwards the title to every client before updating its own title bar.
	 */
	public void updateTitle(String t) {
		LogS.d(TAG, "updateTitle()");

		if (SUtils.getInstance().isServer()){
			sendTitleToClient(t);
		}

		if (mTitleController != null) {
			mTitleController.updateTitle(t);
		}
	}

	/**
	 * Picks the first available subtitle source: a downloaded remote file, then a WatchNow file,
	 * then an outband file matching the video path. With none of these, subtitles stop.
	 */
	@Override
	public void initSubtitle() {
		Log.d(TAG, "initSubtitle");
		if(mSubtitleUtil != null && mServiceUtil != null)
		{
			mSubtitleUtil.resetSubtitleSettings();

			if(mSubtitleUtil.GetRemoteSubtitleUrl() != null)
			{
				if (mSubtitleUtil.RemoteSubTitledownloadThreadCheck() == true)
					LogS.d(TAG, "DownloadCompelet!!!!");

				String mRemoteSubtitlePath = mSubtitleUtil.GetRemoteSubtitlePath();

				LogS.d(TAG, "mRemoteSubtitlePath  :" + mRemoteSubtitlePath);
				mSubtitleUtil.setSubtitleFile(mRemoteSubtitlePath);
				mSubtitleUtil.initSubtitle();
				mSubtitleUtil.startSubtitle();
			}
			else if(mSubtitleUtil.checkExistWatchNowSubtitle())
			{
				Log.d(TAG, "initSubtitle: WatchNow subtitle");
				mSubtitleUtil.setSubtitleFile(mSubtitleUtil.getWatchNowSubtitleFilePath());
				mSubtitleUtil.initSubtitle();
				mSubtitleUtil.startSubtitle();
			}
			else if(mSubtitleUtil.checkExistOutbandSubtitle(getTitleFileName()))
			{
				mSubtitleUtil.initSubtitle();
				mSubtitleUtil.startSubtitle();
			}
			else
			{
				mSubtitleUtil.stopSubtitle();
			}

		}else{
			Log.e(TAG, "initSubtitle return :  Null");

		}

	}


	/**
	 * Restarts subtitle display with the current language; the saved sync offset is applied 800 ms
	 * later by the handler, which keeps retrying until playback runs.
	 */
	public void restartSubtitle() {
		LogS.d(TAG, "restartSubtitle E");
		if( mSubtitleUtil == null ) {
			Log.d(TAG, "restartSubtitle return :  Null");
		} else {
			mHandler.sendEmptyMessageDelayed(HANDLE_SET_SUBTITLE_SYNC_TIME, 800);
			mSubtitleUtil.initSubtitle();
			mSubtitleUtil.startSubtitle();
			mSubtitleUtil.setSubtitleLanguageIndex(mSubtitleUtil.getSubtitleLanguageIndex()); 
		}
	}


	private String getTitleFileName() {
		LogS.d(TAG, "getTitleFileName()");

		String path = null;
		if (mVideoDB != null) {
			path = mVideoDB.getFilePath(mServiceUtil.getVideoUri());
		}
		if (path == null || path.isEmpty()) {
			String filePath = mServiceUtil.getCurPlayingPath();
			if(filePath != null) {
				if (filePath.startsWith("file://")) {
					path = filePath.substring(7);
				} else {
					path = filePath;
				}
			}
			else path = null;
		}

		return path;
	}

	private boolean checkLockScreenOn() {
		boolean locked = false;

		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		if (mKeyguardManager != null) {
			locked = mKeyguardManager.isKeyguardLocked();

			if (locked) {
				LogS.d(TAG, "checkLockScreenOn() - isKeyguardLocked TRUE. Lock Screen ON");
			}
		}

		return locked;
	}

	/**
	 * Disables status bar expansion, or restores it with DISABLE_NONE. A SecurityException is only
	 * printed.
	 */
	private void statusBarSetting(boolean request) {
		try {
			final StatusBarManager statusBar = (StatusBarManager) getSystemService("statusbar");

			if (request) {
				Log.d(TAG, " statusBarSetting disable statusBar");
				statusBar.disable(StatusBarManager.DISABLE_EXPAND);
			} else {
				Log.d(TAG, " statusBarSetting enable statusBar");
				statusBar.disable(StatusBarManager.DISABLE_NONE);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The window manager call is reached by reflection; the result is true only when the invoked
	 * call returns Boolean.TRUE.
	 */
	private boolean requestSystemKeyEvent(final int keyCode, final boolean request) {
		IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
		boolean requestSystemKeyEvent = false;

		// False where the platform lacks the call or the remote call fails (MethodReflector
		// catches it).
		Method method = MethodReflector.getMethod(IWindowManager.class, "requestSystemKeyEvent", int.class, ComponentName.class, boolean.class);
		requestSystemKeyEvent = Boolean.TRUE.equals(MethodReflector.invoke(windowmanager, method, keyCode, getComponentName(), request));

		return requestSystemKeyEvent;
	}

	/**
	 * Every notification is handled only once the button controller exists, except 0, which shows
	 * the exit prompt even before that.
	 */
	@Override
	public void onNotification(final int notification, final int param) {

		if (mBtnController != null  || 
    		  notification == 0) {
			switch (notification) {

			// Resets the subtitle sync time and asks whether to leave the session; OK exits and
			// Cancel just closes the prompt. Power also toggles the lock state and closes the
			// prompt on key up.
			case 0:
				saveSubtitleSyncTime(RESET_SUBTITLE_SYNC_TIME);
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.popup_message_share_video_query_exit);
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) {
					boolean retval = true;

					switch (keyCode) {
					case KeyEvent.KEYCODE_POWER:
						ShareVideo.this.getMainVideoView().changeLockStatusForOnKeyEvent(event);

						if (event.getAction() == KeyEvent.ACTION_UP) {
							dialog.dismiss();
						}
						break;

					default:
						retval = false;
						break;
					}
					return retval;
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					exitApp();
				}
			})
			.setNegativeButton(R.string.cancel, null);
			mSVPopup = builder.create();
			mSVPopup.setCanceledOnTouchOutside(false);
			mSVPopup.show();

			if( mMainVideoView != null ) {
				mMainVideoView.removeHandler();
				mMainVideoView.hideController();
			}
			break;

		// 1 stops the button controller and saves the subtitle sync time. 2 clears the subtitle
		// text and resets it. 4 shows the controller, with param as the timeout unless it is 0.
		case 1:
			if( mBtnController != null ) {
				mBtnController.playerStop();
			}
			if (mVideoSurfaceView != null) {
				mVideoSurfaceView.requestLayout();
			}
			saveSubtitleSyncTime(SAVE_SUBTITLE_SYNC_TIME);
			break;

		case 2:
			mSubtitleUtil.updateSubtitle("");
			mSubtitleUtil.resetSubtitleSettings();
			if (mVideoSurfaceView != null) {
				mVideoSurfaceView.requestLayout();
			}
        	saveSubtitleSyncTime(RESET_SUBTITLE_SYNC_TIME);
    		break;

		case 4:
			if (mMainVideoView != null) {

				if (param == 0) {
					mMainVideoView.showController();
				} else {
					mMainVideoView.showController(param);
				}

			}
			break;

			default:
				break;
			}
		}
	}

	public void rotateScreen() {
		rotateScreen(VUtils.getScreenOrientation());
	}

	/**
	 * With auto-rotation on, the mode becomes SENSOR and the stored orientation follows the
	 * current landscape state. Modes other than portrait, landscape and sensor are only logged.
	 */
	public void rotateScreen(int mode) {
		if (VUtils.isAutoRotation(mContext)) {
			mode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}

		if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| mode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			if (mode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				VUtils.setScreenOrientation(VUtils.isLandscape(mContext) ?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				VUtils.setScreenOrientation(mode);
			}
			setRequestedOrientation(mode);
		} else {
			Log.w(TAG, "rotateScreen : invalid!!!");
		}
		updateScreenRotationBtn();
	}

	/**
	 * Applies portrait or landscape regardless of the auto-rotation setting; used when the master
	 * dictates orientation.
	 */
	public void forceRotateScreen(int mode) {
		if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			VUtils.setScreenOrientation(mode);
			setRequestedOrientation(mode);
		} else {
			Log.w(TAG, "rotateScreen : invalid!!!");
		}
		updateScreenRotationBtn();
	}

	/**
	 * Hands orientation back to the sensor without touching the orientation stored in VUtils.
	 */
	public void releaseRotationScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void rotateSecondScreen() {
		rotateSecondScreen(VUtils.getSecondScreenOrientation());
	}

	/**
	 * Same rules as rotateScreen, applied to the second screen's auto-rotation setting and stored
	 * orientation.
	 */
	public void rotateSecondScreen(int mode) {
		if (VUtils.isSecondScreenAutoRotation(mContext)) {
			mode = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		}

		if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| mode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			if (mode == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				VUtils.setSecondScreenOrientation(VUtils.isSecondScreenLandscape(mContext) ?
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				VUtils.setSecondScreenOrientation(mode);
			}
			setRequestedOrientation(mode);
		} else {
			Log.w(TAG, "rotateSecondScreen : invalid!!!");
		}
		updateSecondScreenRotationBtn();
	}

	private void updateScreenRotationBtn() {
		if (mTitleController != null) {
			mTitleController.updateAutoRotationBtn();
		}
	}

	private void updateSecondScreenRotationBtn() {
		if (mTitleController != null) {
			mTitleController.updateSecondScreenAutoRotationBtn();
		}
	}

	/**
	 * Creates and registers each observer only when its field is null, so repeated resumes
	 * register nothing twice. The multi-window tray observer exists only with F_MULTIWINDOW_TRAY.
	 */
	private void registerContentObserver() {
		LogS.d(TAG, "registerContentObserver E");

		if (mRotationObserver == null) {
			mRotationObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(final boolean selfChange) {
					LogS.d(TAG, "registerContentObserver onChange()");
					if (Feature.V_ROTATE_SECOND_SCREEN) {
						if (VUtils.isFolderClose(mContext)) {
							rotateScreen();
						} else {
							rotateSecondScreen();
						}
					} else {
						rotateScreen();
					}

				}
			};

			ContentResolver resolver = getContentResolver();
			// The same rotation observer also watches "accelerometer_rotation_second" when
			// V_ROTATE_SECOND_SCREEN is set.
			Uri rotationUri = android.provider.Settings.System.getUriFor("accelerometer_rotation");
			resolver.registerContentObserver(rotationUri, false, mRotationObserver);

			if (Feature.V_ROTATE_SECOND_SCREEN) {
				resolver = getContentResolver();
				rotationUri = android.provider.Settings.System.getUriFor("accelerometer_rotation_second");
				resolver.registerContentObserver(rotationUri, false, mRotationObserver);
			}

			LogS.d(TAG, "registerContentObserver - mRotationObserver is now registered");
		} else {
			LogS.d(TAG, "registerContentObserver - mRotationObserver already exists");
		}

		if (mObserverBrightnessMode == null) {
			mObserverBrightnessMode = new ContentObserver(new Handler()) {
				@Override
				public void onChange(final boolean selfChange) {
					if (mContext != null && getAppWindow() != null) {
						LogS.d(TAG, "registerContentObserver mObserverBrightnessMode onChange()");
						VideoBrightnessUtil.resetWindowBrightness(getAppWindow());
					}
				}
			};

			ContentResolver resolver = getContentResolver();
			Uri rotationUri = android.provider.Settings.System.getUriFor("screen_brightness_mode");
			resolver.registerContentObserver(rotationUri, false, mObserverBrightnessMode);

			LogS.d(TAG, "registerContentObserver - mObserverBrightnessMode is now registered");
		} else {
			LogS.d(TAG, "registerContentObserver - mObserverBrightnessMode already exists");
		}

		if (mObserverBrightness == null) {
			mObserverBrightness = new ContentObserver(new Handler()) {
				@Override
				public void onChange(final boolean selfChange) {
					if (mContext != null && getAppWindow() != null) {
						LogS.d(TAG, "registerContentObserver mObserverBrightness onChange()");
						VideoBrightnessUtil.resetWindowBrightness(getAppWindow());
					}
				}
			};

			ContentResolver resolver = getContentResolver();
			Uri rotationUri = android.provider.Settings.System.getUriFor("screen_brightness");
			resolver.registerContentObserver(rotationUri, false, mObserverBrightness);

			LogS.d(TAG, "registerContentObserver - mObserverBrightness is now registered");
		} else {
			LogS.d(TAG, "registerContentObserver - mObserverBrightness already exists");
		}

		if (mObserverAutoBrightness == null) {
			mObserverAutoBrightness = new ContentObserver(new Handler()) {
				@Override
				public void onChange(final boolean selfChange) {
					if (mContext != null && getAppWindow() != null) {
						LogS.d(TAG, "registerContentObserver mObserverAutoBrightness onChange()");
						VideoBrightnessUtil.resetWindowBrightness(getAppWindow());
					}
				}
			};

			ContentResolver resolver = getContentResolver();
			Uri rotationUri = android.provider.Settings.System.getUriFor("auto_brightness_detail");
			resolver.registerContentObserver(rotationUri, false, mObserverAutoBrightness);

			LogS.d(TAG, "registerContentObserver - mObserverBrightness is now registered");
		} else {
			LogS.d(TAG, "registerContentObserver - mObserverAutoBrightness already exists");
		}

		if (Feature.F_MULTIWINDOW_TRAY) {
			if (mObserverMWTray == null) {
				mObserverMWTray = new ContentObserver(new Handler()) {
					@Override
					public void onChange(final boolean selfChange) {
						if (mContext != null && getAppWindow() != null) {
							LogS.d(TAG, "registerContentObserver mObserverMWTray onChange()");
							if (mMainVideoView != null && !VUtils.getInstance().isMultiWindowMode()) {
								if (VUtils.getInstance().isMWTrayOpen()) {
									mMainVideoView.showController();
								} else {
									mMainVideoView.hideController();
								}
							}
						}
					}
				};

				ContentResolver resolver = getContentResolver();
				Uri rotationUri = android.provider.Settings.System.getUriFor("multi_window_expanded");
				resolver.registerContentObserver(rotationUri, false, mObserverMWTray);

				LogS.d(TAG, "registerContentObserver - mObserverMWTray is now registered");
			} else {
				LogS.d(TAG, "registerContentObserver - mObserverMWTray already exists");
			}
		}
	}

	/**
	 * Unregisters every observer and nulls its field, so the next registerContentObserver creates
	 * fresh ones.
	 */
	private void unregisterContentObserver() {
		LogS.d(TAG, "unregisterContentObserver E");
		ContentResolver cr = getContentResolver();
		if (cr != null && mRotationObserver != null) {
			cr.unregisterContentObserver(mRotationObserver);
			mRotationObserver = null;
			LogS.d(TAG, "unregisterContentObserver - mObserver is now unregistered");
		}

		if (cr != null && mObserverBrightnessMode != null) {
			cr.unregisterContentObserver(mObserverBrightnessMode);
			mObserverBrightnessMode = null;
			LogS.d(TAG, "unregisterContentObserver - mObserverBrightnessMode is now unregistered");
		}

		if (cr != null && mObserverBrightness != null) {
			cr.unregisterContentObserver(mObserverBrightness);
			mObserverBrightness = null;
			LogS.d(TAG, "unregisterContentObserver - mObserverBrightness is now unregistered");
		}

		if (cr != null && mObserverAutoBrightness != null) {
			cr.unregisterContentObserver(mObserverAutoBrightness);
			mObserverAutoBrightness = null;
			LogS.d(TAG, "unregisterContentObserver - mObserverAutoBrightness is now unregistered");
		}

		if (cr != null && mObserverMWTray != null) {
			cr.unregisterContentObserver(mObserverMWTray);
			mObserverMWTray = null;
			LogS.d(TAG, "unregisterContentObserver - mObserverMWTray is now unregistered");
		}
	}

	@Override
	public Window getAppWindow() {
		return getWindow();
	}

	@Override
	public VideoUtility getUtil() {
		return mUtil;
	}

	@Override
	public VideoSurface getSurfaceView() {
		return mVideoSurfaceView;
	}

	@Override
	public MainVideoView getMainVideoView() {
		return mMainVideoView;
	}

	public PlayerListView getPlayerListView() {
		return mPlayerListView;
	}

	@Override
	public Context getAppContext() {
		return this;
	}

	@Override
	public VideoAudioUtil getAudioUtil() {
		return mVideoAudioUtil;
	}

	/**
	 * Creates the DRM utility on first request and returns the same instance afterwards.
	 */
	@Override
	public VideoKDRMUtil getKDrmUtil() {

		if (mKDrmUtil == null) {
			mKDrmUtil = VideoKDRMUtil.createInstance(this);
		}

		return mKDrmUtil;
	}

	/**
	 * True only when the A2DP proxy is connected and lists at least one connected device.
	 */
	public boolean isBluetoothDeviceConnected() {
		if (mBluetoothA2dp != null) {
			List<BluetoothDevice> deviceList = mBluetoothA2dp.getConnectedDevices();
			if (deviceList != null && deviceList.size() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isBluetoothOn() {
		return (mBluetoothAdapter == null) ? false : mBluetoothAdapter.isEnabled();
	}

	public void stopSubtitle() {
		if( mSubtitleUtil != null )
			mSubtitleUtil.stopSubtitle();
	}

	/**
	 * On losing focus, closes the volume popup unless it holds the focus. On gaining focus, a
	 * folder-device client that was paused by the user with a resume position resumes playback.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged() : " + hasFocus);

		if (!hasFocus) { // here, called when pause, lock screen
			try {
				if (mTitleController != null && mTitleController.mVolumeSeekBarPopup != null) {
					if (mTitleController.mPopupVolBar != null
							&& mTitleController.mVolumeSeekBarPopup.hasFocus() == false) {
						mTitleController.mPopupVolBar.dismiss();
					}
				}
			} catch (IllegalStateException e) {
				Log.w(TAG, "onWindowFocusChanged - IllegalStateException");
			}

			mHasFocus = false;
		} else {
			mHasFocus = true;

			if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE
					&& mServiceUtil != null) {

				if (mServiceUtil.getResumePosition() >= 0 && VideoServiceUtil.isPausedByUser()
						&& SUtils.getInstance().isShareVideoMode() && SUtils.getInstance().isClient()) {
					mServiceUtil.controlRequest(VideoServiceUtil.CMD_PLAYSHORT);
				}
			}
		}
	}


	/**
	 * Turns off the activity transition animation and the window's resize animation.
	 */
	private void removeAnimationEffects() {
		overridePendingTransition(0, 0);
		VUtils.getInstance().setWindowSamsungFlag(getWindow(), "SAMSUNG_FLAG_NO_RESIZE_ANIMATION_INCLUDE_CHILD");
	}

	public void setWindowBackgroundColor() {
		VUtils.getInstance().setWindowBackgroundColor(getWindow());
	}

	public IVideoPopup getSettingsSubPopup() {
		return mSettingsSubPopup;
	}

	public void changeLockStatus(boolean b) {
		VideoLockCtrl.setLockState(b);
		if( mMainVideoView != null ) {
			mMainVideoView.changeLockStatus(b);
		}
	}

	/**
	 * Closes the settings sub-popup with ID 1 before the stored sync time changes under it.
	 */
	private void saveSubtitleSyncTime(int mode) {
		LogS.d(TAG, "saveSubtitleSyncTime() : " + mode);
		if (mSettingsSubPopup != null && mSettingsSubPopup.getID() == 1) {
			mSettingsSubPopup.dismiss();
		}

		if (mPrefMgr != null) {

			if (mode == RESET_SUBTITLE_SYNC_TIME) {
				mPrefMgr.saveState("subtitle_synctime", 0);
			}

			if (mode == SAVE_SUBTITLE_SYNC_TIME && mSubtitleUtil != null) {
				mPrefMgr.saveState("subtitle_synctime", mSubtitleUtil.getSyncTime());
			}
		}
	}

	private void showToast(int what) {
		if (mContext != null) {
			VUtils.getInstance().showToast(mContext, what);
		}
	}

	/**
	 * Starts Chord on the first interface the service reports, replacing the value from the
	 * intent. An empty list only shows a network error toast; start failures are logged.
	 */
	public void startChord() throws IllegalArgumentException, IllegalStateException, InvalidInterfaceException, Exception {
		Log.i(TAG, "startChord" + " , mNetInterface =" + mNetInterface);
		List<Integer> interfacelist = mChordService.getAvailableInterfaceTypes();

		if (interfacelist.isEmpty()) {
			LogS.e(TAG, "startChord. interfacelist is empty");
			Toast.makeText(this, R.string.error_network_error_occurred, Toast.LENGTH_SHORT).show();
		} else {
			if (interfacelist.size() > 0)
				mNetInterface = interfacelist.get(0);

			try {
				mChordService.start(mNetInterface, true);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "Fail to start -" + e.getMessage());
			} catch (InvalidInterfaceException e) {
				Log.d(TAG, "There is no such a connection.");
			} catch (Exception e) {
				Log.d(TAG, "Fail to start -" + e.getMessage());
			}
		}
	}

	/**
	 * Binds only while no service is held; mConnection sets mChordService when binding completes.
	 */
	public void bindChordService() {
		Log.d(TAG, "bindChordService()");
		if (mChordService == null) {
			Intent intent = new Intent(this, ChordService.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		}
	}

	/**
	 * Clears the reference even when nothing was bound, so a later bindChordService binds again.
	 */
	public void unbindChordService() {
		Log.i(TAG, "unbindChordService()");
		if (mChordService != null) {
			unbindService(mConnection);
		}
		mChordService = null;
	}

	public void startChordService() {
		Log.i(TAG, "startChordService()");

		Intent intent = new Intent(this, ChordService.class);
		startService(intent);
	}

	public void stopChordService() {
		Log.d(TAG, "stopChordService()");

		Intent intent = new Intent(this, ChordService.class);
		stopService(intent);
	}

	/**
	 * Leaves the channel before stopping Chord.
	 */
	public void stopChord() {
		Log.i(TAG, "stopChord mChordService =>" + mChordService);
		if (mChordService != null) {
			mChordService.leaveChannel();
			mChordService.stop();
		}


	}

	/**
	 * After this, getWindowWidth and getWindowHeight return ERROR, and showToast does nothing.
	 */
	public void clear() {

		mContext = null;

	}

	private void setClientVolume() {
		mTitleController.updateVolume();
	}

	/**
	 * Shows this device's position number and hides it 5000 ms later; removing the pending hide
	 * first means each new call restarts the 5 seconds.
	 */
	private void showDeviceNumber(int mDeviceNumber) {

		String number = String.valueOf(mDeviceNumber);
		mNumberingView.setVisibility(View.VISIBLE);
		mNumberingView.updateSubTitle(number);

		mMainVideoView.showController();
		mMainVideoView.invalidate();
		mHandler.removeMessages(SHARE_VIDEO_HIDE_NUMBER);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(SHARE_VIDEO_HIDE_NUMBER), 5000);

		Log.d(TAG, "showDeviceNumber : " + number);

	}

	private void dismissDeviceNumber() {
		if( mNumberingView != null ) {
			if( mNumberingView.getVisibility() == View.VISIBLE )
				mNumberingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends "301%title%" to every node. onReceiveMessage splits on "%", so a title containing "%"
	 * reaches clients cut at that sign.
	 */
	private void  sendTitleToClient(String t) {
		LogS.d(TAG, "sendTitleToClient E.");
		if (SUtils.getInstance().isServer() == true) {
			String message = ""+TITLE+"%"+ t + "%";

			if(mChordService != null) {
				mChordService.sendDataToAll(mChordService.getMVChannel(), (message).getBytes());
				LogS.d(TAG, "sendTitleToClient. message : " + message);
			}
		}
	}

	/**
	 * On non-client devices, sends the subtitle file to each node ShareVideoManager knows, then
	 * announces its extension. A failed send to one node is printed and the loop continues.
	 */
	public void sendSubtitleFiles() {
		if( !SUtils.getInstance().isClient() )
		{
			Iterator<ShareVideoNodeSet.NodeItems> itr = mShareVideoManager.getNodeItems().iterator();
			ShareVideoNodeSet.NodeItems node;
			while(itr.hasNext())
			{
				node = itr.next();

				Log.d(TAG, "Every Nodes for sending subtiles : " + node.getNodeName());

				try {
					mChordService.sendFile(mChordService.getMVChannel(), mSubtitleUtil.getSubtitleFilePath(), node.getNodeName());

					LogS.d(TAG, "sendSubtitleFiles. subtitlePath : " + mServiceUtil.getSubtitlPath());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sendMessageSubTitleExtMessage();
		}
	}

	private void sendMessageSubTitleExtMessage() {
		mSubTitleExtension = mSubtitleUtil.getSubTitleExtension(mServiceUtil.getSubtitlPath());
		String message = SUBTITLE_EXTENSION + "%" + mSubTitleExtension + "%";

		if(mChordService != null) {
			mChordService.sendDataToAll(mChordService.getMVChannel(), (message).getBytes());
			LogS.d(TAG, "sendMessageSubTitleExtMessage. message : " + message);
		}
	}

	public void sendMessageServerSubtitleActivatedState() {
		if( mChordService != null && SUtils.getInstance().isServer() ) {
			boolean activated = mSubtitleUtil.isSubtitleActivated();

			String message = ""+SERVER_SUBTITLE_ACTIVATED_STATE+"%"+ String.valueOf(activated) + "%";
			mChordService.sendDataToAll(mChordService.getMVChannel(), (message).getBytes());
			LogS.d(TAG, "sendMessageServerSubtitleActivation - message : " + message);
		}
	}

	private void sendMessageServerIP() {
		if(mChordService != null) {
			String message = ""+SERVER_IP+"%"+mChordService.getOwnIP() + "%";
			mChordService.sendDataToAll(mChordService.getMVChannel(), (message).getBytes());
			Log.d(TAG, "sendMessageServerIP. Server Own IP : " + message);
		}
	}

	private void sendMessageServerTitle() {
		if( mChordService != null && mServiceUtil != null ) {
			String message = ""+TITLE+"%"+ mServiceUtil.getFileName() + "%";
			mChordService.sendDataToAll(mChordService.getMVChannel(), (message).getBytes());
			LogS.d(TAG, "sendMessageServerTitle. File Name : " + message);
		}
	}


	/**
	 * Sends this node's milliseconds since entering as "305%value%" for master selection.
	 */
	private void sendMessageElapseTime(double d) {
		String strElapse = Double.toString(d);
		String message = ""+ELAPSETIME_FROM_ENTERING + "%"+ strElapse + "%";
		if(mChordService != null) {
			mChordService.sendDataToAll(mChordService.getMVChannel(), (message).getBytes());
			Log.d(TAG, "sendMessageElapseTime : " + message);
		}
	}

	private void sendMessageMVsupport() {
		LogS.d(TAG, "sendMessageMVsupport");
		String supportMV;
		String message;
		supportMV = String.valueOf(SUtils.getInstance().isSupportMultiVision());
		message = "" + SUPPORT_MULTIVISION + "%" + supportMV + "%";

		if (mChordService != null && message != null) {
			mChordService.sendDataToAll(mChordService.getMVChannel(), (message).getBytes());
			Log.d(TAG, "sendMessageMVsupport : " + message);
		}
	}

	/**
	 * If the node ShareVideoManager ranks as master is another device, this one stops Chord and
	 * the checkers. It then offers to restart as a client of that master; OK relaunches, Cancel
	 * exits.
	 */
	private void sendMessageDetermineMasterNode() {			
		if( (mShareVideoManager == null) || (mChordService == null) ) {
			return;
		}
		mServerIP = mShareVideoManager.getRealMasterIP();
		Log.d(TAG, "sendMessageDetermineMasterNode mServerIP : " + mServerIP + " Own IP : " + mChordService.getOwnIP());

		if( (mServerIP != null) && (!mServerIP.equals(mChordService.getOwnIP()))) {
			if( SUtils.getInstance().isShareVideoMode() ) {
				SUtils.getInstance().stopSharePlay(); // for SAMSUNG_MULTIVISION
				stopChord();
				unbindChordService();
				stopChordService();
			}

			if( mServiceUtil != null ) {
				mServiceUtil.stopPlayingChecker();
				mServiceUtil.stopBufferingChecker();
			}

			// show poup which is not click to dismiss
			AlertDialog.Builder popup = new AlertDialog.Builder(this);
			popup.setTitle(this.getResources().getString(R.string.app_name));
			popup.setMessage(this.getString(R.string.popup_message_sharing_seession_has_already_started));

			popup.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(ShareVideo.this.getBaseContext(), ShareVideo.class);

					intent.putExtra("ServerTitle", mServerTitle);
					intent.putExtra("ServerIP", mServerIP);
					intent.setData(Uri.parse("rtsp://multivision"));
					// The relaunch targets this activity with SINGLE_TOP, and marks the node as
					// changing to client so onDestroy's check sees the change.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.putExtra("DeviceName", deviceName);
					mShareVideoManager.setNodeTypeChangeToClient(mOwnNodeName, true);

					finish();
					startActivity(intent);
				}
			});
			popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					exitApp();
				}
			});

			mSVPopup = popup.create();
			mSVPopup.setCanceledOnTouchOutside(false);
			mSVPopup.setCancelable(false);
			if (!mSVPopup.isShowing()) {
				mSVPopup.show();
			}
		}
	}

	/**
	 * Parses "code%value%" messages from other nodes. String.split drops trailing empty strings,
	 * so "301%Movie%" gives ["301", "Movie"], and "301%%" gives just ["301"], which the length
	 * checks skip.
	 */
	@Override
	public void onReceiveMessage(String srcNode, String channel, String strMessage) {
		Log.d(TAG, "onReceiveMessage : " + strMessage);

		if( strMessage == null || strMessage.isEmpty() ) {
			Log.e(TAG, "onReceiveMessage. message is NULL");
			return;
		}

		String[] unit = strMessage.split("%");

		int commandNum;
		try {
			// A non-numeric code is logged and dropped.
			commandNum = Integer.valueOf(unit[0]);
		} catch (NumberFormatException e) {
			Log.e(TAG, "onReceiveMessage. unknown message : " + strMessage);
			return;
		}

		switch (commandNum) {

		case SERVER_IP:
			if (unit.length > 1 && unit[1] != null)
				mServerIP = unit[1];
			Log.d(TAG, "onReceiveMessage. movie player Server IP is : " + mServerIP);
			break;

		case TITLE:
			if( SUtils.getInstance().isClient() ) {
				if (unit.length > 1 && unit[1] != null)
					mServerTitle = unit[1];
				updateTitle(mServerTitle);
			}

			Log.d(TAG, "onReceiveMessage. title is : " + mServerTitle);
			break;
		case SHOW_MVLIST:
			if( unit.length > 1 && unit[1] != null && unit[1].equals("mv_enter_list") ) {
				if( mMainVideoView != null ) {
					mMainVideoView.showController();
				}
				Log.d(TAG, "onReceiveMessage. SHOW_MVLIST : " + unit[1]);
			}
			break;

        case SUBTITLE_EXTENSION:
			if( SUtils.getInstance().isClient() ) {
				if (unit.length > 1 && unit[1] != null) {
					mSubTitleExtension = unit[1];
				}
			}
			Log.d(TAG, "SubTitle Extension is : " + mSubTitleExtension);
			break;

		case SERVER_SUBTITLE_ACTIVATED_STATE:
			if( unit.length > 1 && unit[1] != null ) {
				boolean activated = Boolean.parseBoolean(unit[1]);
				if( mSubtitleUtil!= null )
					mSubtitleUtil.setServerSubtitleActivationState(activated);
			}
			break;

		case SUPPORT_MULTIVISION:
			if( unit.length > 1 && unit[1] != null ) {
				boolean supportMV = Boolean.parseBoolean(unit[1]);

				if (mShareVideoManager != null) {
					mShareVideoManager.setMVSupport(srcNode, supportMV);
					Log.d(TAG, "SUPPORT_MULTIVISION supportMV : " + supportMV);
				}
			}
			break;

		// Only servers record each node's elapsed time. Every report restarts a 3 second timer, so
		// the master is chosen 3 seconds after the last report.
		case ELAPSETIME_FROM_ENTERING:
			double elapseTime = 0;

			if (SUtils.getInstance().isServer() == true) {
				if (unit.length > 1 && unit[1] != null) {
					elapseTime = Double.valueOf(unit[1]);
					Log.d(TAG, "ELAPSETIME_FROM_ENTERING elapseTime : " + elapseTime);
				}

				mShareVideoManager.setElapseTimeFromEnter(srcNode, elapseTime);
				Log.d(TAG, "ELAPSETIME_FROM_ENTERING : " + elapseTime);

				mHandler.removeMessages(SHARE_VIDEO_DETERMINE_FIRST_MASTER);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(SHARE_VIDEO_DETERMINE_FIRST_MASTER), 3000);
			}
			break;

		default:
			Log.d(TAG, "There's no case");
			break;
		}

	}

	@Override
	public void onFilesProgress(boolean bSend, String node, String channel,
			int progress, String trId, int index, boolean bMulti) {
		LogS.d(TAG, "onFilesProgress E");
	}

	/**
	 * On clients, stores the received subtitle path and shows it in single or multi-vision mode.
	 * Pending display messages are removed first so only the newest file is used.
	 */
	@Override
	public void onFilesCompleted(int reason, String node, String channel,
			String trId, String fileName, int index) {
		Log.d(TAG, "onFilesCompleted");
		if (SUtils.getInstance().isClient() == true) {
			String receivedDir = mChordService.getFilePath();
			String receivedPath = receivedDir + "/" + mChordService.getRecievedFileName();
			// A received file name that resolves outside the receive folder, for example through
			// "../", is rejected and its path is not stored.
			if (!isInsideDirectory(receivedDir, receivedPath)) {
				Log.e(TAG, "onFilesCompleted. received file is outside of the receive folder : " + receivedPath);
				return;
			}
			mClientSubtitlePath = receivedPath;
			LogS.d(TAG, "onFilesCompleted. mClientSubtitlePath  : " + mClientSubtitlePath);
			mHandler.removeMessages(SHARE_VIDEO_SHOW_SUBTITLE_MULTI_VISION);
			mHandler.removeMessages(SHARE_VIDEO_SHOW_SUBTITLE_SINGLE_VISION);

			if (!SUtils.getInstance().isMultiVisionMode()) {
				mHandler.sendMessage(mHandler.obtainMessage(SHARE_VIDEO_SHOW_SUBTITLE_SINGLE_VISION));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(SHARE_VIDEO_SHOW_SUBTITLE_MULTI_VISION));
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before the compare. The trailing separator keeps
	 * "/data/recv2/x" from passing for base "/data/recv". Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String dirPath, String filePath) {
		try {
			String base = new File(dirPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onFilesFinish(int reason, String node, String channel, String trId) {
		LogS.d(TAG, "onFilesFinish E");
	}

	/**
	 * On a join to the multivision channel, the node is recorded and support is announced. A
	 * server also shares its entry time, fetches the node's IP in the background and sends session
	 * info. On a leave, a client exits if the master left, and the node is removed.
	 */
	@Override
	public void onNodeEvent(String node, String channel, boolean bJoined) {
		if((mChordService!= null) && (mShareVideoManager != null)) {
			Log.d(TAG, "onNodeEvent node :" + node + "channel :" + channel + "bJoined :" + bJoined);
			if( bJoined ) { // node joined
				if( channel.equals(mChordService.getMVChannel()) ) {
					Log.d(TAG, "onNodeEvent. getMVChannel is equal");

					mShareVideoManager.addNode(node);

					sendMessageMVsupport();

					if( SUtils.getInstance().isServer() ) {
						// Nanoseconds become milliseconds: 2,500,000,000 ns since entering gives
						// 2500.0.
						mElapseTime = (System.nanoTime() - enteringTime) / 1000000.0;
						mShareVideoManager.setElapseTimeFromEnter(mOwnNodeName, mElapseTime);

						sendMessageElapseTime(mElapseTime);

						// wait in the background for the node IP while the node stays, then send it the subtitle file
						AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {		
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
							}
							@Override
							protected Void doInBackground(String... params) {
								String nodeIP = null;
								for(;;) {
									List<String> joined = null;
									try {
										nodeIP = mChordService.getNodeIpAddress(ChordService.CHORD_OPEN_CHANNEL, params[0]);
										joined = mChordService.getJoinedNodeList(ChordService.CHORD_OPEN_CHANNEL);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if( nodeIP != null ) {
										Log.e(TAG, "onNodeEvent. node IP is : " + nodeIP);
										mShareVideoManager.setNodeIP(params[0], nodeIP);

										if (mSubtitleUtil != null && (mSubtitleUtil.isSubtitleActivated() || mSubtitleUtil.getSubtitleFilePath() != null)) {
											try {
												mChordService.sendFile(mChordService.getMVChannel(), mSubtitleUtil.getSubtitleFilePath(), params[0]);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										return null;
									} else if (joined == null || !joined.contains(params[0])) {
										Log.e(TAG, "onNodeEvent. node left before its IP was known : " + params[0]);
										return null;
									} else {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}
						};
						task.execute(node);

						sendMessageServerTitle();
						sendMessageServerIP();
						sendMessageSubTitleExtMessage();
						sendMessageServerSubtitleActivatedState();

					} else {
						// Clients query the IP once and store the result, which may be null.
						String nodeIP = null;

						try {
							nodeIP = mChordService.getNodeIpAddress(ChordService.CHORD_OPEN_CHANNEL, node);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mShareVideoManager.setNodeIP(node, nodeIP);
					}
				} else {
					Log.e(TAG, "onNodeEvent. getMVChannel is not equal.");
				}
			} else { // node left
				if( channel.equals(mChordService.getMVChannel()) ) {
					Log.d(TAG, "onNodeEvent. Leave MVChannel : " + bJoined);

					// Clients leave the session only when the departing node's IP matches the
					// server IP they were told.
					if( SUtils.getInstance().isClient() ) {
						if( (mServerIP != null) && (mServerIP.equals(mShareVideoManager.getNodeIP(node))) ) {
							LogS.d(TAG,"onNodeEvent. Master node left channel");
							
							mHandler.removeMessages(EXIT_MOVIE_PLAYER);
							mHandler.sendMessage(mHandler.obtainMessage(EXIT_MOVIE_PLAYER));
						}
					}					
					mShareVideoManager.removeNode(node);
				}
			}
		}
	}

	@Override
	public void onNetworkDisconnected() {
		Log.e(TAG, "onNetworkDisconnected E");
	}

	@Override
	public void onConnectivityChanged() {
		Log.d(TAG, "onConnectivityChanged E");
	}

	@Override
	public void onFileReceived(String fromNode, String fromChannel,
			String fileName, String hash, String fileType, String exchangeId, long fileSize,
			String tmpFilePath) {
		Log.d(TAG, "onFileReceived E");
	}

	@Override
	public String sendFile(String toChannel, String strFilePath, String toNode)
			throws FileNotFoundException {
		Log.d(TAG, "sendFile E");
		return null;
	}

	public String getServerFileTitle() {
		return mServerTitle;
	}

	/**
	 * Accepts every incoming file transfer with the fixed arguments shown.
	 */
	@Override
	public void onFilesWillReceive(String node, String channel,
			String fileName, String trId, int totalCount, boolean bMulti) {
		if (mChordService != null) {
			SchordChannel mChannel = mChordService.getChannel();
			mChannel.acceptFile(trId, 30000, 2, 307200L);
			Log.d(TAG, "onFilesWillReceive"  + mChannel);
		}
	}

	/**
	 * Registers this device as a node with its own IP and multivision support, so master selection
	 * and subtitle sending include it.
	 */
	@Override
	public void onUpdateNodeInfo(String nodeName, String ipAddress, int portNum) {
		mOwnNodeName = nodeName;
		if (mShareVideoManager != null) {
			mShareVideoManager.addNode(mOwnNodeName);
			mShareVideoManager.setNodeIP(mOwnNodeName, mChordService.getOwnIP());
			mShareVideoManager.setMVSupport(mOwnNodeName, SUtils.getInstance().isSupportMultiVision());
			LogS.d(TAG, "onUpdateNodeInfo Node Name : " + mOwnNodeName + " support Multivision : " + SUtils.getInstance().isSupportMultiVision());
		}
		Log.d(TAG, "onUpdateNodeInfo My node Name : " + mOwnNodeName + " Own IP : " + mChordService.getOwnIP());
	}

	@Override
	public void onUpdateNodeInfo(String name, String ip) {
		Log.d(TAG, "onUpdateNodeInfo E");
	}

	@Override
	public void onFileCompleted(int reason, String node, String channel,
			String exchangeId, String fileName) {
		Log.d(TAG, "onFileCompleted E");
	}

	@Override
	public void onFileProgress(boolean bSend, String node, String channel,
			int progress, String exchangeId) {
		Log.d(TAG, "onFileProgress E");
	}

	public void showPlayerList() {
		mPlayerListView.showList(VUtils.isLandscape(mContext));
	}

	public void hidePlayerList() {
		mPlayerListView.hideList();
	}

	/**
	 * Flips the list state; refreshPlayList applies it.
	 */
	public void togglePlayerListState() {
		if (mPlayerListState) {
			mPlayerListState = false;
		} else {
			mPlayerListState = true;
		}
	}

	public boolean getPlayerListState() {
		return mPlayerListState;
	}

	public boolean isFromLocalVideoPlayer() {
		return mFromLocalVideoPlayer;
	}

	/**
	 * Keeps the controller up with no timeout while the options menu is visible, and restarts the
	 * normal timeout when it closes.
	 */
	private class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {

		@Override
		public void onMenuVisibilityChanged(final boolean isVisible) {
			LogS.d(TAG, "onMenuVisibilityChanged - " + isVisible);

			if (mMainVideoView != null) {
				if (isVisible) {
					mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
				} else {
					mMainVideoView.showController();
				}
			}
		}
	}

	/**
	 * Static wrapper around hardware calls. A NoSuchMethodError is logged instead of crashing on
	 * devices lacking the method.
	 */
	public static class SecHWInterfaceWrapper {
		private static final String TAG = "SecHWInterfaceWrapper";

		/**
		 * Last mode sent to hardware; -1 means none yet, so the next setmDNIeUIMode always calls
		 * through.
		 */
		private static int mDNIeUIMode = -1;

		public static void resetMode() {
			mDNIeUIMode = -1;
		}
		public static void setmDNIeUIMode(int set) {
			try {
				if (mDNIeUIMode != set) {
					SecHardwareInterface.setmDNIeUIMode(set);
					mDNIeUIMode = set;
					Log.i(TAG, "setmDNIeUIMode : set as " + set);
				}
			} catch (NoSuchMethodError e) {
				Log.e(TAG,"NoSuchMethod - SecHardwareInterface.setmDNIeUIMode()");
			}
		}
		public static void setBatteryADC(String tag, boolean set) {
			try {
				SecHardwareInterface.setBatteryADC(tag, set);
			} catch (NoSuchMethodError e) {
				Log.e(TAG,"NoSuchMethod - SecHardwareInterface.setBatteryADC()");
			}
		}
}
}
