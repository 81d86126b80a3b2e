/*
 * Shows a modal dialog about payment. Its pay button opens the recharge URL from
 * FloatMessageManager in whatever app handles ACTION_VIEW, then closes the dialog. The close icon
 * only closes it. onCreate stores the dialog in the ControlUI singleton, and neither the back key
 * nor a touch outside closes it.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.ResourceUtil;

public class ZwYoubiPayTipsDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * The constructor's context is kept because getContext() can return a wrapped context; this
	 * one starts the browsing activity.
	 */
	private Context mContext;
	private ImageView iv_close;
	public ZwYoubiPayTipsDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_youbi_pay_tips"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_pay")).setOnClickListener(this);
		iv_close = findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_close"));
		// Each call to onCreate replaces the tips dialog held by ControlUI with this instance.
		ControlUI.getInstance().mZWpayTipsDialog = this;
		iv_close.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "btn_pay")){
			// The URL is fetched on each click, so the latest value from FloatMessageManager is
			// used.
			String payUrl = FloatMessageManager.getInstance().getCenterUrl(getContext());
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);    
			Uri content_url = Uri.parse(payUrl);   
			intent.setData(content_url);  
			mContext.startActivity(intent);
			LogUtil.d("充值页面："+payUrl);
			// The dialog closes only after startActivity returns.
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
