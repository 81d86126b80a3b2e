/*
 * Implements the game's IUser interface by delegating calls to the ChannelSdkImpl singleton, and
 * its constructor runs the channel init, so an instance must exist before any login or exit.
 * Custom login, gift codes and anti-addiction queries do nothing, and showAccountCenter reports
 * false.
 */
package com.belnotec.yegameSdk.yegame.impl;

import android.app.Activity;

import com.belnotec.yegameSdk.yegame.IUser;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.utils.Arrays;

public class UserImpl implements IUser {

    private Activity context;
    /**
     * Only these three names make isSupportMethod return true; other delegated calls such as
     * switchLogin and realNameRegister are not listed.
     */
    private String[] supportMethod = new String[] { "login",
            "submitExtraData", "logout" };

    // 初始化平台
    public UserImpl(Activity activity) {
        this.context = activity;
        // Runs the full channel init with this activity, which also becomes the Context for exit's
        // dialog.
        ChannelSdkImpl.getInstance().init(this.context);
    }

    @Override
    public void exit() {
        ChannelSdkImpl.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Arrays here is the package's own utility class, not java.util.Arrays.
        return Arrays.contain(this.supportMethod, methodName);
    }

    @Override
    public void login() {
        ChannelSdkImpl.getInstance().login();
    }

    @Override
    public void loginCustom(String loginType) {

    }

    @Override
    public void logout() {
        ChannelSdkImpl.getInstance().logout();
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void realNameRegister() {
        ChannelSdkImpl.getInstance().realNameRegister();
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        ChannelSdkImpl.getInstance().submitExtendData(extraData);
    }

    @Override
    public void switchLogin() {
        ChannelSdkImpl.getInstance().switchLogin();
    }
}
