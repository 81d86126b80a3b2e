package com.fensatia.proxy.proxy;

import android.content.Context;

import com.fensatia.proxy.utils.LogUtil;

/**
 * Creates the channel's proxy, the ChannelProxy subclass this package is built with.
 */
public class ChannelProxyFactory {

    private static final String CHANNEL_PROXY_CLASS = "com.fensatia.channel.center.Center";

    private static volatile ChannelProxyFactory instance;

    private ChannelProxyFactory() {
    }

    public static ChannelProxyFactory getInstance() {
        if (instance == null) {
            synchronized (ChannelProxyFactory.class) {
                if (instance == null) {
                    instance = new ChannelProxyFactory();
                }
            }
        }
        return instance;
    }

    /** The channel proxy, or null when its class is missing or can't be made. */
    public ChannelProxy createChannelProxy(Context context) {
        try {
            return (ChannelProxy) Class.forName(CHANNEL_PROXY_CLASS).newInstance();
        } catch (Exception e) {
            LogUtil.exception(e);
            return null;
        }
    }
}
