/*
 * Gathers device ids, reads and writes the private preferences file zw_sdk_config, keeps the saved
 * accounts there as one JSON array string, signs requests with MD5 and makes random quick-register
 * names and passwords. The account methods work on a list the caller got from getLoginList. Each
 * change is made to that list in place and the whole list is then written back, so the caller's
 * list and the stored one stay alike.
 */
package com.sdk.inner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belnotec.yegameSdk.yegame.utils.Md5Util;
import com.sdk.inner.base.LoginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device ids, the platform's preferences, the saved accounts, the request sign and quick-register names.
 */
public class CommonFunctionUtils {
    private static final String PREFS = "zw_sdk_config";
    private static final String LOGIN_LIST = "zw_login_list";
    private static final Random random = new Random();

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can give null; callers get "" instead.
        return id == null ? "" : id;
    }

    public static String getImei1(Context context) {
        return getImei(context, 0);
    }

    public static String getImei2(Context context) {
        return getImei(context, 1);
    }

    /**
     * The IMEI of a SIM slot, or "" where the system gives none or refuses it.
     */
    private static String getImei(Context context, int slot) {
        // getImei(int) is an API 26 call that also needs the phone-state permission; catching
        // Throwable covers both the SecurityException and the NoSuchMethodError of older systems.
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(slot);
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A flag that was never written counts as set.
     */
    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return getStringKeyForBoolValue(context, key, true);
    }

    public static boolean getStringKeyForBoolValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing string reads as "", and a missing int as 0.
        return prefs(context).getString(key, "");
    }

    public static int getIntKeyForValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * md5 of "service=<service>appid=<appid>data=<data><appkey>", in lower case. The server checks the same.
     */
    public static String getSignString(String service, String appid, String appkey, JSONObject data) {
        // data enters as its JSON text, so the order of its keys changes the sign: service a,
        // appid 1, data {} and key k hash "service=aappid=1data={}k".
        return Md5Util.md5("service=" + service + "appid=" + appid + "data=" + data + appkey).toLowerCase();
    }

    /**
     * The saved accounts, the newest last.
     */
    public static List<LoginInfo> getLoginList(Context context) {
        List<LoginInfo> list = new ArrayList<LoginInfo>();
        // Entries are added as they parse, so bad JSON or an entry without "u" or "p" stops the
        // reading and returns the accounts read before it.
        try {
            JSONArray array = new JSONArray(prefs(context).getString(LOGIN_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new LoginInfo(item.getString("u"), item.getString("p")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static void saveLoginList(Context context, List<LoginInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : list) {
                array.put(new JSONObject().put("u", info.getU()).put("p", info.getP()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setSharePreferences(context, LOGIN_LIST, array.toString());
    }

    /**
     * Saves the account as the newest one, replacing an older entry of the same name.
     */
    public static void add_loginList(Context context, List<LoginInfo> list, String name, String password) {
        // Removing before appending keeps one entry per name, at the end: [a, b, c] plus b gives
        // [a, c, b].
        removeName(list, name);
        list.add(new LoginInfo(name, password));
        saveLoginList(context, list);
    }

    public static void delete_loginList(Context context, List<LoginInfo> list, String name) {
        removeName(list, name);
        saveLoginList(context, list);
    }

    public static void update_loginList(Context context, List<LoginInfo> list, String name, String newPassword) {
        // Every entry of that name gets the new password and keeps its place; an unknown name
        // changes nothing but the list is still rewritten.
        for (LoginInfo info : list) {
            if (info.getU().equals(name)) {
                info.setP(newPassword);
            }
        }
        saveLoginList(context, list);
    }

    private static void removeName(List<LoginInfo> list, String name) {
        // Going backwards lets remove(i) shift only entries already checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getU().equals(name)) {
                list.remove(i);
            }
        }
    }

    /**
     * A quick-register account: "zw" and eight digits.
     */
    public static String getRandomAccount() {
        // nextInt(90000000) gives 0 to 89999999, so the number runs from 10000000 to 99999999 and
        // always has eight digits.
        return "zw" + (10000000 + random.nextInt(90000000));
    }

    /**
     * A quick-register password: eight letters and digits.
     */
    public static String getRandomPassword() {
        // The set has 32 characters: the lower-case letters without l and o, and the digits 2 to
        // 9; each of the eight is drawn on its own, so repeats can occur.
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        return password.toString();
    }
}
