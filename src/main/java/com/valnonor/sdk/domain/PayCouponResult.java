package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Gson model of the coupons usable for a payment. The reply's "code" and "msg" are read
 * separately by the caller, so only "data" is mapped.
 */
public class PayCouponResult {

    private List<CouponBean> data;

    public List<CouponBean> getData() {
        return data;
    }
}
