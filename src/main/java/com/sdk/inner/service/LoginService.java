package com.sdk.inner.service;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.net.HttpUtility;
import com.sdk.inner.platform.ControlCenter;

/**
 * The account services of the SDK server: init, login, register, SMS code, phone, password and real name.
 * It keeps no state: the session is read from ControlCenter's BaseInfo.
 */
public class LoginService extends HttpUtility {

    public HttpResultData init() {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        InitInfo initInfo = InitInfo.getInstance();
        return result(request("sdk.game.init", "udid", baseInfo.UUID, "packageName", baseInfo.packageName,
                "androidVersion", initInfo.getAndroidVersion(), "manufacturer", initInfo.getManufacturer(),
                "phoneModel", initInfo.getModel()));
    }

    public HttpResultData login(String username, String password) {
        return result(request("sdk.user.login", "username", username, "password", password,
                "udid", ControlCenter.getInstance().getBaseInfo().UUID));
    }

    public HttpResultData loginMobile(String phone, String code) {
        return result(request("sdk.user.mobileLogin", "phone", phone, "code", code,
                "udid", ControlCenter.getInstance().getBaseInfo().UUID));
    }

    public HttpResultData register(String username, String password) {
        return result(request("sdk.user.register", "username", username, "password", password,
                "udid", ControlCenter.getInstance().getBaseInfo().UUID));
    }

    /**
     * Asks the server to send a login code to the phone; returns the reply's body.
     */
    public String sendAuthMsg(String phone) {
        return request("sdk.user.sendCode", "phone", phone);
    }

    public HttpResultData bindingPhone(String username, String phone, String code) {
        return result(request("sdk.user.bindPhone", "username", username, "phone", phone, "code", code,
                "sid", ControlCenter.getInstance().getBaseInfo().gSessionId));
    }

    /**
     * Sets a new password for the logged-in account; the session is the proof.
     */
    public HttpResultData resetPassword(String code, String password) {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        return result(request("sdk.user.resetPassword", "uid", baseInfo.gUid, "sid", baseInfo.gSessionId,
                "code", code, "password", password));
    }

    /**
     * Real-name verification of the account; returns the reply's body, whose data tells is_adult.
     */
    public String IDVerification(String username, String realName, String idCard) {
        return request("sdk.user.realName", "username", username, "realName", realName, "idCard", idCard);
    }
}
