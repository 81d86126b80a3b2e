/*
 * Loads SDK parameters from the encrypted asset Gamble_cfg into a static ordered map that the rest
 * of the SDK reads through getSDKParam. loadConfig reads the asset's first line, turns it from hex
 * into plain text with decryptLine, parses key=value lines, and then lets two manifest meta-data
 * values override entries. loadConfig must run before any lookup, because the map starts empty and
 * a lookup of an absent key returns null.
 */
package com.fensatia.proxy.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fensatia.center.utils.CryptoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 读配置表工具类
 */
public class ConfigReaderUtil {

    /**
     * Copied into the parameter map only when describeParams runs.
     */
    public static String sdkVersion = "1.0";
    public static String sdkVersionInt = "1";


    /**
     * Insertion order is kept for logging and serialization. loadConfig swaps in a fresh map only
     * after decryption, so a failure before that leaves the previous contents.
     */
    private static LinkedHashMap<String, String> SDKParams = new LinkedHashMap<>();

    /**
     * 从 assets目录加载SDK参数
     *
     * @param context 上下文
     */
    public static void loadConfig(Context context) {
        try {
            // Only the first line of the asset is read, so the whole config must be one hex line.
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("Gamble_cfg"));
            BufferedReader br = new BufferedReader(inputStreamReader);

            String line;
            // 解密一行
            line = br.readLine();
            br.close();
            // decryptLine returns "" on any failure, so the loop below sees no lines and only the
            // manifest overrides can fill the map.
            line = decryptLine(line, "YOUR_AES_KEY_16B");

            InputStream is = new ByteArrayInputStream(line.getBytes(Charset.forName("utf8")));
            br = new BufferedReader(new InputStreamReader(is, Charset.forName("utf8")));

            SDKParams = new LinkedHashMap<>();
            while ((line = br.readLine()) != null) {
                // Parsing stops at the first line without '=': "a=1\nb\nc=2" keeps only a.
                if (!line.contains("=")) {
                    break;
                }
                // Limit 2 keeps later '=' signs in the value: "url=x?y=1" gives key url and value
                // x?y=1. A repeated key keeps its last value.
                String data[] = line.split("=", 2);
                SDKParams.put(data[0], data[1]);
            }

            // 如果存在则覆盖
            String gamblePackageID = ChannelUtil.getMetaValue(context, "Gamble_PackageID");
            if (!TextUtils.isEmpty(gamblePackageID)) {
                LogUtil.e("Gamble_Common", "ConfigReaderUtil GamblePackageID : " + gamblePackageID);
                SDKParams.put("Gamble_PackageID", gamblePackageID);
            }

            // 如果存在则覆盖
            String gambleTFID = ChannelUtil.getMetaValue(context, "Gamble_TFID");
            if (!TextUtils.isEmpty(gambleTFID)) {
                LogUtil.e("Gamble_Common", "ConfigReaderUtil GambleTFID : " + gambleTFID);
                // The manifest key Gamble_TFID is stored under the parameter name Gamble_tf_id.
                SDKParams.put("Gamble_tf_id", gambleTFID);
            }

            if (Boolean.parseBoolean(SDKParams.get("Gamble_DebugMode"))) {
                LogUtil.e("Gamble_Common", "ConfigReaderUtil SDKParams:" + SDKParams.toString());
            }

        } catch (Exception e) {
            // Errors are only logged, and the map keeps whatever state it had reached.
            LogUtil.e("Gamble_Common", "ConfigReaderUtil Error: " + e.toString());
        }
    }


    private static String decryptLine(String line, String key) {
        String res = "";
        try {
            byte[] encryptedPwdBytes = CryptoUtils.hexToBytes(line);
            // With NoPadding the input must be a whole number of 16-byte blocks (32 hex characters
            // each), and trim then strips characters up to space, NULs included, from both ends.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                    new IvParameterSpec(new byte[16]));
            byte[] decryptedData = cipher.doFinal(encryptedPwdBytes);
            // Decodes with the platform default charset.
            res = new String(decryptedData).trim();
        } catch (Exception e) {
            LogUtil.exception(e);
        }
        return res;
    }

    public static String getSDKParam(String field) {
        return SDKParams.get(field);
    }

    public static String describeParams() {
        // Mutates the shared map, so after this call getSDKParam("SDK_VERSION") returns "1.0".
        SDKParams.put("SDK_VERSION", sdkVersion);
        SDKParams.put("SDK_VERSION_INT", sdkVersionInt);
        return "Gamble SDK params: " + GSONUtil.convertToString(SDKParams);
    }

}
