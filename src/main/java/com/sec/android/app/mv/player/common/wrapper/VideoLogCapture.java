package com.sec.android.app.mv.player.common.wrapper;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class VideoLogCapture {
    private final static String TAG = "VideoLogCapture";
    private static final String LOG_FILE_PATH = "/sdcard/Movies/";

    public VideoLogCapture() {
        Log.d(TAG, "VideoLogCapture Please Add below permission in your application before using LogCapture");
        Log.e(TAG, "android.permission.DUMP, android.permission.READ_LOGS");
    }

    /**
     * Writes the dumpsys output and the logcat buffer to files under LOG_FILE_PATH.
     * @throws IOException
     */
    public void makeLogFile() throws IOException {
        Log.d(TAG, "makeLogFile start");
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. Fields are not zero-padded, so a minute of 5
        // appears as "5".
        String strTime = String.format("%d-%d-%d-%d-%d-%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
        Log.d(TAG, "strTime " + strTime);

        // Execute a process shell command
        String tmpStrCM[] = { "dumpsys > " + LOG_FILE_PATH + "dumpsys.txt",
                "logcat -d > " + LOG_FILE_PATH + "log" + strTime + ".txt" };
        Process p = null;
        DataOutputStream dos = null;
        try {
            // "sh -" reads its commands from standard input.
            p = Runtime.getRuntime().exec("/system/bin/sh -");

            dos = new DataOutputStream(p.getOutputStream());
            for (String tmpCmd : tmpStrCM) {
                dos.writeBytes(tmpCmd + "\n");
            }
        } catch (IOException e1) {
            // IOException from starting the shell or writing to it is printed and rethrown to the
            // caller.
            e1.printStackTrace();
            throw e1;
        } finally {
            try {
                if (dos != null) {
                    // Closing stdin ends the shell's input. The method then waits for the shell to
                    // finish writing the files.
                    dos.close();
                }
            } finally {
                if (p != null) {
                    try {
                        p.waitFor();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    p.getInputStream().close();
                    p.getErrorStream().close();
                    p.destroy();
                }
            }
        }
    }
}
