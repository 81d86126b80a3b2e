package com.sdk.inner.callback;

/**
 * The choices of the exit dialog.
 */
public interface ZwExitCallback {

    void onContinue();

    void onExitGame();
}
