package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of the claimable coupon list: the rows sit under "c" then "data".
 */
public class CouponListResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private List<CouponBean> data;

        public List<CouponBean> getData() {
            return data;
        }
    }
}
