/*
 * Fixed external-storage paths, computed once when the class loads, with the image cache at
 * cache/image/ under the root.
 */
package com.belnotec.yegameSdk.yegame.impl.permission;

import android.os.Environment;

public class StoragePaths {
    public final static String externalStorageRoot = Environment.getExternalStorageDirectory() + "/";
    public final static String imageCacheDir = externalStorageRoot + "cache/image/";
}
