package com.fensatia.proxy.beans;

import java.io.Serializable;

/**
 * The SDK server's reply: code 0 is success. A POST reply carries the result encrypted in data,
 * keyed by protocol_id.
 */
public class ResponseBean implements Serializable {
    private int code;
    private String msg;
    private String data;
    private String protocol_id;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getProtocol_id() {
        return protocol_id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + "}";
    }
}
