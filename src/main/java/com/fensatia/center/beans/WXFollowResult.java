package com.fensatia.center.beans;

public class WXFollowResult extends ResponseBeanCenter {
    /** "1" when the player follows the official account */
    private String status;

    public String getStatus() {
        return status;
    }
}
