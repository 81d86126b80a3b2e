/*
 * User adapter that initialises the shared NDsdkSDK with the given activity when it is
 * constructed. It forwards login, logout, exit, real-name and role-data calls to that singleton,
 * while the other interface methods do nothing or return false.
 */
package com.fenrotix.channel.nuodun;

import android.app.Activity;

import com.belnotec.yegameSdk.yegame.IUser;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.utils.Arrays;

public class NDSdkUser implements IUser{
    /**
     * Only these names make isSupportMethod return true; any other name, such as loginCustom or
     * switchLogin, yields false.
     */
    private String[] supportedMethods = {
            "login",
            "logout",
            "exit",
            "realNameRegister",

    };
    public NDSdkUser(Activity activity)
    {
        // Building this object is what runs channel init, so it must exist before login or pay,
        // which use the activity stored during init.
        NDsdkSDK.getInstance().init(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void login() {
        NDsdkSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String method) {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public boolean showAccountCenter() {
        // Always reports false and never calls NDsdkSDK.showAccountCenter.
        return false;
    }

    @Override
    public void logout() {
        NDsdkSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        NDsdkSDK.getInstance().submitExtendData(data);
    }

    @Override
    public void exit() {
        NDsdkSDK.getInstance().exit();
    }

    @Override
    public void postGiftCode(String giftcode) {

    }

    @Override
    public void realNameRegister() {
        NDsdkSDK.getInstance().realNameRegister();
    }

    @Override
    public void queryAntiAddiction() {

    }
}
