/*
 * Acts as the game-facing entry point: it loads config and resources, registers the WeChat API,
 * and sends an init request carrying the SDK version. It opens the login screen and, after a
 * successful login, starts the float ball through FloatBallManager. The logged-in flag, login
 * details, logout listener, activity, role info and API handle live in static fields shared across
 * instances. The initialized and red-bag flags belong to each instance. setRedBagMode must be
 * called before login and submitRoleInfo, since both read the flag. Each logout path clears the
 * shared login fields through resetState.
 */
package com.fensatia.center.floatball;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fensatia.center.beans.GameRoleInfoCenter;
import com.fensatia.center.beans.RegisterBonusResult;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.callbacks.IExitListenerCenter;
import com.fensatia.center.callbacks.IInitListenerCenter;
import com.fensatia.center.callbacks.ILoginListenerCenter;
import com.fensatia.center.callbacks.ILogoutListenerCenter;
import com.fensatia.center.utils.ConfigReader;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.views.login.LoginDialog;
import com.fensatia.center.views.other.GambleDialog;
import com.fensatia.center.views.other.GambleRegisterBonusWXDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class GambleCenterSdk {

    private boolean initialized = false;
    /**
     * Static, so every instance and the static notifyLogout share one login state; showFloatBall
     * and hideFloatBall branch on it.
     */
    private static boolean loggedIn = false;
    private static final String EMPTY_STRING = "";
    private static Activity mActivity;
    // 登录参数
    public static String userName = null;
    public static String userId = null;
    public static String password = null;
    public static String phone = null;
    public static int realNameStatus = 0;
    private static ILogoutListenerCenter logoutListener = null;
    private static IWXAPI wxApi;
    private boolean isRedBagMode = false;
    private static GameRoleInfoCenter roleInfo = null;

    public GambleCenterSdk() {
        super();
    }

    /**
     * 初始化Applicaton
     *
     * @param applicaton
     * @param base
     */
    public void onApplicationAttachBaseContext(Application applicaton, Context base) {
        // 上下文
        ResourceUtil2.setContext(applicaton);
        // 加载配置文件
        ConfigReader.loadConfig(applicaton);
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Activity activity, final IInitListenerCenter initListener) {
        // Written through this, but the field is static, so getActivity and the role-info request
        // use the activity last passed to any instance's init.
        this.mActivity = activity;
        // 上下文
        ResourceUtil2.setContext(activity);
        // 加载配置文件
        ConfigReader.loadConfig(activity);
        // WeChat bind and share go through this, registered with the game's app id.
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), ConfigReader.getParam("Gamble_AppID"), false);
        wxApi.registerApp(ConfigReader.getParam("Gamble_AppID"));
        // The ct/ac pair selects the init action on the server. A code of 0 marks this instance
        // initialized and passes the server message on, while any other code or a network failure
        // reports through onFail.
        Map<String, String> params = new HashMap<String, String>();
        params.put("versionCode", ConfigReader.sdkVersionInt);
        params.put("versionName", ConfigReader.sdkVersion);
        params.put("ct", "init");
        params.put("ac", "index");
        HttpRequestUtils.postAsync(activity, "https://api.gamecenter.example/", params, ResponseBeanCenter.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T result) {
                if (result.getCode() == 0) {
                    initialized = true;
                    initListener.onSuccess(result.getMsg());
                } else {
                    initListener.onFail(result.getMsg());
                }
            }

            @Override
            public void onFail(String message) {
                LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + message);
                initListener.onFail("官网SDK发起网络请求失败: " + message);
            }
        });

    }

    /**
     * 登录
     *
     * @param activity
     * @param loginListener
     */
    public void login(final Activity activity, final ILoginListenerCenter loginListener) {
        // Installed as LoginDialog's static listener before the login screen starts. It wraps the
        // game's listener, adding the loggedIn flag, a toast and, on success, the float-ball
        // start.
        LoginDialog.loginListener = new ILoginListenerCenter() {
            @Override
            public void onSuccess(String message) {
                loggedIn = true;
                ToastUtil.showToast(activity, "登陆成功!");
                loginListener.onSuccess(message);
                // The float ball is started only after the game's onSuccess has returned, using
                // this instance's red-bag flag.
                FloatBallManager.getInstance().init(activity, isRedBagMode);
            }

            @Override
            public void onFail(String message) {
                ToastUtil.showToast(activity, "登陆失败: " + message);
                loginListener.onFail(message);
            }
        };
        Intent intent = new Intent(activity, LoginDialog.class);
        // The login screen receives the red-bag flag under the extra key IsRedBagMode.
        intent.putExtra("IsRedBagMode", isRedBagMode);
        activity.startActivity(intent);
    }

    /**
     * 添加登出监听，用户退出登录时通过该监听通知游戏
     *
     * @param activity
     * @param logoutListener
     */
    public void addLogoutListener(final Activity activity, ILogoutListenerCenter logoutListener) {
        // Written through this, but the field is static, so there is one listener in total and a
        // later call replaces the earlier one.
        this.logoutListener = logoutListener;
    }

    /**
     * 登出
     *
     * @param activity
     */
    public void logout(Activity activity) {
        // hideFloatBall runs while loggedIn is still true, so the ball is only hidden and the
        // service stays bound. Unlike notifyLogout, this path does not call the logout listener.
        hideFloatBall();
        loggedIn = false;
        resetState();
    }

    /**
     * Tears down the float-ball service, clears the login state, then tells the game through the
     * listener from addLogoutListener, passing force through unchanged.
     */
    public static void notifyLogout(Boolean force) {
        FloatBallManager.getInstance().destroy();
        loggedIn = false;
        resetState();
        logoutListener.onLogout(force);
    }

    /**
     * 提交游戏角色信息
     * 红包模式下提交类型为2时，查询是否首次创角，是则显示首次创角红包弹窗
     *
     * @param activity 当前上下文
     * @param roleInfo 角色实体信息
     */
    public void submitRoleInfo(final Activity activity, final GameRoleInfoCenter roleInfo) {
        this.roleInfo = roleInfo;
        LogUtils.logInfo("GambleCenter_Common", "查询是否首次创角:" + isRedBagMode + " ||| " + roleInfo.getSubmitType());
        // Only a submit type of 2 in red-bag mode sends the query; other calls just store the role
        // info.
        if (isRedBagMode && roleInfo.getSubmitType() == 2) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("ct", "red_packet");
            params.put("ac", "get_role_num_status");
            // The query names the game by the configured game id and the user by the current
            // static userId.
            params.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
            params.put("user_id", userId);
            HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", params, RegisterBonusResult.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T result) {
                    RegisterBonusResult response = (RegisterBonusResult) result;
                    if (response.getCode() == 0) {
                        LogUtils.logInfo("GambleCenter_Common", "查询是否首次创角成功:" + response.getStatus());
                        // A status of 0 shows the bonus dialog on the activity passed in here,
                        // while the request itself ran on the stored mActivity. Other statuses
                        // show nothing, and failures are only logged.
                        if (response.getStatus() == 0) {
                            new GambleRegisterBonusWXDialog(activity).show();
                        }
                    } else {
                        LogUtils.logInfo("GambleCenter_Common", "查询是否首次创角失败:" + response);
                    }
                }

                @Override
                public void onFail(String message) {
                    LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + message);
                }
            });
        }
    }

    /**
     * 退出游戏
     *
     * @param activity
     * @param exitListener
     */
    public void exit(Activity activity, final IExitListenerCenter exitListener) {
        LogUtils.logInfo("GambleCenter_Common", "exit");
        final GambleDialog dialog = new GambleDialog(activity);
        // Confirming calls the game's exit listener; cancelling only logs.
        dialog.BuildConfirm("退出游戏", "不再多玩一会吗亲?", "退出", "取消", true, new GambleDialog.GambleDialogListener() {

            @Override
            public void ensure() {
                LogUtils.logInfo("GambleCenter_Life", "退出游戏");
                exitListener.onExit();
            }

            @Override
            public void cancel() {
                LogUtils.logInfo("GambleCenter_Life", "取消退出");
            }
        }).show();
    }

    /**
     * 显示浮窗
     *
     * @param activity
     */
    public void showFloatBall(Activity activity) {
        // Before login this does nothing, since the manager has no service yet.
        if (loggedIn) {
            LogUtils.logInfo("GambleCenter_Life", "显示悬浮窗");
            FloatBallManager.getInstance().displayFull(activity);
        }
    }

    /**
     * 隐藏浮窗
     */
    public void hideFloatBall() {
        LogUtils.logInfo("GambleCenter_Life", "隐藏悬浮窗");
        // While logged in the ball is only hidden; otherwise the service is torn down through
        // destroy.
        if (loggedIn) {
            FloatBallManager.getInstance().disappear();
        } else {
            FloatBallManager.getInstance().destroy();
        }
    }

    /**
     * 重置所有登录参数
     */
    public static void resetState() {
        // loggedIn is not touched here; each caller clears it itself.
        userName = null;
        userId = null;
        password = null;
        phone = null;
        realNameStatus = 0;
        roleInfo = null;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public void setRedBagMode(boolean isRedbagMode) {
        // Only this instance sees the flag, so it must be set on the same instance that later
        // calls login and submitRoleInfo.
        this.isRedBagMode = isRedbagMode;
    }


    public static GameRoleInfoCenter getRoleInfo() {
        return roleInfo;
    }
}
