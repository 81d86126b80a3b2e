/*
 * Shows an exit confirmation. The continue button notifies the callback and closes the dialog. The
 * exit button only notifies the callback, leaving closing to the callback. The third button copies
 * the "gzh" string resource to the clipboard and shows a toast.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sdk.inner.callback.ZwExitCallback;
import com.sdk.inner.utils.ResourceUtil;

public class ZWExitDoalog extends Dialog implements View.OnClickListener {

	private Context context;
	/**
	 * May be null; both callback buttons check it before calling.
	 */
	private ZwExitCallback exitCallback;
	public ZWExitDoalog(Context context, ZwExitCallback exitCallback) {
		super(context);
		this.context = context;
		this.exitCallback = exitCallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "zw_dialog_exit"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_exit_continue")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_exit_exit")).setOnClickListener(this);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_exit_copy_gzh")).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_exit_continue")) {
			if (exitCallback != null) {
				exitCallback.onContinue();
			}
			dismiss();
		}else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "zw_exit_exit")) {
			if (exitCallback != null) {
				exitCallback.onExitGame();
			}
		}else if(v.getId() == ResourceUtil.getIdResIDByName(getContext(),"zw_exit_copy_gzh")){
			// Copies plain text from the "gzh" string resource and confirms with a toast; the
			// dialog stays open.
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label", context.getString(ResourceUtil.getStringResIDByName(getContext(), "gzh")));
			cm.setPrimaryClip(mClipData);
			Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
		}
		
	}
}
