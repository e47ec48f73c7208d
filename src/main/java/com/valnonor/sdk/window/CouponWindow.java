/*
 * Coupon list panel that fills the shared list layout from getCouponList. Tapping a row claims
 * that coupon and then reloads the whole list. There is no paging: each load replaces the
 * adapter's data, and the header link opens MyCouponWindow.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class CouponWindow extends BaseWindow {
    CouponAdapter couponAdapter;
    BaseDialog waitDialog;

    public CouponWindow(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }

    @Override
    protected void init() {
        ((TextView) findViewById("tv_title")).setText("抵扣券");
        TextView tvMore = findViewById("tv_more");
        tvMore.setText("我的抵扣券");
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyCouponWindow(mContext);
            }
        });
        couponAdapter = new CouponAdapter();
        ListView listView = findViewById("lv");
        // Same list styling as GiftWindow: 5 dp padding on every side, a grey background and no
        // divider.
        int padding = DimensionUtil.dp2px(mContext, 5);
        listView.setPadding(padding, padding, padding, padding);
        listView.setBackgroundColor(Color.parseColor("#F0EFEF"));
        listView.setDivider(null);
        listView.setAdapter(couponAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                receive(position);
            }
        });

        // Set before getData() so it is in place when the first reply arrives.
        couponAdapter.setEmptyView(listView);
        getData();
    }

    private void getData() {

        NetWork.getInstance().getCouponList(new ValnonorCallback<CouponListResult>() {
            @Override
            public void onSuccess(CouponListResult result) {

                // A reply without getC() leaves the current rows untouched; otherwise the full
                // list is replaced.
                if (null != result.getC()) {
                    couponAdapter.setNewInstance(result.getC().getData());
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                couponAdapter.loadMoreFail();
            }
        });
    }

    private void receive(int position) {
        // A wait dialog with its "tv" view hidden covers the claim request and is dismissed on
        // both success and failure.
        waitDialog = new BaseDialog(mContext).setIrrevocable().setContentView("valnonor_dialog_wait").setVisible("tv", false);
        waitDialog.show();
        // The row is read at tap time, and its getCid() identifies the coupon in the request.
        NetWork.getInstance().receiveCoupon(couponAdapter.getItem(position).getCid(), new ValnonorCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                waitDialog.dismiss();
                toast(result.getB());
                // On success the list is fetched again rather than edited in place, so the claimed
                // state comes from the server.
                if (result.getA() == 1) {
                    getData();
                }
            }

            @Override
            public void onFail(Exception e) {
                waitDialog.dismiss();
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });

    }

}
