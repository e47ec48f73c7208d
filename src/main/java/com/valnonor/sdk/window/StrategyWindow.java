/*
 * Lists articles in pages and opens the tapped one in a WebWindow titled "详情" with that item's
 * URL. init sets up the adapter, the item tap and the load-more listener, then asks for page 1.
 * getData requests the current page with a fixed second argument of 6, then replaces or appends
 * the rows and advances page.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.StrategyAdapter;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class StrategyWindow extends BaseWindow {

    /**
     * Next page to ask for. It grows by one only after a successful response, so a failed load is
     * retried with the same page.
     */
    int page;
    StrategyAdapter strategyAdapter;

    public StrategyWindow(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        page = 1;
        ((TextView) findViewById("tv_title")).setText("资讯攻略");
        strategyAdapter = new StrategyAdapter(true);
        ListView lv = findViewById("lv");
        lv.setAdapter(strategyAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current rows, so the tapped item must already
                // have been loaded by an earlier response.
                new WebWindow(mContext, "详情", strategyAdapter.getItem(position).getUrl());
            }
        });
        strategyAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        strategyAdapter.setEmptyView(lv);
        getData();
    }

    private void getData() {
        NetWork.getInstance().getStrategy(page, 6, new ValnonorCallback<StrategyResult>() {
            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                // Tells the adapter the load failed, leaving page unchanged for the retry.
                strategyAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(StrategyResult response) {
                // The first page replaces the rows; any later page adds to them.
                if (page == 1) {
                    strategyAdapter.setNewInstance(response.getLists());
                } else {
                    strategyAdapter.addData(response.getLists());
                }
                page += 1;
                // When now_page reaches total_page the adapter stops requesting more, for example
                // at 2 of 2 after the second success. Otherwise loadMoreComplete re-arms load-more
                // for the next page.
                if (response.getNow_page() >= response.getTotal_page()) {
                    strategyAdapter.loadMoreEnd();
                } else {
                    strategyAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }
}
