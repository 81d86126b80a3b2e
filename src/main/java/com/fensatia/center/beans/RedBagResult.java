package com.fensatia.center.beans;

public class RedBagResult extends ResponseBeanCenter {
    /** the JSON array text of one type's red-bag tasks */
    private String list;

    public String getList() {
        return list;
    }
}
