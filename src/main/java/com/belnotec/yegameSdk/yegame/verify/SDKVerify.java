/*
 * Builds the signed form parameters for each merge-server service and posts them to one endpoint.
 * Each request carries service, appID, an extension JSON holding the device udid, and an MD5 sign
 * from signed(); user calls go through signedForUser, which picks channelID and sdkChannelID.
 * Values are read from chinaSDK at call time. Failures are caught per call: text results become
 * null or a fixed message, auth gives a failed token, and the other calls only print the stack
 * trace.
 */
package com.belnotec.yegameSdk.yegame.verify;

import android.os.Build;

import com.belnotec.yegameSdk.yegame.chinaSDK;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.OrderParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.utils.HttpUtil;
import com.belnotec.yegameSdk.yegame.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The merge server's calls for chinaSDK: ServerApi's protocol, read from chinaSDK's state.
 */
public class SDKVerify {
    /**
     * Every service goes to this one address; the service parameter selects the operation.
     */
    private static final String URL = "https://api.gamesdk.example/";

    public static String channelInfo() {
        try {
            JSONObject ex = new JSONObject();
            ex.put("udid", sdk().getUUID());
            Map<String, String> params = signed("us.info.channel", sdk().getMergeChannel(), ex);
            // Added after signing, like emulator, so neither value is covered by the sign.
            params.put("sdkVersionCode", sdk().getSDKVersionCode());
            // Sent as "1" when chinaSDK's emulatorNotAccess is true, otherwise "0".
            params.put("emulator", sdk().emulatorNotAccess ? "1" : "0");
            return HttpUtil.post(URL, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SDKToken auth(String loginParams) {
        try {
            // loginParams must be JSON object text. Anything else throws here and yields a token
            // with suc false.
            JSONObject ex = new JSONObject(loginParams);
            ex.put("udid", sdk().getUUID());
            Map<String, String> params = signedForUser("us.login.check", ex);
            // Concatenating a null id gives the text "null", not an empty value.
            params.put("uuid", "" + sdk().getUUID());
            params.put("model", Build.MODEL);
            params.put("manufacturer", Build.MANUFACTURER);
            params.put("sdkVersionCode", sdk().getSDKVersionCode());
            // uuid, model, manufacturer and sdkVersionCode are added after signing, so the sign
            // does not cover them.
            return ServerApi.parseAuthResponse(HttpUtil.post(URL, params));
        } catch (Exception e) {
            e.printStackTrace();
            return new SDKToken();
        }
    }

    //创建订单
    public static String order(OrderParams orderParams) {
        try {
            // Starts from the order's own JSON, so every non-null OrderParams field is sent inside
            // extension.
            JSONObject ex = new JSONObject(orderParams.toString());
            ex.put("udid", sdk().getUUID());
            // A null channelID leaves channelID out of both the parameters and the sign string.
            Map<String, String> params = signed("cp.pay.create", null, ex);
            params.put("h5type", orderParams.getIsH5game());
            return HttpUtil.post(URL, params);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get either the server's reply or this fixed text, and tell them apart only
            // by content.
            return "下单失败..";
        }
    }

    public static void submitExtraData(UserExtraData extraData) {
        // Runs outside the try and before serialising, so the JSON always holds chinaSDK's user
        // id.
        extraData.setUserID(sdk().getUserID());
        try {
            JSONObject ex = new JSONObject(extraData.toString());
            ex.put("udid", sdk().getUUID());
            // The reply is not read, so a rejected report goes unnoticed.
            HttpUtil.post(URL, signedForUser("us.info.user", ex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void payNotify(String orderID) {
        try {
            JSONObject ex = new JSONObject();
            ex.put("orderID", orderID);
            // Fire-and-forget: the server's answer is ignored and failures are only printed.
            HttpUtil.post(URL, signed("us.pay.checkPay", sdk().getMergeChannel(), ex));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static chinaSDK sdk() {
        // Looked up on every use, so each request reflects chinaSDK's state at that moment.
        return chinaSDK.getInstance();
    }

    // 用户请求：sdkChannelID 为 2 时 channelID 与 sdkChannelID 对调
    private static Map<String, String> signedForUser(String service, JSONObject ex) {
        int sdkChannelID = sdk().getSdkChannelID();
        // Worked case with merge channel 7: sdkChannelID 2 sends channelID "2" and sdkChannelID
        // "7", while sdkChannelID 5 sends channelID "7" and sdkChannelID "5". Only channelID is
        // signed.
        Map<String, String> params = signed(service, sdkChannelID == 2 ? "" + sdkChannelID : "" + sdk().getMergeChannel(), ex);
        params.put("sdkChannelID", sdkChannelID == 2 ? "" + sdk().getMergeChannel() : "" + sdkChannelID);
        return params;
    }

    // sign = md5("service=" + service + "appID=" + appID + ["channelID=" + channelID] + "extension=" + extension + appKey)
    private static Map<String, String> signed(String service, String channelID, JSONObject ex) {
        Map<String, String> params = new HashMap<>();
        params.put("service", service);
        params.put("appID", sdk().getMergeAppId());
        // Pairs are joined with no separator, in the fixed order service, appID, channelID,
        // extension, key; the HashMap's order has no effect.
        StringBuilder sign = new StringBuilder("service=").append(service).append("appID=").append(sdk().getMergeAppId());
        if (channelID != null) {
            params.put("channelID", channelID);
            sign.append("channelID=").append(channelID);
        }
        // Both this value and the sign use ex.toString after all puts, so they match. Changing ex
        // after this point would make the sign wrong.
        params.put("extension", ex.toString());
        sign.append("extension=").append(ex).append(sdk().getMergeAppKey());
        params.put("sign", Md5Util.md5(sign.toString()).toLowerCase());
        // Logs every parameter, including sign, at error level.
        LogUtil.e(service + " params:" + params);
        return params;
    }
}
