/*
 * Keeps the subtitle state for video playback and applies it to a SubtitleView once one is
 * attached. That state covers which external file or embedded track is chosen, whether subtitles
 * are on, the selected languages, and text size, colours and font. Choosing a file
 * (checkExistOutbandSubtitle, changeSubtitleFile, setSubtitleFile) only records a path.
 * initSubtitle or selectOutbandSubtitle then passes that path to VideoServiceUtil, which also
 * receives the sync time, language index and reset requests. Each line of text reaches the view
 * through updateSubtitle, which checks the single- and multi-vision conditions first;
 * clearSubtitle posts an empty line through a Handler. Remote files are downloaded on a background
 * thread that RemoteSubTitledownloadThreadCheck waits on with a timeout.
 */
package com.sec.android.app.mv.player.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.activity.IVideoApp;
import com.sec.android.app.mv.player.activity.ShareVideo;
import com.sec.android.app.mv.player.common.SUtils;
import com.sec.android.app.mv.player.common.VUtils;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.flipfont.FontList;
import com.sec.android.app.mv.player.view.SubtitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class SubtitleUtil {

    /**
     * Encoding of mSubtitleActivation: UNDEFINED until a choice is made, then 0 for off and 1 for
     * on; isSubtitleActivated and isSubtitleActivationUndefined compare against the literals 1 and
     * -1.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int UNDEFINED = -1;

    /**
     * ARGB colour values. getColorValue gives names only to these five; any other value is
     * reported with the "none" string.
     */
    public static final int SUBTITLE_COLOR_NONE = 0x00000000;
    public static final int SUBTITLE_COLOR_BLACK = 0xFF000000;
    public static final int SUBTITLE_COLOR_WHITE = 0xFFFFFFFF;
    public static final int SUBTITLE_COLOR_BLUE = 0xFF0000FF;
    public static final int SUBTITLE_COLOR_GREEN = 0xFF008000;
    /**
     * Stored in mSubtitleType. initInbandSubtitle sets INBAND, and only resetSubtitleSettings puts
     * it back to OUTBAND.
     */
    public static final int SUBTITLE_TYPE_INBAND = 0;
    public static final int SUBTITLE_TYPE_OUTBAND = 1;


    /**
     * Not final and static, so every instance shares them, and each constructor call overwrites
     * them with the resource values. getTextSizeValue compares mTextSize against whatever they
     * hold at that moment.
     */
    public static int SUBTITLE_SIZE_LARGE = 28;
    public static int SUBTITLE_SIZE_MEDIUM = 22;
    public static int SUBTITLE_SIZE_SMALL = 18;

    private static final String TAG = "SubtitleUtil";

    /**
     * Both null and "" mean no file is selected; isSubtitleFilePathExist treats them alike.
     */
    private String mSubtitleFilePath = null;
    private String mSubtitle = "";

    private Context mContext = null;
    private SubtitleView mSubtitleView = null;
    /**
     * Last visibility applied to the view. -1 matches no real visibility, so the next
     * setSubtitleViewVisibility call always updates the window background.
     */
    private int mPrevSubtitleViewVisibility = -1;
    /**
     * Receives load, sync, language and reset requests; methods that use it assume the constructor
     * was given a non-null instance.
     */
    private VideoServiceUtil mServiceUtil = null;

    /// property variables
    private int mTextSize = SUBTITLE_SIZE_MEDIUM;

    /// property variables
    private int mTextColor = SUBTITLE_COLOR_WHITE;
    private int mBackgroundColor = SUBTITLE_COLOR_NONE;

    private String mFontName = null;
    private String mFontPackageName = null;
    private String mFontStringName = null;
    private int mSyncTime = 0;

    /**
     * setSubtitleActive returns early when the new value equals this one, and from UNDEFINED both
     * true and false count as a change.
     */
    private int mSubtitleActivation = UNDEFINED; // -1: undefined, 0: false(not activated), 1: true (activated)
    /**
     * Together with mServerSubtitleActivatedState, decides whether updateSubtitle shows text in
     * multi-vision mode.
     */
    private boolean mMultivisionSubtitleDevice = true; // true: Default setting
    private boolean mServerSubtitleActivatedState = false;

    /**
     * Also true for in-band subtitles, which have no file path, so this flag and
     * isSubtitleFilePathExist can disagree.
     */
    private boolean mHasSubtitleFile = false;
    private int mSubtitleType = SUBTITLE_TYPE_OUTBAND;


    /////////////////////////////////////////
    // remote subtitle
    private String mSubtitleUrl = null;
    private String mSubtitlePath = null;
    /**
     * Only stored and returned through checkRemoteSubtitleFile and isRemoteSubtitleFile; no
     * download step in this class sets it.
     */
    private boolean mRemoteSubtitleFileExist = false;
    /**
     * Each download call replaces this reference, so RemoteSubTitledownloadThreadCheck waits only
     * on the most recently started thread.
     */
    private RemoteSubTitledownloadThread mRemoteSubTitledownloadThread = null;

    private TrackInfoUtil.Tracks mTracks = null;
    /**
     * Static, so the chosen language index is shared by all instances. setTimedTextTrack,
     * resetSubtitleLang and setSubtitleLanguageIndex all write it.
     */
    private static int mSubtitleLanguageIndex = 0;

    /////////////////////////////////////////
    // while multi-subtitle support
    private boolean mIsMultiSubtitle = false;
    /**
     * Per-track selection values for multi-subtitle mode. It is null until
     * createSelectedSubtitleIndexArray or setMultiSelectedSubtitleIndex runs, and
     * resetSubtitleLang sets it back to null.
     */
    private int[] mSelectedSubtitleIndex = null;
    private int mCountSubtitleOn = 0;

    /**
     * Lower-case suffixes that checkSubtitleValidty and the single-argument download match against
     * a lower-cased URL.
     */
    private String[] mSubtitleExt = { ".smi", ".srt", ".sub" };

    /**
     * Download target directory. A file is stored as this directory plus baseSubtitleFile plus an
     * extension, e.g. ".srt" gives "/storage/sdcard0/.SubTitle/SubTitleFile.srt".
     */
    private static final String baseSubtitleDir = "/storage/sdcard0/.SubTitle/";
    private static final String baseSubtitleFile = "SubTitleFile";
    /**
     * Computed once when the class loads, from the external storage root at that moment;
     * DeleteClientSubTitleFile empties and removes it.
     */
    private static final String clientSubtitleDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Chord_ShareVideo";

    private FontList mFontList = null;

    /// delayed execute
    private static final int CLEAR_SUBTITLE = 0x01;


    /**
     * Set only by setWatchNowSubtitleFilePath, and true only when that path existed on disk at the
     * time of the call.
     */
    private boolean mWatchNowSubtitleExist = false;
    private String mWatchNowSubtitleFilePath = null;


    public SubtitleUtil(IVideoApp app, VideoServiceUtil service) {
        mContext = app.getAppContext();
        mServiceUtil = service;

        // These integer resources replace the built-in 28/22/18 defaults for every instance.
        SUBTITLE_SIZE_LARGE = mContext.getResources().getInteger(R.integer.subtitle_large_size);
        SUBTITLE_SIZE_MEDIUM = mContext.getResources().getInteger(R.integer.subtitle_medium_size);
        SUBTITLE_SIZE_SMALL = mContext.getResources().getInteger(R.integer.subtitle_small_size);

        mFontList = new FontList(mContext);

        /// subtitles start deactivated in the USA and Canada
        if (Feature.C_USA || Feature.C_CANADA) {
            setSubtitleActivation(false);
        }
    }

    /**
     * A null argument is ignored, so the view attached earlier stays in place. Until a view is
     * set, the colour, size and font setters only store their values.
     */
    public void setSubtitleView(SubtitleView subtitleView) {
        if (subtitleView != null) {
            mSubtitleView = subtitleView;
        }
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Menu id 5 selects the text colour; any other id selects the background colour. For example,
     * a background of 0xFF0000FF gives the blue_color string.
     */
    public String getColorValue(int menu) {
        int curColor;

        if (menu == 5) {
            curColor = mTextColor;
        } else {
            curColor = mBackgroundColor;
        }

        String string;
        switch (curColor) {
            case SUBTITLE_COLOR_BLACK:
                string = mContext.getResources().getString(R.string.black_color);
                break;
            case SUBTITLE_COLOR_BLUE:
                string = mContext.getResources().getString(R.string.blue_color);
                break;
            case SUBTITLE_COLOR_GREEN:
                string = mContext.getResources().getString(R.string.green_color);
                break;
            case SUBTITLE_COLOR_WHITE:
                string = mContext.getResources().getString(R.string.white_color);
                break;
            case SUBTITLE_COLOR_NONE:
            default:
                string = mContext.getResources().getString(R.string.none);
                break;
        }
        return string;
    }

    /**
     * The colour is stored even without a view, and the view is updated right away when one is
     * attached. setBackgroundColor and setTextSize below follow the same pattern.
     */
    public void setTextColor(int setColor) {
        mTextColor = setColor;
        if (mSubtitleView != null) {
            mSubtitleView.updateSubTitleColor(mTextColor);
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int setColor) {
        mBackgroundColor = setColor;
        if (mSubtitleView != null) {
            mSubtitleView.updateSubTitleBackgroundColor(mBackgroundColor);
        }
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int size) {
        mTextSize = size;
        if (mSubtitleView != null) {
            mSubtitleView.updateSubTitleSize(mTextSize);
        }
    }

    /**
     * Same effect as setTextSize: stores the size and pushes it to an attached view.
     */
    public void setTextSizeForPreference(int size) {
        mTextSize = size;
        if (mSubtitleView != null) {
            mSubtitleView.updateSubTitleSize(mTextSize);
        }
    }

    public void setSyncTime(int time) {
        mSyncTime = time;
    }

    public int getSyncTime() {
        return mSyncTime;
    }

    /**
     * Returns 0 before setTimedTextTrack runs or after clearTracks.
     */
    public int getSubtitleCount() {
        LogS.d(TAG, "getSubtitleCount()");

        return (mTracks == null) ? 0 : mTracks.size();

    }

    /**
     * Clears the track container and then drops the reference, so getSubtitleCount and
     * getSubtitleLanguage treat the state as having no tracks.
     */
    public void clearTracks() {
        if (mTracks != null)
            mTracks.clear();
        mTracks = null;
    }

    public int getSubtitleLanguageIndex() {
        return mSubtitleLanguageIndex;
    }

    /**
     * Updates the shared static index and forwards it to the service at once.
     */
    public void setSubtitleLanguageIndex(int index) {
        mSubtitleLanguageIndex = index;
        mServiceUtil.setSubtitleLanguageIndex(mSubtitleLanguageIndex);
    }

    /**
     * The argument must not be null, because its size is read right away. Unlike
     * setSubtitleLanguageIndex, this method does not forward any index to the service.
     */
    public void setTimedTextTrack(TrackInfoUtil.Tracks track) {
        mTracks = track;
        // Resets to 0 when there is at most one track or the stored index no longer fits. For
        // example, index 3 with 2 tracks becomes 0; index 1 with 3 tracks is kept.
        if (mTracks.size() <= 1 || mSubtitleLanguageIndex >= mTracks.size()) {
            mSubtitleLanguageIndex = 0;
            Log.v(TAG, "setTimedTextTrack mSubtitleLanguageIndex is out of index reset mSubtitleLanguageIndex value!!");
        }
    }

    /**
     * Returns "" when no tracks are set. Otherwise the three-letter code at the index is turned
     * into a readable name, and an index out of range leaves the code as "".
     */
    public String getSubtitleLanguage(int index) {
        String retValue = "";
        if (mTracks != null) {
            if (-1 < index && mTracks.Languages.size() > index) {
                retValue = mTracks.Languages.get(index);
            }

             // These eight codes map to app string resources; any other code goes through the
             // locale lookup below.
             if("eng".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_eng);
             } else if("kor".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_kr);
             } else if("chi".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_ch);
             } else if("jpn".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_jp);
             } else if("fre".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_fr);
             } else if("ger".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_de);
             } else if("spa".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_es);
             } else if("ita".equals(retValue)) {
                 retValue = mContext.getString(R.string.video_subtitle_lang_it);
             }else {

                 // Compares each available locale's three-letter language code with the track
                 // code. The first match returns that locale's display name in the default locale,
                 // skipping the "unknown" wrapping below.
                 Locale[] temp = Locale.getAvailableLocales();
                 if(temp != null && temp.length > 0) {
                     int temp_size = temp.length;
                     for(int i = 0; i < temp_size; i++) {
                         if(temp[i].getISO3Language().equals(retValue)) {
                             LogS.d(TAG,"getISO3Language() "+temp[i].getISO3Language()+" retValue : "+retValue);
                             retValue = temp[i].getDisplayName();
                             return retValue;
                         }else {
                             LogS.d(TAG,"Not Founud!!!");
                         }

                     }
                 }

                 // No locale matched. A non-empty code is shown as the unknown title followed by
                 // the code in parentheses, e.g. "xyz" becomes unknown title + "(xyz)".
                 if(retValue.length() > 0) {
                     retValue = mContext.getString(R.string.title_unknown).concat("("+retValue+")");
                 }else {
                     retValue = mContext.getString(R.string.title_unknown);
                 }
             }
        }
        return retValue;

    }

    /**
     * Returns true when the given string exactly equals any track language, whichever track is
     * currently chosen; it returns false when no tracks are set.
     */
    public boolean isSelectedSubtitleLanguage(String language) {
        if (mTracks != null) {
            int size = mTracks.Languages.size();
            for (int i = 0; i < size; i++) {
                if (mTracks.Languages.get(i).equals(language)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Matches mTextSize against the current shared size values; a size matching none of them is
     * reported as "medium".
     */
    public String getTextSizeValue() {
        String string;

        if (mTextSize == SUBTITLE_SIZE_LARGE) {
            string = mContext.getResources().getString(R.string.large);
        } else if (mTextSize == SUBTITLE_SIZE_MEDIUM) {
            string = mContext.getResources().getString(R.string.medium);
        } else if (mTextSize == SUBTITLE_SIZE_SMALL) {
            string = mContext.getResources().getString(R.string.small);
        } else {
            string = mContext.getResources().getString(R.string.medium);
        }

        return string;
    }

    public boolean isSubtitleActivated() {
        return (mSubtitleActivation == 1);
    }

    public boolean isSubtitleActivationUndefined() {
        return (mSubtitleActivation == -1);
    }

    /**
     * Turns subtitles on or off and shows or hides the view to match; it does nothing when the
     * requested state equals the stored one.
     */
    public void setSubtitleActive(boolean active) {
        int newActive = active ? 1 : 0;

        LogS.d(TAG, "setSubtitleActive = " + active + ", oldActive = " + mSubtitleActivation);
        if (mSubtitleActivation == newActive)
            return;

        setSubtitleActivation(active);

        // Turning on calls startSubtitle first. That resets mPrevSubtitleViewVisibility, so the
        // VISIBLE call below always sets the black window background. Turning off hides the view
        // with INVISIBLE rather than GONE.
        int visibility = View.INVISIBLE;
        if (isSubtitleActivated()) {
            startSubtitle();
            visibility = View.VISIBLE;
        }
        setSubtitleViewVisibility(visibility);
    }

    public void setMultivisionSubtitleShowingDevice(boolean active) {
        mMultivisionSubtitleDevice = active;
        return;
    }

    public void setServerSubtitleActivationState(boolean serverActivated) {
        mServerSubtitleActivatedState = serverActivated;
        return;
    }

    public boolean isMultivisionSubtitleShowingDevice() {
        return mMultivisionSubtitleDevice;
    }

    /**
     * Stores the choice without touching the view; setSubtitleActive wraps this method and also
     * updates visibility.
     */
    public void setSubtitleActivation(boolean active) {
        LogS.d(TAG, "setSubtitleActiveForPreference() :: active = " + active);
        mSubtitleActivation = active ? 1 : 0;

        // On the server device, the choice is also recorded as the server state used by the
        // multi-vision check, and a ShareVideo context is asked to send that state.
        if(SUtils.getInstance().isServer())
        {
            setServerSubtitleActivationState(active);
            if ( (mContext != null) && (mContext instanceof ShareVideo ) ) {
                ((ShareVideo) mContext).sendMessageServerSubtitleActivatedState();
            }
        }
    }

    /**
     * Looks for a file next to the video with the same base name, trying .smi, then .srt, then
     * .sub, and keeps the first one found. For example, "/sdcard/a.mp4" tries "/sdcard/a.smi"
     * first.
     */
    public boolean checkExistOutbandSubtitle(String filePath) {
        boolean bIsOutBandSubtitle = false;

        if (filePath == null) {
            Log.d(TAG, "checkExistOutbandSubtitle() - path is null");
            return bIsOutBandSubtitle;
        }

        LogS.d(TAG, "checkExistOutbandSubtitle()");

        String subtitleFileName = new String();
        String smiFileName = new String();
        String srtFileName = new String();
        String subFileName = new String();

        // find the outbound subtitle
        int pos = filePath.lastIndexOf('.');
        // When there is no '.' after the first character, the base stays empty, so the candidates
        // become the bare names ".smi", ".srt" and ".sub".
        if(pos>0) {
            subtitleFileName = filePath.substring(0, pos);
        }

        smiFileName = subtitleFileName.concat(".smi");
        srtFileName = subtitleFileName.concat(".srt");
        subFileName = subtitleFileName.concat(".sub");

        // check if either of 3 types of outbound subtitles are available
        // NOTE that this filter does not consider anything about supporting or not
        //     therefore, if any type of 3 types of subtitles are available, it will return true
        if (existFile(smiFileName)) {
            bIsOutBandSubtitle = true;
            setSubtitleFilePath(smiFileName);
        } else if (existFile(srtFileName)) {
            bIsOutBandSubtitle = true;
            setSubtitleFilePath(srtFileName);

        } else if (existFile(subFileName)) {
            bIsOutBandSubtitle = true;
            setSubtitleFilePath(subFileName);

        } else {
            bIsOutBandSubtitle = false;
            setSubtitleFilePath(null);
        }

        if (bIsOutBandSubtitle) {
            mHasSubtitleFile = true;
        } else {
            mHasSubtitleFile = false;
        }

        // setSubtitleFile sets the flag and path again from the outcome. When nothing was found,
        // the null path becomes "" and mHasSubtitleFile stays false.
        setSubtitleFile(getSubtitleFilePath());

        return mHasSubtitleFile;
    }

    /**
     * Marks a subtitle as present but clears the path. After this, initSubtitle and
     * selectOutbandSubtitle return false until a file path is set again.
     */
    public void initInbandSubtitle() {
        LogS.d(TAG, "initInbandSubtitle");
        mHasSubtitleFile = true;
        setInbandSubtitleType();
        setSubtitleFilePath(null);
    }

    public void setInbandSubtitleType() {
        mSubtitleType = SUBTITLE_TYPE_INBAND;
    }

    /**
     * Returns false without calling the service when no path is selected. Otherwise it hands the
     * current path to addOutbandSubTitle.
     */
    public boolean selectOutbandSubtitle() {
        boolean result = true;

        LogS.d(TAG, "selectOutbandSubtitle");
        /// if selected subtitle file is null
        if (!isSubtitleFilePathExist()) {
            LogS.d(TAG, "selectOutbandSubtitle() - mSubttitleFile NULL");
            result = false;
        } else {
            mServiceUtil.addOutbandSubTitle(getSubtitleFilePath(), true);
        }
        return result;
    }

    /**
     * Same precondition as selectOutbandSubtitle, but the path goes to the service's initSubtitle
     * call.
     */
    public boolean initSubtitle() {
        boolean result = true;

        LogS.d(TAG, "initSubtitle");
        /// if selected subtitle file is null
        if (!isSubtitleFilePathExist()) {
            Log.d(TAG, "initSubtitle() - mSubttitleFile NULL");
            result = false;
        } else {
            mServiceUtil.initSubtitle(getSubtitleFilePath(), true);
        }

        return result;
    }

    /**
     * Unlike stopSubtitle, this also restores the outband type and resets the service, but it
     * leaves the view alone.
     */
    public void resetSubtitleSettings() {
        mHasSubtitleFile = false;

        setSubtitleFilePath(null);
        mSyncTime = 0;

        mSubtitle = "";

        clearTracks();
        resetSubtitleLang();
        mSubtitleType = SUBTITLE_TYPE_OUTBAND;

        mServiceUtil.resetSubtitle();
    }

    /**
     * A null or empty argument stores "" and clears the flag. Any other value is stored as given,
     * without checking that the file exists.
     */
    public void setSubtitleFile(String filepath) {
        LogS.d(TAG, "setSubtitleFile : " + filepath);

        if (filepath != null && !filepath.isEmpty()) {
            mHasSubtitleFile = true;
            setSubtitleFilePath(filepath);
        } else {
            mHasSubtitleFile = false;
            setSubtitleFilePath("");
        }
    }

    public void setSubtitleFilePath(String path) {
        LogS.d(TAG, "setSubtitleFilePath : " + path);
        mSubtitleFilePath = path;
    }
    public String getSubtitleFilePath() {
        LogS.d(TAG, "getSubtitleFile : " + mSubtitleFilePath);
        return mSubtitleFilePath;
    }
    public boolean isSubtitleFilePathExist() {
        return (mSubtitleFilePath != null && !mSubtitleFilePath.isEmpty()) ? true : false;
    }

    /**
     * Matches on the final letters only, without the dot. For example, "movie.SRT" returns null
     * because the check is case-sensitive, while "movie.srt" returns ".srt".
     */
    public String getSubTitleExtension(String path) {
        String extension = null;
        if (path != null) {
            if (path.endsWith("smi")) {
                extension = ".smi";
            } else if (path.endsWith("srt")) {
                extension = ".srt";
            } else if (path.endsWith("sub")) {
                extension = ".sub";
            } else {
                Log.d(TAG, "This file extension is not supported");
            }
        }
        return extension;
    }

    public int getSubtitleType() {
        LogS.d(TAG, "getSubtitleType = " + mSubtitleType);
        return mSubtitleType;
    }

    /// change the selected to another if already selected previous subtitle
    public boolean changeSubtitleFile(String path) {
        // Stops the current subtitle first (flag, path, tracks, languages and view are all reset).
        // It returns true only when the new path has a subtitle suffix and exists on disk.
        boolean result = false;

        mHasSubtitleFile = false;
        stopSubtitle();

        setSubtitleFilePath(null);


        if (path != null && path.startsWith("file://")) {
            path = path.substring("file://".length(), path.length());
        }
        Log.d(TAG, "changeSubtitleFile");
        // A path with an unsupported suffix stores "" and returns false without touching the disk.
        // A supported path that does not exist leaves the null path set by the reset above.
        if (path != null && !path.endsWith("smi") && !path.endsWith("srt") && !path.endsWith("sub")) {
            Log.d(TAG, "changeSubtitleFile. this file is not subtitle file extension");
            mHasSubtitleFile = false;
            setSubtitleFilePath("");
        } else if (existFile(path)) {
            mHasSubtitleFile = true;
            setSubtitleFilePath(path);
            result = true;
        } else {
            Log.d(TAG, "changeSubtitleFile. subtitle file not exist");
        }

        return result;
    }

    public void setSubtitleSyncTime() {
        mServiceUtil.setSubtitleSyncTime(mSyncTime);
    }

    /**
     * Deletes the selected file from disk, but only while mHasSubtitleFile is set. For an in-band
     * subtitle, which has no path, only the state is cleared.
     */
    public void deleteSubtitleFile() {
        if (mHasSubtitleFile) {
            if (isSubtitleFilePathExist()) {
                File file = new File(getSubtitleFilePath());
                if(file.exists()){
                    file.delete();
                }
            }
            setSubtitleFilePath(null);
            mHasSubtitleFile = false;
        }
    }

    /**
     * Resets the remembered visibility so that the next setSubtitleViewVisibility call applies its
     * background change even if the value is unchanged.
     */
    public void startSubtitle() {
        LogS.d(TAG, "startSubtitle E mHasSubtitleFile = " + mHasSubtitleFile);

        mPrevSubtitleViewVisibility = -1;

    }

    /**
     * Clears the file selection, sync time, language selection and tracks, and hides the view with
     * GONE and empty text. The subtitle type and the service are left unchanged.
     */
    public void stopSubtitle() {
        LogS.d(TAG, "stopSubtitle E");

        mHasSubtitleFile = false;
        setSubtitleFilePath(null);

        mSyncTime = 0;
        resetSubtitleLang();

        if (mSubtitleView != null) {
            setSubtitleViewVisibility(View.GONE);
            mSubtitleView.updateSubTitle("");
        }

        clearTracks();

        // setSubtitleViewVisibility above recorded GONE; resetting to -1 forces the next
        // visibility call to update the window background again.
        mPrevSubtitleViewVisibility = -1;
    }

    private static boolean existFile(String subTitleFileName) {
        boolean bExistFile = false;

        File file = new File(subTitleFileName);
        if (file.exists()) {
            bExistFile = true;
        } else {
            bExistFile = false;
        }

        return bExistFile;
    }

    /**
     * Returns "" for null or empty input. Otherwise it returns the text with HTML markup turned
     * into plain characters, with line breaks kept.
     */
    private String getHTMLString(String text) {
        String s = "";
        if (text != null && !text.isEmpty()) {
                if (text.contains("\n")) {
                    // convert each line separately to keep the line breaks
                    String temp[] = text.split("\n");
                    // Html.fromHtml folds a newline into ordinary whitespace, so each line is
                    // converted separately and rejoined with "\n". For example, "<b>Hi</b>\nthere"
                    // becomes "Hi\nthere". Appending the result keeps only the characters, not the
                    // styling.
                    StringBuilder strBuilder = new StringBuilder();
                    int length = temp.length;
                    int i = 0;
                    for (i = 0; i < length; i++) {

                        strBuilder.append(Html.fromHtml(temp[i]));
                        if (i < (length - 1)) {
                            strBuilder.append("\n");
                        }
                    }
                    s = strBuilder.toString();
                } else {
                    s = Html.fromHtml(text).toString();
                }
        }
        return s;
    }

    /**
     * Shows the given line only when single-vision mode is on and subtitles are activated, or when
     * multi-vision mode is on, this device shows subtitles and the server has them activated. In
     * any other case the view is hidden and mSubtitle keeps its previous text.
     */
    public void updateSubtitle(String text) {
        LogS.d(TAG, "updateSubtitle E text="+text);

        // A pending clear is cancelled so it cannot blank a line that arrives after it was posted.
        removeHandlerMsg(CLEAR_SUBTITLE);

        if ((mSubtitleView != null)) {
            if (isSingleVisionAndActivated()
                    || isMultiVisionAndSubtitleEnabled()) {
                setSubtitleViewVisibility(View.VISIBLE);
                mSubtitle = getHTMLString(text);
                mSubtitleView.updateSubTitle(mSubtitle);
            } else {
                setSubtitleViewVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isMultiVisionAndSubtitleEnabled() {
        return (SUtils.getInstance().isMultiVisionMode() && isMultivisionSubtitleShowingDevice() && mServerSubtitleActivatedState);
    }

    private boolean isSingleVisionAndActivated() {
        return (SUtils.getInstance().isSingleVisionMode() && isSubtitleActivated());
    }

    /**
     * Removes any queued clear before queuing a new one, so at most one CLEAR_SUBTITLE message is
     * pending. The line is emptied later on the Handler's thread, through updateSubtitle("").
     */
    public void clearSubtitle() {
        LogS.d(TAG, "clearSubtitle E : ");

        removeHandlerMsg(CLEAR_SUBTITLE);
        mHandler.sendEmptyMessage(CLEAR_SUBTITLE);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object. CLEAR_SUBTITLE is the only message it handles.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CLEAR_SUBTITLE:
                Log.v(TAG, "Subtitle CLEARED!!!");
                updateSubtitle("");
                break;
            }
        }
    };

    private void removeHandlerMsg(int msg) {
        if (mHandler != null) {
            if (mHandler.hasMessages(msg)) {
                mHandler.removeMessages(msg);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Following methods are for remote subtitles
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void SetRemoteSubtitleUrl(String SubtitleUrl) {
        // Only stores the URL; the download methods set this field themselves as well.
        LogS.d(TAG, "SetRemoteSubtitleUrl: " + SubtitleUrl);
        mSubtitleUrl = SubtitleUrl;
    }

    public String GetRemoteSubtitleUrl() {
        LogS.d(TAG, "GetRemoteSubtitleUrl: " + mSubtitleUrl);
        return mSubtitleUrl;
    }

    public String GetRemoteSubtitlePath() {
        LogS.d(TAG, "GetRemoteSubtitlePath: " + mSubtitlePath);
        return mSubtitlePath;
    }

    public void checkRemoteSubtitleFile(boolean check) {
        mRemoteSubtitleFileExist = check;
    }

    public boolean isRemoteSubtitleFile() {
        return mRemoteSubtitleFileExist;
    }

    public boolean checkSubtitleValidty(String url) {
        // check if the url ends with a supported subtitle extension
        int length = mSubtitleExt.length;
        for (int i = 0; i < length; i++) {
            if (url.toLowerCase().endsWith(mSubtitleExt[i]) == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the target directory when needed, then starts a background copy of the URL into a
     * fixed file name chosen by the URL's extension. The method returns at once;
     * RemoteSubTitledownloadThreadCheck waits for the result.
     */
    public void DownloadRemoteSubTitleFile(String subtitleUrl) {
        LogS.d(TAG, "DownloadRemoteSubTitleFile subtitleUrl: " + subtitleUrl);

        File dir = null;
        mSubtitleUrl = subtitleUrl;
        dir = new File(baseSubtitleDir);
        if (dir.exists() != true) {
            dir.mkdirs(); // create directories
        }

        // Every extension is tested, and a matching one sets mSubtitlePath. With no match, the
        // field keeps whatever value it already held.
        int length = mSubtitleExt.length;
        for (int i = 0; i < length; i++) {
            if (subtitleUrl.toLowerCase().endsWith(mSubtitleExt[i]) == true) {
                mSubtitlePath = baseSubtitleDir + baseSubtitleFile + mSubtitleExt[i];
            }
        }
        mRemoteSubTitledownloadThread = new RemoteSubTitledownloadThread(mSubtitleUrl, mSubtitlePath);
        mRemoteSubTitledownloadThread.start();
    }

    /**
     * The type is appended exactly as given, so it must include the dot. For example, ".smi" gives
     * ".../SubTitleFile.smi".
     */
    public void DownloadRemoteSubTitleFile(String subtitleUrl, String type) {
        LogS.d(TAG, "DownloadRemoteSubTitleFile subtitleUrl: " + subtitleUrl + " type: " + type);

        File dir = null;
        mSubtitleUrl = subtitleUrl;
        dir = new File(baseSubtitleDir);
        if (!dir.exists()) {
            dir.mkdirs(); // create directories
        }
        mSubtitlePath = baseSubtitleDir + baseSubtitleFile + type;
        mRemoteSubTitledownloadThread = new RemoteSubTitledownloadThread(mSubtitleUrl, mSubtitlePath);
        mRemoteSubTitledownloadThread.start();
    }



    public boolean RemoteSubTitledownloadThreadCheck() {
        boolean ret = false;
        try{
            Log.d(TAG, "RemoteSubTitledownloadThreadCheck");
            // Requires a started download. It waits at most 10 seconds and returns true only when
            // the thread finished and the download succeeded.
            mRemoteSubTitledownloadThread.join(10000);
            Log.d(TAG, "RemoteSubTitledownloadThread join");
            // isAlive is checked because join can return on timeout while the copy is still
            // running; mSucceeded separates a finished copy from one that failed.
            ret = !mRemoteSubTitledownloadThread.isAlive() && mRemoteSubTitledownloadThread.mSucceeded;
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Deletes the direct children of the download directory, then the directory itself, and
     * forgets the URL and path even when the directory was absent.
     */
    public void DeleteRemoteSubTitleFile() {

        File dir = null;
        dir = new File(baseSubtitleDir);
        if (dir.exists()) {
            File[] childFileList = dir.listFiles();
            if(childFileList != null) {
                for(File childFile : childFileList)
                {
                    childFile.delete();
                }
            }
            dir.delete();
        }
        mSubtitlePath = null;
        mSubtitleUrl = null;
    }

    /**
     * Same procedure as DeleteRemoteSubTitleFile but for the client directory under external
     * storage; it also clears the same URL and path fields.
     */
    public void DeleteClientSubTitleFile() {

        File dir = null;
        dir = new File(clientSubtitleDir);
        if (dir.exists()) {
            File[] childFileList = dir.listFiles();
            if(childFileList != null) {
                for(File childFile : childFileList)
                {
                    childFile.delete();
                }
            }
            dir.delete();
        }
        mSubtitlePath = null;
        mSubtitleUrl = null;
    }

    // managing multi-subtitle value //
    public boolean getIsMultiSubtitle() {
        return mIsMultiSubtitle;
    }
    public void setIsMultiSubtitle(boolean on) {
        mIsMultiSubtitle = on;
    }

    /**
     * mCountSubtitleOn counts subtitles switched on in multi-subtitle mode. It is reset here and
     * by resetSubtitleLang, incremented by increaseSelectSubtitle, and overwritten by
     * setMultiSelectSubtitle.
     */
    public void resetSelectSubtitle() {
        mCountSubtitleOn = 0;
    }

    public void increaseSelectSubtitle(){
        mCountSubtitleOn++;
    }
    public int getMultiSelectSubtitle() {
        return mCountSubtitleOn;
    }

    public int[] getSelectedSubtitleIndex() {
        return mSelectedSubtitleIndex;
    }

    /**
     * A null array is ignored, so the previous selection is kept.
     */
    public void setMultiSelectedSubtitleIndex(int[] multiSubtitleIndex) {
        if (multiSubtitleIndex == null) {
            Log.d(TAG, "setMultiSelectSubtitle multiSubtitleIndex is null return");
            return;
        }
        // The caller's array itself is stored, so later changes the caller makes to it show up in
        // getSelectedSubtitleIndex.
        mSelectedSubtitleIndex = multiSubtitleIndex;
        int length = mSelectedSubtitleIndex.length;
        for (int i = 0; i < length;i++) {
            Log.d(TAG, "setMultiSelectSubtitle mSelectedSubtitleIndex["+i+"]: "+mSelectedSubtitleIndex[i]);
        }
    }

    /**
     * Resets the shared static language index to 0 locally only; unlike setSubtitleLanguageIndex,
     * it does not tell the service.
     */
    public void resetSubtitleLang() {
        LogS.d(TAG, "resetSubtitleLang()");

        mCountSubtitleOn = 0;
        mIsMultiSubtitle = false;
        mSelectedSubtitleIndex = null;
        mSubtitleLanguageIndex = 0;
    }

    public void setMultiSelectSubtitle(int CountSubtitleOn) {
        mCountSubtitleOn = CountSubtitleOn;
    }

    //// metohd for customize font
    public String[] getFontList() {
        // Returns the display names in list order, or null when the list holds no fonts.
        String[] retString = null;

        if (mFontList != null) {
            LogS.d(TAG, "getFontList() :: mFontList.getCount() = " + mFontList.getCount());
            if (mFontList.getCount() >= 1) {
                retString = new String[mFontList.getCount()];
                int count = mFontList.getCount();
                for (int i = 0; i < count; i++) {
                    retString[i] = mFontList.getFontName(i);
                }
            }
        }

        return retString;
    }

    /**
     * Finds the position whose typeface name equals mFontName. It returns 0 when nothing is stored
     * or nothing matches, which looks the same as a match at the first position.
     */
    public int getSelectedFontIndex() {
        int retValue = 0;

        if ((mFontList == null) || ((mFontName == null) || mFontName.isEmpty())) {
            return retValue;
        }

        int count = mFontList.getCount();
        for (int i = 0; i < count; i++) {
            if (mFontName.equals(mFontList.getTypefaceName(i))) {
                retValue = i;
                LogS.d(TAG, "getSelectedFont() :: return = " + retValue);
                return retValue;
            }
        }
        return retValue;
    }

    /**
     * Looks up a display name by mFontStringName and falls back to the unknown title when the
     * lookup gives null or "".
     */
    public String getSelectedFont() {
        String retStr = mContext.getString(R.string.title_unknown);
        if (mFontList != null) {
            String tempString = mFontList.getFontName(mFontStringName);
            if (tempString != null && !tempString.isEmpty()) {
                retStr = tempString;
            }
        }

        return retStr;
    }

    /**
     * Matches on display name, records the typeface, package and string names used by the getters
     * and preference code, and applies the typeface to the view. An unknown name changes nothing.
     */
    public void setFont(String fontName) {
        if (mFontList == null || ((fontName == null) || fontName.isEmpty())) {
            return;
        }
        int count = mFontList.getCount();
        for (int i = 0; i < count; i++) {
            if (fontName.equals(mFontList.getFontName(i))) {
                mFontName = mFontList.getTypefaceName(i);
                mFontPackageName = mFontList.getFontPackageName(i);
                mFontStringName = mFontList.getFontStringName(i);

                LogS.d(TAG, "setFont(1) :: mFontName = " + mFontName
                        + ", mFontPackageName = " + mFontPackageName
                        + ", mFontStringName = " + mFontStringName);

                Typeface typeface = mFontList.getFont(i);
                if (mSubtitleView != null && typeface != null) {
                    mSubtitleView.updateSubTitleFont(typeface);
                }
                return;
            }
        }
    }


    /**
     * Applies a typeface looked up by name and package to the view without updating the stored
     * font fields.
     */
    public void setFont(String fontName, String packageName) {
        if (mFontList != null) {
            LogS.d(TAG, "setFont(2) :: fontName = " + fontName + ", packageName = " + packageName);

            Typeface typeface = mFontList.getFont(fontName, packageName);
            if (mSubtitleView != null && typeface != null) {
                mSubtitleView.updateSubTitleFont(typeface);
            }
        }
    }

    /**
     * Applies the looked-up typeface to the given TextView only; the subtitle view and the stored
     * fields stay unchanged.
     */
    public void setFont(String fontName, String packageName, TextView tv) {
        if ((mFontList == null) || (tv == null)) {
            return;
        }

        LogS.d(TAG, "setFont(3) :: fontName = " + fontName + ", packageName = " + packageName);

        Typeface typeface = mFontList.getFont(fontName, packageName);
        if (tv != null && typeface != null) {
            tv.setTypeface(typeface);
        }
    }

    //////////////////////////////////////////////////////
    // Font operation methods
    //////////////////////////////////////////////////////
    public void setFont(String fontName, TextView tv) {
        // Looks up the font by display name, as setFont(String) does, but only styles the given
        // TextView. A missing typeface or unknown name leaves it as it is.
        if ((mFontList == null) || ((fontName == null) || fontName.isEmpty()) ||
                (tv == null)) {
            return;
        }

        LogS.d(TAG, "setFont(4) :: fontName = " + fontName);

        int count = mFontList.getCount();
        for (int i = 0; i < count; i++) {
            if (fontName.equals(mFontList.getFontName(i))) {
               Typeface typeface = mFontList.getFont(i);
               if (typeface != null) {
                   tv.setTypeface(typeface);
               }
               return;
            }
        }
    }

    public boolean getHasSubtitleFile() {
        return mHasSubtitleFile;
    }

    public String getFontName() {
        return mFontName;
    }

    public String getFontStringName() {
        return mFontStringName;
    }

    public String getFontPackageName() {
        return mFontPackageName;
    }

    /**
     * The three preference setters restore stored values without applying any typeface to the
     * view.
     */
    public void setFontNameForPreference(String fontName) {
        LogS.d(TAG, "setFontNameForPreference() :: fontName = " + fontName);
        mFontName = fontName;
    }

    public void setFontStringNameForPreference(String fontStringName) {
        LogS.d(TAG, "setFontStringNameForPreference() :: fontStringName = " + fontStringName);
        mFontStringName = fontStringName;
    }

    public void setFontPackageNameForPreference(String packageName) {
        LogS.d(TAG, "setFontPackageNameForPreference() :: packageName = " + packageName);
        mFontPackageName = packageName;
    }


    /**
     * Initialises the font list before loading typefaces; lookups made before this call see
     * whatever the FontList constructor prepared.
     */
    public void initFontList() {
        mFontList.fontListInit();
        mFontList.loadTypefaces();
    }

    //////////////////////////////////////////////////////////////
    // multiple Subtitle support management methods
    //////////////////////////////////////////////////////////////
    public void createSelectedSubtitleIndexArray(int arraySize) {
        // Allocates a fresh zero-filled array and discards any previous selection.
        LogS.d(TAG, "createSelectedSubtitleIndexArray() :: arraySize = " + arraySize);
        mSelectedSubtitleIndex = new int[arraySize];
    }

    /**
     * Writes are ignored when no array exists or the position is out of range; for example,
     * position 3 of a 3-element array is skipped.
     */
    public void setSelectedSubtitleIndex(int pos , int value) {
        if (mSelectedSubtitleIndex != null && pos >= 0 && pos < mSelectedSubtitleIndex.length) {
            mSelectedSubtitleIndex[pos] = value;
        }
    }


    /**
     * Clears the previous watch-now state first, then records the path only if the file exists
     * now; a null or missing path leaves both fields cleared.
     */
    public void setWatchNowSubtitleFilePath(String filepath) {
        mWatchNowSubtitleExist = false;
        mWatchNowSubtitleFilePath = null;

        if(filepath != null) {
            File file = new File(filepath);
            if(file.exists()) {
                mWatchNowSubtitleFilePath = filepath;
                mWatchNowSubtitleExist = true;
                LogS.d(TAG, "setWatchNowSubtitleFilePath() : mWatchNowSubtitleFilePath = "+ mWatchNowSubtitleFilePath);
            } else {
                Log.d(TAG, "setWatchNowSubtitleFilePath() : subtitle does not exist");
            }

        }

        Log.d(TAG, "setWatchNowSubtitleFilePath() : mWatchNowSubtitleExist = "+ mWatchNowSubtitleExist);

    }

    public String getWatchNowSubtitleFilePath() {
        return mWatchNowSubtitleFilePath;
    }
    public boolean checkExistWatchNowSubtitle() {
        return mWatchNowSubtitleExist;
    }


    public boolean isSubtitleViewVisible() {

        return ((mSubtitleView != null) && (mSubtitleView.getVisibility() == View.VISIBLE));
    }

    /**
     * Always applies the visibility to the view, but changes the window background only when the
     * value differs from the last one applied: black for VISIBLE, and for INVISIBLE or GONE the
     * subtitle-view background is cleared.
     */
    public void setSubtitleViewVisibility(int visibility) {
        if (mSubtitleView != null) {
            mSubtitleView.setVisibility(visibility);

            // change background color
            if ( mPrevSubtitleViewVisibility != visibility ) {
                if ( visibility == View.VISIBLE ) {
                    VUtils.getInstance().changeWindowBackgroundColor(VUtils.Color.BLACK);
                } else {
                    VUtils.getInstance().setNullBackgroundColor(VUtils.myView.SUBTITLE_VIEW);
                }
            }
            mPrevSubtitleViewVisibility = visibility;

        } else {
            Log.w(TAG, "setSubtitleViewVisibility : mSubtitleView is NULL!!!");
        }
    }

    public void moveSubtitleViewUp() {
        if ( mSubtitleView != null ) {
            mSubtitleView.moveUp();
        }
    }

    //////////////////////////////////////////////////////
    // remote subtitle feature
    static class RemoteSubTitledownloadThread extends Thread {

        /**
         * Static nested class, so it holds no reference to the SubtitleUtil that started it and
         * reports only through mSucceeded.
         */
        String mSubTitleUri = null;
        int bytesRead=0;
        URL url = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = null;
        String mDownloadPath = null;
        /**
         * Volatile so that the thread calling RemoteSubTitledownloadThreadCheck sees the value
         * written here; it is set only after the whole body has been copied.
         */
        volatile boolean mSucceeded = false;

        public RemoteSubTitledownloadThread(String SubTitleUri, String DownloadPath) {
            mSubTitleUri = SubTitleUri;
            mDownloadPath = DownloadPath;
        }
        @Override
        public void run() {
            try {
                url = new URL(mSubTitleUri);
                connection = (HttpURLConnection)url.openConnection();
                // The old file is deleted before the request runs, so a failed connection leaves
                // no file at this path. An error partway through the copy removes the partial file.
                file = new File(mDownloadPath);
                if(file.exists()){
                    file.delete();
                }

                Log.d(TAG, "RemoteSubTitledownloadThread Start!");

                // Copies in 1 KB chunks; read returns -1 at end of stream, and only the bytes
                // actually read are written from each chunk.
                byte[] buffer = new byte[1024];

                // The HTTP request is made here, not by openConnection; failures surface as
                // IOException and leave the download marked as failed.
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(file);

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                mSucceeded = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Streams are closed and the connection released whether the copy succeeded or
                // not; a close failure is only logged.
                try{
                    if(inputStream != null){
                        inputStream.close();
                    }
                    if(outputStream != null){
                        outputStream.close();
                    }
                    if(connection != null){
                        connection.disconnect();
                    }
                    Log.d(TAG, "RemoteSubTitledownloadThread finish!");
                }catch(IOException e){
                    e.printStackTrace();
                }
                if (!mSucceeded && file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

}
