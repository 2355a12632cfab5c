/*
 * Plain mutable holder with no validation: each setter overwrites its field and each getter
 * returns it as stored. Until set, the status is 200, the type and stream are null and the length
 * is 0, so an untouched response reads as an empty success.
 */
package com.sec.android.app.mv.player.multivision.http;

import java.io.InputStream;

/**
 * What a request is answered with: status, type, length and, for GET, the body stream.
 */
public class HTTPResponse {
    private int mStatusCode = 200;
    private String mContentType = null;
    private long mContentLength = 0;
    private InputStream mContentInputStream = null;

    public void setStatusCode(int code) {
        mStatusCode = code;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setContentType(String type) {
        mContentType = type;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentLength(long len) {
        mContentLength = len;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentInputStream(InputStream in) {
        mContentInputStream = in;
    }

    public InputStream getContentInputStream() {
        return mContentInputStream;
    }
}
