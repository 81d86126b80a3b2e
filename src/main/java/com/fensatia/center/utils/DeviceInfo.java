/*
 * Collects device and network attributes as strings, each method querying one Android system
 * service or Build field on its own. Most methods catch exceptions, log them through LogUtils and
 * return a fixed fallback, but getScreenResolution has no such guard. getDeviceFingerprint
 * combines three of the other results into one hash.
 */
package com.fensatia.center.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
	/**
	 * 获取设备供应商信息
	 */
	public static String getSimOperator(Context context) {
		// Fallback kept when the operator string is empty or the lookup throws; for example, a
		// null result from getSimOperator fails on length() and is caught.
		String simOperator = "4";
		try {
			String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
			if (operator.length() > 0) {
				simOperator = operator;
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return simOperator;
	}

	/**
	 * 设备型号
	 */
	public static String getDeviceModel() {
		String model = "";
		try {
			model = Build.MODEL;
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return model;
	}

	/**
	 * 设备操作系统版本
	 */
	public static String getOsVersion() {
		String version = "";
		try {
			version = Build.VERSION.RELEASE;
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return version;
	}

	public static String getMacAddress(Context context) {
		String macAddress = "";
		try {
			WifiInfo wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// Only exceptions replace the empty default, so whatever the system reports, including
			// null, is returned as is.
			macAddress = wifi.getMacAddress();
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return macAddress;
	}

	/**
	 * 获取IMEI的值
	 */
	public static String getImei(Context context) {
		String imei = "";
		try {

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);// 取出IMEI
			imei = tm.getDeviceId();
			System.out.println(imei);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return imei;
	}

	public static String getLocation(Context conext) {
		// Returns the fixed text "0,0" and never reads the context.
		return "0,0";
	}

	/**
	 * 获取网络类型编码(3/4: 移动网络, 1/2: 其他网络, 5: 未连接网络)
	 */
	public static String getNetworkType(Context context) {
		String netType = "5"; // 未连接网络
		try {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				// A null active network makes isConnected throw inside the try, and the catch
				// leaves the result at "5".
				NetworkInfo info = conn.getActiveNetworkInfo();
				if (info.isConnected()) {
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						// gprs
						if (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING) {
							netType = "3";
						} else {
							netType = "4";
						}
					} else {
						// The listed type codes give "1"; every other non-mobile type, Wi-Fi
						// included, gives "2".
						int type = conn.getActiveNetworkInfo().getType();
						if (type == 5
								|| type == 6
								|| type == 12
								|| type == 8
								|| type == 3) {
							netType = "1";
						} else {
							netType = "2";
						}
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return netType;
	}

	/**
	 * 获取屏幕分辨率
	 */
	@SuppressWarnings("deprecation")
	public static String getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// There is no try block here, so a failing service lookup propagates to the caller; a
		// typical result looks like "1080*1920".
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	/**
	 * 获取设备指纹
	 */
	public static String getDeviceFingerprint(Context context) {
		// The parts are joined without separators before hashing, e.g. an empty IMEI, model "X1"
		// and "720*1280" give "X1720*1280"; a null IMEI contributes the text "null".
		return CryptoUtils.md5Hex(getImei(context) + getDeviceModel() + getScreenResolution(context));
	}
}
