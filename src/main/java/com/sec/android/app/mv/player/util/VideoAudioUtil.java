/*
 * Wraps the AudioManager and MediaRouter services of a context for the player. It covers
 * music-stream volume, audio focus, ringer mode, media-button registration, route selection and
 * queries on the current output device. The output-device checks read the vendor parameter
 * audioParam;outDevice as a decimal bitmask and test bits from SamsungAudioManager.getDeviceOut. A
 * few AudioManager methods are reached through MethodReflector, so on a device that lacks them
 * these methods return false or do nothing instead of failing.
 */
package com.sec.android.app.mv.player.util;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.SamsungAudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.mv.player.receiver.VideoBtReceiver;

public class VideoAudioUtil {

    private static final String TAG = "VideoAudioUtil";
    private AudioManager mAudioManager = null;
    private Context mContext = null;

    private MediaRouter mRouter;
    /**
     * Route-type mask used both to filter routes and to select one; the constructor sets it to
     * live audio.
     */
    private int mRouteTypes;

    private static final int PLAYBACK_TYPE_LOCAL = 0;
    private static final int PLAYBACK_TYPE_REMOTE = 1;

    /**
     * Creates AudioUtil.
     *
     * @param context
     *            context in which to create AudioUtil.
     */
    public VideoAudioUtil(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);

        setRouteTypes(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
    }

    public void volumeUp() {
        // Flag 0 changes the level without showing the system volume UI.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public void volumeDown() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    public void volumeSame() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
    }

    /**
     * Returns true only when the stream reads back the requested level right after the call.
     */
    public boolean setVolume(int vol) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        return vol == getCurrentVolume();
    }

    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public float getImplicitVideoVolume() {
        // The reply must be a number. A device without this vendor key replies with nothing, and
        // then the full volume is used; non-numeric text throws NumberFormatException.
        String keyValuePair = "situation=7;device=0";

        String volume = mAudioManager.getParameters(keyValuePair);

        return TextUtils.isEmpty(volume) ? 1.0f : Float.parseFloat(volume);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isWiredConnected() {
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Returns true only when the outDevice reply is non-empty, no wired headset is on, and the
     * getDeviceOut(8) bit is clear. An empty or null reply gives false. A non-numeric reply throws
     * NumberFormatException from Integer.valueOf.
     */
    public boolean isPauseWorkByMotion() {
        boolean act = false;
        boolean isWire = false;
        boolean isMotion = false;

        String result = mAudioManager.getParameters("audioParam;outDevice");
        if (result != null && !"".equals(result)) {
            String value = result;
            int iValue = Integer.valueOf(value);
            if ((iValue & SamsungAudioManager.getDeviceOut(8)) != 0) {
                isMotion = true;
            }

            isWire = mAudioManager.isWiredHeadsetOn() || isMotion;

            act = !isWire;
        }
        return act;
    }

    /**
     * Boolean.TRUE.equals turns a null from a missing method or a failed call into false.
     */
    public boolean isExtraSpeakerDockOn() {
        return Boolean.TRUE.equals(MethodReflector.invoke(mAudioManager,
                MethodReflector.getMethod("android.media.AudioManager", "isExtraSpeakerDockOn")));
    }

    public void registerBluetoothButtonReceiver() {
        // The component name is built from this package and VideoBtReceiver, so register and
        // unregister always name the same receiver.
        this.mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this.mContext
                .getPackageName(), VideoBtReceiver.class.getName()));
    }

    public void unregisterBluetoothButtonReceiver() {
        this.mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(this.mContext
                .getPackageName(), VideoBtReceiver.class.getName()));
    }

    public void setAudioPathBT() {
        this.selectRouteInt(PLAYBACK_TYPE_REMOTE);
    }

    public void setAudioPathDevice() {
        this.selectRouteInt(PLAYBACK_TYPE_LOCAL);
    }

    public int gainAudioFocus(AudioManager.OnAudioFocusChangeListener afChangeListener) {
        return this.mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener afChangeListener) {
        this.mAudioManager.abandonAudioFocus(afChangeListener);
    }

    public void setRingerMode(int ringerMode) {
        mAudioManager.setRingerMode(ringerMode);
    }

    public int getRingerMode() {
        return mAudioManager.getRingerMode();
    }

    public boolean isRecordActive() {
        return Boolean.TRUE.equals(MethodReflector.invoke(mAudioManager,
                MethodReflector.getMethod("android.media.AudioManager", "isRecordActive")));
    }

    /**
     * Does nothing when the method is absent, since invoke returns null for a null method.
     */
    public void dismissVolumePanel() {
        MethodReflector.invoke(mAudioManager,
                MethodReflector.getMethod("android.media.AudioManager", "dismissVolumePanel"));
    }

    /**
     * Tests the same getDeviceOut(8) bit as isPauseWorkByMotion; an empty reply gives false.
     */
    public boolean isAudioPathBT() {
        boolean enabled = false;

        String result = mAudioManager.getParameters("audioParam;outDevice");
        if (result != null && !"".equals(result)) {
            String value = result;
            int iValue = Integer.valueOf(value);
            int tmp = SamsungAudioManager.getDeviceOut(8);

            if ((iValue & tmp) != 0) {
                enabled = true;
            }
        }

        return enabled;
    }

    /**
     * True when either output check reports a matching device.
     */
    public boolean isAudioShockWarningEnabled() {
        boolean enabled = false;

        if (mAudioManager != null && (isAudioPathBT() || isAudioPathEarjack())) {
            enabled = true;
        }

        return enabled;
    }

    public boolean isAudioPathEarjack() {
        boolean enabled = false;

        if (mAudioManager != null) {
            String params = mAudioManager.getParameters("audioParam;outDevice");
            if (!TextUtils.isEmpty(params)) {
                int n = Integer.valueOf(params);
                // Either device bit counts, because the two masks are ORed before the test.
                int tmp = SamsungAudioManager.getDeviceOut(4)
                        | SamsungAudioManager.getDeviceOut(3);

                if ((n & tmp) != 0) {
                    enabled = true;
                }
            }
        }

        return enabled;
    }

    /**
     * Same pattern, using the getDeviceOut(7) bit.
     */
    public boolean isAudioPathBTModeSCO() {
        String result = mAudioManager.getParameters("audioParam;outDevice");
        boolean enabled = false;

        if (result != null && !"".equals(result)) {
            String value = result;
            int iValue = Integer.valueOf(value);
            if ((iValue & SamsungAudioManager.getDeviceOut(7)) != 0) {
                enabled = true;
            }
        }

        return enabled;
    }

    public void setRouteTypes(int types) {
        mRouteTypes = types;
    }

    /**
     * PLAYBACK_TYPE_LOCAL selects the default route. Any other value picks a non-default route
     * that supports mRouteTypes.
     */
    public void selectRouteInt(int type) {
        MediaRouter.RouteInfo bestRoute = null;

        if (this.mRouter == null) {
            Log.e(TAG, "selectRouteInt : mRouter is NULL!!!!");
            return;
        }

        if (type == PLAYBACK_TYPE_LOCAL) {
            bestRoute = this.mRouter.getDefaultRoute();

        } else {
            final int N = mRouter.getRouteCount();

            // The scan does not stop at a match, so the last matching route wins: with routes
            // [default, A, B] where A and B both support live audio, B is selected.
            for (int i = 0; i < N; i++) {
                MediaRouter.RouteInfo route = mRouter.getRouteAt(i);
                if ((route.getSupportedTypes() & mRouteTypes) != 0) {
                    if (route != this.mRouter.getDefaultRoute()) {
                        bestRoute = route;
                        Log.v(TAG, "selectRouteInt : Route Selected! : " + i);
                    }
                }
            }
        }

        // With no matching route, selectRoute is not called and the current route stays.
        if (bestRoute != null)
            this.mRouter.selectRoute(this.mRouteTypes, bestRoute);
        else
            Log.e(TAG, "selectRouteInt : routeInfo is NULL!");
    }

    public static boolean isAllSoundOff(Context context) {
        // A missing setting reads as 0, so only a stored value of exactly 1 means all sound is
        // off.
        return 1 == Settings.System.getInt(context.getContentResolver(), "all_sound_off", 0);
    }
}
