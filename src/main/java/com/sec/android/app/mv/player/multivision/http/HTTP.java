/*
 * Holds HTTP header names, protocol constants and timeouts, plus static helpers that pull a URL
 * apart and rebuild it. The static fields also keep process-wide settings: the cache directory,
 * the device name used as the User-Agent, and the device type. The setters validate their input
 * before changing these fields. The URL helpers swallow parse errors and fall back to an empty
 * string or port 80.
 */
package com.sec.android.app.mv.player.multivision.http;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTP {
    private static final String TAG = "HTTP";

    public static final int DEFAULT_PORT = 80;

    public static final int DEFAULT_TIMEOUT = 30;

    public static final int PARSER_HTTP_READ_TIMEOUT = 1000 * 25;

    public static final String VERSION = "1.1";

    public static final String VERSION_10 = "1.0";

    public static final String VERSION_11 = "1.1";

    public static final int FILESHARE_HTTP_READ_TIMEOUT = 1000 * 25;

    public static final int INTERNETRELAY_HTTP_READ_TIMEOUT = 1000 * 25;

    public static final String CRLF = "\r\n";

    public static final String TAB = "\t";

    public static final String REQEST_LINE_DELIM = " ";

    public static final String STATUS_LINE_DELIM = " ";

    public static final String HEADER_LINE_DELIM = " :";

    public static final String HOST = "HOST";

    public static final String SERVER = "Server";

    public static final String CONTENT_TYPE = "Content-Type";

    public static final String CONTENT_LENGTH = "Content-Length";

    public static final String CONTENT_RANGE = "Content-Range";

    public static final String CONTENT_RANGE_BYTES = "bytes";

    public static final String MYNAME = "MYNAME";

    public static final String TIMEOUT = "TIMEOUT";

    public static final String CALLBACK = "CALLBACK";

    public static final String LOCATION = "LOCATION";

    public static final String CONNECTION = "Connection";

    public static final String DATE = "Date";

    public static final String CLOSE = "close";

    public static final String USER_AGENT = "User-Agent";

    public static final String CACHE_CONTROL = "Cache-Control";

    public static final String NO_CACHE = "no-cache";

    public static final String MAX_AGE = "max-age";

    public static final String KEEP_ALIVE = "Keep-Alive";

    public static final String NOTIFY = "NOTIFY";

    public static final String POST = "POST";

    public static final String GET = "GET";

    public static final String CHUNKED = "Chunked";

    public static final String TRANSFER_ENCODING = "Transfer-Encoding";

    public static final String HEAD = "HEAD";

    public static final String RANGE = "Range";

    public static final int HTTP_POST_TIMEOUT = 2 * 60 * 1000;

    public static final int DEFAULT_CHUNK_SIZE = 300 * 1024;

    public static final String ACCEPT_LANGUAGE = "Accept-Language";

    public static final String CONTENT_LANGUAGE = "Content-Language";

    public static final String EXPECT = "Expect";

    static String DEVICE_NAME = "TEST";

    public static final String DEFAULT_DEVICENAME = "TEST";

    public static String FRIENDLYNAME = DEFAULT_DEVICENAME;

    public static final String CONTINUE_100 = "100-continue";

    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    private static String DEFAULT_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.sec.android.test/";

    private static String uploadPath = DEFAULT_PATH;

    public static String DEVICE_TYPE = "Mobile";

    final static String[] DEVICE_TYPE_LIST = { "Mobile", "Tablet" };

    /**
     * Accepts only an existing directory and stores it with a trailing slash, so callers can
     * append file names directly. A null, empty or non-directory path resets the cache directory
     * to DEFAULT_PATH and returns false.
     */
    public static boolean setCacheDirectory(String path) {
        if (path == null || path.length() == 0) { // No path given, fall back to the default
            uploadPath = DEFAULT_PATH;
            return false;
        }
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            uploadPath = path;
            if (uploadPath.endsWith("/") == false)
                uploadPath += "/";
            return true;
        } else {
            uploadPath = DEFAULT_PATH;
            return false;
        }
    }

    public static String getCacheDirectory() {
        return uploadPath;
    }

    public static String getUserAgentValue() {
        return DEVICE_NAME;
    }

    /**
     * Rejects null or empty names. Otherwise it stores the name both as the friendly name and as
     * the User-Agent value returned by getUserAgentValue().
     */
    public static boolean setDeviceName(String deviceName) {
        if (deviceName == null || deviceName.length() <= 0)
            return false;
        FRIENDLYNAME = deviceName;
        boolean isAscii = true;
        if (isAscii)
            DEVICE_NAME = deviceName;
        else
            DEVICE_NAME = DEFAULT_DEVICENAME;
        return true;
    }

    public final static boolean isAbsoluteURL(String url) {
        if (url == null) {
            return false;
        }
        try {
            return Uri.parse(url).isAbsolute();
        } catch (Exception e) {
            Log.w(TAG, "isAbsoluteURL- Exception ", e);
        }
        return false;
    }

    public final static String getHost(String httpURL) {
        String host = "";

        if (httpURL == null) {
            return host;
        }

        try {
            URL url = new URL(httpURL);
            host = url.getHost();
        } catch (MalformedURLException e) {
            Log.w(TAG, "getHost - MalformedURL : " + httpURL);
        } catch (Exception e) {
            Log.w(TAG, "getHost - Exception catched...", e);
        }
        return host;
    }

    /**
     * URL.getPort() returns -1 when the URL names no port, and that case maps to 80. Malformed or
     * null input also yields 80.
     */
    public final static int getPort(String httpURL) {
        int port = DEFAULT_PORT;
        if (httpURL != null) {
            try {
                URL url = new URL(httpURL);
                port = url.getPort();
                if (port <= 0)
                    port = DEFAULT_PORT;
            } catch (MalformedURLException e) {
                Log.w(TAG, "getPort - MalformedURL catched ");
            } catch (Exception e) {
                Log.w(TAG, "getPort - Exception catched ", e);
            }

        }
        return port;
    }

    public final static String toRelativeURL(String httpURL, boolean hasQuery) {
        String uri = "";
        if (httpURL == null) {
            return uri;
        }

        if (httpURL.isEmpty()) {
            return uri;
        }

        if (HTTP.isAbsoluteURL(httpURL) == false) {
            uri = httpURL;
            if (httpURL.length() > 0 && httpURL.charAt(0) != '/') {
                uri = "/" + httpURL;
            }
            return uri;
        }

        try {
            // The input is assigned first, so a failure inside the try returns the input or the
            // partly built path.
            uri = httpURL;
            URL url = new URL(httpURL);
            uri = url.getPath();
            if (hasQuery) {
                String query = url.getQuery();
                if (query != null && query.length() != 0)
                    uri += "?" + query;
            }
            if (uri.endsWith("/") == true)
                uri = uri.substring(0, uri.length() - 1);
        } catch (Exception e) {
            // keep what has been built so far
        }

        return uri;
    }

    public final static String toRelativeURL(String httpURL) {
        return HTTP.toRelativeURL(httpURL, true);
    }

    public final static String getAbsoluteURL(String baseURLStr, String relURIStr) {
        String absoluteURL = "";
        if (baseURLStr == null) {
            return absoluteURL;
        }

        try {
            URL baseURL = new URL(baseURLStr);
            absoluteURL = baseURL.getProtocol() + "://" + baseURL.getHost() + ":"
                    + (baseURL.getPort() != -1 ? baseURL.getPort() : baseURL.getDefaultPort())
                    + HTTP.toRelativeURL(relURIStr);
        } catch (Exception e) {
            Log.w(TAG, "getAbsoluteURL  - catch Exception ", e);
            return "";
        }
        return absoluteURL;
    }

    /**
     * Cuts everything after the last slash, so "a/b/c.xml" gives "a/b/". Input already ending in
     * "/" is returned unchanged, and input with no slash gives "".
     */
    public final static String getBaseUrl(String basURLStr) {

        String baseUrl = "";
        if (basURLStr == null) {
            return baseUrl;
        }
        baseUrl = basURLStr;
        if (baseUrl.endsWith("/") == false) {
            int pos = baseUrl.lastIndexOf("/");
            if (pos < 0) {
                return "";
            }
            baseUrl = baseUrl.substring(0, pos) + "/";
        }
        return baseUrl;
    }

    /**
     * Only values in DEVICE_TYPE_LIST are accepted, matched case-sensitively; anything else leaves
     * DEVICE_TYPE unchanged and returns false.
     */
    public static boolean setDeviceType(String deviceType) {
        if (deviceType == null || deviceType.length() <= 0) {
            return false;
        }

        for (String type : DEVICE_TYPE_LIST) {
            if (type.equals(deviceType)) {
                DEVICE_TYPE = deviceType;
                return true;
            }
        }
        return false;
    }
}
