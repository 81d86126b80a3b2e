package com.sdk.inner.ui.web;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sdk.inner.platform.ControlUI;

/**
 * A page of the SDK server in a dialog. The user agreement is the one page the platform opens this way.
 */
public class WebDialog extends Dialog {

    public WebDialog(Context context, ControlUI.WEB_TYPE type) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl("https://sdk-api.example/agreement");
    }
}
