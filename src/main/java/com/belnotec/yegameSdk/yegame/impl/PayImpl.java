package com.belnotec.yegameSdk.yegame.impl;

import android.app.Activity;

import com.belnotec.yegameSdk.yegame.IPay;
import com.belnotec.yegameSdk.yegame.param.PayParams;

/**
 * IPay plug-in of the ZW channel; pays through ChannelSdkImpl, which UserImpl has initialised.
 */
public class PayImpl implements IPay {

    public PayImpl(Activity activity) {
    }

    @Override
    public void pay(PayParams data) {
        ChannelSdkImpl.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
