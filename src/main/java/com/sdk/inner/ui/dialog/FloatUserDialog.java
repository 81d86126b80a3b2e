/*
 * Shows the account panel: real-name verification, password change, account switch and phone
 * binding. Tip markers for verification and binding are hidden by setRedState once the login
 * result reports those steps done. onCreate registers the instance in ControlUI.mFloatUserDialog
 * and reads BaseInfo from ControlCenter. Sub-dialogs are created on first use and then reused.
 * Closing the panel returns to the registered home panel, while switching account logs out through
 * ControlCenter and closes the SDK UI.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.login.ResetPassDialog;
import com.sdk.inner.ui.login.VerificationDialog;
import com.sdk.inner.utils.ResourceUtil;

public class FloatUserDialog extends Dialog implements View.OnClickListener {


	private Context context;
	private FloatBindPhoneDialog mBindingDialog;
	private TextView idverifyTips;
	private TextView bindTips;
	private BaseInfo baseInfo;
	private ZWChangePsdDialog mZWChangePsdDialog;
	private ZwIDVerifyForceDialog mIDVerifyDialog;
	private ResetPassDialog mResetPassDialog;
	private VerificationDialog mVerificationDialog;
	private TextView tv_to_bindphone;
	private TextView tv_to_realname;

	public FloatUserDialog(Context context) {
		// Uses the same full-screen style as the home panel, resolved by name through
		// ResourceUtil.
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_userinfo"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "userinfo_id_verify")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "userinfo_change_password")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "floatview_switchAcount")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "userinfo_bind_phone")).setOnClickListener(this);

		bindTips = findViewById(ResourceUtil.getIdResIDByName(getContext(), "userinfo_bind_phone_tips"));
		
		tv_to_bindphone = findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_to_bindphone"));
		tv_to_realname = findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_to_realname"));
		
		idverifyTips = findViewById(ResourceUtil.getIdResIDByName(getContext(), "userinfo_id_verify_tips"));
		ControlUI.getInstance().mFloatUserDialog = this;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// baseInfo and all the tip views must be assigned before setRedState, which changes their
		// visibility.
		baseInfo = ControlCenter.getInstance().getBaseInfo();
		setRedState();
	}

	/**
	 * 设置红点状态
	 */
	public void setRedState() {
		// Reads a fresh BaseInfo on each call, so an outside caller sees the current binding and
		// verification state rather than the copy held in the field.
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
		// A bound phone hides both the binding tip and its prompt text; an unbound phone shows the
		// tip.
		if (baseInfo.loginResult.getBindPhone()) {
			bindTips.setVisibility(View.GONE);
			tv_to_bindphone.setVisibility(View.GONE);
		} else {
			bindTips.setVisibility(View.VISIBLE);
		}
		if (baseInfo.loginResult.isTrueName()) {
			idverifyTips.setVisibility(View.GONE);
			tv_to_realname.setVisibility(View.GONE);
		} else {
			idverifyTips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			dismiss();
			if (ControlUI.getInstance().mFloatHomeDialog != null) {
				ControlUI.getInstance().mFloatHomeDialog.show();
			}
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "userinfo_id_verify")) {
			// This check uses the baseInfo read in onCreate, while the binding branch below reads
			// it again before checking.
			if (baseInfo.loginResult.isTrueName()) {
				Toast.makeText(context, "已通过实名认证", Toast.LENGTH_SHORT).show();
			} else {
				if (mIDVerifyDialog == null) {
					mIDVerifyDialog = new ZwIDVerifyForceDialog(context, 2);
				}
				mIDVerifyDialog.show();
			}
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "userinfo_change_password")) {
			if (mZWChangePsdDialog == null) {
				mZWChangePsdDialog = new ZWChangePsdDialog(context);
			}
			mZWChangePsdDialog.show();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "floatview_switchAcount")) {
			// Order matters here: the session is logged out first, then every SDK dialog is closed
			// through ControlUI, then this one is dismissed.
			ControlCenter.getInstance().logout();
			ControlUI.getInstance().closeSDKUI();
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "userinfo_bind_phone")) {
			// Refreshing first means a phone bound after onCreate gets the toast with phoneNum
			// instead of reopening the binding dialog.
			baseInfo = ControlCenter.getInstance().getBaseInfo();
			if (baseInfo.loginResult.getBindPhone()) {
				Toast.makeText(context, "已绑定手机" + baseInfo.phoneNum, Toast.LENGTH_SHORT).show();
			} else {
				if (mBindingDialog == null) {
					mBindingDialog = new FloatBindPhoneDialog(context);
				}
				mBindingDialog.show();
			}
		}
	}
}
