package com.fensatia.center.beans;

public class RedBagWithdrawBean extends ResponseBeanCenter {
    /** the amounts offered, in red bags, as "[10,20,50]" */
    private String exchange;
    private String limit;

    public String getExchange() {
        return exchange;
    }

    public String getLimit() {
        return limit;
    }
}
