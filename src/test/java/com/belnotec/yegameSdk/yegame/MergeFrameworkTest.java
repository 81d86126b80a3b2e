package com.belnotec.yegameSdk.yegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.asjd.ljtxl.R;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.plugin.plgPay;
import com.belnotec.yegameSdk.yegame.plugin.plgUser;
import com.demo.game.MainActivity;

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
import standin.StandIns;

/**
 * The framework's jobs as the demo game drives them, up to the channel plug-in's edge: the channel plug-ins are
 * not in the build yet, so where a plug-in would answer, the test makes the plug-in's call on chinaSDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergeFrameworkTest {
    private MainActivity game;

    @Before
    public void freshFramework() throws Exception {
        StandIns.start();
        ReflectionHelpers.setStaticField(chinaSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(plgUser.class, "instance", null);
        ReflectionHelpers.setStaticField(plgPay.class, "instance", null);
    }

    /** The framework Application's start-up, then the demo game's start. */
    private void startGame() {
        chinaSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void startGameAndWaitForChannel() {
        startGame();
        Screen.waitFor("channel info", () -> chinaSDK.getInstance().getChannelInfo() != null, 5000);
    }

    private void waitForCallback(String line) {
        Screen.waitFor(line, () -> callbacks().contains(line), 5000);
    }

    private String callbacks() {
        return ((TextView) game.findViewById(R.id.callbacks)).getText().toString();
    }

    /** What the channel's user plug-in hands on after its own login. */
    private void channelLogin(String uid) {
        chinaSDK.getInstance().onLoginResult("{\"uid\":\"" + uid + "\",\"token\":\"t-" + uid + "\"}");
        waitForCallback("onLoginResult userID=100001 sdkUserID=" + uid + " sdkUsername=" + uid);
    }

    @Test
    public void startUpLoadsTheFrameworkConfig() {
        MergeApplication application = new MergeApplication();
        ReflectionHelpers.callInstanceMethod(application, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));

        chinaSDK sdk = chinaSDK.getInstance();
        assertEquals("2", sdk.getSDKParams().getString("MERGE_CHANNEL"));
        assertEquals("1", sdk.getSDKVersionCode());
        assertEquals("true", sdk.getMetaData().getString("LOG_DEBUG"));
        assertEquals("com.fenrotix.channel.nuodun.GameApplication", sdk.getMetaData().getString("APPLICATION_LISTENER"));
        assertEquals("com.belnotec.yegameSdk.yegame.impl.UserImpl", PluginFactory.getInstance().getPluginName(2, "user"));
        assertEquals("com.fenrotix.channel.nuodun.NDSdkPay", PluginFactory.getInstance().getPluginName(3, "pay"));
    }

    @Test
    public void initBuildsThePluginsOfTheChannelTheMergeServerNames() throws Exception {
        MergeServer.CHANNEL = 3;
        startGameAndWaitForChannel();

        assertEquals(3, chinaSDK.getInstance().getSdkChannelID());
        waitForCallback("onInit");
        JSONObject data = new JSONObject(chinaSDK.getInstance().getChannelInfo()).getJSONObject("data");
        assertEquals("{\"appid\":\"2001\",\"cpLoginKey\":\"zw-login-key\"}", data.getString("extension"));
    }

    @Test
    public void refusedInitIsMinus10AndLoginOffersRetry() {
        MergeServer.APP_KEY = "another-key";
        startGame();
        waitForCallback("onResult -10 签名错误");

        Screen.click("Login");
        assertTrue(Screen.texts().contains("未初始化成功:签名错误"));

        MergeServer.APP_KEY = "demo-merge-key";
        Screen.click("重试");
        Screen.waitFor("channel info", () -> chinaSDK.getInstance().getChannelInfo() != null, 5000);
    }

    @Test
    public void channelLoginIsCheckedByTheMergeServer() {
        startGameAndWaitForChannel();
        channelLogin("zw42");
        assertEquals("100001", chinaSDK.getInstance().getUserID());
    }

    @Test
    public void failedLoginCheckIsMinus60() {
        startGameAndWaitForChannel();
        chinaSDK.getInstance().onLoginResult("{\"token\":\"t\"}");
        waitForCallback("onResult -60 msg:渠道登录信息无效");
    }

    @Test
    public void roleDataNeedsLoginThenReachesTheMergeServer() throws Exception {
        startGameAndWaitForChannel();
        Screen.click("Submit role");
        waitForCallback("onResult -40 用户未登录");
        assertTrue(MergeServer.ROLES.isEmpty());

        channelLogin("zw42");
        Screen.click("Submit role");
        Screen.waitFor("role data", () -> MergeServer.ROLES.containsKey("100001:10001"), 5000);
        assertEquals("勇者", MergeServer.ROLES.get("100001:10001").getString("roleName"));
    }

    @Test
    public void channelLogoutEndsTheLogin() {
        startGameAndWaitForChannel();
        channelLogin("zw42");
        chinaSDK.getInstance().onLogout();
        waitForCallback("onLogout");

        Screen.click("Submit role");
        waitForCallback("onResult -40 用户未登录");
    }

    @Test
    public void payTakesAMergeOrderBeforeThePayPlugin() throws Exception {
        startGameAndWaitForChannel();
        chinaSDK.getInstance().onInit();
        channelLogin("zw42");
        PayParams params = new PayParams();
        params.setPrice(6.5f);
        params.setBuyNum(2);
        params.setProductID("gem60");
        params.setServerID("1");
        params.setRoleID("10001");

        chinaSDK.getInstance().pay(params, true);
        Screen.waitFor("merge order", () -> "2000001".equals(params.getOrderID()), 5000);

        JSONObject order = MergeServer.ORDERS.get("2000001");
        assertEquals(1300, order.getDouble("total"), 0.001);
        assertEquals(650, order.getDouble("money"), 0.001);
        assertEquals(100001, order.getInt("uid"));
        assertFalse(order.getBoolean("paid"));
        assertEquals("https://api.gamesdk.example/pay/notify", new JSONObject(params.getExtension()).getString("notify_url"));
    }

    @Test
    public void orderRefusedIsMinus50() {
        startGameAndWaitForChannel();
        chinaSDK.getInstance().onInit();
        waitForCallback("onInit");

        Screen.click("Pay");
        waitForCallback("onResult -50 获取订单失败");
        assertTrue(MergeServer.ORDERS.isEmpty());
    }
}
