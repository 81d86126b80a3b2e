/*
 * Drives GambleCenter end to end under Robolectric, with a bare Activity playing the game and
 * clicks and typing sent through Screen to the centre's dialogs. Each test first starts the
 * servers in StandIns, attaches and initialises the singleton centre, then works one flow: init,
 * registration with real-name checks, saved-account login, phone login, form checks, the float
 * ball, exit and red-bag login. Each listener callback is stored in events as a prefixed string,
 * and tests wait for these prefixes because results arrive asynchronously. GambleCenterApi is read
 * to check what the server stored and set to make it fail.
 */
package com.fensatia.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.fensatia.center.beans.GameRoleInfoCenter;
import com.fensatia.center.callbacks.IExitListenerCenter;
import com.fensatia.center.callbacks.IInitListenerCenter;
import com.fensatia.center.callbacks.ILoginListenerCenter;
import com.fensatia.center.callbacks.ILogoutListenerCenter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.SerializeUtil;
import com.fensatia.center.utils.SpUtil;
import com.fensatia.center.views.login.LoginDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GambleCenterApi;
import standin.GambleEnvelope;
import standin.Screen;
import standin.StandInServer;
import standin.StandIns;

/**
 * The Gamble platform's jobs, from its entry GambleCenter as the channel joins it, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GambleCenterTest {
    /**
     * Typed into the real-name form; tests check that the server stored it and that no log line
     * contains it.
     */
    private static final String ID_NUMBER = "11010519491231002X";
    /**
     * Holds callbacks in arrival order, such as "login {json}" or "logout false". Iteration works
     * on a snapshot, so a callback appending during firstEvent's loop cannot throw
     * ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity game;
    /**
     * getInstance hands back the same centre to every test, so state left by one test can reach
     * the next; tearDown logs out for that reason.
     */
    private GambleCenter center;

    @Before
    public void setUp() throws Exception {
        // Runs before init, which contacts the server during setUp.
        StandIns.start();
        // setup() takes a plain Activity through create, start and resume, so dialogs have a live
        // window to attach to.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center = GambleCenter.getInstance();
        // Called before any other centre method, in the order a game's Application would call it.
        center.onApplicationAttachBaseContext(game.getApplication(), game);
        // Receives true when the player switches account and false for a plain logout; several
        // tests assert on both strings.
        center.addLogoutListener(game, new ILogoutListenerCenter() {
            @Override
            public void onLogout(Boolean isReLogin) {
                events.add("logout " + isReLogin);
            }
        });
        // Off by default; aRedBagLoginOffersWeChatAndTheFirstRoleGetsItsBonusOnce switches it on
        // for itself.
        center.setRedBagMode(false);
        init();
        // The prefix "init " matches both "init <message>" and "init failed <message>", so setup
        // goes on after either outcome.
        waitForEvent("init ");
    }

    @After
    public void tearDown() {
        // Clears the signed-in session held in GambleCenterSdk's static fields, so it does not
        // carry into the next test.
        GambleCenterSdk.notifyLogout(false);
    }

    @Test
    public void initAnswersFromThePlatformAndAServerFailureIsReported() throws Exception {
        assertTrue(events.contains("init 初始化成功"));
        GambleCenterApi.unavailable = true;
        init();
        // With the server marked unavailable, a second init reports the platform's failure text
        // followed by the connection error.
        waitForEvent("init failed 官网SDK发起网络请求失败: Connection exception!");

        login();
        Screen.type("gamble_et_account", "player01");
        Screen.type("gamble_et_password", "abc123");
        Screen.click("gamble_btn_login");
        // While the server is down, a login attempt shows the connection error as a toast, and the
        // login button is still on screen, so the dialog has not closed.
        Screen.waitFor("toast", () -> "发起网络请求失败: Connection exception!".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNotNull(Screen.find("gamble_btn_login"));

        // Thirty copies of a 13-character sentence make a 390-character message; the exact match
        // at the end shows the listener receives it whole.
        String notice = String.join("", Collections.nCopies(30, "服务器维护中，请稍后再试。"));
        StandInServer.start().reset();
        // Every request to that host now receives code 1 with the long notice as msg, and init
        // treats that reply as a failure.
        StandInServer.start().register("api.gamecenter.example", request -> StandInServer.Reply.json("{\"code\":1,\"msg\":\"" + notice + "\"}"));
        // Without clearing, firstEvent would return the earlier "init failed" event, because it
        // returns the first match in order.
        events.clear();
        init();
        assertEquals("init failed " + notice, waitForEvent("init failed "));
    }

    @Test
    public void registerAsksForTheRealNameThenLogsIn() throws Exception {
        // Debug mode is on here so that the log scan at the end also covers debug output.
        center.setDebugMode(true);
        login();
        register("player01", "abc123");
        verifyRealName();

        // substring(6) strips the six characters of "login " and leaves the JSON that was passed
        // to onSuccess.
        JSONObject info = new JSONObject(waitForEvent("login ").substring(6));
        GambleCenterApi.Account account = GambleCenterApi.byName("player01");
        assertEquals(account.uid, info.getString("uid"));
        // The sign is recomputed from the returned uid and time, so a mismatch in either field or
        // in the signing fails here.
        assertEquals(GambleEnvelope.loginSign(account.uid, info.getString("time")), info.getString("sign"));
        // A fresh registration reports isRegister as the string "true"; a later login of an
        // existing account reports "false".
        assertEquals("true", info.getString("isRegister"));
        assertEquals("0", info.getString("eliminate"));
        assertEquals(ID_NUMBER, account.idNumber);
        assertEquals(1, GambleCenterSdk.realNameStatus);
        // The register form is gone once real-name verification has finished.
        assertNull(Screen.find("gamble_btn_register"));
        // Every captured log line is checked, so neither the password nor the identity number may
        // appear in any log message.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("abc123") || log.msg.contains(ID_NUMBER));
        }
    }

    @Test
    public void theLandscapeLayoutLookupFindsTheLayout() {
        // The landscape lookup must return the same id that Resources.getIdentifier gives for a
        // layout of that name.
        assertEquals(game.getResources().getIdentifier("gamble_login_select_item", "layout", game.getPackageName()),
                ResourceUtil2.getInstance().getLandLayoutIdByName("gamble_login_select_item"));
    }

    @Test
    public void refusingTheRealNameLogsOut() {
        login();
        register("player01", "abc123");
        Screen.waitFor("real-name prompt", () -> Screen.find("退出账号") != null, 5000);
        // Choosing 退出账号 at the real-name prompt must log out with false, never call the login
        // listener, and clear the user id.
        Screen.click("退出账号");

        assertTrue(events.contains("logout false"));
        assertFalse(events.toString().contains("login "));
        assertNull(GambleCenterSdk.userId);
    }

    @Test
    public void accountLoginOffersTheSavedAccountAndRefusesAWrongPassword() throws Exception {
        login();
        register("player01", "abc123");
        verifyRealName();
        waitForEvent("login ");
        // Logging out keeps player01 saved on the device, so the next login opens on that saved
        // account.
        center.logout(game);
        // Cleared so the waitForEvent below cannot match the registration's login event.
        events.clear();

        login();
        assertNotNull(Screen.find("账号: player01"));
        Screen.click("切换账号");
        Screen.click("gamble_tv_account_select");
        // The entry marked (上次登录) is the last account used; picking it fills in its saved
        // password, as the next line checks.
        Screen.click("player01 (上次登录)");
        assertEquals("abc123", Screen.text("gamble_et_password"));
        Screen.type("gamble_et_password", "abc999");
        Screen.click("gamble_btn_login");
        // A wrong password produces a toast and no login event; the correct password then logs in
        // and reports isRegister false.
        Screen.waitFor("refusal", () -> "登录失败: 密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);

        Screen.type("gamble_et_password", "abc123");
        Screen.click("gamble_btn_login");
        JSONObject info = new JSONObject(waitForEvent("login ").substring(6));
        assertEquals(GambleCenterApi.byName("player01").uid, info.getString("uid"));
        assertEquals("false", info.getString("isRegister"));
    }

    @Test
    public void theLastAccountLogsInByItself() throws Exception {
        login();
        register("player01", "abc123");
        verifyRealName();
        waitForEvent("login ");
        center.logout(game);
        events.clear();

        login();
        assertNotNull(Screen.find("账号: player01"));
        // With nothing clicked, the saved last account logs in by itself and reports player01's
        // uid.
        assertEquals(GambleCenterApi.byName("player01").uid, new JSONObject(waitForEvent("login ").substring(6)).getString("uid"));
    }

    @Test
    public void aDeletedSavedAccountIsNotOfferedAgainAndNoneIsKeptOnSharedStorage() throws Exception {
        // Write access to shared storage is granted, so the check below shows no account file is
        // written there even when writing is allowed.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginDialog.recordAccount(game, "first01", "abc123");
        // Recorded second, so second02 carries the (上次登录) mark in the list.
        LoginDialog.recordAccount(game, "second02", "abc456");
        login();
        Screen.click("切换账号");
        Screen.click("gamble_tv_account_select");
        assertNotNull(Screen.find("first01"));
        // The clear button sits in the same row as the account label, so it is looked up by id
        // under the label's parent view.
        View clear = ((View) Screen.get("second02 (上次登录)").getParent()).findViewById(
                game.getResources().getIdentifier("gamble_login_select_account_clear", "id", game.getPackageName()));
        clear.performClick();
        Screen.settle(100);

        assertNull(Screen.find("second02 (上次登录)"));
        // Saved accounts are kept as a serialized map under SpUtil.KEY_ACCOUNT; after deleting
        // second02 only first01 remains as a key.
        Map<?, ?> saved = (Map<?, ?>) SerializeUtil.deserialize(SpUtil.getString(game, SpUtil.KEY_ACCOUNT));
        assertEquals("[first01]", saved.keySet().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/gamble").exists());
        Screen.back();
        // Pressing back closes the login dialog and reports the cancel message through onFail.
        waitForEvent("login failed 取消登陆");
        login();
        Screen.click("切换账号");
        Screen.click("gamble_tv_account_select");
        // With second02 removed, first01 becomes the entry marked as last used.
        assertNotNull(Screen.find("first01 (上次登录)"));
    }

    @Test
    public void phoneLoginTakesOnlyTheIssuedCode() throws Exception {
        login();
        Screen.click("gamble_tv_phone_login");
        Screen.type("gamble_phone_number", "13800138000");
        Screen.click("gamble_get_code");
        // Waits until the server has recorded a code for this number, so the issued code can be
        // read back.
        Screen.waitFor("code", () -> GambleCenterApi.smsCodes.containsKey("13800138000"), 5000);
        String code = GambleCenterApi.smsCodes.get("13800138000").code;
        // Picks a code different from the issued one: if the issued code is 000000 the test types
        // 111111, otherwise it types 000000.
        Screen.type("gamble_et_code", code.equals("000000") ? "111111" : "000000");
        Screen.click("gamble_btn_login");
        Screen.waitFor("refusal", () -> "登录失败: 验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);

        Screen.type("gamble_et_code", code);
        Screen.click("gamble_btn_login");
        verifyRealName();
        JSONObject info = new JSONObject(waitForEvent("login ").substring(6));
        assertEquals(GambleCenterApi.byPhone("13800138000").uid, info.getString("uid"));
        // A phone login stores the number in GambleCenterSdk.phone.
        assertEquals("13800138000", GambleCenterSdk.phone);
    }

    @Test
    public void formsRefuseEmptyOrInvalidInputAndATakenName() {
        login();
        Screen.type("gamble_et_account", "");
        Screen.click("gamble_btn_login");
        // These checks happen on the client, so each toast is already shown when click returns and
        // no waiting is needed.
        assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
        Screen.type("gamble_et_account", "player01");
        // A password of three characters falls below the 6 to 20 range given in the toast.
        Screen.type("gamble_et_password", "abc");
        Screen.click("gamble_btn_login");
        assertEquals("密码需为6-20位字母或数字!", ShadowToast.getTextOfLatestToast());

        Screen.click("gamble_tv_phone_login");
        // Five digits are rejected before any code is requested.
        Screen.type("gamble_phone_number", "12345");
        Screen.click("gamble_get_code");
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        Screen.click("gamble_tv_back");

        register("player01", "abc123");
        Screen.waitFor("real-name prompt", () -> Screen.find("退出账号") != null, 5000);
        // Logging out at the real-name prompt still leaves player01 registered on the server.
        Screen.click("退出账号");
        login();
        register("player01", "abc456");
        Screen.waitFor("refusal", () -> "登录失败: 用户名已存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The second registration with the same name is refused, and the server still holds only
        // one account.
        assertEquals(1, GambleCenterApi.accounts.size());
    }

    @Test
    public void theFloatBallShowsAfterLoginHidesOnPauseAndOpensTheAccountCentre() throws Exception {
        login();
        register("player01", "abc123");
        verifyRealName();
        waitForEvent("login ");
        // The float ball, labelled 账号, appears only after a successful login.
        Screen.waitFor("float ball", () -> Screen.find("账号") != null, 5000);

        center.hideFloatBall();
        Screen.settle(50);
        assertNull(Screen.find("账号"));
        center.showFloatBall(game);
        Screen.settle(50);
        View ball = Screen.get("账号");
        // After four idle seconds on the main looper, the shown ball has faded to half opacity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0.5f, ball.getAlpha(), 0.01f);

        ball.performClick();
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("com.fensatia.center.views.account.AccountCenter", intent.getComponent().getClassName());
        // The default is true, so this only passes when ToRedBagPage is present and set to false.
        assertFalse(intent.getBooleanExtra("ToRedBagPage", true));

        // A logout with true reaches the listener as "logout true" and removes the float ball.
        GambleCenterSdk.notifyLogout(true);
        Screen.settle(50);
        assertTrue(events.contains("logout true"));
        assertNull(Screen.find("账号"));
    }

    @Test
    public void exitAsksFirst() {
        IExitListenerCenter exit = new IExitListenerCenter() {
            @Override
            public void onExit() {
                events.add("exit");
            }
        };
        center.exit(game, exit);
        Screen.settle(50);
        Screen.click("取消");
        // Cancel closes the exit dialog without calling onExit; only the 退出 button calls it.
        assertFalse(events.contains("exit"));
        center.exit(game, exit);
        Screen.settle(50);
        Screen.click("退出");
        assertTrue(events.contains("exit"));
    }

    @Test
    public void aRedBagLoginOffersWeChatAndTheFirstRoleGetsItsBonusOnce() throws Exception {
        center.setRedBagMode(true);
        login();
        register("player01", "abc123");
        verifyRealName();
        waitForEvent("login ");
        // In red-bag mode, a WeChat binding offer follows login, and tapping it closes the offer
        // and creates the WeChat API object.
        Screen.waitFor("WeChat bind offer", () -> Screen.find("gamble_btn_bind_wx") != null, 5000);
        Screen.click("gamble_btn_bind_wx");
        assertNull(Screen.find("gamble_btn_bind_wx"));
        assertNotNull(GambleCenterSdk.getWxApi());

        GameRoleInfoCenter role = new GameRoleInfoCenter();
        // The submit type is left as the test sets it; the bonus dialog depends on this role
        // submission.
        role.setSubmitType(2);
        role.setRoleName("勇者");
        center.submitRoleInfo(game, role);
        Screen.waitFor("bonus dialog", () -> Screen.find("gamble_btn_redbag_bonus_get") != null, 5000);
        Screen.get("gamble_btn_redbag_bonus_get").performClick();
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        // Both defaults are false, so these pass only when the bonus button opens the centre on
        // the red-bag page with red-bag mode set.
        assertTrue(intent.getBooleanExtra("ToRedBagPage", false));
        assertTrue(intent.getBooleanExtra("IsRedBagMode", false));

        // Submitting the same role again, then waiting 500 ms, brings no second bonus dialog.
        center.submitRoleInfo(game, role);
        Screen.settle(500);
        assertNull(Screen.find("gamble_btn_redbag_bonus_get"));
    }

    /**
     * Registers a listener whose two callbacks write "init <message>" and "init failed <message>"
     * to events.
     */
    private void init() {
        center.init(game, new IInitListenerCenter() {
            @Override
            public void onSuccess(String message) {
                events.add("init " + message);
            }

            @Override
            public void onFail(String message) {
                events.add("init failed " + message);
            }
        });
    }

    private void login() {
        center.login(game, new ILoginListenerCenter() {
            @Override
            public void onSuccess(String json) {
                events.add("login " + json);
            }

            @Override
            public void onFail(String message) {
                events.add("login failed " + message);
            }
        });
        // Lets the login dialog appear before the caller clicks in it.
        Screen.settle(100);
    }

    /**
     * Switches the dialog to the register form and submits; it does not wait for the outcome.
     */
    private void register(String name, String password) {
        Screen.click("gamble_tv_register");
        Screen.type("gamble_et_account", name);
        Screen.type("gamble_et_password", password);
        Screen.click("gamble_btn_register");
    }

    /**
     * Waits for the real-name prompt, opens the form, and submits the fixed name and ID_NUMBER.
     */
    private void verifyRealName() {
        Screen.waitFor("real-name prompt", () -> Screen.find("开始认证") != null, 5000);
        Screen.click("开始认证");
        Screen.type("gamble_identity_real_name", "张三");
        Screen.type("gamble_identity_number", ID_NUMBER);
        Screen.click("gamble_identity_ensure");
    }

    /**
     * Polls for up to 5000 ms until an event with the prefix exists, then returns the first such
     * event in arrival order.
     */
    private String waitForEvent(String prefix) {
        Screen.waitFor(prefix, () -> firstEvent(prefix) != null, 5000);
        return firstEvent(prefix);
    }

    /**
     * Returns null when no event starts with the prefix.
     */
    private String firstEvent(String prefix) {
        for (String event : events) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        return null;
    }
}
