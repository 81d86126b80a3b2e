/*
 * Shows the home panel of the floating menu, anchored at the bottom of the screen. It displays the
 * account nickname and user ID, a red badge on the account row and another on the official-account
 * row, and rows that open sub-dialogs or a support activity. onCreate registers the instance in
 * ControlUI.mFloatHomeDialog, so the sub-dialogs can show it again when they close and the message
 * list can refresh its badges. Badge state lives in shared preferences under keys ending with the
 * login's getU() value: a counter that each account-row tap raises, and a boolean that opening the
 * official-account row clears. Both dismiss and onStop notify FloatWindowManager, so the floating
 * button reflects the result.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.sdk.ChannelSDK;
import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.sohot.SobotMainActivity;
import com.sdk.inner.ui.floatmenu.FloatWindowManager;
import com.sdk.inner.ui.view.BadgeView;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.ResourceUtil;

public class FloatHomeDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private FloatUserDialog floatUserDialog;
	/**
	 * Prefix of the per-user preference key that counts account-row taps; once the stored value
	 * reaches 3, setRedPointState keeps the account badge hidden.
	 */
	public static final String BINGPHONE_COUNTER = "BINGPHONE_COUNTER";
	/**
	 * Holds the counter as last read by setRedPointState; the account-row click pre-increments
	 * this copy and stores it back.
	 */
	private int bindPhoneState;
	/**
	 * Prefix of the per-user boolean preference key; true shows the official-account badge, and
	 * opening that row writes false.
	 */
	public static final String WX_GONGZHONGHAO = "WX_GONGZHONGHAO";

	private FloatMessageListDialog floatMessageListDialog;
	private BaseInfo baseInfo;
	private BadgeView gzhRed;
	private BadgeView accountRed;

	private TextView mAcount;
	private TextView tv_exit;
	private TextView tv_uid;
	/**
	 * Counts the checks in the last setRedPointState run that left a badge visible; that method
	 * resets it to 0 first.
	 */
	private int redPointTimes = 0;

	private FloatGZHDialog floatGZHDialog;

	public FloatHomeDialog(Context context) {
		// Resources are resolved by name at runtime through ResourceUtil, so the style, layout and
		// view IDs must exist under these names in the host package.
		super(context, ResourceUtil.getStyleResIDByName(context, "dialogFullScreen"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_home"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Landscape fills the whole screen, while portrait wraps the height so the panel hugs the
		// bottom edge; any other orientation keeps the default window size.
		Configuration mConfiguration = mContext.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		getWindow().setGravity(Gravity.BOTTOM);
		mAcount = findViewById(ResourceUtil.getIdResIDByName(getContext(), "floatview_title_account"));
		mAcount.setText("账号：" + ControlCenter.getInstance().getBaseInfo().nickName);
		gzhRed = findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_icon_gongzhonghao_red"));
		accountRed = findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_icon_account_red"));
		tv_exit = findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_btn_exit"));
		tv_uid = findViewById(ResourceUtil.getIdResIDByName(getContext(), "floatview_title_uid"));
		// Touching outside does not dismiss the panel; it closes only through the close button,
		// the exit button or an explicit dismiss.
		setCanceledOnTouchOutside(false);
		// Other dialogs reach this instance through this field, both to show it again and to call
		// setRedPointState.
		ControlUI.getInstance().mFloatHomeDialog = this;
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_gzh")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_message")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_service")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "rl_menu_account")).setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_uid.setText("用户ID：" + ControlCenter.getInstance().getBaseInfo().gUid);
		// baseInfo must be set before setRedPointState runs, because every badge key there is
		// built from baseInfo.login.getU().
		baseInfo = ControlCenter.getInstance().getBaseInfo();
		initData();
		setRedPointState();
	}

	private void initData() {
		baseInfo = ControlCenter.getInstance().getBaseInfo();
	}

	/**
	 * 设置红点状态
	 */
	public void setRedPointState() {
		redPointTimes = 0;
		// Example: a stored counter of 2 keeps the badge visible and adds 1 to redPointTimes;
		// after the third tap stores 3, the badge is hidden.
		int bindState = CommonFunctionUtils.getIntKeyForValue(mContext, BINGPHONE_COUNTER + baseInfo.login.getU());
		if (bindState >= 3) {
			accountRed.setVisibility(View.GONE);
		} else {
			accountRed.setVisibility(View.VISIBLE);
			redPointTimes++;
		}

		bindPhoneState = CommonFunctionUtils.getIntKeyForValue(mContext, BINGPHONE_COUNTER + baseInfo.login.getU());
		if (bindPhoneState >= 3) {
			accountRed.setVisibility(View.GONE);
		} else {
			accountRed.setVisibility(View.VISIBLE);
			redPointTimes++;
		}
		// The flag is per user because the key appends getU(); it stays true until the
		// official-account row is opened.
		boolean gzhstate = CommonFunctionUtils.getStringKeyForBoolValue(mContext, WX_GONGZHONGHAO + baseInfo.login.getU());
		if (gzhstate) {
			gzhRed.setVisibility(View.VISIBLE);
			redPointTimes++;
		} else {
			gzhRed.setVisibility(View.GONE);
		}
	}

	@Override
	public void dismiss() {
		// Runs for every dismissal path, including close and exit, so the floating window's red
		// state is updated after the panel goes away.
		super.dismiss();
		FloatWindowManager.getInstance().updateRedState();
	}

	@Override
	protected void onStop() {
		// onStop also fires when the dialog is dismissed, so the floating view is redrawn once the
		// panel is no longer visible.
		super.onStop();
		FloatWindowManager.getInstance().updateView();
	}

	@Override
	public void onClick(View v) {
		// Each branch looks the ID up by name again and compares it with the clicked view's ID.
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_gzh") || v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_tv_gzh")) {
			// Each sub-dialog is created on first use and then reused; its window is sized to full
			// width, wrapped height and bottom gravity before the first show.
			if (floatGZHDialog == null) {
				floatGZHDialog = new FloatGZHDialog(mContext);
				floatGZHDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				floatGZHDialog.getWindow().setGravity(Gravity.BOTTOM);
			}
			floatGZHDialog.show();
			// Writing false and then rerunning setRedPointState hides the official-account badge
			// at once.
			CommonFunctionUtils.setSharePreferences(mContext, WX_GONGZHONGHAO + baseInfo.login.getU(), false);
			setRedPointState();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_message")) {
			if (floatMessageListDialog == null) {
				floatMessageListDialog = new FloatMessageListDialog(mContext);
				floatMessageListDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				floatMessageListDialog.getWindow().setGravity(Gravity.BOTTOM);
			}
			floatMessageListDialog.show();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_service")) {
			Intent intent = new Intent(mContext, SobotMainActivity.class);
			intent.putExtra("address", "https://chat.sobot.com/chat/h5/v2/index.html?sysnum=YOUR_SOBOT_SYSNUM&channelid=20");
			// FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_btn_exit")) {
			// Logs out through ChannelSDK before closing, and the dismiss then triggers the
			// floating-window red-state update.
			ChannelSDK.getInstance().wdLogout();
			dismiss();
		} else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "rl_menu_account")) {
			// The counter is pre-incremented: for example, a cached 2 stores 3, so the following
			// setRedPointState hides the account badge before the user dialog appears.
			CommonFunctionUtils.setSharePreferences(mContext, BINGPHONE_COUNTER + baseInfo.login.getU(), ++bindPhoneState);
			setRedPointState();
			if (floatUserDialog == null) {
				floatUserDialog = new FloatUserDialog(mContext);
				floatUserDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				floatUserDialog.getWindow().setGravity(Gravity.BOTTOM);
			}
			floatUserDialog.show();
		}
	}
}
