/*
 * Logout callback carrying one boxed Boolean, which may be null.
 */
package com.fensatia.proxy.callbacks;

public interface ILogoutListener {
    void onLogout(Boolean isLegal);
}
