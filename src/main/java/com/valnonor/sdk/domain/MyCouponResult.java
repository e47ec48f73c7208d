package com.valnonor.sdk.domain;

/**
 * Gson model of one page of the user's coupons.
 */
public class MyCouponResult extends PageResult<CouponBean> {
}
