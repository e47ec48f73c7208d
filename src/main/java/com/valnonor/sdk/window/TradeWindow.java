/*
 * Shows trade entries in a paged list styled with padding, a fixed background color and no
 * dividers. init builds the adapter, styles the ListView and asks for page 1. The adapter's
 * load-more listener then calls getData again for each further page. The page field is shared
 * between these calls and moves forward only on success.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.TradeAdapter;
import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class TradeWindow extends BaseWindow {

    /**
     * Starts at 1 in init. Each successful response adds one, while a failure leaves it as is, so
     * the same page is requested again.
     */
    int page;
    TradeAdapter tradeAdapter;

    public TradeWindow(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        page = 1;
        ((TextView) findViewById("tv_title")).setText("交易");
        tradeAdapter = new TradeAdapter();
        ListView lv = findViewById("lv");
        tradeAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        // Pads all four sides by 5dp converted to pixels for this screen's density.
        int pad = DimensionUtil.dp2px(mContext, 5);
        lv.setPadding(pad, pad, pad, pad);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        lv.setDivider(null);
        lv.setAdapter(tradeAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        tradeAdapter.setEmptyView(lv);
        getData();
    }

    private void getData() {
        NetWork.getInstance().getTradeList(page, new ValnonorCallback<TradeResult>() {
            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                // Tells the adapter the load failed so its load-more can be tried again.
                tradeAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(TradeResult response) {
                // The first page replaces the adapter's rows; any other page is appended after
                // them.
                if (page == 1) {
                    tradeAdapter.setNewInstance(response.getLists());
                } else {
                    tradeAdapter.addData(response.getLists());
                }
                page += 1;
                // Load-more ends when the current page reaches the total, as at now_page 4 of
                // total_page 4. At now_page 2 of 4, page becomes 3 and loadMoreComplete lets the
                // next scroll request it.
                if (response.getNow_page() >= response.getTotal_page()) {
                    tradeAdapter.loadMoreEnd();
                } else {
                    tradeAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }
}
