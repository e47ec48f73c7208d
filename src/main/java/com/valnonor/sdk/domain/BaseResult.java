package com.valnonor.sdk.domain;

/**
 * Gson model of the plain status reply: "a" is the status (1 = success) and "b" the message.
 */
public class BaseResult {

    // Short field names are the JSON keys used by Gson
    private int a;
    private String b;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
