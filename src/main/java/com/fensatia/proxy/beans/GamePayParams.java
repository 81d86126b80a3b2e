/*
 * Carries one purchase from the game through order creation to the pay screen. The game fills in
 * role, server and product data. After the server creates the order, its OrderCreateResult is
 * attached. The object then goes into TradeActivity's Intent as a Serializable, so every field
 * type must be serializable; OrderCreateResult implements Serializable for this reason.
 * TradeActivity reads the product name, the total price and the attached order, and returns this
 * object as JSON when payment succeeds.
 */
package com.fensatia.proxy.beans;

import java.io.Serializable;

/**
 * What the game pays for; prices are in fen. Travels to TradeActivity as an Intent extra and back
 * to the game as JSON.
 */
public class GamePayParams implements Serializable {
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String vip;
    private int balance;
    private String partyName;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Unit price in fen.
     */
    private int per_price;
    private int buyNum;
    /**
     * Set by the caller, not computed here from per_price and buyNum. TradeActivity shows it
     * divided by 100, so 648 displays as ¥6.48.
     */
    private int totalPrice;
    private int ratio;
    /**
     * The game's own order id, separate from the server's order_id in orderCreateResult.
     */
    private String gameOrderID;
    private String extension;
    /**
     * Kept as given and carried with the order.
     */
    private String callBackUrl;
    private long timeStamp;
    /**
     * Null until the server has created the order; TradeActivity reads its order_id and pay_url
     * without a null check.
     */
    private OrderCreateResult orderCreateResult;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPer_price(int per_price) {
        this.per_price = per_price;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getGameOrderID() {
        return gameOrderID;
    }

    public void setGameOrderID(String gameOrderID) {
        this.gameOrderID = gameOrderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public OrderCreateResult getOrderCreateResult() {
        return orderCreateResult;
    }

    public void setOrderCreateResult(OrderCreateResult orderCreateResult) {
        this.orderCreateResult = orderCreateResult;
    }

    @Override
    public String toString() {
        // Lists only the fields that identify the order, the price and the role.
        return "GamePayParams{gameOrderID=" + gameOrderID + ", productId=" + productId + ", productName=" + productName
                + ", totalPrice=" + totalPrice + ", serverId=" + serverId + ", roleId=" + roleId + "}";
    }
}
