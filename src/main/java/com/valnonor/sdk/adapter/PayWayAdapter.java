/*
 * Lists payment methods with an icon, name, optional balance and selection mark, and keeps the
 * current choice in each bean's own selected flag.
 */
package com.valnonor.sdk.adapter;

import android.text.TextUtils;

import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.util.Util;

public class PayWayAdapter extends BaseListViewAdapter<PayWayResult.DataBean> {
    public PayWayAdapter() {
        super("valnonor_item_pay");
    }

    @Override
    protected void convert(BaseViewHolder helper, PayWayResult.DataBean item) {
        Util.loadImage(item.getIcon(), helper.getView("iv_icon"), 0);

        helper.setText("tv_name", item.getName())
                .setText("tv_balance", TextUtils.isEmpty(item.getYue()) ? "" : ("（余额：" + item.getYue() + "）"))
                .setSelected("iv", item.isSelected());
    }

    public PayWayResult.DataBean getSelectItem() {
        if (getData() != null)
            return getItem(getSelectPosition());
        return null;
    }

    public int getSelectPosition() {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).isSelected()) return i;
        }

        // When no bean is selected, the first row counts as selected, so select() clears index 0
        // in that case before marking the new position.
        return 0;

    }

    public void select(int position) {
        getData().get(getSelectPosition()).setSelected(false);
        getData().get(position).setSelected(true);
        notifyDataSetChanged();

    }
}
