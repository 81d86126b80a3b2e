/*
 * One gift parsed by field name from the server's gift list, plus the row action set afterwards.
 * Gson skips transient fields, so it never reads or writes giftListener, and the listener must be
 * set after parsing.
 */
package com.fensatia.center.beans;

import com.fensatia.center.callbacks.IGiftListener;

/**
 * One gift of the game's list. status: 0 not to be had, 1 to claim, 2 claimed.
 */
public class GiftGetBean {
    private String id;
    private String title;
    private String content;
    private String help;
    /**
     * count, num and limit stay strings as parsed; nothing here turns them into numbers.
     */
    private String count;
    private String num;
    private String limit;
    /**
     * The raw int is kept; nothing limits it to 0, 1 or 2.
     */
    private int status;
    private transient IGiftListener giftListener;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHelp() {
        return help;
    }

    public String getCount() {
        return count;
    }

    public String getNum() {
        return num;
    }

    public String getLimit() {
        return limit;
    }

    public int getStatus() {
        return status;
    }

    public IGiftListener getGiftListener() {
        return giftListener;
    }

    public void setGiftListener(IGiftListener giftListener) {
        this.giftListener = giftListener;
    }
}
