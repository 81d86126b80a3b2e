/*
 * Exposes the SDK's entry points through one lazily created instance. The debug switch goes to
 * LogUtils. Every other call (init, login, logout, role submission, exit, float ball and red-bag
 * mode) is passed unchanged to a single GambleCenterSdk that is created with the instance.
 */
package com.fensatia.center;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.fensatia.center.beans.GameRoleInfoCenter;
import com.fensatia.center.callbacks.IExitListenerCenter;
import com.fensatia.center.callbacks.IInitListenerCenter;
import com.fensatia.center.callbacks.ILoginListenerCenter;
import com.fensatia.center.callbacks.ILogoutListenerCenter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.ConfigReader;
import com.fensatia.center.utils.LogUtils;

public class GambleCenter {

    private GambleCenterSdk gambleLogic;
    private static GambleCenter _instance = null;

    /**
     * The static synchronized method already holds the GambleCenter class monitor, so the inner
     * block re-enters the same lock. The constructor is private and called only here, so one
     * instance serves all callers.
     */
    public static synchronized GambleCenter getInstance() {
        synchronized (GambleCenter.class) {
            if (_instance == null) {
                _instance = new GambleCenter();
            }
        }
        return _instance;
    }

    /**
     * The delegate is built once and never replaced, so every forwarded call reaches the same
     * GambleCenterSdk state.
     */
    private GambleCenter() {
        gambleLogic = new GambleCenterSdk();
    }

    /**
     * Debug模式设置
     */
    public void setDebugMode(boolean openLog) {
        Log.e("GambleCenter_Life", "DebugMode: " + openLog);
        LogUtils.setDebugMode(openLog);
    }

    public void onApplicationAttachBaseContext(Application application, Context baseContext) {
        gambleLogic.onApplicationAttachBaseContext(application, baseContext);
    }

    /**
     * 初始化
     */
    public void init(Activity activity, IInitListenerCenter listener) {
        gambleLogic.init(activity, listener);
    }

    /**
     * 登录
     */
    public void login(Activity activity, ILoginListenerCenter listener) {
        gambleLogic.login(activity, listener);
    }

    public void addLogoutListener(Activity activity, ILogoutListenerCenter listener) {
        gambleLogic.addLogoutListener(activity, listener);
    }

    /**
     * 登出
     *
     * @param lastActivity 活跃页面
     */
    public void logout(Activity lastActivity) {
        gambleLogic.logout(lastActivity);
    }

    /**
     * 提交用户信息
     */
    public void submitRoleInfo(Activity activity, GameRoleInfoCenter gameRoleInfo) {
        gambleLogic.submitRoleInfo(activity, gameRoleInfo);
    }
    /**
     * 游戏退出接口
     */
    public void exit(Activity activity, IExitListenerCenter exitListener) {
        gambleLogic.exit(activity, exitListener);
    }
    /**
     * 显示悬浮球
     */
    public void showFloatBall(Activity activity) {
        gambleLogic.showFloatBall(activity);
    }
    /**
     * 关闭悬浮球
     */
    public void hideFloatBall() {
        gambleLogic.hideFloatBall();
    }


    /**
     * 设置红包模式开关
     */
    public void setRedBagMode(boolean status) {
        // Red-bag mode turns on only when the caller asks for it and Gamble_RedBagMode parses as
        // true. Boolean.parseBoolean gives false for null and for any text other than "true" in
        // any case. For example, status true with "TRUE" enables the mode, status true with "1"
        // disables it, and status false always disables it.
        gambleLogic.setRedBagMode(status && Boolean.parseBoolean(ConfigReader.getParam("Gamble_RedBagMode")));
    }
}
