/*
 * A mutable bean the game fills through setters. It is Serializable so that pay can put it in the
 * Intent under "data". Every field is text, price included, and starts null until set.
 */
package com.valnonor.sdk.domain;

import java.io.Serializable;

/**
 * The game's order, handed to the pay screen as the extra "data".
 */
public class OrderInfo implements Serializable {
    /**
     * All fields must stay Serializable types for the Intent extra to work.
     */
    private String productName;
    private String productDesc;
    /**
     * Price is a String with no format check here.
     */
    private String price;
    private String serverId;
    private String roleId;
    private String attach;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
