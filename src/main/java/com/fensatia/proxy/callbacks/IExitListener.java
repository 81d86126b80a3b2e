/*
 * Exit callback whose single method takes no arguments.
 */
package com.fensatia.proxy.callbacks;

public interface IExitListener {
    void onExit();
}
