/*
 * Turns device, region, carrier and platform checks into public static boolean flags that the rest
 * of the player reads instead of querying the system itself. Each flag is computed once, when the
 * class is first initialized, from one of several sources: system properties, the floating-feature
 * store held in mSFloatingFeature, a CSC string, package-manager system features or the MMFW
 * configuration. A few flags are fixed constants. Static fields initialize in textual order, so a
 * flag built from others, such as MODEL_UPGRADE, X_SLOW_CPU or V_ROTATE_SECOND_SCREEN, must stay
 * below its inputs or it would read their default false. The package-manager helpers call
 * ShareVideoApplication.getAppContext() during that initialization, so the first access to Feature
 * needs a non-null application context.
 */
package com.sec.android.app.mv.player.common.feature;

import android.content.pm.PackageManager;
import android.media.SecMMFWConfiguration;
import android.os.Build;
import android.os.SystemProperties;
import android.util.GateConfig;
import android.util.GeneralUtil;

import com.samsung.android.feature.FloatingFeature;
import com.sec.android.app.CscFeature;
import com.sec.android.app.mv.player.common.ShareVideoApplication;

public class Feature {
    /**
     * Shared by the floating-feature flags and by isSupportAutoBrightnessDetail, which all run
     * during the same static initialization. It must stay declared above them, since an earlier
     * read would see null and throw.
     */
    public static FloatingFeature mSFloatingFeature = FloatingFeature.getInstance();

    public static final boolean GATE_MESSAGE = GateConfig.isGateEnabled() || GateConfig.isGateLcdtextEnabled();


    // Country code
    public static final boolean C_USA        = "USA".equals(SystemProperties.get("ro.csc.country_code"));
    /**
     * Matches only the three listed spellings exactly, so a value such as "cHINA" leaves this
     * false. The property is read once per comparison, up to three times.
     */
    public static final boolean C_CHINA      = SystemProperties.get("ro.csc.country_code").equals("China") || SystemProperties.get("ro.csc.country_code").equals("china")
                                               || SystemProperties.get("ro.csc.country_code").equals("CHINA");
    public static final boolean C_KOREA      = "KOREA".equals(SystemProperties.get("ro.csc.country_code"));
    public static final boolean C_CANADA     = "CANADA".equals(SystemProperties.get("ro.csc.country_code"));


    /**
     * Both hovering flags call the same helper, so they always hold the same value.
     */
    public static final boolean F_HOVERING                 = hasHoveringFeature();
    public static final boolean F_TOOLTIP_HOVERING         = hasHoveringFeature();
    public static final boolean F_MULTIWINDOW_TRAY         = hasMultiWindowFeature();
    public static final boolean F_IS_FOLDER_TYPE           = isFolderType();
    public static final boolean F_IS_DUAL_LCD              = isDualLCD();

    public static final boolean G_PLAYING_VZW               = "VZW".equals(SystemProperties.get("ro.csc.sales_code"));
    /**
     * Calls into mSFloatingFeature, which is already set because its declaration sits above this
     * one.
     */
    public static final boolean G_SUPPORT_AUTO_BRIGHTNESS_DETAIL = isSupportAutoBrightnessDetail();

    public static final boolean I_MIRROR_CALL              = mSFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_COMMON_SUPPORT_UWA", false);
    /**
     * Falls back to false when SecMMFWConfiguration cannot be loaded at run time; see
     * isMMFWFeatureEnabled.
     */
    public static final boolean M_SUPPORT_AIR_DUAL_VIEW    = isMMFWFeatureEnabled(2, false);

    /**
     * Each test is a prefix match on the device property, so any device name that begins with one
     * of these strings counts. For example, "trlte" followed by any suffix sets the flag.
     */
    public static final boolean MODEL_T          = SystemProperties.get("ro.product.device").startsWith("trhlte") || SystemProperties.get("ro.product.device").startsWith("trlte")
                                                   || SystemProperties.get("ro.product.device").startsWith("trelte") || SystemProperties.get("ro.product.device").startsWith("tre3g")
                                                   || SystemProperties.get("ro.product.device").startsWith("tblte") || SystemProperties.get("ro.product.device").startsWith("SC-01G")
                                                   || SystemProperties.get("ro.product.device").startsWith("SCL24") || SystemProperties.get("ro.product.device").startsWith("tbelte")
                                                   || SystemProperties.get("ro.product.device").startsWith("trhplte") || SystemProperties.get("ro.product.device").startsWith("tbhplte");

    public static final boolean MODEL_K          = SystemProperties.get("ro.product.device").startsWith("klte") || SystemProperties.get("ro.product.device").startsWith("kqlte")
                                                   || SystemProperties.get("ro.product.device").startsWith("k3g") || SystemProperties.get("ro.product.device").startsWith("kmini")
                                                   || SystemProperties.get("ro.product.device").startsWith("m2lte") || SystemProperties.get("ro.product.device").startsWith("m2alte")
                                                   || SystemProperties.get("ro.product.device").startsWith("m2a3g") || SystemProperties.get("ro.product.device").startsWith("SC-04F")
                                                   || SystemProperties.get("ro.product.device").startsWith("SCL23") || SystemProperties.get("ro.product.device").startsWith("lentis")
                                                   || SystemProperties.get("ro.product.device").startsWith("slte") || SystemProperties.get("ro.product.device").startsWith("mega2lte");

    public static final boolean MODEL_KS01       = SystemProperties.get("ro.product.device").startsWith("ks01");

    /**
     * Unlike the prefix test on "jflte", the second test uses equals, so only the exact name
     * "SC-04E" qualifies.
     */
    public static final boolean MODEL_JFLTE      = SystemProperties.get("ro.product.device").startsWith("jflte") || SystemProperties.get("ro.product.device").equals("SC-04E");
    public static final boolean MODEL_JFVELTE    = SystemProperties.get("ro.product.device").startsWith("jfvelte");
    public static final boolean MODEL_JFVE3G     = SystemProperties.get("ro.product.device").startsWith("jfve3g");
    public static final boolean MODEL_JFTDD      = SystemProperties.get("ro.product.device").startsWith("jftdd");
    public static final boolean MODEL_JACTIVELTEATT  = SystemProperties.get("ro.product.device").startsWith("jactivelteatt");
    /**
     * Because "jactivelteatt" starts with "jactivelte", a device that sets MODEL_JACTIVELTEATT
     * also sets this flag.
     */
    public static final boolean MODEL_JACTIVELTE     = SystemProperties.get("ro.product.device").startsWith("jactivelte");
    public static final boolean MODEL_JALTE      = SystemProperties.get("ro.product.device").startsWith("jalte");
    public static final boolean MODEL_JA3G       = SystemProperties.get("ro.product.device").startsWith("ja3g");
    public static final boolean MODEL_JSGLTE     = SystemProperties.get("ro.product.device").startsWith("jsglte");

    /**
     * Only "hlte" is a prefix test; the other four names must match the device property exactly.
     */
    public static final boolean MODEL_HLTE       = SystemProperties.get("ro.product.device").startsWith("hlte") || SystemProperties.get("ro.product.device").equals("htdlte")
                                                   || SystemProperties.get("ro.product.device").equals("SC-01F") || SystemProperties.get("ro.product.device").equals("SCL22")
                                                   || SystemProperties.get("ro.product.device").equals("SC-02F");

    public static final boolean MODEL_HA3G       = SystemProperties.get("ro.product.device").startsWith("ha3g");
    public static final boolean MODEL_FLTE       = SystemProperties.get("ro.product.device").startsWith("flte");
    public static final boolean MODEL_FRESCO     = SystemProperties.get("ro.product.device").startsWith("fresco") || SystemProperties.get("ro.product.device").startsWith("hl3g") ||
                                                   SystemProperties.get("ro.product.device").startsWith("hllte");
    public static final boolean MODEL_MONDRIAN   = SystemProperties.get("ro.product.device").startsWith("mondrian");
    /**
     * The last two tests read ro.product.name rather than ro.product.device, so either property
     * can set the flag.
     */
    public static final boolean MODEL_CHAGALL    = SystemProperties.get("ro.product.device").startsWith("chagall") || SystemProperties.get("ro.product.name").startsWith("KEW_jp_kdi") ||
                                                   SystemProperties.get("ro.product.name").startsWith("SCT21");

    public static final boolean MODEL_KLIMT   = SystemProperties.get("ro.product.device").startsWith("klimt") || SystemProperties.get("ro.product.name").startsWith("SC-03G");


    /**
     * OR of the model flags above, so it must stay below all of them. MODEL_T, MODEL_K,
     * MODEL_MONDRIAN, MODEL_CHAGALL and MODEL_KLIMT are not part of it.
     */
    public static final boolean MODEL_UPGRADE    = MODEL_JSGLTE || MODEL_JFLTE || MODEL_JFTDD || MODEL_JALTE || MODEL_JACTIVELTE || MODEL_JACTIVELTEATT
                                                   || MODEL_JFVELTE || MODEL_JFVE3G || MODEL_JA3G ||  MODEL_HLTE || MODEL_HA3G || MODEL_KS01 || MODEL_FLTE || MODEL_FRESCO;

    public static final boolean MODEL_TABLET     = GeneralUtil.isTablet();

    public static final boolean R_DUOS_CDMAGSM    = mSFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_RIL_SIM_DUOS_CDMAGSM", false);

    /**
     * Tied directly to the USA country code, with no property of its own.
     */
    public static final boolean V_WMDRM_NOT_SUPPORT      = C_USA;
    /**
     * Defaults to true when the floating-feature key is absent, unlike the other direct
     * getEnableStatus flags here, which default to false.
     */
    public static final boolean V_VIDEO_SUBTITLE         = mSFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_VIDEOPLAYER_SUPPORT_SUBTITLE", true);
    public static final boolean V_HIGH_SPEED_PLAY        = mSFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_VIDEOPLAYER_HIGH_SPEED_PLAY", false);
    public static final boolean V_LAST_PLAY_ICON_NOT_SUPPORT = "ATT".equals(SystemProperties.get("ro.csc.sales_code"));

    public static final boolean A_MID_VOLUME_CONTROL      = false;
    public static final boolean A_SOUNDALIVE_FX_SEC       = true;

    /**
     * True only when the country is China and the package manager reports both the folder-type and
     * the dual-LCD feature.
     */
    public static final boolean V_ROTATE_SECOND_SCREEN    = C_CHINA && F_IS_FOLDER_TYPE && F_IS_DUAL_LCD;

    public static final boolean G_MDNIE                   = false;
    public static final boolean V_BRIGHTNESS_N_VOLUME_CONTROL = true;
    public static final boolean V_ANIMATED_BRIGHTNESS_ICON    = false;

    // Model specific feature
    public static final boolean X_NULL_BACKGROUND_COLOR = true;
    public static final boolean X_SUBTITLE_RESIZE_MODEL   = SystemProperties.get("ro.product.device").startsWith("melius") || SystemProperties.get("ro.product.device").startsWith("ks02");
    public static final boolean X_SLSI_Q1_U1_CHIP      = "smdk4210".equals(SystemProperties.get("ro.product.board"));
    /**
     * Accepts both lower- and upper-case prefixes. A board of "smdk4210" therefore sets this flag,
     * X_SLSI_CHIP and X_SLSI_Q1_U1_CHIP together.
     */
    public static final boolean X_SLSI_SMDK_CHIP       = SystemProperties.get("ro.product.board").startsWith("smdk") || SystemProperties.get("ro.product.board").startsWith("SMDK");
    public static final boolean X_SLSI_CHIP            = X_SLSI_SMDK_CHIP;
    public static final boolean X_SLSI_JA_CHIP         = "universal5410".equals(SystemProperties.get("ro.product.board"));
    public static final boolean X_STE_GOLDEN_CHIP      = "DB8520H".equals(SystemProperties.get("ro.product.board"));
    public static final boolean X_STE_JANICE_CHIP      = "montblanc".equals(SystemProperties.get("ro.product.board"));
    public static final boolean X_STE_CHIP             = X_STE_GOLDEN_CHIP || X_STE_JANICE_CHIP;
    public static final boolean X_QUALCOMM_JF_CHIP     = false;
    public static final boolean X_QUALCOMM_CELOX_BASE_CHIP     = "MSM8660_SURF".equals(SystemProperties.get("ro.product.board"));

    public static final boolean X_VERY_SLOW_CPU = X_STE_JANICE_CHIP;
    /**
     * A board of "montblanc" sets X_STE_JANICE_CHIP, and through it X_VERY_SLOW_CPU, X_STE_CHIP
     * and this flag.
     */
    public static final boolean X_SLOW_CPU      = X_VERY_SLOW_CPU || X_SLSI_Q1_U1_CHIP || X_STE_GOLDEN_CHIP || X_QUALCOMM_CELOX_BASE_CHIP;
    public static final boolean V_BLOCK_AIA_TVOUT = true;

    public static final boolean V_SUBTITLE_FONT = true;

    public static final boolean M_SUPPORT_REALMEDIA = false;

    /**
     * Set when the size property is either "grande" or "tall"; any other value leaves it false.
     */
    public static final boolean F_SUPPORT_L_SCREEN_CONCEPT
            = "grande".equals(SystemProperties.get("ro.build.scafe.size"))
            || "tall".equals(SystemProperties.get("ro.build.scafe.size"));

    public static final boolean F_OVERLAY_NOTIFICATION_BAR = "latte".equals(SystemProperties.get("ro.build.scafe"));

    public static final boolean AUDIO_SHOCK_DISPLAY = true;

    public static final boolean C_KDRM_FEATURE = false;

    /**
     * Greater than 22 means API level 23 and above.
     */
    public static final boolean SUPPORT_RUNTIME_PERMISSIONS = Build.VERSION.SDK_INT > 22;

    /**
     * Holds only at exactly API level 23. On 24 and later, SUPPORT_RUNTIME_PERMISSIONS is true
     * while this is false.
     */
    public static final boolean CHECK_FIRST_TIME_PERMISSION = Build.VERSION.SDK_INT == Build.VERSION_CODES.M;

    /**
     * Reports whether the package manager lists the folder-type system feature, returning false
     * when no package manager is available. It and the next three helpers follow the same pattern
     * and run once, during static initialization.
     */
    private static boolean isFolderType() {
        PackageManager pm = ShareVideoApplication.getAppContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        return pm.hasSystemFeature("com.sec.feature.folder_type");
    }

    private static boolean isDualLCD() {
        PackageManager pm = ShareVideoApplication.getAppContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        return pm.hasSystemFeature("com.sec.feature.dual_lcd");
    }

    private static boolean hasHoveringFeature() {
        PackageManager pm = ShareVideoApplication.getAppContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        String HOVERING_FEATURE = "com.sec.feature.hovering_ui";
        return pm.hasSystemFeature(HOVERING_FEATURE);
    }

    private static boolean hasMultiWindowFeature() {
        PackageManager pm = ShareVideoApplication.getAppContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        String MULTIWINDOW_FEATURE = "com.sec.feature.multiwindow";
        return pm.hasSystemFeature(MULTIWINDOW_FEATURE);
    }

    /**
     * Requires both the floating feature, which counts as on when its key is absent, and a CSC
     * value other than "off". Because the comparison is "off".equals(...), a null or any other
     * string leaves the detail setting enabled.
     */
    private static boolean isSupportAutoBrightnessDetail() {
        if (mSFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_AUTOMATIC_BRIGHTNESS_DETAIL", true) &&
            !("off".equals(CscFeature.getInstance().getString("CscFeature_Setting_ConfigAutomaticBrightnessDetail")))) {
            return true;
        }
        return false;
    }

    /**
     * Asks SecMMFWConfiguration whether feature n is enabled and returns its answer. The bEnable
     * argument serves only as the fallback returned when that class cannot be loaded.
     */
    private static boolean isMMFWFeatureEnabled(int n, boolean bEnable) {
        try {
            bEnable = SecMMFWConfiguration.isEnabledFeature(n);
        } catch (NoClassDefFoundError e){
        }
        // Still holds the caller's fallback when NoClassDefFoundError was caught. Other errors
        // propagate out of static initialization.
        return bEnable;
    }
}
