package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of one page of the user's coupons.
 */
public class MyCouponResult {

    private List<CouponBean> lists;
    private int now_page;
    private int total_page;

    public List<CouponBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}
