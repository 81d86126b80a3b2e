/*
 * Looks up resource ids by name in the app's own package and loads drawables, all through a static
 * context that setContext must supply first. The get*Resource methods differ only in the resource
 * type they pass to Resources.getIdentifier. The styleable helpers read fields of the package's
 * generated R$styleable class by reflection, and the two drawable loaders choose an API by
 * platform level. The singleton's only state is a TypedValue reused on the oldest platforms.
 */
package com.fensatia.proxy.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

public class ResourceUtil2 {

    private volatile static ResourceUtil2 instance = null;

    /**
     * Assigned only by setContext; until then the get*Resource methods throw a
     * NullPointerException, while the styleable helpers return null or 0.
     */
    private static Context appContext = null;

    public static void setContext(Context context) {
        appContext = context;
    }

    private ResourceUtil2() {
    }

    /**
     * Lazy creation with a double check; because instance is volatile, the unlocked first check
     * sees a fully built object.
     */
    public static ResourceUtil2 getInstance() {
        if (instance == null) {
            synchronized (ResourceUtil2.class) {
                if (instance == null) {
                    instance = new ResourceUtil2();
                }
            }
        }

        return instance;
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists in the package, so
     * callers need to check for 0 before using the id.
     */
    public int getIdResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "id",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getStringResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "string",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getLayoutResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "layout",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getDrawableResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "drawable",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getColorResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "color",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getAttrResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "attr",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getStyleResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "style",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getAnimResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "anim",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getArrayResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "array",
                ResourceUtil2.appContext.getPackageName());
    }

    public int getDimenResource(String resName) {
        return ResourceUtil2.appContext.getResources().getIdentifier(resName, "dimen",
                ResourceUtil2.appContext.getPackageName());
    }

    /**
     * Reads the static int[] field named name from the package's R$styleable class; a null
     * context, a missing class or field, or a failed cast gives null.
     */
    public final int[] getStyleableArray(String name) {
        int[] result;
        try {
            result = appContext == null
                    ? null
                    : (int[]) Class.forName(appContext.getPackageName() + ".R$styleable")
                            .getDeclaredField(name).get(null);
        } catch (Exception e) {
            LogUtil.exception(e);
            result = null;
        }

        return result;
    }

    /**
     * Same reflective lookup as getStyleableArray, but for a single index field; any failure gives
     * 0, which is also a valid index, so 0 alone does not signal failure.
     */
    public final int getStyleableInt(String name) {
        int result;
        try {
            result = appContext == null
                    ? 0
                    : ((Integer) (Class.forName(appContext.getPackageName() + ".R$styleable")
                            .getDeclaredField(name).get(null))).intValue();
        } catch (Exception e) {
            LogUtil.exception(e);
            result = 0;
        }

        return result;
    }

    /**
     * API 21 and up uses Context.getDrawable, 16 to 20 uses Resources.getDrawable, and older
     * levels resolve the id through getValue with references followed and then load the resulting
     * resourceId. Exceptions are printed and null is returned, for example when the name has no
     * drawable and the id is 0.
     */
    public Drawable getDrawableByName(String name) {

        Drawable myDrawable = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myDrawable = appContext
                        .getDrawable(ResourceUtil2.getInstance().getDrawableResource(name));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myDrawable = appContext.getResources()
                        .getDrawable(ResourceUtil2.getInstance().getDrawableResource(name));
            } else {
                int drawableId;
                // The lock stops two callers from overwriting the shared TypedValue between
                // getValue and reading its resourceId.
                synchronized (ResourceUtil2.class) {
                    if (typedValueCache == null) {
                        typedValueCache = new TypedValue();
                    }
                    appContext.getResources().getValue(
                            ResourceUtil2.getInstance().getDrawableResource(name), typedValueCache,
                            true);
                    drawableId = typedValueCache.resourceId;
                }

                myDrawable = appContext.getResources().getDrawable(drawableId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDrawable;
    }

    /**
     * Same three API-level branches as getDrawableByName, with the id supplied directly instead of
     * looked up by name.
     */
    public Drawable getDrawableById(int id) {

        Drawable myDrawable = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myDrawable = appContext.getDrawable(id);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myDrawable = appContext.getResources().getDrawable(id);
            } else {
                int drawableId;
                synchronized (ResourceUtil2.class) {
                    if (typedValueCache == null) {
                        typedValueCache = new TypedValue();
                    }
                    appContext.getResources().getValue(id, typedValueCache, true);
                    drawableId = typedValueCache.resourceId;
                }

                myDrawable = appContext.getResources().getDrawable(drawableId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDrawable;
    }

    /**
     * Scratch value for the pre-JELLY_BEAN path, created lazily and only touched under the class
     * lock.
     */
    TypedValue typedValueCache = null;
}
