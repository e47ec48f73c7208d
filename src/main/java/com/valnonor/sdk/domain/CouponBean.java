package com.valnonor.sdk.domain;

/**
 * One coupon row. In the claimable list "cid" identifies the coupon to claim; in the user's own
 * list "id" identifies the claimed coupon that an order spends, and "av" is 1 when it can be used
 * for the current price.
 */
public class CouponBean {

    private int av;
    private int cid;
    private String coupon_money;
    private String gamename;
    private int id;
    private String name;
    private String pay_money;
    private String time;

    public int getAv() {
        return av;
    }

    public int getCid() {
        return cid;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public String getGamename() {
        return gamename;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getTime() {
        return time;
    }
}
