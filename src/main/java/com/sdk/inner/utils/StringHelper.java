package com.sdk.inner.utils;

/**
 * Checks of typed account names and passwords.
 */
public class StringHelper {

    public static boolean hasSpace(String text) {
        return text.matches(".*\\s.*");
    }

    public static boolean hasChinese(String text) {
        return text.matches(".*[\\u4e00-\\u9fa5].*");
    }
}
