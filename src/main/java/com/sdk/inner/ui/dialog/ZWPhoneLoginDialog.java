/*
 * Phone-number login screen: the user enters a mobile number, requests a verification code, and
 * submits the number and code to ControlUI to log in. Code requests are rate-limited through the
 * shared uiState.timeAuth timestamp. A Timer posts a message every second to the Handler, which
 * redraws the request button with the seconds left in a 120-second window. Links switch to the
 * registration or account-login dialog. When the dialog stops, it reopens the main login UI unless
 * isStartMainLogin has been cleared.
 */
package com.sdk.inner.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机号登陆页面
 */
public class ZWPhoneLoginDialog extends Dialog implements View.OnClickListener {
    private EditText mPhone, mCode;
    private ZWRegDialog mZWRegDialog;
    private ZWAcountLoginDialog mZWAcountLoginDialog;
    private Context mContext;
    private Button submitCode, submitLogin;
    private Timer timer;
    private String errorMsg = "";
    /**
     * Cleared when the user moves to registration or account login, or submits a login. It stays
     * true for the close button and the back key, so onStop falls back to the main login UI only
     * in those cases.
     */
    private boolean isStartMainLogin = true;

    public ZWPhoneLoginDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Every dismissal also zeroes uiState.timeAuth and restores the button. A timer that is still
     * running then computes a large negative remaining time on its next tick, restores the button
     * and cancels itself.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        reset();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(
                getContext(), "dialog_layout_login_phone"));
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "float_close"))
                .setOnClickListener(this);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone"))
                .setOnClickListener(this);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")).setOnClickListener(this);
        submitCode = findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit_code"));
        submitLogin = findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit"));
        mPhone = findViewById(ResourceUtil.getIdResIDByName(
                getContext(), "dialog_layout_login_acount_editacount"));
        mCode = findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_psd"));
        submitCode.setOnClickListener(this);
        submitLogin.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        ControlUI.getInstance().mZWPhoneLoginDialog = this;

        // uiState.timeAuth is shared, so a code requested within the last 120 s resumes its
        // countdown display here; otherwise nothing is scheduled.
        refreshAuthMsg(null, true);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(
                getContext(), "float_close")) {
            isStartMainLogin = true;
            dismiss();
            reset();
        }

        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")) {
            if (mZWRegDialog == null) {
                mZWRegDialog = new ZWRegDialog(mContext);
            }
            mZWRegDialog.show();
            isStartMainLogin = false;
            dismiss();
        }

        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone")) {
            if (mZWAcountLoginDialog == null) {
                mZWAcountLoginDialog = new ZWAcountLoginDialog(mContext);
            }
            mZWAcountLoginDialog.show();
            isStartMainLogin = false;
            dismiss();
        }

        // Empty input is caught first. checkPhoneInput then validates the format, and its message,
        // if any, is shown instead of sending a code.
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit_code")) {
            if (isInputEmpty()) {
                Toast.makeText(mContext, "手机号不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            String phoneNum = mPhone.getText().toString().trim();
            String errorMsg = checkPhoneInput(phoneNum);
            if (errorMsg != null) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                refreshAuthMsg(phoneNum, false);
            }
        }

        // Checks only that both raw, untrimmed fields are non-empty, then hands the number and
        // code to ControlUI. Clearing the flag stops a later close from reopening the main login
        // UI.
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
            if (TextUtils.isEmpty(mPhone.getText().toString())) {
                Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mCode.getText().toString())) {
                Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                ControlUI.getInstance().doLoadingLoginMobile(mPhone.getText().toString(), mCode.getText().toString());
                isStartMainLogin = false;
            }
        }

    }

    /**
     * Accepts exactly 11 digits that start with 1 followed by a digit from 2 to 9. For example,
     * 13800000000 passes, 12345 fails on length, and 10800000000 fails the pattern.
     */
    private String checkPhoneInput(String phoneNum) {
        String telRegex = "[1][23456789]\\d{9}";
        if (TextUtils.isEmpty(phoneNum)) {
            return "手机号为空！";
        } else if (11 != phoneNum.length() | !phoneNum.matches(telRegex)) {
            return "手机号码格式错误!";
        } else {
            return null;
        }

    }

    private boolean isInputEmpty() {
        String phone = mPhone.getText().toString().trim();
        return TextUtils.isEmpty(phone);
    }

    /**
     * submitCode is bound in onCreate, so this expects the layout to exist. Zeroing the shared
     * timestamp ends the 120 s cooldown for every screen that reads uiState.timeAuth.
     */
    private void reset() {
        // 重置获取验证码按钮状态
        uiState.timeAuth = 0;
        submitCode.setBackground(uiUtils.createAuthDrawable());
        submitCode.setText("获取验证码");
        submitCode.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A plain close or a back press leaves the flag true. Switching screens or submitting
        // clears it and suppresses this fallback.
        if (isStartMainLogin) {
            ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
        }
    }

    private final int MSG_TIMER = 1;
    private final int MSG_REG_SUCCESS = 2;
    private final int MSG_REG_FAIL = 3;
    private Handler handler = new Handler() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_TIMER) {
                // Seconds left in the 120 s window since uiState.timeAuth. For example, a code
                // sent 30 500 ms ago gives (120000 - 30500) / 1000 = 89 after integer division; at
                // 0 or below the button is restored and the timer is cancelled.
                int time = (int) ((120000L - System.currentTimeMillis() + uiState.timeAuth) / 1000L);
                setTimerButton(time);
                if (time <= 0 && timer != null) {
                    timer.cancel();
                }
            } else if (msg.what == MSG_REG_SUCCESS) {
                Toast.makeText(mContext, "手机登陆成功", Toast.LENGTH_SHORT).show();
                ControlUI.getInstance().closeSDKUI();
                ControlCenter.getInstance().getBaseInfo().login.setP("");
            } else if (msg.what == MSG_REG_FAIL) {
                if ("手机号已被注册".equals(errorMsg)) {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    /**
     * 刷新验证码
     *
     * @param phone
     * @param isInit
     */
    private void refreshAuthMsg(final String phone, boolean isInit) {
        // With isInit, this only resumes a running countdown. Otherwise it sends at most one code
        // per 120 000 ms, on a worker thread. The send time is recorded before the request, so the
        // cooldown holds even if the request fails.
        long timecount = System.currentTimeMillis();
        if (isInit) {
            if (timecount - uiState.timeAuth > 120000) {
                return;
            }
        } else {
            if (timecount - uiState.timeAuth > 120000) {
                // The time is stored before the thread starts, so a second tap while the request
                // is in flight fails the check above.
                uiState.timeAuth = timecount;
            } else {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 发送验证码
                    String result = ControlCenter.getInstance().getmLoginService().sendAuthMsg(phone);
                    // Code 1 stays silent, and any other code shows the server's msg through the
                    // handler. An unparseable reply is ignored, and the countdown still starts.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // 获取状态信息
                            int code = jsonObject.getJSONObject("state").getInt("code");
                            final String msg = jsonObject.getJSONObject("state").getString("msg");
                            if (code == 1) {
                            } else {
                                // Posted to the handler so that the Toast is shown on the main
                                // thread rather than on this worker thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        } catch (Exception e) {
                        }

                    }
                }
            }).start();
        }

        // Ticks start immediately and repeat every 1000 ms. The timer thread only posts MSG_TIMER,
        // so all view updates happen in the handler on the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_TIMER);
            }

        }, 0, 1000);
    }

    /**
     * 定时按钮状态
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setTimerButton(int time) {
        // A positive time shows the disabled countdown state; for example, 89 is shown with the
        // fixed suffix. Zero or less brings back the enabled request button.
        if (time > 0) {
            submitCode.setBackground(uiUtils.createAuthDrawableN());
            submitCode.setText(time + "秒内有效");
            submitCode.setEnabled(false);
        } else {
            submitCode.setBackground(uiUtils.createAuthDrawable());
            submitCode.setText("获取验证码");
            submitCode.setEnabled(true);
        }
    }

    /**
     * If the dialog is cancelable, default back handling dismisses it, and that already resets the
     * button. isStartMainLogin is left unchanged, so onStop may reopen the main login UI.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reset();
    }
}
