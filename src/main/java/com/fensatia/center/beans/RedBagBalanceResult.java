package com.fensatia.center.beans;

public class RedBagBalanceResult extends ResponseBeanCenter {
    /** the red-bag balance in hundredths, a whole number */
    private String money;
    private String withdraw_limit;

    public String getMoney() {
        return money;
    }

    public String getWithdraw_limit() {
        return withdraw_limit;
    }
}
