/*
 * Carries '%'-separated command strings and serialized objects over one TCP socket between a
 * multivision server and a client, with one instance per link running as its own thread. On the
 * server, a caller hands over a socket through setSocket. That starts the thread and blocks until
 * init has built the object streams. On the client, init dials the server IP itself. run then
 * reads messages in a loop and dispatches each one by its type field to the player client or
 * server object, and some types are answered with a reply. Other threads send through sendMessage
 * under mSendLock. Once mFinished is set, the loop ends and cleanCommunicator closes the socket
 * and streams.
 */
package com.sec.android.app.mv.player.multivision;

import android.util.Log;

import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.locks.ReentrantLock;

public class MVCommunicator extends Thread {

    private static final String TAG = "MVCommunicator";

    /**
     * Gates the per-message debug logs in receiveMessage; read from LogS.DEBUG once per instance.
     */
    private boolean DEBUG = LogS.DEBUG;

    /**
     * Port the client dials in init; the server side takes its socket from setSocket and never
     * uses this value.
     */
    private static final int PORT = 7070;
    /**
     * On the server, the id passed to the constructor; on the client, -1 until a
     * SET_SERVER_INITIAL_INFO message supplies one. It prefixes log lines and is field 0 of every
     * reply receiveMessage sends.
     */
    private int mID;
    /**
     * Gates both sendMessage variants, which drop messages silently while it is false. init sets
     * it on the client and setSocket on the server; disconnect, FINISHED, EOF and finished() clear
     * it.
     */
    private boolean mConnected;
    /**
     * Stops the receive loop in run once the current receiveMessage call returns.
     */
    private boolean mFinished;

    private Socket mSocket;
    private ServerSocket mServerSocket;
    private MVPlayerServer mMVPlayerServer;
    private MVPlayerClient mMVPlayerClient;

    private ObjectOutputStream mObjOutput;
    private ObjectInputStream mObjInput;

    private String mServerIP;

    /**
     * Held around each write so that a message, or a message plus its object and the reset, goes
     * out whole when several threads send.
     */
    private final ReentrantLock mSendLock = new ReentrantLock();

    /**
     * Together with mInitDone, lets setSocket on the server wait for init, which runs on the
     * communicator thread.
     */
    private Object mConnectionLock = new Object();
    private boolean mInitDone = false;

    /* Using Server TCP Socket */
    public MVCommunicator(int id, MVPlayerServer mp) {
        Log.i(TAG, "MVCommunicator id : " + id);
        mID = id;
        mFinished = false;
        mMVPlayerServer = mp;
        mMVPlayerClient = null;
    }

    /* Using Client TCP Socket */
    public MVCommunicator(MVPlayerClient mp, String serverIP) {
        Log.i(TAG, "MVCommunicator E");
        // No id yet; the server assigns one through SET_SERVER_INITIAL_INFO.
        mID = -1;
        mFinished = false;
        mMVPlayerServer = null;
        mMVPlayerClient = mp;
        mServerIP = serverIP;
    }

    /**
     * set Communicator socket
     */
    public void setSocket(Socket socket) {
        Log.i(TAG, "[" + mID + "] setSocket");
        mSocket = socket;

        // Starts run() on this thread, so setSocket may be called only once per instance, since a
        // second Thread.start throws IllegalThreadStateException. init reads mSocket, so the
        // socket has to be stored before this call.
        start();

        if (SUtils.getInstance().isServer()) {
            synchronized (mConnectionLock) {
                try {
                    /* to avoid calling sendMessage() before setting reference and connecting */
                    /* waiting here until init() has set up the streams; the flag keeps an early notify */
                    while (!mInitDone) {
                        // init constructs an ObjectInputStream, which blocks reading the peer's
                        // stream header, so this wait lasts until the client has created its
                        // output stream or stream setup fails.
                        mConnectionLock.wait();
                    }
                    // If init failed and set mFinished, the link stays unconnected and later sends
                    // are dropped.
                    mConnected = !mFinished;
                    Log.i(TAG, "setSocket ready to server init function, mConnected is " + mConnected);
                } catch (Exception e) {
                    // An interrupt while waiting lands here and leaves mConnected false.
                    Log.e(TAG, "setSocket failed to receive mConnectionLock signal");
                }
            }
        }
        Log.i(TAG, "setSocket out");
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Only raises the flags; the receive thread sees mFinished after its blocking readObject
     * returns, so nothing is closed here.
     */
    public void finished() {

        Log.d(TAG, "[" + mID + "] finished");
        mFinished = true;
        mConnected = false;
    }

    /**
     * Runs at the end of run on the communicator thread; each field is nulled after it is closed.
     */
    private void cleanCommunicator() {
        Log.d(TAG, "[" + mID + "] cleanCommunicator()");
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
                mServerSocket = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (mObjInput != null) {
                mObjInput.close();
                mObjInput = null;
            }
            if (mObjOutput != null) {
                mObjOutput.close();
                mObjOutput = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void init() {

        Log.i(TAG, "init");

        if (SUtils.getInstance().isClient()) {

            Log.d(TAG, "mServerIP at communicator : " + mServerIP);

            /* retry connecting to the server socket up to 10 times */
            for (int i = 0; i < 10; i++) {
                try {
                    // Each attempt uses a fresh Socket with a 300 ms connect timeout.
                    SocketAddress socketAddress = new InetSocketAddress(
                            mServerIP, PORT);
                    mSocket = new Socket();
                    mSocket.connect(socketAddress,
                            300);

                    // Marked connected as soon as the TCP connect succeeds, before the object
                    // streams below exist.
                    mConnected = true;

                    break;

                } catch (IOException e1) {
                    Log.i(TAG, "connect IOException");
                    e1.printStackTrace();
                }
            }
            // When all ten attempts fail, mSocket holds an unconnected Socket, and getting its
            // streams below throws a SocketException, which also sets mFinished.
            if (!mConnected) {
                /* tried to connect socket 10 times, but failed, so close media player */
                mFinished = true;
            }
        }
        try {

            InputStream input = mSocket.getInputStream();
            OutputStream output = mSocket.getOutputStream();

            // The output stream is created first because its constructor writes the stream header
            // at once, while the ObjectInputStream constructor blocks until the peer's header
            // arrives; with both ends doing it in this order, neither waits forever.
            mObjOutput = new ObjectOutputStream(output);
            // Checks every class named in the incoming stream with isAcceptedClass before
            // resolving it, so readObject throws InvalidClassException for any other class.
            mObjInput = new ObjectInputStream(input) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isAcceptedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected serialized class");
                    }
                    return super.resolveClass(desc);
                }
            };

        } catch (IOException e) {
            Log.i(TAG, "init IOException");
            e.printStackTrace();
            /* no streams (the peer left before its header): nothing to receive, so finish */
            mFinished = true;
        } catch (Exception e) {
            Log.i(TAG, "init Exception");
            e.printStackTrace();
        }

        // Only the server waits in setSocket, so only it signals. This runs whether or not the
        // streams were built, and setSocket reads the outcome from mFinished.
        if (SUtils.getInstance().isServer()) {
            synchronized (mConnectionLock) {
                mInitDone = true;
                mConnectionLock.notify();
            }
        }
    }

    /**
     * Class filter for resolveClass. It strips array dimensions and the L...; wrapper, then
     * accepts primitive type codes and classes directly in java.lang, java.util or this class's
     * own package. For example "[Ljava.lang.String;" becomes "java.lang.String" and passes, and
     * "[I" becomes "I" and passes. A class in java.util.concurrent fails because sub-packages are
     * not matched, and a name without a dot fails.
     */
    private static boolean isAcceptedClass(String name) {
        String className = name;
        while (className.startsWith("[")) {
            className = className.substring(1);
        }
        if (className.length() == 1) {
            return "ZBCSIJFD".indexOf(className.charAt(0)) >= 0;
        }
        if (className.startsWith("L") && className.endsWith(";")) {
            className = className.substring(1, className.length() - 1);
        }
        int lastDot = className.lastIndexOf('.');
        if (lastDot < 0) {
            return false;
        }
        String pkg = className.substring(0, lastDot);
        return pkg.equals("java.lang") || pkg.equals("java.util")
                || pkg.equals(MVCommunicator.class.getPackage().getName());
    }

    /**
     * send message to the counter part using socket
     *
     * @param msg
     */
    public void sendMessage(String msg) {

        // The message has the form "id%type%args...", so field 1 after splitting on '%' is the
        // type. A null msg keeps this default for logging and still writes null when connected. A
        // msg without a numeric second field throws here, before anything is sent, since the parse
        // is outside the try.
        int type = 0; /* default is PLAY */

        if (msg != null) {
            String[] unit = msg.split("%");
            type = Integer.valueOf(unit[1]);
        }

        // Type -1 is logged as an error message; any other type indexes MVPlayer.MVPlayerLog, so
        // it must be a valid index of that array.
        if (type == -1) {

            Log.d(TAG,
                    "sendMessage(msg) E. mConnected : " + mConnected
                            + ", type: ERRORMSG , msg: " + msg);

        } else {
            Log.d(TAG,
                    "sendMessage(msg) E. mConnected : " + mConnected + ", type: "
                            + MVPlayer.MVPlayerLog[type] + ", msg: " + msg);
        }
        if (mConnected) {
            try {
                /* serialize writes from different threads */
                mSendLock.lock();

                // The peer's receiveMessage reads this string as one object.
                mObjOutput.writeObject(msg);
                mObjOutput.flush();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSendLock.unlock();
            }
        }
    }

    /**
     * Sends a header string followed by an object. For a SEND_DEVICE_INFO header, the peer reads
     * the object with a second readObject right after the header, so the two must stay adjacent on
     * the stream.
     */
    public void sendMessage(String msg, Object obj) {

        Log.d(TAG, "sendMessage(msg, obj) E. mConnected : " + mConnected
                + ", msg : " + msg);

        if (mConnected) {
            try {
                /*
                 * to avoid skipping reset at a same time. if it is skipped, old
                 * objects remain in the memory
                 */
                mSendLock.lock();

                mObjOutput.writeObject(msg);
                mObjOutput.flush();

                mObjOutput.writeObject(obj);
                mObjOutput.flush();
                // reset also drops the stream's record of objects already written, so sending the
                // same instance again writes its current state instead of a back-reference.
                mObjOutput.reset();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSendLock.unlock();
            }
        }
    }

    /**
     * receive message from counterpart. unmarshall message. this also receives
     * an object
     */
    private void receiveMessage() {

        Log.d(TAG, "receiveMessage E");

        // -1 means no type was parsed, which suppresses the reply at the end.
        int type = -1;

        try {
            // Blocks until the next object arrives; the class filter set up in init applies here.
            Object obj = mObjInput.readObject();

            if (obj == null) {
                return;
            }
            // A non-String object throws ClassCastException, which is caught below while type is
            // still -1, so no reply is sent.
            String message = (String) obj;

            // split drops trailing empty fields, so "2%14%3%" yields three fields.
            String[] unit = message.split("%");

            // A string without a type field is only logged.
            if (unit.length <= 1) {
                Log.d(TAG, "[" + mID
                                + "] receiveMessage. message is " + message);
                return;
            }
            // From here on, an exception while parsing arguments, such as a missing field or a
            // non-numeric value, is caught below and still produces a reply for this type.
            type = Integer.valueOf(unit[1]);

            int startTime;
            int msec;

            // Cases ending in break fall through to the reply below; cases ending in return send
            // none.
            switch (type) {
                case MVPlayer.PLAY:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. PLAY time="
                                + unit[2]);
                    startTime = Integer.valueOf(unit[2]);
                    mMVPlayerClient.play(startTime);
                    break;
                case MVPlayer.PAUSE:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. PAUSE");
                    mMVPlayerClient.pause();
                    break;
                case MVPlayer.STOP:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. STOP");
                    mMVPlayerClient.stop();

                    break;
                case MVPlayer.RESUME:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. RESUME");
                    mMVPlayerClient.resume();

                    break;
                case MVPlayer.SEEK:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SEEK pos="
                                + unit[2]);
                    msec = Integer.valueOf(unit[2]);
                    mMVPlayerClient.seekTo(msec);

                    break;
                case MVPlayer.SET_PLAY_POSITION:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID
                                + "] receiveMessage. SET_PLAY_POSITION pos="
                                + unit[2]);
                    // Only logged; nothing is forwarded for this type or the next two.
                    break;
                case MVPlayer.GET_PLAY_POSITION:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID
                                + "] receiveMessage. GET_PLAY_POSITION");
                    break;
                case MVPlayer.GET_PLAYER_STATE:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID
                                + "] receiveMessage. GET_PLAYER_STATE");
                    break;
                case MVPlayer.SEND_MASTER_CLOCK:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID
                                + "] receiveMessage. SEND_MASTER_CLOCK "
                                + "master_clock=" + unit[2]
                                + ", master_videoTime=" + unit[3]
                                + ", master_currentSecMediaClock=" + unit[4]
                                + ", master_currentAudioTimestamp=" + unit[5]);

                    long clock = Long.valueOf(unit[2]);
                    long videoTime = Long.valueOf(unit[3]);
                    long currentSecMediaClock = Long.valueOf(unit[4]);
                    long currentAudioTimestamp = Long.valueOf(unit[5]);

                    mMVPlayerClient.sendMasterClock(clock, videoTime,
                            currentSecMediaClock, currentAudioTimestamp);
                    // Clock sync carries four long fields, 2 to 5, and gets no reply.
                    return;
                case MVPlayer.SEND_PLAYER_STATE:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SET_PLAYER_STATE state=" + unit[2]);

                    // The state is forwarded only on the server; on the client the message is
                    // ignored.
                    if (SUtils.getInstance().isServer()) {
                        int state = Integer.valueOf(unit[2]);
                        mMVPlayerServer.notifyStatusChanged(state);
                    }
                    return;
                case MVPlayer.SET_SERVER_INITIAL_INFO:
                    LogS.d(TAG, "receiveMessage. SET_SERVER_INITIAL_INFO id=" + unit[2]);
                    // The client adopts the id chosen by the server, and later log lines and
                    // replies use it. Field 3 is a flag where non-zero means true.
                    mID = Integer.valueOf(unit[2]);
                    int server_support_multivision = Integer.valueOf(unit[3]);

                    mMVPlayerClient.setClientID(mID);
                    mMVPlayerClient.setServerSupportMultiVision((server_support_multivision != 0 ? true : false));
                    // Answers with this client's own info, which the server handles in the
                    // SEND_CLIENT_INITIAL_INFO case.
                    mMVPlayerClient.sendClientInitialInfo();

                    return;
                case MVPlayer.SET_MULTIVISION_SIZE:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SET_MULTIVISION_SIZE "
                                + "(left,top,right,bottom)=("
                                + unit[2] + "," + unit[3] + ","
                                + unit[4] + "," + unit[5] + "), "
                                + "MVPlayNumber=(" + unit[6] + "), "
                                + "measuredHeightRatio=(" + unit[7] + "), "
                                + "mMVClientPosition=(" + unit[8] + ")"
                                );

                    // Fields 2 to 8 are the crop rectangle, play number, height ratio and client
                    // position; the crop is applied after the other three settings.
                    int left = Integer.valueOf(unit[2]);
                    int top = Integer.valueOf(unit[3]);
                    int right = Integer.valueOf(unit[4]);
                    int bottom = Integer.valueOf(unit[5]);
                    int mvPlayNumber = Integer.valueOf(unit[6]);
                    int measuredHeightRatio = Integer.valueOf(unit[7]);
                    int clientPosition = Integer.valueOf(unit[8]);
                    mMVPlayerClient.setMVPlayNumber(mvPlayNumber);
                    mMVPlayerClient.setMeasuredHeightRatio(measuredHeightRatio);
                    mMVPlayerClient.setMVClientPosition(clientPosition);
                    mMVPlayerClient.setCrop(left, top, right, bottom);

                    break;
                case MVPlayer.SET_SINGLEVISION_SIZE:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SET_SINGLEVISION_SIZE");

                    // Single vision sets the play number to 1 before switching to the
                    // single-vision crop.
                    mMVPlayerClient.setMVPlayNumber(1);
                    mMVPlayerClient.setSVCropSize();
                    break;
                case MVPlayer.SEND_CLIENT_DISCONNECT:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SEND_CLIENT_DISCONNECT");

                    if (SUtils.getInstance().isServer()) {
                        mMVPlayerServer.notifyMessageResponse(type);
                    }
                    // Ends the receive loop after the server, if this is one, has been notified.
                    mFinished = true;
                    mConnected = false;
                    return;
                case MVPlayer.RESPONSE:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID
                                + "] receiveMessage. SET_PLAYER_STATE returnType="
                                + unit[2]);
                    if (SUtils.getInstance().isServer()) {
                        // Field 2 is the type being acknowledged, matching the replies this class
                        // builds as id%14%type%.
                        int returnType = Integer.valueOf(unit[2]);
                        mMVPlayerServer.notifyMessageResponse(returnType);
                    }
                    return;
                case MVPlayer.JOIN_MV_GROUP:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. JOIN_MV_GROUP");

                    if (SUtils.getInstance().isServer()) {
                        mMVPlayerServer.notifyMessageResponse(type);
                    }
                    return;

                case MVPlayer.EXIT_MV_GROUP:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. EXIT_MV_GROUP");

                    if (SUtils.getInstance().isServer()) {
                        mMVPlayerServer.notifyMessageResponse(type);
                    }
                    return;
                case MVPlayer.SEND_CLIENT_MVREQ:

                    /* handled only at server side */
                    int direction = Integer.valueOf(unit[2]);
                    long touchTime = Long.valueOf(unit[3]);

                    if (DEBUG) {
                        if(direction == 0) {
                            Log.d(TAG, "[" + mID + "] receiveMessage. SEND_CLIENT_MVREQ LEFT"
                                    + " touchTime : " + touchTime);
                        } else {
                            Log.d(TAG, "[" + mID + "] receiveMessage. SEND_CLIENT_MVREQ RIGHT"
                                    + " touchTime : " + touchTime);
                        }
                    }

                    if (SUtils.getInstance().isServer()) {
                        mMVPlayerServer.setRequestDirection(direction);
                        mMVPlayerServer.setRequestTouchTime(touchTime);
                        mMVPlayerServer.notifyMessageResponse(type);
                    }
                    return;
                case MVPlayer.SEND_CONTENT_URL:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. "
                                + "SEND_CONTENT_URL");

                    String url = unit[2];

                    mMVPlayerClient.sendContentURL(url);

                    return;
                case MVPlayer.FINISHED:

                    // Fallback used when field 2 is missing or not a number; the client also gets
                    // 3000 on EOF below.
                    int endMsg = 3000;
                    try{
                        endMsg = Integer.valueOf(unit[2]);
                    }catch(NullPointerException e){
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. FINISHED endMsg : " + endMsg);

                    // Notifies the client, then ends the loop without a reply.
                    mMVPlayerClient.finished(endMsg);
                    /* to close media player */
                    mFinished = true;
                    mConnected = false;

                    return;
                case MVPlayer.SET_DATA_SOURCE:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SET_DATA_SOURCE, URL ="
                                + unit[2]);

                    String contentUrl = unit[2];

                    mMVPlayerClient.setDataSource(contentUrl);
                    break;
                case MVPlayer.SEND_DEVICE_INFO:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SEND_DEVICE_INFO");

                    // Reads the object that sendMessage(msg, obj) writes right after this header;
                    // a failed cast is caught here and only logged.
                    obj = mObjInput.readObject();

                    try {
                        Log.d(TAG, "[" + mID + "] receiveMessage. SEND_DEVICE_INFO obj is available");
                        mMVPlayerClient.sendDeviceInfo((MVSerializedDeviceInfoList)obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                case MVPlayer.SEND_CLIENT_INITIAL_INFO:

                    /* only server side use this*/
                    if (SUtils.getInstance().isServer()) {
                        if (DEBUG)
                            Log.d(TAG, "[" + mID + "] receiveMessage. SEND_CLIENT_DISPLAY_INFO");

                        // Fields 2 to 7 are width, height, xdpi, ydpi, a multivision flag
                        // (non-zero means true) and the device name; all are stored before the
                        // server is notified.
                        int displayWidth = Integer.valueOf(unit[2]);
                        int displayHeight = Integer.valueOf(unit[3]);
                        int xdpi = Integer.valueOf(unit[4]);
                        int ydpi = Integer.valueOf(unit[5]);
                        int support_multivision = Integer.valueOf(unit[6]);
                        String name = unit[7];

                        mMVPlayerServer.setClientDisplayInfo(displayWidth, displayHeight, xdpi, ydpi);
                        mMVPlayerServer.setSupportMultiVision((support_multivision != 0 ? true : false));
                        mMVPlayerServer.setClientDeviceName(name);
                        mMVPlayerServer.notifyMessageResponse(type);
                    }
                    return;
                case MVPlayer.HIDE:
                case MVPlayer.SHOW:
                    // Both types are passed straight to the server object.
                    mMVPlayerServer.notifyMessageResponse(type);

                    return;
                case MVPlayer.SET_AUDIO_CHANNEL:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. SET_AUDIO_CHANNEL, Audio Channel is = "
                                + unit[2]);

                    int audioChannel = Integer.valueOf(unit[2]);

                    mMVPlayerClient.setAudioChannel(audioChannel);
                    return;
                case MVPlayer.SET_VOLUME_MUTE:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] SET_VOLUME_MUTE");

                    mMVPlayerClient.setVolumeMute();
                    return;
                case MVPlayer.SET_VOLUME_ON:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] SET_VOLUME_ON");

                    mMVPlayerClient.setVolumeOn();
                    return;
                case MVPlayer.SEND_VOLUME_VALUE:

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] SEND_VOLUME_VALUE, Volume Value is = "
                                + unit[2]);

                    int value = Integer.valueOf(unit[2]);

                    mMVPlayerClient.sendVolumeValue(value);
                    return;
               case MVPlayer.SEND_KEEP_ALIVE:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] SEND_KEEP_ALIVE");

                    // Keep-alive is also answered through the reply below.
                    mMVPlayerClient.sendKeepAlive();
                    break;
                case MVPlayer.SEND_MULTIVISION_DEVICE_DISCONNECTED:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] SEND_MULTIVISION_DEVICE_DISCONNECTED");

                    // Fields 2 to 4 are the id, position and name of the device that left.
                    int id = Integer.valueOf(unit[2]);
                    int position = Integer.valueOf(unit[3]);
                    String name = unit[4];
                    mMVPlayerClient.sendMultiVisionDeviceDisconnected(id, position, name);
                    break;

                case MVPlayer.UPDATE_VOLUME_BY_ID:

                    // Field 0, the sender's id, selects whose volume to update; field 2 is the
                    // volume.
                    int mMid = Integer.valueOf(unit[0]);
                    int vVol = Integer.valueOf(unit[2]);

                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] UPDATE_VOLUME_BY_ID, mId Value is = "
                                + unit[0] + "Volume  is = " + unit[2]);

                    mMVPlayerServer.sendVolumeValueUpdateById(mMid, vVol);
                    return;
                case MVPlayer.PAUSE_SERVER:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. PAUSE_SERVER");

                    if (SUtils.getInstance().isServer()) {
                        mMVPlayerServer.notifyMessageResponse(type);
                    }
                    return;
                case MVPlayer.PLAY_SERVER:
                    if (DEBUG)
                        Log.d(TAG, "[" + mID + "] receiveMessage. PLAY_SERVER");

                    if (SUtils.getInstance().isServer()) {
                        mMVPlayerServer.notifyMessageResponse(type);
                    }
                    return;
                default:
                    Log.d(TAG, "[" + mID + "] ERROR - unknown message");
                    return;
            }

        } catch (EOFException e) {
            // The peer closed its stream. The server reports this as SEND_CLIENT_DISCONNECT and
            // the client finishes with the 3000 default; either way the loop ends.
            LogS.e(TAG, "EOFException happend");
            if (SUtils.getInstance().isServer()) {
                if (mMVPlayerServer != null) {
                    mMVPlayerServer.notifyMessageResponse(MVPlayer.SEND_CLIENT_DISCONNECT);
                }
                mFinished = true;
                mConnected = false;
            } else {
                if (mMVPlayerClient != null) {
                    mMVPlayerClient.finished(3000);
                }
                mFinished = true;
                mConnected = false;
            }
        } catch (IOException e) {
            // Other I/O failures end the loop without notifying anyone.
            e.printStackTrace();
            mFinished = true;
            mConnected = false;
        } catch (Exception e) {
            // Parse and cast errors leave mFinished unchanged, so the loop goes on to the next
            // message.
            e.printStackTrace();
        }

        /* reply to the counterpart with the handled message type */
        if (type != -1) {
            // With mID 2 and type 3 the reply is "2%14%3%", and sendMessage reads 14 as its type.
            // If this message just ended the link, mConnected is false and the reply is dropped.
            String resp = mID + "%14%" + type + "%";
            sendMessage(resp);
        }

    }

    @Override
    public void run() {

        /* to receive socket references */
        init();

        // Raised only after init, so connecting and stream setup run at the priority inherited
        // from the starting thread.
        setPriority(MAX_PRIORITY);

        // Each pass handles one message; the loop ends once a handler or a failure sets mFinished.
        while (!mFinished) {
            receiveMessage();
        }
        Log.d(TAG, "[" + mID
                + "] mFinished is true, break condition..");
        // Closes the socket and streams on this thread once the loop has ended.
        cleanCommunicator();
    }
}
