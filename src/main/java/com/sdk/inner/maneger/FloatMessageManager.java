/*
 * Fetches per-account data from the SDK server: a message list, a coin and point balance, and a
 * center pay URL. It also tracks which messages the user has read. Each request builds the same
 * device and channel JSON, signs it with the service, app ID and app key, and posts it
 * synchronously. It acts only on state code 1; exceptions are printed and dropped. requestMessage
 * loads the stored first-login flag and read IDs and replaces newsList. initReadCache then marks
 * read messages, counts unread ones into newMessageSize and saves the read IDs back. Preference
 * keys end with the login name from ControlCenter's BaseInfo, so a login must be set before any of
 * these calls.
 */
package com.sdk.inner.maneger;

import android.content.Context;
import android.util.Log;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.InitInfo;
import com.sdk.inner.bean.NewsBean;
import com.sdk.inner.bean.YouBiBalanceBean;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.net.HttpConnectionUtil;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatMessageManager {
    private static FloatMessageManager singleInstance;
    /**
     * Refreshed only by getBoxBalance on a code-1 reply; otherwise it keeps its last values.
     */
    public YouBiBalanceBean mUserBalance = new YouBiBalanceBean();
    /**
     * Set only by getCenterUrl on a code-1 reply and returned by it, so a failed call returns the
     * previous URL, or null before any success.
     */
    public String mBoxPayUrl;
    /**
     * Preference key prefixes; each full key appends the login user name, so
     * "zw_readed_message_id" plus "player1" gives one store per account.
     */
    public static final String FIRST_LOGIN = "zw_message_first_login";
    public static final String READED_MESSAGE_ID = "zw_readed_message_id";
    /**
     * Holds the last context passed to a request; the preference getters and setters below use
     * whichever context a request set last.
     */
    private Context mContext;
    /**
     * Read from preferences with a default of true, so on an account's first fetch every message
     * is marked read.
     */
    private boolean isFirstLogin;
    //新消息提示数
    private int newMessageSize = 0;
    private String FLOAT_MESSAGE_RED = "float_message_red";

    /**
     * The stored read-ID string, each ID followed by the separator, for example "12*15*".
     */
    private String readMessageIdsCache;
    /**
     * Rebuilt on each refresh from the read IDs found in the current list, then saved over the
     * stored string.
     */
    private String readIdCache;
    private int lastMessageSize;
    /**
     * Written after every ID, never before, so a stored string starts with an ID and ends with
     * "*".
     */
    public static final String READED_MESSAGE_SPLIT = "*";

    /**
     * Reads the stored string from preferences on every call, overwriting the field, rather than
     * returning the cached value.
     */
    public String getReadMessageIdsCache() {
        readMessageIdsCache = CommonFunctionUtils.getStringKeyForValue(mContext,
                READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU());
        return readMessageIdsCache;
    }

    /**
     * Writes through to preferences under the current user's key as well as to the field.
     */
    public void setReadMessageIdsCache(String readMessageIdsCache) {
        CommonFunctionUtils.setSharePreferences(mContext,
                READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU(), readMessageIdsCache);
        this.readMessageIdsCache = readMessageIdsCache;
    }

    public int getNewMessageSize() {
        return newMessageSize;
    }

    public void setNewMessageSize(int newMessageSize) {
        this.newMessageSize = newMessageSize;
    }

    //消息列表
    private ArrayList<NewsBean> newsList = new ArrayList<NewsBean>();

    /**
     * Returns the live list, not a copy; requestMessage clears and refills this same object.
     */
    public ArrayList<NewsBean> getNewsList() {
        return newsList;
    }

    /**
     * Replaces the reference, so a list fetched earlier from getNewsList no longer reflects later
     * refreshes.
     */
    public void setNewsList(ArrayList<NewsBean> newsList) {
        this.newsList = newsList;
    }

    /**
     * Creates the single instance on first call; all callers share its list, counters and context.
     */
    public static FloatMessageManager getInstance() {
        if (singleInstance == null) {
            singleInstance = new FloatMessageManager();
        }
        return singleInstance;
    }

    private FloatMessageManager() {
    }

    /**
     * 获取消息
     */
    public void requestMessage(Context context) {
        // Stored first because initCacheMessageId and the cache writes read preferences through
        // it.
        mContext = context;
        // Loads the first-login flag and read IDs before the request so initReadCache can compare
        // against them.
        initCacheMessageId();
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String appkey = baseInfo.gAppKey;
        String service = "sdk.game.newslist";
        String entity = "";
        String appid = baseInfo.gAppId;
        String CHANNEL_ID = baseInfo.gChannnel;
        String imei = baseInfo.UUID;
        String packagename = baseInfo.packageName;

        JSONObject jsonObject = new JSONObject();
        try {

            InitInfo mInitInfo = InitInfo.getInstance();
           String  channelID = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String  androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();

            jsonObject.put("decryptChannel", channelID ==null ? "" : channelID);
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
            // Signed over the finished body; unlike the other requests here, this one sends no
            // uid.
            String sign = CommonFunctionUtils.getSignString(service, appid, appkey, jsonObject);
            HttpResultData result = new HttpResultData();
            Map<String, String> param = new HashMap<String, String>();
            param.put("service", service);
            param.put("appid", appid);
            param.put("androidId", baseInfo.androidId);
            param.put("data", jsonObject.toString());
            param.put("sign", sign);
            entity = HttpConnectionUtil.getHttp().postRequset("https://sdk-api.example/", param);
            JSONObject rootObj = new JSONObject(entity);
            result.state = rootObj.optJSONObject("state");
            // Here data is an array of message objects rather than a single object.
            JSONArray jsListData = rootObj.optJSONArray("data");
            Log.i("gameSDK:", "getMessage:" + jsListData);
            int code = result.state.optInt("code", 0);
            if (code == 1) {
                // The list is replaced only for code 1 with a non-empty array; an empty or failed
                // reply keeps the previous messages and unread count.
                if (jsListData != null && jsListData.length() != 0) {
                    newsList.clear();
                    for (int i = 0; i < jsListData.length(); i++) {
                        NewsBean newsBean = new NewsBean();
                        // Each element must be an object; a non-object throws after the list was
                        // cleared, leaving it partly filled and skipping initReadCache.
                        JSONObject jsonData = (JSONObject) jsListData.get(i);
                        // optString yields an empty string for any missing field.
                        newsBean.setId(jsonData.optString("id"));
                        newsBean.setTitle(jsonData.optString("title"));
                        newsBean.setContent(jsonData.optString("content"));
                        newsBean.setGame_id(jsonData.optString("game_id"));
                        newsBean.setGame_sub_id(jsonData.optString("game_sub_id"));
                        newsBean.setVer_id(jsonData.optString("ver_id"));
                        newsBean.setStatus(jsonData.optString("status"));
                        newsBean.setCreate_user(jsonData.optString("create_user"));
                        newsBean.setCreate_time(jsonData.optString("create_time"));
                        newsList.add(newsBean);
                    }
                    // Read state is recomputed only after the whole list has loaded.
                    initReadCache();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 向SDK代理服务器查询，游币余额
     */
    public void getBoxBalance(Context context) {
        mContext = context;
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String key = baseInfo.gAppKey;
        // Builds the same signed body as requestMessage plus uid; the reply's data is one object
        // with coin and point.
        String service = "sdk.info.getBoxBalance";
        String entity = "";
        String appid = baseInfo.gAppId;
        String CHANNEL_ID = baseInfo.gChannnel;
        String imei = baseInfo.UUID;
        String packagename = baseInfo.packageName;
        String uid = baseInfo.gUid;


        JSONObject jsonObject = new JSONObject();
        try {
            InitInfo mInitInfo = InitInfo.getInstance();
            String  channelID = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String  androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();

            jsonObject.put("decryptChannel", channelID ==null ? "" : channelID);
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
            String sign = CommonFunctionUtils.getSignString(service, appid, key, jsonObject);
            HttpResultData result = new HttpResultData();
            Map<String, String> param = new HashMap<String, String>();
            param.put("service", service);
            param.put("appid", appid);
            param.put("androidId", baseInfo.androidId);
            param.put("data", jsonObject.toString());
            param.put("sign", sign);
            entity = HttpConnectionUtil.getHttp().postRequset("https://sdk-api.example/", param);
            JSONObject rootObj = new JSONObject(entity);
            result.state = rootObj.optJSONObject("state");
            JSONObject jsData = rootObj.optJSONObject("data");
            Log.i("gameSDK:", "getBoxBalance:" + jsData);
            int code = result.state.optInt("code", 0);
            if (code == 1) {
                // getInt throws on a missing or non-numeric value; if point fails, coin has
                // already been updated and point keeps its old value.
                mUserBalance.setCoin(jsData.getInt("coin"));
                mUserBalance.setPoint(jsData.getInt("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns mBoxPayUrl after the request: the new box_pay_url on code 1, an empty string if that
     * key is missing, else the value from an earlier call.
     */
    public String getCenterUrl(Context context) {
        mContext = context;
        BaseInfo baseInfo = ControlCenter.getInstance().getBaseInfo();
        String key = baseInfo.gAppKey;
        String service = "sdk.info.getCenterUrl";
        String entity = "";
        String appid = baseInfo.gAppId;
        String CHANNEL_ID = baseInfo.gChannnel;
        String imei = baseInfo.UUID;
        String packagename = baseInfo.packageName;
        String uid = baseInfo.gUid;

        JSONObject jsonObject = new JSONObject();
        try {
            InitInfo mInitInfo = InitInfo.getInstance();
            String  channelID = mInitInfo.getChannel_ID();
            String unDecryptChannel = mInitInfo.getLogicChannel();
            String  androidVersion = mInitInfo.getAndroidVersion();
            String manufacturer = mInitInfo.getManufacturer();
            String phoneModel = mInitInfo.getModel();
            String oldChannel = mInitInfo.getU8OldChannel();

            jsonObject.put("decryptChannel", channelID ==null ? "" : channelID);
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
            String sign = CommonFunctionUtils.getSignString(service, appid, key, jsonObject);
            HttpResultData result = new HttpResultData();
            Map<String, String> param = new HashMap<String, String>();
            param.put("service", service);
            param.put("appid", appid);
            param.put("androidId", baseInfo.androidId);
            param.put("data", jsonObject.toString());
            param.put("sign", sign);
            entity = HttpConnectionUtil.getHttp().postRequset("https://sdk-api.example/", param);
            JSONObject rootObj = new JSONObject(entity);
            result.state = rootObj.optJSONObject("state");
            JSONObject jsData = rootObj.optJSONObject("data");
            Log.i("gameSDK:", "getCenterUrl:" + jsData);
            int code = result.state.optInt("code", 0);
            if (code == 1) {
                mBoxPayUrl = jsData.optString("box_pay_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBoxPayUrl;
    }

                                          /*****************************消息缓存逻辑********************************/

    /**
     * 初始化消息缓存
     */
    private void initReadCache() {
        // Both outputs are reset so the count and the read IDs come from the current list alone.
        newMessageSize = 0;
        readIdCache = "";//清
        for (int i = 0; i < newsList.size(); i++) {
            NewsBean newsBean = newsList.get(i);
            // Wrapping both sides in separators makes matches exact: stored "12*15*" becomes
            // "*12*15*", so ID 15 matches "*15*" but ID 2 does not match inside "12". On a first
            // login every message counts as read.
            if (isFirstLogin || (READED_MESSAGE_SPLIT + readMessageIdsCache).contains(READED_MESSAGE_SPLIT + newsBean.getId() + READED_MESSAGE_SPLIT)) {
                newsBean.setRead(true);
                // Only IDs still present in the list are kept, so IDs the server no longer returns
                // drop out of the store.
                readIdCache = readIdCache + newsBean.getId() + READED_MESSAGE_SPLIT;
            } else {
                newMessageSize++;
                LogUtil.d("有新消息 newMessageSize =" + newMessageSize);
            }
        }
        // Saves the rebuilt read IDs, then clears the first-login flag, so only an account's first
        // successful fetch marks everything read.
        CommonFunctionUtils.setSharePreferences(mContext, READED_MESSAGE_ID
                + ControlCenter.getInstance().getBaseInfo().login.getU(), readIdCache);
        CommonFunctionUtils.setSharePreferences(mContext, FIRST_LOGIN
                + ControlCenter.getInstance().getBaseInfo().login.getU(), false);
        LogUtil.d("信息缓存key=" + READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU());
        if (ControlUI.getInstance().mFloatHomeDialog != null
                && ControlUI.getInstance().mFloatHomeDialog.isShowing()) {
            LogUtil.d("有新消息 更新界面 newMessageSize =" + newMessageSize);
        }
    }

    //   初始化之前的缓存
    private void initCacheMessageId() {
        // Both values are keyed by the current login name, so switching accounts switches caches.
        isFirstLogin = CommonFunctionUtils.getStringKeyForBoolValue(mContext, FIRST_LOGIN + ControlCenter.getInstance().getBaseInfo().login.getU(), true);
        readMessageIdsCache = CommonFunctionUtils.getStringKeyForValue(mContext, READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU());
    }

    //排序
    private void rankMessageList() {
        newMessageSize = 0;
        readIdCache = "";//清
        String readMessageIdsCache = FloatMessageManager.getInstance().getReadMessageIdsCache();
        ArrayList<NewsBean> tempList = new ArrayList<NewsBean>(newsList);
        for (int i = 0; i < newsList.size(); i++) {
            NewsBean newsBean = newsList.get(i);
            if (isFirstLogin || readMessageIdsCache.contains(newsBean.getId())) {
                newsBean.setRead(true);
                tempList.remove(newsBean);
                tempList.add(newsBean);
                readIdCache = readIdCache + newsBean.getId() + READED_MESSAGE_SPLIT;
            } else {
                newMessageSize++;
            }
        }
        FloatMessageManager.getInstance().setNewsList(tempList);
        CommonFunctionUtils.setSharePreferences(mContext, FIRST_LOGIN
                + ControlCenter.getInstance().getBaseInfo().login.getU(), false);
        CommonFunctionUtils.setSharePreferences(mContext, READED_MESSAGE_ID
                + ControlCenter.getInstance().getBaseInfo().login.getU(), readIdCache);
        LogUtil.d("信息缓存key=" + READED_MESSAGE_ID + ControlCenter.getInstance().getBaseInfo().login.getU());
    }
}
