/*
 * Classifies video files by DRM scheme, using the file extension together with a
 * DrmManagerClient.canHandle check, and then reads licence rights and PLAY constraints to choose
 * which popup text or detail rows the player shows. One process-wide instance holds a single
 * DrmManagerClient, which is recreated on demand after removeDrmMgrClient. It caches the last
 * classified path in the static mPath, along with the DRM type, rights status, OMA delivery type
 * and constraint type. Later methods read those cached fields rather than the file, so the order
 * of calls matters. isDrmFile must run before getPopupString and getDetailInfo,
 * initOMADrmConstraintsInfo before setValidOMADrmMsg, and initOMADrmDeliveryType before
 * setInvalidOMADrmMsg. Helpers also check sharing rights and network reachability, fetch a licence
 * URL and open a URL in a browser.
 */
package com.sec.android.app.mv.player.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;
import com.sec.android.app.mv.player.db.VideoDB;

import java.util.ArrayList;

/**
 * Only createInstance is synchronized. The cached per-file fields are plain instance fields,
 * overwritten by whichever method last ran, so they describe the most recently checked file rather
 * than any particular caller's file.
 */
public class VideoDRMUtil {

    //DRM type.
    public static final int VIDEO_NON_DRM = -1;
    /**
     * DRM type codes returned by getFileType and isDrmFile. getFileType writes the literals 1 to
     * 6, which match these values; for example ".sm4" gives 5 (VIDEO_DRM_SDRM) and ".wmv" gives 3
     * (VIDEO_DRM_WMDRM).
     */
    public static final int VIDEO_DRM_OMADRM = 1;
    public static final int VIDEO_DRM_PRDRM = 2;
    public static final int VIDEO_DRM_WMDRM = 3;
    public static final int VIDEO_DRM_DIVX = 4;
    public static final int VIDEO_DRM_SDRM = 5;
    public static final int VIDEO_DRM_NEXTI_PV_PLAYREADY = 6;

    //OMA DRM constraint type, mapped from license_category.
    public static final int VIDEO_DRM_CONSTRAINTS_NONE = 10;
    /**
     * Constraint codes run consecutively from 10, so subtracting VIDEO_DRM_CONSTRAINTS_NONE gives
     * an index into mOMADrmConstraint. For example, COUNT (11) becomes index 1, "Count", and
     * UNLIMITED (17) becomes index 7, "Unlimited".
     */
    public static final int VIDEO_DRM_CONSTRAINTS_COUNT = 11;
    public static final int VIDEO_DRM_CONSTRAINTS_INTERVAL = 12;
    public static final int VIDEO_DRM_CONSTRAINTS_DATETIME = 13;
    public static final int VIDEO_DRM_CONSTRAINTS_TIMED_COUNT = 14;
    public static final int VIDEO_DRM_CONSTRAINTS_ACCUMULATED = 15;
    public static final int VIDEO_DRM_CONSTRAINTS_INDIVIDUAL = 16;
    public static final int VIDEO_DRM_CONSTRAINTS_UNLIMITED = 17;

    //OMA DRM delivery type.
    public static final int VIDEO_DRM_TYPE_FL = 0;
    /**
     * Delivery codes 0 to 3 double as indexes into mOMADrmDelivery for logging. Numerically
     * VIDEO_DRM_TYPE_CD equals VIDEO_DRM_OMADRM (1) and VIDEO_DRM_TYPE_SD equals VIDEO_DRM_PRDRM
     * (2), which decides the branches wherever a DRM-type value is compared with these constants.
     */
    public static final int VIDEO_DRM_TYPE_CD = 1;
    public static final int VIDEO_DRM_TYPE_SD = 2;
    public static final int VIDEO_DRM_TYPE_SSD = 3;

    //Rights status
    public static final int RIGHTS_VALID = 0;
    /**
     * Local rights codes, also used as indexes 0 to 3 into mRightStatusString. checkRightsStatus
     * translates the framework status into these values explicitly, case by case.
     */
    public static final int RIGHTS_INVALID = 1;
    public static final int RIGHTS_EXPIRED = 2;
    public static final int RIGHTS_NOT_ACQUIRED = 3;

    //DIVX License(Rental)
    private static final int DRM_DIVX_MODE_RENTAL = 2;
    /**
     * License category values from getConstraints that divxPopupType, getDivxcurCnt and
     * getDivxtotalCnt treat as a rental licence with play counts. Any other category counts as
     * non-rental.
     */
    private static final int DRM_DIVX_MODE_ACTIVATE_RENTAL = 4;

    //Popup string type
    public static final int VIDEO_DRM_STR_NULL = 30;
    /**
     * Popup codes produced by setValidOMADrmMsg, setInvalidOMADrmMsg and divxPopupType and
     * consumed by getPopupString. VIDEO_DRM_STR_NULL means no popup; getPopupString has no case
     * for it and returns null.
     */
    public static final int VIDEO_DRM_STR_VALID_COUNT = 31;
    public static final int VIDEO_DRM_STR_INVALID_CD = 32;
    public static final int VIDEO_DRM_STR_INVALID_SD = 33;
    public static final int VIDEO_DRM_STR_FIRST_INTERVAL_RENDER = 34;
    public static final int VIDEO_DRM_STR_INVALID_WMDRM = 35;
    public static final int VIDEO_DRM_STR_DIVX_NOT_AUTHORIZED = 36;
    public static final int VIDEO_DRM_STR_DIVX_NOT_REGISTERED = 37;
    public static final int VIDEO_DRM_STR_DIVX_RENTAL_EXPIRED = 38;
    public static final int VIDEO_DRM_STR_DIVX_RENTAL_INFO = 39;
    public static final int VIDEO_DRM_STR_DIVX_RENTAL_BACK_KEY = 40;

    /**
     * Path of the file last passed to isDrmFile with a non-null argument. It is static, so it is
     * shared across the whole process. getPopupString, isDRM and the rental count helpers read it
     * through getPopupString, and reset clears it.
     */
    public static String mPath = null;

    private String TAG = VideoDRMUtil.class.getSimpleName();

    /**
     * The single instance created by createInstance. It keeps the Context from the first call for
     * string resources, system services and the DRM client.
     */
    private static VideoDRMUtil mInstance;
    /**
     * Created in the constructor, released and cleared by removeDrmMgrClient, and recreated on
     * demand by initDrmMgrClient.
     */
    private DrmManagerClient mDrmClient;
    private Context mContext;

    /**
     * Cached results for the current file: the constraint type from initOMADrmConstraintsInfo, the
     * DRM type from isDrmFile, the rights status from checkRightsStatus and the delivery type from
     * initOMADrmDeliveryType.
     */
    private int mOMADrmConstraintType;
    private int mDrmType;
    private int mRightStatus;
    private int mOMADrmDeliveryType;

    /**
     * Log labels indexed by the cached codes. Constraint labels are offset by 10; delivery and
     * rights labels are indexed directly by 0 to 3.
     */
    private String[] mOMADrmConstraint;
    private String[] mOMADrmDelivery;
    private String[] mRightStatusString;

    /**
     * Defaults describe a non-DRM file with invalid rights, no constraint and forward-lock
     * delivery until the init methods run. reset uses -1 instead for the delivery and constraint
     * types.
     */
    private VideoDRMUtil(Context context) {
        mDrmClient = null;
        mOMADrmConstraintType = VIDEO_DRM_CONSTRAINTS_NONE;
        mDrmType = VIDEO_NON_DRM;
        mRightStatus = RIGHTS_INVALID;
        mOMADrmDeliveryType = VIDEO_DRM_TYPE_FL;

        mOMADrmConstraint = new String[] { "None", "Count", "Interval", "DateTime", "Timed Count", "Accumulated",
                "Individual", "Unlimited" };
        mOMADrmDelivery = new String[] { "VIDEO_DRM_TYPE_FL", "VIDEO_DRM_TYPE_CD", "VIDEO_DRM_TYPE_SD",
                "VIDEO_DRM_TYPE_SSD" };
        mRightStatusString = new String[] { "RIGHTS_VALID", "RIGHTS_INVALID", "RIGHTS_EXPIRED",
                "RIGHTS_NOT_ACQUIRED" };

        mContext = context;
        mDrmClient = new DrmManagerClient(mContext);
    }

    /**
     * Builds the singleton lazily under the class lock. The context argument is ignored on every
     * later call, so the first caller's Context is the one kept for the lifetime of the process.
     */
    public static synchronized VideoDRMUtil createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VideoDRMUtil(context);
        }
        return mInstance;
    }

    /**
     * Clears the per-file cache, including the static mPath. Delivery and constraint types become
     * -1, outside both code ranges. As a result, setInvalidOMADrmMsg returns VIDEO_DRM_STR_NULL
     * and setValidOMADrmMsg matches neither branch until the init methods run again.
     */
    public void reset() {
        mPath = null;
        mDrmType = VIDEO_NON_DRM;
        mRightStatus = RIGHTS_INVALID;
        mOMADrmDeliveryType = -1;
        mOMADrmConstraintType = -1;
    }

    /**
     * Releases the framework DRM client and drops the reference. Each method that needs the client
     * calls initDrmMgrClient first, so this can be called between files without breaking later
     * queries.
     */
    public void removeDrmMgrClient() {
        if (mDrmClient != null) {
            LogS.d(TAG, "removeDrmClient");
            mDrmClient.release();
            mDrmClient = null;
        }
    }

    /**
     * Recreates the client only when it was released; otherwise the existing client is reused.
     */
    private void initDrmMgrClient() {
        if (mDrmClient == null) {
            mDrmClient = new DrmManagerClient(mContext);
        }
    }

    /**
     * check whether DRM file or not, by the path extension and whether the DRM client can handle
     * the file.
     *
     * @param filePath the continous path of the corresponding file
     * @retval DRM file type, -1 : Not DRM file
     */
    public int isDrmFile(String filePath) {
        int drmFileType = VIDEO_NON_DRM;
        // A null path returns before mPath or mDrmType are touched, so the previous file's cached
        // type stays in place.
        if (filePath == null) {
            Log.d(TAG, "isDrmFile. filePath is null");
            return drmFileType;
        }
        initDrmMgrClient();
        // The path is cached before classification, so even a non-DRM path becomes the mPath that
        // isDRM and getPopupString use.
        mPath = filePath;
        // The extension gives the MIME type passed to canHandle. An unknown extension yields null,
        // and the file is reported as non-DRM without querying the framework.
        String drmMimeType = getDrmMimeType(filePath);
        if ((drmMimeType != null) && (filePath != null && mDrmClient != null)) {
            // The extension decides the DRM type only when the framework accepts the file. For
            // example, "movie.avi" maps to video/mux/AVI and, if canHandle returns true, to type 4
            // (VIDEO_DRM_DIVX); if it returns false the file is non-DRM.
            boolean isDrmSupported = mDrmClient.canHandle(filePath, drmMimeType);
            Log.d(TAG, "isDrmFile. isDrmSupported = " + isDrmSupported);
            if (isDrmSupported) {
                drmFileType = getFileType(filePath);
                Log.d(TAG, "isDrmFile. drmFileType = " + drmFileType);
            } else {
                Log.d(TAG, "isDrmFile. canHandle returned false. Not a drm file by extension");
            }
        }

        // Stored on every non-null call, including non-DRM results, so getDrmType and
        // getDetailInfo reflect the last file checked.
        mDrmType = drmFileType;
        Log.d(TAG, "isDrmFile. drmType = " + drmFileType);
        return drmFileType;
    }

    public boolean isDRM() {
        // Re-runs the full classification on the cached path, which also refreshes mDrmType. With
        // no path cached, isDrmFile returns early and the result is false.
        return isDrmFile(mPath) != VIDEO_NON_DRM ? true : false;
    }

    /*
     * get DRM type funtion
     */
    public int getDrmType() {
        // Returns the value cached by the last isDrmFile call, without querying the framework.
        return mDrmType;
    }

    /*
     * get right status of DRM function
     */
    public int getRightStatus() {
        // Returns the value cached by the last checkRightsStatus call with a non-null path.
        return mRightStatus;
    }

    /**
     * check right status of the file.
     *
     * @param filePath the continous path of the corresponding file
     * @retval rightStatus : 0 - RIGHTS_VALID , 1 - RIGHTS_INVALID, 2 - RIGHTS_EXPIRED,
     *         3 - RIGHTS_NOT_ACQUIRED
     */
    public int checkRightsStatus(String filePath) {
        int rightStatus;

        // A null path reports RIGHTS_INVALID without updating mRightStatus.
        if (filePath == null) {
            rightStatus = RIGHTS_INVALID;
            return rightStatus;
        }

        initDrmMgrClient();

        // Queries the framework with its default action; the raw DrmStore.RightsStatus value is
        // translated below.
        int LicenseStatus = mDrmClient.checkRightsStatus(filePath);
        LogS.d(TAG, "checkRightsStatus. LicenseStatus = " + LicenseStatus);
        // Framework statuses are translated case by case. Any status not listed, including the
        // framework's own invalid status, becomes RIGHTS_INVALID.
        switch (LicenseStatus) {
            case DrmStore.RightsStatus.RIGHTS_VALID:
                rightStatus = RIGHTS_VALID;
                break;
            case DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED:
                rightStatus = RIGHTS_NOT_ACQUIRED;
                break;
            case DrmStore.RightsStatus.RIGHTS_EXPIRED:
                rightStatus = RIGHTS_EXPIRED;
                break;
            default:
                rightStatus = RIGHTS_INVALID;
                break;
        }
        // rightStatus is always one of the four local codes 0 to 3 here, so the index into
        // mRightStatusString stays in range.
        LogS.d(TAG, "checkRightsStatus. rightStatus = " + mRightStatusString[rightStatus]);
        // Cached so getRightStatus can answer later without another framework query.
        mRightStatus = rightStatus;
        return rightStatus;
    }

    /**
     * get DRM data type. If SD, FL, CD
     *
     * @param filePath the continous path of the corresponding file
     * @retval no return.
     */
    public void initOMADrmDeliveryType(String filePath) {
        if (filePath == null) {
            Log.e(TAG, "initOMADrmDeliveryType() - file path is null.");
            return;
        }
        initDrmMgrClient();
        // Asks the framework for file information with request type 14 on the OMA content MIME
        // type. Only the "version" and "type" entries of the reply are read.
        DrmInfoRequest drmInfoRequest_drmFileInfo = new DrmInfoRequest(
                14, "application/vnd.oma.drm.content");

        drmInfoRequest_drmFileInfo.put("drm_path", filePath);
        DrmInfo drmInfo = mDrmClient.acquireDrmInfo(drmInfoRequest_drmFileInfo);
        int DrmInfo[];

        Object drmVersion = drmInfo.get("version");
        Object drmType = drmInfo.get("type");
        // Both entries must be present; otherwise the cached delivery type keeps its earlier
        // value. Non-numeric values make Integer.parseInt throw NumberFormatException.
        if ((drmVersion != null) && (drmType != null)) {
            DrmInfo = new int[] {
                    Integer.parseInt(drmInfo.get("version").toString()),
                    Integer.parseInt(drmInfo.get("type").toString())
            };
            LogS.d(TAG, "initOMADrmDeliveryType. version = " + DrmInfo[0] + ", type = " + DrmInfo[1]);
            // The reply's type maps 0 to FL, 1 to CD, 2 to SSD and 3 to SD. Because the local SD
            // constant is 2 and SSD is 3, a reply of 3 is stored as 2. Any other value leaves the
            // cached type unchanged.
            int dataType = DrmInfo[1];
            if (dataType == 1) {
                mOMADrmDeliveryType = VIDEO_DRM_TYPE_CD;
            } else if (dataType == 3) {
                mOMADrmDeliveryType = VIDEO_DRM_TYPE_SD;
            } else if (dataType == 0) {
                mOMADrmDeliveryType = VIDEO_DRM_TYPE_FL;
            } else if (dataType == 2) {
                mOMADrmDeliveryType = VIDEO_DRM_TYPE_SSD;
            }

            LogS.d(TAG, "initOMADrmDeliveryType. mOMADrmDeliveryType = " + mOMADrmDelivery[mOMADrmDeliveryType]);
        }
    }

    /**
     * get constraints of the file. If Individual, Unlimited, etc,
     *
     * @param filePath the continous path of the corresponding file
     * @retval true if the constraint type was read, false otherwise
     */
    public boolean initOMADrmConstraintsInfo(String filePath) {
        boolean bInitialized = false;
        int drmConstraintType = 0;

        if (filePath == null) {
            Log.e(TAG, "initOMADrmConstraintsInfo() - file path is null.");
            return bInitialized;
        }

        initDrmMgrClient();

        ContentValues rightDetails = null;
        // Constraints for the PLAY action. Their "license_category" entry decides the constraint
        // type.
        rightDetails = mDrmClient.getConstraints(filePath, DrmStore.Action.PLAY);
        String licenseCategory = rightDetails.get("license_category").toString();
        if (licenseCategory != null) {
            int i_licenseCategory;
            // The text NOT_FOUND_FOR_ACTION_SPECIFIED is treated as category -1, which falls
            // through to VIDEO_DRM_CONSTRAINTS_NONE. Any other text must be numeric, or parseInt
            // throws NumberFormatException.
            if (licenseCategory.equals("NOT_FOUND_FOR_ACTION_SPECIFIED")) {
                i_licenseCategory = -1;
            } else {
                i_licenseCategory = Integer.parseInt(licenseCategory);
            }
            LogS.d(TAG, "initOMADrmConstraintsInfo. licenseCategory = " + i_licenseCategory);
            // Only the exact values 0, 1, 2, 4, 8, 16 and 32 are recognised. A value such as 3
            // matches none of them and becomes VIDEO_DRM_CONSTRAINTS_NONE.
            if (i_licenseCategory == 0) {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_UNLIMITED;
            } else if (i_licenseCategory == 1) {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_COUNT;
            } else if (i_licenseCategory == 2) {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_DATETIME;
            } else if (i_licenseCategory == 4) {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_INTERVAL;
            } else if (i_licenseCategory == 16) {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_ACCUMULATED;
            } else if (i_licenseCategory == 32) {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_INDIVIDUAL;
            } else if (i_licenseCategory == 8) {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_TIMED_COUNT;
            } else {
                drmConstraintType = VIDEO_DRM_CONSTRAINTS_NONE;
            }
            // Cached for setValidOMADrmMsg, which chooses its popup from this field rather than
            // from the file.
            mOMADrmConstraintType = drmConstraintType;
            LogS.d(TAG, "initOMADrmConstraintsInfo. mOMADrmConstraintType = "
                    + mOMADrmConstraint[drmConstraintType - VIDEO_DRM_CONSTRAINTS_NONE]);
            // true whenever a category string was read, even if it mapped to
            // VIDEO_DRM_CONSTRAINTS_NONE.
            bInitialized = true;
        }
        return bInitialized;
    }

    /**
     * check whether DRM file is Shared, or not. If it can be shared, return true. if it can not be
     * shared, return false.
     *
     * @param filePath the continous path of the corresponding file
     */
    public boolean checkIsShare(String filePath) {
        // Sharing is allowed by default and only the branches below can deny it. Non-DRM files,
        // files the framework declines and type 3 (WMDRM) therefore stay shareable.
        boolean bResult = true;
        int drmFileType = VIDEO_NON_DRM;

        boolean isDrmSupported = false;
        LogS.d(TAG, "checkIsShare()");
        initDrmMgrClient();
        // A null path gives a null MIME type, so classification is skipped and the result is true.
        String drmMimeType = getDrmMimeType(filePath);
        if (drmMimeType != null) {
            isDrmSupported = mDrmClient.canHandle(filePath, drmMimeType);
            if (isDrmSupported) {
                drmFileType = getFileType(filePath);
                LogS.d(TAG, "checkIsShare. drmFileType = " + drmFileType);
            } else {
                LogS.d(TAG, "checkIsShare. canHandle returned false. Not a drm file by extension");
            }
        }

        // Compares the type from getFileType with a delivery constant. Both equal 1, so this
        // branch is taken for ".dcf" files.
        if (drmFileType == VIDEO_DRM_TYPE_CD) {
            // A request of type 16 is made for the file and only its "bSendAs" entry is read.
            // Exactly "1" allows sharing, any other value denies it, and a missing entry keeps the
            // default true.
            DrmInfoRequest drmInfoRequest_drmFileInfo = new DrmInfoRequest(
                    16,
                    "application/vnd.oma.drm.content");

            drmInfoRequest_drmFileInfo.put("drm_path", filePath);
            DrmInfo drmInfo = mDrmClient.acquireDrmInfo(drmInfoRequest_drmFileInfo);
            Object bSendAs_obj = drmInfo.get("bSendAs");

            if (bSendAs_obj != null) {
                String bSendAs = bSendAs_obj.toString();
                if (bSendAs.equals("1")) {
                    bResult = true;
                } else {
                    bResult = false;
                }
                LogS.d(TAG, "checkIsShare. bSendAs = " + bSendAs);
            }
        } else if (drmFileType == VIDEO_DRM_TYPE_SD || drmFileType == VIDEO_DRM_SDRM) {
            // If video is DRM, but not CD, share is not allowed.
            bResult = false;
        } else if (drmFileType == VIDEO_DRM_DIVX) {
            // VIDEO_DRM_TYPE_SD equals 2, the type getFileType gives ".pyv", ".pya" and ".mp4".
            // Those files, together with ".sm4" (5), DivX extensions (4) and ".ismv" (6), are
            // never shareable by this overload.
            bResult = false;
        } else if (drmFileType == VIDEO_DRM_NEXTI_PV_PLAYREADY) {
            bResult = false;
        }
        LogS.d(TAG, "checkIsShare. bResult = " + bResult);
        return bResult;
    }

    /**
     * check whether DRM file is Shared, or not. If it can be shared, return true. if it can not be
     * shared, return false.
     *
     * @param videoUri the uri of the corresponding video
     */
    public boolean checkIsShare(Uri videoUri) {
        boolean bResult = true;
        int drmFileType = VIDEO_NON_DRM;
        boolean isDrmSupported = false;

        // Resolves the URI to a file path through VideoDB. An unresolved URI returns true
        // (shareable) before any DRM query is made.
        String filePath = VideoDB.createInstance(mContext).getFilePath(videoUri);

        LogS.d(TAG, "checkIsShare()");

        if (filePath == null) {
            LogS.d(TAG, "checkIsShare() - file path is null.");
            return bResult;
        }

        initDrmMgrClient();
        String drmMimeType = getDrmMimeType(filePath);
        if (drmMimeType != null) {
            isDrmSupported = mDrmClient.canHandle(filePath, drmMimeType);
            if (isDrmSupported) {
                drmFileType = getFileType(filePath);
                LogS.d(TAG, "checkIsShare. drmFileType = " + drmFileType);
            } else {
                LogS.d(TAG, "checkIsShare. canHandle returned false. Not a drm file by extension");
            }
        }

        if (drmFileType == VIDEO_DRM_TYPE_CD) {
            DrmInfoRequest drmInfoRequest_drmFileInfo = new DrmInfoRequest(
                    16,
                    "application/vnd.oma.drm.content");

            drmInfoRequest_drmFileInfo.put("drm_path", filePath);
            DrmInfo drmInfo = mDrmClient.acquireDrmInfo(drmInfoRequest_drmFileInfo);
            Object bSendAs_obj = drmInfo.get("bSendAs");

            if (bSendAs_obj != null) {
                String bSendAs = bSendAs_obj.toString();
                if (bSendAs.equals("1")) {
                    bResult = true;
                } else {
                    bResult = false;
                }
                LogS.d(TAG, "checkIsShare. bSendAs = " + bSendAs);
            }
        } else if (drmFileType == VIDEO_DRM_TYPE_SD || drmFileType == VIDEO_DRM_SDRM) {
            // If video is DRM, but not CD, share is not allowed.
            bResult = false;
        } else if (drmFileType == VIDEO_DRM_DIVX) {
            // The decision rules match checkIsShare(String), except that no branch handles type 6,
            // so ".ismv" files remain shareable through this overload.
            bResult = false;
        }
        LogS.d(TAG, "checkIsShare. bResult = " + bResult);

        return bResult;
    }

    /**
     * set valid message to show the popup.
     *
     * @param filePath the continous path of the corresponding file
     * @retval licenseStr : VIDEO_DRM_STR_NULL - no message to show. VIDEO_DRM_STR_VALID_COUNT -
     *         count constraint with two or less remaining counts. VIDEO_DRM_STR_FIRST_INTERVAL_RENDER
     *         - first render for interval constraint.
     */
    public int setValidOMADrmMsg(String filePath) {
        // Decides from the cached mOMADrmConstraintType, so initOMADrmConstraintsInfo must have
        // run for the same file. The category read below is only logged.
        int licenseStr = VIDEO_DRM_STR_NULL;
        int remainedCnt = 0;
        String validityOriginalInterval = null;
        String validityRemainingInterval = null;

        initDrmMgrClient();

        ContentValues rightDetails = null;
        rightDetails = mDrmClient.getConstraints(filePath, DrmStore.Action.PLAY);
        // Fetches the constraints again because the counts and intervals are not cached.
        String licenseCategory = rightDetails.get("license_category").toString();
        LogS.d(TAG, "setValidOMADrmMsg. licenseCategory = " + licenseCategory);

        if (mOMADrmConstraintType == VIDEO_DRM_CONSTRAINTS_COUNT) {
            String validityRemainingCount = rightDetails.get("remaining_repeat_count").toString();

            remainedCnt = Integer.parseInt(validityRemainingCount);
            LogS.d(TAG, "setValidOMADrmMsg() - remained count : " + remainedCnt);

            // Two or fewer remaining plays trigger the warning. For example, a remaining count of
            // 2 gives VIDEO_DRM_STR_VALID_COUNT, while 3 leaves VIDEO_DRM_STR_NULL.
            if (remainedCnt <= 2) {
                licenseStr = VIDEO_DRM_STR_VALID_COUNT;
            }
        } else if (mOMADrmConstraintType == VIDEO_DRM_CONSTRAINTS_INTERVAL) {
            validityOriginalInterval = rightDetails.get("license_original_interval").toString();
            validityRemainingInterval = rightDetails.get("license_available_time").toString();

            LogS.d(TAG, "setValidOMADrmMsg() - validityOriginalInterval : " + validityOriginalInterval);
            LogS.d(TAG, "setValidOMADrmMsg() - validityRemainingInterval : "
                    + validityRemainingInterval);

            // Equal original and remaining intervals are read as an interval not yet consumed,
            // that is, the first render. The comparison is textual, so both values must be
            // formatted identically to match.
            if (validityOriginalInterval.equals(validityRemainingInterval)) {

                licenseStr = VIDEO_DRM_STR_FIRST_INTERVAL_RENDER;

            }
        }
        return licenseStr;
    }

    /**
     * set invalid message to show the popup by mOMADrmDeliveryType.
     *
     * @retval licenseStr : VIDEO_DRM_STR_INVALID_CD - mOMADrmDeliveryType is CD(Combined Delivery)
     *         or FL. VIDEO_DRM_STR_INVALID_SD - mOMADrmDeliveryType is SD(Separated Delivery) or
     *         SSD. VIDEO_DRM_STR_NULL - otherwise
     */
    public int setInvalidOMADrmMsg() {
        int licenseStr = VIDEO_DRM_STR_NULL;

        LogS.d(TAG, "setInvalidOMADrmMsg. mOMADrmDeliveryType = " + mOMADrmDeliveryType);

        // Reads the delivery type cached by initOMADrmDeliveryType. After reset it is -1, falls to
        // the default case and returns VIDEO_DRM_STR_NULL. FL is grouped with CD, and SSD with SD.
        switch (mOMADrmDeliveryType) {
            case VIDEO_DRM_TYPE_CD:
            case VIDEO_DRM_TYPE_FL:
                licenseStr = VIDEO_DRM_STR_INVALID_CD;
                break;

            case VIDEO_DRM_TYPE_SD:
            case VIDEO_DRM_TYPE_SSD:
                licenseStr = VIDEO_DRM_STR_INVALID_SD;
                break;

            default:
                break;
        }

        return licenseStr;
    }

    /**
     * get remained count for OMA DRM
     *
     * @retval remained count
     */
    private int getOMARemainedCnt(String path) {
        // Returns 0 unless the PLAY constraint has category 1 (count), in which case
        // remaining_repeat_count is parsed. getPopupString uses this only when the cached type is
        // OMA DRM.
        int remainCnt = 0;
        String validityRemainingCount;

        initDrmMgrClient();

        ContentValues rightDetails = null;
        rightDetails = mDrmClient.getConstraints(path, DrmStore.Action.PLAY);
        String licenseCategory = rightDetails.get("license_category").toString();
        if (licenseCategory != null) {
            int i_licenseCategory = Integer.parseInt(licenseCategory);
            if (i_licenseCategory == 1) {
                validityRemainingCount = rightDetails.get("remaining_repeat_count").toString();
                LogS.d(TAG, "getOMARemainedCnt. validityRemainingCount = " + validityRemainingCount);

                if (validityRemainingCount != null) {
                    remainCnt = Integer.parseInt(validityRemainingCount);
                }
            }
        }

        LogS.d(TAG, "getOMARemainedCnt. remainCnt = " + remainCnt);

        return remainCnt;
    }

    /**
     * check whether the file is a PlayReady, SDRM or Window Media DRM file
     *
     * @param filePath the continous path of the corresponding file
     * @retval true : PlayReady, SDRM or Window Media DRM, false : otherwise
     */
    public boolean checkIsWMDRM(String filePath) {
        int drmFileType;
        boolean bResult = false;
        boolean isDrmSupported = false;
        initDrmMgrClient();
        // Same extension plus canHandle classification as isDrmFile, but nothing is cached and
        // mPath is left alone.
        String drmMimeType = getDrmMimeType(filePath);
        if (drmMimeType != null) {
            isDrmSupported = mDrmClient.canHandle(filePath, drmMimeType);
            if (isDrmSupported) {
                drmFileType = getFileType(filePath);

                // VIDEO_DRM_TYPE_SD has the value 2, the type getFileType gives ".pyv", ".pya" and
                // ".mp4", so those files count here along with ".sm4" (5). WMDRM (3) counts only
                // when Feature.V_WMDRM_NOT_SUPPORT is false.
                if (drmFileType == VIDEO_DRM_TYPE_SD
                        || drmFileType == VIDEO_DRM_SDRM
                        || (!Feature.V_WMDRM_NOT_SUPPORT && drmFileType == VIDEO_DRM_WMDRM)) {
                    bResult = true;
                }
            }
        }

        return bResult;
    }

    /**
     * get popup string
     *
     * @param strType : VIDEO_DRM_STR_INVALID_CD, VIDEO_DRM_STR_INVALID_SD ...
     */
    public String getPopupString(int strType, boolean fromAIA) {
        String str = null;
        String fileName;
        long remainedCnt = 0;

        LogS.d(TAG, "getPopupString - start");

        // extracting the file name from path
        int lastIndex = mPath.lastIndexOf('/');
        // The file name is the text after the last '/'. "/sdcard/a.mp4" gives lastIndex 7 and
        // "a.mp4", and a path without '/' gives -1 and the whole path. A path ending in '/' or an
        // empty path falls back to title_unknown. mPath must be non-null, so isDrmFile must have
        // run with a path.
        if (lastIndex < (mPath.length() - 1)) {
            fileName = mPath.substring(lastIndex + 1);
        } else {
            fileName = mContext.getString(R.string.title_unknown);
        }

        // Codes with no case, such as VIDEO_DRM_STR_NULL, leave str null, and null is returned.
        switch (strType) {
            case VIDEO_DRM_STR_FIRST_INTERVAL_RENDER: {
                str = mContext.getString(R.string.video_drm_first_render);
                str = str.concat(mContext.getString(R.string.dot));
                // When fromAIA is true, the trailing play-now question is left off and only the
                // statement is returned.
                if (!fromAIA) {
                    str = str.concat(mContext.getString(R.string.video_drm_play_now_q));
                }
                break;
            }
            case VIDEO_DRM_STR_VALID_COUNT: {
                // The remaining count is read only for OMA DRM; for other types it stays 0. Only
                // counts of 1 and 2 build text, so any other count returns null.
                if (mDrmType == VIDEO_DRM_OMADRM) {
                    remainedCnt = getOMARemainedCnt(mPath);
                }
                LogS.d(TAG, "getPopupString() - remainedCnt = " + remainedCnt);
                if (remainedCnt == 1) {
                    str = mContext.getString(R.string.video_drm_use_1_time, fileName, remainedCnt);
                    // The dot and a space separate the statement from the optional question that
                    // follows.
                    str = str.concat(mContext.getString(R.string.dot)).concat(" ");
                    if (!fromAIA) {
                        str = str.concat(mContext.getString(R.string.video_drm_play_now_q));
                    }
                } else if (remainedCnt == 2) {
                    str = mContext.getString(R.string.video_drm_use_n_times, fileName, remainedCnt);
                    str = str.concat(mContext.getString(R.string.dot)).concat(" ");
                    if (!fromAIA) {
                        str = str.concat(mContext.getString(R.string.video_drm_play_now_q));
                    }
                }
                break;
            }
            case VIDEO_DRM_STR_INVALID_CD: {
                // Fixed text with no file name, used for CD and FL files whose rights are invalid.
                str = mContext.getString(R.string.video_drm_this_item_no_longer_use);
                break;
            }
            case VIDEO_DRM_STR_INVALID_SD: {
                // Names the file, then appends the unlock question; the fromAIA flag does not
                // shorten this text.
                str = mContext.getString(R.string.video_drm_locked, fileName);
                str = str.concat(mContext.getString(R.string.dot));
                str = str.concat(mContext.getString(R.string.video_drm_unlock_it_q));
                break;
            }
            case VIDEO_DRM_STR_INVALID_WMDRM: {
                str = mContext.getString(R.string.video_drm_item_expired);
                break;
            }
            case VIDEO_DRM_STR_DIVX_NOT_AUTHORIZED:
            case VIDEO_DRM_STR_DIVX_NOT_REGISTERED: {
                str = mContext.getString(R.string.video_drm_divx_not_authorized);
                break;
            }
            case VIDEO_DRM_STR_DIVX_RENTAL_EXPIRED: {
                // Both counts come from fresh getConstraints queries and are -1 when the file has
                // no rental licence. They fill the first expired-rental message.
                long curCnt = getDivxcurCnt(mPath);
                long totalCnt = getDivxtotalCnt(mPath);
                Log.d(TAG, "getPopupString() - totalCnt : " + totalCnt + ", curCnt :" + curCnt);

                // The first argument is the remaining count from getDivxcurCnt and the second is
                // the maximum count from getDivxtotalCnt.
                str = mContext.getString(R.string.video_drm_divx_rental_expired1, curCnt,
                        totalCnt);
                str = str.concat(mContext.getString(R.string.dot));
                str = str.concat(mContext.getString(R.string.video_drm_divx_rental_expired2));
                break;
            }
            case VIDEO_DRM_STR_DIVX_RENTAL_INFO: {
                long curCnt = getDivxcurCnt(mPath);
                long totalCnt = getDivxtotalCnt(mPath);
                Log.d(TAG, "getPopupString() - totalCnt : " + totalCnt + ", curCnt :" + curCnt);

                str = mContext.getString(R.string.video_drm_divx_rental_expired1, curCnt,
                        totalCnt);
                str = str.concat(mContext.getString(R.string.dot));
                if (!fromAIA) {
                    str = str.concat(mContext.getString(R.string.video_drm_divx_continue));
                }
                break;
            }
            case VIDEO_DRM_STR_DIVX_RENTAL_BACK_KEY: {
                long curCnt = getDivxcurCnt(mPath);
                long totalCnt = getDivxtotalCnt(mPath);
                Log.d(TAG, "getPopupString() - totalCnt : " + totalCnt + ", curCnt :" + curCnt);
                // The value shown is total minus remaining plus one. For example, a total of 5 and
                // a current (remaining) count of 3 give 3.
                str = mContext.getString(R.string.video_drm_divx_back_key, totalCnt - curCnt + 1);
                break;
            }
        }
        return str;
    }

    /**
     * set DIVX popup message type
     *
     * @param rightStatus rights status
     * @param filePath the continuous path of the corresponding file
     * @retval popup message
     */
    public int divxPopupType(int rightStatus, String filePath) {
        int returnStr = VIDEO_DRM_STR_NULL;

        LogS.d(TAG, "divxPopupType() rightStatus: " + rightStatus);

        // RIGHTS_NOT_ACQUIRED and any unknown status have no case and give VIDEO_DRM_STR_NULL.
        // RIGHTS_INVALID maps to not-authorized and RIGHTS_EXPIRED to rental-expired.
        switch (rightStatus) {
            case RIGHTS_VALID: {
                initDrmMgrClient();

                ContentValues rightDetails = mDrmClient.getConstraints(filePath, DrmStore.Action.PLAY);
                LogS.d(TAG, "divxPopupType. rightDetails = " + rightDetails);

                // Missing constraints or a missing category leave the result at VIDEO_DRM_STR_NULL
                // before anything is parsed.
                if (rightDetails == null || rightDetails.get("license_category") == null) {
                    LogS.d(TAG, "divxPopupType. null check return");
                    break;
                }

                String licenseCategory = rightDetails.get("license_category").toString();
                LogS.d(TAG, "divxPopupType. licenseCategory = " + licenseCategory);

                if (licenseCategory != null) {
                    int i_licenseCategory = Integer.parseInt(licenseCategory);
                    // A rental licence shows the rental info popup only when its total count is
                    // non-zero; a total of 0 means no popup. getDivxtotalCnt queries the framework
                    // again for the same file.
                    if (i_licenseCategory == DRM_DIVX_MODE_RENTAL
                            || i_licenseCategory == DRM_DIVX_MODE_ACTIVATE_RENTAL) {
                        if (getDivxtotalCnt(filePath) == 0) {
                            LogS.d(TAG, "divxPopupType. licenseCategory VIDEO_DRM_STR_NULL ");
                            returnStr = VIDEO_DRM_STR_NULL;
                        } else {
                            LogS.d(TAG, "divxPopupType. licenseCategory VIDEO_DRM_STR_DIVX_RENTAL_INFO ");
                            returnStr = VIDEO_DRM_STR_DIVX_RENTAL_INFO;
                        }
                    } else {
                        LogS.d(TAG, "divxPopupType. licenseCategory VIDEO_DRM_STR_NULL ");
                        returnStr = VIDEO_DRM_STR_NULL;
                    }
                }
                break;
            }
            case RIGHTS_INVALID:
                returnStr = VIDEO_DRM_STR_DIVX_NOT_AUTHORIZED;
                break;
            case RIGHTS_EXPIRED:
                returnStr = VIDEO_DRM_STR_DIVX_RENTAL_EXPIRED;
                break;
        }
        return returnStr;
    }

    /**
     * get current count information
     *
     * @param filePath the continuous path of the corresponding file
     * @retval current count
     */
    public int getDivxcurCnt(String filePath) {
        // Returns -1 when there are no constraints, no category or a non-rental licence; otherwise
        // it returns the parsed remaining_repeat_count.
        int remainedCnt = -1;

        initDrmMgrClient();

        ContentValues rightDetails = mDrmClient.getConstraints(filePath, DrmStore.Action.PLAY);
        LogS.d(TAG, "getDivxcurCnt. rightDetails = " + rightDetails);

        if (rightDetails == null || rightDetails.get("license_category") == null) {
            LogS.d(TAG, "getDivxcurCnt. return;");
            return remainedCnt;
        }

        String licenseCategory = rightDetails.get("license_category").toString();
        LogS.d(TAG, "getDivxcurCnt. licenseCategory = " + licenseCategory);

        if (licenseCategory != null) {
            int i_licenseCategory = Integer.parseInt(licenseCategory);
            if (i_licenseCategory == DRM_DIVX_MODE_RENTAL
                    || i_licenseCategory == DRM_DIVX_MODE_ACTIVATE_RENTAL) {
                // Non-numeric counts make parseInt throw NumberFormatException rather than return
                // -1.
                String validityRemainingCount = rightDetails.get("remaining_repeat_count").toString();

                remainedCnt = Integer.parseInt(validityRemainingCount);
                LogS.d(TAG, "getDivxcurCnt() - remained count : " + remainedCnt);
            }
        }
        return remainedCnt;
    }

    /**
     * get total count inforamtion
     *
     * @param filePath the continuous path of the corresponding file
     * @retval total count
     */
    public int getDivxtotalCnt(String filePath) {
        // Returns -1 unless the licence is a rental, in which case max_repeat_count is parsed.
        // divxPopupType distinguishes 0 from any other total.
        int orgCount = -1;

        initDrmMgrClient();

        ContentValues rightDetails = mDrmClient.getConstraints(filePath, DrmStore.Action.PLAY);
        LogS.d(TAG, "getDivxtotalCnt. rightDetails: " + rightDetails);

        if (rightDetails == null || rightDetails.get("license_category") == null) {
            LogS.d(TAG, "getDivxtotalCnt. return;");
            return orgCount;
        }

        String licenseCategory = rightDetails.get("license_category").toString();
        LogS.d(TAG, "getDivxtotalCnt. licenseCategory = " + licenseCategory);

        if (licenseCategory != null) {
            Log.d(TAG, "getDivxtotalCnt() licenseCategory is not null");
            int i_licenseCategory = Integer.parseInt(licenseCategory);
            if (i_licenseCategory == DRM_DIVX_MODE_RENTAL
                    || i_licenseCategory == DRM_DIVX_MODE_ACTIVATE_RENTAL) {
                String divxOriginalCount = rightDetails.get("max_repeat_count").toString();

                orgCount = Integer.parseInt(divxOriginalCount);
                LogS.d(TAG, "getDivxtotalCnt() - original count : " + orgCount);
            }
        }
        return orgCount;
    }

    /**
     * get the minetype info
     *
     * @param drmFilename the continuous path of the corresponding file
     * @retval mime type
     */
    public String getDrmMimeType(String drmFilename) {

        // Maps the lowercased extension to the MIME type that canHandle is asked about. The match
        // is case-insensitive, so "CLIP.DCF" matches. A null name or any other extension gives
        // null, which callers treat as non-DRM.
        String drmMimeType = null;

        LogS.d(TAG, "getDrmMimeType : drmFilename => " + drmFilename);
        if (drmFilename != null) {
            if (drmFilename.toLowerCase().endsWith(".dcf")) {
                drmMimeType = "application/vnd.oma.drm.content";
            } else if (drmFilename.toLowerCase().endsWith(".avi")) {
                drmMimeType = "video/mux/AVI";
            } else if (drmFilename.toLowerCase().endsWith(".mkv")) {
                drmMimeType = "video/mux/MKV";
            } else if (drmFilename.toLowerCase().endsWith(".divx")) {
                drmMimeType = "video/mux/DivX";
            } else if (drmFilename.toLowerCase().endsWith(".pyv")) {
                drmMimeType = "video/vnd.ms-playready.media.pyv";
            } else if (drmFilename.toLowerCase().endsWith(".pya")) {
                drmMimeType = "audio/vnd.ms-playready.media.pya";
            } else if (drmFilename.toLowerCase().endsWith(".wmv")) {
                drmMimeType = "video/x-ms-wmv";
            } else if (drmFilename.toLowerCase().endsWith(".wma")) {
                drmMimeType = "audio/x-ms-wma";
            } else if (drmFilename.toLowerCase().endsWith(".mp4")) {
                drmMimeType = "video/mp4";
            } else if (drmFilename.toLowerCase().endsWith(".sm4")) {
                drmMimeType = "video/vnd.sdrm-media.sm4";
            } else if (drmFilename.toLowerCase().endsWith(".ismv")) {
                drmMimeType = "video/ismv";
            }
        }

        return drmMimeType;
    }

    /**
     * get file type
     *
     * @param drmFilename the continuous path of the corresponding file
     * @retval file type
     */
    public int getFileType(String drmFilename) {
        // Starts at 2 so that ".mp4", which sets nothing, keeps the PlayReady value. Any other
        // unmatched name, or a null name, gives -1. The literals mirror the VIDEO_DRM_* type
        // constants, for example ".ismv" gives 6.
        int retValue = 2;

        if (drmFilename != null) {
            if (drmFilename.toLowerCase().endsWith(".dcf")) {
                retValue = 1;
            } else if (drmFilename.toLowerCase().endsWith(".avi")
                    || drmFilename.toLowerCase().endsWith(".mkv")
                    || drmFilename.toLowerCase().endsWith(".divx")) {
                retValue = 4;
            } else if (drmFilename.toLowerCase().endsWith(".pyv")
                    || drmFilename.toLowerCase().endsWith(".pya")) {
                retValue = 2;
            } else if (drmFilename.toLowerCase().endsWith(".wmv")
                    || drmFilename.toLowerCase().endsWith(".wma")) {
                retValue = 3;
            } else if (drmFilename.toLowerCase().endsWith(".mp4")) {
                // keeps the PlayReady type
            } else if (drmFilename.toLowerCase().endsWith(".sm4")) {
                retValue = 5;
            } else if (drmFilename.toLowerCase().endsWith(".ismv")) {
                retValue = 6;
            } else {
                // normal file
                retValue = -1;
            }
        }
        else
            retValue = -1;

        return retValue;
    }

    /**
     * get URL info
     *
     * @param filePath the continuous path of the corresponding file
     * @retval URL
     */
    public String getURLInfo(String filePath) {
        initDrmMgrClient();
        String mimeType = getDrmMimeType(filePath);
        // Requests rights-acquisition information for the file's MIME type and returns its "URL"
        // entry, or null when the entry is absent.
        DrmInfoRequest mDrmInfoRequest_ILA = new DrmInfoRequest(
                DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, mimeType);
        mDrmInfoRequest_ILA.put("drm_path", filePath);
        String mLicense_url = (String) mDrmClient.acquireDrmInfo(mDrmInfoRequest_ILA).get("URL");
        LogS.d(TAG, "getURLInfo. mLicense_url : " + mLicense_url);
        return mLicense_url;
    }

    /**
     * launch browser
     *
     * @param mURL URL of browser
     * @retval false if the url is null or no activity could be started, true otherwise
     */
    public boolean launchBrowser(String mURL) {
        Intent browserIntent;
        Uri mUri;
        boolean bResult = false;

        LogS.d(TAG, "launchBrowser() start ");
        // A null URL returns false before any intent is built.
        if (mURL == null) {
            LogS.d(TAG, "launchBrowser. url is null");
            return bResult;
        }
        initDrmMgrClient();

        browserIntent = new Intent("android.intent.action.VIEW");

        // NEW_TASK is needed because mContext may be an application context, and starting an
        // activity from outside an Activity requires this flag.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mUri = Uri.parse(mURL);

        browserIntent.setData(mUri);
        // The intent is started only when some activity resolves it for the default category. An
        // ActivityNotFoundException during the start returns false.
        if (mContext.getPackageManager().resolveActivity(browserIntent,
                PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                mContext.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "could not find a suitable activity for launching license url");
                return bResult;
            }
        }
        bResult = true;
        return bResult;
    }

    /*
     * DRM license detail of a file: permission, constraint types and validity text
     */
    public static class VideoDrmDetailInfo {
        /**
         * permissionStr and typeStr hold string resource IDs, with -1 meaning unset. typeStr has
         * two slots so that a combined constraint can name both parts, as OMA category 8 does.
         */
        public int permissionStr;
        public int permissionType;
        public int[] typeStr;
        public int constraintType;
        /**
         * Preformatted validity text, or null when the constraint has nothing to show.
         */
        public String validityStr;

        public VideoDrmDetailInfo() {
            permissionStr = -1;
            permissionType = -1;
            typeStr = new int[] { -1, -1 };
            constraintType = -1;
            validityStr = null;
        }
    }

    /**
     * get DRM detail info
     *
     * @param path the continuous path of the corresponding file
     * @retval DRM detail info
     */
    public ArrayList<VideoDrmDetailInfo> getDetailInfo(String path) {
        VideoDrmDetailInfo info;
        String licenseCategory;

        // Returns null for a null path, missing constraints, a missing category or
        // NOT_FOUND_FOR_ACTION_SPECIFIED. It returns an empty list when the cached mDrmType
        // matches neither branch below.
        if (path == null) {
            return null;
        }

        initDrmMgrClient();

        ArrayList<VideoDrmDetailInfo> infoList = new ArrayList<VideoDrmDetailInfo>();

        ContentValues rightDetails = mDrmClient.getConstraints(path, DrmStore.Action.PLAY);
        if (rightDetails == null) {
            Log.e(TAG, "getDetailInfo. rightDetails is null");
            return null;
        }

        Object object = rightDetails.get("license_category");

        if (object == null) {
            Log.e(TAG, "getDetailInfo() rightDetails is null");
            return null;
        }

        licenseCategory = object.toString();
        LogS.d(TAG, "getDetailInfo. licenseCategory = " + licenseCategory);

        if (licenseCategory == null || licenseCategory.equals("NOT_FOUND_FOR_ACTION_SPECIFIED")) {
            Log.e(TAG, "getDetailInfo. licenseCategory is null");
            return null;
        }

        // mDrmType from isDrmFile is compared with delivery constants. The value 1
        // (VIDEO_DRM_TYPE_CD) matches ".dcf" files, and 2 (VIDEO_DRM_TYPE_SD) or 5 matches the
        // PlayReady extensions and ".sm4". The two branches number their categories differently.
        if (mDrmType == VIDEO_DRM_TYPE_CD) {
            int categoryType = Integer.parseInt(licenseCategory);
            LogS.d(TAG, "getDetailInfo. categoryType : " + categoryType);
            info = new VideoDrmDetailInfo();
            // Permission is fixed to 1, which is DrmStore.Action.PLAY, so the switch below picks
            // the play string.
            info.permissionType = 1;
            info.constraintType = categoryType;

            switch (info.permissionType) {
                case DrmStore.Action.PLAY: {
                    info.permissionStr = R.string.video_detail_drm_permission_type_play;
                    break;
                }
                case DrmStore.Action.EXECUTE: {
                    info.permissionStr = R.string.video_detail_drm_permission_type_excute;
                    break;
                }
                case DrmStore.Action.DISPLAY: {
                    info.permissionStr = R.string.video_detail_drm_permission_type_display;
                    break;
                }
                default: {
                    info.permissionStr = R.string.title_unknown;
                }
            }

            // Categories use the same values as initOMADrmConstraintsInfo: 0 unlimited, 1 count, 2
            // date range, 4 interval and 8 time plus count. Other values, such as 16 or 32, leave
            // typeStr and validityStr unset.
            switch (categoryType) {
                case 0: {
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_unlimited;
                    break;
                }
                case 1: {
                    String curCount = rightDetails.get("remaining_repeat_count").toString();
                    String orgCount = rightDetails.get("max_repeat_count").toString();
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_count;
                    // Shows the remaining count over the maximum count; for example, 3 remaining
                    // of 5 gives "3/5". Non-numeric counts make parseInt throw.
                    info.validityStr = String.format("%d/%d", Integer.parseInt(curCount),
                            Integer.parseInt(orgCount));
                    break;
                }
                case 2: {
                    String startTime = rightDetails.get("license_start_time").toString();
                    String endTime = rightDetails.get("license_expiry_time").toString();
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_time;
                    info.validityStr = String.format("%s - %s", startTime, endTime);
                    break;
                }
                case 4: {
                    String remainInterval = rightDetails.get("license_available_time").toString();
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_interval;
                    info.validityStr = String.format("%s", remainInterval);
                    break;
                }
                case 8: {
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_time;
                    info.typeStr[1] = R.string.video_detail_drm_constraint_type_count;
                    break;
                }
            }

            LogS.d(TAG, "getDetailInfo. info.typeStr[0] = " + info.typeStr[0]);
            LogS.d(TAG, "getDetailInfo. info.validityStr = " + info.validityStr);

            infoList.add(info);
        } else if (mDrmType == VIDEO_DRM_TYPE_SD || mDrmType == VIDEO_DRM_SDRM) {
            int categoryType = Integer.parseInt(licenseCategory);
            LogS.d(TAG, "getDetailInfo. categoryType : " + categoryType);
            info = new VideoDrmDetailInfo();
            info.permissionType = 1;
            info.constraintType = categoryType;
            switch (info.permissionType) {
                case DrmStore.Action.PLAY: {
                    info.permissionStr = R.string.video_detail_drm_permission_type_play;
                    break;
                }
                case DrmStore.Action.EXECUTE: {
                    info.permissionStr = R.string.video_detail_drm_permission_type_excute;
                    break;
                }
                case DrmStore.Action.DISPLAY: {
                    info.permissionStr = R.string.video_detail_drm_permission_type_display;
                    break;
                }
                default: {
                    info.permissionStr = R.string.title_unknown;
                }
            }

            // This branch numbers categories 1 to 9. 1 is unlimited, 2 is a count, 3 runs from a
            // start date, 4 runs until an end date and 5 is a date range. 6 to 8 combine dates
            // with a count, and 9 expires after first use. Other values leave the strings unset.
            switch (categoryType) {
                case 1: {
                    info.validityStr = mContext.getString(R.string.video_detail_drm_constraint_type_unlimited);
                    break;
                }
                case 2: {
                    String validityRemainingCount = rightDetails.get(
                            "remaining_repeat_count").toString();
                    // With a remaining count of 3, for example, the text is the playback string,
                    // "3" and the times string, separated by spaces.
                    info.validityStr = String.format("%s %d %s",
                            mContext.getString(R.string.playback),
                            Integer.parseInt(validityRemainingCount),
                            mContext.getString(R.string.times));
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_count;
                    break;
                }
                case 3: {
                    String validityStartTime = rightDetails.get("license_start_time").toString();
                    info.validityStr = String.format("%s %s",
                            mContext.getString(R.string.playback_from), validityStartTime);
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_date;
                    break;
                }
                case 4: {
                    String validityEndTime = rightDetails.get("license_expiry_time").toString();
                    info.validityStr = String.format("%s %s",
                            mContext.getString(R.string.playback_until), validityEndTime);
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_date;
                    break;
                }
                case 5: {
                    String validityStartTime = rightDetails.get("license_start_time").toString();
                    String validityEndTime = rightDetails.get("license_expiry_time").toString();
                    // The format ends with a space after the end time.
                    info.validityStr = String.format("%s %s-%s ",
                            mContext.getString(R.string.playback_from),
                            validityStartTime, validityEndTime);
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_date;
                    break;
                }
                case 6: {
                    String validityStartTime = rightDetails.get("license_start_time").toString();
                    String validityRemainingCount = rightDetails.get(
                            "remaining_repeat_count").toString();
                    info.validityStr = String.format("%s %s %d %s",
                            mContext.getString(R.string.playback_from),
                            validityStartTime,
                            Integer.parseInt(validityRemainingCount),
                            mContext.getString(R.string.times));
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_count;
                    break;
                }
                case 7: {
                    String validityEndTime = rightDetails.get("license_expiry_time").toString();
                    String validityRemainingCount = rightDetails.get(
                            "remaining_repeat_count").toString();

                    info.validityStr = String.format("%s %s %d %s",
                            mContext.getString(R.string.playback_until),
                            validityEndTime,
                            Integer.parseInt(validityRemainingCount),
                            mContext.getString(R.string.times));
                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_count;
                    break;
                }
                case 8: {
                    String validityStartTime = rightDetails.get("license_start_time").toString();
                    String validityEndTime = rightDetails.get("license_expiry_time").toString();
                    String validityRemainingCount = rightDetails.get(
                            "remaining_repeat_count").toString();

                    info.validityStr = String.format("%s %s-%s %d %s",
                            mContext.getString(R.string.playback_from),
                            validityStartTime,
                            validityEndTime,
                            Integer.parseInt(validityRemainingCount),
                            mContext.getString(R.string.times));

                    info.typeStr[0] = R.string.video_detail_drm_constraint_type_count;
                    break;
                }
                case 9: {
                    // This category sets only the type string; validityStr stays null, so no
                    // validity text is shown.
                    info.typeStr[0] = R.string.IDS_COM_POP_EXPIREAFTERFIRSTUSE;
                    info.validityStr = null;
                    break;
                }
            }

            infoList.add(info);
        }

        return infoList;
    }

    /**
     * check network status
     *
     * @retval true : network conntected, false : network disconnected
     */
    public boolean checkIsNetworkConnected() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Connected mobile data, or no TelephonyManager at all, counts as connected without
        // checking Wi-Fi. Otherwise the result is decided by checkIsWifiEnabled.
        if (telephonyManager != null && telephonyManager.getDataState() != TelephonyManager.DATA_CONNECTED) {
            if (checkIsWifiEnabled() == false) {
                Log.d(TAG, "checkIsNetworkConnected() NO Connected");
                return false;
            }
        }
        return true;
    }

    /**
     * check Wifi status
     *
     * @retval true : wifi connected , false : wifi disabled or not connected
     */
    public boolean checkIsWifiEnabled() {
        boolean bResult = false;
        WifiManager mWifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);

        // Wi-Fi switched off returns false without reading the connection info.
        if (!mWifiManager.isWifiEnabled()) {
            Log.e(TAG, "checkIsWifiEnabled, Wifi is Not Enabled");
        } else {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            // A Wi-Fi link counts as connected only once it has a non-zero IPv4 address, so Wi-Fi
            // that is enabled but has no address returns false.
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                Log.e(TAG, "checkIsWifiEnabled Wifi is Connected");
                bResult = true;
            } else {
                Log.e(TAG, "checkIsWifiEnabled Wifi is Enabled, but not connected");
            }
            return bResult;
        }
        return bResult;
    }

    /**
     * Returns true when the framework gives any constraints object for PLAY, whatever it contains;
     * the contents are not inspected.
     */
    public boolean hasDrmConstrains(String filePath) {
        initDrmMgrClient();
        ContentValues rightDetails = mDrmClient
                .getConstraints(filePath, DrmStore.Action.PLAY);

        return (rightDetails != null) ? true : false;
    }

}
