/*
 * Keeps the platform's screens and its init, login and register flow in one lazily created
 * singleton. Init and each login or registration show a loader, make the LoginService call on a
 * new thread, then come back through ControlCenter.runOnMainThread to close the loader and act on
 * the answer, so dialogs and listener calls happen on the main thread. The public dialog fields
 * are the shared state that isShowingDialog, closeSDKUI and the startUI guards read. A good login
 * fills BaseInfo, saves the account, closes the screens and tells ControlCenter; a failure reports
 * -1 for init and -2 for login or register.
 */
package com.sdk.inner.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.belnotec.yegameSdk.yegame.utils.UdidStore;
import com.sdk.inner.base.BaseInfo;
import com.sdk.inner.base.LoginInfo;
import com.sdk.inner.base.LoginResult;
import com.sdk.inner.maneger.UpdateHelper;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.service.LoginService;
import com.sdk.inner.ui.Activity.H5PayActivity;
import com.sdk.inner.ui.dialog.FcmTipsDialog;
import com.sdk.inner.ui.dialog.FloatBindPhoneDialog;
import com.sdk.inner.ui.dialog.FloatHomeDialog;
import com.sdk.inner.ui.dialog.FloatMessageContentDialog;
import com.sdk.inner.ui.dialog.FloatMessageListDialog;
import com.sdk.inner.ui.dialog.FloatUserDialog;
import com.sdk.inner.ui.dialog.ZWAcountLoginDialog;
import com.sdk.inner.ui.dialog.ZWLoginDialog;
import com.sdk.inner.ui.dialog.ZWPhoneLoginDialog;
import com.sdk.inner.ui.dialog.ZWRegDialog;
import com.sdk.inner.ui.dialog.ZwIDVerifyForceDialog;
import com.sdk.inner.ui.dialog.ZwYoubiPayConfirmDialog;
import com.sdk.inner.ui.dialog.ZwYoubiPayTipsDialog;
import com.sdk.inner.ui.loading.LoadingBase;
import com.sdk.inner.ui.web.WebDialog;
import com.sdk.inner.utils.CommonFunctionUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the platform's screens and runs init, login and register behind a loading dialog. Each dialog puts
 * itself in its field here when it is created.
 */
public class ControlUI {

    public enum LOGIN_TYPE {
        LOGIN
    }

    public enum WEB_TYPE {
        ID_VERIFICATION, USER_AGREEMENT
    }

    private static ControlUI instance;

    public ZWLoginDialog mZWLoginDialog;
    public ZWAcountLoginDialog mZWAcountLoginDialog;
    public ZWPhoneLoginDialog mZWPhoneLoginDialog;
    public ZWRegDialog mZWRegDialog;
    public ZwIDVerifyForceDialog mIDVerifyForceDialog;
    public FcmTipsDialog mFcmTipsDialog;
    public FloatHomeDialog mFloatHomeDialog;
    public FloatUserDialog mFloatUserDialog;
    public FloatBindPhoneDialog mFloatBindPhoneDialog;
    public FloatMessageListDialog mFloatMessageListDialog;
    public FloatMessageContentDialog mFloatMessageContentDialog;
    public ZwYoubiPayConfirmDialog mZWpayConfirmDialog;
    public ZwYoubiPayTipsDialog mZWpayTipsDialog;
    /**
     * One loader at a time: showLoading closes the old one first, and closeLoading nulls the field
     * so that isShowingDialog stops counting it.
     */
    private Dialog mLoadingDialog;

    public static synchronized ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    /**
     * The login chooser. It opens once, and never over a session: the login dialogs ask for it whenever they
     * close, also after a login.
     */
    public void startUI(Context context, LOGIN_TYPE type) {
        if (ControlCenter.getInstance().isLogin() || isShowing(mZWLoginDialog)) {
            return;
        }
        new ZWLoginDialog(context).show();
    }

    /**
     * The real-name form (forced: no close icon) or the user agreement.
     */
    public void startUI(Context context, WEB_TYPE type) {
        // The form is built only when none is showing, so repeated calls do not stack two forms.
        if (type == WEB_TYPE.USER_AGREEMENT) {
            new WebDialog(context, type).show();
        } else if (!isShowing(mIDVerifyForceDialog)) {
            new ZwIDVerifyForceDialog(context, 1).show();
        }
    }

    /**
     * Fills the app keys, the device id and the saved accounts, then asks the server; a good answer gives the
     * channel and ends with setInitOK and onInit, then the update check; any other with -1.
     */
    public void doLoadingInit(final BaseInfo baseInfo, final Context context, String appId, String appKey) {
        // The loader is shown on the calling thread, so this must be called on the main thread.
        showLoading(context, "", "初始化...");
        baseInfo.gAppId = appId;
        baseInfo.gAppKey = appKey;
        baseInfo.packageName = context.getPackageName();
        // The device id persists through UdidStore; only when none is stored is a random UUID made
        // and saved, so it stays the same across starts.
        baseInfo.UUID = UdidStore.getUdid(context);
        if (TextUtils.isEmpty(baseInfo.UUID)) {
            baseInfo.UUID = UUID.randomUUID().toString();
            UdidStore.saveUdid(context, baseInfo.UUID);
        }
        baseInfo.loginList = CommonFunctionUtils.getLoginList(context);
        // The newest saved account, last in the list, becomes the current login; with no saved
        // accounts, login keeps its old value.
        if (!baseInfo.loginList.isEmpty()) {
            baseInfo.login = baseInfo.loginList.get(baseInfo.loginList.size() - 1);
        }
        // The server call runs on a new thread because the post blocks its caller until the reply
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResultData result = ControlCenter.getInstance().getmLoginService().init();
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        ControlCenter controlCenter = ControlCenter.getInstance();
                        if (isSuccess(result)) {
                            // optString gives an empty channel when the field is missing; InitInfo
                            // reads this field for the channel of later requests.
                            baseInfo.gChannnel = result.data.optString("channel");
                            controlCenter.setInitOK();
                            controlCenter.onInit();
                            // Precondition: the context given to init must be an Activity, because
                            // it is cast here for the update check.
                            checkUpdate((Activity) context);
                        } else {
                            controlCenter.onResult(-1, message(result, "初始化失败"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The update check gets its own thread so that it does not hold up the main thread after
     * onInit.
     */
    private void checkUpdate(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateHelper.getInstance().checkUpdate(activity);
            }
        }).start();
    }

    public void doLoadingLogin(String account, String password) {
        doLoading(account, password, false, false);
    }

    public void doLoadingLoginMobile(String phone, String code) {
        doLoading(phone, code, true, false);
    }

    public void doLoadingReg(String account, String password) {
        doLoading(account, password, false, true);
    }

    /**
     * reg takes precedence over mobile, and the three public entry points set at most one of them.
     * The account doubles as the loader's title.
     */
    private void doLoading(final String account, final String password, final boolean mobile, final boolean reg) {
        showLoading(ControlCenter.getInstance().getmContext(), account, reg ? "注册中..." : "登录中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService service = ControlCenter.getInstance().getmLoginService();
                final HttpResultData result = reg ? service.register(account, password)
                        : mobile ? service.loginMobile(account, password) : service.login(account, password);
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The answer is handled on the main thread because it closes dialogs,
                        // shows a toast and calls the listener.
                        onLoginAnswer(result, account, password, mobile, reg);
                    }
                });
            }
        }).start();
    }

    /**
     * A good answer starts the session: it is kept and saved for the next start, the screens close, the game
     * hears of it and the anti-addiction heartbeat starts. A refusal is shown and reported as -2; when no login
     * screen is open (an automatic login), the chooser opens.
     */
    private void onLoginAnswer(HttpResultData result, String account, String password, boolean mobile,
                               boolean reg) {
        closeLoading();
        ControlCenter controlCenter = ControlCenter.getInstance();
        Context context = controlCenter.getmContext();
        if (!isSuccess(result)) {
            String msg = message(result, "登录失败");
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            controlCenter.onResult(-2, msg);
            if (!isShowingDialog()) {
                startUI(context, LOGIN_TYPE.LOGIN);
            }
            return;
        }
        JSONObject data = result.data;
        // gUid, gSessionId and isBinding are read from the returned BaseInfo below, so this call
        // must have filled them from the reply.
        BaseInfo baseInfo = controlCenter.getBaseInfo(data);
        // Falls back to the typed account when the reply carries no username.
        String username = data.optString("username", account);
        String extension = "";
        try {
            // Builds the token as JSON text: uid 7, username player1 and sid s1 give
            // {"uid":"7","username":"player1","sid":"s1"}. org.json's put drops a key whose value
            // is null, and a failure leaves extension empty.
            extension = new JSONObject().put("uid", baseInfo.gUid).put("username", username)
                    .put("sid", baseInfo.gSessionId).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseInfo.phoneNum = data.optString("phone");
        // Each flag is true only for the value 1; a missing field reads as 0 and gives false.
        baseInfo.loginResult = new LoginResult(baseInfo.gUid, username, extension,
                data.optInt("true_name_switch") == 1, data.optInt("is_true_name") == 1,
                data.optInt("is_adult") == 1, baseInfo.isBinding);
        // For a phone login, the secret stored here is the verification code, not a password.
        baseInfo.login = new LoginInfo(account, password);
        CommonFunctionUtils.add_loginList(context, baseInfo.loginList, account, password);
        CommonFunctionUtils.setSharePreferences(context, "game_is_auto_login", true);
        CommonFunctionUtils.setSharePreferences(context, "SDK_MOBILELOGIN_FLAG", mobile);
        // Screens close before the game hears of the login, so anything the game opens in
        // onLoginResult is not closed along with them.
        closeSDKUI();
        controlCenter.onLoginResult(baseInfo.loginResult);
        controlCenter.startCheckTime();
        // The register listener is optional and hears only of registrations, never of plain
        // logins.
        if (reg && controlCenter.getRegListener() != null) {
            controlCenter.getRegListener().onRegResult();
        }
    }

    private static boolean isSuccess(HttpResultData result) {
        // All three must hold: {"state":{"code":1},"data":null} fails, and a body that was not
        // JSON leaves state null and fails too.
        return result.state != null && result.state.optInt("code") == 1 && result.data != null;
    }

    private static String message(HttpResultData result, String otherwise) {
        // An empty or missing msg, or no state at all, yields the caller's fallback text.
        String msg = result.state == null ? "" : result.state.optString("msg");
        return TextUtils.isEmpty(msg) ? otherwise : msg;
    }

    private void showLoading(Context context, String title, String message) {
        // Closing first keeps a second loader from hiding an older one that nothing would dismiss.
        closeLoading();
        mLoadingDialog = new LoadingBase(context, title, message);
        mLoadingDialog.show();
    }

    private void closeLoading() {
        dismiss(mLoadingDialog);
        mLoadingDialog = null;
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private static void dismiss(Dialog dialog) {
        if (isShowing(dialog)) {
            dialog.dismiss();
        }
    }

    /**
     * The two pay dialogs are left out, so closeSDKUI leaves them open, and isShowingDialog checks
     * them on its own.
     */
    private Dialog[] sdkDialogs() {
        return new Dialog[]{mZWLoginDialog, mZWAcountLoginDialog, mZWPhoneLoginDialog, mZWRegDialog,
                mIDVerifyForceDialog, mFcmTipsDialog, mFloatHomeDialog, mFloatUserDialog, mFloatBindPhoneDialog,
                mFloatMessageListDialog, mFloatMessageContentDialog, mLoadingDialog};
    }

    public boolean isShowingDialog() {
        for (Dialog dialog : sdkDialogs()) {
            if (isShowing(dialog)) {
                return true;
            }
        }
        return isShowing(mZWpayConfirmDialog) || isShowing(mZWpayTipsDialog);
    }

    /**
     * Closes every platform screen that is open; the fields keep their dialogs.
     */
    public void closeSDKUI() {
        for (Dialog dialog : sdkDialogs()) {
            dismiss(dialog);
        }
    }

    /**
     * The pay page of an app order: payData is its JSON text with url, method ("post" or not), referer and postdata.
     */
    public void AliH5Pay(String payData) throws JSONException {
        // Throws JSONException when payData is not a JSON object; a missing key becomes an empty
        // string through optString.
        JSONObject data = new JSONObject(payData);
        startH5Pay(data.optString("url"), data.optString("method"), data.optString("referer"),
                data.optString("postdata"));
    }

    public void startH5Pay(String url, String method, String referer, String postdata) {
        Context context = ControlCenter.getInstance().getmContext();
        Intent intent = new Intent(context, H5PayActivity.class);
        // The four values go as string extras under the same key names.
        intent.putExtra("url", url);
        intent.putExtra("method", method);
        intent.putExtra("referer", referer);
        intent.putExtra("postdata", postdata);
        context.startActivity(intent);
    }

    /**
     * Closes the pay dialogs and the loader; the pay dialog fields keep their objects.
     */
    public void dismissPayDialog() {
        dismiss(mZWpayConfirmDialog);
        dismiss(mZWpayTipsDialog);
        closeLoading();
    }
}
