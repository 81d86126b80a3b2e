package com.fensatia.proxy.beans;

import java.util.Map;

/**
 * One request to the SDK server: method, URL and form params.
 */
public class RequestBean {
    private final String requestMethod;
    private final String url;
    private final Map<String, String> params;

    public RequestBean(String requestMethod, String url, Map<String, String> params) {
        this.requestMethod = requestMethod;
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getAcceptCharset() {
        return "UTF-8";
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded;charset=UTF-8";
    }

    public int getConnectTimeout() {
        return 10000;
    }

    public int getReadTimeout() {
        return 10000;
    }
}
