/*
 * Serializable holder of one purchase's parameters, so it can travel to the payment screen as an
 * Intent extra. Fields start as null or zero, and no setter checks the value it stores.
 */
package com.drarorex.sdk.bean;

import java.io.Serializable;

/**
 * 支付参数，通过 JPAYINFO 传给支付界面
 */
public class JPayInfo implements Serializable {
    private String accountName;
    private String reProductId;
    private String skuType;
    /**
     * Held as a double, so any arithmetic on prices is subject to binary floating-point rounding.
     */
    private double productPrice;
    private String productName;
    private String producrDescription;
    private int gameGuid;
    /**
     * A plain int count of units; nothing in this class relates it to the price.
     */
    private int quantity;
    private String result;
    private String orderNO;
    private int orderSource;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getReProductId() {
        return reProductId;
    }

    public void setReProductId(String reProductId) {
        this.reProductId = reProductId;
    }

    public String getSkuType() {
        return skuType;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProducrDescription() {
        return producrDescription;
    }

    public void setProducrDescription(String producrDescription) {
        this.producrDescription = producrDescription;
    }

    public int getGameGuid() {
        return gameGuid;
    }

    public void setGameGuid(int gameGuid) {
        this.gameGuid = gameGuid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public int getOrderSource() {
        return orderSource;
    }
}
