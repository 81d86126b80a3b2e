/*
 * Builds the account center's home page: a header with user name, id and balance text, and a grid
 * of shortcuts whose taps call AccountCenter.renewView or log out. The grid has five items, or six
 * with a red bag item first in red bag mode, and the click handler's positions shift to match.
 * checkRedBagMode asks the server whether red bag mode is active. When the local config enables
 * it, the reply rebuilds the grid, updates the global flag and float ball, and shows or hides the
 * balance. checkPlatformBalance fills the balance text, and AccountCenter calls both methods each
 * time this page is shown.
 */
package com.fensatia.center.views.account;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fensatia.center.GambleCenter;
import com.fensatia.center.page.Page;
import com.fensatia.center.adapter.AccountCenterAdapter;
import com.fensatia.center.beans.PlatformBalanceBean;
import com.fensatia.center.beans.RedBagModeResult;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.floatball.FloatBallManager;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.ConfigReader;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * @ClassName AccountPage
 * @Description 账号中心欢迎页
 */
public class AccountPage implements Page {
    /**
     * Inflated once with no parent so AccountCenter can attach it to its frame; the same view is
     * reused on every visit.
     */
    private View content;
    private Activity mActivity;
    /**
     * The same object as mActivity, held with the narrower type so that renewView and finish can
     * be called on it.
     */
    private AccountCenter accountCenter;

    private TextView tv_platformBalance;
    private TextView tv_userName;
    private TextView tv_userID;
    private GridView gridView;

    /**
     * Builds the view once; the user name and id are read here and not refreshed later.
     */
    AccountPage(AccountCenter mActivity, boolean isRedBagMode) {
        this.mActivity = mActivity;
        this.accountCenter = mActivity;
        content = LayoutInflater.from(mActivity)
                .inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_account_page"), null);
        tv_userName = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_account"));
        tv_userID = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_tv_id"));
        tv_platformBalance = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_iv_platform_balance"));
        gridView = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_gridview"));
        tv_userName.setText("账号:" + GambleCenterSdk.userName);
        tv_userID.setText("ID:" + GambleCenterSdk.userId);
        setGridView(isRedBagMode);
    }

    @Override
    public View getContent() {
        return content;
    }

    @Override
    public void onShow() {

    }

    /**
     * 设置选项界面
     *
     * @param isRedBagMode 是否显示红包中心栏目
     */
    private void setGridView(boolean isRedBagMode) {
        // The two lists are kept parallel: title i uses image name i, and the adapter receives
        // them as two arrays of equal length.
        LinkedList<String> titleList = new LinkedList<>();
        titleList.add("修改密码");
        titleList.add("手机绑定");
        titleList.add("实名认证");
        titleList.add("礼包中心");
        titleList.add("切换账号");
        String[] titles;
        LinkedList<String> imgIdList = new LinkedList<>();
        imgIdList.add("gamble_icon_updatepwd");
        imgIdList.add("gamble_icon_bind_phone");
        imgIdList.add("gamble_icon_real_name");
        imgIdList.add("gamble_icon_gift");
        imgIdList.add("gamble_icon_switch");
        String[] imgIds;

        // addFirst on both lists keeps them aligned and moves every other item down by one. For
        // example, 修改密码 moves from position 0 to 1.
        if (isRedBagMode) {
            //红包模式下增加红包中心栏目
            titleList.addFirst("红包中心");
            imgIdList.addFirst("gamble_icon_redbag");
        }

        // toArray(new String[0]) creates an array sized to the list, giving 5 or 6 entries.
        titles = titleList.toArray(new String[0]);
        imgIds = imgIdList.toArray(new String[0]);
        AccountCenterAdapter adapter = new AccountCenterAdapter(mActivity, titles, imgIds);
        gridView.setAdapter(adapter);

        // Column count follows the requested orientation of the SDK's host activity, not this one.
        // It is three only for exactly SCREEN_ORIENTATION_LANDSCAPE; every other value, including
        // sensor landscape, gives two.
        if (GambleCenterSdk.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            gridView.setNumColumns(3);
        else
            gridView.setNumColumns(2);


        // Positions here are one higher than without red bag: 0 red bag, 1 password, 2 phone, 3
        // identification, 4 gift, 5 switch account. This matches the order of the title list
        // above.
        if (isRedBagMode) {
            //红包模式下第一项为红包中心
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            accountCenter.renewView(AccountCenter.PAGE_REDBAG);
                            break;
                        case 1:
                            accountCenter.renewView(AccountCenter.PAGE_PASSWORD);
                            break;
                        case 2:
                            LogUtils.logError("GambleCenter_Common", GambleCenterSdk.phone);
                            accountCenter.renewView(AccountCenter.PAGE_PHONE);
                            break;
                        case 3:
                            accountCenter.renewView(AccountCenter.PAGE_IDENTIFICATION);
                            break;
                        case 4:
                            accountCenter.renewView(AccountCenter.PAGE_GIFT);
                            break;
                        // Switch account closes the center first, then calls notifyLogout with
                        // true.
                        case 5:
                            accountCenter.finish();
                            GambleCenterSdk.notifyLogout(true);
                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            // Same mapping without the red bag entry: 0 password, 1 phone, 2 identification, 3
            // gift, 4 switch account.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            accountCenter.renewView(AccountCenter.PAGE_PASSWORD);
                            break;
                        case 1:
                            LogUtils.logError("GambleCenter_Common", GambleCenterSdk.phone);
                            accountCenter.renewView(AccountCenter.PAGE_PHONE);
                            break;
                        case 2:
                            accountCenter.renewView(AccountCenter.PAGE_IDENTIFICATION);
                            break;
                        case 3:
                            accountCenter.renewView(AccountCenter.PAGE_GIFT);
                            break;
                        case 4:
                            accountCenter.finish();
                            GambleCenterSdk.notifyLogout(true);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * 校验是否支持红包模式，若支持，请求显示我的奖金条目
     */
    public void checkRedBagMode() {
        // The request is asynchronous, and the listener changes the grid and balance view whenever
        // the reply arrives, even if another page is showing by then.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ct", "red_packet");
        params.put("ac", "is_state");
        params.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", params, RedBagModeResult.class,
                new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                RedBagModeResult resultInner = (RedBagModeResult) response;
                if (resultInner.getCode() == 0) {
                    // Acts only when the config param Gamble_RedBagMode parses as true;
                    // Boolean.parseBoolean gives false for null or any text but "true" in any
                    // case. When it gives false, nothing changes whatever the server says. A reply
                    // of "0" turns red bag mode off everywhere and hides the balance; "1" turns it
                    // on and shows the balance.
                    if (resultInner.getIs_red_packet().equals("0") &&
                            Boolean.parseBoolean(ConfigReader.getParam("Gamble_RedBagMode"))) {
                        setGridView(false);
                        GambleCenter.getInstance().setRedBagMode(false);
                        FloatBallManager.getInstance().updateRedBagImage(false);
                        FloatBallManager.getInstance().displayFull(mActivity);
                        tv_platformBalance.setVisibility(View.GONE);

                    } else if (resultInner.getIs_red_packet().equals("1") &&
                            Boolean.parseBoolean(ConfigReader.getParam("Gamble_RedBagMode"))) {
                        // In this branch the config flag is already known to be true, so each of
                        // these parseBoolean calls passes true.
                        setGridView(Boolean.parseBoolean(ConfigReader.getParam("Gamble_RedBagMode")));
                        GambleCenter.getInstance().setRedBagMode(Boolean.parseBoolean(ConfigReader.getParam("Gamble_RedBagMode")));
                        FloatBallManager.getInstance().updateRedBagImage(Boolean.parseBoolean(ConfigReader.getParam("Gamble_RedBagMode")));
                        FloatBallManager.getInstance().displayFull(mActivity);
                        tv_platformBalance.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + error);
                ToastUtil.showToast(mActivity, "发起网络请求失败: " + error);
            }
        });
    }

    /**
     * 查询平台币奖金信息
     */
    public void checkPlatformBalance() {
        // Sends GambleCenterSdk.userId, so that value must already be set. On success the balance
        // text is replaced. A nonzero code keeps the old text and shows the server message in a
        // toast.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ct", "wallet");
        params.put("ac", "my");
        params.put("game_id", ConfigReader.getParam("Gamble_GameID"));
        params.put("user_id", GambleCenterSdk.userId);
        HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", params, PlatformBalanceBean.class,
                new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                PlatformBalanceBean resultInner = (PlatformBalanceBean) response;
                if (resultInner.getCode() == 0) {
                    LogUtils.logInfo("GambleCenter_Common", "查询红包结果:" + resultInner.getMoney());
                    // For example, a money value of 12 shows as 我的奖金: 12 红包.
                    tv_platformBalance.setText("我的奖金: " + resultInner.getMoney() + " 红包");
                } else {
                    ToastUtil.showToast(mActivity, "查询红包余额失败:" + response.getMsg());
                }
            }

            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + error);
                ToastUtil.showToast(mActivity, "发起网络请求失败: " + error);
            }
        });
    }

}
