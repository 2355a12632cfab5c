/*
 * A process-wide singleton that gives the player one entry point for local playback and for
 * shared, multi-device viewing. Playback calls such as start, seek and crop go to the
 * VideoServiceUtil set through setUtils, and volume reads go to the VideoAudioUtil; most sharing
 * and device calls go to the MVUtil created in setShareVideoData, so that method has to run before
 * them. Events come back through three paths: numbered messages posted to the GUI handler, the
 * notifyMessage dispatch to the registered listener, and device-change notices to the registered
 * device list views.
 */
package com.sec.android.app.mv.player.common;

import android.content.Context;
import android.content.Intent;
import android.database.Observable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.multivision.MVUtil;
import com.sec.android.app.mv.player.util.VideoAudioUtil;
import com.sec.android.app.mv.player.util.VideoServiceUtil;
import com.sec.android.app.mv.player.view.ParentDeviceListView;

public class SUtils {
    private static final String TAG = "SUtils";

    /**
     * Created eagerly when the class loads, so getInstance never returns null; every caller shares
     * the fields below.
     */
    private static SUtils mUniqueInstance = new SUtils();

    private Handler mGUIHandler = null;
    private VideoServiceUtil mServiceUtil = null;
    private VideoAudioUtil mVideoAudioUtil = null;
    private MVUtil mMVUtil = null;
    /**
     * Built together with mMVUtil in setShareVideoData, so registerDeviceObserver,
     * unregisterDeviceObserver and notifyDeviceChange need that call first.
     */
    private MVDeviceObserver mDeviceObserver = null;
    private Context mContext = null;
    /**
     * Stays UNDEFINED until setShareVideoData runs, and while it does isServer and isClient both
     * return false.
     */
    private Const.Type mType = Const.Type.UNDEFINED;
    /**
     * Keeps setShareVideoData from rebuilding mMVUtil; stopSharePlay clears it so the next setup
     * call builds a new one.
     */
    private boolean mInitialized = false;
    private OnMessageListener mOnMessageListener = null;

    public static SUtils getInstance() {
        return mUniqueInstance;
    }

    public void setShareVideoData(Context context, String devicename, String serverIP) {
        LogS.d(TAG, "setShareVideoData E. mInitialized : " + mInitialized);

        // Stopping a running share also clears mInitialized, so the block below rebuilds mMVUtil
        // with the new arguments; if a prior setup is still marked initialized and share mode is
        // off, the new context, name and IP are ignored.
        if (SUtils.getInstance().isShareVideoMode()) {
            Log.i(TAG, "ShareVideoUtil is running. Stop it.");
            SUtils.getInstance().stopSharePlay();
        }

        if (!mInitialized) {
            mContext = context;

            // A null serverIP makes this device the server; any other value makes it a client of
            // that address.
            if (serverIP == null) {
                mType = Const.Type.SERVER;
                mMVUtil = new MVUtil(mContext, devicename);
            } else {
                mType = Const.Type.CLIENT;
                mMVUtil = new MVUtil(mContext, devicename, serverIP);
            }
            mDeviceObserver = new MVDeviceObserver();
            mInitialized = true;
        }
    }

    public void setUtils(VideoServiceUtil serviceUtil, VideoAudioUtil audioUtil) {
        mServiceUtil = serviceUtil;
        mVideoAudioUtil = audioUtil;
    }

    public void setGUIHandler(Handler handler) {
        mGUIHandler = handler;
    }

    /**
     * The server uses start and a client uses playS; with the role still UNDEFINED, isServer is
     * false and the client branch runs.
     */
    public void start() {
        if (mServiceUtil != null) {
            if (isServer()) {
                mServiceUtil.start();
            } else {
                mServiceUtil.playS();
            }
        }
    }

    public void pause() {
        if (mServiceUtil != null) {
            if (isServer()) {
                mServiceUtil.pause();
            } else {
                mServiceUtil.pauseS();
            }
        }
    }

    public void seekTo(int pos) {
        if (mServiceUtil != null) {
            mServiceUtil.seekTo(pos);
        }
    }

    /**
     * Returns -1 when no service util is set, and getVideoHeight does the same.
     */
    public int getVideoWidth() {
        return mServiceUtil != null ? mServiceUtil.getVideoWidth() : -1;
    }

    public int getVideoHeight() {
        return mServiceUtil != null ? mServiceUtil.getVideoHeight() : -1;
    }

    public boolean setVideoCrop(int left, int top, int right, int bottom) {
        if (mServiceUtil != null) {
            mServiceUtil.setVideoCrop(left, top, right, bottom);
            return true;
        }
        return false;
    }

    public String getCurPlayingPath() {
        return mServiceUtil != null ? mServiceUtil.getCurPlayingPath() : "";
    }

    public long getVideoDbId() {
        return mServiceUtil != null ? mServiceUtil.getVideoDbId() : -1;
    }

    public boolean isPlaying() {
        // True only when the player state equals PLAYER_PLAY; it is false when no service util is
        // set.
        return (mServiceUtil != null) && ((mServiceUtil.getPlayerState() == VideoServiceUtil.PLAYER_PLAY));
    }

    /**
     * Returns null when no service util is set, so callers must check before reading the array.
     */
    public long[] getServerTimestampInfo() {
        return mServiceUtil != null ? mServiceUtil.getServerTimestampInfo() : null;
    }

    public void setAudioChannel(int side) {
        if (mServiceUtil != null) {
            mServiceUtil.setAudioChannel(side);
        }
    }

    public void sendMasterClock(long currentTime, long delta, long videoTimeStamp,
            long currentSecMediaClock, long currentAudioTimestamp) {
        if (mServiceUtil != null) {
            mServiceUtil.sendMasterClock(currentTime, delta, videoTimeStamp, currentSecMediaClock,
                    currentAudioTimestamp);
        }
    }

    public int getCurrentPosition() {
        return mServiceUtil != null ? mServiceUtil.getCurrentPosition() : -1;
    }

    /**
     * From here on most methods use mMVUtil without a null check, so they need setShareVideoData
     * to have run.
     */
    public void setServerIP(String sip) {
        mMVUtil.setServerIP(sip);
    }

    public boolean hide() {
        return mMVUtil.hide();
    }

    public boolean show() {
        return mMVUtil.show();
    }

    public void shareVideoStart() {
        mMVUtil.start();
    }

    public void shareVideoStop() {
        mMVUtil.stop();
    }

    public void shareVideoPause() {
        mMVUtil.pause();
    }

    public void shareVideoSeekTo(int msec) {
        // With more than one device, local playback is paused through pause(), which picks the
        // server or client call, before the seek goes to mMVUtil.
        if (getDeviceSize() > 1) {
            this.pause();
        }
        mMVUtil.seekTo(msec);
    }

    public String getContentURL() {
        return mMVUtil.getContentURL();
    }

    public boolean isServer() {
        return mType == Const.Type.SERVER;
    }

    public boolean isClient() {
        return mType == Const.Type.CLIENT;
    }

    /**
     * Null-safe, so it returns false before setup or when no MVUtil exists.
     */
    public boolean isShareVideoMode() {
        return (mMVUtil != null) ? mMVUtil.isShareVideoMode() : false;
    }

    public boolean isSingleVisionMode() {
        return mMVUtil.isSingleVisionMode();
    }

    public boolean isMultiVisionMode() {
        return mMVUtil.isMultiVisionMode();
    }

    public boolean isSupportMultiVision() {
        return mMVUtil.isSupportMultiVision();
    }

    public boolean isRequestMultiVision() {
        return mMVUtil.isRequestMultiVision();
    }

    public boolean isNextAvailable() {
        return mMVUtil.isNextAvailable();
    }

    public boolean startSharePlay() {
        return mMVUtil.startSharePlay();
    }

    public boolean stopSharePlay() {
        // The flag is cleared even when no MVUtil exists, and that case reports true because there
        // is nothing to stop.
        mInitialized = false;
        return (mMVUtil != null) ? mMVUtil.stopSharePlay() : true;
    }

    public void sendPauseToServer() {
        mMVUtil.sendPauseToServer();
    }

    public void sendPlayToServer() {
        mMVUtil.sendPlayToServer();
    }

    public void setDataSource() {
        mMVUtil.setDataSource();
    }

    public void sendPlayerState(int state) {
        mMVUtil.sendPlayerState(state);
    }

    public int getMVMembersNumber() {
        return mMVUtil.getMVMembersNumber();
    }

    public int getMeasuredHeightRatio() {
        return mMVUtil.getMeasuredHeightRatio();
    }

    public void notifyDeviceChangedToActivity() {
        Log.i(TAG, "notifyDeviceChangedToActivity E");
        // Without a GUI handler the notice is dropped and nothing is queued.
        if (mGUIHandler != null) {
            mGUIHandler.sendEmptyMessage(100);
        }
    }

    public int getDeviceSize() {
        return mMVUtil.getDeviceSize();
    }

    public void exitMVGroup() {
        mMVUtil.exitMVGroup();
    }

    public void joinMVGroup() {
        mMVUtil.joinMVGroup();
    }

    public Object getDeviceInfo(int id) {
        return mMVUtil.getDeviceInfo(id);
    }

    /**
     * Returns the device for a list position: position 0 is this device,
     * the others keep their order after it.
     */
    public Object getDeviceInfoForListview(int id) {
        // Finds the index of this device by matching IDs; if none matches, currentDevice stays 0
        // and the mapping leaves every id unchanged.
        int currentDevice = 0;
        for (int i = 0; i < getDeviceSize(); i++) {
            if (mMVUtil.getDeviceInfo(i).getDeviceID() == getID()) {
                currentDevice = i;
                break;
            }
        }

        // Example: devices A, B, C, D with this device C at index 2 give list 0 to C, 1 to A, 2 to
        // B and 3 to D, so the entries ahead of this device shift down one.
        if (id == 0) {
            return mMVUtil.getDeviceInfo(currentDevice);
        } else if (id <= currentDevice) {
            return mMVUtil.getDeviceInfo(id - 1);
        }

        return mMVUtil.getDeviceInfo(id);
    }

    public int getID() {
        return mMVUtil.getId();
    }

    public void onTouchEvent(MotionEvent ev) {
        mMVUtil.onTouchEvent(ev);
    }

    public void setVolumeValue(int type, int value) {
        Log.d(TAG, "setVolumeValue type = " + type + ", value = " + value);
        mMVUtil.setVolumeValue(type, value);
    }

    public void setMasterVolumeValue(int masterVolume) {
        mMVUtil.setMasterVolumeValue(masterVolume);
    }

    public int getVolumeValue() {
        // With no audio util set, a fixed value of 7 is returned.
        return (mVideoAudioUtil != null) ? mVideoAudioUtil.getCurrentVolume()
                : 7;
    }

    public int getMasterVolumeValue() {
        return mMVUtil.getMasterVolumeValue();
    }

    public int getClientVolumeValue(int type) {
        return mMVUtil.getClientVolumeValue(type);
    }

    /**
     * @return the maximum volume, or -1 if no audio util is set
     */
    public int getMediaStreamMaxVolume() {
        int volume = -1;
        if (mVideoAudioUtil != null) {
            volume = mVideoAudioUtil.getMaxVolume();
        }
        return volume;
    }

    /**
     * Codes 100 through 109 each call one listener method; any other code is ignored, and with no
     * listener the message is logged and dropped.
     */
    public void notifyMessage(int msgID, int arg1, int arg2, String data) {
        LogS.d(TAG, "notifyMessage E. type : " + msgID);
        if (mOnMessageListener != null) {
            switch (msgID) {
                case 100 :
                    mOnMessageListener.onStartShareVideo();
                    break;

                case 101 :
                    mOnMessageListener.onStopShareVideo(arg1);
                    break;

                case 102 :
                    mOnMessageListener.onNeedMultiVisionView(arg1, arg2);
                    break;

                case 103 :
                    mOnMessageListener.onOpenPath(data);
                    break;

                case 104 :
                    mOnMessageListener.onCurrentContentStop();
                    break;

                case 105 :
                    mOnMessageListener.onMultiVisionDeviceDisconnected(arg1, arg2, data);
                    break;

                case 106 :
                    mOnMessageListener.onSetVolumeMute();
                    break;

                case 107 :
                    mOnMessageListener.onSetVolumeOn();
                    break;

                case 108 :
                    mOnMessageListener.onSendVolumeValue(arg1);
                    break;
                case 109 :
                    mOnMessageListener.onSetScreenRotation(arg1);
                    break;
            }
        } else {
            Log.w(TAG, "mOnMessageListener is null, can't send noti message");
        }
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mOnMessageListener = listener;
    }

    public void notifyDeviceChange() {
        Log.i(TAG, "notifyDeviceChange");
        mDeviceObserver.notifyChange();
    }

    public void registerDeviceObserver(ParentDeviceListView view) {
        // The underlying Observable throws on a null view or on a view already registered, and
        // this call does not catch that.
        mDeviceObserver.registerObserver(view);
    }

    public void unregisterDeviceObserver(ParentDeviceListView view) {
        // Observable throws IllegalArgumentException for a null view and IllegalStateException for
        // a view that was never registered; both are only logged here.
        try {
            Log.i(TAG, "unregisterDeviceObserver");
            mDeviceObserver.unregisterObserver(view);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * mObservers is the protected list that Observable keeps; notifyChange calls
     * notifyDeviceChanged on each registered view in registration order.
     */
    private class MVDeviceObserver extends Observable<ParentDeviceListView> {
        public void notifyChange() {
            Log.d(TAG, "MVDeviceObserver - notifyChange E");
            for (ParentDeviceListView observer : mObservers) {
                observer.notifyDeviceChanged();
            }
        }
    }

    public boolean isVolumeSVMode() {
        // True only for the server in multi-vision mode with more than one device in the group.
        return ((mMVUtil != null) && (isMultiVisionMode())
                && (mMVUtil.getDeviceSize() > 1) && (isServer()));
    }

    public boolean isVolumeMute() {
        // True only for a client in multi-vision mode; the mMVUtil check comes first so the mode
        // query never runs on a null util.
        return ((mMVUtil != null) && (isClient()) && (isMultiVisionMode()));
    }

    public boolean setClientVolumeValue(int volume_index, int data) {
        return mMVUtil.setClientVolumeValue(volume_index, data);
    }

    public void onVolumeChanged(int system, int data) {
        if (mGUIHandler != null) {
            // obtainMessage takes a Message from the pool with its target already set to this
            // handler, and the two values travel in arg1 and arg2.
            Message m = mGUIHandler.obtainMessage(101);
            m.arg1 = system;
            m.arg2 = data;
            mGUIHandler.sendMessage(m);
        }
    }

    public void onClientPause(int arg1) {
        if (mGUIHandler != null) {
            // Posts code 3 with the caller's value in arg1; onClientPlay below does the same with
            // code 4, and both are dropped when no handler is set.
            Message m = mGUIHandler.obtainMessage(3);
            m.arg1 = arg1;
            mGUIHandler.sendMessage(m);
        }
    }

    public void onClientPlay(int arg1) {
        if (mGUIHandler != null) {
            Message m = mGUIHandler.obtainMessage(4);
            m.arg1 = arg1;
            mGUIHandler.sendMessage(m);
        }
    }

    public void sendUpdatedVolumeToMaster(int currentVolume) {
        mMVUtil.updateVolume(currentVolume);
    }

    public void joinShareVideo() {
        LogS.d(TAG, "joinShareVideo E");
        // mContext is set only by setShareVideoData, so without that call no broadcast is sent.
        if (mContext == null) {
            Log.w(TAG, "joinShareVideo mContext is null!!!");
            return;
        }

        final String GAME_NAME = "ShareVideo";
        final String JOIN = "GROUPPLAY GAMER JOINED";
        Intent intent = new Intent(JOIN);
        // Setting an explicit package limits delivery of the broadcast to receivers in that one
        // package.
        intent.setPackage("com.samsung.groupcast");
        intent.putExtra("GAME NAME", GAME_NAME);
        mContext.sendBroadcast(intent);
    }

    public void exitShareVideo() {
        LogS.d(TAG, "exitShareVideo E");
        if (mContext == null) {
            Log.w(TAG, "exitShareVideo mContext is null!!!");
            return;
        }

        final String GAME_NAME = "ShareVideo";
        final String EXIT = "GROUPPLAY GAMER LEFT";
        // Same shape as the join broadcast, but with the leave action string and the same game
        // name extra.
        Intent intent = new Intent(EXIT);
        intent.setPackage("com.samsung.groupcast");
        intent.putExtra("GAME NAME", GAME_NAME);
        mContext.sendBroadcast(intent);
    }

    /**
     * Receives the events that notifyMessage dispatches; each method matches one message code from
     * 100 to 109, and the int and String parameters carry the message's arg1, arg2 and data
     * values.
     */
    public interface OnMessageListener {
        void onCurrentContentStop();

        void onMultiVisionDeviceDisconnected(int p0, int p1, String p2);

        void onNeedMultiVisionView(int p0, int p1);

        void onOpenPath(String p0);

        void onSendVolumeValue(int p0);

        void onSetScreenRotation(int p0);

        void onSetVolumeMute();

        void onSetVolumeOn();

        void onStartShareVideo();

        void onStopShareVideo(int p0);
    }
}
