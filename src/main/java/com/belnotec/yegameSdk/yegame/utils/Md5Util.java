/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, 32 characters
 * long; null, empty or whitespace-only input yields null, as does any digest failure.
 */
package com.belnotec.yegameSdk.yegame.utils;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String data) {
        return digest(data, "md5");
    }

    private static String digest(String strSrc, String encName) {
        String strDes = null;
        if (strSrc != null && strSrc.trim().length() != 0) {
            try {
                if (encName == null || encName.trim().length() == 0) {
                    encName = "MD5";
                }
                MessageDigest md = MessageDigest.getInstance(encName);
                md.reset(); // 重置摘要
                md.update(strSrc.getBytes("UTF-8"));
                strDes = toHexString(md.digest()); // to HexString
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strDes;
    }

    private static String toHexString(byte[] md5Bytes) {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < md5Bytes.length; i++) {
            // OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps a leading zero: byte
            // 0x0a gives 10a, then 0a.
            buf.append(Integer.toHexString((md5Bytes[i] & 0xFF) | 0x100).substring(1, 3));
        }

        return buf.toString();
    }
}
