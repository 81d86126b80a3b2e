/*
 * Polls the SDK server for an anti-addiction notice about the logged-in user and acts on it.
 * checkTimeOut reads app and device fields from ControlCenter's BaseInfo and InitInfo, signs a
 * JSON body, posts it and waits for the reply. A state code other than 1 stores the reply's
 * timeout and message in this shared instance. A non-empty message becomes a centered toast on the
 * main thread, and a timeout of 1 schedules a logout on ControlCenter's mCheckTimeHandler. Any
 * exception is printed and dropped, so callers never see a failure.
 */
package com.sdk.inner.maneger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.sdk.ChannelSDK;
import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.dialog.ZwIDVerifyForceDialog;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckTimeOutHelper {
    private static CheckTimeOutHelper singleInstance;
    private Context mContext;
    private String message;
    private int timeout;

    private CheckTimeOutHelper() {
    }

    /**
     * Creates the single instance on first use; every caller then shares its context, message and
     * timeout.
     */
    public static CheckTimeOutHelper getInstance() {
        if (singleInstance == null) {
            singleInstance = new CheckTimeOutHelper();
        }
        return singleInstance;
    }

    /**
     * 向SDK代理服务器查询，是否有防沉迷验证的消息，在子线程里面调用
     */
    public void checkTimeOut(Activity activity) {
        // Kept in a field because the runnables below use this context after the method returns,
        // for the toast and the verify dialog.
        mContext = activity;
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String key = baseInfo.gAppKey;
        String appid = baseInfo.gAppId;
        String CHANNEL_ID = baseInfo.gChannnel;
        String imei = baseInfo.UUID;
        String packagename = baseInfo.packageName;
        String uid = baseInfo.gUid;

        // The service name goes both into the signature and into the posted params, so the two
        // must stay identical.
        String service = "sdk.user.checkTimeout";

        JSONObject jsonObject = new JSONObject();

        try {
            InitInfo mInitInfo = InitInfo.getInstance();
            String channelID = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();

            // A null channel ID is sent as an empty string; with org.json, putting a null value
            // would drop the key instead.
            jsonObject.put("decryptChannel", channelID == null ? "" : channelID);
            jsonObject.put("unDecryptChannel", unDecryptChannel);
            jsonObject.put("androidVersion", androidVersion);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("phoneModel", phoneModel);
            jsonObject.put("oldChannel", oldChannel);
            // 渠道号
            jsonObject.put("channel", CHANNEL_ID);
            jsonObject.put("udid", imei);

            jsonObject.put("packageName", packagename);
            jsonObject.put("ver_id", baseInfo.gChannnel);
            jsonObject.put("uid", uid);

            // sdk版本号
            jsonObject.put("sdkVersion", "2.2");
            jsonObject.put("username", baseInfo.loginResult.getUsername());
            jsonObject.put("imei", imei);

            // The signature covers the body as it stands here, so any field added after this line
            // would be sent unsigned.
            String sign = CommonFunctionUtils.getSignString(service, appid, key, jsonObject);

            HttpResultData result = new HttpResultData();

            Map<String, String> param = new HashMap<String, String>();
            param.put("service", service);
            param.put("appid", appid);
            param.put("androidId", baseInfo.androidId);
            param.put("data", jsonObject.toString());
            param.put("sign", sign);

            // Blocks until the server answers, which is why the method runs off the main thread;
            // the raw reply is logged before parsing.
            String resultStr = HttpConnectionUtil.getHttp().postRequset("https://sdk-api.example/", param);
            Log.i("gameSDK:", "heart beat:" + resultStr);
            JSONObject rootObj = new JSONObject(resultStr);

            result.state = rootObj.optJSONObject("state");
            // 如果接口有数据返回的话，data字段对应的是一个jsonObject
            JSONObject jsData = rootObj.optJSONObject("data");
            // A missing code reads as 0, which takes the notice branch just like any value other
            // than 1.
            int code = result.state.optInt("code", 0);
            if (code != 1) {
                // Missing keys give a timeout of 0 and an empty message, which skip both actions
                // below.
                setTimeout(jsData.optInt("timeout"));
                setMessage(jsData.optString("message"));
                if (!TextUtils.isEmpty(getMessage())) {
                    final String tips = getMessage();
                    // This runs on a worker thread: the tip is shown on the main thread.
                    ControlCenter.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tips dialog, if present and showing, is closed before the toast
                            // appears.
                            if (ControlUI.getInstance().mFcmTipsDialog != null
                                    && ControlUI.getInstance().mFcmTipsDialog.isShowing()) {
                                ControlUI.getInstance().mFcmTipsDialog.dismiss();
                            }
                            Toast toast = Toast.makeText(mContext, tips, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                // Only a timeout of exactly 1 forces the logout; other values just show the
                // message.
                if (getTimeout() == 1) {
                    // The 1500 ms delay leaves the toast visible for a moment before the SDK UI is
                    // closed.
                    ControlCenter.getInstance().mCheckTimeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChannelSDK.getInstance().wdLogout();
                            ControlUI.getInstance().closeSDKUI();
                            // Passing null clears every pending callback and message on this
                            // handler, not just this one, so anything else queued on it is
                            // dropped.
                            ControlCenter.getInstance().mCheckTimeHandler.removeCallbacksAndMessages(null);
                            //未实名时弹出实名认证页面
                            if (!baseInfo.loginResult.isTrueName()) {
                                ZwIDVerifyForceDialog dialog = new ZwIDVerifyForceDialog(CheckTimeOutHelper.this.mContext, 2);
                                dialog.show();
                            }
                        }
                    }, 1500);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Shows the toast at once and again every 3000 ms on a Timer thread, while a second timer
     * cancels the toast and both timers after cnt milliseconds. For cnt 7000 the toast is shown at
     * 0, 3000 and 6000 ms and cancelled at 7000.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                timer2.cancel();
            }
        }, cnt);
    }
}
