/*
 * Lists sub-accounts by nickname. Type 1 selects a second layout and marks the entry whose
 * username equals UConstants.SUB_USERNAME as the current login.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.util.UConstants;

public class SubUsernameAdapter extends BaseListViewAdapter<SupListResult.DataBean> {

    int type = 0;

    public SubUsernameAdapter() {
        super("valnonor_item_sub_username");
    }

    public SubUsernameAdapter(int type) {
        super(type == 1 ? "valnonor_item_sub_username2" : "valnonor_item_sub_username");
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, SupListResult.DataBean item) {
        helper.setText("tv", item.getNickname());
        // For type 1 only, this overwrites the nickname set above; every other type keeps the bare
        // nickname.
        if (type == 1)
            helper.setText("tv", item.getNickname() + (item.getUsername().equals(UConstants.SUB_USERNAME) ? "(当前登录)" : ""));
    }
}
