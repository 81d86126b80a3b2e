package com.fensatia.proxy.beans;

import com.fensatia.center.beans.RequestBeanCenter;

import java.util.Map;

/**
 * One request to the SDK server: method, URL and form params, as the Gamble platform sends them.
 */
public class RequestBean extends RequestBeanCenter {

    public RequestBean(String requestMethod, String url, Map<String, String> params) {
        super(requestMethod, url, params);
    }
}
