/*
 * A full-screen layout that sits over the video player and turns touch, trackball and key input
 * into playback requests, controller visibility changes and screen-lock changes. Input flows from
 * mTouchListener, onKeyDown and onKeyUp either straight to the VideoServiceUtil or through
 * mHandler messages, which carry the controller fade-out, the delayed start of the volume and
 * brightness gesture, the back-key exit dialog and visibility toggles. The lock flag is static in
 * VideoLockCtrl and is read throughout, so locking here also affects every other reader. Callers
 * attach the child views and the controllers before showing controllers, run prepareChangeView on
 * a layout change (which posts ChangeView), and call releaseView last.
 */
package com.sec.android.app.mv.player.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.VideoAudioUtil;
import com.sec.android.app.mv.player.util.VideoKDRMUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;

/**
 * Holds the controllers and child views by reference only; it creates only the audio helper and,
 * lazily, the gesture view.
 */
public class MainVideoView extends RelativeLayout {
    private static final String TAG = "MainVideoView";
    /**
     * Milliseconds between showController and the FADE_OUT message that hides the controllers.
     */
    protected static final int DEFAULT_TIME_OUT = 3000;
    /**
     * Message codes for mHandler; a new code needs a case there, or the default branch drops it.
     */
    private static final int FADE_OUT = 1;
    private static final int HIDE_SYSTEM_UI = 2;
    private static final int HANDLE_BACK_KEY = 3;
    private static final int START_GESTURE = 4;
    private static final int TOGGLE_CONTROLS_VISIBILITY = 5;
    private static final int SET_MULTIVISION_SCREEN = 10;
    protected static final int TRANSLATE_TIME = 500;
    /**
     * Screen fit modes; changeScreen cycles through them and mFitToScnMode holds the current one.
     */
    public static final int KEEP_ASPECT_RATIO = 0;
    public static final int FIT_TO_HEIGHT_RATIO = 1;
    public static final int FILL_SCREEN_RATIO = 2;
    public static final int ORIGINAL_SIZE = 3;
    /**
     * Loaded into mBackKeyTimer when exit is confirmed; the HANDLE_BACK_KEY countdown removes 200
     * ms per tick, so a full run is 13 ticks.
     */
    private static final int BACK_KEY_EXPIRE_TIMEOUT = 2600;
    /**
     * -1 means no countdown; onResume resets it to -1 and the countdown ends at -1.
     */
    private int mBackKeyTimer = -1;
    private VideoAudioUtil mVideoAudioUtil;
    /**
     * Rebuilt on every back-key release, so it always holds the newest exit dialog, shown or not.
     */
    public AlertDialog mSVPopup = null;
    // Reference.
    private IVideoApp mApp = null;
    private VideoServiceUtil mServiceUtil = null;
    private VideoKDRMUtil mKDrmUtil = null;
    private VideoBtnController mBtnController = null;
    private VideoTitleController mTitleController = null;
    private boolean mWasInvisibleSystemUI = true;

    // Children (Self-view).
    private RelativeLayout mRootView = null;
    private VideoSurface mVideoSurfaceView = null;
    private VideoStateView mVideoStateView = null;
    private SubtitleView mSubtitleView = null;
    private VideoLockCtrl mVideoLockCtrl = null;
    private ShareVideoNumberingView mNumberingView = null;
    public VideoFlickView mFlickView = null;
    private VideoActionBarView mVideoActionBar = null;
    /**
     * Restored from the "screen_mode" preference at init; setFitToScnMode stores any int without a
     * range check.
     */
    private int mFitToScnMode = KEEP_ASPECT_RATIO;
    /**
     * While false, ACTION_MOVE touches are dropped and unlocking does not show the controllers.
     */
    private boolean mChangeViewDone = true;
    /**
     * When set, the next showController skips showing that controller once and clears the flag;
     * the zoom keys set both so volume changes do not pop up the controllers.
     */
    private boolean mBtnControllerStatus = false;
    private boolean mTitleControllerStatus = false;

    /**
     * Last touch point, moved on each gesture step so every ACTION_MOVE passes only the change
     * since the previous step.
     */
    private int mXTouchPos = 0;
    private int mYTouchPos = 0;
    /**
     * Y of the last ACTION_DOWN, checked by isNotificationAreaTouched on release.
     */
    private int mDownYPos = 0;

    // Video Gesture
    private long mDownTime = 0;
    /**
     * SCREEN_MODE_START and SCREEN_MODE_END bound the cycle in changeScreen, from 0 to 3.
     */
    public static final int SCREEN_MODE_DEFAULT = 0;
    public static final int SCREEN_MODE_END = 3;
    public static final int SCREEN_MODE_START = SCREEN_MODE_DEFAULT;
    /**
     * Fling limits in pixels and pixels per second; a fling that qualifies seeks SWIPE_SEEK_VALUE
     * ms forward or back.
     */
    private static final int SWIPE_MIN_X_DISTANCE = 200;
    private static final int SWIPE_MAX_Y_DISTANCE = 1500;
    private static final int SWIPE_SEEK_VALUE = 5000;
    private static final int SWIPE_THRESHOLD_VELOCITY = 2000;
    /**
     * Used twice: how long a touch must be held before the gesture starts, and the limit between a
     * short and a long key press.
     */
    private static final long LONG_PRESS_TIME = 500;
    private enum VideoGestureMode {VOLUME_MODE, BRIGHTNESS_MODE};
    /**
     * Chosen on each ACTION_DOWN from which half of the screen was touched, then read by
     * START_GESTURE, ACTION_MOVE and the cleanup code.
     */
    private VideoGestureMode mVideoGestureMode;
    /**
     * Set only by START_GESTURE; ACTION_MOVE changes volume or brightness only while it is true.
     */
    private boolean mIsVideoGestureStart = false;
    private VideoGestureView mVideoGestureView = null;

    /**
     * Turns a horizontal fling into a 5-second seek on MODEL_K builds, except on a client device.
     */
    final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Feature.MODEL_K && !SUtils.getInstance().isClient()) {
                try {
                    // A fling does nothing when the service reports that pause is not possible.
                    if (mServiceUtil.isPauseEnable()) {
                        // A fling with more than 1500 px of vertical travel is consumed without
                        // seeking, however far it moved sideways.
                        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_Y_DISTANCE) {
                            return true;
                        }
                        // Right-to-left fling seeks forward: start at x=900, end at x=600 with
                        // velocityX -2500 gives 300 > 200 and 2500 > 2000, so the player seeks to
                        // current + 5000 ms and the right flick animation plays.
                        if (e1.getX() - e2.getX() > SWIPE_MIN_X_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            mServiceUtil.seekTo(mServiceUtil.getCurrentPosition() + SWIPE_SEEK_VALUE);
                            mFlickView.rightFlickView();
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_X_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            mServiceUtil.seekTo(mServiceUtil.getCurrentPosition() - SWIPE_SEEK_VALUE);
                            mFlickView.leftFlickView();
                        }
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    });

    /**
     * Every constructor takes its context from the app, so app must be non-null.
     */
    public MainVideoView(IVideoApp app) {
        super(app.getAppContext());
        initView(app);
    }

    public MainVideoView(IVideoApp app, AttributeSet attrs) {
        // The chained constructor already runs initView, so this constructor runs it twice; the
        // second run reloads the screen mode and registers the GUI handler again.
        this(app, attrs, 0);
        initView(app);
    }

    public MainVideoView(IVideoApp app, AttributeSet attrs, int defStyle) {
        super(app.getAppContext(), attrs, defStyle);
        initView(app);
    }

    /**
     * Sets up touch and focus, then fields that depend on mApp, so mApp must be assigned before
     * mServiceUtil is read from it.
     */
    private void initView(IVideoApp app) {
        // create myself.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnTouchListener(mTouchListener);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        mApp = app;

        // Setting mServiceUtil.
        mServiceUtil = mApp.getUtil().getServiceUtil();

        // restore screen mode.
        setFitToScnMode(SharedPreference.getInstance(getContext()).loadIntKey("screen_mode", KEEP_ASPECT_RATIO));

        // create audio module.
        if (mVideoAudioUtil == null) {
            mVideoAudioUtil = new VideoAudioUtil(getContext());
        }

        // Setting GUI handler for SUtils.
        SUtils.getInstance().setGUIHandler(mMVGUIHandler);

        // Init Video Gesture.
        mVideoGestureView = null;
    }

    /****
     * Keeps a reference to the root layout.
     ****/
    public void setRootViewReference(RelativeLayout rootView) {
        // A null argument leaves the current root reference unchanged.
        if (rootView != null) {
            mRootView = rootView;
        }
    }

    /**
     * Each null argument keeps the previous reference, so this method can set children but never
     * clear them; only releaseView clears them.
     */
    public void setChildViewReferences(VideoSurface surface, VideoStateView state, SubtitleView subtitle,
            VideoLockCtrl lockCtrl, ShareVideoNumberingView numbering, VideoFlickView flickView) {
        if (surface != null) {
            mVideoSurfaceView = surface;
        }
        if (state != null) {
            mVideoStateView = state;
        }
        if (subtitle != null) {
            mSubtitleView = subtitle;
        }
        if (lockCtrl != null) {
            mVideoLockCtrl = lockCtrl;
        }
        if (numbering != null) {
            mNumberingView = numbering;
        }
        if (flickView != null) {
            mFlickView = flickView;
        }
    }

    /**
     * While locked, every touch shows the lock icon; if the lock button is visible, normal
     * interception lets the touch reach it, otherwise the parent takes every event. With no lock
     * control set, a locked view intercepts everything.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnVal = false;

        if (VideoLockCtrl.getLockState()) {
            returnVal = true;
            if (mVideoLockCtrl != null) {
                if (mVideoLockCtrl.isLockBtnVisible()) {
                    mVideoLockCtrl.showLockIcon();
                    returnVal = super.onInterceptTouchEvent(ev);
                } else {
                    mVideoLockCtrl.showLockIcon();
                }
            }
        } else {
            returnVal = super.onInterceptTouchEvent(ev);
        }

        return returnVal;
    }

    /**
     * Forwards the warning to whichever of the gesture view and title controller exist.
     */
    public void setAudioShockWarningEnabled() {
        if (mVideoGestureView != null) {
            mVideoGestureView.setAudioShockWarningEnabled();
        }
        if (mTitleController != null) {
            mTitleController.setAudioShockWarningEnabled();
        }
    }

    /**
     * Check if move distance is over 10px and begin y point is under notification bar.
     * @param y
     * @return
     */
    private boolean isNotificationAreaTouched(int y) {
        // With a notification height of 75 px, a press at y=40 released at y=60 gives 60 > 50 and
        // 40 < 75, so it counts as a notification pull and does not toggle the controllers.
        return ((y > mDownYPos + 10) && (mDownYPos < getContext().getResources().getDimension(R.dimen.notification_height)));
    }

    /*****
     * Attach video controller.
     *****/
    public void setVideoController(VideoBtnController btnctrl, VideoTitleController titlectrl,
            VideoActionBarView actionBar) {
        // Hides through the old controllers first, because isControlsShowing and hideController
        // read the references being replaced.
        if (isControlsShowing()) {
            hideController();
        }

        mBtnController = btnctrl;
        mTitleController = titlectrl;
        mVideoActionBar = actionBar;

        // attach controller.
        attachController();
    }

    /****
     * Forwards activity resume and pause to the controllers.
     ****/
    public void onResume() {
        // Cancels any back-key countdown left over from before the pause.
        mBackKeyTimer = -1;
        if (mBtnController != null) {
            mBtnController.onResume();
        }
    }

    /**
     * Closes the volume popup and the gesture overlay so neither stays up after the activity
     * resumes.
     */
    public void onPause() {
        if (mTitleController != null) {
            mTitleController.checkShowingAndDismissPopupVolMVBar();
        }
        if (mBtnController != null) {
            mBtnController.onPause();
        }

        // Finish up video gesture.
        finishUpVideoGesture();
    }

    /**
     * Does nothing unless all three controllers are attached; if the service's stored state is
     * paused but playback is running, it pauses before the button controller refreshes.
     */
    public void setControllerUpdate() {
        if (!isControls()) {
            // if previous status is pause, do pause after update controller view
            if (mServiceUtil.getPlayerState() == VideoServiceUtil.PLAYER_PAUSE) {
                LogS.d(TAG, "setControllerUpdate - previous status is pause.");
                if(mServiceUtil.isPlaying()) {
                    mServiceUtil.pause();
                }
            }
            mBtnController.setUpdate();
        }
    }

    // Set text with playing video file name or give parameter.
    public void setTitleName(String text) {
        // Picks the title in this order: a client always uses the server's file title; otherwise
        // the text argument; otherwise the playing file name; a null or empty name becomes the
        // unknown-title string. The context must be a ShareVideo.
        String name = null;
        if (mApp != null && mServiceUtil != null) {
            name = mServiceUtil.getFileName();
        }

        if (text != null) {
            name = text;
        } else {
            if (name != null && name.length() == 0) {
                name = getContext().getString(R.string.title_unknown);
            } else if (name == null) {
                name = getContext().getString(R.string.title_unknown);
            }
        }

        if (SUtils.getInstance().isClient()) {
            name = ((ShareVideo)getContext()).getServerFileTitle();
        }

        ((ShareVideo)getContext()).updateTitle(name);
    }

    /**
     * Shows the playing file name, or the unknown title.
     */
    public void setTitleName() {
        setTitleName(null);
    }

    /**
     * Skipped unless all three controllers are attached.
     */
    public void setControllerPlayerStop() {
        if (!isControls()) {
            mBtnController.playerStop();
        }
    }

    /*****
     * Set anchor view and attach controller view.
     *****/
    public void attachController() {
        // Each controller starts invisible before anchoring, so a newly attached controller stays
        // hidden until showController.
        if (mTitleController != null) {
            mTitleController.setVisibility(INVISIBLE);
            mTitleController.setAnchorView();
        }
        if (mBtnController != null) {
            mBtnController.setVisibility(INVISIBLE);
            mBtnController.setAnchorView();
        }
        if (mVideoActionBar != null) {
            mVideoActionBar.setVisibility(INVISIBLE);
            mVideoActionBar.setAnchorView();
        }
    }

    /**
     * Returns false, so the event is still passed on after the toggle.
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        if (!isControls()) {
            toggleControlsVisiblity();
        }
        return false;
    }

    /**
     * Handles touches on the video area: lock feedback, the volume and brightness gesture started
     * by a long press, and tap-to-toggle for the controllers; it consumes every event.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // While locked, a touch only shows the lock icon; no gesture or toggle can start.
            if (VideoLockCtrl.getLockState()) {
                LogS.d(TAG, "mTouchListener. LockState true");
                if (mVideoLockCtrl != null) {
                    mVideoLockCtrl.showLockIcon();
                }
            } else {
                // Any touch closes an open volume popup before the event is handled.
                if (mTitleController != null && mTitleController.mPopupVolBar != null) {
                    mTitleController.checkShowingAndDismissPopupVolBar();
                }

                int action = event.getAction();
                // Moves that arrive while a view change is pending are dropped; down, up and
                // cancel are still handled.
                if (action == MotionEvent.ACTION_MOVE && !mChangeViewDone) {
                    Log.d(TAG, "mChangeViewDone false");
                } else {
                    // For Motion
                    if (SUtils.getInstance().isShareVideoMode()) {
                        Log.d(TAG, "MV TouchMotion onTouchEvent");
                        SUtils.getInstance().onTouchEvent(event);
                    }

                    switch (action) {
                    // A gesture can start only when the volume bar is hidden, TalkBack is off and
                    // single-vision mode is active.
                    case MotionEvent.ACTION_DOWN:
                        mXTouchPos = (int) event.getX();
                        mDownYPos = (int) event.getY();
                        mYTouchPos = mDownYPos;
                        if(!isVolumeCtrlShowing() &&!VUtils.getInstance().isTalkBackOn(getContext())
                                && SUtils.getInstance().isSingleVisionMode()) {
                            mIsVideoGestureStart = false;
                            int screenWidth = mApp.getAppWindow().getDecorView().getWidth();
                            // With a 1080 px wide decor view, a press at x=700 is past 540 and
                            // picks volume; a press at x=300 picks brightness.
                            mVideoGestureMode = (mXTouchPos > (screenWidth / 2))?
                                    VideoGestureMode.VOLUME_MODE: VideoGestureMode.BRIGHTNESS_MODE;
                            // When battery state is critically low, don't allow the brightness feature.
                            if(mVideoGestureMode == VideoGestureMode.BRIGHTNESS_MODE &&
                                   VUtils.getInstance().isCriticalLowBatteryStatus()) {
                                // On critically low battery the brightness gesture is never
                                // scheduled, so mIsVideoGestureStart stays false and later moves
                                // do nothing.
                                break;
                            }
                            mHandler.removeMessages(START_GESTURE);
                            // Starts the gesture after 500 ms of holding; a release or a second
                            // finger before then removes this message.
                            mHandler.sendEmptyMessageDelayed(START_GESTURE, LONG_PRESS_TIME);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves change volume or brightness only after START_GESTURE has run, and
                        // only while the controllers and the volume bar are hidden.
                        if(mVideoGestureView != null && mIsVideoGestureStart &&
                                !isControlsShowing() && !isVolumeCtrlShowing() &&
                                (SUtils.getInstance().isSingleVisionMode()) ) {
                            int y = (int) event.getY();
                            // Positive when the finger moves up: from y=500 to y=460 gives 40; the
                            // stored point then moves to 460, so the next step measures from
                            // there.
                            int moveVal = mYTouchPos - y;
                            if(mVideoGestureMode == VideoGestureMode.VOLUME_MODE) {
                                mVideoGestureView.setVolume(moveVal);
                            }
                            else if(mVideoGestureMode == VideoGestureMode.BRIGHTNESS_MODE) {
                                mVideoGestureView.setBrightness(moveVal);
                            }
                            mXTouchPos = (int) event.getX();
                            mYTouchPos = (int) event.getY();
                        }
                        break;
                    // On release the first case that matches wins: ending a gesture, a
                    // notification pull, or closing the group list popup; only a plain tap toggles
                    // the controllers.
                    case MotionEvent.ACTION_UP:
                        //for video gesture
                        if (finishUpVideoGesture()) {
                            Log.v(TAG, "mTouchListener - VideoGesture is finishing up");
                        } else if(isNotificationAreaTouched((int) event.getY())) {
                            // Separate touch events when touch is called in Notification Area.
                            LogS.v(TAG, "mTouchListener - Notification Area Touched");
                        } else if(mVideoActionBar != null && mVideoActionBar.hideGrouplistPopup()) {
                            LogS.v(TAG, "mTouchListener - GroupList showing, dissmiss grouplist");
                        } else {
                            // if gesture is not running, check controller.
                            toggleControlsVisiblity();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel ends a gesture without toggling the controllers.
                        if (finishUpVideoGesture()) {
                            Log.v(TAG, "mTouchListener - VideoGesture is cancel");
                        }
                        break;

                    // A second finger cancels a gesture that is waiting to start.
                    case MotionEvent.ACTION_POINTER_2_DOWN:
                        mHandler.removeMessages(START_GESTURE);
                        break;
                    default:
                        break;
                    }
                }
            }

            // The event is always consumed, including while locked.
            return true;
        }
    };

    /**
     * Runs on the thread that created the view; each case matches one message code above.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogS.d(TAG, "handleMessage = " + msg.what);
            switch (msg.what) {
            case FADE_OUT:
                if (mServiceUtil != null) {
                    // FADE_OUT comes from showController after its timeout; hideController can
                    // still decline to hide.
                    hideController();
                }
                break;

            case HIDE_SYSTEM_UI:
                // hasNavigationBar returns false, so this case does not change anything.
                if (hasNavigationBar()) {
                    setSystemUiVisibility(VideoServiceUtil.getSYSTEM_UI_FLAG_REMOVE_NAVIGATION());
                }
                break;

            case HANDLE_BACK_KEY:
                // arg1 of 1 comes from a back-key release and opens the exit dialog; other values
                // are countdown ticks.
                if (msg.arg1 == 1) {
                    LogS.d(TAG, "mHandler - exit player by H/W back key");
                    mSVPopup = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.popup_message_share_video_query_exit)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Confirming starts the full countdown and clears queued
                                    // back-key messages before the app exits.
                                    mBackKeyTimer = BACK_KEY_EXPIRE_TIMEOUT;
                                    removeMessages(HANDLE_BACK_KEY);
                                    mApp.exitApp();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    boolean retval = true;

                                    switch (keyCode) {
                                    case KeyEvent.KEYCODE_POWER:
                                        if (mApp != null) {
                                            mApp.getMainVideoView().changeLockStatusForOnKeyEvent(event);
                                        }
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
                            })
                            .create();

                    if (mApp != null) {
                        // The app context is cast to Activity, so it must be one; the dialog is
                        // shown only while that activity is resumed and not finishing.
                        Activity activity = (Activity) mApp.getAppContext();

                        if (activity.isResumed() && !activity.isFinishing()) {
                            if(mSVPopup != null) {
                                mSVPopup.show();
                            }
                        }
                    }
                    // The button controller's handler is stopped and the controllers hidden even
                    // when the dialog was not shown.
                    removeHandler();
                    hideController();
                    // Returns so that this path skips the countdown branch.
                    return;
                } else {
                    LogS.d(TAG, "mHandler - update timer for expiring. current timer =" + mBackKeyTimer);
                    // Each tick takes off 200 ms and queues another tick 200 ms later; from 2600
                    // it reaches 0 after 13 ticks, and the next tick sets -1 and stops.
                    if (mBackKeyTimer > 0) {
                        mBackKeyTimer -= 200;
                        sendMessageDelayed(obtainMessage(HANDLE_BACK_KEY, 0, 0), 200);
                    } else
                        mBackKeyTimer = -1;
                }
                break;

            case TOGGLE_CONTROLS_VISIBILITY:
                // Decides at handling time, so back-to-back requests see the latest visibility.
                if (isControlsShowing()) {
                    hideController();
                } else {
                    showController(DEFAULT_TIME_OUT);
                }
                break;

            case START_GESTURE:
                // Clears any duplicate start so the gesture starts only once.
                mHandler.removeMessages(START_GESTURE);
                // With the L screen concept, no gesture starts while the player list is showing.
                if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && getContext() != null
                        && ((ShareVideo)getContext()).getPlayerListState() == true) {
                    break;
                }
                // The gesture view is created on the first gesture and reused after that.
                if(mVideoGestureView == null) {
                    attachVideoGestureView();
                }
                if(mVideoGestureView != null) {
                    if(isControlsShowing()) {
                        // forceHideController skips the checks in blockHideController, so the
                        // controllers always give way to the gesture overlay.
                        forceHideController();
                    }
                    if(mVideoGestureMode == VideoGestureMode.VOLUME_MODE) {
                        mVideoGestureView.showVolume();
                    }
                    else {
                        mVideoGestureView.showBrightness();
                    }
                    // Lets ACTION_MOVE start changing the chosen level.
                    mIsVideoGestureStart = true;
                }
                break;

            case SET_MULTIVISION_SCREEN:
                // Needs the surface view to have been set through setChildViewReferences.
                mVideoSurfaceView.requestLayout();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Posted by prepareChangeView so that ChangeView runs as a later message on this handler,
     * after the teardown has finished.
     */
    private Runnable mChangeView = new Runnable() {
        @Override
        public void run() {
            ChangeView();
        }
    };

    /**
     * Receives messages from SUtils, registered in initView: 3 pauses playback, 4 starts it, 100
     * refreshes the controllers after a device change and passes it on to SUtils, and 101 hands
     * arg1 and arg2 to the title controller's volume dialog.
     */
    private Handler mMVGUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 3:{
                    mServiceUtil.pause();
                    break;
                }
                case 4:{
                    mServiceUtil.start();
                    break;
                }
                case 100:{
                    LogS.v(TAG, "mMVGUIHandler: DEVICE_CHANGED");
                    if(mTitleController != null) {
                        mTitleController.updateControllersForSV();
                    }
                    if(mVideoActionBar != null) {
                        mVideoActionBar.updateActionBarForSV();
                    }
                    SUtils.getInstance().notifyDeviceChange();
                    break;
                }
                case 101:{
                    if(mTitleController != null) {
                        mTitleController.updateVolumeDilaogFrag(msg.arg1, msg.arg2);
                    }
                    break;
                }
                default:{
                    LogS.v(TAG, "mMVGUIHandler: default");
                    break;
                }
            }
        }
    };

    // get keyDown event.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume a key and otherwise falls through to the View default; any
        // action for BACK, POWER, HOME and the letter keys happens on release in onKeyUp.
        LogS.d(TAG, "onKeyDown");
        boolean bReturnValue = true;
        // Keyboard and navigation types are read on every press; "12-key D-pad" below means
        // KEYBOARD_12KEY together with NAVIGATION_DPAD.
        Configuration conf = getContext().getResources().getConfiguration();

        // While locked, swallow every key that is not listed here.
        if ((!(keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_MOVE_HOME
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MUTE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT
                )) && VideoLockCtrl.getLockState()) {
            // Reached only while locked with a key outside the list, which is then swallowed;
            // unlike onKeyUp, this list admits MENU and the zoom keys on every build.
            return bReturnValue;
        }

        if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
            // On a 12-key D-pad only the first press, not its auto-repeats, stores the down time,
            // so onKeyUp measures the press from the start.
            if (event.getRepeatCount() == 0) {
                mDownTime = event.getDownTime();
            }
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed on press; the exit flow starts on release.
            return bReturnValue;

        case KeyEvent.KEYCODE_DPAD_UP:
            // On a 12-key D-pad, up shows the controllers, or if they are showing and unlocked,
            // focuses the button controller and restarts the timeout; on other devices it acts as
            // volume up.
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (!isControlsShowing()) {
                    toggleControlsVisiblity();
                } else {
                    if (!VideoLockCtrl.getLockState()) {
                        mBtnController.setFocus();
                        showController(DEFAULT_TIME_OUT);
                    }
                }
                return bReturnValue;
            }
            // keyVolumeUp returns false only when all sound is off, which sends the key on to the
            // View default.
            if (keyVolumeUp()) {
                return bReturnValue;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            // Mirrors DPAD_UP, focusing the title controller instead.
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (!isControlsShowing()) {
                    toggleControlsVisiblity();
                } else {
                    if (!VideoLockCtrl.getLockState()) {
                        mTitleController.setFocus();
                        showController(DEFAULT_TIME_OUT);
                    }
                }
                return bReturnValue;
            }
            if (keyVolumeDown()) {
                return bReturnValue;
            }
            break;

        // When locked, rewind, left, fast forward and right each fall through to the next case,
        // ending at DPAD_CENTER, which returns true, so a locked press of any of them is consumed
        // without seeking.
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_REWLONGSEEK);
                return bReturnValue;
            }
            // fall through.
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // On a 12-key D-pad a press first shows the controllers; only when they are already
            // showing does it start a long rewind.
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (!isControlsShowing()) {
                    toggleControlsVisiblity();
                } else {
                    if (!VideoLockCtrl.getLockState()) {
                        mServiceUtil.controlRequest(VideoServiceUtil.CMD_REWLONGSEEK);
                    }
                }
                return bReturnValue;
            }
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_REWLONGSEEK);
                return bReturnValue;
            }
            // fall through.
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            // An unlocked fast-forward press starts a long forward seek at once; onKeyUp ends it.
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_FFLONGSEEK);
                return bReturnValue;
            }
            // fall through.
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (!isControlsShowing()) {
                    toggleControlsVisiblity();
                } else {
                    if (!VideoLockCtrl.getLockState()) {
                        mServiceUtil.controlRequest(VideoServiceUtil.CMD_FFLONGSEEK);
                    }
                }
                return bReturnValue;
            }
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_FFLONGSEEK);
                return bReturnValue;
            }
            // fall through.
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Center only shows the controllers; play and pause run on release.
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (!isControlsShowing()) {
                    toggleControlsVisiblity();
                }
            }
            return bReturnValue;

        case KeyEvent.KEYCODE_VOLUME_UP:
        // The raw codes 1020 and 1019 are treated the same as volume up and volume down.
        case 1020:
            if (keyVolumeUp()) {
                return bReturnValue;
            }
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case 1019:
            if (keyVolumeDown()) {
                return bReturnValue;
            }
            break;

        case KeyEvent.KEYCODE_MENU:
            // Consumed on press when there is no hardware menu key and the build is not
            // MODEL_UPGRADE; the popup menu then opens on release.
            if ((!Feature.MODEL_UPGRADE) && !VUtils.hasHwMenukey(getContext())) {
                return bReturnValue;
            }
            break;

        case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            // Mute keys toggle mute through the title controller and are always consumed.
            if (mTitleController != null) {
                mTitleController.makeToggleMute();
            }
            return bReturnValue;

        case KeyEvent.KEYCODE_ZOOM_IN:
            // Acts only with V_HIGH_SPEED_PLAY and scan code 545; otherwise the key is consumed
            // and nothing happens.
            if (Feature.V_HIGH_SPEED_PLAY && event.getScanCode() == 545) {
                if (VideoLockCtrl.getLockState()) {
                    setInvisibleControllers();
                } else if ((mBtnController != null) && (mTitleController != null)) {
                    // If either controller is hidden, their views are made invisible first, so the
                    // showController below restarts the timeout without drawing them.
                    if (!mBtnController.isShowing() || !VideoTitleController.isShowing()) {
                        mTitleController.setVisibility(View.VISIBLE);
                        setInvisibleControllers();
                    }
                }

                // With both flags set, the next showController clears them instead of calling show
                // on the controllers.
                mBtnControllerStatus = true;
                mTitleControllerStatus = true;

                mVideoAudioUtil.volumeUp();
                showController(DEFAULT_TIME_OUT);
            }
            return bReturnValue;

        case KeyEvent.KEYCODE_ZOOM_OUT:
            // Same flow as zoom in with scan code 546, lowering the volume instead.
            if (Feature.V_HIGH_SPEED_PLAY && event.getScanCode() == 546) {
                if (VideoLockCtrl.getLockState()) {
                    setInvisibleControllers();
                } else if ((mBtnController != null) && (mTitleController != null)) {
                    if (!mBtnController.isShowing() || !VideoTitleController.isShowing()) {
                        mTitleController.setVisibility(View.VISIBLE);
                        setInvisibleControllers();
                    }
                }

                mBtnControllerStatus = true;
                mTitleControllerStatus = true;
                mVideoAudioUtil.volumeDown();
                showController(DEFAULT_TIME_OUT);
            }
            return bReturnValue;

        default:
            break;
        }

        // Keys not handled above get the View default.
        bReturnValue = super.onKeyDown(keyCode, event);
        return bReturnValue;
    }

    /**
     * Returns true when the key is consumed; the press length, measured here, separates taps from
     * long presses.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bReturnValue = true;
        long press_time = 0;

        LogS.d(TAG, "onKeyUp");

        // Key releases are ignored while the ShareVideo activity is not resumed.
        if ((getContext() instanceof ShareVideo) && !((ShareVideo) getContext()).isResumed()) {
            Log.i(TAG, "onKeyUp() - MoviePlayer isResumed() == false, not handle the KeyEvent");
            return true;
        }

        // Read again on release, because the 12-key D-pad check decides how the press length is
        // measured.
        Configuration conf = getContext().getResources().getConfiguration();

        // While locked, only the keys listed here are handled.
        if ((!(keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_MOVE_HOME
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MUTE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || Feature.MODEL_K && (keyCode == KeyEvent.KEYCODE_MENU)
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_SPACE
                )) && VideoLockCtrl.getLockState()) {

            // Reached only while locked with a key outside the list; on a client the back key
            // still goes on to the exit flow, and every other such key only shows the lock icon.
            // This list admits MENU only on MODEL_K and leaves out the zoom keys.
            if (SUtils.getInstance().isClient() && keyCode == KeyEvent.KEYCODE_BACK) {
                // The client still handles the back key while locked.
                Log.i(TAG, "KEYCODE_BACK for MVClient");
            } else {
                if (mVideoLockCtrl != null) {
                    mVideoLockCtrl.showLockIcon();
                }
                return true;
            }
        }

        // Any key release ends a running volume or brightness gesture.
        finishUpVideoGesture();

        if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
            // On a 12-key D-pad the length is measured from mDownTime: down at 1000 ms and up at
            // 1700 ms gives 700, which is not under 500, so it counts as a long press.
            press_time = event.getEventTime() - getDownTime();
        } else {
            press_time = event.getEventTime() - event.getDownTime();
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // A cancelled back press does nothing.
            if (event.isCanceled()) {
                return true;
            }

            // arg1 of 1 makes the handler build and show the exit dialog.
            Message msg = mHandler.obtainMessage(HANDLE_BACK_KEY, 1, 0);
            mHandler.sendMessage(msg);
            return true;

        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // On a 12-key D-pad, up and down releases only show the lock icon when locked; the
            // presses did the work.
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (VideoLockCtrl.getLockState()) {
                    if (mVideoLockCtrl != null) {
                        mVideoLockCtrl.showLockIcon();
                    }
                }
                return true;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                // On a 12-key D-pad it returns true even when locked; elsewhere a locked release
                // returns false and goes on to the View default. keyUpResetSeek sends the number
                // passed in as a command on a short press.
                keyUpResetSeek(press_time, 9);
                return true;
            }
            if (keyUpResetSeek(press_time, 13)) {
                return true;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                keyUpResetSeek(press_time, 8);
                return true;
            }
            if (keyUpResetSeek(press_time, 12)) {
                return true;
            }
            break;

        // Center and space send a short play command when unlocked; apart from the 12-key D-pad,
        // the release still goes on to the View default afterwards.
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_SPACE:
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (!VideoLockCtrl.getLockState()) {
                    mServiceUtil.controlRequest(VideoServiceUtil.CMD_PLAYSHORT);
                } else {
                    if (mVideoLockCtrl != null) {
                        mVideoLockCtrl.showLockIcon();
                    }
                }
                return true;
            }
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_PLAYSHORT);
                break;
            }
            if (mVideoLockCtrl != null) {
                mVideoLockCtrl.showLockIcon();
            }
            break;

        case KeyEvent.KEYCODE_POWER:
        case KeyEvent.KEYCODE_MOVE_HOME:
            // A press under 500 ms toggles the lock: a 300 ms press flips it, an 800 ms press
            // leaves it as it is; both are consumed.
            if (press_time < LONG_PRESS_TIME) {
                if (VideoLockCtrl.getLockState()) {
                    changeLockStatus(false);
                } else {
                    changeLockStatus(true);
                }
            }
            return true;

        // Each letter key sends its service command when unlocked; when locked it shows the lock
        // icon and goes on to the View default.
        case KeyEvent.KEYCODE_B:
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_BOTTOM);
                return true;
            }
            if (mVideoLockCtrl != null) {
                mVideoLockCtrl.showLockIcon();
            }
            break;

        case KeyEvent.KEYCODE_N:
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_NEXT);
                return true;
            }
            if (mVideoLockCtrl != null) {
                mVideoLockCtrl.showLockIcon();
            }
            break;

        case KeyEvent.KEYCODE_P:
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_PREV);
                return true;
            }
            if (mVideoLockCtrl != null) {
                mVideoLockCtrl.showLockIcon();
            }
            break;

        case KeyEvent.KEYCODE_T:
            if (!VideoLockCtrl.getLockState()) {
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_TOP);
                return true;
            }
            if (mVideoLockCtrl != null) {
                mVideoLockCtrl.showLockIcon();
            }
            break;

        case KeyEvent.KEYCODE_MENU:
            // Opens the controllers and the action bar's popup menu in the same case where
            // onKeyDown consumed the press.
            if (!Feature.MODEL_UPGRADE && !VUtils.hasHwMenukey(getContext())) {
                showController(DEFAULT_TIME_OUT);
                mVideoActionBar.showPopupMenu();
                return true;
            }
            break;

        case KeyEvent.KEYCODE_MEDIA_REWIND:
            // A released rewind key resets the seek and, after a short press, sends command 13.
            if (keyUpResetSeek(press_time, 13)) {
                return true;
            }
            break;

        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            if (keyUpResetSeek(press_time, 12)) {
                return true;
            }
            break;

        default:
            break;
        }

        // Keys not handled above get the View default.
        bReturnValue = super.onKeyUp(keyCode, event);
        return bReturnValue;
    }

    // power key persistence function.
    public void changeLockStatusForOnKeyEvent(KeyEvent event) {

        // Gives the exit dialog's key listener the same power-key timing that onKeyUp uses: the
        // down event stores the start time on a 12-key D-pad and a short release toggles the lock.
        if (event == null) {
            Log.w(TAG, "changeLockStatusForOnKeyEvent : EVENT is null!!!");
            return;
        }

        Configuration conf = getResources().getConfiguration();

        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                if (event.getRepeatCount() == 0) {
                    mDownTime = event.getDownTime();
                }
            }
            break;
        case KeyEvent.ACTION_UP:
            // Measures from the event's own down time unless a 12-key D-pad stored mDownTime.
            long press_time = event.getEventTime() - event.getDownTime();
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                press_time = event.getEventTime() - getDownTime();
            }
            if (press_time < LONG_PRESS_TIME) {
                if (VideoLockCtrl.getLockState()) {
                    changeLockStatus(false);
                } else {
                    changeLockStatus(true);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Applies the lock to both the static flag and the device: while locked, HOME, APP_SWITCH and
     * on a 12-key D-pad ENDCALL are claimed through the window manager, the status bar is
     * disabled, controllers are hidden and the view is disabled; unlocking undoes each step.
     */
    public void changeLockStatus(boolean lockState) {
        LogS.d(TAG, "changeLockStatus E. lockState = " + lockState);
        Configuration conf = getContext().getResources().getConfiguration();

        if (!lockState) {
            // The flag is cleared before showController below, because blockShowController reads
            // it and would otherwise block the show.
            VideoLockCtrl.setLockState(false);

            // Update Option Menu.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).invalidateOptionsMenu();
            }
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, false);
            requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, false);
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                requestSystemKeyEvent(KeyEvent.KEYCODE_ENDCALL, false);
            }
            statusBarSetting(false);
            if (mVideoLockCtrl != null) {
                mVideoLockCtrl.hideLockIcon();
            }
            if (mChangeViewDone) {
                LogS.d(TAG, "changeLockStatus. show controller");
                // Controllers come back only when no view change is pending.
                showController();
            }
            setRemoveSystemUI(false);
        } else {
            VideoLockCtrl.setLockState(true);
            if(mServiceUtil != null) {
                // Stops any seek started by a held key before input is locked out.
                mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESETSEEK);
            }
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, true);
            requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, true);
            if (conf.keyboard == Configuration.KEYBOARD_12KEY && conf.navigation == Configuration.NAVIGATION_DPAD) {
                requestSystemKeyEvent(KeyEvent.KEYCODE_ENDCALL, true);
            }
            statusBarSetting(true);

            if (mVideoLockCtrl != null) {
                mVideoLockCtrl.showLockIcon();
            }
            forceBtnRelease();
            removeHandler();
            if (isControlsShowing()) {
                // blockHideController ignores TalkBack and the player list once the flag is set,
                // so locking still hides the controllers in those cases.
                hideController();
            }
            if (mTitleController != null) {
                mTitleController.hideVolumeBarPopup();
            }
            setRemoveSystemUI(true);
        }

        // The view is disabled while locked and enabled after unlocking.
        setEnabled(!lockState);
        LogS.d(TAG, "changeLockStatus(). VideoServiceUtil.getLockState() : " + VideoLockCtrl.getLockState());
    }

    /**
     * Edits the window's system UI flags and writes them back; removal ORs in the navigation flag
     * and restore clears it.
     */
    public void setRemoveSystemUI(boolean toRemove) {
        WindowManager.LayoutParams lp = mApp.getAppWindow().getAttributes();
        LogS.d(TAG, "setSystemUIRemove (" + toRemove + ") current systemUiVisibility : " + lp.systemUiVisibility);

        int mNavbarFlag = VideoServiceUtil.getSYSTEM_UI_FLAG_REMOVE_NAVIGATION();

        if (toRemove) {
            lp.systemUiVisibility |= mNavbarFlag;
        } else {
            // The check is needed because XOR would set the bit if it were already clear; with the
            // bit set, XOR clears it.
            if ((lp.systemUiVisibility & mNavbarFlag) != 0) {
                lp.systemUiVisibility ^= mNavbarFlag;
            }
        }

        LogS.d(TAG, "setRemoveSystemUI : " + lp.systemUiVisibility);
        mApp.getAppWindow().setAttributes(lp);
    }

    /**
     * Locking passes a fixed mask to disable the status bar and sets two private window flags by
     * name; unlocking passes 0 and reverses each flag.
     */
    private void statusBarSetting(boolean request) {
        try {
            StatusBarManager statusBar = (StatusBarManager) getContext().getSystemService("statusbar");

            if (request) {
                Log.d(TAG, " statusBarSetting disable statusBar");
                statusBar.disable(65536);

                VUtils.getInstance().setWindowFlag("PRIVATE_FLAG_DISABLE_MULTI_WINDOW_TRAY_BAR");
                VUtils.getInstance().setWindowFlag("PRIVATE_FLAG_DISABLE_STATUSBAR_OPEN");
                VUtils.getInstance().unsetWindowFlag("PRIVATE_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION");
            } else {
                Log.d(TAG, " statusBarSetting enable statusBar");
                statusBar.disable(0);

                VUtils.getInstance().unsetWindowFlag("PRIVATE_FLAG_DISABLE_MULTI_WINDOW_TRAY_BAR");
                VUtils.getInstance().unsetWindowFlag("PRIVATE_FLAG_DISABLE_STATUSBAR_OPEN");
                VUtils.getInstance().setWindowFlag("PRIVATE_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION");
            }
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the context is not an Activity, the platform lacks the window manager
     * call, or the call fails remotely.
     */
    private boolean requestSystemKeyEvent(int keyCode, boolean handle) {
        // Calls the method through reflection; Boolean.TRUE.equals turns a null result into false.
        // changeLockStatus ignores the result.
        IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        if (getContext() instanceof Activity) {
            return Boolean.TRUE.equals(MethodReflector.invoke(windowmanager,
                    MethodReflector.getMethod(IWindowManager.class, "requestSystemKeyEvent", int.class, ComponentName.class, boolean.class),
                    keyCode, ((Activity) getContext()).getComponentName(), handle));
        }

        return false;
    }


    /*****
     * Toggles the controller visibility through the handler.
     *****/
    public void toggleControlsVisiblity() {
        // Removing any queued toggle first means several calls before the handler runs produce a
        // single toggle.
        LogS.d(TAG, "toggleControlsVisiblity - isControlsShowing() : " + isControlsShowing());
        mHandler.removeMessages(TOGGLE_CONTROLS_VISIBILITY);
        mHandler.sendEmptyMessage(TOGGLE_CONTROLS_VISIBILITY);
    }

    /*****
     * Returns true if any of the controllers is missing.
     *****/
    public boolean isControls() {
        // Check controller.
        if (mBtnController == null || mTitleController == null || mVideoActionBar == null) {
            // Callers use this as a guard and do nothing while any controller is missing.
            return true;
        } else {
            return false;
        }
    }

    /*****
     * Remove all button and view related controller.
     *****/
    public void removeAllInController() {
        // Tears the controllers down for a layout change: each is hidden with hide(true) and
        // emptied, any gesture is cancelled, and the service gets CMD_RESET.
        if (mTitleController != null) {
            mTitleController.hide(true);
            mTitleController.removeAllViewsInLayout();
        }
        if (mBtnController != null) {
            mBtnController.hide(true);
            mBtnController.removeAllViewsInLayout();
        }
        if (mVideoActionBar != null) {
            mVideoActionBar.hide(true);
            mVideoActionBar.removeAllViewsInLayout();
        }

        VUtils.getInstance().setNullBackgroundColor(VUtils.myView.CONTROLLER_VIEW);

        mHandler.removeMessages(START_GESTURE);
        mIsVideoGestureStart = false;
        if(mVideoGestureView != null && mVideoGestureView.isShowing()) {
            mVideoGestureView.hide();
            // Brightness is synced with the system level whenever a brightness overlay was up, as
            // in finishUpVideoGesture.
            if(mVideoGestureMode == VideoGestureMode.BRIGHTNESS_MODE) {
                mVideoGestureView.syncBrightnessWithSystemLevel();
            }
        }
        if(mServiceUtil != null) {
            mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESET);
        }
    }

    public boolean isControlsShowing() {
        // True only when all three controllers are attached and both the button and title
        // controllers report showing; the title controller's isShowing is static.
        return !isControls() && mBtnController.isShowing() && VideoTitleController.isShowing();
    }

    public boolean isTitleCtrlShowing() {
        // Check controller.
        if (mTitleController == null) {
            return false;
        }
        // Checks the static isShowing only after a title controller is attached.
        return VideoTitleController.isShowing();
    }

    public boolean isVolumeCtrlShowing() {
        // Check controller.
        if (mTitleController == null) {
            return false;
        }
        return mTitleController.isVolumeBarShowing();
    }

    public void showController() {
        showController(DEFAULT_TIME_OUT);
    }

    /**
     * Removing FADE_OUT first restarts the timer: shown at t=0 and shown again at t=2000 hides at
     * 5000, not 3000. While locked nothing is shown and no FADE_OUT is queued.
     */
    public void showController(int timeOut) {
        mHandler.removeMessages(FADE_OUT);

        if (blockShowController()) {
            Log.i(TAG, "blockShowController - Don't Hide!!!");
        } else {
            // Outside multi-window mode, the window background turns black and the tray-bar flag
            // is cleared.
            if (!VUtils.getInstance().isMultiWindowMode()) {
                VUtils.getInstance().changeWindowBackgroundColor(VUtils.Color.BLACK);
                VUtils.getInstance().unsetWindowFlag("PRIVATE_FLAG_DISABLE_MULTI_WINDOW_TRAY_BAR");
            }
            if (mBtnController != null) {
                if (mBtnControllerStatus == false) {
                    mBtnController.show();
                } else {
                    mBtnControllerStatus = false;
                }
            }
            if (mTitleController != null) {
                if (mTitleControllerStatus == false) {
                    mTitleController.show();
                    // ActionBar
                    if (mVideoActionBar != null) {
                        mVideoActionBar.show();
                    }
                    // The subtitle moves up only when the title controller is really shown, or
                    // when there is no title controller.
                    moveSubtitleUp();
                } else {
                    mTitleControllerStatus = false;
                }
            } else {
                moveSubtitleUp();
            }
            Log.d(TAG, "setSystemUiVisibility - set show!!!");
            // hasNavigationBar returns false, so SYSTEM_UI_FLAG_VISIBLE is set here.
            if (hasNavigationBar()) {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // timeOut is in milliseconds; the default is 3000.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeOut);
        }
    }

    /**
     * Any queued FADE_OUT is removed even when hiding is then blocked.
     */
    public void hideController() {
        mHandler.removeMessages(FADE_OUT);

        if (blockHideController()) {
            Log.i(TAG, "blockHideController - Don't Hide!!!");
        } else {
            if (mBtnController != null) {
                mBtnController.hide();
            }
            if (mTitleController != null) {
                mTitleController.hide();
            }
            // ActionBar
            if ((Feature.F_SUPPORT_L_SCREEN_CONCEPT && (((ShareVideo) getContext()).getPlayerListState() == false))
                     || (Feature.F_SUPPORT_L_SCREEN_CONCEPT == false)) {
                if (mVideoActionBar != null) {
                    mVideoActionBar.hide();
                }
            }
            Log.d(TAG, "setSystemUiVisibility - set hide!!!");
            if (hasNavigationBar()) {
                setSystemUiVisibility(VideoServiceUtil.getSYSTEM_UI_FLAG_REMOVE_NAVIGATION());
            }
        }
    }

    /**
     * Hides without checking blockHideController and uses each controller's forceHide.
     */
    public void forceHideController() {
        mHandler.removeMessages(FADE_OUT);
        if (mBtnController != null) {
            mBtnController.forceHide();
        }
        if (mTitleController != null) {
            mTitleController.forceHide();
        }
        if (mVideoActionBar != null) {
            mVideoActionBar.forceHide();
        }
        Log.d(TAG, "setSystemUiVisibility - set hide!!!");
        if (hasNavigationBar()) {
            setSystemUiVisibility(VideoServiceUtil.getSYSTEM_UI_FLAG_REMOVE_NAVIGATION());
        }
    }

    private boolean blockHideController() {
        // Keep the controller while the multi-window tray is open outside multi-window mode,
        // or, when unlocked, while TalkBack is on or the player list is shown.
        return (VUtils.getInstance().isMWTrayOpen() && !VUtils.getInstance().isMultiWindowMode()
                    || VUtils.getInstance().isTalkBackOn(getContext()) && !VideoLockCtrl.getLockState()
                    || Feature.F_SUPPORT_L_SCREEN_CONCEPT && ((ShareVideo)getContext()).getPlayerListState() && !VideoLockCtrl.getLockState());
    }

    private boolean blockShowController() {
        // While locked the controllers never show.
        return VideoLockCtrl.getLockState();
    }

    public void removeControllerFadeOut() {
        mHandler.removeMessages(FADE_OUT);
    }

    /**
     * Makes the controllers' child views invisible without changing their showing state.
     */
    public void setInvisibleControllers() {
        if (mBtnController != null) {
            mBtnController.setInvisibleAllViews();
        }
        if (mTitleController != null) {
            mTitleController.setInvisibleAllViews();
        }
        if (mVideoActionBar != null) {
            mVideoActionBar.setInvisibleAllViews();
        }
    }

    public void setVisibleControllers() {
        if (mBtnController != null) {
            mBtnController.setVisibleAllViews();
        }
        if (mTitleController != null) {
            mTitleController.setVisibleAllViews();
        }
        if (mVideoActionBar != null) {
            mVideoActionBar.setVisibleAllViews();
        }
    }

    /**
     * Steps the mode 0→1→2→3→0; from 3, 4 is past SCREEN_MODE_END and wraps to 0. In multi-window
     * mode, 0 steps to 1, which is replaced by 2. The new mode is not saved to preferences here.
     */
    public void changeScreen() {
        LogS.d(TAG, "changeScreen() -ScreenMode : " + mFitToScnMode);

        int screen_mode = mFitToScnMode;

        screen_mode += 1; // whenever call changeScreen, screen mode increase.

        if (screen_mode > SCREEN_MODE_END) {
            screen_mode = SCREEN_MODE_START; // screen mode circulate.
        }
        if (VUtils.getInstance().isMultiWindowMode() && (screen_mode == FIT_TO_HEIGHT_RATIO)) {
            screen_mode = FILL_SCREEN_RATIO;
        }
        mFitToScnMode = screen_mode;
        // The surface must already be set; the relayout applies the new mode.
        mVideoSurfaceView.requestLayout();
    }
    
    public void setMultiVisionScreen() {
        Log.i(TAG, "setMultiVisionScreen");
        // The handler relayouts the surface on a later message.
        Message msg = mHandler.obtainMessage(SET_MULTIVISION_SCREEN, SCREEN_MODE_START);
        mHandler.sendMessage(msg);
    }

    public boolean getLockState() {
        return VideoLockCtrl.getLockState();
    }

    /**
     * Sets only the static flag, without the system-key, status-bar and controller steps that
     * changeLockStatus takes.
     */
    public void setLockState(boolean lockstate) {
        Log.i(TAG, "setLockState mode : " + lockstate);
        VideoLockCtrl.setLockState(lockstate);
    }

    public void setViewEnabled(boolean enabled) {
        if (mTitleController != null) {
            mTitleController.setEnabled(enabled);
        }
        if (mVideoActionBar != null) {
            mVideoActionBar.setEnabled(enabled);
        }
        if (mBtnController != null) {
            mBtnController.setEnabled(enabled);
        }

    }

    /**
     * Clears pressed button state, so locking does not leave a button drawn as pressed.
     */
    public void forceBtnRelease() {
        if (mTitleController != null) {
            mTitleController.setBtnPress(false);
        }
        if (mBtnController != null) {
            mBtnController.setBtnPress(false);
        }
    }

    public void removeHandler() {
        if (mBtnController != null) {
            mBtnController.removeHandler();
        }
    }

    /**
     * Creates the audio helper if needed; a title controller must be attached, since it is used
     * without a null check.
     */
    public void setTitleVolumeControl(boolean isValue) {
        if (mVideoAudioUtil == null) {
            mVideoAudioUtil = new VideoAudioUtil(getContext());
        }
        if (isValue) {
            mVideoAudioUtil.volumeUp();
        } else {
            mVideoAudioUtil.volumeDown();
        }
        mTitleController.updateVolume();
        showController(DEFAULT_TIME_OUT);
    }

    /**
     * Unlocked: sends CMD_RESETSEEK, then sends next_position as a command after a short press,
     * and returns true; a 300 ms press sends both, a 900 ms press only the reset. Locked: shows
     * the lock icon and returns false.
     */
    private boolean keyUpResetSeek(long press_time, int next_position) {
        // Reset the seek state; on a short press also send the given command.
        if (!VideoLockCtrl.getLockState()) {
            mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESETSEEK);
            if (press_time < LONG_PRESS_TIME) {
                LogS.w(TAG, "short press. pressTime : " + press_time);
                mServiceUtil.controlRequest(next_position);
            }
            return true;
        }
        if (mVideoLockCtrl != null) {
            mVideoLockCtrl.showLockIcon();
        }
        return false;
    }

    private boolean keyVolumeUp() {
        // Returns false only when all sound is off, after volumeSame; with no title controller, or
        // while muted, it returns true and consumes the key without changing anything.
        boolean bReturnValue = true;

        if (mTitleController != null) {
            if (VideoAudioUtil.isAllSoundOff(getContext())) {
                mVideoAudioUtil.volumeSame();
                bReturnValue = false;
            } else {
                if (!SUtils.getInstance().isVolumeMute()) {
                    // In SV mode only the SV volume bar is shown, and the local volume stays
                    // unchanged.
                    if (SUtils.getInstance().isVolumeSVMode()) { // SV is ON.
                        mTitleController.showPopupSVVolbar();
                        mTitleController.hideVolumeMVBarPopup();
                    } else { // SV is OFF.
                        mTitleController.showPopupVolbar(false);
                        mVideoAudioUtil.volumeUp();
                        mTitleController.setVolumeSeekbarLevel();
                        mTitleController.hideVolumeBarPopup();
                    }
                }
            }
        }

        return bReturnValue;
    }

    private boolean keyVolumeDown() {
        // Same flow as keyVolumeUp, lowering the volume.
        boolean bReturnValue = true;

        if (mTitleController != null) {
            if (VideoAudioUtil.isAllSoundOff(getContext())) {
                mVideoAudioUtil.volumeSame();
                bReturnValue = false;
            } else {
                if (!SUtils.getInstance().isVolumeMute()) {
                    if (SUtils.getInstance().isVolumeSVMode()) { // SV is ON.
                        mTitleController.showPopupSVVolbar();
                        mTitleController.hideVolumeMVBarPopup();
                    } else { // SV is OFF.
                        mTitleController.showPopupVolbar(false);
                        mVideoAudioUtil.volumeDown();
                        mTitleController.setVolumeSeekbarLevel();
                        mTitleController.hideVolumeBarPopup();
                    }
                }
            }
        }

        return bReturnValue;
    }

    /**
     * Tears down the controllers and resets the root and surface to fill the parent, then posts
     * ChangeView to rebuild; the orientation argument is not read. It does not change
     * mChangeViewDone.
     */
    public void prepareChangeView(int orientationState) {
        LogS.d(TAG, "prepareChangeView() : start!");
        removeAllInController();
        requestLayout();

        if (hasNavigationBar() && mServiceUtil != null) {
            if (mServiceUtil.isPlaying()){
                setSystemUiVisibility(VideoServiceUtil.getSYSTEM_UI_FLAG_REMOVE_NAVIGATION());
            }
        }

        // The root is given FrameLayout params, so its parent must be a FrameLayout.
        if (mRootView != null) {
            FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mRootView.setLayoutParams(mainParams);
        }
        if (mVideoSurfaceView != null) {
            RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            surfaceParams.addRule(CENTER_IN_PARENT);
            mVideoSurfaceView.setLayoutParams(surfaceParams);
        }

        if (mTitleController != null && mTitleController.mPopupVolBar != null) {
            mTitleController.checkShowingAndDismissPopupVolBar();
        }

        hideController();
        finishUpVideoGesture();
        forceBtnRelease();
        removeHandler();
        moveSubtitleDown();

        // Removing any earlier post means several calls in a row end in one ChangeView.
        mHandler.removeCallbacks(mChangeView);
        mHandler.post(mChangeView);
    }

    /**
     * Reattaches and refreshes the controllers after prepareChangeView; the state view and the
     * ShareVideo context are used without checks.
     */
    public void ChangeView() {
        attachController();
        hideController();
        requestLayout();
        setControllerUpdate();
        mVideoStateView.resetLayout();
        mServiceUtil.setTitleName();
        
        ((ShareVideo) getContext()).refreshPlayList();
    }

    public void moveSubtitleUp() {
        if (mSubtitleView != null) {
            mSubtitleView.moveUp();
        }
    }

    public void moveSubtitleDown() {
        if (mSubtitleView != null) {
            mSubtitleView.moveDown();
        }
    }

    public void setControllerProgress() {
        if (mBtnController != null) {
            mBtnController.setProgress();
        }
    }
    
    public boolean isSurfaceExist() {
        if (mVideoSurfaceView != null) {
            return mVideoSurfaceView.getSurfaceExists();
        }
        
        return false;
    }
    
    /**
     * The bounds are strict: for a surface at x=0 that is 1080 px wide, x=0 and x=1080 fall
     * outside and x=540 is inside; false when no surface exists.
     */
    public boolean checkSurfaceArea(int x, int y) {
        // Check if the x, y coordinate is in surface.
        return isSurfaceExist() &&
                x > (int) mVideoSurfaceView.getX() &&
                x < (int) mVideoSurfaceView.getX() + mVideoSurfaceView.getWidth() &&
                y > (int) mVideoSurfaceView.getY() &&
                y < mVideoSurfaceView.getY() + mVideoSurfaceView.getHeight();
    }

    public void hideStateView() {
        if (mVideoStateView != null) {
            mVideoStateView.setVisibility(View.GONE);
        }
    }

    public void showStateView() {
        if (mVideoStateView != null) {
            mVideoStateView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isStateViewVisible() {
        return mVideoStateView != null && mVideoStateView.getVisibility() == View.VISIBLE;
    }

    public int getFitToScnMode() {
        return mFitToScnMode;
    }

    public void setFitToScnMode(int mFitToScnMode) {
        this.mFitToScnMode = mFitToScnMode;
    }

    public boolean isChangeViewDone() {
        return mChangeViewDone;
    }

    public void setChangeViewDone(boolean mORPDone) {
        this.mChangeViewDone = mORPDone;
    }

    /**
     * Returns the time stored for the 12-key D-pad, not a time from the View.
     */
    private long getDownTime() {
        return mDownTime;
    }

    /**
     * Each bringToFront raises that view above the rest, so the call order sets the stacking: the
     * surface ends at the bottom of these and the flick view on top.
     */
    public void reorderViews() {
        if ( mVideoSurfaceView != null) {
            mVideoSurfaceView.bringToFront();
        }
        if (mSubtitleView != null) {
            mSubtitleView.bringToFront();
        }
        if (mBtnController != null) {
            mBtnController.bringToFront();
        }
        if (mTitleController != null) {
            mTitleController.bringToFront();
        }
        // ActionBar
        if (mVideoActionBar != null) {
            mVideoActionBar.bringToFront();
        }
        if (mVideoStateView != null) {
            mVideoStateView.bringToFront();
        }
        if (mVideoLockCtrl != null) {
            mVideoLockCtrl.bringToFront();
        }
        if (mNumberingView != null) {
            mNumberingView.bringToFront();
        }
        if (mFlickView != null) {
            mFlickView.bringToFront();
        }
    }

    /**
     * @return mBtnController
     */
    public VideoBtnController getBtnInstance() {
        if (mBtnController != null) {
            return mBtnController;
        } else
            return null;
    }

    /**
     * Creates and adds the gesture view once; it needs mApp to be set.
     */
    public void attachVideoGestureView() {
        // add video gesture.
        if(mVideoGestureView == null && mApp != null) {
            mVideoGestureView = new VideoGestureView(mApp);
            mVideoGestureView.addViewTo(this);
        }
    }

    public boolean hasNavigationBar() {
         // Always false, so every branch that depends on it leaves the navigation bar as it is.
         return false;
    }

    /**
     * Cancels a pending gesture start and clears the active flag in every case; returns true only
     * when an overlay was showing and has been hidden, which tells callers to skip their normal
     * handling.
     */
    public boolean finishUpVideoGesture() {
        boolean isFinishingUp = false;
        if (mHandler != null && mHandler.hasMessages(START_GESTURE)) {
            mHandler.removeMessages(START_GESTURE);
        }

        mIsVideoGestureStart = false;
        if (mVideoGestureView != null && mVideoGestureView.isShowing()) {
            mVideoGestureView.hide();
            if (mVideoGestureMode == VideoGestureMode.BRIGHTNESS_MODE) {
                mVideoGestureView.syncBrightnessWithSystemLevel();
            }
            isFinishingUp = true;
        }
        return isFinishingUp;
    }

    /**
     * Release pointer with null, it will be help to GC working!
     */
    public void releaseView() {
        // After the children are released and nulled, the handler drops all callbacks and messages
        // so a queued fade-out, gesture start or view change cannot run on cleared references.
        if (mVideoGestureView != null) {
            mVideoGestureView.releaseView();
            mVideoGestureView = null;
        }

        if (mVideoStateView != null) {
            mVideoStateView.releaseView();
            mVideoStateView = null;
        }

        if (mVideoLockCtrl != null) {
            mVideoLockCtrl.releaseView();
            mVideoLockCtrl = null;
        }

        if (mTitleController != null) {
            mTitleController.releaseView();
            mTitleController = null;
        }

        if (mVideoActionBar != null) {
            mVideoActionBar.releaseView();
            mVideoActionBar = null;
        }

        if (mBtnController != null) {
            mBtnController.releaseView();
            mBtnController = null;
        }
        
        ViewUnbindUtil.unbindReferences(mRootView);
        ViewUnbindUtil.unbindReferences(this);
        mHandler.removeCallbacksAndMessages(null);
        mRootView = null;
        this.removeAllViews();
    }
}
