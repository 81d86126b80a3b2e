/*
 * Builds a runtime permission request for an Activity: from, setRequestCode and setPermissions
 * fill the fields, then request finds which permissions are missing and asks the system only for
 * those. When nothing is missing, or the device is below Android M, success is reported at once,
 * either through the callback or by calling the host's @PermissionAllowed method with the matching
 * code. The callback lives in a static field, so it is shared by every request and stays set until
 * a later request passes a new non-null one. The system's answer to a real request goes to the
 * host's onRequestPermissionsResult, not through this class.
 */
package com.belnotec.yegameSdk.yegame.impl.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PermissionRequest {
    private int requestCode;
    private Object host;
    private String[] permissions;
    private static PermissionCallback callback;

    private PermissionRequest(Object host) {
        this.host = host;
    }

    /**
     * Only Activity hosts can be created here, although the static request path also accepts a
     * Fragment.
     */
    public static PermissionRequest from(Activity host) {
        return new PermissionRequest(host);
    }

    private static void invokeAllowedMethod(Object object, int requestCode) {
        Class<?> clazz = object.getClass();
        Method method = PermissionUtils.findAnnotatedMethod(clazz, PermissionAllowed.class, requestCode);
        invokeMethod(object, method);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Object object, int requestCode, String[] permissions) {
        // Before M, permissions are granted at install time, so success is reported without
        // asking.
        if (!PermissionUtils.isMarshmallowOrLater()) {
            if(callback!=null)
            {
                // 已经同意过了
                callback.onResult(requestCode);
            }
            else
            {
                // 已经同意过了
                Class<?> clazz = object.getClass();
                Method method = PermissionUtils.findAnnotatedMethod(clazz, PermissionAllowed.class, requestCode);
                invokeMethod(object, method);
            }
            return;
        }
        // Only denied entries are requested; asking for CAMERA and RECORD_AUDIO with CAMERA
        // already granted asks the system for RECORD_AUDIO alone.
        Activity activity = PermissionUtils.toActivity(object);
        List<String> deniedList = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (deniedList.size() > 0) {
            // 向用户申请没有同意过的权限
            if (object instanceof Activity) {
                ((Activity) object).requestPermissions(deniedList.toArray(new String[deniedList.size()]), requestCode);
            } else if (object instanceof Fragment) {
                ((Fragment) object).requestPermissions(deniedList.toArray(new String[deniedList.size()]), requestCode);
            } else {
                // Reached for hosts that are neither an Activity nor a Fragment.
                throw new IllegalArgumentException(object.getClass().getName() + " is not supported");
            }
        } else {
            // 已经同意过了
            if(callback!=null)
            {
                // 已经同意过了
                callback.onResult(requestCode);
            }
            else
            {
                invokeAllowedMethod(object, requestCode);
            }
        }
    }

    /**
     * Makes private annotated methods callable; exceptions from reflection or thrown by the target
     * are printed, not rethrown, and a null method is ignored.
     */
    private static void invokeMethod(Object object, Method method) {
        if (method != null) {
            try {
                if (!method.isAccessible()) method.setAccessible(true);
                method.invoke(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasAllPermissions(Object object, String[] permissions) {
        Activity activity = PermissionUtils.toActivity(object);
        List<String> deniedPermissionList = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (deniedPermissionList.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns this for chaining, as in
     * from(activity).setRequestCode(1).setPermissions(p).request(cb).
     */
    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(PermissionCallback cb) {
        if(cb!=null)
        {
            // A null cb leaves the earlier callback in place, so success then goes to that
            // callback instead of the host's annotated method.
            callback=cb;
        }
        PermissionRequest.requestPermissions(host, requestCode, permissions);
    }

    /**
     * Receives the request code when every permission was already granted or the device is below
     * M.
     */
    public interface PermissionCallback{
        public abstract void onResult(int requestCode);
    }
}
