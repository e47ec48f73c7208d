package com.valnonor.sdk.domain;

/**
 * Gson model of the order and activation replies: status code, message and, for an order, the
 * payment page URL in "data".
 */
public class WxPayResult {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
