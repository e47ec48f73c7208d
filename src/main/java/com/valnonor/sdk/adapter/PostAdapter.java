/*
 * Shows each post bean's title in the single text view of the post item layout.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.WindowResult;

public class PostAdapter extends BaseListViewAdapter<WindowResult.CBean.PostBean> {
    public PostAdapter() {
        super("valnonor_item_post");
    }

    @Override
    protected void convert(BaseViewHolder helper, WindowResult.CBean.PostBean item) {
        helper.setText("tv_post", item.getT_title());
    }
}
