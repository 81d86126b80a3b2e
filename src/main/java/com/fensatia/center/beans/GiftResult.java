package com.fensatia.center.beans;

public class GiftResult extends ResponseBeanCenter {
    /** the JSON array text of the gifts, "null" when there are none */
    private String gifts;

    public String getGifts() {
        return gifts;
    }
}
