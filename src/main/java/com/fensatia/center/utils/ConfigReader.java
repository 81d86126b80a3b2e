/*
 * Reads the SDK's key/value settings from a bundled asset and serves them to the rest of the code
 * from a static map. loadConfig hex-decodes and AES-decrypts the asset's first line, splits the
 * plaintext into key=value pairs, then lets channel values from ApkChannelUtil replace two of the
 * keys. getParam and describeParams read that same map, so before loadConfig runs they see only
 * what describeParams itself has put there.
 */
package com.fensatia.center.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigReader {

    /**
     * Keeps insertion order, so describeParams prints keys in the order they appeared in the
     * decrypted text.
     */
    private static LinkedHashMap<String, String> configParams = new LinkedHashMap<String, String>();
    /** sdk版本号*/
    public static String sdkVersion = "1.0";
    public static String sdkVersionInt = "1";

    public static void loadConfig(Context context) {
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("Gamble_cfg");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            // Only the first line is read, so the whole encrypted payload must sit on that one
            // line as a hex string.
            String encryptedLine = br.readLine();
            br.close();
            String deLine = decryptLine(encryptedLine,"YOUR_AES_KEY_16B");
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    deLine.getBytes(Charset.forName("utf8")));
            BufferedReader s = new BufferedReader(new InputStreamReader(bais,
                    Charset.forName("utf8")));
            String line = null;
            // A fresh map is installed before parsing, so a repeat load does not keep keys from an
            // earlier one; if opening the asset throws, the old map stays.
            configParams = new LinkedHashMap<String, String>();
            while ((line = s.readLine()) != null) {
                if (line.contains("=")) {
                    // The limit of 2 splits only at the first '=', so "a=b=c" gives key "a" and
                    // value "b=c".
                    String[] keyValue = line.split("=", 2);
                    configParams.put(keyValue[0], keyValue[1]);
                } else {
                    // Parsing stops at the first line without '=', so an empty line ends the
                    // settings and everything after it is ignored.
                    break;
                }
            }
            String packageID = ApkChannelUtil.getChannelExtra(context,"Gamble_PackageID");
            if(!TextUtils.isEmpty(packageID)){
                LogUtils.logError(LogUtils.TAG_COMMON, "ConfigReaderUtil GamblePackageID : " + packageID);
                configParams.put("Gamble_PackageID",packageID);
            }
            String tfId = ApkChannelUtil.getChannelExtra(context,"Gamble_TFID");
            if(!TextUtils.isEmpty(tfId)){
                LogUtils.logError(LogUtils.TAG_COMMON, "ConfigReaderUtil GambleTFID : " + tfId);
                configParams.put("Gamble_TFID",tfId);
            }

            if (Boolean.parseBoolean(configParams.get("Gamble_DebugMode"))) {
                LogUtils.logError(LogUtils.TAG_COMMON, "ConfigReaderUtil SDKParams:"+ configParams.toString());
            }

        } catch (Exception e) {
            LogUtils.logError(LogUtils.TAG_COMMON, "ConfigReaderUtil Error:"+ e.toString());
        }
    }

    /**
     * Decrypts without padding, so the hex must cover whole 16-byte blocks; trim removes the zero
     * bytes left from block filling. Any failure, including a null line, is logged and returns an
     * empty string, which loadConfig parses as no settings.
     */
    private static String decryptLine(String line,String key){
        try {
            byte[] keyBytes = key.getBytes();
            // IvParameterSpec for AES/CBC needs exactly 16 bytes, which these 16 NUL characters
            // give.
            String iv = "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0";
            byte[] raw = CryptoUtils.hexToBytes(line);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey,new IvParameterSpec(iv.getBytes()));
            byte[] reBytes = cipher.doFinal(raw);
            return new String(reBytes).trim();
        } catch (Exception e){
            LogUtils.logException(e);
        }
        return "";
    }

    /**获取参数*/
    public static String getParam(String key) {
        return configParams.get(key);
    }

    /**
     * 返回包含SDK版本在内的配置参数描述
     */
    public static String describeParams() {
        // Writes the version entries into the shared map itself, so getParam returns them
        // afterwards too.
        configParams.put("SDK_VERSION", sdkVersion);
        configParams.put("SDK_VERSION_INT", sdkVersionInt);
        return "Gamble SDK params: " + GSONUtil.convertToString(configParams);
    }
}
