/*
 * Reads distribution channel data and meta key/value pairs out of the installed APK file. Every
 * public method gets the APK path from getApkPath and passes a File for it to ChannelReader. When
 * the path is null or empty, nothing is read and the result is null. getChannel and getMetaValue
 * each pick one value out of what readChannelInfo and readMetaMap return.
 */
package com.fensatia.proxy.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fensatia.proxy.utils.channel.ChannelInfo;
import com.fensatia.proxy.utils.channel.ChannelReader;

import java.io.File;
import java.util.Map;

/**
 * 工具：渠道
 *
 */
public class ChannelUtil {

    /**
     * Private constructor, since the class only offers static helpers.
     */
    private ChannelUtil() {
    }

    /**
     * 获取渠道号
     */
    @Nullable
    public static String getChannel(@NonNull Context context) {
        return getChannel(context, null);
    }

    /**
     * 获取渠道号，读取不到渠道信息时返回 defaultChannel
     */
    @Nullable
    public static String getChannel(@NonNull Context context, @NonNull String defaultChannel) {
        ChannelInfo channelInfo = readChannelInfo(context);
        // The default is used only when no ChannelInfo could be read at all; a ChannelInfo whose
        // channel is null still yields null here.
        return null != channelInfo ? channelInfo.getChannel() : defaultChannel;
    }

    /**
     * 读取渠道信息
     */
    @Nullable
    public static ChannelInfo readChannelInfo(@NonNull Context context) {
        ChannelInfo channelInfo = null;
        String apkPath = getApkPath(context);
        // An empty or null path skips ChannelReader entirely, so channelInfo stays null and
        // getChannel falls back to its default.
        if (!TextUtils.isEmpty(apkPath)) {
            channelInfo = ChannelReader.read(new File(apkPath));
        }
        return channelInfo;
    }

    /**
     * 获取 Meta 信息
     *
     * @param key     meta键名
     */
    @Nullable
    public static String getMetaValue(@NonNull Context context, @NonNull String key) {
        // Each call re-reads the APK through readMetaMap, so a caller needing several keys can
        // fetch the map once instead.
        Map<String, String> metaMap = readMetaMap(context);
        String value = null;
        if (null != metaMap) {
            value = metaMap.get(key);
        }
        return value;
    }

    /**
     * 读取 Meta 信息
     */
    @Nullable
    public static Map<String, String> readMetaMap(@NonNull Context context) {
        Map<String, String> metaMap = null;
        String apkPath = getApkPath(context);
        if (!TextUtils.isEmpty(apkPath)) {
            metaMap = ChannelReader.readMetaMap(new File(apkPath));
        }
        return metaMap;
    }

    /**
     * 获取 APK 的全路径
     */
    @Nullable
    private static String getApkPath(@NonNull Context context) {
        // Uses ApplicationInfo.sourceDir, the path of the installed base APK; a null
        // ApplicationInfo or any Throwable leaves the result null.
        String apkPath = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                apkPath = applicationInfo.sourceDir;
            }
        } catch (Throwable t) {
        }
        return apkPath;
    }

}
