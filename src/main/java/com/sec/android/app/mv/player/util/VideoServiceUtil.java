/*
 * Connects a video player screen to a bound playback service and drives it through the service's
 * remote interface: play, pause, seek, playlist moves, subtitles, volume and clip queries.
 * Starting a clip runs from setPlayingFileInfo (uri to path and database id) to startPlayback,
 * which posts a delayed STARTPLAYBACK message; that message opens the clip only once the service
 * is bound and the surface exists, retrying against a countdown. mPlayingChecker then polls until
 * real playback is seen. Long-press seeking re-posts LONGSEEKMSG with growing steps. Shared state
 * lives in sService, mPlayerState, mLongSeekMode and the static mPausedByUser. Remote failures are
 * logged and turned into default return values.
 */
package com.sec.android.app.mv.player.util;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.VideoDB;
import com.sec.android.app.mv.player.service.IMoviePlaybackService;
import com.sec.android.app.mv.player.service.MoviePlaybackService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

public class VideoServiceUtil {
	/**
	 * Handler code for one step of a long-press seek; each step re-posts it after LONG_PRESS_TIME
	 * until the seek ends.
	 */
	private static final int LONGSEEKMSG = 3;
	/**
	 * Budget in milliseconds that the playing checker and the STARTPLAYBACK retries count down by
	 * PLAYING_CHECK_DELAY, so about 50000 / 300 = 166 polls before giving up.
	 */
	public static final int MAXPLAYINGCHECKTIME = 50000;
	public static final int PLAYING_CHECK_DELAY = 300;
	private static final String TAG = "VideoServiceUtil";
	/**
	 * Handler code whose handling opens the current clip in the service, or retries until the
	 * surface and service are ready.
	 */
	private static final int STARTPLAYBACK = 1;
	public static final int BUFFERING_CHECK_DELAY = 300;

	public static final int LOW_BATTERY_THRESHOLD = 1;
	/**
	 * One hour in milliseconds, passed with NOTI_SHOW_CONTROL so the controls stay up for the
	 * whole long seek.
	 */
	public static final int NO_TIMEOUT = 60 * 60 * 1000;
	public static final long LONG_PRESS_TIME = 500;

	/**
	 * Codes sent as the state argument of OnNotificationListener.onNotification.
	 */
	public static final int NOTI_FINISH = 0;
	public static final int NOTI_PLAY_STOP = 1;
	public static final int NOTI_PLAY_CHANGE = 2;
	public static final int NOTI_SHOW_CONTROL = 4;
	public static final int NOTI_PROGRESS_BAR = 5;

	/**
	 * Command codes accepted by controlRequest.
	 */
	public static final int CMD_PLAYSHORT = 3;
	public static final int CMD_FFSHORTSEEK = 4;
	public static final int CMD_REWSHORTSEEK = 5;
	public static final int CMD_FFLONGSEEK = 6;
	public static final int CMD_REWLONGSEEK = 7;
	public static final int CMD_NEXT = 8;
	public static final int CMD_PREV = 9;
	public static final int CMD_RESETSEEK = 10;
	public static final int CMD_RESET = 11;
	public static final int CMD_NEXT_BY_KEYPAD = 12;
	public static final int CMD_PREV_BY_KEYPAD = 13;
	public static final int CMD_TOP = 17;
	public static final int CMD_BOTTOM = 18;

	/**
	 * Values held in mPlayerState; the service's own state is only read through isPlaying and
	 * isInitialized.
	 */
	public static final int PLAYER_PLAY = 0;
	public static final int PLAYER_PAUSE = 1;
	public static final int PLAYER_STOP = 2;
	public static final int PLAYER_PREPARING = 3;
	public static final int PLAYER_PREPARED = 4;

	/**
	 * Margin in milliseconds that saveResumePosition uses when isMeaningFulNext is set: positions
	 * this close to either end are saved as 0, and other positions are moved back by it.
	 */
	public static final int SAVE_BEFORE = 5 * 1000;

	public static final int SEEK_MODE_NORMAL = 0;
	public static final int SEEK_MODE_FF = 1;
	public static final int SEEK_MODE_REW = 2;

	/**
	 * Static, so unbindFromService can find the ServiceBinder that bindToService registered for
	 * the same context; binding twice from one context replaces the earlier entry.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	// holding context here helps us to maintain context info
	private Context mContext = null;
	private IVideoApp mApp = null;

	/**
	 * Static, so the user-pause flag is shared by every instance of this class.
	 */
	private static boolean mPausedByUser = false;

	// callbacks to know status of movie playback

	private OnNotificationListener mOnNoticationListener;
	public OnSvcNotificationListener mOnSvcNoticationListener;
	/**
	 * Null until a connection or setService supplies it; most wrappers test it first, while
	 * getServerTimestampInfo, setAudioChannel and sendMasterClock catch Exception instead.
	 */
	private IMoviePlaybackService sService = null;
	private VideoDB mVideoDB = null;
	private VideoDRMUtil mDrmUtil = null;
	private VideoKDRMUtil mKDrmUtil = null;
	/**
	 * Callers that currently hold playback paused through pauseBy; playback resumes only once the
	 * last of them is removed through resumeBy.
	 */
	private HashSet<Object> mPauseSet = new HashSet<Object>();
	/**
	 * When false, the play/pause toggle stops playback instead of pausing it, and
	 * pauseOrStopPlaying stops as well.
	 */
	private boolean mIsPauseEnable = true;
	public boolean mMoviePlayerOnResume = false;
	/**
	 * Whether playback was running when the first pauseBy emptied the pause set, so resumeBy knows
	 * whether to start again.
	 */
	private boolean mPausedOnPlaying = false;
	private boolean mPlayingBeforePalm = false;

	private boolean mVideoOnlyClip = false;
	private boolean mAudioOnlyClip = false;

	/**
	 * Counts down from MAXPLAYINGCHECKTIME; restored by stopPlayingChecker,
	 * removeStopPlayingCallbacks and stopBufferingChecker.
	 */
	private int mPlayingCheckTime = MAXPLAYINGCHECKTIME;
	private int mBucketId = 0;
	private int mPlayerState = PLAYER_STOP;
	private int mCurIdx = -1;
	/**
	 * Long-seek step counter: counts up during fast-forward and down during rewind, clamped to 12
	 * and -12; its size sets the step length.
	 */
	private int mLongKeyCnt = 0;
	private int mLongSeekMode = SEEK_MODE_NORMAL;
	/**
	 * Target position built up over long-seek steps; 0 makes the next step start from the
	 * service's current position.
	 */
	private int mSeekPos = 0;

	/**
	 * -1 means no resume position; stop() sets it back to -1.
	 */
	private long mResumePosition = -1;
	private long mLastPos = 0;
	private long mCurVideoDbId = -1;
	private Uri mCurPlayingUri = null;
	private String mCurPlayingPath = null;

	/**
	 * Polls the service every PLAYING_CHECK_DELAY until playback is seen, then hides the state
	 * view and stops; each run consumes 300 ms of the shared budget, and once it drops below zero
	 * the checker stops itself.
	 */
	public Runnable mPlayingChecker = new Runnable() {
		public void run() {
			LogS.d(TAG, "mPlayingChecker , mPlayingCheckTime:" + mPlayingCheckTime);

			if (mPlayingCheckTime < 0) {
				stopPlayingChecker();
			} else {
				mPlayingCheckTime -= PLAYING_CHECK_DELAY;
				if (sService != null) {
					try {
						// Requires a position above zero as well, so a player that reports playing
						// but is still at 0 keeps being polled.
						if (sService.isPlaying() && getCurrentPosition() > 0) {
							LogS.d(TAG, "mPlayingChecker..playing");
							if (mApp.getMainVideoView().isStateViewVisible()) {
								mApp.getMainVideoView().hideStateView();
							}
							stopPlayingChecker();
						} else {
							LogS.d(TAG, "mPlayingChecker..not playing -- state : " + getPlayerState());
							// If the lock screen is up while the clip is not yet playing, playback
							// is paused and the state set to PAUSE, which then hides the state
							// view below.
							if (checkLockScreenOn()) {
								LogS.d(TAG, "checkLockScreenOn checking again ");
								pause();
								setPlayerState(PLAYER_PAUSE);
							}
							if (mApp.getMainVideoView().isStateViewVisible() || getPlayerState() == PLAYER_PAUSE) {
								if (getPlayerState() == PLAYER_PAUSE) {
									mApp.getMainVideoView().hideStateView();
								}
							}
							// The runnable re-posts itself; the chain ends only through
							// stopPlayingChecker, removeStopPlayingCallbacks or
							// removeHandlerMessage.
							mHandler.postDelayed(mPlayingChecker, PLAYING_CHECK_DELAY);
						}
					} catch (RemoteException e) {
						mHandler.postDelayed(mPlayingChecker, PLAYING_CHECK_DELAY);
						Log.e(TAG, "RemoteException occured  2 :" + e.toString());
					}
				} else {
					mHandler.postDelayed(mPlayingChecker, PLAYING_CHECK_DELAY);
				}
			}
		}
	};

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds this
	 * object; it handles STARTPLAYBACK and LONGSEEKMSG.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STARTPLAYBACK) {
				// Restarts the poll, and CMD_RESET cancels any long seek left over from the
				// previous clip before a new one is opened.
				startPlayingChecker();
				controlRequest(CMD_RESET);
				// Opens only when the service is bound and the surface exists; otherwise it either
				// gives up or retries through startPlayback.
				if (sService != null && mApp.getMainVideoView().isSurfaceExist()) {

					LogS.d(TAG, "mHandler - STARTPLAYBACK");

					// Drops queued duplicates so one burst of startPlayback calls leads to a
					// single open.
					mHandler.removeMessages(STARTPLAYBACK);

					try {
						// A false check stops the checker, which also clears any pending
						// STARTPLAYBACK, so nothing retries the open.
						if (sService.checkDRMFile(mCurPlayingPath)) {
							if (sService.openPath(getProperPathToOpen()) == true) {
								setTitleName();
							} else {
								Log.d(TAG, "mHandler. openPath return false.");
								stopPlayingChecker();
							}
						} else {
							Log.e(TAG, "mHandler() - checkDRMFile return false.");
							stopPlayingChecker();
						}

					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException occured  5 : " + e.toString());
					}
				} else if (mPlayingCheckTime < 0) {
					LogS.d(TAG, "mHandler. mPlayingCheckTime is below 0. stopPlayingChecker() called");
					stopPlayingChecker();
					stopBufferingChecker();
					mOnNoticationListener.onNotification(NOTI_FINISH, 0);
				} else {
					// Each retry consumes PLAYING_CHECK_DELAY of the budget, which mPlayingChecker
					// also decrements, and startPlayback posts STARTPLAYBACK again after 100 ms.
					mPlayingCheckTime -= PLAYING_CHECK_DELAY;
					LogS.d(TAG,"mHandler Error state. mPlayingCheckTime : " + mPlayingCheckTime
						+ ", surfaceExist : " + ((mApp.getSurfaceView() == null) ? null : mApp.getSurfaceView())
						+ ", sService : " + sService);
					startPlayback();
				}
			} else if (msg.what == LONGSEEKMSG) {
				if (mLongSeekMode == SEEK_MODE_FF) {
					ffSeek();
				} else if (mLongSeekMode == SEEK_MODE_REW) {
					rewSeek();
				}
			}
		}
	};

	/**
	 * While the service reports less than 100 percent buffered, it shows the controller and state
	 * view and re-posts itself every BUFFERING_CHECK_DELAY; a RemoteException is treated as still
	 * buffering, and an unbound service keeps it polling.
	 */
	public Runnable mBufferingChecker = new Runnable() {
		public void run() {
			LogS.d(TAG, "mBufferingChecker Run!");
			if (sService != null) {
				try {
					if (sService.getBufferPercentage() >= 100) {
						mHandler.removeCallbacks(mBufferingChecker);
						return;
					}
				} catch (RemoteException e) {
					Log.e(TAG, "mBufferingChecker run() RemoteException occured :" + e.toString());
				}

				if (mApp.getMainVideoView() != null) {
					mApp.getMainVideoView().showController();
				}
				if (!mApp.getMainVideoView().isStateViewVisible()) {
					mApp.getMainVideoView().showStateView();
				}
				mHandler.postDelayed(mBufferingChecker, BUFFERING_CHECK_DELAY);
			} else {
				if (mApp.getMainVideoView() != null) {
					mApp.getMainVideoView().showController();
				}

				if (!mApp.getMainVideoView().isStateViewVisible()) {
					mApp.getMainVideoView().showStateView();
				}
				mHandler.postDelayed(mBufferingChecker, BUFFERING_CHECK_DELAY);
			}
		}
	};

	// mContext will be context of an activity.
	public VideoServiceUtil(IVideoApp app) {
		// The DRM and database helpers are created from the app context; mKDrmUtil is not set
		// here.
		mContext = app.getAppContext();
		mApp = app;
		mDrmUtil = VideoDRMUtil.createInstance(mContext);
		mVideoDB = VideoDB.createInstance(mContext);
	}

	/**
	 * Returns null unless the app's subtitle helper reports that a subtitle file is present.
	 */
	public String getSubtitlPath() {
		String subtitlePath = null;
		if (mApp != null && mApp.getUtil() != null) {
			SubtitleUtil subtitle = mApp.getUtil().getSubtitleUtil();
			if (subtitle != null) {
				if (subtitle.getHasSubtitleFile())
					subtitlePath = subtitle.getSubtitleFilePath();
			}
		}
		return subtitlePath;
	}

	public void setPlayingFileInfo(Uri uri) {
		String path;
		mCurPlayingUri = null;
		if (uri != null) {
			path = mVideoDB.getFilePath(uri);
			// An id of -1 falls back to a lookup by the uri string.
			mCurVideoDbId = mVideoDB.getFileId(uri);
			if (mCurVideoDbId == -1) {
				// if table is files, use this.
				// filepath is not unique value. so this code has some
				// problem
				mCurVideoDbId = mVideoDB.getFileIdByPath(uri.toString());
			}
			mCurPlayingUri = uri;
		} else {
			Log.e(TAG, "setPlayingFileInfo() - uri is null. cannot play! -> finish!");
			if (mOnNoticationListener != null) {
				mOnNoticationListener.onNotification(NOTI_FINISH, 0);
			}
			return;
		}
		if (path == null || path.isEmpty()) {
			Log.d(TAG, "setPlayingFileInfo. path is null");
			String preFix = "file://";
			if (uri != null && uri.toString().startsWith(preFix)) {
				int len = preFix.length();
				path = uri.toString().substring(len);
			} else {
				path = mCurPlayingUri.toString();
			}
		}
		mCurPlayingPath = path;
		LogS.d(TAG, "setPlayingFileInfo. mCurPlayingUri : " + mCurPlayingUri + ", mCurPlayingPath : " + mCurPlayingPath);
	}

	public Uri getVideoUri() {
		return mCurPlayingUri;
	}

	public String getCurPlayingPath() {
		return mCurPlayingPath;
	}

	public void removeHandlerMessage() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops whatever the service is playing, sets PREPARING and queues STARTPLAYBACK after 100 ms
	 * to do the open. Returns false only when, in the server role, the file does not exist; true
	 * means queued, not opened.
	 */
	public boolean startPlayback() {
		Log.d(TAG, "startPlayback() start");
		if (sService != null) {
			try {
				sService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "RemoteException occured  1 :" + e.toString());
			}
		}

		// The existence check runs only in the server role; other paths go to the service
		// unchecked.
		if (SUtils.getInstance().isServer() && mCurPlayingPath != null) {
			File file = new File(mCurPlayingPath);
			if (file.exists() == false) {
				Log.e(TAG, "startPlayback() - file path to play is not valid.");
				return false;
			}
		}
		// start playing checker
		startPlayingChecker();
		setTitleName();
		// used for screen control
		setPlayerState(PLAYER_PREPARING);
		// shall we post delayd message? it will ensure the view is in screen.
		Message msg = mHandler.obtainMessage(STARTPLAYBACK);
		// Removing before sending makes repeated calls coalesce into one pending open.
		mHandler.removeMessages(STARTPLAYBACK);
		mHandler.sendMessageDelayed(msg, 100);
		return true;
	}

	/**
	 * Asks the service to keep audio focus around startPlayback so the switch between clips does
	 * not drop it; a RemoteException from the first focus call skips startPlayback.
	 */
	public void startNextPrevPlayback() {
		resetPausedByUserFlag();
		try {
			if (sService != null) {
				sService.setKeepAudioFocus(true);
			}
			startPlayback();
			if (sService != null) {
				sService.setKeepAudioFocus(false);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(TAG, "RemoteException occured startNextPrevPlayback :" + e.toString());
		}
	}

	/** called to save resume position */
	public void saveResumePosition(boolean pauseActivity, boolean isMeaningFulNext) {
		// Margin is 5000 ms for a meaningful next and 1000 ms otherwise. Example with the flag:
		// position 60000 of 120000 saves 55000, position 117000 lies within 5000 of the end and
		// saves 0, and position 3000 saves 0; without the flag, 60000 is saved as is.
		final long minPlayTimeMs = (isMeaningFulNext ? SAVE_BEFORE : 1000);
		boolean isDrm = false;
		Log.d(TAG, "saveResumePosition E. mPlayerState = " + getPlayerState());
		if (mCurPlayingPath != null) {
			// isDrmFile returns -1 for a file that is not DRM; here the result is only logged.
			if (-1 != mDrmUtil.isDrmFile(mCurPlayingPath)) {
				Log.d(TAG, "saveResumePosition() is DRM file");
				isDrm = true;
			}
			LogS.d(TAG, "updateResumePos() - isDrm = " + isDrm);
		}

		long curPos = 0;
		long duration = 0;
		// Only a playing or paused clip has a position worth saving; in other states nothing is
		// saved and mResumePosition is left unchanged.
		if (getPlayerState() == PLAYER_PLAY || getPlayerState() == PLAYER_PAUSE) {

			try {
				curPos = sService.position();
				duration = sService.duration();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(TAG, "RemoteException occured  1 :" + e.toString());
			}

			Log.d(TAG, "saveResumePosition. curPos = " + curPos + ", duration = " + duration);
			if (isMeaningFulNext) {
				if (curPos < minPlayTimeMs) {
					curPos = 0;
				} else if (duration - curPos <= minPlayTimeMs) { // no resume point
																// this close to
																// the end
					curPos = 0;
				} else {
					curPos -= minPlayTimeMs;
				}

			} else {
				if (curPos < minPlayTimeMs)
					curPos = 0;
				else if (duration - curPos <= minPlayTimeMs)
					curPos = 0;
			}

			// The position is written to the database and the playlist only in the server role.
			if (SUtils.getInstance().isServer()) { // do not
													// save
													// at
													// rtsp
													// client
				mVideoDB.setResumePosition(mCurPlayingUri, curPos);
				PlaylistUtils.getInstance().setResumePos(curPos);
			}

			// mResumePosition changes only when the activity is pausing; playlist moves pass false
			// and set it from the playlist instead.
			if (pauseActivity) {
				mResumePosition = curPos;
			}
			Log.d(TAG, "saveResumePosition X. mPausedByUser :  " + mPausedByUser + ", mResumePosition : "
					+ mResumePosition);
		} else {
			Log.e(TAG, "saveResumePosition skip saving position due to PlayerStatus = " + getPlayerState());
		}
	}

	public enum PlayDirection {
		NEXT, PREV, TOP, BOTTOM
	};

	public boolean next() {
		return shiftContent(PlayDirection.NEXT);
	}

	public boolean prev() {
		return shiftContent(PlayDirection.PREV);
	}

	public boolean bottom() {
		return shiftContent(PlayDirection.BOTTOM);
	}

	public boolean top() {
		return shiftContent(PlayDirection.TOP);
	}

	/**
	 * Moves the playlist index and starts the new clip. It returns true even when it does nothing
	 * because the service's completion flag is set, and false only when there is no playlist. NEXT
	 * past the last item wraps to 0 and PREV before 0 wraps to the last item: with size 4, NEXT
	 * from 3 gives 0 and PREV from 0 gives 3.
	 */
	private boolean shiftContent(PlayDirection direction) {
		boolean result = true;
		Log.d(TAG, "shiftContent() - direction:" + direction);

		if (MoviePlaybackService.mCompletedListenrCall) {
			Log.e(TAG, "shiftContent() - mCompletedListenrCall is true");
			return result;
		}

		PlaylistUtils pl = PlaylistUtils.getInstance();
		if (pl == null) {
			Log.e(TAG, "shiftContent() : mMVPlaylist is null");
			return false;
		}

		int idx = pl.getCurPlayingIndex();
		Log.e(TAG, "shiftContent() : idx is " + idx);

		// Saved with the 5000 ms margin before the index changes, so the position belongs to the
		// outgoing clip.
		saveResumePosition(false, true);

		if (PlayDirection.NEXT.equals(direction)) {
			if (idx >= pl.size() - 1) {
				idx = 0;
			} else {
				idx++;
			}

		} else if (PlayDirection.PREV.equals(direction)) {
			if (idx <= 0) {
				idx = pl.size() - 1;
			} else {
				idx--;
			}
		} else if (PlayDirection.TOP.equals(direction)) {
			idx = 0;
		} else if (PlayDirection.BOTTOM.equals(direction)) {
			idx = pl.size() - 1;
		}
		pl.setCurPlayingIndex(idx);

		// The frame rate is read from the clip the service still holds, and is -1 when unbound, in
		// which case the drop is skipped.
		if(getFPS() > 30)
		{
			VUtils.getInstance().dropLCDfps(true); 
		}

		// set video information
		Uri uri = ContentUris.withAppendedId(VideoDB.EXTERNAL_MEDIA_DB_URI, pl.getVideoID(idx));
		setPlayingFileInfo(uri);
		// The server role resumes from the playlist's saved position; the client role uses -1.
		if (SUtils.getInstance().isServer()) {
			mResumePosition = pl.getResumePos(idx);
		} else {
			mResumePosition = -1; // rtsp client
		}

		// STOP makes start() choose startPlay rather than play until the new clip is prepared.
		setPlayerState(PLAYER_STOP);
		
		LogS.d(TAG, "shiftContent() ---- mCurIdx = " + idx + "  mMVPlaylist.size() = " + pl.size());
		LogS.d(TAG, "shiftContent() ---- uri = " + uri + ", mResumePosition = " + mResumePosition);
		
		// Track info is reset before the new clip starts, and subtitles are set up only after
		// playback has been queued.
		resetTrackInfo();
		startNextPrevPlayback();
		mApp.initSubtitle();

		return result;
	}

	/**
	 * One fast-forward step. A counter between -1 and 1 is forced to 2, and the step is 1000 *
	 * 2^(|count| / 2) ms: counts 2 and 3 give 2000, 4 and 5 give 4000, and 12 gives the largest
	 * step of 64000. The target is clamped to the duration, and the next step is queued only while
	 * it is still below the duration.
	 */
	private void ffSeek() {
		LogS.d("VideoServiceUtil", "ffSeek E");
		if (mLongKeyCnt > 12)
			mLongKeyCnt = 12;
		int scale = 0;

		// The first step of a seek takes the live position; later steps build on the previous
		// target.
		if (mSeekPos == 0) {
			mSeekPos = getCurrentPosition();
		}
		if (mLongKeyCnt >= 2) {
			scale = 1;
		} else if (mLongKeyCnt >= -1) {
			mLongKeyCnt = 2;
			scale = 1;
		} else {
			// A negative step happens only when the counter is -2 or lower on entry, that is, when
			// coming straight from a rewind.
			scale = -1;
		}
		int powVal = (int) Math.pow(2, (Math.abs(mLongKeyCnt) / 2));
		mSeekPos = mSeekPos + (scale * (1000 * powVal));
		mLastPos = mSeekPos;

		if (mSeekPos > getDuration()) {
			mSeekPos = getDuration();
			mLastPos = mSeekPos;
		}

		if (SUtils.getInstance().isClient()) {
			seekTo(mSeekPos);
		} else {
			seekTo(mSeekPos, 0);
		}
		mOnNoticationListener.onNotification(NOTI_PROGRESS_BAR, 0);
		// A backward step that reaches 0 ends the seek and brings the controls back.
		if (scale == -1 && mSeekPos <= 0) {
			mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, 0);
			controlRequest(CMD_RESETSEEK);
		}
		if (mSeekPos < getDuration()) {
			sendMessage(LONGSEEKMSG, (long) LONG_PRESS_TIME);
			mLongKeyCnt++;
		} else {
			controlRequest(CMD_RESETSEEK);
		}
	}

	/**
	 * One rewind step, the mirror of ffSeek: a counter between -1 and 1 is forced to -2, giving a
	 * first step of -2000 ms, and the magnitude doubles every two steps down to -64000. A target
	 * at or below 0 is clamped to 0, playback is paused through pauseBy, and the counter is reset
	 * while mLongSeekMode is left as it is.
	 */
	private void rewSeek() {
		LogS.d("VideoServiceUtil", "rewSeek E.");
		if (mLongKeyCnt < -12)
			mLongKeyCnt = -12;
		int scale = 0;

		if (mSeekPos == 0) {
			mSeekPos = getCurrentPosition();
		}

		if (mLongKeyCnt <= -2) {
			scale = -1;
		} else if (mLongKeyCnt <= 1) {
			scale = -1;
			mLongKeyCnt = -2;
		} else {
			scale = 1;
		}
		int powVal = (int) Math.pow(2, (Math.abs(mLongKeyCnt) / 2));
		mSeekPos = mSeekPos + (scale * (1000 * powVal));
		mLastPos = mSeekPos;

		if (mSeekPos <= 0) {
			mSeekPos = 0;
		}

		if (SUtils.getInstance().isClient()) {
			seekTo(mSeekPos);
		} else {
			seekTo(mSeekPos, 0);
		}
		mOnNoticationListener.onNotification(NOTI_PROGRESS_BAR, 0);
		if (scale == 1 && mSeekPos >= getDuration()) {
			controlRequest(CMD_RESETSEEK);
		}

		if (mSeekPos > 0) {
			sendMessage(LONGSEEKMSG, (long) LONG_PRESS_TIME);
			mLongKeyCnt--;
		} else {
			// pauseBy does nothing in the client role or in share video mode, so reaching 0 there
			// leaves playback running.
			pauseBy("rewSeek");
			mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, 0);
			removeMessage(LONGSEEKMSG);
			resetLongPressCounter();
		}
	}

	public void updateProgress() {
		mApp.getMainVideoView().setControllerProgress();
	}

	/**
	 * Entry point for user commands. The outer switch drops the long-seek commands, and in the
	 * client role it drops the keypad next and previous commands; the rest fall through to the
	 * inner switch that does the work.
	 */
	public void controlRequest(int command) {
		LogS.d(TAG, "controlRequest() command = " + command);
		switch (command) {
		case CMD_FFLONGSEEK:
		case CMD_REWLONGSEEK:
			Log.v(TAG, "not supported in share video. unpausable");
			break;

		// With no break outside the client check, these commands fall through into default and
		// reach the inner switch.
		case CMD_NEXT_BY_KEYPAD:
		case CMD_PREV_BY_KEYPAD:

			if (SUtils.getInstance().isClient()) {
				Log.v(TAG, "not supported in share video client.");
				break;
			}
			// otherwise handled together with the other commands below

		default:
			switch (command) {
			// Play/pause toggle. With pausing disabled, a playing clip is stopped, and a stopped
			// clip only has its user-pause flag cleared and is not started.
			case CMD_PLAYSHORT:
				if (mIsPauseEnable == true) {
					if (isPlaying()) {
						pause();
						setPausedByUser();
					} else {
						start();
						resetPausedByUserFlag();
					}
				} else {
					if (isPlaying()) {
						stop();
						setPausedByUser();
					} else {
						// Extend Timeout. Restart
						resetPausedByUserFlag();
					}
				}
				break;
			case CMD_FFSHORTSEEK:
				LogS.d(TAG, "controlRequest() - CMD_FFSHORTSEEK");
				// Short seeks move to the next clip rather than seeking; they are ignored while
				// preparing or when SUtils reports that next is not available.
				if (!isShortSeekDisalbedCase()) {
					if (mLongSeekMode > SEEK_MODE_NORMAL) {
						controlRequest(CMD_RESETSEEK);
					}

					if (next() == true) {
						mOnNoticationListener.onNotification(NOTI_PLAY_CHANGE, 0);
					} else {
						mOnNoticationListener.onNotification(NOTI_FINISH, 0);
					}
				}
				break;
			case CMD_REWSHORTSEEK:
				LogS.d(TAG, "controlRequest() - CMD_REWSHORTSEEK");
				if (!isShortSeekDisalbedCase()) {
					if (mLongSeekMode > SEEK_MODE_NORMAL) {
						controlRequest(CMD_RESETSEEK);
					}

					int cpos = getCurrentPosition();
					LogS.d(TAG, "controlRequest CMD_REWSHORTSEEK. cpos = " + cpos);
					// More than 3000 ms into the clip restarts it; otherwise it moves to the
					// previous clip. Example: 5000 seeks to 0, 2000 calls prev().
					if (cpos > 3000) {
						seekTo(0);
					} else {
						if (prev() == true) {
							mOnNoticationListener.onNotification(NOTI_PLAY_CHANGE, 0);
						} else {
							mOnNoticationListener.onNotification(NOTI_FINISH, 0);
						}
					}
				}
				break;
			case CMD_BOTTOM:
			case CMD_TOP:
				LogS.d(TAG, "controlRequest() - CMD_BOTTOM/TOP = " + command);
				{
					boolean result;
					if (command == CMD_TOP) {
						result = top();
					} else {
						result = bottom();
					}

					if (result == true) {
						mOnNoticationListener.onNotification(NOTI_PLAY_CHANGE, 0);
					} else {
						mOnNoticationListener.onNotification(NOTI_FINISH, 0);
					}
				}
				break;

			case CMD_NEXT:
			case CMD_PREV: {
				LogS.d(TAG, "controlRequest() - CMD_PREV/NEXT = " + command);
				if (mLongSeekMode > SEEK_MODE_NORMAL) {
					controlRequest(CMD_RESETSEEK);
				}
				boolean result;
				if (command == CMD_NEXT) {
					result = next();
				} else {
					result = prev();
				}
				if (result == true) {
					mOnNoticationListener.onNotification(NOTI_PLAY_CHANGE, 0);
				} else {
					mOnNoticationListener.onNotification(NOTI_FINISH, 0);
				}
			}
				break;
			case CMD_FFLONGSEEK: {
				LogS.d(TAG, "controlRequest() - CMD_FFLONGSEEK state = " + mLongSeekMode);

				if (isPlayingBeforePalm()) {
					break;
				}

				if (mLongSeekMode == SEEK_MODE_NORMAL) {
					mSeekPos = 0;
					mLongSeekMode = SEEK_MODE_FF;
					mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, NO_TIMEOUT);
					sendMessage(LONGSEEKMSG, LONG_PRESS_TIME);
				} else if (mLongSeekMode == SEEK_MODE_FF) {
					mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, NO_TIMEOUT);
				} else if (mLongSeekMode == SEEK_MODE_REW) {
					mLongSeekMode = SEEK_MODE_FF;
					mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, NO_TIMEOUT);
				}
			}
				break;
			case CMD_REWLONGSEEK: {
				LogS.d(TAG, "controlRequest() - CMD_REWLONGSEEK state = " + mLongSeekMode);

				if (isPlayingBeforePalm()) {
					break;
				}

				if (mLongSeekMode == SEEK_MODE_NORMAL) {
					mSeekPos = 0;
					mLongSeekMode = SEEK_MODE_REW;
					mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, NO_TIMEOUT);
					sendMessage(LONGSEEKMSG, (long) LONG_PRESS_TIME);
				} else if (mLongSeekMode == SEEK_MODE_REW) {
					mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, NO_TIMEOUT);
				} else if (mLongSeekMode == SEEK_MODE_FF) {
					mLongSeekMode = SEEK_MODE_REW;
					mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, NO_TIMEOUT);
				}
			}
				break;
			// Commits a long seek: the pending step is cancelled, and the service's current
			// position, clamped to at least 0, is sought once more. In the client role a position
			// of 0 is not sought; other roles call the mode-1 seek at position + 1. The controls
			// are then shown, the mode is set back to normal and the counter is reset.
			case CMD_RESETSEEK:
				LogS.d(TAG, "controlRequest() - CMD_RESETSEEK state = " + mLongSeekMode);
				if (mLongSeekMode != SEEK_MODE_NORMAL) {
					removeMessage(LONGSEEKMSG);
					mLastPos = getCurrentPosition();

					if (mLastPos < 0)
						mLastPos = 0;

					if (SUtils.getInstance().isClient()) {
						if (mLastPos != 0) {
							seekTo((int) mLastPos);
						}
					} else {
						Log.d(TAG, "Real seek called!!!!!!");
						seekTo((int) mLastPos + 1, 1);
					}
					mLastPos = 0;
					mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, 0);
					mLongSeekMode = SEEK_MODE_NORMAL;
					resetLongPressCounter();
				}
				break;
			// Unconditional cleanup used before a new clip opens; the pending step is removed even
			// when the mode is already normal.
			case CMD_RESET:
				LogS.d(TAG, "controlRequest() - CMD_RESET state = " + mLongSeekMode);
				removeMessage(LONGSEEKMSG);

				if (mLongSeekMode != SEEK_MODE_NORMAL) {
					controlRequest(CMD_RESETSEEK);
				}
				mLongSeekMode = SEEK_MODE_NORMAL;
				resetLongPressCounter();
				break;
			// Near the end it moves to the next clip, otherwise it jumps 15 s ahead. Example with
			// a duration of 110000: position 100000 is at or past 95000 and calls next(), while
			// 30000 seeks to 45000. Unlike CMD_NEXT, no NOTI_PLAY_CHANGE is sent.
			case CMD_NEXT_BY_KEYPAD:
				LogS.d(TAG, "controlRequest() - CMD_NEXT_BY_KEYPAD");
				if (mLongSeekMode > SEEK_MODE_NORMAL) {
					controlRequest(CMD_RESETSEEK);
				}
				mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, 0);
				if (sService != null) {
					// jump 15 seconds forward, or to the next clip near the end
					int pos = getCurrentPosition();
					if (pos >= getDuration() - 15000) {
						next();
					} else {
						seekTo(pos + 15000, 1);
					}
				}
				break;
			// Example: position 2000 moves to the previous clip, 10000 restarts at 0, and 40000
			// seeks to 25000.
			case CMD_PREV_BY_KEYPAD:
				LogS.d(TAG, "controlRequest() - CMD_PREV_BY_KEYPAD");
				if (mLongSeekMode > SEEK_MODE_NORMAL) {
					controlRequest(CMD_RESETSEEK);
				}
				mOnNoticationListener.onNotification(NOTI_SHOW_CONTROL, 0);
				if (sService != null) {
					// jump 15 seconds back, to the start, or to the previous clip
					int pos = getCurrentPosition();
					if (pos <= 3000) {
						prev();
					} else if (pos <= 15000) {
						seekTo(0);
					} else {
						seekTo(pos - 15000, 1);
					}
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	private void resetLongPressCounter() {
		mLongKeyCnt = 0;
	}

	/**
	 * Returns true, meaning short seeks are disabled, while preparing or when SUtils says next is
	 * not available.
	 */
	private boolean isShortSeekDisalbedCase() {
		boolean isNotAvailable = true;

		if (getPlayerState() != PLAYER_PREPARING && SUtils.getInstance().isNextAvailable()) {
			isNotAvailable = false;
		} else {
			Log.d(TAG, "isShortSeekDisalbedCase() - getPlayerState():" + getPlayerState());
		}

		return isNotAvailable;
	}

	/**
	 * Replaces any pending message with the same code, so only one is ever queued per code.
	 */
	public void sendMessage(int what, long delay) {
		mHandler.removeMessages(what);
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessageDelayed(msg, delay);
	}

	public void removeMessage(int what) {
		mHandler.removeMessages(what);
	}

	/**
	 * Restarts the 300 ms poll without refilling the budget, so repeated restarts keep counting
	 * down the same budget.
	 */
	public void startPlayingChecker() {
		LogS.d(TAG, "startPlayingChecker() start!");

		if (mCurPlayingUri != null && mApp != null && mApp.getMainVideoView() != null) {
			mApp.getMainVideoView().requestLayout();
		}

		mHandler.removeCallbacks(mPlayingChecker);
		mHandler.postDelayed(mPlayingChecker, PLAYING_CHECK_DELAY);
	}

	/**
	 * Also cancels any pending STARTPLAYBACK, so calling it while the open is still retrying
	 * abandons the open; the budget is refilled for the next clip.
	 */
	public void stopPlayingChecker() {

		LogS.d(TAG, "stopPlayingChecker() start!");

		if (mApp != null && mApp.getMainVideoView() != null &&
			mApp.getMainVideoView().isStateViewVisible()) {
			mApp.getMainVideoView().hideStateView();
		}
		
		mHandler.removeCallbacks(mPlayingChecker);
		mHandler.removeMessages(STARTPLAYBACK);
		mPlayingCheckTime = MAXPLAYINGCHECKTIME;
	}

	/**
	 * Same as stopPlayingChecker but leaves the state view visible, so bufferstate can keep its
	 * indicator up.
	 */
	private void removeStopPlayingCallbacks() {
		LogS.d(TAG, "removeStopPlayingCallbacks() start!");
		mHandler.removeCallbacks(mPlayingChecker);
		mHandler.removeMessages(STARTPLAYBACK);
		mPlayingCheckTime = MAXPLAYINGCHECKTIME;
	}

	/**
	 * True only when the keyguard reports that it is locked.
	 */
	private boolean checkLockScreenOn() {
		KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

		if (mKeyguardManager != null && mKeyguardManager.isKeyguardLocked()) {
			LogS.d(TAG, "checkLockScreenOn() - isKeyguardLocked TRUE. Lock Screen ON");
			return true;
		}
		return false;
	}

	// Media Player Service related below this..
	// start: mediaplayer service related functions

	public long getVideoDbId() {
		return mCurVideoDbId;
	}

	public int getCurIdx() {
		return mCurIdx;
	}

	public void setCurIdx(int curIdx) {
		this.mCurIdx = curIdx;
	}

	public void setBucketID(int id) {
		this.mBucketId = id;
	}

	public int getBucketID() {
		return mBucketId;
	}

	public void setTitleName() {
		if (mApp != null && mApp.getMainVideoView() != null) {
			mApp.getMainVideoView().setTitleName();
		}
	}

	public String getProperPathToOpen() {
		Uri currentUri = getVideoUri();
		String returnVal = mCurPlayingPath;
		if (currentUri != null) {
			String uriStr = currentUri.toString();
			if (uriStr.startsWith("content://")) {
				returnVal = uriStr;
			}
		}
		return returnVal;
	}

	/**
	 * Cancels any long seek first and does nothing while preparing or prepared. From STOP it asks
	 * the service to startPlay without setting the state here; otherwise it calls play and sets
	 * PLAY only if that call succeeds. In share video server mode the playing checker is left
	 * running.
	 */
	public void start() {
		LogS.d(TAG, "start() sService = " + sService);

		if (sService != null) {
			controlRequest(CMD_RESETSEEK);
			if (getPlayerState() == PLAYER_PREPARING || getPlayerState() == PLAYER_PREPARED) {
				LogS.d(TAG, "start E. playing mPLAYERSTATUS = " + mPlayerState);
			} else {
				if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
					Log.i(TAG, "MV_SERVER start() do not call stopPlayingChecker()");
				} else {
					stopPlayingChecker();
				}
				if (getPlayerState() == PLAYER_STOP) {
					startPlayS();
				} else {
					if (playS() == true) {
						setPlayerState(PLAYER_PLAY);
					}
				}
			}
		}
	}

	/**
	 * Catches every exception, including the one an unbound service causes, and reports it as
	 * false.
	 */
	public boolean startPlayS() {
		boolean result = true;
		try {
			sService.startPlay();
		} catch (Exception e) {
			Log.e(TAG, "pause() - RemoteException occured :" + e.toString());
			result = false;
		}
		return result;
	}

	public boolean playS() {
		boolean result = true;
		try {
			sService.play();
		} catch (Exception e) {
			Log.e(TAG, "pause() - RemoteException occured :" + e.toString());
			result = false;
		}
		return result;
	}

	/**
	 * The local state becomes PAUSE only when the remote pause succeeds.
	 */
	public void pause() {
		LogS.d(TAG, "pause() sService = " + sService);
		if (sService != null) {
			controlRequest(CMD_RESETSEEK);
			if (pauseS() == true) {
				setPlayerState(PLAYER_PAUSE);
			}
		}
	}

	public boolean pauseS() {
		boolean result = true;
		try {
			sService.pause();
		} catch (Exception e) {
			Log.e(TAG, "pause() - RemoteException occured :" + e.toString());
			result = false;
		}
		return result;
	}

	/**
	 * On success the resume position is cleared and the listener gets NOTI_PLAY_STOP.
	 */
	public void stop() {
		LogS.d(TAG, "stop() sService = " + sService);
		if (sService != null) {
			controlRequest(CMD_RESETSEEK);
			if (stopS() == true) {
				mResumePosition = -1;
				setPlayerState(PLAYER_STOP);
				mOnNoticationListener.onNotification(NOTI_PLAY_STOP, 0);
			}
		}
	}

	public boolean stopS() {
		boolean result = true;
		try {
			sService.stop();
		} catch (Exception e) {
			Log.e(TAG, "stop() - RemoteException occured :" + e.toString());
			result = false;
		}
		return result;
	}

	// add more callback functions(subset) as needed by clients..

	public void pauseOrStopPlaying() {
		// Nothing happens unless the service reports playing. On a dual-LCD folder device acting
		// as a share video client, the resume position is also saved after the pause.
		boolean isPlayingTemp = isPlaying();
		LogS.d(TAG, "pauseOrStopPlaying. isPlaying = " + isPlayingTemp + ", pauseEnable = " + isPauseEnable());
		if (isPlayingTemp) { // if mp player is valid and playing..
			if (isPauseEnable()) {
				pause();
				if(Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE
						&& SUtils.getInstance().isClient() && SUtils.getInstance().isShareVideoMode()) {
					saveResumePosition(true, false);
				}
			} else {
				stop();
			}
		}
	}

	/**
	 * Works like a counted hold: the first holder pauses and records whether playback was running,
	 * and later holders are only added. The same ctx held twice counts once because the set holds
	 * each ctx once. Skipped in the client role and in share video mode.
	 */
	public void pauseBy(Object ctx) {
		Log.d(TAG, "pauseBy. ctx = " + ctx);

		if (SUtils.getInstance().isClient()) {
			Log.d(TAG, "pauseBy do nothing in RTSP");
			return;
		}

		if (SUtils.getInstance().isShareVideoMode()) {
			Log.i(TAG, "MV_SERVER pauseBy() skip code");
			return;
		} else {
			if (mPauseSet.isEmpty()) {
				if (isPlaying()) {
					pause();
					mPausedOnPlaying = true;
				} else {
					mPausedOnPlaying = false;
				}
			}
			mPauseSet.add(ctx);
		}
	}

	/**
	 * Resumes only when ctx was held, the set is then empty, playback was running at the first
	 * pause and mMoviePlayerOnResume is set; the recorded running flag is cleared whenever the set
	 * empties.
	 */
	public void resumeBy(Object ctx) {
		Log.d(TAG, "resumeBy. ctx = " + ctx);

		if (SUtils.getInstance().isClient()) {
			Log.d(TAG, "resumeBy do nothing in RTSP");
			return;
		}

		if (SUtils.getInstance().isServer() && SUtils.getInstance().isShareVideoMode()) {
			Log.i(TAG, "MV_SERVER resumeBy() skip code");
			return;
		} else {
			if (mPauseSet.remove(ctx) && mPauseSet.isEmpty()) {
				if (mPausedOnPlaying && mMoviePlayerOnResume) {
					start();
				}
				mPausedOnPlaying = false;
			}
		}
	}

	/**
	 * Drops a holder without the resume check, so emptying the set this way never restarts
	 * playback.
	 */
	public void removePauseSet(Object ctx) {
		Log.d(TAG, "removePauseSet. ctx = " + ctx);
		if (!mPauseSet.isEmpty()) {
			mPauseSet.remove(ctx);
		}
	}

	/**
	 * The state becomes STOP only if both the stop and the reset calls succeed.
	 */
	public void reset() {
		LogS.d(TAG, "reset() sService = " + sService);
		if (sService != null) {
			try {
				sService.stop();
				sService.reset();
				setPlayerState(PLAYER_STOP);
			} catch (Exception e) {
				Log.e(TAG, "reset() RemoteException occured :" + e.toString());
			}
		}
	}

	/**
	 * Returns -1 when unbound or on failure; the service's long value is cast to int.
	 */
	public int getDuration() {
		int duration = -1;
		if (sService != null) {
			try {
				duration = (int) sService.duration();
			} catch (Exception e) {
				Log.e(TAG, "getDuration() RemoteException occured :" + e.toString());
			}
		}

		return duration;
	}

	/**
	 * Returns 0 when unbound or on failure, the same value the long-seek code treats as "use the
	 * current position".
	 */
	public int getCurrentPosition() {
		int currentPos = 0;
		if (sService != null) {
			try {
				currentPos = (int) sService.position();
			} catch (Exception e) {
				Log.e(TAG, "getCurrentPosition() RemoteException occured :" + e.toString());
			}
		}
		return currentPos;
	}

	public void seekTo(int msec) {
		if (sService != null) {
			try {
				sService.seek(msec);
			} catch (Exception e) {
				Log.e(TAG, "seekTo() RemoteException occured :" + e.toString());
			}
		}
	}

	/**
	 * A duration of 0 or less, including -1 when the query fails, is treated as live streaming and
	 * nothing is sought. The client role uses the plain seek; other roles use realSeek with the
	 * given mode.
	 */
	public void seekTo(int msec, int seekMode) {
		if (sService != null) {
			if (getDuration() <= 0) {
				Log.i(TAG, "seekTo() - visual Seek - live streaming. don't seek.");
				return;
			} else if (SUtils.getInstance().isClient()) {
				Log.i(TAG, "seekTo() - visual Seek - streaming/download tab. call seek().");
				try {
					sService.seek(msec);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return;
			} else {
				try {
					sService.realSeek(msec, seekMode);
				} catch (Exception e) {
					Log.e(TAG, "seekTo(int,int) RemoteException occured :" + e.toString());
				}
			}
		}
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		if (sService != null) {
			try {
				isPlaying = sService.isPlaying();
			} catch (Exception e) {
				Log.e(TAG, "isPlaying() RemoteException occured :" + e.toString());
			}
		}
		return isPlaying;
	}

	public boolean isInitialized() {
		boolean isInitialized = false;
		if (sService != null) {
			try {
				isInitialized = sService.isInitialized();
			} catch (Exception e) {
				Log.e(TAG, "isInitialized() RemoteException occured :" + e.toString());
			}
		}
		return isInitialized;
	}

	public int getBufferPercentage() {
		int bperc = 0;
		if (sService != null) {
			try {
				bperc = sService.getBufferPercentage();
			} catch (RemoteException e) {
				Log.e(TAG, "getBufferPercentage() RemoteException occured :" + e.toString());
			}
		}
		return bperc;
	}

	/**
	 * A NullPointerException from the remote call is caught and logged alongside RemoteException.
	 */
	public void setMovieVolume(float vol) {

		if (sService != null) {
			try {
				sService.setVolume(vol);
			} catch (RemoteException e) {
				Log.e(TAG, "setMovieVolume() - RemoteException occured :" + e.toString());
			} catch (NullPointerException e) {
				Log.e(TAG, "setMovieVolume() - NullPointerException occured :" + e.toString());
			}
		}
	}

	public void unMuteDevice() {
		if (sService != null) {
			try {
				sService.unMuteDevice();
			} catch (RemoteException e) {
				Log.e(TAG, "setMovieVolume() - RemoteException occured :" + e.toString());
			} catch (NullPointerException e) {
				Log.e(TAG, "setMovieVolume() - NullPointerException occured :" + e.toString());
			}
		}
	}

	public void muteDevice() {
		if (sService != null) {
			try {
				sService.muteDevice();
			} catch (RemoteException e) {
				Log.e(TAG, "setMovieVolume() - RemoteException occured :" + e.toString());
			} catch (NullPointerException e) {
				Log.e(TAG, "setMovieVolume() - NullPointerException occured :" + e.toString());
			}
		}
	}

	public void addOutbandSubTitle(String filepath, boolean enablecc) {

		if (sService == null) {
			LogS.d(TAG, "addOutbandSubTitle() - service is not ready.");
		} else {
			try {
				sService.addOutbandSubTitle(filepath, enablecc);
			} catch (RemoteException e) {
				Log.e(TAG, "addOutbandSubTitle() - RemoteException occured :" + e.toString());
			}
		}
	}

	public void initSubtitle(String filepath, boolean isPersistentValue) {
		if (sService == null) {
			LogS.d(TAG, "initSubtitle() - service is not ready.");
		} else {
			try {
				sService.initSubtitle(filepath, isPersistentValue);
			} catch (RemoteException e) {
				Log.e(TAG, "setSubtitle() - RemoteException occured :" + e.toString());
			}
		}
	}

	public void setInbandSubtitle() {

		if (sService == null) {
			LogS.d(TAG, "setInbandSubtitle() - service is not ready.");
		} else {
			try {
				sService.setInbandSubtitle();
			} catch (RemoteException e) {
				Log.e(TAG, "setInbandSubtitle() - RemoteException occured :" + e.toString());
			}
		}
	}

	public void initSelectSubtitleTrack() {

		if (sService == null) {
			LogS.d(TAG, "initSelectSubtitleTrack() - service is not ready.");
		} else {
			try {
				sService.initSelectSubtitleTrack();
			} catch (RemoteException e) {
				Log.e(TAG, "initSelectSubtitleTrack() - RemoteException occured :" + e.toString());
			}
		}
	}

	public void resetSubtitle() {

		if (sService == null) {
			LogS.d(TAG, "resetSubtitle() - service is not ready.");
		} else {
			try {
				sService.resetSubtitle();
			} catch (RemoteException e) {
				Log.e(TAG, "resetSubtitle() - RemoteException occured :" + e.toString());
			}
		}
	}

	public void setSubtitleSyncTime(int msec) {

		if (sService == null) {
			LogS.d(TAG, "setSubtitleSyncTime() - service is not ready.");
		} else {
			try {
				sService.setSubtitleSyncTime(msec);
			} catch (RemoteException e) {
				Log.e(TAG, "setSubtitleSyncTime() - RemoteException occured :" + e.toString());
			}
		}
	}

	/**
	 * The msec parameter carries the language index passed to the service.
	 */
	public void setSubtitleLanguageIndex(int msec) {

		if (sService == null) {
			LogS.d(TAG, "setSubtitleLanguageIndex() - service is not ready.");
		} else {
			try {
				sService.setSubtitleLanguage(msec);
			} catch (RemoteException e) {
				Log.e(TAG, "setSubtitle() - RemoteException occured :" + e.toString());
			}
		}
	}

	public int getVideoWidth() {
		int videoWidth = 0;
		if (sService != null) {
			try {
				videoWidth = sService.getVideoWidth();
			} catch (RemoteException e) {
				Log.e(TAG, "getVideoWidth() - RemoteException occured :" + e.toString());
			}
		}

		return videoWidth;
	}

	public int getVideoHeight() {
		int videoHeight = 0;
		if (sService != null) {
			try {
				videoHeight = sService.getVideoHeight();
			} catch (RemoteException e) {
				Log.e(TAG, "getVideoHeight() - RemoteException occured :" + e.toString());
			}
		}
		return videoHeight;
	}

	/**
	 * Returns -1 when unbound, which keeps shiftContent from dropping the LCD frame rate.
	 */
	public int getFPS() {
		int fps = -1;
		if (sService != null) {
			try {
				fps = sService.getFPS();
			} catch (RemoteException e) {
				Log.e(TAG, "getFPS() - RemoteException occured :" + e.toString());
			}
		}
		return fps;
	}
	
	public boolean isSecVideo() {
		boolean isSecVideo = false;
		if (sService != null) {
			try {
				isSecVideo = sService.isSecVideo();
			} catch (RemoteException e) {
				Log.e(TAG, "isSecVideo() - RemoteException occured :" + e.toString());
			}
		}
		return isSecVideo;
	}

	/**
	 * Publishes this instance and its context through static fields of the service; the context is
	 * cast to ShareVideo, so any other context type throws ClassCastException.
	 */
	public void setServiceContext() {
		MoviePlaybackService.mContext = mContext;
		MoviePlaybackService.mApp = (ShareVideo) mContext;
		MoviePlaybackService.mServiceUtil = this;
	}

	// for Mediaplayer Nlysm, wants to know no of members
	public int getMVMembersNumber() {
		return SUtils.getInstance().getMVMembersNumber();
	}

	public int getMeasuredHeightRatio() {
		return SUtils.getInstance().getMeasuredHeightRatio();
	}

	// for Mediaplayer Nlysm, wants to know conf mode or singlevision mode
	public boolean isShareVideoMode() {
		return SUtils.getInstance().isShareVideoMode();
	}

	public boolean isSingleVisionMode() {
		return SUtils.getInstance().isSingleVisionMode();
	}

	public boolean isMVServerType() {
		return SUtils.getInstance().isServer();
	}

	// client connects to service
	public boolean bindToService(ServiceConnection callback) {
		// The service is started before binding so it runs independently of the binding; flag 0
		// means bindService does not create it itself. The binder is registered in the map before
		// binding so unbind can find it; the return value is the result of bindService.
		mContext.startService(new Intent(mContext, MoviePlaybackService.class));

		ServiceBinder sb = new ServiceBinder(callback);
		sConnectionMap.put(mContext, sb);

		setServiceContext();

		return mContext.bindService(new Intent().setClass(mContext, MoviePlaybackService.class), sb, 0);
	}

	/**
	 * Only the first service given is kept; later calls are ignored until unbindFromService clears
	 * sService.
	 */
	public void setService(IMoviePlaybackService service) {
		if (sService == null) {
			sService = service;
		}

	}

	// client disconnects from service
	public void unbindFromService() {

		// Does nothing if this context never bound; otherwise it unbinds and clears sService so
		// every wrapper falls back to its default value.
		ServiceBinder sb = sConnectionMap.remove(mContext);
		if (sb == null) {
			return;
		}
		mContext.unbindService(sb);
		sService = null;
		LogS.d(TAG, "unbindFromService sConnectionMap.isEmpty = " + sConnectionMap.size());

	}

	/**
	 * Sets sService from the binder before forwarding the connection to the caller's callback; a
	 * disconnect is only forwarded and leaves sService as it was.
	 */
	private class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {

			// if this is being called, we are definitely activated
			sService = IMoviePlaybackService.Stub.asInterface(service);

			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}

		}

	}

	public void setOnNotificationListener(OnNotificationListener l) {
		mOnNoticationListener = l;
	}

	public void setOnSvcNotificationListener(OnSvcNotificationListener l) {
		mOnSvcNoticationListener = l;
	}

	/**
	 * state is one of the NOTI_ codes; value carries extra data, such as NO_TIMEOUT or 0 for
	 * NOTI_SHOW_CONTROL.
	 */
	public interface OnNotificationListener {
		public void onNotification(int state, int value);
	}

	/**
	 * Listener for string-valued events; only its setter and the public field appear here.
	 */
	public interface OnSvcNotificationListener {
		public void onSvcNotification(int code, String value);
	}

	// end: mediaplayerService related functions
	/*
	 * function used to display/hide buffering circle icon
	 */

	public void bufferstate() {
		// if buffering is started & opening ME1 file is started when
		// videoplayingchecker is working,
		// buffering dialogue should be displayed
		removeStopPlayingCallbacks();
		// With a current uri it shows the controller and requests layout; without one it restarts
		// the buffering poll.
		LogS.e(TAG, "bufferstate");
		if (getVideoUri() != null) {
			if (mApp.getMainVideoView() != null) {
				mApp.getMainVideoView().showController();
				mApp.getMainVideoView().requestLayout();
			}
		} else {
			mHandler.removeCallbacks(mBufferingChecker);
			mHandler.postDelayed(mBufferingChecker, BUFFERING_CHECK_DELAY);
		}
	}

	/**
	 * Also refills the playing-check budget, as stopPlayingChecker does.
	 */
	public void stopBufferingChecker() {
		LogS.d(TAG, "stopPlayingChecker() start!");

		if (mApp != null && mApp.getMainVideoView() != null) {
			if (mApp.getMainVideoView().isStateViewVisible()) {
				mApp.getMainVideoView().hideStateView();
			}
		}
		if (mHandler != null)
			mHandler.removeCallbacks(mBufferingChecker);
		mPlayingCheckTime = MAXPLAYINGCHECKTIME;
	}

	/**
	 * True for a current uri with scheme http, rtsp or sshttp.
	 */
	public boolean isHttpBrowser() {
		Uri uri = getVideoUri();
		if (uri != null && isBrowser(uri.getScheme())) {
			return true;
		}
		return false;
	}

	private boolean isBrowser(String scheme) {
		if ("http".equals(scheme) || "rtsp".equals(scheme) || "sshttp".equals(scheme)) {
			return true;
		}
		return false;
	}

	public String getFileName() {
		String displayName = " ";
		Uri uri = getVideoUri();

		Log.d(TAG, "getDisplayName ");

		if (uri != null) {

			if (isBrowser(uri.getScheme())) {
				String filePath = uri.toString();
				LogS.d(TAG, "getDispalyName(): streaming type.");
				int index = filePath.lastIndexOf('/');
				int index_period = filePath.lastIndexOf('.');
				if ((index >= filePath.length() - 1) || (index_period >= filePath.length() - 1)) {
					displayName = " ";
				} else {
					try {
						displayName = filePath.substring(index + 1, index_period);
					} catch (StringIndexOutOfBoundsException e) {
					}
				}
			} else {
				displayName = mVideoDB.getTitleName(uri);
				if (displayName == null) {
					displayName = " ";
				}
			}

			if (displayName != null && displayName.equals(" ") && !uri.toString().startsWith("content://mms")
					&& !uri.toString().startsWith("content://gmail-ls")) {
				displayName = uri.getLastPathSegment();
			}

		}

		return displayName;
	}

	public String getNextFileName() {
		return getFileName(PlayDirection.NEXT);
	}

	public String getPrevFileName() {
		return getFileName(PlayDirection.PREV);
	}

	/**
	 * Looks up the title of the neighbouring clip with the same wrap-around as shiftContent,
	 * without moving the index; directions other than NEXT and PREV return an empty string.
	 */
	public String getFileName(PlayDirection direction) {
		int idx;
		PlaylistUtils pl = PlaylistUtils.getInstance();
		idx = pl.getCurPlayingIndex();
		if (direction == PlayDirection.NEXT) {
			if (idx >= pl.size() - 1) {
				idx = 0;
			} else {
				idx++;
			}

		} else if (direction == PlayDirection.PREV) {
			if (idx <= 0) {
				idx = pl.size() - 1;
			} else {
				idx--;
			}
		} else {
			return "";
		}

		// set video information
		Uri uri = ContentUris.withAppendedId(VideoDB.EXTERNAL_MEDIA_DB_URI, pl.getVideoID(idx));
		return mVideoDB.getTitleName(uri);
	}

	public int getPlayerState() {
		return mPlayerState;
	}

	public void setPlayerState(int mPlayerState) {
		this.mPlayerState = mPlayerState;
	}

	public void setLongSeekMode(int LongSeekMode) {
		this.mLongSeekMode = LongSeekMode;
	}

	public boolean isLongSeekMode() {
		return (mLongSeekMode != SEEK_MODE_NORMAL);
	}

	public boolean isPlayingBeforePalm() {
		return mPlayingBeforePalm;
	}

	public void setPlayingBeforePalm(boolean playingBeforePalm) {
		this.mPlayingBeforePalm = playingBeforePalm;
	}

	/**
	 * Cached flag value; -1 means it has not been read yet.
	 */
	private static int SYSTEM_UI_FLAG_REMOVE_NAVIGATION = -1;

	/**
	 * Reads View.SYSTEM_UI_FLAG_HIDE_NAVIGATION by reflection and falls back to 2 if the field
	 * lookup gives null; if an exception is thrown the cache stays -1, -1 is returned and the
	 * lookup runs again on the next call.
	 */
	public static int getSYSTEM_UI_FLAG_REMOVE_NAVIGATION() {
		if (SYSTEM_UI_FLAG_REMOVE_NAVIGATION < 0) {
			try {
				Field f = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				if (f == null) {
					SYSTEM_UI_FLAG_REMOVE_NAVIGATION = 2;
				} else {
					SYSTEM_UI_FLAG_REMOVE_NAVIGATION = f.getInt("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				}
			} catch (Exception e) {
				Log.e(TAG, "setRemoveSystemUI not in build package : " + e.toString());
			}
		}

		return SYSTEM_UI_FLAG_REMOVE_NAVIGATION;
	}

	public boolean isPauseEnable() {
		return mIsPauseEnable;
	}

	public void setIsPauseEnable(boolean mIsPauseEnable) {
		this.mIsPauseEnable = mIsPauseEnable;
	}

	/**
	 * Static, so every instance sees the same value.
	 */
	public static boolean isPausedByUser() {
		return mPausedByUser;
	}

	public static void setPausedByUser() {
		mPausedByUser = true;
	}

	public static void resetPausedByUserFlag() {
		mPausedByUser = false;
	}

	public long getResumePosition() {
		return mResumePosition;
	}

	public void setResumePosition(long mResumePosition) {
		this.mResumePosition = mResumePosition;
	}

	/**
	 * Matches a 240x320 display in either orientation.
	 */
	public static boolean isResolutionQVGA(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if ((display.getWidth() == 240 && display.getHeight() == 320)
				|| (display.getWidth() == 320 && display.getHeight() == 240))
			return true;
		else
			return false;
	}

	// for sub-title
	private TrackInfoUtil mTrackInfoUtil = null;

	public void setTrackInfoUtil(TrackInfoUtil set) {
		mTrackInfoUtil = set;
	}

	public TrackInfoUtil getTrackInfoUtil() {
		return mTrackInfoUtil;
	}

	// for audio/video only
	public void setIsVideoOnlyClip(boolean set) {
		mVideoOnlyClip = set;
	}

	public boolean isVideoOnlyClip() {
		return mVideoOnlyClip;
	}

	public void setIsAudioOnlyClip(boolean set) {
		mAudioOnlyClip = set;
	}

	public boolean isAudioOnlyClip() {
		return mAudioOnlyClip;
	}

	public void resetMediaPlayerOnInfoSetting() {
		setIsVideoOnlyClip(false);
		setIsAudioOnlyClip(false);
	}

	public void setVideoCrop(int left, int top, int right, int bottom) {
		if (sService != null) {
			try {
				sService.setVideoCrop(left, top, right, bottom);
			} catch (RemoteException e) {
			}
		}
	}

	public void resetTrackInfo() {
		if (sService == null) {
			LogS.d(TAG, "resetTrackInfo() - service is not ready.");
		} else {
			try {
				Log.d(TAG, "resetTrackInfo");
				sService.resetTrackInfo();
			} catch (RemoteException e) {
				Log.e(TAG, "resetTrackInfo() - RemoteException occured :" + e.toString());
			}
		}
	}

	public boolean isPausedByTransientLossOfFocus() {
		if (sService != null) {
			try {
				return sService.isPausedByTransientLossOfFocus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Orientation-aware bound: when width is at least height, width is compared with 1920 and
	 * height with 1088; otherwise the limits swap. Example: 1920x1080 gives false, 2560x1440 gives
	 * true, and portrait 1080x1920 gives false.
	 */
	public boolean is1088pEquivalent() {
		int heightClip = 0;
		int widthClip = 0;

		heightClip = getVideoHeight();
		widthClip = getVideoWidth();

		if ((widthClip >= heightClip)) {
			if ((widthClip > 1920) || (heightClip > 1088))
				return true;
			else
				return false;
		} else {
			if ((widthClip > 1088) || (heightClip > 1920))
				return true;
			else
				return false;
		}
	}

	/**
	 * Compares pixel count, allowing smaller frames at higher frame rates. Example: 1280x720 is
	 * 921600 pixels; at 60 fps it passes the 960*540 test, while at 30 fps it is below 1166400 and
	 * gives false.
	 */
	public boolean is1080PEquivalent() {
		int videoRes = getVideoHeight() * getVideoWidth();

		if ((videoRes >= 1166400) || (videoRes >= 960 * 540 && getFPS() >= 60) || (videoRes >= 640 * 360 && getFPS() >= 120))
			return true;
		else
			return false;
	}

	/**
	 * Example: 1280x720 exceeds 960*540 = 518400 and gives true; 854x480 = 409920 gives false at
	 * 30 fps and true at 60 fps, since it exceeds 640*360.
	 */
	public boolean is720PEquivalent() {
		int videoRes = getVideoHeight() * getVideoWidth();

		if ((videoRes >= 960 * 540) || (videoRes >= 640 * 360 && getFPS() >= 60)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * At most 176*176 = 30976 pixels; 176x144 gives true, and so does an unbound service, since
	 * both dimensions then read 0.
	 */
	public boolean isQcifOrLowerResClip() {
		int videoRes = getVideoHeight() * getVideoWidth();
		return (videoRes <= 176 * 176);
	}

	/**
	 * Returns null when the call fails, including when the service is not bound.
	 */
	public long[] getServerTimestampInfo() {
		long[] ret = null;
		try {
			ret = sService.getServerTimestampInfo();
		} catch (Exception e) {
			Log.e(TAG, "getServerTimestampInfo() - RemoteException occured :" + e.toString());
		}
		return ret;
	}

	public void setAudioChannel(int channel) {
		try {
			sService.setAudioChannel(channel);
		} catch (Exception e) {
			Log.e(TAG, "setLeftAudioTrack() - RemoteException occured :" + e.toString());
		}
	}

	/**
	 * Passes the five clock values to the service unchanged; failures are only logged.
	 */
	public void sendMasterClock(long media, long guest, long server, long timestamp, long audiomedia) {
		try {
			sService.sendMasterClock(media, guest, server, timestamp, audiomedia);
		} catch (Exception e) {
			Log.e(TAG, "sendMasterClock() - RemoteException occured :" + e.toString());
		}
	}
}
