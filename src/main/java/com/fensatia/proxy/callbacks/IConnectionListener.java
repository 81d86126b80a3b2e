/*
 * Async HTTP outcome: the parsed reply bean, or a failure message.
 */
package com.fensatia.proxy.callbacks;

import com.fensatia.proxy.beans.ResponseBean;

public interface IConnectionListener {
    <T extends ResponseBean> void onSuccess(T t);

    void onFail(String failMsg);
}
