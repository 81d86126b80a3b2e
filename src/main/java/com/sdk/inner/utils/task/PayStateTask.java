package com.sdk.inner.utils.task;

import android.app.Activity;

import com.sdk.inner.base.PayParam;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

/**
 * Asks the pay server how a payment is to be made (sdk.pay.getPayState), off the main thread. A refused or
 * failed request ends the payment with -3. The routes an accepted answer names (H5, Alipay, platform coin) are
 * not joined here yet.
 */
public class PayStateTask {
    private final Activity mActivity;

    public PayStateTask(Activity activity) {
        this.mActivity = activity;
    }

    public void getPayState(final PayParam payParam) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResultData resultData = new PayService().getPayState(payParam);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultData.state == null || resultData.state.optInt("code") != 1) {
                            ControlUI.getInstance().dismissPayDialog();
                            ControlCenter.getInstance().onResult(-3, resultData.state == null
                                    ? "查询支付方式失败" : resultData.state.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
