package com.fensatia.center.callbacks;

public interface ILoginListenerCenter {
    /**
     * @param json the login info: uid, time, sign, eliminate, isRegister
     */
    void onSuccess(String json);

    void onFail(String message);
}
