/*
 * A claimed gift with its code, parsed by field name. giftListener is transient, so Gson leaves it
 * out and it is set after parsing.
 */
package com.fensatia.center.beans;

import com.fensatia.center.callbacks.IGiftListener;

/**
 * One gift the player claimed, with its code.
 */
public class GiftUseBean {
    private String title;
    private String content;
    private String help;
    /**
     * The code that the row's action copies.
     */
    private String cdk;
    private transient IGiftListener giftListener;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHelp() {
        return help;
    }

    public String getCdk() {
        return cdk;
    }

    public IGiftListener getGiftListener() {
        return giftListener;
    }

    public void setGiftListener(IGiftListener giftListener) {
        this.giftListener = giftListener;
    }
}
