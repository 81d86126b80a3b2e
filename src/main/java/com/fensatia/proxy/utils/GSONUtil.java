package com.fensatia.proxy.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GSONUtil {

    private static final Gson GSON = new Gson();

    public static <T> T convertToModel(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String convertToString(Object object) {
        return GSON.toJson(object);
    }

    public static Map<String, String> convertToMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
