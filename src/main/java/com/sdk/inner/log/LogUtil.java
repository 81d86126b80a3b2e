package com.sdk.inner.log;

import android.util.Log;

/**
 * The platform's log: the framework's log, and warnings.
 */
public class LogUtil extends com.belnotec.yegameSdk.yegame.log.LogUtil {

    public static void w(String msg) {
        Log.w("MergeSDK", msg);
    }
}
