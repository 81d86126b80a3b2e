/*
 * Changes the password. It checks the old password against the stored login, validates the new
 * pair, then calls the login service on a background thread. The worker reports through handler
 * with MSG_RESET_SUCCESS or MSG_RESET_FAIL, and passes failure text in the errorMsg field. On
 * success, the stored password is updated in loginList and baseInfo.login, the floating user
 * dialog and SDK UI are closed, and logout runs after 2 seconds. The loading dialog is shown
 * before the thread starts and closed by the handler in both outcomes.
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
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.loading.LoadingBase;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.StringHelper;

/**
 * 重置密码Dialog
 */
public class ZWChangePsdDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private final int MSG_RESET_SUCCESS = 2;
	private final int MSG_RESET_FAIL = 3;
	/**
	 * Written by the worker thread before it posts MSG_RESET_FAIL, and read by the handler when it
	 * shows the failure toast.
	 */
	private String errorMsg = "";

	private EditText passold, passnew, passnewcomfirm;

	public ZWChangePsdDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
			doResetPass();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_change_password"));
		
		passold = findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_old_password"));
		passnew = findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_new_password"));
		passnewcomfirm = findViewById(ResourceUtil.getIdResIDByName(getContext(), "edit_new_password_confirm"));
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit")).setOnClickListener(this);

		// Spans the full width at the bottom of the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * 执行重置密码
	 */
	private void doResetPass() {
		// The old password is read separately inside checkInput.
		final String pass1 = passnew.getText().toString().trim();
		String pass2 = passnewcomfirm.getText().toString().trim();

		String result = checkInput(pass1, pass2);

		if (result != null) {
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
		} else {
			BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

			final String phoneNum = baseInfo.phoneNum;
			// The phone number from BaseInfo is used as the loading dialog's title.
			showLoading(phoneNum);

			// The network call runs off the main thread; all UI changes go through handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						HttpResultData result = ControlCenter.getInstance().getmLoginService().resetPassword("", pass1);
						LogUtil.d("重置密码:" + result.toString());
						// A code of 1 means success; for any other code, the server's msg becomes
						// the error text.
						int what = result.state.getInt("code");
						String msg = result.state.getString("msg");
						if (what == 1) {
							BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
							baseInfo.resetPass = pass1;
							// 修改本地存储的密码
							CommonFunctionUtils.update_loginList(mContext, baseInfo.loginList, baseInfo.login.getU(), pass1);
							baseInfo.login.setP(pass1);

							handler.sendEmptyMessage(MSG_RESET_SUCCESS);
							return;
						} else {
							errorMsg = msg;
							handler.sendEmptyMessage(MSG_RESET_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg = "重置密码出错!";
						handler.sendEmptyMessage(MSG_RESET_FAIL);
					}

				}
			}).start();

		}
	}

	/**
	 * 检验输入合法性
	 * 
	 * @param password1
	 * @param password2
	 * @return 通过返回null 不通过返回错误信息
	 */
	private String checkInput(String password1, String password2) {
		// The checks run in order and the first failure wins. For example, "abc12" twice fails the
		// 6-character rule, and "abcdef" with "abcdeg" fails the match check.
		BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();

		String errorMsg = null;

		String passoldTxt = passold.getText().toString().trim();

		if (!passoldTxt.equals(baseInfo.login.getP())) {
			errorMsg = "原密码输入错误";
		} else if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
			errorMsg = "密码不能为空！";
		} else if (password1.length() < 6 || password2.length() < 6) {
			errorMsg = "密码不能低于6位字符";
		} else if (!TextUtils.equals(password1, password2)) {
			errorMsg = "两次输入密码不一致";
		} else if (TextUtils.equals(password1, baseInfo.login.getU())) {
			errorMsg = "账号和密码不能一致";
		} else {
			// The space check runs last, and an exception thrown by it becomes a generic input
			// error.
			try {
				if (StringHelper.hasSpace(password1) || StringHelper.hasSpace(password2)) {
					errorMsg = "密码中不能包含空格";
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMsg = "密码输入错误";
			}
		}
		return errorMsg;
	}

	/**
	 * At most one loading dialog exists at a time; showLoading does nothing while one is already
	 * set.
	 */
	private Dialog mLoadingDialog;

	private void closeLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * 显示加载进度条
	 */
	private void showLoading(String title) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingBase(mContext, title, "重置密码...");
			mLoadingDialog.show();
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so worker
	 * messages are handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESET_SUCCESS) {
				closeLoading();
				Toast.makeText(mContext, "密码重置成功,请重新登陆", Toast.LENGTH_SHORT).show();
				// Logout is posted 2000 ms later, so the dismissals below run first.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						ControlCenter.getInstance().logout();
					}
				}, 2000);
				// 关闭悬浮窗页面

				ControlUI.getInstance().mFloatUserDialog.dismiss();
				ControlUI.getInstance().closeSDKUI();
				dismiss();

			} else if (msg.what == MSG_RESET_FAIL) {
				closeLoading();
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
		};
	};

}
