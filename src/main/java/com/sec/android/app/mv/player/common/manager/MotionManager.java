/*
 * Wraps the platform motion recognition service so that a caller-supplied OnMotionListener
 * receives motion events, and reads the chapter-preview peek setting from system settings. The
 * constructor looks up the service and builds a forwarding listener only when both the context and
 * the service are present. registerMotionListener and unregisterMotionListener then switch the
 * subscription on and off, and a flag turns repeated calls into no-ops. Both do nothing when the
 * service is absent.
 */
package com.sec.android.app.mv.player.common.manager;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.motion.MREvent;
import com.samsung.android.motion.MRListener;
import com.samsung.android.motion.MotionRecognitionManager;
import com.sec.android.app.mv.player.common.wrapper.LogS;

public class MotionManager {
    public static final String TAG = "MotionManager";
    public static final String SYSTEM_MOTION_PEEK_CHAPTER_PREVIEW = "motion_peek_chapter_preview";
    public static final String SYSTEM_PREF_MOTION_ENGINE = "motion_engine";
    public static final String SYSTEM_PREF_MOTION_OVERTURN = "motion_overturn";

    public static final int SIDE_MIRROR = 61;
    public static final int PAUSE_VIDEO = 10;
    /**
     * Records whether mMotionListener is currently registered, so that register and unregister
     * each take effect only once per change of state.
     */
    private boolean mIsMotionListenerRegistered = false;
    private final MotionRecognitionManager mMotionSensorManager;
    private MRListener mMotionListener;
    private Context mContext = null;

    public interface OnMotionListener {
        void onMotionListener(MREvent event);
    }

    public MotionManager(Context context, final OnMotionListener onMotionListener) {
        Log.v(TAG, "MotionManager E");
        mContext = context;
        if (mContext != null) {
            // This may yield null when the device offers no motion recognition service, and every
            // later use checks for that.
            mMotionSensorManager = (MotionRecognitionManager) context.getSystemService("motion_recognition");
        } else {
            mMotionSensorManager = null;
            Log.e(TAG, "MotionManager Context is NULL!!!");
            LogS.stackTrace();
        }
        if (mMotionSensorManager != null) {
            mMotionListener = new MRListener() {
                public void onMotionListener(MREvent motionEvent) {
                    // Forwards the event to the caller's listener first, then logs it.
                    onMotionListener.onMotionListener(motionEvent);
                    LogS.i(TAG, "motion : " + motionEvent);
                }
            };
        }
    }

    public void registerMotionListener() {
        if (mMotionSensorManager != null && !mIsMotionListenerRegistered) {
            LogS.i(TAG, "registerMotionListener");
            // Bit mask of the motion events to listen for
            int sensorsToRegister = 131104;
            // mMotionListener is non-null here because the constructor builds it whenever
            // mMotionSensorManager is non-null.
            mMotionSensorManager.registerListenerEvent(mMotionListener, sensorsToRegister);
            mIsMotionListenerRegistered = true;
        }
    }

    public void unregisterMotionListener() {
        if (mMotionSensorManager != null && mIsMotionListenerRegistered) {
            LogS.i(TAG, "unregisterMotionListener");
            mMotionSensorManager.unregisterListener(mMotionListener);
            mIsMotionListenerRegistered = false;
        }
    }

    public boolean isMotionPeekEnabled() {
        boolean value = false;
        if (mContext != null) {
            // Only a stored value of exactly 1 counts as enabled, and a missing setting defaults
            // to 0; a null context also gives false.
            value = (Settings.System.getInt(mContext.getContentResolver(),
                    SYSTEM_MOTION_PEEK_CHAPTER_PREVIEW, 0) == 1) ? true : false;
        }
        return value;
    }
}
