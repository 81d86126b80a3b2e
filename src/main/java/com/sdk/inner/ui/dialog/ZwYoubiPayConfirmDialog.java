/*
 * Shows a modal dialog with an integer price. Confirming starts a balance payment through
 * YbBalanceTask and closes the dialog, and the close icon only closes it. onCreate stores the
 * dialog in the ControlUI singleton so other code can reach it. Neither the back key nor a touch
 * outside closes the dialog.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.inner.log.LogUtil;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.ResourceUtil;
import com.sdk.inner.utils.task.YbBalanceTask;

public class ZwYoubiPayConfirmDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private TextView tv_price;
	private ImageView iv_close;
	/**
	 * Price shown in the dialog and written to the debug log on confirm; it is set once by the
	 * constructor.
	 */
	private int price;
	public ZwYoubiPayConfirmDialog(Context context,int price) {
		super(context);
		mContext = context;
		this.price = price;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are found by name at runtime, so the host app's resources must
		// include them.
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_youbi_pay_comfirm"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_pay_comfirm")).setOnClickListener(this);
		tv_price = findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_youbi_price"));
		iv_close = findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_close"));
		// Appending an empty string turns the number into text, because setText(int) would read
		// the value as a resource id.
		tv_price.setText(price+"");
		// Each call to onCreate replaces the dialog held by ControlUI with this instance.
		ControlUI.getInstance().mZWpayConfirmDialog = this;
		iv_close.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v) {
		// Each click looks up the ids by name again and compares them with the clicked view's id.
		if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "btn_pay_comfirm")){
			LogUtil.d("确认支付:"+price);
			YbBalanceTask ybBalanceTask = new YbBalanceTask(mContext);
			ybBalanceTask.pay("21");
			dismiss();
		}else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "iv_close")){
			dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key does not close this dialog.
	}

}
