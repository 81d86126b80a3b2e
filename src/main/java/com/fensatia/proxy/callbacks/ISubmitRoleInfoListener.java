/*
 * Role-submit outcome: success without data, or a failure message.
 */
package com.fensatia.proxy.callbacks;

public interface ISubmitRoleInfoListener {
    void onSuccess();

    void onFail(String failMsg);
}
