/*
 * Builds signed form requests for a game backend (login check, channel login, channel info, order
 * creation, role submission and payment check) and turns login replies into SDKToken objects.
 * Every request takes its app id and game key from the YeGameSdk singleton and wraps its data in a
 * JSON "extension". Each signature is the lowercased Md5Util digest of labelled fields joined with
 * no separators, followed by the game key. Each public method posts through HttpUtil and catches
 * every exception itself.
 */
package com.belnotec.yegameSdk.yegame.verify;

import android.os.Build;
import android.text.TextUtils;

import com.belnotec.yegameSdk.yegame.YeGameSdk;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.OrderParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.utils.HttpUtil;
import com.belnotec.yegameSdk.yegame.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    private static String cachedValue = "";

    /**
     * Verifies a login token with the backend. token must be JSON object text, and its fields plus
     * the device udid become the extension. A failure while building, posting or parsing yields an
     * empty SDKToken, so callers always get a token object and never null.
     */
    public static SDKToken checkLogin(final String token) {
        SDKToken sdkToken = null;
        try {
            JSONObject ex = new JSONObject(token);
            ex.put("udid", YeGameSdk.getInstance().getDeviceId());

            Map<String,String> paramsauth = new HashMap<>();
            paramsauth.put("service","us.login.check");
            paramsauth.put("appID",YeGameSdk.getInstance().getGameId());

            // The channel ids swap when the SDK channel id is 2. Sdk channel 2 with merge channel
            // 15 gives channelID "2" and sdkChannelID "15". Sdk channel 5 with merge channel 15
            // gives channelID "15" and sdkChannelID "5". The signing branch below must pick the
            // same channelID, or the signed value differs from the one sent.
            if (YeGameSdk.getInstance().getSdkChannelId() == 2) {
                paramsauth.put("channelID",""+YeGameSdk.getInstance().getSdkChannelId());
                paramsauth.put("sdkChannelID",""+YeGameSdk.getInstance().getMergeChannel());
            } else {
                paramsauth.put("channelID",""+YeGameSdk.getInstance().getMergeChannel());
                paramsauth.put("sdkChannelID",""+YeGameSdk.getInstance().getSdkChannelId());
            }


            // uuid, model, manufacturer and sdkVersionCode are sent but left out of the signature.
            paramsauth.put("uuid", "" + YeGameSdk.getInstance().getDeviceId());
            paramsauth.put("model", Build.MODEL);
            paramsauth.put("manufacturer", Build.MANUFACTURER);
            paramsauth.put("extension", ex.toString());
            paramsauth.put("sdkVersionCode", YeGameSdk.getInstance().getSdkVersionCode());

            StringBuilder stringBuilder = new StringBuilder();

            // The signed text has no separators. With appID "100", channelID "15" and extension
            // {"udid":"d1"} it reads
            // service=us.login.checkappID=100channelID=15extension={"udid":"d1"}, followed by the
            // game key. ex is appended through its toString, the same text put in the extension
            // field, so ex must not change between the two steps.
            if (YeGameSdk.getInstance().getSdkChannelId() == 2) {
                stringBuilder.append("service=").append("us.login.check").append("appID=")
                        .append("" + YeGameSdk.getInstance().getGameId())
                        .append("channelID=").append("" + YeGameSdk.getInstance().getSdkChannelId())
                        .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());
            } else {
                stringBuilder.append("service=").append("us.login.check").append("appID=")
                        .append("" + YeGameSdk.getInstance().getGameId())
                        .append("channelID=").append("" + YeGameSdk.getInstance().getMergeChannel())
                        .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());
            }

            String sign = Md5Util.md5(stringBuilder.toString()).toLowerCase();

            paramsauth.put("sign", sign);

            LogUtil.e("authParams:"+paramsauth);

            String authResponse = HttpUtil.post("https://api.gamesdk.example/", paramsauth);
            // parseAuthResponse maps a null or empty reply to an empty SDKToken.
            sdkToken = parseAuthResponse(authResponse);
        } catch (Exception e) {
            e.printStackTrace();
            sdkToken = new SDKToken();
        }

        return sdkToken;
    }

    /**
     * Asks the backend for channel information and returns the raw reply text, or null when
     * building or posting throws. channelID here is always the merge channel, whatever the SDK
     * channel id is.
     */
    public static String queryChannelInfo() {
        String result;
        try {
            JSONObject ex = new JSONObject();
            ex.put("udid", YeGameSdk.getInstance().getDeviceId());

            Map<String,String> paramsauth = new HashMap<>();
            paramsauth.put("service","us.info.channel");
            paramsauth.put("appID",YeGameSdk.getInstance().getGameId());
            paramsauth.put("channelID", "" + YeGameSdk.getInstance().getMergeChannel());
            paramsauth.put("extension", ex.toString());
            paramsauth.put("sdkVersionCode", YeGameSdk.getInstance().getSdkVersionCode());
            // The emulator flag ("1" or "0") and sdkVersionCode are sent outside the signature.
            paramsauth.put("emulator", YeGameSdk.getInstance().emulatorAccess ? "1" : "0");
            LogUtil.d("123123:"+ex.toString() + "'''" +YeGameSdk.getInstance().getSdkVersionCode());
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("service=").append("us.info.channel").append("appID=")
                    .append("" + YeGameSdk.getInstance().getGameId())
                    .append("channelID=").append("" + YeGameSdk.getInstance().getMergeChannel())
                    .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());

            String sign = Md5Util.md5(stringBuilder.toString()).toLowerCase();

            paramsauth.put("sign", sign);

            LogUtil.e("appId:" + YeGameSdk.getInstance().getGameId());
            LogUtil.e("infoParams:"+paramsauth);

            result = HttpUtil.post("https://api.gamesdk.example/", paramsauth);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
    //创建订单
    public static String createOrder(OrderParams params) {

        // Creates an order. params.toString() must be JSON object text; the udid is added to it
        // and it becomes the extension. The signature for cp.pay.create covers only service, appID
        // and extension, with no channelID. On failure the method returns a fixed message string
        // rather than null, so callers cannot detect failure with a null check.
        String result;
        LogUtil.e("orderParams:" + params);
        try {
            JSONObject json = new JSONObject(params.toString());
            json.put("udid", YeGameSdk.getInstance().getDeviceId());
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("service=").append("cp.pay.create").append("appID=")
                    .append("" + YeGameSdk.getInstance().getGameId())
                    .append("extension=").append(json.toString()).append(YeGameSdk.getInstance().getGameKey());
            String sign = Md5Util.md5(stringBuilder.toString()).toLowerCase();

            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("service","cp.pay.create");
            stringMap.put("appID",YeGameSdk.getInstance().getGameId());
            stringMap.put("extension", json.toString());
            stringMap.put("sign", sign);
            // h5type is sent outside the signature.
            stringMap.put("h5type", params.getIsH5game());
            result = HttpUtil.post("https://api.gamesdk.example/", stringMap);
        } catch (Exception e) {
            e.printStackTrace();
            result = "下单失败..";
        }
        return result;
    }

    /**
     * Sends the player's role data with the same channel swap and signing scheme as the login
     * check. The reply is discarded and errors are only printed, so the caller learns nothing of
     * the outcome.
     */
    public static void submitUserInfo(UserExtraData extraData) {

        // The user id is set on extraData first, so the text form read next carries it.
        extraData.setUserID(YeGameSdk.getInstance().getUserId());
        try {
            JSONObject ex = new JSONObject(extraData.toString());
            ex.put("udid", YeGameSdk.getInstance().getDeviceId());

            Map<String,String> paramsauth = new HashMap<>();
            paramsauth.put("service","us.info.user");
            paramsauth.put("appID",YeGameSdk.getInstance().getGameId());

            if (YeGameSdk.getInstance().getSdkChannelId() == 2) {
                paramsauth.put("channelID",""+YeGameSdk.getInstance().getSdkChannelId());
                paramsauth.put("sdkChannelID",""+YeGameSdk.getInstance().getMergeChannel());
            } else {
                paramsauth.put("channelID",""+YeGameSdk.getInstance().getMergeChannel());
                paramsauth.put("sdkChannelID",""+YeGameSdk.getInstance().getSdkChannelId());
            }

            paramsauth.put("extension", ex.toString());


            StringBuilder stringBuilder = new StringBuilder();

            if (YeGameSdk.getInstance().getSdkChannelId() == 2) {
                stringBuilder.append("service=").append("us.info.user").append("appID=")
                        .append("" + YeGameSdk.getInstance().getGameId())
                        .append("channelID=").append("" + YeGameSdk.getInstance().getSdkChannelId())
                        .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());
            } else {
                stringBuilder.append("service=").append("us.info.user").append("appID=")
                        .append("" + YeGameSdk.getInstance().getGameId())
                        .append("channelID=").append("" + YeGameSdk.getInstance().getMergeChannel())
                        .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());
            }

            String sign = Md5Util.md5(stringBuilder.toString()).toLowerCase();

            paramsauth.put("sign", sign);

            LogUtil.e("submitParams:"+paramsauth);

            HttpUtil.post("https://api.gamesdk.example/", paramsauth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as checkLogin under the us.login.channel service, with the same
     * failure handling. Keep the two methods in step when the parameters or the signing scheme
     * change.
     */
    public static SDKToken checkChannelLogin(final String token) {
        SDKToken sdkToken = null;
        try {
            JSONObject ex = new JSONObject(token);
            ex.put("udid", YeGameSdk.getInstance().getDeviceId());

            Map<String,String> paramsauth = new HashMap<>();
            paramsauth.put("service","us.login.channel");
            paramsauth.put("appID",YeGameSdk.getInstance().getGameId());

            if (YeGameSdk.getInstance().getSdkChannelId() == 2) {
                paramsauth.put("channelID",""+YeGameSdk.getInstance().getSdkChannelId());
                paramsauth.put("sdkChannelID",""+YeGameSdk.getInstance().getMergeChannel());
            } else {
                paramsauth.put("channelID",""+YeGameSdk.getInstance().getMergeChannel());
                paramsauth.put("sdkChannelID",""+YeGameSdk.getInstance().getSdkChannelId());
            }

            paramsauth.put("uuid", "" + YeGameSdk.getInstance().getDeviceId());
            paramsauth.put("model", Build.MODEL);
            paramsauth.put("manufacturer", Build.MANUFACTURER);
            paramsauth.put("extension", ex.toString());
            paramsauth.put("sdkVersionCode", YeGameSdk.getInstance().getSdkVersionCode());

            StringBuilder stringBuilder = new StringBuilder();

            if (YeGameSdk.getInstance().getSdkChannelId() == 2) {
                stringBuilder.append("service=").append("us.login.channel").append("appID=")
                        .append("" + YeGameSdk.getInstance().getGameId())
                        .append("channelID=").append("" + YeGameSdk.getInstance().getSdkChannelId())
                        .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());
            } else {
                stringBuilder.append("service=").append("us.login.channel").append("appID=")
                        .append("" + YeGameSdk.getInstance().getGameId())
                        .append("channelID=").append("" + YeGameSdk.getInstance().getMergeChannel())
                        .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());
            }

            String sign = Md5Util.md5(stringBuilder.toString()).toLowerCase();

            paramsauth.put("sign", sign);

            LogUtil.e("authParams:"+paramsauth);

            String authResponse = HttpUtil.post("https://api.gamesdk.example/", paramsauth);
            sdkToken = parseAuthResponse(authResponse);

        } catch (Exception e) {
            e.printStackTrace();
            sdkToken = new SDKToken();
        }
        return sdkToken;
    }

    /**
     * Asks the backend to check the payment for one order id. The extension holds only orderID and
     * no udid, and channelID is always the merge channel. The reply is ignored and failures are
     * only printed.
     */
    public static void notifyPayResult(String yeGameOrderStr) {
        try {
            JSONObject ex = new JSONObject();
            ex.put("orderID", yeGameOrderStr);

            StringBuilder stringBuilder = new StringBuilder();
            Map<String,String> paramsauth = new HashMap<>();
            paramsauth.put("service","us.pay.checkPay");
            paramsauth.put("appID",YeGameSdk.getInstance().getGameId());

            paramsauth.put("channelID",""+YeGameSdk.getInstance().getMergeChannel());
            paramsauth.put("extension", ex.toString());


            stringBuilder.append("service=").append("us.pay.checkPay").append("appID=")
                    .append("" + YeGameSdk.getInstance().getGameId())
                    .append("channelID=").append("" + YeGameSdk.getInstance().getMergeChannel())
                    .append("extension=").append(ex).append(YeGameSdk.getInstance().getGameKey());

            String sign = Md5Util.md5(stringBuilder.toString()).toLowerCase();

            paramsauth.put("sign", sign);

            LogUtil.e("payNotifyParams:"+paramsauth);

            HttpUtil.post("https://api.gamesdk.example/", paramsauth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a login reply shaped like {"state":{"code":1,"msg":...},"data":{...}} into an
     * SDKToken. Null or empty text, or a JSONException, gives the no-argument SDKToken.
     */
    static SDKToken parseAuthResponse(String authResponse) {
        if (authResponse != null && !TextUtils.isEmpty(authResponse)) {
            try {
                JSONObject data = new JSONObject(authResponse);
                JSONObject state = data.optJSONObject("state");
                // A missing code defaults to 0, so a reply without a code counts as failed. The
                // reply must contain a state object. Without it this call throws a
                // NullPointerException, which escapes the JSONException catch and reaches the
                // caller's catch.
                int code = state.optInt("code", 0);
                if (code != 1) {
                    // The server message, or the default text when msg is absent, becomes the
                    // token's message.
                    String msg = state.optString("msg", "验证异常");
                    LogUtil.e("auth failed. state = " + code + "; msg = " + msg);
                    return new SDKToken(msg);
                }

                JSONObject dataList = data.optJSONObject("data");
                // Missing ids default to "0"; missing names, token and extension default to empty
                // strings.
                return new SDKToken(dataList.optString("userID", "0"),
                        dataList.optString("sdkUserID", "0"),
                        dataList.optString("username", ""),
                        dataList.optString("sdkUserName", ""),
                        dataList.optString("token", ""),
                        dataList.optString("extension", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new SDKToken();
    }
}
