/*
 * Paged gift list that loads pages from getGiftList into the shared list layout and asks for the
 * next page when the adapter requests more. Each row's button either copies an already claimed
 * code to the clipboard or claims the gift. A successful claim updates that row in place, so the
 * next tap copies the code. The page field is shared between loads and tracks the next page to
 * request.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.GiftAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class GiftWindow extends BaseWindow {
    /**
     * Next page to request; starts at 1 and advances only after a successful load.
     */
    int page;
    GiftAdapter giftAdapter;
    BaseDialog waitDialog;
    public GiftWindow(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }

    @Override
    protected void init() {
        page = 1;
        ((TextView) findViewById("tv_title")).setText("礼包");
        giftAdapter = new GiftAdapter();
        ListView listView = findViewById("lv");
        // The adapter calls back here when the list needs its next page.
        giftAdapter.setOnLoadMoreListener(listView, new BaseListViewAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        });
        int padding = DimensionUtil.dp2px(mContext, 5);
        listView.setPadding(padding, padding, padding, padding);
        listView.setBackgroundColor(Color.parseColor("#F0EFEF"));
        listView.setDivider(null);
        listView.setAdapter(giftAdapter);
        giftAdapter.addChildClickViewIds("btn");
        giftAdapter.setOnItemChildClickListener(new BaseListViewAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseListViewAdapter adapter, View view, int position) {

                // Status 1 is set together with the code after a claim, so the button copies that
                // code instead of claiming again.
                if (giftAdapter.getItem(position).getGetstatus() == 1) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The code goes to the clipboard as plain text with the label "simple text".
                    cmb.setPrimaryClip(ClipData.newPlainText("simple text", giftAdapter.getItem(position).getCode()));
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                } else {
                    receive(position);
                }
            }
        });
        giftAdapter.setEmptyView(listView);
        getData();
    }

    private void getData() {
        NetWork.getInstance().getGiftList(page, new ValnonorCallback<GiftResult>() {
            @Override
            public void onSuccess(GiftResult result) {
                // Page 1 replaces the rows and later pages are appended; page then moves on by
                // one.
                if (page == 1) {
                    giftAdapter.setNewInstance(result.getLists());
                } else {

                    giftAdapter.addData(result.getLists());
                }
                page++;
                // Paging ends once the reported current page reaches the total. E.g. with
                // getTotal_page() of 3, the replies for pages 1 and 2 call loadMoreComplete, and
                // the page 3 reply calls loadMoreEnd, leaving page at 4.
                if (result.getNow_page() >= result.getTotal_page()) {
                    giftAdapter.loadMoreEnd();
                } else {
                    giftAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFail(Exception e) {

                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                // page is not advanced on failure, so a retry asks for the same page again.
                giftAdapter.loadMoreFail();
            }
        });
    }


    private void receive(final int position) {
        // A wait dialog with its "tv" view hidden covers the claim and is closed on both outcomes.
        waitDialog = new BaseDialog(mContext).setIrrevocable().setContentView("valnonor_dialog_wait").setVisible("tv", false);
        waitDialog.show();
        NetWork.getInstance().receiveGift(giftAdapter.getItem(position).getId(), new ValnonorCallback<AbcResult>() {
            @Override
            public void onSuccess(AbcResult result) {
                waitDialog.dismiss();
                toast(result.getB());
                if (result.getA() == 1) {
                    // On success the row is marked claimed, given the code from getC() and
                    // redrawn, with no reload of the list.
                    giftAdapter.getItem(position).setGetstatus(1);
                    giftAdapter.getItem(position).setCode(result.getC());
                    giftAdapter.notifyDataSetChanged();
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
