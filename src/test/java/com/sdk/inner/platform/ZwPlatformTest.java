/*
 * Drives the ZW platform's login flows from the demo game: refused init, registration, quick
 * registration with auto-login, account and phone login, switching account, role reports, real
 * name, the anti-addiction timeout and password change. freshStart starts the servers and clears
 * the singletons through forgetSingletons. ZwMenuPayTest also uses it, and the auto-login test
 * calls it between two starts. clickLogin, accountLogin and register chain the UI steps of the
 * login dialogs. waitFor polls the game's callbacks text, while waitForView and toast are static
 * so that the menu and pay tests can share them.
 */
package com.sdk.inner.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.asjd.ljtxl.R;
import com.belnotec.yegameSdk.yegame.chinaSDK;
import com.belnotec.yegameSdk.yegame.impl.ChannelSdkImpl;
import com.belnotec.yegameSdk.yegame.plugin.plgPay;
import com.belnotec.yegameSdk.yegame.plugin.plgUser;
import com.demo.game.MainActivity;
import com.sdk.inner.maneger.CheckTimeOutHelper;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.maneger.UpdateHelper;
import com.sdk.inner.ui.dialog.FloatUserDialog;
import com.sdk.inner.ui.dialog.ZWChangePsdDialog;
import com.sdk.inner.ui.floatmenu.FloatWindowManager;
import com.sdk.inner.ui.uiState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Screen;
import standin.StandIns;
import standin.ZwApi;

/**
 * The ZW platform's jobs as the demo game drives them on the ZW channel (sdkChannelID 2): the framework builds
 * impl.UserImpl and impl.PayImpl, which join the platform through ChannelSdkImpl and ChannelSDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZwPlatformTest {
    /**
     * Set by startGame or by the test itself; callbacks() reads the game's TextView through it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void freshStart() throws Exception {
        StandIns.start();
        forgetSingletons();
    }

    /** The game's process ends: the next start builds every singleton anew (the preferences stay). */
    static void forgetSingletons() {
        // Each name must match the class's own static field ("instance" or "singleInstance");
        // ReflectionHelpers fails if a field is missing.
        ReflectionHelpers.setStaticField(chinaSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(plgUser.class, "instance", null);
        ReflectionHelpers.setStaticField(plgPay.class, "instance", null);
        ReflectionHelpers.setStaticField(ChannelSdkImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(ControlCenter.class, "instance", null);
        ReflectionHelpers.setStaticField(ControlUI.class, "instance", null);
        ReflectionHelpers.setStaticField(CheckTimeOutHelper.class, "singleInstance", null);
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "singleInstance", null);
        ReflectionHelpers.setStaticField(FloatMessageManager.class, "singleInstance", null);
        ReflectionHelpers.setStaticField(UpdateHelper.class, "singleInstance", null);
        // timeAuth lives in uiState, not in an instance, so it is reset to 0 by hand.
        uiState.timeAuth = 0;
    }

    private void startGame() {
        chinaSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("onInit");
    }

    private void waitFor(String callback) {
        Screen.waitFor(callback, () -> callbacks().contains(callback), 5000);
    }

    private String callbacks() {
        return ((TextView) controller.get().findViewById(R.id.callbacks)).getText().toString();
    }

    /**
     * Waits up to 5000 ms for a view found by id name or text.
     */
    static void waitForView(String key) {
        Screen.waitFor(key, () -> Screen.find(key) != null, 5000);
    }

    static void toast(String text) {
        // Only the latest toast is compared, so a toast later replaced by another one no longer
        // matches.
        Screen.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The game's login button; the framework asks the channel a second later. */
    private void clickLogin() {
        Screen.click("Login");
        Screen.settle(1200);
    }

    /** The player's login: the chooser, then the account dialog, with these credentials. */
    private void accountLogin(String account, String password) {
        clickLogin();
        Screen.click("layout_account");
        Screen.type("dialog_layout_login_acount_editacount", account);
        Screen.type("dialog_layout_login_acount_psd", password);
        Screen.click("submit");
    }

    /**
     * The checkbox must be ticked before submit, or the registration is not sent the same way.
     */
    private void register(String account, String password) {
        clickLogin();
        Screen.click("layout_account");
        Screen.click("login_textview_reg");
        Screen.type("dialog_layout_login_acount_editacount", account);
        Screen.type("dialog_layout_login_acount_psd", password);
        Screen.click("dialog_checkbox");
        Screen.click("submit");
    }

    @Test
    public void refusedInitIsMinus10AndLoginThenMinus30() {
        // With an app key the server refuses, init answers -10, and a later login answers -30
        // without showing the chooser.
        ZwApi.appKey = "another-key";
        chinaSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("onResult -10 签名错误");

        plgUser.getInstance().login();
        waitFor("onResult -30 sdk尚未初始化！");
        assertNull(Screen.find("layout_account"));
    }

    @Test
    public void registerChecksTheFormThenLogsIn() {
        startGame();
        register("ab", "secret123");
        // A two-letter account fails the four-character minimum, and an account equal to its
        // password is refused next, both on the client.
        toast("账号不能低于4位字符");
        Screen.type("dialog_layout_login_acount_editacount", "player01");
        Screen.type("dialog_layout_login_acount_psd", "player01");
        Screen.click("submit");
        toast("账号和密码不能一样！");
        Screen.type("dialog_layout_login_acount_psd", "secret123");
        Screen.click("submit");

        // The first account gets userID 100001 and sdkUserID 100000; the second, in switchAccount,
        // gets 100002 and 100001.
        waitFor("onLoginResult userID=100001 sdkUserID=100000");
        assertEquals("secret123", ZwApi.accounts.get("player01").password);
        assertFalse(ControlUI.getInstance().isShowingDialog());
    }

    @Test
    public void quickRegisterThenAutoLoginOnTheNextStart() {
        startGame();
        clickLogin();
        Screen.click("layout_quicklogin");
        waitFor("onLoginResult userID=100001 sdkUserID=100000");
        String account = ZwApi.sessions.values().iterator().next().username;

        controller.pause().stop().destroy();
        // Clearing the singletons here acts like a new process that keeps its preferences, so the
        // next login tap signs in with no dialog.
        forgetSingletons();
        startGame();
        clickLogin();
        waitFor("onLoginResult userID=100001 sdkUserID=100000");
        // The automatic login opens a second server session for the same username.
        assertEquals(2, ZwApi.sessions.size());
        assertEquals(account, ControlCenter.getInstance().getBaseInfo().loginResult.getUsername());
        assertFalse(ControlUI.getInstance().isShowingDialog());
    }

    @Test
    public void accountLoginRefusesAWrongPasswordAndLogoutNeedsALogin() {
        startGame();
        Screen.click("Logout");
        // Logout before any login answers -70.
        waitFor("onResult -70 尚未登陆");
        register("player01", "secret123");
        waitFor("onLoginResult");
        Screen.click("Logout");
        waitFor("onLogout");

        accountLogin("player01", "wrong123");
        toast("密码错误");
        // A wrong password gives both a toast and -30 to the game, and the dialog stays open for
        // another try.
        waitFor("onResult -30 密码错误");
        Screen.type("dialog_layout_login_acount_psd", "sec");
        Screen.click("submit");
        // "sec" has three characters, below the four-character minimum, and is refused before any
        // request.
        toast("密码应至少为4个字符，区分大小写");
        Screen.type("dialog_layout_login_acount_psd", "secret123");
        Screen.click("submit");
        Screen.waitFor("second login", () -> ZwApi.sessions.size() == 2, 5000);
        Screen.waitFor("logged in", () -> ControlCenter.getInstance().isLogin(), 5000);
    }

    @Test
    public void phoneLoginTakesTheCodeTheServerSent() {
        startGame();
        clickLogin();
        Screen.click("layout_phone");
        Screen.type("dialog_layout_login_acount_editacount", "13812345678");
        // The tap returns while the server still holds the code: the UI thread does not wait for it.
        ZwApi.hold("sdk.user.sendCode");
        Screen.click("submit_code");
        assertNull(ZwApi.codes.get("13812345678"));
        ZwApi.release();
        Screen.waitFor("code", () -> ZwApi.codes.containsKey("13812345678"), 5000);
        String code = ZwApi.codes.get("13812345678");
        // Types a code certain to be wrong: 222222 if the real code is 111111, and 111111 for any
        // other code.
        Screen.type("dialog_layout_login_acount_psd", code.equals("111111") ? "222222" : "111111");
        Screen.click("submit");
        toast("验证码错误");

        Screen.type("dialog_layout_login_acount_psd", code);
        Screen.click("submit");
        waitFor("onLoginResult userID=100001 sdkUserID=100000");
        // A phone login creates an account named after the number, with that number as its phone.
        assertEquals("13812345678", ZwApi.accounts.get("13812345678").phone);
    }

    @Test
    public void switchAccountLogsOutAndOffersTheLogin() {
        startGame();
        register("player01", "secret123");
        waitFor("onLoginResult userID=100001");

        Screen.click("Switch account");
        waitFor("onLogout");
        Screen.click("layout_account");
        Screen.click("login_textview_reg");
        Screen.type("dialog_layout_login_acount_editacount", "player02");
        Screen.type("dialog_layout_login_acount_psd", "secret456");
        Screen.click("dialog_checkbox");
        Screen.click("submit");
        waitFor("onLoginResult userID=100002 sdkUserID=100001");
    }

    @Test
    public void roleDataReachesTheServerOrIsMinus5() {
        startGame();
        register("player01", "secret123");
        waitFor("onLoginResult");

        Screen.click("Submit role");
        // Roles are stored per account under serverId/roleId, so "1/10001".
        Screen.waitFor("role", () -> ZwApi.accounts.get("player01").roles.containsKey("1/10001"), 5000);
        assertEquals("勇者", ZwApi.accounts.get("player01").roles.get("1/10001").optString("roleName"));

        // With the server's sessions gone, the next role report answers -5.
        ZwApi.sessions.clear();
        Screen.click("Submit role");
        waitFor("onResult -5 请先登录");
    }

    @Test
    public void realNameIsAskedAfterLoginWhenTheSwitchIsOn() {
        // With the switch on, the real-name form follows login and has no close button.
        ZwApi.realNameSwitch = true;
        startGame();
        register("player01", "secret123");
        waitFor("onLoginResult");
        waitForView("edit_trueName");
        assertNull(Screen.find("float_close"));

        Screen.type("edit_trueName", "张三");
        // A 10-digit ID number is refused; the 18-digit one is accepted and marks the account as
        // adult on the server and in the login result.
        Screen.type("edit_idcard", "1101011990");
        Screen.click("submit");
        toast("姓名或身份证号码错误");
        Screen.type("edit_idcard", "110101199001011234");
        Screen.click("submit");
        toast("实名认证成功");
        Screen.waitFor("form closed", () -> Screen.find("edit_trueName") == null, 5000);
        assertTrue(ZwApi.accounts.get("player01").adult);
        assertTrue(ControlCenter.getInstance().getBaseInfo().loginResult.isAdult());
    }

    @Test
    public void antiAddictionTimeoutLogsOutUntilAnAdultRealName() {
        ZwApi.timeout = 1;
        // The game runs on while the server is slow to answer the heartbeat.
        ZwApi.hold("sdk.user.checkTimeout");
        startGame();
        register("player01", "secret123");
        waitFor("onLoginResult");
        // No tip shows while the timeout answer is held.
        assertNull(Screen.find("tv_tips"));
        ZwApi.release();
        waitForView("tv_tips");
        toast("您已超出防沉迷规定的游戏时间，请注意休息");

        waitFor("onLogout");
        waitForView("edit_trueName");
        // This time the form can be closed, unlike the one shown right after login.
        assertTrue(Screen.get("float_close").isShown());
        assertFalse(ControlCenter.getInstance().isLogin());

        // An adult's real name lifts the limit: the next login stays.
        Screen.type("edit_trueName", "李四");
        Screen.type("edit_idcard", "11010119900101123X");
        Screen.click("submit");
        // After the adult real name the account chooser comes back, and its account dialog is
        // submitted without typing anything.
        waitForView("layout_account");
        Screen.click("layout_account");
        Screen.click("submit");
        Screen.waitFor("second login", () -> ZwApi.sessions.size() == 2, 5000);
        // Two more seconds pass, and the new login still holds, so the timeout no longer logs the
        // player out.
        Screen.settle(2000);
        assertTrue(ControlCenter.getInstance().isLogin());
    }

    @Test
    public void changedPasswordMustDifferFromTheAccountThenLogsOut() {
        startGame();
        clickLogin();
        Screen.click("layout_quicklogin");
        waitFor("onLoginResult");
        // The quick-registered account and password are read from BaseInfo's login, so the form
        // can be filled with the current password.
        String account = ControlCenter.getInstance().getBaseInfo().login.getU();
        String password = ControlCenter.getInstance().getBaseInfo().login.getP();
        // The account page of the float menu opens the form.
        ControlUI.getInstance().mFloatUserDialog = new FloatUserDialog(controller.get());
        new ZWChangePsdDialog(controller.get()).show();
        waitForView("edit_old_password");
        Screen.type("edit_old_password", password);
        // A new password equal to the account name is refused with a toast.
        Screen.type("edit_new_password", account);
        Screen.type("edit_new_password_confirm", account);
        Screen.click("submit");
        toast("账号和密码不能一致");

        Screen.type("edit_new_password", "newpass99");
        Screen.type("edit_new_password_confirm", "newpass99");
        Screen.click("submit");
        // A valid change logs the player out, the server keeps the new password, and logging in
        // with it succeeds.
        waitFor("onLogout");
        assertEquals("newpass99", ZwApi.accounts.get(account).password);
        accountLogin(account, "newpass99");
        Screen.waitFor("login", () -> ControlCenter.getInstance().isLogin(), 5000);
    }
}
