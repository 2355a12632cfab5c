/*
 * Runs video playback as a bound Android service. A binder stub forwards client calls to service
 * methods, which mostly check the inner TouchPlayer's prepared flag and then delegate to it.
 * TouchPlayer rebuilds a MediaPlayer for each source and prepares it asynchronously. Its callbacks
 * update VideoServiceUtil state and post numbered events through notifyChange. One handler retries
 * play, pause and stop and steps a volume fade-in; another stops the service after an idle delay.
 * Audio focus, call state and ringer changes pause or resume playback, and multi-device sharing
 * states are reported through SUtils.
 */
package com.sec.android.app.mv.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.media.audiofx.SoundAlive;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.GateConfig;
import android.util.Log;
import android.view.SurfaceHolder;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.samsung.android.motion.MREvent;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.manager.MotionManager;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.multivision.MVPlayer;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.TrackInfoUtil;
import com.sec.android.app.mv.player.util.VideoAudioUtil;
import com.sec.android.app.mv.player.util.VideoDRMUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The static mContext, mApp and mServiceUtil fields are read throughout but never assigned in this
 * class, so they must be set from outside before playback. While mServiceUtil is null,
 * notifyChange drops every event, and while mApp is null, play() skips its surface check.
 */
public class MoviePlaybackService extends Service {
	/**
	 * Event codes passed to notifyChange and on to mServiceUtil's listener. They stay distinct
	 * from the clip codes 10950 and 10951, which onInfo forwards to the same listener unchanged.
	 */
	public static final int PLAYBACK_COMPLETE = 101;
	public static final int PLAYBACK_UPDATE = 102;
	public static final int PLAYBACK_INVALID_ERROR = 103;
	public static final int PLAYBACK_UNKNOWN_ERROR = 104;
	public static final int PLAYBACK_NOTSUPPORT_ERROR = 105;
	public static final int PLAYBACK_CURRUPT_ERROR = 106;

	public static final int PLAYBACK_PREPARED = 133;

	public static final int PLAYBACK_SUBTITLE = 130;
	public static final int PLAYBACK_SUBTITLE_UPDATED = 131;

	public static final int PLAYBACK_BUFFERING_END = 141;

	/**
	 * Seek modes for realSeek. REAL_SEEK is mapped to MediaPlayer.SEEK_CLOSEST. IFRAME_SEEK (0) is
	 * passed straight to seekTo as the mode, which is the value of MediaPlayer.SEEK_PREVIOUS_SYNC.
	 */
	public static final int REAL_SEEK = 1;
	public static final int IFRAME_SEEK = 0;

	private static final String TAG = "MoviePlaybackService";
	/**
	 * Message codes for mVideoPlayerHandler that re-enter isPlayCheck, isPauseCheck and
	 * isStopCheck respectively.
	 */
	private static final int ISPLAYCHECK = 5;
	private static final int ISPAUSECHECK = 6;
	private static final int ISSTOPCHECK = 7;
	/**
	 * Values of mPlayType. duration() switches to LIVE_PLAY when the duration is not positive, and
	 * that disables pause in mServiceUtil. isLiveStreaming counts LIVE_PLAY as live only on a
	 * multivision client.
	 */
	private static final int LOCAL_PLAY = 1000;
	private static final int STREAM_PLAY = 1001;
	private static final int LIVE_PLAY = 1002;

	/**
	 * Shared across the service, the player activity and helper classes. None of them is assigned
	 * inside this class.
	 */
	public static Context mContext = null;
	public static ShareVideo mApp = null;
	public static VideoServiceUtil mServiceUtil = null;
	private static boolean mHasAudioFocus = false;

	/**
	 * Further mVideoPlayerHandler codes. PLAY_ENDED's value 1 is also the code that
	 * mDelayedStopHandler tests with hasMessages(1) before stopping the service.
	 */
	private static final int PLAY_ENDED = 1;
	private static final int RELEASE_WAKELOCK = 2;
	private static final int FADEIN = 4;
	/**
	 * CHECK_CNT caps both the command retry loops and the call-state polls. Example: the binder
	 * posts the first check after 100 ms and retries follow every CHECK_DELAY (200 ms), so the
	 * loop gives up about 100 + 10 × 200 = 2100 ms after the command.
	 */
	private static final int CHECK_CNT = 10;

	private static final int CHECK_DELAY = 200;

	/**
	 * 15 s before mDelayedStopHandler considers stopping the service. gotoIdleState,
	 * onStartCommand and a deferred onUnbind each restart this countdown.
	 */
	private static final int IDLE_DELAY = 15000;

	private static final int RESUME_PLAYBACK_BY_CALLSTATE = 12;

	private static final int HANDLER_PLAYBACK_BUFFERING_END = 13;
	private static final int HANDLER_EXIT_PLAYER = 14;

	/**
	 * Sent through setParameter after the data source is set: 1 on a multivision client, 0 on a
	 * server, and not sent when the device is neither.
	 */
	private static final int KEY_PARAMETER_MULTIVISION_TYPE = 31605;
	public static final int MAX_MULTI_SUBTITLE = 50;

	/**
	 * Request ids written as the first int after the interface token in Parcels passed to
	 * MediaPlayer's hidden invoke method. The int fields written after each id differ by request.
	 */
	private static final int CROP_REQUEST = 12345;
	private static final int SEND_MASTER_CLOCK = 12346;
	private static final int SET_AUDIO_CHANNEL = 12350;

	// Managing Server Timestamp
	private static final int INVOKE_ID_GET_SERVER_TIMESTAMP_INFO = 12351;

	/**
	 * Values of mCMDAction. The binder's play, pause and stop set them; openPath, startPlay and an
	 * exhausted retry loop reset the field to CMD_NOACTION.
	 */
	private static final int CMD_NOACTION = 100;
	private static final int CMD_PLAY = 101;
	private static final int CMD_PAUSE = 102;
	private static final int CMD_STOP = 103;

	/**
	 * Audio effect bound to the current player's audio session. TouchPlayer.setEnableSoundAlive
	 * creates it on enable and releases and nulls it on disable.
	 */
	private SoundAlive mSA = null;

	/**
	 * onCompletion sets this to true and only onCreate sets it back to false. Once a clip
	 * completes, it therefore stays true for the rest of this service instance.
	 */
	public static boolean mCompletedListenrCall = false;

	/**
	 * Both locks are made non-reference-counted in onCreate, so repeated acquires are undone by a
	 * single release in setWakeMode(false).
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private PowerManager.WakeLock mDimWakeLock = null;

	private VideoDRMUtil mDrmUtil = null;
	private VideoDB mVideoDB = null;

	/**
	 * Updated by onPrepared and onVideoSizeChanged. If the width is still 0 or less once a
	 * client's buffering reaches 100%, the service posts PLAYBACK_BUFFERING_END.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Last percentage from onBufferingUpdate. getBufferPercentage forces it back to 0 while the
	 * player is unprepared.
	 */
	private int mBufferPercentage;

	private TouchPlayer mPlayer = null;
	private VideoAudioUtil mVideoAudioUtil = null;

	private MotionManager mMotionManager;

	/**
	 * Fade-in step value. The FADEIN message restarts it at 0 when it is 1.0 and raises it by 0.01
	 * every 20 ms. TouchPlayer.pause zeroes it on the wired-plus-Bluetooth path.
	 */
	float mCurrentVolume = 1.0f;

	public Toast mBufferingToast = null;

	/**
	 * Tri-state mute flag: -1 unknown, 0 unmuted, 1 muted. isMuteDevice treats only 1 as muted, so
	 * the unknown state takes the unmute path.
	 */
	private int mIsMuteDevice = -1;

	/**
	 * True between onBind/onRebind and onUnbind. While it is set, mDelayedStopHandler leaves the
	 * service running even when nothing plays.
	 */
	private boolean mServiceInUse = false;
	/**
	 * Set when a transient audio focus loss paused a playing player. AUDIOFOCUS_GAIN resumes
	 * playback only while this is set. start, stop, permanent loss and the motion pause clear it.
	 */
	private boolean mPausedByTransientLossOfFocus = false;
	/**
	 * When true, stop(boolean) keeps the audio focus. pause() abandons focus regardless of this
	 * flag.
	 */
	private boolean mKeepAudioFocus = false;
	private int mCallState = 0;

	// last command received through the binder, re-checked until it takes effect
	private int mCMDAction = CMD_NOACTION;

	/**
	 * Retry counter shared by all three check loops. Each binder command and each successful check
	 * resets it to 0.
	 */
	private int mCMDCheckCnt = 0;

	private int mPlayType = LOCAL_PLAY;

	TrackInfoUtil mTrackInfoUtil = null;

	/**
	 * Set after an IFRAME_SEEK sends shareVideoPause, so a run of scrub seeks pauses the shared
	 * session only once. The next REAL_SEEK clears it.
	 */
	private boolean isIFrameSeekChecker = false;

	private DrmManagerClient mDrmClient = null;

	/**
	 * Counts 500 ms polls made by RESUME_PLAYBACK_BY_CALLSTATE while a call is active. It resets
	 * to 0 when the handler gives up waiting and plays.
	 */
	private int mCallStateChangedResumePlaybackCnt = 0;

	/**
	 * Indexed directly by the call state in onCallStateChanged. This relies on TelephonyManager's
	 * idle, ringing and off-hook states being 0, 1 and 2 in that order.
	 */
	private String[] mCallStateString = { "CALL_STATE_IDLE", "CALL_STATE_RINGING", "CALL_STATE_OFFHOOK" };

	/**
	 * Handles ISPLAYCHECK. While the last command is still play and playback has not begun, it
	 * calls play() again and reschedules itself every CHECK_DELAY. After CHECK_CNT reschedules,
	 * the eleventh check calls play() once more and then drops the command. As soon as the player
	 * reports playing, or another command has replaced mCMDAction, the counter resets and pending
	 * checks are removed.
	 */
	private void isPlayCheck() {
		if (mCMDAction == CMD_PLAY && !isPlaying()) {
			play();
			if (mCMDCheckCnt < CHECK_CNT) {
				mCMDCheckCnt++;
				mVideoPlayerHandler.sendMessageDelayed(mVideoPlayerHandler.obtainMessage(ISPLAYCHECK), CHECK_DELAY);
			} else {
				mCMDAction = CMD_NOACTION;
				mCMDCheckCnt = 0;
				mVideoPlayerHandler.removeMessages(ISPLAYCHECK);
			}
		} else {
			mCMDCheckCnt = 0;
			mVideoPlayerHandler.removeMessages(ISPLAYCHECK);
		}
	}

	/**
	 * Pause counterpart of isPlayCheck. It re-issues pause() every 200 ms while the command is
	 * still CMD_PAUSE and the player still reports playing.
	 */
	private void isPauseCheck() {
		if (mCMDAction == CMD_PAUSE && isPlaying()) {
			pause();
			if (mCMDCheckCnt < CHECK_CNT) {
				mCMDCheckCnt++;
				mVideoPlayerHandler.sendMessageDelayed(mVideoPlayerHandler.obtainMessage(ISPAUSECHECK), CHECK_DELAY);
			} else {
				mCMDAction = CMD_NOACTION;
				mCMDCheckCnt = 0;
				mVideoPlayerHandler.removeMessages(ISPAUSECHECK);
			}
		} else {
			mCMDCheckCnt = 0;
			mVideoPlayerHandler.removeMessages(ISPAUSECHECK);
		}
	}

	/**
	 * Stop counterpart of isPlayCheck, with the same counter and limit. On a multivision client
	 * the binder never posts ISSTOPCHECK, so this loop only runs elsewhere.
	 */
	private void isStopCheck() {
		if (mCMDAction == CMD_STOP && isPlaying()) {
			stop();
			if (mCMDCheckCnt < CHECK_CNT) {
				mCMDCheckCnt++;
				mVideoPlayerHandler.sendMessageDelayed(mVideoPlayerHandler.obtainMessage(ISSTOPCHECK), CHECK_DELAY);
			} else {
				mCMDAction = CMD_NOACTION;
				mCMDCheckCnt = 0;
				mVideoPlayerHandler.removeMessages(ISSTOPCHECK);
			}
		} else {
			mCMDCheckCnt = 0;
			mVideoPlayerHandler.removeMessages(ISSTOPCHECK);
		}
	}

	/**
	 * Creates the player and its helpers, then starts listening for call state and ringer-mode
	 * broadcasts. It also builds the two wake locks and the motion manager. The listeners,
	 * receiver and handlers set up here are torn down in onDestroy.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogS.d(TAG, "onCreate() : " + "start!");

		mCompletedListenrCall = false;

		// The handler must be set before any source opens, because onCompletion posts
		// RELEASE_WAKELOCK through it.
		mPlayer = new TouchPlayer();
		mPlayer.setHandler(mVideoPlayerHandler);
		mCMDAction = CMD_NOACTION;
		mCMDCheckCnt = 0;
		mVideoDB = VideoDB.createInstance(this);
		mDrmUtil = VideoDRMUtil.createInstance(this);

		if (mVideoAudioUtil == null)
			mVideoAudioUtil = new VideoAudioUtil(this);
		// Only the return to CALL_STATE_IDLE acts: it starts the volume fade-in.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MoviePlayer-Sleep");
		// With reference counting off, setWakeMode can guard with isHeld and still release with
		// one call, however often acquire ran.
		mWakeLock.setReferenceCounted(false);

		mDimWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MoviePlayer-Dim");
		mDimWakeLock.setReferenceCounted(false);

		IntentFilter intentfilter = new IntentFilter();

		intentfilter.addAction("android.media.RINGER_MODE_CHANGED");
		// A RINGER_MODE_CHANGED broadcast that reaches normal mode while playing triggers the
		// fade-in in mBroadcastListener.
		registerReceiver(mBroadcastListener, new IntentFilter(intentfilter));

		mBufferingToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		// Reset to unknown, so the first start() takes the unmute path unless muteDevice ran
		// before it.
		mIsMuteDevice = -1;

		// Motion Engine
		mMotionManager = new MotionManager(mContext, new MotionManager.OnMotionListener() {
			// Motion events arrive only after TouchPlayer.start registers the listener. pause,
			// stop and onDestroy unregister it, so this callback fires only around active
			// playback.
			@Override
			public void onMotionListener(MREvent event) {
				Log.i(TAG, "motion : " + event);
				switch (event.getMotion()) {
				case 10:
					// pause on the server when audio plays through the device speaker
					if (mVideoAudioUtil != null && !mVideoAudioUtil.isWiredConnected() && !mVideoAudioUtil.isAudioPathBT() && SUtils.getInstance().isServer()) {
						if (MoviePlaybackService.this.isPlaying())
							MoviePlaybackService.this.pause();
						// Cleared so that a later audio focus gain does not resume playback that
						// this motion paused.
						mPausedByTransientLossOfFocus = false;
					}

					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Cancels any pending idle stop and marks the service in use. Every client receives the same
	 * mBinder instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
		return mBinder;
	}

	/**
	 * A rebind also cancels the idle stop. onUnbind returns true when playback or PLAY_ENDED kept
	 * the service alive, which makes rebinding go through this method.
	 */
	@Override
	public void onRebind(Intent intent) {
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
	}

	/**
	 * Restarts the idle countdown on every start request. START_STICKY asks the system to recreate
	 * the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
		return START_STICKY;
	}

	/**
	 * When nothing is playing and no PLAY_ENDED message is queued, the service leaves the
	 * foreground and stops at once, returning the default result. Otherwise it returns true and
	 * stays alive; a pending PLAY_ENDED also re-arms the idle countdown.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		mServiceInUse = false;
		if (!isPlaying()) {
			// delay stopSelf while a play-ended notification is still pending
			boolean exitPlayerState = false;
			// A queued PLAY_ENDED still has to deliver PLAYBACK_COMPLETE, so stopping is deferred
			// by IDLE_DELAY instead.
			if (mVideoPlayerHandler.hasMessages(PLAY_ENDED)) {
				Message msg = mDelayedStopHandler.obtainMessage();
				mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
				exitPlayerState = true;
			}

			if (!exitPlayerState) {
				stopForeground(true);
				stopSelf();
				return super.onUnbind(intent);
			}
		}
		return true;
	}

	/*
	 * we destroy the service.
	 */
	@Override
	public void onDestroy() {
		// Teardown order: wake locks, the receiver and phone listener, then both handlers'
		// messages, motion, SoundAlive and the player, and finally audio focus and the DRM client.
		LogS.d(TAG, "onDestroy() : " + "start!");
		setWakeMode(false);
		unregisterReceiver(mBroadcastListener);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Clearing both queues stops retry, fade-in and idle-stop messages from running against a
		// service that is going away.
		mVideoPlayerHandler.removeCallbacksAndMessages(null);
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		if (mMotionManager != null)
			mMotionManager.unregisterMotionListener();
		// Passing null works because the disable branch of setEnableSoundAlive never reads the
		// player; it only releases the effect.
		mPlayer.setEnableSoundAlive(null, false);
		mPlayer.reset();
		abandonAudioFocus();

		if (mDrmClient != null) {
			mDrmClient.release();
			mDrmClient = null;
		}
		super.onDestroy();
	}

	/**
	 * true acquires the bright lock if it is not held. false releases whichever of the bright and
	 * dim locks is currently held.
	 */
	public void setWakeMode(boolean mode) {
		if (mode) {
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire();
			}
		} else {
			if (mDimWakeLock.isHeld())
				mDimWakeLock.release();
			if (mWakeLock.isHeld())
				mWakeLock.release();
		}
	}

	/**
	 * Hands the code to mServiceUtil's notification listener with null data. Without mServiceUtil,
	 * the event is silently dropped.
	 */
	private void notifyChange(int what) {
		if (mServiceUtil != null) {
			mServiceUtil.mOnSvcNoticationListener.onSvcNotification(what, null);
		}
	}

	/*
	 * Check whether the file is DRM file
	 */
	public boolean checkDRMFile(String uri) {
		// Returns true unless uri is non-null and VideoDRMUtil recognises the path as DRM, that
		// is, isDrmFile does not return -1. The argument is only tested for null; the path checked
		// is the current playing path from mServiceUtil. A DRM match also sends
		// PLAYBACK_UNKNOWN_ERROR.
		String path = null;
		boolean result = true;

		if (uri != null) {
			path = mServiceUtil.getCurPlayingPath();
			if (mDrmUtil == null) {
				Log.d(TAG, "checkDRMFile => mDrmUtil is null");
			} else {
				mDrmUtil.reset();
				if (mDrmUtil.isDrmFile(path) != -1) {
					Log.e(TAG, "checkDRMFile(). This is DRM file. " + "return false");
					notifyChange(PLAYBACK_UNKNOWN_ERROR);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Opens a source for asynchronous preparation. A true result only means preparation began;
	 * isInitialized stays false until onPrepared runs. An IOException is logged and yields false.
	 */
	public boolean openPath(String videoUri) {
		Log.d(TAG, "openPath");
		boolean result = false;

		// On a multivision client, any URI that differs from SUtils' content URL is replaced by
		// that URL, so a client opens what SUtils holds.
		if (videoUri != null && SUtils.getInstance().isClient() && !videoUri.equals(SUtils.getInstance().getContentURL())) {
			Log.d(TAG, "openPath. This is client. ShareVideo URL is changed");
			videoUri = SUtils.getInstance().getContentURL();
		}

		// Opening clears any pending command so an old retry loop cannot act on the new source.
		if (videoUri != null) {
			mCMDAction = CMD_NOACTION;
			mCMDCheckCnt = 0;
			try {
				mPlayer.setDataSourcePrepare(Uri.parse(videoUri));
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "IOException occured  1 :" + e.toString());
			}
		}

		return result;
	}

	/**
	 * Before preparation this returns 0 and also overwrites the stored percentage, even if
	 * buffering callbacks already arrived.
	 */
	public int getBufferPercentage() {
		if (!mPlayer.isInitialized())
			mBufferPercentage = 0;
		return mBufferPercentage;
	}

	/**
	 * Width and height read 0 until prepared, using the same overwrite pattern as
	 * getBufferPercentage.
	 */
	public int getVideoWidth() {
		if (!this.isInitialized())
			mVideoWidth = 0;
		return mVideoWidth;
	}

	public int getVideoHeight() {
		if (!this.isInitialized())
			mVideoHeight = 0;
		return mVideoHeight;
	}

	/**
	 * Returns -1 while unprepared. Otherwise TouchPlayer.duration also recomputes the play type
	 * and pause capability as a side effect.
	 */
	public long duration() {
		return this.isInitialized() ? mPlayer.duration() : -1;
	}

	public long position() {
		return this.isInitialized() ? mPlayer.position() : -1;
	}

	/**
	 * seek and realSeek report the requested position, not the position reached, or -1 while
	 * unprepared.
	 */
	public long seek(long pos) {
		return this.isInitialized() ? mPlayer.seek(pos) : -1;
	}

	/**
	 * seekMode is REAL_SEEK or IFRAME_SEEK. TouchPlayer acts on it only on a share-video server.
	 */
	public long realSeek(int pos, int seekMode) {
		long nRet = -1;
		if (this.isInitialized()) {
			Log.d(TAG, "realSeek pos : " + pos + " seekMode : " + seekMode);
			nRet = mPlayer.realSeek(pos, seekMode);
		}
		return nRet;
	}

	/**
	 * Forwarded only to a prepared player. The five longs go unchanged, in this order, into the
	 * invoke Parcel.
	 */
	public void sendMasterClock(long currentTime, long clockdelta, long videoTime, long currentSecMediaClock, long currentAudioTimestamp) {
		if (this.isInitialized()) {
			mPlayer.sendMasterClock(currentTime, clockdelta, videoTime, currentSecMediaClock, currentAudioTimestamp);
		}
	}

	public void setAudioChannel(int audioChannel) {
		if (this.isInitialized()) {
			Log.d(TAG, "setAudioChannel()" + "audioChannel is " + audioChannel);
			mPlayer.setAudioChannel(audioChannel);
		}
	}

	// Managing Server Timestamp
	public long[] getServerTimestampInfo() {
		// null while unprepared. Otherwise it holds the three longs read in order from the invoke
		// reply, or null if that call threw.
		return this.isInitialized() ? mPlayer.getServerTimestampInfo() : null;
	}

	/**
	 * Guarded by the prepared flag, so a rebuilt but unprepared MediaPlayer reads as not playing.
	 */
	public boolean isPlaying() {
		return mPlayer.isInitialized() ? mPlayer.isPlaying() : false;
	}

	/**
	 * -1 while unprepared or when the FPS parameter cannot be read.
	 */
	public int getFPS() {
		int nFps = -1;

		if (this.isInitialized()) {
			nFps = mPlayer.getFPS();
		}

		return nFps;
	}

	/**
	 * false while unprepared, and otherwise false unless TouchPlayer's feature, role and parameter
	 * checks all pass.
	 */
	public boolean isSecVideo() {
		return this.isInitialized() ? mPlayer.isSecVideo() : false;
	}

	public boolean isInitialized() {
		return mPlayer.isInitialized();
	}

	/*
	 * Check whether there is a ringing call
	 */
	private boolean checkIsRinging(Context context) {
		// True only for CALL_STATE_RINGING; an off-hook call counts as not ringing.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		LogS.d(TAG, "checkIsRinging() : " + "state : " + tm.getCallState());
		if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			return true;
		} else
			return false;
	}

	/**
	 * The static flag is set before asking and cleared again if the request is not granted. When
	 * focus is already recorded as held, this returns true without asking again. Because the flag
	 * is static, all instances of this service share it.
	 */
	private boolean requestAudioFocus() {
		if (mVideoAudioUtil != null && !mHasAudioFocus) {
			// Set early so a focus callback arriving during the request already sees focus as
			// held.
			mHasAudioFocus = true;
			int ret = mVideoAudioUtil.gainAudioFocus(mAudioFocusListener);
			if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				return true;
			} else {
				mHasAudioFocus = false;
			}
		}
		return mHasAudioFocus;
	}

	/**
	 * Only abandons focus when the flag says it is held, so repeated calls are harmless.
	 */
	private void abandonAudioFocus() {
		if (mVideoAudioUtil != null && mHasAudioFocus) {
			mHasAudioFocus = false;
			mVideoAudioUtil.abandonAudioFocus(mAudioFocusListener);
		}
	}

	/*
	 * starts/resumes playback if the media is current paused
	 */
	public void play() {
		// play() starts only a prepared player. Before preparation it returns quietly, and
		// onPrepared calls it again once the player is ready.
		LogS.d(TAG, "play() : " + "start! mPlayer.isInitialized() : " + mPlayer.isInitialized());

		// Without a live surface there is nothing to render on, so the player is torn down to a
		// fresh, unprepared instance and play returns.
		if (mApp != null && mApp.mVideoSurfaceView != null) {
			if (!mApp.mVideoSurfaceView.getSurfaceExists()) {
				mPlayer.resetPlayer();
				return;
			}
		}

		// During a call, playback is refused and a toast is shown, unless the G_PLAYING_VZW
		// feature is on.
		if (VUtils.getInstance().checkIsCalling(this) && !Feature.G_PLAYING_VZW) {
			Log.e(TAG, "play() - call connect. Do not play video.");
			showToast(0);
			return;
		}

		if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
			Log.i(TAG, "MV_SERVER play() mPlayer.isInitialized is " + mPlayer.isInitialized());
		}

		// Marks the clip as played in VideoDB before starting, provided mApp has a service util.
		if (mPlayer.isInitialized()) {

			if (mApp != null && mApp.mServiceUtil != null) {
				mVideoDB.updatePlayedState(mServiceUtil.getVideoUri());
			}

			// A refused focus request blocks playback, unless G_PLAYING_VZW is on; in that case
			// playback starts without focus.
			if (!requestAudioFocus() && !Feature.G_PLAYING_VZW) {
				Log.i(TAG, "play() - requestAudioFocus failed. do not play this time.");
				return;
			} else {
				mPlayer.start();
				notifyChange(PLAYBACK_UPDATE);
				// GATE-M
				if (GateConfig.isGateEnabled()) {
					String gatePath = mVideoDB.getFilePath(mServiceUtil.getVideoUri());
					Log.i("GATE", "<GATE-M> VIDEO_PLAYING: " + gatePath + " </GATE-M>");
				}
				// GATE-M
			}

		}
	}

	/**
	 * Needs the static mContext. Without it, the toast is skipped silently.
	 */
	private void showToast(int msgId) {
		if (mContext != null) {
			VUtils.getInstance().showToast(mContext, msgId);
		}
	}

	/**
	 * Stops and releases the MediaPlayer if it is prepared, and drops audio focus unless
	 * mKeepAudioFocus is set. It clears the transient-pause flag so a later focus gain will not
	 * resume playback. It arms the idle stop when asked and discards track info.
	 */
	private void stop(boolean removeStatusIcon) {
		LogS.d(TAG, "stop() : " + "start!");
		if (mPlayer.isInitialized()) {
			mPlayer.stop();
			notifyChange(PLAYBACK_UPDATE);
		}
		// setKeepAudioFocus(true) lets a caller stop one clip and open the next without giving up
		// focus in between.
		if (!mKeepAudioFocus) {
			abandonAudioFocus();
		}

		mPausedByTransientLossOfFocus = false;
		if (removeStatusIcon) {
			gotoIdleState();
		}

		if (mTrackInfoUtil != null) {
			mTrackInfoUtil.clearTracks();
			mTrackInfoUtil = null;
		}
	}

	/**
	 * Only affects stop(boolean); pause and the focus listener ignore this flag.
	 */
	public void setKeepAudioFocus(boolean keepAudioFocus) {
		LogS.d(TAG, "setKeepAudioFocus : " + keepAudioFocus);
		mKeepAudioFocus = keepAudioFocus;
	}

	public void stop() {
		stop(true);
	}

	/**
	 * Pauses a prepared player and reports PLAYBACK_UPDATE, then abandons focus and arms the idle
	 * stop.
	 */
	public void pause() {
		if (mPlayer.isInitialized()) {
			// On a client playing live content the player is left running, yet focus is still
			// abandoned and the idle timer is still armed.
			if (!mPlayer.isLiveStreaming()) {
				mPlayer.pause();
				notifyChange(PLAYBACK_UPDATE);
			}
		}
		abandonAudioFocus();
		gotoIdleState();
	}

	/**
	 * Used on transient focus loss. It pauses when mServiceUtil says pausing is allowed, and
	 * otherwise stops and releases the player, for example for live streams. It does not call
	 * abandonAudioFocus; the focus listener clears mHasAudioFocus itself.
	 */
	public void pauseOrStopByAlertSound() {
		if (mPlayer.isInitialized()) {
			if ((mServiceUtil != null) && (mServiceUtil.isPauseEnable() == true)) {
				mPlayer.pause();
			} else { // In case of Lock screen video, live streaming
				mPlayer.stop();
			}
			notifyChange(PLAYBACK_UPDATE);
		}
		LogS.d(TAG, "pauseOrStopByAlertSound() E. mPlayer : " + mPlayer);
		gotoIdleState();
	}

	/*
	 * Releases resources associated with the service.
	 */
	public void reset() {
		// Releases the player without touching audio focus, wake locks or the idle timer.
		mPlayer.reset();
	}

	/**
	 * Replaces any pending idle check with a single one IDLE_DELAY from now. mDelayedStopHandler
	 * then decides whether to stop the service.
	 */
	private void gotoIdleState() {
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
	}

	/*
	 * Set Voulme.
	 */
	public void setVolume(float vol) {
		// Volume, mute and unmute below act only on a prepared player.
		if (mPlayer.isInitialized()) {
			mPlayer.setVolume(vol);
		}
	}

	/*
	 * mute device.
	 */
	public void muteDevice() {
		if (mPlayer.isInitialized()) {
			mPlayer.muteDevice();
		}
	}

	/*
	 * unMute device.
	 */
	public void unMuteDevice() {
		if (mPlayer.isInitialized()) {
			mPlayer.unMuteDevice();
		}
	}

	/**
	 * Passed through without the prepared check. TouchPlayer.setVideoCrop validates the edges
	 * itself.
	 */
	public void setVideoCrop(int l, int t, int r, int b) {
		mPlayer.setVideoCrop(l, t, r, b);
	}

	/**
	 * The subtitle calls below go straight to TouchPlayer without the prepared check. The
	 * TouchPlayer methods check player and prepared state where they need to.
	 */
	public void addOutbandSubTitle(String filepath, boolean isOutbandType) {
		mPlayer.addOutbandSubTitle(filepath, isOutbandType);
	}

	/**
	 * initSubtitle only records the file and type; the track is added at the next onPrepared or
	 * start.
	 */
	public void initSubtitle(String filepath, boolean isOutbandType) {
		mPlayer.initSubtitle(filepath, isOutbandType);
	}

	public void setInbandSubtitle() {
		mPlayer.setInbandSubtitle();
	}

	public void initSelectSubtitleTrack() {
		mPlayer.initSelectSubtitleTrack();
	}

	public void resetSubtitle() {
		mPlayer.resetSubtitle();
	}

	public void setSubtitleSyncTime(int synctime) {
		mPlayer.setSubtitleSyncTime(synctime);
	}

	public void setSubtitleLanguage(int index) {
		LogS.d(TAG, "mPlayer.setSubtitleLanguage : " + index);
		mPlayer.setSubtitleLanguage(index);
	}

	/**
	 * Reopens the path chosen by mServiceUtil. Like openPath, it only starts preparation. A null
	 * util or path is logged and ignored, but pending commands are still cleared.
	 */
	public void startPlay() {
		mCMDAction = CMD_NOACTION;
		mCMDCheckCnt = 0;

		try {
			if (mServiceUtil != null && mServiceUtil.getProperPathToOpen() != null) {
				mPlayer.setDataSourcePrepare(Uri.parse(mServiceUtil.getProperPathToOpen()));
			} else
				LogS.d(TAG, "mPlayer.startPlay() : " + "mServiceUtil or mServiceUtil.getProperPathToOpen() is null");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "IOException occured  1 :" + e.toString());
		}
	}

	/**
	 * Clears and drops the shared TrackInfoUtil. The next subtitle setup rebuilds it from the
	 * player's track list.
	 */
	public void resetTrackInfo() {
		if (mTrackInfoUtil != null) {
			mTrackInfoUtil.clearTracks();
			mTrackInfoUtil = null;
		}
	}

	/**
	 * May return null when there is no player or the reflective frame call yields nothing.
	 */
	public Bitmap getCurrentFrame() {
		return (mPlayer != null) ? mPlayer.getCurrentFrame() : null;
	}

	/*
	 * Wraps the MediaPlayer used for playback.
	 */
	private class TouchPlayer {
		/**
		 * Replaced by a fresh instance for every open and in resetPlayer. stop and reset set it to
		 * null, so every method null-checks it.
		 */
		private MediaPlayer mMediaPlayer = new MediaPlayer();
		private Handler mHandler;
		private boolean mIsInitialized = false;
		/**
		 * Cached duration in ms. 0 means not yet read, so duration() keeps asking the player until
		 * it gets a nonzero value; each open resets it to 0.
		 */
		private long mDuration = 0;
		private boolean mIsOutbandSubtitle = false;
		private String mSubtitleFile = null;
		private String mSubtitleText = "";
		/**
		 * Latest text for each timed-text index in multi-subtitle mode, sized MAX_MULTI_SUBTITLE
		 * (50) and created lazily.
		 */
		private String[] mSubtitleTempText = null;
		public static final int MAX_MULTI_SUBTITLE = 50;

		public TouchPlayer() {
		}

		public void setDataSourcePrepare(Uri uri) throws IOException {
			if (uri == null) {
				return;
			}
			Log.d(TAG, "TouchPlayer :: setDataSourcePrepare()" + " : start.");
			if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
				// On a share-video server, SUtils prepares its own data source before the local
				// player opens.
				SUtils.getInstance().setDataSource();
			}

			// PLAYBACK_SUBTITLE goes out before the new player exists, so listeners see it ahead
			// of any track information.
			notifyChange(PLAYBACK_SUBTITLE);

			if (mServiceUtil != null) {
				mServiceUtil.resetMediaPlayerOnInfoSetting();
			}

			// Cleared up front so every service guard treats the player as unready until
			// onPrepared.
			mIsInitialized = false;

			// if uri is for streaming, use async mode
			if (URLUtil.isNetworkUrl(uri.toString()) || "file".equals(uri.getScheme())) {
				setDataSourceAsync(uri);
			} else {
				setDataSource(uri);
			}
		}

		/*
		 * Enables SoundAlive on the player and applies the default preset.
		 */
		public void setSoundAliveMode() {
			// Enables SoundAlive on the current player's session and applies preset 0 if the
			// effect reports itself enabled.
			LogS.d(TAG, "TouchPlayer :: setSoundAliveMode E");
			try {
				// Failures from the effect, including NoSuchMethodError, are printed and ignored,
				// so playback goes on without the effect.
				int mode = 0;
				setEnableSoundAlive(mMediaPlayer, true); // set Enable SoundAlive
				if (mSA != null) {
					if (mSA.getEnabled())
						mSA.usePreset((short) mode);
				}
			} catch (IllegalArgumentException e0) {
				e0.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodError e0) {
				e0.printStackTrace();
			} catch (RuntimeException e0) {
				e0.printStackTrace();
			}
		}

		private Parcel newRequest(MediaPlayer mediaPlayer, Object[] args) {
			Method method = MethodReflector.getMethod("android.media.MediaPlayer", "newRequest");
			if (method == null)
				return null;
			return (Parcel) MethodReflector.invoke(mMediaPlayer, method, args);
		}

		/**
		 * Calls MediaPlayer's hidden setParameter(int, int) by reflection. It returns true only
		 * when the invoked method returns Boolean.TRUE; any other result reads as false.
		 */
		private boolean setParameter(int key, int value) {
			Method method = MethodReflector.getMethod(MediaPlayer.class, "setParameter", int.class, int.class);
			return Boolean.TRUE.equals(MethodReflector.invoke(mMediaPlayer, method, key, value));
		}

		/**
		 * Reflective getIntParameter. A null result maps to -1, which getFPS passes on unchanged.
		 */
		private int getIntParameter(int key) {
			Method method = MethodReflector.getMethod(MediaPlayer.class, "getIntParameter", int.class);
			Object value = MethodReflector.invoke(mMediaPlayer, method, key);
			return (value != null) ? ((Integer) value).intValue() : -1;
		}

		/*
		 * SoundAlive Enable function
		 * 
		 * @param mode true to enable, false to disable and release
		 * 
		 * @return void
		 */
		private void setEnableSoundAlive(MediaPlayer mp, boolean mode) {
			// Enabling creates the effect only when none exists. A later enable after a new player
			// reuses the existing effect, still tied to the audio session it was created with,
			// unless it was disabled first.
			LogS.d(TAG, "setEnableSoundAlive E" + ". mode : " + mode);
			if (mode) {
				if (mSA == null)
					mSA = new SoundAlive(0, mp.getAudioSessionId());

				mSA.setEnabled(mode);

			} else {
				if (mSA != null) {
					mSA.setEnabled(mode);
					mSA.release();
					mSA = null;
				}
			}
		}

		/**
		 * Stores the file and the external flag so start() and onPrepared can add the track again
		 * after the player is rebuilt, then tries to add it now.
		 */
		public void addOutbandSubTitle(String filepath, boolean isOutbandType) {
			LogS.d(TAG, "TouchPlayer :: addOutbandSubTitle()");
			mSubtitleFile = filepath;
			mIsOutbandSubtitle = isOutbandType;
			addOutbandSubTitle(mSubtitleFile);
		}

		/**
		 * Records the file and type without touching the player. The track is attached at the next
		 * onPrepared or start.
		 */
		public void initSubtitle(String filepath, boolean isOutbandType) {
			LogS.d(TAG, "TouchPlayer :: initSubtitle()");
			mSubtitleFile = filepath;
			mIsOutbandSubtitle = isOutbandType;

		}

		/**
		 * Forgets the external file, then on a prepared player deselects text tracks, removes the
		 * external source and drops track info. RuntimeExceptions from the player are logged and
		 * the reset still completes.
		 */
		public void resetSubtitle() {
			LogS.d(TAG, "TouchPlayer :: resetSubtitle()");
			mIsOutbandSubtitle = false;
			mSubtitleFile = null;
			if (mMediaPlayer != null && mIsInitialized) {
				try {
					deselectSubtitleTrack();
					MethodReflector.invoke(mMediaPlayer, MethodReflector.getMethod("android.media.MediaPlayer", "removeOutbandTimedTextSource"));
				} catch (RuntimeException e) {
					Log.d(TAG, "TouchPlayer :: resetSubtitle() - RuntimeException");
				}
				resetTrackInfo();
			} else {
				Log.d(TAG, "TouchPlayer :: resetSubtitle() - mMediaplayer is null");
			}
		}

		/**
		 * Removes any external text source and rebuilds track info from the player. If the media
		 * carries timed-text tracks, it selects them, switches SubtitleUtil to inband mode,
		 * forgets the external file and starts the subtitle display.
		 */
		public void setInbandSubtitle() {
			LogS.d(TAG, "TouchPlayer :: setInbandSubtitle()");
			TrackInfoUtil.Tracks track = null;

			if (mMediaPlayer == null) {
				Log.d(TAG, "TouchPlayer :: setInbandSubtitle() - mMediaplayer is null");
			} else {
				try {
					MethodReflector.invoke(mMediaPlayer, MethodReflector.getMethod("android.media.MediaPlayer", "removeOutbandTimedTextSource"));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				resetTrackInfo();

				// Rebuilt after removing the external source, so TrackInfoUtil's indices match the
				// player's current track list.
				mTrackInfoUtil = new TrackInfoUtil(mMediaPlayer.getTrackInfo());
				mServiceUtil.setTrackInfoUtil(mTrackInfoUtil);
				if (mTrackInfoUtil != null) {
					track = mTrackInfoUtil.getTimedTracks();
				}

				if (track != null && track.size() > 0 && mApp != null && mApp.mSubtitleUtil != null) {
					LogS.d(TAG, "TouchPlayer :: setInbandSubtitle() track.size() = " + track.size());
					initSelectSubtitleTrack();
					mApp.mSubtitleUtil.initInbandSubtitle();
					mIsOutbandSubtitle = false;
					mSubtitleFile = null;
					mApp.mSubtitleUtil.startSubtitle();
				}
			}
		}

		/**
		 * Needs the external flag, a non-empty path and a prepared player; otherwise it does
		 * nothing or logs a warning. It removes any previous external source and counts the inband
		 * text tracks. It then adds the file as SubRip text, rebuilds TrackInfoUtil with the file
		 * name and selects tracks. Player exceptions are printed and the method returns.
		 */
		public void addOutbandSubTitle(String filepath) {
			if (mMediaPlayer == null)
				return;

			Log.v(TAG, "addOutbandSubTitle E: ");
			if (mIsOutbandSubtitle == true && filepath != null && !filepath.isEmpty()) {
				try {
					if (isInitialized()) {
						MethodReflector.invoke(mMediaPlayer, MethodReflector.getMethod("android.media.MediaPlayer", "removeOutbandTimedTextSource"));
						if (mTrackInfoUtil != null) {
							resetTrackInfo();
						}

						mTrackInfoUtil = new TrackInfoUtil(mMediaPlayer.getTrackInfo());
						TrackInfoUtil.Tracks inbandTrack = mTrackInfoUtil.getTimedTracks();
						if (inbandTrack != null && inbandTrack.size() > 0 && mApp != null && mApp.mSubtitleUtil != null) {
							Log.d(TAG, "TouchPlayer :: addOutbandSubTitle() track.size() = " + inbandTrack.size()
									+ ", getSubtitleLanguageIndex() = " + mApp.mSubtitleUtil.getSubtitleLanguageIndex());
							mApp.mSubtitleUtil.setInbandSubtitleType();
							// Moves the saved language index past the inband tracks. Example: with
							// two inband text tracks and a saved index of 0, the index becomes 2,
							// the slot after them.
							if (inbandTrack.size() > mApp.mSubtitleUtil.getSubtitleLanguageIndex()) {
								mApp.mSubtitleUtil.setSubtitleLanguageIndex(inbandTrack.size());
							}
						}

						// Rebuilt after addTimedTextSource because the added source appears as a
						// new entry in getTrackInfo.
						resetTrackInfo();
						mMediaPlayer.addTimedTextSource(filepath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
						mTrackInfoUtil = new TrackInfoUtil(mMediaPlayer.getTrackInfo(), mSubtitleFile);
						mServiceUtil.setTrackInfoUtil(mTrackInfoUtil);
						initSelectSubtitleTrack();
					} else {
						Log.w(TAG, "addOutbandSubTitle : MediaPlayer is NOT initialized!!");
					}
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e2) {
					e2.printStackTrace();
				} catch (IOException e3) {
					e3.printStackTrace();
				} catch (RuntimeException e4) {
					e4.printStackTrace();
				}
			}

		}

		/**
		 * If reading track info throws, mTrackInfoUtil keeps its previous value, possibly null,
		 * and that value is still handed to mServiceUtil. With text tracks present, it selects
		 * them and starts inband subtitles.
		 */
		public void initTrackInfoUtil() {
			LogS.d(TAG, "initTrackInfoUtil()");

			try {
				mTrackInfoUtil = new TrackInfoUtil(mMediaPlayer.getTrackInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}

			mServiceUtil.setTrackInfoUtil(mTrackInfoUtil);
			if (mTrackInfoUtil != null) {
				TrackInfoUtil.Tracks inbandTrack = mTrackInfoUtil.getTimedTracks();
				if (inbandTrack != null && inbandTrack.size() > 0) {
					initSelectSubtitleTrack();
					mApp.mSubtitleUtil.initInbandSubtitle();
					mApp.mSubtitleUtil.startSubtitle();
				}
			}
		}

		/**
		 * Deselects every timed-text track, then selects either each index in SubtitleUtil's multi
		 * selection or the single language index. Saved indices count timed-text tracks only, and
		 * track.Index maps them to the player's full track list. Example: selection 1 with Index
		 * {2, 4} selects player track 4.
		 */
		public void initSelectSubtitleTrack() {
			LogS.d(TAG, "initSelectSubtitleTrack()");
			if (mTrackInfoUtil != null && mApp != null && mApp.mSubtitleUtil != null) {
				int nIndex;
				TrackInfoUtil.Tracks track = mTrackInfoUtil.getTimedTracks();
				if (track != null && track.size() > 0) {
					deselectSubtitleTrack();
					if (mApp.mSubtitleUtil.getIsMultiSubtitle() && mApp.mSubtitleUtil.getSelectedSubtitleIndex() != null) {
						// multi subtitle
						LogS.d(TAG, "initSelectSubtitleTrack. subtitle language is multiple");
						// In multi mode every chosen language is selected on the player;
						// onTimedText then joins their text.
						for (int k = 0; k < mApp.mSubtitleUtil.getSelectedSubtitleIndex().length; k++) {
							nIndex = mApp.mSubtitleUtil.getSelectedSubtitleIndex()[k];
							int index = track.Index[nIndex];
							selectSubtitleTrack(index);
						}
						setTracksAndGetLangIndex(track);
					} else {
						// single subtitle
						nIndex = setTracksAndGetLangIndex(track);
						// Single mode selects one track, using the language index that
						// SubtitleUtil returns after receiving the track list.
						int index = track.Index[nIndex];
						selectSubtitleTrack(index);
					}
				} else {
					Log.e(TAG, "initSelectSubtitleTrack : " + "There is NO TIMED TEXT in track!!!");
				}
			}
		}

		/**
		 * Selects a track only when the index lies within the player's track array and names a
		 * timed-text track. Anything else, or a RuntimeException, is logged and the selection is
		 * left unchanged.
		 */
		public void selectSubtitleTrack(int index) {
			if (mMediaPlayer != null) {
				try {
					MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
					if ((index < trackInfo.length) && (index >= 0)
							&& (trackInfo[index].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)) {
						LogS.d(TAG, "selectSubtitleTrack : " + "mMediaPlayer.selectTrack : " + index);
						mMediaPlayer.selectTrack(index);
					} else {
						Log.e(TAG, "selectSubtitleTrack : " + "Subtitle NOT Selected! : " + index + " / "
								+ trackInfo.length);
					}
				} catch (RuntimeException e) {
					Log.w(TAG, "selectSubtitleTrack : " + "RuntimeException");
				}
			}
		}

		/**
		 * Deselects every timed-text track so a following selection starts clean.
		 */
		public void deselectSubtitleTrack() {
			if (mMediaPlayer != null) {
				try {
					MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();

					for (int i = 0; i < trackInfo.length; i++) {
						if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
							mMediaPlayer.deselectTrack(i);
							LogS.d(TAG, "deselectSubtitleTrack : " + "mMediaPlayer.selectTrack : " + i);
						}
					}
				} catch (RuntimeException e) {
					Log.w(TAG, "deselectSubtitleTrack : " + "RuntimeException");
				}
			}
		}

		public void setSubtitleLanguage(int index) {
			LogS.d(TAG, "setSubtitleLanguage() : " + index);
		}

		/**
		 * Hands the track list to SubtitleUtil and returns its language index, or 0 when
		 * SubtitleUtil is unavailable.
		 */
		public int setTracksAndGetLangIndex(TrackInfoUtil.Tracks track) {
			int nIndex = 0;
			if (mApp != null && mApp.mSubtitleUtil != null) {
				mApp.mSubtitleUtil.setTimedTextTrack(track);
				nIndex = mApp.mSubtitleUtil.getSubtitleLanguageIndex();
			} else {
				Log.e(TAG, "setSubtitleLanguage : mSubtitleUtil is NULL!!!" + (mApp == null));
			}
			return nIndex;
		}

		/**
		 * The setParameter result is only logged; a failed call leaves the previous delay in
		 * effect.
		 */
		public void setSubtitleSyncTime(int synctime) {
			LogS.d(TAG, "TouchPlayer :: setSubtitleSyncTime() - synctime : " + synctime);
			boolean result;

			if (mMediaPlayer != null) {
				// timed text delay time
				result = setParameter(31501, synctime);
				LogS.d(TAG, "TouchPlayer :: setSubtitleSyncTime setParameter : " + result);
			}
		}

		/**
		 * Marks the play type, then releases the previous player and track info and builds a new
		 * player with all listeners. The player is prepared asynchronously, and onPrepared
		 * finishes the open. Without a surface holder it resets instead of preparing. On
		 * IOException the player stays unprepared and PLAYBACK_UNKNOWN_ERROR is sent; on
		 * IllegalArgumentException it only stays unprepared.
		 */
		public void setDataSourceAsync(Uri uri) {
			Log.d(TAG, "TouchPlayer :: setDataSourceAsync()");
			// Only to distinguish streaming with local content,
			// doesn't mean that this is rtsp streaming

			if ("file".equals(uri.getScheme())) {
				// Play type is decided by scheme alone: file is local, anything else here is a
				// stream.
				mPlayType = LOCAL_PLAY;
			} else {
				mPlayType = STREAM_PLAY;
			}

			if (mMediaPlayer != null) {
				// The AIA context is cleared before the old player is reset and released, and set
				// again once the new player has a display.
				setAIAContext(false);
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				if (mTrackInfoUtil != null) {
					mTrackInfoUtil.clearTracks();
					mTrackInfoUtil = null;
				}
			}

			try {
				mDuration = 0;
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(mPreparedListener);
				mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
				mMediaPlayer.setOnCompletionListener(mCompletionListener);
				mMediaPlayer.setOnErrorListener(mErrorListener);
				mMediaPlayer.setOnInfoListener(mInfoListener);
				mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
				mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
				mMediaPlayer.setDataSource(MoviePlaybackService.this, uri);
				mBufferPercentage = 0;

				// mApp and its surface view must exist at this point. The holder is attached
				// before prepareAsync so decoded video has a target.
				SurfaceHolder sh = mApp.mVideoSurfaceView.getSurfaceHolder();
				if (sh != null) {
					mMediaPlayer.setDisplay(sh);
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setScreenOnWhilePlaying(true);
					setAIAContext(true);

					// multivision type: 1 for client, 0 for server
					if (SUtils.getInstance().isClient())
						setParameter(KEY_PARAMETER_MULTIVISION_TYPE, 1);
					else if (SUtils.getInstance().isServer())
						setParameter(KEY_PARAMETER_MULTIVISION_TYPE, 0);

					// Preparation is asynchronous; mIsInitialized stays false until onPrepared.
					mMediaPlayer.prepareAsync();

					// The bright wake lock is taken during preparation, before playback begins.
					setWakeMode(true);
				} else {
					resetPlayer();
				}
			} catch (IOException ex) {
				mIsInitialized = false;
				Log.e(TAG, "IOException occured  7 :" + ex.toString());
				notifyChange(PLAYBACK_UNKNOWN_ERROR);
				return;
			} catch (IllegalArgumentException ex) {
				mIsInitialized = false;
				Log.e(TAG, "IllegalArgumentException occured  8 : " + ex.toString());
				return;
			}
		}

		public void setDataSource(Uri uri) {
			String path = uri.toString();
			Log.d(TAG, "TouchPlayer :: setDataSource()");

			// Shows the loading state view; onPrepared or the rendering-start info hides it,
			// except on a client.
			if (!mApp.getMainVideoView().isStateViewVisible())
				mApp.getMainVideoView().showStateView();

			if (mMediaPlayer != null) {
				setAIAContext(false);
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				if (mTrackInfoUtil != null) {
					mTrackInfoUtil.clearTracks();
					mTrackInfoUtil = null;
				}
			}

			// if this url is http url with DTCP
			// we should send MimeType with URL to Player.
			String dtcp_path = null;
			if (path != null && path.startsWith("sshttp://") && mVideoDB != null && mServiceUtil != null) {
				String mimeType = mVideoDB.getMimeType(mServiceUtil.getVideoUri());
				if (mimeType != null && mimeType.startsWith("application/x-dtcp1")) {
					// The resulting source is the path, then "??", then the MIME type, parsed as a
					// Uri in the try block below.
					dtcp_path = path + "??" + mimeType;
				}
			}

			try {
				mDuration = 0;
				mPlayType = LOCAL_PLAY;
				mMediaPlayer = new MediaPlayer();

				mMediaPlayer.setOnPreparedListener(mPreparedListener);
				mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
				mMediaPlayer.setOnCompletionListener(mCompletionListener);
				mMediaPlayer.setOnErrorListener(mErrorListener);
				mMediaPlayer.setOnInfoListener(mInfoListener);
				mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
				mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
				mBufferPercentage = 0;

				if (path != null && path.startsWith("content://")) {
					mMediaPlayer.setDataSource(MoviePlaybackService.this, uri);
				} else if (dtcp_path != null) {
					mMediaPlayer.setDataSource(MoviePlaybackService.this, Uri.parse(dtcp_path));
				} else {
					// the server's vendor scheme sshttp:// names a plain http:// URL
					mMediaPlayer.setDataSource(path.startsWith("sshttp://") ? path.substring(2) : path);
				}
				// On X_SLSI_JA_CHIP the CPU and bus boosters are released here; onInfo acquires
				// them again on code 10970.
				if (Feature.X_SLSI_JA_CHIP) {
					VUtils.getInstance().releaseCpuBooster();
					VUtils.getInstance().releaseBusBooster();
				}
				SurfaceHolder sh = mApp.mVideoSurfaceView.getSurfaceHolder();
				if (sh != null) {
					mMediaPlayer.setDisplay(sh);
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setScreenOnWhilePlaying(true);
					setAIAContext(true);

					// multivision type: 1 for client, 0 for server
					if (SUtils.getInstance().isClient())
						setParameter(KEY_PARAMETER_MULTIVISION_TYPE, 1);
					else if (SUtils.getInstance().isServer())
						setParameter(KEY_PARAMETER_MULTIVISION_TYPE, 0);

					mMediaPlayer.prepareAsync();

					setWakeMode(true);
				} else {
					resetPlayer();
				}
			} catch (IOException ex) {
				mIsInitialized = false;
				Log.e(TAG, "IOException occured  9 :" + ex.toString());
				notifyChange(PLAYBACK_UNKNOWN_ERROR);
				return;
			} catch (IllegalArgumentException ex) {
				// An IllegalArgumentException on this path ends the app through mApp.exitApp,
				// unlike the async path, which only logs.
				mIsInitialized = false;
				Log.e(TAG, "IllegalArgumentException occured  10 : " + ex.toString());

				// finalize video player
				if (mApp != null)
					mApp.exitApp();
			} catch (IllegalStateException ex) {
				mIsInitialized = false;
				Log.e(TAG, "IllegalStateException occured  11 : " + ex.toString());
				return;
			} catch (SecurityException ex) {
				mIsInitialized = false;
				Log.e(TAG, "SecurityException occured  12 : " + ex.toString());
				return;
			}
		}

		public boolean isInitialized() {
			return mIsInitialized;
		}

		/**
		 * Requires a prepared player. It sets volume by mute state and re-selects subtitle tracks,
		 * using saved track info first, then an external file, otherwise inband discovery. It
		 * applies the sync time, starts playback and registers motion, then clears the transient
		 * flag and reports PLAYER_PLAY. A client tells the server; a share-video server starts
		 * sharing.
		 */
		public void start() {
			Log.d(TAG, "TouchPlayer :: start()" + " : start!");

			if (mMediaPlayer != null && mIsInitialized) {
				setMoviePlayerVolume();
				if (mApp.mSubtitleUtil.getIsMultiSubtitle()) {
					// multi-subtitle
					if (mSubtitleTempText == null) {
						mSubtitleTempText = new String[MAX_MULTI_SUBTITLE];
					}
					setParameter(31502, 3);
				}

				// Select specific subtitle track
				if (mTrackInfoUtil != null && mTrackInfoUtil.hasSavedTrackInfo()) {
					// Saved track info means selections survive a stop and restart of the same
					// clip.
					initSelectSubtitleTrack();
				} else if (mIsOutbandSubtitle) {
					// It need to add outband subtitle in resumePlayByState
					LogS.d(TAG, "TouchPlayer :: start. mIsOutbandSubtitle: " + mIsOutbandSubtitle);
					addOutbandSubTitle(mSubtitleFile);
				} else {
					// For set the Inband subtitle track index
					// Have done in MediaplayerPrepared: Just for safty
					LogS.d(TAG, "TouchPlayer :: start. mTrackInfoUtil is null");
					initTrackInfoUtil();
				}

				// The sync time is applied on every start because a rebuilt player does not keep
				// the earlier parameter.
				setSubtitleSyncTime(mApp.mSubtitleUtil.getSyncTime());

				mMediaPlayer.start();
				if (mMotionManager != null) {
					mMotionManager.registerMotionListener();
				}
				mPausedByTransientLossOfFocus = false;

				mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PLAY);

				if (SUtils.getInstance().isClient()) {
					Log.i(TAG, "start(), send to PLAYED status to multivision server");
					SUtils.getInstance().sendPlayerState(MVPlayer.PLAYED);
				}
				setWakeMode(true);

				if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
					Log.i(TAG, "MV_SERVER start()");
					SUtils.getInstance().shareVideoStart();
				}
			}
		}

		/**
		 * Unlike pause, this releases the MediaPlayer, so a source must be reopened before playing
		 * again. It also clears external subtitle state, SubtitleUtil's file path and the buffer
		 * percentage. A share-video server stops sharing first.
		 */
		public void stop() {
			Log.d(TAG, "TouchPlayer :: stop()");

			// Sharing stops even when there is no player to stop.
			if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
				Log.i(TAG, "MV_SERVER stop()");
				SUtils.getInstance().shareVideoStop();
			}

			if (mMotionManager != null) {
				mMotionManager.unregisterMotionListener();
			}

			if (mMediaPlayer != null) {
				setAIAContext(false);
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_STOP);

				if (SUtils.getInstance().isClient()) {
					Log.i(TAG, "stop(), send to STOPPED status to multivision server");
					SUtils.getInstance().sendPlayerState(MVPlayer.STOPPED);
				}
				mMediaPlayer = null;

				if (mTrackInfoUtil != null) {
					mTrackInfoUtil.clearTracks();
					mTrackInfoUtil = null;
				}

				setWakeMode(false);
			}
			// Cleared outside the null check, so a stop with no player still leaves the prepared
			// flag false.
			mIsInitialized = false;
			if (mServiceUtil != null) {
				mServiceUtil.resetMediaPlayerOnInfoSetting();
			}

			if (mApp != null && mApp.mSubtitleUtil != null) {
				mApp.mSubtitleUtil.stopSubtitle();
				mApp.mSubtitleUtil.setSubtitleFilePath(null);
			}
			mIsOutbandSubtitle = false;
			mSubtitleFile = null;

			mBufferPercentage = 0;
		}

		/**
		 * A share-video server pauses sharing first. The local player is paused only if prepared
		 * and actually playing, and only then are PLAYER_PAUSE and the client's PAUSED state
		 * reported. The wake lock is released in every case.
		 */
		public void pause() {
			Log.d(TAG, "TouchPlayer :: pause()");

			if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
				Log.i(TAG, "MV_SERVER pause()");
				SUtils.getInstance().shareVideoPause();
			}

			if (mMediaPlayer != null && mIsInitialized) {
				// With both wired and Bluetooth audio paths reported, the volume is zeroed before
				// pausing; start() restores it through setMoviePlayerVolume.
				if (mVideoAudioUtil != null && mVideoAudioUtil.isWiredConnected() && mVideoAudioUtil.isAudioPathBT()) {
					LogS.d(TAG, "TouchPlayer :: pause() isWiredHeadsetOn()");
					mCurrentVolume = 0;
					setVolume(mCurrentVolume);
				}
				if (mMotionManager != null) {
					mMotionManager.unregisterMotionListener();
				}
				if (mMediaPlayer.isPlaying()) {
					LogS.d(TAG, "TouchPlayer called mediaplayer.pause()");
					mMediaPlayer.pause();
					mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PAUSE);
					if (SUtils.getInstance().isClient()) {
						Log.i(TAG, "pause(), send to PAUSED status to multivision server");
						SUtils.getInstance().sendPlayerState(MVPlayer.PAUSED);
					}
				} else
					LogS.d(TAG, "TouchPlayer isPlaying() == false, " + "not called mediaplayer.pause()");
			}
			setWakeMode(false);
		}

		/**
		 * Releases the player and track info and clears the prepared flag. It does not create a
		 * replacement player, so later calls find mMediaPlayer null until the next open.
		 */
		public void reset() {
			Log.d(TAG, "TouchPlayer :: reset()");
			if (mMediaPlayer != null) {
				setAIAContext(false);
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				setWakeMode(false);
			}
			if (mTrackInfoUtil != null) {
				mTrackInfoUtil.clearTracks();
				mTrackInfoUtil = null;
			}

			if (mServiceUtil != null) {
				mServiceUtil.resetMediaPlayerOnInfoSetting();
			}
			mIsInitialized = false;
		}

		public boolean isPlaying() {
			return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
		}

		public void setHandler(Handler handler) {
			mHandler = handler;
		}

		/**
		 * Leaves a fresh, unprepared MediaPlayer with no listeners or source. It is used when the
		 * surface is gone, and a new open is needed to play. Errors while releasing the old player
		 * are printed and ignored.
		 */
		public void resetPlayer() {
			Log.d(TAG, "TouchPlayer::resetPlayer() - start.");
			mIsInitialized = false;
			setAIAContext(false);
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.reset();
					mMediaPlayer.release(); // for IllegalState Exception
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMediaPlayer = null;
				if (mTrackInfoUtil != null) {
					mTrackInfoUtil.clearTracks();
					mTrackInfoUtil = null;
				}
			}

			if (mServiceUtil != null) {
				mServiceUtil.resetMediaPlayerOnInfoSetting();
			}

			mDuration = 0;
			// Unlike reset, a new instance is kept so callers that only null-check do not fail.
			mMediaPlayer = new MediaPlayer();
		}

		/**
		 * Queries the player only while the cached value is 0, then derives the play type. A
		 * client with a positive duration becomes STREAM_PLAY, and any duration of 0 or less
		 * becomes LIVE_PLAY, which disables pause and refreshes the pause button. Example:
		 * getDuration returns -1 on a client, so LIVE_PLAY is set and service pause() skips the
		 * player.
		 */
		public long duration() {
			// A negative result is cached as well, because only 0 triggers a new query.
			if (mMediaPlayer != null && mDuration == 0) {
				mDuration = mMediaPlayer.getDuration();
			}

			// a client with a known duration plays a stream
			if (SUtils.getInstance().isClient() && (mDuration > 0))
				mPlayType = STREAM_PLAY;

			// if duration 0 or less than 0, this url is live streaming
			// contents, but client does not send the live streaming bit to
			// server
			if (mDuration <= 0)
				mPlayType = LIVE_PLAY;

			// Any other play type re-enables pause, so each call can switch the button back.
			if (mPlayType == LIVE_PLAY) // cannot pause for Live streaming
				mServiceUtil.setIsPauseEnable(false);
			else
				mServiceUtil.setIsPauseEnable(true);

			if (mApp != null && mApp.mBtnController != null) {
				mApp.mBtnController.updatePausePlayBtn();
			}

			return (mDuration);
		}

		public long position() {
			return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : -1;

		}

		/**
		 * A share-video server forwards the seek before seeking locally. The position is cast to
		 * int, and the requested value is returned whatever happens.
		 */
		public long seek(long whereto) {
			if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
				Log.i(TAG, "MV_SERVER seekTo() whereto : " + whereto);
				SUtils.getInstance().shareVideoSeekTo((int) whereto);
			}

			if (mMediaPlayer != null) {
				Log.d(TAG, "TouchPlayer :: seek()" + " : " + whereto);
				mMediaPlayer.seekTo((int) whereto);
			}
			return whereto;
		}

		/**
		 * Acts only on a share-video server whose player has a known positive duration. Elsewhere
		 * it returns the position without seeking.
		 */
		public long realSeek(int whereto, int seekMode) {
			if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
				if (mMediaPlayer != null && mDuration > 0) {
					Log.d(TAG, "TouchPlayer :: seek()" + " pos : " + whereto + " seekMode : " + seekMode);

					// A REAL_SEEK forwards the final position. The first IFRAME_SEEK of a scrub
					// pauses the shared session, and later ones in the same scrub only seek
					// locally.
					if (seekMode == REAL_SEEK) {
						SUtils.getInstance().shareVideoSeekTo(whereto);
						isIFrameSeekChecker = false;
					} else if (!isIFrameSeekChecker && seekMode == IFRAME_SEEK) {
						Log.d(TAG, "TouchPlayer :: shareVideoPause call");

						SUtils.getInstance().shareVideoPause();
						isIFrameSeekChecker = true;
					}

					// REAL_SEEK seeks to the closest frame. IFRAME_SEEK's value 0 is passed
					// unchanged as a sync-frame mode.
					mMediaPlayer.seekTo(whereto, (seekMode == REAL_SEEK) ? MediaPlayer.SEEK_CLOSEST : seekMode);
				}
			}
			return whereto;
		}

		/**
		 * Writes the interface token, SEND_MASTER_CLOCK and the five longs in this order, then
		 * passes the Parcel to MediaPlayer's invoke by reflection. The receiver reads fields by
		 * position, so the order must match. Any failure is printed and the call returns.
		 */
		public void sendMasterClock(long currentTime, long clockdelta, long videoTime, long currentSecMediaClock, long currentAudioTimestamp) {

			if (mMediaPlayer != null) {
				try {
					String sClassName = "android.media.MediaPlayer";
					Parcel request = null;
					Parcel reply = null;

					try {
						Class<?> mediaplayerClass = Class.forName(sClassName);
						Method invoke_method = mediaplayerClass.getMethod("invoke", Parcel.class, Parcel.class);

						if (invoke_method != null) {
							request = Parcel.obtain();
							reply = Parcel.obtain();

							request.writeInterfaceToken("android.media.IMediaPlayer");
							request.writeInt(SEND_MASTER_CLOCK);
							request.writeLong(currentTime);
							request.writeLong(clockdelta);
							request.writeLong(videoTime);
							request.writeLong(currentSecMediaClock);
							request.writeLong(currentAudioTimestamp);

							Object obj = invoke_method.invoke(mMediaPlayer, request, reply);
							Log.d(TAG, "Invoke Result : " + obj);

						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Both Parcels are recycled in finally, whether or not invoke succeeded.
						if (request != null) {
							request.recycle();
						}

						if (reply != null) {
							reply.recycle();
						}
					}

				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Same invoke pattern as sendMasterClock, with SET_AUDIO_CHANNEL followed by a single int.
		 */
		public void setAudioChannel(int audioChannel) {
			Log.d(TAG, "TouchPlayer_setAudioChannel(), audioChannel is" + audioChannel);

			if (mMediaPlayer != null) {
				try {
					String sClassName = "android.media.MediaPlayer";

					Log.d(TAG, "TouchPlayer :: setAudioChannel()");

					try {
						Class<?> mediaplayerClass = Class.forName(sClassName);
						Method invoke_method = mediaplayerClass.getMethod("invoke", Parcel.class, Parcel.class);

						if (invoke_method != null) {
							Parcel request = Parcel.obtain();
							Parcel reply = Parcel.obtain();

							request.writeInterfaceToken("android.media.IMediaPlayer");
							request.writeInt(SET_AUDIO_CHANNEL);

							Log.d(TAG, "setAudioChannel(adj)");
							request.writeInt(audioChannel);

							Object obj = invoke_method.invoke(mMediaPlayer, request, reply);
							Log.d(TAG, "Invoke Result : " + obj);

						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}

			}
		}

		// Managing Server Timestamp
		public long[] getServerTimestampInfo() {
			// Sends only the request id, then reads three longs from the reply in order. It
			// returns null without a player or when any step throws.
			long[] serverArrayTimestamp = null;
			if (mMediaPlayer != null) {
				try {
					String sClassName = "android.media.MediaPlayer";
					Class<?> mediaplayerClass = Class.forName(sClassName);
					Method invoke_method = mediaplayerClass.getMethod("invoke", Parcel.class, Parcel.class);
					if (invoke_method != null) {
						Parcel request = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						request.writeInterfaceToken("android.media.IMediaPlayer");
						request.writeInt(INVOKE_ID_GET_SERVER_TIMESTAMP_INFO);
						Object obj = invoke_method.invoke(mMediaPlayer, request, reply);
						Log.d(TAG, "Invoke Result : " + obj);
						serverArrayTimestamp = new long[] { reply.readLong(), reply.readLong(), reply.readLong() };
					}

				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return serverArrayTimestamp;
		}

		/*
		 * Set Voulme.
		 */
		public void setVolume(float vol) {
			// Applies the same gain to both channels: 0 silences, and 1.0 is full scale.
			if (mMediaPlayer != null) {
				LogS.d(TAG, "TouchPlayer :: setVolume() : " + vol);
				mMediaPlayer.setVolume(vol, vol);
			}
		}

		/*
		 * Set Player MoviePlayer's Volume.
		 */
		public void setMoviePlayerVolume() {
			// Mute device on MultiVision Mode.
			if (SUtils.getInstance().isMultiVisionMode() && isMuteDevice()) {
				// Only in multivision mode does a muted device stay muted across starts; otherwise
				// each start restores the volume.
				Log.i(TAG, "MultiVision Mode! this is mute device don't touch the volume");
				muteDevice();
			} else {
				unMuteDevice();
			}
		}

		/*
		 * Check whether the device is in mute condition or not.
		 */
		public boolean isMuteDevice() {
			// Reads the service-level flag, so the mute state survives player rebuilds.
			return mIsMuteDevice == 1;
		}

		/*
		 * mute device.
		 */
		public void muteDevice() {
			// Records the muted state so setMoviePlayerVolume keeps the device silent at each
			// start in multivision mode.
			setVolume(0f);
			mIsMuteDevice = 1;
		}

		/*
		 * unMute device.
		 */
		public void unMuteDevice() {
			// Restores the volume from VideoAudioUtil's current level, not from a saved value. The
			// flag becomes 0 even when that util is missing.
			if (mVideoAudioUtil != null) {
				setVolume(mVideoAudioUtil.getImplicitVideoVolume()); // device's audio level
			}
			mIsMuteDevice = 0;
		}

		/**
		 * True only on a client whose duration marked LIVE_PLAY; a server never treats its source
		 * as live here.
		 */
		private boolean isLiveStreaming() {
			return (SUtils.getInstance().isClient() && (mPlayType == LIVE_PLAY));
		}

		/**
		 * Sends the crop rectangle as four ints after CROP_REQUEST through invoke. Example: (0, 0,
		 * 1920, 1080) is sent, but (0, 0, 0, 1080) is dropped because right must be positive.
		 */
		public void setVideoCrop(int l, int t, int r, int b) {
			final String sClassName_setWindowCrop = "android.media.MediaPlayer";

			Log.d(TAG, "setWindowCrop l:" + l + " t:" + t + " r:" + r + " b:" + b);
			// Left and top may be 0, while right and bottom must be greater than 0.
			if (l < 0 || t < 0 || r <= 0 || b <= 0) {
				Log.e(TAG, "SetWindowCrop ----- IGNORING INVALID PARAM --------");
				return;
			}

			try {
				Class<?> mediaplayerClass = Class.forName(sClassName_setWindowCrop);
				Method invoke_method = mediaplayerClass.getMethod("invoke", Parcel.class, Parcel.class);

				if (invoke_method != null) {
					Parcel request = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					request.writeInterfaceToken("android.media.IMediaPlayer");

					request.writeInt(CROP_REQUEST);
					Log.e(TAG, "setWindowCrop(adj) l:" + l + " t:" + t + " r:" + r + " b:" + b);
					request.writeInt(l);
					request.writeInt(t);
					request.writeInt(r);
					request.writeInt(b);

					Object obj = invoke_method.invoke(mMediaPlayer, request, reply);
					Log.d(TAG, "Invoke Result : " + obj);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * -1 when there is no player or when the parameter read yields null.
		 */
		public int getFPS() {
			int nFps = -1;
			if (mMediaPlayer != null) {
				// video fps parameter
				nFps = getIntParameter(31505);
			}

			Log.d(TAG, "getFPS() - fps:" + nFps);
			return nFps;
		}

		/**
		 * Requires the V_HIGH_SPEED_PLAY feature, a player and the client role. It is then true
		 * only when the streaming type parameter reads 1.
		 */
		public boolean isSecVideo() {
			boolean result = false;
			if (Feature.V_HIGH_SPEED_PLAY && mMediaPlayer != null) {
				if (!SUtils.getInstance().isClient()) {
					Log.d(TAG, "isSECVideo() StreamingType - false");
					return result;
				}

				// streaming type parameter
				if (getIntParameter(31506) == 1) {
					result = true;
					Log.d(TAG, "isSECVideo() - true");
					return result;
				}
			}
			Log.d(TAG, "isSECVideo() - " + result);
			return result;
		}

		/**
		 * The frame comes from a reflective call and is cast to Bitmap; without a player it is
		 * null.
		 */
		public Bitmap getCurrentFrame() {
			return (mMediaPlayer != null) ? (Bitmap) MethodReflector.invoke(mMediaPlayer, MethodReflector.getMethod("android.media.MediaPlayer", "getCurrentFrame")) : null;
		}

		/**
		 * Failures are logged at verbose level and ignored, so callers can clear the context on a
		 * player in any state.
		 */
		private void setAIAContext(boolean set) {
			try {
				if (mMediaPlayer != null) {
					MethodReflector.invoke(mMediaPlayer, MethodReflector.getMethod(MediaPlayer.class, "setAIAContext", boolean.class), set);
				}
			} catch (IllegalStateException ise) {
				LogS.v(TAG, "setAIAContext: " + ise.toString());
			} catch (Exception ise) {
				LogS.v(TAG, "setAIAContext: " + ise.toString());
			}
		}

		/*
		 * Called when media is ready for playback.
		 */
		private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
			// Completes an open. It records the video size, and bails out to resetPlayer if the
			// surface vanished. It marks the player prepared, then sets up subtitles and
			// SoundAlive and seeks to the resume position. A client pauses there and reports
			// PREPARED; others play unless the user had paused. PLAYBACK_PREPARED is sent last.
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(TAG, "TouchPlayer :: OnPreparedListener()");
				// On a server the loading view hides at preparation. On a client it stays until
				// buffering ends.
				if(!SUtils.getInstance().isClient()) {
					if(mApp.getMainVideoView() != null && mApp.getMainVideoView().isStateViewVisible())
						mApp.getMainVideoView().hideStateView();
				}
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				LogS.d(TAG, "TouchPlayer :: OnPreparedListener()" + ". mVideoWidth : " + mVideoWidth
						+ " ," + "mVideoHeight : " + mVideoHeight + " ," + "mPosition : "
						+ mServiceUtil.getResumePosition() + " ," + "isPausedByUser : "
						+ VideoServiceUtil.isPausedByUser());

				if (mApp != null && mApp.mVideoSurfaceView != null) {
					SurfaceHolder sh = mApp.mVideoSurfaceView.getHolder();
					// A surface lost during preparation leaves the player unprepared and stops
					// here without PLAYBACK_PREPARED.
					if (sh == null || !mApp.mVideoSurfaceView.getSurfaceExists()) {
						resetPlayer();
						return;
					}
					mApp.mVideoSurfaceView.requestLayout();
				}
				mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PREPARED);
				// Set before the subtitle, seek and play steps because play() and the subtitle
				// helpers check isInitialized.
				mIsInitialized = true;

				// reset track info when completed playing and prepared again
				if (mTrackInfoUtil != null) {
					LogS.d(TAG, "TouchPlayer :: OnPreparedListener()" + ": mTrackInfoUtil is not null");
					resetTrackInfo();
				}

				if (mApp.mSubtitleUtil.getIsMultiSubtitle()) {
					Log.d(TAG, "mApp.mSubtitleUtil.getIsMultiSubtitle()");
					setParameter(31502, 3);
				}

				// An external file recorded before the open is attached now. Otherwise inband
				// tracks are discovered from the prepared player.
				if (mIsOutbandSubtitle) {
					LogS.d(TAG, "TouchPlayer :: OnPreparedListener()" + " : mIsOutbandSubtitle: "
							+ mIsOutbandSubtitle);
					addOutbandSubTitle(mSubtitleFile);
				} else {
					// For set the Inband subtitle track index
					initTrackInfoUtil();
				}

				setSoundAliveMode();

				// A resume position of 0 or more is honoured; a negative one starts from 0 with
				// the same play or pause choice.
				if (mServiceUtil.getResumePosition() >= 0) {
					seek(mServiceUtil.getResumePosition());
					if (!VideoServiceUtil.isPausedByUser()) {

						// A client waits paused, presumably until the server drives it; it never
						// auto-plays here.
						if (SUtils.getInstance().isClient()) {
							Log.d(TAG, "MultiVision_prepareListener_pause()_1");
							pause();
							mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PAUSE);
						} else {
							play();
							mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PLAY);
						}
					} else {
						mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PAUSE);

						setWakeMode(false);
					}
				} else {
					seek(0);
					if (SUtils.getInstance().isClient()) {
						Log.d(TAG, "MultiVision_prepareListener_pause()_2");
						pause();
						mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PAUSE);
					} else {
						play();
						mServiceUtil.setPlayerState(VideoServiceUtil.PLAYER_PLAY);
					}
				}

				// Sent after the seek and pause, so the server sees a positioned, paused client.
				if (SUtils.getInstance().isClient()) {
					Log.i(TAG, "PreparedListener state, send to READY status to multivision server");
					SUtils.getInstance().sendPlayerState(MVPlayer.PREPARED);
				}

				notifyChange(PLAYBACK_PREPARED);
			}
		};

		/**
		 * Returns false for every code, so other handling of the info code is not suppressed.
		 * Codes 10950 and 10951 flag the clip in mServiceUtil and reach the listener unchanged.
		 */
		private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.d(TAG, "TouchPlayer :: mInfoListener. info = " + what);

				switch (what) {
				// First rendered frame: hides the loading view on a server.
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
					if (!SUtils.getInstance().isClient()) {
						if (mApp.getMainVideoView() != null && mApp.getMainVideoView().isStateViewVisible())
							mApp.getMainVideoView().hideStateView();
					}
					break;
				}
				// Buffering start and end are reported to the multivision server only on a client,
				// which also shows and hides its state view.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
					if (SUtils.getInstance().isClient()) {
						Log.d(TAG, "MEDIA_INFO_BUFFERING_START send to BUFFERING status to multivision server");
						SUtils.getInstance().sendPlayerState(MVPlayer.BUFFERING);
						mApp.getMainVideoView().showStateView();
					}
					break;
				}
				case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
					if (SUtils.getInstance().isClient()) {
						Log.d(TAG, "MEDIA_INFO_BUFFERING_END send to READY status to multivision server");
						SUtils.getInstance().sendPlayerState(MVPlayer.READY);
						mApp.getMainVideoView().hideStateView();
					}
					break;
				}
				case 10950: { // video only clip
					if (mServiceUtil != null)
						mServiceUtil.setIsVideoOnlyClip(true);
					notifyChange(what);
					break;
				}
				case 10951: { // audio only clip
					if (mServiceUtil != null)
						mServiceUtil.setIsAudioOnlyClip(true);
					notifyChange(what);
					break;
				}
				case 10970: {
					if (Feature.X_SLSI_JA_CHIP) {
						VUtils.getInstance().acquireCpuBooster();
						VUtils.getInstance().acquireBusBooster();
					}
					break;
				}
				default:
					break;
				}
				return false;
			}
		};

		/**
		 * Pins the progress bar at its maximum and posts RELEASE_WAKELOCK instead of releasing
		 * directly. A client reports COMPLETE to the server, while others raise PLAYBACK_COMPLETE
		 * locally.
		 */
		private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d(TAG, "TouchPlayer :: onCompletionListener()");
				if (mApp != null && mApp.mBtnController != null) {
					mApp.mBtnController.setProgressMax();
				}
				mCompletedListenrCall = true;

				mHandler.sendEmptyMessage(RELEASE_WAKELOCK);

				if (SUtils.getInstance().isClient()) {
					Log.d(TAG, "MultiVision_onCompletionListener send MVPlayerClient status to server");
					SUtils.getInstance().sendPlayerState(MVPlayer.COMPLETE);
				} else {
					notifyChange(PLAYBACK_COMPLETE);
				}
			}
		};

		/**
		 * Marks the player unprepared and maps the error to a PLAYBACK_* code. Only
		 * MEDIA_ERROR_SERVER_DIED returns true, which keeps MediaPlayer from also calling
		 * onCompletion. That branch replaces the dead player with a bare one that has no
		 * listeners.
		 */
		private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean isHandled = false;
				Log.e(TAG, "TouchPlayer :: mErrorListener = " + what + "<<<<<<<<<<<<");

				// Cleared first, so every later service call sees the player as unready.
				mIsInitialized = false;
				switch (what) {

				case -4: // not supported
					LogS.e(TAG, ">>>>>>>>MEDIA_ERROR_NOTSUPPORT<<<<<<<<<<<<");
					notifyChange(PLAYBACK_NOTSUPPORT_ERROR);
					break;

				case -10: // corrupt content
					LogS.e(TAG, ">>>>>>>>MEDIA_ERROR_CURRUPT<<<<<<<<<<<<");
					notifyChange(PLAYBACK_CURRUPT_ERROR);
					break;

				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					LogS.e(TAG, ">>>>>>>>"
							+ "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK" + "<<<<<<<<<<<<");
					notifyChange(PLAYBACK_INVALID_ERROR);
					break;

				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					LogS.e(TAG, ">>>>>>>>MEDIA_ERROR_SERVER_DIED<<<<<<<<<<<<");
					isHandled = true; // to do not make error state dialog when
										// die media server.
					setAIAContext(false);
					mMediaPlayer.reset();
					mMediaPlayer.release();
					// The replacement has no source or listeners; a new open is needed before
					// playback.
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setWakeMode(MoviePlaybackService.this, PowerManager.PARTIAL_WAKE_LOCK);
					notifyChange(PLAYBACK_UNKNOWN_ERROR);
					break;

				default:
					LogS.e(TAG, ">>>>>>>>PLAYBACK_UNKNOWNERROR<<<<<<<<<<<<");
					notifyChange(PLAYBACK_UNKNOWN_ERROR);
					break;
				}
				return isHandled;
			}
		};

		/**
		 * Stores the percentage. On a client, 0% starts mServiceUtil's buffering handling and 100%
		 * stops its checker. If no video width has arrived by then, a check 500 ms later sends
		 * PLAYBACK_BUFFERING_END.
		 */
		private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferPercentage = percent;
				LogS.i(TAG, "TouchPlayer :: mBufferingUpdateListener" + " - total download : " + percent);

				if (SUtils.getInstance().isClient()) {
					if (percent == 0) {
						mServiceUtil.bufferstate();
					} else if (percent == 100) {
						mServiceUtil.stopBufferingChecker();

						// Earlier pending checks are removed first, so repeated 100% updates leave
						// a single delayed check.
						if (mVideoWidth <= 0 && mVideoPlayerHandler != null) {
							// If there is no video data after finish buffering, finish the player
							mVideoPlayerHandler.removeMessages(HANDLER_PLAYBACK_BUFFERING_END);
							mVideoPlayerHandler
									.sendEmptyMessageDelayed(HANDLER_PLAYBACK_BUFFERING_END, 500);
						}
					}
				}

			}
		};

		/**
		 * Records the new size and relayouts the surface, or resets the player if the surface is
		 * gone. A source marked not pausable that now reports a positive duration gets pause back
		 * and returns to LOCAL_PLAY.
		 */
		private final MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				LogS.d(TAG, "TouchPlayer :: mVideoSizeChangedListener() E - video real size : " + width + " x " + height);
				mVideoWidth = width;
				mVideoHeight = height;

				if (mApp != null && mApp.mVideoSurfaceView != null) {
					SurfaceHolder sh = mApp.mVideoSurfaceView.getHolder();
					if (sh == null || !mApp.mVideoSurfaceView.getSurfaceExists()) {
						resetPlayer();
						return;
					}
					mApp.mVideoSurfaceView.requestLayout();

					// duration() itself may already re-enable pause, so this branch mostly covers
					// the case where it had not run yet.
					if (mServiceUtil != null && !mServiceUtil.isPauseEnable() && duration() > 0) {
						mServiceUtil.setIsPauseEnable(true);
						mPlayType = LOCAL_PLAY;
						notifyChange(PLAYBACK_UPDATE);
					}
				}
			}
		};

		/**
		 * Routes timed text to SubtitleUtil. A null TimedText clears the display. Text is ignored
		 * when no external file is active and SubtitleUtil's type is not 0.
		 */
		private final MediaPlayer.OnTimedTextListener mOnTimedTextListener = new MediaPlayer.OnTimedTextListener() {
			@Override
			public void onTimedText(MediaPlayer mp, TimedText text) {
				LogS.d(TAG, "TouchPlayer :: onTimedText()");
				int textIndex;
				int textStartTimeMS;
				String textString;

				if (mApp != null && mApp.mSubtitleUtil != null) {
					if (!mIsOutbandSubtitle && mApp.mSubtitleUtil.getSubtitleType() != 0) {
						LogS.d(TAG, "onTimedText() :: mIsOutbandSubtitle is false and not inband type");
					} else if (text != null) {
						try {
							// timed text index and start time keys (TimedText.getObject is private;
							// both stay 0 where it can't be reached)
							Object index = null;
							Object startTime = null;
							try {
								Method getObject = TimedText.class.getDeclaredMethod("getObject", int.class);
								getObject.setAccessible(true);
								index = MethodReflector.invoke(text, getObject, 3017);
								startTime = MethodReflector.invoke(text, getObject, 7);
							} catch (NoSuchMethodException e) {
								Log.e(TAG, "NoSuchMethodException");
							}
							// When getObject cannot be reached, both values fall back to 0, so in
							// multi mode the text lands in slot 0.
							textIndex = (index != null) ? ((Integer) index).intValue() : 0;
							textStartTimeMS = (startTime != null) ? ((Integer) startTime).intValue() : 0;
							textString = text.getText();

							LogS.i(TAG, "onTimedText()." + " textIndex : " + textIndex
									+ " textStartTimeMS : " + textStartTimeMS + " text = " + textString);

							if (textString == null) {
								textString = "";
							}

							// Multi mode stores each track's latest text by index and rebuilds the
							// joined string from every selected track each time one updates.
							if (mApp.mSubtitleUtil.getIsMultiSubtitle()
									&& mApp.mSubtitleUtil.getSelectedSubtitleIndex() != null) {
								if (mSubtitleTempText == null) {
									mSubtitleTempText = new String[MAX_MULTI_SUBTITLE];
								}

								// The slot is overwritten, not appended, because it was emptied on
								// the line before.
								mSubtitleTempText[textIndex] = "";
								mSubtitleTempText[textIndex] = mSubtitleTempText[textIndex] + textString;

								mSubtitleText = "";
								for (int i = 0; i < mApp.mSubtitleUtil.getSelectedSubtitleIndex().length; i++) {
									final int selected_multi_index = mApp.mSubtitleUtil
											.getSelectedSubtitleIndex()[i];
									// textIndex is matched against player track indices through
									// Index. Example: selections {0, 1} with Index {2, 5} join
									// slots 2 and 5.
									final int selected_index = mTrackInfoUtil.getTimedTracks().Index[selected_multi_index];
									mSubtitleText = mSubtitleText
											+ (mSubtitleTempText[selected_index] == null ? ""
													: mSubtitleTempText[selected_index]);

									// A separator follows every entry except the one at
									// getMultiSelectSubtitle() - 1. With two selections, that
									// gives "text2\r\ntext5".
									if (i != (mApp.mSubtitleUtil.getMultiSelectSubtitle() - 1)) {
										mSubtitleText = mSubtitleText + "\r\n";
									}
								}
								mApp.mSubtitleUtil.updateSubtitle(mSubtitleText);
							} else {
								Log.i(TAG,
										"TouchPlayer :: onTimedText() - , text = " + textString);
								mApp.mSubtitleUtil.updateSubtitle(textString);
							}
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "IllegalArgumentException");
						}
					} else {
						// A null TimedText means the current cue ended, so the shown line is
						// cleared.
						mApp.mSubtitleUtil.clearSubtitle();
					}
				}
			}
		};
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the service. It
	 * serialises fade-in steps, command retries and delayed checks.
	 */
	private final Handler mVideoPlayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Restarts at 0 when the value is 1.0, then climbs 0.01 every 20 ms up to 1.0, about
			// 100 steps or 2 s. The loop ends early if playback stops.
			case FADEIN:
				if (isPlaying()) {
					if (mCurrentVolume == 1.0f) {
						mCurrentVolume = 0.0f;
						mVideoPlayerHandler.sendEmptyMessageDelayed(FADEIN, 20);
					} else {
						mCurrentVolume += 0.01f;
						if (mCurrentVolume < 1.0f) {
							mVideoPlayerHandler.sendEmptyMessageDelayed(FADEIN, 20);
						} else {
							mCurrentVolume = 1.0f;
						}
					}
				}
				break;
			// Delivers PLAYBACK_COMPLETE. While this is queued, onUnbind and mDelayedStopHandler
			// keep the service alive.
			case PLAY_ENDED:
				notifyChange(PLAYBACK_COMPLETE);
				break;
			case RELEASE_WAKELOCK:
				setWakeMode(false);
				break;
			case ISPLAYCHECK:
				isPlayCheck();
				break;
			case ISPAUSECHECK:
				isPauseCheck();
				break;
			case ISSTOPCHECK:
				isStopCheck();
				break;
			// Polls every 500 ms while a call is active, up to CHECK_CNT times (about 5 s). After
			// that, or once the call ends, it starts the fade-in and calls play().
			case RESUME_PLAYBACK_BY_CALLSTATE:
				Log.v(TAG, "RESUME_PLAYBACK_BY_CALLSTATE : "
						+ mCallStateChangedResumePlaybackCnt);
				mVideoPlayerHandler.removeMessages(RESUME_PLAYBACK_BY_CALLSTATE);

				if (VUtils.getInstance().checkIsCalling(MoviePlaybackService.mContext)
						&& mCallStateChangedResumePlaybackCnt < CHECK_CNT) {
					mVideoPlayerHandler.sendEmptyMessageDelayed(RESUME_PLAYBACK_BY_CALLSTATE, 500);
					mCallStateChangedResumePlaybackCnt++;
				} else {
					mCallStateChangedResumePlaybackCnt = 0;
					mVideoPlayerHandler.sendEmptyMessageDelayed(FADEIN, 20);
					play();
				}
				break;
			// Reports only if the width is still 0 or less when the 500 ms delay expires.
			case HANDLER_PLAYBACK_BUFFERING_END:
				if (mVideoWidth <= 0) {
					notifyChange(PLAYBACK_BUFFERING_END);
				}
				break;

			// Posted messages with this code end the app through mApp.
			case HANDLER_EXIT_PLAYER:
				if (mApp != null)
					mApp.exitApp();
				break;
			}
		}
	};

	/**
	 * A new VideoAudioUtil is built per broadcast to read the ringer mode. A return to normal
	 * ringer mode while playing starts the fade-in.
	 */
	private final BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogS.d(TAG, "mBroadcastListener action " + action);

			VideoAudioUtil au = new VideoAudioUtil(context);

			if (action.equals("android.media.RINGER_MODE_CHANGED") && au.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				if (isPlaying())
					mVideoPlayerHandler.sendEmptyMessageDelayed(FADEIN, 20);
			}
		}
	};

	/*
	 * Listener for the call state changes.
	 */
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only the return to idle acts; ringing and off-hook are just recorded in mCallState.
			Log.d(TAG, "mPhoneStateListener() call state : " + mCallStateString[state]);
			mCallState = state;
			if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
				mVideoPlayerHandler.sendEmptyMessageDelayed(FADEIN, 20);
			}
		}
	};

	/**
	 * Stops the service only when nothing plays, no transient pause is awaiting focus, no client
	 * is bound, and no PLAY_ENDED (value 1) is queued. Otherwise it does nothing and waits for the
	 * next gotoIdleState or start command.
	 */
	private final Handler mDelayedStopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isPlaying() && !mPausedByTransientLossOfFocus && !mServiceInUse && !mVideoPlayerHandler.hasMessages(1)) {
				stopSelf();
				return;
			}
		}
	};

	/**
	 * GAIN resumes only after a transient pause. LOSS counts as a user pause and pauses or stops.
	 * Transient losses, including duck requests, pause or stop through pauseOrStopByAlertSound and
	 * remember it. Clients mirror the result to the server.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "mAudioFocusListener - focusChange : " + focusChange);
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// resume playback
				if (!isPlaying() && mPausedByTransientLossOfFocus) {
					mPausedByTransientLossOfFocus = false;
					if (mServiceUtil != null && mServiceUtil.getPlayerState() == VideoServiceUtil.PLAYER_PAUSE) {
						play();
					} else {
						startPlay();
					}
					if (SUtils.getInstance().isClient()) {
						SUtils.getInstance().sendPlayToServer();
					}
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				// Lost focus for an unbounded amount of time: pause or stop playback
				if (isPlaying()) {
					// Cleared so that a later GAIN does not resume playback after a permanent
					// loss.
					mPausedByTransientLossOfFocus = false;

					// Marks the pause as the user's, which onPrepared reads to decide whether to
					// start playback after a reopen.
					VideoServiceUtil.setPausedByUser();
					// when support pause
					if(mServiceUtil != null && mServiceUtil.isPauseEnable())
						pause();
					else
						stop();
					
					if (SUtils.getInstance().isClient()) {
						SUtils.getInstance().sendPauseToServer();
					}
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// While the phone rings, volume is zeroed first, even if the player is not
				// playing.
				if (checkIsRinging(getApplicationContext()))
					setVolume(0);

				if (isPlaying()) {
					Log.d(TAG, "mAudioFocusListener. pause by alert sound");
					// Remembered so GAIN can resume and mDelayedStopHandler keeps the service
					// alive meanwhile.
					mPausedByTransientLossOfFocus = true;
					// Cleared without abandoning focus, so the next play() makes a fresh focus
					// request.
					mHasAudioFocus = false;
					pauseOrStopByAlertSound();
					if (SUtils.getInstance().isClient()) {
						SUtils.getInstance().sendPauseToServer();
					}
				}
				break;
			}
		}
	};

	/**
	 * Binder stub. Most methods forward to the service. play, pause and stop also record the
	 * command, cancel the other two retry loops and post the first check 100 ms later before
	 * acting.
	 */
	private final IMoviePlaybackService.Stub mBinder = new IMoviePlaybackService.Stub() {
		public boolean isPlaying() {
			return MoviePlaybackService.this.isPlaying();
		}
		
		public boolean isInitialized() {
			return MoviePlaybackService.this.isInitialized();
		}

		public int getBufferPercentage() {
			return MoviePlaybackService.this.getBufferPercentage();
		}

		public int getVideoWidth() {
			return MoviePlaybackService.this.getVideoWidth();
		}

		public int getVideoHeight() {
			return MoviePlaybackService.this.getVideoHeight();
		}

		public long position() {
			return MoviePlaybackService.this.position();
		}

		public long duration() {
			return MoviePlaybackService.this.duration();
		}

		public long seek(long pos) {
			return MoviePlaybackService.this.seek(pos);
		}

		public long realSeek(int pos, int seekMode) {
			return MoviePlaybackService.this.realSeek(pos, seekMode);
		}

		public void setKeepAudioFocus(boolean keepAudioFocus) {
			MoviePlaybackService.this.setKeepAudioFocus(keepAudioFocus);
		}

		// On a multivision client no stop retry is posted, so only this one stop call applies.
		public void stop() {
			mCMDCheckCnt = 0;
			mVideoPlayerHandler.removeMessages(ISPLAYCHECK);
			mVideoPlayerHandler.removeMessages(ISPAUSECHECK);

			if (SUtils.getInstance().isClient()) {
				Log.d(TAG, "Share Video status, don't send ISSTOPCHECK msg");
			} else {
				mVideoPlayerHandler.sendMessageDelayed(mVideoPlayerHandler.obtainMessage(ISSTOPCHECK), 100);
			}

			mCMDAction = CMD_STOP;
			MoviePlaybackService.this.stop();
		}

		// The check is posted before pause runs; if pause takes effect, the first check finds
		// nothing to do and clears the loop.
		public void pause() {
			mCMDCheckCnt = 0;
			mVideoPlayerHandler.removeMessages(ISPLAYCHECK);
			mVideoPlayerHandler.removeMessages(ISSTOPCHECK);
			mVideoPlayerHandler.sendMessageDelayed(mVideoPlayerHandler.obtainMessage(ISPAUSECHECK), 100);

			mCMDAction = CMD_PAUSE;
			MoviePlaybackService.this.pause();
		}

		// play() may return early before preparation, leaving the retry loop to call it again
		// while it waits.
		public void play() {
			mCMDCheckCnt = 0;
			mVideoPlayerHandler.sendMessageDelayed(mVideoPlayerHandler.obtainMessage(ISPLAYCHECK), 100);
			mVideoPlayerHandler.removeMessages(ISPAUSECHECK);
			mVideoPlayerHandler.removeMessages(ISSTOPCHECK);

			mCMDAction = CMD_PLAY;
			MoviePlaybackService.this.play();
		}

		public void reset() {
			MoviePlaybackService.this.reset();
		}

		// Returns true once preparation has started, not when the player is ready.
		public boolean openPath(String path) {
			return MoviePlaybackService.this.openPath(path);
		}

		public void setVolume(float vol) {
			MoviePlaybackService.this.setVolume(vol);
		}

		public void muteDevice() {
			MoviePlaybackService.this.muteDevice();
		}

		public void unMuteDevice() {
			MoviePlaybackService.this.unMuteDevice();
		}

		public void startPlay() {
			MoviePlaybackService.this.startPlay();
		}

		public boolean checkDRMFile(String uri) {
			return MoviePlaybackService.this.checkDRMFile(uri);
		}

		public void addOutbandSubTitle(String filePath, boolean isOutbandType) {
			MoviePlaybackService.this.addOutbandSubTitle(filePath, isOutbandType);
		}

		public void setInbandSubtitle() {
			MoviePlaybackService.this.setInbandSubtitle();
		}

		public void initSelectSubtitleTrack() {
			MoviePlaybackService.this.initSelectSubtitleTrack();
		}

		public void resetSubtitle() {
			MoviePlaybackService.this.resetSubtitle();
		}

		public void setSubtitleSyncTime(int synctime) {
			MoviePlaybackService.this.setSubtitleSyncTime(synctime);
		}

		public void setSubtitleLanguage(int index) {
			MoviePlaybackService.this.setSubtitleLanguage(index);
		}

		public int getFPS() {
			return MoviePlaybackService.this.getFPS();
		}

		public boolean isSecVideo() {
			return MoviePlaybackService.this.isSecVideo();
		}

		public Bitmap getCurrentFrame() {
			return MoviePlaybackService.this.getCurrentFrame();
		}

		// Lets a client tell whether playback is paused only until audio focus comes back.
		public boolean isPausedByTransientLossOfFocus() {
			Log.v(TAG,
					"isPausedByTransientLossOfFocus : "
							+ mPausedByTransientLossOfFocus);
			return mPausedByTransientLossOfFocus;
		}

		public void setVideoCrop(int l, int t, int r, int b) {
			MoviePlaybackService.this.setVideoCrop(l, t, r, b);
		}

		public void sendMasterClock(long currentTime, long clockdelta, long videoTime, long currentSecMediaClock, long currentAudioTimestamp) {
			MoviePlaybackService.this.sendMasterClock(currentTime, clockdelta, videoTime, currentSecMediaClock, currentAudioTimestamp);
		}

		public void setAudioChannel(int audioChannel) {
			MoviePlaybackService.this.setAudioChannel(audioChannel);
		}

		// Managing Server Timestamp
		public long[] getServerTimestampInfo() {
			return MoviePlaybackService.this.getServerTimestampInfo();
		}

		public void resetTrackInfo() throws RemoteException {
			MoviePlaybackService.this.resetTrackInfo();
		}

		public void initSubtitle(String filePath, boolean isOutbandType) {
			MoviePlaybackService.this.initSubtitle(filePath, isOutbandType);
		}
	};

}
