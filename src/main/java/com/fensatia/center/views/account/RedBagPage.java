/*
 * Builds and runs the red-packet tab of the account center. The constructor inflates a layout
 * found by resource name and routes every click to this object. onShow then fires a batch of
 * asynchronous POSTs to one service endpoint, each picked by its ct/ac pair. Each response
 * callback writes into the views and into shared fields such as balance, activity_rule,
 * redBagTypeCanShow and redBagBeans; because the calls run in parallel, no field can be assumed
 * filled until its own response arrives. The tab probe decides which of four task lists stay
 * visible and loads the first remaining one through getInfo, whose items can claim an award and
 * then refresh the list, balance and rule; WeChat login, timeline sharing and withdrawal start
 * from clicks.
 */
package com.fensatia.center.views.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatia.center.page.Page;
import com.fensatia.center.adapter.RedbagItemAdapter;
import com.fensatia.center.floatball.GambleCenterSdk;
import com.fensatia.center.beans.PlatformBalanceBean;
import com.fensatia.center.beans.RedBagBalanceResult;
import com.fensatia.center.beans.RedBagBean;
import com.fensatia.center.beans.RedBagResult;
import com.fensatia.center.beans.RedBagRuleInfo;
import com.fensatia.center.beans.RedBagRuleResult;
import com.fensatia.center.beans.RedBagWithdrawBean;
import com.fensatia.center.beans.ResponseBeanCenter;
import com.fensatia.center.beans.WXFollowResult;
import com.fensatia.center.beans.WXIDResult;
import com.fensatia.center.beans.WXShareInfoBean;
import com.fensatia.center.callbacks.IConnectionListenerCenter;
import com.fensatia.center.callbacks.IRedBagListener;
import com.fensatia.center.utils.ConfigReader;
import com.fensatia.center.utils.GSONUtil;
import com.fensatia.center.utils.HttpRequestUtils;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.ThreadUtil;
import com.fensatia.center.utils.ToastUtil;
import com.fensatia.center.views.other.GambleDialog;
import com.fensatia.center.views.other.GambleWithdrawDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the page the account center shows and as the single click handler for all its
 * controls; onClick tells sources apart by comparing view ids.
 */
public class RedBagPage implements View.OnClickListener,Page {

    /**
     * Root of the inflated layout; every view field is looked up under it, and getContent returns
     * it.
     */
    private View content;
    /**
     * Both references hold the same AccountCenter passed to the constructor; mActivity is the one
     * used for inflation, toasts, dialogs and requests.
     */
    private Activity mActivity;
    private AccountCenter accountCenter;

    private TextView tv_redBag_roleName,tv_redBag_roleLevel,tv_redBag_roleServer;
    private LinearLayout ll_redBag_roleInfo_empty;
    private LinearLayout ll_redBag_roleInfo;
    private TextView tv_redBag_award,tv_redBag_left_day,tv_redBag_left_time;
    private TextView tv_redBag_balance;
    private ImageView iv_redBag_balance_renew;
    private Button btn_withdraw,btn_redBug_rule;

    //微信相关
    private LinearLayout ll_wx,ll_wx_share;
    /**
     * Static, so the getter can reach it without an instance; each new page overwrites it with its
     * own label, so it refers to the most recently constructed page.
     */
    private static TextView tv_wx_bind;

    //切标签
    private LinearLayout ll_tv;
    private TextView tv_redBag_level,tv_redBag_pay,tv_redBag_share,tv_redBag_high;

    //加载
    private LinearLayout ll_loading;
    /**
     * Frame animation of the loading image; only changeView starts and stops it.
     */
    private AnimationDrawable animationDrawable;
    private LinearLayout ll_reloading;
    //缺省
    private LinearLayout ll_no_data;

    private ListView listView;
    /**
     * Highlight color for the selected tab. The constructor replaces this literal with a color
     * resource, and unselected tabs use Color.BLACK.
     */
    private int color = 0x000000;

    /**
     * Rule text for the rule button and the withdraw limit; each is filled only by its own
     * response and stays empty until then.
     */
    private String activity_rule="",withdraw_limit="";
    /**
     * Red-packet balance in whole units, truncated from the server's money value divided by 100.
     * It stays 0 until a balance response succeeds, and it is what the withdrawal dialog receives.
     */
    private int balance=0;

    /**
     * Items of the most recently loaded tab; getInfo replaces the list and changeView builds the
     * list adapter from it.
     */
    private ArrayList<RedBagBean> redBagBeans;
    /**
     * Tabs still treated as non-empty, in priority order; index 0 is the tab loaded by default and
     * by the retry panel.
     */
    private ArrayList<Integer> redBagTypeCanShow;

    /**
     * Seconds left in the activity, set from the rule response and decremented once per timer tick
     * on the main thread.
     */
    private double activity_countDownTime=0;
    private Timer timer_countDown;

    /**
     * Set from the WeChat bind query and the official-account follow query.
     */
    private boolean hasBindWX=false,hasFollowWX=false;
    /**
     * States 0 to 2 pick a placeholder panel in the drawer, and 3 to 6 each name a task tab. The
     * server type of a tab is its constant minus 2; for example VIEW_RED_BAG_PAY, 4, is sent as
     * type 2.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_RELOADING = 1;
    private static final int VIEW_NO_DATA = 2;
    private static final int VIEW_RED_BAG_LEVEL=3;
    private static final int VIEW_RED_BAG_PAY=4;
    private static final int VIEW_RED_BAG_SHARE=5;
    private static final int VIEW_RED_BAG_HIGH=6;


    /**
     * Every view is found by resource name through ResourceUtil2, so the layout must define each
     * of these ids; a missing one leaves its field null, and the listener setup below then throws.
     * Only the level tab starts highlighted, which matches the probe's default priority order.
     */
    RedBagPage(AccountCenter activity) {
        this.mActivity=activity;
        this.accountCenter=activity;

        //带入视图
        content = LayoutInflater.from(mActivity).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_redbag"), null);

        //角色信息
        tv_redBag_roleName=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_role_name")));
        tv_redBag_roleLevel=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_role_level")));
        tv_redBag_roleServer=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_role_server")));
        ll_redBag_roleInfo_empty=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_role_info_empty")));
        ll_redBag_roleInfo=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_role_info")));

        //红包信息
        tv_redBag_award=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_award")));
        tv_redBag_left_day=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_left_day")));
        tv_redBag_left_time=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_left_time")));
        tv_redBag_balance=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_redbag_balance")));
        iv_redBag_balance_renew=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_iv_redbag_balance_renew")));
        btn_withdraw=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_btn_withdraw")));
        btn_redBug_rule=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_btn_redbag_rule")));

        //微信绑定
        ll_wx=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_ll_wx")));
        tv_wx_bind=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_tv_bind")));
        //微信分享
        ll_wx_share=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_ll_wx_share")));

        //标签切选择
        ll_tv=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_ll_tv")));
        tv_redBag_level=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_redbag_level")));
        tv_redBag_pay=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_redbag_pay")));
        tv_redBag_share=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_redbag_share")));
        tv_redBag_high=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_redbag_high")));

        //抽屉状态提示
        ll_loading =content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_ll_loading")));
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        ImageView loading=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_loading_img")));
        animationDrawable = (AnimationDrawable)loading.getDrawable();
        ll_reloading =content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_ll_reloading")));
        ll_no_data=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_ll_no_data")));
        //抽屉列表
        listView=content.findViewById((ResourceUtil2.getInstance().getIdByName("gamble_redbag_list")));

        //颜色
        color=mActivity.getResources().getColor(ResourceUtil2.getInstance().getColorIdByName("gamble_area_pickerview_timebtn_nor"));

        //绑定控件
        iv_redBag_balance_renew.setOnClickListener(this);
        btn_withdraw.setOnClickListener(this);
        btn_redBug_rule.setOnClickListener(this);
        ll_wx_share.setClickable(true);
        ll_wx_share.setOnClickListener(this);
        tv_redBag_level.setOnClickListener(this);
        tv_redBag_pay.setOnClickListener(this);
        tv_redBag_share.setOnClickListener(this);
        tv_redBag_high.setOnClickListener(this);
        // The reloading panel itself acts as the retry button.
        ll_reloading.setOnClickListener(this);

        //设置初始颜色
        tv_redBag_level.setTextColor(color);
    }

    /**
     * Runs on every showing and repeats all queries, so role, balance, rule and tab state match
     * the current role on each visit.
     */
    @Override
    public void onShow() {
        initView();
    }

    /**
     * Only showRoleInfo finishes synchronously. Each of the five calls after it starts its own
     * request and returns at once, so their callbacks can land in any order.
     */
    private void initView(){
        //初始化角色信息
        showRoleInfo();
        //查询平台余额
        checkPlatformBalance();
        //查询红包余额
        checkRedBagBalance(false);
        //查询微信绑定
        checkWXState();
        //查询红包规则
        getRedBagRule();
        //检测可显示
        checkRedBagTypeCanShow();
    }

    private void showRoleInfo(){
        // Without a role, the info block is swapped for the empty placeholder, and the tab probe
        // will also show no data.
        if(GambleCenterSdk.getRoleInfo()==null){
            tv_redBag_roleName.setText("");
            tv_redBag_roleLevel.setText("");
            tv_redBag_roleServer.setText("");
            ll_redBag_roleInfo.setVisibility(View.GONE);
            ll_redBag_roleInfo_empty.setVisibility(View.VISIBLE);
        }else {
            tv_redBag_roleName.setText(GambleCenterSdk.getRoleInfo().getRoleName());
            // The role level packs a rebirth count into the thousands: 2035 gives 2 and the text
            // 2转35级, while 35 has no thousands part and gives just 35级.
            int zhuanSheng=GambleCenterSdk.getRoleInfo().getRoleLevel()/1000;
            String levelStr="";
            if(zhuanSheng>0){
                levelStr=levelStr+zhuanSheng+"转";
            }
            levelStr=levelStr+GambleCenterSdk.getRoleInfo().getRoleLevel()%1000+"级";
            tv_redBag_roleLevel.setText(levelStr);
            tv_redBag_roleServer.setText(GambleCenterSdk.getRoleInfo().getServerName());
            ll_redBag_roleInfo.setVisibility(View.VISIBLE);
            ll_redBag_roleInfo_empty.setVisibility(View.GONE);
        }
    }

    //查询平台余额
    private void checkPlatformBalance(){
        // Asks the wallet service for the platform balance. On success the amount is only logged
        // and no view changes; a non-zero code or a network failure is reported by toast.
        Map<String,String> map=new HashMap<>();
        map.put("ct","wallet");
        map.put("ac","my");
        map.put("game_id", ConfigReader.getParam("Gamble_GameID"));
        map.put("user_id", GambleCenterSdk.userId);

        // All requests in this class go to one endpoint: ct and ac choose the server action, and
        // the other keys scope it to this game and user.
        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, PlatformBalanceBean.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                PlatformBalanceBean platformBalanceBean=(PlatformBalanceBean)response;
                if(platformBalanceBean.getCode()==0){
                    LogUtils.logInfo("GambleCenter_Common","查询红包结果:"+platformBalanceBean.getMoney());
                }else {
                    ToastUtil.show(mActivity,"查询红包余额失败:"+response.getMsg());
                }
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                ToastUtil.show(mActivity,"发起网络请求失败: "+error);
            }
        });
    }

    //查询红包余额
    private void checkRedBagBalance(boolean showToast){
        // Refreshes the red-packet balance. showToast is true only for user-driven refreshes,
        // meaning the refresh icon and a completed withdrawal, so the refreshes from onShow and
        // from claims show no success toast.
        Map<String,String> map=new HashMap<>();
        map.put("ct","red_packet");
        map.put("ac","getmoney");
        map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        map.put("user_id", GambleCenterSdk.userId);

        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, RedBagBalanceResult.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                RedBagBalanceResult redBagBalanceResult=(RedBagBalanceResult)response;
                if(redBagBalanceResult.getCode()==0){
                    LogUtils.logError("GambleCenter_Common","官网SDK查询红包余额成功: "+response);
                    // The server money is an integer count of hundredths, so it must parse with
                    // Integer.parseInt. "1234" gives balance 12 by integer division and the label
                    // 12.34红包; "1200" shows as 12红包 because #.## drops zero decimals.
                    balance=Integer.parseInt(redBagBalanceResult.getMoney())/100;
                    tv_redBag_balance.setText(new DecimalFormat("#.##").format(Float.parseFloat(redBagBalanceResult.getMoney())/100.0F)+"红包");
                    withdraw_limit=redBagBalanceResult.getWithdraw_limit();
                    if(showToast){
                        ToastUtil.show(mActivity,"刷新余额成功!");
                    }
                }else {
                    LogUtils.logError("GambleCenter_Common","官网SDK查询红包余额失败: "+redBagBalanceResult.getMsg());
                }
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                ToastUtil.show(mActivity,"发起网络请求失败: "+error);
            }
        });
    }

    //查询微信绑定
    private void checkWXState() {
        // Reads the bound WeChat openid. A non-empty openid marks the account bound and makes the
        // row inert; otherwise clicking the row starts a WeChat login request.
        Map<String,String> map=new HashMap<>();
        map.put("ct","red_packet");
        map.put("ac","getwx");
        map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        map.put("user_id", GambleCenterSdk.userId);

        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, WXIDResult.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                WXIDResult resultBean=(WXIDResult)response;
                if(resultBean.getCode()==0){
                    LogUtils.logError("GambleCenter_Common","官网SDK查询微信绑定状态成功: "+resultBean);
                    // A null openid and an empty one both count as not bound.
                    if(resultBean.getOpenid()!=null&& !TextUtils.isEmpty(resultBean.getOpenid())){
                        hasBindWX=true;
                        tv_wx_bind.setText("已绑定");
                        ll_wx.setClickable(false);
                    }else {
                        hasBindWX=false;
                        tv_wx_bind.setText("未绑定");
                        ll_wx.setClickable(true);
                        // The listener is set again on every not-bound response; setting it
                        // replaces the earlier one, so repeated queries do not stack handlers.
                        ll_wx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Asks WeChat for authorization with the user-info scope. The
                                // WeChat SDK delivers the reply to its own entry handler, not to
                                // this listener.
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                GambleCenterSdk.getWxApi().sendReq(req);
                            }
                        });
                    }
                }else {
                    LogUtils.logError("GambleCenter_Common","官网SDK查询微信绑定状态失败: "+response.getMsg());
                }
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                ToastUtil.show(mActivity,"发起网络请求失败: "+error);
            }
        });
    }

    //查询微信公众号关注状态
    private void checkWXFollowState(){
        // Sets hasFollowWX from the official-account follow status. Only the exact string "1"
        // counts as followed, and a non-zero code leaves the flag unchanged.
        Map<String,String> map=new HashMap<>();
        map.put("ct","red_packet");
        map.put("ac","follow_gzh");
        map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        map.put("user_id", GambleCenterSdk.userId);

        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, WXFollowResult.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                WXFollowResult resultBean=(WXFollowResult)response;
                if(resultBean.getCode()==0){
                    LogUtils.logError("GambleCenter_Common","官网SDK查询微信公众号关注状态成功: "+resultBean);
                    if(!TextUtils.isEmpty(resultBean.getStatus())&&resultBean.getStatus().equals("1")){
                        hasFollowWX=true;
                    }else {
                        hasFollowWX=false;
                    }
                }else {
                    LogUtils.logError("GambleCenter_Common","官网SDK查询微信公众号关注状态失败: "+response.getMsg());
                }
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                ToastUtil.show(mActivity,"发起网络请求失败: "+error);
            }
        });
    }

    //查询规则
    private void getRedBagRule(){
        // Fetches the current activity: award amount, rule text and remaining seconds. A modal
        // waiting dialog covers the page until the response returns. Claims call this again, which
        // restarts the countdown from fresh server data.
        GambleDialog dialog_waiting = new GambleDialog(mActivity).BuildWaiting("请等候...");
        dialog_waiting.show();
        Map<String,String> map=new HashMap<>();
        map.put("ct","red_packet");
        map.put("ac", "get_activity_info");
        map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        map.put("user_id",GambleCenterSdk.userId);
        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, RedBagRuleResult.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                // The dialog is dismissed before the code is checked, so it also closes on failure
                // codes.
                dialog_waiting.dismiss();
                RedBagRuleResult resultBean=(RedBagRuleResult)response;
                if(resultBean.getCode()==0){
                    LogUtils.logError("GambleCenter_Common","官网SDK红包规则信息获取成功: "+resultBean);
                    // The activity arrives as a nested JSON string and is parsed separately into
                    // RedBagRuleInfo.
                    RedBagRuleInfo redBagRuleInfo=GSONUtil.convertToModel(resultBean.getActivity(),RedBagRuleInfo.class);
                    tv_redBag_award.setText(""+redBagRuleInfo.getMoney()+" 红包");
                    activity_rule=redBagRuleInfo.getContent();
                    // The countdown is turned into BigDecimal's plain-string form and then read
                    // with Double.valueOf, so it ends up as a plain number of seconds.
                    activity_countDownTime=Double.valueOf(new BigDecimal(redBagRuleInfo.getCount_down()).toPlainString());
                    activityCountDown();
                }else {
                    LogUtils.logError("GambleCenter_Common","官网SDK红包规则信息获取失败: "+response.getMsg());
                }
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                dialog_waiting.dismiss();
            }
        });
    }

    //活动倒计时
    private void activityCountDown() {
        // Cancelling the previous timer keeps only one ticker alive. Without it, each rule refresh
        // would add another timer, and the value would drop several seconds per second.
        if(timer_countDown!=null){
            timer_countDown.cancel();
        }
        timer_countDown=new Timer();
        // The first tick runs at once, with delay 0, and then every 1000 ms on the Timer thread.
        // Each tick hops to the main thread because it changes views and the shared countdown.
        timer_countDown.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value is decremented before display, so the first shown value is one
                        // second below the server's. Example: 90061 becomes 90060, which gives 1
                        // day, 25 hours mod 24 = 1, 1501 minutes mod 60 = 1 and 0 seconds, shown
                        // as 仅剩 1 天 and 1:1:0 with no zero padding.
                        activity_countDownTime--;
                        int days=(int) (activity_countDownTime/60/60/24);
                        int hours=(int) (activity_countDownTime/60/60%24);
                        int minutes=(int) (activity_countDownTime/60%60);
                        int seconds=(int) (activity_countDownTime%60);

                        tv_redBag_left_day.setText("仅剩 "+days+" 天");
                        tv_redBag_left_time.setText(hours+":"+minutes+":"+seconds);
                        // The timer stops once the value reaches zero or below. A start value of 0
                        // still paints one tick, showing 0:0:-1, and then stops.
                        if(activity_countDownTime<=0){
                            timer_countDown.cancel();
                        }
                    }
                });
            }
        },0,1000);
    }

    //分享好友
    private void shareToWX(){
        // Fetches the game's share URL, title and image; no user id is sent. The waiting dialog
        // closes as soon as the response is handled, while the icon download and the actual share
        // go on in the background.
        final GambleDialog waitDialog = new GambleDialog(mActivity).BuildWaiting("正在获取分享信息");
        waitDialog.show();
        Map<String,String> map=new HashMap<>();
        map.put("ct","red_packet");
        map.put("ac", "share");
        map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));

        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, WXShareInfoBean.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                WXShareInfoBean shareInfoBean=(WXShareInfoBean)response;
                if(shareInfoBean.getCode()==0){
                    LogUtils.logError("GambleCenter_Common","官网SDK获取分享信息成功: "+shareInfoBean.toString());
                    // The webpage object carries the link; the title comes from the server and the
                    // description is left empty.
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareInfoBean.getShare_url();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareInfoBean.getShare_title();
                    msg.description = "";
                    // Sending is handed to loadShareIcon, which fetches the thumbnail off the main
                    // thread before the message goes out.
                    loadShareIcon(shareInfoBean.getShare_img(),msg);
                }else {
                    LogUtils.logError("GambleCenter_Common","官网SDK获取分享信息失败: "+shareInfoBean.toString());
                }
                waitDialog.dismiss();
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                ToastUtil.show(mActivity,"发起网络请求失败: "+error);
                waitDialog.dismiss();
            }
        });
    }

    //加载分享icon
    private void loadShareIcon(final String url_icon,final WXMediaMessage msg) {
        // Runs on its own thread because it does blocking network I/O. Only the connect step has a
        // 5 s limit; no read timeout is set. A non-200 status still sends the share, just without
        // a thumbnail.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    URL url = new URL(url_icon);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    //设置超时间为5秒
                    conn.setConnectTimeout(5000);
                    //设置请求方式
                    conn.setRequestMethod("GET");
                    //返回值，若为200则表示请求成功
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        LogUtils.logError("GambleCenter_Common","官网SDK加载分享Icon成功");
                        InputStream is = conn.getInputStream();  //获取输入流
                        // decodeStream returns null when the body is not an image. The compress
                        // call then throws, the catch below logs it, and the share is not sent.
                        Bitmap bmp = BitmapFactory.decodeStream(is); //根据输入流解析图片
                        msg.thumbData = bmpToByteArray(bmp, true);
                    }else {
                        LogUtils.logError("GambleCenter_Common","官网SDK加载分享Icon失败");
                    }
                    // The connection is released after the image is decoded and before the WeChat
                    // request is built.
                    conn.disconnect();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage";
                    req.message = msg;
                    // Shares to the WeChat Moments timeline rather than to a chat.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    GambleCenterSdk.getWxApi().sendReq(req);

                }
                catch (Exception e)
                {
                    LogUtils.logError("GambleCenter_Common",e.toString());
                }
            }
        }).start();
    }

    //图片转换
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Encodes the bitmap as PNG into memory; the quality of 100 has no effect on lossless PNG.
        // With needRecycle, the bitmap's pixels are freed right after encoding, so the caller must
        // not use the bitmap afterwards. A failure while closing the in-memory stream is only
        // printed, and the bytes are still returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //抽屉状态
    private void changeView(int status){
        // Hides all four drawer areas and stops the spinner first, so at most one area is visible
        // afterwards; a status outside 0 to 6 leaves them all hidden.
        if(animationDrawable!=null&&animationDrawable.isRunning()){
            animationDrawable.stop();
        }
        ll_loading.setVisibility(View.GONE);
        ll_reloading.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        switch (status) {
            case VIEW_LOADING:
                ll_loading.setVisibility(View.VISIBLE);
                if(animationDrawable!=null&&!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                break;
            case VIEW_NO_DATA:
                ll_no_data.setVisibility(View.VISIBLE);
                break;
            case VIEW_RELOADING:
                ll_reloading.setVisibility(View.VISIBLE);
                break;
            // All four tabs share this branch. The list content comes from redBagBeans, not from
            // the status value, so getInfo fills redBagBeans before passing its tab. While
            // redBagBeans is null, the list shows whatever adapter it already had.
            case VIEW_RED_BAG_LEVEL:
            case VIEW_RED_BAG_PAY:
            case VIEW_RED_BAG_SHARE:
            case VIEW_RED_BAG_HIGH:
                if(redBagBeans!=null){
                    listView.setAdapter(new RedbagItemAdapter(mActivity,redBagBeans));
                }
                listView.setVisibility(View.VISIBLE);
                break;
        }
    }

    //检测红包类型可显示
    private void checkRedBagTypeCanShow(){
        // Every pass starts with the tab bar and all four tabs listed and shown. A probe takes its tab
        // out when the list is empty or the code is non-zero. A failed request leaves the tab listed.
        ll_tv.setVisibility(View.VISIBLE);
        tv_redBag_level.setVisibility(View.VISIBLE);
        tv_redBag_pay.setVisibility(View.VISIBLE);
        tv_redBag_share.setVisibility(View.VISIBLE);
        tv_redBag_high.setVisibility(View.VISIBLE);
        // The list order is the default-tab priority. Probes remove entries, and whichever entry
        // sits at index 0 when a response lands decides what gets loaded.
        redBagTypeCanShow=new ArrayList<>();
        redBagTypeCanShow.add(VIEW_RED_BAG_LEVEL);
        redBagTypeCanShow.add(VIEW_RED_BAG_PAY);
        redBagTypeCanShow.add(VIEW_RED_BAG_SHARE);
        redBagTypeCanShow.add(VIEW_RED_BAG_HIGH);
        // The four probes run in parallel, and their responses can arrive in any order.
        checkRedBagType(VIEW_RED_BAG_LEVEL);
        checkRedBagType(VIEW_RED_BAG_PAY);
        checkRedBagType(VIEW_RED_BAG_SHARE);
        checkRedBagType(VIEW_RED_BAG_HIGH);
    }
    /**
     * Probes one tab with the same list request that getInfo uses, but only decides whether the
     * tab stays visible and whether to load it. Without a role, it hides the whole tab bar and
     * shows no data, once for each of the four probes.
     */
    private void checkRedBagType(int redBagType){
        int type=1;
        if(GambleCenterSdk.getRoleInfo()==null){
            //隐藏所有
            ll_tv.setVisibility(View.GONE);
            changeView(VIEW_NO_DATA);
        }else {
            // Maps the view constant to server type 1 to 4; an unknown value keeps type 1.
            switch (redBagType){
                case VIEW_RED_BAG_LEVEL:
                    type=1;
                    break;
                case VIEW_RED_BAG_PAY:
                    type=2;
                    break;
                case VIEW_RED_BAG_SHARE:
                    type=3;
                    break;
                case VIEW_RED_BAG_HIGH:
                    type=4;
                    break;
            }
            Map<String,String> map=new HashMap<>();
            map.put("ct","red_packet");
            map.put("ac", "activity_list");
            map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
            map.put("user_id", GambleCenterSdk.userId);
            // The role-null branch above ensures a role exists here; role and server ids come from
            // it.
            map.put("role_id", GambleCenterSdk.getRoleInfo().getRoleId());
            map.put("server_id", String.valueOf(GambleCenterSdk.getRoleInfo().getServerId()));
            map.put("type", String.valueOf(type));
            HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, RedBagResult.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T response) {
                    RedBagResult redBagResult=(RedBagResult) response;
                    if(redBagResult.getCode()==0){
                        //列表为空时隐藏该类型标签
                        if (TextUtils.isEmpty(redBagResult.getList()) || redBagResult.getList().equals("null")
                                || GSONUtil.convertToModel(redBagResult.getList(), JsonArray.class).size()==0) {
                            // indexOf turns the Integer entry into a position, so remove(int)
                            // drops that entry. Passing redBagType directly would be read as an
                            // index, and the values 3 to 6 do not match the entry positions.
                            redBagTypeCanShow.remove(redBagTypeCanShow.indexOf(redBagType));
                            // After an empty tab is dropped, the new head is loaded. This catches
                            // a non-empty tab whose probe returned earlier while an empty tab
                            // still led the list. If all four tabs are empty, nothing is loaded
                            // and the drawer keeps what it showed.
                            if(redBagTypeCanShow.size()>0){
                                getInfo(redBagTypeCanShow.get(0),false);
                            }
                            switch (redBagType){
                                case VIEW_RED_BAG_LEVEL:
                                    tv_redBag_level.setVisibility(View.GONE);
                                    break;
                                case VIEW_RED_BAG_PAY:
                                    tv_redBag_pay.setVisibility(View.GONE);
                                    break;
                                case VIEW_RED_BAG_SHARE:
                                    tv_redBag_share.setVisibility(View.GONE);
                                    break;
                                case VIEW_RED_BAG_HIGH:
                                    tv_redBag_high.setVisibility(View.GONE);
                                    break;
                            }
                        } else if (redBagTypeCanShow.get(0) == redBagType) {
                            // The first tab that has tasks is the one loaded by default.
                            getInfo(redBagType, false);
                        }
                    }else{
                        // A non-zero code drops and hides the tab just like an empty list, but
                        // does not load the next head.
                        redBagTypeCanShow.remove(redBagTypeCanShow.indexOf(redBagType));
                        switch (redBagType){
                            case VIEW_RED_BAG_LEVEL:
                                tv_redBag_level.setVisibility(View.GONE);
                                break;
                            case VIEW_RED_BAG_PAY:
                                tv_redBag_pay.setVisibility(View.GONE);
                                break;
                            case VIEW_RED_BAG_SHARE:
                                tv_redBag_share.setVisibility(View.GONE);
                                break;
                            case VIEW_RED_BAG_HIGH:
                                tv_redBag_high.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
                @Override
                public void onFail(String error) {
                    LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                    ToastUtil.show(mActivity,"发起网络请求失败: "+error);
                }
            });
        }
    }

    //查询对应类型红包信息
    private void getInfo(final int redBagType, final boolean showTips){
        // Loads one tab's tasks into redBagBeans and shows them; showTips adds a success toast and
        // is true for the retry panel and after a claim. The drawer shows loading while the
        // request runs. It then shows the list, the no-data panel for an empty list, or the retry
        // panel on a non-zero code or a network failure.
        int type=1;
        if(GambleCenterSdk.getRoleInfo()==null){
            changeView(VIEW_NO_DATA);
        }else {
            changeView(VIEW_LOADING);
            switch (redBagType){
                case VIEW_RED_BAG_LEVEL:
                    type=1;
                    break;
                case VIEW_RED_BAG_PAY:
                    type=2;
                    break;
                case VIEW_RED_BAG_SHARE:
                    type=3;
                    break;
                case VIEW_RED_BAG_HIGH:
                    type=4;
                    break;
            }
            Map<String,String> map=new HashMap<>();
            map.put("ct","red_packet");
            map.put("ac", "activity_list");
            map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
            map.put("user_id", GambleCenterSdk.userId);
            map.put("role_id", GambleCenterSdk.getRoleInfo().getRoleId());
            map.put("server_id", String.valueOf(GambleCenterSdk.getRoleInfo().getServerId()));
            map.put("type", String.valueOf(type));
            // Keeps the server type, 1 to 4, for the claim request, while redBagType keeps the
            // view constant for reloading the same tab.
            final int finalRedBagType = type;
            HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, RedBagResult.class, new IConnectionListenerCenter() {
                @Override
                public <T extends ResponseBeanCenter> void onSuccess(T response) {
                    RedBagResult redBagResult=(RedBagResult) response;
                    if(redBagResult.getCode()==0){
                        // The list arrives as a JSON string. An empty string, the literal null and
                        // an empty array all lead to the no-data panel.
                        if (!TextUtils.isEmpty(redBagResult.getList()) && !redBagResult.getList().equals("null")) {
                            if(showTips){
                                ToastUtil.show(mActivity,"刷新红包列表成功!");
                            }
                            // The previous items are dropped before parsing, so even the
                            // empty-array path leaves redBagBeans empty.
                            redBagBeans=new ArrayList<>();
                            JsonArray jsonArray = GSONUtil.convertToModel(redBagResult.getList(), JsonArray.class);
                            if(jsonArray.size()!=0){
                                for (final JsonElement item : jsonArray) {
                                    LogUtils.logError("GambleCenter_Common", "RedBag:" + item.getAsJsonObject().toString());
                                    final RedBagBean redBagBean = GSONUtil.convertToModel(item.getAsJsonObject().toString(), RedBagBean.class);
                                    // Each item gets a claim handler bound to its own did. Role
                                    // and server are read again when the claim runs, not when the
                                    // list was loaded.
                                    redBagBean.setRedBagListener(new IRedBagListener() {
                                        @Override
                                        public void onReceive() {
                                            Map<String,String> map=new HashMap<>();
                                            map.put("ct","red_packet");
                                            map.put("ac", "send_award");
                                            map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
                                            map.put("user_id", GambleCenterSdk.userId);
                                            map.put("role_id", GambleCenterSdk.getRoleInfo().getRoleId());
                                            map.put("server_id", String.valueOf(GambleCenterSdk.getRoleInfo().getServerId()));
                                            map.put("did", String.valueOf(redBagBean.getDid()));
                                            map.put("type", String.valueOf(finalRedBagType));

                                            // Whatever code the claim returns, the tab reloads
                                            // with a toast and the balance and activity are
                                            // refreshed, so the page matches the server after each
                                            // attempt. A network failure only shows a toast and
                                            // leaves the list as it is.
                                            HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, ResponseBeanCenter.class, new IConnectionListenerCenter() {
                                                @Override
                                                public <T extends ResponseBeanCenter> void onSuccess(T response2) {
                                                    if(response2.getCode()==0){
                                                        ToastUtil.show(mActivity,"领取成功,请查收!");
                                                    }else {
                                                        ToastUtil.show(mActivity,"领取失败:"+response2.getMsg());
                                                    }
                                                    getInfo(redBagType,true);
                                                    checkRedBagBalance(false);
                                                    getRedBagRule();
                                                }
                                                @Override
                                                public void onFail(String error) {
                                                    LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                                                    ToastUtil.show(mActivity,"发起网络请求失败: "+error);
                                                }
                                            });
                                        }
                                    });
                                    redBagBeans.add(redBagBean);
                                }
                            }else{
                                changeView(VIEW_NO_DATA);
                                return;
                            }
                        }else{
                            changeView(VIEW_NO_DATA);
                            return;
                        }
                        // Reached only with a non-empty list; the tab constant picks the list
                        // branch of changeView.
                        changeView(redBagType);
                    }else{
                        // A non-zero code switches to the retry panel, whose click reloads the
                        // current head tab, which may differ from this one.
                        ToastUtil.show(mActivity,"加载红包信息失败:"+response.getMsg());
                        changeView(VIEW_RELOADING);
                    }
                }
                @Override
                public void onFail(String error) {
                    LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                    ToastUtil.show(mActivity,"发起网络请求失败: "+error);
                    changeView(VIEW_RELOADING);
                }
            });
        }
        }

    //弹出提现对话框
    private void showWithdrawDialog(){
        // Fetches the withdrawal amount options, then opens the withdrawal dialog with them and
        // the whole-unit balance. The balance is whatever the last successful balance response
        // set, or 0 if none has arrived. The amount chosen in the dialog goes to withdraw through
        // the listener, and a non-zero code only logs and closes the waiting dialog.
        final GambleDialog dialog_waiting = new GambleDialog(mActivity).BuildWaiting("请等候...");
        dialog_waiting.show();
        Map<String,String> map=new HashMap<>();
        map.put("ct","red_packet");
        map.put("ac", "get_exchange");
        map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        map.put("user_id", GambleCenterSdk.userId);

        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, RedBagWithdrawBean.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                RedBagWithdrawBean redBagWithdrawBean=(RedBagWithdrawBean) response;
                if(response.getCode()==0){
                    LogUtils.logError("GambleCenter_Common","官网SDK红包提现金额选项获取成功: "+redBagWithdrawBean);
                    dialog_waiting.dismiss();

                    GambleWithdrawDialog.GambleWithdrawDialogListener gambleWithdrawDialogListener=new GambleWithdrawDialog.GambleWithdrawDialogListener() {
                        @Override
                        public void doWithdraw(String money) {
                            withdraw(money);
                        }
                    };
                    GambleWithdrawDialog gambleWithdrawDialog = new GambleWithdrawDialog(mActivity, balance, redBagWithdrawBean,gambleWithdrawDialogListener);
                    gambleWithdrawDialog.show();
                }else {
                    LogUtils.logError("GambleCenter_Common","官网SDK红包提现金额选项获取失败: "+response.getMsg());
                    dialog_waiting.dismiss();
                }
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                ToastUtil.show(mActivity,"发起网络请求失败: "+error);
                dialog_waiting.dismiss();
            }
        });
    }

    //提现红包
    private void withdraw(String money){
        // Requests a withdrawal of the amount string exactly as the dialog supplies it. On success
        // the balance is refreshed with showToast true, so two toasts follow in a row; a failure
        // code shows the server message.
        Map<String,String> map=new HashMap<>();
        map.put("ct","red_packet");
        map.put("ac", "send_withdrawal");
        map.put("money", money);
        map.put("game_id_proxy", ConfigReader.getParam("Gamble_GameID"));
        map.put("user_id", GambleCenterSdk.userId);
        HttpRequestUtils.postAsync(mActivity, "https://service.example/", map, ResponseBeanCenter.class, new IConnectionListenerCenter() {
            @Override
            public <T extends ResponseBeanCenter> void onSuccess(T response) {
                if(response.getCode()==0){
                    LogUtils.logError("GambleCenter_Common","官网SDK红包提现成功: "+response.getMsg());
                    ToastUtil.show(mActivity,"提现成功!开始刷新余额...");
                    checkRedBagBalance(true);
                }else {
                    LogUtils.logError("GambleCenter_Common","官网SDK红包提现失败: "+response.getMsg());
                    ToastUtil.show(mActivity,"提现失败: "+response.getMsg());
                }
            }
            @Override
            public void onFail(String error) {
                LogUtils.logError("GambleCenter_Common","官网SDK发起网络请求失败: "+error);
                ToastUtil.show(mActivity,"发起网络请求失败: "+error);
            }
        });
    }

    /**
     * Tab clicks highlight their own label, set the other three to black and load that tab without
     * a tip. Hidden tabs are GONE, so they cannot be clicked.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==tv_redBag_level.getId()){
            tv_redBag_level.setTextColor(color);
            tv_redBag_pay.setTextColor(Color.BLACK);
            tv_redBag_share.setTextColor(Color.BLACK);
            tv_redBag_high.setTextColor(Color.BLACK);
            getInfo(VIEW_RED_BAG_LEVEL,false);
        }else if(view.getId()==tv_redBag_pay.getId()){
            tv_redBag_level.setTextColor(Color.BLACK);
            tv_redBag_pay.setTextColor(color);
            tv_redBag_share.setTextColor(Color.BLACK);
            tv_redBag_high.setTextColor(Color.BLACK);
            getInfo(VIEW_RED_BAG_PAY,false);
        }else if(view.getId()==ll_reloading.getId()){
            // Retry loads the current head tab with a toast; if the probes removed every tab, the
            // click does nothing.
            if(redBagTypeCanShow.size()>0){
                getInfo(redBagTypeCanShow.get(0),true);
            }
        }else if(view.getId()==tv_redBag_share.getId()){
            tv_redBag_level.setTextColor(Color.BLACK);
            tv_redBag_pay.setTextColor(Color.BLACK);
            tv_redBag_share.setTextColor(color);
            tv_redBag_high.setTextColor(Color.BLACK);
            getInfo(VIEW_RED_BAG_SHARE,false);
        }else if(view.getId()==tv_redBag_high.getId()){
            tv_redBag_level.setTextColor(Color.BLACK);
            tv_redBag_pay.setTextColor(Color.BLACK);
            tv_redBag_share.setTextColor(Color.BLACK);
            tv_redBag_high.setTextColor(color);
            getInfo(VIEW_RED_BAG_HIGH,false);
        }else if(view.getId()==iv_redBag_balance_renew.getId()){
            checkRedBagBalance(true);
        }else if(view.getId()==btn_withdraw.getId()){
            showWithdrawDialog();
        }else if(view.getId()==btn_redBug_rule.getId()){
            // activity_rule stays empty until the rule response arrives, so an early click shows
            // an empty rule dialog.
            new GambleDialog(mActivity).BuildTips("活动规则",activity_rule,"已了解",true,null).show();
        }else if(view.getId()==ll_wx_share.getId()){
            shareToWX();
        }

    }

    /**
     * Returns the root inflated once in the constructor, the same view on every call.
     */
    @Override
    public View getContent() {
        return content;
    }


    /**
     * Static access to the bind label of the most recently constructed page, or null if no page
     * has been built.
     */
    public static TextView getTv_wx_bind() {
        return tv_wx_bind;
    }
}
