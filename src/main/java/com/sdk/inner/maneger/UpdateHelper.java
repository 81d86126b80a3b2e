/*
 * Checks with the SDK server whether an APK update exists and offers it. checkUpdate signs a JSON
 * body of app, channel and device fields, posts it synchronously, and on state code 1 stores
 * apk_url and force_level in public fields. When the level is not NO_UPDATE and the URL is
 * non-empty, an UpdateDialog with both values is created and shown on the activity's UI thread.
 * Exceptions are printed and dropped, so a failed check just shows nothing.
 */
package com.sdk.inner.maneger;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.download.view.UpdateDialog;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateHelper {
    private static UpdateHelper singleInstance;
    private Activity mActivity;
    /**
     * Stays at the previous value until a code-1 reply; a reply without apk_url sets it to an
     * empty string.
     */
    public String mDownloadUrl = "";//下载地址
    /**
     * Server value compared with the constants below: 0 none, 1 optional, 2 forced; a missing
     * force_level reads as 0.
     */
    public int mForceLevel = 0;//强制更新

    public final int FORCE_UPDATE = 2;//强制更新
    public final int NO_FORCE_UPDATE = 1;//不强制更新
    public final int NO_UPDATE = 0;//无更新

    private UpdateHelper() {
    }

    /**
     * Creates the single instance on first call; its URL and level fields are shared by all
     * callers.
     */
    public static UpdateHelper getInstance() {
        if (singleInstance == null) {
            singleInstance = new UpdateHelper();
        }
        return singleInstance;
    }

    /**
     * 更新检查
     */
    public void checkUpdate(Activity activity) {
        // Kept because the dialog is built later, on the UI thread, from this activity.
        mActivity = activity;
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String key = baseInfo.gAppKey;
        String appid = baseInfo.gAppId;
        String CHANNEL_ID = baseInfo.gChannnel;
        String imei = baseInfo.UUID;
        String packagename = baseInfo.packageName;
        String uid = baseInfo.gUid;

        String service = "sdk.info.forceUpdate";

        JSONObject jsonObject = new JSONObject();

        try {
            InitInfo mInitInfo = InitInfo.getInstance();
            String channelID = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();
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
            jsonObject.put("uid", uid);

            // sdk版本号
            jsonObject.put("sdkVersion", "2.2");
            // Puts androidVersion a second time, replacing the InitInfo string with the integer
            // API level, so on API level 30 the body carries 30 as a number.
            jsonObject.put("androidVersion", Build.VERSION.SDK_INT);
            // Signed after the last put, so the signature covers the integer androidVersion.
            String sign = CommonFunctionUtils.getSignString(service, appid, key, jsonObject);

            HttpResultData result = new HttpResultData();

            Map<String, String> param = new HashMap<String, String>();
            param.put("service", service);
            param.put("appid", appid);
            param.put("androidId", baseInfo.androidId);
            param.put("data", jsonObject.toString());
            param.put("sign", sign);

            String resultStr = HttpConnectionUtil.getHttp().postRequset("https://sdk-api.example/", param);
            JSONObject rootObj = new JSONObject(resultStr);

            result.state = rootObj.optJSONObject("state");
            // 如果接口有数据返回的话，data字段对应的是一个jsonObject
            JSONObject jsData = rootObj.optJSONObject("data");
            Log.i("gameSDK:", "getCenterUrl:" + jsData);
            int code = result.state.optInt("code", 0);
            // Any other code leaves both fields unchanged.
            if (code == 1) {
                mDownloadUrl = jsData.optString("apk_url");
                mForceLevel = jsData.optInt("force_level");
                if (mForceLevel != NO_UPDATE && !TextUtils.isEmpty(mDownloadUrl)) {
                    // The network call blocks, so this method runs off the UI thread and posts the
                    // dialog back to it; the runnable reads the fields when it runs.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateDialog updateDialog = new UpdateDialog(mActivity, mForceLevel, mDownloadUrl);
                            updateDialog.show();
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
