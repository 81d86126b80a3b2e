/*
 * Immutable channel holder; its value is null when the comment has no channel key.
 */
package com.fensatia.center.utils.channel;

public class ApkChannelInfo {
    private final String channel;

    public ApkChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
