package com.sdk;

import com.sdk.inner.platform.IListener;

/**
 * The game adapter's name for the platform's listener.
 */
public interface ChannelListener extends IListener {
}
