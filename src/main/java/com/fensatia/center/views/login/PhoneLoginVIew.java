/*
 * Builds the phone-login page: the player requests an SMS code for a phone number, then sends that
 * code to log in. A successful code request starts a sixty-second countdown on the get-code
 * button. It also keeps code_sign and the timeout, which the later login request sends back
 * together with the typed code. The login reply goes to the listener from loginDialog.loginAnswer,
 * given no password, and the back link returns the dialog to account login.
 */
package com.fensatia.center.views.login;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensatia.center.beans.LoginResult;
import com.fensatia.center.beans.PhoneCodeBeanCenter;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.page.Page;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机登录: an SMS code sent to the phone logs in its account.
 */
public class PhoneLoginVIew implements Page, View.OnClickListener {
    private LoginDialog loginDialog;
    private View content;
    private EditText et_phone;
    private EditText et_code;
    private Button btn_getCode;
    private View btn_login, tv_back;
    /**
     * Seconds left on the countdown, shared across runs of the repeating task; it is put back to
     * 60 on reaching zero, so the next request starts a full count.
     */
    private int coolDown = 60;
    /**
     * Replaced by each successful code reply and sent with the login request.
     */
    private String code_sign = "";
    private String code_timeout = "";

    PhoneLoginVIew(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
        ResourceUtil2 res = ResourceUtil2.getInstance();
        content = LayoutInflater.from(loginDialog).inflate(res.getLayoutIdByName("gamble_login_phone"), null);
        et_phone = content.findViewById(res.getIdByName("gamble_phone_number"));
        et_code = content.findViewById(res.getIdByName("gamble_et_code"));
        btn_getCode = content.findViewById(res.getIdByName("gamble_get_code"));
        btn_login = content.findViewById(res.getIdByName("gamble_btn_login"));
        tv_back = content.findViewById(res.getIdByName("gamble_tv_back"));
        btn_getCode.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    /**
     * Greys and disables the button, then reposts one task every second. Starting at 60, the
     * button reads 60s, one second later 59s, and so on. After sixty ticks coolDown reaches 0, is
     * reset to 60, and the button is restored and made clickable.
     */
    private void coolDownGetCode() {
        btn_getCode.setTextColor(Color.parseColor("#a9aba9"));
        btn_getCode.setBackgroundResource(ResourceUtil2.getInstance().getDrawableIdByName("gamble_gray_shape"));
        btn_getCode.setClickable(false);
        btn_getCode.setText("等待" + coolDown + "s");
        // postDelayed on the button runs the task on the UI thread, so it may change the button's
        // text and state directly.
        btn_getCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                coolDown--;
                if (coolDown <= 0) {
                    coolDown = 60;
                    btn_getCode.setText("获取验证码");
                    btn_getCode.setClickable(true);
                    btn_getCode.setTextColor(btn_getCode.getResources().getColorStateList(ResourceUtil2.getInstance().getDrawableIdByName("gamble_text_color_5_selector")));
                    btn_getCode.setBackgroundResource(ResourceUtil2.getInstance().getDrawableIdByName("gamble_org_gray_shape"));
                    return;
                }
                btn_getCode.setText("等待" + coolDown + "s");
                // The task reposts itself only while time is left; the return above ends the
                // chain.
                btn_getCode.postDelayed(this, 1000);
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        // The phone is read before branching but validated only for the two request buttons, so
        // back works with any input.
        String phone = et_phone.getText().toString();
        if (view == tv_back) {
            loginDialog.renewView(LoginDialog.VIEW_LOGIN);
        } else if (!ValidateUtil.checkPhone(loginDialog, phone)) {
            // A phone that fails the check stops both the code request and the login here.
            return;
        } else if (view == btn_getCode) {
            Map<String, String> map = new HashMap<>();
            map.put("ct", "send_code");
            map.put("ac", "index");
            map.put("phone", phone);
            map.put("pos", "1");
            HttpRequestUtils.postAsync(loginDialog, "https://api.gamecenter.example/", map, PhoneCodeBeanCenter.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T bean) {
                    PhoneCodeBeanCenter codeBean = (PhoneCodeBeanCenter) bean;
                    // The countdown and the saved sign start only on code 0, so a failed send
                    // leaves the button usable for a retry.
                    if (codeBean.getCode() == 0) {
                        ToastUtil.show(loginDialog, "验证码发送成功,请查收!");
                        coolDownGetCode();
                        code_sign = codeBean.getCode_sign();
                        code_timeout = String.valueOf(codeBean.getTimeout());
                    } else {
                        ToastUtil.show(loginDialog, "验证码发送失败:" + bean.getMsg());
                    }
                }

                @Override
                public void onFail(String errMessage) {
                    // A request failure is logged and shown as a toast, and the countdown does not
                    // start.
                    LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + errMessage);
                    ToastUtil.show(loginDialog, "发起网络请求失败: " + errMessage);
                }
            });
        } else if (view == btn_login) {
            String code = et_code.getText().toString();
            // Only emptiness is checked here; any non-empty code is sent as typed.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(loginDialog, "验证码不能为空");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("ct", "user");
            map.put("ac", "phone_login");
            map.put("phone", phone);
            map.put("code", code);
            map.put("code_sign", code_sign);
            map.put("code_timeout", code_timeout);
            // null: this login has no password to hand to loginAnswer, unlike account login and
            // register.
            HttpRequestUtils.postAsync(loginDialog, "https://api.gamecenter.example/", map, LoginResult.class, loginDialog.loginAnswer(null));
        }
    }

    @Override
    public View getContent() {
        return content;
    }

    @Override
    public void onShow() {
    }
}
