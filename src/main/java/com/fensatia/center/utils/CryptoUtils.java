/*
 * Provides MD5 hashing, AES/CBC encryption without padding, and conversion between bytes and
 * lowercase hex strings. aesEncrypt fills the input with zero bytes up to a block multiple, and
 * both AES methods use the reversed key as IV, so text round-trips between them only with the same
 * key. Failures are logged and turned into an empty string or null instead of being thrown.
 */
package com.fensatia.center.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * md5摘要
     * @param content 需要计算摘要的内容
     * @return 十六进制的摘要字符串
     */
    public static String md5Hex(String content) {

        try {
            byte[] bytes = content.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            // The MD5 digest is 16 bytes, so the result is 32 hex characters.
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        }
    }

    /**
     * AES加密
     * @param content 需要加密的数据
     * @param key 加密key
     * @return 加密后数据
     */
    public static String aesEncrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();

            byte[] dataBytes = content.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds up to the next multiple of the block size: with 16-byte blocks, 20 bytes
            // become 32 and 32 stays 32; the new array's extra bytes are zero.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            SecretKeySpec key1 = new SecretKeySpec(key.getBytes(), "AES");
            // The IV is the key reversed and must be 16 bytes, so only a 16-byte key gets past
            // init; any other length ends in the catch and null.
            String iv = new StringBuffer(key).reverse().toString();

            cipher.init(Cipher.ENCRYPT_MODE, key1, new IvParameterSpec(iv.getBytes()));
            byte[] result = cipher.doFinal(plaintext);

            return bytesToHex(result);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;

    }

    /**
     * AES解密
     * @param content 解密内容
     * @param key 解密密钥
     * @return 解密后字符串
     */
    public static String aesDecrypt(String content, String key) {
        try {
            byte[] raw = hexToBytes(content);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec key1 = new SecretKeySpec(key.getBytes(), "AES");
            String iv = new StringBuffer(key).reverse().toString();
            cipher.init(Cipher.DECRYPT_MODE, key1, new IvParameterSpec(iv.getBytes()));
            byte[] endata = cipher.doFinal(raw);
            // Zero bytes added by aesEncrypt remain at the end of this string; decryptResponse
            // trims them.
            return new String(endata);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;

    }

    /**
     * hex转byte 数组
     * @param hex 需要转换的hex
     * @return 转换后byte数组
     */
    public static byte[] hexToBytes(String hex) {
        byte[] b;
        // An empty string gives null; with an odd length the last digit is dropped because only
        // full pairs are read.
        if (hex.length() < 1) {
            return null;
        }

        b = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            // Each pair is the high digit times 16 plus the low digit, e.g. "3f" is 3*16+15=63;
            // values above 127 wrap to negative in the byte cast.
            int j = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16) * 16
                    + Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            b[i] = (byte) j;
        }
        return b;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder result = new StringBuilder();
        String hex = null;
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                // Masking with 0xFF maps a negative byte to 0-255, so -1 becomes "ff"; a one-digit
                // result such as "a" gets a leading 0.
                int value = data[i] & 0xFF;
                String shex = Integer.toHexString(value);
                if (shex.length() < 2) {
                    result.append(0);
                }
                result.append(shex);
            }
            hex = result.toString();
        }
        // Null or empty input yields null, not an empty string.
        return hex;
    }
}
