/*
 * Reads values from the application's manifest meta-data. The Bundle is fetched from the
 * PackageManager on the first call and kept in a static field, so later calls ignore the Context
 * and read the cached Bundle. If the fetch throws or the app has no meta-data, the Bundle stays
 * null and the next call tries again.
 */
package com.fensatia.proxy.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {
    static Bundle metaData;

    /**
     * Returns defaultValue when the key is missing or the lookup fails.
     */
    public static boolean getMetaBoolean(Context activity, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (metaData != null) {
            value = metaData.getBoolean(key, defaultValue);
        } else {
            PackageManager pm = activity.getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                metaData = applicationInfo.metaData;
                value = metaData.getBoolean(key, defaultValue);
            } catch (Exception e) {
                LogUtil.exception(e);
            }
        }
        return value;
    }

    /**
     * The empty string is returned only when the lookup fails; a missing key gives null from
     * Bundle.getString.
     */
    public static String getMetaString(Context activity, String key) {
        String value = "";
        if (metaData != null) {
            value = metaData.getString(key);
        } else {
            PackageManager pm = activity.getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                metaData = applicationInfo.metaData;
                value = metaData.getString(key);
            } catch (Exception e) {
                LogUtil.exception(e);
            }
        }
        return value;
    }
}
