/*
 * Carries a purchase from the game toward plgPay and the channel's IPay. It is a plain holder with
 * one getter and setter per field and no checks, so null text, zero or negative prices and counts,
 * and an empty order id all pass through unchanged. The demo fills every field before calling
 * chinaSDK's pay.
 */
package com.belnotec.yegameSdk.yegame.param;

/**
 * A purchase as the game describes it. The price is in yuan; the merge order and the channel pay in fen.
 */
public class PayParams {
    private String productID;
    private String productName;
    /**
     * A float in yuan, so 6 corresponds to 600 fen in the order. Values such as 0.1 are not exact
     * in binary floating point.
     */
    private float price;
    /**
     * Not checked, so zero or a negative count is passed on as given.
     */
    private int buyNum;
    private int ratio;
    /**
     * Text here, but an int in UserExtraData, so copying a server id across means parsing it.
     */
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * An int here, while UserExtraData takes the role level as text.
     */
    private int roleLevel;
    private String vip;
    private String payNotifyUrl;
    /**
     * Filled by the game. The demo uses "game" plus the current milliseconds, so each press yields
     * a new id.
     */
    private String orderID;
    /**
     * Not checked, so null and empty both pass through. The demo sets an empty string.
     */
    private String extension;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
