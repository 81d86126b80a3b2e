/*
 * Payment outcome; TradeActivity passes GamePayParams as JSON on success.
 */
package com.fensatia.proxy.callbacks;

public interface IPayListener {
    void onSuccess(String orderResult);

    void onFail(String failMsg);
}
