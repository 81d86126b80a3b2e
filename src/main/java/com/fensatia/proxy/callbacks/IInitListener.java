/*
 * Init outcome: a JSON string on success, a message on failure.
 */
package com.fensatia.proxy.callbacks;

public interface IInitListener {
    void onSuccess(String jsonData);

    void onFail(String msg);
}
