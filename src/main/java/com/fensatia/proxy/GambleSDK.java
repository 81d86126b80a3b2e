/*
 * The game's single entry point to the SDK. onApplicationAttachBaseContext must run first: it
 * stores the base context, starts SdkInitializer and asks ChannelProxyFactory for the configured
 * channel proxy. Every lifecycle and account call after that is logged and then forwarded to that
 * proxy. If no proxy was created, the call does nothing, except init, which reports failure, and
 * getChannelID, which returns 0. On API 23 and above, init first asks for runtime permissions, and
 * then initChannel shows a waiting dialog, starts Tracking, waits for SdkInitializer to be ready
 * and runs the proxy's init.
 */
package com.fensatia.proxy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.fensatia.center.views.other.GambleDialog;
import com.fensatia.proxy.beans.GamePayParams;
import com.fensatia.proxy.beans.GameRoleInfo;
import com.fensatia.proxy.callbacks.IExitListener;
import com.fensatia.proxy.callbacks.IInitListener;
import com.fensatia.proxy.callbacks.ILoginListener;
import com.fensatia.proxy.callbacks.ILogoutListener;
import com.fensatia.proxy.callbacks.IPayListener;
import com.fensatia.proxy.callbacks.IPreparationListener;
import com.fensatia.proxy.callbacks.ISubmitRoleInfoListener;
import com.fensatia.proxy.proxy.ChannelProxy;
import com.fensatia.proxy.proxy.ChannelProxyFactory;
import com.fensatia.proxy.proxy.SdkInitializer;
import com.fensatia.proxy.utils.ConfigReaderUtil;
import com.fensatia.proxy.utils.LogUtil;
import com.fensatia.proxy.utils.PermissionManager;
import com.reyun.tracking.sdk.Tracking;

import java.util.ArrayList;

/**
 * SDK对外接口类
 *
 */

public class GambleSDK {
    /**
     * Marked volatile so the double-checked locking in getInstance cannot hand another thread a
     * reference to an instance that is not fully built.
     */
    private volatile static GambleSDK _instance = null;

    /**
     * Created once in onApplicationAttachBaseContext. Every forwarding method checks it for null
     * before use.
     */
    private ChannelProxy channelProxy;
    private Context applicationContext;
    /**
     * 实现单例模式
     *
     * @return 单例模式
     */
    public static GambleSDK getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (_instance == null) {
            synchronized (GambleSDK.class) {
                if (_instance == null) {
                    _instance = new GambleSDK();
                }
            }
        }
        return _instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private GambleSDK() {
    }
    /**
     * {@link Application}的attachBaseContext接口
     *
     * @param application 应用
     * @param base 上下文
     */
    public void onApplicationAttachBaseContext(Application application, Context base) {
        LogUtil.i("Gamble_Life", "onApplicationAttachBaseContext");
        // This base context is what getApplicationContext returns. It is null until this method
        // runs.
        applicationContext=base;
        // 初始化SDK实例
        SdkInitializer.getInstance().onApplicationAttachBaseContext(application, base);
        // 初始化渠道代理类实例
        channelProxy = ChannelProxyFactory.getInstance().createChannelProxy(applicationContext);

        // A missing proxy is only logged here. Later calls become no-ops, and init reports the
        // same message to the caller.
        if (channelProxy == null) {
            Log.e("Gamble_Common", "获取渠道代理类失败!请检查配置!");
        } else {
            channelProxy.onApplicationAttachBaseContext(application, base);
        }
    }
    /**
     * {@link Application}的onCreate接口
     *
     * @param application 应用
     */
    public void onApplicationCreate(Application application) {
        LogUtil.i("Gamble_Life", "onApplicationCreate");
        // SdkInitializer gets onCreate before the channel proxy, in the same order as attach.
        SdkInitializer.getInstance().onApplicationCreate(application);
        if (channelProxy != null) {
            channelProxy.onApplicationCreate(application);
        }
    }
    /**
     * {@link Application}的onConfigurationChanged接口
     *
     * @param application 应用
     * @param configuration 配置
     */
    public void onApplicationConfigurationChanged(Application application, Configuration configuration) {
        LogUtil.i("Gamble_Life", "onApplicationConfigurationChanged");
        if (channelProxy != null) {
            channelProxy.onApplicationConfigurationChanged(application, configuration);
        }
    }
    /**
     * {@link Application}的onTerminate接口
     *
     * @param application 应用
     */
    public void onApplicationTerminate(Application application) {
        LogUtil.i("Gamble_Life", "onApplicationTerminate");
        if (channelProxy != null) {
            channelProxy.onApplicationTerminate(application);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 记录程序生命周期 - onStart
     */
    public void onStart() {
        // Each lifecycle method below follows the same pattern: log the event, then forward it to
        // the proxy only if one was created.
        LogUtil.i("Gamble_Life", "onStart");
        if (channelProxy != null) {
            channelProxy.onStart();
        }
    }
    /**
     * 记录程序生命周期 - onResume
     */
    public void onResume() {
        LogUtil.i("Gamble_Life", "onResume");
        if (channelProxy != null) {
            channelProxy.onResume();
        }
    }
    /**
     * 记录程序生命周期 - onPause
     */
    public void onPause() {
        LogUtil.i("Gamble_Life", "onPause");
        if (channelProxy != null) {
            channelProxy.onPause();
        }
    }
    /**
     * 记录程序生命周期 - onStop
     */
    public void onStop() {
        LogUtil.i("Gamble_Life", "onStop");
        if (channelProxy != null) {
            channelProxy.onStop();
        }
    }
    /**
     * 记录程序生命周期 - onRestart
     */
    public void onRestart() {
        LogUtil.i("Gamble_Life", "onRestart");
        if (channelProxy != null) {
            channelProxy.onRestart();
        }
    }
    /**
     * 记录程序生命周期 - onDestroy
     */
    public void onDestroy() {
        LogUtil.i("Gamble_Life", "onDestroy");
        if (channelProxy != null) {
            channelProxy.onDestroy();
        }
    }
    /**
     * 记录程序生命周期 - onBackPressed
     */
    public void onBackPressed() {
        LogUtil.i("Gamble_Life", "onBackPressed");
        if (channelProxy != null) {
            channelProxy.onBackPressed();
        }
    }
    /**
     * 记录程序生命周期 - onRequestPermissionsResult
     *
     * @param activity     上下文
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 权限结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("Gamble_Life", "onRequestPermissionsResult");
        // PermissionManager sees the result before the proxy. Its listener, set in init, can
        // therefore start initChannel before the proxy receives the result.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (channelProxy != null) {
            channelProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * 记录程序生命周期 - onActivityResult
     *
     * @param activity    上下文
     * @param requestCode 请求码
     * @param resultCode  结果代码
     * @param data        数据
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("Gamble_Life", "onActivityResult");
        // Only the request code goes to PermissionManager.onSettingsResult. The proxy then gets
        // the full result.
        PermissionManager.getInstance().onSettingsResult(activity, requestCode);
        if (channelProxy != null) {
            channelProxy.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * 记录程序生命周期 - onNewIntent
     *
     * @param intent 意图
     */
    public void onNewIntent(Intent intent) {
        LogUtil.i("Gamble_Life", "onNewIntent");
        if (channelProxy != null) {
            channelProxy.onNewIntent(intent);
        }
    }
    /**
     * 记录程序生命周期 - onConfigurationChanged
     *
     * @param newConfig 新的配置
     */
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("Gamble_Life", "onConfigurationChanged");
        if (channelProxy != null) {
            channelProxy.onConfigurationChanged(newConfig);
        }
    }
    /**
     * 记录程序生命周期 - onWindowFocusChanged
     *
     * @param hasFocus 是否有焦点
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.i("Gamble_Life", "onWindowFocusChanged");
        if (channelProxy != null) {
            channelProxy.onWindowFocusChanged(hasFocus);
        }
    }
    /**
     * 初始化SDK
     *
     * @param activity 上下文
     * @param iInitListener 初始化监听
     */
    public void init(final Activity activity, final IInitListener iInitListener) {
        LogUtil.i("Gamble_Life", "init");
        // Runtime permissions exist only from API 23. On older devices they are granted at
        // install, so init goes straight to initChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 游戏所需权限列表
            final ArrayList<String> permissionList = new ArrayList<>();
            // Only these two permissions are requested.
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            // Both permissions are added through addPermissions, and checkPermissions then
            // requests whichever ones are missing.
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // SDK检查缺失权限之前请先设置权限回调接口
            PermissionManager.getInstance().setListener(new PermissionManager.PermissionListener() {
                // The listener must be set before checkPermissions, which may call it back.
                // Granted and denied both lead to initChannel, so a refusal never blocks
                // initialization.
                @Override
                public void onGranted() {
                    initChannel(activity, iInitListener);
                }

                @Override
                public void onDenied() {
                    initChannel(activity, iInitListener);
                }
            });
            // 添加SDK运行时所需权限、所需权限列表
            PermissionManager.getInstance().addPermissions(permissionList);
            // 检查缺权限并自动请求权限
            PermissionManager.getInstance().checkPermissions(activity, false);
        } else {
            initChannel(activity,iInitListener);
        }
    }
    private void initChannel(final Activity activity, final IInitListener iInitListener){
        // Without a proxy, init fails at once, with no dialog shown and no Tracking start.
        if(null != channelProxy){
            // The waiting dialog stays up until the proxy's init reports success or failure, and
            // both paths dismiss it.
            final GambleDialog dialog = new GambleDialog(activity).BuildWaiting("初始化中");
            dialog.show();
            // Tracking is started on every initChannel call, using the configured package id as
            // its channel id. This happens before the readiness check, so it does not wait for
            // SdkInitializer.
            Tracking.initWithKeyAndChannelId(activity.getApplication(), "YOUR_REYUN_APP_KEY", ConfigReaderUtil.getSDKParam("Gamble_PackageID"));
            LogUtil.i("Gamble_Life", "Channel Name:" + channelProxy.getChannelName());
            // The proxy's init is deferred until SdkInitializer reports ready. Only the ready
            // callback is handled here.
            SdkInitializer.getInstance().checkReady(new IPreparationListener() {
                @Override
                public void onSuccess() {
                    channelProxy.init(activity, new IInitListener() {
                        @Override
                        public void onSuccess(String jsonData) {
                            // The caller's listener runs before the dialog is dismissed, on
                            // success and on failure alike.
                            iInitListener.onSuccess(jsonData);
                            dialog.dismiss();
                        }

                        @Override
                        public void onFail(String msg) {
                            iInitListener.onFail(msg);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }else {
            iInitListener.onFail("获取渠道代理类失败!请检查配置!");
        }
    }


    /**
     * 登录
     *
     * @param activity     上下文
     * @param loginListener 登录监听
     */
    public void login(Activity activity, ILoginListener loginListener) {
        LogUtil.i("Gamble_Life", "login");
        if (channelProxy != null) {
            // Without a proxy, the login listener is never called.
            channelProxy.login(activity, loginListener);
        }
    }

    /**
     * 添加注销(切换账号)回调监听
     *
     * @param logoutListener 注销(切换账号)回调监听
     */
    public void addLogoutListener(ILogoutListener logoutListener) {
        LogUtil.i("Gamble_Life", "logout");
        if (channelProxy != null) {
            channelProxy.addLogoutListener(logoutListener);
        }
    }

    /**
     * 注销（切换账号）
     *
     * @param activity 上下文
     */
    public void logout(Activity activity) {
        LogUtil.i("Gamble_Life", "logout");
        if (channelProxy != null) {
            channelProxy.logout(activity);
        }
    }

    public void submitRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, ISubmitRoleInfoListener submitRoleInfoListener) {
        LogUtil.i("Gamble_Life", "submitRoleInfo");
        if (channelProxy != null) {
            // The role info and its listener go to the proxy together, and the proxy decides what
            // to send on.
            channelProxy.submitRoleInfo(activity, gameRoleInfo, submitRoleInfoListener);
        }
    }

    /**
     * 支付
     *
     * @param activity      上下文
     * @param gamePayParams 游戏支付信息
     * @param payListener   支付监听
     */
    public void pay(Activity activity, GamePayParams gamePayParams, IPayListener payListener) {
        LogUtil.i("Gamble_Life", "pay");
        if (channelProxy != null) {
            // The payment listener is handed to the proxy. Without a proxy it is never called.
            channelProxy.pay(activity, gamePayParams, payListener);
        }
    }

    /**
     * 添加退出回调监听
     *
     * @param exitListener 退出回调监听
     */
    public void addExitListener(IExitListener exitListener){
        LogUtil.i("Gamble_Life", "addExitListener");
        if (channelProxy != null) {
            // The exit listener is stored by the proxy and used when exit runs.
            channelProxy.addExitListener(exitListener);
        }
    }

    /**
     * 退出
     *
     * @param activity 上下文
     */
    public void exit(Activity activity) {
        LogUtil.i("Gamble_Life", "exit");
        if (channelProxy != null) {
            channelProxy.exit(activity);
        }
    }
    /**
     * 获取渠道ID
     *
     * @return 返回渠道ID
     */
    public int getChannelID() {
        LogUtil.i("Gamble_Life", "getChannelID");
        if (channelProxy != null) {
            // Center's own getChannelID also returns 0, so a 0 result alone does not show whether
            // a proxy exists.
            return channelProxy.getChannelID();
        } else {
            return 0;
        }
    }
    /**
     * 获取游戏包ID
     *
     * @return 游戏包ID
     */
    public String getPackageID() {
        LogUtil.i("Gamble_Life", "getPackageID");
        // Read straight from the config, so this works even when no proxy was created. initChannel
        // passes the same value to Tracking as its channel id.
        return ConfigReaderUtil.getSDKParam("Gamble_PackageID");
    }

}
