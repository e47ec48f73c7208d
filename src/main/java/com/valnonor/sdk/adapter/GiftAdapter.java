/*
 * Renders gift-pack rows whose layout depends on getstatus. At 1 the code line is shown, the
 * claim-count tip is hidden and the button gets the copy label; any other value gives the reverse,
 * with the claim label.
 */
package com.valnonor.sdk.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.MResource;

public class GiftAdapter extends BaseListViewAdapter<GiftResult.ListsBean> {
    public GiftAdapter() {
        super("valnonor_item_gift");
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftResult.ListsBean item) {

        SpannableString spannableString = new SpannableString("礼包码：" + (item.getCode()));
        // The span runs from index 4, the length of the four-character label prefix, to the end of
        // the string, so only the code itself takes the primary colour.
        spannableString.setSpan(
                new ForegroundColorSpan(MResource.getColor(mContext, "valnonorPrimary")),
                4, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        helper.setText("tv_name", item.getName())
                .setText("tv_desc", item.getExcerpt())
                .setText("tv_code", spannableString)
                .setGone("tv_code", item.getGetstatus() != 1)
                .setText("tv_tip", "已有" + item.getPart_num() + "人领取\t剩余" + item.getPercentage() + "%")
                .setGone("tv_tip", item.getGetstatus() == 1)
                .setText("btn", item.getGetstatus() == 1 ? "复制" : "领取");

    }
}
