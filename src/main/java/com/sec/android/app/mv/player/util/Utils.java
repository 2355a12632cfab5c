/*
 * Looks up values in the platform's internal styleable resource class by field name through
 * reflection, and offers a debug log that ignores null.
 */
package com.sec.android.app.mv.player.util;

import android.util.Log;

import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.lang.reflect.Field;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Scans every public field for an exact name match on each call. Returns null when the class
     * or field is missing, or when anything thrown is caught, such as a ClassCastException from a
     * field that is not an int array.
     */
    public static final int[] getResStyleableIntArray(String styleableName) {
        int[] value = null;
        try {
            Class<?> cls = Class.forName("com.android.internal.R" + "$"
                    + "styleable");
            Field fields[] = cls.getFields();
            for (Field f : fields) {

                if (f.getName().equals(styleableName)) {
                    value = (int[]) f.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            LogS.d(TAG, "getResDeclareStyleableIntArray exception");
            return value;
        }
        return value;
    }

    /**
     * Same lookup for a single int. A missing class, a missing field or any failure yields 0, so a
     * failure cannot be told apart from a real zero.
     */
    public static final int getResStyleableInt(String styleableName) {
        int value = 0;
        try {
            Class<?> cls = Class.forName("com.android.internal.R" + "$"
                    + "styleable");
            Field fields[] = cls.getFields();
            for (Field f : fields) {
                if (f.getName().equals(styleableName)) {
                    value = (Integer) f.get(null);
                    break;
                }
            }
        } catch (Throwable e) {
            LogS.d(TAG, "getResDeclareStyleableInt exception");
            return 0;
        }
        return value;
    }
    
    public static void log(String log) {
        if (log != null) {
            Log.d(TAG, log);
        }
    }
}
