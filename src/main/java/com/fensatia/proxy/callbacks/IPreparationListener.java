/*
 * A success-only callback with no payload and no failure path.
 */
package com.fensatia.proxy.callbacks;

public interface IPreparationListener {
    void onSuccess();
}
