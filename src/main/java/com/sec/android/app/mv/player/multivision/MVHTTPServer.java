/*
 * Publishes local media over HTTP for the other devices by wrapping a ContentServer. startServer
 * must succeed first, because it records the listening port that every later resource URL embeds.
 * registerContent resolves a content URI to a file path and a MIME type through the
 * ContentResolver, then registers the file under the content URI's encoded path. getResourceUrl,
 * unregisterContent and unregisterAllContent all work on that same encoded-path key. stopServer
 * drops every registration before stopping the server.
 */
package com.sec.android.app.mv.player.multivision;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.multivision.http.ContentServer;

import java.io.File;
import java.util.HashMap;

public class MVHTTPServer {
    private static final String TAG = "MVHTTPServer";
    private Context mContext;
    private ContentServer mServer = null;
    /**
     * Holds -1 until startServer succeeds, so a URL built before that carries port -1.
     */
    private int mHttpPort = -1;
    private HashMap<String, String> mUsedItem = new HashMap<String, String>();

    public MVHTTPServer(Context context) {
        Log.d(TAG, "MVHTTPServer E");
        mContext = context != null ? context : null;
        mServer = new ContentServer();
    }

    public boolean startServer() {
        Log.d(TAG, "startServer-EXEC");
        boolean isStarted = false;
        // When start fails, the port is not read, and mHttpPort keeps its previous value.
        if (mServer.start()) {
            isStarted = true;
            mHttpPort = mServer.getPort();
        }
        return isStarted;
    }

    public void stopServer() {
        Log.d(TAG, "stopServer-EXEC");
        // Registrations are cleared on both this wrapper and the server before the server stops.
        unregisterAllContent();
        if (mServer != null) {
            mServer.stop();
        }
    }

    public boolean isServerStarted() {
        return mServer == null ? false : mServer.isOpened();
    }

    public String registerContent(Uri uri) {
        LogS.d(TAG, "registerContent E");
        String resourceUrl = null;
        String scheme = null;
        String FilePath = null;
        String HttpType = null;
        String contentPathName = null;

        // A null URI or a URI with empty text gives null without querying anything.
        if (uri == null || uri.toString().isEmpty()) {
            Log.e(TAG, "registerContent. Uri is NULL");
            return null;
        }
        scheme = uri.getScheme();
        // The URL is built before the scheme is checked, and it is returned only on success. For
        // example, port 8080 and path /external/video/media/5 give a URL ending in
        // ":8080/external/video/media/5".
        resourceUrl = "http://ipaddr:" + mHttpPort + uri.getEncodedPath();
        LogS.d(TAG, "registerContent. scheme : " + scheme + ", id : " + resourceUrl);
        if (scheme == null) {
            Log.e(TAG, "registerContent-no scheme");
            return null;
        } else if (scheme.contains(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = null;
            try {
                ContentResolver resolver = mContext.getContentResolver();
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor == null) {
                    Log.w(TAG, "registerContent-Invalid cursor.");
                    return null;
                } else {
                    // The result of the move is ignored. If the query has no rows, the read on the
                    // next line throws a RuntimeException, which the catch below turns into null.
                    cursor.moveToNext();
                    FilePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // The server is keyed by the path of the content URI, not of the file URI
                    contentPathName = uri.getEncodedPath();
                    uri = Uri.fromFile(new File(FilePath));
                    String mime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    // The third argument to the server is the MIME text immediately followed by
                    // the resource URL, with no separator between them.
                    HttpType = mime + resourceUrl;
                    cursor.close();
                    // The cursor is already closed here, so a failed registration only needs to
                    // return null.
                    if (!mServer.registerContent(contentPathName, uri, HttpType)) {
                        return null;
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (cursor != null) {
                    Log.e(TAG, "Cursor should be closed in exception.");
                    cursor.close();
                }
                return null;
            }
        } else {
            Log.w(TAG, "registerContent-Unsupported scheme : " + scheme);
            return null;
        }
        return resourceUrl;
    }

    /**
     * Removes the path from mUsedItem. The server entry is dropped only when the map no longer
     * holds that path.
     */
    public void unregisterContent(Uri uri) {
        if (uri != null) {
            if (mUsedItem != null) {
                mUsedItem.remove(uri.getEncodedPath());
            }
            if ((mUsedItem == null) || !mUsedItem.containsKey(uri.getEncodedPath())) {
                mServer.unregisterContent(uri.getEncodedPath());
            }
        }
    }

    public void unregisterAllContent() {
        mUsedItem.clear();
        if (mServer != null) {
            mServer.unregisterAllContent();
        }
    }

    /**
     * Returns whatever string the server stored for the URI's encoded path. It gives null when the
     * URI is null, the path is empty, or the path is not registered.
     */
    public String getResourceUrl(Uri uri) {
        String ResourceUrl = null;
        if ((uri != null) && !uri.getEncodedPath().isEmpty()) {
            if (mServer.isRegisteredContent(uri.getEncodedPath())) {
                ResourceUrl = mServer.getRegisteredContentsInfo(uri.getEncodedPath());
            }
        }
        return ResourceUrl;
    }
}
