/*
 * Told of a logout; isReLogin is a boxed Boolean, so it may arrive null.
 */
package com.fensatia.center.callbacks;

public interface ILogoutListenerCenter {
    void onLogout(Boolean isReLogin);
}
