package com.sdk.inner.platform;

import com.sdk.inner.base.LoginResult;

/**
 * What the platform reports. Codes of onResult: -1 init, -2 login, -3 pay, -4 logout, -5 role data.
 */
public interface IListener {

    void onResult(int code, String msg);

    void onInit();

    void onLoginResult(LoginResult result);

    void onLogout();

    void onPayResult(String orderId);

    void onEnterGameResult();

    void onIDVerification();
}
