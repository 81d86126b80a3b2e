/*
 * Callback with no data, told when an exit happens.
 */
package com.fensatia.center.callbacks;

public interface IExitListenerCenter {
    void onExit();
}
