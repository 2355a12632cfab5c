/*
 * Serves registered local media files over HTTP so other devices can fetch them by URI path.
 * Content is registered under a key, which is matched against the request URI. The key maps both
 * to a file Uri and to an info string that can carry a MIME type. Once start() opens a port and
 * registers this object as the listener, each HEAD or GET request goes through dispatch() and
 * buildResponse(), and the response is posted back on the request. The lookup maps are guarded by
 * one lock object, and the registration list is capped at 1000 entries, evicting the oldest first.
 */
package com.sec.android.app.mv.player.multivision.http;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class ContentServer implements IHTTPRequestListener {
    private static final int STREAMING_PORT = 4563;

    private static final String TAG = "ContentServer";

    public static final int DEFAULT_HTTP_PORT = 5682;

    private HTTPServer   mServer     = new HTTPServer();

    private int          mServerPort = DEFAULT_HTTP_PORT;

    /**
     * Registered key to file Uri; the key is compared with the raw request URI in buildResponse().
     */
    private HashMap<String, Uri> mItemHash = new HashMap<String, Uri>();

    private HashMap<String, String> mItemInfo = new HashMap<String, String>();

    /**
     * Keys in registration order, so index 0 is the oldest entry and the first one evicted when
     * the cap is reached.
     */
    private ArrayList<String> mArrayKey = new ArrayList<String>();

    /**
     * Lock for all three collections; some readers below (isRegisteredContent,
     * getRegisteredContents, getRegisteredContentsInfo) access them without taking it.
     */
    private Object mItemHashMutext = new Object();

    public boolean start() {
        LogS.d(TAG, "start E");

        // The search always restarts at STREAMING_PORT, so a server opened again after stop() can
        // end up on a different port than before.
        mServerPort = STREAMING_PORT;

        if (mServer.isOpened() == false) {
            // Try to open the server, moving to the next port on failure
            while (true) {
                if (mServer.open(mServerPort) == false) {
                    mServerPort++;

                    // The limit is measured from DEFAULT_HTTP_PORT, not from the starting port:
                    // starting at 4563, the loop only gives up once the port passes 5782.
                    if (mServerPort - DEFAULT_HTTP_PORT > 100) {
                        Log.e(TAG, "start() fail to start a simple media server");
                        return false;
                    }
                } else {
                    break;
                }
            }

            // Server socket is open; start serving requests
            Log.i(TAG, "start() local content media server starts!!! - Port: " + mServerPort);
            // The listener must be added before start() so that no request arrives without a
            // handler.
            mServer.addRequestListener(this);
            mServer.start();
        } else {
            Log.i(TAG, "start() server is already started");
        }

        return true;
    }

    public void stop() {
        LogS.d(TAG, "stop E");
        // The serving loop is stopped before the socket is closed.
        mServer.stop();
        mServer.close();
    }

    /**
     * This method is called when some request is received by the server.
     * Only HEAD and GET requests are served; others get a bad request response.
     */
    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        LogS.d(TAG, "httpRequestRecieved. request string : " + httpReq.toString());
        // Other methods, for example POST, are answered with 400 and never touch the registered
        // content.
        if (httpReq.isHeadRequest() || httpReq.isGetRequest()) {
            dispatch(httpReq);
        } else {
            Log.w(TAG, "httpRequestRecieved-setStatusCode BAD_REQUEST");
            HTTPResponse httpRes = new HTTPResponse();
            httpRes.setStatusCode(400);
            httpReq.post(httpRes);
        }
    }

    public boolean isOpened() {
        return mServer.isOpened();
    }

    /**
     * Returns the first local interface address that shares the target's network prefix, compared
     * in whole bytes only. For example, a /24 prefix compares 3 bytes and a /20 prefix compares 2,
     * so any remaining bits are ignored. Returns null when there is no match or on any exception.
     */
    public static InetAddress getBoundInetAddress(InetAddress target) {
        try {
            if (target == null) {
                return null;
            }

            byte[] tarAddressBinary = target.getAddress();
            if (tarAddressBinary == null || tarAddressBinary.length == 0) {
                return null;
            }

            InetAddress retAddress = null;
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            if (nis != null) {
                while (nis.hasMoreElements()) {
                    NetworkInterface ni = nis.nextElement();
                    List<InterfaceAddress> addList = ni.getInterfaceAddresses();
                    for (InterfaceAddress addr : addList) {
                        InetAddress ipAddr = addr.getAddress();
                        if (ipAddr != null) {
                            int prefixLen = addr.getNetworkPrefixLength();
                            int prefixUnit = prefixLen / 8;

                            byte[] retAddressBinary = ipAddr.getAddress();
                            if (retAddressBinary != null) {
                                // copyOf truncates, or pads with zeros, both addresses to
                                // prefixUnit bytes. With a prefix length of 0, both arrays are
                                // empty and compare equal, so that interface matches any target.
                                byte tarArr[] = Arrays.copyOf(tarAddressBinary, prefixUnit);
                                byte retArr[] = Arrays.copyOf(retAddressBinary, prefixUnit);
                                if (Arrays.equals(retArr, tarArr)) {
                                    retAddress = addr.getAddress();
                                    return retAddress;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // nothing to do
        }

        return null;
    }

    /**
     * Instance wrapper over the static lookup, adding no state of its own.
     */
    public InetAddress getBoundIPAddress(InetAddress target) {
        return getBoundInetAddress(target);
    }

    public int getPort() {
        return mServerPort;
    }

    public void dispatch(HTTPRequest httpReq) {
        LogS.d(TAG, "dispatch E");

        // The full request URI, including any query, is the lookup key; it must equal the string
        // passed to registerContent.
        String url = httpReq.getURI();
        HTTPResponse httpRes = buildResponse(httpReq, url);
        httpReq.post(httpRes);
    }

    /**
     * Builds the response for a registered key. It answers 404 if the key is unknown, the Uri has
     * no path, or the file cannot be opened or no longer exists. Otherwise it answers 200 with a
     * Content-Type, a Content-Length, and, for GET only, the open file stream as the body.
     */
    private HTTPResponse buildResponse(HTTPRequest httpreq, String id) {
        LogS.d(TAG, "buildResponse E");

        HTTPResponse httpRes = new HTTPResponse();
        Uri item;
        String info;
        // Both lookups happen under the lock so the Uri and info come from the same registration;
        // file work is done after releasing it.
        synchronized (mItemHashMutext) {
            item = mItemHash.get(id);
            info = mItemInfo.get(id);
        }

        if (item == null) {
            httpRes.setStatusCode(404);
            Log.w(TAG, "httpRequestRecieved-item NOT_FOUND");
            return httpRes;
        } else {
            String filePath = item.getPath();
            if (filePath == null) {
                Log.w(TAG, "httpRequestRecieved-filePath NOT_FOUND");
                httpRes.setStatusCode(404);
            } else {
                FileInputStream filestream;
                // The status is set to 200 early and replaced with 404 on each failure path below.
                httpRes.setStatusCode(200);
                try {
                    filestream = new FileInputStream(filePath);
                } catch (FileNotFoundException e1) {
                    Log.w(TAG, "buildResponse-buildResponse FileNotFoundException", e1);
                    httpRes.setStatusCode(404);
                    return httpRes;
                }
                InputStream in = new BufferedInputStream(filestream);

                // Get mime type
                String mimetype = null;

                int index = info.indexOf("http://");
                if (index > 0) {
                    mimetype = info.substring(0, info.indexOf("http://"));
                    httpRes.setContentType(mimetype);
                } else {
                    MimeTypeMap mMap = MimeTypeMap.getSingleton();
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    // text/plain remains the type when the extension is missing or unknown to
                    // MimeTypeMap.
                    mimetype = "text/plain";
                    httpRes.setContentType(mimetype);
                    if (extension != null && !extension.isEmpty()) {
                        mimetype = mMap.getMimeTypeFromExtension(extension);
                        if (mimetype != null && !mimetype.isEmpty()) {
                            httpRes.setContentType(mimetype);
                        }
                    }
                }

                // Get file size
                File file = new File(filePath);
                long size;
                if (file != null && file.exists()) {
                    size = file.length();
                    httpRes.setContentLength(size);
                    // A HEAD response still carries the real Content-Length but no body, so the
                    // stream opened above is closed here instead of being handed to the response.
                    if (httpreq.isHeadRequest() == false) {
                        httpRes.setContentInputStream(in);
                    } else {
                        try {
                            filestream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "filestream can not be closed.");
                        }
                    }
                } else {
                    httpRes.setStatusCode(404);
                    try {
                        if(filestream !=null){
                            filestream.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "filestream can not be closed.");
                    }
                    return httpRes;
                }

            }
        }
        return httpRes;
    }

    /**
     * Registers item under key and returns true; returns false only when item or its encoded path
     * is null. If the item's encoded path already appears as a key, it returns true without
     * changing anything.
     */
    public boolean registerContent(String key, Uri item, String info) {
        if (item != null) {
            if (item.getEncodedPath() != null) {
                if (mArrayKey.contains(item.getEncodedPath()))
                    return true;

                synchronized (mItemHashMutext) {
                    // The check fires once 1000 entries exist: the oldest key is evicted before
                    // the new one is added, keeping the size at 1000.
                    if (mItemHash.size() > 999) {
                        mItemHash.remove(mArrayKey.get(0));
                        mItemInfo.remove(mArrayKey.get(0));
                        mArrayKey.remove(0);
                    }

                    // Re-registering an existing key overwrites its Uri and info but keeps its
                    // original place in the eviction order.
                    if (!mArrayKey.contains(key)) {
                        mArrayKey.add(key);
                    }
                    mItemHash.put(key, item);
                    mItemInfo.put(key, info);
                }

                return true;
            }
        }

        return false;
    }

    public void unregisterContent(String key) {
        synchronized (mItemHashMutext) {
            if (key != null) {
                mItemHash.remove(key);
                mArrayKey.remove(key);
                mItemInfo.remove(key);
            }
        }
    }

    /**
     * Only checks the key list, without taking the lock.
     */
    public boolean isRegisteredContent(String key) {
        return mArrayKey.contains(key);
    }

    public void unregisterAllContent() {
        synchronized (mItemHashMutext) {
            mItemHash.clear();
            mArrayKey.clear();
            mItemInfo.clear();
        }
    }

    /**
     * Returns the map's live values view, not a copy, read without the lock.
     */
    public Collection<Uri> getRegisteredContents() {
        return mItemHash.values();
    }

    public String getRegisteredContentsInfo(String key) {

        return mItemInfo.get(key);
    }
}
