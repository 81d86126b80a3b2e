/*
 * Adapts the game's ISDK calls to ChannelSDK and reports the channel's results back through the
 * chinaSDK singleton. init must run before the other calls: it stores the Context that exit's
 * dialog needs, registers the channel and ControlCenter listeners, hands the lifecycle adapter to
 * chinaSDK, reads appid and cpLoginKey from the channel-info JSON and only then passes them to
 * wdInital. Login results fill uuid and username, pay keeps the last PayParams, and the channel
 * listener relays logout, payment and error callbacks, remapping the channel's error codes. One
 * shared instance is created lazily through getInstance.
 */
package com.belnotec.yegameSdk.yegame.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.belnotec.yegameSdk.yegame.ActivityCallbackAdapter;
import com.belnotec.yegameSdk.yegame.ISDK;
import com.belnotec.yegameSdk.yegame.chinaSDK;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.ShareParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.sdk.ChannelListener;
import com.sdk.ChannelSDK;
import com.sdk.inner.base.LoginResult;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.RegListener;
import com.sdk.inner.ui.floatmenu.MenuItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game-facing ISDK calls to ChannelSDK and forwards the channel's results to the
 * chinaSDK callbacks.
 */
public class ChannelSdkImpl implements ISDK {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static ChannelSdkImpl instance;
    private ChannelSDK channelSdk;
    /**
     * Set only by init; exit builds its dialog from this Context, so exit needs init to have run
     * first.
     */
    private Context context;

    // 确保 onInit 只回调一次
    private boolean initialized = false;

    /**
     * Handed to chinaSDK in init so the host activity's lifecycle reaches this class; only
     * onPause, onResume and onDestroy forward to ChannelSDK, and the other overrides just run the
     * adapter's own behaviour.
     */
    ActivityCallbackAdapter callbackAdapter = new ActivityCallbackAdapter() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onCreate(Activity activity) {
            // Calls the no-argument super.onCreate, then logs.
            super.onCreate();
            LogUtil.d("onCreate");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            channelSdk.onActivityDestroy();
        }

        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
        }

        @Override
        public void onPause() {
            super.onPause();
            channelSdk.onActivityPause();
        }

        @Override
        public void onRestart() {
            super.onRestart();
        }

        @Override
        public void onResume() {
            super.onResume();
            channelSdk.onActivityResume();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };


    public static ChannelSdkImpl getInstance() {
        if (instance == null) {
            instance = new ChannelSdkImpl();
        }
        return instance;
    }

    private ChannelSdkImpl() {
        // Taken once here; every ISDK method below calls into this same reference.
        channelSdk = ChannelSDK.getInstance();
    }

    /**
     * Field initialisers run before the constructor body, so this is already set when getInstance
     * returns the new object.
     */
    private chinaSDK sdkCallback = chinaSDK.getInstance();

    /**
     * appId and cpLoginKey are filled by loadChannelInfo from the extension map; they stay empty
     * strings when a key is missing or loading fails, and are passed to wdInital as they are.
     */
    private String appId = "";
    private String cpLoginKey = "";

    /**
     * Expects the chinaSDK channel info to be JSON with state.code equal to 1 and data.extension
     * holding a flat key map. An empty string or a code other than 1 reports -10 through onResult;
     * a malformed document or a missing key throws JSONException, which is only printed, so init
     * carries on with whatever appId and cpLoginKey already hold.
     */
    private void loadChannelInfo(){
        String json =  sdkCallback.getChannelInfo();
        if(TextUtils.isEmpty(json)){
            sdkCallback.onResult(-10, "初始化时获取渠道信息失败");
        }else{
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONObject stateObj = jsonObj.getJSONObject("state");
                if(1 == stateObj.getInt("code")) {
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    String kvStr = dataObj.getString("extension");
                    HashMap<String,String> keyMap = new HashMap<String,String>();
                    // Hand parsing drops the first and last character, strips every quote, splits
                    // on commas, then splits each entry on colons. Example:
                    // {"appid":"123","cpLoginKey":"abc"} gives appid=123 and cpLoginKey=abc. An
                    // entry without a colon is skipped. Only the text between the first and second
                    // colon becomes the value, and a comma inside a value splits it.
                    String[] list = kvStr.substring(1,kvStr.length()-1).replaceAll("\"","").split(",");
                    String kv[];
                    for(int i=0,len=list.length; i<len; i++){
                        kv = list[i].split(":");
                        // A key that appears twice keeps its last value, since put replaces the
                        // earlier entry.
                        if (kv.length > 1) keyMap.put(kv[0],kv[1]);
                    }
                    if(keyMap.containsKey("appid")){
                        appId = keyMap.get("appid");
                    }
                    if(keyMap.containsKey("cpLoginKey")){
                        cpLoginKey = keyMap.get("cpLoginKey");
                    }
                }else{
                    sdkCallback.onResult(-10, "初始化时获取渠道信息失败,MSG:"+stateObj.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the user to confirm quitting. The positive button only closes the dialog and the game
     * keeps running; the neutral button tears down ControlCenter and then reports onExit to the
     * game. Being cancelable, a back press also just dismisses it.
     */
    @Override
    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("退出确认");
        builder.setMessage("现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        builder.setPositiveButton("好吧", new AlertDialog.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNeutralButton("一会再玩", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ControlCenter.getInstance().onActivityDestroy();
                sdkCallback.onExit();
            }
        }).show();
    }

    @Override
    public void init(Context ctx) {
        LogUtil.i("channel platform init");
        this.context = ctx;
        // The listener is set before wdInital so callbacks fired during initialisation already
        // have a receiver.
        channelSdk.wdSetListener(new ChannelListener() {

            @Override
            public void onEnterGameResult() {

            }

            @Override
            public void onIDVerification() {
                LogUtil.e("onIDVerification......");
            }

            @Override
            public void onInit() {
                if (!initialized) {
                    sdkCallback.onInit();
                    initialized = true;
                }
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {
                LogUtil.i("Channel_gameSDK:onLoginResult");
                // Only the login extension string goes on to the game; uuid and username are kept
                // in this instance's fields.
                uuid = loginResult.getUuid();
                username = loginResult.getUsername();
                sdkCallback.onLoginResult(loginResult.getExtension());
            }

            @Override
            public void onLogout() {

                sdkCallback.onLogout();
            }

            @Override
            public void onPayResult(String orderId) {
                // Each payment reaches the game as onPayResult first, then onPayNotify with the
                // channel's order id.
                sdkCallback.onPayResult();
                sdkCallback.onPayNotify(orderId);
            }

            @Override
            public void onResult(int code, String msg) {
                // Channel codes -1 to -4 become -10, -30, -50 and -70; for example onResult(-2,
                // msg) reaches the game as onResult(-30, msg). Any other code passes through
                // unchanged.
                switch (code) {
                    case -1:
                        sdkCallback.onResult(-10, msg);
                        break;
                    case -2:
                        sdkCallback.onResult(-30, msg);
                        break;
                    case -3:
                        sdkCallback.onResult(-50, msg);
                        break;
                    case -4:
                        sdkCallback.onResult(-70, msg);
                        break;
                    default:
                        sdkCallback.onResult(code, msg);
                }
            }
        });

        // Float-menu clicks trigger nothing, including SERVICE, and onRegResult only logs.
        ControlCenter.getInstance().setRegListener(new RegListener() {
            @Override
            public void onFloatMenuClick(MenuItem.TYPE type) {
                if (type == MenuItem.TYPE.SERVICE) {
                }
            }

            @Override
            public void onRegResult() {
                Log.i("gameSDK", "onRegResult");
            }
        });

        // Lets chinaSDK route the host activity's lifecycle events into callbackAdapter.
        this.sdkCallback.setActivityCallback(callbackAdapter);

        // Must come before wdInital, which receives the appId and cpLoginKey loaded here.
        loadChannelInfo();// 加载渠道配置信息
        // appId、cpLoginKey
        channelSdk.wdInital(ctx, appId,cpLoginKey);
    }

    @Override
    public void login() {
        channelSdk.wdLogin();
    }

    @Override
    public void loginCustom(String param) {

    }

    @Override
    public void logout() {
        LogUtil.i("logout");
        channelSdk.wdLogout();
    }

    @Override
    public void pay(PayParams pay) {
        LogUtil.i("channel pay");

        // Multiplication binds tighter than string concatenation, so the product is computed
        // first; buyNum 3 and price 6 give "18", not "36".
        String money = "" + pay.getBuyNum() * pay.getPrice();
        // 服务器名字和ID
        String serverName= pay.getServerName();
        String serverId  = "" + pay.getServerID();
        // 角色名字和ID
        String roleName=pay.getRoleName();
        String roleId=pay.getRoleID();
        // 等级
        String roleLevel =""+ pay.getRoleLevel();
        // 产品名
        String productName=pay.getProductName();
        // 产品的ID
        String productId=pay.getProductID();

        // The game's order id is sent twice, as the order id and again as the payload.
        String orderId = pay.getOrderID();
        // 游戏所传的orderID
        String payload = pay.getOrderID();

        // Each pay call replaces the previously stored parameters.
        this.payParams = pay;
        channelSdk.wdPay(money, serverName,serverId,roleName, roleId, roleLevel, productName, productId, orderId,
                payload);

    }

    /**
     * uuid and username are set from each login result in the channel listener and are null before
     * the first login.
     */
    private String uuid;
    private String username;
    private PayParams payParams;

    @Override
    public void submitExtendData(UserExtraData data) {
        // 数据类型
        String datatype=""+ data.getDataType();
        // 服务器ID和名字
        String serverId=""+  data.getServerID();
        String serverName  = data.getServerName();
        // 角色ID和名字
        String roleId=data.getRoleID();
        String roleName=data.getRoleName();
        // 等级
        String roleLevel = data.getRoleLevel();

        String payLevel=data.getPayLevel();

        // 扩展数据
        String extension = data.getExtension();
        // Every value goes to the channel as a string; data type and server id become text by
        // concatenation, the rest are passed as their getters return them.
        channelSdk.wdSubExtraData(datatype,serverId,serverName,roleId,roleName,roleLevel,payLevel,extension);
    }

    @Override
    public void switchLogin() {
        channelSdk.wdLogout();
        channelSdk.wdLogin();
    }

    @Override
    public void realNameRegister() {
        LogUtil.i("channel realNameRegister");
        channelSdk.wdIDVerification();
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void share(ShareParams pars) {
        // Only logs that sharing is not open; no callback reaches the game.
        Log.e("share", "分享功能未开放");
        return;
    }

    @Override
    public void showAccountCenter() {

    }

    @Override
    public void postGiftCode(String giftCode) {
    }
}
