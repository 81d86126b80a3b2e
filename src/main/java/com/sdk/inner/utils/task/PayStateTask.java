package com.sdk.inner.utils.task;

import android.app.Activity;

import com.sdk.inner.base.PayParam;
import com.sdk.inner.bean.YouBiBalanceBean;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;
import com.sdk.inner.ui.dialog.ZwYoubiPayConfirmDialog;
import com.sdk.inner.ui.dialog.ZwYoubiPayTipsDialog;

/**
 * Asks the pay server how a payment is to be made (sdk.pay.getPayState), off the main thread, and takes the
 * route its data.pay_type names: "h5" the H5 order page, "alipay" an app order paid in Alipay through its
 * data.pay_channel, "youbi" the platform coin: confirmed when the coin balance covers the price (one coin a
 * yuan), else the top-up tips. A refused or failed request, or another route, ends the payment with -3.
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
                final String payType = resultData.data == null ? "" : resultData.data.optString("pay_type");
                final YouBiBalanceBean balance = "youbi".equals(payType) ? new PayService().getYouBiBalance() : null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultData.state == null || resultData.state.optInt("code") != 1) {
                            fail(resultData.state == null ? "查询支付方式失败" : resultData.state.optString("msg"));
                        } else if ("h5".equals(payType)) {
                            ControlCenter.getInstance().H5Pay(payParam);
                        } else if ("alipay".equals(payType)) {
                            new AliPayTask(mActivity).aliPay(resultData.data.optString("pay_channel"));
                        } else if (!"youbi".equals(payType)) {
                            fail("不支持的支付方式");
                        } else if (balance == null) {
                            fail("查询游币余额失败");
                        } else {
                            int price = (int) Math.ceil(Double.parseDouble(payParam.getPrice()));
                            if (balance.getCoin() >= price) {
                                new ZwYoubiPayConfirmDialog(mActivity, price).show();
                            } else {
                                new ZwYoubiPayTipsDialog(mActivity).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void fail(String msg) {
        ControlUI.getInstance().dismissPayDialog();
        ControlCenter.getInstance().onResult(-3, msg);
    }
}
