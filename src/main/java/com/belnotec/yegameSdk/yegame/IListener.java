package com.belnotec.yegameSdk.yegame;

import com.belnotec.yegameSdk.yegame.verify.SDKToken;

/**
 * The game's callback: what the framework reports back to the game.
 */
public interface IListener {
    void onResult(int code, String msg);

    void onInit();

    void onLoginResult(SDKToken token);

    void onLogout();

    void onPayResult(String orderID);

    void onExit();
}
