/*
 * Runs the password-change screen of the account center, which has two tabs. One tab changes the
 * password using the old password. The other uses an SMS code sent to the bound phone, or shows a
 * no-phone panel when GambleCenterSdk.phone is empty. Clicks on both tab headers and all three
 * buttons go through one onClick, which dispatches by view id. A code request stores code_sign and
 * code_timeout from its reply, and the phone submission will not post until both are set. Both
 * submissions share the amending flag, and a zero response code leads to amendSuccess, which
 * updates the stored credentials and closes the AccountCenter.
 */
package com.fensatia.center.views.account;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatia.center.page.Page;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.beans.PhoneCodeBeanCenter;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.utils.ValidateUtil;
import com.fensatia.center.views.login.LoginDialog;

import java.util.HashMap;
import java.util.Map;

public class PasswordPage implements View.OnClickListener,Page {
    private View content;
    private Activity mActivity;
    private AccountCenter accountCenter;
    private TextView tv_password;
    private TextView tv_phone;
    private Button btn_password_ensure;
    private Button btn_phone_ensure;
    private LinearLayout view_password;
    private LinearLayout view_phone;
    private LinearLayout view_noPhone;
    private EditText et_userName;
    private EditText et_oldPassword;
    private EditText et_newPassword;
    private TextView tv_phoneNumber;
    private EditText et_code;
    private EditText et_phone_newPassword;
    private Button btn_getCode;
    /**
     * The navigation color, resolved once in the constructor. It marks the selected tab header;
     * the other header is set to black.
     */
    private int color = 0;
    /**
     * Shared by both submit paths. While one request is pending, neither button can post another.
     */
    private boolean amending = false;
    private String old_password = "";
    private String new_password = "";

    private String code = "";
    /**
     * Empty until a code request succeeds. After that it holds the server's values, which are sent
     * back with the code in mode 1.
     */
    private String code_sign = "";
    private String code_timeout = "";
    /**
     * Seconds left in the code-resend countdown. It is static, so every PasswordPage shares it and
     * it keeps its value after a page is gone. It returns to 60 when a countdown ends.
     */
    public static int coolDown = 60;

    //修改密码
    PasswordPage(AccountCenter mActivity) {
        this.mActivity = mActivity;
        this.accountCenter = mActivity;
        this.content = LayoutInflater.from(this.mActivity).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_password_amend"), null);
        this.tv_password = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_check_userpwd"));
        this.tv_phone = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_check_phone"));
        // Resolved once because both tab handlers reuse it.
        this.color = this.mActivity.getResources().getColor(ResourceUtil2.getInstance().getColorIdByName("gamble_nav"));
        this.tv_password.setOnClickListener(this);
        this.tv_phone.setOnClickListener(this);
        // The password tab starts highlighted, matching the showPasswordView() call at the end of
        // the constructor.
        this.tv_password.setTextColor(color);
        initView();
        showPasswordView();
    }

    @Override
    public void onShow() {

    }

    /**
     * All three stubs must be inflated before the lookups below, or the views inside them would
     * not exist yet.
     */
    private void initView(){
        ((ViewStub)content.findViewById(ResourceUtil2.getInstance().getIdByName("viewstub_pwd_data"))).inflate();
        ((ViewStub)content.findViewById(ResourceUtil2.getInstance().getIdByName("viewstub_phone_nodata"))).inflate();
        ((ViewStub)content.findViewById(ResourceUtil2.getInstance().getIdByName("viewstub_phone_data"))).inflate();
        this.view_password = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_ll_userpwd"));
        this.view_phone = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_ll_phone"));
        this.view_noPhone = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_ll_phone_nodata"));
        this.et_userName = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_username"));
        this.et_oldPassword = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_oldPassword"));
        this.et_newPassword = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_newPassword"));
        this.btn_password_ensure = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_user_update_pwd"));
        this.tv_phoneNumber = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_mobile"));
        this.et_code = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_code"));
        this.et_phone_newPassword = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_et_newpwd"));
        this.btn_getCode = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_get_code"));
        this.btn_phone_ensure = this.content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_phone_update_pwd"));

        // Both fields are prefilled from the SDK session. The user name field is filled but never
        // read back in this class.
        this.et_userName.setText(GambleCenterSdk.userName);
        this.et_oldPassword.setText(GambleCenterSdk.password);
        this.btn_password_ensure.setOnClickListener(this);

        // Shows the bound phone number. This is the same value the code request sends.
        this.tv_phoneNumber.setText(GambleCenterSdk.phone);
        this.btn_getCode.setOnClickListener(this);
        this.btn_phone_ensure.setOnClickListener(this);
    }

    @Override
    public View getContent() {
        return this.content;
    }

    private void showPasswordView(){
        this.view_phone.setVisibility(View.GONE);
        this.view_noPhone.setVisibility(View.GONE);
        this.view_password.setVisibility(View.VISIBLE);
    }

    /**
     * Whether a phone is bound is checked each time the phone tab is opened, so the panel follows
     * the current value of GambleCenterSdk.phone.
     */
    private void showPhoneView(){
        this.view_password.setVisibility(View.GONE);
        if(TextUtils.isEmpty(GambleCenterSdk.phone)){ //未绑定手机号
            this.view_phone.setVisibility(View.GONE);
            this.view_noPhone.setVisibility(View.VISIBLE);
        }else{
            this.view_noPhone.setVisibility(View.GONE);
            this.view_phone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The session password and the account saved through LoginDialog.recordAccount are both
     * updated. Later same-as-old checks then compare against the new password.
     */
    private void amendSuccess(){
        GambleCenterSdk.password = this.new_password;
        LoginDialog.recordAccount(mActivity, GambleCenterSdk.userName,this.new_password);
        ToastUtil.show(this.mActivity,"密码修改成功!");
        accountCenter.finish();
    }

    private void amendFail(String msg){
        ToastUtil.show(this.mActivity,"密码修改失败:" + msg);
    }

    //获取验证码按钮倒计时
    private void coolDownGetCode(){
        // The button is greyed out and made unclickable first, so the code cannot be requested
        // again while the countdown runs.
        this.btn_getCode.setTextColor(Color.parseColor("#a9aba9"));
        this.btn_getCode.setBackgroundResource(ResourceUtil2.getInstance().getDrawableIdByName("gamble_gray_shape"));
        this.btn_getCode.setClickable(false);
        this.btn_getCode.setText("等待" + this.coolDown + "s");
        // Each tick runs one second after the last, lowers the shared counter and re-posts itself.
        // Starting from 60, the label reads 60s, then 59s after one second, down to 1s. On the
        // 60th tick the counter reaches 0, resets to 60 and the button is restored.
        this.btn_getCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                coolDown--;
                if(coolDown <= 0){
                    coolDown = 60;
                    btn_getCode.setText("获取验证码");
                    btn_getCode.setClickable(true);
                    // Puts back the selector text color and the original background that the
                    // countdown replaced.
                    btn_getCode.setTextColor(btn_getCode.getResources().getColorStateList(ResourceUtil2.getInstance().getDrawableIdByName("gamble_text_color_5_selector")));
                    btn_getCode.setBackgroundResource(ResourceUtil2.getInstance().getDrawableIdByName("gamble_org_gray_shape"));
                }else{
                    btn_getCode.setText("等待" + coolDown + "s");
                    btn_getCode.postDelayed(this,1000);
                }
            }
        },1000);
    }

    @Override
    public void onClick(View view) {
        // Tab headers only swap highlight colors and visible panels. The three buttons trigger the
        // network actions below.
        if(view.getId() == this.tv_password.getId()){
            this.tv_password.setTextColor(this.color);
            this.tv_phone.setTextColor(Color.BLACK);
            showPasswordView();
        }else if(view.getId() == this.tv_phone.getId()){
            this.tv_password.setTextColor(Color.BLACK);
            this.tv_phone.setTextColor(this.color);
            showPhoneView();
        }else if(view.getId() == this.btn_password_ensure.getId()){ //确认修改密码按钮
            // The fields are not re-read while a request is pending, so the submitted values stay
            // fixed until the callback.
            if(this.amending){
                ToastUtil.show(this.mActivity,"请求已发送,请等候!");
                return;
            }
            this.old_password = this.et_oldPassword.getText().toString();
            this.new_password = this.et_newPassword.getText().toString();
            if(TextUtils.isEmpty(this.old_password)){
                ToastUtil.show(this.mActivity,"旧密码不能为空");
            }else if(TextUtils.isEmpty(this.new_password)){
                ToastUtil.show(this.mActivity,"新密码不能为空");
            }else if(this.new_password.equals(GambleCenterSdk.password)){
                ToastUtil.show(this.mActivity,"新密码与旧密码不能一致");
            }else{
                // A request is posted only when ValidateUtil.checkPassword accepts the new
                // password. Otherwise this branch does nothing more.
                boolean isOk = ValidateUtil.checkPassword(this.mActivity,this.new_password);
                if(isOk){ //格式正确
                    this.amending = true;
                    Map<String,String> params = new HashMap<>();
                    params.put("user_id", GambleCenterSdk.userId);
                    // Mode 0 sends the old password. The phone path sends mode 1 with the code
                    // fields instead.
                    params.put("mode","0");
                    params.put("new_password", this.new_password);
                    params.put("old_password", this.old_password);
                    params.put("ct","user");
                    params.put("ac","password");
                    HttpRequestUtils.postAsync(this.mActivity, "https://api.example/", params, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                        @Override
                        public <T extends ResponseBeanCenter> void onSuccess(T response) {
                            // The flag is cleared before the result is handled, so a failed reply
                            // leaves the form ready to submit again.
                            amending = false;
                            if(response.getCode() == 0){
                                amendSuccess();
                            }else{
                                amendFail(response.getMsg());
                            }
                        }
                        @Override
                        public void onFail(String msg) {
                            amending = false;
                            LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + msg);
                            ToastUtil.show(mActivity,"发起网络请求失败: " + msg);
                        }
                    });
                }
            }
        }else if(view.getId() == this.btn_getCode.getId()){ //获取验证码

            // The code goes to the bound phone number held by the SDK. The button is disabled only
            // after a send succeeds, through coolDownGetCode.
            Map<String,String> params = new HashMap<>();
            params.put("phone", GambleCenterSdk.phone);
            params.put("pos","5");
            params.put("ct","send_code");
            params.put("ac","index");
            HttpRequestUtils.postAsync(this.mActivity, "https://api.example/", params, PhoneCodeBeanCenter.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T response) {
                    // This cast holds because PhoneCodeBeanCenter.class is passed as the response
                    // type of this request.
                    PhoneCodeBeanCenter phoneCodeBean = (PhoneCodeBeanCenter)response;
                    if(phoneCodeBean.getCode() == 0){
                        ToastUtil.show(mActivity, "验证码发送成功,请查收!");
                        // The countdown starts only on a successful send, so after a failed send
                        // the button can be tapped again at once.
                        coolDownGetCode();
                        code_sign = phoneCodeBean.getCode_sign();
                        // The timeout is turned into a string here, because request parameters are
                        // a map of strings.
                        code_timeout = String.valueOf(phoneCodeBean.getTimeout());
                    }else{
                        ToastUtil.show(mActivity, "验证码发送失败:" + response.getMsg());
                    }
                }
                @Override
                public void onFail(String msg) {
                    LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + msg);
                    ToastUtil.show(mActivity,"发起网络请求失败: " + msg);
                }
            });
        }else if(view.getId() == this.btn_phone_ensure.getId()){ //通过验证码修改密码
            if(this.amending){
                ToastUtil.show(this.mActivity,"请求已发送,请等候!");
                return;
            }
            this.code = this.et_code.getText().toString();
            // The checks run in order: empty code, empty new password, same as the stored
            // password, no code requested yet, then password format. Each failure stops with its
            // own toast, or silently for the format check.
            if(TextUtils.isEmpty(this.code)){
                ToastUtil.show(this.mActivity,"验证码不能为空");
            }else {
                this.new_password = this.et_phone_newPassword.getText().toString();
                if(TextUtils.isEmpty(this.new_password)){
                    ToastUtil.show(this.mActivity,"新密码不能为空");
                }else if(this.new_password.equals(GambleCenterSdk.password)){
                    ToastUtil.show(this.mActivity,"新密码与旧密码不能一致");
                }else{
                    // Both values are filled only after a successful code request, so typing a
                    // code without requesting one first is rejected here.
                    if(TextUtils.isEmpty(this.code_sign) || TextUtils.isEmpty(this.code_timeout)){
                        ToastUtil.show(this.mActivity,"请获取验证码");
                    }else{
                        boolean isOk = ValidateUtil.checkPassword(this.mActivity,this.new_password);
                        if(isOk){ //格式正确
                            this.amending  = true;
                            Map<String,String> params = new HashMap<>();
                            params.put("user_id", GambleCenterSdk.userId);
                            // Mode 1 sends the typed code together with code_sign and code_timeout
                            // from the earlier send, not the old password.
                            params.put("mode","1");
                            params.put("new_password", this.new_password);
                            params.put("code", this.code);
                            params.put("code_sign", this.code_sign);
                            params.put("code_timeout", this.code_timeout);
                            params.put("ct","user");
                            params.put("ac","password");
                            HttpRequestUtils.postAsync(this.mActivity, "https://api.example/", params, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                                @Override
                                public <T extends ResponseBeanCenter> void onSuccess(T response) {
                                    // Both callbacks clear the shared flag, so either submit
                                    // button works again after any reply.
                                    amending = false;
                                    if(response.getCode() == 0){
                                        amendSuccess();
                                    }else{
                                        amendFail(response.getMsg());
                                    }
                                }
                                @Override
                                public void onFail(String msg) {
                                    amending = false;
                                    LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + msg);
                                    ToastUtil.show(mActivity,"发起网络请求失败: " + msg);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

}
