/*
 * Reads distribution channel data stored inside the installed APK file itself. Each public method
 * resolves the APK path from the context's ApplicationInfo and returns null when that path is
 * empty or unavailable. Otherwise it hands the file to ApkCommentReader, either for a parsed
 * ApkChannelInfo or for the raw key-value map. Nothing is kept between calls, so every call
 * resolves the path and reads the file again.
 */
package com.fensatia.center.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.fensatia.center.utils.channel.ApkChannelInfo;
import com.fensatia.center.utils.channel.ApkCommentReader;

import java.io.File;
import java.util.Map;

public class ApkChannelUtil {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ApkChannelUtil() {

    }

    /**
     * 获取渠道号.
     *
     * @param context 上下文
     * @return 渠道号
     */
    public static String getChannel(Context context) {
        return getChannelOrDefault(context, null);
    }

    /**
     * 获取渠道号，指定默认值.
     *
     * @param context    上下文
     * @param defChannel 默认的渠道号，没取到时用这个值
     * @return 渠道号
     */
    public static String getChannelOrDefault(Context context, String defChannel) {
        ApkChannelInfo apkChannelInfo = getChannelInfo(context);
        // The default is used only when no channel info could be read at all; if info is found but
        // its channel is null, null is returned rather than defChannel.
        if (apkChannelInfo != null) {
            return apkChannelInfo.getChannel();
        }
        return defChannel;
    }

    /**
     * 获取全部渠道信息.
     *
     * @param context 上下文
     * @return 渠道信息.
     */
    public static ApkChannelInfo getChannelInfo(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }

        return ApkCommentReader.readChannelInfo(new File(apkPath));
    }

    /**
     * 获取自定义渠道属性.
     * @param context 上下文
     * @param name 渠道属性名称
     * @return 渠道属性值
     */
    public static String getChannelExtra(Context context, String name) {
        Map<String, String> map = getApkCommentMap(context);
        // Returns null both when the map cannot be read and when the key is absent, so callers
        // cannot tell the two cases apart.
        return map == null ? null : map.get(name);
    }

    /**
     * 获取自定义渠道属性全集.
     *
     * @param context 上下文
     * @return 自定义渠道属性全集
     */
    public static Map<String, String> getApkCommentMap(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }

        return ApkCommentReader.readCommentMap(new File(apkPath));
    }

    /**
     * 获取apk地址.
     * @param context 上下文
     * @return apk地址
     */
    private static String getApkPath(Context context) {
        // Any Throwable, including one from a null context, is swallowed and yields null, which
        // callers treat like a missing path.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                return applicationInfo.sourceDir;
            }
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }
}
