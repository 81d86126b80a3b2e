package com.sdk.inner.ui.loading;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The platform's waiting dialog: a title, a message and a spinner; the player cannot close it.
 */
public class LoadingBase extends ProgressDialog {

    public LoadingBase(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        setCancelable(false);
    }
}
