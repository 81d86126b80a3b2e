package com.fensatia.center.callbacks;

import com.fensatia.center.beans.ResponseBeanCenter;

/**
 * The answer of one request sent by HttpRequestUtils, on the main thread.
 */
public interface IConnectionListenerCenter {
    <T extends ResponseBeanCenter> void onSuccess(T result);

    void onFail(String message);
}
