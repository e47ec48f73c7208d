/*
 * Shows the user's coupons in a paged list inside a window that uses the shared list layout. init
 * sets up the ListView and adapter and asks for page 1. After that, the adapter's load-more
 * listener calls getData again, and its callback either replaces or appends the rows and then
 * advances page. The page field is the state shared between these calls, so each successful
 * response moves the next request forward by one page.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.MyCouponResult;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class MyCouponWindow extends BaseWindow {

    /**
     * Next page to request, starting at 1. Only a successful response increments it, so after a
     * failure the next load-more asks for the same page again.
     */
    int page;
    CouponAdapter couponAdapter;

    public MyCouponWindow(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        page = 1;
        ((TextView) findViewById("tv_title")).setText("我的抵扣券");
        couponAdapter = new CouponAdapter();
        ListView lv = findViewById("lv");
        couponAdapter.setOnLoadMoreListener(lv, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        // 5dp converted to pixels for this screen's density, used as the list padding on all four
        // sides.
        int pad = DimensionUtil.dp2px(mContext, 5);
        lv.setPadding(pad, pad, pad, pad);
        lv.setBackgroundColor(Color.parseColor("#F0EFEF"));
        lv.setDivider(null);
        lv.setAdapter(couponAdapter);
        couponAdapter.setEmptyView(lv);
        getData();
    }

    private void getData() {
        NetWork.getInstance().getMyCouponList(page, new ValnonorCallback<MyCouponResult>() {
            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                couponAdapter.loadMoreFail();
            }

            @Override
            public void onSuccess(MyCouponResult response) {
                // Page 1 replaces whatever rows the adapter holds; any later page is appended
                // after them.
                if (page == 1) {
                    couponAdapter.setNewInstance(response.getLists());
                } else {
                    couponAdapter.addData(response.getLists());
                }
                page += 1;
                // Data ends once the server's current page reaches its total. For example,
                // now_page 3 of total_page 3 stops further load-more calls, while page has already
                // moved to 4.
                if (response.getNow_page() >= response.getTotal_page()) {
                    couponAdapter.loadMoreEnd();
                } else {
                    couponAdapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }
}
