/*
 * Payment adapter that passes each pay request to the shared NDsdkSDK singleton and answers true
 * for any method name.
 */
package com.fenrotix.channel.nuodun;

import android.app.Activity;

import com.belnotec.yegameSdk.yegame.IPay;
import com.belnotec.yegameSdk.yegame.param.PayParams;

public class NDSdkPay implements IPay {
    public NDSdkPay(Activity activity)
    {

    }

    @Override
    public void pay(PayParams data) {
       NDsdkSDK.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
