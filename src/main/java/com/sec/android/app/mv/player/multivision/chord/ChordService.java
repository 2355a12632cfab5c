/*
 * Wraps the Chord SDK in a bound Android service that joins a shared channel, exchanges small
 * messages, and transfers single or multiple files between nodes. Every SDK event is forwarded to
 * one registered IChordServiceListener. A client binds, gets the service through
 * ChordServiceBinder.getService, and must call initialize(listener) before start(interfaceType,
 * secure), because start and most wrappers dereference the SchordManager that initialize creates.
 * On a normal start the service joins CHORD_OPEN_CHANNEL with the shared channel listener, whose
 * callbacks turn node, data and file events into listener calls. Received files are moved into
 * chordFilePath under a free name, and release or onDestroy stops, closes and drops the manager.
 */
package com.sec.android.app.mv.player.multivision.chord;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.chord.InvalidInterfaceException;
import com.samsung.android.sdk.chord.Schord;
import com.samsung.android.sdk.chord.SchordChannel;
import com.samsung.android.sdk.chord.SchordManager;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Holds at most one SchordManager in mChord; initialize creates it, and release discards it so
 * that a later initialize can build a new one.
 */
public class ChordService extends Service {

    /**
     * Passed as the timeout to both sendFile and sendMultiFiles; 60 * 60 * 1000 works out to
     * 3,600,000, which is one hour in the unit given by the trailing comment.
     */
    private static final int SHARE_FILE_TIMEOUT_SECONDS = 60 * 60 * 1000; // milliseconds.
    /**
     * Computed once at class load from the external storage root. It serves as the SDK temp
     * directory set in initialize and as the folder received files are moved into, and the receive
     * callbacks create it again if it is missing.
     */
    public static final String chordFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Chord_ShareVideo";
    /**
     * Last name chosen by the single-file receive path; it starts empty, so getRecievedFileName
     * returns "" until a file arrives, and the multi-file path never updates it.
     */
    private String mRecivedFileName = "";

    /**
     * Only returned by getPublicChannel; nothing in this class joins it.
     */
    private static final String PUBLIC_CHANNEL = "Chord";
    /**
     * Message type tagged on every outgoing sendFile and sendMultiFiles request.
     */
    private static final String MESSAGE_TYPE_FILE_NOTIFICATION = "FILE_NOTIFICATION_V2"; // File
                                                                                         // notification
                                                                                         // message
                                                                                         // type.
    private static final String CHORD_APITEST_MESSAGE_TYPE = "CHORD_APITEST_MESSAGE_TYPE";
    /**
     * Joined automatically after a normal start, used as the fallback name in joinChannel and
     * leaveChannel, and behind getMVChannel and getChannel. It is public and not final, so every
     * join reads its current value.
     */
    public static String CHORD_OPEN_CHANNEL = "com.samsung.mv.player.Channel"; // channel.

    private static final String TAG = "MVChordService";

    private static final String TAGClass = "MVChordServiceClass : ";

    /**
     * Null before initialize and after release. Methods that check it return null or false in that
     * state; the others dereference it directly and so need initialize to have run first.
     */
    private SchordManager mChord = null;
    /**
     * Name last passed to the SDK by joinChannel, including a leading "#" when secure;
     * leaveChannel resets it to empty.
     */
    private String mPrivateChannelName = "";

    private String mOwnIP = null;

    /**
     * Callback contract the service drives from SDK events; initialize gives the SDK the main
     * looper for delivering those events.
     */
    public interface IChordServiceListener {
        /**
         * Result codes passed as the sendrecv or result argument of onFilesCompleted and
         * onFilesFinish. SENT and RECEIVED mark success, REJECTED, CANCELLED and FAILED come from
         * failure callbacks and the storage check, and FINISH comes only from
         * onMultiFilesFinished.
         */
        static final int SENT = 0;
        static final int RECEIVED = 1;
        static final int CANCELLED = 2;
        static final int REJECTED = 3;
        static final int FAILED = 4;
        static final int FINISH = 5;

        void onNetworkDisconnected();

        void onNodeEvent(String nodeName, String fromChannelName, boolean connected);

        void onFileReceived(
                String fromNodeName, String fromChannelName, String originalName,
                String imageHash, String extraData, String fileExchangeId,
                long fileSize, String temporaryFile);

        void onReceiveMessage(String nodeName, String fromChannelName, String message);

        void onUpdateNodeInfo(String myName, String myIp);

        void onConnectivityChanged();

        void onFileProgress(boolean bWrite, String nodeName, String fromChannelName, int progress,
                String id);

        void onFileCompleted(int sendrecv, String nodeName, String fromChannelName, String id,
                String strFileName);

        void onFilesProgress(boolean bWrite, String nodeName, String fromChannelName, int progress,
                String id, int index, boolean multi);

        void onFilesCompleted(int sendrecv, String nodeName, String fromChannelName, String id,
                String strFileName, int index);

        void onFilesWillReceive(String fromNodeName, String fromChannelName, String fileName,
                String id, int count, boolean multi);

        void onFilesFinish(int result, String nodeName, String fromChannelName, String id);

        String sendFile(String toChannelName, String strFilePath, String destinationName)
                throws FileNotFoundException;

        void onUpdateNodeInfo(String myName, String myIp, int port);
    }

    /**
     * The single receiver of all events, set by initialize and checked for null before every call,
     * so events arriving while it is null are dropped.
     */
    private IChordServiceListener mListener = null;

    /**
     * Set true in onStarted and false in onStopped and stop.
     */
    private boolean mbStarted = false;

    /**
     * Created lazily by acqureWakeLock and reused afterwards.
     */
    private PowerManager.WakeLock mWakeLock = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, TAGClass + "onBind()");
        // Every bind gets the same binder, which hands the caller this service object directly
        // rather than a remote interface.
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, TAGClass + "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, TAGClass + "onDestroy()");

        // Release exceptions are only printed so that super.onDestroy still runs.
        try {
            release(); // chord release.
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, TAGClass + "onRebind()");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, TAGClass + "onStartCommand()");

        super.onStartCommand(intent, flags, startId);
        // Not sticky: after the process is killed, the system does not restart the service on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, TAGClass + "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * Created with the service and returned by every onBind.
     */
    private final IBinder mBinder = new ChordServiceBinder();

    public class ChordServiceBinder extends Binder {
        public ChordService getService() {
            return ChordService.this;
        }
    }

    /**
     * Shared by every channel join in this class, so events from the automatic join and from
     * joinChannel reach the same handlers and are told apart only by the channel name argument.
     */
    private SchordChannel.StatusListener mChannelListener = new SchordChannel.StatusListener(
    ) {

        @Override
        public void onNodeJoined(String nodeName, String fromChannelName) {
            Log.v(TAG, TAGClass + "onNodeJoined(), fromNode : " + nodeName + ", fromChannel : "
                    + fromChannelName);

            // Looked up only to log the new node's IP; the listener is told about the join whether
            // or not the channel is found.
            SchordChannel channel = mChord.getJoinedChannel(fromChannelName);

            if (channel != null) {
                Log.d(TAG, TAGClass + "onNodeJoined() : " + channel.getNodeIpAddress(nodeName));
            }

            if (mListener != null) {
                mListener.onNodeEvent(nodeName, fromChannelName, true);
            }
        }

        @Override
        public void onNodeLeft(String nodeName, String fromChannelName) {
            Log.v(TAG, TAGClass + "onNodeLeft(), fromNode : " + nodeName + ", fromChannel : "
                    + fromChannelName);

            // Leave events reuse onNodeEvent with connected false, so the listener tells joins and
            // leaves apart by that flag.
            if (mListener != null) {
                mListener.onNodeEvent(nodeName, fromChannelName, false);
            }
        }

        @Override
        public void onDataReceived(String fromNode, String fromChannel, String fromPayloadType,
                byte[][] payload) {
            Log.v(TAG, TAGClass + "onDataReceived()");
            // Payloads of any other type are ignored; for this type only the first element is
            // read, matching the one-element array that sendData and sendDataToAll build.
            if (CHORD_APITEST_MESSAGE_TYPE.equals(fromPayloadType)) {
                byte[] buf = payload[0];

                if (mListener != null) {
                    // The bytes are decoded with the platform default charset.
                    mListener.onReceiveMessage(fromNode, fromChannel, new String(buf));
                }
            }
        }

        @Override
        public void onFileWillReceive(String fromNode, String fromChannel, String originalName,
                String hash, String extraData, String id, long fileSize) {
            Log.d(TAG, TAGClass + "onFileWillReceive E."
                    + " [originalName : "
                    + originalName
                    + " from : "
                    + fromNode
                    + " exchangeId : "
                    + id + " fileSize : " + fileSize + "]");

            // The folder may have been removed since initialize, and StatFs needs an existing
            // path, so the folder is recreated first.
            File targetdir = new File(chordFilePath);
            if (!targetdir.exists()) {
                targetdir.mkdirs();
            }
            StatFs stat = new StatFs(chordFilePath);
            long blockSize = stat.getBlockSize(); // block size
            long totalBlocks = stat.getAvailableBlocks(); // available blocks
            // Free space is block size times available blocks: 4096-byte blocks with 1,000 free
            // give 4,096,000 bytes, so a 5,000,000-byte offer takes the reject branch.
            long availableMemory = blockSize * totalBlocks; // this is the way
                                                            // to check memory

            if (availableMemory < fileSize) {// if storage space is less than
                                             // file size, reject file
                Log.e(TAG, "onFileWillReceive. available memory size is not enough."
                        + " so reject file.");
                // Rejects the offer by its exchange id, then reports FAILED with index 1 so the
                // listener sees a finished single transfer.
                rejectFile(fromChannel, id);

                if (mListener != null) {
                    mListener.onFilesCompleted(IChordServiceListener.FAILED, fromNode, fromChannel,
                            id, originalName, 1);
                }
            } else {
                // Only announces the offer, with count 1 and multi false; accepting it is left to
                // the listener, for example through acceptFile with this id.
                if (mListener != null) {
                    mListener.onFilesWillReceive(fromNode, fromChannel, originalName, id, 1, false);
                }
            }
        }

        @Override
        public void onFileChunkReceived(String fromNode, String fromChannel, String originalName,
                String hash, String extraData, String id, long fileSize, long offset) {
            Log.d(TAG, "onFileChunkReceived E");

            if (mListener != null) {
                // Percent done from the byte offset, multiplied before dividing so integer math
                // keeps precision: offset 512 of 2048 gives 51200 / 2048 = 25; long math avoids
                // overflow on large files.
                int progress = (int) ((offset * 100) / fileSize);
                mListener.onFilesProgress(false, fromNode, fromChannel, progress, id, 1, false);
            }
        }

        @Override
        public void onFileReceived(String fromNode, String fromChannel, String originalName,
                String fileHash, String extraData, String id, long fileSize, String filepath) {
            Log.d(TAG, "onFileReceived E");
            int i = 0;

            // keep only the last path segment so the file stays inside chordFilePath
            String fileName = new File(originalName).getName();
            // Splits at the last dot: "movie.part.mp4" gives name "movie.part" and ext ".mp4", a
            // name without a dot gets an empty ext, and ".hidden" gives an empty name and ext
            // ".hidden".
            int index = fileName.lastIndexOf(".");
            String name = index < 0 ? fileName : fileName.substring(0, index);
            String ext = index < 0 ? "" : fileName.substring(index);
            LogS.d(TAG, TAGClass + "onFileReceived : " + originalName + ", name : " + name
                    + ", ext : " + ext);
            File file = new File(chordFilePath, fileName);

            // Tries suffixed names counting up from 0 until one is free: if clip.mp4 and
            // clip_0.mp4 exist, the loop tries clip_0.mp4, then clip_1.mp4, and stops there if
            // that one is free.
            while (file.exists()) {
                fileName = name + "_" + i + ext;
                file = new File(chordFilePath, fileName);
                i++;
                LogS.d(TAG, TAGClass + "onFileReceived : " + fileName);
            }
            // Recorded before the move, so getRecievedFileName reports the final deduplicated name
            // rather than originalName.
            mRecivedFileName = fileName;
            File filename = new File(filepath);
            // Moves the SDK's temporary file at filepath to the chosen name inside chordFilePath.
            filename.renameTo(file);

            // The listener gets the deduplicated name, which may differ from originalName.
            if (mListener != null) {
                mListener.onFilesCompleted(IChordServiceListener.RECEIVED, fromNode, fromChannel,
                        id, fileName, 1);
            }
        }

        @Override
        public void onFileChunkSent(String toNode, String toChannel, String originalName,
                String hash,
                String extraData, String id, long fileSize, long offset, long length) {
            Log.d(TAG, "onFileChunkSent E.");

            if (mListener != null) {
                // Same percentage formula as on receive; bWrite true marks the sending side.
                int progress = (int) ((offset * 100) / fileSize);
                mListener.onFilesProgress(true, toNode, toChannel, progress, id, 1, false);
            }
        }

        @Override
        public void onFileSent(String toNode, String toChannel, String originalName, String hash, String extraData,
                String exchangeId) {
            Log.d(TAG, "onFileSent E.");

            if (mListener != null) {
                // The sending side reports originalName as the SDK gives it, with no renaming.
                mListener.onFilesCompleted(IChordServiceListener.SENT, toNode, toChannel,
                        exchangeId, originalName, 1);
            }
        }

        @Override
        public void onFileFailed(String node, String fromChannel, String originalName, String hash,
                String id, int reason) {
            Log.d(TAG, "onFileFailed E. reason = " + reason + ", node : " + node
                    + ", fromChannel : " + fromChannel);

            // Maps the SDK reason to the listener's result codes; any reason other than the two
            // listed becomes FAILED, always with index 1 on the single-file path.
            switch (reason) {
                case 2001: // rejected
                    if (mListener != null) {
                        mListener.onFilesCompleted(IChordServiceListener.REJECTED, node,
                                fromChannel, id, originalName, 1);
                    }
                    break;
                case 2002: // canceled
                    if (mListener != null) {
                        mListener.onFilesCompleted(IChordServiceListener.CANCELLED, node,
                                fromChannel, id, originalName, 1);
                    }
                    break;
                default:
                    if (mListener != null) {
                        mListener.onFilesCompleted(IChordServiceListener.FAILED, node,
                                fromChannel, id, originalName, 1);
                    }
                    break;
            }
        }

        @Override
        public void onMultiFilesWillReceive(String fromNode, String fromChannel, String originalName,
                String taskId, int totalFileNumber, String extraData, long fileTotalSize) {
            Log.d(TAG, TAGClass + "onMultiFilesWillReceive. [originalName : "
                    + originalName
                    + " from : "
                    + fromNode
                    + " taskId : "
                    + taskId + " count : " + totalFileNumber + " fileSize : " + fileTotalSize
                    + "]");

            // Same storage check as the single-file offer, but made against the total size of all
            // files in the task.
            File targetdir = new File(chordFilePath);
            if (!targetdir.exists()) {
                targetdir.mkdirs();
            }
            StatFs stat = new StatFs(chordFilePath);
            long blockSize = stat.getBlockSize(); // block size
            long totalBlocks = stat.getAvailableBlocks(); // available blocks
            long availableMemory = blockSize * totalBlocks; // this is the way
                                                            // to check memory

            if (availableMemory < fileTotalSize) { // if storage space is less
                                                   // than file size, reject
                                                   // file
                Log.e(TAG, "onMultiFilesWillReceive. available memory size is small."
                        + " reject file");
                // Rejects the whole task by its task id and reports FAILED with totalFileNumber in
                // the index argument.
                rejectFile(fromChannel, taskId);

                if (mListener != null) {
                    mListener.onFilesCompleted(IChordServiceListener.FAILED,
                            fromNode, fromChannel, taskId, originalName,
                            totalFileNumber);
                }
            } else {
                // Announces the task with its file count and multi true; as with single files,
                // acceptance is left to the listener, for example through acceptFiles with this
                // task id.
                if (mListener != null) {
                    mListener.onFilesWillReceive(fromNode, fromChannel, originalName, taskId,
                            totalFileNumber, true);
                }
            }
        }

        @Override
        public void onMultiFilesChunkReceived(String fromNode, String fromChannel,
                String originalName,
                String id, int index, String extraData, long fileTotalSize, long localFileOffset) {
            Log.d(TAG, "onMultiFilesChunkReceived E");

            if (mListener != null) {
                // Same percentage formula as the single-file case, with index passed through so
                // the listener can tell which file of the task the progress concerns.
                int progress = (int) ((localFileOffset * 100) / fileTotalSize);
                mListener.onFilesProgress(false, fromNode, fromChannel, progress, id, index, true);
            }
        }

        @Override
        public void onMultiFilesReceived(String fromNode, String fromChannel,
                String originalName,
                String id, int index, String extraData, long fileSize, String filepath) {
            Log.d(TAG, "onMultiFilesReceived E");
            int i = 0;

            // keep only the last path segment so the file stays inside chordFilePath
            String fileName = new File(originalName).getName();
            // Same naming and collision rules as onFileReceived, applied to each file of the task;
            // unlike that path, the chosen name is not stored in mRecivedFileName.
            int temp = fileName.lastIndexOf(".");
            String name = temp < 0 ? fileName : fileName.substring(0, temp);
            String ext = temp < 0 ? "" : fileName.substring(temp);
            LogS.d(TAG, "onMultiFilesReceived E. fileName : " + fileName + ", ext : " + ext);
            File file = new File(chordFilePath, fileName);

            while (file.exists()) {
                fileName = name + "_" + i + ext;
                file = new File(chordFilePath, fileName);
                i++;
                LogS.d(TAG, TAGClass + "onFileReceived : " + fileName);
            }
            File filename = new File(filepath);
            filename.renameTo(file);

            // Each file gets its own RECEIVED call carrying its index; the end of the whole task
            // arrives separately through onMultiFilesFinished.
            if (mListener != null) {
                mListener.onFilesCompleted(IChordServiceListener.RECEIVED, fromNode, fromChannel,
                        id,
                        fileName, index);
            }
        }

        @Override
        public void onMultiFilesChunkSent(String toNode, String toChannel, String originalName,
                String id, int index, String extraData, long fileTotalSize, long localFileOffset,
                long chunkSize) {
            Log.d(TAG, "onMultiFilesChunkSent E");

            if (mListener != null) {
                // bWrite true plus the file index let the listener track each outgoing file
                // separately.
                int progress = (int) ((localFileOffset * 100) / fileTotalSize);
                mListener.onFilesProgress(true, toNode, toChannel, progress, id, index, true);
            }
        }

        @Override
        public void onMultiFilesSent(String toNode, String toChannel, String originalName,
                String id,
                int index, String extraData) {
            Log.d(TAG, "onMultiFilesSent E.");

            if (mListener != null) {
                mListener.onFilesCompleted(IChordServiceListener.SENT, toNode, toChannel, id,
                        originalName, index);
            }
        }

        @Override
        public void onMultiFilesFailed(String node, String fromChannel, String originalName,
                String id, int index,
                int reason) {
            LogS.d(TAG, "onMultiFilesFailed E. reason : " + reason);

            // Handles a failure of one file within a task with the same mapping as onFileFailed,
            // but passes the file index through instead of 1.
            switch (reason) {
                case 2001: // rejected
                    Log.e(TAG, TAGClass + "onFileFailed() - REJECTED Node : " + node
                            + ", fromChannel : " + fromChannel);
                    if (mListener != null) {
                        mListener.onFilesCompleted(IChordServiceListener.REJECTED, node,
                                fromChannel, id, originalName, index);
                    }
                    break;
                case 2002: // canceled
                    Log.e(TAG, TAGClass + "onFileFailed() - CANCELED Node : " + node
                            + ", fromChannel : " + fromChannel);
                    if (mListener != null) {
                        mListener.onFilesCompleted(IChordServiceListener.CANCELLED, node,
                                fromChannel, id, originalName, index);
                    }
                    break;
                default:
                    Log.e(TAG, TAGClass + "onFileFailed() - " + reason + " : " + node
                            + ", fromChannel : " + fromChannel);
                    if (mListener != null) {
                        mListener.onFilesCompleted(IChordServiceListener.FAILED, node,
                                fromChannel, id, originalName, index);
                    }
                    break;
            }
        }

        @Override
        public void onMultiFilesFinished(String node, String fromChannel, String id,
                int reason) {
            LogS.d(TAG, "onMultiFilesFinished E. reason : " + reason);
            // Ends the whole task through onFilesFinish rather than onFilesCompleted; 2006 is the
            // only code mapped to FINISH, and any unlisted code becomes FAILED.
            switch (reason) {

                case 2001: // rejected
                    Log.e(TAG, TAGClass + "onMultiFilesFinished() - REJECTED Node : " + node
                            + ", fromChannel : " + fromChannel);
                    if (mListener != null) {
                        mListener.onFilesFinish(IChordServiceListener.REJECTED, node,
                                fromChannel, id);
                    }
                    break;
                case 2002: // canceled
                    Log.e(TAG, TAGClass + "onFileFailed() - CANCELED Node : " + node
                            + ", fromChannel : " + fromChannel);
                    if (mListener != null) {
                        mListener.onFilesFinish(IChordServiceListener.CANCELLED, node,
                                fromChannel, id);
                    }
                    break;
                case 2006: // finished
                    if (mListener != null) {
                        mListener.onFilesFinish(IChordServiceListener.FINISH, node,
                                fromChannel, id);
                    }
                    break;
                default:
                    Log.e(TAG, TAGClass + "onFileFailed() - " + reason + " : " + node
                            + ", fromChannel : " + fromChannel);
                    if (mListener != null) {
                        mListener.onFilesFinish(IChordServiceListener.FAILED, node,
                                fromChannel, id);
                    }
                    break;
            }

        }

    };

    /**
     * initialize Chord instance.
     *
     * @param listener
     * @throws Exception
     */
    public void initialize(IChordServiceListener listener) throws Exception {
        // Sets up the SDK once: a second call while the manager exists returns at once and keeps
        // the first listener.
        LogS.d(TAG, "initialize E");
        if (mChord != null) {
            LogS.e(TAG, "initialize. mChord is not null");
            return;
        }
        // Chord SDK object Initialize.
        Schord chord = new Schord();
        // An unsupported-SDK exception is caught, and setup goes on to create the manager anyway.
        try {
            chord.initialize(this);
        } catch (SsdkUnsupportedException e) {
            if (e.getType() == 0) {
            }
        }

        mChord = new SchordManager(this);
        LogS.d(TAG, TAGClass + "[Initialize] Chord Initialized. chordFilePath : "
                + chordFilePath);

        // Set temp directory.
        File chordPath = new File(chordFilePath);

        // Creates the folder before it is handed to the SDK as its temp directory.
        if (!chordPath.isDirectory()) {
            chordPath.mkdirs();
        }

        mListener = listener;

        mChord.setTempDirectory(chordFilePath);

        // The SDK is given the main looper for delivering its callbacks.
        mChord.setLooper(getMainLooper());

        // Connect and disconnect both collapse into onConnectivityChanged; the interface type is
        // not passed on.
        mChord.setNetworkListener(new SchordManager.NetworkListener() {

            @Override
            public void onConnected(int interfaceType) {
                Log.d(TAG, "onConnected E");
                if (mListener != null) {
                    mListener.onConnectivityChanged();
                }
            }

            @Override
            public void onDisconnected(int interfaceType) {
                Log.d(TAG, "onDisconnected E");
                if (mListener != null) {
                    mListener.onConnectivityChanged();
                }
            }
        });
    }

    /**
     * Chord start.
     *
     * @param interfaceType
     * @param secure
     * @throws java.lang.IllegalArgumentException
     * @throws com.samsung.android.sdk.chord.InvalidInterfaceException
     * @throws RuntimeException
     */
    public void start(int interfaceType, boolean secure)
            throws IllegalArgumentException,
            InvalidInterfaceException, RuntimeException {
        // Needs initialize first, since mChord is dereferenced without a check; secure mode is
        // applied to the manager before the start request.
        LogS.d(TAG, "start E");
        mChord.setSecureModeEnabled(secure);

        // set listener
        SchordManager.StatusListener mChordListener = new SchordManager.StatusListener(
        ) {
            @Override
            public void onStarted(String name, int reason) {
                LogS.d(TAG, TAGClass + "onStarted chord");
                mbStarted = true;

                if (mListener != null) {
                    // Reports the node name and the manager's IP with port -1 through the
                    // three-argument onUpdateNodeInfo, before any channel is joined.
                    mListener.onUpdateNodeInfo(name, mChord.getIp(), -1);
                }

                // On reason 1 nothing is joined; any other reason joins CHORD_OPEN_CHANNEL with
                // the shared channel listener.
                if (reason == 1) { // started by reconnection
                    Log.e(TAG, TAGClass + "STARTED_BY_RECONNECTION");
                } else {
                    SchordChannel channel = null;
                    try {
                        // Join failures are printed and leave channel null, which skips the server
                        // IP step below.
                        channel = mChord.joinChannel(CHORD_OPEN_CHANNEL, mChannelListener);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a successful join on the device that SUtils marks as server records
                    // this node's own IP as the server IP.
                    if ((channel != null)
                            && SUtils.getInstance().isServer()) {
                        String serverip = getOwnIP();
                        LogS.i(TAG, "startChord. server own ip = " + serverip);
                        SUtils.getInstance().setServerIP(serverip);

                    }
                }
            }

            @Override
            public void onStopped(int reason) {
                Log.e(TAG, TAGClass + "onStopped - " + reason);
                // Only the network-disconnected reason is forwarded; every stop, whatever its
                // reason, clears mbStarted.
                if (reason == 1003) { // network disconnected
                    if (mListener != null) {
                        mListener.onNetworkDisconnected();
                    }
                }
                mbStarted = false;
            }
        };

        // Chord API call,
        mChord.start(interfaceType, mChordListener);
    }

    /**
     * Release Chord.
     *
     * @throws Exception
     */
    public void release() throws Exception {

        // Stops before closing, then drops the reference, so wrappers that check mChord return
        // early and initialize can build a new manager.
        if (mChord != null) {
            mChord.stop();
            mChord.close();
            mChord = null;
            Log.d(TAG, "[UNREGISTER] Chord unregistered");
        }
    }

    /**
     * public channel name.
     *
     * @return PUBLIC_CHANNEL
     */
    public String getPublicChannel() {
        return PUBLIC_CHANNEL;
    }

    /**
     * Private channel name. used for point-to-point data transfer.
     *
     * @return mPrivateChannelName
     */
    public String getPrivateChannel() {
        // Empty until joinChannel runs, and empty again after leaveChannel.
        return mPrivateChannelName;
    }

    /**
     * MV channel name.
     *
     * @return CHORD_OPEN_CHANNEL
     */
    public String getMVChannel() {
        return CHORD_OPEN_CHANNEL;
    }

    /**
     * joined channel.
     *
     * @return mChord.getJoinedChannel(CHORD_OPEN_CHANNEL)
     */
    public SchordChannel getJoinedChannelHandle() {
        // Returns null if CHORD_OPEN_CHANNEL has not been joined yet; needs an initialized
        // manager.
        return mChord.getJoinedChannel(getMVChannel());
    }

    /**
     * getFilePath().
     *
     * @return File Path
     */
    public String getFilePath() {
        return chordFilePath;
    }

    /**
     * get Recieved file name.
     *
     * @return mRecivedFileName
     */
    public String getRecievedFileName() {
        return mRecivedFileName;
    }

    // API wrapper

    /**
     * file send.
     *
     * @param toChannelName channel name
     * @param strFilePath filepath location
     * @param destinationName Node name
     */
    public String sendFile(String toChannelName, String strFilePath, String destinationName) {
        Log.d(TAG, TAGClass + "sendFile() ");

        // Returns null when the manager is gone, when the channel is not joined, or when the SDK
        // throws, so callers must treat null as a failed send.
        if (mChord == null) {
            Log.e(TAG, "sendFile. mchord is null");
            return null;
        }
        SchordChannel channel = mChord.getJoinedChannel(toChannelName);
        if (channel == null) {
            Log.e(TAG, TAGClass + "sendFile() : invalid channel instance");
            return null;
        } else {
            String exchageId = null;
            try {
                // The returned exchange id identifies this transfer for cancelFile.
                exchageId = channel.sendFile(destinationName,
                        MESSAGE_TYPE_FILE_NOTIFICATION,
                        strFilePath, SHARE_FILE_TIMEOUT_SECONDS);
            } catch (FileNotFoundException e) {
                Log.d(TAG, TAGClass + "sendFile : " + e);
            } catch (RuntimeException e) {
                Log.d(TAG, TAGClass + "sendFile : " + e);
            }
            return exchageId;
        }

    }

    /**
     * multi file send.
     *
     * @param toChannelName channel name
     * @param filePathes filepath location list
     * @param destinationName Node name
     */
    public String multisendFile(String toChannelName, List<String> filePathes,
            String destinationName) {
        Log.d(TAG, TAGClass + "multisendFile() ");
        // Unlike sendFile, mChord is used without a null check, and only FileNotFoundException is
        // caught, so a RuntimeException from the SDK reaches the caller.
        SchordChannel channel = mChord.getJoinedChannel(toChannelName);

        if (channel == null) {
            Log.e(TAG, TAGClass + "sendFile() : invalid channel instance");
            return null;
        } else {
            String taskId = null;
            try {
                // Request to send files
                taskId = channel.sendMultiFiles(destinationName,
                        MESSAGE_TYPE_FILE_NOTIFICATION,
                        filePathes, SHARE_FILE_TIMEOUT_SECONDS);
            } catch (FileNotFoundException e) {
                Log.d(TAG, TAGClass + "multisendFile : " + e);
            }
            // The task id identifies the batch for cancelFiles.
            return taskId;
        }
    }

    /**
     * acceptFile API.
     *
     * @param fromChannelName channel name
     * @param fileExchangeId exchange id
     */
    public boolean acceptFile(String fromChannelName, String fileExchangeId) {
        Log.d(TAG, TAGClass + "acceptFile()");

        // Needs an initialized manager; returns false when the channel is unknown or the SDK
        // throws, and true once the request is handed over.
        SchordChannel channel = mChord.getJoinedChannel(fromChannelName);
        if (channel == null) {
            Log.e(TAG, TAGClass + "acceptFile() : invalid channel instance");
            return false;
        } else {
            // The fixed numeric arguments are the same ones acceptFiles passes; 300 * 1024 is
            // 307,200.
            try {
                // Accept file
                channel.acceptFile(fileExchangeId, 30000, 2, 300 * 1024);
            } catch (RuntimeException e) {
                Log.e(TAG, TAGClass + "acceptFile : " + e);
                return false;
            }
            return true;
        }
    }

    /**
     * Cancels a single-file exchange by id, returning false rather than throwing when the manager
     * or channel is missing or the SDK throws a RuntimeException.
     */
    public boolean cancelFile(String fromChannelName, String fileExchangeId) {
        Log.d(TAG, TAGClass + "cancelFile()");
        if (mChord == null) {
            Log.e(TAG, "cancelFile. mChord is null");
            return false;
        }
        SchordChannel channel = mChord.getJoinedChannel(fromChannelName);
        if (channel == null) {
            Log.e(TAG, TAGClass + "cancelFile() : invalid channel instance");
            return false;
        } else {
            try {
                // cancel file
                channel.cancelFile(fileExchangeId);
            } catch (RuntimeException e) {
                Log.e(TAG, TAGClass + "acceptFile : " + e);
                return false;
            }
            return true;
        }
    }

    /**
     * rejectFile API.
     *
     * @param fromChannelName channel name
     * @param fileExchangeId exchange id
     */
    public boolean rejectFile(String fromChannelName, String fileExchangeId) {
        // Also called from the receive callbacks when storage is short, with either a single-file
        // exchange id or a multi-file task id.
        Log.d(TAG, TAGClass + "rejectFile(). exchangeId : " + fileExchangeId);

        if (mChord == null) {
            Log.e(TAG, "rejectFile. mChord is null");
            return false;
        }
        SchordChannel channel = mChord.getJoinedChannel(fromChannelName);
        if (channel == null) {
            Log.e(TAG, TAGClass + "rejectFile() : invalid channel instance");
            return false;
        } else {
            try {
                // Reject file
                channel.rejectFile(fileExchangeId);
            } catch (RuntimeException e) {
                Log.e(TAG, TAGClass + "acceptFile : " + e);
                return false;
            }
            return true;
        }
    }

    /**
     * acceptFiles API.
     *
     * @param fromChannelName channel name
     * @param taskId exchangeId
     */
    public boolean acceptFiles(String fromChannelName, String taskId) {
        // Multi-file counterpart of acceptFile, taking the task id announced by onFilesWillReceive
        // with multi true; unlike acceptFile, it checks mChord first.
        Log.d(TAG, TAGClass + "acceptFiles()");
        if (mChord == null) {
            Log.e(TAG, "acceptFiles. mChord is null");
            return false;
        }
        SchordChannel channel = mChord.getJoinedChannel(fromChannelName);
        if (channel == null) {
            Log.e(TAG, TAGClass + "acceptFiles() : invalid channel instance");
            return false;
        } else {
            try {
                // Accept files
                channel.acceptMultiFiles(taskId, 30000, 2,
                        300 * 1024);
            } catch (RuntimeException e) {
                Log.e(TAG, TAGClass + "acceptFiles : " + e);
                return false;
            }
            return true;
        }
    }

    /**
     * cancelFiles API.
     *
     * @param fromChannelName channel name
     * @param taskId exchangeId
     */
    public boolean cancelFiles(String fromChannelName, String taskId) {
        Log.d(TAG, TAGClass + "cancelFiles()");
        // Needs an initialized manager, since mChord is used without a null check; returns false
        // only for an unknown channel or a RuntimeException.
        SchordChannel channel = mChord.getJoinedChannel(fromChannelName);

        if (channel == null) {
            Log.e(TAG, TAGClass + "cancelFiles() : invalid channel instance");
            return false;
        } else {
            try {
                // cancel files
                channel.cancelMultiFiles(taskId);
            } catch (RuntimeException e) {
                Log.e(TAG, TAGClass + "cancelFiles : " + e);
                return false;
            }
            return true;
        }

    }

    /**
     * rejectFiles API.
     *
     * @param fromChannelName channel name
     * @param taskId exchangeId
     */
    public boolean rejectFiles(String fromChannelName, String taskId) {
        Log.d(TAG, TAGClass + "rejectFiles()");
        // Same preconditions and results as cancelFiles, used to decline a whole task.
        SchordChannel channel = mChord.getJoinedChannel(fromChannelName);
        if (channel == null) {
            Log.e(TAG, TAGClass + "rejectFiles() : invalid channel instance");
            return false;
        } else {
            try {
                // Reject files
                channel.rejectMultiFiles(taskId);
            } catch (RuntimeException e) {
                Log.e(TAG, TAGClass + "rejectFiles : " + e);
                return false;
            }
            return true;
        }
    }

    /**
     * get JoinedNodeList.
     *
     * @param channelName channel name
     * @return List<String> saved JoinedNode list
     */
    public List<String> getJoinedNodeList(String channelName) {
        Log.d(TAG, TAGClass + "getJoinedNodeList()");
        // Returns null for an unjoined channel, so callers must tell that apart from an empty node
        // list; needs an initialized manager.
        SchordChannel channel = mChord.getJoinedChannel(channelName);

        if (channel == null) {
            Log.e(TAG, TAGClass + "getJoinedNodeList() : invalid channel instance-" + channelName);
            return null;
        } else {
            return channel.getJoinedNodeList();
        }
    }

    /**
     * sendData API.
     *
     * @param toChannelName channel name
     * @param payload message body
     * @param node Node name
     * @return bSucceed success
     */
    public boolean sendData(String toChannelName, byte[] payload, String node) {
        // Starts true and turns false only when the SDK throws a RuntimeException; the earlier
        // checks return false directly.
        boolean bSucceed = true;
        if (mChord == null) {
            Log.e(TAG, "sendData : mChord IS NULL  !!");
            return false;
        }
        SchordChannel channel = mChord.getJoinedChannel(toChannelName);

        if (channel == null) {
            Log.e(TAG, TAGClass + "sendData : invalid channel instance");
            return false;
        } else {
            // A null node is refused because this sends to one named node; sendDataToAll covers
            // every node.
            if (node == null) {
                Log.e(TAG, "sendData : NODE Name IS NULL !!");
                return false;
            }
            // Wrapped as a one-element array under CHORD_APITEST_MESSAGE_TYPE, the only type
            // onDataReceived forwards on the receiving side.
            byte[][] data = { payload };
            Log.v(TAG, TAGClass + "sendData : " + new String(payload) + ", des : " + node);
            try {
                channel.sendData(node, CHORD_APITEST_MESSAGE_TYPE, data);
            } catch (RuntimeException e) {
                Log.e(TAG, TAGClass + "sendData : " + e);
                bSucceed = false;
            }

            return bSucceed;
        }
    }

    /**
     * sendDataToAll API.
     *
     * @param toChannelName channel name
     * @param payload message body
     * @return bSucceed success
     */
    public boolean sendDataToAll(String toChannelName, byte[] payload) {
        boolean bSucceed = true;
        if (mChord == null) {
            Log.e(TAG, "sendDataToAll : mChord IS NULL  !!");
            return false;
        }
        SchordChannel channel = mChord.getJoinedChannel(toChannelName);
        if (channel == null) {
            Log.e(TAG, TAGClass + "sendDataToAll : invalid channel instance");
            return false;
        } else {
            byte[][] data = { payload };
            LogS.v(TAG, TAGClass + "sendDataToAll : " + new String(payload));
            try {
                // Only IllegalStateException is caught here, so, unlike sendData, other runtime
                // exceptions from the SDK reach the caller.
                channel.sendDataToAll(CHORD_APITEST_MESSAGE_TYPE, data);
            } catch (IllegalStateException e) {
                Log.e(TAG, TAGClass + "sendDataToAll : IllegalStateException -" + e.toString());
                bSucceed = false;
            }

            return bSucceed;
        }

    }

    /**
     * get NodeIpAddress.
     *
     * @param channelName channel name
     * @param nodeName Node name
     * @return String nodeIP
     */
    public String getNodeIpAddress(String channelName, String nodeName) {
        Log.d(TAG, TAGClass + "getNodeIpAddress() channelName : " + channelName + ", nodeName : "
                + nodeName);
        SchordChannel channel = mChord.getJoinedChannel(channelName);
        // An unjoined channel yields an empty string rather than null; needs an initialized
        // manager.
        return (channel == null) ? "" : channel.getNodeIpAddress(nodeName);
    }

    /**
     * getAvailableInterfaceTypes.
     *
     * @return getAvailableInterfaceTypes
     */
    public List<Integer> getAvailableInterfaceTypes() {
        Log.d(TAG, TAGClass + "getAvailableInterfaceTypes()");
        // Needs an initialized manager, since mChord is dereferenced without a check.
        return mChord.getAvailableInterfaceTypes();
    }

    /**
     * get joined channel list.
     *
     * @return getJoinedChannelList
     */
    public List<SchordChannel> getJoinedChannelList() {
        Log.d(TAG, TAGClass + "getJoinedChannelList()");
        return mChord.getJoinedChannelList();
    }

    /**
     * join channel API.
     *
     * @param channelName channel name
     * @param secure channel secure mode
     * @return channel
     */
    public SchordChannel joinChannel(String channelName, boolean secure) {
        Log.d(TAG, TAGClass + "joinChannel()" + channelName);
        // Null or empty names fall back to CHORD_OPEN_CHANNEL; the log line prints the previous
        // private name, not the rejected argument.
        if (channelName == null || channelName.equals("")) {
            Log.e(TAG, TAGClass + "joinChannel > " + mPrivateChannelName
                    + " is invalid! Default private channel join");
            mPrivateChannelName = CHORD_OPEN_CHANNEL;
        } else {
            mPrivateChannelName = channelName;
        }
        // Secure channels get a "#" prefix: joinChannel("room", true) joins "#room", and an empty
        // name with secure true joins "#" plus CHORD_OPEN_CHANNEL.
        if (secure) {
            mPrivateChannelName = "#" + mPrivateChannelName;
        }

        SchordChannel channel = null;
        try {
            // mPrivateChannelName is set before the join, so it keeps the new name even when the
            // join fails and null is returned.
            channel = mChord.joinChannel(mPrivateChannelName, mChannelListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * leave channel API.
     */
    public void leaveChannel() {
        LogS.d(TAG, "leaveChannel E.");
        // An empty name falls back to CHORD_OPEN_CHANNEL, so calling this with no private join
        // leaves the shared channel that was joined at start.
        if (mPrivateChannelName.equals("") || mPrivateChannelName.equals(null)) {
            mPrivateChannelName = CHORD_OPEN_CHANNEL;
        }

        mChord.leaveChannel(mPrivateChannelName);
        // Cleared after leaving, so getPrivateChannel reports no private channel.
        mPrivateChannelName = "";
    }

    /**
     * Chord stop.
     */
    public void stop() {
        Log.d(TAG, TAGClass + "stop()");
        // Unlike release, the manager is kept, so start can be called again without initialize.
        mbStarted = false;

        if (mChord != null) {
            mChord.stop();
        }
    }

    /**
     * Creates a full wake lock once and reuses it; a lock already held is released and acquired
     * again, so repeated calls leave it held a single time.
     */
    private void acqureWakeLock() {
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                    .newWakeLock(PowerManager.FULL_WAKE_LOCK, "ChordApiDemo Lock");
            Log.d(TAG, "acqureWakeLock : new");
        }

        if (mWakeLock.isHeld()) {
            Log.w(TAG, "acqureWakeLock : already acquire");
            mWakeLock.release();
        }
        Log.d(TAG, "acqureWakeLock : acquire");
        mWakeLock.acquire();
    }

    /**
     * Does nothing when no lock was created or it is not held.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                Log.d(TAG, "releaseWakeLock");
                mWakeLock.release();
            }
        }
    }

    /**
     * IP reported by the manager; needs initialize first.
     */
    public String getOwnIP() {
        return mChord.getIp();
    }

    /**
     * get chord channel.
     *
     * @return chord
     */
    public SchordChannel getChannel() {
        // Joins CHORD_OPEN_CHANNEL with the shared channel listener on each call, rather than
        // looking up the joined channel as getJoinedChannelHandle does; no exception is caught
        // here.
        return mChord.joinChannel(CHORD_OPEN_CHANNEL, mChannelListener);
    }
}
