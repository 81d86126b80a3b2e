package com.fensatia.center.utils.channel;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Reads the channel block a packer writes into the APK's ZIP comment: a JSON object of strings,
 * "channel" among them.
 */
public class ApkCommentReader {

    public static ApkChannelInfo readChannelInfo(File apk) {
        Map<String, String> map = readCommentMap(apk);
        return map == null ? null : new ApkChannelInfo(map.get("channel"));
    }

    /** The comment's entries, or null when the APK has no channel block. */
    public static Map<String, String> readCommentMap(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (TextUtils.isEmpty(comment)) {
                return null;
            }
            JSONObject json = new JSONObject(comment);
            Map<String, String> map = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
