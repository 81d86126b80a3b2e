package com.belnotec.yegameSdk.yegame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belnotec.yegameSdk.yegame.impl.permission.PermissionRequest;
import com.belnotec.yegameSdk.yegame.utils.UdidStore;

import java.util.UUID;

public class SDKTools {
    private static final String PREFS = "merge_sdk";

    /**
     * The app's meta-data value as text, or null when the app has none by that name.
     */
    public static String getMetaData(Context context, String key) {
        return PluginFactory.getInstance().getMetaData(context).getString(key);
    }

    public static String getStringKeyForValue(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharePreferences(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the device-id stores may be written; asks nothing (it runs off the main thread).
     */
    public static boolean checkPermission(Activity activity) {
        return PermissionRequest.hasAllPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * The device id used when there is no OAID: made once, then kept in the udid stores the ZW platform reads too.
     */
    public static String creatUUID(Context context) {
        String uuid = UdidStore.getUdid(context);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            UdidStore.saveUdid(context, uuid);
        }
        return uuid;
    }
}
