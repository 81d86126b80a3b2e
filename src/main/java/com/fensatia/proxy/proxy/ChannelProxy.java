/*
 * Bridges a game to a channel SDK and a shared backend server: init, login, role submission,
 * payment and exit each pass through a server step before or after the abstract proxy* hooks that
 * a channel subclass implements. init must run first; it queries a notice endpoint and an init
 * endpoint on a background thread, up to five tries each, then runs proxyInit on the main thread.
 * login needs hasInit, runs proxyLogin, verifies the result with the server and records userID and
 * hasLogin; logout, submitRoleInfo and pay each return early without hasLogin. A role submission
 * made while no alarm is scheduled starts a repeating broadcast to DetectionReceiver, which logout
 * cancels.
 */
package com.fensatia.proxy.proxy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.fensatia.center.views.other.GambleDialog;
import com.fensatia.proxy.beans.DownTimeResult;
import com.fensatia.proxy.beans.GamePayParams;
import com.fensatia.proxy.beans.GameRoleInfo;
import com.fensatia.proxy.beans.InitResult;
import com.fensatia.proxy.beans.LoginResult;
import com.fensatia.proxy.beans.OrderCreateResult;
import com.fensatia.proxy.beans.ResponseBean;
import com.fensatia.proxy.callbacks.IConnectionListener;
import com.fensatia.proxy.callbacks.IExitListener;
import com.fensatia.proxy.callbacks.IInitListener;
import com.fensatia.proxy.callbacks.ILoginListener;
import com.fensatia.proxy.callbacks.ILogoutListener;
import com.fensatia.proxy.callbacks.IPayListener;
import com.fensatia.proxy.callbacks.ISubmitRoleInfoListener;
import com.fensatia.proxy.impl.IChannelInfo;
import com.fensatia.proxy.utils.ConfigReaderUtil;
import com.fensatia.proxy.utils.GSONUtil;
import com.fensatia.proxy.utils.HttpRequestUtil;
import com.fensatia.proxy.utils.LogUtil;
import com.fensatia.proxy.utils.NetworkUtil;
import com.fensatia.proxy.utils.ThreadUtil;
import com.fensatia.proxy.utils.ToastUtil;
import com.fensatia.proxy.utils.UpdateAPKUtil;
import com.fensatia.proxy.views.TradeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for one channel integration: subclasses supply the proxy* hooks and the IChannelInfo
 * values, while this class owns the login state, the server calls and the detection alarm.
 */
public abstract class ChannelProxy implements IChannelInfo{

    /**
     * Action set on the detection broadcast both when it is scheduled and when it is cancelled;
     * the two intents must carry the same action for the cancel to match the scheduled
     * PendingIntent.
     */
    public static final String GAMBLE_DETECTION_ACTION = "gamble_detection";
    /**
     * Converted to milliseconds when scheduling, so 60 becomes 60 * 1000 = 60000 ms between
     * broadcasts.
     */
    private static final int DETECTION_INTERVAL_SECS = 60;//轮询时间间隔(s)

    /**
     * Set only by init; connectServer, the login dialogs and onBackPressed all use this activity
     * rather than one passed to them.
     */
    private Activity mActivity;
    /**
     * Used by exit for the confirm dialog and also passed to the update dialog during init.
     */
    private IExitListener mExitListener;
    /**
     * Target of the wrapper returned by getLogoutListener; it must be registered through
     * addLogoutListener before that wrapper fires.
     */
    private ILogoutListener mLogoutListener;

    /**
     * Becomes true on the main thread once the server init succeeds with no pending update, before
     * the channel's own init has reported back.
     */
    private boolean hasInit;//是否已进行初始化
    private boolean hasLogin;//是否已进行登录

    /**
     * Filled from the server login response and sent with role submissions, orders, the detection
     * alarm and the trade screen.
     */
    private String userID;//用户的id

    /**
     * Written by the notice request listener; a non-null value ends the retry loop.
     */
    private DownTimeResult mDownTimeData;//停服接口返回
    /**
     * Written by the init request listener; it counts as success only when non-null with code 0,
     * and login checks it again.
     */
    private InitResult mInitResult;//初始化接口返回

    /**
     * True while the repeating alarm is scheduled; submitRoleInfo sets it and logout clears it, so
     * the alarm is scheduled and cancelled at most once per login.
     */
    private boolean detecting = false;//防止重复轮询
    /**
     * Obtained lazily on the first scheduling and reused by logout to cancel the same alarm.
     */
    private AlarmManager manager;//定时器

    /**
     * Set during init only when the server's is_red_packet field is exactly "1"; it keeps its
     * default false otherwise.
     */
    private boolean isRedBagMode = false;//是否是红包模式

    //生命周期管理
    public void onApplicationAttachBaseContext(Application application, Context context){
        // The four application-level hooks only log; unlike the activity hooks below, they have no
        // proxy counterpart to forward to.
        LogUtil.i("Gamble_Life","onApplicationAttachBaseContext");
    }
    public void onApplicationCreate(Application application){
        LogUtil.i("Gamble_Life","onApplicationCreate");
    }
    public void onApplicationConfigurationChanged(Application application, Configuration configuration){
        LogUtil.i("Gamble_Life","onApplicationConfigurationChanged");
    }
    public void onApplicationTerminate(Application application){
        LogUtil.i("Gamble_Life","onApplicationTerminate");
    }

    /**
     * Each activity hook logs, then forwards to its abstract proxyOn* counterpart so the channel
     * sees the same lifecycle as the game.
     */
    public void onStart(){
        LogUtil.i("Gamble_Life","onStart");
        proxyOnStart();
    }
    public void onResume(){
        LogUtil.i("Gamble_Life","onResume");
        proxyOnResume();
    }
    public void onPause(){
        LogUtil.i("Gamble_Life","onPause");
        proxyOnPause();
    }
    public void onStop(){
        LogUtil.i("Gamble_Life","onStop");
        proxyOnStop();
    }
    public void onRestart(){
        LogUtil.i("Gamble_Life","onRestart");
        proxyOnRestart();
    }
    public void onDestroy(){
        LogUtil.i("Gamble_Life","onDestroy");
        proxyOnDestroy();
    }
    public void onBackPressed(){
        LogUtil.i("Gamble_Life","onBackPressed");
        // proxyOnBackPressed returns true when the channel handled the key; on false the shared
        // exit flow runs with the activity stored by init.
        if(!proxyOnBackPressed()){
            exit(mActivity);
        }
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        LogUtil.i("Gamble_Life","onRequestPermissionsResult");
        proxyOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        LogUtil.i("Gamble_Life","onActivityResult");
        proxyOnActivityResult(requestCode, resultCode, intent);
    }
    public void onNewIntent(Intent intent){
        LogUtil.i("Gamble_Life","onNewIntent");
        proxyOnNewIntent(intent);
    }
    public void onConfigurationChanged(Configuration newConfig){
        LogUtil.i("Gamble_Life","onConfigurationChanged");
        proxyOnConfigurationChanged(newConfig);
    }
    public void onWindowFocusChanged(boolean hasFocus){
        LogUtil.i("Gamble_Life","onWindowFocusChanged");
        proxyOnWindowFocusChanged(hasFocus);
    }

    /**
     * 游戏启动
     * @param activity 用于获取渠道等信息
     * @param iInitListener 初始化事件回调
     */
    public void init(Activity activity, IInitListener iInitListener){
        LogUtil.i("Gamble_Life","init");
        // Stored before connecting because every later step of the handshake, including the
        // background retries, reads mActivity.
        mActivity = activity;
        //连接服务器
        connectServer(iInitListener);
    }

    /**
     * 连接服务器获取必要信息
     * @param iInitListener 初始化事件回调
     */
    private void connectServer(final IInitListener iInitListener) {
        //检查网络
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            // Without a network the attempt ends at once on the caller's thread: a toast plus
            // onFail, with no request and hasInit left false.
            ToastUtil.showMessage(mActivity, "无法连接到网络!请打开任意网络连接方式后重启游戏!");
            iInitListener.onFail( "无法连接到网络!请打开任意网络连接方式后重启游戏!");

        } else {//网络正常

            //在后台线程中请求网络
            ThreadUtil.getInstance().runOnBackgroundThread(new Runnable() {
                // The whole handshake runs off the main thread because both retry loops make
                // blocking requests one after another.
                @Override
                public void run() {

                    IConnectionListener noticeListener = new IConnectionListener() {

                        @Override
                        public <T extends ResponseBean> void onSuccess(T t) {
                            LogUtil.e("Gamble_Net", t.toString());
                            // The response is cast to DownTimeResult, matching the class passed to
                            // the get call below.
                            mDownTimeData = (DownTimeResult)t;
                        }

                        @Override
                        public void onFail(String failMsg) {
                            LogUtil.e("Gamble_Net", "SDK发起网络请求失败: " + failMsg);
                        }
                    };

                    //连接服务器,最多查询5次
                    for (int i = 0; i < 5; i++) {
                        // 检查是否停服
                        HttpRequestUtil.get(mActivity, "https://sdk-api.example/sdk/notice.json", null, DownTimeResult.class, noticeListener);

                        // The check runs right after get returns, so an attempt counts only if the
                        // listener has set mDownTimeData by then; five empty attempts mean
                        // failure.
                        if (mDownTimeData != null)
                            break;

                        // Attempts are numbered from 1, so the third failed try logs as attempt 3.
                        LogUtil.e("Gamble_Common", "第 " + (i + 1) + " 次连接服务器失败!");
                    }

                    //检查停服接口是否成功获取数据
                    if (mDownTimeData == null) {//服务器没有连接成功
                        // Reached after five tries with no notice data; the toast and failure
                        // callback are posted to the main thread.
                        ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(mActivity, "服务器维护中!请稍后再重启游戏!");
                                iInitListener.onFail( "服务器维护中!请稍后再重启游戏!");
                            }
                        });
                    } else {
                        // An empty notice content means normal service and init continues; any
                        // text is treated as a maintenance notice and the branch below shows it
                        // instead.
                        if (TextUtils.isEmpty(mDownTimeData.getContent())) {//没有停服公告则继续初始化

                            IConnectionListener initResultListener = new IConnectionListener() {

                                @Override
                                public <T extends ResponseBean> void onSuccess(T t) {
                                    mInitResult = (InitResult) t;
                                }

                                @Override
                                public void onFail(String failMsg) {
                                    LogUtil.e("Gamble_Net", "SDK发起网络请求失败: " + failMsg);
                                }
                            };

                            //连接服务器,最多连接五次
                            for (int i = 0; i < 5; i++) {
                                //执行初始化
                                Map<String, String> params = new HashMap<>();
                                // ct and ac together select the server action; here they request
                                // the init action.
                                params.put("ct", "init");
                                params.put("ac", "index");
                                // The map receives channel, channel_id and platform_version from
                                // addChannelInfo before it is posted.
                                HttpRequestUtil.post(mActivity, "https://sdk-api.example/", addChannelInfo(params), InitResult.class, initResultListener);

                                // A response with a non-zero code is retried like a network
                                // failure, up to five tries in all.
                                if (mInitResult != null && mInitResult.getCode() == 0)
                                    break;

                                LogUtil.e("Gamble_Common", "第 " + (i + 1) + " 次初始化融合SDK失败!");
                            }

                            // The result is handled on the main thread because it may show dialogs
                            // and calls back into the game and channel.
                            ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (mInitResult != null && mInitResult.getCode() == 0) {//初始化接口数据成功获取

                                        // A non-empty update URL takes priority over everything
                                        // else: the update dialog is shown and init stops there.
                                        if (!TextUtils.isEmpty(mInitResult.getInit_game_update())) {//游戏是否存在更新
                                            //执行更新
                                            LogUtil.e("Gamble_Common", "download: " + String.valueOf(mInitResult));
                                            // The file name joins the package ID parameter and the
                                            // update version, so package ID 1001 and version 2.3
                                            // give 1001-2.3.apk.
                                            new UpdateAPKUtil(mActivity).showUpdateDialog(mInitResult.getInit_game_update(), ConfigReaderUtil.getSDKParam("Gamble_PackageID")+"-"+mInitResult.getInit_game_update_version()+".apk", mInitResult.getInit_game_update_content(), mExitListener);
                                            // Returning here leaves hasInit false and calls
                                            // neither listener method, so the game receives no
                                            // init result while an update is offered.
                                            return;
                                        }

                                        //融合SDK初始化成功
                                        hasInit = true;

                                        //构建返回给游戏层的必要信息
                                        final JSONObject initSuccessParams = new JSONObject();

                                        // JSONObject.put declares a checked exception; a failure
                                        // is only logged and init continues with whatever was
                                        // added.
                                        try {
                                            //H5链接
                                            if (!TextUtils.isEmpty(mInitResult.getH5_url())) {
                                                // The H5 URL is the only key the game receives, and
                                                // it is added only when the server sent a non-empty
                                                // value.
                                                initSuccessParams.put("gamble_H5_URL", mInitResult.getH5_url());
                                            }

                                        } catch (Exception e) {
                                            LogUtil.exception(e);
                                        }

                                        //判断游戏是否为红包模式
                                        if (!TextUtils.isEmpty(mInitResult.getIs_red_packet())) {
                                            // Only the exact string "1" enables red-packet mode;
                                            // "0", "true" or any other value leaves it off.
                                            if(mInitResult.getIs_red_packet().equals("1")){
                                                isRedBagMode = true;
                                            }
                                        }

                                        //执行渠道初始化
                                        proxyInit(mActivity, new IInitListener() {
                                            //渠道初始化成功
                                            @Override
                                            public void onSuccess(String params) {
                                                // The game receives the server-derived
                                                // initSuccessParams; the params string reported by
                                                // the channel is ignored.
                                                LogUtil.e("Gamble_Common", "渠道初始化成功返回的信息: "+initSuccessParams.toString());
                                                iInitListener.onSuccess(initSuccessParams.toString());
                                            }

                                            //渠道初始化失败
                                            @Override
                                            public void onFail(String failMsg) {
                                                // The channel's failure is forwarded unchanged;
                                                // hasInit was already set to true above, so it stays
                                                // true on this path.
                                                iInitListener.onFail(failMsg);
                                            }
                                        });
                                    } else {//初始化接口未获取到数据
                                        // Reached when all five init attempts ended without a
                                        // code-0 response.
                                        ToastUtil.showMessage(mActivity, "服务器维护中!请稍后再重启游戏!");
                                        iInitListener.onFail( "服务器维护中!请稍后再重启游戏!");
                                    }
                                }
                            });
                        } else {
                            ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On the notice path only the dialog is shown; neither
                                    // listener method is called and hasInit stays false.
                                    GambleDialog gambleDialog = new GambleDialog(mActivity);
                                    gambleDialog.BuildTips("公告",mDownTimeData.getContent(),"确认",true,null).show();
                                }
                            });
                        }
                    }
                }
            });
        }

    }

    /**
     * 登录
     * @param activity 上下文
     * @param iLoginListener 登录事件回调
     */
    public void login(final Activity activity, final ILoginListener iLoginListener){
        LogUtil.i("Gamble_Life","login");
        //检查初始化是否成功
        if(!hasInit || mInitResult == null){
            // Login needs both a completed init and the stored init response; otherwise it fails
            // at once without contacting the channel.
            ToastUtil.showTips(activity, "初始化失败!请检查网络状况,稍后再重启游戏!");
            iLoginListener.onFail("初始化失败!请检查网络状况,稍后再重启游戏!");
            return;
        }

        // Channel login runs first; only its success string goes on to the server, which makes the
        // final decision.
        proxyLogin(activity, new ILoginListener() {
            @Override
            public void onSuccess(String params) {
                LogUtil.e("Gamble_Common", "渠道登录验证成功: "+params);

                Map<String, String> proxyParam = new HashMap<>();
                // The channel's raw success string is sent unchanged as the data field for the
                // server to verify.
                proxyParam.put("data", params);
                proxyParam.put("ct", "user");
                proxyParam.put("ac", "login");

                // Asynchronous post: login state changes happen inside this callback, not when
                // login returns.
                HttpRequestUtil.postAsync(activity, "https://sdk-api.example/", addChannelInfo(proxyParam), LoginResult.class, new IConnectionListener() {
                    @Override
                    public <T extends ResponseBean> void onSuccess(T t) {
                        //得到返回值
                        LoginResult loginResult = (LoginResult)t;

                        //如果登录成功
                        if(loginResult.getCode() == 0){

                            // Only a code-0 response marks the user logged in and stores the id
                            // that later calls depend on.
                            hasLogin = true;
                            userID = loginResult.getUser_id();//获取用户的Id

                            //显示公告
                            if(loginResult.getInit_notice() != null){
                                // An optional notice from the login response is shown, with its
                                // title and content taken from that response.
                                GambleDialog gambleDialog = new GambleDialog(mActivity);
                                gambleDialog.BuildTips(loginResult.getInit_notice().getTitle(),loginResult.getInit_notice().getContent(),"确认",true,null).show();
                            }

                            //回调融合SDK成功结果
                            iLoginListener.onSuccess(GSONUtil.convertToString(loginResult));

                        }else{//登录失败
                            // Any non-zero code fails the game's login; hasLogin and userID are
                            // not touched on this path.
                            iLoginListener.onFail("SDK登录验证失败: "+loginResult.getMsg());

                            //禁止登录则登出渠道账号
                            if(loginResult.getCode() == 10011){
                                // Only code 10011 gets the extra dialog; other failure codes just
                                // report onFail.
                                GambleDialog gambleDialog = new GambleDialog(mActivity);
                                gambleDialog.BuildTips("登录失败",loginResult.getMsg(),"确定", false, new GambleDialog.GambleDialogListener() {
                                    @Override
                                    public void ensure() {
                                        // Confirming the dialog logs the channel account out
                                        // directly through the hook, bypassing logout's hasLogin
                                        // check and alarm cancel.
                                        proxyLogout(mActivity);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                }).show();
                            }
                        }
                    }
                    @Override
                    public void onFail(String failMsg) {
                        // A transport failure is reported with the network prefix, so the game can
                        // tell it apart from a server rejection.
                        LogUtil.e("Gamble_Net", "SDK发起网络请求失败: " + failMsg);
                        iLoginListener.onFail("SDK发起网络请求失败: " + failMsg);
                    }
                });
            }

            @Override
            public void onFail(String failMsg) {
                // A channel-side failure stops the flow before any server request.
                LogUtil.e("Gamble_Common", "渠道登录验证失败: "+failMsg);
                iLoginListener.onFail(failMsg);
            }
        });
    }

    /**
     * 添加登出回调
     * @param iLogoutListener 登出回调
     */
    public void addLogoutListener(ILogoutListener iLogoutListener){
        // Only one listener is kept; a later call replaces the earlier one.
        mLogoutListener = iLogoutListener;
    }

    /**
     * 获取渠道登出监听
     * @return 渠道登出事件监听
     */
    public ILogoutListener getLogoutListener(){
        // Wrapper for channel code to invoke: it clears hasLogin first so calls made from the
        // game's callback already see the user as logged out.
        return new ILogoutListener() {
            @Override
            public void onLogout(Boolean isLegal) {
                hasLogin = false;
                mLogoutListener.onLogout(isLegal);
            }
        };
    }

    /**
     * 登出
     * @param activity 上下文
     */
    public void logout(Activity activity){
        LogUtil.i("Gamble_Life","logout");
        // Without a login this only logs; the channel is not asked to log out.
        if(!hasLogin) {
            LogUtil.e("Gamble_Common", "请先完成登录再进行其它操作!");
            return;
        }

        // The flag is cleared before the channel call, so pay and role submission are refused from
        // here on.
        hasLogin = false;
        proxyLogout(activity);
        //关闭轮询
        if(detecting){//防止重复取消
            detecting = false;
            // The cancel intent repeats the target class and action of the scheduled one;
            // PendingIntent matching ignores extras, so the role data need not be rebuilt.
            Intent intent = new Intent(activity, DetectionReceiver.class);
            intent.setAction(GAMBLE_DETECTION_ACTION);
            // Request code 1 must equal the code used when scheduling, or cancel would not find
            // the alarm.
            PendingIntent sender = PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(sender);
        }
    }

    /**
     * 提交角色事件
     * @param activity 上下文
     * @param gameRoleInfo 角色信息
     * @param iSubmitRoleInfoListener 提交角色信息回调
     */
    public void submitRoleInfo(final Activity activity, final GameRoleInfo gameRoleInfo, final ISubmitRoleInfoListener iSubmitRoleInfoListener){
        LogUtil.i("Gamble_Life","submitRoleInfo");
        // Without a login the call only logs and returns; the listener is never called.
        if(!hasLogin) {
            LogUtil.e("Gamble_Common", "请先完成登录再进行其它操作!");
            return;
        }

        //检查轮询定时器是否已开启
        if(!detecting){
            // The AlarmManager is fetched once and kept so logout can cancel through the same
            // field.
            if (manager == null) {//获取定时器
                manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            }
            LogUtil.e("Gamble_Common", "detecting");
            //开启定时检测进程
            detecting = true;
            // The extras are a snapshot of this first submission after login; while detecting
            // stays true, later submissions do not update them.
            Intent intent = new Intent(activity, DetectionReceiver.class);
            //实际项目中要包含的参数
            intent.putExtra("role_id", gameRoleInfo.getRoleId());//角色id
            intent.putExtra("role_name", gameRoleInfo.getRoleName());//角色名
            intent.putExtra("role_level", String.valueOf(gameRoleInfo.getRoleLevel()));//角色等级
            intent.putExtra("server_id", String.valueOf(gameRoleInfo.getServerId()));//服务器id
            intent.putExtra("server_name", gameRoleInfo.getServerName());//服务器名称
            intent.putExtra("vip_level", String.valueOf(gameRoleInfo.getVip()));//vip等级
            intent.putExtra("balance", String.valueOf(gameRoleInfo.getBalance()));//元宝数量
            intent.putExtra("guild_name", gameRoleInfo.getPartyName());//公会名字
            intent.putExtra("guild_id", String.valueOf(gameRoleInfo.getPartyId()));//公会id
            intent.putExtra("fighting", "0");//战斗力
            // The timestamp is fixed at scheduling time, so every repeated broadcast carries the
            // same value.
            intent.putExtra("time_stamp", String.valueOf(System.currentTimeMillis()));//当前时间戳

            //用户的id
            intent.putExtra("user_id", userID);//用户的id

            //渠道信息
            intent.putExtra("channelName", getChannelName());//渠道名称
            intent.putExtra("channelId", String.valueOf(getChannelID()));//渠道id
            intent.putExtra("channelVersion", getChannelVersion());//平台版本

            //设置广播Action
            intent.setAction(GAMBLE_DETECTION_ACTION);
            // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent; the
            // repeating RTC_WAKEUP alarm then fires first at the current time and every 60000 ms
            // after.
            PendingIntent sender = PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //无论目标进程是否存活，都开启定时发送广播
            manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), DETECTION_INTERVAL_SECS * 1000, sender);
        }

        // The submit type decides whether the server sees this event; only 2, 3 and 4 are sent
        // there.
        int submitType = gameRoleInfo.getSubmitType();
        //2、3、4 需要与服务器同步角色数据
        switch (submitType){
            case 2:
            case 3:
            case 4:

                Map<String, String> proxyParam = new HashMap<>();
                // Every synced type uses ct role; ac is add for type 2, login for type 3 and level
                // for type 4.
                if (gameRoleInfo.getSubmitType() == 2) {//角色创建
                    proxyParam.put("ct", "role");
                    proxyParam.put("ac", "add");
                } else if (gameRoleInfo.getSubmitType() == 3) {//进入游戏
                    proxyParam.put("ct", "role");
                    proxyParam.put("ac", "login");
                } else if (gameRoleInfo.getSubmitType() == 4) {//等级提升
                    proxyParam.put("ct", "role");
                    proxyParam.put("ac", "level");
                }
                // userID comes from the login response; a null there is put into the map as is.
                proxyParam.put("user_id", userID);
                proxyParam.put("role_id", gameRoleInfo.getRoleId());//角色id
                proxyParam.put("role_name", gameRoleInfo.getRoleName());//角色名
                proxyParam.put("role_level", String.valueOf(gameRoleInfo.getRoleLevel()));//角色等级
                proxyParam.put("server_id", String.valueOf(gameRoleInfo.getServerId()));//服务器id
                proxyParam.put("server_name", gameRoleInfo.getServerName());//服务器名称
                proxyParam.put("vip_level", String.valueOf(gameRoleInfo.getVip()));//vip等级
                proxyParam.put("balance", String.valueOf(gameRoleInfo.getBalance()));//元宝数量
                proxyParam.put("guild_name", gameRoleInfo.getPartyName());//公会名字
                proxyParam.put("guild_id", String.valueOf(gameRoleInfo.getPartyId()));//公会id
                // The server request sends this placeholder for combat power, while the alarm
                // extras above send "0".
                proxyParam.put("fighting", "无");//战斗力


                // For types 2 to 4 the channel hook runs only after the server answers with code
                // 0; any other code or a network error reports failure and skips the channel.
                HttpRequestUtil.postAsync(activity, "https://sdk-api.example/", addChannelInfo(proxyParam), ResponseBean.class, new IConnectionListener() {
                    @Override
                    public <T extends ResponseBean> void onSuccess(T t) {
                        if(t.getCode() == 0){
                            //回调提交成功
                            iSubmitRoleInfoListener.onSuccess();
                            //交给渠道处理角色信息
                            LogUtil.i("Gamble_Life","Submit role info to proxy");
                            proxySubmitRoleInfo(activity, gameRoleInfo);
                        }else{
                            iSubmitRoleInfoListener.onFail("提交角色信息失败: "+t.getMsg());
                        }
                    }

                    @Override
                    public void onFail(String failMsg) {
                        LogUtil.e("Gamble_Net", "SDK发起网络请求失败: " + failMsg);
                        iSubmitRoleInfoListener.onFail("SDK发起网络请求失败: " + failMsg);
                    }
                });
                break;
            // Other submit types skip the server, go straight to the channel and never call
            // iSubmitRoleInfoListener.
            default://正常提交
                //交给渠道处理角色信息
                LogUtil.i("Gamble_Life","Submit role info to proxy");
                proxySubmitRoleInfo(activity, gameRoleInfo);
                break;
        }
    }

    /**
     * 充值
     * @param activity 上下文
     * @param gamePayParams 充值参数
     * @param iPayListener 充值事件回调
     */
    public void pay(final Activity activity, final GamePayParams gamePayParams, final IPayListener iPayListener){
        LogUtil.i("Gamble_Life","pay");
        // Without a login the order request is not made and iPayListener is not called.
        if(!hasLogin) {
            LogUtil.e("Gamble_Common", "请先完成登录再进行其它操作!");
            return;
        }

        //根据游戏层传入的商品信息等参数拼凑字符串
        //提交订单参数
        Map<String, String> params = new HashMap<>();
        // The channel adds its own order fields, which travel to the server as one JSON string
        // under ext.
        Map<String, String> specialParams = getChannelOrderSpecialParam(gamePayParams);
        params.put("ext", GSONUtil.convertToString(specialParams));
        //渠道必要参数
        params.put("user_id", userID);

        // Server and role fields come from the pay parameters, not from the role submitted
        // earlier.
        params.put("server_id",String.valueOf(gamePayParams.getServerId()));
        params.put("server_name",gamePayParams.getServerName());
        params.put("role_id",gamePayParams.getRoleId());
        params.put("role_name",gamePayParams.getRoleName());
        params.put("role_level",String.valueOf(gamePayParams.getRoleLevel()));

        // The total price is sent as its String.valueOf form, unchanged.
        params.put("amount",String.valueOf(gamePayParams.getTotalPrice()));
        params.put("notify_url",gamePayParams.getCallBackUrl());
        params.put("callback_info",gamePayParams.getExtension());
        params.put("productId",gamePayParams.getProductId());
        params.put("productName",gamePayParams.getProductName());
        params.put("productDesc",gamePayParams.getProductDesc());
        // The game's product id is sent twice, as productId and as cp_product_id.
        params.put("cp_product_id",gamePayParams.getProductId());
        params.put("age","0");

        //独有参数
        params.put("ct", "pay");
        // ct pay with ac make_order asks the server to create the order.
        params.put("ac", "make_order");

        HttpRequestUtil.postAsync(activity, "https://sdk-api.example/", addChannelInfo(params), OrderCreateResult.class, new IConnectionListener() {
            @Override
            public <T extends ResponseBean> void onSuccess(T t) {
                //得到返回值
                OrderCreateResult orderCreateResult = (OrderCreateResult)t;

                //如果生成订单成功
                if(orderCreateResult.getCode() == 0){
                    // The server's order is attached to gamePayParams before either payment route,
                    // so both the trade screen and proxyPay receive it.
                    gamePayParams.setOrderCreateResult(orderCreateResult);

                    //cut_pay
                    if(orderCreateResult.isCut_pay()){
                        // The server's cut_pay flag chooses the route: true opens the H5 trade
                        // screen, false hands the order to the channel.
                        LogUtil.e("Gamble_Common", "订单方式: H5");
                        //H5
                        //设置H5订单结果监听
                        TradeActivity.iPayListener = new IPayListener() {
                            // Set as a static field on TradeActivity before the screen starts, so
                            // the screen can report back; only the latest order's listener is
                            // kept.
                            @Override
                            public void onSuccess(String orderResult) {
                                //回调游戏层充值成功消息
                                iPayListener.onSuccess(orderResult);
                                LogUtil.e("Gamble_Common", orderResult);

                                //回调融合SDK充值成功消息
                                orderResultSuccess(GSONUtil.convertToModel(orderResult, GamePayParams.class));
                            }
                            @Override
                            public void onFail(String failMsg) {
                                iPayListener.onFail(failMsg);
                            }
                        };
                        //跳转H5界面进行交易
                        Intent intent = new Intent(activity, TradeActivity.class);
                        // The trade screen gets the user and channel details as extras, since it
                        // does not read this object.
                        intent.putExtra("UserID", userID);
                        intent.putExtra("ChannelName", getChannelName());
                        intent.putExtra("ChannelID", getChannelID());
                        intent.putExtra("ChannelVersion", getChannelVersion());
                        intent.putExtra("GamePayParams", gamePayParams);
                        // Starting from the caller's activity; the outcome arrives through the
                        // static listener set above.
                        activity.startActivity(intent);
                    }else{
                        // In the channel route the game's listener is passed to proxyPay as is,
                        // without wrapping.
                        LogUtil.e("Gamble_Common", "订单方式: 渠道");
                        //通道
                        //调起渠道进行订单交易
                        proxyPay(activity, gamePayParams, iPayListener);
                    }
                }else{
                    // A non-zero order code fails the payment before either route is taken.
                    LogUtil.e("Gamble_Common", "生成订单信息失败: "+t.getMsg());
                    iPayListener.onFail("SDK生成订单信息失败:"+t.getMsg());
                }
            }

            @Override
            public void onFail(String failMsg) {
                LogUtil.e("Gamble_Net", "SDK发起网络请求失败: " + failMsg);
                iPayListener.onFail("SDK发起网络请求失败: " + failMsg);
            }
        });
    }

    /**
     * 添加退出回调
     * @param exitListener 退出事件回调
     */
    public void addExitListener(IExitListener exitListener){
        // The same listener serves the fallback confirm dialog, the channel exit and the update
        // dialog.
        mExitListener = exitListener;
    }

    /**
     * 游戏退出
     * @param activity 上下文
     */
    public void exit(Activity activity){
        LogUtil.i("Gamble_Life","exit");
        // Before init the channel is never asked because of short-circuit evaluation; after init
        // the fallback dialog appears only when proxyExit returns false.
        if(!hasInit || !proxyExit(activity, mExitListener)){
            //当渠道不支持退出操作时
            GambleDialog gambleDialog = new GambleDialog(activity);
            // The game's exit callback runs only on confirm; cancel just logs and the game keeps
            // running.
            gambleDialog.BuildConfirm("退出游戏", "不再多玩一会吗亲?", "退出", "取消", true, new GambleDialog.GambleDialogListener() {
                @Override
                public void ensure() {
                    LogUtil.i("Gamble_Life","退出游戏");
                    mExitListener.onExit();
                }

                @Override
                public void cancel() {
                    LogUtil.i("Gamble_Life","取消退出");
                }
            }).show();
        }
    }

    //为请求参数添加渠道信息
    private Map<String, String> addChannelInfo(Map<String, String> params){

        // A null map is replaced by a fresh one, so callers may pass null and still get channel
        // fields.
        if(params == null){
            params = new HashMap<>();
        }
        //api增加必要参数
        params.put("channel", getChannelName());
        // The three channel keys overwrite any caller values with the same names.
        params.put("channel_id", String.valueOf(getChannelID()));
        params.put("platform_version", getChannelVersion());

        // Returns the same map it was given, now changed, rather than a copy.
        return params;
    }

    /**
     * Meaningful only after a successful init; before that it returns the default false.
     */
    public boolean isRedBagMode(){
        return isRedBagMode;
    }

    //abstract
    protected abstract boolean proxyExit(Activity activity, IExitListener exitListener);
    /**
     * Called once the server init has succeeded; the channel must report through the given
     * listener for the game to get its result.
     */
    protected abstract void proxyInit(Activity activity, IInitListener iInitListener);
    /**
     * The channel's success string is forwarded to the server as the data field for verification.
     */
    protected abstract void proxyLogin(Activity activity, ILoginListener iLoginListener);
    protected abstract void proxyLogout(Activity activity);
    protected abstract void proxySubmitRoleInfo(Activity activity, GameRoleInfo gameRoleInfo);
    /**
     * The returned map is serialized to JSON and sent as the order's ext field.
     */
    protected abstract Map<String, String> getChannelOrderSpecialParam(GamePayParams gamePayParams);
    protected abstract void proxyPay(Activity activity, GamePayParams gamePayParams, IPayListener iPayListener);
    /**
     * Receives the H5 trade result parsed into GamePayParams after the game has been told of
     * success.
     */
    protected abstract void orderResultSuccess(GamePayParams orderResult);

    protected abstract void proxyOnStart();
    protected abstract void proxyOnResume();
    protected abstract void proxyOnPause();
    protected abstract void proxyOnStop();
    protected abstract void proxyOnRestart();
    protected abstract void proxyOnDestroy();

    /**
     * Return true when the channel consumed the back key; false makes onBackPressed start the
     * shared exit flow.
     */
    protected abstract boolean proxyOnBackPressed();
    protected abstract void proxyOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    protected abstract void proxyOnActivityResult(int requestCode, int resultCode, Intent intent);
    protected abstract void proxyOnNewIntent(Intent intent);

    protected abstract void proxyOnConfigurationChanged(Configuration newConfig);
    protected abstract void proxyOnWindowFocusChanged(boolean hasFocus);

}
