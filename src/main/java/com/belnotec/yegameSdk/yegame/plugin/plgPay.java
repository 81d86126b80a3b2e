/*
 * Builds the channel's IPay once through PluginFactory and passes each purchase to it. A pay
 * before init, or after a failed init, is only logged.
 */
package com.belnotec.yegameSdk.yegame.plugin;

import com.belnotec.yegameSdk.yegame.IPay;
import com.belnotec.yegameSdk.yegame.PluginFactory;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.PayParams;

/**
 * Holds the channel's pay plug-in (IPay); built after the user plug-in, which initialises the channel.
 */
public class plgPay {
    private static plgPay instance;
    private IPay payPlugin;

    public static plgPay getInstance() {
        if (instance == null) {
            instance = new plgPay();
        }
        return instance;
    }

    public void init(int sdkChannelID) throws Exception {
        // On any exception, the assignment does not happen and payPlugin keeps its earlier value,
        // which is null on the first try.
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(sdkChannelID, "pay");
    }

    public void pay(PayParams payParams) {
        // The purchase is dropped here and the game's listener is not called.
        if (payPlugin == null) {
            LogUtil.e("pay: 支付插件未加载");
        } else {
            payPlugin.pay(payParams);
        }
    }
}
