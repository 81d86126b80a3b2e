/*
 * Bottom-anchored dialog that binds a phone number to the logged-in account. Requesting a code
 * checks an 11-character number, sends sendAuthMsg on a worker thread and runs a 120-second
 * countdown on the button. Binding sends the login's u value, the number and the code through
 * bindingPhone on another thread. Worker threads report back only through the dialog's Handler as
 * timer tick, success or failure messages. Failure text travels in the errorMsg field, which is
 * set before the message is sent.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.loading.LoadingBase;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FloatBindPhoneDialog extends Dialog implements View.OnClickListener {
    /**
     * What codes for the handler: MSG_TIMER ticks the countdown, and the other two end a binding
     * request.
     */
    private final int MSG_TIMER = 1;
    private final int MSG_BINDING_SUCCESS = 2;
    private final int MSG_BINDING_FAIL = 3;
    private EditText et_phone_code, et_phone_number;
    private Button btn_get_code, btn_binding;
    /**
     * Written by the binding thread just before MSG_BINDING_FAIL is sent, and shown by the
     * handler.
     */
    private String errorMsg = "";

    /**
     * Non-null while a binding request runs; onClick skips doBinding then, so repeated taps send
     * one request.
     */
    private Dialog mLoadingDialog;

    private Context context;

    private NewsBean newsBean;
    private Timer timer;

    public FloatBindPhoneDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_bind_phone"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
        et_phone_number = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_et_phone_number"));
        et_phone_code = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_et_phone_code"));
        btn_get_code = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_btn_get_code"));
        btn_binding = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_btn_binding"));
        btn_get_code.setOnClickListener(this);
        btn_binding.setOnClickListener(this);
        // Registers the dialog in ControlUI, which other SDK code reaches through that field.
        ControlUI.getInstance().mFloatBindPhoneDialog = this;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_btn_get_code")) {
            if (isInputEmpty()) {
                Toast.makeText(context, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
            } else {
                String phoneNum = et_phone_number.getText().toString().trim();
                // Only length is checked: "1380013800" (10 characters) is rejected, while any
                // 11-character text passes. This local shadows the errorMsg field.
                String errorMsg = checkPhoneInput(phoneNum);
                if (errorMsg != null) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    refreshAuthMsg(phoneNum, false);
                }

            }
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_btn_binding")) {
            if (mLoadingDialog == null) {
                doBinding();
            }

        }
    }

    /**
     * 判断输入信息是否为空
     *
     * @return 输入为空，返回true,输入不为空，返回false。
     */
    private boolean isInputEmpty() {
        String phone = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            return true;
        }
        return false;
    }

    /**
     * 验证输入信息
     */

    private String checkPhoneInput(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return "手机号为空！";
        } else if (11 != phoneNum.length()) {
            return "请输入正确的手机号码!";
        }
        return null;
    }

    private void refreshAuthMsg(final String phoneNum, final boolean isInit) {
        // uiState.timeAuth is a static timestamp, so the 120 000 ms window is shared by all
        // instances. With isInit true this only resumes a countdown still inside the window.
        // Otherwise it sends a new code only once the window has passed.
        long currentTime = System.currentTimeMillis();
        if (isInit) {
            if (currentTime - uiState.timeAuth > 120000) {
                return;
            }
        } else {
            if (currentTime - uiState.timeAuth > 120000) {
                // The timestamp is set before the request starts, so quick repeated taps send only
                // one code.
                uiState.timeAuth = currentTime;
                // The request runs on a worker thread, so the UI thread does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String ret = ControlCenter.getInstance().getmLoginService().sendAuthMsg(phoneNum);
                        if (!TextUtils.isEmpty(ret)) {
                            try {
                                JSONObject jsonObject = new JSONObject(ret);
                                int code = jsonObject.getJSONObject("state").getInt("code");
                                final String msg = jsonObject.getJSONObject("state").getString("msg");
                                // Code 1 means success. Other codes show the server's msg through
                                // the handler, and malformed JSON is ignored without a message.
                                if (code != 1) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }

                        }
                    }
                }).start();
            } else {
                return;
            }

        }


        // Reached only when a countdown should run. It ticks at once and then every second, each
        // tick posting MSG_TIMER to the handler.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_TIMER);
            }
        }, 0, 1000);

    }

    /**
     * 设置定时器
     */
    private void setTimerButton(int time) {
        if (time > 0) {
            btn_get_code.setBackground(uiUtils.createAuthDrawableN());
            btn_get_code.setText(time + "秒内有效");
            btn_get_code.setEnabled(false);
        } else {
            btn_get_code.setBackground(uiUtils.createAuthDrawable());
            btn_get_code.setText("获取验证码");
            btn_get_code.setEnabled(true);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMER) {
                // Remaining seconds are (timeAuth + 120000 - now) / 1000, truncated. With 5.5 s
                // left the button shows 5; with 0.9 s left it gives 0, which restores the button
                // and cancels the timer.
                int time = (int) ((120000L - System.currentTimeMillis() + uiState.timeAuth) / 1000L);
                setTimerButton(time);
                if (time <= 0) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            } else if (msg.what == MSG_BINDING_SUCCESS) {
                closeLoading();
                Toast.makeText(context, "手机绑定成功", Toast.LENGTH_SHORT).show();
                // Updates the shared login info so other SDK views see the phone as bound, then
                // refreshes the red points on the home and user dialogs.
                ControlCenter.getInstance().getBaseInfo().loginResult.setBindPhone(true);
                ControlCenter.getInstance().getBaseInfo().phoneNum = et_phone_number.getText().toString().trim();
                ControlUI.getInstance().closeSDKUI();
                ControlUI.getInstance().mFloatHomeDialog.setRedPointState();
                ControlUI.getInstance().mFloatUserDialog.setRedState();
                dismiss();
            } else if (msg.what == MSG_BINDING_FAIL) {
                closeLoading();
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 绑定
     */
    private void doBinding() {
        final String phone = et_phone_number.getText().toString().trim();
        final String auth = et_phone_code.getText().toString().trim();

        // Both fields must be non-empty; neither number nor code format is checked here.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(auth)) {
            Toast.makeText(context, "输入不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog is set before the thread starts, so the guard in onClick is already
        // in place.
        showLoading();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    HttpResultData httpResultData = ControlCenter.getInstance().getmLoginService().bindingPhone(ControlCenter.getInstance().getBaseInfo().login.getU(), phone, auth);

                    // optInt yields 0 when code is absent, so a response without it counts as
                    // failure.
                    int what = httpResultData.state.optInt("code");
                    String msg = httpResultData.state.optString("msg");

                    if (what == 1) {
                        handler.sendEmptyMessage(MSG_BINDING_SUCCESS);
                    } else {
                        errorMsg = msg;
                        handler.sendEmptyMessage(MSG_BINDING_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a missing response, shows this fixed message
                    // instead of server text.
                    errorMsg = "验证出错!";
                    handler.sendEmptyMessage(MSG_BINDING_FAIL);
                }

            }
        });
        thread.start();
    }

    private void showLoading() {
        if (mLoadingDialog == null) {
            // Created only when none exists; closeLoading clears the field so a later binding can
            // show a new one.
            mLoadingDialog = new LoadingBase(context, et_phone_number.getText().toString().trim(), "绑定手机...");
            mLoadingDialog.show();
        }
    }

    private void closeLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

}
