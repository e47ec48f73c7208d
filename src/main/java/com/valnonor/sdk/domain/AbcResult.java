package com.valnonor.sdk.domain;

/**
 * Gson model of a status reply with one value: "a" status (1 = success), "b" message, "c" the
 * value, e.g. a claimed gift code.
 */
public class AbcResult {

    // Short field names are the JSON keys used by Gson
    private int a;
    private String b;
    private String c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
