package com.sec.android.app.mv.player.service;

import android.graphics.Bitmap;

interface IMoviePlaybackService {
    boolean isPlaying();
    boolean isInitialized();
    int getBufferPercentage();
    int getVideoWidth();
    int getVideoHeight();
    long position();
    long duration();
    long seek(long pos);
    long realSeek(int pos, int seekMode);
    void setKeepAudioFocus(boolean keepAudioFocus);
    void stop();
    void pause();
    void play();
    void reset();
    boolean openPath(String path);
    void setVolume(float vol);
    void muteDevice();
    void unMuteDevice();
    void startPlay();
    boolean checkDRMFile(String uri);
    void addOutbandSubTitle(String filePath, boolean isOutbandType);
    void setInbandSubtitle();
    void initSelectSubtitleTrack();
    void resetSubtitle();
    void setSubtitleSyncTime(int synctime);
    void setSubtitleLanguage(int index);
    int getFPS();
    boolean isSecVideo();
    Bitmap getCurrentFrame();
    boolean isPausedByTransientLossOfFocus();
    void setVideoCrop(int l, int t, int r, int b);
    void sendMasterClock(long currentTime, long clockdelta, long videoTime, long currentSecMediaClock, long currentAudioTimestamp);
    void setAudioChannel(int audioChannel);
    long[] getServerTimestampInfo();
    void resetTrackInfo();
    void initSubtitle(String filePath, boolean isOutbandType);
}
