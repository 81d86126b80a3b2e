/*
 * Builds the account-center page for binding or unbinding a phone number and runs it in two steps.
 * The get-code button posts a send_code request; a successful answer stores the returned code_sign
 * and timeout and starts a one-second countdown on that button. The ensure button then checks the
 * typed code, the stored sign and timeout and the phone format, and posts bind_phone or
 * unbind_phone depending on whether GambleCenterSdk.phone is set. Both steps read and write that
 * static phone field, and a successful bind or unbind finishes the owning AccountCenter.
 */
package com.fensatia.center.views.account;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensatia.center.page.Page;
import com.fensatia.center.beans.PhoneCodeBeanCenter;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

public class PhonePage implements View.OnClickListener, Page {
    private View content;
    private Activity mActivity;
    private AccountCenter accountCenter;

    private EditText et_phone;
    private EditText et_code;
    private Button btn_getCode;
    private Button btn_ensure;

    /**
     * Seconds left in the resend countdown. It is static, so every PhonePage shares it, and a
     * countdown started on one page goes on from the same value.
     */
    public static int coolDown = 60;
    private String code = "";
    /**
     * Sign and timeout from the last successful send_code answer. The ensure branch sends nothing
     * until both are non-empty, then passes them back with the bind or unbind request.
     */
    private String code_sign = "";
    private String code_timeout = "";
    /**
     * True while a bind or unbind request is in flight. It is set just before posting and cleared
     * in both callbacks, so a second tap gets a wait toast instead of a duplicate request.
     */
    private boolean binding;

    PhonePage(AccountCenter mActivity) {
        this.mActivity = mActivity;
        accountCenter = mActivity;

        content = LayoutInflater.from(this.mActivity).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_bound_phone"), null);
        et_phone = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_phone_number"));
        et_code = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_code"));
        btn_getCode = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_get_code"));
        btn_ensure = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_btn_bind"));

        // The mode is fixed once, from the SDK's phone at construction. With a phone bound, the
        // number field becomes read-only, shows that number, and the button reads as unbind;
        // otherwise the field stays editable for a new number.
        if (!TextUtils.isEmpty(GambleCenterSdk.phone)) {
            et_phone.setInputType(InputType.TYPE_NULL);
            et_phone.setFocusable(false);
            et_phone.setText(GambleCenterSdk.phone);
            btn_ensure.setText("解除绑定");
        } else {
            btn_ensure.setText("绑定手机");
        }

        btn_getCode.setOnClickListener(this);
        btn_ensure.setOnClickListener(this);
    }

    /**
     * Greys out and disables the get-code button, then reschedules one runnable every 1000 ms that
     * lowers coolDown and relabels the button. Starting at 60, it shows 60s, then 59s after one
     * second; on the sixtieth tick it reaches 0, resets coolDown to 60, and restores the label,
     * colour, background and clickability.
     */
    private void coolDownGetCode() {
        btn_getCode.setTextColor(Color.parseColor("#a9aba9"));
        btn_getCode.setBackgroundResource(ResourceUtil2.getInstance().getDrawableIdByName("gamble_gray_shape"));
        btn_getCode.setClickable(false);
        btn_getCode.setText("等待" + coolDown + "s");
        btn_getCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                coolDown--;
                // Returning without posting again ends the chain of delayed runnables.
                if (coolDown <= 0) {
                    coolDown = 60;
                    btn_getCode.setText("获取验证码");
                    btn_getCode.setClickable(true);
                    btn_getCode.setTextColor(btn_getCode.getResources().getColorStateList(ResourceUtil2.getInstance().getDrawableIdByName("gamble_text_color_5_selector")));
                    btn_getCode.setBackgroundResource(ResourceUtil2.getInstance().getDrawableIdByName("gamble_org_gray_shape"));

                    return;
                }
                btn_getCode.setText("等待" + coolDown + "s");
                btn_getCode.postDelayed(this, 1000);
            }
        }, 1000);
    }

    @Override
    public View getContent() {
        return content;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btn_getCode.getId()) {
            final Map<String, String> map = new HashMap<>();
            // When a phone is bound, the code request always uses it with pos 4 and ignores the
            // field; otherwise the typed number is sent with pos 3.
            if (!TextUtils.isEmpty(GambleCenterSdk.phone)) {
                map.put("phone", GambleCenterSdk.phone);
                map.put("pos", "4");
            } else {
                map.put("phone", et_phone.getText().toString());
                map.put("pos", "3");
            }
            map.put("ct", "send_code");
            map.put("ac", "index");

            HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", map, PhoneCodeBeanCenter.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T bean) {
                    PhoneCodeBeanCenter codeBeanCenter = (PhoneCodeBeanCenter) bean;
                    // Only code 0 counts as sent. The countdown and the stored sign and timeout
                    // change only then, so a failed send keeps any earlier values.
                    if (codeBeanCenter.getCode() == 0) {
                        ToastUtil.show(mActivity, "验证码发送成功,请查收!");
                        coolDownGetCode();
                        code_sign = codeBeanCenter.getCode_sign();
                        code_timeout = String.valueOf(codeBeanCenter.getTimeout());
                    } else {
                        ToastUtil.show(mActivity, "验证码发送失败:" + bean.getMsg());
                    }
                }

                @Override
                public void onFail(String errMessage) {
                    LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + errMessage);
                    ToastUtil.show(mActivity, "发起网络请求失败: " + errMessage);
                }
            });

        } else if (view.getId() == btn_ensure.getId()) {
            if (binding) {
                ToastUtil.show(mActivity, "请求已发送,请等候!");
                return;
            }
            // The checks run in order: empty code, then a missing sign or timeout, then phone
            // format. Each failure stops before binding is set.
            code = et_code.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(mActivity, "验证码不能为空");
                return;
            }

            if (TextUtils.isEmpty(code_sign) || TextUtils.isEmpty(code_timeout)) {
                ToastUtil.show(mActivity, "请获取验证码");
                return;
            }

            // When ValidateUtil rejects the number, nothing is posted and binding stays false.
            if (ValidateUtil.checkPhone(mActivity, et_phone.getText().toString())) {
                binding = true;
                Map<String, String> map = new HashMap<>();
                map.put("user_id", GambleCenterSdk.userId);
                map.put("phone", et_phone.getText().toString());
                map.put("code", code);
                map.put("code_sign", code_sign);
                map.put("code_timeout", code_timeout);

                // Bind or unbind is chosen from the SDK's phone at click time; both requests carry
                // the same fields and differ only in ac.
                if (TextUtils.isEmpty(GambleCenterSdk.phone)) {
                    //绑定手机
                    map.put("ct", "user");
                    map.put("ac", "bind_phone");

                    HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", map, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                        @Override
                        public <T extends ResponseBeanCenter> void onSuccess(T bean) {
                            binding = false;
                            if (bean.getCode() == 0) {
                                // The SDK's phone takes the bound number and the account center
                                // closes, so a PhonePage built later opens in unbind mode.
                                GambleCenterSdk.phone = et_phone.getText().toString();
                                ToastUtil.show(mActivity, "手机绑定成功!");
                                accountCenter.finish();
                            } else {
                                ToastUtil.show(mActivity, "手机绑定失败:" + bean.getMsg());
                            }
                        }

                        @Override
                        public void onFail(String errMessage) {
                            binding = false;
                            LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + errMessage);
                            ToastUtil.show(mActivity, "发起网络请求失败: " + errMessage);
                        }
                    });
                } else {
                    //解绑手机
                    map.put("ct", "user");
                    map.put("ac", "unbind_phone");
                    HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", map, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                        @Override
                        public <T extends ResponseBeanCenter> void onSuccess(T bean) {
                            binding = false;
                            if (bean.getCode() == 0) {
                                // Clearing the SDK phone makes later pages and code requests use
                                // the typed number again.
                                GambleCenterSdk.phone = null;
                                ToastUtil.show(mActivity, "手机解绑成功!");
                                accountCenter.finish();
                            } else {
                                ToastUtil.show(mActivity, "手机解绑失败:" + bean.getMsg());
                            }
                        }

                        @Override
                        public void onFail(String errMessage) {
                            binding = false;
                            LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + errMessage);
                            ToastUtil.show(mActivity, "发起网络请求失败: " + errMessage);
                        }
                    });
                }
            }
        }
    }
}
