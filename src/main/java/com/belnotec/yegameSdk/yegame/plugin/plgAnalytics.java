package com.belnotec.yegameSdk.yegame.plugin;

import com.belnotec.yegameSdk.yegame.log.LogUtil;

/**
 * Analytics: told of each logout; neither channel ships an analytics plug-in.
 */
public class plgAnalytics {
    private static plgAnalytics instance;

    public static plgAnalytics getInstance() {
        if (instance == null) {
            instance = new plgAnalytics();
        }
        return instance;
    }

    public void logout() {
        LogUtil.d("analytics: logout");
    }
}
