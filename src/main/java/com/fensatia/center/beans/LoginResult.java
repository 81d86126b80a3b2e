package com.fensatia.center.beans;

/**
 * The answer to an account, phone or register login.
 */
public class LoginResult extends ResponseBeanCenter {
    private String uid;
    private String username;
    /** the bound phone, empty when none */
    private String phone;
    /** 1: real name verified */
    private int is_real_name;
    /** 1: the account was created by this request */
    private int is_register;
    private String time;
    private String sign;
    /** "0": the login is reported to analytics */
    private String eliminate;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public int getIs_real_name() {
        return is_real_name;
    }

    public int getIs_register() {
        return is_register;
    }

    public String getTime() {
        return time;
    }

    public String getSign() {
        return sign;
    }

    public String getEliminate() {
        return eliminate;
    }
}
