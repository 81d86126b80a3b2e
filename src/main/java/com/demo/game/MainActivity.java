/*
 * A test harness for the merge framework. onCreate hands chinaSDK the IListener and merge keys
 * before init. Each button handler either builds fixed sample data or makes a single call, and
 * each lifecycle method forwards to chinaSDK after super. Results come back through the listener,
 * which prints them on screen line by line and closes the activity on exit.
 */
package com.demo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.asjd.ljtxl.R;
import com.belnotec.yegameSdk.yegame.IListener;
import com.belnotec.yegameSdk.yegame.chinaSDK;
import com.belnotec.yegameSdk.yegame.param.PayParams;
import com.belnotec.yegameSdk.yegame.param.UserExtraData;
import com.belnotec.yegameSdk.yegame.plugin.plgUser;
import com.belnotec.yegameSdk.yegame.verify.SDKToken;

/**
 * The demo game: the host's part of the merge framework. It registers its listener and merge keys, starts the
 * framework, forwards its lifecycle, shows each callback and has one button for each call a game makes.
 */
public class MainActivity extends Activity {
    // The game's keys on the merge server
    private static final String MERGE_APP_ID = "1001";
    /**
     * Handed to chinaSDK with the app id; SDKVerify ends each signature string with chinaSDK's
     * merge app key.
     */
    private static final String MERGE_APP_KEY = "demo-merge-key";

    /**
     * Only show() writes to it, one callback per line.
     */
    private TextView callbacks;

    /**
     * Callbacks may arrive on any thread, so each one goes through show(), which posts to the UI
     * thread.
     */
    private final IListener listener = new IListener() {
        @Override
        public void onResult(int code, String msg) {
            show("onResult " + code + " " + msg);
        }

        @Override
        public void onInit() {
            show("onInit");
        }

        @Override
        public void onLoginResult(SDKToken token) {
            // After a failed check, the ids are null and print as "null".
            show("onLoginResult userID=" + token.getUserID() + " sdkUserID=" + token.getSdkUserID()
                    + " sdkUsername=" + token.getSdkUsername());
        }

        @Override
        public void onLogout() {
            show("onLogout");
        }

        @Override
        public void onPayResult(String orderID) {
            show("onPayResult " + orderID);
        }

        @Override
        public void onExit() {
            show("onExit");
            // Closes the game screen once the framework reports exit.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_main);
        callbacks = findViewById(R.id.callbacks);
        // The listener and merge keys are set before init, so both are already in place when init
        // runs.
        chinaSDK.getInstance().setSDKListener(listener);
        chinaSDK.getInstance().setMergeParams(MERGE_APP_ID, MERGE_APP_KEY);
        // Passes the build's debug flag to the framework.
        chinaSDK.getInstance().init(this, BuildConfig.DEBUG);
    }

    private void show(final String line) {
        // runOnUiThread runs at once on the UI thread and posts the work from any other thread,
        // because a TextView may only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbacks.append(line + "\n");
            }
        });
    }

    /**
     * Takes a View so it can serve as a button's click handler; the other button methods follow
     * the same shape.
     */
    public void login(View view) {
        chinaSDK.getInstance().login();
    }

    public void pay(View view) {
        PayParams params = new PayParams();
        params.setProductID("gem60");
        params.setProductName("60钻石");
        // 6 yuan, which is 600 fen on the order side.
        params.setPrice(6);
        params.setBuyNum(1);
        params.setRatio(10);
        params.setServerID("1");
        params.setServerName("一区");
        params.setRoleID("10001");
        params.setRoleName("勇者");
        params.setRoleLevel(1);
        params.setVip("0");
        // The millisecond clock makes each press a distinct order id.
        params.setOrderID("game" + System.currentTimeMillis());
        params.setExtension("");
        chinaSDK.getInstance().pay(params, true);
    }

    public void createRole(View view) {
        reportRole(2);
    }

    public void submitRole(View view) {
        reportRole(3);
    }

    /** The role's data as the game reports it: 2 when the role is created, 3 when it enters the game. */
    private void reportRole(int dataType) {
        UserExtraData data = new UserExtraData();
        data.setDataType(dataType);
        data.setServerID(1);
        data.setServerName("一区");
        data.setRoleID("10001");
        data.setRoleName("勇者");
        data.setRoleLevel("1");
        data.setPayLevel("0");
        // Seconds, not milliseconds: 1234567 ms becomes 1234.
        data.setRoleCTime(System.currentTimeMillis() / 1000);
        data.setExtension("");
        chinaSDK.getInstance().submitExtraData(data);
    }

    public void switchAccount(View view) {
        chinaSDK.getInstance().switchLogin();
    }

    public void logout(View view) {
        chinaSDK.getInstance().logout();
    }

    public void exit(View view) {
        // Unlike the other buttons, this calls plgUser directly. With no user plug-in loaded it is
        // only logged, onExit never comes and the activity stays open.
        plgUser.getInstance().exit();
    }

    public void realName(View view) {
        chinaSDK.getInstance().realName();
    }

    /**
     * Like every lifecycle override below, this calls super first and then forwards the same event
     * to chinaSDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        chinaSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        chinaSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        chinaSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chinaSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        chinaSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chinaSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        chinaSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chinaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result unchanged, so a channel that asked for permissions
        // receives the grant results.
        chinaSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
