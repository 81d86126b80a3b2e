/*
 * Hands the game one lazily created ChannelSDK whose methods each forward to the ControlCenter
 * singleton, adding no state of their own. Most calls pass their arguments straight through;
 * wdSubExtraData alone adds two values, and the three activity hooks pass on the host's resume,
 * pause and destroy.
 */
package com.sdk;

import android.content.Context;

import com.sdk.inner.platform.ControlCenter;

/**
 * The platform's facade for the game adapter: each call goes to ControlCenter under its own name.
 */
public class ChannelSDK {

    private static ChannelSDK instance;

    private ChannelSDK() {
    }

    /**
     * Synchronized so that two threads asking first at the same moment cannot each create an
     * instance.
     */
    public static synchronized ChannelSDK getInstance() {
        if (instance == null) {
            instance = new ChannelSDK();
        }
        return instance;
    }

    public void wdSetListener(ChannelListener listener) {
        ControlCenter.getInstance().setListener(listener);
    }

    /**
     * The three values go to ControlCenter.inital unchanged; this layer makes no check for empty
     * ids.
     */
    public void wdInital(Context context, String appId, String cpLoginKey) {
        ControlCenter.getInstance().inital(context, appId, cpLoginKey);
    }

    public void wdLogin() {
        ControlCenter.getInstance().login();
    }

    public void wdLogout() {
        ControlCenter.getInstance().logout();
    }

    public void wdPay(String money, String serverName, String serverId, String roleName, String roleId,
                      String roleLevel, String productName, String productId, String orderId, String payload) {
        // The ten strings go on in the same order, and the amount stays text, formatted however
        // the game sent it.
        ControlCenter.getInstance().pay(money, serverName, serverId, roleName, roleId, roleLevel, productName,
                productId, orderId, payload);
    }

    /**
     * The game sends no role creation time and no rebirth level, so both go up empty.
     */
    public void wdSubExtraData(String datatype, String serverId, String serverName, String roleId, String roleName,
                               String roleLevel, String payLevel, String extension) {
        ControlCenter.getInstance().enterGame(datatype, serverId, serverName, roleId, roleName, roleLevel, payLevel,
                extension, "", "");
    }

    public void wdIDVerification() {
        ControlCenter.getInstance().IDVerification();
    }

    public void onActivityResume() {
        ControlCenter.getInstance().onActivityResume();
    }

    public void onActivityPause() {
        ControlCenter.getInstance().onActivityPause();
    }

    public void onActivityDestroy() {
        ControlCenter.getInstance().onActivityDestroy();
    }
}
