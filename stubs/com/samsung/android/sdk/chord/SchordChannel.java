// Stand-in for the Chord SDK's SchordChannel: the nodes joined to one channel, data sent to them, and
// files streamed to them in acknowledged chunks over the manager's loopback UDP socket.
// Every callback is posted on the manager's looper.
package com.samsung.android.sdk.chord;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nodes learn of each other through join, hello and leave datagrams. An offer registers a Transfer
 * on both sides, and the receiver's accept starts a sender thread. That thread resends each chunk
 * until the receiver's acknowledgement covers it or the retries run out, and a stop message ends
 * the transfer on either side. Unlike the Chord SDK, which links devices over a network interface,
 * every node here is reached by its port on the one loopback socket. Each single-file callback
 * gets an empty string as its hash, not the file's hash.
 */
public class SchordChannel {
    private static final String TAG = "SchordChannel";

    static final String JOIN = "join";
    private static final String HELLO = "hello";
    private static final String LEAVE = "leave";
    private static final String DATA = "data";
    private static final String OFFER = "offer";
    private static final String ACCEPT = "accept";
    private static final String CHUNK = "chunk";
    private static final String ACK = "ack";
    private static final String STOP = "stop";

    private static final int REJECTED = 2001;
    private static final int CANCELED = 2002;
    // No chunk acknowledged within the accepted timeout and retries; callers read any code other
    // than 2001, 2002 and 2006 as a failure.
    private static final int TIMED_OUT = 2003;
    private static final int FINISHED = 2006;
    // A chunk and its header must fit one UDP datagram.
    private static final int MAX_CHUNK = 60 * 1024;

    public interface StatusListener {
        void onNodeJoined(String fromNode, String fromChannel);

        void onNodeLeft(String fromNode, String fromChannel);

        void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload);

        void onFileWillReceive(String fromNode, String fromChannel, String fileName, String hash,
                String fileType, String exchangeId, long fileSize);

        void onFileChunkReceived(String fromNode, String fromChannel, String fileName, String hash,
                String fileType, String exchangeId, long fileSize, long offset);

        void onFileReceived(String fromNode, String fromChannel, String fileName, String hash,
                String fileType, String exchangeId, long fileSize, String tmpFilePath);

        void onFileChunkSent(String toNode, String toChannel, String fileName, String hash,
                String fileType, String exchangeId, long fileSize, long offset, long chunkSize);

        void onFileSent(String toNode, String toChannel, String fileName, String hash,
                String fileType, String exchangeId);

        void onFileFailed(String node, String channel, String fileName, String hash,
                String exchangeId, int reason);

        void onMultiFilesWillReceive(String fromNode, String fromChannel, String fileName,
                String taskId, int totalCount, String fileType, long totalSize);

        void onMultiFilesChunkReceived(String fromNode, String fromChannel, String fileName,
                String taskId, int index, String fileType, long fileSize, long offset);

        void onMultiFilesReceived(String fromNode, String fromChannel, String fileName,
                String taskId, int index, String fileType, long fileSize, String tmpFilePath);

        void onMultiFilesChunkSent(String toNode, String toChannel, String fileName,
                String taskId, int index, String fileType, long fileSize, long offset,
                long chunkSize);

        void onMultiFilesSent(String toNode, String toChannel, String fileName, String taskId,
                int index, String fileType);

        void onMultiFilesFailed(String node, String channel, String fileName, String taskId,
                int index, int reason);

        void onMultiFilesFinished(String node, String channel, String taskId, int reason);
    }

    /** One file offer (single, or a multi-file task), on the sending or the receiving side. */
    private static class Transfer {
        final String id;
        final String node;
        final int port;
        final String fileType;
        final boolean multi;
        final String[] names;
        final long[] sizes;
        List<String> paths;          // sender: the files to stream
        boolean accepted;            // sender: streaming has begun
        int ackedIndex;              // sender: last acknowledged file and bytes of it
        long acked = -1;
        volatile boolean stopped;
        volatile int index;          // file being sent or received
        long received;               // receiver: bytes of that file so far
        File tmp;
        OutputStream out;

        Transfer(String id, String node, int port, String fileType, boolean multi, String[] names,
                long[] sizes) {
            this.id = id;
            this.node = node;
            this.port = port;
            this.fileType = fileType;
            this.multi = multi;
            this.names = names;
            this.sizes = sizes;
        }

        synchronized void ack(int fileIndex, long bytes) {
            if (fileIndex > ackedIndex || (fileIndex == ackedIndex && bytes > acked)) {
                ackedIndex = fileIndex;
                acked = bytes;
                notifyAll();
            }
        }

        synchronized boolean awaitAck(int fileIndex, long bytes, long timeoutMs)
                throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            for (long left = timeoutMs; !stopped && !acked(fileIndex, bytes) && left > 0;
                    left = end - System.currentTimeMillis()) {
                wait(left);
            }
            return !stopped && acked(fileIndex, bytes);
        }

        private boolean acked(int fileIndex, long bytes) {
            return ackedIndex > fileIndex || (ackedIndex == fileIndex && acked >= bytes);
        }

        synchronized void stop() {
            stopped = true;
            notifyAll();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the temporary file is dropped anyway
                }
                out = null;
                tmp.delete();
            }
        }
    }

    private final SchordManager mManager;
    private final String mName;
    private final StatusListener mListener;
    private final Map<String, Integer> mPorts = new ConcurrentHashMap<>();
    private final Map<String, String> mIps = new ConcurrentHashMap<>();
    private final Map<String, Transfer> mTransfers = new ConcurrentHashMap<>();

    SchordChannel(SchordManager manager, String name, StatusListener listener) {
        mManager = manager;
        mName = name;
        mListener = listener;
    }

    public List<String> getJoinedNodeList() {
        return new ArrayList<>(mPorts.keySet());
    }

    /** The address the node reported when it joined, or null for a node not on this channel. */
    public String getNodeIpAddress(String node) {
        return mIps.get(node);
    }

    public void sendData(String toNode, String payloadType, byte[][] payload) {
        mManager.send(portOf(toNode), DATA, mName, payloadType, payload);
    }

    public void sendDataToAll(String payloadType, byte[][] payload) {
        for (int port : mPorts.values()) {
            mManager.send(port, DATA, mName, payloadType, payload);
        }
    }

    /** Offers the file; it waits for acceptFile, rejectFile or cancelFile (the timeout is not kept). */
    public String sendFile(String toNode, String fileType, String path, int timeoutMs)
            throws FileNotFoundException {
        return offer(toNode, fileType, Collections.singletonList(path), false);
    }

    /** Offers the files as one task; they are streamed one after another once accepted. */
    public String sendMultiFiles(String toNode, String fileType, List<String> paths, int timeoutMs)
            throws FileNotFoundException {
        // timeoutMs is ignored here too, so an unanswered task waits without limit. The Chord SDK
        // instead fails an offer that gets no answer within that time.
        return offer(toNode, fileType, paths, true);
    }

    public void acceptFile(String exchangeId, int chunkTimeoutMs, int chunkRetries, long chunkSize) {
        Transfer t = mTransfers.get(exchangeId);
        if (t != null) {
            mManager.send(t.port, ACCEPT, mName, exchangeId, chunkTimeoutMs, chunkRetries,
                    (int) Math.max(1, Math.min(chunkSize, MAX_CHUNK)));
        }
    }

    public void acceptMultiFiles(String taskId, int chunkTimeoutMs, int chunkRetries, long chunkSize) {
        acceptFile(taskId, chunkTimeoutMs, chunkRetries, chunkSize);
    }

    public void rejectFile(String exchangeId) {
        end(exchangeId, REJECTED);
    }

    public void rejectMultiFiles(String taskId) {
        end(taskId, REJECTED);
    }

    public void cancelFile(String exchangeId) {
        end(exchangeId, CANCELED);
    }

    public void cancelMultiFiles(String taskId) {
        end(taskId, CANCELED);
    }

    void leave() {
        for (int port : mPorts.values()) {
            mManager.send(port, LEAVE, mName);
        }
        for (Transfer t : mTransfers.values()) {
            t.stop();
        }
        mTransfers.clear();
    }

    /** Handles a datagram for this channel, on the manager's receive thread. */
    void onMessage(String kind, String node, int port, String ip, DataInputStream in)
            throws IOException {
        switch (kind) {
            case JOIN:
            case HELLO: {
                // A join is answered with a hello, so the newcomer learns of this node too.
                boolean known = mPorts.put(node, port) != null;
                mIps.put(node, ip);
                if (JOIN.equals(kind)) {
                    mManager.send(port, HELLO, mName);
                    if (known) {
                        // joining again under a known name: it had left without saying so
                        post(() -> mListener.onNodeLeft(node, mName));
                        known = false;
                    }
                }
                if (!known) {
                    post(() -> mListener.onNodeJoined(node, mName));
                }
                break;
            }
            case LEAVE:
                mIps.remove(node);
                if (mPorts.remove(node) != null) {
                    post(() -> mListener.onNodeLeft(node, mName));
                }
                break;
            case DATA: {
                String type = in.readUTF();
                byte[][] payload = SchordManager.readParts(in);
                post(() -> mListener.onDataReceived(node, mName, type, payload));
                break;
            }
            case OFFER:
                onOffer(node, port, in);
                break;
            case ACCEPT:
                onAccept(mTransfers.get(in.readUTF()), in.readInt(), in.readInt(), in.readInt());
                break;
            case CHUNK:
                onChunk(mTransfers.get(in.readUTF()), in.readInt(), in.readLong(),
                        SchordManager.readParts(in)[0]);
                break;
            case ACK: {
                Transfer t = mTransfers.get(in.readUTF());
                if (t != null) {
                    t.ack(in.readInt(), in.readLong());
                }
                break;
            }
            case STOP: {
                Transfer t = mTransfers.remove(in.readUTF());
                if (t != null) {
                    t.stop();
                    failed(t, in.readInt());
                }
                break;
            }
            default:
                Log.w(TAG, "unknown message " + kind);
        }
    }

    private String offer(String toNode, String fileType, List<String> paths, boolean multi)
            throws FileNotFoundException {
        int port = portOf(toNode);
        String[] names = new String[paths.size()];
        long[] sizes = new long[paths.size()];
        String id = mManager.newExchangeId();
        List<Object> fields = new ArrayList<>(Arrays.asList(id, multi, fileType, names.length));
        for (int i = 0; i < names.length; i++) {
            File file = new File(paths.get(i));
            if (!file.isFile()) {
                throw new FileNotFoundException(paths.get(i));
            }
            names[i] = file.getName();
            sizes[i] = file.length();
            fields.add(names[i]);
            fields.add(sizes[i]);
        }
        Transfer t = new Transfer(id, toNode, port, fileType, multi, names, sizes);
        t.paths = new ArrayList<>(paths);
        mTransfers.put(id, t);
        mManager.send(port, OFFER, mName, fields.toArray());
        return id;
    }

    private void onOffer(String node, int port, DataInputStream in) throws IOException {
        String id = in.readUTF();
        boolean multi = in.readBoolean();
        String fileType = in.readUTF();
        String[] names = new String[in.readInt()];
        long[] sizes = new long[names.length];
        long total = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
            sizes[i] = in.readLong();
            total += sizes[i];
        }
        Transfer t = new Transfer(id, node, port, fileType, multi, names, sizes);
        mTransfers.put(id, t);
        long totalSize = total;
        post(() -> {
            if (multi) {
                mListener.onMultiFilesWillReceive(node, mName, names[0], id, names.length, fileType,
                        totalSize);
            } else {
                mListener.onFileWillReceive(node, mName, names[0], "", fileType, id, sizes[0]);
            }
        });
    }

    private void onAccept(Transfer t, int chunkTimeoutMs, int chunkRetries, int chunkSize) {
        if (t == null || t.paths == null || t.accepted) {
            return;
        }
        t.accepted = true;
        Thread sender = new Thread(() -> stream(t, chunkTimeoutMs, chunkRetries, chunkSize),
                "Chord send " + t.id);
        sender.setDaemon(true);
        sender.start();
    }

    /** Sends each file in chunks, each chunk waiting for its acknowledgement (sender thread). */
    private void stream(Transfer t, int chunkTimeoutMs, int chunkRetries, int chunkSize) {
        byte[] buffer = new byte[chunkSize];
        for (int i = 0; i < t.names.length; i++) {
            int index = i;
            t.index = i;
            try (InputStream in = new FileInputStream(t.paths.get(i))) {
                long offset = 0;
                int n;
                do {
                    n = Math.max(0, in.readNBytes(buffer, 0, buffer.length));
                    byte[][] chunk = { Arrays.copyOf(buffer, n) };
                    boolean acked = false;
                    for (int attempt = 0; attempt <= chunkRetries && !acked && !t.stopped; attempt++) {
                        mManager.send(t.port, CHUNK, mName, t.id, i, offset, chunk);
                        acked = t.awaitAck(i, offset + n, chunkTimeoutMs);
                    }
                    if (!acked) {
                        if (mTransfers.remove(t.id) != null) {
                            mManager.send(t.port, STOP, mName, t.id, TIMED_OUT);
                            failed(t, TIMED_OUT);
                        }
                        return;
                    }
                    long start = offset;
                    int length = n;
                    offset += n;
                    if (t.sizes[i] > 0) {
                        post(() -> chunkSent(t, index, start, length));
                    }
                } while (n > 0 && offset < t.sizes[i]);
            } catch (IOException | InterruptedException e) {
                Log.w(TAG, "sending " + t.paths.get(i) + " failed: " + e);
                if (mTransfers.remove(t.id) != null) {
                    mManager.send(t.port, STOP, mName, t.id, TIMED_OUT);
                    failed(t, TIMED_OUT);
                }
                return;
            }
            post(() -> {
                if (t.multi) {
                    mListener.onMultiFilesSent(t.node, mName, t.names[index], t.id, index + 1,
                            t.fileType);
                } else {
                    mListener.onFileSent(t.node, mName, t.names[index], "", t.fileType, t.id);
                }
            });
        }
        mTransfers.remove(t.id);
        if (t.multi) {
            post(() -> mListener.onMultiFilesFinished(t.node, mName, t.id, FINISHED));
        }
    }

    /**
     * Writes the chunk if it is the next one expected and acknowledges what has arrived of that
     * file (receive thread). A finished transfer stays known so a repeated last chunk is answered.
     */
    private void onChunk(Transfer t, int index, long offset, byte[] data) throws IOException {
        if (t == null || t.paths != null) {
            return;
        }
        synchronized (t) {
            if (t.stopped) {
                return;
            }
            if (index == t.index && offset == t.received) {
                if (t.out == null) {
                    File dir = new File(mManager.getTempDirectory());
                    dir.mkdirs();
                    t.tmp = File.createTempFile("chord-", ".tmp", dir);
                    t.out = new FileOutputStream(t.tmp);
                }
                t.out.write(data);
                t.received += data.length;
                long received = t.received;
                long size = t.sizes[index];
                if (size > 0) {
                    post(() -> {
                        if (t.multi) {
                            mListener.onMultiFilesChunkReceived(t.node, mName, t.names[index], t.id,
                                    index + 1, t.fileType, size, received);
                        } else {
                            mListener.onFileChunkReceived(t.node, mName, t.names[index], "",
                                    t.fileType, t.id, size, received);
                        }
                    });
                }
                if (received >= size) {
                    t.out.close();
                    t.out = null;
                    String path = t.tmp.getAbsolutePath();
                    post(() -> {
                        if (t.multi) {
                            mListener.onMultiFilesReceived(t.node, mName, t.names[index], t.id,
                                    index + 1, t.fileType, size, path);
                        } else {
                            mListener.onFileReceived(t.node, mName, t.names[index], "", t.fileType,
                                    t.id, size, path);
                        }
                    });
                    t.index++;
                    t.received = 0;
                    if (t.multi && t.index == t.names.length) {
                        post(() -> mListener.onMultiFilesFinished(t.node, mName, t.id, FINISHED));
                    }
                }
            }
            long have = index < t.index ? t.sizes[index] : t.received;
            mManager.send(t.port, ACK, mName, t.id, index, have);
        }
    }

    private void chunkSent(Transfer t, int index, long offset, long length) {
        if (t.multi) {
            mListener.onMultiFilesChunkSent(t.node, mName, t.names[index], t.id, index + 1,
                    t.fileType, t.sizes[index], offset, length);
        } else {
            mListener.onFileChunkSent(t.node, mName, t.names[index], "", t.fileType, t.id,
                    t.sizes[index], offset, length);
        }
    }

    /** Drops the transfer here and tells the other node why; only the other node gets a callback. */
    private void end(String id, int reason) {
        Transfer t = mTransfers.remove(id);
        if (t != null) {
            t.stop();
            mManager.send(t.port, STOP, mName, id, reason);
        }
    }

    /** Posts the failure of the file in progress, and for a task its end. */
    private void failed(Transfer t, int reason) {
        int index = Math.min(t.index, t.names.length - 1);
        post(() -> {
            if (t.multi) {
                mListener.onMultiFilesFailed(t.node, mName, t.names[index], t.id, index + 1, reason);
                mListener.onMultiFilesFinished(t.node, mName, t.id, reason);
            } else {
                mListener.onFileFailed(t.node, mName, t.names[index], "", t.id, reason);
            }
        });
    }

    private int portOf(String node) {
        Integer port = mPorts.get(node);
        if (port == null) {
            throw new IllegalArgumentException("No node " + node + " on channel " + mName);
        }
        return port;
    }

    private void post(Runnable callback) {
        mManager.post(callback);
    }
}
