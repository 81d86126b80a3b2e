/*
 * Shows a tips message in a dialog that back and outside touches cannot close; only the confirm
 * button or close icon dismiss it. When CheckTimeOutHelper reports timeout 1, the close icon is
 * hidden. Confirming then clears all pending work on ControlCenter's check-time handler and logs
 * out through ChannelSDK. Otherwise both controls just dismiss. onCreate also registers the dialog
 * in ControlUI.
 */
package com.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.ChannelSDK;
import com.sdk.inner.maneger.CheckTimeOutHelper;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.ResourceUtil;

public class FcmTipsDialog extends Dialog implements View.OnClickListener {

    private TextView tvMsg;
    private Context mContext;
    private String mMsg;
    private ImageView iv_close;

    public FcmTipsDialog(Context context, String msg) {
        super(context);
        mContext = context;
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "zw_dialog_check_timeout_tips"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_confirm")).setOnClickListener(this);
        iv_close = findViewById(ResourceUtil.getIdResIDByName(getContext(), "iv_close"));
        // Icon visibility is fixed from the timeout state at creation; onClick reads the state
        // again at click time.
        if (CheckTimeOutHelper.getInstance().getTimeout() == 1) {
            iv_close.setVisibility(View.GONE);
        } else {
            iv_close.setVisibility(View.VISIBLE);
        }
        tvMsg = findViewById(ResourceUtil.getIdResIDByName(getContext(), "tv_tips"));
        ControlUI.getInstance().mFcmTipsDialog = this;
        iv_close.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        tvMsg.setText(mMsg);
    }

    /**
     * The empty override swallows the back key so the dialog stays up.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "btn_confirm")) {
            if (CheckTimeOutHelper.getInstance().getTimeout() == 1) {
                // A null token removes every pending callback and message on the handler before
                // logout.
                ControlCenter.getInstance().mCheckTimeHandler.removeCallbacksAndMessages(null);
                ChannelSDK.getInstance().wdLogout();
            }
            dismiss();
        } else if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "iv_close")) {
            dismiss();
        }
    }


}
