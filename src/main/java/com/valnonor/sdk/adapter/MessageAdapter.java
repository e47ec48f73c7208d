/*
 * Fills each message row with the bean's title, content and add time, written directly into three
 * text views of the message item layout.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.MessageResult;

public class MessageAdapter extends BaseListViewAdapter<MessageResult.CBean> {
    public MessageAdapter() {
        super("valnonor_item_message");
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageResult.CBean item) {
        helper.setText("tv_title", item.getTitle())
                .setText("tv_content", item.getContent())
                .setText("tv_time", item.getAddtime());
    }
}
