/*
 * Binds server schedule rows, putting the day, hour and server name from each bean into three text
 * views of the item layout.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.ScheduleResult;

public class ScheduleAdapter extends BaseListViewAdapter<ScheduleResult.ListsBean> {
    public ScheduleAdapter() {
        super("valnonor_item_schedule");

    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleResult.ListsBean item) {
        helper.setText("tv_day", item.getDay())
                .setText("tv_time", item.getHour())
                .setText("tv_name", item.getServername());
    }
}
