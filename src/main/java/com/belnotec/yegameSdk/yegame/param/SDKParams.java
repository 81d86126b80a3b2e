package com.belnotec.yegameSdk.yegame.param;

import java.util.Properties;

/**
 * The framework's settings shipped in the app (MERGE_CHANNEL, SDK_VERSION_CODE, ...).
 */
public class SDKParams {
    private final Properties params;

    public SDKParams(Properties params) {
        this.params = params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.getProperty(key);
    }
}
