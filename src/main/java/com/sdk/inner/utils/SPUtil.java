/*
 * Wraps one private SharedPreferences file, opened once per instance under the given name, for
 * string reads with a caller's default and background writes.
 */
package com.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in a named preferences file.
 */
public class SPUtil {
    private final SharedPreferences preferences;

    public SPUtil(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() returns before the disk write is done.
        preferences.edit().putString(key, value).apply();
    }
}
