/*
 * Bottom sheet that lists coupons for a given price: the constructor builds the layout and
 * immediately requests the list, and the response fills a ListView whose usable rows report the
 * chosen coupon through onSelectListener. The back control reports null as the selection, while
 * the other close control dismisses without calling back. Errors only show a toast, and the dialog
 * stays open with no list filled.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.PayCouponResult;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择优惠券弹窗
 */
public class CouponDialog extends BaseDialog {

    //把价格传过来，获取当前价格可使用的优惠券

    private String price;//传给接口

    private onSelectListener onSelectListener;

    public CouponDialog(Context context, String price, onSelectListener listener) {
        super(context);
        
        setContentView("valnonor_dialog_coupon");
        // In portrait the sheet is 500 dp tall; in landscape it fills the screen height.
        layoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, portrait ? DimensionUtil.dp2px(context, 500) : ViewGroup.LayoutParams.MATCH_PARENT));
        gravity(Gravity.BOTTOM);

        this.price = price;

        onSelectListener = listener;

        findViewById("tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelect(null);
                dismiss();
            }
        });

        // Closes without calling onSelect, unlike tv_back, so the caller hears nothing about this
        // dismissal.
        findViewById("tv_coupon").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //获取数据
        getData();
    }

    private void getData() {
        NetWork.getInstance().getPayCoupon(price, new ValnonorCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                try {
                    JSONObject object = new JSONObject(obj);
                    // org.json's getString also turns a numeric code into text, so both "1" and 1
                    // pass the check below.
                    String code = object.getString("code");

                    if ("1".equals(code)) {

                        // The same text is parsed a second time, now by Gson, into the typed
                        // result.
                        PayCouponResult bean = new Gson().fromJson(obj, PayCouponResult.class);

                        final CouponAdapter couponAdapter = new CouponAdapter(bean.getData());

                        ListView lv = findViewById("lv");
                        lv.setAdapter(couponAdapter);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only rows whose av is 1 are selectable; tapping any other row
                                // does nothing and leaves the dialog open.
                                if (couponAdapter.getItem(position).getAv() == 1) {
                                    //可用
                                    //通知订单界面显示下方展示区的优惠券信息
                                    onSelectListener.onSelect(couponAdapter.getItem(position));

                                    dismiss();
                                }
                            }
                        });
                        couponAdapter.setEmptyView(lv);
                    } else {
                        //错误提示
                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "code" or "msg" key is reported like a failed
                    // request.
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                // Also reached from the JSONException handler above, so parse errors show the same
                // connection message.
                Toast.makeText(getContext(), "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    public interface onSelectListener {
        void onSelect(CouponBean bean);
    }
}
