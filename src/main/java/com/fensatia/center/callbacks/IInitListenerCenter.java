/*
 * Result of initialisation: a message on success or on failure.
 */
package com.fensatia.center.callbacks;

public interface IInitListenerCenter {
    void onSuccess(String message);

    void onFail(String message);
}
