package com.sdk.inner.ui;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * What the platform's screens share: the images loaded from assets and the time the last SMS code was sent.
 */
public class uiState {
    private static HashMap<String, Bitmap> resMap = new HashMap<String, Bitmap>();
    public static long timeAuth = 0;

    public static void setResMap(HashMap<String, Bitmap> map) {
        resMap = map;
    }

    static Bitmap getRes(String name) {
        return resMap.get(name);
    }
}
