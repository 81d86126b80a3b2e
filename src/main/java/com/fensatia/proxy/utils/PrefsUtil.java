/*
 * Wraps one private SharedPreferences file named by PREFS_NAME. Every method opens that file
 * through the given context, and each put writes synchronously with commit. DeviceInfo uses
 * KEY_SERIAL and KEY_UUID to keep the identifiers it generates the same across launches.
 */
package com.fensatia.proxy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static final String PREFS_NAME = "gamble_user_shell";

    public static final String KEY_UUID = "UUID";
    public static final String KEY_SERIAL = "SERIAL";
    public static final String KEY_UPDATE_APK = "UPDATE_APK";

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes and returns false if it failed.
        return editor .commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields "" rather than null, which is why callers test the result with
        // TextUtils.isEmpty.
        return share.getString(key, "");
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long value) {
        SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return share.getLong(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int value) {
        SharedPreferences share = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return share.getInt(key, 0);
    }
}
