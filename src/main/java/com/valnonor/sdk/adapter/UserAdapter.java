/*
 * Lists stored login users by username and registers iv as a child-click view, so each row's iv
 * raises its own click event.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.LoggedUser;

import java.util.List;

public class UserAdapter extends BaseListViewAdapter<LoggedUser> {
    public UserAdapter(List<LoggedUser> data) {
        super(data, "valnonor_item_user");
        addChildClickViewIds("iv");

    }

    @Override
    protected void convert(BaseViewHolder helper, LoggedUser item) {
        helper.setText("tv", item.username);
    }
}
