/*
 * Shows the account-and-password login dialog. It fills both fields from the saved login in
 * BaseInfo, checks the input and passes the credentials to ControlUI.doLoadingLogin. A drop-down
 * PopupWindow lists the saved accounts from baseInfo.loginList, newest first. Tapping a row fills
 * both fields, and the row's close icon asks for confirmation before deleting that entry.
 * Switching to phone login or registration clears isStartMainLogin before dismissing, so onStop
 * does not reopen the main login UI; closing by any other path calls startUI with LOGIN. The
 * fields pop and isShow together track the popup, and dismiss closes the popup first.
 */
package com.sdk.inner.ui.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.sohot.SobotMainActivity;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

/**
 * 账号登录dialog
 */
public class ZWAcountLoginDialog extends Dialog implements View.OnClickListener {

	/**
	 * Created on the first tap of the phone-login link and reused on later taps.
	 */
	private ZWPhoneLoginDialog mZWPhoneLoginDialog;
	private ZWRegDialog mZWRegDialog;

	// 更多登录
	private LinearLayout mLoginMore;
	// 关闭
	private LinearLayout ly_close;
	// 账号，密码
	private EditText mAcount, mPsd;
	/**
	 * Null until the history list is first opened; closePopWindow sets it back to null, so the
	 * next open rebuilds the list view.
	 */
	private PopupWindow pop;
	private Button submit;
	// 是否显示历史登录记录
	private boolean isShow = false;

	private BaseInfo baseInfo;
	// 显示的历史用户名
	private TextView tv_acc;
	private LoginHistoryAdapter mAdapter;
	private Context mContext;
	private ListView mListView;
	/**
	 * Starts true and is set false only when switching to another dialog, so onStop then skips
	 * reopening the main login UI.
	 */
	private boolean isStartMainLogin = true;
	private ImageView iv_more_account;
	private ImageView iv_account_clear;
	private ImageView iv_pwd_clear;
	
	public ZWAcountLoginDialog(Context context) {
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_layout_login_acount"));
		
		// Replaces the default dialog frame, so only the layout's own drawing is visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		
		mAcount = findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_editacount"));
		mPsd = findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_login_acount_psd"));
		submit = findViewById(ResourceUtil.getIdResIDByName(getContext(), "submit"));
		iv_more_account = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_iv_login_more_account"));
		iv_account_clear = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_iv_login_account_clear"));
		iv_pwd_clear = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_iv_login_pwd_clear"));
		
		iv_more_account.setOnClickListener(this);
		iv_account_clear.setOnClickListener(this);
		iv_pwd_clear.setOnClickListener(this);
		
		// Taps outside the window do not cancel the dialog, so it closes only through its own
		// buttons or the back key.
		setCanceledOnTouchOutside(false);
		
		submit.setOnClickListener(this);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone")).setOnClickListener(this);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")).setOnClickListener(this);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_forget_pass_txt")).setOnClickListener(this);

		// 把当前Dialog的对象保留到ControlUI中
		ControlUI.getInstance().mZWAcountLoginDialog = this;

		// Pre-fills from the last login kept in BaseInfo; an empty user name or password leaves
		// that field unchanged.
		baseInfo = ControlCenter.getInstance().getBaseInfo();
		if (!TextUtils.isEmpty(baseInfo.login.getU())) {
			mAcount.setText(baseInfo.login.getU());
		}
		if (!TextUtils.isEmpty(baseInfo.login.getP())) {
			mPsd.setText(baseInfo.login.getP());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Runs for every stop except after the phone or registration switch, including a stop
		// caused by the close button.
		if (isStartMainLogin) {
			ControlUI.getInstance().startUI(mContext, ControlUI.LOGIN_TYPE.LOGIN);
		}

	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs rather than else-ifs; each id belongs to one view, so at
		// most one branch runs per click.
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			dismiss();
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "dialog_layout_forget_pass_txt")) {
			Intent intent = new Intent(mContext, SobotMainActivity.class);
			// 客服链接
			intent.putExtra("address", "https://chat.sobot.com/chat/h5/v2/index.html?sysnum=YOUR_SOBOT_SYSNUM&channelid=20");
			// Needed because mContext may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "submit")) {
			do_login();
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_phone")) {

			if (mZWPhoneLoginDialog == null) {
				mZWPhoneLoginDialog = new ZWPhoneLoginDialog(mContext);
			}
			mZWPhoneLoginDialog.show();
			// Must be cleared before dismiss(), because dismissing triggers onStop, which would
			// otherwise open the main login UI over the new dialog.
			isStartMainLogin = false;
			dismiss();
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "login_textview_reg")) {
			if (mZWRegDialog == null) {
				mZWRegDialog = new ZWRegDialog(mContext);
			}
			mZWRegDialog.show();
			isStartMainLogin = false;
			dismiss();
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_iv_login_account_clear")) {
			mAcount.setText("");
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_iv_login_more_account")) {
			clickLoginMore();
		}
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_iv_login_pwd_clear")) {
			mPsd.setText("");
		}
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * dialog提交逻辑
	 */
	private void do_login() {
		// Both values are trimmed, so leading and trailing spaces do not count toward the minimum
		// length.
		String account = mAcount.getText().toString().trim();
		String password = mPsd.getText().toString().trim();

		// Only input that passes the checks reaches ControlUI, which performs the login; this
		// dialog does not close itself here.
		if (checkLoginInputText(account, password)) {
			ControlUI.getInstance().doLoadingLogin(account, password);
		}
	}

	/**
	 * 检验输入字符串有效性
	 * 
	 * @param username
	 * @param password
	 * @return true 通过 false不通过
	 */
	public boolean checkLoginInputText(String username, String password) {
		boolean isOk = false;
		// Only the 4-character lower bound is checked, and the account is tested first, so only
		// one toast appears. For example, "abc" fails with the account message, while "abcd" with
		// password "xyz" fails with the password message.
		if (null == username || username.length() < 4) {
			Toast.makeText(mContext, "账号应为4–20个数字，字母或下划线", Toast.LENGTH_SHORT).show();
			return isOk;
		} else if (null == password || password.length() < 4) {
			Toast.makeText(mContext, "密码应至少为4个字符，区分大小写", Toast.LENGTH_SHORT).show();
			return isOk;
		}
		isOk = true;
		return isOk;
	}

	@Override
	public void dismiss() {
		// The popup is closed first so it does not outlive the dialog window it is anchored to.
		closePopWindow();
		super.dismiss();
	}

	private void closePopWindow() {
		// Acts only while the popup is showing; a popup that is hidden but still cached is left
		// for clickLoginMore to reuse.
		if (isShow && pop != null) {
			pop.dismiss();
			pop = null;
			isShow = false;
		}
	}

	/**
	 * Reads baseInfo.loginList directly and is refreshed with notifyDataSetChanged after a
	 * deletion.
	 */
	class LoginHistoryAdapter extends BaseAdapter {

		public LoginHistoryAdapter() {

		}

		public int getCount() {
			// A null history list counts as empty.
			return baseInfo.loginList == null ? 0 : baseInfo.loginList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// createLoginMore reassigns the tv_acc and ly_close fields as a side effect, so
				// the holder must copy them right after the call, before another row is built.
				convertView = createLoginMore(mContext);
				holder.del_iv = ly_close;
				holder.account_tv = tv_acc;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (null != holder) {
				// Rows are shown in reverse order. With 3 entries, len is 2, so position 0 shows
				// index 2 (the newest) and position 2 shows index 0.
				int len = baseInfo.loginList.size() - 1;
				if (baseInfo.loginList.get(len - position) == null) {
					convertView = null;
				} else {
					final String name = baseInfo.loginList.get(len - position).getU();
					final String password = baseInfo.loginList.get(len - position).getP();

					convertView.setId(position);
					holder.setId(position);

					holder.account_tv.setText(name);
					// Listeners are rebound on every call because a recycled view still holds the
					// previous row's listener; each closure captures this row's name and password.
					holder.account_tv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mAcount.setText(name);
							mPsd.setText(password);
							closePopWindow();
						}
					});
					holder.del_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Not cancelable, so the user must choose confirm or cancel; cancel
							// only closes the alert.
							new AlertDialog.Builder(mContext).setMessage("您确定要删除： " + name + "的账号信息吗？").setCancelable(false)
							.setPositiveButton( "确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											CommonFunctionUtils.delete_loginList(mContext, baseInfo.loginList, name);

											if (baseInfo.login != null) {
												baseInfo.login.getU();
												baseInfo.login.getP();
											}
											// When the deletion leaves no entries, the popup
											// closes; otherwise the list refreshes, which
											// recomputes the reversed indices.
											if (baseInfo.loginList.isEmpty()) {
												closePopWindow();
											} else {
												mAdapter.notifyDataSetChanged();
											}
										}
									}).setNegativeButton("取消", null).create().show();
						}
					});

				}
			}
			return convertView;
		}

		class ViewHolder {
			public LinearLayout del_iv;
			public TextView account_tv;

			void setId(int position) {
				del_iv.setId(position);
				account_tv.setId(position);
			}
		}
	}

	/**
	 * Builds one history row with horizontal weights 1 (spacer), 8 (account text) and 2 (close
	 * icon). The icon's height is 85% of the account field's current height, for example 85 px for
	 * a 100 px field, so mAcount must already be measured.
	 */
	private LinearLayout createLoginMore(Context context) {

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout ly_text = new LinearLayout(context);
		ly_text.setOrientation(LinearLayout.VERTICAL);
		ly_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv_acc = new TextView(context);
		tv_acc.setTextColor(0xc0000000);
		ly_text.addView(tv_acc);

		ly_close = createImageLayout("game_close_little", 2, context);

		View view = new View(context);

		layout.addView(view, getLayoutParamH(1f));
		layout.addView(ly_text, getLayoutParamH(8f));
		layout.addView(ly_close, new LinearLayout.LayoutParams(0, (int) (mAcount.getHeight() * 0.85), 2f));

		return layout;
	}

	/**
	 * The weight sum is 2 + weight, so the image takes weight / (2 + weight) of the height and
	 * sits centred. For weight 2, that is half the height.
	 */
	protected LinearLayout createImageLayout(String resName, float weight, Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setWeightSum(2 + weight);
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(uiUtils.getResBitmap(resName));
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		layout.addView(iv, getLayoutParamV(weight));
		return layout;
	}

	/**
	 * A height of 0 lets the weight alone decide the child's share of a vertical layout.
	 */
	protected LinearLayout.LayoutParams getLayoutParamV(float weight) {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
	}

	/**
	 * A width of 0 lets the weight alone decide the child's share of a horizontal layout.
	 */
	protected LinearLayout.LayoutParams getLayoutParamH(float weight) {
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void clickLoginMore() {
		if (baseInfo.loginList == null || baseInfo.loginList.size() < 1) {
			return;
		}
		if (pop == null) {
			if (mAdapter == null) {
				mAdapter = new LoginHistoryAdapter();
			}
			mListView = new ListView(mContext);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(0xfaffffff);
			// Radii come in pairs in the order top-left, top-right, bottom-right, bottom-left, so
			// only the two bottom corners are rounded, by 15 px.
			gd.setCornerRadii(new float[] { 0, 0, 0, 0, 15, 15, 15, 15 });
			gd.setStroke(1, 0xffd2d2d2);
			mListView.setBackground(gd);
			mListView.setDivider(new ColorDrawable(0xffc0c3c4));
			mListView.setDividerHeight(1);
			// The popup takes the account field's current width and sits 1 px below it.
			pop = new PopupWindow(mListView, mAcount.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
			mListView.setAdapter(mAdapter);
			// A PopupWindow needs a background for outside touches to dismiss it.
			pop.setBackgroundDrawable(new ColorDrawable());
			pop.setOutsideTouchable(true);
			pop.showAsDropDown(mAcount, 0, 1);
			isShow = true;

		} else {
			if (isShow) {
				pop.dismiss();
				isShow = false;
			} else if (!isShow) {
				pop.showAsDropDown(mAcount, 0, 1);
				isShow = true;
			}
		}
	}

}
