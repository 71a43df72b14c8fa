package com.c.a.g;

import android.util.Log;

/**
 * Stand-in for the log helper (LogUtils) of the obfuscated utility library spelled com.c.a:
 * writes to android.util.Log, tagged with the calling class.
 */
public class d {

    private static String tag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] tag, [2] the d/w/e method, [3] its caller
        if (trace.length > 3) {
            String name = trace[3].getClassName();
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return "hzb";
    }

    public static void d(String message) {
        Log.d(tag(), String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(tag(), String.valueOf(message));
    }

    public static void w(Throwable t) {
        Log.w(tag(), t);
    }

    public static void e(String message) {
        Log.e(tag(), String.valueOf(message));
    }

    public static void e(String message, Throwable t) {
        Log.e(tag(), String.valueOf(message), t);
    }
}
