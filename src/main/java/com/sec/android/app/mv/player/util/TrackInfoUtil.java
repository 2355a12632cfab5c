/*
 * Sorts a MediaPlayer track list into separate video, audio and timed-text lists. Each entry
 * records the track's language and its position in the original array, and the timed-text list
 * also tracks an external subtitle source. Both constructors store the array and build the lists
 * at once. createTrackInfoForVideoPlayer drops the existing lists and recreates only the types
 * that appear, so a getter returns null for a type with no tracks unless initTracks or
 * setTimedTextSource created that list. For example, tracks [video, audio eng, audio kor, timed
 * text] give audio Languages [eng, kor] with Index [1, 2], and a timed-text Index starting with 3.
 */
package com.sec.android.app.mv.player.util;

import android.media.MediaPlayer;
import android.util.Log;

import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.util.ArrayList;

public class TrackInfoUtil {
    private static final String TAG = "TrackInfoUtil";

    private MediaPlayer.TrackInfo[] mTrackInfo = null;

    private Tracks mVideoTracks = null;
    private Tracks mAudioTracks = null;
    private Tracks mTimedTracks = null;

    /**
     * Indexed by track type and used for logging only; types outside 0..3 are not logged.
     */
    private static final String[] mTrackTypes = {
            "MEDIA_TRACK_TYPE_UNKNOWN", // 0
            "MEDIA_TRACK_TYPE_VIDEO", // 1
            "MEDIA_TRACK_TYPE_AUDIO", // 2
            "MEDIA_TRACK_TYPE_TIMEDTEXT", // 3
    };

    public TrackInfoUtil(MediaPlayer.TrackInfo[] tinfo) {
        mTrackInfo = tinfo;
        createTrackInfoForVideoPlayer(null);
    }

    public TrackInfoUtil(MediaPlayer.TrackInfo[] tinfo, String src) {
        mTrackInfo = tinfo;
        createTrackInfoForVideoPlayer(src);
    }

    /**
     * Languages and Index are parallel: entry i has language Languages.get(i) and track position
     * Index[i]. Index has MAX_INDEX slots, so one list holds at most 100 entries.
     */
    public class Tracks {
        private static final int MAX_INDEX = 100;
        public ArrayList<String> Languages = new ArrayList<String>();
        public int[] Index = new int[MAX_INDEX];
        public String mTimedTextOutBandSrc = null;

        public Tracks() {
            Languages = new ArrayList<String>();
            Index = new int[MAX_INDEX];
            mTimedTextOutBandSrc = null;
        }

        public void add(String lang, int index) {
            int i = Languages.size();
            Log.v(TAG, "add : " + i + " / " + lang + " / " + index);
            Languages.add(lang);
            // Writes at the old size, which keeps the two structures aligned.
            Index[i] = index;
        }

        public void add(String lang, int index, String OutBandSrc) {
            this.add(lang, index);
            // Each timed-text add overwrites the source, so the last track added sets it for the
            // whole list.
            mTimedTextOutBandSrc = OutBandSrc;
        }

        public int size() {
            return Languages.size();
        }

        public void clear() {
            Languages.clear();
            Index = new int[MAX_INDEX];
            mTimedTextOutBandSrc = null;
        }

        public void setOutBandSource(String src) {
            mTimedTextOutBandSrc = src;
        }

        /**
         * True only with a non-empty source and at least one track, so setting a source on an
         * empty list still reports false.
         */
        public boolean isOutBandTimedText() {
            if (mTimedTextOutBandSrc != null && !mTimedTextOutBandSrc.isEmpty() && this.size() > 0)
                return true;
            else
                return false;
        }

        public boolean isSameSrc(String src) {
            if (this.isOutBandTimedText())
                return mTimedTextOutBandSrc.equals(src);
            else
                return false;
        }
    }

    /**
     * Creates empty lists only where none exist and leaves existing ones untouched.
     */
    public void initTracks() {
        if (mTimedTracks == null) {
            mTimedTracks = new Tracks();
        }
        if (mAudioTracks == null) {
            mAudioTracks = new Tracks();
        }
        if (mVideoTracks == null) {
            mVideoTracks = new Tracks();
        }
    }

    public boolean hasSavedTrackInfo() {
        if (mTrackInfo != null && mTrackInfo.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null track array leaves the current lists in place. Otherwise the lists are cleared and
     * rebuilt, so calling this again with a new source replaces the earlier results.
     */
    public void createTrackInfoForVideoPlayer(String source) {
        if (mTrackInfo != null) {
            clearTracks();
            final int N = mTrackInfo.length;

            for (int i = 0; i < N; ++i) {
                saveTrackInfo(mTrackInfo[i], i, source);
            }
        }
    }

    /**
     * Null entries and unknown or unlisted types are skipped, but the caller's loop index still
     * advances, so stored positions match the original array.
     */
    private void saveTrackInfo(MediaPlayer.TrackInfo info, int index, String OutBandSrc) {
        if (info == null) {
            Log.e(TAG, "saveTrackInfo : TrackInfo is NULL!!!");
            return;
        }
        int trackType = info.getTrackType();

        if (trackType >= 0 && trackType < mTrackTypes.length) {
            LogS.i(TAG, "saveTrackInfo : " + mTrackTypes[trackType]);
        }

        switch (trackType) {
        case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN:
            break;
        case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
            if (mVideoTracks == null)
                mVideoTracks = new Tracks();
            mVideoTracks.add(info.getLanguage(), index);
            break;
        case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
            if (mAudioTracks == null)
                mAudioTracks = new Tracks();
            mAudioTracks.add(info.getLanguage(), index);
            break;
        case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
            if (mTimedTracks == null)
                mTimedTracks = new Tracks();
            mTimedTracks.add(info.getLanguage(), index, OutBandSrc);
            break;
        default:
            Log.e(TAG, "saveTrackInfo : TrackType is NOT in the list Please Check the list with MMFW!!");
        }
    }

    /**
     * Sets the lists to null rather than leaving them empty, so the getters return null
     * afterwards.
     */
    public void clearTracks() {
        if (mVideoTracks != null) {
            mVideoTracks.clear();
            mVideoTracks = null;
        }

        if (mAudioTracks != null) {
            mAudioTracks.clear();
            mAudioTracks = null;
        }

        if (mTimedTracks != null) {
            mTimedTracks.clear();
            mTimedTracks = null;
        }
    }

    public Tracks getVideoTracks() {
        return mVideoTracks;
    }

    public Tracks getAudioTracks() {
        return mAudioTracks;
    }

    public Tracks getTimedTracks() {
        return mTimedTracks;
    }

    public void setTimedTextSource(String file) {
        if (mTimedTracks == null) {
            mTimedTracks = new Tracks();
        }
        mTimedTracks.setOutBandSource(file);
    }

    public boolean isTimedTextSourceExist() {
        return (mTimedTracks == null) ? false : mTimedTracks.isOutBandTimedText();
    }

    public boolean isSameSrc(String filePath) {
        return (mTimedTracks == null) ? false : mTimedTracks.isSameSrc(filePath);
    }
}
