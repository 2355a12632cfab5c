/*
 * Runs a background looper thread that grabs a scaled video frame at a requested time and posts it
 * back to a caller's handler. run() creates the static mBackHandler on this thread. Callers send
 * it what 0 with arg1 as the time in milliseconds and obj as a BitmapAtTimeMsg holding the path
 * and target size, or what 1 to stop the loop. Replies go to the handler given at construction,
 * which is held weakly. Each reply is what 0 with the bitmap in obj and the request's arg1 and
 * arg2 copied over.
 */
package com.sec.android.app.mv.player.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapAtTime extends Thread {

    private long pos;
    /**
     * Static, so each started instance replaces it. It stays null until run() assigns it on the
     * new thread, so requests can only be posted after that point.
     */
    public static Handler mBackHandler;
    private final String TAG = "BitmapAtTime";
    /**
     * Weak, so this thread does not keep the caller's handler alive; replies are dropped once that
     * handler has been collected.
     */
    public final WeakReference<Handler> mMainHandler;

    public BitmapAtTime(Handler handler) {
        mMainHandler = new WeakReference<Handler>(handler);
    }

    public void run() {
        Looper.prepare();
        mBackHandler = new Handler() {
            final WeakReference<Handler> mhandler = mMainHandler;

            @Override
            public void handleMessage(Message msg) {
                Message retmsg = new Message();
                Bitmap bitmap = null;
                switch (msg.what) {

                    case 0: {
                        BitmapAtTimeMsg r = (BitmapAtTimeMsg) msg.obj;
                        int width = r.getWidth();
                        int height = r.getHeight();

                        if (width > 0 && height > 0) {
                            String data = null;
                            // arg1 is in milliseconds and getScaledFrameAtTime takes microseconds,
                            // so 2500 ms becomes 2,500,000 µs.
                            pos = msg.arg1 * 1000L;
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(r.getPath());

                                data = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                // A missing or non-numeric rotation tag makes parseInt throw
                                // NumberFormatException, which is caught below and leaves bitmap
                                // null. For any other angle, such as 90 or 270, the requested size
                                // is swapped, so a 320x180 request asks for 180x320.
                                if (Integer.parseInt(data) == 0 || Integer.parseInt(data) == 180) {
                                    bitmap = retriever.getScaledFrameAtTime(pos,
                                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                                } else {
                                    bitmap = retriever.getScaledFrameAtTime(pos,
                                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC, height, width);
                                }
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            } finally {
                                try {
                                    retriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            retmsg.what = 0;
                            retmsg.obj = bitmap;
                            retmsg.arg1 = msg.arg1;
                            retmsg.arg2 = msg.arg2;
                        }
                        break;
                    }
                    case 1:
                        LogS.v(TAG, "thread. quit() ");
                        Looper.myLooper().quit();
                        break;
                    default:
                        break;
                }
                // Only a frame that was actually extracted is reported; failed extractions, zero
                // or negative sizes and the quit message send nothing back.
                if (bitmap != null) {
                    Handler mainHandler = mhandler.get();
                    if (mainHandler != null) {
                        mainHandler.sendMessage(retmsg);
                    }
                }
            }
        };
        Looper.loop();
    }
}
