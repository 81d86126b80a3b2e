/*
 * Keeps a device id under sdk_udid in the same three places, with the same key and file path as
 * UdidCacheUtils, so both classes see one shared value. getUdid reads the SPUtil store first, then
 * falls back to the sdcard file and then system settings, and returns an empty string when none
 * holds a value. For a non-null context, saveUdid writes settings and the file only when their
 * permissions are granted, and writes the SPUtil store unconditionally.
 */
package com.belnotec.yegameSdk.yegame.utils;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.sdk.inner.log.LogUtil;

public class UdidStore {
    private static final String SDK_UDID = "sdk_udid";
    private static final String SAVE_UDID_SDCARD_PATH = "/sdcard/Android/.zhangwan";

    public static String getUdid(Context context) {
        String udid;
        udid = new com.sdk.inner.utils.SPUtil(context, SDK_UDID).getString(SDK_UDID, "");
        if (TextUtils.isEmpty(udid)) {
            // Reading the file depends on the write-storage permission, the same one the save path
            // checks.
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
            udid = "";
        }
        return udid;
    }

    public static void saveUdid(Context context, String udid) {
        if (context != null) {
            // Exceptions from the settings write are dropped, so the SPUtil and file copies still
            // get saved.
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
}
