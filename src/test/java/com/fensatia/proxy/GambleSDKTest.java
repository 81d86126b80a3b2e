/*
 * Drives the SDK's public calls (init, login, submitRoleInfo, pay, logout, exit) against a
 * Robolectric activity, and checks both the screens they show and what reached the server maps in
 * GambleSdkApi. Every listener answer becomes one text event in a shared list, and the helpers
 * poll that list by prefix until the wanted event shows up or the wait times out. setUp starts the
 * servers, grants two runtime permissions and adds the logout and exit listeners before each test,
 * and tearDown calls GambleCenterSdk.resetState() after it. The login helper runs init first, then
 * registration, then the real-name form, so most tests rely on that order.
 */
package com.fensatia.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.proxy.beans.GamePayParams;
import com.fensatia.proxy.beans.GameRoleInfo;
import com.fensatia.proxy.callbacks.IInitListener;
import com.fensatia.proxy.callbacks.ILoginListener;
import com.fensatia.proxy.callbacks.IPayListener;
import com.fensatia.proxy.callbacks.ISubmitRoleInfoListener;
import com.fensatia.proxy.utils.PermissionManager;
import com.fensatia.proxy.views.TradeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GambleCenterApi;
import standin.GambleSdkApi;
import standin.Screen;
import standin.StandIns;

/**
 * The Gamble SDK's jobs from its entry GambleSDK, hooked into the app by the framework Application and the
 * nuodun GameApplication, on the Center channel and the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GambleSDKTest {
    /**
     * Callbacks append to this list while first() iterates it; a copy-on-write list lets that loop
     * run on a snapshot without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity game;
    private GambleSDK sdk;

    @Before
    public void setUp() throws Exception {
        // The servers are started before the activity is built, so anything the SDK sends later
        // has somewhere to go.
        StandIns.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The player allowed the SDK's permissions on an earlier start.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The logout listener records "logout " plus its flag and the exit listener records
        // "exit"; several tests wait on exactly these texts.
        sdk = GambleSDK.getInstance();
        sdk.addLogoutListener(isLegal -> events.add("logout " + isLegal));
        sdk.addExitListener(() -> events.add("exit"));
    }

    @After
    public void tearDown() {
        GambleCenterSdk.resetState();
    }

    @Test
    public void initShowsTheWaitingDialogAndAnswersAfterBothServers() {
        // init() settles only 50 ms, so this find checks that the waiting dialog is already up
        // before any answer arrives.
        init();
        assertNotNull(Screen.find("初始化中"));
        waitFor("init {}");
        // "init {}" is a success with an empty JSON object, and by then the waiting dialog must
        // have closed.
        assertNull(Screen.find("初始化中"));
    }

    @Test
    public void loginIsCheckedByTheSdkServerAndAnswersItsUser() throws Exception {
        login("player01");
        // substring(6) removes the six characters of "login " and leaves the JSON the listener was
        // given.
        JSONObject result = new JSONObject(waitFor("login ").substring(6));
        assertEquals(0, result.getInt("code"));
        // The expected user_id is the one the SDK server stored under "mot:" followed by the
        // Center uid of the same account name.
        assertEquals(GambleSdkApi.users.get("mot:" + GambleCenterApi.byName("player01").uid), result.getString("user_id"));
        assertFalse(result.getString("gid").isEmpty());
    }

    @Test
    public void roleReportIsSyncedAndStartsTheHeartbeat() throws Exception {
        String userId = loggedIn();
        submitRole(2);
        waitFor("role ok");
        // A first role in red-bag mode is offered the register bonus; its dialog is the last reply to the report.
        Screen.waitFor("register bonus", () -> Screen.find("gamble_btn_redbag_bonus_get") != null, 5000);
        // Roles are keyed as userId/serverId/roleId, so server 1 and role "10001" give userId +
        // "/1/10001".
        assertEquals("勇者", GambleSdkApi.roles.get(userId + "/1/10001").getString("role_name"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // A report should leave exactly one repeating alarm at 60000 ms; calling send() on its
        // PendingIntent fires one heartbeat, which the server stores under the user id.
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.getNextScheduledAlarm();
        assertEquals(60000, heartbeat.getIntervalMs());
        heartbeat.operation.send();
        Screen.waitFor("heartbeat", () -> GambleSdkApi.heartbeats.containsKey(userId), 5000);
        assertEquals("10001", GambleSdkApi.heartbeats.get(userId).getString("role_id"));
    }

    @Test
    public void payOpensThePayScreenAndAnUnpaidOrderFails() throws Exception {
        loggedIn();
        GamePayParams params = new GamePayParams();
        params.setProductId("gem60");
        params.setProductName("60钻石");
        // The price is in cents: 648 becomes ¥6.48 on the pay screen (648 / 100), and the server
        // order also keeps 648.
        params.setTotalPrice(648);
        params.setGameOrderID("game-1");
        params.setServerId(1);
        params.setRoleId("10001");
        sdk.pay(game, params, new IPayListener() {
            @Override
            public void onSuccess(String orderResult) {
                events.add("pay " + orderResult);
            }

            @Override
            public void onFail(String failMsg) {
                events.add("pay failed " + failMsg);
            }
        });
        Screen.waitFor("pay screen", () -> Screen.find("¥6.48") != null, 5000);
        Screen.click("支付宝支付");

        // The payment button ends with result 6001, which the SDK passes to onFail, and the pay
        // screen then closes.
        waitFor("pay failed 支付未完成: 6001");
        assertNull(Screen.find("支付宝支付"));
        // GB100001 is the order id the server issues for this test's order. It stays "unpaid"
        // because no payment completed.
        assertEquals("unpaid", GambleSdkApi.orders.get("GB100001").getString("status"));
        assertEquals(648, GambleSdkApi.orders.get("GB100001").getInt("amount"));
    }

    @Test
    public void logoutTellsTheGameAndStopsTheHeartbeat() {
        loggedIn();
        submitRole(3);
        waitFor("role ok");
        sdk.logout(game);

        // A logout started by the game reports false to the listener and cancels the heartbeat
        // alarm, so none is left scheduled.
        waitFor("logout false");
        assertNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void exitAsksThenTellsTheGame() {
        init();
        waitFor("init {}");
        sdk.exit(game);
        // exit() only shows the question dialog, and the "exit" event arrives after the player
        // presses its exit button.
        Screen.waitFor("exit dialog", () -> Screen.find("不再多玩一会吗亲?") != null, 5000);
        Screen.click("退出");
        waitFor("exit");
    }

    @Test
    public void aServerNoticeOrForcedUpdateStopsInit() {
        // A notice longer than one read of the reply keeps its Chinese text whole.
        String notice = String.join("", Collections.nCopies(60, "服务器维护至18:00，"));
        // While the server returns a notice, init shows it and stops there; confirming only closes
        // the dialog.
        GambleSdkApi.notice = notice;
        init();
        Screen.waitFor("notice", () -> Screen.find(notice) != null, 5000);
        Screen.click("确认");

        GambleSdkApi.notice = "";
        // A non-empty update URL makes init show an update dialog whose text is updateContent.
        GambleSdkApi.updateUrl = "https://sdk-api.example/game-2.0.0.apk";
        init();
        Screen.waitFor("update", () -> Screen.find(GambleSdkApi.updateContent) != null, 5000);
        // A download the player cancels stops listening for its progress and its end.
        Screen.click("确认更新");
        Screen.click("gamble_dialog_cancel");
        assertFalse(shadowOf(game.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        assertTrue(shadowOf(game.getContentResolver()).getContentObservers(Uri.parse("content://downloads/my_downloads")).isEmpty());
        Screen.click("退出游戏");
        waitFor("exit");
        // Neither round of init reached its listener, whether to succeed or to fail.
        assertFalse(events.toString().contains("init"));
    }

    @Test
    public void withoutNetworkInitFails() {
        // With no active network, init fails at once with the no-network message and never
        // contacts a server.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        init();
        waitFor("init failed 无法连接到网络!请打开任意网络连接方式后重启游戏!");
    }

    @Test
    public void aRefusedLoginIsShownAndLogsTheAccountOut() {
        // The SDK server refuses this uid, so the login fails, a "登录失败" dialog appears, and
        // confirming it logs the account out with the flag false.
        GambleSdkApi.banned.add("100001");
        login("player01");
        waitFor("login failed SDK登录验证失败: 该账号已被封禁");
        Screen.waitFor("refusal", () -> Screen.find("登录失败") != null, 5000);
        Screen.click("确定");
        waitFor("logout false");
    }

    @Test
    public void callsBeforeInitOrLoginAreRefused() {
        // Login before init is refused with the init-failure message.
        sdk.login(game, loginListener());
        waitFor("login failed 初始化失败!请检查网络状况,稍后再重启游戏!");

        init();
        waitFor("init {}");
        submitRole(2);
        // A role report after init but without a login gives no callback within 500 ms and stores
        // nothing on the server.
        Screen.settle(500);
        assertFalse(events.toString().contains("role"));
        assertTrue(GambleSdkApi.roles.isEmpty());
    }

    @Test
    public void deniedPermissionsStillLetInitGoOn() {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        init();
        // The denied result is handed back through onRequestPermissionsResult with the SDK's
        // request code, and init still finishes with "init {}".
        sdk.onRequestPermissionsResult(game, PermissionManager.REQUEST_CODE_PERMISSIONS,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor("init {}");
    }

    /**
     * Records "init " plus the JSON, or "init failed " plus the message. The 50 ms settle gives
     * the first dialog time to appear.
     */
    private void init() {
        sdk.init(game, new IInitListener() {
            @Override
            public void onSuccess(String jsonData) {
                events.add("init " + jsonData);
            }

            @Override
            public void onFail(String msg) {
                events.add("init failed " + msg);
            }
        });
        Screen.settle(50);
    }

    /**
     * Registers a new account with the fixed password "abc123" and then fills in the real-name
     * form that registration brings up. The listener receives the login result only after that
     * form is sent.
     */
    private void login(String account) {
        init();
        waitFor("init {}");
        sdk.login(game, loginListener());
        Screen.settle(100);
        Screen.click("gamble_tv_register");
        Screen.type("gamble_et_account", account);
        Screen.type("gamble_et_password", "abc123");
        Screen.click("gamble_btn_register");
        Screen.waitFor("real-name prompt", () -> Screen.find("开始认证") != null, 5000);
        Screen.click("开始认证");
        Screen.type("gamble_identity_real_name", "张三");
        Screen.type("gamble_identity_number", "11010519491231002X");
        Screen.click("gamble_identity_ensure");
    }

    /**
     * Turns the checked JSONException into an AssertionError so tests can call this helper without
     * declaring it.
     */
    private String loggedIn() {
        login("player01");
        try {
            return new JSONObject(waitFor("login ").substring(6)).getString("user_id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ILoginListener loginListener() {
        return new ILoginListener() {
            @Override
            public void onSuccess(String params) {
                events.add("login " + params);
            }

            @Override
            public void onFail(String failMsg) {
                events.add("login failed " + failMsg);
            }
        };
    }

    /**
     * The submit type is passed through unchanged: the tests send 2 for a first report and 3
     * elsewhere.
     */
    private void submitRole(int type) {
        GameRoleInfo role = new GameRoleInfo();
        role.setSubmitType(type);
        role.setServerId(1);
        role.setServerName("一区");
        role.setRoleId("10001");
        role.setRoleName("勇者");
        role.setRoleLevel(1);
        sdk.submitRoleInfo(game, role, new ISubmitRoleInfoListener() {
            @Override
            public void onSuccess() {
                events.add("role ok");
            }

            @Override
            public void onFail(String failMsg) {
                events.add("role failed " + failMsg);
            }
        });
    }

    /**
     * Waits up to 8000 ms and returns the earliest matching event, not the latest.
     */
    private String waitFor(String prefix) {
        Screen.waitFor(prefix, () -> first(prefix) != null, 8000);
        return first(prefix);
    }

    /**
     * Scans in the order events were added and returns null when none matches, so an earlier event
     * with the same prefix wins over a later one.
     */
    private String first(String prefix) {
        for (String event : events) {
            if (event.startsWith(prefix)) {
                return event;
            }
        }
        return null;
    }
}
