/*
 * Login panel with one button: after the two-second debounce it starts the box app's quick-login
 * screen for a result, or opens the invite URL when that package isn't installed.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;

public class LoginBox extends BaseView {

  public LoginBox(Activity context) {
    super(context);
    findViewById("btn").setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (checkClick()) {
          return;
        }

        //引入盒子登录
        box();
      }
    });
  }

  @Override
  protected String getLayoutId() {
    return "valnonor_login_box";
  }

  private void box() {
    if (Util.isAppInstalled(mContext, UConstants.BOX_PACKAGE_NAME)) {
      try {
        Intent intent = new Intent();
        intent.setClassName(UConstants.BOX_PACKAGE_NAME, UConstants.BOX_PACKAGE_NAME + ".ui.QuickLoginActivity");
        // The result returns to the host Activity's onActivityResult with request code 9629, so
        // that handler must match this number.
        mContext.startActivityForResult(intent, 9629);
      } catch (ActivityNotFoundException e) {
        Logger.msg(e.getLocalizedMessage());
        // Reached when the box package is installed but has no quick-login activity.
        Toast.makeText(mContext, "请下载最新版本的盒子使用此功能", Toast.LENGTH_SHORT).show();
      }
    } else {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(UConstants.URL_INVITE));
      mContext.startActivity(intent);
    }
  }
}
