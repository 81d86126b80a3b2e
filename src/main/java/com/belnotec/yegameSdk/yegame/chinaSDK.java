/*
 * Acts as a single entry point between the game, the channel plugins (plgUser, plgPay, plgShare,
 * plgAnalytics) and the merge server reached through SDKVerify. onAppAttachBaseContext loads the
 * parameters and metadata first; init then stores the game activity, fetches channel info, parses
 * the channel ID and flags, and starts the user and pay plugins on the main thread. The plugins
 * report back through onInit, onLoginResult, onLogout, onPayResult and onExit, which update the
 * shared isInited, isLogined and tokenData state and pass results to the one registered IListener.
 * Most public actions first check isInited and show the retry dialog from reInit when it is false;
 * plugin calls go through runOnMainThread and network calls run on worker threads. Activity
 * lifecycle events are forwarded to the one registered IActivityCallback.
 */
package com.belnotec.yegameSdk.yegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.OrderParams;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.SDKParams;
import com.belnotec.yegameSdk.yegame.param.ShareParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.plugin.plgAnalytics;
import com.belnotec.yegameSdk.yegame.plugin.plgPay;
import com.belnotec.yegameSdk.yegame.plugin.plgShare;
import com.belnotec.yegameSdk.yegame.plugin.plgUser;
import com.belnotec.yegameSdk.yegame.verify.SDKToken;
import com.belnotec.yegameSdk.yegame.verify.SDKVerify;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class chinaSDK {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static chinaSDK instance;
    /**
     * Null until onAppAttachBaseContext runs, so every reader checks it for null before use.
     */
    private SDKParams developInfo;//参数
    private Bundle metaData;

    private String mergeAppId;
    private String mergeAppKey;
    private String mergeChannel;//渠道ID

    private String channelInfo;
    /**
     * Both IDs start as "0" and are replaced by onAuthResult; userID goes through Integer.parseInt
     * when orders are built, so it must hold a decimal integer.
     */
    private String sdkUserID = "0";//merge的用户ID
    private String userID = "0";//cp userid
    private SDKToken tokenData = null;//token

    /**
     * Holds the raw server response from the blocking order() call, or null if that call failed.
     */
    private String orderID = null;// 获取订单号之后,returnOrderID
    /**
     * Set by the pay flow and handed to listeners by onPayResult.
     */
    private String orderID_bg = "";

    /**
     * Filled from the login token's extension JSON by getUserInfo.
     */
    private String appid = "";
    private String cpLoginKey = "";
    private String cpPayKey = "";

    /**
     * The game activity passed to init; it is used for dialogs, toasts, UI-thread hops and
     * preferences.
     */
    Activity mContext ;//传过来的activity
    /**
     * Set to true only by onInit; a failed channelInit or onResult(-10) sets it back to false.
     */
    private boolean isInited = false;//是否初始化
    private boolean isLogined = false;//是否登录
    private boolean DEBUG = false;

    private String mUUID;

    public String mChannel_real_appid;

    private int sdkChannelID = 0;
    /**
     * Read from channel info; while it is "1", login() only logs. doLogin and onLogout reset it to
     * "0".
     */
    private String isCheckAccountPwd = "0";  //1.是要账号密码登录，0.不需要
    private String isBanSimulator = "0";  //是否禁止模拟器登录，1是禁止，0不禁止

    /**
     * isSuccess overwrites errcode and errMsg from the server state, and channelInit uses errcode
     * to choose the failure code reported.
     */
    String errMsg = "初始化错误";
    int errcode = 0;

    /**
     * 1 when a non-empty gameUrl was seen and 0 otherwise; it is sent as the H5 flag on server
     * orders.
     */
    private int mH5Type = 0;

    public boolean emulatorNotAccess = false;
    /**
     * Bound to the main looper at construction, so runOnMainThread always posts through it.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Each list holds at most one entry, because the setters add only while the list is empty.
     */
    private List<IListener> listeners = new ArrayList<>();
    private List<IActivityCallback> activityCallbacks = new ArrayList<>(1);

    private chinaSDK() {
    }

    /**
     * Lazily creates the single instance on first use.
     */
    public static chinaSDK getInstance() {
        if (instance == null) {
            instance = new chinaSDK();
        }
        return instance;
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    public boolean isDebug() {
        return DEBUG;
    }

    public String getOrderID() {
        return orderID;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public String getMergeAppId() {
        return mergeAppId;
    }

    public String getMergeAppKey() {
        return mergeAppKey;
    }

    public String getMergeChannel() {
        return mergeChannel;
    }

    public int getSdkChannelID() {
        return sdkChannelID;
    }

    /**
     * Returns mUUID when it is non-empty, otherwise asks SDKTools for one built from the activity;
     * the result is not stored here, so each such call delegates again.
     */
    public String getUUID() {
        if (!TextUtils.isEmpty(mUUID)) {
            return mUUID;
        }
        return SDKTools.creatUUID(mContext);
    }

    /**
     * Without parameters or without a MERGE_CHANNEL entry, the channel defaults to "2".
     */
    public void setMergeParams(String mergeAppId, String mergeAppKey) {
        this.mergeAppId = mergeAppId;
        this.mergeAppKey = mergeAppKey;
        this.mergeChannel = (developInfo != null && developInfo.contains("MERGE_CHANNEL")) ? developInfo.getString("MERGE_CHANNEL") : "2";
    }

    public String getSDKVersionCode() {
        return developInfo != null && developInfo.contains("SDK_VERSION_CODE") ? developInfo.getString("SDK_VERSION_CODE") : "";
    }

    public String getSDKVersionLocal() {
        return "2";
    }


    /**
     * Compares without regard to case, so "TRUE" gives true, while a missing key or any other
     * value gives false.
     */
    public boolean isSDKShowSplash() {
        boolean isSDKShowSplash = false;
        if (developInfo != null && developInfo.contains("SDK_SHOW_SPLASH")) {
            String show = developInfo.getString("SDK_SHOW_SPLASH");
            isSDKShowSplash = "true".equalsIgnoreCase(show);
        }
        return isSDKShowSplash;
    }
    /**
     * Keeps only the first non-null listener; a later call with a different listener is ignored,
     * so results keep going to the first one.
     */
    public void setSDKListener(IListener listener) {
        if (!listeners.contains(listener) && listeners.size() == 0 && listener != null) {
            listeners.add(listener);
        }
    }
    /**
     * Same one-entry rule as setSDKListener, applied to lifecycle callbacks.
     */
    public void setActivityCallback(IActivityCallback activityCallback) {
        if (!activityCallbacks.contains(activityCallback) && activityCallbacks.size() == 0 && activityCallback != null) {
            activityCallbacks.add(activityCallback);
        }
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public String getUserID() {
        return userID;
    }

    public void setSdkUserID(String sdkUserId) {
        sdkUserID = sdkUserId;
    }

    public SDKToken getUToken() {
        return tokenData;
    }

    //app启动时调用这里
    public void onAppAttachBaseContext(Context applicationContext) {
        PluginFactory.getInstance().loadPluginInfo(applicationContext);//加载插件信息
        developInfo = PluginFactory.getInstance().getSDKParams(applicationContext);//获取参数
        metaData = PluginFactory.getInstance().getMetaData(applicationContext);  //获取应用相关的元数据，存在一些参数配置
    }

    // 由CP初始化动作触发，初始化渠道SDK，并对接融合SDK；
    public void init(Activity activity, Boolean debug) {

        // A second, different activity finishes the earlier one, so only one game activity stays
        // bound.
        if (mContext != null && !mContext.equals(activity)) {
            Log.d("MergeSDK", "Warning!Reduplicate game activity was detected.Activity will finish immediately!");
            mContext.finish();
        }
        mContext = activity;
        // Posts onCreate to the registered lifecycle callback before initialization starts.
        onCreate(mContext);
        String logdebug = SDKTools.getMetaData(activity, "LOG_DEBUG");
        mChannel_real_appid = SDKTools.getMetaData(activity, "zhangwan_real_appid");//渠道自己申请的appid
        // When LOG_DEBUG metadata exists it replaces the argument: "true" gives true and any other
        // text gives false.
        if (logdebug != null) {
            debug = Boolean.parseBoolean(logdebug);
        }
        Log.e("MergeSDK", "" + debug);
        DEBUG = debug;

        if (SDKTools.isNetworkAvailable(mContext)) {
            initSDK();
        } else {
            errMsg = "网络连接失败";
            reInit();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void initSDK() {
        channelInit();
    }

    private void getOAID() {
        // Boolean.parseBoolean returns false for missing metadata, so emulatorNotAccess stays
        // false unless the entry is "true".
        emulatorNotAccess = Boolean.parseBoolean(SDKTools.getMetaData(mContext, "EmulatorAccess"));
    }

    /**
     * Fetches channel info through SDKVerify on the calling thread; isInited stays false here even
     * on success and becomes true only when onInit is called.
     */
    private void channelInit() {
        final String channelInfo = SDKVerify.channelInfo();
        if (!isSuccess(channelInfo)) {//channelinit返回的数据
            LogUtil.e("init faile." + errMsg);
            isInited = false;
            // A server code of -1 is reported as -11; any other failure is reported as -10, which
            // onResult also treats as "not initialized".
            if (errcode == -1) {
                onResult(-11, errMsg);
            } else {
                onResult(-10, errMsg);
            }
        } else {//初始化成功
            this.channelInfo = channelInfo;
            sdkChannelID = getSdkChannelID(channelInfo);
            // Plugin init is posted rather than run inline, so it runs on the main thread after
            // channelInit returns.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    initPlg(sdkChannelID);
                }
            });
        }
    }

    // 返回码不为1时失败；解析异常时也按失败处理，由调用方上报
    private boolean isSuccess(String channelInfo) {
        boolean success = false;
        if (!TextUtils.isEmpty(channelInfo)) {
            try {
                JSONObject jsonObj = new JSONObject(channelInfo);
                JSONObject jsonState = jsonObj.optJSONObject("state");
                errcode = jsonState.optInt("code", 0);
                errMsg = jsonState.optString("msg");
                if (errcode != 1) {
                    return success;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return success;
            }
            success = true;
        }
        return success;
    }

    /**
     * Unwraps a "data" object that was serialized as a string before parsing it; on a parse
     * failure or a code other than 1, it returns the sdkChannelID already stored (0 at start).
     */
    private int getSdkChannelID(String channelInfo) {
        // Worked example: {"data":"{\"sdkChannelID\":5}"} loses its backslashes, then "\"{"
        // becomes "{" and "}\"" becomes "}", giving {"data":{"sdkChannelID":5}}.
        if (channelInfo.contains("\\")) {
            channelInfo = channelInfo.replaceAll("\\\\", "");
        }
        if (channelInfo.contains("\"{")) {
            channelInfo = channelInfo.replaceAll("\"\\{", "\\{");
        }
        if (channelInfo.contains("}\"")) {
            channelInfo = channelInfo.replaceAll("\\}\"", "\\}");
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(channelInfo);
            JSONObject json = jsonObject.optJSONObject("state");
            int state = json.optInt("code", 0);
            if (state == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                sdkChannelID = data.optInt("sdkChannelID", 0);
                isCheckAccountPwd = data.optString("isCheckAccountPwd", "0");
                isBanSimulator = data.optString("isBanSimulator", "0");

                // With no extension object, gameUrl stays null, TextUtils.isEmpty treats it as
                // empty, and the type becomes app (0).
                String gameUrl  = null;
                JSONObject extension = data.optJSONObject("extension");
                if(extension !=null){
                    gameUrl = extension.optString("gameUrl", "");
                }
                if (!TextUtils.isEmpty(gameUrl)) {
                    mH5Type = 1; //h5
                } else {
                    mH5Type = 0;//app
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sdkChannelID;
    }

    /**
     * Returns "1" when emulator login is banned and "0" otherwise, as parsed from channel info.
     */
    public String getSimulaterType() {
        return isBanSimulator;
    }

    /**
     * Builds a dialog on mContext, so it needs an activity from init and must run on the UI
     * thread. Retry calls initSDK again; exit finishes the activity and ends the process.
     */
    private void reInit() {
        LogUtil.e("context:" + mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("错误");
        builder.setMessage("未初始化成功:" + errMsg);
        builder.setCancelable(true);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                initSDK();
            }
        });
        builder.setNeutralButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        mContext.finish();
                        System.exit(0);
                    }
                });
        builder.show();
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    /**
     * The user plugin starts before the pay plugin, and both sit in one try block, so an exception
     * from user init also skips pay init.
     */
    private void initPlg(int sdkChannelID) {
        try {
            plgUser.getInstance().init(sdkChannelID);
            plgPay.getInstance().init(sdkChannelID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always posts, even on the main thread, so the runnable runs after the current message rather
     * than inline.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (mContext != null) {
            mContext.runOnUiThread(runnable);
        }
    }

    /**
     * Chooses among four cases: not initialized shows the retry dialog; already logged in re-sends
     * the cached token at once; account-and-password mode only logs; otherwise the plugin login
     * starts after a delay.
     */
    public void login() {//进行登录接口请求
        LogUtil.i("cp click login");

        if (!isInited) {
            reInit();
        } else if (isLogined) {
            LogUtil.i("islogined");
            for (IListener item : listeners) {
                item.onLoginResult(tokenData);
            }
        } else if ("1".equals(isCheckAccountPwd)) {//是否需要账号密码登录
            LogUtil.d("showLoginDialog");
        } else {
            // Runs once after 1000 ms on the timer's own thread; cancelling inside run ends that
            // thread, and doLogin posts the real work back to the main thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                       @Override
                       public void run() {
                           timer.cancel();
                           doLogin();
                       }
                   },
                    1000);
        }
    }

    /**
     * Unlike login(), there is no delay and no account-and-password check, and when already logged
     * in it does nothing and sends no callback.
     */
    public void login(final String customData) {
        if (!isInited) {
            reInit();
        } else if (!isLogined) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().login(customData);
                }
            });
        }
    }

    public void switchLogin() {
        if (!isInited) {
            reInit();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                plgUser.getInstance().switchLogin();
            }
        });

    }

    /**
     * Parses the token extension only when it contains "{"; it stores appid and the CP keys and
     * saves a non-empty user and pwd to shared preferences for the next login.
     */
    private void getUserInfo(SDKToken tokenData) {
        if (tokenData != null) {
            String extension = tokenData.getExtension();
            if (extension.contains("{")) {
                try {
                    JSONObject json = new JSONObject(extension);
                    String user = json.optString("user", "");
                    String pwd = json.optString("pwd", "");
                    appid = json.optString("appid", "");
                    cpLoginKey = json.optString("cpLoginKey", "");
                    cpPayKey = json.optString("cpPayKey", "");
                    String gameUrl = json.optString("gameUrl", "");
                    if (!TextUtils.isEmpty(user)){
                        SDKTools.setSharePreferences(mContext, "user", user); //设置上次登录用户名
                    }
                    if (!TextUtils.isEmpty(pwd)){
                        SDKTools.setSharePreferences(mContext,  "pwd", pwd);  //设置上次登录用户密码
                    }
                    // It can only switch mH5Type to 1; an extension without gameUrl leaves the
                    // value from channel info in place.
                    if (!TextUtils.isEmpty(gameUrl)) {
                        mH5Type = 1; //h5
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doLogin() {
        // With the flag cleared, a later auth failure in onAuthResult reports -60 instead of
        // calling login() again.
        isCheckAccountPwd="0";
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                plgUser.getInstance().login();
            }
        });
    }

    public void logout() {
        if (!isInited) {
            reInit();
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                plgUser.getInstance().logout();
            }
        });
    }

    /**
     * When isServerPayOrder is false, the caller's order ID is used as given. When it is true, a
     * worker thread asks the server for an order, and the result is handled on the UI thread
     * before paying.
     */
    public void pay(final PayParams payParams, final boolean isServerPayOrder) {
        if (!isInited) {
            reInit();
        } else {
            LogUtil.e("before sync");
            if (!isServerPayOrder) {//不同步订单号
                switchPay(payParams);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("enter sync");
                        final String result = SDKVerify.order(getOrderParams(payParams));

                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null response, a state code other than 1, or invalid JSON each
                                // report -50 and stop before any plugin payment starts.
                                if (null == result) {
                                    LogUtil.e("获取订单失败,result:" + result);
                                    onResult(-50, "获取订单失败,result:" + result);
                                } else {
                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        JSONObject jsonState = jsonObj.optJSONObject("state");
                                        JSONObject jsonData = jsonObj.optJSONObject("data");
                                        int state = jsonState.optInt("code", 0);
                                        if (state == 1) {
                                            LogUtil.e("获取订单成功,result:" + result);
                                            orderID_bg = jsonData.optString("orderID");
                                            String mExtension = jsonData.optString("extension");
                                            // Copies the server order ID and extension into
                                            // payParams, so the plugin and the later onPayResult
                                            // use the server's order.
                                            payParams.setOrderID(orderID_bg);
                                            payParams.setExtension(mExtension);
                                        } else {
                                            String msg = jsonState.optString("msg", "获取订单失败");
                                            onResult(-50, "获取订单失败");
                                            LogUtil.e("获取订单失败. state = " + state + "; msg = " + msg);
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        LogUtil.e("获取订单异常,result:" + result);
                                        e.printStackTrace();
                                        onResult(-50, "获取订单失败");
                                        return;
                                    }
                                    switchPay(payParams);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Refreshes appid and the CP keys from the current token before the plugin payment starts.
     */
    private void switchPay(PayParams payParams) {//进行支付
        orderID_bg = payParams.getOrderID();
        getUserInfo(tokenData);//保存同步的用户名和密码
        doPlgPay(payParams);
    }


    private void doPlgPay(final PayParams payParams) {//正式进行支付
        LogUtil.i(payParams.toString());
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("payParams::" + payParams);
                plgPay.getInstance().pay(payParams);
            }
        });
    }

    /**
     * Prices are multiplied by 100 as floats: price 6.0 with buyNum 3 gives money 600.0 and total
     * 1800.0. Before login, userID "0" gives uid 0.
     */
    private OrderParams getOrderParams(PayParams payParams) {
        OrderParams orderParams = new OrderParams();
        orderParams.setIsH5game("" + mH5Type);
        orderParams.setIsClientPay("1");
        orderParams.setUid(Integer.parseInt(userID));
        orderParams.setNums(payParams.getBuyNum());
        orderParams.setMoney(payParams.getPrice() * 100.0F);//单价
        orderParams.setTotal(payParams.getPrice() * payParams.getBuyNum() * 100.0F);//总价

        orderParams.setGameOrder(payParams.getOrderID());
        orderParams.setProductID(payParams.getProductID());
        orderParams.setProductName(payParams.getProductName());
        orderParams.setRoleID(payParams.getRoleID());
        orderParams.setRoleName(payParams.getRoleName());
        orderParams.setRoleLevel(payParams.getRoleLevel());
        orderParams.setServerID(payParams.getServerID());
        orderParams.setServerName(payParams.getServerName());
        orderParams.setNotifyUrl(payParams.getPayNotifyUrl());
        orderParams.setExtension(payParams.getExtension());
        return orderParams;
    }


    /**
     * Blocks the calling thread on AsyncTask.get until SDKVerify.order returns, then returns the
     * raw response string unparsed; an interrupt or execution failure returns null.
     */
    public String  order(final OrderParams orderParams) {
        if (!isInited) {
            reInit();
            return null;
        } else {
            orderID = null;
            try {
                orderParams.setUid(Integer.parseInt(userID));
                orderID = new AsyncTask<Object, Object, String>() {
                    @Override
                    protected String doInBackground(Object... params) {
                        SDKTools.checkPermission(mContext);
                        return SDKVerify.order(orderParams);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                    }
                }.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return orderID;
    }

    public void realName() {
        if (!isInited) {
            reInit();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().realNameRegister();
                }
            });
        }
    }

    public void share(final ShareParams params) {
        if (!isInited) {
            reInit();
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                plgShare.getInstance().share(params);
            }
        });
    }

    public Activity getContext() {
        return mContext;
    }

    /**
     * Code -10 also marks the SDK as uninitialized and keeps msg. Codes sent from here are -10 and
     * -11 for init, -40 for not logged in, -50 for order failure and -60 for auth failure.
     */
    public void onResult(int code, String msg) {
        if (code == -10) {
            isInited = false;
            errMsg =msg;
            LogUtil.e("init faile!!!"+errMsg);
        }
        for (IListener item : listeners) {
            item.onResult(code, msg);
        }

    }

    /**
     * Requires a completed login; it fills the user ID and name from the stored token, then
     * reports to the plugin and to the server on the calling thread.
     */
    public void submitExtraData(final UserExtraData extraData) {
        if (!isLogined) {
            onResult(-40, "用户未登录");
        } else {
            extraData.setUserID(tokenData.getUserID());
            extraData.setUserName(tokenData.getSdkUsername());
            plgUser.getInstance().submitExtraData(extraData);
            SDKVerify.submitExtraData(extraData);
        }
    }

    public void onPayNotify(final String notifyParams) {
        // Sends the notify parameters in the background; the server reply is ignored and no
        // listener is told.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SDKVerify.payNotify(notifyParams);
                return null;
            }
        }.execute();
    }

    public void postGiftCode(final String code) {
        if (!isInited) {
            reInit();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().postGiftCode(code);
                }
            });
        }
    }

    public void queryAntiAddiction() {
        if (!isInited) {
            reInit();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().queryAntiAddiction();
                }
            });
        }
    }

    /**
     * Verifies the plugin's login parameters with SDKVerify.auth on a new thread, then handles the
     * token on the UI thread.
     */
    public void onLoginResult(final String loginparams) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SDKToken token = SDKVerify.auth(loginparams);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAuthResult(token);
                    }
                });
            }
        }).start();
    }

    /**
     * On success it stores the IDs and token and sets isLogined before notifying listeners, but
     * getUserInfo runs after them, so appid and the CP keys are not yet updated during that
     * callback.
     */
    private void onAuthResult(SDKToken token) {
        if (token.isSuc()) {
            sdkUserID = token.getSdkUserID();
            userID = token.getUserID();
            tokenData = token;
            isLogined = true;
            for (IListener item : listeners) {
                item.onLoginResult(token);
            }
            getUserInfo(tokenData);
        } else if ("1".equals(isCheckAccountPwd)) {//是否需要账号密码登录
            login();
        } else {
            LogUtil.e("验证失败:" + token.getErrorMsg());
            onResult(-60, "msg:" + token.getErrorMsg());
        }
    }

    /**
     * Clears the login state, notifies listeners and analytics, and resets account-and-password
     * mode, so the next login() uses the delayed plugin path.
     */
    public void onLogout() {
        LogUtil.d("onLogout");
        isLogined = false;
        for (IListener item : listeners) {
            item.onLogout();
        }
        plgAnalytics.getInstance().logout();
        isCheckAccountPwd = "0";
    }

    /**
     * Called when initialization succeeds; from here on, the isInited guards let actions reach the
     * plugins.
     */
    public void onInit() {
        isInited = true;
        for (IListener item : listeners) {
            item.onInit();
            LogUtil.e("init success!!!");
        }
    }

    /**
     * Passes the server order ID when the order was synced with the server, otherwise the caller's
     * own order ID taken in switchPay.
     */
    public void onPayResult() {
        for (IListener item : listeners) {
            item.onPayResult(orderID_bg);
        }
    }

    public void onExit() {
        isLogined = false;
        for (IListener item : listeners) {
            item.onExit();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback item : activityCallbacks) {
                LogUtil.e("onActivityResult");
                item.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback item : activityCallbacks) {
                item.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Posted to the main thread; init calls this overload with the newly bound activity.
     */
    public void onCreate(final Activity activity) {
        Log.e("MergeSDK", "onCreate" + activity);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback item : activityCallbacks) {
                        LogUtil.e("onCreate");
                        item.onCreate(activity);
                    }
                }
            }
        });
    }

    /**
     * Unlike the overload above, this forwards at once on the calling thread.
     */
    public void onCreate() {
        if (activityCallbacks != null) {
            for (IActivityCallback item : activityCallbacks) {
                LogUtil.e("onCreate");
                item.onCreate();
            }
        }
    }

    public void onStart() {
        // new Handler() uses the calling thread's looper, so it needs a looper thread; the
        // callback fires 800 ms later. onStop, onDestroy and onRestart forward at once, so a
        // delayed callback can arrive after them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback item : activityCallbacks) {
                        LogUtil.e("onStart");
                        item.onStart();
                    }
                }
            }
        }, 800);
    }

    public void onPause() {
        // Same 800 ms delay as onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback item : activityCallbacks) {
                        LogUtil.e("onPause");
                        item.onPause();
                    }
                }
            }
        }, 800);
    }

    public void onResume() {
        // Same 800 ms delay as onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback item : activityCallbacks) {
                        LogUtil.e("onResume");
                        item.onResume();
                    }
                }
            }
        }, 800);
    }

    /**
     * Forwarded at once on the calling thread, like onStop, onDestroy and onRestart.
     */
    public void onNewIntent(Intent newIntent) {
        if (activityCallbacks != null) {
            for (IActivityCallback item : activityCallbacks) {
                LogUtil.e("onNewIntent");
                item.onNewIntent(newIntent);
            }
        }
    }

    public void onStop() {
        if (activityCallbacks != null) {
            for (IActivityCallback item : activityCallbacks) {
                LogUtil.e("onStop");
                item.onStop();
            }
        }
    }

    public void onDestroy() {
        if (activityCallbacks != null) {
            for (IActivityCallback item : activityCallbacks) {
                LogUtil.e("onDestroy");
                item.onDestroy();
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback item : activityCallbacks) {
                LogUtil.e("onRestart");
                item.onRestart();
            }
        }
    }

    /**
     * Always logs the message, but shows a toast only after init has bound an activity, posting it
     * to the main thread.
     */
    public void showToast(final String msg) {

        LogUtil.e("" + msg);
        if (mContext != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
