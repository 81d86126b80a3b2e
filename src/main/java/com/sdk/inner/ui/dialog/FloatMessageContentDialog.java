/*
 * Shows one message's title, creation time and content in a dialog, taking them from the NewsBean
 * passed to the constructor. When that bean is null, the text views keep whatever the layout
 * defines. Closing the dialog dismisses it and shows the home panel registered in ControlUI again,
 * if there is one.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.ResourceUtil;

public class FloatMessageContentDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private TextView tv_title;
	private TextView tv_date;
	private TextView tv_content;
	private StringBuilder sb = new StringBuilder();
	private NewsBean newsBean;
	
	public FloatMessageContentDialog(Context context,NewsBean newsBean) {
		super(context);
		this.context = context;
		this.newsBean = newsBean;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "dialog_float_message_content"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		findViewById(ResourceUtil.getIdResIDByName(getContext(), "float_close")).setOnClickListener(this);
		tv_title = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_message_title"));
		tv_date = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_message_date"));
		tv_content = findViewById(ResourceUtil.getIdResIDByName(getContext(), "zw_tv_message_content"));
		// A null bean skips filling the fields, so the dialog still opens without failing.
		if(null != newsBean) {
			tv_title.setText(newsBean.getTitle());
			tv_date.setText(newsBean.getCreate_time());
			tv_content.setText(newsBean.getContent());
		}
		// Registers this instance in ControlUI so other code can reach the currently created
		// content dialog.
		ControlUI.getInstance().mFloatMessageContentDialog = this;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getIdResIDByName(getContext(), "float_close")) {
			dismiss();
			// The home panel is shown again only if one has registered itself.
			if(ControlUI.getInstance().mFloatHomeDialog != null) {
				ControlUI.getInstance().mFloatHomeDialog.show();
			}
		}
	}
	
}
