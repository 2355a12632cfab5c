/*
 * Shows a centered, untitled dialog holding a HelpDeviceVolumeListView during the help player
 * tutorial. Creating the dialog schedules a dismiss message after three seconds; when it fires, or
 * when Back is pressed, the host HelpPlayerActivity is told to exit with END_FROM_VOLUME_CONTROL
 * and the dialog closes. Callers share a single instance through getInstance, which is cleared
 * when that instance is destroyed.
 */
package com.sec.android.app.mv.player.help;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.secutil.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.feature.Feature;

public class HelpVolumeDialogFragment extends DialogFragment {
    private static final String TAG = HelpVolumeDialogFragment.class
            .getSimpleName();

    /**
     * Passed to exitApp so the host can tell that the volume dialog ended the tutorial.
     */
    public static final int END_FROM_VOLUME_CONTROL = 0;

    private static final int DISMISS_DIALOG = 0;

    /**
     * Milliseconds before the dialog closes on its own: three seconds after creation.
     */
    private static final int DISMISS_DELAYED_TIME = 3000;

    /**
     * getInstance returns this one shared fragment until it is destroyed.
     */
    private static HelpVolumeDialogFragment frag;

    private HelpDeviceVolumeListView listView;

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment, so
     * messages run on that thread.
     */
    private final Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mDismissHandler");
            switch (msg.what) {
            case DISMISS_DIALOG:
                // Does nothing once the dialog is gone. The host must be a HelpPlayerActivity for
                // the cast. An IllegalStateException, which dismiss throws after the host has
                // saved its state, is caught and printed.
                if (getDialog() != null) {
                    try {
                        ((HelpPlayerActivity) getActivity())
                                .exitApp(END_FROM_VOLUME_CONTROL);
                        dismiss();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    public static synchronized HelpVolumeDialogFragment getInstance() {
        if (frag == null) {
            frag = new HelpVolumeDialogFragment();
        }
        return frag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (HelpVolumeDialogFragment.class) {
            // The static field is cleared only if it still points to this instance, so a newer
            // shared instance is not dropped.
            if (frag == this) {
                frag = null;
            }
        }
        listView = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only forward the dismissal while attached to an activity
        if (getActivity() != null) {
            super.onDismiss(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        listView = new HelpDeviceVolumeListView(context);

        View layout = LayoutInflater.from(context).inflate(
                R.layout.device_volume, null);
        final LinearLayout linearLayout = (LinearLayout) layout
                .findViewById(R.id.device_volume_list);
        linearLayout.addView(listView);

        Dialog dialog = new Dialog(getActivity());

        // Touches outside do not close the dialog, so it ends only through the timer or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(linearLayout);
        if (!Feature.MODEL_UPGRADE) {
            dialog.getWindow().setBackgroundDrawable(
                    getResources().getDrawable(
                            R.drawable.tw_dialog_full_holo_dark));
        }
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_NoActionBar);

        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        // Width comes from a dimension resource, and height wraps the list content.
        WMLP.width = listView.getResources().getDimensionPixelSize(
                R.dimen.device_volume_list_dialog_position_width);
        WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(WMLP);

        // Pending messages are removed first, so re-creating the dialog restarts the countdown
        // instead of adding a second one; recreated two seconds in, it closes three seconds after
        // re-creation.
        mDismissHandler.removeMessages(DISMISS_DIALOG);
        mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG,
                DISMISS_DELAYED_TIME);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent keyevent) {
                boolean keyHandled = false;
                int action = keyevent.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    // Back on key down cancels the timer and ends the tutorial at once through the
                    // same handler path; other keys and key-up events are not consumed.
                    case KeyEvent.KEYCODE_BACK: {
                        mDismissHandler.removeMessages(DISMISS_DIALOG);
                        mDismissHandler.sendEmptyMessage(DISMISS_DIALOG);
                        keyHandled = true;
                    }
                        break;
                    default:
                        break;
                    }
                }
                return keyHandled;
            }
        });
        return dialog;
    }
}
