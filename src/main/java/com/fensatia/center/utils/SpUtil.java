/*
 * Stores and reads values in one private SharedPreferences file named by PREFS_NAME; every call
 * opens that same file, so the key constants below address a single shared store.
 */
package com.fensatia.center.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static final String PREFS_NAME = "gamble_sp";

    public static final String KEY_LAST_LOGIN_NAME = "LAST_LOGIN_NAME";
    public static final String KEY_LAST_LOGIN_PASSWORD = "LAST_LOGIN_PASSWORD";
    public static final String KEY_ACCOUNT = "ACCOUNT";

    public static boolean putString(Context context, String key, String value){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getString(Context context,String key){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "" here and as false in getBoolean.
        return prefs.getString(key, "");
    }

    public static Boolean getBoolean(Context context,String key){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key,false);
    }

}
