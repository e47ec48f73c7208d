/*
 * Lists the user's secondary accounts and lets each one be renamed through an input dialog. init
 * fills the list once through getData, which replaces all rows from a single unpaged request. A
 * tap on a row opens edit for that row. A successful rename calls getData again so the list shows
 * the server's new state, and then closes the dialog.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.SubUsernameAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.ValnonorCallback;

public class SupUsernameWindow extends BaseWindow {
    SubUsernameAdapter usernameAdapter;

    public SupUsernameWindow(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        ((TextView) findViewById("tv_title")).setText("小号管理");
        usernameAdapter = new SubUsernameAdapter(1);
        ListView lv = findViewById("lv");
        lv.setAdapter(usernameAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(position);
            }
        });
        getData();
    }

    /**
     * Builds the dialog from the input layout. Its button reads the typed name and sends it along
     * with the tapped row's current username, which names the account to change.
     */
    private void edit(final int position) {
        final BaseDialog dialog = new BaseDialog(mContext);
        dialog.setContentView("valnonor_dialog_input").setText("tv_title", "修改小号").setClickListener("btn", new BaseDialog.DialogClickListener() {
            @Override
            public void onClick(final BaseDialog d, View v) {
                EditText et = d.findViewById("et");
                String usernameStr = et.getText().toString();
                // The row is read when the button is pressed, so position must still point at the
                // same account in the adapter at that moment.
                NetWork.getInstance().editSupUsername(usernameStr, usernameAdapter.getItem(position).getUsername(), new ValnonorCallback<BaseResult>() {
                    @Override
                    public void onFail(Exception e) {
                        toast("连接异常，请稍后再试");
                        Logger.msg(e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(BaseResult response) {
                        // The server's message is shown whatever the outcome. Only an a of 1
                        // reloads the list and closes the dialog; on any other value the dialog
                        // stays open with the typed text, ready for another try.
                        toast(response.getB());
                        if (response.getA() == 1) {
                            getData();
                            d.dismiss();
                        }
                    }
                });
            }
        }).show();
    }

    private void getData() {
        NetWork.getInstance().getSupList(new ValnonorCallback<SupListResult>() {
            @Override
            public void onFail(Exception e) {
                // A failed load leaves the rows already shown in place.
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(SupListResult response) {
                // Replaces every row, since this list is not paged.
                usernameAdapter.setNewInstance(response.getData());
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_list";
    }


}
