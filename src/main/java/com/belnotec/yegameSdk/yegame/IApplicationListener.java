package com.belnotec.yegameSdk.yegame;

import android.content.Context;
import android.content.res.Configuration;

/**
 * A channel's application hooks, driven by MergeApplication.
 */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);
}
