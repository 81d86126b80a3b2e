/*
 * Sends a payment for paychannel through PayService.getOrderInfo on a background thread and
 * handles the single reply on the UI thread, with no separate payment step. When the reply's code
 * is 1, the dialog closes, a success toast shows and the reply's order_id goes to onPayResult.
 * Otherwise the dialog closes, the server's msg is toasted and then reported with -3.
 */
package com.sdk.inner.utils.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

public class YbBalanceTask {

    /**
     * Must be an Activity, since the worker thread casts it for runOnUiThread and the toasts use
     * it as their context.
     */
    private Context mContext;

    public YbBalanceTask(Context context) {
        this.mContext = context;
    }

    public void pay(final String paychannel) {
        // 开启一个线程,访问网络需要在子线程中
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResultData resultData = new PayService().getOrderInfo(paychannel);

                // 切换回主线程刷新UI
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // No reply at all is reported as a generic payment error, after closing
                        // the dialog.
                        if (resultData == null) {
                            // 取消对话框
                            ControlUI.getInstance().dismissPayDialog();
                            ControlCenter.getInstance().onResult(-3, "支付错误");
                        } else {

                            try {
                                int what = resultData.state.optInt("code");
                                String msg = resultData.state.optString("msg");

                                // Only code 1 means the payment went through; any other code is
                                // treated as a failure carrying the server's msg.
                                if (what == 1) {
                                    ControlUI.getInstance().dismissPayDialog();
                                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                                    // The order id comes from this reply itself, not from
                                    // payParam.
                                    final String orderId = resultData.data.optString("order_id");//获取order_id，正常情况会返回服务端给的order_id
                                    ControlCenter.getInstance().onPayResult(orderId);
                                } else {
                                    ControlUI.getInstance().dismissPayDialog();
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    ControlCenter.getInstance().onResult(-3, msg);
                                }
                            } catch (Exception e) {
                                // A failure while reading the reply, for example a null data
                                // object, is reported with -3 as a generic payment error.
                                e.printStackTrace();
                                ControlCenter.getInstance().onResult(-3, "支付错误");
                            }
                        }

                    }
                });
            }
        }).start();

    }
}
