/*
 * Shows the product, the amount in yuan and the order id from the Intent's GamePayParams. The pay
 * button passes the order's pay_url to Alipay's PayTask. A 9000 result code sends the params as
 * JSON to iPayListener.onSuccess. The close button, the back key, a refused start and any other
 * result code all go through fail, which reports onFail and finishes.
 */
package com.fensatia.proxy.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.fensatia.proxy.beans.GamePayParams;
import com.fensatia.proxy.beans.OrderCreateResult;
import com.fensatia.proxy.callbacks.IPayListener;
import com.fensatia.proxy.utils.GSONUtil;
import com.fensatia.proxy.utils.LogUtil;
import com.fensatia.proxy.utils.ResourceUtil2;

import java.util.Locale;

/**
 * The SDK's pay screen for an order the server answered with cut_pay: it shows the order and hands
 * its pay_url to Alipay. Paid, iPayListener gets the GamePayParams as JSON; otherwise onFail. Either
 * way the screen closes.
 */
public class TradeActivity extends Activity {

    /**
     * Static and not set here; it must be assigned before this screen starts, because every exit
     * path calls it.
     */
    public static IPayListener iPayListener;

    private GamePayParams gamePayParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil2 res = ResourceUtil2.getInstance();
        setContentView(res.getLayoutResource("gamble_trade"));

        // The caller must put the params under this key with an order already attached.
        gamePayParams = (GamePayParams) getIntent().getSerializableExtra("GamePayParams");
        final OrderCreateResult order = gamePayParams.getOrderCreateResult();
        ((TextView) findViewById(res.getIdResource("gamble_trade_product"))).setText(gamePayParams.getProductName());
        ((TextView) findViewById(res.getIdResource("gamble_trade_amount")))
                .setText(String.format(Locale.US, "¥%.2f", gamePayParams.getTotalPrice() / 100f));
        ((TextView) findViewById(res.getIdResource("gamble_trade_order"))).setText("订单号: " + order.getOrder_id());

        findViewById(res.getIdResource("gamble_trade_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button keeps a second tap from starting another payment.
                view.setEnabled(false);
                pay(order.getPay_url());
            }
        });
        findViewById(res.getIdResource("gamble_trade_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fail("支付已取消");
            }
        });
    }

    private void pay(String payUrl) {
        // The callback's work is posted to the UI thread, so the listener and finish run there.
        boolean started = new PayTask(this).payInterceptorWithUrl(payUrl, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("Gamble_Common", "支付结果: " + result.getResultCode());
                        // 9000 is Alipay's "paid".
                        if ("9000".equals(result.getResultCode())) {
                            iPayListener.onSuccess(GSONUtil.convertToString(gamePayParams));
                            finish();
                        } else {
                            fail("支付未完成: " + result.getResultCode());
                        }
                    }
                });
            }
        });
        // False means PayTask did not take the URL, so the screen fails at once.
        if (!started) {
            fail("无法发起支付");
        }
    }

    @Override
    public void onBackPressed() {
        fail("支付已取消");
    }

    /**
     * Reports the failure and then closes.
     */
    private void fail(String msg) {
        iPayListener.onFail(msg);
        finish();
    }
}
