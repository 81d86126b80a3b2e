package com.fensatia.proxy.beans;

/**
 * The stop-service notice; empty content means the game may start.
 */
public class DownTimeResult extends ResponseBean {
    private String content;

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DownTimeResult{content=" + content + "}";
    }
}
