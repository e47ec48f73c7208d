package com.valnonor.sdk.domain;

/**
 * Gson model of the announcement reply: "a" is the status (1 = an announcement is present) and
 * "b" its text.
 */
public class AnnouncementResult {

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
