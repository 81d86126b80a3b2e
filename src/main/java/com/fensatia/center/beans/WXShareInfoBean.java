/*
 * A share reply: the link, title and icon address, parsed from the server's answer.
 */
package com.fensatia.center.beans;

public class WXShareInfoBean extends ResponseBeanCenter {
    private String share_url;
    private String share_title;
    /** the address of the share's icon */
    private String share_img;

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_img() {
        return share_img;
    }
}
