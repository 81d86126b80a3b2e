package com.sdk.inner.utils.task;

import com.sdk.inner.base.PayParam;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

/**
 * Asks the pay server for the order of an H5 payment (sdk.pay.fororder), off the main thread. A refused or
 * failed request ends the payment with -3. The H5 page of an accepted order is not joined here yet.
 */
public class H5GetOrderTask {

    public void getOrderId(final PayParam payParam) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResultData resultData = new PayService().getOrderId(payParam);
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultData.state == null || resultData.state.optInt("code") != 1) {
                            ControlUI.getInstance().dismissPayDialog();
                            ControlCenter.getInstance().onResult(-3, resultData.state == null
                                    ? "获取订单失败" : resultData.state.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
