/*
 * Turns a zero-based brightness level into platform brightness settings and a per-window
 * brightness override, and turns the settings back into a level. Two scales are used. In manual
 * mode the level is SCREEN_BRIGHTNESS minus the device minimum, so it runs from 0 to max minus
 * min. When Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL is on and the system is in automatic mode,
 * the level is the "auto_brightness_detail" setting, from 0 to 200. The constructor reads the
 * device limits and then the current settings. setBrightness clamps a level, applies it to the
 * window and then writes it to the system. savePrevSystemBrightnessValuesInLocal and
 * revertBrightness take a snapshot and later restore it.
 */
package com.sec.android.app.mv.player.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.sec.android.app.mv.player.common.feature.Feature;
import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.lang.reflect.Method;
import java.util.List;

public class VideoBrightnessUtil {

    private static final String TAG = "VideoBrightnessUtil";

    private int mSystemBrightnessLevel = -1;    
    /**
     * Cached light-sensor probe result: -1 not yet probed, 1 present, 0 absent. It is static but
     * reset by each constructor, so each new instance probes again.
     */
    private static int mAutoBrightSupported = -1;
    private boolean mSystemAutoBrightness = false;
    private Window mWindow = null;
    private Context mContext = null;

    private int mMaxBrightness = 255;
    private int mMinBrightness = 20;
    /**
     * Width of the manual scale. It is recomputed in the constructor once the real limits are
     * known.
     */
    private int mBrightnessRange = mMaxBrightness - mMinBrightness;
    
    private int mMaxAutoBrightness = 200;	// 0~200 in auto mode
    /* saved brightness settings: auto flag, auto detail level, manual level */
    private int[] mPrevBrightnessVal = {0, 0, 0};
    private static final int AUTO_BRIGHTNESS_FLAG = 0;
    private static final int AUTO_BRIGHTNESS_LEVEL = 1;
    private static final int MANUAL_BRIGHTNESS_LEVEL = 2;

	private static final int AUTO_BRIGHT_DETAIL_LEVEL_STEP_VAL = 20;
    private int mAutoBrightDetailLevel = 0;
    /**
     * Set by getAutoBrightDetailTextString and read by getAutoBrightDetailLevelInSystemValue. Both
     * stay 0 until the first of these has run.
     */
    private int mHalfLevel = 0;


    public VideoBrightnessUtil(Window window, Context context) {

        mWindow = window;
        mContext = context;
        mSystemBrightnessLevel = 0;
        // mContext must already be set here, because both limit getters return their fallbacks
        // (255 and 40) when the context is null.
        mMaxBrightness = this.getMaximumScreenBrightnessSetting();
        mMinBrightness = this.getMinimumScreenBrightnessSetting();
        mBrightnessRange = mMaxBrightness - mMinBrightness;
        mAutoBrightSupported = -1;

        // Fills mSystemAutoBrightness and mSystemBrightnessLevel from the current settings, so
        // getMaxBrightness picks the right scale from the start.
        getSystemBrightnessLevelandSaveinLocal(context);
    }

    /**
     * Scans every sensor the device reports and returns true if any of them has TYPE_LIGHT.
     */
    public boolean isLightSensorAvailable(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        boolean lightsensor = false;

        List < Sensor > sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        int count = sensors.size();
        for (int i = 0; i < count; i++) {
            Sensor sensor = sensors.get(i);
            switch (sensor.getType()) {
                case Sensor.TYPE_LIGHT:
                    lightsensor = true;
                    break;
            }
        }

        return lightsensor;
    }

    public boolean isAutoBrightnessSupported() {

        if (mAutoBrightSupported == -1) {
            mAutoBrightSupported = isLightSensorAvailable(mContext) ? 1 : 0;
        }

        return (mAutoBrightSupported == 1);
    }


    public void resetWindowBrightness() {
        if (mWindow != null) {
            resetWindowBrightness(mWindow);
        }
    }

    public static void resetWindowBrightness(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = -1;
        window.setAttributes(lp);
    }

    public int getMaxBrightness() {
        // Returns the upper bound of whichever scale is active: 200 in auto detail mode, otherwise
        // max minus min (for example 255 − 20 = 235).
        return ((Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) && mSystemAutoBrightness) ? mMaxAutoBrightness : mBrightnessRange;
    }    

    /**
     * Clamps the level to 0 to getMaxBrightness, applies it to the window and then persists it to
     * the system settings. Returns the clamped level, so callers can sync their UI when the input
     * was out of range.
     */
    public int setBrightness(int level) {
        mSystemBrightnessLevel = level;
        if (mSystemBrightnessLevel < 0)
            mSystemBrightnessLevel = 0;

		if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL && mSystemAutoBrightness){
			if (mSystemBrightnessLevel > mMaxAutoBrightness)
    	        mSystemBrightnessLevel = mMaxAutoBrightness;
		}else{
	        if (mSystemBrightnessLevel > mBrightnessRange)
	            mSystemBrightnessLevel = mBrightnessRange;
		}
	    setWindowBrightness();
        // The window step runs first, so the screen changes even if writing the settings throws
        // SecurityException and is only logged.
        setSystemBrightnessLevel();

        return mSystemBrightnessLevel;
    }

    /**
     * Applies mSystemBrightnessLevel in one of three ways. If the device is a folder type whose
     * hard keyboard is reported hidden and the mode is automatic, it sets a window override and
     * writes manual mode to the system; mSystemAutoBrightness itself is not changed here. If
     * detail mode is active, it writes only the detail setting and leaves the window alone.
     * Otherwise it sets only the window override.
     */
    private void setWindowBrightness() {

        if ((mWindow != null) && (mContext != null)) {
            Configuration config = mContext.getResources().getConfiguration();
            LogS.d(TAG, "setWindowBrightness. mSystemBrightnessLevel = " + mSystemBrightnessLevel);
            // to check the folder type is closed or not.
            // If closed in auto mode, apply the level to the window and switch the system to manual mode
            if (Feature.F_IS_FOLDER_TYPE && (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) && (mSystemAutoBrightness)) {
                Log.d(TAG, "Folder closed!");

                float brightVal = getWindowBrightnessValue(mSystemBrightnessLevel);
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.screenBrightness = brightVal;
                mWindow.setAttributes(lp);

                if (mSystemAutoBrightness == true) {
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
				
			}else if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL && mSystemAutoBrightness){     
				Settings.System.putInt(mContext.getContentResolver(),"auto_brightness_detail",mSystemBrightnessLevel);
			} else{

                float brightVal = getWindowBrightnessValue(mSystemBrightnessLevel);
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.screenBrightness = brightVal;
                mWindow.setAttributes(lp);
                LogS.d(TAG, "setWindowBrightness. brightVal = " + brightVal);
            }
        }

    }

    private float getWindowBrightnessValue(int brightness) {
        // Maps a level back to an absolute value and divides by the maximum to get the 0–1
        // fraction that WindowManager.LayoutParams expects. For example, with min 20 and max 255,
        // level 100 gives 120 / 255 ≈ 0.47.
        return (float) (mMinBrightness + brightness) / mMaxBrightness;
    }

    public boolean isAutoBrightness() {

        // Reads the settings again on every call, so a mode change made outside this class is
        // picked up.
        getSystemBrightnessLevelandSaveinLocal(mContext);

        return mSystemAutoBrightness;
    }

    public int getSystemBrightnessLevel() {

        getSystemBrightnessLevelandSaveinLocal(mContext);

        return mSystemBrightnessLevel;
    }

    /**
     * Reads the brightness mode only when a light sensor exists; otherwise autobright stays -1 and
     * the mode counts as manual. If a setting is missing, the exception is printed and
     * mSystemBrightnessLevel keeps its earlier value.
     */
    private void getSystemBrightnessLevelandSaveinLocal(Context context) {

        int autobright = -1;

        if (isAutoBrightnessSupported()) {
            try {
                autobright = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        mSystemAutoBrightness = (autobright == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        try {
            if (Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL && mSystemAutoBrightness) {
                mSystemBrightnessLevel = Settings.System.getInt(context.getContentResolver(), "auto_brightness_detail");
			} else {
                mSystemBrightnessLevel = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) - mMinBrightness;
            }
        } catch (Settings.SettingNotFoundException snfe) {
            snfe.printStackTrace();
        }

        LogS.d(TAG, "getSystemBrightenessLevel. mSystemBrightnessLevel = " + mSystemBrightnessLevel);
    }

    public void setSystemBrightnessLevel() {
        if (mContext != null) {
            setSystemBrightnessLevel(mContext);
        }
    }

    /**
     * In detail mode it writes only the detail setting. Otherwise it adds the minimum back to get
     * the absolute value, pushes that value to the backlight through the reflective PowerManager
     * call, forces manual mode and stores SCREEN_BRIGHTNESS. A SecurityException from any of these
     * writes is caught and printed.
     */
    public void setSystemBrightnessLevel(Context context) {
        
		if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL && mSystemAutoBrightness){
			try {
	            Settings.System.putInt(mContext.getContentResolver(),"auto_brightness_detail",mSystemBrightnessLevel);
	        } catch (java.lang.SecurityException doe) {
	            doe.printStackTrace();
	    	}
			 
		} else {
	        try {
	            PowerManager power = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
	            
				int brightness = mSystemBrightnessLevel + mMinBrightness;
	            ContentResolver resolver = mContext.getContentResolver();

				if (power != null) {
					MethodReflector.invoke(power, MethodReflector.getMethod("android.os.PowerManager", "setBacklightBrightness"), brightness);
				}
				if (mSystemAutoBrightness == true) {
		            // Switching to manual here makes the SCREEN_BRIGHTNESS value written next the
		            // one that takes effect.
		            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		        }
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
			} catch (java.lang.SecurityException doe) {
	            doe.printStackTrace();
	        }

			Log.v(TAG, "setSystemBrightnessLevel : " + mSystemBrightnessLevel);
		}
    }
    
    public int getBrightnessRange() {
    	if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL && mSystemAutoBrightness){
    		LogS.d(TAG, "getBrightnessRange = " + mMaxAutoBrightness);
    		return mMaxAutoBrightness;
    	}else{
    		LogS.d(TAG, "getBrightnessRange = " + mBrightnessRange);
    		return mBrightnessRange;
    	}
    }
    
    /**
     * Clamps the level the same way setBrightness does but only calls setWindowBrightness. In
     * manual mode it changes nothing in SCREEN_BRIGHTNESS; in detail mode the window step itself
     * still writes the detail setting.
     */
    public int saveSystemBrightnessLevelValueinLocal(int val) {
    	mSystemBrightnessLevel = val;
		
		int maxBrightness = getBrightnessRange();
		
        if (mSystemBrightnessLevel < 0)
            mSystemBrightnessLevel = 0;

		if (mSystemBrightnessLevel > maxBrightness) {
            mSystemBrightnessLevel = maxBrightness;
	    }
        setWindowBrightness();
        return mSystemBrightnessLevel;
    }

    /**
     * Asks PowerManager through reflection for the device's maximum brightness. It keeps 255 when
     * there is no context or the method is not found.
     */
    public int getMaximumScreenBrightnessSetting() {
		int val = 255;
        Method method = null;
		if (mContext != null) {
            PowerManager power = (PowerManager) (mContext.getSystemService(Context.POWER_SERVICE));
            Object[] args = null;

			method = MethodReflector.getMethod("android.os.PowerManager","getMaximumScreenBrightnessSetting");
			if (method == null) {
                Log.e(TAG, "getMaximumScreenBrightnessSetting. Method doesn't exist");
            } else {
                val = (Integer) MethodReflector.invoke(power, method, args);
            }
		}

        return val;
    }

    public int getMinimumScreenBrightnessSetting() {
        // Fallback minimum, used when there is no context or the reflective lookup finds no
        // method.
        int val = 40;

        Method method = null;
        if (mContext != null) {
            PowerManager power = (PowerManager) (mContext.getSystemService(Context.POWER_SERVICE));
            Object[] args = null;
            method = MethodReflector.getMethod("android.os.PowerManager","getMinimumScreenBrightnessSetting");
            if (method == null) {
                Log.e(TAG, "getMinimumScreenBrightnessSetting. Method doesn't exist");
            } else {
                val = (Integer) MethodReflector.invoke(power, method, args);
            }
        }

        return val;
    }
    
    /**
     * Updates the local flag before writing the mode, so later calls such as setBrightness choose
     * their scale from the new mode.
     */
    public void setAutoBrightness(boolean setAuto){
    	mSystemAutoBrightness = setAuto;
    	
    	 Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				(mSystemAutoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
						: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
    }
    
    public String brightnessValueLocale() {
        return getAutoBrightDetailTextString();
    }

    public String getAutoBrightDetailTextString() {
        int tempText;
        StringBuilder text = new StringBuilder();

        // Produces text only in auto detail mode and returns an empty string otherwise.
        if ((Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL) && isAutoBrightness()) {

            mAutoBrightDetailLevel = getSystemBrightnessLevel();
            mHalfLevel = getMaxBrightness() / 2; // getting the half level of max auto brightness
			// Buckets the 0–200 detail value into steps of 20 around the midpoint 100, then
			// offsets by 5. For example, 140 gives floor(40 / 20) = 2 and the text "7"; 0 gives −5
			// and "0"; 200 gives 5 and "10"; 95 gives floor(−0.25) = −1 and "4".
			mAutoBrightDetailLevel = (int) Math.floor((mAutoBrightDetailLevel - mHalfLevel) / (float) AUTO_BRIGHT_DETAIL_LEVEL_STEP_VAL);

            tempText = mAutoBrightDetailLevel + 5;
            text.append(tempText);
        }

        return text.toString();
    }

    /**
     * Turns the stored bucket back into a detail value: half plus bucket × 20. All three branches
     * use that formula; for example, bucket 2 gives 100 + 40 = 140. It only means something after
     * getAutoBrightDetailTextString has filled both fields.
     */
    public int getAutoBrightDetailLevelInSystemValue() {
        int retVal;

        if (mAutoBrightDetailLevel == 0) {
            retVal = mHalfLevel;
        } else if (mAutoBrightDetailLevel > 0) {
            retVal = mHalfLevel + (mAutoBrightDetailLevel * AUTO_BRIGHT_DETAIL_LEVEL_STEP_VAL);
        } else {
            retVal = mHalfLevel + (mAutoBrightDetailLevel * AUTO_BRIGHT_DETAIL_LEVEL_STEP_VAL);
        }
        return retVal;
    }
	
	/* To update value for Brightness to the array*/
	public void savePrevSystemBrightnessValuesInLocal(Context context) {
		if(context == null) {
			Log.w(TAG, "savePrevSystemBrightnessValuesInLocal Context is NULL!!!");
			return;
		}

		// isAutoBrightness reads the settings through mContext, not through the context argument.
		mPrevBrightnessVal[AUTO_BRIGHTNESS_FLAG] = isAutoBrightness() ? 1 : 0;
		
		try {
			if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL){			
				mPrevBrightnessVal[AUTO_BRIGHTNESS_LEVEL] = Settings.System.getInt(context.getContentResolver(), "auto_brightness_detail");
			}
			// The manual level is stored as an offset from the minimum, matching setBrightness's
			// scale. If a setting is missing, the entries not yet written keep their earlier
			// values, which start as zeros.
			mPrevBrightnessVal[MANUAL_BRIGHTNESS_LEVEL] = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) - mMinBrightness;
			
		} catch (Settings.SettingNotFoundException snfe) {
			snfe.printStackTrace();		
		}	
	}


    /* Restores the brightness settings saved by savePrevSystemBrightnessValuesInLocal */
	public void revertBrightness(Context context) {
		Log.v(TAG, "revertBrightness E:");

		if(context == null) {
			Log.w(TAG, "revertBrightness Context is NULL!!!");
			return;
		}
		
		if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL){
			Settings.System.putInt(context.getContentResolver(),"auto_brightness_detail", mPrevBrightnessVal[AUTO_BRIGHTNESS_LEVEL]);
		}
		// Raw settings are written first. The mode is then restored before setBrightness, because
		// setBrightness picks its clamp range and write path from mSystemAutoBrightness.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mPrevBrightnessVal[MANUAL_BRIGHTNESS_LEVEL] + mMinBrightness);
		if(mPrevBrightnessVal[AUTO_BRIGHTNESS_FLAG] == 1){
			setAutoBrightness(true);
			// In automatic mode without the detail feature, no level is re-applied, so any window
			// override set earlier stays in place.
			if(Feature.G_SUPPORT_AUTO_BRIGHTNESS_DETAIL){
				setBrightness(mPrevBrightnessVal[AUTO_BRIGHTNESS_LEVEL]);
			}
		}else{
			setAutoBrightness(false);
			setBrightness(mPrevBrightnessVal[MANUAL_BRIGHTNESS_LEVEL]);
		}
	}


}
