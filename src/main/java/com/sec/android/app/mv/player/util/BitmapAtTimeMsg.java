/*
 * Carries a video path and a requested frame size for BitmapAtTime; the size is kept as a Rect
 * anchored at the origin, so getWidth and getHeight return the values passed in.
 */
package com.sec.android.app.mv.player.util;

import android.graphics.Rect;

public class BitmapAtTimeMsg {

    private String mPath;
    private Rect mMeasured;

    public BitmapAtTimeMsg(String path, int width, int height) {
        this.mPath = path;
        this.mMeasured = new Rect(0, 0, width, height);
    }

    public String getPath() {
        return this.mPath;
    }

    public int getWidth() {
        return this.mMeasured.width();
    }

    public int getHeight() {
        return this.mMeasured.height();
    }
}
