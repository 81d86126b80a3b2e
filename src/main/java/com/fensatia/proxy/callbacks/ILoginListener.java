/*
 * Login outcome: the login data as a string, or a failure message.
 */
package com.fensatia.proxy.callbacks;

public interface ILoginListener {
    void onSuccess(String params);

    void onFail(String failMsg);
}
