package com.fensatia.proxy.utils.channel;

/**
 * The channel written into the APK by Walle.
 */
public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
