/*
 * Channel identity: a numeric id plus name and version strings.
 */
package com.fensatia.proxy.impl;

public interface IChannelInfo {
    int getChannelID();

    String getChannelName();

    String getChannelVersion();
}
