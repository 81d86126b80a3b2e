package com.fensatia.proxy.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The Gamble platform's JSON helper, with the map form the SDK also reads.
 */
public class GSONUtil extends com.fensatia.center.utils.GSONUtil {

    public static Map<String, String> convertToMap(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
