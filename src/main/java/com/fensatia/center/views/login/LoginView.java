/*
 * Builds the account-login page and drives its two ways to log in. The player can type or pick a
 * saved account and press login, or the last stored name and password can log in by themselves.
 * The constructor inflates the layout and loads saved accounts into the drop-down. When both
 * stored values are present, it then starts autoLogin. Both paths end in login, whose reply goes
 * to the listener that loginDialog.loginAnswer returns. The phone and register links hand control
 * back to the dialog through renewView.
 */
package com.fensatia.center.views.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fensatia.center.adapter.AccountSelectItemAdapter;
import com.fensatia.center.beans.AccountBean;
import com.fensatia.center.beans.LoginResult;
import com.fensatia.center.page.Page;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.SerializeUtil;
import com.fensatia.center.utils.SpUtil;
import com.fensatia.center.utils.ValidateUtil;
import com.fensatia.center.views.other.GambleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号登录: account and password, the saved accounts to pick from, links to phone login and
 * register. The last account logs in by itself unless the player switches account in time.
 */
public class LoginView implements Page, View.OnClickListener {
    /**
     * Passed to postDelayed, which counts in milliseconds, so the switch-account prompt stays up
     * for two seconds.
     */
    private static final long AUTO_LOGIN_DELAY = 2000;
    private LoginDialog loginDialog;
    private View content;
    private EditText et_account;
    private EditText et_password;
    private ListView lv_accounts;
    private View tv_select, btn_login, tv_phone_login, tv_register;
    /**
     * Filled once in the constructor and handed to the adapter as the same list object, so a row
     * position is also an index here.
     */
    private List<AccountBean> accounts = new ArrayList<>();
    /**
     * Set only by the switch-account action; the delayed task checks it, so once it is set the
     * stored account no longer logs in by itself.
     */
    private boolean autoLoginCancelled;

    LoginView(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
        ResourceUtil2 res = ResourceUtil2.getInstance();
        content = LayoutInflater.from(loginDialog).inflate(res.getLayoutIdByName("gamble_login"), null);
        et_account = content.findViewById(res.getIdByName("gamble_et_account"));
        et_password = content.findViewById(res.getIdByName("gamble_et_password"));
        lv_accounts = content.findViewById(res.getIdByName("gamble_lv_account_select"));
        tv_select = content.findViewById(res.getIdByName("gamble_tv_account_select"));
        btn_login = content.findViewById(res.getIdByName("gamble_btn_login"));
        tv_phone_login = content.findViewById(res.getIdByName("gamble_tv_phone_login"));
        tv_register = content.findViewById(res.getIdByName("gamble_tv_register"));
        tv_select.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_phone_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);

        // Saved accounts, newest first: user name to password.
        LinkedHashMap<String, String> saved = (LinkedHashMap<String, String>) SerializeUtil.deserialize(SpUtil.getString(loginDialog, SpUtil.KEY_ACCOUNT));
        // With no saved map the list stays empty, which also keeps the drop-down from opening.
        if (saved != null) {
            for (Map.Entry<String, String> entry : saved.entrySet()) {
                accounts.add(new AccountBean(entry.getKey(), entry.getValue()));
            }
        }
        lv_accounts.setAdapter(new AccountSelectItemAdapter(loginDialog, accounts));
        lv_accounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap fills both fields and closes the drop-down, but it does not log in.
                et_account.setText(accounts.get(position).getAccountName());
                et_password.setText(accounts.get(position).getPassword());
                lv_accounts.setVisibility(View.GONE);
            }
        });

        // The last name and password are stored apart from the saved map. Both fields are filled
        // regardless, but auto-login starts only when both are non-empty. For example, a stored
        // name with no password only pre-fills the name.
        String name = (String) SerializeUtil.deserialize(SpUtil.getString(loginDialog, SpUtil.KEY_LAST_LOGIN_NAME));
        String password = (String) SerializeUtil.deserialize(SpUtil.getString(loginDialog, SpUtil.KEY_LAST_LOGIN_PASSWORD));
        et_account.setText(name);
        et_password.setText(password);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            autoLogin(name, password);
        }
    }

    private void autoLogin(final String name, final String password) {
        // The prompt shows the account name. Its ensure callback is the switch-account action, and
        // cancel does nothing.
        final GambleDialog dialog = new GambleDialog(loginDialog);
        dialog.BuildLogining(name, new GambleDialog.GambleDialogListener() {
            @Override
            public void ensure() {// 切换账号
                autoLoginCancelled = true;
                dialog.dismiss();
            }

            @Override
            public void cancel() {
            }
        }).show();
        // Posted on the main looper, so run touches views on the UI thread. After the delay it
        // closes the prompt and logs in, unless the player switched account or the dialog is
        // finishing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!autoLoginCancelled && !loginDialog.isFinishing()) {
                    dialog.dismiss();
                    login(name, password);
                }
            }
        }, AUTO_LOGIN_DELAY);
    }

    /**
     * Sends a user/login request without validating its input. The auto path reaches here with the
     * stored pair unchecked; the button path arrives only after ValidateUtil passes.
     */
    private void login(String name, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("ct", "user");
        map.put("ac", "login");
        map.put("username", name);
        map.put("password", password);
        // The password goes to loginAnswer, which builds the reply listener; phone login passes
        // null there instead.
        HttpRequestUtils.postAsync(loginDialog, "https://api.gamecenter.example/", map, LoginResult.class, loginDialog.loginAnswer(password));
    }

    @Override
    public void onClick(View view) {
        if (view == tv_select) {
            // Toggles the drop-down but never opens it empty. Visible becomes gone; gone becomes
            // visible when there are, say, two accounts, and stays gone when there are none.
            lv_accounts.setVisibility(lv_accounts.getVisibility() == View.VISIBLE || accounts.isEmpty() ? View.GONE : View.VISIBLE);
        } else if (view == btn_login) {
            String name = et_account.getText().toString();
            String password = et_password.getText().toString();
            // && stops at a failing name, so the password is checked only after the name passes,
            // and nothing is sent unless both pass.
            if (ValidateUtil.checkUsername(loginDialog, name) && ValidateUtil.checkPassword(loginDialog, password)) {
                login(name, password);
            }
        } else if (view == tv_phone_login) {
            // Only the dialog's page changes; a pending auto-login task stays posted and still
            // runs unless switch account was chosen.
            loginDialog.renewView(LoginDialog.VIEW_PHONE_LOGIN);
        } else if (view == tv_register) {
            loginDialog.renewView(LoginDialog.VIEW_REGISTER);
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
