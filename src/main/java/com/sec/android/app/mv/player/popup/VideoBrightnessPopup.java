/*
 * Shows a modal dialog for changing screen brightness during playback, with an auto-brightness
 * checkbox, a fine slider and a coarse slider stepped in units of 20. The constructor shows the
 * dialog at once. show() pauses playback, builds the view, registers observers on the system
 * brightness settings and a local receiver, then displays the dialog. Slider and checkbox changes
 * are written to the system through VideoBrightnessUtil as they happen. Cancel, back, power and
 * the receiver's dismiss() call revertBrightness(), while Done keeps the changes. dismissListener
 * runs on every close path: it resumes playback, clears mDialog and unregisters the observers and
 * the receiver.
 */
package com.sec.android.app.mv.player.popup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.MethodReflector;
import com.sec.android.app.mv.player.util.VideoBrightnessUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;

public class VideoBrightnessPopup implements IVideoPopup{
	private final static String TAG = "VideoBrightnessDialog";
	/**
	 * getID() always returns this value.
	 */
	private final static int ID = 0;
	
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mLocalReceiver;	
	/**
	 * Set before the receiver is registered, so a second call to registerLocalReceiver adds no
	 * second receiver and unregisterLocalReceiver only unregisters once.
	 */
	private boolean bLocalReceiverRegistered = false;
	private Context mContext;
	private Window mWindow;
	private IVideoApp mApp;
	
	private SeekBar mBrightProgressBar;	
	private SeekBar mBrightProgressBarAuto;
	private CheckBox mAutoCheckbox;
	/**
	 * This field and mAutoBrightnessText are looked up only when Feature.MODEL_UPGRADE is false;
	 * every later use of mAutoBrightnessText checks that same flag first.
	 */
	private RelativeLayout mBrightnessLevelLayout = null;
	private TextView mAutoBrightnessText = null;
	private VideoBrightnessUtil mBrightUtil = null;
	private VideoServiceUtil mServiceUtil;
	private ContentObserver mObserverBrightnessMode = null;
	private ContentObserver mObserverBrightness = null;
	View mRoot = null;
	TextView mBrightnessText = null;
	TextView mAutoValText = null;
	private AlertDialog mDialog;
	
	/**
	 * The popup shows itself during construction, so the app must already provide its context,
	 * window and service util.
	 */
	public VideoBrightnessPopup(IVideoApp app, VideoBrightnessUtil bUtil) {	
		mContext= app.getAppContext();
		mServiceUtil = app.getUtil().getServiceUtil();
		mApp = app;
		mWindow = app.getAppWindow();
		mBrightUtil = bUtil;
		show();
	}

	private void show() {
		LogS.d(TAG, "show()!");
	
		// Paired with resumeBy(TAG) in dismissListener, which runs however the dialog closes.
		mServiceUtil.pauseBy(TAG);
	
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setOnKeyListener(mKeyListener);
		dialogBuilder.setTitle(R.string.bright);		
		// Must run before registerContentObserver, because the observers' onChange dereferences
		// the checkbox and seek bars that this call inflates.
		setDialogBuilderExtra(dialogBuilder);
		registerContentObserver();
		registerLocalReceiver();
		
		mDialog = dialogBuilder.create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(dismissListener);
		mDialog.show();
	}
	
	/**
	 * Brightness is reverted on this path; content observers are unregistered by dismissListener
	 * however the dialog closes. Once dismissListener has nulled mDialog this method does nothing.
	 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			unregisterContentObserver();
			revertBrightness();
		} 
	}
	
	/**
	 * Unlike dismiss(), this does not revert brightness; the dismiss listener still runs
	 * afterwards and unregisters everything.
	 */
	public void cancel() {
		if(mDialog != null) {
			mDialog.cancel();
		}
	}
	
	@Override
	public int getID() {
		return ID;
	}
	
	@Override
	public boolean isShowing() {
		return mDialog != null ? mDialog.isShowing() : false;
	}
	
	private void registerLocalReceiver() {
		if (mContext != null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
			if (!bLocalReceiverRegistered) {
				bLocalReceiverRegistered = true;
				IntentFilter Localfilter = new IntentFilter();
				Localfilter.addAction("mvplayer.critical.low.batt");
				mLocalReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent != null) {
							String action = intent.getAction();
							if ("mvplayer.critical.low.batt".equals(action)) {
								// Dismissing from here also reverts brightness to the state saved
								// when the dialog opened.
								dismiss();
							}
						}
					}
				};
				mLocalBroadcastManager.registerReceiver(mLocalReceiver, Localfilter );
			}
		}
	}

	private void unregisterLocalReceiver() {
		if (bLocalReceiverRegistered) {
			mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
			bLocalReceiverRegistered = false;
		}
		mLocalReceiver = null;
	}
	
	private void registerContentObserver() {
		LogS.d(TAG, "registerContentObserver E");
		if(mObserverBrightnessMode == null) {
			// The no-argument Handler binds to the looper of the thread that calls show(), so
			// onChange callbacks run on that thread.
			mObserverBrightnessMode = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					// Keeps the dialog in step with mode changes made outside it. setChecked fires
					// the checkbox listener only when the state really changes, and that listener
					// toggles the bars; the explicit visibility calls that follow then set the
					// final layout.
					if (mBrightUtil.isAutoBrightness()) {
						mAutoCheckbox.setChecked(true);
						setBrightProgressBarEnable(false);
						if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) {
							mBrightProgressBar.setVisibility(View.GONE);
							mBrightProgressBarAuto.setVisibility(View.VISIBLE);
							if (!Feature.MODEL_UPGRADE) {
								mAutoBrightnessText.setText(R.string.brightness_text_check);
							}
						}
					} else {
						mAutoCheckbox.setChecked(false);
						setBrightProgressBarEnable(true);
						if (Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) {
							mBrightProgressBar.setVisibility(View.VISIBLE);
							mBrightProgressBarAuto.setVisibility(View.GONE);
							if (!Feature.MODEL_UPGRADE) {
								mAutoBrightnessText.setText(R.string.brightness_text_uncheck);
							}
						}
					}
				}
			};

			ContentResolver cr = mContext.getContentResolver();
			Uri tmp = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
			cr.registerContentObserver(tmp, false, mObserverBrightnessMode);
			LogS.d(TAG, "registerContentObserver - mObserverBrightnessMode is now registered");
		} else {
			LogS.d(TAG, "registerContentObserver - mObserverBrightnessMode already exists");
		}
		
		if(mObserverBrightness == null) {
			mObserverBrightness = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					// Only the fine bar follows outside brightness changes; the coarse bar keeps
					// its last value.
					mBrightProgressBar.setProgress(mBrightUtil.getSystemBrightnessLevel());
				}
			};

			ContentResolver cr = mContext.getContentResolver();
			Uri tmp = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
			cr.registerContentObserver(tmp, false, mObserverBrightness);
			LogS.d(TAG, "registerContentObserver - mObserverBrightness is now registered");
		} else {
			LogS.d(TAG, "registerContentObserver - mObserverBrightness already exists");
		}
	}
	
	private void unregisterContentObserver() {
		LogS.d(TAG, "unregisterContentObserver E");
		ContentResolver cr = mContext.getContentResolver();
		// Each observer is nulled after removal, so a second call, for example from dismiss() and
		// then from dismissListener, unregisters nothing twice.
		if(cr != null && mObserverBrightnessMode != null) {
			cr.unregisterContentObserver(mObserverBrightnessMode);
			mObserverBrightnessMode = null;
			LogS.d(TAG, "unregisterContentObserver - mObserverBrightnessMode is now unregistered");
		} 
		
		if(cr != null && mObserverBrightness != null) {
			cr.unregisterContentObserver(mObserverBrightness);
			mObserverBrightness = null;
			LogS.d(TAG, "unregisterContentObserver - mObserverBrightness is now unregistered");
		} 
	}		
	
	private void setDialogBuilderExtra(AlertDialog.Builder dialogBuilder) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = inflater.inflate(R.layout.videoplayer_brightness_dialog, null);

		// Despite its ID, this is the label beside the checkbox; mTouchListener makes touching it
		// act on the checkbox.
		mBrightnessText = (TextView) mRoot.findViewById(R.id.auto_brightness_text);
		mAutoValText = (TextView) mRoot.findViewById(R.id.auto_brightness_text_level);
		mBrightProgressBar = (SeekBar) mRoot.findViewById(R.id.videocontroller_progress);
		mBrightProgressBarAuto = (SeekBar) mRoot.findViewById(R.id.videocontroller_progress_auto);
		if (mBrightProgressBarAuto != null) {
			// Calls a setMode(int) method found by reflection on this SeekBar instance, passing 4.
			MethodReflector.invoke(mBrightProgressBarAuto, MethodReflector.getMethod(SeekBar.class, "setMode", int.class), 4);
		}
		mAutoCheckbox = (CheckBox) mRoot.findViewById(R.id.auto_brightness_checkbox);		
		if(!Feature.MODEL_UPGRADE) {
			mBrightnessLevelLayout = (RelativeLayout) mRoot.findViewById(R.id.brightness_level);
			mAutoBrightnessText = (TextView) mRoot.findViewById(R.id.brightness_text);
			if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) {
				mBrightnessLevelLayout.setVisibility(View.VISIBLE);
			} else {
				mBrightnessLevelLayout.setVisibility(View.GONE);
			}
		}

		if (mBrightUtil != null) {
			// With no auto-brightness support, the checkbox and its label are hidden but still
			// initialised below.
			if (mBrightUtil.isAutoBrightnessSupported() == false) {
				mAutoCheckbox.setVisibility(View.GONE);
				mBrightnessText.setVisibility(View.GONE);
			}
		}

		// for store original brightness status.
		if(mBrightUtil != null && mBrightProgressBar != null && mBrightProgressBarAuto != null && mAutoCheckbox != null) {

			// Called before any listener is attached, so it records the brightness state the user
			// had when the dialog opened.
			mBrightUtil.savePrevSystemBrightnessValuesInLocal(mContext);
	        if (mBrightUtil.isAutoBrightness()) {
	        	mAutoCheckbox.setChecked(true);
				setBrightProgressBarEnable(false);
	        	if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) {
					mBrightProgressBar.setVisibility(View.GONE);
					mBrightProgressBarAuto.setVisibility(View.VISIBLE);
					if (!Feature.MODEL_UPGRADE) {
						mAutoBrightnessText.setText(R.string.brightness_text_check);
					}
				}
	        } else {
	        	mAutoCheckbox.setChecked(false);
				setBrightProgressBarEnable(true);
	        	if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) {
					mBrightProgressBar.setVisibility(View.VISIBLE);
					mBrightProgressBarAuto.setVisibility(View.GONE);
					if (!Feature.MODEL_UPGRADE) {
						mAutoBrightnessText.setText(R.string.brightness_text_uncheck);
					}
				}
	        }
	        // Everything below runs only when all four views and the util exist; otherwise the
	        // dialog shows the inflated layout without listeners.
	        mBrightnessText.setText(R.string.auto_brightness_check);
	        setAutoBrightnessDetailLevelText();
			mBrightnessText.setOnTouchListener(mTouchListener);
			// Calling setChecked with the state the box already has does not fire this listener
			// again, so the calls inside it do not recurse.
			mAutoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					LogS.d(TAG, "setNormalDialog() - isChecked:" + isChecked);
					if (isChecked) {
						mAutoCheckbox.setChecked(true);
						setBrightProgressBarEnable(false);
						toggleBrightProgressBar();
					} else {
						mAutoCheckbox.setChecked(false);
						setBrightProgressBarEnable(true);
						// Leaving auto mode also resets the window's brightness on the shared app
						// window.
						VideoBrightnessUtil.resetWindowBrightness(mWindow);
						toggleBrightProgressBar();
					}
					if (mBrightUtil != null) {
						// Writes the new mode, then rescales both bars. For example, if the range
						// is 255 and the level is 130, the fine bar gets max 255 and progress 130,
						// and the coarse bar gets max 12 and progress 6 through integer division.
						mBrightUtil.setAutoBrightness(isChecked);
						mBrightProgressBar.setMax(mBrightUtil.getBrightnessRange());
						mBrightProgressBar.setProgress(mBrightUtil.getSystemBrightnessLevel());
						// the auto seek bar works in steps of 20 brightness units
						mBrightProgressBarAuto.setMax(mBrightUtil.getBrightnessRange() / 20);
						mBrightProgressBarAuto.setProgress(mBrightUtil.getSystemBrightnessLevel() / 20);
					}

					setAutoBrightnessDetailLevelText();
				}
			});

			if(mBrightProgressBar == null || mBrightUtil == null) { return; }
			// Progress is set before the listener is attached, so this initial value is not
			// written back to the system.
			mBrightProgressBar.setMax(mBrightUtil.getBrightnessRange());
			mBrightProgressBar.setProgress(mBrightUtil.getSystemBrightnessLevel());
			mBrightProgressBar.setOnSeekBarChangeListener(mbrightnessChangeListener);

			if(mBrightProgressBarAuto == null || mBrightUtil == null) { return; }
			mBrightProgressBarAuto.setMax(mBrightUtil.getBrightnessRange() / 20);
			mBrightProgressBarAuto.setProgress(mBrightUtil.getSystemBrightnessLevel() / 20);
			mBrightProgressBarAuto.setOnSeekBarChangeListener(mbrightnessAutoChangeListener);
		}

		dialogBuilder.setView(mRoot);
		// The empty handler still lets the dialog close on Done, keeping the brightness already
		// applied while sliding.
		dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restores the opening state before the dialog closes and dismissListener runs.
				revertBrightness();
			}
		});
	}
	
	private void revertBrightness() {
		if(mBrightUtil != null) {
			mBrightUtil.revertBrightness(mContext);
		 }
	}
	
	private void setAutoBrightnessDetailLevelText() {
		if(mBrightUtil != null && mAutoValText != null) {
			mAutoValText.setText(mBrightUtil.getAutoBrightDetailTextString());
		}
	}
	
	/**
	 * When the detail feature is present the fine bar stays enabled even in auto mode, because
	 * dragging it then adjusts the auto detail level (see mbrightnessChangeListener).
	 */
	private void setBrightProgressBarEnable(boolean enable) {
		boolean val = enable;
		if (Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) {
			val = true;
		}
		mBrightProgressBar.setEnabled(val);
	}

	/**
	 * Chooses by the fine bar's current visibility, not by the checkbox. Without the detail
	 * feature, the else branch always runs and the fine bar stays visible.
	 */
	private void toggleBrightProgressBar() {
		if (Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL && mBrightProgressBar.getVisibility() == View.VISIBLE) {
			mBrightProgressBar.setVisibility(View.GONE);
			mBrightProgressBarAuto.setVisibility(View.VISIBLE);
			if (!Feature.MODEL_UPGRADE) {
				mAutoBrightnessText.setText(R.string.brightness_text_check);
			}
		} else {
			mBrightProgressBar.setVisibility(View.VISIBLE);
			mBrightProgressBarAuto.setVisibility(View.GONE);
			if (!Feature.MODEL_UPGRADE) {
				mAutoBrightnessText.setText(R.string.brightness_text_uncheck);
			}
		}
	}

	private final transient DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(mServiceUtil != null) {
				mServiceUtil.resumeBy(TAG);
			}
			if(mDialog != null) {
				// Once mDialog is null, dismiss() and cancel() do nothing and isShowing() returns
				// false.
				mDialog = null;
			}
			unregisterContentObserver();
			unregisterLocalReceiver();
		}
	};

	private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the key; false lets the dialog handle it normally.
			boolean result = true;
			switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_MUTE: 
			case KeyEvent.KEYCODE_VOLUME_UP: {
				// Volume keys reach the normal handler except in multi-vision mode, where the
				// dialog swallows them.
				if (!SUtils.getInstance().isMultiVisionMode())
					result = false;
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_ENTER:
				// Navigation keys go through so the seek bars and checkbox can be used without
				// touch.
				result = false;
				break;
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BACK: {
				// Acting only on ACTION_UP gives one revert and dismissal per press; the matching
				// DOWN is consumed and ignored.
				if(event.getAction() == KeyEvent.ACTION_UP) {
					revertBrightness();
					dialog.dismiss();
				}
				break;
			}
			case KeyEvent.KEYCODE_POWER:{
				// A cancelled press (FLAG_CANCELED set) does not close the dialog.
				if(event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					revertBrightness();
					dialog.dismiss();
				}
				
				// Both DOWN and UP power events are forwarded, whether or not the dialog closed.
				if(mApp != null){				
					mApp.getMainVideoView().changeLockStatusForOnKeyEvent(event);
				}
				break;				
			}
			}
			return result;
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mbrightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seek) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seek) {

			// After a drag in auto mode, the written value is snapped to the current detail level
			// in system units, and the fine bar is moved to match.
			if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL &&
				mBrightUtil != null && mBrightUtil.isAutoBrightness()) {
				/*
				 * sync brightness value and progress with the auto brightness detail level
				 */
				int saveVal = mBrightUtil.getAutoBrightDetailLevelInSystemValue();

				mBrightUtil.setBrightness(saveVal);
				mBrightProgressBar.setProgress(saveVal);

				setAutoBrightnessDetailLevelText();
			}

			if(mBrightUtil != null) {
				mBrightUtil.resetWindowBrightness();
			}
		}

		@Override
		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
			// fromUser excludes the setProgress calls made by the observers and the checkbox
			// listener, so those do not write brightness back.
			if (fromUser) {
				LogS.d(TAG, "onProgressChanged - brightness : " + progress);
				if (mBrightUtil != null) {
					mBrightUtil.setBrightness(progress);
				}
				setAutoBrightnessDetailLevelText();
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mbrightnessAutoChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seek) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seek) {

			if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL &&
				mBrightUtil != null && mBrightUtil.isAutoBrightness()) {
				/*
				 * sync brightness value and progress with the auto brightness detail level
				 */
				int saveVal = mBrightUtil.getAutoBrightDetailLevelInSystemValue();

				mBrightUtil.setBrightness(saveVal);

				// Converts the snapped system value to the coarse bar's scale; for example, 130
				// becomes 6.
				mBrightProgressBarAuto.setProgress(saveVal/20);

				setAutoBrightnessDetailLevelText();
			}
		}

		@Override
		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
			if (fromUser) {
				LogS.d(TAG, "onProgressChanged - brightness : " + progress);
				if (mBrightUtil != null) {
					// Scales the coarse step back to system units; for example, step 6 writes 120,
					// so this bar can only set multiples of 20.
					mBrightUtil.setBrightness(progress*20);
				}
				setAutoBrightnessDetailLevelText();
			}
		}
	};

	/**
	 * Makes the label behave like part of the checkbox: the pressed state follows the finger, and
	 * a release inside the label toggles the box.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (mAutoCheckbox == null)
				return false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mAutoCheckbox.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				mBrightnessText.playSoundEffect(SoundEffectConstants.CLICK);
				mAutoCheckbox.setPressed(false);

				// A release outside the label's bounds still plays the click and clears the
				// pressed state, but does not change the box.
				if (0 > event.getX()
					|| view.getWidth() < event.getX()
					|| 0 > event.getY()
					|| view.getHeight() < event.getY()) {
					break;
				}

				if (mAutoCheckbox.isChecked()) {
					mAutoCheckbox.setChecked(false);
				} else {
					// On dual-screen folder devices, auto mode is turned on only while the folder
					// is open; with it closed, an unchecked box stays unchecked and no listener
					// fires.
					if(Feature.F_IS_FOLDER_TYPE && Feature.F_IS_DUAL_LCD) {
						if(!VUtils.isFolderClose(mContext)) {
							mAutoCheckbox.setChecked(true);
						} else {
							mAutoCheckbox.setChecked(false);
						}
					}
					else {
						mAutoCheckbox.setChecked(true);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (0 > event.getX() || view.getWidth() < event.getX() || 0 > event.getY()
						|| view.getHeight() < event.getY()) {
					mAutoCheckbox.setPressed(false);
				} else {
					mAutoCheckbox.setPressed(true);
				}
				break;
			default:
				break;
			}
			// Consuming every event, including DOWN, is what makes the label receive the MOVE and
			// UP events that follow.
			return true;
		}
	};
}
