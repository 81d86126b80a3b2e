/*
 * Wraps one shared Gson instance that reads JSON into a given class and writes any object as JSON.
 */
package com.fensatia.center.utils;

import com.google.gson.Gson;

public class GSONUtil {
    private static final Gson GSON = new Gson();

    public static <T> T convertToModel(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String convertToString(Object object) {
        return GSON.toJson(object);
    }
}
