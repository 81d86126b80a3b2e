package com.fensatia.center.callbacks;

/**
 * Claims the red bag of a row.
 */
public interface IRedBagListener {
    void onReceive();
}
