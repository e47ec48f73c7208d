/*
 * Shows system messages one page at a time: init sets up the list and requests the first page, and
 * the adapter's load-more listener asks for the next page through the same getData. The shared
 * page field decides which page is requested and whether the result replaces or extends the list.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.MessageAdapter;
import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

import java.util.List;

public class MessageWindow extends BaseWindow {

    MessageAdapter messageAdapter;
    /**
     * Next page to request; set to 1 in init and advanced only after a successful page, e.g. once
     * pages 1 and 2 have loaded it holds 3.
     */
    int page;

    public MessageWindow(Context mContext) {
        super(mContext);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }

    @Override
    protected void init() {
        page = 1;
        TextView tvTitle = findViewById("tv_title");
        tvTitle.setText("系统消息");
        messageAdapter = new MessageAdapter();
        ListView lv = findViewById("lv");
        lv.setAdapter(messageAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new WebWindow(mContext, "详情", messageAdapter.getItem(position).getUrl());
            }
        });
        // Each load-more request reuses getData, which reads the current page field, so no page
        // number is passed here.
        messageAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        messageAdapter.setEmptyView(lv);
        getData();
    }

    private void getData() {
        NetWork.getInstance().getMessages(page, new ValnonorCallback<MessageResult>() {
            @Override
            public void onSuccess(MessageResult response) {
                // Any a other than 1 is treated as the end of the data: paging stops and the
                // server's message b is shown.
                if (response.getA() == 1) {
                    List<MessageResult.CBean> list = response.getC();
                    // first page replaces the list, later pages append
                    if (page == 1) {
                        messageAdapter.setNewInstance(list);
                    } else {
                        messageAdapter.addData(list);
                    }
                    page = page + 1;
                    messageAdapter.loadMoreComplete();
                } else {
                    messageAdapter.loadMoreEnd();
                    toast(response.getB());
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                // page is not advanced on failure, so the next load-more request asks for the same
                // page again.
                messageAdapter.loadMoreFail();
            }
        });
    }
}
