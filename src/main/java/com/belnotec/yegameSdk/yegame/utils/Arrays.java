/*
 * Linear search with equals: true at the first match, false for an empty array.
 */
package com.belnotec.yegameSdk.yegame.utils;

public class Arrays {
    public static boolean contain(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
