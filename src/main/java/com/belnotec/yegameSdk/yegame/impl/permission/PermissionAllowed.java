/*
 * Runtime-visible method marker that PermissionRequest finds by request code and calls once
 * permissions are granted.
 */
package com.belnotec.yegameSdk.yegame.impl.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionAllowed {
    int requestCode();
}
