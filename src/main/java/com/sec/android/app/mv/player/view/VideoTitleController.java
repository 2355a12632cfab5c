/*
 * Builds and drives the video player's title bar: it attaches itself to the top of MainVideoView,
 * inflates the title layout, and wires up a title text, a volume button and a rotation button.
 * Tapping the volume button opens one of two popups: a local PopupWindow with a seek bar bound to
 * the music stream through VideoAudioUtil, or, when SUtils reports SV volume mode, a shared
 * DeviceVolumeDialogFragment listing per-device volumes. A Handler closes either popup two seconds
 * after the last interaction. Touches and D-pad keys on the bar keep resetting the MainVideoView
 * controller timeout. show and hide slide the bar in and out over 500 ms and record visibility in
 * a static flag. setAnchorView or onFinishInflate must run before show and the visibility helpers,
 * because they read views found on the inflated root.
 */
package com.sec.android.app.mv.player.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.secutil.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.VideoAudioUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;

/**
 * The layout is itself the title bar. mRoot starts as this view and is replaced by the inflated
 * layout in makeControllerView, so later lookups go through that inflated tree.
 */
public class VideoTitleController extends RelativeLayout {
    private static final String TAG = "VideoTitleController";

    /**
     * Passed to setVisibleAllViews(LayoutMode). The shown code only passes NONE, and the shown
     * body shows the same four views whatever the mode.
     */
    public enum LayoutMode {
        NONE,
        ALL_SHARE,
        NORMAL
    }

    /**
     * Handler message codes: FADE_OUT_VOLUME_BAR closes the seek-bar PopupWindow, and
     * FADE_OUT_MV_VOLUME_BAR closes the device volume dialog.
     */
    private static final int  FADE_OUT_VOLUME_BAR = 10;
    private static final int  FADE_OUT_MV_VOLUME_BAR = 11;
    /**
     * Id given to the inflated controller view in setAnchorView.
     */
    private static final int  LAYOUT_ID = 300;
    /**
     * Milliseconds before either volume popup closes. Each hideVolumeBarPopup or
     * hideVolumeMVBarPopup call removes the pending message first, so the two seconds restart from
     * the latest call.
     */
    private static final int  FADE_OUT_VOLUME_BAR_DELAY = 2000;
    /**
     * Hover delay applied to the tooltip popups of the volume and rotation buttons when
     * F_TOOLTIP_HOVERING is on.
     */
    private static final int  HOVER_DETECT_TIME_MS = 300;
    public static final int  mRefreshingDelay = 1000;

    public int mRefreshingCheckTime;

    /**
     * Values for showPopupVolbar, which hands them to PopupWindow.setFocusable.
     */
    public  static final boolean POPUP_VOLUMEBAR_FOCUSABLE = true;
    public  static final boolean POPUP_VOLUMEBAR_UNFOCUSABLE = false;

    /**
     * Static, so it is shared by every instance. isShowing can answer without an instance, and a
     * newly built controller sees whatever the previous one left here.
     */
    private  static boolean mShowing = false;

    private IVideoApp          mApp = null;
    private Context            mContext = null;
    private VideoServiceUtil   mServiceUtil = null;
    private RelativeLayout mTitleLayout = null;
    private RelativeLayout mTitleTextLayout = null;
    /**
     * Created once in initControllerView and reused when the layout is inflated again; on later
     * inits the existing window is only dismissed.
     */
    public PopupWindow mPopupVolBar = null;
    private TextView           mTitleText;
    /**
     * Inflated into the R.id.popup container found on this view. When that container exists,
     * LayoutInflater returns the container itself, so lookups search it.
     */
    private View        mVolPopupLayout = null;
    public ImageButton          mVolumeBtn;
    private ImageButton mRotationBtn = null;
    public SeekBar              mVolumeSeekBarPopup;
    public TextView              mVolumeTextPopup;
    /**
     * Holds the last value given to setEnabled, so a repeated call with the same value does
     * nothing.
     */
    private boolean             mButtonEnable = true;
    int mWifiLevel = -1;
    private AudioManager        mAudioManager = null;
    private MainVideoView       mMainVideoView = null;
    /**
     * Set to the DeviceVolumeDialogFragment singleton the first time the SV popup opens and null
     * before that, which isDialogFragmentShowing and updateVolumeDilaogFrag check.
     */
    private DialogFragment mDeviceVolumeDialog;
    private Runnable            mLongPressChecker;

    /**
     * The first click while the seek-bar popup is open only closes it, because
     * checkShowingAndDismissPopupVolBar returns true. When all sound is off, volumeSame is called
     * instead of opening anything. In SV volume mode the device dialog opens with its two-second
     * close timer. Otherwise the local seek-bar popup opens.
     */
    private OnClickListener mVolumeBtnClickListener = new OnClickListener() {
        public void onClick(View v) {
            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);

            if (!checkShowingAndDismissPopupVolBar()) {
                if (VideoAudioUtil.isAllSoundOff(mContext)) {
                    mVideoAudioUtil.volumeSame();
                } else if (SUtils.getInstance().isVolumeSVMode()) {
                    showPopupSVVolbar();
                    hideVolumeMVBarPopup();
                } else {

                    Configuration config = mContext.getResources().getConfiguration();
                    // With a 12-key keyboard and a D-pad there is no touch path to the bar, so the
                    // popup is made focusable and the seek bar takes focus to be moved by keys.
                    if (config.keyboard == Configuration.KEYBOARD_12KEY && config.navigation == Configuration.NAVIGATION_DPAD) {
                        showPopupVolbar(POPUP_VOLUMEBAR_FOCUSABLE);
                        mVolumeSeekBarPopup.setFocusable(true);
                        mVolumeSeekBarPopup.setFocusableInTouchMode(true);
                        mVolumeSeekBarPopup.requestFocus();
                    } else {
                        showPopupVolbar(POPUP_VOLUMEBAR_UNFOCUSABLE);
                    }
                    // The seek bar is synced to the current stream volume first, then the close
                    // timer is started.
                    setVolumeSeekbarLevel();
                    hideVolumeBarPopup();
                }
            }
        }
    };

    /**
     * D-pad keys are taken by commonKeyListener, which refreshes the controller timeout; the
     * listener then returns false, so the framework still moves focus. Other keys go to
     * MainVideoView by action, and any other action returns false.
     */
    private OnKeyListener mTitleKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            // No inflated root means nothing to route, so the key is left unhandled.
            if ((mRoot == null)) {
                return retVal;
            }
            boolean isReturn = commonKeyListener(keyCode, event);
            if (isReturn) {
                return retVal;
            }

            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    retVal = mMainVideoView.onKeyDown(keyCode, event);
                    break;
                case KeyEvent.ACTION_UP:
                    retVal = mMainVideoView.onKeyUp(keyCode, event);
                    break;
            }

            return retVal;
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the controller. That thread must have a looper, and the messages run where the views
     * live.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FADE_OUT_VOLUME_BAR:
                    checkShowingAndDismissPopupVolBar();
                break;
                case FADE_OUT_MV_VOLUME_BAR:
                    checkShowingAndDismissPopupVolMVBar();
                break;
            }
        }
    };

    /**
     * Only user changes write the stream volume. Programmatic setProgress from
     * setVolumeSeekbarLevel only refreshes the icon and number. Any progress change removes the
     * pending close message, so the bar stays open while it is dragged, and releasing the drag
     * restarts the two-second timer.
     */
    private SeekBar.OnSeekBarChangeListener mVolumeSeekBarChangeListenerpopup =
    new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (fromuser) {
                mVideoAudioUtil.setVolume(progress);
            }
            setVolumeBtnPopup();
            mHandler.removeMessages(FADE_OUT_VOLUME_BAR);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            hideVolumeBarPopup();
        }
    };

    /**
     * Returning the lock state consumes touches while VideoLockCtrl reports locked, so the seek
     * bar cannot be moved then.
     */
    private OnTouchListener mVolumeSeekBarTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return VideoLockCtrl.getLockState();
        }

    };

    /**
     * Same routing as the title key listener, without the mRoot check. D-pad keys refresh the
     * timeout and return false, and other keys go to MainVideoView.
     */
    private OnKeyListener mVolumeSeekBarKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean retVal = false;
            boolean isReturn = commonKeyListener(keyCode, event);

            if (isReturn) {
                return retVal;
            }

            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    retVal = mMainVideoView.onKeyDown(keyCode, event);
                    break;
                case KeyEvent.ACTION_UP:
                    retVal = mMainVideoView.onKeyUp(keyCode, event);
                    break;
            }
            return retVal;
        }
    };

    /**
     * When V_ROTATE_SECOND_SCREEN is on, a closed folder rotates the main screen and an open
     * folder rotates the second screen. Without that feature it always rotates the main screen.
     */
    private OnClickListener mRotationBtnClickListener = new OnClickListener() {
        public void onClick(View v) {
            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
            if (Feature.V_ROTATE_SECOND_SCREEN) {
                if(VUtils.isFolderClose(mContext)) {
                    toggleRotateScreen();
                } else {
                    toggleRotateSecondScreen();
                }
            } else {
                toggleRotateScreen();
            }
        }
    };

    private View mRoot = this;
    private VideoAudioUtil mVideoAudioUtil;

    /**
     * mMainVideoView must be set before initFloatingWindow, which adds this view to it. The music
     * stream's AudioManager is cached for setMax and for the mute toggle.
     */
    public VideoTitleController(IVideoApp app) {
        super(app.getAppContext());
        mContext = app.getAppContext();
        mMainVideoView = app.getMainVideoView();
        mApp = app;
        mServiceUtil = mApp.getUtil().getServiceUtil();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        initFloatingWindow();
        mVideoAudioUtil = new VideoAudioUtil(mContext);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    /**
     * getRootView on a view without a parent returns the view itself, so this controller is added
     * to MainVideoView full width, wrap height and pinned to the top. Nothing is attached when
     * there is no main view.
     */
    private void initFloatingWindow() {
        View mDecor = this.getRootView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        if (mMainVideoView != null) {
            mMainVideoView.addView(mDecor, layoutParams);
        }
    }

    /**
     * removeAllViews first, so calling this again replaces the controller instead of stacking a
     * second copy. The inflated view gets LAYOUT_ID and takes focus only on 12-key D-pad devices.
     */
    public void setAnchorView() {
        LogS.d(TAG, "setAnchorView");
        removeAllViews();
        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        View v = makeControllerView();
        v.setId(LAYOUT_ID);
        addView(v, layoutParams);
        Configuration config = mContext.getResources().getConfiguration();
        if (config.keyboard == Configuration.KEYBOARD_12KEY && config.navigation == Configuration.NAVIGATION_DPAD) {
            v.requestFocus();
        }
        // While a finger is on second_layout the controller timeout is disabled with NO_TIMEOUT
        // and restored to the default on up or cancel. Returning true consumes every touch so it
        // does not reach the video below.
        v.findViewById(R.id.second_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((mRoot == null)) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * The L-screen feature picks the other title layout. setPadding must run after mRoot is
     * replaced so it pads the new tree, and initControllerView then binds the fields to that tree.
     */
    protected View makeControllerView() {
        LogS.d(TAG, "makeControllerView");
        LayoutInflater inflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mRoot = inflate.inflate(R.layout.videoplayer_titlelayout_lscreen, null);
        } else {
            mRoot = inflate.inflate(R.layout.videoplayer_titlelayout, null);
        }
        setPadding();
        initControllerView(mRoot);

        return mRoot;
    }

    /**
     * Adds 83 px of right padding only in landscape with a navigation bar. Otherwise the padding
     * is left untouched, so a freshly inflated root keeps its layout padding.
     */
    public void setPadding() {
        if (mRoot != null) {
            if (VUtils.isLandscape(mContext) && mMainVideoView != null) {
                if (mMainVideoView.hasNavigationBar()) {
                    mRoot.setPadding(0, 0, 83, 0);
                }
            }
        }
    }

    /**
     * Binds every field to the given tree. The popup container is looked up on this view rather
     * than on v, and vol_popup is inflated into it, so the seek bar and number live outside the
     * title layout.
     */
    private void initControllerView(View v) {
        mTitleLayout = (RelativeLayout)v.findViewById(R.id.title_layout);
        RelativeLayout popupContainer = (RelativeLayout)findViewById(R.id.popup);
        mVolPopupLayout = ((LayoutInflater) mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	        .inflate(R.layout.vol_popup, popupContainer);
        VUtils.getInstance().changeTitleLayoutForUpgradeModels(mContext, v);

        // The PopupWindow survives re-inflation. An open one is closed here because its content
        // view is replaced below.
        if (mPopupVolBar == null) {
            mPopupVolBar = new PopupWindow(mContext);
            mPopupVolBar.setAnimationStyle(android.R.style.Animation_Dialog);
        } else {
            checkShowingAndDismissPopupVolBar();
        }

        mTitleText  = (TextView)v.findViewById(R.id.title_text);
        mVolumeBtn = (ImageButton)v.findViewById(R.id.volume_btn);
        mVolumeTextPopup = (TextView)mVolPopupLayout.findViewById(R.id.vol_text_popup);
        mVolumeSeekBarPopup = (SeekBar)mVolPopupLayout.findViewById(R.id.vol_seekbar_popup);
        if (mVolumeSeekBarPopup != null) {
            // setMode is not part of the public SeekBar API, so it is looked up by name and
            // invoked through MethodReflector.
            MethodReflector.invoke(mVolumeSeekBarPopup, MethodReflector.getMethod(SeekBar.class, "setMode", int.class), 3);
            mVolumeSeekBarPopup.setOnSeekBarChangeListener(mVolumeSeekBarChangeListenerpopup);
            mVolumeSeekBarPopup.setOnTouchListener(mVolumeSeekBarTouchListener);
            mVolumeSeekBarPopup.setOnKeyListener(mVolumeSeekBarKeyListener);
            // The maximum equals the music stream's maximum index, so seek-bar progress and stream
            // index are the same number. For example, progress 7 calls setVolume(7).
            mVolumeSeekBarPopup.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            setAudioShockWarningEnabled();
        }
        if (mVolumeBtn != null) {
            mVolumeBtn.setOnClickListener(mVolumeBtnClickListener);
            if (Feature.F_TOOLTIP_HOVERING) {
                VUtils.setHoverPopupType(mVolumeBtn, 1);
                VUtils.getHoverPopupWindow(mVolumeBtn).setHoverDetectTime(HOVER_DETECT_TIME_MS);
                VUtils.getHoverPopupWindow(mVolumeBtn).setPopupGravity(20819);
                VUtils.getHoverPopupWindow(mVolumeBtn).setPopupPosOffset(0, 4);
            }

            // The mute icon appears only when volume is 0 and in single vision mode. A 0 volume in
            // other modes still shows the normal icon. setVolumeBtnPopup repeats this rule.
            if (mVideoAudioUtil.getCurrentVolume() == 0 && SUtils.getInstance().isSingleVisionMode()) {
                mVolumeBtn.setBackgroundResource(R.drawable.mv_btn_volume_mute);
            } else {
                mVolumeBtn.setBackgroundResource(R.drawable.mv_btn_volume);
            }
            mVolumeBtn.setFocusable(true);
        }

        mTitleTextLayout = (RelativeLayout)v.findViewById(R.id.title_text_layout);
        if (mTitleTextLayout != null) {
            mTitleTextLayout.setOnKeyListener(mTitleKeyListener);
            // The title area stays focusable only while TalkBack is on, so D-pad focus otherwise
            // skips it.
            if (!VUtils.getInstance().isTalkBackOn(mContext)) {
                mTitleTextLayout.setFocusable(false);
            }
        }

        // The rotation button's visibility follows the auto-rotation setting of the screen that
        // would be rotated: the second screen when the feature is on and the folder is open,
        // otherwise the main screen.
        mRotationBtn = (ImageButton)v.findViewById(R.id.rotate_ctrl_icon);
        if (mRotationBtn != null) {
            if (Feature.V_ROTATE_SECOND_SCREEN) {
                if (VUtils.isFolderClose(mContext)) {
                    updateAutoRotationBtn();
                } else {
                    updateSecondScreenAutoRotationBtn();
                }
            } else {
                updateAutoRotationBtn();
            }
            mRotationBtn.setOnClickListener(mRotationBtnClickListener);
            mRotationBtn.setContentDescription(mContext.getResources().getString(R.string.hover_rotate));
            if (Feature.F_TOOLTIP_HOVERING) {
                VUtils.setHoverPopupType(mRotationBtn, 1);
                VUtils.getHoverPopupWindow(mRotationBtn).setHoverDetectTime(HOVER_DETECT_TIME_MS);
                VUtils.getHoverPopupWindow(mRotationBtn).setPopupGravity(20819);
                VUtils.getHoverPopupWindow(mRotationBtn).setPopupPosOffset(0, 4);
            }
            mRotationBtn.setFocusable(true);

        }
    }

    /**
     * Always false in this class. It is protected so a subclass can report its own play mode.
     */
    protected boolean isAllSharePlayMode() {
        return false;
    }

    /**
     * The text area width is recomputed on every call, even while already showing, using the
     * narrower player-list width when the L-screen list is open; this casts mContext to
     * ShareVideo. The slide-in and setTitleName run only on a transition from hidden.
     */
    public void show() {
        RelativeLayout.LayoutParams containerParams = (LayoutParams) mTitleTextLayout.getLayoutParams();
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT && ((ShareVideo)mContext).getPlayerListState()) {
            containerParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.vt_title_text_layout_width_playerlist);
        } else {
            containerParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.vt_title_text_layout_width);
        }
        mTitleTextLayout.setLayoutParams(containerParams);
        if (!mShowing) {
            setVisibleAllViews();
            updateVolume();
            updateControllersForSV();
            // Slides from one bar height above to 0 over 500 ms. Before the first layout getHeight
            // is 0, so that first show does not visibly move.
            Animation an = new TranslateAnimation(0, 0, getHeight() * -1, 0);
            an.setDuration(500);
            an.startNow();
            setAnimation(an);
            setVisibility(VISIBLE);
            mShowing = true;
            mServiceUtil.setTitleName();
        }
    }

    public static boolean isShowing()
    {
        return mShowing;
    }

    /**
     * The animation is set before setVisibility(GONE), so the bar still slides up. The child views
     * are made invisible only in onAnimationEnd. mShowing clears at once, so a show during the
     * slide goes ahead.
     */
    public void hide() {
        if (mShowing) {
            Animation an = new TranslateAnimation(0, 0, 0, getHeight() * -1);
            an.setDuration(500);
            an.startNow();
            setAnimation(an);
            setVisibility(GONE);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setInvisibleAllViews();
                }

            });
            mShowing = false;
        }
    }

    /**
     * Same end state as hide, reached at once with no animation: the bar is gone and children are
     * invisible before returning.
     */
    public void forceHide() {
        if (mShowing) {
            setVisibility(GONE);
            setInvisibleAllViews();
            mShowing = false;
        }
    }

    /**
     * Acts only when the argument is true. It then sets GONE without animation and without
     * touching child views or checking mShowing.
     */
    public void hide(boolean animation) {
        if (animation) {
            setVisibility(GONE);
            mShowing = false;
        }
    }

    /**
     * Besides hiding the four children, this clears the controller background through VUtils and
     * sets the tray-bar window flag when not in multi-window mode.
     */
    protected void setInvisibleAllViews() {
        setInvisibleNormalLayout();
        VUtils.getInstance().setNullBackgroundColor(VUtils.myView.CONTROLLER_VIEW);
        if(!VUtils.getInstance().isMultiWindowMode())
            VUtils.getInstance().setWindowFlag("PRIVATE_FLAG_DISABLE_MULTI_WINDOW_TRAY_BAR");
    }

    protected void setInvisibleNormalLayout() {
        mRoot.findViewById(R.id.second_layout).setVisibility(View.INVISIBLE);
        mRoot.findViewById(R.id.title_text_layout).setVisibility(View.INVISIBLE);
        mRoot.findViewById(R.id.title_text).setVisibility(View.INVISIBLE);
        mRoot.findViewById(R.id.volume_btn).setVisibility(View.INVISIBLE);
    }

    protected void setVisibleAllViews() {
        LayoutMode layout = LayoutMode.NONE;
        setVisibleAllViews(layout);
    }

    private void setVolEnable()
    {
        mRoot.findViewById(R.id.volume_btn).setEnabled(true);
        mRoot.findViewById(R.id.volume_btn).setOnClickListener(mVolumeBtnClickListener);
        mRoot.findViewById(R.id.volume_btn).setClickable(true);
        mRoot.findViewById(R.id.volume_btn).setAlpha(1.0f);
    }

    /**
     * Skipped in SV volume mode, so the button stays clickable there and can still open the device
     * volume dialog while muted.
     */
    private void setVolDisable()
    {
        if (!SUtils.getInstance().isVolumeSVMode()) {
            mRoot.findViewById(R.id.volume_btn).setEnabled(false);
            mRoot.findViewById(R.id.volume_btn).setOnClickListener(null);
            mRoot.findViewById(R.id.volume_btn).setClickable(false);
            mRoot.findViewById(R.id.volume_btn).setAlpha(0.5f);
        }
    }

    /**
     * Re-attaches the click listener that setRotationBtnDisable removed, so the two must stay
     * paired.
     */
    private void setRotationBtnEnable() {
        mRoot.findViewById(R.id.rotate_ctrl_icon).setEnabled(true);
        mRoot.findViewById(R.id.rotate_ctrl_icon).setOnClickListener(mRotationBtnClickListener);
        mRoot.findViewById(R.id.rotate_ctrl_icon).setClickable(true);
        mRoot.findViewById(R.id.rotate_ctrl_icon).setAlpha(1.0f);
    }

    private void setRotationBtnDisable() {
        mRoot.findViewById(R.id.rotate_ctrl_icon).setEnabled(false);
        mRoot.findViewById(R.id.rotate_ctrl_icon).setOnClickListener(null);
        mRoot.findViewById(R.id.rotate_ctrl_icon).setClickable(false);
        mRoot.findViewById(R.id.rotate_ctrl_icon).setAlpha(0.1f);
    }

    /**
     * Shows the same four views that setInvisibleNormalLayout hides. The layout argument is not
     * read here.
     */
    protected void setVisibleAllViews(LayoutMode layout) {
        mRoot.findViewById(R.id.second_layout).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.title_text_layout).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.volume_btn).setVisibility(View.VISIBLE);
    }

    /**
     * Returns whether the popup was open, which lets the volume button treat a click as "close".
     * Exceptions thrown by dismiss are printed, and the result is still true.
     */
    public boolean checkShowingAndDismissPopupVolBar() {
        Log.v(TAG, "checkShowingAndDismissPopupVolBar E:");
        boolean isShow = false;
        if (mPopupVolBar != null && mPopupVolBar.isShowing()) {
            try {
                mPopupVolBar.dismiss();
            } catch (java.lang.IllegalStateException e) {
                e.printStackTrace();
            } catch (java.lang.IllegalArgumentException e) {
                e.printStackTrace();
            }
            isShow = true;
        }
        return isShow;
    }

    /**
     * Closes the device dialog only while its Dialog exists and is showing, and reports whether it
     * did.
     */
    public boolean checkShowingAndDismissPopupVolMVBar() {
        boolean isShowing = false;
        if (isDialogFragmentShowing()) {
            mDeviceVolumeDialog.dismiss();
            isShowing = true;
        }
        return isShowing;
    }

    public void hideVolumeBarPopup() {
        mHandler.removeMessages(FADE_OUT_VOLUME_BAR);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_VOLUME_BAR, FADE_OUT_VOLUME_BAR_DELAY);
    }

    public void hideVolumeMVBarPopup() {
        mHandler.removeMessages(FADE_OUT_MV_VOLUME_BAR);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_MV_VOLUME_BAR, FADE_OUT_VOLUME_BAR_DELAY);
    }

    /**
     * The popup number shows the raw stream index. The content description is the hover_volume
     * string followed by a space and that index, for example the index 7 gives the string plus "
     * 7".
     */
    private void setVolumeBtnPopup() {
        if (mVideoAudioUtil != null) {
            if (mVideoAudioUtil.getCurrentVolume() == 0 && SUtils.getInstance().isSingleVisionMode()) {
                mVolumeBtn.setBackgroundResource(R.drawable.mv_btn_volume_mute);
            } else {
                mVolumeBtn.setBackgroundResource(R.drawable.mv_btn_volume);
            }
            mVolumeTextPopup.setText(String.valueOf(mVideoAudioUtil.getCurrentVolume()));

            mVolumeBtn.setContentDescription(mContext.getResources().getString(R.string.hover_volume) + " " + mVideoAudioUtil.getCurrentVolume());
        }
    }

    /**
     * The fragment is a process-wide singleton, so it is shown only when no fragment tagged
     * volume_dialog is already in the manager. An IllegalStateException from show is printed
     * rather than thrown.
     */
    public void showPopupSVVolbar() {
        mDeviceVolumeDialog = DeviceVolumeDialogFragment.getInstance();
        try {
            DeviceVolumeDialogFragment dFragment = (DeviceVolumeDialogFragment)((ShareVideo)mContext).getFragmentManager().findFragmentByTag("volume_dialog");
            // Show the dialog only if it has not been added yet.
            if (dFragment == null) {
                mDeviceVolumeDialog.show(((ShareVideo)mContext).getFragmentManager(), "volume_dialog");
            }
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initControllerView has created the window. Width and height come from the
     * vertical container's layout params in vol_popup. The dismiss listener makes the seek bar
     * unfocusable and gives focus back to MainVideoView.
     */
    public void showPopupVolbar(boolean focused_state) {
        if (mPopupVolBar != null) {
            mPopupVolBar.setContentView(mVolPopupLayout);

            View volume_container_vertical = mVolPopupLayout.findViewById(R.id.ctrl_vol_vertical_popup);
            RelativeLayout.LayoutParams paramVolumePopup = (LayoutParams)volume_container_vertical.getLayoutParams();
            mPopupVolBar.setWidth(paramVolumePopup.width);
            mPopupVolBar.setHeight(paramVolumePopup.height);
            mPopupVolBar.setBackgroundDrawable(new BitmapDrawable());
            mPopupVolBar.setFocusable(focused_state);
            mPopupVolBar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    if (mVolumeSeekBarPopup != null) {
                        mVolumeSeekBarPopup.setFocusable(false);
                    }
                    if (mMainVideoView != null) {
                         mMainVideoView.requestFocus();
                    }
                }
            });

            setVolumeBtnPopup();
            // The default is top-right, offset down by the title bar height and in by a dimension
            // margin. MODEL_UPGRADE moves it to top-left with X 0. Landscape with a navigation bar
            // then forces X to 118 in either case, so an upgrade model in landscape with a bar
            // ends at top-left, X 118.
            int gravity = Gravity.RIGHT | Gravity.TOP;
            int margin_Y = mTitleLayout.getHeight();
            int margin_X = (int) getResources().getDimension(R.dimen.vp_ctrl_vol_vertical_popup_rightMargin);
            if (Feature.MODEL_UPGRADE) {
                gravity = Gravity.LEFT | Gravity.TOP;
                margin_X = 0;
            }

            boolean hasNavigationBar = false;
            if(VUtils.isLandscape() && mMainVideoView != null)
                hasNavigationBar = mMainVideoView.hasNavigationBar();
            if (hasNavigationBar) {
                margin_X = 118;
            }
            mPopupVolBar.showAtLocation(mVolPopupLayout, gravity, margin_X, margin_Y);
        }
    }

    /**
     * Acts only on a real change. It propagates to the root and the volume button but not to the
     * rotation button, and calls super last.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mButtonEnable != enabled) {
            mButtonEnable = enabled;
            mRoot.setEnabled(enabled);
            if (mVolumeBtn != null) {
                mVolumeBtn.setEnabled(enabled);
            }

            super.setEnabled(enabled);
        }
    }

    public void setBtnPress(boolean enabled) {
        if (mVolumeSeekBarPopup != null) {
            mVolumeSeekBarPopup.setPressed(enabled);
        }
        if (mVolumeBtn != null) {
            mVolumeBtn.setPressed(enabled);
        }
    }

    /**
     * The order matters: the label first, then the seek bar position, then the close timer, which
     * the seek bar's change listener may have just removed.
     */
    public void updateVolume() {
        setVolumeBtnPopup();
        setVolumeSeekbarLevel();
        hideVolumeBarPopup();
    }

    /**
     * Does nothing unless multi vision is supported. Single vision mode releases any rotation lock
     * and enables the rotation and fit buttons, and other modes disable them. The volume button is
     * enabled and then disabled again when muted, unless in SV volume mode, and any open device
     * dialog is closed.
     */
    public void updateControllersForSV() {
        Log.v(TAG, "updateControllersForSV getDeviceSize: " + SUtils.getInstance().getDeviceSize());
        if (SUtils.getInstance().isSupportMultiVision()) {
            if (SUtils.getInstance().isSingleVisionMode()) {
                if (Feature.V_ROTATE_SECOND_SCREEN) {
                    if(VUtils.isFolderClose(mContext)) {
                        setReleaseRotateScreen();
                    } else {
                        setReleaseRotateSecondScreen();
                    }
                } else {
                    setReleaseRotateScreen();
                }
                setRotationBtnEnable();
                if(mMainVideoView != null && mMainVideoView.getBtnInstance() != null)
                    mMainVideoView.getBtnInstance().setFitBtnEnable();
            } else {
                setRotationBtnDisable();
                if(mMainVideoView != null && mMainVideoView.getBtnInstance() != null)
                    mMainVideoView.getBtnInstance().setFitBtnDisable();
            }
            setVolEnable();
            if(SUtils.getInstance().isVolumeMute())
            {
                setVolDisable();
            }
            checkShowingAndDismissPopupVolMVBar();
        }
    }

    /**
     * When all sound is off, volumeSame is called and the seek bar is left where it is. Otherwise
     * the overlap point is refreshed before the progress is set to the current index.
     */
    public void setVolumeSeekbarLevel() {
        if (VideoAudioUtil.isAllSoundOff(mContext)) {
            mVideoAudioUtil.volumeSame();
        } else if (mVideoAudioUtil != null && mVolumeSeekBarPopup != null) {
            setAudioShockWarningEnabled();
            int vol = mVideoAudioUtil.getCurrentVolume();
            mVolumeSeekBarPopup.setProgress(vol);
        }
    }

    /**
     * Forces one line with an end ellipsis, so a long title is cut instead of growing the bar's
     * height.
     */
    public void updateTitle(String titleText) {
        mTitleText.setText(titleText);
        mTitleText.setSingleLine(true);
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean isVolumeBarShowing() {
        return mPopupVolBar != null && mPopupVolBar.isShowing();
    }

   public void makeToggleMute() {
        // Flips the music stream's mute, then adjusts the music stream by ADJUST_SAME with no
        // flags, which re-applies the volume without showing UI.
        boolean isMute = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                isMute ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,0);
    }

    /**
     * Pending close messages are removed before unbinding, so the Handler does not later dismiss
     * popups on released views.
     */
    public void releaseView() {
        mHandler.removeCallbacksAndMessages(null);
        ViewUnbindUtil.unbindReferences(this);
    }

    public void setFocus() {
        mRoot.requestFocus();
    }

    /**
     * Only the four D-pad directions return true, after refreshing the controller timeout on both
     * down and up. Every other key returns false and is forwarded by the caller.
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
                }
                retVal = true;
                break;
        }
        return retVal;
    }

    /**
     * Clears the field after removing the callback, so a second call does nothing.
     */
    public void removeLongPressCallback() {
        if (mLongPressChecker != null) {
            mHandler.removeCallbacks(mLongPressChecker);
            mLongPressChecker = null;
        }
    }

    /**
     * Hidden while main-screen auto rotation is on and shown while it is off.
     * updateSecondScreenAutoRotationBtn applies the same rule to the second screen.
     */
    public void updateAutoRotationBtn() {
        if (mRotationBtn != null) {
            if (VUtils.isAutoRotation(mContext)) {
                mRotationBtn.setVisibility(View.GONE);
            } else {
                mRotationBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateSecondScreenAutoRotationBtn() {
        if (mRotationBtn != null) {
            if (VUtils.isSecondScreenAutoRotation(mContext)) {
                mRotationBtn.setVisibility(View.GONE);
            } else {
                mRotationBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The reverse of updateAutoRotationBtn: true shows the button and false hides it.
     */
    public void changeAutoRotationBtn(boolean autoRotation) {
        if (mRotationBtn != null) {
            if (autoRotation) {
                mRotationBtn.setVisibility(View.VISIBLE);
            } else {
                mRotationBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the seek bar's dual-colour overlap point through MethodReflector, then invalidates so
     * the new split is drawn. It runs at init and on every seek-bar sync, so the limit is read
     * again each time.
     */
    public void setAudioShockWarningEnabled() {
        if (mVolumeSeekBarPopup != null) {
            // Stays -1 when the shock warning is off or the platform has no ear-protect limit.
            // Otherwise the overlap point is one below the limit, for example 10 gives point 9.
            int value = -1;
            if(mVideoAudioUtil.isAudioShockWarningEnabled()) {
                Object limit = MethodReflector.invoke(null,
                        MethodReflector.getMethod("android.media.AudioManager", "getEarProtectLimitIndex"));
                if(mAudioManager != null && limit != null) {
                    value = (Integer) limit-1;
                }
            }
            MethodReflector.invoke(mVolumeSeekBarPopup,
                    MethodReflector.getMethod(SeekBar.class, "setOverlapPointForDualColor", int.class), value);
            mVolumeSeekBarPopup.invalidate();
        }
    }

    /**
     * An orientation of 1 requests 0 and any other value requests 1. For example 1 becomes 0, and
     * both 0 and 2 become 1. The value read right after the request is stored as the user
     * orientation.
     */
    private void toggleRotateScreen() {
        if (mContext != null) {
            ((ShareVideo)mContext).rotateScreen(VUtils.getScreenOrientation() == 1 ? 0 : 1);
            VUtils.setUserOrientation(VUtils.getScreenOrientation());
        }
    }

    private void toggleRotateSecondScreen() {
        if (mContext != null) {
            ((ShareVideo)mContext).rotateSecondScreen(VUtils.getSecondScreenOrientation() == 1 ? 0 : 1);
            VUtils.setSecondScreenUserOrientation(VUtils.getSecondScreenOrientation());
        }
    }

    /**
     * Releases only when main-screen auto rotation is on. The second-screen variant checks the
     * second screen's setting but calls the same releaseRotationScreen.
     */
    private void setReleaseRotateScreen() {
        if (mContext != null && VUtils.isAutoRotation(mContext)) {
            ((ShareVideo)mContext).releaseRotationScreen();
        }
    }

    private void setReleaseRotateSecondScreen() {
        if (mContext != null && VUtils.isSecondScreenAutoRotation(mContext)) {
            ((ShareVideo)mContext).releaseRotationScreen();
        }
    }

    /**
     * Always stores the client volume. The list is refreshed only when setClientVolumeValue
     * returns true, the SV dialog has been opened, and the fragment has built its list view in
     * onCreateDialog.
     */
    public void updateVolumeDilaogFrag(int activity, int volume) {
        boolean notify = SUtils.getInstance().setClientVolumeValue(activity, volume);
        if (mDeviceVolumeDialog != null && notify && DeviceVolumeDialogFragment.getInstance().listView != null) {
            DeviceVolumeDialogFragment.getInstance().listView.mDeviceAdapter.notifyDataSetChanged();
        }
    }

    public boolean isDialogFragmentShowing() {
        return mDeviceVolumeDialog != null && mDeviceVolumeDialog.getDialog() != null && mDeviceVolumeDialog.getDialog().isShowing();
    }

    /**
     * A single static instance serves every caller, created lazily under the class lock. Because
     * the same object is reused, showPopupSVVolbar checks the fragment tag before showing it.
     */
    public static class DeviceVolumeDialogFragment extends DialogFragment {
        private static DeviceVolumeDialogFragment frag;
        private DeviceVolumeListView listView;

        public static synchronized DeviceVolumeDialogFragment getInstance() {
            if (frag == null)
            {
                frag = new DeviceVolumeDialogFragment();
            }
            return frag;
        }

        /**
         * super.onDismiss is skipped once the fragment is detached from its activity.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (getActivity() != null) {
                super.onDismiss(dialog);
            }
        }

        /**
         * Each call builds a new DeviceVolumeListView in mode 0 and replaces listView, which
         * updateVolumeDilaogFrag then refreshes. The list is placed in the device_volume container
         * inflated from layout.
         */
        @Override
        public Dialog onCreateDialog(Bundle SavedInstanceState) {
            int mode = 0;
            Context context = getActivity();
            listView = new DeviceVolumeListView(context, mode);
            LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.device_volume, null).findViewById(R.id.device_volume_list);
            linearLayout.addView(listView);
            Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(true);
            // requestWindowFeature must come before setContentView, because the window rejects
            // feature requests once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(linearLayout);
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_NoActionBar);
            // The window is centred with a fixed dimension width and wrap height. These attributes
            // are set after the content so they apply to the window that shows it.
            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
            WMLP.gravity = Gravity.CENTER;
            WMLP.width = listView.getResources().getDimensionPixelSize(R.dimen.device_volume_list_dialog_position_width);
            WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(WMLP);
            return dialog;
        }
    }
}
