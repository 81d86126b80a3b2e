package com.belnotec.yegameSdk.yegame.plugin;

import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.ShareParams;

/**
 * Sharing: neither channel ships a share plug-in, so a share ends here.
 */
public class plgShare {
    private static plgShare instance;

    public static plgShare getInstance() {
        if (instance == null) {
            instance = new plgShare();
        }
        return instance;
    }

    public void share(ShareParams params) {
        LogUtil.e("share: 渠道未提供分享插件");
    }
}
