/*
 * Base dialog for help overlays. It sits over an owner activity and decides which touch and hover
 * events reach that activity. The window is fullscreen, not focusable and not touch-modal. Each
 * event is routed by the TouchMode: TRANSPARENT forwards everything, OPAQUE forwards only events
 * with the punch flag and otherwise shows a wrong-input toast, and OPAQUE_NO_MOVE does the same
 * while holding back moves. The punch flag lasts across the events of one gesture and is cleared
 * when it ends. An owner activity must be set, because forwarding calls it.
 */
package com.sec.android.app.mv.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;

public class TwHelpDialog extends Dialog {

    private TouchMode mTouchTransparencyMode = TouchMode.TRANSPARENT;

    private Toast mWrongInputToast = null;
    private boolean mShowWrongInputToast = true;
    /**
     * Set when an event carries edge flag bit 0x80 and kept until the gesture ends, so the moves
     * of a touch that began with that bit are also treated as punch events.
     */
    private boolean fPunchEvent = false;
    /**
     * While true, onGenericMotionEvent neither forwards hover events nor shows the toast.
     */
    private boolean mIgnoreHoverEvt = true;

    public TwHelpDialog(Context context) {
        super(context, R.style.TwHelpDialogTheme);
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // NOT_FOCUSABLE keeps key input away from the dialog.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clearing the forcing flag lets the fullscreen flag set just above take effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        mTouchTransparencyMode = TouchMode.TRANSPARENT;
        // A single toast is created once and reused, so repeated wrong input re-shows the same
        // toast.
        mWrongInputToast = Toast.makeText(context, R.string.help_toast_wrong_input, Toast.LENGTH_SHORT);
        mShowWrongInputToast = true;
        fPunchEvent = false;
    }

    protected TwHelpDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Creates a help dialog with the help dialog theme; the {@code theme} argument is ignored.
     *
     * @param context the context in which the dialog should run
     * @param theme ignored
     */
    public TwHelpDialog(Context context, int theme) {
        this(context);
    }

    public void setTouchTransparencyMode(TouchMode m) {
        mTouchTransparencyMode = m;
    }

    public TouchMode getTouchTransparencyMode() {
        return mTouchTransparencyMode;
    }

    public void setShowWrongInputToast(boolean b) {
        mShowWrongInputToast = b;
    }

    public boolean getShowWrongInputToast() {
        return mShowWrongInputToast;
    }

    public void setIgnoreHoverEvt(boolean bIgnoreHoverEvt) {
        mIgnoreHoverEvt = bIgnoreHoverEvt;
    }

    public enum TouchMode {
        OPAQUE, TRANSPARENT, OPAQUE_NO_MOVE
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();

        if ((e.getEdgeFlags() & 0x80) == 128) {
            fPunchEvent = true;
        }

        switch (mTouchTransparencyMode) {
        case OPAQUE:
            if (fPunchEvent) {
                getOwnerActivity().dispatchTouchEvent(e);
            } else {
                if(mShowWrongInputToast && mWrongInputToast != null) {
                    mWrongInputToast.show();
                }
            }
            break;

        case OPAQUE_NO_MOVE:
            // Moves are neither forwarded nor toasted in this mode, even during a punch gesture.
            if (fPunchEvent && action != MotionEvent.ACTION_MOVE) {
                getOwnerActivity().dispatchTouchEvent(e);
            } else {
                if(mShowWrongInputToast && mWrongInputToast != null && action != MotionEvent.ACTION_MOVE) {
                    mWrongInputToast.show();
                }
            }
            break;

        case TRANSPARENT:
        default:
            getOwnerActivity().dispatchTouchEvent(e);
            break;
        }

        // If the up or cancel event occurs after the fPunchEvent or force touch cancel
        // because of moving out of punch view, it should be initialized.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL || (action != MotionEvent.ACTION_DOWN
                && action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_MOVE)) {
            // In effect the flag is cleared on every action except DOWN, POINTER_DOWN and MOVE.
            fPunchEvent = false;
        }

        return false;
    }

    /**
     * Does nothing while hover is ignored, and always returns false. It compares the raw getAction
     * value with the hover constants.
     */
    public boolean onGenericMotionEvent(MotionEvent e) {
        int action = e.getAction();

        if (mIgnoreHoverEvt == false) {

            if ((e.getEdgeFlags() & 0x80) == 128) {
                fPunchEvent = true;
            }

            switch (mTouchTransparencyMode) {
            case OPAQUE:
                if (fPunchEvent) {
                    getOwnerActivity().dispatchGenericMotionEvent(e);
                } else {
                    if(mShowWrongInputToast && mWrongInputToast != null) {
                        mWrongInputToast.show();
                    }
                }
                break;

            case OPAQUE_NO_MOVE:
                // Only an enter or a move with the punch flag is forwarded. A toast is shown for
                // other actions, but never for a move or an exit.
                if (fPunchEvent && (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE)) {
                    getOwnerActivity().dispatchGenericMotionEvent(e);
                } else {
                    if(mShowWrongInputToast && mWrongInputToast != null
                            && action != MotionEvent.ACTION_HOVER_MOVE
                            && action != MotionEvent.ACTION_HOVER_EXIT){
                        mWrongInputToast.show();
                    }
                }
                break;

            case TRANSPARENT:
            default:
                getOwnerActivity().dispatchGenericMotionEvent(e);
                break;
            }

            // This clears the flag on every action except HOVER_ENTER, so the flag set by an enter
            // covers only the next hover event. Later moves need the bit themselves.
            if (action == MotionEvent.ACTION_HOVER_EXIT ||
                    action != MotionEvent.ACTION_HOVER_ENTER) {
                fPunchEvent = false;
            }

        }
        return false;
    }
}
