/*
 * Wraps a game's channel SDK in one shared instance that sets up identity, login, payment and
 * lifecycle forwarding. init stores the activity and checks the network. It then reads a device
 * identifier and queries channel settings from the server, and on success hands the channel id to
 * the user and pay plugins on the main thread. Login either shows an account and password dialog
 * or triggers plugin login after a one-second timer; verified tokens return through
 * handleLoginResult to the registered listener. Payment can first create a server order on a
 * background thread, then refreshes values from the token extension and calls the pay plugin. The
 * initialized and loggedIn flags gate most entry points: initialized turns true only in
 * onInitSuccess, and until then those methods show the init error dialog instead of acting.
 */
package com.belnotec.yegameSdk.yegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.belnotec.yegameSdk.yegame.plugin.plgPay;
import com.belnotec.yegameSdk.yegame.plugin.plgShare;
import com.belnotec.yegameSdk.yegame.plugin.plgUser;
import com.belnotec.yegameSdk.yegame.plugin.plgAnalytics;
import com.belnotec.yegameSdk.yegame.log.LogUtil;
import com.belnotec.yegameSdk.yegame.param.OrderParams;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.SDKParams;
import com.belnotec.yegameSdk.yegame.param.ShareParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.verify.SDKToken;
import com.belnotec.yegameSdk.yegame.verify.ServerApi;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all SDK state in a lazily created singleton, so every caller shares the same flags, ids
 * and token.
 */
@SuppressWarnings("all")
public class YeGameSdk {

    //唯一单例实例，方便Activity回调
    private static YeGameSdk instance = null;
    /**
     * Read from the zhangwan_real_appid meta-data entry in init.
     */
    public String realAppId;
    /**
     * Parsed with Integer.parseInt when building orders, so it must stay numeric; the default "0"
     * gives uid 0 before any login.
     */
    private String userId = "0";
    private String sdkUserId = "0";
    /**
     * Stays null until a successful login; submitExtraData dereferences it and relies on the
     * loggedIn check to run only after login.
     */
    private SDKToken token = null;
    private String gameId;
    private String gameKey;
    /**
     * Reset to null at the start of requestOrder, so getOrderResult returns null whenever the last
     * request failed or was interrupted.
     */
    private String orderResult = null;
    /**
     * Set from the pay params or from a freshly created server order, and reported to the listener
     * by onPaySuccess.
     */
    private String orderId = "";
    /**
     * appId, cpLoginKey and cpPayKey are filled only by parseExtension from the login token's
     * extension JSON, and missing keys give "".
     */
    private String appId = "";
    private String cpLoginKey = "";
    private String cpPayKey = "";
    /**
     * Set true only by onInitSuccess and cleared by a failed verifyInit or a -10 notifyResult.
     */
    private boolean initialized = false;
    private boolean loggedIn = false;
    private boolean debugMode = false;
    private String mergeChannel;
    /**
     * Filled by parseChannelId and passed to both plugins' init.
     */
    private int sdkChannelId = 0;
    /**
     * Raw channel-info response, kept only when checkInitState accepts it.
     */
    private String initData;
    /**
     * "1" makes login show the account dialog and makes a failed login reopen it; autoLogin and
     * onLogout reset it to "0".
     */
    private String checkAccountPwd = "0";
    /**
     * "1" (from channel data isBanSimulator) blocks play on a detected emulator with a dialog
     * whose only button exits.
     */
    private String banSimulator = "0";
    //回调的Activity的集合
    private List<IActivityCallback> activityCallbacks;
    //游戏activity
    private Activity activity;
    private Bundle bundle;
    //初始化错误信息
    String initErrorMsg = "初始化错误";
    /**
     * Holds the state.code of the last channel-info response; verifyInit maps -1 to result code
     * -11 and any other failure to -10.
     */
    int initErrorCode = 0;
    //0:app ;1:h5
    private int isH5Game = 0;
    private SDKParams sdkParams;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whatever
     * thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * addListener keeps at most one listener, so each loop over this list reaches a single
     * callback.
     */
    private List<IListener> listeners = new ArrayList<IListener>();
    /**
     * Boolean.parseBoolean gives true only for the text "true" in any case, so a missing
     * EmulatorAccess entry leaves it false.
     */
    public boolean emulatorAccess = false;

    /**
     * First step of startup. The OAID callback, not this method, continues into verifyInit, so
     * init goes no further until MdidSdkHelper calls OnSupport.
     */
    private void initIdentifier() {
        emulatorAccess = Boolean.parseBoolean(SDKTools.getMetaData(activity, "EmulatorAccess"));
        MdidSdkHelper.InitSdk(activity,true,new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // An empty OAID leaves the field unchanged, so getDeviceId falls back to a
                // generated UUID.
                if (!TextUtils.isEmpty(idSupplier.getOAID())) {
                    oaid = idSupplier.getOAID();
                }
                LogUtil.i("the uuid is "+oaid);
                verifyInit();
            }
        });
    }

    private String oaid;

    /**
     * Queries channel info synchronously on the thread that delivered the OAID callback. It then
     * either reports a failure code or stores the result and starts the plugins.
     */
    private void verifyInit() {
        String initApiResult = ServerApi.queryChannelInfo();
        if (!checkInitState(initApiResult)) {
            LogUtil.e("init faile." + initErrorMsg);
            initialized = false;
            // A server code of -1 becomes -11; every other failure, including an empty or
            // unparsable response, becomes -10, which notifyResult also uses to clear initialized.
            if (initErrorCode == -1) {
                notifyResult(-11, initErrorMsg);
            } else {
                notifyResult(-10, initErrorMsg);
            }
        } else {
            initData = initApiResult;
            // parseChannelId also fills banSimulator, checkAccountPwd and isH5Game, so it must run
            // before the emulator check below reads banSimulator.
            sdkChannelId = parseChannelId(initApiResult);
            if (banSimulator.equals("1") && EmulatorDetectUtil.isEmulator()) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Not cancelable and offers only an exit button, so the game cannot
                        // continue past this dialog on a detected emulator.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("错误");
                        builder.setMessage("禁止用模拟器登陆");
                        builder.setCancelable(false);
                        builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                // finish alone would leave the process running; System.exit ends
                                // it after the activity is closed.
                                System.exit(0);
                            }
                        });
                        builder.show();
                    }
                });
            } else {
                // Plugin setup is posted to the main thread because verifyInit runs on whatever
                // thread the identifier SDK called back on.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        initPlugins(sdkChannelId);
                    }
                });
            }
        }
    }

    /**
     * Offers a retry that reruns the whole startup chain (OAID lookup then channel query) and an
     * exit that finishes the activity and ends the process.
     */
    private void showInitErrorDialog() {
        LogUtil.e("context:" + activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("错误");
        builder.setMessage("未初始化成功:" + initErrorMsg);
        builder.setCancelable(true);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startInit();
            }
        });
        builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        builder.show();
    }

    /**
     * Builds a title-less white dialog that ignores outside touches. The login button dismisses it
     * after starting the request.
     */
    private void showLoginDialog() {
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        dialog.setCanceledOnTouchOutside(false);

        View view = buildLoginView(dialog);
        dialog.setContentView(view,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.show();
    }

    /**
     * Resets checkAccountPwd so a failed verification reports -60 rather than reopening the
     * dialog. Login is posted to the main thread because this runs on the Timer thread.
     */
    private void autoLogin() {
        checkAccountPwd = "0";
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                plgUser.getInstance().login();
            }
        });
    }

    /**
     * Prefills both fields from the values saved under "user" and "pwd", which parseExtension can
     * also overwrite. The hint appears only when no value was saved.
     */
    private View buildLoginView(final Dialog dialog) {
        String ac = SDKTools.getStringKeyForValue(activity, "user");
        String pwd = SDKTools.getStringKeyForValue(activity, "pwd");
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams accountRowLayoutParams;
        LinearLayout accountRow = new LinearLayout(activity);
        accountRow.setOrientation(LinearLayout.HORIZONTAL);

        accountRowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountRowLayoutParams.setMargins(40, 60, 40, 0);

        TextView accountHintTv = new TextView(activity);
        accountHintTv.setTextSize(20);
        accountHintTv.setTextColor(Color.parseColor("#000000"));
        accountHintTv.setText("账号:  ");

        final EditText userInput = new EditText(activity);
        userInput.setTextColor(Color.parseColor("#000000"));
        userInput.setHeight(50);
        userInput.setText(ac);
        if (TextUtils.isEmpty(ac)) {
            userInput.setHint("请输入您的账号");
        }

        accountRow.addView(accountHintTv);
        accountRow.addView(userInput);
        accountRow.setLayoutParams(accountRowLayoutParams);

        LinearLayout pwdRow = new LinearLayout(activity);
        pwdRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams pwdRowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pwdRowLayoutParams.setMargins(40, 30, 40, 0);

        TextView pwdHintTv = new TextView(activity);
        pwdHintTv.setTextSize(20);
        pwdHintTv.setTextColor(Color.parseColor("#000000"));
        pwdHintTv.setText("密码:  ");

        final EditText pwdInput = new EditText(activity);
        pwdInput.setTextColor(Color.parseColor("#000000"));
        pwdInput.setHeight(50);
        pwdInput.setText(pwd);
        if (TextUtils.isEmpty(pwd)) {
            pwdInput.setHint("请输入您的密码");
        }

        pwdRow.addView(pwdHintTv);
        pwdRow.addView(pwdInput);
        pwdRow.setLayoutParams(pwdRowLayoutParams);

        Button loginButton = new Button(activity);
        LinearLayout.LayoutParams login_lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        login_lp.setMargins(40, 50, 40, 30);
        loginButton.setLayoutParams(login_lp);
        loginButton.setText("登  录");
        loginButton.setTextSize(20);
        loginButton.setTextColor(Color.parseColor("#FFFFFF"));
        loginButton.setBackgroundColor(Color.parseColor("#FFA30B"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and is rejected below.
                String accountInput = userInput.getText().toString().trim();
                String pwdInputStr = pwdInput.getText().toString().trim();

                // The account is checked before the password, so with both empty only the account
                // message is shown.
                if (TextUtils.isEmpty(accountInput)) {
                    showToast("账号不能为空");
                } else if (TextUtils.isEmpty(pwdInputStr)) {
                    showToast("密码不能为空");
                } else {
                    // Credentials are saved before the request is sent, so they prefill the dialog
                    // next time even if this login fails.
                    SDKTools.setSharePreferences(activity, "user", accountInput);
                    SDKTools.setSharePreferences(activity, "pwd", pwdInputStr);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user", accountInput);
                        params.put("pwd", pwdInputStr);
                        final LoginTask loginTask = new LoginTask();
                        String loginParam = params.toString();
                        // LoginTask sleeps and calls the server off the UI thread, then passes the
                        // token to handleLoginResult on the UI thread.
                        loginTask.execute(new String[]{loginParam});
                    } catch (JSONException e) {
                        dialog.dismiss();
                        e.printStackTrace();
                    }
                    // Dismissed right after the task starts, without waiting for the result; in
                    // dialog mode a failed login calls login() again, which shows a new dialog.
                    dialog.dismiss();
                }
            }
        });

        root.addView(accountRow);
        root.addView(pwdRow);
        root.addView(loginButton);

        return root;
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static YeGameSdk getInstance() {
        // Created on first call with no locking, so the first call should come from a single
        // thread.
        if (instance == null) {
            instance = new YeGameSdk();
        }
        return instance;
    }

    private YeGameSdk() {
        // Capacity one matches addActivityCallback, which accepts only the first callback.
        activityCallbacks = new ArrayList<IActivityCallback>(1);//回调的Activity先只支持一个
    }

    /**
     * Exceptions are only printed; if the user plugin's init throws, the pay plugin's init is
     * skipped.
     */
    private void initPlugins(int sdkChannelId) {
        try {
            plgUser.getInstance().init(sdkChannelId);
            plgPay.getInstance().init(sdkChannelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the extension values from the current token before paying, so appId, keys and
     * isH5Game reflect the latest login.
     */
    private void payWithCurrentToken(PayParams params) {
        orderId = params.getOrderID();
        parseExtension(token);
        startPay(params);
    }

    /**
     * Only an extension containing "{" is parsed as JSON. Non-empty user and pwd values overwrite
     * the saved credentials that prefill the login dialog.
     */
    private void parseExtension(SDKToken token) {
        if (token != null) {
            String extension = token.getExtension();
            if (extension.contains("{")) {
                String user, pwd, gameUrl;
                try {
                    JSONObject jsonObject = new JSONObject(extension);
                    user = jsonObject.optString("user", "");
                    pwd = jsonObject.optString("pwd", "");
                    appId = jsonObject.optString("appid", "");
                    cpLoginKey = jsonObject.optString("cpLoginKey", "");
                    cpPayKey = jsonObject.optString("cpPayKey", "");
                    gameUrl = jsonObject.optString("gameUrl", "");
                    if (!TextUtils.isEmpty(user)) {
                        SDKTools.setSharePreferences(activity, "user", user);
                    }
                    if (!TextUtils.isEmpty(pwd)) {
                        SDKTools.setSharePreferences(activity, "pwd", pwd);
                    }
                    // Only ever sets the flag to 1 here; it is cleared only by parseChannelId.
                    if (!TextUtils.isEmpty(gameUrl)) {
                        isH5Game = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always hands the params to the pay plugin on the main thread, whichever thread called it.
     */
    private void startPay(final PayParams params) {
        LogUtil.i(params.toString());
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("payParams::" + params);
                plgPay.getInstance().pay(params);
            }
        });
    }

    /**
     * On success, ids and loggedIn are set and the listener is notified before the extension is
     * parsed, so the listener runs before appId and the keys are refreshed.
     */
    private void handleLoginResult(SDKToken token) {
        if (token.isSuc()) {
            sdkUserId = token.getSdkUserID();
            userId = token.getUserID();
            this.token = token;
            loggedIn = true;
            for (IListener listener : listeners) {
                listener.onLoginResult(token);
            }
            parseExtension(this.token);
        } else {
            // In dialog mode a failure shows a toast and calls login() again. Because loggedIn is
            // still false, that reopens the dialog until a login succeeds.
            if ("1".equals(checkAccountPwd)) {
                showToast("登录失败:" + token.getErrorMsg());
                login();
            } else {
                LogUtil.e("验证失败:" + token.getErrorMsg());
                notifyResult(-60, "msg:" + token.getErrorMsg());
                showToast("登录失败!");
            }
        }
    }

    /**
     * Copies the pay params into an order and scales amounts by 100. For example, price 6 and
     * buyNum 2 give money 600 and total 1200.
     */
    private OrderParams buildOrderParams(PayParams params) {
        final OrderParams orderParams = new OrderParams();
        orderParams.setIsH5game("" + isH5Game);
        orderParams.setIsClientPay("1");
        // Throws NumberFormatException if userId is not numeric; before login it is "0", so uid is
        // 0.
        orderParams.setUid(Integer.parseInt(userId));
        orderParams.setNums(params.getBuyNum());
        orderParams.setMoney(params.getPrice() * 100);
        orderParams.setTotal(params.getPrice() * params.getBuyNum() * 100);
        orderParams.setGameOrder(params.getOrderID());
        orderParams.setProductID(params.getProductID());
        orderParams.setProductName(params.getProductName());
        orderParams.setRoleID(params.getRoleID());
        orderParams.setRoleName(params.getRoleName());
        orderParams.setRoleLevel(params.getRoleLevel());
        orderParams.setServerID(params.getServerID());
        orderParams.setServerName(params.getServerName());
        orderParams.setNotifyUrl(params.getPayNotifyUrl());
        orderParams.setExtension(params.getExtension());
        return orderParams;
    }

    /**
     * 检测初始化数据
     *
     * @param initApiResult 初始化接口返回的数据
     * @return
     */
    private boolean checkInitState(String initApiResult) {
        boolean result = false;
        // An empty response returns false without touching the error fields, so the default
        // message and the previous code are reported.
        if (!TextUtils.isEmpty(initApiResult)) {
            try {
                JSONObject state = new JSONObject(initApiResult).optJSONObject("state");
                // A missing code defaults to 0, which counts as failure.
                initErrorCode = state.optInt("code", 0);
                initErrorMsg = state.optString("msg");
                if (initErrorCode != 1) {
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
            result = true;
        }
        return result;
    }

    /**
     * Takes out every backslash and the quotes around embedded objects, so a data field sent as a
     * string such as "{\"sdkChannelID\":5}" parses as the object {"sdkChannelID":5}.
     */
    private int parseChannelId(String initApiResult) {
        String json = initApiResult.replaceAll("\\\\", "");
        json = json.replaceAll("\"\\{", "\\{");
        json = json.replaceAll("\\}\"", "\\}");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject state = jsonObject.optJSONObject("state");
            int stateCode = state.optInt("code", 0);
            // The settings fields are updated only when state.code is 1; otherwise, and on a parse
            // error, the previous sdkChannelId is returned unchanged.
            if (stateCode == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                sdkChannelId = data.optInt("sdkChannelID", 0);
                checkAccountPwd = data.optString("isCheckAccountPwd", "0");
                banSimulator = data.optString("isBanSimulator", "0");
                JSONObject extension = data.optJSONObject("extension");
                // A missing extension object yields null, which TextUtils.isEmpty treats as empty,
                // so isH5Game becomes 0.
                String gameUrl = extension != null ? extension.optString("gameUrl", "") : null;
                if (!TextUtils.isEmpty(gameUrl)) {
                    isH5Game = 1;
                } else {
                    isH5Game = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sdkChannelId;
    }

    /**
     * Forwards to the single registered callback at once, on the calling thread.
     */
    public void dispatchCreate() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onCreate");
                callback.onCreate();
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a looper
     * thread; the callback runs 800 ms later.
     */
    public void dispatchStart() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback callback : activityCallbacks) {
                        LogUtil.e("onStart");
                        callback.onStart();
                    }
                }
            }
        }, 800);
    }

    /**
     * Delayed by 800 ms like start and resume, while stop is immediate, so a stop sent within 800
     * ms of a pause reaches the callback before that pause.
     */
    public void dispatchPause() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback callback : activityCallbacks) {
                        LogUtil.e("onPause");
                        callback.onPause();
                    }
                }
            }
        }, 800);
    }

    public void dispatchResume() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback callback : activityCallbacks) {
                        LogUtil.e("onResume");
                        callback.onResume();
                    }
                }
            }
        }, 800);
    }

    /**
     * Unlike start, pause and resume, this runs at once rather than after a delay.
     */
    public void dispatchStop() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onStop");
                callback.onStop();
            }
        }

    }

    public void dispatchDestroy() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onDestroy");
                callback.onDestroy();
            }
        }
    }

    public void dispatchRestart() {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onRestart");
                callback.onRestart();
            }
        }
    }

    /**
     * Creates an order through the server and blocks the caller on get() until the background call
     * finishes. It returns null when not initialized, interrupted or failed.
     */
    public String requestOrder(final OrderParams params) {
        if (!initialized) {
            showInitErrorDialog();
            return null;
        }
        orderResult = null;
        try {
            // Overwrites any uid in the params with the current user id, so a call made before
            // login sends uid 0.
            params.setUid(Integer.parseInt(userId));
            AsyncTask task = new AsyncTask() {

                // The permission check and the server call both run on the AsyncTask's background
                // thread.
                protected String fetchOrder(Object... object) {
                    SDKTools.checkPermission(activity);
                    return ServerApi.createOrder(params);
                }

                protected void onPostResult(String result) {

                }

                @Override
                protected Object doInBackground(Object... params) {
                    return fetchOrder(params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onPostResult((String) result);
                }

            };
            // get() waits for doInBackground's return value, which becomes the method's result.
            orderResult = (String) task.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return orderResult;
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onActivityResult");
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Code -10 also marks init as failed and stores the message. Every code, including -11, -40,
     * -50 and -60 from this class, reaches the listener unchanged.
     */
    public void notifyResult(int code, String msg) {
        if (code == -10) {
            initialized = false;
            initErrorMsg = msg;
            LogUtil.e("init faile!!!" + initErrorMsg);
        }
        for (IListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Posted to the main thread, so callbacks receive the activity after init has already moved
     * on.
     */
    public void onActivityCreate(final Activity activity) {

        Log.e("MergeSDK", "onCreate" + activity);


        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activityCallbacks != null) {
                    for (IActivityCallback callback : activityCallbacks) {
                        LogUtil.e("onCreate");
                        callback.onCreate(activity);
                    }
                }
            }
        });

    }

    /**
     * A different activity replaces and finishes the previous one. The LOG_DEBUG meta-data value,
     * when present, overrides the debug argument.
     */
    public void init(Activity activity, Boolean debug) {

        if (this.activity != null && !this.activity.equals(activity)) {
            Log.d("MergeSDK", "Warning!Reduplicate game activity was detected.Activity will finish immediately!");
            this.activity.finish();
        }
        this.activity = activity;
        onActivityCreate(this.activity);
        String logDebug = SDKTools.getMetaData(activity, "LOG_DEBUG");
        realAppId = SDKTools.getMetaData(activity, "zhangwan_real_appid");
        if (logDebug != null) {
            debug = Boolean.parseBoolean(logDebug);
        }
        Log.e("MergeSDK", "" + debug);
        debugMode = debug;
        // Startup begins only with network access; otherwise the error dialog shows a network
        // failure message and its retry runs startInit.
        if (SDKTools.isNetworkAvailable(activity)) {
            startInit();
        } else {
            initErrorMsg = "网络连接失败";
            showInitErrorDialog();
        }
    }

    /**
     * Must run before setGameIds, which reads MERGE_CHANNEL from the sdkParams loaded here.
     */
    public void initParams(Context context) {
        PluginFactory.getInstance().loadPluginInfo(context);
        sdkParams = PluginFactory.getInstance().getSDKParams(context);
        bundle = PluginFactory.getInstance().getMetaData(context);
    }

    public void dispatchNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                LogUtil.e("onNewIntent");
                callback.onNewIntent(intent);
            }
        }
    }

    /**
     * Adds only while the list is empty; later callbacks, duplicates and null are silently
     * ignored.
     */
    public void addActivityCallback(IActivityCallback callback) {
        if (!activityCallbacks.contains(callback) && activityCallbacks.size() == 0 && callback != null) {
            activityCallbacks.add(callback);
        }
    }

    /**
     * Like addActivityCallback, keeps only the first non-null listener.
     */
    public void addListener(IListener listener) {
        if (!listeners.contains(listener) && listeners.size() == 0 && listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * With sync false the params are paid with their own order id. With sync true an order is
     * first created on a new thread, and its id and extension are copied into the params on the UI
     * thread before paying.
     */
    public void submitPay(final PayParams params, boolean sync) {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            // getGameId() is dereferenced, so setGameIds must have been called. For this one game
            // id the role id is read as hexadecimal and replaced by its decimal text, for example
            // "1f" becomes "31".
            if (getGameId().equals("10093")) {
                LogUtil.i("before:" + params.getRoleID());
                params.setRoleID(String.valueOf(Integer.parseInt(params.getRoleID(), 16)));
                LogUtil.i("after:" + params.getRoleID());
            }
            LogUtil.e("before sync");
            if (!sync) {
                payWithCurrentToken(params);
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.e("enter sync");
                        final OrderParams orderParams = buildOrderParams(params);
                        final String result = ServerApi.createOrder(orderParams);
                        // The result is handled on the UI thread, so notifyResult and the pay call
                        // both happen there.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (result == null) {
                                    LogUtil.e("获取订单失败,result:" + result);
                                    notifyResult(-50, "获取订单失败,result:" + result);
                                } else {
                                    JSONObject order_messageState;
                                    JSONObject order_messageData;
                                    int state;
                                    String msg;
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        order_messageState = json.optJSONObject("state");
                                        order_messageData = json.optJSONObject("data");
                                        state = order_messageState.optInt("code", 0);
                                        // Any state code other than 1, including a missing one
                                        // (default 0), ends the payment with -50 and no pay call.
                                        if (state != 1) {
                                            msg = order_messageState.optString("msg", "获取订单失败");
                                            notifyResult(-50, "获取订单失败");
                                            LogUtil.e("获取订单失败. state = " + state + "; msg = " + msg);
                                            return;
                                        } else {
                                            LogUtil.e("获取订单成功,result:" + result);
                                            // The server's order id replaces the params' own one
                                            // and becomes the id reported by onPaySuccess.
                                            orderId = order_messageData.optString("orderID");
                                            String extension = order_messageData.optString("extension");
                                            params.setOrderID(orderId);
                                            params.setExtension(extension);
                                        }
                                    } catch (JSONException e) {
                                        LogUtil.e("获取订单异常,result:" + result);
                                        e.printStackTrace();
                                        notifyResult(-50, "获取订单失败");
                                        return;
                                    }
                                    payWithCurrentToken(params);
                                }
                            }
                        });

                    }
                }).start();
            }
        }
    }

    public void share(final ShareParams params) {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgShare.getInstance().share(params);
                }
            });
        }
    }

    /**
     * Requires a completed login, because user id and name come from the stored token. The same
     * data goes to the user plugin and the server on the calling thread.
     */
    public void submitExtraData(UserExtraData extraData) {
        if (!loggedIn) {
            notifyResult(-40, "用户未登录");
        } else {
            // Applies the same hexadecimal-to-decimal role id conversion as submitPay, for the
            // same game id.
            if (getGameId().equals("10093")) {
                LogUtil.i("before:" + extraData.getRoleID());
                extraData.setRoleID(String.valueOf(Integer.parseInt(extraData.getRoleID(), 16)));
                LogUtil.i("after:" + extraData.getRoleID());
            }
            extraData.setUserID(token.getUserID());
            extraData.setUserName(token.getSdkUsername());
            plgUser.getInstance().submitExtraData(extraData);
            ServerApi.submitUserInfo(extraData);
        }
    }

    /**
     * mainHandler is set when the instance is built and never reassigned, so runnables go through
     * it to the main looper.
     */
    @SuppressWarnings("deprecation")
    public void runOnMainThread(Runnable r) {
        if (mainHandler != null) {
            mainHandler.post(r);
        } else if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * Acts only when initialized and not logged in, starting plugin login with the event name;
     * once logged in, the call does nothing.
     */
    public void reportEvent(final String eventName) {
        if (!initialized) {
            showInitErrorDialog();
        } else if (!loggedIn) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().login(eventName);
                }
            });
        }
    }

    /**
     * MERGE_CHANNEL comes from sdkParams when initParams has loaded it, otherwise it defaults to
     * "2".
     */
    public void setGameIds(String gameId, String gameKey) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        if (sdkParams != null && sdkParams.contains("MERGE_CHANNEL")) {
            mergeChannel = sdkParams.getString("MERGE_CHANNEL");
        } else {
            mergeChannel = "2";
        }
    }

    public SDKParams getSdkParams() {
        return sdkParams;
    }

    /**
     * Sends the text through ServerApi.notifyPayResult on a background thread and discards the
     * result.
     */
    public void uploadLog(final String logContent) {
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ServerApi.notifyPayResult(logContent);
                return null;
            }
        };
        task.execute();
    }

    public void reportRole(final String roleInfo) {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().reportRole(roleInfo);
                }
            });
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getOrderResult() {
        return orderResult;
    }

    /**
     * Verifies on a new thread and hands the result back on the activity's UI thread, so init must
     * have stored an activity first.
     */
    public void verifyLoginToken(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SDKToken result = ServerApi.checkLogin(token);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult(result);
                    }
                });
            }
        }).start();
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Always logs the message, but shows a toast only once an activity has been stored.
     */
    public void showToast(final String message) {
        LogUtil.e(message + "");
        if (activity != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getMergeChannel() {
        return mergeChannel;
    }

    public int getSdkChannelId() {
        return sdkChannelId;
    }

    /**
     * Prefers the OAID from the identifier SDK and otherwise uses SDKTools.creatUUID for the
     * stored activity.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return SDKTools.creatUUID(activity);
    }

    /**
     * Returns "" when sdkParams has not been loaded or lacks SDK_VERSION_CODE.
     */
    public String getSdkVersionCode() {
        if (sdkParams != null && sdkParams.contains("SDK_VERSION_CODE")) {
            return sdkParams.getString("SDK_VERSION_CODE");
        } else {
            return "";
        }
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public String getUserId() {
        return userId;
    }

    public SDKToken getToken() {
        return token;
    }

    /**
     * Also the retry target of the init error dialog, so each call repeats the OAID lookup and the
     * channel query.
     */
    @SuppressLint("StaticFieldLeak")
    public void startInit() {
        initIdentifier();
    }

    public String getInitData() {
        return initData;
    }

    /**
     * Not initialized shows the error dialog, logged in resends the stored token to the listener,
     * dialog mode opens the login dialog, and otherwise plugin login starts after one second.
     */
    public void login() {
        LogUtil.i("cp click login");
        if (!initialized) {
            showInitErrorDialog();
        } else {
            if (loggedIn) {
                LogUtil.i("islogined");
                for (IListener listener : listeners) {
                    listener.onLoginResult(token);
                }
            } else {
                if ("1".equals(checkAccountPwd)) {
                    LogUtil.d("showLoginDialog");
                    showLoginDialog();
                } else {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside the task ends the timer's thread after this single
                            // run.
                            timer.cancel();
                            autoLogin();
                        }
                    }, 1000);
                }
            }
        }
    }

    public void openUserCenter() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().showAccountCenter();
                }
            });
        }
    }

    public void openForum() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().openForum();
                }
            });
        }
    }

    public void openCustomerService() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().openCustomerService();
                }
            });
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void openRealNameAuth() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plgUser.getInstance().realNameRegister();
                }
            });
        }
    }

    /**
     * Resets checkAccountPwd to "0", so later logins take the automatic path until channel info is
     * parsed again.
     */
    public void onLogout() {
        LogUtil.d("onLogout");
        loggedIn = false;
        for (IListener listener : listeners) {
            listener.onLogout();
        }
        plgAnalytics.getInstance().logout();
        checkAccountPwd = "0";
    }

    /**
     * The only place that sets initialized to true, which unlocks login, pay, share and the other
     * gated calls.
     */
    public void onInitSuccess() {
        initialized = true;
        for (IListener listener : listeners) {
            listener.onInit();
            LogUtil.e("init success!!!");
        }
    }

    /**
     * Reports the last order id stored by submitPay or payWithCurrentToken.
     */
    public void onPaySuccess() {
        showToast("充值成功");
        for (IListener listener : listeners) {
            listener.onPayResult(orderId);
        }
    }

    /**
     * Runs the account and password check off the UI thread after a one-second pause, then handles
     * the token on the UI thread through handleLoginResult.
     */
    @SuppressWarnings("all")
    class LoginTask extends AsyncTask {

        protected SDKToken requestLogin(String... params) {
            // The first argument is the JSON text with user and pwd built by the login button.
            String loginParam = params[0];
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return ServerApi.checkChannelLogin(loginParam);
        }

        protected void onTokenResult(SDKToken result) {
            handleLoginResult(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestLogin((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTokenResult((SDKToken) result);
        }

    }

    /**
     * Clears only the login flag; the token and user ids stay until the next successful login
     * replaces them.
     */
    public void onExit() {
        loggedIn = false;
        for (IListener listener : listeners) {
            listener.onExit();
        }
    }

}
