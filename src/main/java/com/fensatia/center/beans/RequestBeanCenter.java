/*
 * Bundles the method, address and form parameters of one HTTP request, with fixed UTF-8 form
 * encoding and fixed timeouts.
 */
package com.fensatia.center.beans;

import java.util.Map;

public class RequestBeanCenter {
    private String requestMethod;
    private String url;
    private Map<String, String> params;

    public RequestBeanCenter(String requestMethod, String url, Map<String, String> params) {
        this.requestMethod = requestMethod;
        this.url = url;
        // The map is stored as passed, not copied, so later changes to it show here.
        this.params = params;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getAcceptCharset() {
        return "UTF-8";
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    public int getConnectTimeout() {
        // The connect allowance of 10000 is shorter than the read allowance of 15000, and both are
        // the same for every request.
        return 10000;
    }

    public int getReadTimeout() {
        return 15000;
    }
}
