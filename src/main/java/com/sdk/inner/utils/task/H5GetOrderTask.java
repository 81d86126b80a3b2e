package com.sdk.inner.utils.task;

import com.sdk.inner.base.PayParam;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

/**
 * Asks the pay server for the order of an H5 payment (sdk.pay.fororder), off the main thread. An accepted
 * order (data.order_id, data.pay_url) is kept in the payment and its page opens with the amount posted to it,
 * as PayService.pay posts it. A refused or failed request ends the payment with -3.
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
                        if (resultData.state == null || resultData.state.optInt("code") != 1 || resultData.data == null) {
                            ControlUI.getInstance().dismissPayDialog();
                            ControlCenter.getInstance().onResult(-3, resultData.state == null
                                    ? "获取订单失败" : resultData.state.optString("msg"));
                        } else {
                            payParam.setOrderId(resultData.data.optString("order_id"));
                            payParam.setPayUrl(resultData.data.optString("pay_url"));
                            ControlUI.getInstance().startH5Pay(payParam.getPayUrl(), "post", "",
                                    "&money=" + payParam.getPrice());
                        }
                    }
                });
            }
        }).start();
    }
}
