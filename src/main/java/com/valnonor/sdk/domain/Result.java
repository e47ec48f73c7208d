package com.valnonor.sdk.domain;

/**
 * Gson model of the account and order replies: "z" is the status (1 = success); "b", "c" and "d"
 * carry text whose meaning depends on the call (a name, a URL or a message).
 */
public class Result {

    // Short field names are the JSON keys used by Gson
    private int z;
    private String b;
    private String c;
    private String d;

    public int getZ() {
        return z;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }
}
