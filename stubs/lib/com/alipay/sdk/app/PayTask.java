/*
 * Stand-in for the Alipay SDK's PayTask (billing; not served by any registry).
 * It never pays: an Alipay page is taken over and answered as cancelled by the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    /** Alipay's result code for "the user cancelled the payment". */
    public static final String RESULT_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes over an Alipay cashier URL and answers it as unpaid; any other URL is left to the caller's WebView.
     */
    public boolean payInterceptorWithUrl(String url, boolean showPayLoading, final H5PayCallback callback) {
        if (url == null || !(url.startsWith("alipays:") || url.contains("alipay.com"))) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(RESULT_CANCELLED, ""));
            }
        }).start();
        return true;
    }
}
