/*
 * Writes debug, info and error lines to Android's log under one fixed tag, so they can be filtered
 * together.
 */
package com.belnotec.yegameSdk.yegame.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MergeSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
