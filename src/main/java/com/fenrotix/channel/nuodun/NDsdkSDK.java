/*
 * A lazily created singleton keeps the activity passed to init, and later GambleSDK calls use it,
 * so init must run before login, logout, pay, role submission or exit. init registers the
 * lifecycle adapter with chinaSDK, adds logout and exit listeners, then starts GambleSDK
 * initialisation. Payment and role submissions copy framework parameter objects into GambleSDK
 * beans. Results come back through listeners and are relayed to chinaSDK, with each operation's
 * failure tagged by its own negative code.
 */
package com.fenrotix.channel.nuodun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belnotec.yegameSdk.yegame.ActivityCallbackAdapter;
import com.belnotec.yegameSdk.yegame.ISDK;
import com.belnotec.yegameSdk.yegame.chinaSDK;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.ShareParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.fensatia.proxy.GambleSDK;
import com.fensatia.proxy.beans.GamePayParams;
import com.fensatia.proxy.beans.GameRoleInfo;
import com.fensatia.proxy.callbacks.IExitListener;
import com.fensatia.proxy.callbacks.IInitListener;
import com.fensatia.proxy.callbacks.ILoginListener;
import com.fensatia.proxy.callbacks.ILogoutListener;
import com.fensatia.proxy.callbacks.IPayListener;
import com.fensatia.proxy.callbacks.ISubmitRoleInfoListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the framework's ISDK calls to GambleSDK and reports results back through chinaSDK.
 */
public class NDsdkSDK implements ISDK{

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static NDsdkSDK instance;
    /**
     * Set in init by casting the Context argument, so a non-Activity context throws
     * ClassCastException; it is null until init runs.
     */
    private Activity mActivity;
    /**
     * Fetched once in the constructor; every result reported to the framework goes through it.
     */
    private chinaSDK sdkImpl;
    /**
     * Order ID of the latest pay call, overwritten by each new call.
     */
    private String mOrderId;

    /**
     * Forwards activity lifecycle events to GambleSDK once init has registered this adapter with
     * chinaSDK.
     */
    ActivityCallbackAdapter mActivityCallbackAdapter = new ActivityCallbackAdapter() {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onCreate(Activity activity) {
            super.onCreate();
            LogUtil.d("onCreate");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Uses the stored mActivity, so results reach GambleSDK only after init has set it.
            GambleSDK.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            GambleSDK.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        }

        @Override
        public void onPause() {
            super.onPause();
            GambleSDK.getInstance().onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            GambleSDK.getInstance().onResume();
            LogUtil.e("onResume:" + mActivity);

        }

        @Override
        public void onStop() {
            super.onStop();
            GambleSDK.getInstance().onStop();
        }

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.d("onStart..." + mActivity);
            GambleSDK.getInstance().onStart();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            GambleSDK.getInstance().onDestroy();
        }

        @Override
        public void onRestart() {
            super.onRestart();
        }

        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            GambleSDK.getInstance().onNewIntent(intent);
        }
    };

    public static NDsdkSDK getInstance()
    {
        if( instance==null) instance = new NDsdkSDK();
        return instance;
    }

    public NDsdkSDK()
    {
        this.sdkImpl = chinaSDK.getInstance();
    }

    @Override
    public void init(Context activity) {
        LogUtil.i("channel init");
        this.mActivity = (Activity) activity;

        // Lifecycle events reach GambleSDK only from this point, because the adapter forwards
        // nothing until it is registered here.
        this.sdkImpl.setActivityCallback(mActivityCallbackAdapter);

        GambleSDK.getInstance().addLogoutListener(new ILogoutListener() {
            @Override
            public void onLogout(Boolean isLogout) {
                // The framework is told of every logout, whatever the isLogout value is.
                sdkImpl.onLogout();
            }
        });
        GambleSDK.getInstance().addExitListener(new IExitListener() {
            @Override
            public void onExit() {
                sdkImpl.onExit();
                // After the framework is notified, the process ends with status 0, so no code
                // after this line runs.
                System.exit(0);
            }
        });

        GambleSDK.getInstance().init(mActivity, new IInitListener(){

            @Override
            public void onSuccess(String s) {
                sdkImpl.onInit();
            }

            @Override
            public void onFail(String s) {
                // Init failure is reported as -10 with GambleSDK's message; login uses -30 and pay
                // uses -50 in the same way.
                sdkImpl.onResult(-10, s);
            }
        });

    }

    public void login()
    {
        LogUtil.i("Channel login start....");
        GambleSDK.getInstance().login(mActivity, new ILoginListener() {
            @Override
            public void onSuccess(String s) {
                LogUtil.i("login: success");
                // Rename the channel's fields to the keys the framework expects
                String out = s.replace("user_id", "uid").replace("gid", "token");
                LogUtil.i("after: login result converted");
                sdkImpl.onLoginResult(out);
            }

            @Override
            public void onFail(String s) {
                sdkImpl.onResult(-30, s);
            }
        });
    }

    @Override
    public void loginCustom(String method) {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void logout() {
        // The outcome arrives through the logout listener added in init, not through this call.
        GambleSDK.getInstance().logout(mActivity);
    }

    @Override
    public void pay(PayParams params) {
        LogUtil.i("Channel Pay start....");
        mOrderId = params.getOrderID();
        GamePayParams gamePayParams = new GamePayParams();
        // With balance 0 and a buy count of 1, the per-item price and the total price are the same
        // amount.
        gamePayParams.setBalance(0);
        gamePayParams.setBuyNum(1);
        // The framework order ID is sent both as the extension and as the game order ID.
        gamePayParams.setExtension(mOrderId);
        gamePayParams.setGameOrderID(mOrderId);
        gamePayParams.setPartyName("无");
        // The price is scaled by 100 and rounded to a whole number, so 6 gives 600 and 1.5 gives
        // 150.
        gamePayParams.setPer_price(Math.round(params.getPrice()*100));
        gamePayParams.setProductDesc(params.getProductName());
        gamePayParams.setProductId(params.getProductID());
        gamePayParams.setProductName(params.getProductName());
        gamePayParams.setRatio(params.getRatio());
        gamePayParams.setRoleId(params.getRoleID());
        gamePayParams.setRoleLevel(params.getRoleLevel());
        gamePayParams.setRoleName(params.getRoleName());
        // The server ID must be a decimal integer string, or parseInt throws NumberFormatException
        // and no payment request is sent.
        gamePayParams.setServerId(Integer.parseInt(params.getServerID()));
        gamePayParams.setServerName(params.getServerName());
        gamePayParams.setTimeStamp(System.currentTimeMillis());
        gamePayParams.setTotalPrice(Math.round(params.getPrice()*100));

        // A null or empty VIP level is sent as "0".
        if(!TextUtils.isEmpty(params.getVip()))   gamePayParams.setVip(params.getVip());
        else {
            gamePayParams.setVip("0");
        }
        try {
            // The extension must be a JSON object with a notify_url string. If parsing fails or
            // the key is absent, the exception is only logged and payment continues without a
            // callback URL.
            JSONObject object  = new JSONObject(params.getExtension());
            gamePayParams.setCallBackUrl(object.getString("notify_url"));

        } catch (JSONException e) {
            LogUtil.i(e.getMessage());
            e.printStackTrace();
        }
        LogUtil.i(gamePayParams.toString());
        GambleSDK.getInstance().pay(mActivity, gamePayParams, new IPayListener() {
            @Override
            public void onSuccess(String s) {
                // Success is reported without order data; the framework learns only that payment
                // completed.
                sdkImpl.onPayResult();
            }

            @Override
            public void onFail(String s) {

                LogUtil.i("channel pay result:"+s);
                sdkImpl.onResult(-50, s);
            }
        });

    }

    @Override
    public void submitExtendData(UserExtraData params) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setSubmitType(params.getDataType());
        // Balance, party ID and party name are fixed values, not taken from the role data.
        gameRoleInfo.setBalance(1);
        gameRoleInfo.setPartyId(1);
        gameRoleInfo.setPartyName("无");
        // The creation time is narrowed to int before it is sent.
        gameRoleInfo.setRoleCreateTime((int) params.getRoleCTime());
        gameRoleInfo.setRoleId(params.getRoleID());
        gameRoleInfo.setRoleName(params.getRoleName());
        // The role level and pay level must be decimal integer strings, or parseInt throws and
        // nothing is submitted.
        gameRoleInfo.setRoleLevel(Integer.parseInt(params.getRoleLevel()));
        // The level-up time is the current time in whole seconds, not a value from the role data.
        gameRoleInfo.setRoleLevelUpTime((int) (System.currentTimeMillis() / 1000));
        gameRoleInfo.setServerId(params.getServerID());
        gameRoleInfo.setServerName(params.getServerName());
        gameRoleInfo.setVip(Integer.parseInt(params.getPayLevel()));

        // Both outcomes are only logged, and the framework is not notified either way.
        GambleSDK.getInstance().submitRoleInfo(mActivity, gameRoleInfo, new ISubmitRoleInfoListener() {
            @Override
            public void onSuccess() {
                LogUtil.i("success");

            }

            @Override
            public void onFail(String s) {
                LogUtil.i("onFail");

            }
        });
    }

    @Override
    public void showAccountCenter() {

    }

    @Override
    public void postGiftCode(String giftcode) {

    }

    @Override
    public void share(ShareParams data) {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }


    @Override
    public void exit() {
        // Goes through GambleSDK's back-press handling; the process ends only if GambleSDK then
        // calls the exit listener added in init.
        GambleSDK.getInstance().onBackPressed();
    }
}
