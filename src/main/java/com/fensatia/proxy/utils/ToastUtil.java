package com.fensatia.proxy.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The Gamble platform's toasts, with the SDK's long message and its tips.
 */
public class ToastUtil extends com.fensatia.center.utils.ToastUtil {

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showTips(Context context, String msg) {
        show(context, msg);
    }
}
