/*
 * Logs which method called print() and where that method was itself called from. It reads the
 * calling file name and method from stack depth 1, and the caller's file and line from depth 2.
 * The ".java"-style extension is cut at the last dot, and the result is used as the log tag.
 */
package com.sec.android.app.mv.player.util;

import android.util.Log;

public class Who {
    public static void print() {
        String currentClassTag = new Exception().getStackTrace()[1].getFileName();
        
        int index = currentClassTag.lastIndexOf('.');
        currentClassTag = currentClassTag.substring(0, index);
        String calledMethod = new Exception().getStackTrace()[1].getMethodName();
        String caller = new Exception().getStackTrace()[2].getFileName();
        index    = caller.lastIndexOf('.');
        caller = caller.substring(0, index);
        int lineOfCaller = new Exception().getStackTrace()[2].getLineNumber();

        Log.d(currentClassTag, calledMethod+"() - who calls me? : " +caller+"(line:"+ lineOfCaller +")");
    }   
}
