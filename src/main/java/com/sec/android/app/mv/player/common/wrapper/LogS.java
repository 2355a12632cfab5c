/*
 * Routes log calls either to the standard android.util.Log methods or, when DEBUG is false, to
 * secV, secD, secI, secW or secE, looked up on Log by reflection. DEBUG is fixed once when the
 * class loads: it is true unless android.os.Debug.isProductShip, called reflectively, returns 1,
 * in which case it follows whether Build.TYPE is "eng". The stackTrace helpers log the current
 * call stack under a tag and skip the logger's own frames.
 */
package com.sec.android.app.mv.player.common.wrapper;

import android.os.Build;
import android.util.Log;

import com.sec.android.app.mv.player.util.MethodReflector;

public class LogS {

    public static final String TAG = "LogS";
    /**
     * True only if the reflective call returns an Integer equal to 1; any other result, including
     * null, leaves it false.
     */
    public static final boolean IS_PRODUCT_SHIP = Integer.valueOf(1).equals(
            MethodReflector.invoke(null, MethodReflector.getMethod("android.os.Debug", "isProductShip")));
    public static final boolean IS_ENG_MODE = "eng".equals(Build.TYPE);
    public static final boolean DEBUG = IS_PRODUCT_SHIP ? IS_ENG_MODE : true;
    /**
     * A sentinel meaning no depth limit; stackTrace() passes it so that every frame from index 2
     * onward is printed.
     */
    public static int PRINT_ALL_TRACE = -1;

    public static void v(String tag, String log) {
        if (DEBUG) {
            Log.v(tag, log);
        } else {
            // When DEBUG is false, the secV method is looked up on Log by reflection on every call
            // and invoked statically with the same tag and message.
            MethodReflector.invoke(null, MethodReflector.getMethod(Log.class, "secV", String.class, String.class), tag, log);
        }
    }

    public static void d(String tag, String log) {
        if (DEBUG) {
            Log.d(tag, log);
        } else {
            MethodReflector.invoke(null, MethodReflector.getMethod(Log.class, "secD", String.class, String.class), tag, log);
        }
    }

    public static void i(String tag, String log) {
        if (DEBUG) {
            Log.i(tag, log);
        } else {
            MethodReflector.invoke(null, MethodReflector.getMethod(Log.class, "secI", String.class, String.class), tag, log);
        }
    }

    public static void w(String tag, String log) {
        if (DEBUG) {
            Log.w(tag, log);
        } else {
            MethodReflector.invoke(null, MethodReflector.getMethod(Log.class, "secW", String.class, String.class), tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (DEBUG) {
            Log.e(tag, log);
        } else {
            MethodReflector.invoke(null, MethodReflector.getMethod(Log.class, "secE", String.class, String.class), tag, log);
        }
    }

    public static void stackTrace() {
        _stackTrace(null, PRINT_ALL_TRACE);
    }

    public static void stackTrace(int traceLine) {
        // Adds 2 because _stackTrace starts at index 2 and treats the count as an exclusive bound.
        // For example, traceLine 3 gives bound 5, so frames 2 to 4 are printed.
        _stackTrace(null, traceLine + 2);
    }

    public static void stackTrace(String tag, int traceLine) {
        _stackTrace(tag, traceLine + 2);
    }

    private static void _stackTrace(String tag, int traceLine) {
        StringBuffer stacktrace = new StringBuffer();
        int traceCount;

        StackTraceElement[] stack = (new Exception()).getStackTrace();
        traceCount = stack.length;
        // Caps the exclusive bound at traceLine unless all frames are requested or the stack is no
        // deeper than the bound.
        if (traceLine != PRINT_ALL_TRACE && traceCount > traceLine) {
            traceCount = traceLine;
        }

        tag = tag == null ? TAG : tag;
        // Starts at 2 to skip the frames of _stackTrace and of the public stackTrace overload that
        // called it.
        for (int i = 2; i < traceCount; i++) {
            stacktrace.append(stack[i].toString() + "\n");
        }

        Log.i(tag, "------------ Stacktrace ---------------");
        Log.i(tag, stacktrace.toString());
    }

    /**
     * When filterlog is true, the message is dropped unless DEBUG is set; when it is false, the
     * message is always logged with Log.d under TAG.
     */
    public static void d(boolean filterlog, String log) {
        if (filterlog) {
            if (DEBUG)
                Log.d(TAG, log);
        } else {
            Log.d(TAG, log);
        }
    }
}
