/*
 * Looks up resource ids by name and type in the app's own package, so a name must match a resource
 * as built, without its file extension.
 */
package com.sdk.inner.utils;

import android.content.Context;

/**
 * Resource ids by name in the app's package; 0 when there is none.
 */
public class ResourceUtil {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name; callers must check the id before using it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutResIDByName(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getIdResIDByName(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleResIDByName(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getStringResIDByName(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
