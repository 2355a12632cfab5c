/*
 * Runs a scripted help tour over a mock video player screen, driven by the step number kept in the
 * HelpStep singleton. Step 3 shows the switch-screen hint, step 4 shows the adjust-volume hint,
 * and any other step shows the end popup and finishes the activity three seconds later. On phones
 * the tour starts at step 3, or at the saved step, locked to portrait; on tablets it starts at
 * step 5 with the switch layout hidden. Tapping the multivision button in step 3 moves the tour to
 * step 4, and tapping the volume button in step 4 opens HelpVolumeDialogFragment. onResume and
 * configuration changes show the dialog for the current step again.
 */
package com.sec.android.app.mv.player.help;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.GeneralUtil;
import android.util.secutil.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.widget.ChannelSwitch;
import com.sec.android.app.mv.player.widget.TwHelpAnimatedDialog;
import com.sec.android.app.mv.player.widget.TwHelpDialog;

public class HelpPlayerActivity extends Activity {
	private static final String TAG = HelpPlayerActivity.class.getSimpleName();

	/**
	 * Bundle key holding the step across activity recreation.
	 */
	private static final String CURRENT_STEP = "current_step";
	private static final int FINISH_ACTIVITY = 0;
	private static final int FINISH_ACTIVITY_DELAY = 3 * 1000;
	private HelpStep mHelpStep;

	private TwHelpAnimatedDialog mHelpDialogSwitchScreen;
	private TwHelpAnimatedDialog mHelpDialogAdjustVolume;
	/**
	 * exitApp handles only this request code; any other code does nothing.
	 */
	public static final int END_FROM_VOLUME_CONTOL = 0;
	private HelpVolumeDialogFragment mHelpDialogFragmentVolume;

	private TwHelpAnimatedDialog mHelpDialogHelpEnd;
	public Bitmap mBg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// The layout must be set before initializeActionBar and initializeView look up views in
		// it.
		setContentView(R.layout.help_videoplayer_layout);

		// Tablets hide the switch layout and skip initializeActionBar, so no multivision click
		// handler is attached and orientation is not locked.
		if (GeneralUtil.isTablet()) {
			RelativeLayout switchLayout = (RelativeLayout) findViewById(R.id.switchlayout);
			switchLayout.setVisibility(View.INVISIBLE);
		} else {
			initializeActionBar();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// initializeView creates the step dialogs, which onResume, onPause and
		// onConfigurationChanged use without a null check, so it must run here.
		initializeView();

		mHelpStep = HelpStep.getInstance();
		int status;

		// Tablets always go to step 5, whatever was saved. A fresh phone launch starts at 3. A
		// recreated phone restores the saved step; if the key is absent, getInt yields 0, and
		// onResume then goes to exitApp.
		if (GeneralUtil.isTablet()) {
			status = 5;
		} else if (savedInstanceState == null) {
			status = 3;
		} else {
			status = savedInstanceState.getInt(CURRENT_STEP);
		}

		LogS.d(TAG, "onCreate(). status = " + status);

		mHelpStep.setCurrentStep(status);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState()");

		// The step is written before super so it is part of the saved state.
		if (outState != null) {
			if (mHelpStep != null) {
				outState.putInt(CURRENT_STEP, mHelpStep.getCurrentStep());
			}

			super.onSaveInstanceState(outState);
		}

	}

	@Override
	protected void onResume() {
		LogS.d(TAG, "onResume(). currentStep : " + mHelpStep.getCurrentStep());
		super.onResume();

		// onResume re-shows the dialog for the current step each time the activity comes back. Any
		// step other than 3 or 4 runs exitApp, which replaces the end popup with a new one and
		// restarts the delayed finish.
		if (mHelpStep.getCurrentStep() == 3) {
			setStepSwitchScreen();
		} else if (mHelpStep.getCurrentStep() == 4) {
			setStepNextOfSwitchScreen();
		} else {
			exitApp(END_FROM_VOLUME_CONTOL);
		}

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		LogS.d(TAG, "onPause. CurrentStep : " + mHelpStep.getCurrentStep());
		// Only the switch-screen hint is dismissed here; onResume shows it again if the step is
		// still 3.
		if (mHelpDialogSwitchScreen.isShowing()) {
			mHelpDialogSwitchScreen.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		if (mHelpDialogHelpEnd != null && mHelpDialogHelpEnd.isShowing()) {
			mHelpDialogHelpEnd.dismiss();
		}
	}

	public void exitApp(int requestCode) {
		Log.d(TAG, "exitApp()");
		switch (requestCode) {
		case END_FROM_VOLUME_CONTOL:
			// Setting step 5 first means a later onResume or rotation reaches exitApp again rather
			// than an earlier hint.
			mHelpStep.setCurrentStep(5);
			if (mHelpDialogHelpEnd != null && mHelpDialogHelpEnd.isShowing()) {
				mHelpDialogHelpEnd.dismiss();
			}
			// Clearing the pending message keeps a single timer. Example: a rotation 2 s after the
			// popup appeared finishes the activity 3 s after the rotation, not 1 s.
			mFinishHandler.removeMessages(FINISH_ACTIVITY);
			// Constructed with 5, matching the step just set, as the other two dialogs are
			// constructed with 3 and 4.
			mHelpDialogHelpEnd = new TwHelpAnimatedDialog(HelpPlayerActivity.this, this, 5);
			mHelpDialogHelpEnd.setContentView(R.layout.help_end_popup);
			mHelpDialogHelpEnd.setTouchTransparencyMode(TwHelpDialog.TouchMode.OPAQUE);
			mHelpDialogHelpEnd.setShowWrongInputToast(true);
			mHelpDialogHelpEnd.setIgnoreHoverEvt(true);
			mHelpDialogHelpEnd.setOwnerActivity(this);
			mHelpDialogHelpEnd.show();
			mFinishHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, FINISH_ACTIVITY_DELAY);
			break;
		}
	}

	/**
	 * Created during field initialization, so it posts to the looper of the thread building the
	 * activity; FINISH_ACTIVITY closes the tour.
	 */
	private Handler mFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mFinishHandler");
			if (msg.what == FINISH_ACTIVITY && this != null) {
				finish();
			}
		}
	};

	private void setStepSwitchScreen() {
		Log.d(TAG, "setStepSwitchScreen()");
		// Setting the step again even when it is already 3 lets onResume and rotation call this
		// without checking first.
		mHelpStep.setCurrentStep(3);
		mHelpDialogSwitchScreen.show();
	}

	private void setStepNextOfSwitchScreen() {
		Log.d(TAG, "setStepNextOfSwitchScreen()");
		mHelpStep.setCurrentStep(4);
		// The step 3 hint is dismissed before the step 4 hint is shown, so the two never overlap.
		if (mHelpDialogSwitchScreen.isShowing()) {
			mHelpDialogSwitchScreen.dismiss();
		}
		mHelpDialogAdjustVolume.show();
	}

	/**
	 * On dual-LCD folder devices, focus moves to the volume button, the step 4 target, and the
	 * multivision button stops taking focus, so D-pad input cannot return to the finished step.
	 */
	private void setStepNextFocusOnVolumeBtn() {
		if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE) {

			ImageButton volumeBtn = (ImageButton) findViewById(R.id.volume_btn);
			if (volumeBtn != null) {
				volumeBtn.setClickable(true);
				volumeBtn.setFocusable(true);
				volumeBtn.setFocusableInTouchMode(true);
				volumeBtn.requestFocus();
			}

			ImageView switchMV = (ImageView) findViewById(R.id.setting_multivision_button2);
			if (switchMV != null) {
				switchMV.setClickable(false);
				switchMV.setFocusable(false);
				switchMV.setFocusableInTouchMode(false);
			}
		}
	}

	private void initializeActionBar() {
		Log.d(TAG, "initializeActionBar()");
		final ImageView mSwitchMV = (ImageView) findViewById(R.id.setting_multivision_button2);
		if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE) {
			if (mSwitchMV != null) {
				mSwitchMV.setFocusableInTouchMode(true);
				mSwitchMV.requestFocus();
			}
		}

		mSwitchMV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps outside step 3 are ignored, so the switch acts only once per tour.
				if (mHelpStep.getCurrentStep() == 3) {
					ChannelSwitch mSwitch = (ChannelSwitch) findViewById(R.id.setting_playing_switch);
					v.setSoundEffectsEnabled(true);
					v.playSoundEffect(AudioManager.FX_KEY_CLICK);
					// Checking the mock switch imitates the real action before the tour moves on
					// to the volume step.
					mSwitch.setChecked(true);
					setStepNextOfSwitchScreen();
					setStepNextFocusOnVolumeBtn();
				}
			}
		});
	}

	private void initializeView() {
		Log.d(TAG, "initializeView()");
		// Title Layout
		View mTitleLayout = findViewById(R.id.second_layout);

		mTitleLayout.setVisibility(View.VISIBLE);

		ImageButton mRotateBtn = (ImageButton) findViewById(R.id.rotate_ctrl_icon);
		mRotateBtn.setVisibility(View.GONE);

		// Time bar
		TextView duration = (TextView) findViewById(R.id.time_total);
		duration.setText("06:00");

		TextView currentPosition = (TextView) findViewById(R.id.time_current);
		currentPosition.setText("03:00");

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("Samsung");

		// Progress bar
		SeekBar mSeekBar = (SeekBar) findViewById(R.id.videocontroller_progress);
		mSeekBar.setProgress(500);

		if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE) {
			mSeekBar.setClickable(false);
			mSeekBar.setFocusable(false);
			mSeekBar.setFocusableInTouchMode(false);
		}

		// ImageButton
		final ImageButton mVolumeBtn = (ImageButton) findViewById(R.id.volume_btn);

		// The volume button starts unfocusable on dual-LCD folder devices;
		// setStepNextFocusOnVolumeBtn enables it after step 3.
		if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE) {
			mVolumeBtn.setClickable(false);
			mVolumeBtn.setFocusable(false);
			mVolumeBtn.setFocusableInTouchMode(false);
		}

		mVolumeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only step 4 reacts; taps in other steps do nothing.
				if (mHelpStep.getCurrentStep() == 4) {
					if (mHelpDialogAdjustVolume.isShowing()) {
						mHelpDialogAdjustVolume.dismiss();
					}
					try {
						// The tag lookup stops repeated taps from adding the fragment twice, and
						// an IllegalStateException from showing it is caught and printed rather
						// than crashing.
						HelpVolumeDialogFragment dFragment = (HelpVolumeDialogFragment) getFragmentManager().findFragmentByTag(
								"help_volume_dialog");
						if (dFragment == null) {
							mHelpDialogFragmentVolume.show(getFragmentManager(), "help_volume_dialog");
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}

			}
		});

		VUtils.getInstance().changeActionLayoutForUpgradeModels(findViewById(R.id.top_actionbar), VUtils.hasHwMenukey(this));
		VUtils.getInstance().changeTitleLayoutForUpgradeModels(getApplicationContext(), mTitleLayout);

		findViewById(R.id.icon).setVisibility(View.GONE);

		// Every other control is made unfocusable on dual-LCD folder devices, so D-pad focus
		// reaches only the tour's targets.
		if (Feature.F_IS_DUAL_LCD && Feature.F_IS_FOLDER_TYPE) {
			RelativeLayout mBackLayout = (RelativeLayout) findViewById(R.id.back_action);
			if (mBackLayout != null) {
				mBackLayout.setClickable(false);
				mBackLayout.setFocusable(false);
				mBackLayout.setFocusableInTouchMode(false);
			}

			RelativeLayout mMoreLayout = (RelativeLayout) findViewById(R.id.morelayout);
			if (mMoreLayout != null) {
				mMoreLayout.setClickable(false);
				mMoreLayout.setFocusable(false);
				mMoreLayout.setFocusableInTouchMode(false);
			}

			ImageView mSingleMV = (ImageView) findViewById(R.id.setting_singlevision_button2);
			if (mSingleMV != null) {
				mSingleMV.setClickable(false);
				mSingleMV.setFocusable(false);
				mSingleMV.setFocusableInTouchMode(false);
			}

			ImageButton mFitToSrcBtn = (ImageButton) findViewById(R.id.fit_to_src_btn);
			if (mFitToSrcBtn != null) {
				mFitToSrcBtn.setClickable(false);
				mFitToSrcBtn.setFocusable(false);
				mFitToSrcBtn.setFocusableInTouchMode(false);
			}

			ImageButton mPauseButton = (ImageButton) findViewById(R.id.videoplayer_btn_pause);
			if (mPauseButton != null) {
				mPauseButton.setClickable(false);
				mPauseButton.setFocusable(false);
				mPauseButton.setFocusableInTouchMode(false);
			}

			ImageButton mRewButton = (ImageButton) findViewById(R.id.videoplayer_btn_rew);
			if (mRewButton != null) {
				mRewButton.setClickable(false);
				mRewButton.setFocusable(false);
				mRewButton.setFocusableInTouchMode(false);
			}

			ImageButton mFfButton = (ImageButton) findViewById(R.id.videoplayer_btn_ff);
			if (mFfButton != null) {
				mFfButton.setClickable(false);
				mFfButton.setFocusable(false);
				mFfButton.setFocusableInTouchMode(false);
			}

			ImageButton mMvPlaylistButton = (ImageButton) findViewById(R.id.videoplayer_btn_mv_playlist);
			if (mMvPlaylistButton != null) {
				mMvPlaylistButton.setClickable(false);
				mMvPlaylistButton.setFocusable(false);
				mMvPlaylistButton.setFocusableInTouchMode(false);
			}
		}

		// The constructor's third argument matches the step each dialog belongs to, 3 and 4.
		mHelpDialogSwitchScreen = new TwHelpAnimatedDialog(HelpPlayerActivity.this, this, 3);

		mHelpDialogAdjustVolume = new TwHelpAnimatedDialog(HelpPlayerActivity.this, this, 4);
		mHelpDialogFragmentVolume = HelpVolumeDialogFragment.getInstance();
		// Only one of the two playlist buttons is hidden, depending on the screen-concept feature.
		if (Feature.F_SUPPORT_L_SCREEN_CONCEPT) {
			findViewById(R.id.videoplayer_btn_playerlist).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.videoplayer_btn_mv_playlist).setVisibility(View.INVISIBLE);

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only phones get their margins reapplied, because tablets keep their own layout.
		if (!GeneralUtil.isTablet()) {
			updateMargins();
		}
		// Both step dialogs are rebuilt and the current step is shown again. For step 5 this
		// reruns exitApp, which replaces the end popup and restarts the delayed finish.
		if (Feature.V_ROTATE_SECOND_SCREEN) {
			// A dialog is dismissed before its reference is dropped, so no window is left showing
			// for a discarded dialog.
			if (mHelpDialogSwitchScreen.isShowing()) {
				mHelpDialogSwitchScreen.dismiss();
				mHelpDialogSwitchScreen = null;
			}
			if (mHelpDialogAdjustVolume.isShowing()) {
				mHelpDialogAdjustVolume.dismiss();
				mHelpDialogAdjustVolume = null;
			}
			mHelpDialogSwitchScreen = new TwHelpAnimatedDialog(HelpPlayerActivity.this, this, 3);
			mHelpDialogAdjustVolume = new TwHelpAnimatedDialog(HelpPlayerActivity.this, this, 4);

			if (mHelpStep.getCurrentStep() == 3) {
				setStepSwitchScreen();
			} else if (mHelpStep.getCurrentStep() == 4) {
				setStepNextOfSwitchScreen();
			} else {
				exitApp(END_FROM_VOLUME_CONTOL);
			}
		}
	}

	/**
	 * Margins are read again from dimension resources so the values for the new configuration
	 * apply. Seek bar padding is zeroed so the margins alone set its inset.
	 */
	private void updateMargins() {
		SeekBar seekBar = (SeekBar) findViewById(R.id.videocontroller_progress);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
		int margin = getResources().getDimensionPixelSize(R.dimen.common_ProgressBar_margin);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		seekBar.setPadding(0, 0, 0, 0);
		seekBar.setLayoutParams(lp);

		TextView totalTimeText = (TextView) findViewById(R.id.time_total);
		lp = (RelativeLayout.LayoutParams) totalTimeText.getLayoutParams();
		lp.rightMargin = margin;
		totalTimeText.setLayoutParams(lp);

		TextView currentTimeText = (TextView) findViewById(R.id.time_current);
		lp = (RelativeLayout.LayoutParams) currentTimeText.getLayoutParams();
		lp.leftMargin = margin;
		currentTimeText.setLayoutParams(lp);
		ImageButton rewBtn = (ImageButton) findViewById(R.id.videoplayer_btn_rew);
		lp = (RelativeLayout.LayoutParams) rewBtn.getLayoutParams();
		margin = getResources().getDimensionPixelSize(R.dimen.vcv_videoplayer_btn_rew_margin_Right);
		lp.rightMargin = margin;
		rewBtn.setLayoutParams(lp);

		ImageButton ffBtn = (ImageButton) findViewById(R.id.videoplayer_btn_ff);
		lp = (RelativeLayout.LayoutParams) ffBtn.getLayoutParams();
		margin = getResources().getDimensionPixelSize(R.dimen.vcv_videoplayer_btn_ff_margin_Left);
		lp.leftMargin = margin;
		ffBtn.setLayoutParams(lp);

		ImageButton mFit2SrcBtn = (ImageButton) findViewById(R.id.fit_to_src_btn);
		lp = (RelativeLayout.LayoutParams) mFit2SrcBtn.getLayoutParams();
		margin = getResources().getDimensionPixelSize(R.dimen.vcv_videoplayer_btn_side_margin);
		lp.leftMargin = margin;
		mFit2SrcBtn.setLayoutParams(lp);

	}
}
