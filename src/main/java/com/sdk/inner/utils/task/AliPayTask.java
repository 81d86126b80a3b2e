/*
 * Requests an Alipay order from PayService on a worker thread, then on the UI thread either passes
 * the returned payData to ControlUI.AliH5Pay or closes the pay dialog and reports code -3 to
 * ControlCenter. A successful reply's order id is written into the shared base info's payParam.
 * mHandler reads that stored id back when it gets a pay-result message whose status is 9000. Every
 * failure path, in the request and in the handler, reports -3, each with its own message.
 */
package com.sdk.inner.utils.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sdk.inner.base.PayResult;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.service.PayService;

import java.util.Map;

public class AliPayTask {

    /**
     * Must be an Activity, because the worker thread casts it to post the reply through
     * runOnUiThread; any other Context throws ClassCastException there.
     */
    private Context mContext;

    public AliPayTask(Context context) {
        this.mContext = context;
    }

    /**
     * Returns at once; the outcome arrives later through ControlCenter or ControlUI, and
     * paychannel goes unchanged to PayService.getOrderInfo.
     */
    public void aliPay(final String paychannel) {
        // 开启一个线程,访问网络需要在子线程中
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResultData resultData = new PayService().getOrderInfo(paychannel);

                // 切换回主线程刷新UI
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null result means no usable reply came back and is reported as an
                        // empty Alipay order.
                        if (resultData == null) {
                            // 取消对话框
                            ControlUI.getInstance().dismissPayDialog();
                            ControlCenter.getInstance().onResult(-3, "支付宝订单返回为空");
                        } else {
                            try {

                                int what = resultData.state.optInt("code");
                                String msg = resultData.state.optString("msg");

                                // Only code 1 counts as a created order; any other code closes the
                                // dialog and forwards the server's msg as the -3 message.
                                if (what == 1) {
                                    final String OrderInfo = resultData.data.optString("payData");//字符串Json
                                    final String order_id = resultData.data.optString("order_id");
                                    // 将订单号保存到当前登录对象中
                                    ControlCenter.getInstance().getBaseInfo().payParam.setOrderId(order_id);
                                    // The order id is saved before AliH5Pay starts so that the
                                    // 9000 branch in mHandler can pass it to onPayResult.
                                    ControlUI.getInstance().AliH5Pay(OrderInfo);
                                } else {
                                    ControlUI.getInstance().dismissPayDialog();
                                    ControlCenter.getInstance().onResult(-3, msg);
                                }
                            } catch (Exception e) {
                                // Any exception while reading the reply, for example a null data
                                // object, ends here, closes the dialog and is reported as a parse
                                // error.
                                e.printStackTrace();
                                ControlUI.getInstance().dismissPayDialog();
                                ControlCenter.getInstance().onResult(-3, "解析支付宝订单错误");
                            }

                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Message.what values for mHandler; only SDK_PAY_FLAG has a branch, so SDK_AUTH_FLAG and every
     * other value fall to default and do nothing.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The dialog is closed first, whatever status follows.
                    ControlUI.getInstance().dismissPayDialog();
                    // msg.obj must be a Map; any other object throws ClassCastException on this
                    // line.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果,请商户依赖服务端的异步通知结果,同步通知结果,仅作为支付结束的通知
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Statuses 6001 and 6002 get their own messages; every other non-9000 status,
                    // null included, gets the generic failure message.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus为9000表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功,需要依赖服务端的异步通知.
                        ControlCenter.getInstance().onPayResult(ControlCenter.getInstance().getBaseInfo().payParam.getOrderId());
                    } else {
                        // 判断resultStatus为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ControlCenter.getInstance().onResult(-3, "用户取消");
                            // "6001"代表用户中途取消
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ControlCenter.getInstance().onResult(-3, "网络连接出错");
                            // "6002"代表网络连接出错
                        } else {
                            // 其它值就可以判断为支付失败,包含系统返回的支付结果结果为拒绝支付/用户中途取消支付/其它失败原因等
                            ControlCenter.getInstance().onResult(-3, "支付不成功");

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
