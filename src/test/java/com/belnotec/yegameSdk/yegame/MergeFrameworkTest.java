/*
 * Runs the demo game under Robolectric against the test servers and checks what reaches it in the
 * callbacks TextView. Before each test the framework, channel and platform singletons are cleared.
 * Most tests then attach the framework as its Application would and build MainActivity.
 * MergeServer's fields change the server's answers. The tests pin the result codes: a refused sign
 * gives -10, a state code of -1 gives -11, a failed login check -60, role data before login -40
 * and a refused order -50.
 */
package com.belnotec.yegameSdk.yegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.asjd.ljtxl.R;
import com.belnotec.yegameSdk.yegame.impl.ChannelSdkImpl;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.plugin.plgPay;
import com.belnotec.yegameSdk.yegame.plugin.plgUser;
import com.demo.game.MainActivity;
import com.sdk.inner.maneger.CheckTimeOutHelper;
import com.sdk.inner.maneger.FloatMessageManager;
import com.sdk.inner.platform.ControlCenter;
import com.sdk.inner.platform.ControlUI;
import com.sdk.inner.ui.floatmenu.FloatWindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.MergeServer;
import standin.Screen;
import standin.StandInServer;
import standin.StandIns;

/**
 * The framework's jobs as the demo game drives them, through the ZW channel (sdkChannelID 2, the stand-in's
 * default) where the test needs a channel's answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeFrameworkTest {
    private MainActivity game;

    @Before
    public void freshFramework() throws Exception {
        StandIns.start();
        // a new process: the framework's and the ZW channel's singletons are built anew
        ReflectionHelpers.setStaticField(chinaSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(plgUser.class, "instance", null);
        ReflectionHelpers.setStaticField(plgPay.class, "instance", null);
        ReflectionHelpers.setStaticField(ChannelSdkImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(ControlCenter.class, "instance", null);
        ReflectionHelpers.setStaticField(ControlUI.class, "instance", null);
        // These three keep their instance in singleInstance, not instance.
        ReflectionHelpers.setStaticField(CheckTimeOutHelper.class, "singleInstance", null);
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "singleInstance", null);
        ReflectionHelpers.setStaticField(FloatMessageManager.class, "singleInstance", null);
    }

    /** The framework Application's start-up, then the demo game's start. */
    private void startGame() {
        // The framework is attached first, as Android creates the Application before any Activity.
        chinaSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Started and initialised: the merge server named the channel and its plug-in reported its init. */
    private void startGameAndWaitForChannel() {
        startGame();
        waitForCallback("onInit");
    }

    private void waitForCallback(String line) {
        // Waits at most 5000 ms for the line to appear in the callbacks text.
        Screen.waitFor(line, () -> callbacks().contains(line), 5000);
    }

    private String callbacks() {
        return ((TextView) game.findViewById(R.id.callbacks)).getText().toString();
    }

    /** The player logs in as a new ZW player (its quick game); the merge server checks that login. */
    private void channelLogin(String answer) {
        Screen.click("Login");
        Screen.waitFor("ZW login", () -> Screen.find("layout_quicklogin") != null, 5000);
        Screen.click("layout_quicklogin");
        waitForCallback(answer);
    }

    private void channelLogin() {
        // The merge user 100001 carries the ZW channel's user 100000.
        channelLogin("onLoginResult userID=100001 sdkUserID=100000 sdkUsername=zw");
    }

    @Test
    public void startUpLoadsTheFrameworkConfig() {
        // attachBaseContext is protected, so it is called by reflection with the test
        // application's base context, and the game is not started.
        MergeApplication application = new MergeApplication();
        ReflectionHelpers.callInstanceMethod(application, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));

        chinaSDK sdk = chinaSDK.getInstance();
        assertEquals("2", sdk.getSDKParams().getString("MERGE_CHANNEL"));
        assertEquals("1", sdk.getSDKVersionCode());
        assertEquals("true", sdk.getMetaData().getString("LOG_DEBUG"));
        assertEquals("com.fenrotix.channel.nuodun.GameApplication", sdk.getMetaData().getString("APPLICATION_LISTENER"));
        // Plugin class names are looked up by channel id and kind: channel 2's user plugin and
        // channel 3's pay plugin.
        assertEquals("com.belnotec.yegameSdk.yegame.impl.UserImpl", PluginFactory.getInstance().getPluginName(2, "user"));
        assertEquals("com.fenrotix.channel.nuodun.NDSdkPay", PluginFactory.getInstance().getPluginName(3, "pay"));
    }

    @Test
    public void initBuildsThePluginsOfTheChannelTheMergeServerNames() throws Exception {
        // Set before the start so the channel info names channel 3, the nuodun channel.
        MergeServer.CHANNEL = 3;
        startGame();
        // The nuodun channel reports its init once the Gamble SDK has initialised, after the player answers its
        // permission prompt.
        Screen.waitFor("permission request", () -> shadowOf(game).getLastRequestedPermission() != null, 8000);
        // Granting lets the Gamble SDK initialise, and only then does onInit arrive.
        Screen.answerPermissions(game, true);
        waitForCallback("onInit");

        assertEquals(3, chinaSDK.getInstance().getSdkChannelID());
        waitForCallback("onInit");
        JSONObject data = new JSONObject(chinaSDK.getInstance().getChannelInfo()).getJSONObject("data");
        // The extension arrives as a JSON string inside the channel info's data.
        assertEquals("{\"appid\":\"2001\",\"cpLoginKey\":\"zw-login-key\"}", data.getString("extension"));
    }

    @Test
    public void refusedInitIsMinus10AndLoginOffersRetry() {
        // Set before the start so the sign check fails and init ends with -10 and the server's
        // message.
        MergeServer.APP_KEY = "another-key";
        startGame();
        waitForCallback("onResult -10 签名错误");

        Screen.click("Login");
        // A login before a successful init shows the reason and offers a retry.
        assertTrue(Screen.texts().contains("未初始化成功:签名错误"));

        // With the key restored, the retry runs init again, which is done once channel info is
        // set.
        MergeServer.APP_KEY = "demo-merge-key";
        Screen.click("重试");
        Screen.waitFor("channel info", () -> chinaSDK.getInstance().getChannelInfo() != null, 5000);
    }

    @Test
    public void initAnsweredMinus1IsMinus11() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        // Every request to the merge API host gets state code -1, which the framework turns into
        // -11 with the server's msg.
        server.register("api.gamesdk.example", request -> StandInServer.Reply.json("{\"state\":{\"code\":-1,\"msg\":\"游戏维护中\"}}"));
        startGame();
        waitForCallback("onResult -11 游戏维护中");
    }

    @Test
    public void emptyChannelExtensionStillReachesTheChannelInit() {
        // the channel extension is {}: the ZW platform's own init runs and refuses the missing appid
        MergeServer.CHANNEL_APPID = null;
        MergeServer.CP_LOGIN_KEY = null;
        startGame();
        waitForCallback("onResult -10 appid错误");
    }

    @Test
    public void failedLoginCheckIsMinus60() {
        startGameAndWaitForChannel();
        // Changed after init, so only the login check fails its sign.
        MergeServer.APP_KEY = "another-key";
        channelLogin("onResult -60 msg:签名错误");
        // A failed check leaves the user id at "0".
        assertEquals("0", chinaSDK.getInstance().getUserID());
    }

    @Test
    public void roleDataNeedsLoginThenReachesTheMergeServer() throws Exception {
        startGameAndWaitForChannel();
        Screen.click("Submit role");
        // Before login the role data is refused with -40, and MergeServer gets none.
        waitForCallback("onResult -40 用户未登录");
        assertTrue(MergeServer.ROLES.isEmpty());

        channelLogin();
        Screen.click("Submit role");
        // Roles are kept under "uid:roleID": 100001 is the login's userID and 10001 the demo
        // role's id.
        Screen.waitFor("role data", () -> MergeServer.ROLES.containsKey("100001:10001"), 5000);
        assertEquals("勇者", MergeServer.ROLES.get("100001:10001").getString("roleName"));
    }

    @Test
    public void channelLogoutEndsTheLogin() {
        startGameAndWaitForChannel();
        channelLogin();
        Screen.click("Logout");
        waitForCallback("onLogout");

        // The refusal after logout matches the one before login, so the logout cleared the login
        // state.
        Screen.click("Submit role");
        waitForCallback("onResult -40 用户未登录");
    }

    @Test
    public void payTakesAMergeOrderBeforeThePayPlugin() throws Exception {
        startGameAndWaitForChannel();
        channelLogin();
        PayParams params = new PayParams();
        // 6.5 yuan times 2 reaches the server in fen: money is 650 per item and the total 1300.
        params.setPrice(6.5f);
        params.setBuyNum(2);
        params.setProductID("gem60");
        params.setServerID("1");
        params.setRoleID("10001");

        chinaSDK.getInstance().pay(params, true);
        // pay writes the merge order id into params once the server accepts the order.
        Screen.waitFor("merge order", () -> "2000001".equals(params.getOrderID()), 5000);

        JSONObject order = MergeServer.ORDERS.get("2000001");
        assertEquals(1300, order.getDouble("total"), 0.001);
        assertEquals(650, order.getDouble("money"), 0.001);
        assertEquals(100001, order.getInt("uid"));
        // The order is taken unpaid, before the pay plugin runs.
        assertFalse(order.getBoolean("paid"));
        // The extension handed on carries the merge server's notify URL.
        assertEquals("https://api.gamesdk.example/pay/notify", new JSONObject(params.getExtension()).getString("notify_url"));
    }

    @Test
    public void orderRefusedIsMinus50() {
        startGameAndWaitForChannel();

        // Without a login the order is refused with -50 and none is stored.
        Screen.click("Pay");
        waitForCallback("onResult -50 获取订单失败");
        assertTrue(MergeServer.ORDERS.isEmpty());
    }
}
