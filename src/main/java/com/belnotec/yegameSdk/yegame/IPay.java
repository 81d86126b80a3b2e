package com.belnotec.yegameSdk.yegame;

import com.belnotec.yegameSdk.yegame.param.PayParams;

/**
 * The pay plug-in of a channel; built by plgPay with the game Activity (constructor (Activity)).
 */
public interface IPay {
    void pay(PayParams data);

    boolean isSupportMethod(String methodName);
}
