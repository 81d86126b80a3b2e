/*
 * Singleton that sits between the game and the SDK's UI, network tasks and floating window. inital
 * must run first: it stores the Activity, loads the asset images, reads device ids and starts the
 * loading UI, and setInitOK later marks the SDK ready. login, pay, enterGame and logout check
 * readiness and session state, report refusals through onResult with negative codes, and otherwise
 * hand work to ControlUI or a task class. The on* callbacks pass results to the registered
 * listener. Session and account state sit in one shared BaseInfo. startCheckTime runs the
 * anti-addiction check every five minutes for as long as a session id is set.
 */
package com.sdk.inner.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.ExtraData;
import com.sdk.inner.base.LoginInfo;
import com.sdk.inner.base.LoginResult;
import com.sdk.inner.base.PayParam;
import com.sdk.inner.log.LogUtil;
import com.sdk.inner.maneger.CheckTimeOutHelper;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.ui.dialog.FcmTipsDialog;
import com.sdk.inner.ui.floatmenu.FloatWindowManager;
import com.sdk.inner.ui.uiState;
import com.sdk.inner.ui.uiUtils;
import com.sdk.inner.utils.CommonFunctionUtils;
import com.sdk.inner.utils.SPUtil;
import com.sdk.inner.utils.task.EnterGameTask;
import com.sdk.inner.utils.task.H5GetOrderTask;
import com.sdk.inner.utils.task.PayStateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlCenter {

	/**
	 * Guards the lazy creation of the single instance in getInstance.
	 */
	private static Object mLock = new Object();
	private static ControlCenter instance;
	/**
	 * Created once in the constructor and shared: both getBaseInfo overloads return this same
	 * object, so callers that change it change the SDK's session state.
	 */
	private BaseInfo baseInfo;
	/**
	 * Set only in inital, so toasts, preferences and UI calls need inital to have run first.
	 */
	private Activity mContext;
	private static LoginService mLoginService;
	/**
	 * Holds at most one listener, because setListener adds only while the list is empty.
	 */
	private List<IListener> listeners;
	private LoginInfoChangeListener mLoginInfoChangeListener;

	private String mPackageName;

	// 初始化结束标记
	private boolean isInitOk = false;
	private Handler mainThreadHandler;

	private RegListener mReglistener;

   // 从assets里动态加载的res文件个数
	public final int imgNumInAssets = 59;

	// 防沉迷心跳: 登录后立即查询一次, 之后每5分钟一次, 直到登出
	public Handler mCheckTimeHandler = new Handler(Looper.getMainLooper());
	/**
	 * 5 × 60 × 1000 = 300000 ms, which is five minutes.
	 */
	private static final long CHECK_TIME_PERIOD = 5 * 60 * 1000;
	/**
	 * Reposts itself after each run. When isLogin is false it returns before postDelayed, so the
	 * chain ends on the first run after logout.
	 */
	private final Runnable mCheckTimeTask = new Runnable() {
		@Override
		public void run() {
			if (!isLogin()) {
				return;
			}
			// The query runs on a worker thread, as checkTimeOut asks; its tip shows on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					CheckTimeOutHelper helper = CheckTimeOutHelper.getInstance();
					// Clears any message left from an earlier round, so an old tip is not shown
					// again when this query sets none.
					helper.setMessage(null);
					helper.checkTimeOut(mContext);
					final String message = helper.getMessage();
					if (!TextUtils.isEmpty(message)) {
						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								new FcmTipsDialog(mContext, message).show();
							}
						});
					}
				}
			}).start();
			// Scheduled right after the worker starts, not after it finishes, so runs stay five
			// minutes apart whatever time the query takes.
			mCheckTimeHandler.postDelayed(this, CHECK_TIME_PERIOD);
		}
	};

	private ControlCenter() {
		baseInfo = new BaseInfo();
		mainThreadHandler = new Handler(Looper.getMainLooper());
		listeners = new ArrayList<IListener>(1);
		mLoginService = new LoginService();
	}

	/**
	 * The first call creates the instance under mLock; every later call returns that same object.
	 */
	public static ControlCenter getInstance() {
		synchronized (mLock) {
			if (instance == null) {
				instance = new ControlCenter();
			}
		}
		return instance;
	}

	/**
	 * 清空回调监听
	 */
	public void resetData() {
		// Empties the list so that setListener will accept a new listener again.
		if (this.listeners != null) {
			this.listeners.clear();
		}
	}

	public String getPackageName() {
		return mPackageName;
	}

	/**
	 * 初始化完成标记. 若为true则可以进行登陆等操作
	 *
	 * @return
	 */
	public boolean isInited() {
		// Stays false until setInitOK is called, even after inital has returned.
		return baseInfo == null ? false : isInitOk;
	}

	public void setInitOK() {
		isInitOk = true;
	}

	/**
	 * 初始化sdk
	 *
	 * @param context
	 */
	public void inital(Context context, String appId, String appKey) {

		// The cast means inital needs an Activity; any other Context fails here with a
		// ClassCastException.
		mContext = (Activity) context;
		mPackageName = mContext.getPackageName();

		//加载sdk需要的图片
        HashMap<String,Bitmap> map=uiUtils.loadAssetsImg(mContext);

        // If the images fail to load, init stops here with code -1: no device ids are read, no
        // loading UI starts and no float window is set up.
        if(map==null){
        	onResult(-1,"sdk图片资源初始化失败");
			return;
		}

		//保存从assets里的加载的res为内存中的单例bean
        uiState.setResMap(map);
		//开始初始化sdk，启动加载动画
		reInit(context,appId, appKey);
		// 悬浮菜单
		reCreatMenu();
		// 悬浮窗口
		FloatWindowManager.getInstance().initFloatWindow(mContext);
	}

	public boolean isLogin() {
		// A session counts as live while the session id is non-empty; logout sets it to null and
		// getBaseInfo(JSONObject) fills it in.
		return (TextUtils.isEmpty(baseInfo.gSessionId) == false);
	}

	private boolean hasAccountInfo() {
		// True when a LoginInfo exists and its username is not the empty string; such saved
		// credentials are what autoLogin sends.
		return (baseInfo.login != null && !"".equals(baseInfo.login.getU()));
	}

	/**
	 * 重新初始化sdk
	 */
	public void reInit(Context context,String appId, String appKey) {
		// Reads from mContext rather than the context argument, so inital must already have stored
		// the Activity.
		baseInfo.androidId = CommonFunctionUtils.getAndroidID(mContext);
		baseInfo.gIMSI1 = CommonFunctionUtils.getImei1(mContext);
		baseInfo.gIMSI2 = CommonFunctionUtils.getImei2(mContext);
		LogUtil.i(baseInfo.androidId + "-" + baseInfo.gIMSI1 + "-"
				+ baseInfo.gIMSI2);

			// Before setInitOK, ControlUI runs the loading-init flow. Once ready, listeners get
			// onInit straight away.
			if (isInited() == false) {

					ControlUI.getInstance().doLoadingInit(baseInfo,context,appId, appKey);

			} else {
				onInit();
			}
	}

	/**
	 * 登陆界面
	 */
	public void login() {

		// Order of checks: not ready gives -2; no saved account opens the login UI; a saved
		// account logs in automatically only when the stored auto-login flag is true, and
		// otherwise also opens the login UI.
		if (isInited() == false) {
			onResult(-2,"sdk尚未初始化！");

		} else if (hasAccountInfo() != true) {           //账号信息为空

			ControlUI.getInstance().startUI(mContext,ControlUI.LOGIN_TYPE.LOGIN);
		}else {

			baseInfo.gIsAutoLogin = CommonFunctionUtils.getStringKeyForBoolValue(mContext, "game_is_auto_login");
			if(baseInfo.gIsAutoLogin){
				autoLogin();
			}else{
				ControlUI.getInstance().startUI(mContext,ControlUI.LOGIN_TYPE.LOGIN);
			}

		}
	}


	/**
	 * 自动登陆
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void autoLogin() {

		// The stored mobile flag, false when absent, decides whether the saved username and
		// password go to the mobile login or the account login. Both paths read baseInfo.login, so
		// it must not be null.
		boolean mobileFlag = CommonFunctionUtils.getStringKeyForBoolValue(mContext,
				"SDK_MOBILELOGIN_FLAG",false);

		if(mobileFlag){

			 ControlUI.getInstance().doLoadingLoginMobile(baseInfo.login.getU(), baseInfo.login.getP());
		}else {
			 ControlUI.getInstance().doLoadingLogin(baseInfo.login.getU(), baseInfo.login.getP());
		}
	}



	/**
	 * 登出
	 */
	public void logout() {

		// On success the session id is cleared and both stored flags are reset. The next login()
		// then shows the UI instead of logging in automatically, and the heartbeat stops on its
		// next run.
		if (isLogin() != true) {
			onResult(-4,"尚未登陆");
		} else {
			baseInfo.gSessionId = null;
			CommonFunctionUtils.setSharePreferences(mContext, "game_is_auto_login",false);
			CommonFunctionUtils.setSharePreferences(mContext, "SDK_MOBILELOGIN_FLAG",false);
			onLogout();
		}
	}


	/**
	 * 充值:
	 * 申请充值,如果成功，调起充值界面，否则给出提示
	 * @param price 充值金额
	 * @param serverName 区服名
	 * @param ServerID 区服id
	 * @param roleName 角色名称
	 * @param roleID 角色id
	 * @param roleLevel 角色等级
	 * @param goodsNAME 商品名
	 * @param goodsID 商品ID
	 * @param cpOrder cp订单信息
	 * @param extendstr 扩展信息
	 */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void pay(String price, String serverName, String ServerID, String roleName, String roleID,String roleLevel, String  goodsNAME,
					String goodsID, String cpOrder,String extendstr) {
		// Both refusals use code -3 and differ only in their message text.
		if (isInited() == false) {
			onResult(-3, "sdk未初始化");

		} else if(isLogin()!=true) {
			onResult(-3, "账号未登录");
		}else{

			// When the real-name switch is on, an unverified user gets a toast and the
			// verification page, and a verified minor gets a toast; in both cases no order is
			// made. When the switch is off, neither check runs.
			if(baseInfo.loginResult.isTrueNameSwitch()){
				if(!baseInfo.loginResult.isTrueName()){
					Toast.makeText(mContext,"国家法规规定,手游充值消费前须进行实名认证,未成年玩家不可在游戏内消费",Toast.LENGTH_SHORT).show();
					IDVerification();
					return;
				}else if(!baseInfo.loginResult.isAdult()){
					Toast.makeText(mContext,"因国家法规规定,未成年用户不可进行游戏充值",Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String uid=baseInfo.gUid;
			String username=baseInfo.loginResult.getUsername();
			// The parameters are kept on baseInfo before the task runs, so later steps of the
			// payment flow can read them from there.
			baseInfo.payParam = new PayParam(uid,username,price,serverName,ServerID,roleName,roleID,roleLevel,goodsNAME,goodsID,cpOrder,extendstr);

			LogUtil.d("支付金额：" + price);
			new PayStateTask(mContext).getPayState(baseInfo.payParam);
		}
	}



	/**
	 * 根据H5充值参数，获取平台订单
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void H5Pay(final PayParam payParam) {

		// Passes the given parameters straight to H5GetOrderTask, with none of the readiness or
		// login checks that pay makes.
		H5GetOrderTask h5GetOrderTask=new H5GetOrderTask();
		h5GetOrderTask.getOrderId(payParam);
	}

	/**
	 * 上报参数：
	 * type:上报类型
	 * serverID:区服id
	 * serverName:区服名
	 * roleID：角色id
	 * roleName:角色名
	 * roleLV:角色等级
	 * payLevel:充值等级
	 * extendstr:扩展信息
	 * roleCTime：角色创建时间
	 * roleZsLevel:角色转数
	 */
	public void enterGame(String type, String serverID, String serverName,
			String roleID, String roleName, String roleLV, String payLevel,
			String extendstr, String roleCTime, String roleZsLevel) {

		// Refusals use code -5. On success the role data goes to the server and is kept in
		// baseInfo.extraData.
		if (isInited() == false) {
			onResult(-5, "sdk未初始化");

		} else if(isLogin()!=true) {
			onResult(-5, "账号未登录");
		}else {
			String username=baseInfo.loginResult.getUsername();
			String uid=baseInfo.gUid;
			ExtraData extraData=new ExtraData(uid,type,username,serverID,serverName,roleID,roleName,roleLV,payLevel,extendstr,roleCTime,roleZsLevel);
			EnterGameTask enterGameTask =new EnterGameTask(mContext);
			enterGameTask.postUserInfo(extraData);
			baseInfo.extraData=extraData;
		}
	}

	/**
	 * Reports problems by toast rather than onResult. The verification page opens only when the
	 * switch is on, the user is unverified, and nothing is stored for the saved username in the
	 * trueNameList preferences.
	 */
	public void IDVerification(){

		if (isInited() == false) {

			showToast("sdk未初始化");

		}else if(!isLogin()){

			showToast("账号未登录");

		} else {

			boolean IDSwitch=baseInfo.loginResult.isTrueNameSwitch();
			boolean IDVerified=baseInfo.loginResult.isTrueName();

			if(IDSwitch&&!IDVerified){

				SPUtil spUtil=new SPUtil(mContext,"trueNameList");

				String isVerification=spUtil.getString(baseInfo.login.getU(),"");

				if(TextUtils.isEmpty(isVerification)){
					LogUtil.e("IDVerification");
					ControlUI.getInstance().startUI(mContext,ControlUI.WEB_TYPE.ID_VERIFICATION);
				}

			}

		}
	}

	/**
	 * 此接口用来获取baseInfo
	 */

	public BaseInfo getBaseInfo(){
		// Creates an empty LoginInfo when none exists, so callers can use baseInfo.login without a
		// null check.
		if(baseInfo.login==null){
			baseInfo.login=new LoginInfo();
			return baseInfo;
		}
		return baseInfo;
	}

	/**
	 * 根据登录返回的json更新baseInfo
	 */
	public BaseInfo getBaseInfo(JSONObject jsonObject) {
		// Fields are set in order, and a missing key throws and skips the rest. For example, a
		// reply without nick_name updates the session id and uid but leaves nickName and isBinding
		// as they were. isBinding becomes true for any isBindMobile value other than the string
		// "0".
		try {
			baseInfo.gSessionId = jsonObject.get("sid").toString();
			baseInfo.gUid = jsonObject.get("uid").toString();
			baseInfo.nickName = jsonObject.get("nick_name").toString();
			baseInfo.isBinding =! TextUtils.equals(jsonObject.get("isBindMobile").toString(),"0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return baseInfo;
	}

	public void startCheckTime() {
		// Removing pending runs first keeps a second call from starting a second five-minute
		// chain. The first check then runs at once.
		mCheckTimeHandler.removeCallbacksAndMessages(null);
		mCheckTimeHandler.post(mCheckTimeTask);
	}

	public void runOnMainThread(Runnable runnable) {
		// The handler is always set in the constructor, so the Activity fallback is used only if
		// it has become null.
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		} else if (mContext != null) {
			mContext.runOnUiThread(runnable);
		}
	}

	public LoginService getmLoginService() {
		if(mLoginService == null){
			mLoginService = new LoginService();
		}
		return mLoginService;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setListener(IListener synListener){
		// Ignored when a listener is already held; call resetData first to replace it.
		if(this.listeners != null && this.listeners.size() == 0){
			if(synListener != null){
				listeners.add(synListener);
			}
		}
	}

	public void setRegListener(RegListener listener){
		mReglistener = listener;
	}

	public RegListener getRegListener(){
		return mReglistener;
	}

	public void onResult(int status,String info){
		// Empty or null info is replaced with a default text before listeners see it.
		if(TextUtils.isEmpty(info)){
			info = "错误";
		}
		for(IListener lt:listeners){
			lt.onResult(status,info);
		}
		switch (status){
			default:
				break;
		}
	}

	public void onInit() {
		LogUtil.e("gameSDK init success.");
		for(IListener lt:listeners){
			lt.onInit();
		}
	}

	public void onLoginResult(LoginResult token) {

		LogUtil.e("gameSDK login success.");

		// Runs the real-name check before listeners hear of the login, then asks for float
		// messages and shows the float window.
		IDVerification();

		for(IListener lt:listeners){
			lt.onLoginResult(token);
		}

		FloatMessageManager.getInstance().requestMessage(mContext);
		FloatWindowManager.getInstance().show();


	}

	/**
	 * 登出回调
	 */
	public void onLogout() {
		LogUtil.e("gameSDK logout success.");

		for(IListener lt:listeners){
			lt.onLogout();
		}
		FloatWindowManager.getInstance().hide();
	}

	/**
	 * 充值成功回调
	 */
	public void onPayResult(String orderId) {
		LogUtil.e("gameSDK pay success. orderId:" + orderId);

		for(IListener lt:listeners){
			lt.onPayResult(orderId);
		}
	}

	public void onEnterGameResult() {
		LogUtil.e("gameSDK submitGameData success.");

		for(IListener lt:listeners){
			lt.onEnterGameResult();
		}
	}
	public void onIDVerification() {
		LogUtil.e("gameSDK IDVerification success.");
		showToast("实名认证成功");
		for(IListener lt:listeners){
			lt.onIDVerification();
		}
	}

	public void showMenu() {
		if(isLogin()){
			FloatWindowManager.getInstance().show();
		}
	}

	public void reCreatMenu() {
		if(isLogin()){
			if(mContext==null){
				return;
			}
		}
	}

	public void hideMenu() {
		FloatWindowManager.getInstance().hide();
	}

	public void normalizeMenu() {
	}

	public void onActivityResume() {
		// The menu appears only when no SDK dialog is showing and showMenu finds a live session.
		if(!ControlUI.getInstance().isShowingDialog()){
			showMenu();
		}
	}

	public void onActivityPause() {
		hideMenu();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onActivityDestroy() {
		FloatWindowManager.getInstance().hide();
	}

	public void showToast(final String msg){
		// Toasts are dropped without notice until inital has stored an Activity.
		if(this.mContext!=null){
			runOnMainThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}
}
