/*
 * Encrypts request parameters and decrypts response data with AES keys derived from a fixed secret
 * and a protocol id. encryptParams builds the id from the secret and the current second, derives
 * the key from that id and returns both as data and protocol_id. decryptData rebuilds the same key
 * from the id the server sends back.
 */
package com.fensatia.center.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求加密工具
 */
public class RequestEncryptor {

    /**
     *
     * @param params 未加密的请求参数
     * @return 加密后的请求参数map
     */
    public static Map<String, String> encryptParams(String params) {
        String mSecret = "YOUR_SALT_HERE";
        String mUnixTime = getUnixTime();
        String protocolId = CryptoUtils.md5Hex(mSecret + mUnixTime);
        // MD5 of the uppercased MD5 of secret plus id: 32 lowercase hex characters.
        String secretKey = CryptoUtils.md5Hex(CryptoUtils.md5Hex(mSecret + protocolId).toUpperCase());
        String currentTime = System.currentTimeMillis() + "";
        //对密钥进行混淆，再拼接时间戳
        String upTimeTmp = deriveKey(secretKey+secretKey,currentTime);
        //秘钥是取混淆后,16位长度的字符串
        String cryptKey = upTimeTmp.substring(0, upTimeTmp.length()-13);
        //加密请求参数
		String data = CryptoUtils.aesEncrypt(params, cryptKey);
        Map<String, String> encryptMap = new HashMap<>();
        encryptMap.put("data", data);
        encryptMap.put("protocol_id", protocolId);

        return encryptMap;
    }

    /**
     * 解密数据
     * @param data 需要解密的响应数据
     * @param protocolId 协议ID
     * @return 解密后的响应数据
     */
    public static String decryptData(String data, String protocolId) {
        // Empty data or id returns an empty string without attempting decryption.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(protocolId)) {
            return "";
        }
        String mSecret = "YOUR_SALT_HERE";
        String secretKey = CryptoUtils.md5Hex(CryptoUtils.md5Hex(mSecret + protocolId).toUpperCase());
        // The timestamp is appended by deriveKey and cut off again by the substring, so the key
        // depends only on the secret and protocolId.
        String currentTime = System.currentTimeMillis() + "";
        //对密钥进行混淆，再拼接时间戳
        String upTimeTmp = deriveKey(secretKey+secretKey, currentTime);
        //秘钥是取混淆后,16位长度的字符串
        String cryptKey = upTimeTmp.substring(0, upTimeTmp.length()-13);
        return CryptoUtils.aesDecrypt(data,cryptKey);
    }

    /**
     * 对key进行混淆
     *
     * @param set 需要计算的密钥
     * @param add 拼接在末尾的字符串
     */
    private static String deriveKey(String set, String add) {

        try {
            int cur = 0;
            String src = new String();
            int len = set.length();
            // Picks 16 characters from set, stepping 115 positions and wrapping at its length;
            // with the 64-character doubled MD5 the indexes run 0, 51, 38, 25, 12 and so on.
            while (src.length() < 16) {
                src = src + set.charAt(cur % len);
                cur += 115;
            }

            // Callers strip the last 13 characters, matching a 13-digit millisecond timestamp,
            // which leaves the 16 picked characters as the AES key.
            src += add;
            return src;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return "";
    }
    /**
     * 获取时间戳（单位：秒）
     */
    private static String getUnixTime() {
        // Whole seconds, so calls within the same second get the same protocol_id and key.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

}
