/*
 * Builds the account panel: init binds the layout's views and click targets, then starts two
 * requests whose callbacks fill the strategy list, the post list and the user's verification,
 * balance, avatar and welfare fields. One onClick dispatcher handles the tappable views by
 * comparing the clicked view against each target in turn, opening child windows, web pages or
 * BaseDialog forms. The real-name, phone-binding and password-reset dialogs read their EditTexts
 * only when tapped and send them through NetWork, toasting the server's message. The phoneBinding
 * flag, filled by getData and set by bindPhone, decides which of the two phone dialogs may open.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.BaseListViewAdapter;
import com.valnonor.sdk.adapter.PostAdapter;
import com.valnonor.sdk.adapter.StrategyAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.WindowResult;
import com.valnonor.sdk.ui.BaseDialog;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetWork;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.util.Util;
import com.valnonor.sdk.util.ValnonorCallback;

public class MainWindow extends BaseWindow implements View.OnClickListener {
    private TextView switchAuto;
    private TextView switchWindow;
    private TextView tvUsername;
    private TextView tvVersion;
    private TextView tvWelfare;
    private TextView tvAuth;
    private TextView tvPhone;
    private TextView tvPtb;
    private ImageView ivUser;
    /**
     * True only when the last window data reported the mobile field as "1", or after bindPhone
     * succeeds; tv_password needs it true and tv_phone needs it false to open their dialogs.
     */
    private boolean phoneBinding = false;
    private ListView lvPost;
    /**
     * Kept as fields because getData's callback refills this adapter and resizes this list each
     * time it succeeds, not just on the first load.
     */
    private PostAdapter postAdapter;

    public MainWindow(Context mContext) {
        super(mContext);
    }

    @Override
    protected String getLayoutId() {
        return "valnonor_window_main";
    }


    @Override
    protected void init() {

        switchAuto = findViewById("switch_auto");
        // Starts in the state of the global auto-login flag, but the view is hidden on the next
        // lines, so its onClick branch cannot be reached by a tap while it stays hidden.
        switchAuto.setSelected(UConstants.AUTO_LOGIN);
        switchAuto.setOnClickListener(this);
        switchAuto.setVisibility(View.GONE);

        switchWindow = findViewById("switch_window");
        // Mirrors the global floating-window flag, which onClick reads when the back button closes
        // this window.
        switchWindow.setSelected(UConstants.SHOW_WINDOW);
        switchWindow.setOnClickListener(this);

        tvUsername = findViewById("tv_username");
        tvAuth = findViewById("tv_auth");
        tvPhone = findViewById("tv_phone");
        tvPtb = findViewById("tv_ptb");
        ivUser = findViewById("iv_user");
        ivUser.setOnClickListener(this);
        tvWelfare = findViewById("tv_welfare");
        tvVersion = findViewById("tv_version");
        tvUsername.setText(UConstants.USERNAME);
        tvVersion.setText("v1.1");
        Util.loadImage(UConstants.URL_WINDOW_LOGO, ivUser, 1);


        // Routes every listed id to onClick; tv_auth and tv_phone are matched there through the
        // tvAuth and tvPhone fields, while tv_share is not listed and gets its own listener once
        // window data arrives.
        setOnClickListener(this, "iv_back", "tv_logout", "tv_copy", "tv_auth", "tv_phone", "tv_coupon", "tv_schedule", "tv_gift",
                "tv_trade", "tv_service", "tv_accounts", "tv_ptb_charge", "tv_password", "tv_message", "btn_welfare", "tv_strategy", "tv_agreement", "tv_policy");
        // initLv runs before getData so postAdapter and lvPost already exist when getData's
        // callback fills and sizes them.
        initLv();
        getData();
        getList();
        // TextUtils.isEmpty is true for both null and "", so the welfare button stays only when a
        // box package name is set.
        if (TextUtils.isEmpty(UConstants.BOX_PACKAGE_NAME)) {
            findViewById("btn_welfare").setVisibility(View.GONE);
        }

    }

    /**
     * Fetches strategy entries with the arguments 1 and 3 and, on success, builds a new adapter,
     * wires item taps to a WebWindow and stretches the list to show every entry; on failure the
     * error is only logged.
     */
    private void getList() {
        NetWork.getInstance().getStrategy(1, 3, new ValnonorCallback<StrategyResult>() {
            @Override
            public void onSuccess(StrategyResult response) {
                ListView lv = findViewById("lv");
                StrategyAdapter strategyAdapter = new StrategyAdapter(response.getLists());
                lv.setAdapter(strategyAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        new WebWindow(mContext, strategyAdapter.getItem(position).getPost_title(),
                                strategyAdapter.getItem(position).getUrl());
                    }
                });

                // The list's height is fixed to one row's height times the row count, so every row
                // fits without the list scrolling itself; e.g. a 60px row and 3 entries give
                // 180px. This assumes each row is as tall as the first, and an empty result leaves
                // the height unchanged.
                if (response.getLists().size() > 0) {
                    // Builds a throwaway first row; measure(0, 0) passes an UNSPECIFIED spec of
                    // size 0 for both axes, so the row reports its natural height.
                    View tempView = strategyAdapter.getView(0, null, lv);
                    tempView.measure(0, 0);
                    int totalHeight = tempView.getMeasuredHeight() * response.getLists().size();
                    ViewGroup.LayoutParams params = lv.getLayoutParams();
                    params.height = totalHeight;
                    lv.setLayoutParams(params);
                }
            }

            @Override
            public void onFail(Exception e) {
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Creates the post adapter once; getData later only swaps its contents, so this tap listener
     * keeps working across refreshes.
     */
    private void initLv() {
        lvPost = findViewById("lv_post");
        postAdapter = new PostAdapter();
        lvPost.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(new BaseListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListViewAdapter adapter, View view, int position) {
                new WebWindow(mContext, "详情", postAdapter.getItem(position).getUrl());
            }
        });
    }

    /**
     * Loads the account and welfare data; everything in the callback is skipped when the response
     * has no c part, and failures are ignored.
     */
    private void getData() {
        NetWork.getInstance().getWindowData(new ValnonorCallback<WindowResult>() {
            @Override
            public void onSuccess(WindowResult response) {
                if (response.getC() != null) {
                    // "1".equals is false for null or any other value, so only an id_card of "1"
                    // marks the user verified; the selected state also makes onClick skip the
                    // verification dialog.
                    tvAuth.setSelected("1".equals(response.getC().getUinfo().getId_card()));
                    tvAuth.setText(tvAuth.isSelected() ? "已实名认证" : "未实名认证");
                    tvPtb.setText("平台币：" + response.getC().getUinfo().getMoney());
                    Util.loadImage(response.getC().getUinfo().getAvatar(), ivUser, 1);
                    phoneBinding = "1".equals(response.getC().getUinfo().getMobile());
                    tvWelfare.setText(response.getC().getGinfo().getFanli());
                    // Replaces the whole post list, so a refresh after the charge window closes
                    // shows fresh posts rather than appending.
                    postAdapter.setNewInstance(response.getC().getPosts());
                    // Same sizing as in getList: one measured row height times the post count,
                    // e.g. 50px and 4 posts give 200px.
                    if (response.getC().getPosts().size() > 0) {
                        View tempView = postAdapter.getView(0, null, lvPost);
                        tempView.measure(0, 0);
                        int totalHeight = tempView.getMeasuredHeight() * response.getC().getPosts().size();
                        ViewGroup.LayoutParams params = lvPost.getLayoutParams();
                        params.height = totalHeight;
                        lvPost.setLayoutParams(params);
                    }

                    // A p of 0 hides the balance label and the charge entry together; any other
                    // value shows both.
                    if (response.getC().getGinfo().getP() == 0) {
                        tvPtb.setVisibility(View.GONE);
                        findViewById("tv_ptb_charge").setVisibility(View.GONE);
                    } else {
                        tvPtb.setVisibility(View.VISIBLE);
                        findViewById("tv_ptb_charge").setVisibility(View.VISIBLE);
                    }

                    // A u of 0 hides the welfare section; any other value shows it.
                    if (response.getC().getGinfo().getU() == 0) {
                        findViewById("ll_welfare").setVisibility(View.GONE);
                    } else {
                        findViewById("ll_welfare").setVisibility(View.VISIBLE);
                    }
                    // The listener captures this response, and each successful getData registers a
                    // new one, so the copied share text is always from the latest data.
                    findViewById("tv_share").setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("simple text", response.getC().getGinfo().getContent_copy());// 将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                            copy.setPrimaryClip(mClipData);
                            toast("复制成功，赶紧到微信或QQ等平台粘贴给好友吧！");
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }


    /**
     * Returns at once when checkClick() reports true; otherwise the first matching branch wins.
     * Most targets are fetched again through findViewById on every tap, while tvAuth, tvPhone,
     * ivUser and the two switches are compared against fields.
     */
    @Override
    public void onClick(View v) {
        if (checkClick()) {
            return;
        }
        if (v == findViewById("iv_back")) {
            // The panel is dismissed first, and the floating view comes back only while the
            // floating-window flag is on.
            dismiss();
            if (UConstants.SHOW_WINDOW) {
                ValnonorSDKManager.getInstance().showFloatView();

            }
        } else if (v == findViewById("tv_logout")) {
            dismiss();
            ValnonorSDKManager.getInstance().logout();
        } else if (v == findViewById("tv_copy")) {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", UConstants.USERNAME);
            cm.setPrimaryClip(mClipData);
            toast("复制成功");
        } else if (v == tvAuth) {
            // Selected means already verified, so no dialog opens.
            if (v.isSelected()) {
                return;
            }
            BaseDialog dialog = new BaseDialog(mContext).setContentView("valnonor_dialog_auth")
                    .setClickListener("btn", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            auth(dialog);
                        }
                    }).setClickListener("iv_back", new BaseDialog.DialogClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else if (v == ivUser) {
            Util.openWeb(mContext, "个人中心", UConstants.getUrlUserCenter());
        } else if (v == findViewById("tv_coupon")) {
            new CouponWindow(mContext);
        } else if (v == findViewById("tv_ptb_charge")) {
            // Reloading on dismiss keeps the balance and other fields current after a charge.
            new PtbWindow(mContext).setDismissListener(new BaseWindow.DismissListener() {
                @Override
                public void OnDismiss() {
                    getData();
                }
            });
        } else if (v == findViewById("tv_schedule")) {
            new ScheduleWindow(mContext);
        } else if (v == findViewById("tv_gift")) {
            new GiftWindow(mContext);
        } else if (v == findViewById("tv_trade")) {
            new TradeWindow(mContext);
        } else if (v == findViewById("tv_service")) {
            new WebWindow(mContext, "客服", UConstants.getServiceUrl());
        } else if (v == switchAuto) {
            // Flips the switch, copies the result to the global flag and saves it under "auto" as
            // "1" or "0".
            switchAuto.setSelected(!switchAuto.isSelected());
            UConstants.AUTO_LOGIN = switchAuto.isSelected();
            Util.saveSP(mContext, "auto", switchAuto.isSelected() ? "1" : "0");
        } else if (v == switchWindow) {
            // Only the in-memory flag changes here; turning it off warns the user with a toast.
            switchWindow.setSelected(!switchWindow.isSelected());
            UConstants.SHOW_WINDOW = switchWindow.isSelected();
            if (!switchWindow.isSelected()) {
                toast("关闭后需要重新启动游戏才能再次显示悬浮窗");
            }
        } else if (v == findViewById("tv_accounts")) {
            new SupUsernameWindow(mContext);
        } else if (v == findViewById("tv_password")) {
            // Password reset is offered only once a phone is bound; it shares the phone dialog
            // layout with the password field left visible.
            if (phoneBinding) {
                BaseDialog.DialogClickListener listener = new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        // The phone number is read on every tap before branching, so the code
                        // button sends whatever is typed at that moment.
                        String phone = ((EditText) dialog.findViewById("et_phone")).getText().toString();
                        if (view.getId() == MResource.getViewId(mContext, "btn")) {
                            //确定
                            changePassword(dialog);
                        } else if (view.getId() == MResource.getViewId(mContext, "iv_back")) {
                            dialog.dismiss();
                        } else if (view.getId() == MResource.getViewId(mContext, "btn_code")) {
                            //获取验证码
                            getCode((Button) view, phone);
                        }
                    }
                };
                BaseDialog dialog = new BaseDialog(mContext).setContentView("valnonor_dialog_phone")
                        .setClickListener("btn", listener).setClickListener("iv_back", listener)
                        .setClickListener("btn_code", listener);
                dialog.show();
            } else {
                toast("请先绑定手机号");
            }
        } else if (v == tvPhone) {
            // Binding is offered only while no phone is bound; the same layout is retitled and its
            // password field hidden, since binding needs only phone and code.
            if (!phoneBinding) {
                BaseDialog.DialogClickListener listener = new BaseDialog.DialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        String phone = ((EditText) dialog.findViewById("et_phone")).getText().toString();
                        if (view.getId() == MResource.getViewId(mContext, "btn")) {
                            //确定
                            bindPhone(dialog);
                        } else if (view.getId() == MResource.getViewId(mContext, "iv_back")) {
                            dialog.dismiss();
                        } else if (view.getId() == MResource.getViewId(mContext, "btn_code")) {
                            //获取验证码
                            getBindCode((Button) view, phone);
                        }
                    }
                };
                BaseDialog dialog = new BaseDialog(mContext).setContentView("valnonor_dialog_phone")
                        .setText("tv_title", "绑定手机").setVisible("et_password", false)
                        .setClickListener("btn", listener).setClickListener("iv_back", listener)
                        .setClickListener("btn_code", listener);
                dialog.show();
            } else {
                toast("已绑定手机");
            }
        } else if (v == findViewById("tv_message")) {
            new MessageWindow(mContext);
        } else if (v == findViewById("btn_welfare")) {
            // no action
        } else if (v == findViewById("tv_strategy")) {
            new StrategyWindow(mContext);
        } else if (v == findViewById("tv_agreement")) {
            Util.openWeb(mContext, "用户协议", UConstants.getUrlAgreement());
        } else if (v == findViewById("tv_policy")) {
            Util.openWeb(mContext, "隐私政策", UConstants.getUrlPolicy());
        }
    }

    /**
     * Asks for a reset code with getCode2; the server message b is toasted either way, and only an
     * a of 1 starts the countdown on the tapped button.
     */
    private void getCode(Button v, String phone) {
        toast("正在获取验证码");
        NetWork.getInstance().getCode2(phone, new ValnonorCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                toast(response.getB());
                if (response.getA() == 1) {
                    //获取验证码成功，开始倒计时
                    new CountDownTimerUtils(v).start();
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Same flow as getCode for binding, but the reply is a Result whose success flag is z rather
     * than a.
     */
    private void getBindCode(Button v, String phone) {
        toast("正在获取验证码");
        NetWork.getInstance().getBindCode(phone, new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                toast(response.getB());
                if (response.getZ() == 1) {
                    //获取验证码成功，开始倒计时
                    new CountDownTimerUtils(v).start();
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Rejects an empty name or id number locally before any request; on a z of 1 the dialog closes
     * and tvAuth is marked verified, so later taps on it do nothing.
     */
    private void auth(BaseDialog dialog) {
        String name = ((EditText) dialog.findViewById("et_name")).getText().toString();
        String idCard = ((EditText) dialog.findViewById("et_id")).getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            Toast.makeText(mContext, "请输入身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        NetWork.getInstance().auth(UConstants.USERNAME, name, idCard, new ValnonorCallback<Result>() {
            @Override
            public void onSuccess(Result response) {
                toast(response.getB());
                if (response.getZ() == 1) {
                    dialog.dismiss();
                    tvAuth.setSelected(true);
                    tvAuth.setText("已实名认证");
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends phone and code as typed; an a of 1 sets phoneBinding at once, so tv_phone then reports
     * the phone as bound and tv_password opens its dialog without another getData.
     */
    private void bindPhone(BaseDialog dialog) {
        String phone = ((EditText) dialog.findViewById("et_phone")).getText().toString();
        String code = ((EditText) dialog.findViewById("et_code")).getText().toString();
        NetWork.getInstance().bindPhone(phone, code, new ValnonorCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                toast(response.getB());
                if (response.getA() == 1) {
                    phoneBinding = true;
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends phone, new password and code together; the dialog closes only when a is 1, otherwise
     * it stays open with the input kept for another try.
     */
    private void changePassword(BaseDialog dialog) {
        String phone = ((EditText) dialog.findViewById("et_phone")).getText().toString();
        String pwd = ((EditText) dialog.findViewById("et_password")).getText().toString();
        String code = ((EditText) dialog.findViewById("et_code")).getText().toString();
        NetWork.getInstance().resetPassword(phone, pwd, code, new ValnonorCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                toast(response.getB());
                if (response.getA() == 1) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(Exception e) {
                toast("连接异常，请稍后再试");
                Logger.msg(e.getLocalizedMessage());
            }
        });
    }
}
