/*
 * Serves one HTTP exchange per client socket. read parses the request line and headers. Header
 * names are lowercased, so getHeader ignores case. post writes the HTTPResponse back on the same
 * socket, turning a single satisfiable byte range into a 206 answer. It always closes the content
 * stream and the socket afterwards, so each connection carries exactly one request.
 */
package com.sec.android.app.mv.player.multivision.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;

/**
 * One request read from a client connection: its request line and headers. post() answers it on
 * the same connection and closes it.
 */
public class HTTPRequest {
    private static final String TAG = "HTTPRequest";

    /**
     * This socket both supplies the request and carries the answer; post closes it.
     */
    private final Socket mSocket;
    private String mMethod = "";
    private String mURI = "";
    private String mVersion = "";
    private final HashMap<String, String> mHeaders = new HashMap<String, String>();

    private HTTPRequest(Socket socket) {
        mSocket = socket;
    }

    /**
     * Reads the request line and headers; returns null when the connection gives no request line.
     */
    static HTTPRequest read(Socket socket) throws IOException {
        // A slow client makes readLine throw a SocketTimeoutException, which is an IOException,
        // out of read.
        socket.setSoTimeout(HTTP.PARSER_HTTP_READ_TIMEOUT);
        // ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged.
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        HTTPRequest req = new HTTPRequest(socket);
        // split never returns an empty array, so parts[0] always exists; missing URI or version
        // parts stay empty strings.
        String[] parts = line.trim().split(HTTP.REQEST_LINE_DELIM);
        req.mMethod = parts[0];
        if (parts.length > 1) {
            req.mURI = parts[1];
        }
        if (parts.length > 2) {
            req.mVersion = parts[2];
        }
        // Headers end at the first blank line or at end of stream; any request body is never read.
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // Lines without a name before the colon are skipped. A repeated header keeps only
                // its last value.
                req.mHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return req;
    }

    public boolean isGetRequest() {
        return HTTP.GET.equalsIgnoreCase(mMethod);
    }

    public boolean isHeadRequest() {
        return HTTP.HEAD.equalsIgnoreCase(mMethod);
    }

    public String getURI() {
        return mURI;
    }

    public String getHeader(String name) {
        return mHeaders.get(name.toLowerCase(Locale.US));
    }

    @Override
    public String toString() {
        return mMethod + HTTP.REQEST_LINE_DELIM + mURI + HTTP.REQEST_LINE_DELIM + mVersion;
    }

    /**
     * Writes the status line, the headers and, for GET, the body; a satisfiable "Range: bytes=a-b"
     * on a 200 answer is served as 206 with Content-Range.
     */
    public boolean post(HTTPResponse res) {
        // The stream is taken before the try so the finally block can close it.
        InputStream in = res.getContentInputStream();
        try {
            int code = res.getStatusCode();
            long total = res.getContentLength();
            long first = 0;
            long length = total;
            String range = getHeader(HTTP.RANGE);
            // Ranges are honoured only on 200 answers. For example, "bytes=100-199" with 1000
            // bytes gives first 100 and length 100.
            long[] span = (code == 200) ? parseRange(range, total) : null;
            if (span != null) {
                code = 206;
                first = span[0];
                length = span[1] - span[0] + 1;
            }

            StringBuilder head = new StringBuilder();
            head.append("HTTP/").append(HTTP.VERSION).append(HTTP.STATUS_LINE_DELIM).append(code)
                    .append(HTTP.STATUS_LINE_DELIM).append(reason(code)).append(HTTP.CRLF);
            if (res.getContentType() != null) {
                head.append(HTTP.CONTENT_TYPE).append(": ").append(res.getContentType()).append(HTTP.CRLF);
            }
            // For a range, Content-Length is the range length. A HEAD answer carries the same
            // headers but no body.
            head.append(HTTP.CONTENT_LENGTH).append(": ").append(length).append(HTTP.CRLF);
            if (code == 200 || code == 206) {
                head.append("Accept-Ranges: ").append(HTTP.CONTENT_RANGE_BYTES).append(HTTP.CRLF);
            }
            if (span != null) {
                head.append(HTTP.CONTENT_RANGE).append(": ").append(HTTP.CONTENT_RANGE_BYTES).append(' ')
                        .append(span[0]).append('-').append(span[1]).append('/').append(total).append(HTTP.CRLF);
            }
            head.append(HTTP.CONNECTION).append(": ").append(HTTP.CLOSE).append(HTTP.CRLF).append(HTTP.CRLF);

            OutputStream out = mSocket.getOutputStream();
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (in != null && isGetRequest()) {
                long skipped = 0;
                // skip may skip fewer bytes than asked, so it repeats until first bytes are
                // skipped or it makes no progress.
                while (skipped < first) {
                    long n = in.skip(first - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
                byte[] buf = new byte[HTTP.DEFAULT_CHUNK_SIZE];
                long left = length;
                int n;
                // Each read asks for at most the bytes still left, so no more than length bytes
                // are sent; it stops early at end of stream.
                while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "post - " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // Closed in every case, matching the "Connection: close" header.
                mSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "post - close " + e);
            }
        }
    }

    /**
     * Returns {first, last} for a single satisfiable byte range, else null (the whole body).
     */
    static long[] parseRange(String range, long total) {
        // An absent header, an empty or unknown-size body, or a unit other than bytes gives no
        // range.
        if (range == null || total <= 0 || !range.startsWith(HTTP.CONTENT_RANGE_BYTES + "=")) {
            return null;
        }
        String spec = range.substring(HTTP.CONTENT_RANGE_BYTES.length() + 1).trim();
        int dash = spec.indexOf('-');
        // A list of several ranges has a comma and falls back to the whole body.
        if (dash < 0 || spec.indexOf(',') >= 0) {
            return null;
        }
        try {
            String a = spec.substring(0, dash).trim();
            String b = spec.substring(dash + 1).trim();
            long first;
            long last;
            if (a.isEmpty()) {
                // A suffix range counts from the end: "-300" of 1000 gives 700 to 999, and "-5000"
                // clamps first to 0.
                first = Math.max(0, total - Long.parseLong(b));
                last = total - 1;
            } else {
                first = Long.parseLong(a);
                // An open end or an end past the body stops at total - 1, so "500-2000" of 1000
                // gives 500 to 999.
                last = b.isEmpty() ? total - 1 : Math.min(Long.parseLong(b), total - 1);
            }
            // A start at or past the end, e.g. "1000-" of 1000, or a start after the end gives
            // null, and the whole body is sent as 200.
            return (first <= last && first < total) ? new long[] {first, last} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            // Other codes get an empty reason phrase after the code.
            default: return "";
        }
    }
}
