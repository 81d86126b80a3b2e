/*
 * Runs the demo MainActivity on the ZW channel and works the float menu after a login: the ball
 * across the activity lifecycle, the account page, customer service, phone binding, messages,
 * forced update, exit and three kinds of payment. Before each test, freshStart starts the servers
 * and clears the singletons through ZwPlatformTest.forgetSingletons, so startGame must rebuild
 * everything and wait for "onInit". The game's callbacks are read from the text of its callbacks
 * TextView. Server effects are checked through ZwApi's static maps, and Host records the top
 * activity and the intents sent outside the app.
 */
package com.sdk.inner.platform;

import static com.sdk.inner.platform.ZwPlatformTest.toast;
import static com.sdk.inner.platform.ZwPlatformTest.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.asjd.ljtxl.R;
import com.belnotec.yegameSdk.yegame.chinaSDK;
import com.demo.game.MainActivity;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.sohot.SobotMainActivity;
import com.sdk.inner.ui.Activity.H5PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.MergeServer;
import standin.Screen;
import standin.StandInServer;
import standin.StandIns;
import standin.ZwApi;

/**
 * The float menu, its pages, messages, update, exit and pay of the ZW platform, as the demo game drives them on
 * the ZW channel after a login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZwMenuPayTest {
    /**
     * Set by startGame; callbacks() reads the game's TextView through it, so it must be called
     * first.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void freshStart() throws Exception {
        StandIns.start();
        ZwPlatformTest.forgetSingletons();
    }

    private void startGame() {
        // The application hook runs before the activity is built, in the same order the app's own
        // start uses.
        chinaSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("onInit");
    }

    /** The demo game, logged in with a quick-registered account; the float ball is up. */
    private ZwApi.Account startAndLogin() {
        startGame();
        return login();
    }

    private ZwApi.Account login() {
        Screen.click("Login");
        // The framework asks the channel about a second after the tap, so 1200 ms passes before
        // the login chooser is clicked.
        Screen.settle(1200);
        Screen.click("layout_quicklogin");
        waitFor("onLoginResult");
        waitForView("zw_imgBtn_float_window");
        // After a single login the first session in ZwApi.sessions belongs to the account just
        // registered.
        return ZwApi.sessions.values().iterator().next();
    }

    private void waitFor(String callback) {
        // contains() matches a substring, so "onLoginResult" accepts any login result line,
        // whatever IDs follow it.
        Screen.waitFor(callback, () -> callbacks().contains(callback), 5000);
    }

    private String callbacks() {
        return ((TextView) controller.get().findViewById(R.id.callbacks)).getText().toString();
    }

    private void openMenu(String entry) {
        Screen.click("zw_imgBtn_float_window");
        Screen.click(entry);
    }

    @Test
    public void floatBallShowsAfterLoginAndHidesOnPauseAndDestroy() {
        startGame();
        assertNull(Screen.find("zw_imgBtn_float_window"));
        Screen.click("Login");
        Screen.settle(1200);
        Screen.click("layout_quicklogin");
        waitForView("zw_imgBtn_float_window");
        // An alpha of 255 means the ball is fully opaque right after login.
        assertEquals(255, ((ImageView) Screen.get("zw_imgBtn_float_window")).getImageAlpha());

        controller.pause();
        // Pausing the activity hides the ball, resuming shows it again, and destroying removes it.
        Screen.waitFor("hidden", () -> Screen.find("zw_imgBtn_float_window") == null, 3000);
        controller.resume();
        waitForView("zw_imgBtn_float_window");
        controller.pause().stop().destroy();
        Screen.waitFor("gone", () -> Screen.find("zw_imgBtn_float_window") == null, 3000);
    }

    @Test
    public void homePageNamesTheAccountCopiesTheOfficialAccountAndLogsOut() {
        ZwApi.Account account = startAndLogin();
        Screen.click("zw_imgBtn_float_window");
        assertEquals("账号：" + account.username, Screen.text("floatview_title_account"));
        assertEquals("用户ID：" + account.uid, Screen.text("floatview_title_uid"));
        // The red dot on the official-account entry is shown until that page has been opened and
        // closed.
        assertTrue(Screen.get("float_icon_gongzhonghao_red").isShown());

        Screen.click("官方公众号");
        Screen.click("gongzhonghao_click_copy");
        toast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the official account name into the clipboard as the first item of
        // the primary clip.
        assertEquals("ZW游戏中心", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Screen.click("float_close");
        assertNull(Screen.find("float_icon_gongzhonghao_red"));

        Screen.click("退出登录");
        waitFor("onLogout");
        assertNull(Screen.find("floatview_title_account"));
        // Logging out from the menu closes the account page and removes the ball.
        assertNull(Screen.find("zw_imgBtn_float_window"));
    }

    @Test
    public void customerServiceShowsTheChatPage() {
        startAndLogin();
        openMenu("联系客服");
        Screen.waitFor("chat page", () -> Host.top() instanceof SobotMainActivity, 3000);
        // The chat page must have loaded exactly this URL into its WebView, which page() finds.
        assertEquals("https://chat.sobot.com/chat/h5/v2/index.html?sysnum=YOUR_SOBOT_SYSNUM&channelid=20",
                shadowOf(page(Host.top().getWindow().getDecorView())).getLastLoadedUrl());
    }

    /** The page the top activity shows. */
    private static WebView page(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = page(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    @Test
    public void userPageBindsThePhoneWithTheCodeTheServerSent() {
        ZwApi.Account account = startAndLogin();
        openMenu("账号管理");
        assertEquals("未绑定", Screen.text("userinfo_bind_phone_tips"));
        Screen.click("绑定手机");
        Screen.type("zw_et_phone_number", "13912345678");
        // While the server holds back its answer to sendCode, the tap returns, and no code exists
        // yet at the next assertion; release() lets the answer through.
        ZwApi.hold("sdk.user.sendCode");
        Screen.click("zw_btn_get_code");
        assertNull(ZwApi.codes.get("13912345678"));
        ZwApi.release();
        Screen.waitFor("code", () -> ZwApi.codes.containsKey("13912345678"), 5000);
        String code = ZwApi.codes.get("13912345678");
        // Types a code certain to be wrong: 222222 if the real code is 111111, and 111111 for any
        // other code.
        Screen.type("zw_et_phone_code", code.equals("111111") ? "222222" : "111111");
        Screen.click("zw_btn_binding");
        toast("验证码错误");
        // A wrong code leaves the account's phone empty on the server.
        assertEquals("", account.phone);

        Screen.type("zw_et_phone_code", code);
        Screen.click("zw_btn_binding");
        toast("手机绑定成功");
        assertEquals("13912345678", account.phone);
        // A successful binding closes the dialog. The page then hides the unbound tip, and asking
        // to bind again only shows a toast with the bound number.
        assertFalse(ControlUI.getInstance().isShowingDialog());
        openMenu("账号管理");
        assertNull(Screen.find("userinfo_bind_phone_tips"));
        Screen.click("绑定手机");
        toast("已绑定手机13912345678");
    }

    @Test
    public void userPageOpensRealNameAndPasswordAndSwitchesAccount() {
        startAndLogin();
        openMenu("账号管理");
        Screen.click("实名认证");
        waitForView("edit_trueName");
        Screen.click("float_close");
        Screen.click("修改密码");
        waitForView("edit_old_password");
        Screen.click("float_close");

        Screen.click("切换账号");
        waitFor("onLogout");
        // Switching account logs out, closes the menu dialog and clears the login state.
        assertFalse(ControlUI.getInstance().isShowingDialog());
        assertFalse(ControlCenter.getInstance().isLogin());
    }

    @Test
    public void messagesCountTheUnreadAndMarkWhatIsRead() throws Exception {
        ZwApi.news.clear();
        ZwApi.news.add(ZwApi.newsItem("12", "开服公告", "新服开启"));
        startAndLogin();
        // A user's first login finds every message read.
        assertEquals(0, FloatMessageManager.getInstance().getNewMessageSize());

        ZwApi.news.add(0, ZwApi.newsItem("2", "维护通知", "例行维护"));
        Screen.click("zw_imgBtn_float_window");
        // The new message "2" is added at the front after login and counts as unread once the menu
        // opens.
        assertEquals(1, FloatMessageManager.getInstance().getNewMessageSize());
        Screen.click("消息");
        assertEquals(2, ((ListView) Screen.get("zw_lv_message")).getCount());
        Screen.click("维护通知");
        assertEquals("例行维护", Screen.text("zw_tv_message_content"));
        assertEquals(0, FloatMessageManager.getInstance().getNewMessageSize());
        // Each read id is followed by "*" in the order it was marked: "12" at login, then "2" when
        // opened, giving "12*2*".
        assertEquals("12*2*", FloatMessageManager.getInstance().getReadMessageIdsCache());
    }

    @Test
    public void forcedUpdateOffersTheApkAndCannotBeClosed() {
        // Level 2 forces the update: there is no later button, Back leaves the dialog up, and the
        // update button sends a VIEW intent for the APK.
        ZwApi.updateLevel = 2;
        startGame();
        waitForView("btn_update");
        assertNull(Screen.find("btn_later"));
        Screen.click("btn_update");
        Screen.back();
        assertTrue(Screen.get("btn_update").isShown());
        Intent download = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://sdk-api.example/download/demo-game.apk", download.getDataString());
    }

    @Test
    public void exitConfirmedEndsTheGame() {
        startAndLogin();
        Screen.click("Exit");
        // "好吧" keeps the game running with no onExit. "一会再玩" confirms the exit, which removes the
        // ball.
        Screen.click("好吧");
        assertFalse(callbacks().contains("onExit"));
        Screen.click("Exit");
        Screen.click("一会再玩");
        waitFor("onExit");
        assertNull(Screen.find("zw_imgBtn_float_window"));
    }

    @Test
    public void payByH5OpensTheOrderPageWithTheAmount() throws Exception {
        startAndLogin();
        Screen.click("Pay");
        Screen.waitFor("pay page", () -> Host.top() instanceof H5PayActivity, 5000);
        String order = ZwApi.orders.keySet().iterator().next();
        Intent page = Host.top().getIntent();
        assertEquals("https://pay.sdk.example/h5pay?order_id=" + order, page.getStringExtra("url"));
        assertEquals("post", page.getStringExtra("method"));
        // The H5 page is opened with a POST whose body carries the amount "&money=6.0", and the
        // order id is also saved in BaseInfo's payParam.
        assertEquals("&money=6.0", page.getStringExtra("postdata"));
        assertEquals(order, ControlCenter.getInstance().getBaseInfo().payParam.getOrderId());

        Screen.back();
        assertTrue(Host.top() instanceof MainActivity);
        // Backing out of the page returns to the game, leaves the order unpaid and sends no pay
        // result.
        assertFalse(ZwApi.orders.get(order).getBoolean("paid"));
        assertFalse(callbacks().contains("onPayResult"));
    }

    @Test
    public void payByAlipayEndsUnpaid() throws Exception {
        ZwApi.payType = "alipay";
        startAndLogin();
        Screen.click("Pay");
        // Done once the server has logged the h5pay request and the game's activity is back on
        // top.
        Screen.waitFor("Alipay's answer", () -> StandInServer.start().requests().contains("pay.sdk.example /h5pay")
                && Host.top() instanceof MainActivity, 5000);
        assertFalse(ZwApi.orders.values().iterator().next().getBoolean("paid"));
        assertFalse(callbacks().contains("onPayResult"));
    }

    @Test
    public void payByCoinWithinTheBalanceThenTopUpTips() {
        ZwApi.payType = "youbi";
        ZwApi.Account account = startAndLogin();
        Screen.click("Pay");
        waitForView("btn_pay_comfirm");
        assertEquals("6", Screen.text("tv_youbi_price"));
        Screen.click("btn_pay_comfirm");
        waitFor("onPayResult");
        // Paying 6 in coin leaves the account with 4 and gives the game a pay result.
        assertEquals(4, account.coin);
        // The framework tells the merge server, which finds its order paid through the channel's.
        Screen.waitFor("merge order paid", () -> MergeServer.ORDERS.values().iterator().next().getBoolean("paid"), 5000);

        Screen.click("Pay");
        // With 4 left, below the price of 6, a second pay shows the top-up tips, whose button
        // opens the box URL for this uid outside the app and closes the dialog.
        waitForView("btn_pay");
        Screen.click("btn_pay");
        assertEquals("https://pay.sdk.example/box?uid=" + account.uid, Host.outside.get(Host.outside.size() - 1).getDataString());
        assertFalse(ControlUI.getInstance().isShowingDialog());
    }

    @Test
    public void payWithoutASessionIsMinus50() {
        startGame();
        Screen.click("Pay");
        // Pay answers -50 both without any login ("获取订单失败") and after a logout ("账号未登录").
        waitFor("onResult -50 获取订单失败");
        login();
        Screen.click("zw_imgBtn_float_window");
        Screen.click("退出登录");
        waitFor("onLogout");
        Screen.click("Pay");
        waitFor("onResult -50 账号未登录");
    }
}
