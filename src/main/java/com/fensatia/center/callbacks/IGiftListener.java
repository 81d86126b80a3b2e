package com.fensatia.center.callbacks;

/**
 * The action of a gift row: claim it (all gifts) or copy its code (my gifts).
 */
public interface IGiftListener {
    void onSend();
}
