/*
 * Shows a paged list that switches between two kinds of entries using two toggle buttons. init
 * selects btn1, wires both buttons to onClick and asks for page 1. getData reads which button is
 * selected to choose the type sent with each request. page and the buttons' selected states are
 * the shared state: a toggle resets page to 1, so the next response replaces the list instead of
 * appending to it.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.ScheduleAdapter;
import com.valnonor.sdk.domain.ScheduleResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class ScheduleWindow extends BaseWindow implements View.OnClickListener {

    /**
     * Next page to request. A successful response adds one, and a toggle puts it back to 1.
     */
    int page;
    ScheduleAdapter scheduleAdapter;
    /**
     * Exactly one of the two is selected at any time. init starts with btn1, so the first request
     * uses type 1.
     */
    Button btn0, btn1;

    public ScheduleWindow(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        page = 1;
        scheduleAdapter = new ScheduleAdapter();
        ListView lv = findViewById("lv");
        btn1 = findViewById("btn1");
        btn1.setSelected(true);
        btn1.setOnClickListener(this);
        btn0 = findViewById("btn0");
        btn0.setOnClickListener(this);
        scheduleAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        lv.setAdapter(scheduleAdapter);
        scheduleAdapter.setEmptyView(lv);
        getData();
    }

    private void getData() {
        int type;
        // If btn0 is selected the request sends type 0, otherwise type 1.
        if (btn0.isSelected()) {
            type = 0;
        } else {
            type = 1;
        }
        NetWork.getInstance().getScheduleList(page, type, new ValnonorCallback<ScheduleResult>() {
            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                scheduleAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(ScheduleResult response) {
                // Page 1, whether the first load or the first after a toggle, replaces the rows;
                // later pages are appended.
                if (page == 1) {
                    scheduleAdapter.setNewInstance(response.getLists());
                } else {
                    scheduleAdapter.addData(response.getLists());
                }
                page += 1;
                if (response.getNow_page() >= response.getTotal_page()) {
                    scheduleAdapter.loadMoreEnd();
                } else {
                    scheduleAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_schedule";
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and both selections are flipped, which keeps exactly
        // one selected whichever button was tapped.
        btn0.setSelected(!btn0.isSelected());
        btn1.setSelected(!btn1.isSelected());
        page = 1;
        getData();
    }
}
