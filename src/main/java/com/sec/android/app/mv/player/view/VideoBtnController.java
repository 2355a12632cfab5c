package com.sec.android.app.mv.player.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HoverPopupWindow;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.activity.PlaylistActivity;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.PlaylistUtils;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.SharedPreference;
import com.sec.android.app.mv.player.popup.VideoProgressPreviewPopup;
import com.sec.android.app.mv.player.util.BitmapAtTime;
import com.sec.android.app.mv.player.util.BitmapAtTimeMsg;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;
import com.sec.android.app.mv.player.widget.VideoProgressBarScrubbing;

import java.util.Formatter;
import java.util.Locale;

/**
 * Acts as its own container: setAnchorView adds the inflated control layout as the only child, and
 * from then on mRoot points at that child rather than at this view, so every findViewById through
 * mRoot searches the inflated layout.
 */
public class VideoBtnController extends RelativeLayout {
    private static final int CENTER_M_PROGRESS_VIEW = 0;

    public static final int FFSHORTSEEK = 6;
    /**
     * Handler message that shows the toast saying fast-forward and rewind are not possible. Each
     * press on rewind or fast-forward posts it LONG_PRESS_TIME ahead, and a short release removes
     * it, so it fires only when the press is held for 500 ms or more.
     */
    protected static final int FFW_RWD_NOT_SUPPORT = 30;
    private static final int HOVER_DETECT_TIME_MS = 300;

    private static final int LEFT_M_PROGRESS_VIEW = 1;
    /**
     * Boundary between a short press and a hold, in milliseconds. A release before it on rewind or
     * fast-forward sends a short seek; on the seek bar DPAD keys it adds a second request after
     * the reset.
     */
    public static final long LONG_PRESS_TIME = 500L;

    public static final long MEDIUM_PRESS_TIME = 350L;
    /**
     * OPEN_MV_PLAYLIST and OPEN_PLAYERLIST are posted 100 ms after a playlist button click, with
     * any pending copy removed first, so a burst of taps opens the list once.
     */
    private static final int OPEN_MV_PLAYLIST = 2;
    private static final int OPEN_PLAYERLIST = 3;
    public static final int PLAYSHORT = 5;
    /**
     * Vertical offset handed to setPopupPosOffset together with the horizontal offset that
     * updateProgressbarPreviewView computes.
     */
    private static final int PROGRESS_POPUP_FLOATING_POINT = 25;
    /**
     * Maximum value of the seek bar. Progress p stands for duration * p / 100000 ms; for example,
     * progress 25000 on a 120000 ms clip is 30000 ms. setProgress() writes the same scale through
     * the literal 100000L, so the two must change together.
     */
    private static final long PROGRESS_RESOLUTION = 100000L;
    public static final int REWSHORTSEEK = 7;
    private static final int RIGHT_M_PROGRESS_VIEW = 2;
    public static final long SHORT_PRESS_TIME = 100L;
    /**
     * Self-reposting message of the refresh loop. show and onResume restart it, and it stops
     * itself while dragging, while the bar is hidden or after onPause.
     */
    private static final int SHOW_PROGRESS = 1;
    private static final String TAG = "VideoPlayerBtnController";
    private static final int UNINITIALIZED_MEDIAPLAYERSERVICE = -1;
    /**
     * Background thread that extracts preview frames. It is created only on builds with hover and
     * without the dual-view popup, and onResume restarts it if it has died.
     */
    private BitmapAtTime mBitmapThread;
    private ImageButton mFfButton;
    /**
     * mFormatBuilder is shared by stringForTimeCur and stringForTimeEnd. Each call clears it
     * before formatting, so each result has to be turned into a String before the next call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private ImageButton mMVPlaylistButton;
    private ImageButton mPlayPauseButton;
    private ImageButton mRewButton;
    private VideoProgressBarScrubbing mVideoProgressBarScrubbing;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch, and only when the service allows
     * pausing. While set, the refresh loop and setProgress() leave the bar alone, and hide and
     * forceHide do nothing.
     */
    private boolean mbProgressDragStatus;
    /**
     * Set by onResume and cleared by onPause. mHandler drops every message while it is false.
     */
    private boolean mbResume;
    private SeekBar mProgressBar = null;
    private Context mContext = null;
    private IVideoApp mApp = null;
    private VideoServiceUtil mServiceUtil = null;
    /**
     * Dual-view preview popup. onStartTrackingHover fetches the shared instance, and hide,
     * hide(true) and removeHoverPopup cancel its pending messages.
     */
    private VideoProgressPreviewPopup mVTPP = null;
    private MainVideoView mMainVideoView = null;
    /**
     * Starts as this view so that onFinishInflate can wire a layout inflated from XML.
     * makeControllerView later replaces it with the freshly inflated layout.
     */
    protected View mRoot = null;
    private TextView mEndTime = null;
    private TextView mCurrentTime = null;
    private ImageButton mFitToSrcBtn = null;
    private RelativeLayout mViewCtrlBtnBar = null;
    /**
     * Clip length in ms, read when a drag or a DPAD seek starts. onProgressChanged uses it to turn
     * the dragged progress into a seek position.
     */
    private long mDuration = 0L;
    private boolean mIsSearch = false;
    /**
     * mCtrlLayoutShow flips as soon as show or hide is called. mCtrlLayoutState becomes true only
     * when the show animation ends and false when the hide animation starts, and the hover preview
     * requires mCtrlLayoutState so it never opens over a bar that is still sliding.
     */
    private boolean mCtrlLayoutShow = false;
    private boolean mCtrlLayoutState = false;
    /**
     * Last value applied by setEnabled. It starts as true, so a first setEnabled(true) changes
     * nothing.
     */
    private boolean mButtonEnable = true;
    /**
     * Last raw screen coordinates of a touch on the seek bar. removeHandler uses them to send a
     * synthetic ACTION_UP at the point where a drag was cut off.
     */
    private float mVideoBtnSeekBarPosionX = 0.0F;
    private float mVideoBtnSeekBarPosionY = 0.0F;
    /**
     * Time of the first ACTION_DOWN of a DPAD centre or enter press on rewind or fast-forward.
     * Both key listeners share it, and it is reset to 0 on ACTION_UP, so key-repeat downs do not
     * move the start time.
     */
    private long mDownKeyPressTime = 0L;
    /**
     * Which edge, if any, the hover preview is clamped to: CENTER_M_PROGRESS_VIEW,
     * LEFT_M_PROGRESS_VIEW or RIGHT_M_PROGRESS_VIEW. mHandlerProgressPreview picks the popup
     * background from it.
     */
    private int mProgressThumbViewState = 0;
    private long mHoverDuration = 0L;
    private View mProgressContent = null;
    private ImageView mProgressPreviewImage = null;
    private TextView mProgressPreviewShowTime = null;
    /**
     * PROGRESS_MARGIN and HOVER_IMAGE_GAP are both loaded in the constructor from the same
     * dimension resource. updateProgressbarPreviewView uses the first as slack in the edge tests
     * and the second as the inward shift of a clamped popup.
     */
    private int PROGRESS_MARGIN = 0;
    private int HOVER_IMAGE_GAP = 0;
    /**
     * Pixel size of the requested preview frame. onStartTrackingHover sets both to -1 so the next
     * hover change measures them again; they stay -1 if the video reports 0 by 0, and then no
     * frame is requested.
     */
    private int mMeasuredVideoWidth = 0;
    private int mMeasuredVideoHeight = 0;
    /**
     * Paddings and time-text sizes of the hover preview popup. They are loaded only when
     * Feature.F_HOVERING is on and stay 0 otherwise.
     */
    private int mLeftPadding = 0;
    private int mRightPadding = 0;
    private int mTopPadding = 0;
    private int mBottomPadding = 0;
    private int mTimetextHeight = 0;
    private int mTimetextWidth = 0;
    private HoverPopupWindow mHoverPopupWindowPrev = null;
    private HoverPopupWindow mHoverPopupWindowFF = null;
    private HoverPopupWindow mHoverPopupWindowPlaylistBtn = null;
    /**
     * Whether a hover tracking session is open. onHoverChanged calls onStartTrackingHover itself
     * when a change arrives without a start, and onStopTrackingHover clears the flag.
     */
    private boolean mHoverEventStart = false;
    private ImageButton mPlayerListButton = null;
    /**
     * Background drawables for the screen-mode button, indexed by screen mode. Only modes 0 to 3
     * have an entry; any other index throws ArrayIndexOutOfBoundsException.
     */
    private int[] mViewModeRes;
    /**
     * Shared hover listener for the rewind, fast-forward and MV playlist buttons. Every hover
     * enter, move or exit restarts the controller timeout so the bar does not hide under a
     * hovering finger or pen.
     */
    private View.OnHoverListener mHoverListenerFF_REW_BTN = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    // Selected state and haptic feedback happen only for a finger hover with
                    // information preview enabled; the exit branch clears the selection under the
                    // same test.
                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER
                            && VUtils.getInstance().isInformationPreviewEnable(mContext)) {
                        v.setSelected(true);
                        VUtils.getInstance().setHapticEffect(mContext, v);
                    }
                    if (null != mMainVideoView) {
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER
                            && VUtils.getInstance().isInformationPreviewEnable(mContext)) {
                        v.setSelected(false);
                    }
                    if (null != mMainVideoView) {
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (null != mMainVideoView) {
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    }
                    break;
                default:
                    break;
            }
            // Returns false so the button's own hover handling, and with it the hover popup, still
            // runs.
            return false;
        }
    };
    /**
     * Touch handling for the screen-mode button. Down holds the controller up, a release inside
     * the button switches the screen mode, and a release outside only restarts the timeout.
     */
    private OnTouchListener mScnCtrlTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (null == mRoot) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // NO_TIMEOUT (one hour) keeps the controller up while the finger is down. UP
                    // and CANCEL bring it back to the usual DEFAULT_TIME_OUT.
                    mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release outside the button's bounds cancels the mode change, so sliding
                    // off the button aborts it.
                    if (event.getX() < 0 || view.getWidth() < event.getX()
                            || event.getY() < 0 || view.getHeight() < event.getY()) {
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                        break;
                    }

                    // changeScreen runs first so that refreshFitToScrBtn reads the new mode and
                    // shows the matching icon.
                    mMainVideoView.changeScreen();
                    refreshFitToScrBtn();
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                // Tracks the pressed look by hand: it is cleared while the finger is outside the
                // button and set again when it comes back.
                case MotionEvent.ACTION_MOVE:
                    if (event.getX() < 0 || view.getWidth() < event.getX()
                            || event.getY() < 0 || event.getY() > view.getHeight()) {
                        view.setPressed(false);
                    } else {
                        view.setPressed(true);
                    }
                    break;
                default:
                    break;
            }

            // Returns false so the framework's default touch handling of the button still runs
            // after these steps.
            return false;
        }
    };

    /**
     * Key handling for the screen-mode button. Enter and DPAD centre mirror the touch down and up;
     * DPAD arrows only extend the timeout, and any other key goes to MainVideoView.
     */
    private OnKeyListener mScnCtrlKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            if (null == mRoot) {
                return retVal;
            }
            // Only enter and DPAD centre act on the button itself, matching the touch listener's
            // down and up.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
                            break;
                        case KeyEvent.ACTION_UP:
                            mMainVideoView.changeScreen();
                            refreshFitToScrBtn();
                            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // DPAD arrow keys stop here with retVal still false, so the framework still
                    // moves focus between the buttons.
                    boolean isReturn = commonKeyListener(keyCode, event);
                    if (isReturn) {
                        break;
                    }

                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            retVal = mMainVideoView.onKeyDown(keyCode, event);
                            break;
                        case KeyEvent.ACTION_UP:
                            retVal = mMainVideoView.onKeyUp(keyCode, event);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return retVal;
        }
    };

    /**
     * Main-thread handler for the refresh loop, the delayed playlist openings and the long-press
     * toast. Nothing runs while mbResume is false, and a message dropped that way is not reposted.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!mbResume) {
                return;
            }

            switch (msg.what) {
                case OPEN_MV_PLAYLIST:
                    // Clears any copy still queued so a double post opens the screen only once.
                    removeMessages(OPEN_MV_PLAYLIST);
                    openMVPlaylist();
                    break;
                case OPEN_PLAYERLIST:
                    removeMessages(OPEN_PLAYERLIST);
                    openPlayerList();
                    break;
                case SHOW_PROGRESS:
                    // While the user drags, the loop stops without reposting; onStopTrackingTouch
                    // refreshes the bar itself, and the loop resumes on the next show or onResume.
                    if (mbProgressDragStatus) {
                        break;
                    }

                    if (!mCtrlLayoutShow || !mbResume) {
                        break;
                    }
                    // Refreshes once, then reposts itself 500 ms later. removeMessages first keeps
                    // at most one copy queued, so the loop never doubles up.
                    setProgress();
                    mHandler.removeMessages(SHOW_PROGRESS);
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 500L);
                    break;
                // Reached only when a rewind or fast-forward press lasted LONG_PRESS_TIME without
                // a short release removing this message.
                case FFW_RWD_NOT_SUPPORT:
                    Toast.makeText(mContext, R.string.popup_message_unable_ff_rew, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Touch handling for play/pause. Down holds the controller up, and a release inside the button
     * sends CMD_PLAYSHORT to the service.
     */
    private OnTouchListener mPauseTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (null == mRoot) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing outside the button aborts the play/pause request and only
                    // restarts the controller timeout.
                    if (event.getX() < 0 || view.getWidth() < event.getX()
                            || event.getY() < 0 || view.getHeight() < event.getY()) {
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                        break;
                    }
                    // The play/pause request goes to the service; this listener does not change
                    // the button icon itself.
                    mServiceUtil.controlRequest(VideoServiceUtil.CMD_PLAYSHORT);
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Key handling for play/pause. Enter and DPAD centre send CMD_PLAYSHORT on key up, DPAD arrows
     * only extend the timeout, and any other key goes to MainVideoView.
     */
    private OnKeyListener mPauseKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            if (null == mRoot) {
                return retVal;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
                            break;
                        case KeyEvent.ACTION_UP:
                            mServiceUtil.controlRequest(VideoServiceUtil.CMD_PLAYSHORT);
                            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    boolean isReturn = commonKeyListener(keyCode, event);
                    if (isReturn) {
                        break;
                    }

                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            retVal = mMainVideoView.onKeyDown(keyCode, event);
                            break;
                        case KeyEvent.ACTION_UP:
                            retVal = mMainVideoView.onKeyUp(keyCode, event);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return retVal;
        }
    };

    /**
     * Touch handling for rewind. Every down posts the long-press toast, and a short release inside
     * the button cancels it and sends CMD_REWSHORTSEEK.
     */
    private OnTouchListener mRewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (null == mRoot) {
                return false;
            }

            // Press length from the event's own clock. For example, a down at 1000 and an up at
            // 1300 give 300, below LONG_PRESS_TIME, so the short seek is sent.
            long pressTime = event.getEventTime() - event.getDownTime();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogS.d(TAG, "mRewTouchListener. skip longseek");
                    // Posted on every down; only a short release inside the button removes it
                    // again.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(FFW_RWD_NOT_SUPPORT), LONG_PRESS_TIME);
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    LogS.d(TAG, "mRewTouchListener. ACTION_UP");

                    // The short seek needs all three: the release must be inside the button, with
                    // its edges counted as inside, and the press must be shorter than 500 ms.
                    if (event.getX() >= 0 && view.getWidth() >= event.getX()
                            && event.getY() >= 0 && view.getHeight() >= event.getY()
                            && pressTime < LONG_PRESS_TIME) {
                        mHandler.removeMessages(FFW_RWD_NOT_SUPPORT);

                        mServiceUtil.controlRequest(VideoServiceUtil.CMD_REWSHORTSEEK);
                    }
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Key handling for rewind with enter or DPAD centre. The press time is measured from the first
     * down, and a short press resets long seek before sending CMD_REWSHORTSEEK.
     */
    private OnKeyListener mRewKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            if (null == mRoot) {
                return retVal;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            // Key repeat sends more ACTION_DOWN events. Only the first one stamps
                            // the start time, and the time is stored on the view's tag, where
                            // ACTION_UP reads it back.
                            if (mDownKeyPressTime == 0) {
                                mDownKeyPressTime = SystemClock.uptimeMillis();
                                v.setTag(Long.valueOf(mDownKeyPressTime));
                            }
                            // Each repeated down queues another copy of the toast message;
                            // removeMessages on a short release clears all of them.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(FFW_RWD_NOT_SUPPORT), LONG_PRESS_TIME);
                            break;
                        case KeyEvent.ACTION_UP:
                            // Press length is the time from the tagged first down to now.
                            // mDownKeyPressTime goes back to 0 so the next press stamps a new
                            // start.
                            long pressTime = SystemClock.uptimeMillis() - (long) v.getTag();
                            mDownKeyPressTime = 0;

                            if (pressTime < LONG_PRESS_TIME) {
                                mHandler.removeMessages(FFW_RWD_NOT_SUPPORT);
                                // Normal seek mode and CMD_RESET are sent before the short seek so
                                // that any long-seek state left in the service does not carry into
                                // it.
                                mServiceUtil.setLongSeekMode(VideoServiceUtil.SEEK_MODE_NORMAL);
                                mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESET);

                                mServiceUtil.controlRequest(VideoServiceUtil.CMD_REWSHORTSEEK);
                            }
                            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    boolean isReturn = commonKeyListener(keyCode, event);
                    if (isReturn) {
                        break;
                    }

                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            retVal = mMainVideoView.onKeyDown(keyCode, event);
                            break;
                        case KeyEvent.ACTION_UP:
                            retVal = mMainVideoView.onKeyUp(keyCode, event);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return retVal;
        }
    };

    /**
     * Touch handling for fast-forward, the same as the rewind listener but sending
     * CMD_FFSHORTSEEK.
     */
    private OnTouchListener mFfTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (null == mRoot) {
                return false;
            }

            long pressTime = event.getEventTime() - event.getDownTime();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogS.d(TAG, "mFfTouchListener. skip longseek");
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(FFW_RWD_NOT_SUPPORT), LONG_PRESS_TIME);
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    // As with rewind, a short seek needs the release inside the button and a press
                    // under 500 ms.
                    if (event.getX() >= 0 && view.getWidth() >= event.getX()
                            && event.getY() >= 0 && view.getHeight() >= event.getY()
                            && pressTime < LONG_PRESS_TIME) {
                        mHandler.removeMessages(FFW_RWD_NOT_SUPPORT);
                        mServiceUtil.controlRequest(VideoServiceUtil.CMD_FFSHORTSEEK);
                    }
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Key handling for fast-forward with enter or DPAD centre, the same as the rewind key listener
     * but ending in CMD_FFSHORTSEEK. It shares mDownKeyPressTime with that listener.
     */
    private OnKeyListener mFfKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            if (null == mRoot) {
                return retVal;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            // Only the first ACTION_DOWN of a key-repeat run stamps the start
                            // time, and the stamp goes on the view's tag so ACTION_UP can read it.
                            if (mDownKeyPressTime == 0) {
                                mDownKeyPressTime = SystemClock.uptimeMillis();
                                v.setTag(Long.valueOf(mDownKeyPressTime));
                            }
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(FFW_RWD_NOT_SUPPORT), LONG_PRESS_TIME);
                            LogS.d(TAG, "ACTION_DOWN : " + mDownKeyPressTime);
                            break;
                        case KeyEvent.ACTION_UP:
                            // Measures from the tagged first down and clears mDownKeyPressTime for
                            // the next press.
                            long pressTime = SystemClock.uptimeMillis() - (long) v.getTag();
                            mDownKeyPressTime = 0;

                            if (pressTime < LONG_PRESS_TIME) {
                                mHandler.removeMessages(FFW_RWD_NOT_SUPPORT);
                                mServiceUtil.setLongSeekMode(VideoServiceUtil.SEEK_MODE_NORMAL);
                                mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESET);

                                mServiceUtil.controlRequest(VideoServiceUtil.CMD_FFSHORTSEEK);
                            }
                            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    boolean isReturn = commonKeyListener(keyCode, event);
                    if (isReturn) {
                        break;
                    }

                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            retVal = mMainVideoView.onKeyDown(keyCode, event);
                            break;
                        case KeyEvent.ACTION_UP:
                            retVal = mMainVideoView.onKeyUp(keyCode, event);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return retVal;
        }
    };
    /**
     * The vendor's SeekBar.OnSeekBarHoverListener, missing from the plain framework. SeekBar gets
     * it only where the platform declares setOnSeekBarHoverListener for this type, so here the
     * hover preview stays off (Feature.F_HOVERING is off too).
     */
    private interface OnSeekBarHoverListener {
        void onHoverChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingHover(SeekBar seekBar, int progress);

        void onStopTrackingHover(SeekBar seekBar);
    }

    /**
     * Hover preview on the seek bar. It opens a session on start, turns each hover change into a
     * preview request, and cancels pending requests on stop. preProgress remembers the last
     * progress that triggered an update, and -1 means none yet.
     */
    private OnSeekBarHoverListener mProgressOnSeekHoverListener = new OnSeekBarHoverListener() {
        long position;
        int mPositionStatus;
        Message msg;
        int preProgress;

        private int abs(int value) {
            return value < 0 ? -value : value;
        }

        // Limits how often the preview updates: a new progress must differ from the last used one
        // by PROGRESS_RESOLUTION/25 = 4000 in portrait or by PROGRESS_RESOLUTION/50 = 2000
        // otherwise. For example, going from 10000 to 13000 updates in landscape but not in
        // portrait, and a preProgress below 0 always updates.
        private boolean isUpdateNeeded(int preProgress,
                                       int progress) {
            boolean isUpdate = true;
            Context context = mContext;
            Configuration configuration = context.getResources()
                    .getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (preProgress < 0
                        || abs(preProgress - progress) >= (PROGRESS_RESOLUTION / 25)) {
                    isUpdate = true;
                } else {
                    isUpdate = false;
                }
            } else if (preProgress < 0
                    || abs(preProgress - progress) >= (PROGRESS_RESOLUTION / 50)) {
                isUpdate = true;
            } else {
                isUpdate = false;
            }

            return isUpdate;
        }

        public void onHoverChanged(SeekBar seekBar, int progress,
                                   boolean fromUser) {
            LogS.d(TAG, "SeekHoverListener onHoverChanged.");
            // Does nothing unless previews are possible and the show animation has finished, as
            // mCtrlLayoutState records.
            if (!(isProgressZoomPossible() && mCtrlLayoutState)) {
                return;
            }
            mHoverDuration = mServiceUtil.getDuration();
            // A duration of -1 is treated as unknown, and no preview is made.
            if (mHoverDuration == -1) {
                return;
            }

            // If a hover change arrives before any start callback, the session is opened here so
            // the sizes and popup are prepared.
            if (mHoverEventStart == false) {
                LogS.d(TAG, "SeekHoverListener onHoverChanged - call onStartTrackingHover");
                this.onStartTrackingHover(seekBar, progress);
            }
            // Hover position in ms. For example, a 600000 ms clip hovered at progress 50000 gives
            // 300000.
            this.position = mHoverDuration * progress / PROGRESS_RESOLUTION;

            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
            // In dual-view mode the popup's position is updated on every hover change, even when
            // isUpdateNeeded then skips the full update.
            if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                if (mVTPP != null) {
                    mVTPP.setCurrentPosition((int) this.position);
                }
            }
            if (isUpdateNeeded(preProgress, progress)) {
                if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                    preProgress = progress;
                    Log.d(TAG, "onHoverChanged. progress: " + progress);
                    Rect seekBarRect = new Rect();
                    seekBar.getGlobalVisibleRect(seekBarRect);

                    // Thumb x inside the track: the track width without its paddings, scaled by
                    // the progress. For example, a 1000 px wide rect with 20 px on each side at
                    // progress 25000 gives 960 * 25000 / 100000 = 240.
                    int x_position = (int) ((seekBarRect.width()
                            - (seekBar.getPaddingLeft() + seekBar
                            .getPaddingRight()))
                            * progress / PROGRESS_RESOLUTION);

                    if (mVTPP != null) {
                        mVTPP.setRawX(x_position, seekBar.getPaddingLeft(),
                                mPositionStatus, progress);
                        mVTPP.setDialogPosition();
                        mVTPP.setCurrentPosition((int) this.position);
                        mVTPP.sendDelayedMoveMessage();
                        // Moves the popup, updates its time, and schedules its delayed messages
                        // from the new x.
                        mVTPP.sendDelayedStartMessage(900);
                    }
                } else {
                    // Both sizes are still -1 only right after onStartTrackingHover, so the frame
                    // size is measured once per hover session.
                    if (mMeasuredVideoWidth < 0 && mMeasuredVideoHeight < 0) {
                        int videowidth = mServiceUtil.getVideoWidth();
                        int videoheight = mServiceUtil.getVideoHeight();

                        float THUMB_IMAGE_WIDTH_FOR_NARROW_VIDEO = mContext
                                .getResources()
                                .getDimension(
                                        R.dimen.vbc_thumb_image_width_for_narrow_video);
                        float THUMB_IMAGE_HEIGHT_FOR_WIDE_VIDEO = mContext
                                .getResources()
                                .getDimension(
                                        R.dimen.vbc_thumb_image_height_for_wide_video);

                        float MeasuredW = THUMB_IMAGE_WIDTH_FOR_NARROW_VIDEO;
                        float MeasuredH = THUMB_IMAGE_HEIGHT_FOR_WIDE_VIDEO;
                        // Keeps one side at its fixed dimension and scales the other by the
                        // video's aspect ratio. For example, with a fixed height of 90 px, a 1920
                        // by 1080 video gets 1920 * 90 / 1080 = 160 px of width; a portrait video
                        // instead keeps the fixed width and scales the height. A 0 by 0 video
                        // leaves the sizes at -1, so no request follows.
                        if (!(videowidth == 0 && videoheight == 0)) {
                            if (videowidth > videoheight) {
                                MeasuredW = (videowidth * MeasuredH)
                                        / videoheight;
                            } else {
                                MeasuredH = (videoheight * MeasuredW)
                                        / videowidth;
                            }
                            mMeasuredVideoWidth = (int) MeasuredW;
                            mMeasuredVideoHeight = (int) MeasuredH;

                            if (LogS.DEBUG) {
                                LogS.d(TAG, "videowidth : " + videowidth
                                        + " videoheight : " + videoheight);
                                LogS.d(TAG, "mMeasuredW: " + mMeasuredVideoWidth
                                        + "mMeasuredH: " + mMeasuredVideoHeight);
                            }
                            // Popup size is the frame plus the side paddings in width, and the
                            // frame plus the bottom padding and the time text height in height.
                            int W = mLeftPadding + mRightPadding
                                    + mMeasuredVideoWidth;
                            int H = mBottomPadding + mMeasuredVideoHeight
                                    + mTimetextHeight;
                            VUtils.getHoverPopupWindow(mProgressBar).setContent(
                                    mProgressContent,
                                    new ViewGroup.LayoutParams(W, H));
                        }
                    }
                    // Only a measured size leads to a request for the frame at this position and
                    // size. Message code 0 carries the position in arg1, the progress in arg2 and
                    // the path and size in obj.
                    if (mMeasuredVideoWidth > 0 && mMeasuredVideoHeight > 0) {
                        preProgress = progress;
                        this.msg = new Message();
                        this.msg.what = 0;
                        this.msg.arg1 = (int) this.position;
                        this.msg.arg2 = progress;
                        this.msg.obj = new BitmapAtTimeMsg(
                                mServiceUtil.getCurPlayingPath(),
                                mMeasuredVideoWidth, mMeasuredVideoHeight);
                        // At most one frame request waits on the background handler; while one is
                        // queued, new hover changes do not add another.
                        if (isProgressZoomPossible()
                                && !BitmapAtTime.mBackHandler.hasMessages(this.msg.what)) {
                            BitmapAtTime.mBackHandler.sendMessage(this.msg);
                        }
                    }
                }
            } else {
                LogS.d(TAG, "returned");
            }
        }

        // Opens a hover session. It resets the measured size and preProgress so the next change
        // measures again, then prepares either the dual-view popup or the inflated preview layout,
        // and refreshes the seek bar's spoken description.
        public void onStartTrackingHover(SeekBar seekBar, int progress) {
            LogS.d(TAG, "SeekHoverListener onStartTrackingHover");

            if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                mVTPP = VideoProgressPreviewPopup.getInstance();
            }

            // The -1 values are sentinels: onHoverChanged measures the frame again only while both
            // are negative, and isUpdateNeeded always updates for a negative preProgress.
            mMeasuredVideoWidth = -1;
            mMeasuredVideoHeight = -1;
            preProgress = -1;

            // Like onHoverChanged, the session opens only when previews are possible and the show
            // animation has finished.
            if (isProgressZoomPossible() && mCtrlLayoutState == true) {
                mHoverEventStart = true;
                if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                    Rect mHoverRect = new Rect();
                    ((View) getParent().getParent())
                            .getGlobalVisibleRect(mHoverRect);

                    // The long cast keeps duration * progress from overflowing int. For example,
                    // 7200000 ms * 50000 is well past the int range.
                    int progress_position = (int) (mServiceUtil.getDuration()
                            * (long) progress / PROGRESS_RESOLUTION);

                    Rect seekBarRect = new Rect();
                    seekBar.getGlobalVisibleRect(seekBarRect);

                    int x_position = (int) ((seekBarRect.width()
                            - (seekBar.getPaddingLeft() + seekBar
                            .getPaddingRight()))
                            * progress / PROGRESS_RESOLUTION);
                    if (mVTPP != null) {
                        mVTPP.setCurrentPosition(progress_position);
                        mVTPP.setParam(mContext,
                                0,
                                seekBarRect, mServiceUtil.getVideoUri());

                        mVTPP.init();

                        mVTPP.getVideoViewSize();
                        mVTPP.setRawX(x_position, seekBar.getPaddingLeft(),
                                mPositionStatus, progress);
                        mVTPP.setDialogPosition();
                        mVTPP.sendDelayedShowMessage();
                    }
                } else {
                    LayoutInflater inflate = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Inflates a new preview layout for each session and keeps its time text and
                    // image views, which mHandlerProgressPreview fills when a frame arrives.
                    VUtils.setHoverPopupType(mProgressBar, 3);
                    mProgressContent = inflate.inflate(
                            R.layout.videoplayer_progress_preview_content,
                            null);

                    mProgressPreviewShowTime = new TextView(mContext);
                    mProgressPreviewShowTime = (TextView) mProgressContent
                            .findViewById(R.id.progressBar_preview_show_time);

                    mProgressPreviewImage = new ImageView(mContext);
                    mProgressPreviewImage = (ImageView) mProgressContent
                            .findViewById(R.id.progressBar_preview_seeked_bitmap);

                    VUtils.getHoverPopupWindow(mProgressBar).setContent(
                            mProgressContent);
                }

                // Percentage of the current position in the duration for the spoken description.
                // For example, 30000 of 120000 ms gives 25.
                String str = String
                        .format(mContext
                                        .getResources()
                                        .getString(
                                                R.string.tts_videoprogress_percent),
                                (int) (((float) mServiceUtil
                                        .getCurrentPosition() / mServiceUtil
                                        .getDuration()) * 100));

                mProgressBar.setContentDescription(mContext
                        .getResources()
                        .getString(
                                R.string.tts_videoprogress_seek_control)
                        + str
                        + mContext
                        .getResources()
                        .getString(
                                R.string.tts_videoprogress_swipe));
            }
        }

        // Closes the hover session, restarts the controller timeout if the bar is fully shown, and
        // drops pending preview work: the popup's delayed messages in dual-view mode, or the
        // queued frame request otherwise.
        public void onStopTrackingHover(SeekBar seekBar) {
            LogS.d(TAG, "SeekHoverListener onStopTrackingHover");
            mHoverEventStart = false;

            if (mCtrlLayoutState == true) {
                mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
            }

            if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                if (mVTPP != null) {
                    mVTPP.removeDelayedMessage();
                }
            } else {
                if (BitmapAtTime.mBackHandler.hasMessages(0)) {
                    BitmapAtTime.mBackHandler.removeMessages(0);
                }
            }
        }
    };

    private View.OnLongClickListener mProgressBarLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            if (mServiceUtil.isPauseEnable()) {
                if (!VUtils.getInstance().isMultiWindowMode() && mServiceUtil.isHttpBrowser()) {
                }
            }
            return false;
        }
    };

    /**
     * Seek bar drag handling. Start records the duration and holds the controller, each user
     * change seeks and updates the current time, and stop makes a final seek and refreshes the
     * bar.
     */
    private SeekBar.OnSeekBarChangeListener mProgressBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        boolean IsFirstTouchOnProgressbar;
        long position;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes are handled, and only when the service allows pausing. The
            // setProgress call at the end of this block comes back here with fromUser false and so
            // is ignored.
            if ((fromUser) && mServiceUtil.isPauseEnable()) {
                // The scrubbing helper may adjust the raw progress first, and the adjusted value
                // is used for the seek and written back to the bar.
                progress = mVideoProgressBarScrubbing.reprocessProgress(progress);
                this.position = mDuration * (long) progress / PROGRESS_RESOLUTION;

                mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                // The first change after a drag starts does not seek; every later change seeks
                // with mode 0.
                if (IsFirstTouchOnProgressbar) {
                    IsFirstTouchOnProgressbar = false;
                } else {
                    mServiceUtil.seekTo((int) this.position, 0);
                }
                if (mCurrentTime != null) {
                    mCurrentTime.setText(stringForTimeCur((int) this.position));
                }
                mProgressBar.setProgress(progress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogS.d(TAG, "onStopTrackingTouch");
            if (!mServiceUtil.isPauseEnable()) {
                VideoBtnController.this.setProgress(0);
            } else {
                mbProgressDragStatus = false;
                LogS.d(TAG, "onStopTrackingTouch local play");
                mServiceUtil.seekTo((int) (this.position + 1L), 1);
                setProgress();
                mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogS.d(TAG, "onStartTrackingTouch");
            if (mServiceUtil.isPauseEnable()) {
                seekBar.invalidate();
                mbProgressDragStatus = true;

                mDuration = mServiceUtil.getDuration();
                this.IsFirstTouchOnProgressbar = true;
                // The long timeout keeps the controller on screen for the whole drag. The stop
                // callback brings it back to DEFAULT_TIME_OUT.
                mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
            }
        }
    };
    /**
     * Watches touches on the seek bar without consuming them. It saves the raw position for
     * removeHandler, shows the scrubbing speed toast while the finger is above the bar, and feeds
     * every event to the scrubbing helper.
     */
    private OnTouchListener mProgressBarTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            int action = event.getAction();

            mVideoBtnSeekBarPosionX = x;
            mVideoBtnSeekBarPosionY = y;

            switch (action) {
                // The raw action codes are MotionEvent's: 0 and 2 are down and move, and 1, 3 and
                // 6 are up, cancel and pointer up.
                case 0:
                case 2:
                    // A negative y means the finger has moved above the bar, which is when the
                    // scrubbing speed toast is shown.
                    if (event.getY() < 0) {
                        mVideoProgressBarScrubbing.showScrubbingSpeedInfoToast();
                    }
                    break;
                case 1:
                case 3:
                case 6:
                    mVideoProgressBarScrubbing.cancelScrubbingSpeedInfoToast();
                    break;
            }
            mVideoProgressBarScrubbing.setScrubbingSpeed(view, event);

            // Returns false so the SeekBar still handles the touch and its change listener still
            // fires.
            return false;
        }
    };
    /**
     * DPAD left and right seek while the seek bar has focus. Every down, including key repeats,
     * sends a short seek request, and the release sends CMD_RESETSEEK plus one more request for a
     * short press.
     */
    private OnKeyListener mProgressBarKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            // Without pause support every key is left unhandled here and passes on.
            if (!mServiceUtil.isPauseEnable()) {
                return retVal;
            }

            // 7 and 6 equal this class's REWSHORTSEEK and FFSHORTSEEK, sent on down for left and
            // right.
            int seekKey = 0;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                seekKey = 7;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                seekKey = 6;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            mDuration = mServiceUtil.getDuration();
                            mServiceUtil.controlRequest(seekKey);
                            break;
                        case KeyEvent.ACTION_UP:
                            mServiceUtil.controlRequest(VideoServiceUtil.CMD_RESETSEEK);
                            // Only a press shorter than LONG_PRESS_TIME sends the second request,
                            // 13 for left or 12 for right, after the reset.
                            if (event.getEventTime() - event.getDownTime() < LONG_PRESS_TIME) {
                                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    seekKey = 13;
                                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    seekKey = 12;
                                }
                                mServiceUtil.controlRequest(seekKey);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // Up and down keys reach commonKeyListener here; left and right were handled
                    // above.
                    boolean isReturn = commonKeyListener(keyCode, event);
                    if (isReturn) {
                        break;
                    }

                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            retVal = mMainVideoView.onKeyDown(keyCode, event);
                            break;
                        case KeyEvent.ACTION_UP:
                            retVal = mMainVideoView.onKeyUp(keyCode, event);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return retVal;
        }
    };
    /**
     * Tooltip content for play/pause, chosen when the popup opens: the pause text while playing,
     * the play text otherwise. Returning true lets the popup show.
     */
    private HoverPopupWindow.HoverPopupListener mPlayPauseBtnHoverPopupListener = new HoverPopupWindow.HoverPopupListener() {
        @Override
        public boolean onSetContentView(View parentView, HoverPopupWindow hpw) {
            if (null != mMainVideoView) {
                mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
            }

            if (mServiceUtil.isPlaying()) {
                parentView.setContentDescription(mContext.getText(R.string.tts_pause_button));
            } else {
                parentView.setContentDescription(mContext.getText(R.string.tts_play_button));
            }
            return true;
        }
    };
    /**
     * Receives preview frames on the main thread. It shows the frame and its time in the preview
     * layout, moves the popup to stay on screen at the edges, picks a matching background, and
     * resizes the popup to fit.
     */
    private Handler mHandlerProgressPreview = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 0 with a bitmap is used; arg1 is read as the frame time in ms and
            // arg2 as the seek bar progress.
            if (msg.what == 0 && (Bitmap) msg.obj != null) {
                int w, h;
                w = ((Bitmap) msg.obj).getWidth();
                h = ((Bitmap) msg.obj).getHeight();

                LogS.e(TAG, " mainthread bitmap width : " + w + " height : " + h);

                // Both views exist only after onStartTrackingHover has inflated a preview layout;
                // without them the frame is dropped and only logged.
                if (mProgressPreviewShowTime != null
                        && mProgressPreviewImage != null) {
                    mProgressPreviewShowTime.setText(stringForTimeCur(msg.arg1));
                    mProgressPreviewImage.setImageBitmap((Bitmap) msg.obj);
                    LogS.e(TAG, " mainthread position : " + msg.arg1);
                    LogS.e(TAG, " mainthread currenttime : " + stringForTimeCur(msg.arg1));
                    // A frame narrower than the time text takes the time text's current width
                    // instead, so the time is not cut off.
                    if (w < mTimetextWidth) {
                        w = mProgressPreviewShowTime.getWidth();
                    }
                    // Passes whether the screen is not in landscape as the orientation flag; the
                    // return value becomes the popup's x offset.
                    int result = updateProgressbarPreviewView(msg.arg2, !VUtils
                            .isLandscape());
                    VUtils.getHoverPopupWindow(mProgressBar).setPopupPosOffset(result,
                            PROGRESS_POPUP_FLOATING_POINT);

                    // The background matches the clamp state that updateProgressbarPreviewView has
                    // just set.
                    if (mProgressThumbViewState == LEFT_M_PROGRESS_VIEW) {
                        mProgressContent
                                .setBackgroundResource(R.drawable.hover_video_bg_l);
                    } else if (mProgressThumbViewState == RIGHT_M_PROGRESS_VIEW) {
                        mProgressContent
                                .setBackgroundResource(R.drawable.hover_video_bg_r);
                    } else {
                        mProgressContent
                                .setBackgroundResource(R.drawable.hover_video_bg_c);
                    }
                    VUtils.getHoverPopupWindow(mProgressBar)
                            .setContent(
                                    mProgressContent,
                                    new ViewGroup.LayoutParams(mLeftPadding
                                            + mRightPadding + w, mTopPadding
                                            + mBottomPadding + h
                                            + mTimetextHeight));
                } else {
                    LogS.e(TAG, " mProgressPreviewShowTime : " + mProgressPreviewShowTime);
                    LogS.e(TAG, " mProgressPreviewImage : " + mProgressPreviewImage);
                }
            }
        }
    };

    /**
     * Builds the controller for one app instance. It caches the context, the main video view and
     * the service utility, and loads the margins before attaching itself to the video view.
     */
    public VideoBtnController(IVideoApp app) {
        super(app.getAppContext());

        // Order matters: entries 0 to 3 are indexed directly by the screen mode number.
        mViewModeRes = new int[] {
                R.drawable.btn_view_mode_fit_height,
                R.drawable.btn_view_mode_fill,
                R.drawable.btn_view_mode_orig,
                R.drawable.btn_view_mode_keep_aspect
        };

        // mRoot starts as this view; makeControllerView replaces it when setAnchorView runs.
        mRoot = this;
        mApp = app;
        mContext = app.getAppContext();
        mMainVideoView = app.getMainVideoView();
        mServiceUtil = app.getUtil().getServiceUtil();
        PROGRESS_MARGIN = (int) mContext.getResources().getDimension(
                R.dimen.common_ProgressBar_margin);
        HOVER_IMAGE_GAP = (int) mContext.getResources().getDimension(
                R.dimen.common_ProgressBar_margin);

        // Runs last so mMainVideoView is already set; otherwise the view is not attached.
        initFloatingWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (null != mRoot) {
            initControllerView(mRoot);
        }
    }

    /**
     * Ends an interrupted drag: it clears the drag flag and sends this layout a synthetic
     * ACTION_UP at the last raw touch position. A drag cut off this way does not leave the bar
     * stuck with refreshes and hiding blocked.
     */
    public void removeHandler() {
        LogS.d(TAG, "removeHandler");
        if (mIsSearch) {
            this.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0.0F, 0.0F, 0));
        } else if (mbProgressDragStatus) {
            mbProgressDragStatus = false;
            this.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP,
                    mVideoBtnSeekBarPosionX, mVideoBtnSeekBarPosionY, 0));
        }
    }

    /**
     * Adds the root of this view to the main video view, full width and aligned to the bottom. At
     * construction this view has no parent, so getRootView returns the view itself.
     */
    private void initFloatingWindow() {

        LogS.d(TAG, "VideoBtnController - initFloatingWindow");
        View mDecor = getRootView();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (null != mMainVideoView) {
            mMainVideoView.addView(mDecor, p);
        }
    }

    /**
     * Called when playback state changes. It updates the play/pause icon, restarts the controller
     * timeout if shown, and on China builds makes rewind and fast-forward unclickable when pausing
     * is not allowed.
     */
    public void setUpdate() {
        updatePausePlayBtn();

        if (isShowing() && !mServiceUtil.isPlayingBeforePalm()) {
            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
        }
        if (Feature.C_CHINA) {
            if (!mServiceUtil.isPauseEnable()) {
                mRoot.findViewById(R.id.videoplayer_btn_rew).setClickable(false);
                mRoot.findViewById(R.id.videoplayer_btn_ff).setClickable(false);
            } else {
                mRoot.findViewById(R.id.videoplayer_btn_rew).setClickable(true);
                mRoot.findViewById(R.id.videoplayer_btn_ff).setClickable(true);
            }
        }
    }

    /**
     * Replaces any previous content with a newly inflated control layout and focuses it on 12-key
     * DPAD devices. The touch listener on controller_layout returns true, so touches on the bar's
     * background stop there instead of reaching the video underneath, and the controller stays up
     * while they last.
     */
    public void setAnchorView() {
        this.removeAllViews();
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        View v = makeControllerView();

        addView(v, rp);

        Configuration config = mContext.getResources().getConfiguration();
        // Only devices with a 12-key keyboard and DPAD navigation give the new layout focus, so
        // key navigation starts inside the bar.
        if (config.keyboard == Configuration.KEYBOARD_12KEY && config.navigation == Configuration.NAVIGATION_DPAD) {
            v.requestFocus();
        }

        v.findViewById(R.id.controller_layout).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (null == mRoot) {
                    // Without a root the touch is still consumed, so nothing falls through to the
                    // video view.
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Inflates the control layout and makes it the new mRoot. Padding and view wiring happen
     * before it is returned, because callers add it straight away.
     */
    protected View makeControllerView() {
        mRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.videoplayer_controllayout, null);

        setPadding();

        initControllerView(mRoot);

        return mRoot;
    }

    /**
     * Only when the main video view reports a navigation bar: the controller gets fixed padding on
     * the right in landscape and at the bottom otherwise. Nothing is reset when there is no
     * navigation bar.
     */
    public void setPadding() {
        if ((null != mRoot) && (null != mMainVideoView)) {
            if (mMainVideoView.hasNavigationBar()) {
                if (VUtils.isLandscape(mContext)) {
                    mRoot.setPadding(0, 0, 83, 0);
                } else {
                    mRoot.setPadding(0, 0, 0, 83);
                }
            }
        }
    }

    /**
     * Wires the seek bar and buttons found under the given root, then sets up the time formatter.
     * The formatter has to exist before stringForTimeEnd and stringForTimeCur reset the times to
     * 0.
     */
    private void initControllerView(View v) {
        initProgress(v);
        initCtrlButton(v);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mViewCtrlBtnBar = (RelativeLayout) v.findViewById(R.id.ctrl_button);
        mViewCtrlBtnBar.setVisibility(RelativeLayout.VISIBLE);
        if (mEndTime != null) {
            mEndTime.setText(stringForTimeEnd(0));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTimeCur(0));
        }

        // Popup paddings and time text sizes matter only for the hover preview, so they are read
        // only with Feature.F_HOVERING.
        if (Feature.F_HOVERING) {
            mLeftPadding = (int) mContext.getResources().getDimension(
                    R.dimen.vbc_left_padding_progress_view);
            mRightPadding = (int) mContext.getResources().getDimension(
                    R.dimen.vbc_right_padding_progress_view);
            mTopPadding = (int) mContext.getResources().getDimension(R.dimen.vbc_top_padding_progress_view);
            mBottomPadding = (int) mContext.getResources().getDimension(
                    R.dimen.vbc_bottom_padding_progress_view);

            mTimetextWidth = (int) mContext.getResources().getDimension(
                    R.dimen.vbc_current_time_text_width);
            mTimetextHeight = (int) mContext.getResources().getDimension(
                    R.dimen.vbc_current_time_text_height);
        }

        // Runs after the buttons are found, since the layout changes below move the player list
        // and screen-mode buttons.
        changeControllerLayout();
    }

    /**
     * Under the L-screen concept it moves the player list button to the left and the screen-mode
     * button to the right, centres the bar at a fixed width, and raises it when the player list is
     * open in portrait. It does nothing otherwise.
     */
    private void changeControllerLayout() {
        if (null == mRoot) {
            return;
        }

        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            FrameLayout.LayoutParams LP_Controller_Layout = (FrameLayout.LayoutParams) mRoot
                    .findViewById(R.id.controller_layout).getLayoutParams();
            RelativeLayout.LayoutParams LP_list_btn = (RelativeLayout.LayoutParams) mRoot
                    .findViewById(R.id.videoplayer_btn_playerlist)
                    .getLayoutParams();
            RelativeLayout.LayoutParams LP_fit_to_src_btn = (RelativeLayout.LayoutParams) mRoot
                    .findViewById(R.id.fit_to_src_btn).getLayoutParams();

            int controller_layout_width = (int) getResources()
                    .getDimension(R.dimen.vcv_controller_layout_width);

            LP_list_btn.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LP_list_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            LP_fit_to_src_btn.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            LP_fit_to_src_btn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            LP_list_btn.leftMargin = LP_fit_to_src_btn.rightMargin = (int) getResources()
                    .getDimension(R.dimen.vcv_videoplayer_btn_side_margin);

            LP_Controller_Layout.gravity = Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL;
            LP_Controller_Layout.width = controller_layout_width;
            // In landscape, or with the player list closed, the normal bottom margin applies;
            // otherwise an extra margin is added so the bar sits above the open list.
            if (VUtils.isLandscape(mContext)
                    || mContext == null
                    || !((ShareVideo) mContext).getPlayerListState()) {
                LP_Controller_Layout.bottomMargin = (int) getResources()
                        .getDimension(
                                R.dimen.vcv_controller_layout_marginBottom);
            } else {
                LP_Controller_Layout.bottomMargin = (int) (getResources()
                        .getDimension(
                                R.dimen.vcv_controller_layout_bottom_margin) + getResources()
                        .getDimension(
                                R.dimen.vcv_controller_layout_marginBottom));
            }

            mRoot.findViewById(R.id.controller_layout).setLayoutParams(
                    LP_Controller_Layout);
            mRoot.findViewById(R.id.videoplayer_btn_playerlist)
                    .setLayoutParams(LP_list_btn);
            mRoot.findViewById(R.id.fit_to_src_btn).setLayoutParams(
                    LP_fit_to_src_btn);

            // Refreshes the player list icon after the relayout, so its on or off image matches
            // the list state.
            if (mContext != null) {
                changePlayerListBtn();
            }
        }
    }

    /**
     * Shows the on icon while the player list is open. Needs a ShareVideo context and
     * mPlayerListButton, which is looked up only under the L-screen concept.
     */
    public void changePlayerListBtn() {
        if (((ShareVideo) mContext).getPlayerListState()) {
            mPlayerListButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_playerlist_on));
        } else {
            mPlayerListButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_playerlist));
        }
    }

    /**
     * Previews are allowed only when this device is not the client and the service is either
     * missing or not in its 1088p-equivalent state.
     */
    private boolean isProgressZoomPossible() {

        LogS.d(TAG, "isProgressZoomPossible");
        boolean retVal = false;

        if ((mServiceUtil == null || !mServiceUtil.is1088pEquivalent())
                && !SUtils.getInstance().isClient()) {
            retVal = true;

        }
        return retVal;
    }

    /**
     * Sets the seek bar to the 0 to 100000 scale, attaches the drag, touch, long-click and key
     * listeners, and on hover builds registers the hover preview. It also finds the two time text
     * views.
     */
    private void initProgress(View v) {
        mProgressBar = (SeekBar) v.findViewById(R.id.videocontroller_progress);

        if (mProgressBar != null) {
            mProgressBar.setMax((int) PROGRESS_RESOLUTION);
            mProgressBar.setProgress(0);
            mVideoProgressBarScrubbing = new VideoProgressBarScrubbing(mContext);
            mProgressBar.setOnSeekBarChangeListener(mProgressBarChangeListener);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setOnTouchListener(mProgressBarTouchListener);
            mProgressBar.setOnLongClickListener(mProgressBarLongClickListener);
            mProgressBar.setFocusable(true);
            mProgressBar.setOnKeyListener(mProgressBarKeyListener);

            // Dual-view builds use the popup for previews, and other hover builds start the
            // BitmapAtTime daemon thread. Both need isProgressZoomPossible, so clients get no
            // hover preview at all.
            if (Feature.F_HOVERING) {
                if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                    if (isProgressZoomPossible()) {
                        VUtils.setHoverPopupType(mProgressBar, 3);
                        VUtils.getHoverPopupWindow(mProgressBar)
                                .setInstanceOfProgressBar(true);
                        setOnSeekBarHoverListener(mProgressBar, mProgressOnSeekHoverListener);
                    }
                } else {
                    if (isProgressZoomPossible()) {
                        VUtils.setHoverPopupType(mProgressBar, 3);
                        VUtils.getHoverPopupWindow(mProgressBar)
                                .setInstanceOfProgressBar(true);
                        setOnSeekBarHoverListener(mProgressBar, mProgressOnSeekHoverListener);

                        // A daemon thread does not keep the process alive. It posts finished
                        // frames to mHandlerProgressPreview.
                        mBitmapThread = new BitmapAtTime(
                                mHandlerProgressPreview);
                        mBitmapThread.setDaemon(true);
                        mBitmapThread.start();
                    }
                }
            }
        }
        mEndTime = (TextView) v.findViewById(R.id.time_total);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
    }

    /**
     * Finds every button and gives it touch, key and hover behaviour. Buttons missing from the
     * layout are skipped, and under the L-screen concept the player list button is used instead of
     * the MV playlist button.
     */
    private void initCtrlButton(View v) {
        mFitToSrcBtn = (ImageButton) v.findViewById(R.id.fit_to_src_btn);

        if (getFitToSrcBtn() != null) {
            // The first icon comes from the saved screen_mode preference, 0 if absent;
            // refreshFitToScrBtn later uses the live mode from MainVideoView.
            int screenMode = SharedPreference.getInstance(mContext).loadIntKey(
                    "screen_mode",
                    0);
            getFitToSrcBtn().setBackgroundResource(mViewModeRes[getFitToScnMode(screenMode)]);

            getFitToSrcBtn().setOnTouchListener(mScnCtrlTouchListener);

            if (Feature.F_TOOLTIP_HOVERING) {
                VUtils.setHoverPopupType(getFitToSrcBtn(), 1);
                VUtils.getHoverPopupWindow(getFitToSrcBtn()).setHoverDetectTime(
                        HOVER_DETECT_TIME_MS);
                VUtils.getHoverPopupWindow(getFitToSrcBtn())
                        .setPopupGravity(12597);
                getFitToSrcBtn().setContentDescription(
                        mContext.getResources().getString(
                                R.string.tts_screen_mode));
            }

            mFitToSrcBtn.setFocusable(true);
            getFitToSrcBtn().setOnKeyListener(mScnCtrlKeyListener);
        }

        mPlayPauseButton = (ImageButton) v.findViewById(R.id.videoplayer_btn_pause);
        mRewButton = (ImageButton) v.findViewById(R.id.videoplayer_btn_rew);
        mFfButton = (ImageButton) v.findViewById(R.id.videoplayer_btn_ff);

        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mPlayerListButton = (ImageButton) v.findViewById(R.id.videoplayer_btn_playerlist);
        } else {
            mMVPlaylistButton = (ImageButton) v.findViewById(R.id.videoplayer_btn_mv_playlist);
        }

        if (mPlayPauseButton != null) {
            mPlayPauseButton.setOnTouchListener(mPauseTouchListener);
            mPlayPauseButton.setOnKeyListener(mPauseKeyListener);

            if (Feature.F_TOOLTIP_HOVERING) {
                setTooltipHoverPopup(mPlayPauseButton, mPlayPauseBtnHoverPopupListener);
            }

            mPlayPauseButton.setFocusable(true);
            // Sets the first play or play-pause icon as soon as the button is found.
            updatePausePlayBtn();
        }
        if (mRewButton != null) {
            mRewButton.setVisibility(View.VISIBLE);

            mRewButton.setOnTouchListener(mRewTouchListener);
            mRewButton.setOnKeyListener(mRewKeyListener);
            mRewButton.setContentDescription(mContext.getResources().getString(
                    R.string.tts_rew_button));

            // Rewind and fast-forward share the hover listener, then each gets its own popup whose
            // content depends on the device's role.
            mRewButton.setOnHoverListener(mHoverListenerFF_REW_BTN);
            VUtils.setHoverPopupType(mRewButton, 3);
            mHoverPopupWindowPrev = VUtils.getHoverPopupWindow(mRewButton);
            if (mHoverPopupWindowPrev != null) {
                mHoverPopupWindowPrev.setFHGuideLineEnabled(true);
                mHoverPopupWindowPrev.setFHAnimationEnabled(false);
                mHoverPopupWindowPrev
                        .setHoverPopupListener(new HoverPopupWindow.HoverPopupListener() {
                            @Override
                            public boolean onSetContentView(View parentView,
                                                            HoverPopupWindow hpw) {
                                // A client, or a session started from the local video player,
                                // shows the button's spoken label centred. A server shows the
                                // previous file's name instead, and any other role leaves the
                                // popup content unchanged.
                                if (SUtils.getInstance().isClient()
                                        || (mContext != null && ((ShareVideo) mContext)
                                        .isFromLocalVideoPlayer())) {
                                    if (null != mMainVideoView) {
                                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                                    }
                                    LayoutInflater li = LayoutInflater.from(mContext);
                                    TextView tw = (TextView) li.inflate(
                                            R.layout.hover_popup, null);
                                    tw.setGravity(Gravity.CENTER);
                                    tw.setText(mRewButton.getContentDescription());
                                    mHoverPopupWindowPrev.setContent(tw);
                                } else if (SUtils.getInstance().isServer()) {
                                    if (null != mMainVideoView) {
                                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                                    }
                                    LayoutInflater li = LayoutInflater.from(mContext);
                                    TextView tw = (TextView) li.inflate(
                                            R.layout.hover_popup, null);
                                    tw.setText(mServiceUtil.getPrevFileName());
                                    mHoverPopupWindowPrev.setContent(tw);
                                }
                                return true;
                            }
                        });
            }

            mRewButton.setFocusable(true);
        }
        if (mFfButton != null) {
            mFfButton.setVisibility(View.VISIBLE);

            mFfButton.setOnTouchListener(mFfTouchListener);
            mFfButton.setOnKeyListener(mFfKeyListener);
            mFfButton.setContentDescription(mContext.getResources().getString(
                    R.string.tts_ff_button));

            mFfButton.setOnHoverListener(mHoverListenerFF_REW_BTN);
            VUtils.setHoverPopupType(mFfButton, 3);
            mHoverPopupWindowFF = VUtils.getHoverPopupWindow(mFfButton);
            if (mHoverPopupWindowFF != null) {
                mHoverPopupWindowFF.setFHGuideLineEnabled(true);
                mHoverPopupWindowFF.setFHAnimationEnabled(false);
                mHoverPopupWindowFF
                        .setHoverPopupListener(new HoverPopupWindow.HoverPopupListener() {
                            @Override
                            public boolean onSetContentView(View parentView,
                                                            HoverPopupWindow hpw) {

                                // Same role split as rewind, but a server shows the next file's
                                // name.
                                if (SUtils.getInstance().isClient()
                                        || (mContext != null && ((ShareVideo) mContext)
                                        .isFromLocalVideoPlayer())) {
                                    if (null != mMainVideoView) {
                                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                                    }
                                    LayoutInflater li = LayoutInflater.from(mContext);
                                    TextView tw = (TextView) li.inflate(
                                            R.layout.hover_popup, null);
                                    tw.setGravity(Gravity.CENTER);
                                    tw.setText(mFfButton
                                            .getContentDescription());
                                    mHoverPopupWindowFF.setContent(tw);
                                } else if (SUtils.getInstance().isServer()) {
                                    if (null != mMainVideoView) {
                                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                                    }
                                    LayoutInflater li = LayoutInflater.from(mContext);
                                    TextView tw = (TextView) li.inflate(
                                            R.layout.hover_popup, null);
                                    tw.setText(mServiceUtil.getNextFileName());
                                    mHoverPopupWindowFF.setContent(tw);
                                }
                                return true;
                            }
                        });
            }

            mFfButton.setFocusable(true);
        }

        if (mMVPlaylistButton != null) {
            mMVPlaylistButton.setVisibility(View.VISIBLE);
            mMVPlaylistButton.setContentDescription(mContext
                    .getText(R.string.mv_playlist));

            // The click does not open the list directly; it posts OPEN_MV_PLAYLIST 100 ms ahead,
            // replacing any pending copy, and the handler opens it only while resumed.
            mMVPlaylistButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.removeMessages(OPEN_MV_PLAYLIST);
                    mHandler.sendEmptyMessageDelayed(OPEN_MV_PLAYLIST, 100L);
                }
            });

            mMVPlaylistButton.setOnHoverListener(mHoverListenerFF_REW_BTN);
            VUtils.setHoverPopupType(mMVPlaylistButton, 3);
            mHoverPopupWindowPlaylistBtn = VUtils.getHoverPopupWindow(mMVPlaylistButton);
            if (mHoverPopupWindowPlaylistBtn != null) {
                mHoverPopupWindowPlaylistBtn.setFHGuideLineEnabled(true);
                mHoverPopupWindowPlaylistBtn.setFHAnimationEnabled(false);
                mHoverPopupWindowPlaylistBtn
                        .setHoverPopupListener(new HoverPopupWindow.HoverPopupListener() {
                            @Override
                            public boolean onSetContentView(View parentView,
                                                            HoverPopupWindow hpw) {
                                // Only a server fills this popup, with the playlist size using the
                                // single-video string for exactly one entry and the plural string
                                // for any other count, including 0.
                                if (SUtils.getInstance().isServer()) {
                                    if (null != mMainVideoView) {
                                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                                    }
                                    LayoutInflater li = LayoutInflater.from(mContext);
                                    TextView tw = (TextView) li.inflate(
                                            R.layout.hover_popup, null);

                                    String result;
                                    if (PlaylistUtils.getInstance().size() == 1) {
                                        result = getResources()
                                                .getString(
                                                        R.string.count_single_video,
                                                        PlaylistUtils.getInstance().size());
                                    } else {
                                        result = getResources()
                                                .getString(
                                                        R.string.count_video,
                                                        PlaylistUtils.getInstance().size());
                                    }
                                    tw.setText(result);

                                    mHoverPopupWindowPlaylistBtn.setContent(tw);
                                }
                                return true;
                            }
                        });
            }
            mMVPlaylistButton.setFocusable(true);
        }

        if (mPlayerListButton != null) {
            mPlayerListButton.setVisibility(View.VISIBLE);
            mPlayerListButton.setContentDescription(mContext
                    .getText(R.string.mv_playlist));

            // Same delayed and deduplicated opening as the MV playlist button, through
            // OPEN_PLAYERLIST.
            mPlayerListButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.removeMessages(OPEN_PLAYERLIST);
                    mHandler.sendEmptyMessageDelayed(OPEN_PLAYERLIST, 100L);
                }
            });

            if (Feature.F_TOOLTIP_HOVERING) {
                setTooltipHoverPopup(mPlayerListButton, null);
            }

            mPlayerListButton.setFocusable(true);
        }
    }

    /**
     * Greys out and disconnects controls. Unless the session is from the local video player, the
     * seek bar and play/pause are disabled too. Rewind, fast-forward and the MV playlist button
     * lose their listeners and clicks in every case, as does the player list button under the
     * L-screen concept. Nothing here restores them; setVisibleAllViews calls this again on every
     * show.
     */
    public void setDisable(boolean fromLocalVideoPlayer) {
        if (!fromLocalVideoPlayer) {
            mRoot.findViewById(R.id.videocontroller_progress).setEnabled(
                    false);
            // The hover preview listener is removed through reflection in the same way it was
            // added.
            if (Feature.F_HOVERING) {
                if (isProgressZoomPossible()) {
                    setOnSeekBarHoverListener(mProgressBar, null);
                }
            }
            mRoot.findViewById(R.id.videocontroller_progress)
                    .setOnHoverListener(null);
            mRoot.findViewById(R.id.videoplayer_btn_pause).setOnHoverListener(
                    null);
            mRoot.findViewById(R.id.videoplayer_btn_pause).setOnTouchListener(
                    null);
            mRoot.findViewById(R.id.videoplayer_btn_pause).setOnKeyListener(null);
            mRoot.findViewById(R.id.videoplayer_btn_pause).setClickable(
                    false);
            mRoot.findViewById(R.id.videoplayer_btn_pause).setAlpha(0.2f);
            if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
                mRoot.findViewById(R.id.videocontroller_progress)
                        .setAlpha(0.2f);
            }

        }
        // From here on the changes apply in both cases.
        mRoot.findViewById(R.id.videoplayer_btn_ff).setOnTouchListener(null);
        mRoot.findViewById(R.id.videoplayer_btn_ff).setOnKeyListener(null);
        mRoot.findViewById(R.id.videoplayer_btn_rew).setOnTouchListener(null);
        mRoot.findViewById(R.id.videoplayer_btn_rew).setOnKeyListener(null);
        mRoot.findViewById(R.id.videoplayer_btn_mv_playlist)
                .setOnHoverListener(null);
        mRoot.findViewById(R.id.videoplayer_btn_mv_playlist).setOnTouchListener(
                null);
        mRoot.findViewById(R.id.videoplayer_btn_mv_playlist).setOnKeyListener(null);

        mRoot.findViewById(R.id.videoplayer_btn_ff).setClickable(false);
        mRoot.findViewById(R.id.videoplayer_btn_rew).setClickable(false);
        mRoot.findViewById(R.id.videoplayer_btn_mv_playlist).setClickable(false);

        mRoot.findViewById(R.id.videoplayer_btn_ff).setAlpha(0.2f);
        mRoot.findViewById(R.id.videoplayer_btn_rew).setAlpha(0.2f);
        mRoot.findViewById(R.id.videoplayer_btn_mv_playlist).setAlpha(0.2f);

        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setOnHoverListener(null);
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setOnTouchListener(null);
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setOnKeyListener(null);
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setClickable(false);
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setAlpha(0.2f);
        }
    }

    /**
     * Removes key handling and clicks and dims the screen-mode button; its touch listener stays
     * attached. setFitBtnEnable restores the key listener, clicks, enabled state and full opacity.
     */
    public void setFitBtnDisable() {
        mRoot.findViewById(R.id.fit_to_src_btn).setOnKeyListener(null);
        mRoot.findViewById(R.id.fit_to_src_btn).setClickable(false);
        mRoot.findViewById(R.id.fit_to_src_btn).setAlpha(0.2f);
    }

    public void setFitBtnEnable() {
        mRoot.findViewById(R.id.fit_to_src_btn).setEnabled(true);
        mRoot.findViewById(R.id.fit_to_src_btn).setOnKeyListener(mScnCtrlKeyListener);
        mRoot.findViewById(R.id.fit_to_src_btn).setClickable(true);
        mRoot.findViewById(R.id.fit_to_src_btn).setAlpha(1);
    }

    public ImageButton getFitToSrcBtn() {
        return mFitToSrcBtn;
    }

    public boolean isShowing() {
        return mCtrlLayoutShow;
    }

    /**
     * Slides the bar up over 500 ms if it is hidden, after making its views visible and refreshing
     * the mode icon and progress. The refresh loop restarts on every call, even when already
     * shown.
     */
    public void show() {
        if (!mCtrlLayoutShow) {
            setVisibleAllViews();

            refreshFitToScrBtn();
            setProgress();

            // Starts one bar height below and moves to its place. getHeight is the size measured
            // from the last layout.
            Animation translateOn = new TranslateAnimation(0, 0, getHeight(), 0);
            translateOn.setDuration(500);
            translateOn.startNow();
            setAnimation(translateOn);
            setVisibility(View.VISIBLE);

            translateOn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogS.d(TAG, "show animation end");
                    // Hover previews become possible only from here, once the bar is in place.
                    mCtrlLayoutState = true;
                }
            });

            // Set right away, unlike mCtrlLayoutState, so isShowing reports true during the
            // animation.
            mCtrlLayoutShow = true;
        }
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Marks the controller resumed, so mHandler handles messages again. It restarts a preview
     * thread that has died, and starts the refresh loop.
     */
    public void onResume() {
        mbResume = true;
        if (Feature.F_HOVERING && !Feature.M_SUPPORT_AIR_DUAL_VIEW) {
            // Restarts only a thread that existed and has died; if none was created in
            // initProgress, none is created here.
            if (mBitmapThread != null && !mBitmapThread.isAlive()) {
                mBitmapThread = new BitmapAtTime(mHandlerProgressPreview);
                mBitmapThread.setDaemon(true);
                mBitmapThread.start();
            }
        }
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Stops the refresh loop and drops a pending playlist opening, and marks the controller paused
     * so any other queued message is ignored. On preview-thread builds it also sends message code
     * 1 to the live background thread, once.
     */
    public void onPause() {
        mbResume = false;
        if (Feature.F_HOVERING) {
            if (!Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                if (mBitmapThread != null && mBitmapThread.isAlive()) {
                    Message msg = new Message();
                    msg.what = 1;
                    if (!BitmapAtTime.mBackHandler.hasMessages(msg.what)) {
                        BitmapAtTime.mBackHandler.sendMessage(msg);
                    }
                }
            }
        }

        mHandler.removeMessages(SHOW_PROGRESS);
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mHandler.removeMessages(OPEN_PLAYERLIST);
        } else {
            mHandler.removeMessages(OPEN_MV_PLAYLIST);
        }
    }

    /**
     * Slides the bar down over 500 ms and hides it. It does nothing while not shown or while the
     * user is dragging the seek bar.
     */
    public void hide() {
        if (mCtrlLayoutShow && !mbProgressDragStatus) {
            Animation translateOff = new TranslateAnimation(0, 0, 0, getHeight());
            Log.d(TAG, "getHeight():" + getHeight());
            translateOff.setDuration(500);
            translateOff.startNow();
            setAnimation(translateOff);
            // The view goes GONE at once while the attached animation plays. The children are made
            // invisible only when the animation ends, after subtitles are moved down.
            setVisibility(View.GONE);

            translateOff.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogS.d(TAG, "hide animation start");
                    // Hover previews stop as soon as the bar starts to leave.
                    mCtrlLayoutState = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null != mMainVideoView) {
                        mMainVideoView.moveSubtitleDown();
                    }
                    setInvisibleAllViews();
                }
            });

            mCtrlLayoutShow = false;

            if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                if (mVTPP != null) {
                    mVTPP.removeDelayedMessage();
                }
            }
        }
    }

    /**
     * Hides at once with no animation, moving subtitles down and hiding the children. Like hide,
     * it does nothing while a drag is in progress.
     */
    public void forceHide() {
        if (mCtrlLayoutShow && !mbProgressDragStatus) {
            setVisibility(View.GONE);
            if (null != mMainVideoView) {
                mMainVideoView.moveSubtitleDown();
            }
            setInvisibleAllViews();
            mCtrlLayoutShow = false;
            mCtrlLayoutState = false;
        }
    }

    /**
     * Hides this view at once without the drag check, without moving subtitles and without
     * touching the children. It only cancels the dual-view popup's delayed messages.
     */
    public void hide(boolean hide) {
        if (hide) {
            if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
                if (mVTPP != null) {
                    mVTPP.removeDelayedMessage();
                }
            }
            setVisibility(View.GONE);
            mCtrlLayoutShow = false;
            mCtrlLayoutState = false;
        }
    }

    public boolean isProgressDraging() {
        return mbProgressDragStatus;
    }

    /**
     * Makes every part of the bar invisible but keeps its layout space. setVisibleAllViews undoes
     * it and must stay in step with this list.
     */
    protected void setInvisibleAllViews() {
        mRoot.findViewById(R.id.controller_layout).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.ctrl_button).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.videoplayer_btn_rew).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.videoplayer_btn_pause).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.videoplayer_btn_ff).setVisibility(RelativeLayout.INVISIBLE);

        mRoot.findViewById(R.id.ctrl_progressbar).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.ctrl_progress).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.videocontroller_progress).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.ctrl_playtime_text).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.time_current).setVisibility(RelativeLayout.INVISIBLE);
        mRoot.findViewById(R.id.time_total).setVisibility(RelativeLayout.INVISIBLE);

        mRoot.findViewById(R.id.fit_to_src_btn).setVisibility(RelativeLayout.INVISIBLE);

        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setVisibility(RelativeLayout.INVISIBLE);
        } else {
            mRoot.findViewById(R.id.videoplayer_btn_mv_playlist).setVisibility(RelativeLayout.INVISIBLE);
        }
    }

    /**
     * Makes the bar's views visible again and reapplies the restrictions that depend on the
     * session. Because this runs on every show, the disable and multi-vision rules hold again
     * after each show.
     */
    protected void setVisibleAllViews() {
        mRoot.findViewById(R.id.controller_layout).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.ctrl_button).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.videoplayer_btn_rew).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.videoplayer_btn_ff).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.videoplayer_btn_pause).setVisibility(RelativeLayout.VISIBLE);
        // Shows only the playlist button that belongs to this build and hides the other.
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mRoot.findViewById(R.id.videoplayer_btn_mv_playlist).setVisibility(RelativeLayout.INVISIBLE);
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setVisibility(RelativeLayout.VISIBLE);
        } else {
            mRoot.findViewById(R.id.videoplayer_btn_playerlist).setVisibility(RelativeLayout.INVISIBLE);
            mRoot.findViewById(R.id.videoplayer_btn_mv_playlist).setVisibility(RelativeLayout.VISIBLE);
        }

        mRoot.findViewById(R.id.ctrl_progressbar).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.ctrl_progress).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.videocontroller_progress).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.ctrl_playtime_text).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.time_current).setVisibility(RelativeLayout.VISIBLE);
        mRoot.findViewById(R.id.time_total).setVisibility(RelativeLayout.VISIBLE);

        mRoot.findViewById(R.id.fit_to_src_btn).setVisibility(RelativeLayout.VISIBLE);

        if (Feature.C_CHINA) {
            if (!mServiceUtil.isPauseEnable()) {
                mRoot.findViewById(R.id.videoplayer_btn_rew).setClickable(false);
                mRoot.findViewById(R.id.videoplayer_btn_ff).setClickable(false);
            } else {
                mRoot.findViewById(R.id.videoplayer_btn_rew).setClickable(true);
                mRoot.findViewById(R.id.videoplayer_btn_ff).setClickable(true);
            }
        }

        // A client, or a session from the local video player, gets its controls disabled: the
        // local-player case keeps seek and play/pause, while a client loses them too.
        if (SUtils.getInstance().isClient()
                || (mContext != null && ((ShareVideo) mContext)
                .isFromLocalVideoPlayer())) {
            if (mContext != null && ((ShareVideo) mContext)
                    .isFromLocalVideoPlayer()) {
                setDisable(true);
            } else {
                setDisable(false);
            }
        }
        if (SUtils.getInstance().isMultiVisionMode()) {
            setFitBtnDisable();
        }
    }

    /**
     * Updates the screen-mode icon from MainVideoView's current mode. It does nothing until the
     * app, service utility and button all exist.
     */
    public void refreshFitToScrBtn() {
        if (mApp != null && mServiceUtil != null && getFitToSrcBtn() != null) {
            getFitToSrcBtn().setBackgroundResource(mViewModeRes[getFitToScnMode()]);
            getFitToSrcBtn().setContentDescription(
                    mContext.getResources().getString(R.string.tts_screen_mode));
        } else {
            LogS.d(TAG, "refreshFitToScrBtn() return");
        }
    }

    private int getFitToScnMode() {
        return getFitToScnMode(mMainVideoView.getFitToScnMode());
    }

    /**
     * Returns the given mode, or 0 when there is no main video view. The result indexes
     * mViewModeRes, so it must stay within 0 to 3.
     */
    private int getFitToScnMode(int screenMode) {
        int retVal = 0;

        if (null != mMainVideoView) {
            retVal = screenMode;
        }

        return retVal;
    }

    @Override
    protected void onDetachedFromWindow() {
        LogS.d(TAG, "VideoBtnController - onDetachedFromWindow");
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeCallbacksAndMessages(null);

        mCtrlLayoutShow = false;
        super.onDetachedFromWindow();
    }

    /**
     * Schedules a handler message, replacing any pending one with the same code, so repeated calls
     * keep only the latest delay.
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
     * Formats ms as HH:MM:SS, clamping negatives to 0. For example, 3725000 ms is 3725 s, which is
     * 1 hour, 2 minutes and 5 seconds, giving "01:02:05"; hours are not wrapped, so 100 hours
     * print as "100:00:00".
     */
    private String stringForTimeCur(int timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }

        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);

        return mFormatter.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes),
                Integer.valueOf(seconds)}).toString();
    }

    /**
     * Formats the total time with a leading space, or gives "--:--:--" when pausing is not allowed
     * or the service is not initialized, whatever the time.
     */
    private String stringForTimeEnd(int timeMs) {
        String strRet = null;

        if (!mServiceUtil.isPauseEnable() || !mServiceUtil.isInitialized()) {
            strRet = "--:--:--";
        } else {
            int totalSeconds = timeMs / 1000;

            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60 % 60;
            int hours = totalSeconds / 3600;

            mFormatBuilder.setLength(0);

            strRet = mFormatter.format(" %02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes),
                    Integer.valueOf(seconds)}).toString();
        }
        return strRet;
    }

    /**
     * Sets the raw progress on the 0 to 100000 scale without touching the time texts.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    /**
     * Updates the bar and both time texts from the service and returns the current position in ms.
     * It returns 0 without changes when the app or service is missing, and the old bar state stays
     * while a drag is in progress.
     */
    public int setProgress() {
        int position = 0;

        if ((mApp == null) || (mServiceUtil == null)) {
            return position;
        }
        if (!mbProgressDragStatus) {
            position = mServiceUtil.getCurrentPosition();

            int duration = mServiceUtil.getDuration();

            if (mProgressBar != null) {
                // Progress is computed only for clips longer than one second; anything else sets
                // the bar to 0. For example, 30000 ms of 120000 ms gives 100000 * 30000 / 120000 =
                // 25000, a quarter of the bar, and the long multiplication keeps the product from
                // overflowing int.
                if (duration > 1000) {
                    long pos = 100000L * position / duration;
                    if (mServiceUtil.isPauseEnable()) {
                        mProgressBar.setProgress((int) pos);
                    } else {
                        LogS.w(TAG, "setProgress: mServiceUtil.isPauseEnable() is true.");
                    }
                } else {
                    Log.d(TAG, "setProgress: duration is less than zero");
                    mProgressBar.setProgress(0);
                }
                // An initialized service that is playing but reports no positive duration keeps
                // the bar at 0.
                if ((mServiceUtil.isInitialized()) && (duration <= 0) && mServiceUtil.isPlaying()) {
                    mProgressBar.setProgress(0);
                }
                String endnewTime = stringForTimeEnd(duration);
                if (mEndTime != null) {
                    String endnowTime = mEndTime.getText().toString();
                    // The total time text changes only when the text differs and the duration is
                    // positive, so a missing duration never overwrites a shown total.
                    if ((mEndTime != null) && (!endnowTime.equals(endnewTime)) && (duration > 0)) {
                        mEndTime.setText(endnewTime);
                    }
                }

                String currentnewTime = stringForTimeCur(position);
                if (mCurrentTime != null) {
                    // Setting text only when it differs avoids a new layout of the text view on
                    // every 500 ms tick.
                    if (!mCurrentTime.getText().toString().equals(currentnewTime)) {
                        mCurrentTime.setText(currentnewTime);
                    }

                }
            } else {
                position = 0;
            }

        }

        return position;
    }

    /**
     * Fills the bar and stops the refresh loop so the next tick does not overwrite the full bar.
     * show or onResume starts the loop again.
     */
    public void setProgressMax() {
        Log.d(TAG, "setProgressMax()");
        mProgressBar.setProgress((int) PROGRESS_RESOLUTION);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Picks the play/pause icon and spoken label. With pause support it shows pause while playing
     * and play otherwise; without it, it shows stop while playing and play otherwise.
     */
    public void updatePausePlayBtn() {
        if ((mRoot != null) && (mPlayPauseButton != null)) {
            if (mServiceUtil.isPauseEnable()) {
                if (mServiceUtil.isPlaying()) {
                    mPlayPauseButton.setBackgroundResource(R.drawable.btn_control_pause);
                    mPlayPauseButton.setContentDescription(mContext.getResources().getString(
                            R.string.tts_pause_button));
                } else {
                    mPlayPauseButton.setBackgroundResource(R.drawable.btn_control_play);
                    mPlayPauseButton.setContentDescription(mContext.getResources().getString(
                            R.string.tts_play_button));
                }
            } else if (mServiceUtil.isPlaying()) {
                mPlayPauseButton.setBackgroundResource(R.drawable.btn_control_stop);
                mPlayPauseButton
                        .setContentDescription(mContext.getResources().getString(R.string.tts_pause_button));
            } else {
                mPlayPauseButton.setBackgroundResource(R.drawable.btn_control_play);
                mPlayPauseButton
                        .setContentDescription(mContext.getResources().getString(R.string.tts_play_button));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a change, so repeated calls with the same value do nothing. The buttons and
        // seek bar follow the new value, then the layout itself.
        if (mButtonEnable != enabled) {
            LogS.d(TAG, "setEnabled : " + enabled);

            mRoot.setEnabled(enabled);
            if (mPlayPauseButton != null) {
                mPlayPauseButton.setEnabled(enabled);
            }
            if (mFfButton != null) {
                mFfButton.setEnabled(enabled);
            }
            if (mRewButton != null) {
                mRewButton.setEnabled(enabled);
            }
            if (mProgressBar != null) {
                mProgressBar.setEnabled(enabled);
            }

            mButtonEnable = enabled;

            super.setEnabled(enabled);
        }
    }

    /**
     * Resets both time texts and the bar to their 0 state. The total time shows the placeholder
     * when the service is not initialized or not pausable.
     */
    public void playerStop() {
        if (mEndTime != null) {
            mEndTime.setText(stringForTimeEnd(0));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTimeCur(0));
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
    }

    /**
     * Returns the x offset for the hover preview popup and sets mProgressThumbViewState. Near the
     * left or right end of the bar it clamps the popup so it stays inside the bar, and in the
     * middle it returns 0. Without a preview layout it returns 0 and leaves the state unchanged.
     */
    private int updateProgressbarPreviewView(int progress,
                                             boolean isPortrait) {
        LogS.d(TAG, "updateProgressbarPreviewView progress : " + progress
                + " orientation : " + isPortrait);

        int x = 0;

        boolean IS_NARROW_VIDEO_SUPPORTED_DEVICE = true;
        int view_width = 0;
        if (mProgressBar != null) {
            view_width = mProgressBar.getWidth();
        }

        if (Feature.F_HOVERING) {
            if (mProgressContent == null) {
                return x;
            }

            if (IS_NARROW_VIDEO_SUPPORTED_DEVICE) {
                // Thumb position in pixels. For example, a 1000 px bar at progress 5000 gives x =
                // 50. With a left padding of 10, a frame 160 px wide and a margin of 8, the left
                // limit is 10 + 80 - 8 = 82, so 50 is clamped: x becomes 10 + 80 - 8 = 82 and the
                // state is left. The right limit with the same values is 1000 - 10 - 80 + 8 = 918.
                x = (int) (((float) progress / (float) PROGRESS_RESOLUTION) * view_width);

                if (x < mLeftPadding + mMeasuredVideoWidth / 2
                        - PROGRESS_MARGIN) {
                    x = mLeftPadding + mMeasuredVideoWidth / 2 - HOVER_IMAGE_GAP;
                    mProgressThumbViewState = LEFT_M_PROGRESS_VIEW;
                } else if (x > view_width - mLeftPadding
                        - mMeasuredVideoWidth / 2 + PROGRESS_MARGIN) {
                    x = -(mRightPadding + mMeasuredVideoWidth / 2 - HOVER_IMAGE_GAP);
                    mProgressThumbViewState = RIGHT_M_PROGRESS_VIEW;
                } else {
                    x = 0;
                    mProgressThumbViewState = CENTER_M_PROGRESS_VIEW;
                }
            } else {
                mProgressThumbViewState = CENTER_M_PROGRESS_VIEW;
            }
        }
        return x;
    }

    /**
     * Cancels the dual-view popup's delayed messages; on other builds it does nothing.
     */
    public void removeHoverPopup() {
        if (Feature.M_SUPPORT_AIR_DUAL_VIEW) {
            if (mVTPP != null) {
                mVTPP.removeDelayedMessage();
            }
        }
    }

    /**
     * Closes any open tooltip on play/pause, rewind and fast-forward, only on builds with tooltip
     * hovering.
     */
    public void dismissAllHoveringPopup() {
        if (Feature.F_TOOLTIP_HOVERING) {
            if (mPlayPauseButton != null && VUtils.getHoverPopupWindow(mPlayPauseButton) != null) {
                VUtils.getHoverPopupWindow(mPlayPauseButton).dismiss();
            }
            if (mRewButton != null && VUtils.getHoverPopupWindow(mRewButton) != null) {
                VUtils.getHoverPopupWindow(mRewButton).dismiss();
            }
            if (mFfButton != null && VUtils.getHoverPopupWindow(mFfButton) != null) {
                VUtils.getHoverPopupWindow(mFfButton).dismiss();
            }
        }
    }

    /**
     * Needs both views, so it can only be used after the layout has been wired.
     */
    public void setBtnPress(boolean pressed) {
        mPlayPauseButton.setPressed(pressed);
        mProgressBar.setPressed(pressed);
    }

    /**
     * Converts dp to pixels with the display density, rounded to the nearest whole pixel. For
     * example, 10 dp at density 2.0 is 20 px and at density 1.5 is 15 px.
     */
    public int dpToPx(long dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Empties the handler before unbinding, so no queued message runs against views that have been
     * torn down.
     */
    public void releaseView() {
        mHandler.removeCallbacksAndMessages(null);
        ViewUnbindUtil.unbindReferences(this);
    }

    public void setFocus() {
        mPlayPauseButton.requestFocus();
    }

    /**
     * Consumes the four DPAD arrow keys by restarting the controller timeout, and returns true so
     * the caller skips MainVideoView. Every other key returns false and goes on to MainVideoView.
     */
    private boolean commonKeyListener(int keyCode, KeyEvent event) {
        boolean retVal = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                        break;
                    case KeyEvent.ACTION_UP:
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                        break;
                    default:
                        break;
                }

                // Returning true here only tells the caller to stop; the caller still returns
                // false to the framework, so focus keeps moving with the arrows.
                retVal = true;
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * Starts PlaylistActivity with list type 1 and the flag marking the request as coming from the
     * movie player.
     */
    private void openMVPlaylist() {
        Log.d(TAG, "openMVPlaylist E");
        Intent i = new Intent(mContext, PlaylistActivity.class);
        i.putExtra("ListType", 1);
        i.putExtra("FromMoviePlayer", true);
        mContext.startActivity(i);
    }

    private void openPlayerList() {
        ((ShareVideo) mContext).togglePlayerListState();

        // The list state is toggled first and then read back, so this branch handles opening the
        // list and the other handles closing it. The layout is redone in both, and the controller
        // stays up with no timeout while the list is open.
        if (((ShareVideo) mContext).getPlayerListState()) {
            ((ShareVideo) mContext).getPlayerListView().setPlayerListType(1);
            ((ShareVideo) mContext).showPlayerList();
            changeControllerLayout();
            mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
        } else {
            ((ShareVideo) mContext).hidePlayerList();
            changeControllerLayout();
            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
        }
    }

    /**
     * Sets up a tooltip popup on a view: popup type 1, the 300 ms hover delay, fixed gravity, an
     * offset of 0 by 4, and the optional listener, which may be null.
     */
    private void setTooltipHoverPopup(View v, HoverPopupWindow.HoverPopupListener l) {
        VUtils.setHoverPopupType(v, 1);
        VUtils.getHoverPopupWindow(v).setHoverDetectTime(HOVER_DETECT_TIME_MS);
        VUtils.getHoverPopupWindow(v).setPopupGravity(12337);
        VUtils.getHoverPopupWindow(v).setPopupPosOffset(0, 4);
        VUtils.getHoverPopupWindow(v).setHoverPopupListener(l);
    }

    /**
     * Looks up setOnSeekBarHoverListener on SeekBar by name, with this class's listener interface
     * as its parameter type, and invokes it on the given bar. A null listener removes the hover
     * preview, as setDisable does.
     */
    private static void setOnSeekBarHoverListener(SeekBar seekBar, OnSeekBarHoverListener l) {
        MethodReflector.invoke(seekBar, MethodReflector.getMethod(SeekBar.class,
                "setOnSeekBarHoverListener", OnSeekBarHoverListener.class), l);
    }
}
