package com.fensatia.center.beans;

public class WXIDResult extends ResponseBeanCenter {
    /** the bound WeChat account; empty when none is bound */
    private String openid;

    public String getOpenid() {
        return openid;
    }
}
