/*
 * Builds the channel's IUser once through PluginFactory, then forwards the framework's account
 * calls to it. Each forwarding method first asks loaded(), so a call made before init, or after
 * init failed, is logged under its method name and otherwise ignored. The three calls at the end
 * never reach the plug-in.
 */
package com.belnotec.yegameSdk.yegame.plugin;

import com.belnotec.yegameSdk.yegame.IUser;
import com.belnotec.yegameSdk.yegame.PluginFactory;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;

/**
 * Holds the channel's user plug-in (IUser) and hands the framework's calls to it.
 */
public class plgUser {
    private static plgUser instance;
    private IUser userPlugin;

    public static plgUser getInstance() {
        if (instance == null) {
            instance = new plgUser();
        }
        return instance;
    }

    // 按渠道构建用户插件，构造时即初始化渠道
    public void init(int sdkChannelID) throws Exception {
        // If initPlugin throws, userPlugin keeps its earlier value and the exception goes to the
        // caller.
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(sdkChannelID, "user");
    }

    /**
     * Logs the caller's name when nothing is loaded, so a missing plug-in shows which call was
     * lost.
     */
    private boolean loaded(String method) {
        if (userPlugin == null) {
            LogUtil.e(method + ": 用户插件未加载");
        }
        return userPlugin != null;
    }

    public void login() {
        if (loaded("login")) userPlugin.login();
    }

    public void login(String customData) {
        // Logs under the name loginCustom, which matches the plug-in method this calls, not this
        // overload's own name.
        if (loaded("loginCustom")) userPlugin.loginCustom(customData);
    }

    public void switchLogin() {
        if (loaded("switchLogin")) userPlugin.switchLogin();
    }

    public void logout() {
        if (loaded("logout")) userPlugin.logout();
    }

    public void showAccountCenter() {
        // The plug-in's boolean result is discarded, so the caller cannot tell whether a centre
        // was shown.
        if (loaded("showAccountCenter")) userPlugin.showAccountCenter();
    }

    public void submitExtraData(UserExtraData extraData) {
        if (loaded("submitExtraData")) userPlugin.submitExtraData(extraData);
    }

    public void exit() {
        // When nothing is loaded, exit is only logged, so no exit flow starts.
        if (loaded("exit")) userPlugin.exit();
    }

    public void postGiftCode(String code) {
        if (loaded("postGiftCode")) userPlugin.postGiftCode(code);
    }

    public void realNameRegister() {
        if (loaded("realNameRegister")) userPlugin.realNameRegister();
    }

    public void queryAntiAddiction() {
        if (loaded("queryAntiAddiction")) userPlugin.queryAntiAddiction();
    }

    // The channel plug-ins have no calls for these; they are only logged.
    public void reportRole(String roleInfo) {
        LogUtil.e("reportRole: 渠道不支持");
    }

    public void openForum() {
        LogUtil.e("openForum: 渠道不支持");
    }

    public void openCustomerService() {
        LogUtil.e("openCustomerService: 渠道不支持");
    }
}
