/*
 * Application class that also implements the framework's proxy listener. Its own onCreate and
 * attachBaseContext only log and run the platform defaults. The proxy callbacks run the platform
 * default where one is called, then pass this application, and the context or configuration, to
 * GambleSDK's matching application hooks.
 */
package com.fenrotix.channel.nuodun;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.belnotec.yegameSdk.yegame.IApplicationListener;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.fensatia.proxy.GambleSDK;

public class GameApplication extends Application implements IApplicationListener {
    @Override
    public void onCreate() {
        LogUtil.i("GameApplication oncreate");
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base) {
        Log.d("MergeSDK", "GameApplication attachBaseContext");
        super.attachBaseContext(base);

    }
    @Override
    public void onProxyCreate() {
        super.onCreate();
        GambleSDK.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        // The base context is attached first, so the application is fully set up before GambleSDK
        // receives it.
        super.attachBaseContext(base);
        GambleSDK.getInstance().onApplicationAttachBaseContext(this, base);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        // Only GambleSDK is notified here; no superclass method is called in this callback.
        GambleSDK.getInstance().onApplicationConfigurationChanged(this, newConfig);
    }
}
