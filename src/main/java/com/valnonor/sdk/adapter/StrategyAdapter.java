/*
 * Shows guide rows with a tag and title. The boolean constructor can pick a layout with an image,
 * and only then is the picture loaded.
 */
package com.valnonor.sdk.adapter;

import android.text.TextUtils;

import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.util.Util;

import java.util.List;

public class StrategyAdapter extends BaseListViewAdapter<StrategyResult.ListsBean> {
    public StrategyAdapter(List<StrategyResult.ListsBean> data) {
        super(data, "valnonor_item_strategy");
    }

    public StrategyAdapter(boolean pic) {
        super(pic ? "valnonor_item_strategy2" : "valnonor_item_strategy");
        this.pic = pic;
    }

    /**
     * The list constructor leaves this false, so that path uses the plain layout and never touches
     * the iv view.
     */
    boolean pic = false;

    @Override
    protected void convert(BaseViewHolder holder, StrategyResult.ListsBean item) {
        holder
                .setText("tv_tag", item.getTag())
                .setText("tv_title", item.getPost_title());
        if (pic) {
            // Hides the image view when the bean has no picture URL.
            holder.setGone("iv", TextUtils.isEmpty(item.getPic()));
            Util.loadImage(item.getPic(), holder.getView("iv"), 2);
        }

    }
}
