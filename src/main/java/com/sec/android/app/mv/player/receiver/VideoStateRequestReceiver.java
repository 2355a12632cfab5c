/*
 * Answers media-state requests for video. When a request broadcast names the "video" media type,
 * it replies with a state-changed broadcast carrying the same type and a boolean for whether
 * playback is running, read through the ShareVideo activity's service helper. Requests for any
 * other type, or with other actions, get no reply.
 */
package com.sec.android.app.mv.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sec.android.app.mv.player.activity.ShareVideo;

public class VideoStateRequestReceiver extends BroadcastReceiver {

	private static final String TAG = "VideoStateRequestReceiver";
	private Context mContext;
	private static final String TAG_VIDEO = "video";
	private ShareVideo mApp = null;
	public static final String MEDIA_STATE_REQUEST_ACTION = "com.samsung.sec.android.MEDIA_STATE_REQUEST";
	public static final String MEDIA_STATE_CHANGED_ACTION = "com.samsung.sec.android.MEDIA_STATE_CHANGED";
	public static final String EXTRA_MEDIA_TYPE = "com.samsung.sec.android.media.EXTRA_MEDIA_TYPE";
    public static final String EXTRA_MEDIA_STATE_TYPE = "com.samsung.sec.android.media.EXTRA_MEDIA_STATE_TYPE";

	@Override
	public void onReceive(Context context, Intent intent) {
	    mContext = context;
	    // The context must be a ShareVideo activity, so the receiver has to be registered from it;
	    // any other context throws ClassCastException here, before the action is checked.
	    mApp = (ShareVideo) mContext;
		String action = intent.getAction();
		String mediaType;

		mediaType = intent.getStringExtra(EXTRA_MEDIA_TYPE);
		Log.w(TAG, "onReceive :" + action);

		// Compared from the constant side, so a missing media-type extra (null) just skips the
		// reply.
		if (TAG_VIDEO.equals(mediaType)) {

			if (MEDIA_STATE_REQUEST_ACTION.equals(action)) {
				Intent broadcast = new Intent(MEDIA_STATE_CHANGED_ACTION);
				broadcast.putExtra(EXTRA_MEDIA_TYPE, TAG_VIDEO);
				broadcast.putExtra(EXTRA_MEDIA_STATE_TYPE, isPlaying());
				context.sendBroadcast(broadcast);
			}
		}
	}

    private boolean isPlaying() {
        return mApp.mServiceUtil.isPlaying();
    }
}
