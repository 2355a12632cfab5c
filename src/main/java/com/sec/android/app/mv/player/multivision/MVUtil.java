/*
 * Runs a shared-playback session between one server device and up to four connected client
 * devices, with SUtils.isServer() choosing the role at construction. On the server, public calls
 * mostly post messages to a private HandlerThread. Its handler fans each request out to every
 * MVPlayerServer in mMVPlayerServerList and keeps in step the 1-based row positions, the member
 * count, the left/right volumes and the device-info list broadcast to clients. A separate accept
 * thread turns incoming sockets on PORT into MVPlayerServer objects, whose listener callbacks post
 * back into the same handler. On a client, most calls are forwarded to MVPlayerClient instead.
 */
package com.sec.android.app.mv.player.multivision;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.DVFSHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.GeneralUtil;
import android.util.Log;
import android.view.MotionEvent;

import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.util.VideoServiceUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class MVUtil {
    /**
     * Sentinel meaning every client, passed as the id or list index to the join, exit and
     * change-to-single-vision paths; the same value -1 also marks "no position" for
     * mMVServerPosition and client positions.
     */
    public static final int ALL = -1;

    /**
     * Message codes understood by MVUtilHandler; callers on any thread post them, and the matching
     * handle* method runs later on mMVUtilHandlerThread.
     */
    private static final int MSG_SET_DATA_SOURCE = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_START = 3;
    private static final int MSG_STOP = 4;
    private static final int MSG_SEEKTO = 5;
    private static final int MSG_SET_PLAY_POSITION = 6;
    private static final int MSG_GET_PLAY_POSITION = 7;
    private static final int MSG_GET_PLAYER_STATE = 8;
    private static final int MSG_SET_VOLUME_VALUE = 9;
    private static final int MSG_REQUEST_MV_JOIN_FROM_TOUCH_MOTION = 20;
    private static final int MSG_JOIN_MV_GROUP = 21;
    private static final int MSG_EXIT_MV_GROUP = 22;
    private static final int MSG_ADD_CLIENT = 23;
    private static final int MSG_DELETE_CLIENT = 24;
    private static final int MSG_START_SHARE_PLAY = 25;
    private static final int MSG_STOP_SHARE_PLAY = 26;
    private static final int MSG_CHANGE_TO_SINGLE_VISION = 27;
    private static final int MSG_CHANGE_TO_MULTI_VISION = 28;
    private static final int MSG_SEND_MASTER_CLOCK = 29;
    private static final int MSG_HIDE = 30;
    private static final int MSG_SHOW = 31;
    private static final int MSG_KEEP_ALIVE = 32;
    private static final int MSG_RESP_EXPIRED = 33;
    private static final int MSG_PREPARED = 40;
    private static final int MSG_READY = 41;

    /**
     * URL built by createContentURL, with the placeholder host replaced by mServerIP; it is sent
     * to each newly added client and pushed to every player by handleSetDataSource, and is null
     * when registration failed.
     */
    private String mCurrentURL = null;
    private String mServerIP = null;
    private String mMyDeviceName = null;
    /**
     * Exists only on the server; it is started in init and quit from inside its own handler by
     * handleStopSharePlay, after which nothing more is processed.
     */
    private HandlerThread mMVUtilHandlerThread;
    private MVUtilHandler mMVUtilHandler;
    /**
     * Uri last registered with mServer; handleSetDataSource unregisters it before registering the
     * next one, so only the current content stays registered.
     */
    private Uri mCurrentUri = null;
    private Context mContext = null;
    private MVPlayerClient mMVPlayerClient = null;
    private MVShakeMotion mShakeMotion = null;
    private MVTouchMotion mTouchMotion = null;
    private MVMeasureSize mMeasureSize = null;
    private MVHTTPServer mServer = null;
    /**
     * On the server, entry 0 is this device (added by handleStartSharePlay) and entry i+1
     * describes mMVPlayerServerList entry i, because both lists are appended together in
     * handleAddClient; the position refresh loops rely on that pairing. On a client,
     * updateDeviceInfo replaces it with the server's list.
     */
    private List<MVDeviceInfo> mDeviceInfoList = new ArrayList<MVDeviceInfo>();
    /**
     * One entry per connected client, in connection order, capped at MAXIMUM_DEVICE_CONNECT_NUM by
     * handleAddClient; hidden entries stay in the list but are skipped by most counting and
     * readiness checks.
     */
    private List<MVPlayerServer> mMVPlayerServerList = new ArrayList<MVPlayerServer>();
    private boolean mShareVideoMode = false;
    /**
     * Only the server writes this flag (see setSingleVisionMode); a client reads the mode from
     * MVPlayerClient.
     */
    private boolean mSingleVisionMode = true;
    /**
     * Stays false until handleReady has seen every visible client ready once; while false, the
     * master clock carries -1 timestamps. handleStop, handlePrepared and resetShareVideoMode clear
     * it again.
     */
    private boolean mInitialStart = false;
    private boolean mChangedRotation = false;
    private boolean mMVSupport = false;
    /**
     * Goes true when a client that supports multi-vision connects or is shown, and back to false
     * when no visible client supports it; see the two determine*RequestMultiVision methods.
     */
    private boolean mIsRequestMultiVision = false;
    /**
     * elapsedRealtime captured when share play starts; every clock value sent to clients is an
     * offset from it.
     */
    private long mSystemTimeBase = 0;
    /**
     * Starts at 1 because id 0 stands for this server device in getId and in the touch-join logic.
     * Only the accept thread increments it.
     */
    private int mClientIdMaker = 1;
    /**
     * 1-based slot of this device in the row of joined screens, or -1 outside multi-vision (set by
     * setServerSingleVision).
     */
    private int mMVServerPosition = -1;
    /**
     * Number of clock samples tryClientTimeSync sends; at 20 ms apart, 20 samples block the
     * calling thread for about 400 ms.
     */
    private int TIME_SYNC_COUNT = 20;
    /**
     * mLeft, mTop, mRight and mBottom hold the server's crop rectangle. setMeasuredServerCropSize
     * fills them, and they are applied through SUtils.setVideoCrop in handleChangeToMultiVision
     * and setServerSingleVision.
     */
    private int mLeft = 0;

    private static final String TAG = "MVUtil";
    private int mRight = 0;
    private int mTop = 0;
    private int mBottom = 0;
    /**
     * Per-side volumes: type 301 maps to mLeftVolume, 302 to mRightVolume, and 300 sets both plus
     * mMasterVolume (see setVolumeValue and setClientVolumeValue).
     */
    private int mLeftVolume = 0;
    private int mRightVolume = 0;
    private int mMasterVolume = 0;
    /**
     * Recomputed only by updateNumOfMVMembers and reset by resetShareVideoMode; it counts this
     * device plus every visible group member.
     */
    private int mNumOfMVMembers = 1; /* including me. */
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mXdpi = 0;
    private int mYdpi = 0;
    private int mMeasuredHeightRatio = 0;
    private float mAdjustLeftCropRatio = 0;
    private float mAdjustRightCropRatio = 0;
    private static DVFSHelper mCpuCoreBooster = null;

    /**
     * accept() gives up after SOCKET_TIMEOUT ms, so the accept loop wakes at least every 5 seconds
     * to re-check mShareVideoMode.
     */
    static public int PORT = 7070;
    static public int SOCKET_TIMEOUT = 5000;
    /**
     * Each keep-alive round checks for expired responses EXPIRED_TIME (2000 ms) after sending, and
     * schedules the next round KEEP_ALIVE_TIME (7000 ms) after sending.
     */
    private static final int KEEP_ALIVE_TIME = 7000;
    private static final int EXPIRED_TIME = 2000;
    private static final int MAXIMUM_DEVICE_CONNECT_NUM = 4;
    /**
     * Static, so the accept thread and its socket are shared by every MVUtil instance;
     * waitClientConnectionWithSetup closes any earlier socket before binding PORT again.
     */
    private static Thread mConnectionThread = null;
    private static ServerSocket mServerSocket = null;

    /**
     * Picks the device name in this order: the argument, then the "device_name" system setting,
     * then Build.MODEL. It then runs init with mServerIP still null, so on a client this
     * constructor connects without a server address.
     */
    public MVUtil(Context context, String devicename) {
        mContext = context;

        if (devicename == null) {
            mMyDeviceName = Settings.System.getString(mContext
                    .getContentResolver(), "device_name");
            if (mMyDeviceName == null) {
                LogS.i(TAG, "device_name is null in Setting, use Build.MODEL name");
                mMyDeviceName = Build.MODEL;
            }
        } else {
            mMyDeviceName = devicename;
        }
        init();
    }

    /**
     * Stores the server address before init, because init's client path passes mServerIP to
     * MVPlayerClient.startConnection.
     */
    public MVUtil(Context context, String devicename, String serverIP) {
        mServerIP = serverIP;
        mContext = context;

        if (devicename == null) {
            mMyDeviceName = Settings.System.getString(mContext
                    .getContentResolver(), "device_name");
            if (mMyDeviceName == null) {
                LogS.i(TAG, "device_name is null in Setting, use Build.MODEL name");
                mMyDeviceName = Build.MODEL;
            }
        } else {
            mMyDeviceName = devicename;
        }
        Log.i(TAG, "MVUtil for client. mMyDeviceName : " + mMyDeviceName);
        init();
    }

    /**
     * Rebuilds the content URL with the new address; createContentURL uses mServer, which only the
     * server path of init creates.
     */
    public void setServerIP(String serverip) {
        mServerIP = serverip;
        mCurrentURL = createContentURL();
        if (mCurrentURL == null) {
            Log.e(TAG, "setServerIP failed : contentURL is null");
        }
    }

    /**
     * Stores the display size in portrait terms: in landscape, width and height are swapped, so a
     * 1920x1080 landscape reading becomes width 1080 and height 1920. The dpi values are rounded
     * to the nearest integer, for example 403.4 becomes 403.
     */
    private void getDisplayInfo() {
        if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            mDisplayWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            mDisplayHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            Log.i(TAG, "getDisplayInfo portrait. width : " + mDisplayWidth + ", height : "
                    + mDisplayHeight);
        } else {
            mDisplayWidth = mContext.getResources().getDisplayMetrics().heightPixels;
            mDisplayHeight = mContext.getResources().getDisplayMetrics().widthPixels;
            Log.i(TAG, "getDisplayInfo landscape. width : " + mDisplayWidth + ", height : "
                    + mDisplayHeight);
        }

        mXdpi = Math.round(mContext.getResources().getDisplayMetrics().xdpi);
        mYdpi = Math.round(mContext.getResources().getDisplayMetrics().ydpi);
        Log.i(TAG, "getDisplayInfo xdpi : " + mXdpi + ", ydpi : " + mYdpi);
    }

    /**
     * Builds role-specific parts. The server gets the HTTP content server and the handler thread,
     * and the client gets an MVPlayerClient that connects at once and turns share mode on.
     * mMVUtilHandler is created only on the server path, so the message-posting methods below are
     * meant for the server role.
     */
    private void init() {
        //    Disable multivision for tablet models.
        mMVSupport = !GeneralUtil.isTablet();

        Log.i(TAG, "init. mMVSupport : " + mMVSupport);
        if (mMVSupport == true) {
            getDisplayInfo();

            mShakeMotion = new MVShakeMotion(mContext, this);
            mTouchMotion = new MVTouchMotion(this, mDisplayWidth, mDisplayHeight);
        }

        // mMeasureSize exists only on a server that supports multi-vision; later code calls
        // measureMultiVisionSize on it while in multi-vision.
        if (SUtils.getInstance().isServer() == true) {
            if (mMVSupport) {
                mMeasureSize = new MVMeasureSize(this);
            }
            mServer = new MVHTTPServer(mContext);
            mServer.startServer();

            mMVUtilHandlerThread = new HandlerThread("MVUtilHandlerThread");
            mMVUtilHandlerThread.start();
            mMVUtilHandler = new MVUtilHandler(mMVUtilHandlerThread.getLooper());
        } else {
            mMVPlayerClient = new MVPlayerClient(mContext, this);
            mMVPlayerClient.startConnection(mServerIP);
            mMVPlayerClient.setClientMultiVisionSupport(mMVSupport);
            startMVShakeMotion();
            setShareVideoMode(true);
        }

        enableCpuCore();
    }

    public void enableCpuCore() { }

    public void disableCpuCore() { }

    public void setShareVideoMode(boolean isShareVideo) {
        mShareVideoMode = isShareVideo;
    }

    /**
     * When multi-vision is unsupported, mTouchMotion is null and the event is reported as consumed
     * (true).
     */
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchMotion != null ? mTouchMotion.onTouchEvent(event) : true;
    }

    /**
     * The server answers from its own device check; a client asks MVPlayerClient, which holds what
     * the server reported.
     */
    public boolean isSupportMultiVision() {
        return SUtils.getInstance().isServer() == true ? mMVSupport : mMVPlayerClient
                .isSupportMultiVision();
    }

    /**
     * The server reports whether any visible client supports multi-vision (mIsRequestMultiVision);
     * a client returns the same value as isSupportMultiVision.
     */
    public boolean isRequestMultiVision() {
        return SUtils.getInstance().isServer() == true ? mIsRequestMultiVision : mMVPlayerClient
                .isSupportMultiVision();
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    public int getXdpi() {
        return mXdpi;
    }

    public int getYdpi() {
        return mYdpi;
    }

    /**
     * The server is always id 0; client ids come from mClientIdMaker and start at 1.
     */
    public int getId() {
        return SUtils.getInstance().isServer() == true ? 0 : mMVPlayerClient.getId();
    }

    public void setMeasuredHeightRatio(int measuredHeightRatio) {
        mMeasuredHeightRatio = measuredHeightRatio;
        Log.i(TAG, "[Server] setMeasuredHeightRatio : " + mMeasuredHeightRatio);
    }

    /**
     * On a client the ratio comes from MVPlayerClient; on the server it is whatever
     * setMeasuredHeightRatio last stored, 0 by default.
     */
    public int getMeasuredHeightRatio() {
        return SUtils.getInstance().isServer() == true ? mMeasuredHeightRatio : mMVPlayerClient
                .getMeasuredHeightRatio();
    }

    public void setAdjustLeftCropRatio(float adjustLeftCropRatio) {
        mAdjustLeftCropRatio = adjustLeftCropRatio;
    }

    public float getAdjustLeftCropRatio() {
        return mAdjustLeftCropRatio;
    }

    public void setAdjustRightCropRatio(float adjustRightCropRatio) {
        mAdjustRightCropRatio = adjustRightCropRatio;
    }

    public float getAdjustRightCropRatio() {
        return mAdjustRightCropRatio;
    }

    public int getScreenOrientation() {
        return mContext.getResources().getConfiguration().orientation;
    }

    public int getVideoWidth() {
        return SUtils.getInstance().getVideoWidth();
    }

    public int getVideoHeight() {
        return SUtils.getInstance().getVideoHeight();
    }

    /**
     * Only stores the rectangle; nothing is applied until a later SUtils.setVideoCrop call uses
     * these fields.
     */
    public void setMeasuredServerCropSize(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public boolean getChangedRotation() {
        return mChangedRotation;
    }

    public int getMVServerPosition() {
        return mMVServerPosition;
    }

    public void setChangedRotation(boolean changedRotation) {
        mChangedRotation = changedRotation;
    }

    public String getDeviceName() {
        return mMyDeviceName;
    }

    public Context getContext() {
        return mContext;
    }

    public void startMVShakeMotion() {
        if (mShakeMotion != null) {
            mShakeMotion.start();
        }
    }

    public void stopMVShakeMotion() {
        if (mShakeMotion != null) {
            mShakeMotion.stop();
        }
    }

    /**
     * The server never asks for a URL (null); a client returns the URL the server sent it.
     */
    public String getContentURL() {
        return SUtils.getInstance().isServer() == true ? null : mMVPlayerClient.contentURL();
    }

    /**
     * Shake detection runs only while in multi-vision and stops in single vision. The mode flag
     * itself is stored only on the server.
     */
    public void setSingleVisionMode(boolean singleVisionMode) {
        if (singleVisionMode == true) {
            stopMVShakeMotion();
        } else {
            startMVShakeMotion();
        }
        if (SUtils.getInstance().isServer() == true) {
            mSingleVisionMode = singleVisionMode;
        }
    }

    /**
     * True when any client, hidden or not, is seeking; always false on a client, whose list is
     * empty.
     */
    private boolean isSeeking() {
        if (SUtils.getInstance().isServer() == true) {
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                if (mMVPlayerServerList.get(i).isSeeking() == true) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isShareVideoMode() {
        return mShareVideoMode;
    }

    public boolean isSingleVisionMode() {
        return SUtils.getInstance().isServer() == true ? mSingleVisionMode : mMVPlayerClient
                .isSingleVisionMode();
    }

    public boolean isMultiVisionMode() {
        return !isSingleVisionMode();
    }

    /**
     * True only when every visible client's buffer is READY; hidden clients are ignored, and an
     * empty list gives true.
     */
    public boolean isNextAvailable() {
        for (int i = 0; i< mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).checkHide() == false &&
                    mMVPlayerServerList.get(i).getBufferStatus() != MVPlayer.READY) {
                LogS.i(TAG, "isNextAvailable false, i = " + i);
                return false;
            }
        }

        LogS.i(TAG, "isNextAvailable true");
        return true;
    }

    /**
     * Clients read their base from MVPlayerClient; the server's base is set in
     * handleStartSharePlay.
     */
    public long getSystemTimeBase() {
        return SUtils.getInstance().isServer() == true ? mSystemTimeBase : mMVPlayerClient.getSystemTimeBase();
    }

    /**
     * The server's delta is 0 by definition; a client takes its delta from MVPlayerClient.
     */
    public long getSystemClockDelta() {
        return SUtils.getInstance().isServer() == true ? 0 : mMVPlayerClient.getSystemClockDelta();
    }

    /**
     * Only a client sends touch requests; on the server they arrive through onSendClientMVRequest.
     */
    public void sendTouchInfo(int direction, long touchTime) {
        if (SUtils.getInstance().isClient() == true) {
            mMVPlayerClient.sendClientMVRequest(direction, touchTime);
        }
    }

    /**
     * Counts this device plus each client that is a group member and not hidden; for example,
     * three clients where two are members and one of those is hidden gives 2.
     */
    private void updateNumOfMVMembers() {
        int num = 1; /* default including me. */
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).isGroupMember() == true &&
                    mMVPlayerServerList.get(i).checkHide() == false) {
                            num++;
            }
        }
        mNumOfMVMembers = num;
    }

    public int getMVMembersNumber() {
        return SUtils.getInstance().isServer() == true ? mNumOfMVMembers : mMVPlayerClient.getMVMembersNumber();
    }

    public void setVideoCrop(int left, int top, int right, int bottom) {
        LogS.i(TAG, "setVideoCrop");
        SUtils.getInstance().setVideoCrop(left, top, right, bottom);
    }

    /**
     * Client only: the list is replaced by the one received from the server, and clear() runs on
     * the old list before the reference is swapped.
     */
    public void updateDeviceInfo(MVSerializedDeviceInfoList list) {
        if (SUtils.getInstance().isClient() == true) {
            Log.i(TAG, "updateDeviceInfo");
            List<MVDeviceInfo> infolist = list.getDeviceInfoList();
            mDeviceInfoList.clear();
            mDeviceInfoList = infolist;
            notifyDeviceChangedToActivity();
            printDeviceInfo();
        }
    }

    /**
     * Uses the playing path as a Uri when it already starts with the external video content URI;
     * otherwise builds one from the video's database id, so id 42 gives that URI with "/42"
     * appended. The Uri is registered with mServer, and the returned URL is null or empty when
     * registration fails.
     */
    public String createContentURL() {
        String fileInfo = SUtils.getInstance().getCurPlayingPath();
        Uri uri = null;
        long videoId = SUtils.getInstance().getVideoDbId();

        uri = Uri.parse(fileInfo);
        if (fileInfo.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()) == false) {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoId);
        }

        mCurrentUri = uri;
        LogS.i(TAG, "createContentURL. video id = " + videoId + ", uri = " + uri.toString());

        String httpURL = mServer.registerContent(uri);
        if (httpURL != null && httpURL.isEmpty() == false) {
            // Replaces the placeholder host in the registered URL with the server's IP and
            // switches the scheme prefix to the one clients expect.
            httpURL = httpURL.replace("http://ipaddr:", "sshttp://" + mServerIP + ":");
            LogS.i(TAG, "createContentURL. http url = " + httpURL);
        }
        else {
            Log.e(TAG, "createContentURL. httpURL is null or empty. register failed...");
        }

        return httpURL;
    }

    /**
     * Ends each client connection with code 3000, then resetShareVideoMode clears both lists, so
     * the players must be ended before the clear drops them.
     */
    public void resetMVPlayer() {
        Log.i(TAG, "resetMVPlayer");
        if (mMVPlayerServerList != null) {
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                mMVPlayerServerList.get(i).endConnection(3000);
            }
            LogS.i(TAG, "deleted mMVPlayerList");
        }

        resetShareVideoMode();
    }

    /**
     * Returns all session state to its pre-share defaults; clearing mShareVideoMode here also
     * makes the handler ignore every later message except MSG_START_SHARE_PLAY.
     */
    private void resetShareVideoMode() {
        Log.i(TAG, "resetShareVideoMode");
        mNumOfMVMembers = 1; /* including me. */

        if (mMVPlayerServerList != null) {
            mMVPlayerServerList.clear();
        }

        if (mDeviceInfoList != null) {
            mDeviceInfoList.clear();
        }

        setShareVideoMode(false);
        mInitialStart = false;
        mSingleVisionMode = true;
    }

    private void showMVMemberPosition() {
        Log.i(TAG, "showMVMemberPosition [Master : " + mMVServerPosition + "]");
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).isGroupMember() == true &&
                    mMVPlayerServerList.get(i).checkHide() == false) {
            Log.i(TAG, "showMVMemberPosition [Client : " + mMVPlayerServerList.get(i).getMVClientPosition() + "]");
            }
        }
        Log.i(TAG, "showMVMemberPosition MV Joined Member : " + getMVMembersNumber());
    }

    /**
     * Closes the gap left by a device leaving the row. Every visible member to the right, and the
     * server, move one slot left. For example, server 2 with clients at 1, 3 and 4: deleting 1
     * gives server 1 and clients 2 and 3. The leaving client is already a non-member or removed
     * when this runs, so it is not shifted.
     */
    private void deleteMVClientPosition(int deletePosition) {
        int mvJoined = getMVMembersNumber();
        Log.i(TAG, "deleteMVClientPosition mvJoined : " + mvJoined + ", deletePosition : " + deletePosition);

        if (deletePosition < mMVServerPosition) {
            mMVServerPosition--;
        }

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).isGroupMember() == true &&
                    mMVPlayerServerList.get(i).checkHide() == false) {
                int mvClientPosition = mMVPlayerServerList.get(i).getMVClientPosition();
                if (deletePosition < mvClientPosition) {
                    mvClientPosition--;
                    mMVPlayerServerList.get(i).setMVClientPosition(mvClientPosition);
                }
            }
        }

        // Only logs the row when more than two members remain.
        if (mvJoined > 2) {
            showMVMemberPosition();
        }
    }

    /**
     * Opens slot addedPosition by moving the server and every visible member at or beyond it one
     * slot right, then gives that slot to client add_id. For example, server 1 and client A at 2,
     * adding at 2, gives server 1, A at 3 and the new client at 2.
     */
    private void addMVClientPosition(int addedPosition, int add_id) {
        int mvJoined = getMVMembersNumber();
        Log.i(TAG, "addMVClientPosition mvJoined : " + mvJoined + ", addedPosition : " + addedPosition + ", add_id : " + add_id);

        if (mMVServerPosition >= addedPosition) {
            mMVServerPosition++;
        }

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).isGroupMember() == true &&
                    mMVPlayerServerList.get(i).checkHide() == false) {
                int mvClientPosition = mMVPlayerServerList.get(i).getMVClientPosition();
                if (mvClientPosition >= addedPosition) {
                    mvClientPosition++;
                    mMVPlayerServerList.get(i).setMVClientPosition(mvClientPosition);
                }
            }

            // The shift above runs before this assignment for the same entry, and the new client
            // is not yet a member then, so it is never shifted past its own slot.
            if (mMVPlayerServerList.get(i).getId() == add_id) {
                mMVPlayerServerList.get(i).setMVClientPosition(addedPosition);
                mMVPlayerServerList.get(i).setGroupMember(true);
            }

            // Runs on every iteration, so after the loop the member count includes the newly
            // joined client.
            updateNumOfMVMembers();
        }

        showMVMemberPosition();
    }

    /**
     * Sets the flag on the first supporting client; it returns true only on that false-to-true
     * change, and stays false on devices without multi-vision support.
     */
    private boolean determineEnableRequestMultiVision(boolean isSupportMV) {
        if (!mMVSupport || mIsRequestMultiVision || !isSupportMV) {
            return false;
        }
        mIsRequestMultiVision = true;
        return true;
    }

    /**
     * Clears the flag once no visible client supports multi-vision; it returns true only on that
     * true-to-false change, so the caller can notify just once.
     */
    private boolean determineDisableRequestMultiVision() {
        if (!mMVSupport || !mIsRequestMultiVision) {
            return false;
        }
        boolean isSupportMV = false;
        for (int i = 0; i< mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).checkHide() == false &&
                    mMVPlayerServerList.get(i).isSupportMultiVision()) {
                isSupportMV = true;
                break;
            }
        }
        if (!isSupportMV) {
            mIsRequestMultiVision = false;
            return true;
        }

        return false;
    }

    /**
     * Puts the server in the middle at (n+1)/2, then places members alternately right and left of
     * it. With four members the server is at 2 and members go to 3, 1 and 4; with two members the
     * server is at 1 and the member at 2.
     */
    private void determineAllClientPosition() {
        int mvNumber = getMVMembersNumber();
        mMVServerPosition = (mvNumber + 1) / 2;

        int num = 1;
        int changeFlag = 1; // odd: right of the server, even: left of the server

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).isGroupMember() == true &&
                    mMVPlayerServerList.get(i).checkHide() == false) {
                if (changeFlag % 2 != 0) {
                    mMVPlayerServerList.get(i).setMVClientPosition(mMVServerPosition + num);
                } else {
                    mMVPlayerServerList.get(i).setMVClientPosition(mMVServerPosition - num);
                    num++;
                }
                changeFlag++;
            }
        }
        showMVMemberPosition();
    }

    /**
     * The device at slot 1 gets audio channel 1 and the left volume, the device at the last slot
     * gets channel 2 and the right volume, and middle devices are muted. Callers set multi-vision
     * mode first, because handleSetVolumeValue checks it.
     */
    private void setAudioChannel() {
        if (mMVServerPosition == 1) { /*Master - Left*/
            Log.d(TAG, "Server is located on the Left, mMVServerPosition = " + mMVServerPosition);
            notifyMessage(107, 0, 0, null);
            SUtils.getInstance().setAudioChannel(1);
            handleSetVolumeValue(301, mLeftVolume);
        } else if (mMVServerPosition == getMVMembersNumber()) { /*Master -RIGHT*/
            Log.d(TAG, "Server is located on the Right, mMVServerPosition = " + mMVServerPosition + ", MVMembersNumber = " + getMVMembersNumber());
            notifyMessage(107, 0, 0, null);
            SUtils.getInstance().setAudioChannel(2);
            handleSetVolumeValue(302, mRightVolume);
        } else {
            Log.d(TAG, "Server is located in the Middle, mMVServerPosition = " + mMVServerPosition);
            notifyMessage(106, 0, 0, null);
        }

        // Positions of non-members are -1 or stale, so they are skipped rather than matched
        // against slot 1 or the last slot.
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).isGroupMember() == false) {
                continue;
            }
            if (mMVPlayerServerList.get(i).getMVClientPosition() == 1) { /*Client - Left*/
                Log.d(TAG, "Client is located on the Left, MVClientPosition : " + mMVPlayerServerList.get(i).getMVClientPosition());
                mMVPlayerServerList.get(i).setVolumeOn();
                mMVPlayerServerList.get(i).setAudioChannel(1);
                handleSetVolumeValue(301, mLeftVolume);
            } else if (mMVPlayerServerList.get(i).getMVClientPosition() == getMVMembersNumber()) { /*Client - RIGHT*/
                Log.d(TAG, "Client is located on the Right, MVClientPosition : " + mMVPlayerServerList.get(i).getMVClientPosition() + ", MVMembersNumber = " + getMVMembersNumber());
                mMVPlayerServerList.get(i).setVolumeOn();
                mMVPlayerServerList.get(i).setAudioChannel(2);
                handleSetVolumeValue(302, mRightVolume);
            } else {
                Log.d(TAG, "Client is located in the Middle, MVClientPosition : " + mMVPlayerServerList.get(i).getMVClientPosition());
                mMVPlayerServerList.get(i).setVolumeMute();
            }
        }
    }

    public int getMasterVolumeValue() {
        Log.i(TAG, "getMasterVolumeValue mMasterVolume : " + mMasterVolume);
        return mMasterVolume;
    }

    /**
     * Takes 1 or 2 rather than the 301/302 codes used elsewhere; any other type logs an error and
     * returns 0.
     */
    public int getClientVolumeValue(int type) {
        int value = 0;
        if (type == 1) {
            value = mLeftVolume;
        } else if (type == 2) {
            value = mRightVolume;
        } else {
            Log.e(TAG, "Type Error");
        }

        return value;
    }

    public void sendPlayerState(int state) {
        if (SUtils.getInstance().isClient() == true) {
            mMVPlayerClient.sendPlayerState(state);
        }
    }

    /**
     * The server has no remote side to tell and reports success.
     */
    public boolean hide() {
        disableCpuCore();
        return SUtils.getInstance().isClient() == true ? mMVPlayerClient.hide() : true;
    }

    /**
     * Posts the hide so it runs on the handler thread in order with other list changes; id is a
     * client id, not a list index.
     */
    private void hide_l(int id) {
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_HIDE);
        msg.arg1 = id;
        mMVUtilHandler.sendMessage(msg);
    }

    public boolean show() {
        enableCpuCore();
        return SUtils.getInstance().isClient() == true ? mMVPlayerClient.show() : true;
    }

    private void show_l(int id) {
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_SHOW);
        msg.arg1 = id;
        mMVUtilHandler.sendMessage(msg);
    }

    /**
     * This and the following playback calls only post a message; the handle* method does the work
     * later, and it is dropped unless share mode is on.
     */
    public void setDataSource() {
        LogS.d(TAG, "setDataSource E");
        Message msg = mMVUtilHandler.obtainMessage(MSG_SET_DATA_SOURCE);
        mMVUtilHandler.sendMessage(msg);
    }

    public void pause() {
        Message msg = mMVUtilHandler.obtainMessage(MSG_PAUSE);
        mMVUtilHandler.sendMessage(msg);
    }

    public void start() {
        Message msg = mMVUtilHandler.obtainMessage(MSG_START);
        mMVUtilHandler.sendMessage(msg);
    }

    public void stop() {
        Message msg = mMVUtilHandler.obtainMessage(MSG_STOP);
        mMVUtilHandler.sendMessage(msg);
    }

    public void seekTo(int pos) {
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_SEEKTO);
        msg.arg1 = pos;
        mMVUtilHandler.sendMessage(msg);
    }

    /**
     * pos travels in msg.arg1, so it is limited to int range.
     */
    public void setPlayPosition(int pos) {
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_SET_PLAY_POSITION);
        msg.arg1 = pos;
        mMVUtilHandler.sendMessage(msg);
    }

    public void getPlayPosition() {
        Message msg = mMVUtilHandler.obtainMessage(MSG_GET_PLAY_POSITION);
        mMVUtilHandler.sendMessage(msg);
    }

    public void getPlayerState() {
        Message msg = mMVUtilHandler.obtainMessage(MSG_GET_PLAYER_STATE);
        mMVUtilHandler.sendMessage(msg);
    }

    /**
     * Stored locally only; no message is posted and no client is told.
     */
    public void setMasterVolumeValue(int value) {
        Log.i(TAG, "setMasterVolumeValue value : " + value);
        mMasterVolume = value;
    }

    /**
     * Updates the local volume fields at once on the caller's thread, so the getters see the new
     * value before the handler sends it. An unknown type is still posted, and handleSetVolumeValue
     * logs it as invalid.
     */
    public void setVolumeValue(int type, int value) {
        Message msg = mMVUtilHandler.obtainMessage(MSG_SET_VOLUME_VALUE);
        msg.arg1 = type;
        msg.arg2 = value;

        if (type == 300) {
            mRightVolume = value;
            mLeftVolume = value;
            mMasterVolume = value;
        } else if (type == 301) {
            mLeftVolume = value;
        } else if (type == 302) {
            mRightVolume = value;
        } else {
            Log.e(TAG, "Type Error");
        }
        Log.i(TAG, "setVolumeValue type : " + type + ", value : " + value + ", mMasterVolume : " + mMasterVolume + ", mLeftVolume : " + mLeftVolume + ", mRightVolume : " + mRightVolume);
        mMVUtilHandler.sendMessage(msg);
    }

    /**
     * The join info object travels in msg.obj and is unpacked in handleMessage.
     */
    public void requestMVJoinFromTouchMotion(MVTouchMotion.RequestJoinInfo requestJoinInfo) {
        Message msg = mMVUtilHandler.obtainMessage(MSG_REQUEST_MV_JOIN_FROM_TOUCH_MOTION, requestJoinInfo);
        mMVUtilHandler.sendMessage(msg);
    }

    /**
     * On the server, ALL asks every visible supporting client to join; on a client, the request
     * goes to the server.
     */
    public void joinMVGroup() {
        if (isSupportMultiVision() == true) {
            joinMVGroup_l(ALL);
        }
    }

    private void joinMVGroup_l(int id) {
        if (SUtils.getInstance().isServer() == true) {
            Message msg = mMVUtilHandler.obtainMessage(MSG_JOIN_MV_GROUP);
            msg.arg1 = id;
            mMVUtilHandler.sendMessage(msg);
        } else {
            mMVPlayerClient.joinMVGroup();
        }
    }

    /**
     * On the server, ALL sends every client back to single vision; on a client, MVPlayerClient
     * asks the server to remove it.
     */
    public void exitMVGroup() {
        exitMVGroup_l(ALL);
    }

    private void exitMVGroup_l(int id) {
        if (SUtils.getInstance().isServer() == true) {
            Message msg = mMVUtilHandler.obtainMessage(MSG_EXIT_MV_GROUP);
            msg.arg1 = id;
            mMVUtilHandler.sendMessage(msg);
        } else {
            mMVPlayerClient.exitMVGroup();
        }
    }

    /**
     * Called from onSendClientInitialInfo after time sync; the player enters the list only when
     * the handler runs handleAddClient.
     */
    public void addClient(MVPlayerServer player) {
        Message msg = mMVUtilHandler.obtainMessage(MSG_ADD_CLIENT, player);
        mMVUtilHandler.sendMessage(msg);
    }

    public void deleteClient(int id) {
        Message msg = mMVUtilHandler.obtainMessage(MSG_DELETE_CLIENT);
        msg.arg1 = id;
        mMVUtilHandler.sendMessage(msg);
    }

    /**
     * MSG_START_SHARE_PLAY is the only message the handler accepts while share mode is still off,
     * which is why this one can start the session.
     */
    public boolean startSharePlay() {
        LogS.d(TAG, "startSharePlay E");
        Message msg = mMVUtilHandler.obtainMessage(MSG_START_SHARE_PLAY);
        mMVUtilHandler.sendMessage(msg);
        return true;
    }

    public void sendPauseToServer() {
        if (SUtils.getInstance().isClient() == true) {
            mMVPlayerClient.sendPauseToServer();
        }
    }

    public void sendPlayToServer() {
        if (SUtils.getInstance().isClient() == true) {
            mMVPlayerClient.sendPlayToServer();
        }
    }

    /**
     * The server tears down on its handler thread; a client ends its connection immediately on the
     * calling thread.
     */
    public boolean stopSharePlay() {
        Log.d(TAG, "stopSharePlay E");

        disableCpuCore();

        if (SUtils.getInstance().isServer() == true) {
            Message msg = mMVUtilHandler.obtainMessage(MSG_STOP_SHARE_PLAY);
            mMVUtilHandler.sendMessage(msg);
        } else {
            Log.i(TAG, "stopSharePlay client finished");
            setShareVideoMode(false);
            stopMVShakeMotion();
            mMVPlayerClient.endConnection();
        }
        return true;
    }

    /**
     * id is the reporting client's id; handlePrepared seeks that client and this device to the
     * server's position.
     */
    public void prepared(int id) {
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_PREPARED);
        msg.arg1 = id;
        mMVUtilHandler.sendMessage(msg);
    }

    public void ready(int id) {
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_READY);
        msg.arg1 = id;
        mMVUtilHandler.sendMessage(msg);
    }

    /**
     * Clears rotation and crop, swaps the registered content, restarts the one-second clock loop
     * and sends the new URL to every player. removeMessages runs first so that two clock loops
     * never run at once.
     */
    private void handleSetDataSource() {
        Log.d(TAG, "handleSetDataSource");
        setChangedRotation(false);
        setMeasuredServerCropSize(0, 0, 0, 0);
        mServer.unregisterContent(mCurrentUri);
        mCurrentURL = createContentURL();
        LogS.d(TAG, "handleSetDataSource mCurrentURL = " + mCurrentURL);

        // When registration fails, clients keep their old source and the clock loop is not
        // restarted.
        if (mCurrentURL == null) {
            Log.i(TAG, "handleSetDataSource failed : contentURL is null");
        } else {
            mMVUtilHandler.removeMessages(MSG_SEND_MASTER_CLOCK);
            Message msg;
            msg = mMVUtilHandler.obtainMessage(MSG_SEND_MASTER_CLOCK);
            mMVUtilHandler.sendMessage(msg);
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                mMVPlayerServerList.get(i).setDataSource(mCurrentURL);
            }
        }
    }

    private void handlePause() {
        Log.d(TAG, "handlePause");
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).pause();
        }
    }

    /**
     * Three outcomes in order: if any visible client is not READY, the server pauses itself; if
     * any client is seeking, nothing happens; otherwise every client, hidden ones included, is
     * resumed.
     */
    private void handleStart() {
        Log.d(TAG, "handleStart");

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).checkHide() == false &&
                    mMVPlayerServerList.get(i).getBufferStatus() != MVPlayer.READY) {
                Log.i(TAG, "handleStart client is not ready, server have to pause");
                SUtils.getInstance().pause();
                return;
            }
        }

        if (isSeeking() == true) {
            Log.d(TAG, "handleStart client is seeking, server can't start");
            return;
        }

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).resume();
        }
    }

    /**
     * Stops the clock loop and clears mInitialStart, so the next ready round runs the first-start
     * mode setup in handleReady again.
     */
    private void handleStop() {
        Log.d(TAG, "handleStop");
        mInitialStart = false;
        mMVUtilHandler.removeMessages(MSG_SEND_MASTER_CLOCK);
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).stop();
        }
    }

    private void handleSeekTo(int pos) {
        Log.d(TAG, "handleSeekTo pos : " + pos);

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).seekTo(pos);
        }
    }

    private void handleSetPlayPosition(int pos) {
        Log.d(TAG, "handleSetPlayPosition pos : " + pos);

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).setPlayPosition(pos);
        }
    }

    private void handleGetPlayPosition() {
        Log.d(TAG, "handleGetPlayPosition");
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).getPlayPosition();
        }
    }

    private void handleGetPlayerState() {
        Log.d(TAG, "handleGetPlayerState");
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).getPlayerState();
        }
    }

    /**
     * Adds a joining client on the side with fewer devices, with ties going right. With n=3 and
     * the server at 2, right=1 and left=1, so it is added at 4. With n=3 and the server at 1,
     * right=2 and left=0, so it is added at 1. Returns early if the client is already a visible
     * member.
     */
    private void handleRequestMVJoinFromSwitch(int id) {
        // check requested client is my group member.
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).getId() == id) {
                if (mMVPlayerServerList.get(i).isGroupMember() == true &&
                        mMVPlayerServerList.get(i).checkHide() == false) {
                    Log.w(TAG, "handleRequestMVJoinFromSwitch, " + id + " already MVGroup member");
                    return;
                }
            }
        }

        int leftNum = 0;
        int rightNum = 0;
        int mvNum = getMVMembersNumber();
        int mvServerPosition = getMVServerPosition();

        // With only this device (n=1) both counts stay 0, which leads to the right-side branch.
        if (mvNum > 1) {
            rightNum = mvNum - mvServerPosition;
            leftNum = mvNum - (rightNum + 1);
        }

        if (rightNum == leftNum || rightNum < leftNum) {
            // right
            Log.d(TAG, "handleRequestMVJoinFromSwitch_add client right position");
            // In single vision mMVServerPosition is -1, so it is reset to 1 before the new client
            // is placed after it.
            if (isSingleVisionMode() == true) {
                mMVServerPosition = 1;
            }
            addMVClientPosition(mvNum + 1, id);
        } else if (rightNum > leftNum) {
            // left
            Log.d(TAG, "handleRequestMVJoinFromSwitch_add client left position");
            addMVClientPosition(1, id);
        }

        handleChangeToMultiVision(false);
    }

    /**
     * id 0 means this server device. Server-and-client touches add the client right after the
     * server (direction 0) or at the server's slot, pushing the server right (direction 1).
     * Client-and-client touches succeed only when the second client is a member and the first is
     * not.
     */
    private void handleRequestMVJoinFromTouchMotion(int id_1, int id_2, int direction) {
        Log.d(TAG, "handleRequestMVJoinFromTouchMotion id_1(first touch) : " + id_1 + ", id_2(second touch) : " + id_2 + ", direction : " + direction);

        MVPlayerServer mvPlayer_1 = null;
        MVPlayerServer mvPlayer_2 = null;

        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).getId() == id_1) {
                mvPlayer_1 = mMVPlayerServerList.get(i);
            } else if (mMVPlayerServerList.get(i).getId() == id_2) {
                mvPlayer_2 = mMVPlayerServerList.get(i);
            }
        }

        // Reaching this block's else branch means the first touch came from the server, or
        // direction was neither 0 nor 1; both cases are rejected.
        if (id_1 == 0 || id_2 == 0) {
            // master -> client
            if (mvPlayer_1 != null && mvPlayer_1.isGroupMember() == true) {
                Log.i(TAG, "handleRequestMVJoinFromTouchMotion, first client is already MultiVision Group member");
                return;
            }

            if (id_2 == 0 && direction == 0) {
                if (isSingleVisionMode() == true) {
                    mMVServerPosition = 1;
                }
                addMVClientPosition(mMVServerPosition + 1, id_1);
            } else if (id_2 == 0 && direction == 1) {
                if (isSingleVisionMode() == true) {
                    mMVServerPosition = 1;
                }
                addMVClientPosition(mMVServerPosition, id_1);
            } else {
                Log.i(TAG, "handleRequestMVJoinFromTouchMotion, couldn't join master and client (direction problem)");
                return;
            }
        } else {
            // both touches come from clients
            if (mvPlayer_1 == null || mvPlayer_2 == null) {
                Log.w(TAG, "handleRequestMVJoinFromTouchMotion we couldn't find mvPlayerServer instance from mMVPlayerList");
                return;
            }

            if (mvPlayer_1.isGroupMember() == true && mvPlayer_2.isGroupMember() == true) {
                Log.i(TAG, "handleRequestMVJoinFromTouchMotion two client are MultiVision Group member");
                return;
            }

            if (mvPlayer_1.isGroupMember() == false && mvPlayer_2.isGroupMember() == false) {
                Log.i(TAG, "handleRequestMVJoinFromTouchMotion two client are not MultiVision Group member");
                return;
            }

            if (mvPlayer_1.isGroupMember() == true && mvPlayer_2.isGroupMember() == false) {
                Log.i(TAG, "handleRequestMVJoinFromTouchMotion first client is mv group member, second client is not mv group member. (direction problem)");
                return;
            }

            Log.i(TAG, "handleRequestMVJoinFromTouchMotion second client is mv group member, first client is not mv group member, first client try to join mv group.....");

            // The joining client takes the slot after the second client (0) or the second client's
            // own slot, pushing it right (1); any other direction changes no positions, but
            // multi-vision is still reapplied below.
            if (direction == 0) {
                addMVClientPosition(mvPlayer_2.getMVClientPosition() + 1, id_1);
            } else if (direction == 1) {
                addMVClientPosition(mvPlayer_2.getMVClientPosition(), id_1);
            }
        }

        // Positions are already set by this point, so multi-vision is reapplied without
        // recomputing the whole row (false).
        handleChangeToMultiVision(false);
    }

    private void handleJoinMVGroup(int id) {
        Log.d(TAG, "handleJoinMVGroup id : " + id);

        if (id == ALL) {
            handleChangeToMultiVision(true);
        } else {
            handleRequestMVJoinFromSwitch(id);
        }
    }

    /**
     * ALL returns everyone to single vision. For one client id, the id is resolved to a list
     * index, its slot is saved before handleChangeToSingleVision resets it to -1, and the gap is
     * closed. Multi-vision is reapplied only if another member remains.
     */
    private void handleExitMVGroup(int id) {
        Log.d(TAG, "handleExitMVGroup id : " + id);

        if (id == ALL) {
            handleChangeToSingleVision(id);
        } else {
            if (mMVPlayerServerList == null) {
                return;
            }

            int index = -1;
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                if (mMVPlayerServerList.get(i).getId() == id) {
                    index = i;
                    break;
                }
            }

            // index stays -1 when the id is not in the list, which this range test catches.
            if (index > mMVPlayerServerList.size() - 1 || index < 0) {
                Log.d(TAG, "handleExitMVGroup id : " + id + ", already not mv group");
                return;
            }

            if (mMVPlayerServerList.get(index).isGroupMember() == false) {
                Log.d(TAG, "handleExitMVGroup id : " + id + ", already not mv group");
                return;
            }

            Log.d(TAG, "handleExitMVGroup - client id : " + id + ", index : " + index);

            int changedPosition = mMVPlayerServerList.get(index).getMVClientPosition();
            handleChangeToSingleVision(index);
            deleteMVClientPosition(changedPosition);
            if (getMVMembersNumber() > 1) {
                handleChangeToMultiVision(false);
            }
        }
    }

    /**
     * A fifth connection is ended with code 3001 and never added. Otherwise the client gets the
     * current URL before joining the list, its device entry is appended in the same order as the
     * player, and the keep-alive chain is restarted.
     */
    private void handleAddClient(MVPlayerServer player) {
        Log.d(TAG, "handleAddClient id : " + player.getId());
        if (mMVPlayerServerList.size() >= MAXIMUM_DEVICE_CONNECT_NUM) {
            Log.w(TAG, "handleAddClient connected device : " + mMVPlayerServerList.size() + ", MAXIMUM_DEVICE_CONNECT_NUM : " + MAXIMUM_DEVICE_CONNECT_NUM);
            player.endConnection(3001);
            return;
        }
        player.sendContentURL(mCurrentURL);
        mMVPlayerServerList.add(player);
        determineEnableRequestMultiVision(player.isSupportMultiVision());

        MVDeviceInfo deviceInfo = new MVDeviceInfo(player.getId());
        deviceInfo.setDeviceName(player.getClientDeviceName());
        mDeviceInfoList.add(deviceInfo);
        sendDeviceInfo();

        // Removing both pending messages before posting a fresh MSG_KEEP_ALIVE keeps a single
        // keep-alive/expiry chain, and restarts its timing from this addition.
        mMVUtilHandler.removeMessages(MSG_KEEP_ALIVE);
        mMVUtilHandler.removeMessages(MSG_RESP_EXPIRED);
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_KEEP_ALIVE);
        mMVUtilHandler.sendMessage(msg);
    }

    private void printDeviceInfo() {
        // Logging only; it prints nothing unless LogS.DEBUG is set.
        if(LogS.DEBUG == true) {
            Log.d(TAG, "-----------------------------------------");
            for (int i = 0; i < mDeviceInfoList.size(); i++) {
                Log.d(TAG, "DeviceInfo[" + i + "] : id = " + mDeviceInfoList.get(i).getDeviceID());
                Log.d(TAG, "DeviceInfo[" + i + "] : name = " + mDeviceInfoList.get(i).getDeviceName());
                Log.d(TAG, "DeviceInfo[" + i + "] : pos = " + mDeviceInfoList.get(i).getDevicePos());
                Log.d(TAG, "-----------------------------------------");
            }
        }
    }

    /**
     * Wraps the live mDeviceInfoList and sends the same list to every connected client, hidden
     * ones included, then tells the local activity.
     */
    public void sendDeviceInfo() {
        LogS.d(TAG, "sendDeviceInfo E");

        MVSerializedDeviceInfoList list = new MVSerializedDeviceInfoList();
        int Cnt = mMVPlayerServerList.size();

        list.setDeviceInfoList(mDeviceInfoList);
        for (int i = 0; i < Cnt; i++) {
            mMVPlayerServerList.get(i).sendDeviceInfo(list);
        }

        notifyDeviceChangedToActivity();
    }

    /**
     * Ends the client's connection and reads its slot and visible-member status before removing
     * it. Remaining members are told of the disconnect, and the player and its device entry are
     * removed. The row is then either returned to single vision or closed up and remeasured.
     */
    private void handleDeleteClient(int id) {
        Log.d(TAG, "handleDeleteClient");

        int index = -1;
        for (int i = 0; i < mMVPlayerServerList.size(); i++) { /* search index of deleted client */
            if (mMVPlayerServerList.get(i).getId() == id) {
                index = i;
                break;
            }
        }

        Log.d(TAG, "handleDeleteClient mvPlayerServer id : " + id + ", index : " + index);

        if (index != -1) {
            mMVPlayerServerList.get(index).endConnection(3000);
            int changedPosition = mMVPlayerServerList.get(index).getMVClientPosition();

            boolean member = false;
            if (mMVPlayerServerList.get(index).isGroupMember() == true &&
                    mMVPlayerServerList.get(index).checkHide() == false) {
                member = true;
            }

            if (member) {
                String name = mMVPlayerServerList.get(index).getClientDeviceName();
                notifyMessage(105, id, changedPosition, name);
                for (int i=0; i<mMVPlayerServerList.size(); i++) {
                    if (mMVPlayerServerList.get(i).isGroupMember()) {
                        mMVPlayerServerList.get(i).sendMultiVisionDeviceDisconnected(id, changedPosition, name);
                    }
                }
            }
            mMVPlayerServerList.remove(index); /* delete client. */
            determineDisableRequestMultiVision();

            updateNumOfMVMembers();

            index = -1;
            for (int i = 0; i < mDeviceInfoList.size(); i++) { /* delete client info. */
                if (mDeviceInfoList.get(i).getDeviceID() == id) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mDeviceInfoList.remove(index);
            }

            // If the departing client was the last visible member, the server returns to single
            // vision; entry 0 is this device and gets position -1.
            if (mNumOfMVMembers == 1 && member) {
                Log.i(TAG, "handleDeleteClient, server have to change singlevision mode");
                setServerSingleVision();
                mDeviceInfoList.get(0).setDevicePos(-1);

                printDeviceInfo();
                sendDeviceInfo();
                return;
            }

            // A departing member leaves a gap to close and a new crop to measure; a non-member
            // only changes the device list.
            if (member) {
                deleteMVClientPosition(changedPosition);
                mMeasureSize.measureMultiVisionSize(mMVPlayerServerList);
                if (mShareVideoMode == true && mSingleVisionMode == false) {
                    handleChangeToMultiVision(false);
                }
            } else {
                printDeviceInfo();
                sendDeviceInfo();
            }

        } else {
            Log.e(TAG, "handleDeleteClient client id(" + id + ") is already deleted. ignore it.");
        }
    }

    /**
     * Adds this device as entry 0 with id 0 and position -1, broadcasts the list, starts in single
     * vision, opens the accept thread, then fixes mSystemTimeBase and starts the one-second master
     * clock loop.
     */
    private boolean handleStartSharePlay() {
        LogS.d(TAG, "handleStartSharePlay E");

        MVDeviceInfo deviceInfo = new MVDeviceInfo(0, mMyDeviceName, -1);
        mDeviceInfoList.add(deviceInfo);

        printDeviceInfo();
        sendDeviceInfo();

        setShareVideoMode(true);
        setSingleVisionMode(true);
        waitClientConnectionWithSetup();
        mSystemTimeBase = SystemClock.elapsedRealtime();
        Message msg;
        msg = mMVUtilHandler.obtainMessage(MSG_SEND_MASTER_CLOCK);
        mMVUtilHandler.sendMessage(msg);
        startMVShakeMotion();

        return true;
    }

    /**
     * resetMVPlayer has already cleared mShareVideoMode when stopConnectionThread closes the
     * socket, so the accept loop's exception path exits instead of continuing. Quitting the
     * handler thread from inside its own handler stops all further messages.
     */
    private boolean handleStopSharePlay() {
        Log.d(TAG, "handleStopSharePlay");

        resetMVPlayer();
        stopConnectionThread();
        setShareVideoMode(false);
        stopMVShakeMotion();
        mServer.stopServer();
        Log.i(TAG, "handleStopSharePlay server finished");

        if (mMVUtilHandlerThread != null && mMVUtilHandlerThread.isAlive() == true) {
            Log.i(TAG, "exit mMVUtilHandlerThread");
            mMVUtilHandlerThread.quit();
            mMVUtilHandlerThread = null;
        }

        return true;
    }

    /**
     * clientIndex is a position in mMVPlayerServerList, not a client id, or ALL. After the reset
     * the member count is recomputed, and the server leaves multi-vision when no member remains or
     * everyone was reset.
     */
    private void handleChangeToSingleVision(int clientIndex) {
        Log.d(TAG, "handleChangeToSingleVision clientIndex : " + clientIndex);

        if(clientIndex == ALL) {
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                mMVPlayerServerList.get(i).setSVCropSize();
                mMVPlayerServerList.get(i).setGroupMember(false);
                mMVPlayerServerList.get(i).setMVClientPosition(-1);
                mMVPlayerServerList.get(i).setAudioChannel(0);
                mMVPlayerServerList.get(i).setVolumeOn();
                Log.d(TAG, "Call Client - setSVCropSize() ");
            }
        } else {
            mMVPlayerServerList.get(clientIndex).setGroupMember(false);
            mMVPlayerServerList.get(clientIndex).setSVCropSize();
            mMVPlayerServerList.get(clientIndex).setMVClientPosition(-1);
            mMVPlayerServerList.get(clientIndex).setAudioChannel(0);
            mMVPlayerServerList.get(clientIndex).setVolumeOn();
            Log.d(TAG, "handleChangeToSingleVision _ Client");
        }

        updateNumOfMVMembers();

        if (getMVMembersNumber() == 1 || clientIndex == ALL) {
            setServerSingleVision();
        }

        // Copies each client's position into its device entry by index pairing (entry i+1 belongs
        // to player i), then sets entry 0 for the server.
        for (int i = 0; i < mDeviceInfoList.size() - 1; i++) {
            mDeviceInfoList.get(i + 1).setDevicePos(mMVPlayerServerList.get(i).getMVClientPosition());
        }
        mDeviceInfoList.get(0).setDevicePos(mMVServerPosition);

        printDeviceInfo();
        sendDeviceInfo();
    }

    /**
     * With whole=true, every visible supporting client becomes a member and the row is laid out
     * from scratch; with no taker it returns at once. With false, positions set by add or delete
     * are kept. save is 1 when entering from single vision, and then all volumes are seeded from
     * the current volume.
     */
    private void handleChangeToMultiVision(boolean whole) {
        Log.d(TAG, "handleChangeToMultiVision whole : " + whole);

        if (whole == true) {
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                if (mMVPlayerServerList.get(i).isSupportMultiVision() == false ||
                        mMVPlayerServerList.get(i).checkHide() == true) {
                    continue;
                }
                mMVPlayerServerList.get(i).setGroupMember(true);
            }

            updateNumOfMVMembers();
            if (getMVMembersNumber() == 1) {
                // no client could join multivision.
                return;
            }
            determineAllClientPosition();
        }

        int save = 0;
        if (isSingleVisionMode() == true) {
            save = 1;
            mLeftVolume = mRightVolume = mMasterVolume = SUtils.getInstance().getVolumeValue();
            Log.d(TAG, "mLeftVolume, mRightVolume = " + SUtils.getInstance().getVolumeValue());
        }
        // Must come before setAudioChannel, because handleSetVolumeValue notifies this device only
        // when isMultiVisionMode() is true.
        setSingleVisionMode(false);

        setAudioChannel();

        // Measurement runs after the channels are set and before the crop fields are applied just
        // below.
        mMeasureSize.measureMultiVisionSize(mMVPlayerServerList);

        if (getChangedRotation() == true) {
            notifyMessage(109, 304, 0, null);
        } else {
            notifyMessage(109, 303, 0, null);
        }
        SUtils.getInstance().setVideoCrop(mLeft, mTop, mRight, mBottom);
        notifyMessage(102, mMVServerPosition, save, null);

        // Only visible members are switched into multi-vision mode; other clients keep their
        // current mode.
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).isGroupMember() == false ||
                    mMVPlayerServerList.get(i).checkHide() == true) {
                continue;
            }
            mMVPlayerServerList.get(i).setClientMultiVisionMode();
        }

        for (int i = 0; i < mDeviceInfoList.size() - 1; i++) {
            mDeviceInfoList.get(i + 1).setDevicePos(mMVPlayerServerList.get(i).getMVClientPosition());
        }
        mDeviceInfoList.get(0).setDevicePos(mMVServerPosition);

        printDeviceInfo();
        sendDeviceInfo();
    }

    /**
     * Reschedules itself every 1000 ms for as long as the handler runs. Before the first start it
     * sends only the clock offset with -1 timestamps. While playing, each timestamp is moved
     * forward by half the time the query took, in milliseconds times 1000, and by the time spent
     * sending to each earlier client.
     */
    private void handleSendMasterClock() {
        Log.d(TAG, "handleSendMasterClock E. mInitialStart : " + mInitialStart);

        if (mInitialStart) {
            if (SUtils.getInstance().isPlaying() == true) {
                long apiGap, videoTime, currentSecMediaClock, currentAudioTimestamp;
                long apiTimeBase = SystemClock.elapsedRealtime();
                long[] timeinfo = null;

                timeinfo = SUtils.getInstance().getServerTimestampInfo();

                if (timeinfo != null) {
                    // Integer division rounds down: a 3 ms query gives 3/2*1000 = 1000, and a 1 ms
                    // query gives 0.
                    apiGap = (SystemClock.elapsedRealtime() - apiTimeBase) / 2 * 1000;
                    videoTime = timeinfo[0] + apiGap;
                    currentSecMediaClock = timeinfo[1] + apiGap;
                    currentAudioTimestamp = timeinfo[2] + apiGap;
                    apiTimeBase = SystemClock.elapsedRealtime();

                    LogS.i(TAG, "handleSendMasterClock. apiGap : " + apiGap + ", videoTime : " + videoTime + ", currentSecMediaClock : " + currentSecMediaClock + ", currentAudioTimestamp : " + currentAudioTimestamp);
                    for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                        mMVPlayerServerList.get(i).sendMasterClock(SystemClock.elapsedRealtime() - mSystemTimeBase, videoTime, currentSecMediaClock, currentAudioTimestamp);

                        // After each send, the time spent since the last mark (times 1000) is
                        // added, so later clients in the list get timestamps that match when they
                        // are sent.
                        apiGap = (SystemClock.elapsedRealtime() - apiTimeBase) * 1000;
                        apiTimeBase = SystemClock.elapsedRealtime();
                        videoTime = videoTime + apiGap;
                        currentSecMediaClock = currentSecMediaClock + apiGap;
                        currentAudioTimestamp = currentAudioTimestamp + apiGap;
                    }
                }
            }
        } else {
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                mMVPlayerServerList.get(i).sendMasterClock(SystemClock.elapsedRealtime() - mSystemTimeBase, -1, -1, -1);
            }
        }

        Message msg = mMVUtilHandler.obtainMessage(MSG_SEND_MASTER_CLOCK);
        mMVUtilHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Clears mInitialStart and seeks both the prepared client and this device to the server's
     * current position, so they resume from the same point.
     */
    private void handlePrepared(int id) {
        Log.d(TAG, "handlePrepared id : " + id);
        mInitialStart = false;

        int position = SUtils.getInstance().getCurrentPosition();
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if(mMVPlayerServerList.get(i).getId() == id) {
                mMVPlayerServerList.get(i).seekTo(position);
                Log.d(TAG, "handlePrepared id : " + id + ", seek server's current position : " + position );
            }
        }
        SUtils.getInstance().seekTo(position);

    }

    /**
     * Waits until every visible client is READY. On the first such round it reapplies the current
     * mode: non-members are reset one by one and multi-vision is reapplied, or everyone is reset
     * to single vision. After the readiness check it starts playback unless the user had paused.
     */
    private void handleReady(int id) {
        Log.d(TAG, "handleReady id : " + id);
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).checkHide() == false &&
                    mMVPlayerServerList.get(i).getBufferStatus() != MVPlayer.READY) {
                Log.d(TAG, "handleReady another device not ready, id : " + mMVPlayerServerList.get(i).getId());
                return;
            }
        }

        if (!mInitialStart) {
            if (isMultiVisionMode()) {
                for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                    if (!mMVPlayerServerList.get(i).isGroupMember()) {
                        handleChangeToSingleVision(i);
                    }
                }
                handleChangeToMultiVision(false);
            } else {
                handleChangeToSingleVision(ALL);
            }

            Log.i(TAG, "handleReady all client ready to start");
            mInitialStart = true;
        }

        if (VideoServiceUtil.isPausedByUser() == false) {
            Log.i(TAG, "handleReady not paused by user, start playing");
            SUtils.getInstance().start();
        } else {
            Log.i(TAG, "handleReady paused by user, stay pause!");
            SUtils.getInstance().pause();
        }
    }

    /**
     * The exit is only posted, so it runs after this handler returns, by which point the client is
     * already marked hidden. The activity is told only when hiding removes the last visible
     * supporting client.
     */
    private void handleHide(int id) {
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).getId() == id) {
                if (mMVPlayerServerList.get(i).isGroupMember() == true) {
                    exitMVGroup_l(id);
                }
                mMVPlayerServerList.get(i).setHide(true);
                if (determineDisableRequestMultiVision()) {
                    notifyDeviceChangedToActivity();
                }
                return;
            }
        }
    }

    /**
     * Makes the client visible again and may re-enable the multi-vision request flag, but does not
     * rejoin it to the group.
     */
    private void handleShow(int id) {
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            if (mMVPlayerServerList.get(i).getId() == id) {
                mMVPlayerServerList.get(i).setHide(false);
                determineEnableRequestMultiVision(mMVPlayerServerList.get(i).isSupportMultiVision());
                return;
            }
        }
    }

    /**
     * 300 goes to both ends of the row, 301 to slot 1 and 302 to the last slot. This device
     * updates its own volume only in multi-vision and only when it holds that end; matching client
     * members get the value over the network.
     */
    private void handleSetVolumeValue(int type, int value) {
        Log.d(TAG, "handleSetVolumeValue() type = " + type + ", value = " + value);

        if (type == 300) {
            if (isMultiVisionMode() &&
                    (mMVServerPosition == 1 || mMVServerPosition == getMVMembersNumber())) {
                notifyMessage(108, value, 0, null);
            }
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                if (mMVPlayerServerList.get(i).isGroupMember() &&
                        (mMVPlayerServerList.get(i).getMVClientPosition() == 1 ||
                        mMVPlayerServerList.get(i).getMVClientPosition() == getMVMembersNumber())) {
                    mMVPlayerServerList.get(i).sendVolumeValue(value);
                }
            }
        } else if (type == 301) {
            if (isMultiVisionMode() && mMVServerPosition == 1) {
                notifyMessage(108, value, 0, null);
            }
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                if (mMVPlayerServerList.get(i).isGroupMember() &&
                        mMVPlayerServerList.get(i).getMVClientPosition() == 1) {
                    mMVPlayerServerList.get(i).sendVolumeValue(value);
                }
            }
        } else if (type == 302) {
            if (isMultiVisionMode() && mMVServerPosition == getMVMembersNumber()) {
                notifyMessage(108, value, 0, null);
            }
            for (int i = 0; i < mMVPlayerServerList.size(); i++) {
                if (mMVPlayerServerList.get(i).isGroupMember() &&
                        mMVPlayerServerList.get(i).getMVClientPosition() == getMVMembersNumber()) {
                    mMVPlayerServerList.get(i).sendVolumeValue(value);
                }
            }
        } else {
            Log.e(TAG, "Type [" + type + "] is Invalid value");
        }
    }

    /**
     * Pings every client. When the list is empty the chain stops, and handleAddClient starts it
     * again. Otherwise the expiry check is set 2000 ms out and the next ping 7000 ms out.
     */
    private void handleKeepAlive() {
        Log.d(TAG, "handleKeepAlive()");
        for (int i = 0; i < mMVPlayerServerList.size(); i++) {
            mMVPlayerServerList.get(i).sendKeepAlive();
        }

        if (mMVPlayerServerList.size() == 0) {
            return;
        }

        Message msg = mMVUtilHandler.obtainMessage(MSG_KEEP_ALIVE);
        mMVUtilHandler.sendMessageDelayed(msg, KEEP_ALIVE_TIME);

        msg = mMVUtilHandler.obtainMessage(MSG_RESP_EXPIRED);
        mMVUtilHandler.sendMessageDelayed(msg, EXPIRED_TIME);
    }

    /**
     * Deletes a client only when its expired count equals exactly 3; fewer expiries just wait for
     * the next round.
     */
    private void handleRespExpired() {
        Log.d(TAG, "handleRespExpired()");

        for (int i = mMVPlayerServerList.size() - 1; i >= 0; i--) { /* backwards: a client may be deleted */
            if( mMVPlayerServerList.get(i).isRespExpired() == true ) {
                    if(mMVPlayerServerList.get(i).getNumOfExpired() == 3) {
                         Log.d(TAG, "handleRespExpired()_deleteClient ID = " + mMVPlayerServerList.get(i).getId());
                         handleDeleteClient(mMVPlayerServerList.get(i).getId());
                    }else {
                         Log.d(TAG, "handleRespExpired()_Wait next Resp");
                    }
            }
        }
    }

    /**
     * All handle* methods run on this one looper thread, so list and position changes made through
     * messages are applied in order, one at a time.
     */
    private class MVUtilHandler extends Handler {
        public MVUtilHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // Messages other than MSG_START_SHARE_PLAY are dropped while share mode is off, so
            // calls made before start or after stop do nothing.
            if (mShareVideoMode || msg.what == MSG_START_SHARE_PLAY) {
                LogS.d(TAG, "handleMessage. msg : " + getMessage(msg.what));
                switch (msg.what) {
                    case MSG_SET_DATA_SOURCE:
                        handleSetDataSource();
                        break;

                    case MSG_PAUSE:
                        handlePause();
                        break;

                    case MSG_START:
                        handleStart();
                        break;

                    case MSG_STOP:
                        handleStop();
                        break;

                    case MSG_SEEKTO:
                        handleSeekTo(msg.arg1);
                        break;

                    case MSG_SET_PLAY_POSITION:
                        handleSetPlayPosition(msg.arg1);
                        break;

                    case MSG_GET_PLAY_POSITION:
                        handleGetPlayPosition();
                        break;

                    case MSG_GET_PLAYER_STATE:
                        handleGetPlayerState();
                        break;

                    case MSG_SET_VOLUME_VALUE:
                        handleSetVolumeValue(msg.arg1, msg.arg2);
                        break;

                    case MSG_REQUEST_MV_JOIN_FROM_TOUCH_MOTION:
                        MVTouchMotion.RequestJoinInfo requestJoinInfo = (MVTouchMotion.RequestJoinInfo) msg.obj;
                        handleRequestMVJoinFromTouchMotion(requestJoinInfo.getId_1(),
                                requestJoinInfo.getId_2(), requestJoinInfo.getDirection());
                        break;

                    case MSG_JOIN_MV_GROUP:
                        handleJoinMVGroup(msg.arg1);
                        break;

                    case MSG_EXIT_MV_GROUP:
                        handleExitMVGroup(msg.arg1);
                        break;

                    case MSG_ADD_CLIENT:
                        MVPlayerServer player = (MVPlayerServer) msg.obj;
                        handleAddClient(player);
                        break;

                    case MSG_DELETE_CLIENT:
                        handleDeleteClient(msg.arg1);
                        break;

                    case MSG_START_SHARE_PLAY:
                        handleStartSharePlay();
                        break;

                    case MSG_STOP_SHARE_PLAY:
                        handleStopSharePlay();
                        break;

                    case MSG_CHANGE_TO_SINGLE_VISION:
                        handleChangeToSingleVision(msg.arg1);
                        break;

                    // arg1 non-zero means lay out the whole row (whole=true); zero keeps the
                    // existing positions.
                    case MSG_CHANGE_TO_MULTI_VISION:
                        handleChangeToMultiVision(msg.arg1 == 0 ? false : true);
                        break;

                    case MSG_SEND_MASTER_CLOCK:
                        handleSendMasterClock();
                        break;

                    case MSG_PREPARED:
                        handlePrepared(msg.arg1);
                        break;

                    case MSG_READY:
                        handleReady(msg.arg1);
                        break;

                    case MSG_HIDE:
                        handleHide(msg.arg1);
                        break;

                    case MSG_SHOW:
                        handleShow(msg.arg1);
                        break;

                    case MSG_KEEP_ALIVE:
                        handleKeepAlive();
                        break;

                    case MSG_RESP_EXPIRED :
                        handleRespExpired();
                        break;

                    default:
                        Log.w(TAG, "MVUtilHandler handleMessage : unexpected code: " + msg.what);
                        break;
                }
            } else {
                Log.i(TAG, "handleMessage do not handle message msg : " + msg.what);
            }
        }
    }

    /**
     * Names only codes 1 to 9 for the log line; every other code returns null and logs as "null".
     */
    private String getMessage(int msg) {
        switch (msg) {
            case MSG_SET_DATA_SOURCE:
                return "MSG_SET_DATA_SOURCE";

            case MSG_PAUSE:
                return "MSG_PAUSE";

            case MSG_START:
                return "MSG_START";

            case MSG_STOP:
                return "MSG_STOP";

            case MSG_SEEKTO:
                return "MSG_SEEKTO";

            case MSG_SET_PLAY_POSITION:
                return "MSG_SET_PLAY_POSITION";

            case MSG_GET_PLAY_POSITION:
                return "MSG_GET_PLAY_POSITION";

            case MSG_GET_PLAYER_STATE:
                return "MSG_GET_PLAYER_STATE";

            case MSG_SET_VOLUME_VALUE:
                return "MSG_SET_VOLUME_VALUE";

            default:
                return null;
        }
    }

    /**
     * Interrupting does not wake a thread blocked in accept(), so the server socket is also
     * closed, which makes accept() throw and lets the loop see that share mode is off.
     */
    public void stopConnectionThread() {
        LogS.i(TAG, "stopConnectionThread E");

        if (mConnectionThread.isAlive() == true) {
            mConnectionThread.interrupt();
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a thread that binds PORT and accepts clients until share mode turns off. Each socket
     * gets the next client id and both listeners, but the player is added to the list only later,
     * when its initial info arrives through onSendClientInitialInfo.
     */
    public void waitClientConnectionWithSetup() {
        LogS.i(TAG, "waitClientConnectionWithSetup E");
        mConnectionThread = new Thread(new Runnable() {
            public void run() {
                Socket clientSocket = null;
                if (mServerSocket != null) {
                    if (mServerSocket.isClosed() == false) {
                        try {
                            mServerSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    mServerSocket = null;
                }

                try {
                    // If PORT cannot be bound, the thread ends at once and no client can connect
                    // during this session.
                    mServerSocket = new ServerSocket(PORT);
                } catch (IOException e) {
                    Log.e(TAG, "waitClientConnectionWithSetup. ServerSocket is not created...");
                    return;
                }

                while (true) {
                    try {
                        // The timeout turns a blocking accept into a 5-second poll; each timeout
                        // lands in the SocketException branch and loops again while share mode is
                        // on.
                        mServerSocket.setSoTimeout(SOCKET_TIMEOUT);
                        clientSocket = mServerSocket.accept();

                        if (clientSocket != null && clientSocket.getInetAddress() != null) {
                            String ip = clientSocket.getInetAddress().getHostAddress();
                            LogS.i(TAG, "waitClientConnectionWithSetup connected clientIP : " + ip);
                            MVPlayerServer mvPlayer = new MVPlayerServer(mClientIdMaker++, ip);
                            mvPlayer.setOnStatusChangedListener(mStatusChangedListener);
                            mvPlayer.setOnMessageResponseListener(mMessageResponseListener);
                            mvPlayer.setSocket(clientSocket);
                            mvPlayer.setServerInitialInfo(mMVSupport);
                        }
                    } catch (SocketException e) {
                        if (mShareVideoMode == false) {
                            Log.e(TAG, "waitClientConnectionWithSetup is finished..");
                            try {
                                mServerSocket.close();
                            } catch (Exception ex) {
                                 Log.e(TAG, "waitClientConnectionWithSetup Exception");
                            }
                            break;
                        }
                        continue;
                    } catch (IOException e) {
                        if (mShareVideoMode == false) {
                            Log.e(TAG, "waitClientConnectionWithSetup is finished..");
                            try {
                                mServerSocket.close();
                            } catch (Exception ex) {
                                 Log.e(TAG, "waitClientConnectionWithSetup Exception");
                            }
                            break;
                        }
                        continue;
                    } catch (Exception e) {
                        if (mShareVideoMode == false) {
                            Log.e(TAG, "waitClientConnectionWithSetup is finished..");
                            try {
                                mServerSocket.close();
                            } catch (Exception ex) {
                                 Log.e(TAG, "waitClientConnectionWithSetup Exception");
                            }
                            break;
                        }
                        continue;
                    } catch (Throwable e) {
                        if (mShareVideoMode == true) {
                            throw e;
                        }
                        Log.e(TAG, "waitClientConnectionWithSetup is finished..");
                        try {
                            mServerSocket.close();
                        } catch (Exception ex) {
                             Log.e(TAG, "waitClientConnectionWithSetup Exception");
                        }
                        break;
                    }

                    // Also checked after a successful accept, so a connection that arrives just as
                    // sharing stops still ends the loop.
                    if (mShareVideoMode == false) {
                        Log.e(TAG, "waitClientConnectionWithSetup is finished..");
                        try {
                            mServerSocket.close();
                        } catch (Exception ex) {
                             Log.e(TAG, "waitClientConnectionWithSetup Exception");
                        }
                        break;
                    }
                }
            }
        });

        mConnectionThread.start();
    }

    /**
     * Sends TIME_SYNC_COUNT clock offsets with -1 timestamps, 20 ms apart, and blocks the calling
     * listener thread for the whole burst.
     */
    private void tryClientTimeSync(MVPlayerServer player) {
        Log.d(TAG, "tryClientTimeSync id : " + player.getId());
        for (int i = 0; i < TIME_SYNC_COUNT; i++) {
            player.sendMasterClock(SystemClock.elapsedRealtime() - mSystemTimeBase, -1, -1, -1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Playback status from each client: prepared and ready are posted to the handler, buffering
     * pauses this device at once, and the rest only log.
     */
    private final MVPlayerServer.OnStatusChangedListener mStatusChangedListener = new MVPlayerServer.OnStatusChangedListener() {
        public void onPrepared(int clientIndex) {
            Log.i(TAG, "MVSC: OnPreparedListener() id : " + clientIndex);
            prepared(clientIndex);
            notifyDeviceChangedToActivity();
        }

        @Override
        public void onPlayed(int id) {
            Log.i(TAG, "MVSC: OnPlayedListener() id : " + id);
        }

        @Override
        public void onPaused(int id) {
            Log.i(TAG, "MVSC: OnPausedListener() id : " + id);
        }

        @Override
        public void onStopped(int id) {
            Log.i(TAG, "MVSC: OnStoppedListener() id : " + id);
        }

        @Override
        public void onResumed(int id) {
            Log.i(TAG, "MVSC: OnResumedListener() id : " + id);
        }

        @Override
        public void onReady(int id) {
            Log.i(TAG, "MVSC: OnReadyListener() id : " + id);
            ready(id);
        }

        @Override
        public void onBuffering(int id) {
            Log.i(TAG, "MVSC: OnBufferingListener() id : " + id);
            SUtils.getInstance().pause();
        }

        @Override
        public void onComplete(int id) {
            Log.i(TAG, "MVSC: onCompleteListener() id : " + id);
        }
    };

    public void notifyMessage(int type, int arg1, int arg2, String arg3) {
        SUtils.getInstance().notifyMessage(type, arg1, arg2, arg3);
    }

    /**
     * Returns null instead of throwing when index is past the end; with two entries, index 2 gives
     * null.
     */
    public MVDeviceInfo getDeviceInfo(int index) {
        MVDeviceInfo info;

        if(mDeviceInfoList.size() >= index+1) {
            info = mDeviceInfoList.get(index);
        } else {
            Log.i(TAG,"out of index : "+index);
            info = null;
        }

        return info;
    }

    public int getDeviceSize() {
        return mDeviceInfoList.size();
    }

    private void notifyDeviceChangedToActivity() {
        SUtils.getInstance().notifyDeviceChangedToActivity();
    }

    /**
     * Crops to the full video size, records in save whether the device was already in single
     * vision, sets position -1, undoes a rotation change, resets the audio channel and applies the
     * crop.
     */
    private void setServerSingleVision() {
        setMeasuredServerCropSize(0, 0, getVideoWidth(), getVideoHeight());
        int save = 0;
        if(isSingleVisionMode() == true) {
            save = 1;
        }
        setSingleVisionMode(true);
        mMVServerPosition = -1;
        if(getChangedRotation() == true) {
            notifyMessage(109, 303, 0, null);
            setChangedRotation(false);
        }
        SUtils.getInstance().setAudioChannel(0);
        notifyMessage(107, 0, 0, null);
        SUtils.getInstance().setVideoCrop(mLeft, mTop, mRight, mBottom);
        notifyMessage(102, -1, save, null);
    }

    /**
     * Returns false when a 301 or 302 value equals the stored one. Type 300 sets all three values,
     * posts separate left and right updates and returns true. Any other type returns true without
     * changing anything.
     */
    public boolean setClientVolumeValue(int type, int value) {
        boolean changeRequired = true;

        if (type == 301) {
            if (mLeftVolume == value) {
                changeRequired = false;
            }
            mLeftVolume = value;
        } else if (type == 300) {
            mLeftVolume = mRightVolume = mMasterVolume = value;
            setVolumeValue(301, mLeftVolume);
            setVolumeValue(302, mRightVolume);
        } else if (type == 302) {
            if (mRightVolume == value) {
                changeRequired = false;
            }
            mRightVolume = value;
        }
        return changeRequired;
    }

    /**
     * The server passes a volume change on only when it sits at slot 1 or the last slot; in single
     * vision the position is -1 and never matches the member count, so nothing is sent. A client
     * forwards the value to the server.
     */
    public void updateVolume(int currentVolume) {
        if (SUtils.getInstance().isServer() == true) {
            if (mMVServerPosition == 1) {  /*Master - Left*/
                SUtils.getInstance().onVolumeChanged(301, currentVolume);
            } else if (mMVServerPosition == getMVMembersNumber()) { /*Master - Right*/
                SUtils.getInstance().onVolumeChanged(302, currentVolume);
            }
        } else {
            if (mMVPlayerClient != null) {
                mMVPlayerClient.sendVolumetoMasterById(currentVolume);
            }
        }
    }

    /**
     * Maps a client id to 301 (slot 1) or 302 (last slot) in multi-vision; middle clients, unknown
     * ids and single vision give 0.
     */
    private int getType(int id) {
        int volType = 0;
        if (isMultiVisionMode() == true) {
            int listSize = mMVPlayerServerList.size();
            for (int i = 0; i < listSize; i++) {
                Log.i(TAG, mMVPlayerServerList.get(i).getMVClientPosition() + " " + mMVPlayerServerList.get(i).mID + "  " + mMVPlayerServerList.get(i).getClientDeviceName());
                if (mMVPlayerServerList.get(i).getId() == id) {
                    if (mMVPlayerServerList.get(i).getMVClientPosition() == 1) {
                        volType = 301;
                        break;
                    } else if (mMVPlayerServerList.get(i).getMVClientPosition() == getMVMembersNumber()) {
                        volType = 302;
                        break;
                    }
                }
            }
        }
        return volType;
    }

    /**
     * Network requests and replies from each client. Most only log; disconnect, join, exit, hide
     * and show are posted to the handler, touch requests go to mTouchMotion, and initial info
     * triggers time sync and then addClient.
     */
    private final MVPlayerServer.OnMessageResponseListener mMessageResponseListener = new MVPlayerServer.OnMessageResponseListener() {
        /* player messages/responses */
        public void onSetDataSource(int id) {
            Log.i(TAG, "MVMR: onSetDataSource id : " + id);
        }

        public void onPlay(int id) {
            Log.i(TAG, "MVMR: onPlay id : " + id);
        }

        public void onPause(int id) {
            Log.i(TAG, "MVMR: onPause id : " + id);
        }

        public void onStop(int id) {
            Log.i(TAG, "MVMR: onStop id : " + id);
        }

        public void onResume(int id) {
            Log.i(TAG, "MVMR: onResume id : " + id);
        }

        public void onSeek(int id) {
            Log.i(TAG, "MVMR: onSeek id : " + id);
        }

        public void onSetPlayPosition(int id) {
            Log.i(TAG, "MVMR: onSetPlayPosition id : " + id);
        }

        public void onGetPlayPosition(int id) {
            Log.i(TAG, "MVMR: onGetPlayPosition id : " + id);
        }

        public void onGetPlayerState(int id) {
            Log.i(TAG, "MVMR: onGetPlayerState id : " + id);
        }

        public void onSendMasterClock(int id) {
            Log.i(TAG, "MVMR: onSendMasterClock id : " + id);
        }

        public void onSendPlayerState(int id) {
            Log.i(TAG, "MVMR: onSendPlayerState id : " + id);
        }

        /* touch messages */
        public void onChangeToMultiVision(int id) {
            Log.i(TAG, "MVMR: onChangeToMultiVision id : " + id);
        }

        public void onChangeToSingleVision(int id) {
            Log.i(TAG, "MVMR: onChangeToSingleVision id : " + id);
        }

        public void onSendClientDisconnect(int id) {
            Log.i(TAG, "MVMR: onSendClientDisconnect id : " + id);
            deleteClient(id);
        }

        public void onJoinMVGroup(int id) {
            Log.i(TAG, "MVMR: onJoinMVGroup id : " + id);
            if (isSupportMultiVision()) {
                joinMVGroup_l(id);
            }
        }

        public void onExitMVGroup(int id) {
            Log.i(TAG, "MVMR: onExitMVGroup id : " + id);
            exitMVGroup_l(id);
        }

        // mTouchMotion exists only when multi-vision is supported, which on the server is exactly
        // what isSupportMultiVision() returns, so this check guards the call below.
        public void onSendClientMVRequest(int id, int direction, long touchTime) {
            if (isSupportMultiVision()) {
                long serverTime = SystemClock.elapsedRealtime() - mSystemTimeBase;

                Log.i(TAG, "MVMR: onSendClientMVRequest id : " + id + ", direction : "
                        + direction + ", TouchTime : " + touchTime + ", ServerTime : " + serverTime);
                Log.i(TAG, "MVMR: onSendClientMVRequest gap result : " + (serverTime - touchTime));

                mTouchMotion.sendTouchInfo(id, direction, touchTime);
            }
        }

        public void onSendContentURL(int id) {
            Log.i(TAG, "MVMR: onSendContentURL id : " + id);
        }

        public void onSendClientInitialInfo(MVPlayerServer player) {
            Log.i(TAG, "MVMR: onSendClientInitialInfo id : " + player.getId() + ", DeviceName : " + player.getClientDeviceName());

            // Time sync runs first, so the clock samples reach the client before handleAddClient
            // sends it the content URL.
            tryClientTimeSync(player);
            addClient(player);
        }


        /* notification messages */
        public void onHide(int id) {
            Log.i(TAG, "MVMR: onHide id : " + id);

            hide_l(id);
        }

        public void onShow(int id) {
            Log.i(TAG, "MVMR: onSHow id : " + id);

            show_l(id);
        }

        // A volume change from a client is applied to the side its slot maps to; type 0 is passed
        // on when it is not at an end of the row.
        public void sendVolumeValueUpdateById(int id, int volume) {
            SUtils.getInstance().onVolumeChanged(getType(id), volume);
        }

        public void onClientPause(int id) {
            SUtils.getInstance().onClientPause(id);
        }

        public void onClientPlay(int id) {
            SUtils.getInstance().onClientPlay(id);
        }
    };
}
