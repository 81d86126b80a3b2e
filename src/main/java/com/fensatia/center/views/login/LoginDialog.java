/*
 * Runs the login activity. It builds the login, phone-login and register pages once and shows one
 * at a time in a single FrameLayout through renewView, while loginAnswer builds the listener that
 * receives a login request's answer. A successful answer fills the static GambleCenterSdk account
 * fields and saves name and password through recordAccount. It then either reports to the static
 * loginListener or, when the real name is not verified, opens the identification prompt; in
 * red-packet mode it also asks the server whether WeChat is bound.
 */
package com.fensatia.center.views.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fensatia.center.page.Page;
import com.fensatia.center.beans.LoginResult;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.beans.WXIDResult;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.callbacks.ILoginListenerCenter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.ConfigReader;
import com.fensatia.center.utils.GSONUtil;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.MetaDataReader;
import com.fensatia.center.utils.SerializeUtil;
import com.fensatia.center.utils.SpUtil;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.views.other.GambleBindWXDialog;
import com.fensatia.center.views.other.GambleDialog;
import com.fensatia.center.views.other.IdentificationDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 登陆界面
 */
public class LoginDialog extends Activity {

    /**
     * Receives the login outcome. It must hold a listener before a verified login succeeds or back
     * is pressed with the meta flag on, since both call it directly.
     */
    public static ILoginListenerCenter loginListener = null;
    private Activity mActivity;
    private FrameLayout container;
    private LoginView loginView;
    private PhoneLoginVIew phoneLoginVIew;
    /**
     * Read from the IsRedBagMode intent extra, false when absent; when true, a successful login
     * also checks the WeChat binding.
     */
    private boolean isRedBagMode = false;

    private RegisterView registerView;

    /**
     * Page ids accepted by renewView.
     */
    public static final int VIEW_LOGIN = 0;
    public static final int VIEW_PHONE_LOGIN = 1;
    public static final int VIEW_REGISTER = 2;
    private Page currentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        container = new FrameLayout(mActivity);
        loginView = new LoginView(this);
        phoneLoginVIew = new PhoneLoginVIew(this);
        registerView = new RegisterView(this);

        isRedBagMode = getIntent().getBooleanExtra("IsRedBagMode", false);

        renewView(VIEW_LOGIN);
    }

    /**
     * Swaps the shown page: it clears the container, picks the page for the id, adds its view and
     * sets the container as content again. An id other than the three constants keeps the current
     * page, so the same view is added again.
     */
    public void renewView(int viewID) {
        container.removeAllViews();
        switch (viewID) {
            case VIEW_LOGIN:
                currentView = loginView;
                break;
            case VIEW_PHONE_LOGIN:
                currentView = phoneLoginVIew;
                break;
            case VIEW_REGISTER:
                currentView = registerView;
                break;
        }
        container.addView(currentView.getContent());
        setContentView(container);
        container.requestFocus();
    }

    /**
     * The answer to a login sent by one of the pages: on success the account becomes the logged-in
     * one and is kept (password is null for a phone login), then the login goes on to the game,
     * through the real-name check when the account has no verified real name.
     */
    IConnectionListenerCenter loginAnswer(final String password) {
        return new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T bean) {
                // A non-zero code only shows a toast; the activity stays open so the user can try
                // again.
                if (bean.getCode() != 0) {
                    ToastUtil.show(mActivity, "登录失败: " + bean.getMsg());
                    return;
                }
                LoginResult result = (LoginResult) bean;
                GambleCenterSdk.userId = result.getUid();
                GambleCenterSdk.userName = result.getUsername();
                GambleCenterSdk.password = password;
                GambleCenterSdk.phone = result.getPhone();
                GambleCenterSdk.realNameStatus = result.getIs_real_name();
                // Only a password login is recorded, so recordAccount never gets a null password
                // from here.
                if (password != null) {
                    recordAccount(mActivity, result.getUsername(), password);
                }
                Map<String, String> info = new HashMap<>();
                info.put("uid", result.getUid());
                info.put("time", result.getTime());
                info.put("sign", result.getSign());
                info.put("eliminate", result.getEliminate());
                // isRegister is sent as the string true only when is_register equals 1, and as
                // false for any other value.
                info.put("isRegister", String.valueOf(result.getIs_register() == 1));
                // A status of exactly 1 passes the info to loginListener as JSON at once. Any
                // other value holds it back for the identification flow, which receives both
                // result and info.
                if (GambleCenterSdk.realNameStatus == 1) {
                    loginListener.onSuccess(GSONUtil.convertToString(info));
                } else {
                    identifyAccount(result, info);
                }
                // Both branches then run the WeChat check and close this activity. The check is
                // asynchronous and its dialog uses the SDK's activity, so it can still appear
                // after finish.
                checkWXStatus();
                finish();
            }

            @Override
            public void onFail(String errMessage) {
                LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + errMessage);
                ToastUtil.show(mActivity, "发起网络请求失败: " + errMessage);
            }
        };
    }

    public void checkWXStatus() {
        if (isRedBagMode) { // 红包游戏
            Map<String, String> map = new HashMap<>();
            map.put("ct", "red_packet");
            map.put("ac", "getwx");
            map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
            map.put("user_id", GambleCenterSdk.userId);
            HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", map, WXIDResult.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T bean) {
                    WXIDResult wxidResult = (WXIDResult) bean;
                    if (bean.getCode() == 0) {
                        LogUtils.logError("GambleCenter_Common", "官网SDK查询微信绑定状态成功: " + bean.getMsg());
                        // A null or empty openid means no WeChat binding, so the bind dialog is
                        // offered; its button sends a WeChat SendAuth request with userinfo scope
                        // through the SDK's API object.
                        if (wxidResult.getOpenid() == null || TextUtils.isEmpty(wxidResult.getOpenid())) {
                            new GambleBindWXDialog(GambleCenterSdk.getActivity(), new GambleBindWXDialog.GambleBindWXDialogListener() {
                                @Override
                                public void bindWX() {
                                    SendAuth.Req req = new SendAuth.Req();
                                    req.scope = "snsapi_userinfo";
                                    req.state = "wechat_sdk_demo_test";
                                    GambleCenterSdk.getWxApi().sendReq(req);
                                }
                            }).show();
                        }
                    } else {
                        LogUtils.logError("GambleCenter_Common", "官网SDK查询微信绑定状态失败: " + bean.getMsg());
                    }
                }

                @Override
                public void onFail(String errMessage) {
                    LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + errMessage);
                    ToastUtil.show(mActivity, "发起网络请求失败: " + errMessage);
                }
            });
        }
    }

    /**
     * Moves the account to the front of the saved list and stores it. The old map is read from
     * preferences, any entry for this name is dropped, and a new LinkedHashMap takes this name
     * first, then the others in their old order. For example, stored {a=1, b=2} and a login of b
     * with 3 gives {b=3, a=1}.
     */
    public static void recordAccount(Context context, String username, String password) {
        //保存账号
        String accountJson = SpUtil.getString(context, SpUtil.KEY_ACCOUNT);
        LinkedHashMap<String, String> accountMap = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(accountJson)) {
            LinkedHashMap<String, String> priMap = (LinkedHashMap<String, String>) SerializeUtil.deserialize(accountJson);
            if (priMap.containsKey(username)) {
                priMap.remove(username);
            }
            accountMap.put(username, password);
            Set<String> accountSet = priMap.keySet();
            for (String str : accountSet) {
                accountMap.put(str, priMap.get(str));
            }
        } else
            accountMap.put(username, password);

        //写入本地文件(已获取权限或Android6.0以下)
        try {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("ACCOUNT", SerializeUtil.serialize(accountMap));
            map.put("LAST_LOGIN_NAME", SerializeUtil.serialize(username));
            map.put("LAST_LOGIN_PASSWORD", SerializeUtil.serialize(password));

            // The file copy is written only when the write-storage permission is granted, or
            // always below Android 6.0, where no runtime check is made; it overwrites the file
            // with the account map and the last login name and password.
            boolean isPermissionGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // Android6.0+
                isPermissionGranted = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
            if (isPermissionGranted) {
                // The game id goes directly before USER.DAT in the path, and any missing parent
                // folders and the file itself are created first.
                String recordPath = context.getFilesDir().getAbsolutePath() + "/Android/data/gamble/vendor/" + ConfigReader.getParam("Gamble_GameID") + "USER.DAT";
                File recordFile = new File(recordPath);
                if (!recordFile.exists()) {
                    String parentPath = recordPath.substring(0, recordPath.lastIndexOf("/") + 1);
                    File parentFile = new File(parentPath);
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    recordFile.createNewFile();
                }
                try (BufferedOutputStream buffOutputStream = new BufferedOutputStream(new FileOutputStream(recordPath, false))) {
                    buffOutputStream.write(SerializeUtil.serialize(map).getBytes());
                }
            }
        } catch (Exception e) {
            // Any failure in the file copy is logged and swallowed, so the preference writes below
            // still run.
            LogUtils.logError("GambleCenter_Common", "保存用户账号失败: " + e.toString());
        }

        SpUtil.putString(context, SpUtil.KEY_ACCOUNT, SerializeUtil.serialize(accountMap));
        SpUtil.putString(context, SpUtil.KEY_LAST_LOGIN_NAME, SerializeUtil.serialize(username));
        SpUtil.putString(context, SpUtil.KEY_LAST_LOGIN_PASSWORD, SerializeUtil.serialize(password));
    }

    /**
     * Shows the real-name prompt on the SDK's activity. Starting identification hands result and
     * info to IdentificationDialog through its static fields before launch, since the intent
     * carries no extras; declining logs out through notifyLogout.
     */
    public static void identifyAccount(final LoginResult loginResult, final Map<String, String> info) {
        new GambleDialog(GambleCenterSdk.getActivity()).BuildConfirm(
                "实名认证提醒",
                "根据国家规定，所有网络游戏用户均须使用有效身份信息，否则不可进行游戏！",
                "开始认证",
                "退出账号",
                false,
                new GambleDialog.GambleDialogListener() {
                    @Override
                    public void ensure() {
                        IdentificationDialog.loginResult = loginResult;
                        IdentificationDialog.info = info;
                        Intent intent = new Intent(GambleCenterSdk.getActivity(), IdentificationDialog.class);
                        GambleCenterSdk.getActivity().startActivity(intent);
                    }

                    @Override
                    public void cancel() {
                        GambleCenterSdk.notifyLogout(false);
                    }
                }
        ).show();
    }

    @Override
    public void onBackPressed() {
        LogUtils.logInfo("GambleCenter_Common", "GAMBLE_LOGIN_DISMISS: " + MetaDataReader.getMetaBoolean(mActivity, "GAMBLE_LOGIN_DISMISS", true));
        // Back is consumed without calling super. Only when the GAMBLE_LOGIN_DISMISS meta value is
        // true, which is also the default when it is absent, does the activity report a cancelled
        // login and close.
        if (MetaDataReader.getMetaBoolean(mActivity, "GAMBLE_LOGIN_DISMISS", true)) {
            loginListener.onFail("取消登陆");
            finish();
        }
    }
}
