/*
 * Lists the calls a channel bridge must answer, from init with a Context through login, pay, role
 * data and the account tools to exit.
 */
package com.belnotec.yegameSdk.yegame;

import android.content.Context;

import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.ShareParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;

/**
 * One channel's bridge: the calls the plug-ins make on the channel's own SDK.
 */
public interface ISDK {
    void init(Context context);

    void login();

    void loginCustom(String param);

    void switchLogin();

    void logout();

    void pay(PayParams params);

    void submitExtendData(UserExtraData data);

    void showAccountCenter();

    void postGiftCode(String giftCode);

    /**
     * ShareParams declares no fields, so the bridge receives no share content through this
     * parameter.
     */
    void share(ShareParams params);

    void realNameRegister();

    void queryAntiAddiction();

    void exit();
}
