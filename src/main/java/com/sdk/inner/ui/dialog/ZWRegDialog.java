/*
 * Account registration screen: the user types an account and password, accepts the user agreement,
 * and the pair goes to ControlUI for registration after local checks. checkInput returns the first
 * rule the pair breaks, or null when all rules pass, and any message is shown as a toast. Closing
 * the dialog returns to the main login UI. The agreement link opens a web dialog on top of it.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.web.WebDialog;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.StringHelper;

public class ZWRegDialog extends Dialog implements View.OnClickListener {
    private EditText mAcountEdit, mPsdEdit;
    private Context mContext;
    private CheckBox mCheckBox;

    BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

    public ZWRegDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(
                getContext(), "dialog_layout_reg_acount"));
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "float_close"))
                .setOnClickListener(this);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);
        mAcountEdit = findViewById(ResourceUtil.getIdResIDByName(
                getContext(), "dialog_layout_login_acount_editacount"));
        mPsdEdit = findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_psd"));
        mCheckBox = findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_checkbox"));
        ControlUI.getInstance().mZWRegDialog = this;
        setCanceledOnTouchOutside(false);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "login_textview_xieyi")).setOnClickListener(this);
    }

    /**
     * Rules run in order and stop at the first failure: both fields non-empty, account length 4 to
     * 15, password at least 6 characters, account different from password, no Chinese in the
     * account, and no spaces in either field. For example, "abc" with "123456" fails on account
     * length, and "player1" with "player1" fails the equality rule.
     */
    private String checkInput(String account, String password) {
        String errorMessage = null;
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            errorMessage = "账号或密码都不能为空！";
        } else if (account.length() < 4) {
            errorMessage = "账号不能低于4位字符";
        } else if (account.length() > 15) {
            errorMessage = "账号不能多于15位字符";
        } else if (password.length() < 6) {
            errorMessage = "密码不能低于6位字符";
        } else if (password.equals(account)) {
            errorMessage = "账号和密码不能一样！";
        } else {
            // If either StringHelper check throws, the method returns a generic input-error
            // message instead of passing the exception to the click handler.
            try {
                if (StringHelper.hasChinese(account)) {
                    errorMessage = "账号密码中不能包含中文";
                } else if (StringHelper.hasSpace(account)
                        || StringHelper.hasSpace(password)) {
                    errorMessage = "账号或密码中不能包含空格";
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "账号密码输入错误";
            }
        }
        return errorMessage;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
            dismiss();
            ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
        }
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
            String acc = mAcountEdit.getText().toString().trim();
            // Both fields are trimmed, so leading and trailing spaces are dropped and only inner
            // spaces reach the space check.
            String psd = mPsdEdit.getText().toString().trim();
            // Written before validation, so regName holds the last attempted account even when the
            // input is rejected.
            baseInfo.regName = acc;
            String cechResult = checkInput(acc, psd);
            if (cechResult != null) {
                Toast.makeText(mContext, cechResult, Toast.LENGTH_SHORT).show();
            } else if (!mCheckBox.isChecked()) {
                Toast.makeText(mContext, "请勾选同意用户协议，即可进入游戏", Toast.LENGTH_SHORT).show();
            } else {
                ControlUI.getInstance().doLoadingReg(acc, psd);
            }
        }
        // 点击用户协议
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_xieyi")) {
            // The web dialog is built on the context stored in ControlCenter, not on this dialog's
            // own context.
            WebDialog webDialog = new WebDialog(ControlCenter.getInstance().getmContext(), ControlUI.WEB_TYPE.USER_AGREEMENT);
            webDialog.show();
        }

    }

}
