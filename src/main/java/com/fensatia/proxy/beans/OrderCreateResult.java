package com.fensatia.proxy.beans;

import java.io.Serializable;

/**
 * The created order: cut_pay sends it to the SDK's own pay screen, which pays it at pay_url.
 */
public class OrderCreateResult extends ResponseBean implements Serializable {
    private boolean cut_pay;
    private String order_id;
    private String pay_url;

    public boolean isCut_pay() {
        return cut_pay;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_url() {
        return pay_url;
    }
}
