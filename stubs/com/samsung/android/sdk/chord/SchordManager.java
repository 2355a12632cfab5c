// Stand-in for the Chord SDK's SchordManager. Nodes are found and reached over UDP on the loopback
// address, as phones on one Wi-Fi would be: each started manager binds the first free port of a
// small range (system property "chord.ports", default "37400-37407") and announces its joins to
// every port of that range, so managers in one run and in other runs on this machine meet.
// Callbacks are posted on the manager's looper (setLooper, else the main looper).
// Each run of the app is one phone with a loopback address of its own, made from the process id and
// reported by every node the run starts; system property "chord.ip" overrides it, and
// "chord.interfaces"="none" makes no interface available.
package com.samsung.android.sdk.chord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SchordManager {
    private static final String TAG = "SchordManager";

    private static final int INTERFACE_TYPE_WIFI = 0;
    private static final int STARTED_BY_USER = 0;
    private static final int STOPPED_BY_USER = 0;
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    // 127.a.b.c with c in 1..254: a different address for every process id of this machine
    private static final long PID = ProcessHandle.current().pid();
    private static final String RUN_IP =
            "127." + (PID / 254 / 256 % 256) + "." + (PID / 254 % 256) + "." + (1 + PID % 254);

    public interface NetworkListener {
        void onConnected(int interfaceType);

        void onDisconnected(int interfaceType);
    }

    public interface StatusListener {
        void onStarted(String nodeName, int reason);

        void onStopped(int reason);
    }

    private final Map<String, SchordChannel> mChannels = new ConcurrentHashMap<>();
    private final AtomicInteger mLastExchangeId = new AtomicInteger();
    private String mTempDirectory = System.getProperty("java.io.tmpdir");
    private Looper mLooper;
    private Handler mHandler;
    // Loopback never connects or disconnects, so this listener is kept but never called.
    private NetworkListener mNetworkListener;
    private StatusListener mStatusListener;
    private volatile DatagramSocket mSocket;
    private String mNodeName;

    public SchordManager(Context context) {
    }

    public void setTempDirectory(String path) {
        mTempDirectory = path;
    }

    public void setLooper(Looper looper) {
        mLooper = looper;
    }

    public void setNetworkListener(NetworkListener listener) {
        mNetworkListener = listener;
    }

    public void setSecureModeEnabled(boolean enabled) {
        // Traffic never leaves the loopback address, so there is nothing to secure.
    }

    public List<Integer> getAvailableInterfaceTypes() {
        List<Integer> types = new ArrayList<>();
        if (!"none".equals(System.getProperty("chord.interfaces"))) {
            types.add(INTERFACE_TYPE_WIFI);
        }
        return types;
    }

    public void start(int interfaceType, StatusListener listener) throws InvalidInterfaceException {
        if (!getAvailableInterfaceTypes().contains(interfaceType)) {
            throw new InvalidInterfaceException("No Chord interface of type " + interfaceType);
        }
        if (mSocket != null) {
            return;
        }
        mHandler = new Handler(mLooper != null ? mLooper : Looper.getMainLooper());
        mStatusListener = listener;
        final DatagramSocket socket = bind();
        mNodeName = "node-" + socket.getLocalPort();
        mSocket = socket;
        Thread receiver = new Thread(() -> receive(socket), "Chord " + mNodeName);
        receiver.setDaemon(true);
        receiver.start();
        final String name = mNodeName;
        post(() -> listener.onStarted(name, STARTED_BY_USER));
    }

    public void stop() {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        for (String name : new ArrayList<>(mChannels.keySet())) {
            leaveChannel(name);
        }
        mSocket = null;
        socket.close();
        final StatusListener listener = mStatusListener;
        post(() -> listener.onStopped(STOPPED_BY_USER));
    }

    public void close() {
        stop();
    }

    public String getIp() {
        return System.getProperty("chord.ip", RUN_IP);
    }

    /**
     * Joins the channel and announces it to every port of the range; an existing join is returned
     * as it is, with nothing fired.
     */
    public SchordChannel joinChannel(String name, SchordChannel.StatusListener listener) {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            throw new IllegalStateException("Chord is not started");
        }
        SchordChannel channel = mChannels.get(name);
        if (channel == null) {
            channel = new SchordChannel(this, name, listener);
            mChannels.put(name, channel);
            for (int port : ports()) {
                if (port != socket.getLocalPort()) {
                    send(port, SchordChannel.JOIN, name);
                }
            }
        }
        return channel;
    }

    public void leaveChannel(String name) {
        SchordChannel channel = mChannels.remove(name);
        if (channel != null) {
            channel.leave();
        }
    }

    public SchordChannel getJoinedChannel(String name) {
        return mChannels.get(name);
    }

    public List<SchordChannel> getJoinedChannelList() {
        return new ArrayList<>(mChannels.values());
    }

    String getTempDirectory() {
        return mTempDirectory;
    }

    String newExchangeId() {
        return mNodeName + "-" + mLastExchangeId.incrementAndGet();
    }

    void post(Runnable callback) {
        mHandler.post(callback);
    }

    /**
     * Sends one datagram to the node at the port: the kind, this node's name, port and address, the
     * channel, then the fields (String, Integer, Long, Boolean or byte[][]).
     */
    void send(int port, String kind, String channel, Object... fields) {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(kind);
            out.writeUTF(mNodeName);
            out.writeInt(socket.getLocalPort());
            out.writeUTF(getIp());
            out.writeUTF(channel);
            for (Object field : fields) {
                if (field instanceof String) {
                    out.writeUTF((String) field);
                } else if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof Long) {
                    out.writeLong((Long) field);
                } else if (field instanceof Boolean) {
                    out.writeBoolean((Boolean) field);
                } else {
                    byte[][] parts = (byte[][]) field;
                    out.writeInt(parts.length);
                    for (byte[] part : parts) {
                        out.writeInt(part.length);
                        out.write(part);
                    }
                }
            }
            byte[] data = bytes.toByteArray();
            socket.send(new DatagramPacket(data, data.length, LOOPBACK, port));
        } catch (IOException e) {
            Log.w(TAG, "send " + kind + " to port " + port + " failed: " + e);
        }
    }

    static byte[][] readParts(DataInputStream in) throws IOException {
        byte[][] parts = new byte[in.readInt()][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new byte[in.readInt()];
            in.readFully(parts[i]);
        }
        return parts;
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                String kind = in.readUTF();
                String node = in.readUTF();
                int port = in.readInt();
                String ip = in.readUTF();
                SchordChannel channel = mChannels.get(in.readUTF());
                if (channel != null) {
                    channel.onMessage(kind, node, port, ip, in);
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    Log.w(TAG, "receive failed: " + e);
                }
            }
        }
    }

    private DatagramSocket bind() {
        for (int port : ports()) {
            try {
                return new DatagramSocket(new InetSocketAddress(LOOPBACK, port));
            } catch (SocketException e) {
                // taken by another node; try the next port
            }
        }
        throw new IllegalStateException(
                "No free Chord port in " + System.getProperty("chord.ports", "37400-37407"));
    }

    private static int[] ports() {
        String[] range = System.getProperty("chord.ports", "37400-37407").split("-");
        int first = Integer.parseInt(range[0].trim());
        int last = range.length > 1 ? Integer.parseInt(range[1].trim()) : first;
        int[] ports = new int[last - first + 1];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = first + i;
        }
        return ports;
    }
}
