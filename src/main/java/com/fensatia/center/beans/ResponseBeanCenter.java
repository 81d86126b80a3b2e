package com.fensatia.center.beans;

/**
 * A server reply: code 0 is success. An encrypted reply carries data and protocol_id.
 */
public class ResponseBeanCenter {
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
        return "code=" + code + ", msg=" + msg;
    }
}
