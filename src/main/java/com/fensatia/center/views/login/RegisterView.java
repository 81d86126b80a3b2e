/*
 * Builds the register page. The name field starts with a random name from ValidateUtil, which the
 * player may change before entering a password. After the same name and password checks as account
 * login, it sends a user/register request. The reply goes to the loginAnswer listener, given the
 * password, so a new account is handled the same way as a login. The back link returns the dialog
 * to account login.
 */
package com.fensatia.center.views.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fensatia.center.beans.LoginResult;
import com.fensatia.center.page.Page;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册账号: a new account, offered a random name, logs in as soon as it is made.
 */
public class RegisterView implements Page, View.OnClickListener {
    private LoginDialog loginDialog;
    private View content;
    private EditText et_account;
    private EditText et_password;
    private View btn_register, tv_back;

    RegisterView(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
        ResourceUtil2 res = ResourceUtil2.getInstance();
        content = LayoutInflater.from(loginDialog).inflate(res.getLayoutIdByName("gamble_register"), null);
        et_account = content.findViewById(res.getIdByName("gamble_et_account"));
        et_password = content.findViewById(res.getIdByName("gamble_et_password"));
        btn_register = content.findViewById(res.getIdByName("gamble_btn_register"));
        tv_back = content.findViewById(res.getIdByName("gamble_tv_back"));
        btn_register.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // Only the name is pre-filled, once, when the page is built; the password field starts
        // empty.
        et_account.setText(ValidateUtil.generateRandomName());
    }

    @Override
    public void onClick(View view) {
        if (view == btn_register) {
            String name = et_account.getText().toString();
            String password = et_password.getText().toString();
            // A name or password that fails its check sends nothing.
            if (ValidateUtil.checkUsername(loginDialog, name) && ValidateUtil.checkPassword(loginDialog, password)) {
                Map<String, String> map = new HashMap<>();
                map.put("ct", "user");
                map.put("ac", "register");
                map.put("username", name);
                map.put("password", password);
                // Same reply path as account login, so a successful register also logs the new
                // account in.
                HttpRequestUtils.postAsync(loginDialog, "https://api.gamecenter.example/", map, LoginResult.class, loginDialog.loginAnswer(password));
            }
        } else if (view == tv_back) {
            loginDialog.renewView(LoginDialog.VIEW_LOGIN);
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
