/*
 * A singleton that holds the DRM information for the file being played. roadKDRMInfo builds a
 * DrmKDRMInfo for a path and stores it in a static field. Most getters forward to it, and
 * checkKdrmFile and checkMTPConnected turn its type and status into popup codes or a block
 * decision. mDrmInfo starts null, so roadKDRMInfo must run before any getter, check or Lms* call.
 * The static Lms* methods pass playback positions on only for DRM_TYPE_NED files.
 */
package com.sec.android.app.mv.player.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.common.wrapper.LogS;

public class VideoKDRMUtil {

	/**
	 * Status codes compared against getDrmPlaybackStatus. DRM_MON_FILE and DRM_DATE_FILE are
	 * positive; the failure codes are negative.
	 */
	public static final int KDRM_SUCCESS = 0;
	
	public static final int DRM_MON_FILE = 1;
	public static final int DRM_DATE_FILE = 2;
	public static final int DRM_LIMIT_DATE = -268427260;
	public static final int DRM_OUT_OF_COUNT = -268427258;
	public static final int DRM_NOT_EXIST_FILE = -268427263;
	public static final int DRM_PARSER_ERROR = -268427262;
	public static final int DRM_INVALID_FLASH = -268427251;
	public static final int DRM_BEFORE_DATE = -268427257;
	public static final int DRM_ERROR = -1;

	public static final int DRM_TYPE_NORMAL = 0;
	public static final int DRM_TYPE_TERUTEN = 1;
	public static final int DRM_TYPE_NED = 2;
	public static final int DRM_TYPE_NOMEDIA = 3;
	public static final int DRM_TYPE_INVALID_TERUTEN = 4;
	public static final int DRM_TYPE_MAX = 5;

	// DRM POPUP Type value
	public static final int DRM_NONE_POPUP = 10;
	public static final int DRM_CHECK_COUNT_POPUP = 11;
	public static final int DRM_REPLAY_POPUP = 12;
	public static final int DRM_EXIT_POPUP = 13;
	public static final int DRM_EXPIRE_POPUP = 14;
	public static final int DRM_NEXT_POPUP = 15;
	public static final int DRM_PREV_POPUP = 16;
	/**
	 * Static, so every caller sees the information from the most recent roadKDRMInfo call.
	 */
	private static DrmKDRMInfo mDrmInfo = null;
	private static VideoKDRMUtil mInstance = null;
	private Context mContext;
	private String TAG = "VideoKDRMUtil";
	private static IVideoApp mApp;
	private SubtitleUtil mSubtitleUtil = null;

	private VideoKDRMUtil(Context context) {
		mContext = context;
	}

	/**
	 * The first caller's context is kept and cast to IVideoApp, so it must implement that
	 * interface. Later calls return the same instance and ignore their context.
	 */
	public static synchronized VideoKDRMUtil createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VideoKDRMUtil(context);
			mApp = (IVideoApp) context;
		}
		return mInstance;
	}

	/**
	 * Blocks playback when the "mtp_running_status" system setting equals 1 (it counts as 0 when
	 * missing) and the file is NED or TERUTEN. In that case it shows a short toast and returns
	 * true.
	 */
	public boolean checkMTPConnected() {
		int type = getDrmType();
		if (1 == Settings.System.getInt(mContext.getContentResolver(), "mtp_running_status", 0)
				&& (type == DRM_TYPE_NED || type == DRM_TYPE_TERUTEN)) {
			Log.e("TAG", "MTP Connected");
			Toast.makeText(mContext, R.string.drm_MTP_connect_block, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}	

	/**
	 * Only NED and TERUTEN files can produce a popup. Any listed failure status, or -1 (the same
	 * value as DRM_ERROR), gives DRM_EXPIRE_POPUP. Otherwise a positive total count gives
	 * DRM_CHECK_COUNT_POPUP, and DRM_NONE_POPUP is returned for everything else. For example, type
	 * NED, status DRM_MON_FILE and a total of 3 give DRM_CHECK_COUNT_POPUP.
	 */
	public int checkKdrmFile() {
		int retValue = DRM_NONE_POPUP;
		int totalCnt = getTotalCount();
		int status = getDrmPlaybackStatus();
		int type = getDrmType();
		
		if (type == DRM_TYPE_NED || type == DRM_TYPE_TERUTEN) {
				if (status == VideoKDRMUtil.DRM_OUT_OF_COUNT || status == VideoKDRMUtil.DRM_LIMIT_DATE
					|| status == VideoKDRMUtil.DRM_NOT_EXIST_FILE
					|| status == VideoKDRMUtil.DRM_PARSER_ERROR
					|| status == VideoKDRMUtil.DRM_BEFORE_DATE
					|| status == VideoKDRMUtil.DRM_INVALID_FLASH
					|| status == -1) {
				retValue = DRM_EXPIRE_POPUP;
			}
			else if (totalCnt > 0) {
				retValue = DRM_CHECK_COUNT_POPUP;
			}
		}

		return retValue;
	}

	public void roadKDRMInfo(String filename) {
		// Replaces the shared info for every user of the singleton, then logs its fields.
		mDrmInfo = new DrmKDRMInfo(filename);
		 displayLog(filename);

	}

	public boolean getDisableTVOut() {
		return mDrmInfo.getDisableTVOut();
	}

	public boolean getDisableCapture() {
		return mDrmInfo.getDisableCapture();
	}

	public int getTotalCount() {
		return mDrmInfo.getTotalCount();
	}

	public int getAvailableCount() {
		return mDrmInfo.getAvailableCount();
	}

	public int getDrmPlaybackStatus() {
		return mDrmInfo.getDrmPlaybackStatus();
	}

	public void discountKDRM(String filename) {
		// A static call made with the file name alone; it does not use the loaded mDrmInfo.
		DrmKDRMInfo.DiscountCall(filename);
	}

	public int getDrmType() {
		return mDrmInfo.getDrmType();
	}

	public String getWaterMarkString() {
		// Stays null when the watermark flag is off, so callers must handle null.
		String waterMarkStr = null;
		if (mDrmInfo.getWatermarkFlag())
			waterMarkStr = new String(mDrmInfo.getWatermark());
		return waterMarkStr;
	}

	public static void LmsLogOpen() {
		 // As in the other Lms* methods, only NED-type files are passed on to DrmKDRMInfo.
		 if (mDrmInfo.getDrmType() == DRM_TYPE_NED)
		DrmKDRMInfo.LogLmsOpen();
	}
	
	public static void LmsLogClose(int pos){
		 if (mDrmInfo.getDrmType() == DRM_TYPE_NED) {
		DrmKDRMInfo.LogLmsClose(pos);
		}
	}
	
	public static void LmsLogPlay(int pos){
		 if (mDrmInfo.getDrmType() == DRM_TYPE_NED) {
		DrmKDRMInfo.LogLmsPlay(pos);
		}
	}
	
	public static void LmsLogStop(int pos) {
		if (mDrmInfo.getDrmType() == DRM_TYPE_NED) {
			DrmKDRMInfo.LogLmsStop(pos);
		}
	}

	/**
	 * Runs only when LogS.DEBUG is set. It prints the status and type by constant name, falls back
	 * to the raw number for unknown values, and then lists the remaining fields.
	 */
	public void displayLog(String filename) {
		if (LogS.DEBUG) {
		LogS.d(TAG, "##################################");

		LogS.d(TAG, "DRM File path = " + filename);

		switch (mDrmInfo.getDrmPlaybackStatus()) {
		case DRM_NOT_EXIST_FILE:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_NOT_EXIST_FILE");
			break;

		case DRM_PARSER_ERROR:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_PARSER_ERROR");
			break;

		case DRM_LIMIT_DATE:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_LIMIT_DATE");
			break;

		case DRM_OUT_OF_COUNT:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_OUT_OF_COUNT");
			break;

		case DRM_BEFORE_DATE:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_BEFORE_DATE");
			break;

		case DRM_INVALID_FLASH:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_INVALID_FLASH");
			break;

		case DRM_MON_FILE:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_MON_FILE");
			break;
			
		case DRM_DATE_FILE:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_DATE_FILE");
			break;
			
		case DRM_ERROR:
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= DRM_ERROR");
			break;
			
		default:
		LogS.d(TAG,
		"DRM getDrmPlaybackStatus()= " + mDrmInfo.getDrmPlaybackStatus());

		}

		switch (mDrmInfo.getDrmType()) {
		case DRM_TYPE_NORMAL:
			LogS.d(TAG, "DRM getDRmType()          = DRM_TYPE_NORMAL");
			break;
			
		case DRM_TYPE_TERUTEN:
			LogS.d(TAG, "DRM getDRmType()          = DRM_TYPE_TERUTEN");
			break;

		case DRM_TYPE_NED:
			LogS.d(TAG, "DRM getDRmType()          = DRM_TYPE_NED");
			break;
			
		case DRM_TYPE_NOMEDIA:
			LogS.d(TAG, "DRM getDRmType()          = DRM_TYPE_NOMEDIA");
			break;
			
		case DRM_TYPE_INVALID_TERUTEN:
			LogS.d(TAG, "DRM getDRmType()          = DRM_TYPE_INVALID_TERUTEN");
			break;
			
		case DRM_TYPE_MAX:
			LogS.d(TAG, "DRM getDRmType()          = DRM_TYPE_MAX");
			break;
			
		default:
			LogS.d(TAG, "DRM getDRmType()          = " + mDrmInfo.getDrmType());
		}
			LogS.d(TAG, "DRM getAvailableCount     = " + mDrmInfo.getAvailableCount());
			LogS.d(TAG, "DRM getTotalCount         = " + mDrmInfo.getTotalCount());			
			LogS.d(TAG, "DRM getDisableCapture     = " + mDrmInfo.getDisableCapture());
			LogS.d(TAG, "DRM getDisableTVOut       = " + mDrmInfo.getDisableTVOut());
			LogS.d(TAG, "DRM getwatermarkFlag      = " + mDrmInfo.getWatermarkFlag());
			LogS.d(TAG, "DRM getWatermark().length = " + mDrmInfo.getWatermark().length);
			LogS.d(TAG, "DRM getWaterMarkStr       = " + getWaterMarkString());
			LogS.d(TAG, "DRM getDRmType()          = " + mDrmInfo.getDrmType());
			LogS.d(TAG, "DRM getDrmPlaybackStatus()= " + mDrmInfo.getDrmPlaybackStatus());
			LogS.d(TAG, "##################################");
		}
	}	
}
