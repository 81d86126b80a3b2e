package com.fensatia.center.beans;

/**
 * The red-bag activity: its award, its rule and the seconds left until it ends.
 */
public class RedBagRuleInfo {
    private String money;
    private String content;
    private String count_down;

    public String getMoney() {
        return money;
    }

    public String getContent() {
        return content;
    }

    public String getCount_down() {
        return count_down;
    }
}
