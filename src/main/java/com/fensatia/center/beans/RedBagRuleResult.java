package com.fensatia.center.beans;

public class RedBagRuleResult extends ResponseBeanCenter {
    /** the JSON object text of the activity, read as RedBagRuleInfo */
    private String activity;

    public String getActivity() {
        return activity;
    }
}
