/*
 * Connects the generic ChannelProxy hooks to the GambleCenter singleton and to the Tracking SDK.
 * proxyInit saves the activity, sets debug and red-bag modes, registers a logout bridge and passes
 * init results through unchanged. proxyLogin turns the center's login JSON into a smaller map for
 * the game and decides whether Tracking events are sent for this session. Payment and exit
 * handlers report to Tracking only when that decision was yes. proxyInit must run before
 * proxyOnResume and getLandscape, because both use the saved activity.
 */
package com.fensatia.channel.center;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.fensatia.center.GambleCenter;
import com.fensatia.center.beans.GameRoleInfoCenter;
import com.fensatia.center.callbacks.IExitListenerCenter;
import com.fensatia.center.callbacks.IInitListenerCenter;
import com.fensatia.center.callbacks.ILoginListenerCenter;
import com.fensatia.center.callbacks.ILogoutListenerCenter;
import com.fensatia.proxy.beans.GamePayParams;
import com.fensatia.proxy.beans.GameRoleInfo;
import com.fensatia.proxy.callbacks.IExitListener;
import com.fensatia.proxy.callbacks.IInitListener;
import com.fensatia.proxy.callbacks.ILoginListener;
import com.fensatia.proxy.callbacks.IPayListener;
import com.fensatia.proxy.proxy.ChannelProxy;
import com.fensatia.proxy.utils.ConfigReaderUtil;
import com.fensatia.proxy.utils.GSONUtil;
import com.fensatia.proxy.utils.LogUtil;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道的代理类，负责与渠道的SDK交互
 *
 */

public class Center extends ChannelProxy {
    private ILoginListener listener;

    private String userId;
    /**
     * Set only in proxyInit, then read by proxyOnResume and getLandscape.
     */
    private Activity mActivity;
    /**
     * Decides whether Tracking events are sent for the current session. It is cleared when a login
     * starts and on logout, and set only when the login result has eliminate equal to "0".
     * orderResultSuccess and the exit callback read it.
     */
    private boolean uploadRY = false;
    @Override
    protected void proxyOnStart() {

    }
    @Override
    protected void proxyOnResume() {
        // Shows the float ball on the activity saved by proxyInit, and proxyOnPause hides it
        // again, so the ball is only visible while the game is in the foreground.
        GambleCenter.getInstance().showFloatBall(mActivity);
    }
    @Override
    protected void proxyOnPause() {
        GambleCenter.getInstance().hideFloatBall();
    }
    @Override
    protected void proxyOnStop() {

    }
    @Override
    protected void proxyOnRestart() {

    }
    @Override
    protected void proxyOnDestroy() {

    }
    @Override
    protected boolean proxyOnBackPressed() {
        return false;
    }
    @Override
    protected void proxyOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
    @Override
    protected void proxyOnActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    protected void proxyOnNewIntent(Intent intent) {

    }
    @Override
    protected void proxyOnConfigurationChanged(Configuration newConfig) {

    }
    @Override
    protected void proxyOnWindowFocusChanged(boolean hasFocus) {

    }
    @Override
    public void onApplicationAttachBaseContext(Application application, Context base) {
        // The base class handles attach first, and then the center receives the same application
        // and base context.
        super.onApplicationAttachBaseContext(application,base);
        GambleCenter.getInstance().onApplicationAttachBaseContext(application, base);
    }
    @Override
    protected void proxyInit(Activity activity, final IInitListener iInitListener) {
        mActivity=activity;
        // Set before init so the center starts with the same debug setting as LogUtil.
        GambleCenter.getInstance().setDebugMode(LogUtil.getDebugMode());
        // Registered before init. Each logout event is passed on with its isReLogin flag to the
        // listener the base class holds at that moment. If no listener has been added, the event
        // is dropped.
        GambleCenter.getInstance().addLogoutListener(activity, new ILogoutListenerCenter() {
            @Override
            public void onLogout(Boolean isReLogin) {
                if (getLogoutListener() != null) {
                    getLogoutListener().onLogout(isReLogin);
                }
            }
        });
        GambleCenter.getInstance().setRedBagMode(isRedBagMode());
        // Success and failure strings are passed to the caller's listener unchanged.
        GambleCenter.getInstance().init(activity, new IInitListenerCenter() {
            @Override
            public void onSuccess(String str) {
                iInitListener.onSuccess(str);
            }
            @Override
            public void onFail(String str) {
                iInitListener.onFail(str);
            }
        });

    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Fills a Point with the default display's size through Display.getSize.
     */
    private static Point getPoint(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    //获取横竖屏
    protected boolean getLandscape(Context context) {
        boolean isLandscape = false;
        if (context != null) {
            // The orientation comes from the activity saved in proxyInit. The context argument
            // only gates the check, and a null context returns false.
            isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return isLandscape;
    }
    @Override
    protected void proxyLogin(Activity activity, ILoginListener iLoginListener) {
        // Cleared at the start of each login so the setting from an earlier session does not carry
        // over. The success callback decides it again.
        uploadRY = false;
        GambleCenter.getInstance().login(activity, new ILoginListenerCenter() {
            @Override
            public void onSuccess(String str) {
                LogUtil.e("Gamble_Common","官网账号登陆成功: "+str);
                // Only uid, time and sign are copied from the center's result, plus the channel
                // name and the configured game id. Example:
                // {"uid":"42","time":"t","sign":"s","eliminate":"0","isRegister":"true"} turns
                // reporting on, reports a register and a login for uid 42, and hands the game
                // {"uid":"42","time":"t","sign":"s","channel":"mot","game_id":<config value>}.
                Map<String, String> map = GSONUtil.convertToMap(str);
                Map<String, String> newMap = new HashMap<>();
                newMap.put("uid", map.get("uid"));
                newMap.put("time", map.get("time"));
                newMap.put("sign", map.get("sign"));
                newMap.put("channel", getChannelName());
                newMap.put("game_id", ConfigReaderUtil.getSDKParam("Gamble_GameID"));
                // Reporting is turned on only by the exact string "0". Any other value leaves the
                // flag cleared, so no register, login, payment or exit events are sent.
                if (map.get("eliminate").equals("0")){
                    LogUtil.e("Gamble_Common","需要上报热云");
                    uploadRY = true;
                }
                if(uploadRY){
                    // Boolean.parseBoolean accepts only "true", ignoring case. Any other value, or
                    // a missing key, counts as an existing account, so only the login event is
                    // sent.
                    if(Boolean.parseBoolean(map.get("isRegister"))){
                        LogUtil.e("Gamble_Common","上报热云-注册: "+str);
                        Tracking.setRegisterWithAccountID(map.get("uid"));
                    }
                    LogUtil.e("Gamble_Common","上报热云-登录: "+str);
                    Tracking.setLoginSuccessBusiness(map.get("uid"));
                }
                iLoginListener.onSuccess(GSONUtil.convertToString(newMap));
            }


            @Override
            public void onFail(String str) {
                iLoginListener.onFail(str);
            }

        });
    }

    @Override
    protected void proxyLogout(Activity activity) {
        // Clears the flag before the center logs out. The listener is then told the logout is not
        // a re-login.
        uploadRY = false;
       GambleCenter.getInstance().logout(activity);
       if (getLogoutListener() != null) {
            getLogoutListener().onLogout(false);
        }
    }

    @Override
    protected void proxySubmitRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        LogUtil.e("Gamble_Common","Do proxySubmitRoleInfo!");
        // Copies every GameRoleInfo field one to one into the center's bean, including the submit
        // type.
        GameRoleInfoCenter gameRoleInfoCenter = new GameRoleInfoCenter();
       gameRoleInfoCenter.setSubmitType(gameRoleInfo.getSubmitType());
       gameRoleInfoCenter.setServerId(gameRoleInfo.getServerId());
        gameRoleInfoCenter.setServerName(gameRoleInfo.getServerName());
        gameRoleInfoCenter.setRoleId(gameRoleInfo.getRoleId());
        gameRoleInfoCenter.setRoleName(gameRoleInfo.getRoleName());
        gameRoleInfoCenter.setRoleLevel(gameRoleInfo.getRoleLevel());
        gameRoleInfoCenter.setVip(gameRoleInfo.getVip());
        gameRoleInfoCenter.setBalance(gameRoleInfo.getBalance());
        gameRoleInfoCenter.setPartyId(gameRoleInfo.getPartyId());
        gameRoleInfoCenter.setPartyName(gameRoleInfo.getPartyName());
        gameRoleInfoCenter.setRoleCreateTime(gameRoleInfo.getRoleCreateTime());
        gameRoleInfoCenter.setRoleLevelUpTime(gameRoleInfo.getRoleLevelUpTime());
        GambleCenter.getInstance().submitRoleInfo(activity, gameRoleInfoCenter);
    }

    @Override
    protected Map<String, String> getChannelOrderSpecialParam(GamePayParams gamePayParams) {
        return null;
    }
    @Override
    protected void proxyPay(Activity activity, GamePayParams gamePayParams, IPayListener iPayListener) {
    }

    @Override
    protected void orderResultSuccess(GamePayParams gamePayParams) {
        // Only orders made while the flag set at login is still on are reported.
        if(uploadRY){
            LogUtil.e("Gamble_Common","上报热云-支付: "+gamePayParams);
            // The total price is in fen, so a total of 648 is reported as 6.48 in CNY.
            Tracking.setPayment(gamePayParams.getGameOrderID(), "gamble", "CNY",gamePayParams.getTotalPrice()/100f);
        }
    }

    @Override
    protected boolean proxyExit(Activity activity, final IExitListener iExitListener) {
        // Returns true at once. iExitListener is called later, only from the center's onExit
        // callback.
        GambleCenter.getInstance().exit(activity, new IExitListenerCenter() {
            @Override
            public void onExit() {
                // The flag is cleared before Tracking.exitSdk, so a second onExit in the same
                // session reports nothing more.
                if(uploadRY){
                    LogUtil.e("Gamble_Common","上报热云-退出游戏");
                    uploadRY = false;
                    Tracking.exitSdk();
                }
                iExitListener.onExit();
            }
        });
        return true;
    }
    @Override
    public int getChannelID() {
        // A fixed channel id of 0. The name "mot" returned below is also what proxyLogin puts in
        // the login map's channel field.
        return 0;
    }
    @Override
    public String getChannelName() {
        return "mot";
    }
    @Override
    public String getChannelVersion() {
        return "1.0";
    }

}
