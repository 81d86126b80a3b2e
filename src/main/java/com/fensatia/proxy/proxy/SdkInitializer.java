/*
 * Runs SDK startup in two Application phases and reports when its third-party modules are ready.
 * onApplicationAttachBaseContext installs MultiDex, loads the encrypted asset config and sets the
 * log debug mode. onApplicationCreate starts crash reporting and calls init, which starts each
 * module not yet marked done. Modules report through markInitialized into the shared initStatus
 * map, and checkReady calls the listener once every entry is true. The MSA step can finish after
 * checkReady was first called, so its callbacks re-run checkReady with the stored listener.
 */
package com.fensatia.proxy.proxy;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.fensatia.proxy.callbacks.IPreparationListener;
import com.fensatia.proxy.utils.ChannelUtil;
import com.fensatia.proxy.utils.ConfigReaderUtil;
import com.fensatia.proxy.utils.DeviceInfo;
import com.fensatia.proxy.utils.LogUtil;
import com.fensatia.proxy.utils.MsaSdkHelper;
import com.fensatia.proxy.utils.ResourceUtil2;
import com.fensatia.proxy.utils.ThreadUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class SdkInitializer {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SdkInitializer instance;

    private Application application;
    private Context context;

    private SdkInitializer() {
    }

    public static SdkInitializer getInstance() {
        if (instance == null) {
            synchronized (SdkInitializer.class) {
                // Second check inside the lock stops two threads that both passed the first check
                // from each creating an instance.
                if (instance == null) {
                    instance = new SdkInitializer();
                }
            }
        }
        return instance;
    }


    // 需要准备的 模块
    private HashMap<String, Boolean> initStatus = new HashMap<String, Boolean>() {{
        // Each key is a module that checkReady waits on, and its value only turns true through
        // markInitialized. A key added here without a matching markInitialized call keeps the
        // listener from ever firing.
        put("MSA_SDK", false);
        put("RY_SDK", false);
    }};

    // 初始化 第三方SDK
    public void init(Context context) {
        // Stored before the module steps because initMsaSdk passes this context to MsaSdkHelper.
        this.context = context;
        // 初始化MSA SDK
        if (!isInitialized("MSA_SDK")) {
            initMsaSdk();
        }

        // 初始化 RY SDK
        if (!isInitialized("RY_SDK")) {
            initRySdk();
        }
    }

    private IPreparationListener preparationListener;

    // 检查所有模块是否已准备完毕, 全部完成时回调监听
    public void checkReady(IPreparationListener listener) {
        // The listener is kept so the asynchronous MSA callbacks can run this check again later.
        // While any module is still pending, nothing is called now.
        this.preparationListener = listener;

        // 先校验结果
        boolean res = true;
        for (String key : initStatus.keySet()) {
            // ANDs every flag together, so {MSA_SDK=true, RY_SDK=false} gives false and the
            // listener is not called.
            res = res & initStatus.get(key);
        }

        if (res) {
            preparationListener.onSuccess();
        }
    }


    private void markInitialized(String identifyString) {
        LogUtil.e("Gamble_Common", "MSA 初始化成功...");
        initStatus.put(identifyString, true);
    }

    private boolean isInitialized(String identifyString) {
        // Unboxes the map value, so the key must be one seeded in initStatus: get returns null for
        // any other key, and unboxing null throws NullPointerException.
        return initStatus.get(identifyString);
    }

    /**
     * 第一阶段初始化 attachBaseContext
     *
     * @param mApplication
     */
    public void onApplicationAttachBaseContext(Application mApplication, Context plugManagerContext) {
        Log.i("Gamble_Life", "onApplicationAttachBaseContext");

        // MultiDex is installed before the config and resource utilities are touched, so classes
        // in secondary dex files can load from here on.
        this.application = mApplication;
        // 初始化 分包
        MultiDex.install(application);
        ResourceUtil2.setContext(application);

        // 加载配置, 这一步需要在 debug过程处理之前
        ConfigReaderUtil.loadConfig(application);

        // describeParams also writes SDK_VERSION and SDK_VERSION_INT into the shared parameter map
        // as a side effect.
        LogUtil.e("Gamble_Debug", "Gamble params: " + ConfigReaderUtil.describeParams());

        // Boolean.parseBoolean is true only for "true" in any case; a missing key gives null and
        // so false.
        Log.e("Gamble_Debug", "Gamble DebugMode: " + Boolean.parseBoolean(ConfigReaderUtil.getSDKParam("Gamble_DebugMode")));

        // 读取配置中的debug模式
        boolean debugMode = Boolean.parseBoolean(ConfigReaderUtil.getSDKParam("Gamble_DebugMode"));

        // Walle打包时标记为Debug的渠道包允许调试
        if (!TextUtils.isEmpty(ChannelUtil.getChannel(application)) && ChannelUtil.getChannel(application).equals("Debug")) {
            LogUtil.e("Gamble_Common", "Walle channel: " + ChannelUtil.getChannel(application).equals("Debug"));
            // A channel of exactly "Debug" overrides the config: Gamble_DebugMode=false combined
            // with channel Debug still ends with debugMode true.
            debugMode = true;
        }
        LogUtil.setDebugMode(debugMode);

    }

    /**
     * 第二阶段初始化 在 onCreate 回调中调用
     *
     * @param application
     */
    public void onApplicationCreate(Application application) {
        LogUtil.i("Gamble_Life", "onApplicationCreate");
        CrashReport.initCrashReport(application);
        // Passes the Application as the context that init stores for the MSA step.
        init(application);
    }


    /**
     * 初始化 MSA SDK
     */
    private void initMsaSdk() {
        LogUtil.i("Gamble_Common", "MSA SDK初始化ing...");
        try {
            // 低于 Android P 的设备不调用 MSA SDK, 直接标记为完成
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                // Below API 28 the module is marked done at once, and no listener call is made
                // here. A later checkReady sees the flag.
                markInitialized("MSA_SDK");
            } else {
                // The returned code is only the start result; OnSupport may arrive later, so
                // completion is signalled from inside the callback.
                int result = MsaSdkHelper.initialize(context, new IIdentifierListener() {
                    @Override
                    public void OnSupport(final boolean isSupported, final IdSupplier idSupplier) {
                        // The callback hands its work to ThreadUtil's main-thread runner, so its
                        // flag update and checkReady run on the same thread as the delayed path
                        // below.
                        ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSupported && idSupplier != null) {
                                    LogUtil.i("Gamble_Common", "MSA SDK初始化成功: OAID = " + idSupplier.getOAID());
                                    // The supplier is stored on DeviceInfo for later OAID reads
                                    // and stays unset when the device reports no support.
                                    DeviceInfo.oaidSupplier = idSupplier;
                                }

                                // 无论如何 作为第三方sdk加载流程，都标记为一次初始化
                                markInitialized("MSA_SDK");

                                // Re-checks only if checkReady has already supplied a listener;
                                // otherwise the next checkReady call sees the flag.
                                if (preparationListener != null) {
                                    checkReady(preparationListener);
                                }

                            }
                        });
                    }
                });

                LogUtil.e("Gamble_Common", "MSA SDK初始化返回码: " + result);

                switch (result) {
                    // These five codes throw, and the catch below logs the error and marks MSA
                    // done at once, so readiness does not wait on the callback.
                    case 1008610:
                    case 1008611:
                    case 1008612:
                    case 1008613:
                    case 1008615:
                        throw new Exception("MSA SDK init error! [" + result + "]");

                    // 返回码 1008614 时延迟 3 秒后标记完成
                    case 1008614:
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one. After 3000 ms the module is marked done.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 无论如何 作为第三方sdk加载流程，都标记为一次初始化
                                        markInitialized("MSA_SDK");

                                        if (preparationListener != null) {
                                            checkReady(preparationListener);
                                        }
                                    }
                                });
                            }
                        }, 3000);
                        break;

                    // Other codes leave completion to the OnSupport callback.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.exception(e);
            // A failure still marks the module done, so checkReady can succeed with no OAID
            // supplier set.
            markInitialized("MSA_SDK");
        }
    }


    /**
     * 初始化RY SDK
     */
    private void initRySdk() {
        // 标记为成功
        markInitialized("RY_SDK");
    }

}
