/*
 * Contract an application object implements to give collaborators its window, context, surface and
 * main video view and its DRM, audio and utility helpers, and to trigger a DRM popup by id,
 * subtitle setup or exit.
 */
package com.sec.android.app.mv.player.activity;

import android.content.Context;
import android.view.Window;

import com.sec.android.app.mv.player.util.VideoAudioUtil;
import com.sec.android.app.mv.player.util.VideoKDRMUtil;
import com.sec.android.app.mv.player.util.VideoUtility;
import com.sec.android.app.mv.player.view.MainVideoView;
import com.sec.android.app.mv.player.view.VideoSurface;

public interface IVideoApp {

	VideoKDRMUtil getKDrmUtil();
	VideoSurface getSurfaceView();
	MainVideoView getMainVideoView();
	VideoAudioUtil getAudioUtil();
	VideoUtility getUtil();
	Window getAppWindow();
	Context getAppContext();
	void createKDrmPopup(int id);
	void initSubtitle();
	void exitApp();
}
