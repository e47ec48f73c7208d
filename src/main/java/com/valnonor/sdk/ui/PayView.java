/*
 * Runs the checkout screen. It reads the order passed in the launching Intent, loads the available
 * pay ways for the order price into a list, and keeps `amount` in step with the selected pay way
 * and any coupon. On pay it sends a new order id and opens a web page when the server returns one.
 * The check methods then poll the order status on the main-thread handler. Every path ends in
 * notifyPayResult, which may report the sale, calls the SDK pay listener and finishes the
 * Activity.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.PayWayAdapter;
import com.valnonor.sdk.domain.CalculateResult;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayCallback;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.domain.WxPayResult;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.ValnonorCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import s1.a_2;

public class PayView extends BaseView implements View.OnClickListener {

    PayWayAdapter payWayAdapter;
    ListView lv;
    /**
     * Created anew by each pay() call; check() polls it and notifyPayResult reports it, so both
     * refer to the most recent attempt.
     */
    private String orderId;
    private OrderInfo orderInfo;
    private CouponBean coupon;
    /**
     * Decimal string sent to the server as the charge and returned in PayCallback. It is set by
     * calculate() from the pay way, or by the coupon calculation, and stays null until pay ways
     * load.
     */
    private String amount;

    public PayView(Activity context) {
        super(context);
        // initOrder must run first because getPayWay reads orderInfo's price. initLv must also run
        // before it, since the pay-way callback uses lv and payWayAdapter.
        this.initOrder();
        this.initLv();
        this.getPayWay();
        this.setOnClickListener(this, "tv_box", "tv_coupon", "btn");
        // With no box package name configured, the tv_box entry is hidden.
        if (TextUtils.isEmpty(UConstants.BOX_PACKAGE_NAME)) findViewById("tv_box").setVisibility(View.GONE);
    }

    /**
     * Shows the selected pay way's own prices and resets amount to its value, so any coupon shown
     * or chosen before is dropped. With no pay ways there is nothing to show.
     */
    private void calculate() {
        PayWayResult.DataBean item = payWayAdapter.getSelectItem();
        setText("tv_coupon", "");
        coupon = null;
        if (item == null) return;
        amount = item.getAmount();
        setText("tv_amount", item.getAmount_str());
        setText("tv_price", item.getMoney_str());
        setText("tv_discount", item.getDiscount());
    }

    private void getCoupon() {
        new CouponDialog(mContext, orderInfo.getPrice(), new CouponDialog.onSelectListener() {
            @Override
            public void onSelect(CouponBean bean) {
                coupon = bean;
                // A coupon is applied only while a pay way is selected; otherwise the else branch
                // clears it through calculate().
                if (coupon != null && payWayAdapter.getSelectItem() != null) {
                    // The coupon's face value is shown at once, but `amount` keeps the old price
                    // until the server returns the recalculated total.
                    setText("tv_coupon", "-" + coupon.getCoupon_money() + "元");
                    NetWork.getInstance().calculateCouponMoney(payWayAdapter.getSelectItem().getPaytype(), orderInfo.getPrice(), coupon.getId(), new ValnonorCallback<CalculateResult>() {

                        @Override
                        public void onFail(Exception e) {
                            toast("连接异常，请稍后再试");
                            Logger.msg(e.getLocalizedMessage());
                            // On failure calculate() restores the pay way's own price and drops
                            // the coupon, so the display and `amount` match again.
                            calculate();
                        }

                        @Override
                        public void onSuccess(CalculateResult result) {
                            amount = result.getData().getAmount();
                            setText("tv_amount", result.getData().getAmount_str());
                        }
                    });
                } else {
                    setText("tv_coupon", "");
                    calculate();
                }
            }
        }).show();
    }

    private void getPayWay() {
        NetWork.getInstance().getPayWay(orderInfo.getPrice(), new ValnonorCallback<PayWayResult>() {
            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(PayWayResult result) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv.getLayoutParams();
                // The list height scales with the number of pay ways. For 3 ways it is dp2px(120)
                // plus a flat 100 pixels, not dp. A null list gives just the 100.
                params.height = DimensionUtil.dp2px(mContext, (result.getData() == null ? 0 : result.getData().size()) * 40) + 100;
                setText("tv_msg", result.getMsg());
                // The first pay way is preselected, so calculate() below has an item to show and
                // pay can proceed without a tap.
                if (result.getData() != null && result.getData().size() > 0)
                    result.getData().get(0).setSelected(true);
                payWayAdapter.setNewInstance(result.getData());
                calculate();
            }
        });
    }

    private void initLv() {
        lv = findViewById("lv");
        payWayAdapter = new PayWayAdapter();
        lv.setAdapter(payWayAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                payWayAdapter.select(position);
                calculate();
            }
        });
    }

    private void initOrder() {
        Intent intent = mContext.getIntent();
        // The launching Intent must carry an OrderInfo under "data"; if it is missing, orderInfo
        // is null and the next line throws.
        orderInfo = (OrderInfo) intent.getSerializableExtra("data");
        this.setText("tv_name", orderInfo.getProductName());
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_layout_pay";
    }

    private String makeOrderId() {
        Random rand = new Random();
        int int_Random = rand.nextInt(9999);
        // nextInt(9999) gives 0 to 9998, and % 9000 + 1000 maps that into 1000 to 9999. For
        // example, 9500 becomes 500 + 1000 = 1500, so the suffix always has four digits.
        int_Random = int_Random % 9000 + 1000;
        // The id is the current millisecond time followed by the four random digits.
        return "" + System.currentTimeMillis() + int_Random;
    }

    @Override
    public void onClick(View v) {
        // checkClick() comes from the base view; when it returns true the click is ignored.
        if (checkClick()) return;
        if (v == findViewById("tv_box")) {
            // no action for tv_box
        } else if (v == findViewById("tv_coupon")) {
            getCoupon();
        } else if (v == findViewById("btn")) {
            // Pay is ignored until a pay way exists, because pay() dereferences the selected item.
            if (payWayAdapter.getSelectItem() != null)
                pay();
        }
    }

    private void pay() {
        orderId = makeOrderId();
        // An id of 0 is sent when no coupon is applied.
        int id = coupon == null ? 0 : coupon.getId();
        NetWork.getInstance().pay(payWayAdapter.getSelectItem().getPaytype(), orderInfo, amount, orderId, id, new ValnonorCallback<WxPayResult>() {

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
                notifyPayResult(-1, "服务器异常");
            }

            @Override
            public void onSuccess(WxPayResult result) {
                // A non-empty data field is a payment URL, opened in WebPayActivity for a result
                // with request code 300. Otherwise the server's code and message are passed
                // straight to notifyPayResult.
                if (!TextUtils.isEmpty(result.getData())) {
                    Intent intent = new Intent(mContext, WebPayActivity.class);
                    intent.putExtra("url", result.getData());
                    intent.putExtra("type", payWayAdapter.getSelectItem().getPaytype());
                    mContext.startActivityForResult(intent, 300);
                } else {
                    notifyPayResult(result.getCode(), result.getMsg());
                }
            }
        });
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Counts polls that found the order unpaid. It is a field, not a local, so it is never reset
     * between checks.
     */
    int count = 0;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable checkTask;

    public void check() {
        BaseDialog.DialogClickListener listener = new BaseDialog.DialogClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View view) {
                // The pressed button is disabled so it cannot start a second polling chain while
                // the progress bar is shown.
                view.setEnabled(false);
                dialog.setVisible("pb", true);
                dialog.setText("tv", "正在查询订单。。");
                // Both buttons share this listener; pressing cancel makes the first unpaid result
                // end the check instead of retrying.
                check(dialog, view == dialog.findViewById("tv_cancel"));
            }
        };
        new BaseDialog(mContext).setContentView("valnonor_dialog_pay_confirm")
                .setIrrevocable()
                .setClickListener("tv_confirm", listener)
                .setClickListener("tv_cancel", listener)
                .setVisible("pb", false)
                .show();
    }

    /**
     * Polls the order status for getOrderId(). Each outcome dismisses the dialog, removes the
     * pending task and calls notifyPayResult. The only exception is an unpaid result below the
     * retry limit, which schedules another query.
     */
    public void check(BaseDialog dialog, boolean cancel) {
        checkTask = new Runnable() {
            @Override
            public void run() {
                NetWork.getInstance().checkOrder(getOrderId(), new ValnonorCallback<Result>() {

                    @Override
                    public void onFail(Exception e) {
                        dialog.dismiss();
                        handler.removeCallbacks(checkTask);
                        Logger.msg(e.getLocalizedMessage());
                        notifyPayResult(-11, "支付失败");
                    }

                    @Override
                    public void onSuccess(Result result) {
                        if (result.getZ() == 1) {
                            dialog.dismiss();
                            handler.removeCallbacks(checkTask);
                            notifyPayResult(1, result.getC());
                        } else if (cancel) {
                            dialog.dismiss();
                            handler.removeCallbacks(checkTask);
                            notifyPayResult(-111, "未完成支付");
                        } else {
                            // Post-increment means counts 0, 1 and 2 reschedule, and the fourth
                            // unpaid result (count 3) gives up with code -11. That allows at most
                            // four queries, 2 seconds apart.
                            if (count++ > 2) {
                                dialog.dismiss();
                                handler.removeCallbacks(checkTask);
                                notifyPayResult(-11, result.getC());
                            } else {
                                handler.postDelayed(checkTask, 2000);
                            }
                        }
                    }
                });
            }
        };
        // The first query runs on the next main-looper pass, not after a delay.
        handler.post(checkTask);
    }

    public void notifyPayResult(int code, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        // `amount` is whatever was last computed, including any coupon discount, and may be null.
        String data = amount;
        PayCallback callback = new PayCallback(code, message, data);
        // report only amounts that are not listed in REPORT_MONEYS
        boolean report = true;
        // Truncates toward zero, so "12.99" compares as 12; the int is widened to double for the
        // REPORT_MONEYS check. No amount yet (no pay way loaded) counts as 0.
        int intValue = data == null ? 0 : new BigDecimal(data).setScale(0, RoundingMode.DOWN).intValue();
        // Each Double is unboxed and compared with intValue widened to double. A match on any
        // listed amount disables reporting.
        for (Double i : UConstants.REPORT_MONEYS) {
            if (intValue == i) {
                report = false;
                break;
            }
        }
        Logger.msg("report:" + report);
        // Only codes 1 and 11 count as success; every other code, including the negative ones set
        // in this class, goes to onPayFail.
        if (code == 1 || code == 11) {
            if (report) {
                try {
                    // Reporting also needs the truncated amount to reach REPORT_MONEY and a known
                    // role whose level, parsed as a number, reaches REPORT_LEVEL.
                    if (intValue >= UConstants.REPORT_MONEY) {
                        RoleInfo role = UConstants.ROLE;
                        if (role != null && Double.parseDouble(role.getLevel()) >= UConstants.REPORT_LEVEL) {
                            NetWork.getInstance().report(getOrderId());
                            a_2.a(payWayAdapter.getSelectItem().getPaytype(), orderInfo.getProductDesc(), System.currentTimeMillis() + "", 1, payWayAdapter.getSelectItem().getPaytype(), payWayAdapter.getSelectItem().getPaytype(), true, intValue);
                        }
                    }
                } catch (NumberFormatException e) {
                    Logger.msg(e.getLocalizedMessage());
                }
            }
            ValnonorSDKManager.getInstance().getPayListener().onPaySuccess(callback);
        } else {
            ValnonorSDKManager.getInstance().getPayListener().onPayFail(callback);
        }
        // The Activity is finished on every result, success or failure.
        mContext.finish();
    }
}
