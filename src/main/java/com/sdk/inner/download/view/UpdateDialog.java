package com.sdk.inner.download.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.sdk.inner.utils.ResourceUtil;

/**
 * A new version of the game: "update" hands the apk's address to the browser, which downloads it and offers
 * the install. Level 1 may be put off; level 2 (forced) cannot be closed, so the game waits for the update.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private static final int FORCE_UPDATE = 2;
    private final Activity mActivity;
    private final int mForceLevel;
    private final String mApkUrl;

    public UpdateDialog(Activity activity, int forceLevel, String apkUrl) {
        super(activity);
        mActivity = activity;
        mForceLevel = forceLevel;
        mApkUrl = apkUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResIDByName(getContext(), "zw_dialog_update"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_update")).setOnClickListener(this);
        View later = findViewById(ResourceUtil.getIdResIDByName(getContext(), "btn_later"));
        later.setOnClickListener(this);
        if (mForceLevel == FORCE_UPDATE) {
            later.setVisibility(View.GONE);
            setCancelable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getIdResIDByName(getContext(), "btn_update")) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApkUrl)));
        }
        if (mForceLevel != FORCE_UPDATE) {
            dismiss();
        }
    }
}
