package com.fensatia.proxy.utils;

import android.content.Context;

public class AppVersionUtil {

    /** The game's versionName, or "" when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.exception(e);
            return "";
        }
    }
}
