/*
 * Static helpers behind PermissionRequest: resolving a host to its Activity, listing permissions
 * not yet granted, detecting Android M or later, and finding the annotated method whose request
 * code matches.
 */
package com.belnotec.yegameSdk.yegame.impl.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {
    /**
     * A Fragment maps to its activity, which is null while it is not attached; any other type
     * gives null.
     */
    public static Activity toActivity(Object o) {
        if (o instanceof Fragment) {
            return ((Fragment) o).getActivity();
        } else if (o instanceof Activity) {
            return (Activity) o;
        } else {
            return null;
        }
    }

    /**
     * Searches only methods declared on the class itself, not inherited ones, and returns the
     * first match; getDeclaredMethods has no fixed order, so two methods with the same code may
     * resolve either way.
     */
    public static <A extends Annotation> Method findAnnotatedMethod(Class<?> clazz, Class<A> annotation, int requestCode) {
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(annotation) && PermissionUtils.matchesRequestCode(method, annotation, requestCode)) {
                return method;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList;
    }

    public static boolean isMarshmallowOrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Reads requestCode from whichever of the two annotations is passed, and any other annotation
     * class never matches; callers must check isAnnotationPresent first, since getAnnotation
     * returns null otherwise.
     */
    public static boolean matchesRequestCode(Method method, Class annotation, int requestCode) {
        if (annotation.equals(PermissionAllowed.class)) {
            return requestCode == method.getAnnotation(PermissionAllowed.class).requestCode();
        } else if (annotation.equals(PermissionDenied.class)) {
            return requestCode == method.getAnnotation(PermissionDenied.class).requestCode();
        } else {
            return false;
        }
    }
}
