package com.sdk.inner.ui.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class H5PayActivity extends Activity{
	private WebView mWebView;
    /**
     * Shared between onCreate and the WebView client. It starts from the extras and is overwritten
     * after each load in the second HTTPS branch, so the next such page carries the previous URL
     * as its Referer.
     */
    String referer ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url;
		String method;
		String postdata;
		// Missing extras, or any exception while reading them, end the activity before any view is
		// built.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				finish();
				return;
			}
			url = extras.getString("url");

            method = extras.getString("method");
            referer = extras.getString("referer");
			postdata = extras.getString("postdata");
		} catch (Exception e) {
			finish();
			return;
		}

		// An empty url only shows a dialog whose button finishes the activity; the WebView setup
		// below still runs.
		if (TextUtils.isEmpty(url)) {
			new AlertDialog.Builder(this).setTitle("错误")
					.setMessage("没有设置地址")
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
		// Android requires window features to be requested before setContentView adds content.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout webParent = new LinearLayout(this.getApplicationContext());
		LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webParent.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(webParent, webParam);
		mWebView = new WebView(getApplicationContext());
		// The same params object is reused, so the weight takes effect for the WebView added next,
		// letting it fill the vertical layout.
		webParam.weight = 1;
		mWebView.setVisibility(View.VISIBLE);
		webParent.addView(mWebView, webParam);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie control exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

		webSettings.setDomStorageEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		try {
            Log.e("gameSDK","H5PayActivity:"+postdata);
            // The comparison is case-sensitive, so any other value, including "POST", takes the
            // GET path.
            if(method.equals("post")){
                mWebView.postUrl(url,postdata.getBytes("UTF-8"));
            }else{
                Map<String ,String> head=new HashMap<>();
                if(!TextUtils.isEmpty(referer)){
                    head.put("Referer",referer);
                }
                Log.e("url","url->"+url);
                Log.e("referer","Referer->"+referer);
                mWebView.loadUrl(url, head);
            }
		} catch (Exception e) {
			Log.e("error",String.valueOf(e.getMessage()));
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("weixin://")) {
					// If no app can handle the scheme, startActivity throws, a toast is shown and
					// the activity stays open.
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						H5PayActivity.this.startActivity(intent);
						H5PayActivity.this.finish();
					} catch (Exception e) {
						Toast.makeText(H5PayActivity.this, "未安装微信应用", Toast.LENGTH_SHORT).show();
					}
				} else if (url.startsWith("https://wx.tenpay.com")) {
                    Map<String ,String> head=new HashMap<>();
                    if(!TextUtils.isEmpty(referer)){
                        head.put("Referer",referer);
                    }
                    // The header carries the previous referer; only afterwards does referer move
                    // to this URL for the next hop.
                    view.loadUrl(url, head);
                    referer = url;
                }else {
                   Log.e("gameSDK",">>>>>>>>>>>>>>>>>>>>>>>>>>>>."+url);
                    // alipay returns false when the SDK does not claim the URL, and the page is
                    // then loaded plainly.
                    if (!alipay(view, url)) {
                        view.loadUrl(url);
                    }

                }
			return true;
		}
	}
	@Override
	public void onBackPressed() {
		// Back walks the web history first and leaves only when there is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * 判断是否为支付宝地址。如果为支付宝地址则用支付宝SDK的方式唤起支付宝
     */
    protected boolean alipay(final WebView view, String url) {

        // The second argument to payInterceptorWithUrl is passed as true, and the call reports
        // whether the SDK took the URL. Each UI step in the callback goes through runOnUiThread,
        // so it runs on the main thread whichever thread delivers the result.
        final PayTask task = new PayTask(H5PayActivity.this);
        boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String url = result.getReturnUrl();
                if (!TextUtils.isEmpty(url)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                        }
                    });
                }
                Log.e("gameSDK","errorCode："+ result.getResultCode());
                // Only this result code reports the order id from the shared pay parameters. Every
                // result, success or not, then closes the SDK UI, the pay dialog and this
                // activity, in that posted order.
                if(result.getResultCode().equals("9000")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ControlCenter.getInstance().onPayResult(ControlCenter.getInstance().getBaseInfo().payParam.getOrderId());
                        }
                    });
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().closeSDKUI();
                        ControlUI.getInstance().dismissPayDialog();
                        finish();
                    }
                });
            }
        });
        return isIntercepted;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy. Any Throwable from destroy is swallowed, and the
        // field is cleared so later calls see null.
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }


            mWebView = null;
        }
    }



}
