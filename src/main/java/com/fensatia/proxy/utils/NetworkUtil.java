package com.fensatia.proxy.utils;

import android.content.Context;

/**
 * Network facts, read as the Gamble platform reads them: type "1".."4", "5" for no network.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return !"5".equals(getNetworkType(context));
    }

    public static String getNetworkType(Context context) {
        return com.fensatia.center.utils.DeviceInfo.getNetworkType(context);
    }

    public static String getMacAddress(Context context) {
        return com.fensatia.center.utils.DeviceInfo.getMacAddress(context);
    }
}
