package com.sec.android.app.mv.player.util;

import com.sec.android.app.mv.player.activity.IVideoApp;

/**
 * Utility for creating video utility object
 * 
 *
 */
public class VideoUtility {
	private VideoServiceUtil mServiceUtil = null;
	private SubtitleUtil mSubtitleUtil = null;

	/**
	 * Constructor
	 * 
	 * @param app
	 *            app instance to be initialized.
	 */
	public VideoUtility(IVideoApp app) {
		// The service utility is created first because the subtitle utility is built with it.
		mServiceUtil = new VideoServiceUtil(app);
		mSubtitleUtil = new SubtitleUtil(app, mServiceUtil);
	}

	/**
	 * getter function Retrieve video service utility.
	 * 
	 * @return return video service utility.
	 */
	public VideoServiceUtil getServiceUtil() {
		return mServiceUtil;
	}

	/**
	 * getter function Retrieve subtitle utility.
	 * 
	 * @return return subtitle utility.
	 */
	public SubtitleUtil getSubtitleUtil() {
		return mSubtitleUtil;
	}

}
