/*
 * Reads values from the application's manifest meta-data, loading the Bundle through
 * PackageManager on first use and caching it in a static field that both getters share.
 */
package com.fensatia.center.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
	
	static Bundle metaData = null;

	public static boolean getMetaBoolean(Context context, String key, boolean defaultValue) {
		if (metaData != null) {
			defaultValue = metaData.getBoolean(key, defaultValue);
		} else {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(
						context.getPackageName(),
						PackageManager.GET_META_DATA);
				metaData = ai.metaData;
				// If the app has no meta-data, ai.metaData is null and this throws; the catch
				// returns the default and the cache stays null, so the next call tries again.
				defaultValue = metaData.getBoolean(key, defaultValue);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return defaultValue;
	}

	public static String getMetaString(Context context, String key) {
		String str = "";
		if (metaData != null) {
			str = metaData.getString(key);
		} else {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(
						context.getPackageName(),
						PackageManager.GET_META_DATA);
				metaData = ai.metaData;
				// A missing key gives null; the empty string comes back only when loading fails.
				str = metaData.getString(key);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return str;
	}

}
