/*
 * Binds coupon beans into the coupon item layout, where the background view's selected state marks
 * a coupon as usable.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.CouponBean;

import java.util.List;

public class CouponAdapter extends BaseListViewAdapter<CouponBean> {
    public CouponAdapter() {
        super("valnonor_item_coupon");
    }

    /**
     * Only the list constructor sets this to true. While it is false every coupon shows as
     * selected; once it is true, only coupons whose av is 1 do.
     */
    private boolean pay = false;

    public CouponAdapter(List<CouponBean> data) {
        super(data, "valnonor_item_coupon");
        pay = true;
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponBean item) {
        helper
                .setText("tv_money", item.getCoupon_money())
                .setText("tv_limit", "满" + item.getPay_money() + "元可用")
                .setText("tv_name", item.getName())
                .setText("tv_game", "适用于" + item.getGamename())
                .setText("tv_time", "有效期：" + item.getTime())
                .getView("bg").setSelected(!pay || item.getAv() == 1);
    }
}
