package com.belnotec.yegameSdk.yegame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.SDKParams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads what the app ships for the framework: the plug-in config (assets/plugin_config.properties, the user and
 * pay plug-in classes for each sdkChannelID, as "<sdkChannelID>.<user|pay>=<class>"), the SDK params
 * (assets/sdk_params.properties) and the app's meta-data; builds a channel's plug-ins with the game Activity.
 */
public class PluginFactory {
    private static PluginFactory instance;
    private Properties plugins = new Properties();

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public void loadPluginInfo(Context context) {
        plugins = readAsset(context, "plugin_config.properties");
    }

    public String getPluginName(int sdkChannelID, String type) {
        return plugins.getProperty(sdkChannelID + "." + type);
    }

    public Object initPlugin(int sdkChannelID, String type) throws Exception {
        String name = getPluginName(sdkChannelID, type);
        if (name == null) {
            throw new ClassNotFoundException("no " + type + " plug-in for sdkChannelID " + sdkChannelID);
        }
        LogUtil.i("load " + type + " plug-in " + name);
        return Class.forName(name).getConstructor(Activity.class).newInstance(chinaSDK.getInstance().getContext());
    }

    public SDKParams getSDKParams(Context context) {
        return new SDKParams(readAsset(context, "sdk_params.properties"));
    }

    /**
     * The app's meta-data, each value as text (a number or boolean in the manifest comes back as its text).
     */
    public Bundle getMetaData(Context context) {
        Bundle values = new Bundle();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    values.putString(key, String.valueOf(info.metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return values;
    }

    private Properties readAsset(Context context, String name) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(name)) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            LogUtil.e("read " + name + " failed: " + e);
        }
        return properties;
    }
}
