package com.sdk.inner.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's session state: app keys, device, the logged-in account and the saved accounts.
 */
public class BaseInfo {
    public String UUID;
    public String androidId;
    public String gAppId;
    public String gAppKey;
    public String gChannnel;
    public String gIMSI1;
    public String gIMSI2;
    public boolean gIsAutoLogin;
    public String gSessionId;
    public String gUid;
    public String nickName;
    public boolean isBinding;
    public String packageName;
    public String phoneNum;
    public String regName;
    public String resetPass;
    public LoginInfo login;
    // saved accounts, the newest last
    public List<LoginInfo> loginList = new ArrayList<LoginInfo>();
    public LoginResult loginResult;
    public PayParam payParam;
    public ExtraData extraData;
}
