/*
 * Hosts a PayView in the body frame and turns the back button and the pay page's result into calls
 * on it. A matching result asks the view to check the payment; anything else reports cancellation
 * with code -1.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.valnonor.sdk.util.Logger;

public class PayActivity extends BaseActivity {
	PayView payView;

	@Override
	protected String getLayoutId() {
		return "valnonor_activity_pay";
	}

	@Override
	protected void init() {
		payView = new PayView(this);
		((FrameLayout) findViewById("body")).addView(payView.getRootView());
		findViewById("iv_back").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payView.notifyPayResult(-1, "取消支付");
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 300 is used as both request and result code of the pay page
		if (requestCode == 300 && resultCode == 300) {
			payView.check();
		} else {
			Logger.msg("取消支付");
			// The activity finishes here, after reporting the cancellation to the view.
			payView.notifyPayResult(-1, "取消支付");
			finish();
		}
	}
}
