package com.fensatia.center.beans;

public class PlatformBalanceBean extends ResponseBeanCenter {
    /** the player's bonus, in red bags */
    private String money;

    public String getMoney() {
        return money;
    }
}
