package com.sdk.inner.net;

import com.belnotec.yegameSdk.yegame.utils.HttpUtil;

import java.util.Map;

/**
 * Form POST of the platform. The request runs on its own thread while the caller waits, so it may be called
 * from the UI thread.
 */
public class HttpConnectionUtil {
    private static final HttpConnectionUtil http = new HttpConnectionUtil();

    public static HttpConnectionUtil getHttp() {
        return http;
    }

    public String postRequset(String url, Map<String, String> params) {
        return HttpUtil.post(url, params);
    }
}
