/*
 * Shows the first login choice screen with three entries: account login, phone login and quick
 * login. Choosing account or phone opens that dialog and dismisses this one. Quick login keeps
 * this dialog open and passes a generated account and password to ControlUI for registration. When
 * created, the dialog registers itself on ControlUI, and it cannot be closed by the back key or by
 * a touch outside it.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

public class ZWLoginDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
    /**
     * These start empty and are filled on the first quick-login tap, so later taps on the same
     * dialog reuse the same random account and password instead of drawing new ones.
     */
    String account = "";
    String password = "";

    public ZWLoginDialog(Context context) {
        super(context);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_layout_login"));
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "layout_account")).setOnClickListener(this);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "layout_phone")).setOnClickListener(this);
        findViewById(
                ResourceUtil.getIdResIDByName(getContext(), "layout_quicklogin")).setOnClickListener(this);

        ControlUI.getInstance().mZWLoginDialog = this;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at runtime, so each branch compares the clicked view
        // against the id the layout gave that name.
        if (v.getId() ==ResourceUtil.getIdResIDByName( getContext(),"layout_account")) {
            new ZWAcountLoginDialog(mContext).show();
            dismiss();
        }else if (v.getId() ==ResourceUtil.getIdResIDByName( getContext(),"layout_phone")) {
            new ZWPhoneLoginDialog(mContext).show();
            dismiss();
        }else if (v.getId() ==ResourceUtil.getIdResIDByName( getContext(),"layout_quicklogin")) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                account = CommonFunctionUtils.getRandomAccount();
                password = CommonFunctionUtils.getRandomPassword();
            }
            ControlUI.getInstance().doLoadingReg(account, password);
        }
    }

    @Override
    public void onBackPressed() {
        //disable the device back key
        return;
    }
}
