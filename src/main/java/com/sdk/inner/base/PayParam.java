/*
 * Holds one payment: twelve values fixed by the constructor, the paying account and the game's
 * request, plus orderId and payUrl, which start null and are set later through their setters.
 */
package com.sdk.inner.base;

/**
 * One payment as the game asked for it, with the platform's order once there is one.
 */
public class PayParam {
    private String uid;
    private String userName;
    private String price;
    private String serverName;
    private String serverId;
    private String roleName;
    private String roleID;
    private String roleLevel;
    private String goodsName;
    private String goodsID;
    private String cpOrder;
    private String extendstr;
    /**
     * Null until setOrderId is called, so readers must allow for a payment that has no platform
     * order yet.
     */
    private String orderId;
    private String payUrl;

    /**
     * All twelve parameters are Strings in one long row, so two swapped arguments, such as
     * goodsName and goodsID, still compile and land in the wrong fields.
     */
    public PayParam(String uid, String userName, String price, String serverName, String serverId, String roleName,
                    String roleID, String roleLevel, String goodsName, String goodsID, String cpOrder, String extendstr) {
        this.uid = uid;
        this.userName = userName;
        // The amount is kept as text; nothing here parses it or checks its range.
        this.price = price;
        this.serverName = serverName;
        this.serverId = serverId;
        this.roleName = roleName;
        this.roleID = roleID;
        this.roleLevel = roleLevel;
        this.goodsName = goodsName;
        this.goodsID = goodsID;
        // The game's own order number, separate from the platform's orderId that is set later.
        this.cpOrder = cpOrder;
        this.extendstr = extendstr;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPrice() {
        return price;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
