package com.fensatia.proxy.utils;

import android.util.Log;

/**
 * The SDK's log; it writes only in debug mode (Gamble_DebugMode, or a Walle "Debug" channel).
 */
public class LogUtil {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static void i(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debugMode) {
            Log.e(tag, msg);
        }
    }

    public static void exception(Exception e) {
        if (debugMode) {
            Log.e("Gamble_Common", Log.getStackTraceString(e));
        }
    }
}
