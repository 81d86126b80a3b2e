/*
 * At attach time, hands the base context to chinaSDK, then builds the channel's
 * IApplicationListener by reflection from meta-data and forwards attach, create and configuration
 * changes to it. Whether the listener exists is decided once, in attachBaseContext; the later
 * hooks only check it for null.
 */
package com.belnotec.yegameSdk.yegame;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.belnotec.yegameSdk.yegame.log.LogUtil;

/**
 * The framework's Application: loads the framework's config at start and drives the channel's
 * IApplicationListener, the class named in the meta-data APPLICATION_LISTENER.
 */
public class MergeApplication extends Application {
    private IApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before the meta-data lookup on the next line, which goes through the same chinaSDK
        // instance.
        chinaSDK.getInstance().onAppAttachBaseContext(base);
        String name = chinaSDK.getInstance().getMetaData().getString("APPLICATION_LISTENER");
        // With no APPLICATION_LISTENER entry, the listener stays null and onCreate and
        // onConfigurationChanged forward nothing.
        if (name != null) {
            try {
                // Needs a public no-argument constructor. Any failure (missing class, wrong type,
                // a throwing constructor or attach hook) lands in the catch.
                listener = (IApplicationListener) Class.forName(name).newInstance();
                listener.onProxyAttachBaseContext(base);
            } catch (Exception e) {
                LogUtil.e("application listener " + name + " failed: " + e);
                // Clears a listener that was built but failed in its attach hook, so later hooks
                // skip it.
                listener = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (listener != null) {
            listener.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }
}
