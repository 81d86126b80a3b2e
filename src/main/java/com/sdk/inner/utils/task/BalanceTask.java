/*
 * Pays with paychannel through PayService.getOrderInfo on a worker thread and settles the result
 * on the UI thread from that one reply, with no external payment page. Code 1 closes the pay
 * dialog, shows a success toast and reports the returned order_id through onPayResult. Any other
 * code closes the dialog, toasts the server's msg and reports it with -3.
 */
package com.sdk.inner.utils.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

public class BalanceTask {

    /**
     * Must be an Activity: it is cast for runOnUiThread and also used as the toast context.
     */
    private Context mContext;

    public BalanceTask(Context context) {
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

                        // A null result means no usable reply and is reported as a generic payment
                        // error.
                        if (resultData == null) {
                            // 取消对话框
                            ControlUI.getInstance().dismissPayDialog();
                            ControlCenter.getInstance().onResult(-3, "支付错误");
                        } else {

                            try {
                                int what = resultData.state.optInt("code");
                                String msg = resultData.state.optString("msg");

                                if (what == 1) {//请求数据成功
                                    ControlUI.getInstance().dismissPayDialog();
                                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                                    // The order id is read straight from this reply rather than
                                    // from the stored payParam.
                                    final String orderId = resultData.data.optString("order_id");//获取order_id，正常情况会返回服务端给的order_id
                                    ControlCenter.getInstance().onPayResult(orderId);
                                } else {
                                    ControlUI.getInstance().dismissPayDialog();
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    ControlCenter.getInstance().onResult(-3, msg);
                                }

                            } catch (Exception e) {
                                // Exceptions while reading the reply, such as a null data object,
                                // report a generic payment error with -3.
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
