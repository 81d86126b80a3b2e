package com.fensatia.center.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
	
	static Bundle metaData = null;

	public static boolean getMetaBoolean(Context paramContext, String paramString, boolean paramBoolean) {
		if (metaData != null) {
			paramBoolean = metaData.getBoolean(paramString, paramBoolean);
		} else {
			PackageManager pm = paramContext.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(
						paramContext.getPackageName(),
						PackageManager.GET_META_DATA);
				metaData = ai.metaData;
				paramBoolean = metaData.getBoolean(paramString, paramBoolean);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return paramBoolean;
	}

	public static String getMetaString(Context paramContext, String paramString) {
		String str = "";
		if (metaData != null) {
			str = metaData.getString(paramString);
		} else {
			PackageManager pm = paramContext.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(
						paramContext.getPackageName(),
						PackageManager.GET_META_DATA);
				metaData = ai.metaData;
				str = metaData.getString(paramString);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return str;
	}

}
