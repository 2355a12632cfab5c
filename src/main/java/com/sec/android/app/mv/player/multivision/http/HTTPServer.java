/*
 * Accepts TCP connections on one port and turns each into an HTTPRequest for the registered
 * listeners. The caller opens the socket first, then starts the accept thread. Every accepted
 * socket gets its own worker thread, so listeners may run concurrently.
 */
package com.sec.android.app.mv.player.multivision.http;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain HTTP server: an accept thread, and one worker thread per connection that reads the
 * request and hands it to the listeners.
 */
public class HTTPServer implements Runnable {
    private static final String TAG = "HTTPServer";

    private ServerSocket mServerSock = null;
    private Thread mThread = null;
    private final CopyOnWriteArrayList<IHTTPRequestListener> mListeners = new CopyOnWriteArrayList<IHTTPRequestListener>();

    /**
     * Returns true without rebinding when a socket is already open; a bind failure leaves the
     * field null.
     */
    public boolean open(int port) {
        if (mServerSock != null) {
            return true;
        }
        try {
            mServerSock = new ServerSocket(port);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "open - port " + port + " : " + e);
            mServerSock = null;
            return false;
        }
    }

    public boolean isOpened() {
        return mServerSock != null;
    }

    public boolean close() {
        if (mServerSock == null) {
            return true;
        }
        try {
            mServerSock.close();
        } catch (IOException e) {
            Log.w(TAG, "close - " + e);
            return false;
        } finally {
            // Cleared even when close fails, so open can bind again.
            mServerSock = null;
        }
        return true;
    }

    public void addRequestListener(IHTTPRequestListener listener) {
        mListeners.addIfAbsent(listener);
    }

    /**
     * Needs open first; only the newest thread keeps looping, because run compares mThread with
     * itself.
     */
    public boolean start() {
        if (mServerSock == null) {
            return false;
        }
        mThread = new Thread(this, TAG);
        mThread.start();
        return true;
    }

    /**
     * Only clears mThread; a loop blocked in accept ends when close makes accept throw.
     */
    public boolean stop() {
        mThread = null;
        return true;
    }

    @Override
    public void run() {
        // A local copy, so close nulling the field cannot break the running loop.
        ServerSocket server = mServerSock;
        while (server != null && mThread == Thread.currentThread()) {
            final Socket sock;
            try {
                sock = server.accept();
            } catch (IOException e) {
                break;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HTTPRequest req = HTTPRequest.read(sock);
                        // The socket is closed here and on read errors; otherwise it stays open
                        // for the listeners.
                        if (req == null) {
                            sock.close();
                            return;
                        }
                        for (IHTTPRequestListener listener : mListeners) {
                            listener.httpRequestRecieved(req);
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "request - " + e);
                        try {
                            sock.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }, TAG + "-worker").start();
        }
    }
}
