/*
 * Exercises the account centre that opens from the float ball, page by page, against the server
 * state in GambleCenterApi and GambleSdkApi. Each setUp registers and verifies player01 through
 * the login dialog and waits for a successful login, so every test starts signed in with real name
 * done and in ordinary mode. Tests change the server's account record directly, open the centre,
 * then click through its pages and compare toasts, on-screen text and the server record. WeChat
 * answers are delivered by sending them through the WeChat SDK's MMessageActV2 to the app's
 * WXEntryActivity.
 */
package com.fensatia.center.views.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.fensatia.center.GambleCenter;
import com.fensatia.center.beans.GameRoleInfoCenter;
import com.fensatia.center.callbacks.IInitListenerCenter;
import com.fensatia.center.callbacks.ILoginListenerCenter;
import com.fensatia.center.callbacks.ILogoutListenerCenter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GambleCenterApi;
import standin.GambleSdkApi;
import standin.Screen;
import standin.StandIns;

/**
 * The account centre's jobs: a player registers and logs in through the Gamble login dialog, opens the centre
 * from the float ball and uses its pages, on the stand-in platform server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountCenterTest {
    private static final String ID_NUMBER = "11010519491231002X";
    /**
     * Number used for binding, unbinding and SMS password changes.
     */
    private static final String PHONE = "13800138000";
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity game;
    private GambleCenter center;
    /**
     * The server's record for player01; tests read and set its balance, phone, password, identity
     * number, gifts, shares and openid directly.
     */
    private GambleCenterApi.Account account;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Fixes the issued SMS code so tests can type it; 135790 then serves as a wrong code.
        GambleCenterApi.smsCode = "246810";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center = GambleCenter.getInstance();
        center.onApplicationAttachBaseContext(game.getApplication(), game);
        center.addLogoutListener(game, new ILogoutListenerCenter() {
            @Override
            public void onLogout(Boolean isReLogin) {
                events.add("logout " + isReLogin);
            }
        });
        center.setRedBagMode(false);
        center.init(game, new IInitListenerCenter() {
            @Override
            public void onSuccess(String message) {
                events.add("init");
            }

            @Override
            public void onFail(String message) {
                events.add("init failed " + message);
            }
        });
        // The prefix "init" also matches "init failed ...", so setup goes on after either outcome.
        waitForEvent("init");
        login();
        Screen.click("gamble_tv_register");
        Screen.type("gamble_et_account", "player01");
        Screen.type("gamble_et_password", "abc123");
        Screen.click("gamble_btn_register");
        Screen.waitFor("real-name prompt", () -> Screen.find("开始认证") != null, 5000);
        Screen.click("开始认证");
        Screen.type("gamble_identity_real_name", "张三");
        Screen.type("gamble_identity_number", ID_NUMBER);
        Screen.click("gamble_identity_ensure");
        // The "{" in the prefix makes only a successful login match, since a failure is stored as
        // "login failed ...".
        waitForEvent("login {");
        account = GambleCenterApi.byName("player01");
    }

    @After
    public void tearDown() {
        // switchingTheAccountLogsOut has already logged out by this point, so a second logout is
        // skipped when no user id is set.
        if (GambleCenterSdk.userId != null) {
            GambleCenterSdk.notifyLogout(false);
        }
    }

    @Test
    public void theAccountPageShowsTheAccountTheBonusAndTheRedBagMode() {
        account.balance = 250;
        openCentre();
        // The balance is held in hundredths: 250 is shown as 2.5 红包.
        Screen.waitFor("bonus", () -> Screen.find("我的奖金: 2.5 红包") != null, 5000);
        assertNotNull(Screen.find("账号:player01"));
        assertNotNull(Screen.find("ID:" + account.uid));
        assertNotNull(Screen.find("红包中心"));
        assertNotNull(Screen.find("红包"));

        Screen.click("gamble_close");
        // With redPacket set to "0", the centre drops its red-bag entry and platform balance and
        // shows 礼包中心 instead.
        GambleSdkApi.redPacket = "0";
        openCentre();
        Screen.waitFor("red bags off", () -> Screen.find("红包中心") == null, 5000);
        assertNull(Screen.find("gamble_iv_platform_balance"));
        assertNotNull(Screen.find("礼包中心"));
    }

    @Test
    public void aPasswordChangedByTheOldOneIsTheOneTheNextLoginNeeds() {
        openCentre();
        Screen.click("修改密码");
        // The change-password page is filled with the signed-in user name.
        assertEquals("player01", Screen.text("gamble_et_username"));
        Screen.type("gamble_et_oldPassword", "abc999");
        Screen.type("gamble_et_newPassword", "new456");
        Screen.click("gamble_user_update_pwd");
        waitForToast("密码修改失败:原密码错误");

        Screen.type("gamble_et_oldPassword", "abc123");
        Screen.click("gamble_user_update_pwd");
        waitForToast("密码修改成功!");
        // Only after the old password matches does the server hold the new one, and the page then
        // closes.
        assertEquals("new456", account.password);
        assertNull(Screen.find("gamble_user_update_pwd"));

        center.logout(game);
        events.clear();
        login();
        Screen.click("切换账号");
        Screen.type("gamble_et_account", "player01");
        Screen.type("gamble_et_password", "abc123");
        Screen.click("gamble_btn_login");
        // The old password no longer works and the new one does, which shows the change reached
        // the server.
        waitForToast("登录失败: 密码错误");
        Screen.type("gamble_et_password", "new456");
        Screen.click("gamble_btn_login");
        waitForEvent("login {");
    }

    @Test
    public void aPasswordChangedBySmsCodeTakesOnlyAValidCode() {
        // Set directly on the server, then picked up by logging out and back in; the saved last
        // account signs in by itself, with no typing needed.
        account.phone = PHONE;
        center.logout(game);
        events.clear();
        login();
        waitForEvent("login {");
        openCentre();
        Screen.click("修改密码");
        Screen.click("gamble_check_phone");
        // The SMS method shows the phone number bound to the account.
        assertEquals(PHONE, Screen.text("gamble_tv_mobile"));

        // A validity of -1 seconds makes the issued code already expired when it is checked.
        GambleCenterApi.smsValidSeconds = -1;
        Screen.click("gamble_get_code");
        waitForToast("验证码发送成功,请查收!");
        Screen.type("gamble_et_code", "246810");
        Screen.type("gamble_et_newpwd", "sms789");
        Screen.click("gamble_phone_update_pwd");
        waitForToast("密码修改失败:验证码已过期");

        // Advancing the main looper 61 seconds lets the get-code button, clicked next by its
        // label, be used again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        GambleCenterApi.smsValidSeconds = 300;
        Screen.click("获取验证码");
        waitForToast("验证码发送成功,请查收!");
        Screen.type("gamble_et_code", "135790");
        Screen.click("gamble_phone_update_pwd");
        // Once the code is valid again, a wrong code is still refused, and only 246810 changes the
        // password.
        waitForToast("密码修改失败:验证码错误");
        Screen.type("gamble_et_code", "246810");
        Screen.click("gamble_phone_update_pwd");
        waitForToast("密码修改成功!");
        assertEquals("sms789", account.password);
    }

    @Test
    public void aBoundPhoneShowsAsBoundAndUnbinds() {
        openCentre();
        Screen.click("手机绑定");
        Screen.type("gamble_phone_number", "12345");
        Screen.click("gamble_get_code");
        // The malformed number is refused when a code is requested, and the toast carries the
        // send-failure text.
        waitForToast("验证码发送失败:手机号格式错误");

        Screen.type("gamble_phone_number", PHONE);
        Screen.click("gamble_get_code");
        waitForToast("验证码发送成功,请查收!");
        Screen.type("gamble_et_code", "246810");
        Screen.type("gamble_phone_number", "12345");
        Screen.click("绑定手机");
        // At binding time the number is checked on the client, so the toast is already shown when
        // click returns.
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        Screen.type("gamble_phone_number", PHONE);
        Screen.type("gamble_et_code", "135790");
        Screen.click("绑定手机");
        waitForToast("手机绑定失败:验证码错误");
        Screen.type("gamble_et_code", "246810");
        Screen.click("绑定手机");
        waitForToast("手机绑定成功!");
        assertEquals(PHONE, account.phone);

        openCentre();
        Screen.click("手机绑定");
        // Once bound, the page shows the number and offers unbinding.
        assertEquals(PHONE, Screen.text("gamble_phone_number"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Screen.click("获取验证码");
        waitForToast("验证码发送成功,请查收!");
        Screen.type("gamble_et_code", "246810");
        Screen.click("解除绑定");
        waitForToast("手机解绑成功!");
        // Unbinding empties the server's phone field and clears the phone held in GambleCenterSdk.
        assertEquals("", account.phone);
        assertNull(GambleCenterSdk.phone);
    }

    @Test
    public void realNameIsShownAsDoneOrVerifiedWithAValidIdNumber() {
        openCentre();
        Screen.click("实名认证");
        assertNotNull(Screen.find("您已完成实名认证"));
        // An account with its real name verified sees only the done message, with no submit
        // button.
        assertNull(Screen.find("gamble_btn_post"));
        Screen.click("gamble_close");

        // A session without a verified real name (the login dialog asks for it before the game goes on).
        GambleCenterSdk.realNameStatus = 0;
        // Clearing the server's identity number along with the session status leaves the account
        // unverified on both sides.
        account.idNumber = "";
        openCentre();
        Screen.click("实名认证");
        Screen.type("gamble_et_real_name", "李四");
        Screen.type("gamble_et_card", "123456");
        Screen.click("gamble_btn_post");
        // The client refuses this number before any request is sent.
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        Screen.type("gamble_et_card", "110105194912310021");
        Screen.click("gamble_btn_post");
        // The number passes the client check but the server rejects it.
        waitForToast("身份证验证失败:身份信息不正确");
        Screen.type("gamble_et_card", ID_NUMBER);
        Screen.click("gamble_btn_post");
        waitForToast("身份证验证成功!");
        assertEquals(ID_NUMBER, account.idNumber);
        // Success stores the number on the server and sets the session's status to 1.
        assertEquals(1, GambleCenterSdk.realNameStatus);
    }

    @Test
    public void aClaimedGiftMovesToMyGiftsWithItsCode() {
        openCentre();
        Screen.click("礼包中心");
        Screen.waitFor("gifts", () -> Screen.find("新手礼包") != null, 5000);
        // The gift list shows at least one gift marked 未可领, which cannot be claimed yet, and My
        // Gifts starts empty.
        assertNotNull(Screen.find("未可领"));
        Screen.click("我的礼包");
        Screen.waitFor("no gifts", () -> Screen.find("暂无数据") != null, 5000);

        Screen.click("全部礼包");
        Screen.waitFor("gifts", () -> Screen.find("可领取") != null, 5000);
        Screen.click("可领取");
        waitForToast("领取成功,请查收!");
        // A successful claim lowers the gift's remaining count, shown as 99.
        Screen.waitFor("one code less", () -> Screen.find("99") != null, 5000);
        Screen.click("可领取");
        // A second claim of the same gift is refused.
        waitForToast("领取失败:您已领取过该礼包");

        Screen.click("我的礼包");
        // The server records the issued code under the gift id "1"; My Gifts must show this code.
        String code = account.gifts.get("1");
        Screen.waitFor("my gift", () -> Screen.find(code) != null, 5000);
        Screen.click("复制");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the gift code on the system clipboard as the first item.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void switchingTheAccountLogsOut() {
        openCentre();
        Screen.click("切换账号");
        // Switching account from the centre logs out with true, closes the centre and removes the
        // float ball.
        assertTrue(events.contains("logout true"));
        assertNull(Screen.find("gamble_gridview"));
        assertNull(Screen.find("账号"));
    }

    @Test
    public void theRedBagCentreShowsTheRoleAndItsTasksAndAnAwardAddsToTheBalance() {
        openRedBagCentre();
        Screen.waitFor("rule", () -> Screen.find("14 红包") != null, 5000);
        // Before any role is submitted, the centre shows the rule but no level tasks.
        assertNull(Screen.find("等级红包"));
        Screen.click("gamble_back");
        submitRole();
        Screen.click("红包中心");
        assertNotNull(Screen.find("勇者"));
        // The level 2035 set in submitRole appears as 2转35级.
        assertNotNull(Screen.find("2转35级"));
        assertNotNull(Screen.find("一区"));
        Screen.waitFor("rule", () -> Screen.find("14 红包") != null, 5000);
        assertNotNull(Screen.find("仅剩 6 天"));
        Screen.waitFor("level tasks", () -> Screen.find("创建角色即可领取") != null, 5000);
        assertNotNull(Screen.find("等级红包"));

        Screen.click("可领取");
        waitForToast("领取成功,请查收!");
        // Claiming the level award adds 200 hundredths to the balance, shown as 2红包, and marks the
        // task 已领取.
        Screen.waitFor("balance", () -> balance().equals("2红包") && Screen.find("已领取") != null, 5000);
        assertEquals(200, account.balance);

        Screen.click("充值红包");
        Screen.waitFor("pay tasks", () -> Screen.find("累计充值满6元") != null, 5000);
        assertNotNull(Screen.find("未可领"));
        Screen.click("活动规则");
        // The rule text says a withdrawal is possible from 1 红包 upward.
        assertNotNull(Screen.find("完成任务领取红包，满1红包即可提现。"));
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefused() {
        account.balance = 200;
        submitRole();
        openRedBagCentre();
        Screen.waitFor("balance", () -> balance().equals("2红包"), 5000);
        Screen.click("提现");
        Screen.waitFor("amounts", () -> Screen.find("5红包") != null, 5000);
        Screen.click("5红包");
        // With 200 hundredths held, picking 5 红包, which is 500, is warned about on the client at
        // once.
        assertEquals("您的可提现金额未达要求!", ShadowToast.getTextOfLatestToast());
        Screen.click("确认提现");
        // Confirming anyway sends the request; the server refuses it and the balance stays at 200.
        waitForToast("提现失败: 红包余额不足");
        assertEquals(200, account.balance);

        Screen.click("提现");
        Screen.waitFor("amounts", () -> Screen.find("1红包") != null, 5000);
        Screen.click("1红包");
        Screen.click("确认提现");
        Screen.waitFor("balance", () -> balance().equals("1红包"), 5000);
        // Withdrawing 1 红包 takes 100 from 200, leaving 100, which is shown as 1红包.
        assertEquals(100, account.balance);
    }

    @Test
    public void aShareGoesToWeChatAndWeChatAnswersReachTheServer() {
        submitRole();
        openRedBagCentre();
        Screen.waitFor("WeChat state", () -> Screen.find("未绑定") != null, 5000);
        Screen.click("分享到朋友圈");
        // The WeChat SDK logs the target package when it sends the share, which is how the test
        // sees that the share left for WeChat.
        Screen.waitFor("share sent to WeChat", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.MMessageAct").stream()
                .anyMatch(log -> log.msg.contains("targetPkgName = com.tencent.mm,")), 5000);

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        weChatAnswers(shared);
        // A share answer delivered to the entry activity is reported to the server and counts one
        // share.
        Screen.waitFor("share reported", () -> account.shares == 1, 5000);
        SendAuth.Resp authorised = new SendAuth.Resp();
        authorised.code = "wx-auth-code";
        // An auth answer carrying a code binds WeChat: the server stores an openid, and the page
        // then shows 已绑定.
        weChatAnswers(authorised);
        Screen.waitFor("WeChat bound", () -> Screen.find("已绑定") != null, 5000);
        assertFalse(account.openid.isEmpty());

        Screen.click("分享红包");
        // Once a share is counted, the share task can be claimed.
        Screen.waitFor("share task", () -> Screen.find("分享游戏到朋友圈") != null && Screen.find("可领取") != null, 5000);
    }

    /** What the WeChat app does with its answer: it starts the app's WeChat entry with it. */
    private void weChatAnswers(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targets WXEntryActivity in the game's own package, the activity to which the SDK
        // delivers the answer.
        args.targetPkgName = game.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=1001";
        args.bundle = bundle;
        MMessageActV2.send(game, args);
        // Gives the entry activity time to handle the answer and report it to the server.
        Screen.settle(100);
    }

    private void submitRole() {
        GameRoleInfoCenter role = new GameRoleInfoCenter();
        // Role r1 on server 1 at level 2035; the red-bag centre shows its name, level and server
        // name.
        role.setSubmitType(3);
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel(2035);
        role.setServerId(1);
        role.setServerName("一区");
        center.submitRoleInfo(game, role);
    }

    private String balance() {
        // Text of the red-bag balance, in the form "2红包".
        return Screen.text("gamble_tv_redbag_balance");
    }

    /** Shows the float ball as the game's resume does, and taps it. */
    private void openCentre() {
        center.showFloatBall(game);
        // The ball is labelled either 账号 or 红包, so whichever is found is tapped.
        Screen.waitFor("float ball", () -> Screen.find("账号") != null || Screen.find("红包") != null, 5000);
        Screen.click(Screen.find("账号") != null ? "账号" : "红包");
        Screen.waitFor("account centre", () -> Screen.find("gamble_gridview") != null, 5000);
    }

    private void openRedBagCentre() {
        openCentre();
        // Waits for the red-bag entry that only red-bag mode shows, then opens it and waits for
        // the withdraw button.
        Screen.waitFor("red-bag mode", () -> Screen.find("红包中心") != null, 5000);
        Screen.click("红包中心");
        Screen.waitFor("red-bag centre", () -> Screen.find("gamble_btn_withdraw") != null, 5000);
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
        // Lets the login dialog appear, or the saved account begin to sign in, before the caller
        // goes on.
        Screen.settle(100);
    }

    /** Waits until the toast has shown (a later one may cover it), and forgets the toasts shown so far. */
    private void waitForToast(String text) {
        Screen.waitFor(text, () -> ShadowToast.showedToast(text), 5000);
        // Resetting means a later wait for the same text, such as a second code-sent toast, needs
        // a new toast.
        ShadowToast.reset();
    }

    private void waitForEvent(String prefix) {
        // Waits up to 5000 ms for any event with the prefix and returns nothing.
        Screen.waitFor(prefix, () -> events.stream().anyMatch(event -> event.startsWith(prefix)), 5000);
    }
}
