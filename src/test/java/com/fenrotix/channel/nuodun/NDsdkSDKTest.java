package com.fenrotix.channel.nuodun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.asjd.ljtxl.R;
import com.belnotec.yegameSdk.yegame.chinaSDK;
import com.belnotec.yegameSdk.yegame.plugin.plgPay;
import com.belnotec.yegameSdk.yegame.plugin.plgUser;
import com.demo.game.MainActivity;
import com.fensatia.center.floatball.GambleCenterSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.GambleSdkApi;
import standin.MergeServer;
import standin.Screen;
import standin.StandIns;

/**
 * The nuodun channel's jobs as the demo game drives them through the merge framework, the Gamble SDK and the
 * Gamble platform, on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NDsdkSDKTest {
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        StandIns.start();
        MergeServer.CHANNEL = 3;
        for (Class<?> singleton : new Class<?>[]{chinaSDK.class, plgUser.class, plgPay.class, NDsdkSDK.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        chinaSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Gamble SDK's init asks for its permissions; the game hands the player's answer on to it.
        Screen.waitFor("permission request", () -> shadowOf(game).getLastRequestedPermission() != null, 8000);
        Screen.answerPermissions(game, true);
        Screen.waitFor("Gamble init", () -> GambleCenterSdk.getActivity() == game, 8000);
        waitForCallback("onInit");
    }

    @After
    public void tearDown() {
        GambleCenterSdk.resetState();
        // The channel bridge keeps the framework instance it was made with; the next game starts afresh.
        ReflectionHelpers.setStaticField(NDsdkSDK.class, "instance", null);
    }

    @Test
    public void loginThroughTheGamblePlatformReachesTheGame() {
        login();
        waitForCallback("onLoginResult userID=");
        // The game hears of init once, when the Gamble SDK has initialised.
        assertEquals(1, ((TextView) game.findViewById(R.id.callbacks)).getText().toString().split("onInit", -1).length - 1);
    }

    @Test
    public void roleDataAndLogoutReachTheGambleServerAndTheGame() throws Exception {
        login();
        waitForCallback("onLoginResult userID=");
        Screen.click("Submit role");
        Screen.waitFor("role data", () -> GambleSdkApi.roles.containsKey("100001/1/10001"), 5000);
        assertEquals("login", GambleSdkApi.roles.get("100001/1/10001").getString("ac"));
        // The platform keeps the role with its level-up time in seconds, as its creation time.
        Screen.waitFor("role info", () -> GambleCenterSdk.getRoleInfo() != null, 5000);
        assertEquals(System.currentTimeMillis() / 1000, GambleCenterSdk.getRoleInfo().getRoleLevelUpTime(), 60);

        Screen.click("Logout");
        waitForCallback("onLogout");
    }

    @Test
    public void anUnpaidOrderIsReportedToTheGame() throws Exception {
        login();
        waitForCallback("onLoginResult userID=");
        Screen.click("Pay");
        Screen.waitFor("pay screen", () -> Screen.find("¥6.00") != null, 5000);
        Screen.click("支付宝支付");

        waitForCallback("onResult -50 支付未完成: 6001");
        assertEquals(600, GambleSdkApi.orders.get("GB100001").getInt("amount"));
    }

    private void login() {
        Screen.click("Login");
        Screen.waitFor("login dialog", () -> Screen.find("gamble_tv_register") != null, 5000);
        Screen.click("gamble_tv_register");
        Screen.type("gamble_et_account", "player01");
        Screen.type("gamble_et_password", "abc123");
        Screen.click("gamble_btn_register");
        Screen.waitFor("real-name prompt", () -> Screen.find("开始认证") != null, 5000);
        Screen.click("开始认证");
        Screen.type("gamble_identity_real_name", "张三");
        Screen.type("gamble_identity_number", "11010519491231002X");
        Screen.click("gamble_identity_ensure");
    }

    private void waitForCallback(String line) {
        Screen.waitFor(line, () -> ((TextView) game.findViewById(R.id.callbacks)).getText().toString().contains(line), 8000);
    }
}
