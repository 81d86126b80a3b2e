/*
 * Runtime-visible method marker for the denied case, matched by request code through
 * PermissionUtils.matchesRequestCode.
 */
package com.belnotec.yegameSdk.yegame.impl.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDenied {
    int requestCode();
}
