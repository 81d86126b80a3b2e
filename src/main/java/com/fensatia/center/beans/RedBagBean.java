/*
 * One red-bag task parsed by field name. Gson skips the transient redBagListener, so it is set
 * after parsing to claim that row.
 */
package com.fensatia.center.beans;

import com.fensatia.center.callbacks.IRedBagListener;

/**
 * One red-bag task. status: 0 not reached yet, 1 to claim, 2 claimed.
 */
public class RedBagBean {
    private String did;
    private String nums;
    private String content;
    /**
     * The raw int is kept; nothing limits it to 0, 1 or 2.
     */
    private int status;
    private transient IRedBagListener redBagListener;

    public String getDid() {
        return did;
    }

    public String getNums() {
        return nums;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public IRedBagListener getRedBagListener() {
        return redBagListener;
    }

    public void setRedBagListener(IRedBagListener redBagListener) {
        this.redBagListener = redBagListener;
    }
}
