package com.sdk.inner.base;

import android.os.Build;

import com.sdk.inner.platform.ControlCenter;

/**
 * Device and channel data sent with the platform's requests. The channel is the one the init answer gives.
 */
public class InitInfo {
    private static final InitInfo instance = new InitInfo();

    public static InitInfo getInstance() {
        return instance;
    }

    public String getChannel_ID() {
        return ControlCenter.getInstance().getBaseInfo().gChannnel;
    }

    public String getLogicChannel() {
        return getChannel_ID();
    }

    public String getU8OldChannel() {
        return getChannel_ID();
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }
}
