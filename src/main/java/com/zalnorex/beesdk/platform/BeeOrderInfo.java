/*
 * Mutable carrier for one purchase order, which groups the amount, the product, game, role and
 * server ids, the currency, the order id, the pay type and free-form custom data. Fields are set
 * one by one with no validation, so callers decide which are required. customData and productDesc
 * have setters but no getters here.
 */
package com.zalnorex.beesdk.platform;

/**
 * Order info of one purchase
 *
 * 订单信息
 */
public class BeeOrderInfo {
    /**
     * A primitive int, so it reads 0 when never set, and no negative or overflow check is made.
     */
    private int amount;
    private String customData;
    private String gameId;
    private String gameRoleId;
    private String productId;
    private String productName;
    private String productDesc;
    private String serverId;
    private String currencyCode;
    private String orderId;
    // 1: Google pay, 2: web pay
    private Integer payType;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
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

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Boxed, so this returns null until setPayType runs, unlike amount, which reads 0; unboxing an
     * unset value into an int throws NullPointerException.
     */
    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }
}
