/*
 * Holds an order as the merge server's cp.pay.create expects it, filled only through setters.
 * SDKVerify.order turns toString's JSON into the request's extension object and reads getIsH5game
 * once more to send it separately as h5type. Field names become the JSON keys, so renaming a field
 * changes what the server receives.
 */
package com.belnotec.yegameSdk.yegame.param;

import com.google.gson.Gson;

/**
 * The merge server's order (cp.pay.create); toString is its JSON text. Amounts are in fen.
 */
public class OrderParams {
    /**
     * Kept as text, not boolean, so Gson writes these two as JSON strings.
     */
    private String isH5game;
    private String isClientPay;
    private int uid;
    private int nums;
    /**
     * Floats, so Gson writes a whole amount such as 600 fen as 600.0.
     */
    private float money;
    private float total;
    private String gameOrder;
    private String productID;
    private String productName;
    private String roleID;
    private String roleName;
    /**
     * An int here, while UserExtraData keeps roleLevel as text.
     */
    private int roleLevel;
    private String serverID;
    private String serverName;
    private String notifyUrl;
    private String extension;

    /**
     * The only getter, because SDKVerify.order needs this value outside the JSON as well.
     */
    public String getIsH5game() {
        return isH5game;
    }

    public void setIsH5game(String isH5game) {
        this.isH5game = isH5game;
    }

    public void setIsClientPay(String isClientPay) {
        this.isClientPay = isClientPay;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Gson reads every field by reflection and, with its defaults, leaves out fields that are
        // still null.
        return new Gson().toJson(this);
    }
}
