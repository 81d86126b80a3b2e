package com.sdk.inner.net;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the platform's services: one request to the SDK server as a form of service, appid, androidId,
 * data and sign.
 */
public class HttpUtility {

    /**
     * Posts data (key, value, key, value, ...) under the service and returns the reply's body.
     */
    protected String request(String service, String... keyValues) {
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                data.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", service);
        params.put("appid", baseInfo.gAppId);
        params.put("androidId", baseInfo.androidId);
        params.put("data", data.toString());
        params.put("sign", CommonFunctionUtils.getSignString(service, baseInfo.gAppId, baseInfo.gAppKey, data));
        return HttpConnectionUtil.getHttp().postRequset("https://sdk-api.example/", params);
    }

    /**
     * The reply's state and data; both stay null when the body is not the server's JSON.
     */
    protected HttpResultData result(String body) {
        HttpResultData hrd = new HttpResultData();
        try {
            JSONObject json = new JSONObject(body);
            hrd.state = json.optJSONObject("state");
            hrd.data = json.optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hrd;
    }
}
