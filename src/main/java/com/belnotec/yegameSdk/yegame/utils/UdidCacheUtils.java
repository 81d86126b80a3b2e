/*
 * Stores a device id under the key sdk_udid in up to three places and reads it back with
 * fallbacks. For a non-null context, saveUdid writes to system settings when WRITE_SETTINGS is
 * granted, to the SPUtil store unconditionally, and to a dot-prefixed file under /sdcard/Android
 * when external-storage write permission is granted. getUdid tries the SPUtil store, then that
 * file, then system settings, and returns the first non-empty value or an empty string.
 */
package com.belnotec.yegameSdk.yegame.utils;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.sdk.inner.log.LogUtil;

public class UdidCacheUtils {

    private static final String SDK_UDID = "sdk_udid";
    private static final String SAVE_UDID_SDCARD_PATH = "/sdcard/Android/.zhangwan";

    public static void saveUdid(Context context, String udid) {
        if (context != null) {
            // A denied or failing settings write is ignored, so the other two copies are still
            // written.
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PermissionChecker.PERMISSION_GRANTED) {
                    Settings.System.putString(context.getContentResolver(), SDK_UDID, udid);
                }
            } catch (Exception e) {
            }
            new com.sdk.inner.utils.SPUtil(context, SDK_UDID).putString(SDK_UDID, udid);
            // 本地缓存udid目錄
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                SdcardFileUtil.saveInfoInFile(SAVE_UDID_SDCARD_PATH, udid);
            }
        }
    }

    public static String getUdid(Context context) {
        String udid;
            udid = new com.sdk.inner.utils.SPUtil(context, SDK_UDID).getString(SDK_UDID, "");
        // A value found in the file or in settings is returned but not copied back into the SPUtil
        // store.
        if (TextUtils.isEmpty(udid)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                udid = SdcardFileUtil.readSaveFileStr(SAVE_UDID_SDCARD_PATH);
                if (!TextUtils.isEmpty(udid))
                return udid;
            }
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PermissionChecker.PERMISSION_GRANTED) {
                    LogUtil.d("virtual setting");
                    udid = Settings.System.getString(context.getContentResolver(), SDK_UDID);
                    if (!TextUtils.isEmpty(udid)) return udid;
                }
            } catch (Exception e) {
            }
            // Settings returns null for a missing key, and the file read can return an empty
            // string; both end here as an empty string.
            udid = "";
        }
        return udid;
    }

}
