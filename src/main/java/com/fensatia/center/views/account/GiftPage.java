/*
 * Shows the gift page of the account center with two tabs, all gifts for the game and the user's
 * own gifts. Each tab sends an asynchronous request and shows the loading view; the reply then
 * makes changeView show one of the reload, no data or list views. Entries in the all list get a
 * listener that claims the gift on the server and then reloads the list. Entries in the mine list
 * get a listener that copies their code to the clipboard. onShow reloads the all list each time,
 * whichever tab was last chosen.
 */
package com.fensatia.center.views.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatia.center.page.Page;
import com.fensatia.center.adapter.GiftGetItemAdapter;
import com.fensatia.center.adapter.GiftUseItemAdapter;
import com.fensatia.center.beans.GiftGetBean;
import com.fensatia.center.beans.GiftResult;
import com.fensatia.center.beans.GiftUseBean;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.callbacks.IGiftListener;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.utils.ConfigReader;
import com.fensatia.center.utils.GSONUtil;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName GiftPage
 * @Description 账号中心礼包查询界面
 */
public class GiftPage implements View.OnClickListener, Page {
    /**
     * View states for changeView. Only VIEW_GIFT_ALL and VIEW_GIFT_MINE set an adapter on the
     * list.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_RELOADING = 1;
    private static final int VIEW_NO_DATA = 2;
    private static final int VIEW_GIFT_ALL = 3;
    private static final int VIEW_GIFT_MINE = 4;

    private Activity mActivity;
    private TextView tv_gift_all;
    private TextView tv_gift_mine;
    private LinearLayout ll_loading;
    private LinearLayout ll_reloading;
    private LinearLayout ll_no_data;
    private ListView listView;
    private View content;
    /**
     * Replaced by new lists on each successful load. changeView builds a fresh adapter from them,
     * and a null list leaves the list view's previous adapter in place.
     */
    private ArrayList<GiftGetBean> giftGetBeans;
    private ArrayList<GiftUseBean> giftUseBeans;
    /**
     * Frame animation of the loading image. It runs only while the loading view is shown.
     */
    private AnimationDrawable animationDrawable;
    /**
     * The constructor replaces this initial value with the gamble_nav color resource. It marks the
     * selected tab, and the other tab turns black.
     */
    private int color = 0x000000;

    GiftPage(Activity mActivity) {
        this.mActivity = mActivity;
        content = LayoutInflater.from(this.mActivity)
                .inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_gift"), null);
        tv_gift_all = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_gift_all"));
        tv_gift_mine = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_gift_mine"));
        ll_loading = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_ll_loading"));
        // The cast requires the loading image's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here at construction.
        animationDrawable = (AnimationDrawable) ((ImageView) content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_loading_img")))
                .getDrawable();
        ll_reloading = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_ll_reloading"));
        ll_no_data = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_ll_no_data"));
        listView = content.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_gift_list"));
        color = mActivity.getResources().getColor(ResourceUtil2.getInstance()
                .getColorIdByName("gamble_nav"));
        tv_gift_all.setOnClickListener(this);
        tv_gift_mine.setOnClickListener(this);
        ll_reloading.setOnClickListener(this);
        // The all tab starts highlighted, matching onShow, which loads that list.
        tv_gift_all.setTextColor(color);
    }

    @Override
    public void onShow() {
        initView();
    }

    private void initView() {
        getGiftTotal();
    }

    /**
     * Stops the animation and hides all four views first, so each call leaves at most one of them
     * visible. An index outside the five constants leaves all four hidden.
     */
    private void changeView(int index) {
        if (animationDrawable != null &&
                animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        ll_loading.setVisibility(View.GONE);
        ll_reloading.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        switch (index) {
            case VIEW_LOADING:
                ll_loading.setVisibility(View.VISIBLE);
                if (animationDrawable != null &&
                        !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                break;
            case VIEW_NO_DATA:
                ll_no_data.setVisibility(View.VISIBLE);
                break;
            case VIEW_RELOADING:
                ll_reloading.setVisibility(View.VISIBLE);
                break;
            case VIEW_GIFT_ALL:
                if (giftGetBeans != null) {
                    listView.setAdapter(new GiftGetItemAdapter(mActivity, giftGetBeans));
                }
                listView.setVisibility(View.VISIBLE);
                break;
            case VIEW_GIFT_MINE:
                if (giftUseBeans != null) {
                    listView.setAdapter(new GiftUseItemAdapter(mActivity, giftUseBeans));
                }
                listView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 加载所有礼包列表
     */
    private void getGiftTotal() {
        // The loading view goes up first. Every reply path then ends in exactly one changeView
        // call that replaces it.
        changeView(VIEW_LOADING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ct", "cdk");
        params.put("ac", "v_list");
        params.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", params, GiftResult.class,
                new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                GiftResult resultInner = (GiftResult) response;
                if (resultInner.getCode() == 0) {
                    // An empty string and the literal text "null" both count as no gifts and show
                    // the no data view.
                    if (!TextUtils.isEmpty(resultInner.getGifts()) && !resultInner.getGifts().equals("null")) {
                        giftGetBeans = new ArrayList<>();
                        // The gifts field holds a JSON array as a string. Each element is
                        // serialized back to text and parsed again into a bean.
                        JsonArray jsonElements = GSONUtil.convertToModel(resultInner.getGifts(),
                                JsonArray.class);
                        for (JsonElement jsonElement : jsonElements) {
                            LogUtils.logError("GambleCenter_Common", "Gift:" + jsonElement.getAsJsonObject().toString());
                            final GiftGetBean giftGetBean = GSONUtil.convertToModel(jsonElement.getAsJsonObject().toString(),
                                    GiftGetBean.class);

                            // The bean is final so the anonymous listener can capture it, and each
                            // claim sends the id of its own entry.
                            giftGetBean.setGiftListener(new IGiftListener() {
                                @Override
                                public void onSend() {
                                    // This map shadows the outer params. Besides the game id it
                                    // carries the user id and the gift id.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("ct", "cdk");
                                    params.put("ac", "send");
                                    params.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
                                    params.put("user_id", GambleCenterSdk.userId);
                                    params.put("id", giftGetBean.getId());
                                    HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", params, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                                        @Override
                                        public <T extends ResponseBeanCenter> void onSuccess(T response) {
                                            if (response.getCode() == 0) {
                                                ToastUtil.showToast(mActivity, "领取成功,请查收!");
                                            } else {
                                                ToastUtil.showToast(mActivity, "领取失败:" + response.getMsg());
                                            }

                                            // Reloads the all list after both a success and a
                                            // server error code, so the list shows the server's
                                            // state after the attempt. A network failure only
                                            // shows a toast and leaves the list as it is.
                                            getGiftTotal();
                                        }

                                        @Override
                                        public void onFail(String error) {
                                            LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + error);
                                            ToastUtil.showToast(mActivity, "发起网络请求失败: " + error);
                                        }
                                    });
                                }
                            });

                            giftGetBeans.add(giftGetBean);
                        }
                    } else {
                        changeView(VIEW_NO_DATA);
                        return;
                    }
                    changeView(VIEW_GIFT_ALL);
                } else {
                    ToastUtil.showToast(mActivity, "加载礼包信息失败:" + response.getMsg());
                    // A server error code shows the reload view, the same as a network failure
                    // below.
                    changeView(VIEW_RELOADING);
                }
            }

            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + error);
                ToastUtil.showToast(mActivity, "发起网络请求失败: " + error);
                changeView(VIEW_RELOADING);
            }
        });
    }

    /**
     * 加载我的礼包列表
     */
    private void getGiftMine() {
        // Same flow as getGiftTotal, but it sends user_id, and the no data view is shown for an
        // empty array too.
        changeView(VIEW_LOADING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ct", "cdk");
        params.put("ac", "my");
        params.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        params.put("user_id", GambleCenterSdk.userId);
        HttpRequestUtils.postAsync(mActivity, "https://api.gamecenter.example/", params, GiftResult.class,
                new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                GiftResult resultInner = (GiftResult) response;
                if (resultInner.getCode() == 0) {
                    if (!TextUtils.isEmpty(resultInner.getGifts()) && !resultInner.getGifts().equals("null")) {
                        // The list is created before the size check, so an empty reply leaves
                        // giftUseBeans empty but not null.
                        giftUseBeans = new ArrayList<>();
                        JsonArray jsonElements = GSONUtil.convertToModel(resultInner.getGifts(),
                                JsonArray.class);
                        // An empty array counts as no data here: a reply of "[]" shows the no data
                        // view.
                        if (jsonElements.size() <= 0) {
                            changeView(VIEW_NO_DATA);
                            return;
                        }
                        for (JsonElement jsonElement : jsonElements) {
                            LogUtils.logError("GambleCenter_Common", "Gift:" + jsonElement.getAsJsonObject().toString());
                            final GiftUseBean giftUseBean = GSONUtil.convertToModel(jsonElement.getAsJsonObject().toString(),
                                    GiftUseBean.class);
                            giftUseBean.setGiftListener(new IGiftListener() {
                                @Override
                                public void onSend() {
                                    // Copies the code as plain text labelled cd-key, replacing
                                    // whatever is on the clipboard.
                                    ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setPrimaryClip(ClipData.newPlainText("cd-key", giftUseBean.getCdk()));
                                    ToastUtil.showToast(mActivity, "复制礼包码成功!");
                                }
                            });
                            giftUseBeans.add(giftUseBean);
                        }
                    } else {
                        changeView(VIEW_NO_DATA);
                        return;
                    }
                    changeView(VIEW_GIFT_MINE);
                } else {
                    ToastUtil.showToast(mActivity, "查询我的礼包失败:" + response.getMsg());
                    changeView(VIEW_RELOADING);
                }
            }

            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common", "官网SDK发起网络请求失败: " + error);
                ToastUtil.showToast(mActivity, "发起网络请求失败: " + error);
                changeView(VIEW_RELOADING);
            }
        });

    }

    @Override
    public View getContent() {
        return content;
    }

    @Override
    public void onClick(View v) {
        // A tab tap colors the chosen label with the nav color, turns the other black, and reloads
        // that tab's list from the server.
        if (v.getId() == tv_gift_all.getId()) {
            tv_gift_all.setTextColor(color);
            tv_gift_mine.setTextColor(android.graphics.Color.BLACK);
            getGiftTotal();
        } else if (v.getId() == tv_gift_mine.getId()) {
            tv_gift_all.setTextColor(android.graphics.Color.BLACK);
            tv_gift_mine.setTextColor(color);
            getGiftMine();
        } else if (v.getId() == ll_reloading.getId()) {
        }
    }
}
