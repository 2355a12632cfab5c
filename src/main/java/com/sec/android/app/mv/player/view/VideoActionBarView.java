/*
 * Builds and runs the top action bar of the shared-video player. It adds itself to the top of the
 * ShareVideo activity's root layout, inflates the bar layout, and wires the back,
 * single/multi-vision switch, participant count, overflow menu and player-list editing buttons.
 * The context must be a ShareVideo, because most handlers cast it to reach the player list or the
 * activity's menu callbacks. show, hide and forceHide set the static mShowing flag alongside their
 * slide animations, and the group popup and popup menu are built lazily and then reused. The back
 * button goes through mHandler, which builds the exit dialog, and updateActionBarForSV copies
 * SUtils' vision mode and device count into the bar.
 */
package com.sec.android.app.mv.player.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.secutil.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.util.ViewUnbindUtil;
import com.sec.android.app.mv.player.widget.ChannelSwitch;

/**
 * Extends RelativeLayout so it can be pinned with ALIGN_PARENT_TOP in the activity's root layout
 * and hold the inflated bar as its only child.
 */
public class VideoActionBarView extends RelativeLayout {
    private static final String TAG = "VideoActionBarView";
    /**
     * Fixed view id given to the inflated controller view each time setAnchorView rebuilds it.
     */
    private static final int LAYOUT_ID = 400;
    /**
     * Value of arg1 that marks a back message as user-triggered; handleMessage builds the exit
     * dialog only for this value.
     */
    private static final int MSG_FROM_USER = 0;
    /**
     * Hover delay passed to every tooltip popup configured in this class.
     */
    private static final int HOVER_DETECT_TIME_MS = 300;

    /**
     * Static, so all instances share the shown/hidden state, and isShowing can read it without a
     * reference to the bar.
     */
    private static boolean mShowing = false;

    /**
     * The what code the back button posts to mHandler.
     */
    private static final int BACK_SHAREVIDEO_LIST = 3;
    private RelativeLayout mCloseSelectBtn = null;
    /**
     * Static guard that stops showConfirmDeleteFiles from opening a second delete dialog while one
     * is up; both dialog buttons and the dismiss listener reset it.
     */
    private static boolean mPopupCreated = false;
    private IVideoApp mApp = null;
    private Context mContext = null;
    private View mRoot = null;
    private LinearLayout mAddBtnLayout = null;
    private LinearLayout mDeleteBtnLayout = null;
    private LinearLayout mCancelDoneBtnLayout = null;
    private RelativeLayout mAddBtn = null;
    private RelativeLayout mDeleteBtn = null;
    private RelativeLayout mCancelBtn = null;
    private RelativeLayout mDoneBtn = null;
    private Spinner mCounterSpinner = null;
    private RelativeLayout mActionBack = null;
    private RelativeLayout mListSelect = null;
    /**
     * Last exit dialog built by mHandler; the back listener checks it so repeated taps do not
     * stack dialogs.
     */
    private AlertDialog mExitPopup = null;
    /**
     * True from the moment showPopupMenu opens the menu until the menu's dismiss listener runs.
     */
    boolean mIsPopupMenuShowing = false;

    private PopupMenu mPopupMenu;
    private Runnable mLongPressChecker;

    private PopupWindow mGroupListPopup;
    private DeviceListView listView;

    /**
     * Three spinner adapters that differ only in their dropdown entries; changeDropdownMenu swaps
     * between them according to the list's selection state.
     */
    private ArrayAdapter<String> mCounterUnSelectAllAdapter;
    private ArrayAdapter<String> mCounterSelectAllAdapter;
    private ArrayAdapter<String> mCounterSelectAdapter;

    public VideoActionBarView(IVideoApp app) {
        super(app.getAppContext());

        // All field initializers, mHandler included, have run before this body, so the handler is
        // already bound. mRoot starts as this view, and makeControllerView later points it at the
        // inflated layout. initFloatingWindow runs last because it casts mContext to ShareVideo
        // and adds this view to its root layout.
        mRoot = this;
	mContext = app.getAppContext();
        mMainVideoView = app.getMainVideoView();
	mApp = app;

        initFloatingWindow();
    }

    /**
     * Wires listeners on mRoot if it is set; before setAnchorView runs, mRoot is this view, so the
     * lookups search this view's own children.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    // Adds this view to the top of the activity's root layout.
    private void initFloatingWindow() {
        // While this view is not yet attached, getRootView returns the view itself, so it is this
        // action bar that is added at full width with wrapped height and pinned to the parent's
        // top.
        View mDecor = this.getRootView();

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ((ShareVideo) mContext).getRootLayout().addView(mDecor, p);
    }

    /**
     * Rebuilds the controller view and adds it to this view.
     */
    public void setAnchorView() {
        LogS.d(TAG, "setAnchorView");
        // Clearing old children first makes repeated calls replace the bar instead of stacking
        // copies. makeControllerView also points mRoot at the new tree, so every later
        // findViewById call searches the new layout.
        removeAllViews();

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View v = makeControllerView();
        v.setId(LAYOUT_ID);
        addView(v, rp);

        final Configuration config = mContext.getResources().getConfiguration();
        final boolean keyboardAvailable = config.keyboard == Configuration.KEYBOARD_12KEY;
        final boolean dPad = config.navigation == Configuration.NAVIGATION_DPAD;

        // Focus is requested only when the device reports both a 12-key keyboard and D-pad
        // navigation, so key navigation starts on the bar.
        if (keyboardAvailable && dPad) {
            v.requestFocus();
        }
    }
    /**
     * Create the view that holds the widgets that control playback. Derived
     * classes can override this to create their own.
     * 
     * @return The controller view.
     */
    protected View makeControllerView() {
        LogS.d(TAG, "makeControllerView");
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own root params are not applied; setAnchorView
        // supplies MATCH_PARENT by WRAP_CONTENT when it adds the view.
        mRoot = inflate.inflate(R.layout.videoplayer_actionbar_layout, null);
        // setPadding reads mRoot, so it must run after the inflation above has replaced it and
        // before the listeners are wired.
        setPadding();
        initControllerView(mRoot);
        return mRoot;
    }

    public void setPadding() {
        if (mRoot != null) {
            // Adds 83 px of right padding only in landscape when the main video view reports a
            // navigation bar; otherwise the existing padding is left as it was.
            if (VUtils.isLandscape(mContext) && mMainVideoView != null && mMainVideoView.hasNavigationBar()) {
                mRoot.setPadding(0, 0, 83, 0); 
            }
        }
    }

    public static boolean isShowing() {
        return mShowing;
    }
    private View.OnClickListener mMVSwitchClickListener = new View.OnClickListener(){
        @Override
            public void onClick(View view) {
            // Restarts the controller timeout, then checks the switch; if setMVSwitch(true) has
            // attached the checked listener, this change joins the multi-vision group.
            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
            mMVSettingSwitch.setChecked(true);
        }
    };

    private View.OnClickListener mSVSwitchClickListener = new View.OnClickListener(){
        @Override
            public void onClick(View view) {
            // Same as the multi-vision icon, but unchecks the switch; through the checked listener
            // this exits the group only when SUtils is in multi-vision mode.
            mMainVideoView.showController(MainVideoView.DEFAULT_TIME_OUT);
            mMVSettingSwitch.setChecked(false);
        }
    };

    private View.OnClickListener mActionBackClickListener = new View.OnClickListener(){
        @Override
            public void onClick(View view) {
            // Posts the back message only when no exit dialog is on screen, so repeated taps
            // cannot open several dialogs; the dialog itself is built in mHandler.
            if (mExitPopup == null || !mExitPopup.isShowing()) {
                Message msg = mHandler.obtainMessage(BACK_SHAREVIDEO_LIST, MSG_FROM_USER, 0);
                mHandler.sendMessage(msg);
            }
        }
    };

    private View.OnClickListener mCloseSelectClickListener = new View.OnClickListener(){
        @Override
            public void onClick(View view) {
            ((ShareVideo)mContext).getPlayerListView().setPlayerListType(1); 
            // List type 1 and button mode 1 return the bar to the back button plus the add button.
            showPlayerListBtn(1);
        }
    };

    private View.OnClickListener mActionGroupClickListener = new View.OnClickListener() {
        @Override
            public void onClick(View view) {
            // Ignored while mShowing is false, so the participant popup cannot open once hide has
            // started.
            if(mShowing){
                showGrouplist();
            }
        }
    };

    private View.OnLongClickListener mActionGroupLongClickListener = new View.OnLongClickListener() {
        @Override
            public boolean onLongClick(View view) {
            // Shows the button's label as a toast anchored top-right with dimension offsets and
            // gives long-press haptic feedback; returning true consumes the long press so no click
            // follows.
            Toast toast = Toast.makeText(mContext, R.string.actionbar_icon_name_participants, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_icon_margin_right), getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_icon_margin_top));
            toast.show();
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            return true;
        }
    };

    private View.OnLongClickListener mAddBtnLongClickListener = new View.OnLongClickListener() {
        @Override
            public boolean onLongClick(View view) {
            Toast toast = Toast.makeText(mContext, R.string.mv_add, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_addicon_margin_right), getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_icon_margin_top));
            toast.show();
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            return true;
        }
    };

    private View.OnLongClickListener mDeleteBtnLongClickListener = new View.OnLongClickListener() {
        @Override
            public boolean onLongClick(View view) {
            Toast toast = Toast.makeText(mContext, R.string.mv_remove, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_removeicon_margin_right), getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_icon_margin_top));
            toast.show();
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            return true;
        }
    };

    private View.OnLongClickListener mActionMoreLongClickListener = new View.OnLongClickListener() {
        @Override
            public boolean onLongClick(View view) {
            Toast toast = Toast.makeText(mContext, R.string.actionbar_icon_name_participants, Toast.LENGTH_SHORT);
            // Starts with the participants label and replaces it with the more-menu label on
            // tablets or non-upgrade models.
            if(Feature.MODEL_TABLET || Feature.MODEL_UPGRADE == false){
                toast = Toast.makeText(mContext, R.string.actionbar_more_menu, Toast.LENGTH_SHORT);
            }
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_icon_margin_right), getResources().getDimensionPixelSize(R.dimen.toast_grouplayout_icon_margin_top));
            toast.show();
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            return true;
        }
    };

    private View.OnClickListener mAcionMoreClickListener = new View.OnClickListener(){
        @Override
            public void onClick(View view) {
            showPopupMenu();
        }
    };

    private final PopupMenu.OnDismissListener mMenuPopupOnDismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
            Log.i(TAG, "---- mPopupMenu.onDismiss");
            // Clears the flag so showPopupMenu knows there is nothing to dismiss, and
            // showController(6000) replaces the no-timeout that was set when the menu opened, so
            // the controller can hide again.
            mIsPopupMenuShowing = false;
            mMainVideoView.showController(6000);
        }
    };
    
    private final PopupWindow.OnDismissListener mListPopupOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            Log.i(TAG, "---- mPopup.onDismiss");
        }
    };


   private CompoundButton.OnCheckedChangeListener mMVSettingSwitchCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v(TAG, " ---- onCheckedChanged :"+ buttonView);
		// Unchecked exits the multi-vision group only if SUtils is already in multi-vision mode;
		// checked always asks to join. updateActionBarForSV detaches this listener while it sets
		// the switch, so its own updates do not reach this code.
		if (isChecked == false) {
                    Log.v(TAG, " ---- mSVUtil.isSingleVisionMode() :"+ SUtils.getInstance().isSingleVisionMode());
                    if (SUtils.getInstance().isMultiVisionMode()) {
			Log.v(TAG, " ---- mSVUtil.exitMVGroup");
                        SUtils.getInstance().exitMVGroup();
		    } 
		} else {
		    Log.v(TAG, " ---- mSVUtil.joinMVGroup");
		    SUtils.getInstance().joinMVGroup();
		} 

            }
    };
  
    /**
     * Refreshes the list, then switches to list type 2; showPlayerListBtn(2) swaps the back and
     * add buttons for the selection counter and cancel/done.
     */
    private View.OnClickListener mAddBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ShareVideo)mContext).getPlayerListView().updateList();
            ((ShareVideo)mContext).getPlayerListView().setPlayerListType(2); 
            showPlayerListBtn(2);
        }
    };

    /**
     * Refreshes the list and returns to list type 1 with the back and add buttons.
     */
    private View.OnClickListener mDeleteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ShareVideo)mContext).getPlayerListView().updateList();
            ((ShareVideo)mContext).getPlayerListView().setPlayerListType(1); 
            showPlayerListBtn(1);
        }
    };

    /**
     * Returns to list type 1 without refreshing the list, unlike the done button.
     */
    private View.OnClickListener mCancelBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ShareVideo)mContext).getPlayerListView().setPlayerListType(1); 
            showPlayerListBtn(1);
        }
    };

    /**
     * Refreshes the list, then returns to list type 1.
     */
    private View.OnClickListener mDoneBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ShareVideo)mContext).getPlayerListView().updateList();
            ((ShareVideo)mContext).getPlayerListView().setPlayerListType(1); 
            showPlayerListBtn(1);
        }
    };


    /**
     * Switch states: unchecked means single vision, checked means multi-vision.
     */
    private static final boolean TO_SINGLE_VISION = false;
    private static final boolean TO_MULTI_VISION = true;

    private ChannelSwitch mMVSettingSwitch;
    private ImageView mMVSwitchButton;
    private ImageView mSVSwitchButton;
    private TextView mGroupCountText;
    private MainVideoView mMainVideoView;

    /**
     * Initialize resource references.
     * 
     * @param v The view.
     */
    private void initControllerView(View v) {
	mActionBack = (RelativeLayout) v.findViewById(R.id.back_action);
	if (mActionBack != null) {
	    mActionBack.setOnClickListener(mActionBackClickListener);
	}

	// Without multi-vision support the switch group is hidden and none of the switch fields are
	// set, which is why setMVSwitch and updateActionBarForSV check them for null.
	if (!SUtils.getInstance().isSupportMultiVision()) {
	    RelativeLayout mSwitchGroup = (RelativeLayout) v.findViewById(R.id.switchlayout);
	    mSwitchGroup.setVisibility(View.GONE);
	} else {
            mSVSwitchButton = (ImageView) v.findViewById(R.id.setting_singlevision_button2);
	    if (mSVSwitchButton != null) {
                mSVSwitchButton.setOnClickListener(mSVSwitchClickListener);
                mSVSwitchButton.setContentDescription(mContext.getResources().getString(R.string.tts_synced_view)); //Accessibility
                // Tooltip setup, repeated for each button in this class: hover popup type 1,
                // HOVER_DETECT_TIME_MS delay, gravity value 20819 and a 0,4 offset.
                if (Feature.F_TOOLTIP_HOVERING) {
                    VUtils.setHoverPopupType(mSVSwitchButton, 1);
                    VUtils.getHoverPopupWindow(mSVSwitchButton).setHoverDetectTime(HOVER_DETECT_TIME_MS);
                    VUtils.getHoverPopupWindow(mSVSwitchButton).setPopupGravity(20819);
                    VUtils.getHoverPopupWindow(mSVSwitchButton).setPopupPosOffset(0, 4);
                }
  	    }
            mMVSwitchButton = (ImageView) v.findViewById(R.id.setting_multivision_button2);
            mMVSettingSwitch = (ChannelSwitch) v.findViewById(R.id.setting_playing_switch);
            // Set unchecked before any checked listener is attached, so this cannot trigger
            // exitMVGroup.
            mMVSettingSwitch.setChecked(false);
	    mMVSwitchButton.setContentDescription(mContext.getResources().getString(R.string.tts_split_view)); //Accessibility
            if (Feature.F_TOOLTIP_HOVERING) {
                VUtils.setHoverPopupType(mMVSwitchButton, 1);
                VUtils.getHoverPopupWindow(mMVSwitchButton).setHoverDetectTime(HOVER_DETECT_TIME_MS);
                VUtils.getHoverPopupWindow(mMVSwitchButton).setPopupGravity(20819);
                VUtils.getHoverPopupWindow(mMVSwitchButton).setPopupPosOffset(0, 4);
            }

	    // The controls start disabled and dimmed; updateActionBarForSV enables them only once
	    // SUtils reports a multi-vision request.
	    setMVSwitch(false);

	}
	RelativeLayout actionGroup = (RelativeLayout) v.findViewById(R.id.grouplayout);
	// The participant button and count appear only on tablets or upgrade models; the count reads
	// "01" until updateActionBarForSV writes SUtils' device size.
	if((Feature.MODEL_TABLET || Feature.MODEL_UPGRADE)){
	    if (actionGroup != null) {
		actionGroup.setOnClickListener(mActionGroupClickListener);
		actionGroup.setOnLongClickListener(mActionGroupLongClickListener);
		actionGroup.setContentDescription(mContext.getResources().getString(R.string.actionbar_icon_name_participants)); //Accessibility
                if (Feature.F_TOOLTIP_HOVERING) {
                    VUtils.setHoverPopupType(actionGroup, 1);
                    VUtils.getHoverPopupWindow(actionGroup).setHoverDetectTime(HOVER_DETECT_TIME_MS);
                    VUtils.getHoverPopupWindow(actionGroup).setPopupGravity(20819);
                    VUtils.getHoverPopupWindow(actionGroup).setPopupPosOffset(0, 4);
                }
	    }
	    mGroupCountText = (TextView) v.findViewById(R.id.group_count);
	    mGroupCountText.setText("01");
            mGroupCountText.setContentDescription("1 "+mContext.getResources().getString(R.string.tts_member)); //Accessibility
	} else {
	    v.findViewById(R.id.grouplayout).setVisibility(View.GONE);
	}

	// Lets VUtils adjust the layout by whether the device has a hardware menu key, before the
	// overflow button is wired below.
	VUtils.getInstance().changeActionLayoutForUpgradeModels(v, VUtils.hasHwMenukey(mContext));
	// hide for upgrade
	if (Feature.MODEL_UPGRADE == false && VUtils.hasHwMenukey(getContext()) == false) {
	    RelativeLayout actionMore = (RelativeLayout) v.findViewById(R.id.morelayout);
	    if (actionMore != null) {
		actionMore.setOnClickListener(mAcionMoreClickListener);
		actionMore.setOnLongClickListener(mActionMoreLongClickListener);
		actionMore.setContentDescription(mContext.getResources().getString(R.string.actionbar_more_menu)); //Accessibility
                if (Feature.F_TOOLTIP_HOVERING) {
                    VUtils.setHoverPopupType(actionMore, 1);
                    VUtils.getHoverPopupWindow(actionMore).setHoverDetectTime(HOVER_DETECT_TIME_MS);
                    VUtils.getHoverPopupWindow(actionMore).setPopupGravity(20819);
                    VUtils.getHoverPopupWindow(actionMore).setPopupPosOffset(0, 4);
                }
	    }

	}

        // The player-list buttons are set up only with the L-screen concept; showPlayerListBtn,
        // hidePlayerListBtn, setDeleteBtnEnabled, setDoneBtnEnabled and the spinner methods rely
        // on the fields assigned there.
        if (Feature.F_SUPPORT_L_SCREEN_CONCEPT)
            initPlayerListBtn(v);
    }

    private void initPlayerListBtn(View v) {
        mAddBtnLayout = (LinearLayout)v.findViewById(R.id.playerlist_add_layout);
        mDeleteBtnLayout = (LinearLayout)v.findViewById(R.id.playerlist_delete_layout);
        mCancelDoneBtnLayout = (LinearLayout)v.findViewById(R.id.playerlist_cancel_done_layout);

        mAddBtn = (RelativeLayout)v.findViewById(R.id.addBtn);
        mDeleteBtn = (RelativeLayout)v.findViewById(R.id.deleteBtn);
        mCancelBtn = (RelativeLayout)v.findViewById(R.id.cancelBtn);
        mDoneBtn = (RelativeLayout)v.findViewById(R.id.doneBtn);

        // The add and delete buttons get both click and long-press handlers; cancel and done get
        // click handlers only.
        mAddBtn.setOnClickListener(mAddBtnClickListener);
        mAddBtn.setOnLongClickListener(mAddBtnLongClickListener);
        mDeleteBtn.setOnClickListener(mDeleteBtnClickListener);
        mDeleteBtn.setOnLongClickListener(mDeleteBtnLongClickListener);
        mCancelBtn.setOnClickListener(mCancelBtnClickListener);
        mDoneBtn.setOnClickListener(mDoneBtnClickListener);

        mAddBtn.setContentDescription(mContext.getResources().getString(R.string.mv_add));
        if (Feature.F_TOOLTIP_HOVERING) {
            VUtils.setHoverPopupType(mAddBtn, 1);
            VUtils.getHoverPopupWindow(mAddBtn).setHoverDetectTime(HOVER_DETECT_TIME_MS);
            VUtils.getHoverPopupWindow(mAddBtn).setPopupGravity(20819);
            VUtils.getHoverPopupWindow(mAddBtn).setPopupPosOffset(0, 4);
        }
        mDeleteBtn.setContentDescription(mContext.getResources().getString(R.string.delete));
        if (Feature.F_TOOLTIP_HOVERING) {
            VUtils.setHoverPopupType(mDeleteBtn, 1);
            VUtils.getHoverPopupWindow(mDeleteBtn).setHoverDetectTime(HOVER_DETECT_TIME_MS);
            VUtils.getHoverPopupWindow(mDeleteBtn).setPopupGravity(20819);
            VUtils.getHoverPopupWindow(mDeleteBtn).setPopupPosOffset(0, 4);
        }
        mCancelBtn.setContentDescription(mContext.getResources().getString(R.string.cancel));
        mDoneBtn.setContentDescription(mContext.getResources().getString(R.string.done));

        // initCounterView searches mRoot rather than v, so it depends on both being the same tree,
        // which holds for both callers of initControllerView.
        initCounterView();
    }

    public void setCounterSpinnerText(int size) {
        // The text view lives inside the spinner's selected-item view, which may not exist yet,
        // hence the null check; the content description is set either way.
        TextView tv = (TextView)mCounterSpinner.findViewById(R.id.spinner_text);
        if (tv != null)
            tv.setText(getResources().getString(R.string.selected, size));

        mCounterSpinner.setContentDescription(getResources().getString(R.string.selected, size)); //Accessibility
    }

    public void changeDropdownMenu() {
        // Chooses the dropdown entries by current selection: all selected gives the unselect-all
        // adapter, none selected gives select-all, and a mix gives the select adapter. The touch
        // listener calls this on touch-down, so the swap happens before the dropdown opens.
        if (((ShareVideo)mContext).getPlayerListView().isAllSelected()) {
            mCounterSpinner.setAdapter(mCounterUnSelectAllAdapter);
        }
        else if (((ShareVideo)mContext).getPlayerListView().isAllUnSelected()) {
            mCounterSpinner.setAdapter(mCounterSelectAllAdapter);
        }
        else {
            mCounterSpinner.setAdapter(mCounterSelectAdapter);
        }
        // Parks the selection on index 2, which onItemSelected treats as a refresh only. A Spinner
        // reports only changes of position, so parking here keeps a later pick of 0 or 1
        // reportable. Each string array needs at least three entries for this index to exist.
        mCounterSpinner.setSelection(2);
    }

    private void initCounterView() {
        mListSelect = (RelativeLayout)mRoot.findViewById(R.id.list_select_layout);
        mCloseSelectBtn = (RelativeLayout)mRoot.findViewById(R.id.close_select);
        mCloseSelectBtn.setOnClickListener(mCloseSelectClickListener);
        mCounterSpinner = (Spinner)mRoot.findViewById(R.id.counter_spinner);

        initCounterAdapters();
        // Starts on the select-all entries, parked on index 2 like every later adapter swap.
        mCounterSpinner.setAdapter(mCounterSelectAllAdapter);
        mCounterSpinner.setSelection(2);
        mCounterSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch-down swaps in the right adapter and touch-up re-parks on index 2;
                // returning false leaves the spinner free to handle the touch and open its
                // dropdown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeDropdownMenu();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCounterSpinner.setSelection(2);
                }
                return false;
            }
        });
        mCounterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 toggles select-all and 1 clears every check; any other position,
                // including the parked index 2, only refreshes. In each case the counter text and
                // the action bar buttons are updated from the new selection size.
                if (position == 0) {
                    ((ShareVideo)mContext).getPlayerListView().toggleSelectAll();
                }
                else if (position == 1) {
                    ((ShareVideo)mContext).getPlayerListView().changeAllState(false);//UnCheck all
                }
                setCounterSpinnerText(((ShareVideo)mContext).getPlayerListView().getSelectedItemSize());
                ((ShareVideo)mContext).getPlayerListView().updateActionBarBtn();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initCounterAdapters() {
        // getView is overridden so the closed spinner always shows the selected string formatted
        // with the current count, not the chosen entry, while the dropdown still lists the array
        // entries through playerlist_dropdown_text. With three items checked, the bar shows the
        // selected string formatted with 3.
        mCounterSelectAllAdapter = new ArrayAdapter<String>(mContext, R.layout.playerlist_spinner_text, getResources().getStringArray(R.array.item_select_all)){
            @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
		    LayoutInflater inflater = LayoutInflater.from(mContext);
		    convertView = inflater.inflate(R.layout.playerlist_spinner_text, parent, false);
		}

                TextView tv = (TextView)convertView.findViewById(R.id.spinner_text);
                tv.setText(VideoActionBarView.this.getResources().getString(R.string.selected, ((ShareVideo)mContext).getPlayerListView().getSelectedItemSize()));
		return convertView;
	    }
        };
        mCounterSelectAllAdapter.setDropDownViewResource(R.layout.playerlist_dropdown_text);

        // Same display rule as the select-all adapter, with the unselect-all entries in the
        // dropdown.
        mCounterUnSelectAllAdapter = new ArrayAdapter<String>(mContext, R.layout.playerlist_spinner_text, getResources().getStringArray(R.array.item_unselect_all)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.playerlist_spinner_text, parent, false);
                }

                TextView tv = (TextView)convertView.findViewById(R.id.spinner_text);
                tv.setText(VideoActionBarView.this.getResources().getString(R.string.selected, ((ShareVideo)mContext).getPlayerListView().getSelectedItemSize()));
                return convertView;
            }
        };
        mCounterUnSelectAllAdapter.setDropDownViewResource(R.layout.playerlist_dropdown_text);

        // Same display rule again, with the item_select entries in the dropdown.
        mCounterSelectAdapter = new ArrayAdapter<String>(mContext, R.layout.playerlist_spinner_text, getResources().getStringArray(R.array.item_select)) {
            @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
		    LayoutInflater inflater = LayoutInflater.from(mContext);
		    convertView = inflater.inflate(R.layout.playerlist_spinner_text, parent, false);
		}

                TextView tv = (TextView)convertView.findViewById(R.id.spinner_text);
                tv.setText(VideoActionBarView.this.getResources().getString(R.string.selected, ((ShareVideo)mContext).getPlayerListView().getSelectedItemSize()));
		return convertView;
	    }
        };
        mCounterSelectAdapter.setDropDownViewResource(R.layout.playerlist_dropdown_text);
    }

    public void showPlayerListBtn(int listType) {
        // Mode 1 shows back and add; 2 shows the selection counter with cancel and done; 3 shows
        // the counter with delete; any other value shows only back, the same state
        // hidePlayerListBtn sets.
        if (listType == 1) {
            mActionBack.setVisibility(View.VISIBLE);
            mListSelect.setVisibility(View.GONE);
            mAddBtnLayout.setVisibility(View.VISIBLE);
            mDeleteBtnLayout.setVisibility(View.GONE);
            mCancelDoneBtnLayout.setVisibility(View.GONE);
        }
        else if (listType == 2) {
            mActionBack.setVisibility(View.GONE);
            mListSelect.setVisibility(View.VISIBLE);
            mAddBtnLayout.setVisibility(View.GONE);
            mDeleteBtnLayout.setVisibility(View.GONE);
            mCancelDoneBtnLayout.setVisibility(View.VISIBLE);
        }
        else if (listType == 3) {
            mActionBack.setVisibility(View.GONE);
            mListSelect.setVisibility(View.VISIBLE);
            mAddBtnLayout.setVisibility(View.GONE);
            mDeleteBtnLayout.setVisibility(View.VISIBLE);
            mCancelDoneBtnLayout.setVisibility(View.GONE);
        }
        else {//Normal case, hide all list buttons
            mActionBack.setVisibility(View.VISIBLE);
            mListSelect.setVisibility(View.GONE);
            mAddBtnLayout.setVisibility(View.GONE);
            mDeleteBtnLayout.setVisibility(View.GONE);
            mCancelDoneBtnLayout.setVisibility(View.GONE);
        }
    }

    public void hidePlayerListBtn() {
        mActionBack.setVisibility(View.VISIBLE);
        mListSelect.setVisibility(View.GONE);
        mAddBtnLayout.setVisibility(View.GONE);
        mDeleteBtnLayout.setVisibility(View.GONE);
        mCancelDoneBtnLayout.setVisibility(View.GONE);
    }

    private void setMVSwitch(boolean sw) {
	// Does nothing unless all three switch views were found, which happens only with multi-vision
	// support.
	if (mSVSwitchButton != null && mMVSwitchButton != null && mMVSettingSwitch != null) {
	    // Enabling makes the three controls clickable at full opacity and attaches their
	    // listeners, so taps and switch changes reach SUtils. Disabling removes the icon click
	    // listeners, makes the controls unclickable and dims them to 0.4 alpha.
	    if (sw) {	
		mSVSwitchButton.setClickable(true);
		mMVSwitchButton.setClickable(true);
		mMVSettingSwitch.setClickable(true);
		mSVSwitchButton.setAlpha(1.0f);
		mMVSwitchButton.setAlpha(1.0f);
		mMVSettingSwitch.setAlpha(1.0f);
		mSVSwitchButton.setOnClickListener(mSVSwitchClickListener);
		mMVSwitchButton.setOnClickListener(mMVSwitchClickListener);
		mMVSettingSwitch.setOnCheckedChangeListener(mMVSettingSwitchCheckedListener);
	    } else {
		mSVSwitchButton.setOnClickListener(null);
		mMVSwitchButton.setOnClickListener(null);
		mMVSettingSwitch.setOnClickListener(null);
		mSVSwitchButton.setClickable(false);
		mMVSwitchButton.setClickable(false);
		mMVSettingSwitch.setClickable(false);
		mSVSwitchButton.setAlpha(0.4f);
		mMVSwitchButton.setAlpha(0.4f);
		mMVSettingSwitch.setAlpha(0.4f);
	    }
	}
    }

    public void updateActionBarForSV() {
	Log.v(TAG, "updateActionBarForSV getDeviceSize: "+SUtils.getInstance().getDeviceSize());

	if ((Feature.MODEL_TABLET || Feature.MODEL_UPGRADE)){
	    // The count gets a leading zero, e.g. device size 3 shows "03". The spoken description
	    // uses the singular member string for sizes below 2 and the plural from 2 up.
	    mGroupCountText.setText("0"+Integer.toString(SUtils.getInstance().getDeviceSize()));
            if (SUtils.getInstance().getDeviceSize() < 2) {
                mGroupCountText.setContentDescription(SUtils.getInstance().getDeviceSize()+" "+mContext.getResources().getString(R.string.tts_member));
            } else {
                mGroupCountText.setContentDescription(SUtils.getInstance().getDeviceSize()+" "+mContext.getResources().getString(R.string.tts_members));
            }
        }

        if (SUtils.getInstance().isSupportMultiVision()) {
		if (mMVSettingSwitch ==  null) {
			Log.w(TAG, "updateActionBarForSV mMVSettingSwitch is NULL");
		} else {
			// The checked listener is removed before setChecked, so showing the current mode calls
			// neither joinMVGroup nor exitMVGroup; setMVSwitch(true) attaches it again.
			mMVSettingSwitch.setOnCheckedChangeListener(null);
			if (SUtils.getInstance().isSingleVisionMode()) {
				mMVSettingSwitch.setChecked(TO_SINGLE_VISION);
			} else {
				mMVSettingSwitch.setChecked(TO_MULTI_VISION);
			}

			// The controls are enabled only while SUtils reports a multi-vision request; otherwise
			// they stay dimmed and unclickable.
			if (SUtils.getInstance().isRequestMultiVision()){
				setMVSwitch(true);
			}else {
				setMVSwitch(false);
			}
		}
	}

    }

    public void showGrouplist(){
        // A fresh popup layout is inflated on every call, but only the first call uses it, when
        // the popup is built.
        final LayoutInflater inflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.mv_devicelist_popup, null);

        // Built once. The device list is registered with SUtils as a device observer, and
        // releaseView unregisters it. The list is disabled, and the height is fixed at creation:
        // WRAP_CONTENT for fewer than 5 members, a fixed dimension otherwise.
        if (mGroupListPopup == null) {
            listView = new DeviceListView(mContext);
            listView.setDivider(getResources().getDrawable(R.drawable.list_divider_holo_dark));
            listView.setEnabled(false); 
            SUtils.getInstance().registerDeviceObserver(listView);
            RelativeLayout popupListLayout = (RelativeLayout)v.findViewById(R.id.device_list_popup);
            popupListLayout.addView(listView);

	    mGroupListPopup = new PopupWindow(v);
            mGroupListPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.device_list_popup_width));
            if (SUtils.getInstance().getMVMembersNumber() < 5) {
                mGroupListPopup.setHeight(LayoutParams.WRAP_CONTENT);
            }
            else {
                mGroupListPopup.setHeight(getResources().getDimensionPixelSize(R.dimen.device_list_mini_dialog_position_height));
            }
            // Not focusable but touchable.
            mGroupListPopup.setFocusable(false);
            mGroupListPopup.setTouchable(true);

            mGroupListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.tw_menu_dropdown_panel_holo_light));

            mGroupListPopup.setOnDismissListener(mListPopupOnDismissListener);
        }

        // Works as a toggle: a showing popup is dismissed; otherwise it is shown at the top-right
        // with the configured y offset.
        if(!hideGrouplistPopup())
            mGroupListPopup.showAtLocation(this, Gravity.TOP | Gravity.RIGHT, 0, getResources().getDimensionPixelSize(R.dimen.device_list_mini_dialog_position_y));
    }

    public boolean hideGrouplistPopup(){
        // Returns true only when it actually dismissed a showing popup, which showGrouplist uses
        // to decide whether to reopen it.
        if(mGroupListPopup != null && mGroupListPopup.isShowing()){
	  mGroupListPopup.dismiss();
	  return true;
	}

	return false;
    }

    public void showPopupMenu() {
    	LogS.d(TAG, "showPopupMenu()");
        // Built once, anchored to the overflow button; item clicks are passed to the activity as
        // options-panel selections, and the click handler returns false.
        if (mPopupMenu == null) {
            RelativeLayout mMoreMenu = (RelativeLayout) mRoot.
                findViewById(R.id.morelayout);
            mPopupMenu = new PopupMenu(mContext, mMoreMenu);
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                    public boolean onMenuItemClick(MenuItem item) {
                    ((ShareVideo)mContext).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return false;
                }

            });
            mPopupMenu.setOnDismissListener(mMenuPopupOnDismissListener);
        }

    // A menu that is still showing is dismissed first; its dismiss listener clears the flag and
    // sets a timed controller, which the call at the end of this method then overrides.
    if (mIsPopupMenuShowing){
            mPopupMenu.dismiss();
    }

        // The menu is cleared and rebuilt from the activity's panel callbacks on every open, so
        // its items match the current state.
        mPopupMenu.getMenu().clear();
        ((ShareVideo)mContext).onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, mPopupMenu.getMenu());
        ((ShareVideo)mContext).onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, mPopupMenu.getMenu());

	// Set before show so a second call dismisses this menu before reopening it.
	mIsPopupMenuShowing = true;
	mPopupMenu.show();
        // Keep the controller shown while the menu is open
    mMainVideoView.showController(VideoServiceUtil.NO_TIMEOUT);
    }

    /**
     * Show the action bar with a slide-in animation.
     */
    public void show() {
	// Runs only while hidden: restores the inner views, refreshes the vision state, then slides in
	// from one bar height above its place over 500. If the bar has not been laid out yet,
	// getHeight is 0 and it appears without visible movement.
	if (mShowing == false) {
	    setVisibleAllViews();
	    updateActionBarForSV();

	    Animation amin = new TranslateAnimation(0, 0, -1*getHeight(), 0);
	    amin.setDuration(500);
	    amin.startNow();
	    setAnimation(amin);
	    setVisibility(View.VISIBLE);
	    mShowing = true;
	}
    }

    public void hide() {
	if (mShowing) {
	    // Slides up by its own height while visibility is already GONE. The group popup is closed
	    // when the animation starts, and the inner views turn invisible when it ends.
	    Animation amin = new TranslateAnimation(0, 0, 0, -1*getHeight());
	    amin.setDuration(500);
	    amin.startNow();
	    setAnimation(amin);
	    setVisibility(View.GONE);
	    amin.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
                    hideGrouplistPopup();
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

    public void forceHide() {
	// Reaches the same end state as hide but at once, with no animation, and only while showing.
	if (mShowing) {
	    hideGrouplistPopup();
	    setVisibility(GONE);
            setInvisibleAllViews();
	    mShowing = false;
	}
    }

    public void hide(boolean autoHide) {
    	// Acts only when autoHide is true, and does not check mShowing. It also drops the popup
    	// menu so the next showPopupMenu builds a new one; any exception from dismiss is ignored
    	// and leaves mPopupMenu set.
    	if (autoHide) {
		hideGrouplistPopup();
		setVisibility(GONE);
		mShowing = false;
		
		if (mPopupMenu != null) {
			try {
				mPopupMenu.dismiss();
				mPopupMenu = null;
			} catch (Exception e) {

			}
		}
	}
    }

    public void releaseView() {
        // Stops device updates to the list view, drops pending handler messages such as a queued
        // back request, then unbinds this view's references.
        SUtils.getInstance().unregisterDeviceObserver(listView);
        mHandler.removeCallbacksAndMessages(null);
        ViewUnbindUtil.unbindReferences(this);
    }

    protected void setInvisibleAllViews() {
	// Besides hiding the bar, clears the controller background and sets the multi-window tray
	// flag, but only outside multi-window mode.
	setInvisibleNormalLayout();
	VUtils.getInstance().setNullBackgroundColor(VUtils.myView.CONTROLLER_VIEW);
	if (!VUtils.getInstance().isMultiWindowMode()) {
		VUtils.getInstance().setWindowFlag("PRIVATE_FLAG_DISABLE_MULTI_WINDOW_TRAY_BAR");
	}
    }

    protected void setInvisibleNormalLayout() {

        mRoot.findViewById(R.id.top_actionbar).setVisibility(INVISIBLE);
    }

    protected void setVisibleAllViews() {
	setVisibleAllViews(VideoTitleController.LayoutMode.NONE);
    }

    protected void setVisibleAllViews(VideoTitleController.LayoutMode layout) {

        // The icon is always hidden; back_text shows only with the L-screen concept on non-upgrade
        // models.
        mRoot.findViewById(R.id.top_actionbar).setVisibility(VISIBLE);
        if (Feature.MODEL_UPGRADE) {
            mRoot.findViewById(R.id.icon).setVisibility(View.GONE);
            mRoot.findViewById(R.id.back_text).setVisibility(View.GONE);
        } else if(Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
            mRoot.findViewById(R.id.icon).setVisibility(View.GONE);
            mRoot.findViewById(R.id.back_text).setVisibility(View.VISIBLE);
        } else {
            mRoot.findViewById(R.id.icon).setVisibility(View.GONE);
            mRoot.findViewById(R.id.back_text).setVisibility(View.GONE);
        }
    }

    public void removeLongPressCallback() {
        // Removes the pending runnable from mHandler and clears the reference; does nothing when
        // none is set.
        if (mLongPressChecker != null) {
            mHandler.removeCallbacks(mLongPressChecker);
            mLongPressChecker = null;
        }
    }

    public void setDeleteBtnEnabled(boolean enabled) {
        // Sets the image and its container together, so the icon's look and the click target stay
        // in step.
        mRoot.findViewById(R.id.deleteBtnImage).setEnabled(enabled);
        mDeleteBtn.setEnabled(enabled);
    }

    public void setDoneBtnEnabled(boolean enabled) {
        TextView tv = (TextView)mRoot.findViewById(R.id.doneBtnText);
        // Enabled uses the normal button text color and disabled the dim one; the button itself is
        // enabled or disabled to match.
        if (enabled) {
            tv.setTextColor(getResources().getColor(R.color.actionbar_btn_text));
        }
        else {
            tv.setTextColor(getResources().getColor(R.color.actionbar_btn_text_dim));
        }
        mDoneBtn.setEnabled(enabled);
    }

    public RelativeLayout getDeleteBtn() {
        return mDeleteBtn;
    }

    public RelativeLayout getDoneBtn() {
        return mDoneBtn;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created this view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case BACK_SHAREVIDEO_LIST:
                // Only user-triggered messages open the dialog. A new dialog is built each time
                // and kept in mExitPopup so the back listener can tell one is showing.
                if (MSG_FROM_USER == msg.arg1) {
                    LogS.d(TAG, "mHandler - exit player by H/W back key");
                        mExitPopup = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.app_name)
                                .setMessage(R.string.popup_message_share_video_query_exit)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            // OK exits the whole app through IVideoApp; the
                                            // negative button only closes the dialog.
                                            mApp.exitApp();

                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                                null)
                            .setOnKeyListener(
                                    new DialogInterface.OnKeyListener() {
                                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                   KeyEvent event) {
                                            boolean retValue = true;
                                            // Power key events go to the main video view's lock
                                            // handling, and the dialog closes on key-up. Other
                                            // keys return false and fall through to default dialog
                                            // handling, so back still cancels it.
                                            switch (keyCode) {
                                            case KeyEvent.KEYCODE_POWER:
                                                if (mApp != null) {
                                                    mMainVideoView.changeLockStatusForOnKeyEvent(event);
                                                }

                                                if (event.getAction() == KeyEvent.ACTION_UP)
                                                    dialog.dismiss();
                                                break;
                                            default:
                                                retValue = false;
                                                break;
                                            }
                                            return retValue;
                                            }
                                    }).create();

                        mExitPopup.show();
                    
                    // While the dialog is up, the main view's handler is cleared and its
                    // controller hidden.
                    if (mApp != null && mMainVideoView != null) {
                        mMainVideoView.removeHandler();
                        mMainVideoView.hideController();
                    } 
                }
                break;
            default:
                break;
            }
        }
    };

    private void showConfirmDeleteFiles() {
        // Exactly one selected item uses the single-item message; any other count, 0 included,
        // uses the multi-item message.
        int size = ((ShareVideo)mContext).getPlayerListView().getSelectedItemSize();
        String msg = mContext.getString(R.string.delete_popup_multi);
        if (size == 1)
            msg = mContext.getString(R.string.delete_popup_single);
        else if (size > 1)
            msg = mContext.getString(R.string.delete_popup_multi);

        // The static flag allows one dialog at a time. OK refreshes the list and returns to mode
        // 1; cancel returns to mode 1 without refreshing; each path, including dismiss, resets the
        // flag.
        if (!mPopupCreated) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.delete)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    ((ShareVideo)mContext).getPlayerListView().updateList();

                                    ((ShareVideo)mContext).getPlayerListView().setPlayerListType(1);
                                    showPlayerListBtn(1);
                                    mPopupCreated = false;
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    ((ShareVideo)mContext).getPlayerListView().setPlayerListType(1);
                                    showPlayerListBtn(1);
                                    dialog.dismiss();
                                    mPopupCreated = false;
                                }
                            })
                    .setOnDismissListener(
                            new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    mPopupCreated = false;
                                }
                            }).create().show();
            // Set right after show, which returns without waiting, so the flag stays true for as
            // long as the dialog is open.
            mPopupCreated = true;
        }
    }
}
