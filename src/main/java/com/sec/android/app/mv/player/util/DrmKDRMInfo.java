/*
 * Exposes DRM details of a media file through native methods and keeps a process-wide open/close
 * state for LMS play logging. Loading the class loads the kordrm-jni library and runs nativeInit
 * once. The constructor hands the path to native openFile. The getters only read fields that Java
 * code here never writes after their initializers.
 */
package com.sec.android.app.mv.player.util;

import com.sec.android.app.mv.player.common.wrapper.LogS;

public class DrmKDRMInfo {

	private boolean mDisableTVOut = false;
	private boolean mDisableCapture = false;
	private boolean mWatermarkFlag = false;
	private byte[] mWatermark = new byte[128];
	public int mAvailCount = 0;
	private int mTotalCount = 0;
	private int mDrmPlaybackStatus = 0;
	private int mDrmType = 0;

	 public static final int DRM_TYPE_NORMAL = 0;
	 public static final int DRM_TYPE_TERUTEN = 1;
	 public static final int DRM_TYPE_NED = 2;
	 public static final int DRM_TPE_INVALID_TERUTEN = 4;
	 public static final int DRM_TYPE_MAX = 5;
	 public static final int DRM_TYPE_NOMEDIA = 3;

	private final static String TAG = "DrmKDRMInfo";

	static {
		System.loadLibrary("kordrm-jni");
		nativeInit();
	}

	public DrmKDRMInfo(String path) {
		openFile(path);
	}

	private native void openFile(String path);

	private static native void nativeInit();

	public native int checkCID();

	public boolean getDisableTVOut() {
		return mDisableTVOut;
	}

	public boolean getDisableCapture() {
		return mDisableCapture;
	}

	public int getAvailableCount() {
		return mAvailCount;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public byte[] getWatermark() {
		return mWatermark;
	}

	public int getDrmPlaybackStatus() {
		return mDrmPlaybackStatus;
	}

	public boolean getWatermarkFlag() {
		return mWatermarkFlag;
	}

	public int getDrmType() {
		return mDrmType;
	}

	public native int getTestCount(String path);

	public static native void DiscountCall(String path);

	/**
	 * Shared by all instances: LogLmsOpen sets it and LogLmsClose clears it. Play, stop and close
	 * calls reach native code only while it is set.
	 */
	static private boolean bLmsStart = false;

	/**
	 * Repeated opens without a close in between are ignored, so LMSOpen runs once per session.
	 */
	static public void LogLmsOpen() {
		if (!bLmsStart) {
			bLmsStart = true;
			LogS.e(TAG, "LogLmsOpen[[=====================");
			LMSOpen();
		}
	}

	static public void LogLmsClose(int pos) {
		LogS.e(TAG, "LogLmsClose=====================]] =" + bLmsStart + " pos = " + pos);
		if (bLmsStart) {
			// Integer division by 1000 truncates, so a pos of 65432 passes 65.
			LMSClose(pos/1000);
			bLmsStart = false;
		}
	}

	static public void LogLmsPlay(int pos) {
		LogS.e(TAG, "LMSPlay bLmsStart =" + bLmsStart + " pos = " + pos);
		if (bLmsStart) {
			LMSPlay(pos/1000);
		}
	}

	static public void LogLmsStop(int pos) {
		LogS.e(TAG, "LogLmsStop bLmsStart =" + bLmsStart + " pos = " + pos);
		if (bLmsStart) {
			LMSStop(pos/1000);
		}
	}

	 static public native void LMSOpen();

	 static public native void LMSClose(int playtime);

	 static public native void LMSPlay(int playtime);

	 static public native void LMSStop(int playtime);
}
