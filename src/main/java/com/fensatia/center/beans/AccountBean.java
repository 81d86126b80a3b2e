/*
 * A saved user name and password pair, built by LoginView from the stored map and read back when a
 * drop-down row is picked.
 */
package com.fensatia.center.beans;

/**
 * One saved account of the login drop-down.
 */
public class AccountBean {
    private String accountName;
    private String password;

    public AccountBean(String accountName, String password) {
        this.accountName = accountName;
        this.password = password;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }
}
