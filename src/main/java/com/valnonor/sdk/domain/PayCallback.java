/*
 * Result passed to OnPayListener: a code, a message and the amount.
 */
package com.valnonor.sdk.domain;

public class PayCallback {
    public int code;
    public String msg;
    public String amount;

    public PayCallback(int code, String msg, String amount) {
        this.code = code;
        this.msg = msg;
        this.amount = amount;
    }
}
