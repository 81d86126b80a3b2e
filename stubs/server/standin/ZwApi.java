/*
 * Stand-in for the ZW platform's servers, hosts sdk-api.example and pay.sdk.example: a form POST of service, appid,
 * androidId, data (JSON text) and sign = md5("service=<service>appid=<appid>data=<data><appkey>"); the reply is
 * {"state":{"code","msg"},"data":...} with code 1 = success. Accounts, SMS codes, sessions, role data, messages,
 * coin balances and orders are kept in memory; a wrong password, a taken name or a wrong code is refused with a
 * message. Requests that are not ZW's (no service field, or a service it does not serve) answer null, for the
 * next handler. The pay host also serves the H5 pay page (/h5pay), which hands the order over to Alipay as an
 * H5 cashier does (a refresh to alipays:), and the coin top-up page (/box).
 * Settings (reset in register): appId/appKey, the ZW channel keys MergeServer hands out (CHANNEL_APPID, CP_LOGIN_KEY);
 * realNameSwitch (-Dstandin.zw.realname=true) asks every unverified account for its real name;
 * timeout (-Dstandin.zw.timeout=1) makes the anti-addiction heartbeat log out accounts that are not
 * verified adults; smsCode (-Dstandin.smsCode) fixes the SMS code it sends, otherwise six random digits;
 * payType (-Dstandin.zw.pay=h5, alipay or youbi; default h5) the route getPayState names; coins
 * (-Dstandin.zw.coins, default 10) the coin balance of a new account, a coin a yuan; updateLevel
 * (-Dstandin.zw.update=0, 1 or 2) the force level of the update forceUpdate offers; news, the messages newslist answers;
 * hold(service) makes that service's answers wait, as on a slow network, until release() (at most 10 s).
 */
package standin;

import static standin.MergeServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZwApi {

    public static String appId;
    public static String appKey;
    public static boolean realNameSwitch;
    public static int timeout;
    public static String smsCode;
    public static String payType;
    public static int coins;
    public static int updateLevel;
    public static List<JSONObject> news;
    private static volatile String held;
    private static volatile CountDownLatch released;

    /** A player's account; adult is null until the real name is verified. */
    public static class Account {
        public final String uid;
        public final String username;
        public String password;
        public String phone = "";
        public int coin = coins;
        public String realName;
        public Boolean adult;
        public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    /** Accounts by name, SMS codes sent by phone, logged-in accounts by session id. */
    public static Map<String, Account> accounts;
    public static Map<String, String> codes;
    public static Map<String, Account> sessions;
    /** Pay orders by order id: order_id, username, cpOrder (the game's merge order), price, pay_channel, paid. */
    public static Map<String, JSONObject> orders;
    private static final Random random = new Random();

    public static void register(StandInServer server) {
        appId = "2001";
        appKey = "zw-login-key";
        realNameSwitch = Boolean.getBoolean("standin.zw.realname");
        timeout = Integer.getInteger("standin.zw.timeout", 0);
        smsCode = System.getProperty("standin.smsCode");
        accounts = new ConcurrentHashMap<>();
        codes = new ConcurrentHashMap<>();
        sessions = new ConcurrentHashMap<>();
        payType = System.getProperty("standin.zw.pay", "h5");
        coins = Integer.getInteger("standin.zw.coins", 10);
        updateLevel = Integer.getInteger("standin.zw.update", 0);
        orders = new ConcurrentHashMap<>();
        news = new ArrayList<>();
        held = null;
        try {
            news.add(newsItem("1", "开服公告", "新服「一区」已开启，欢迎各位勇者！"));
            news.add(newsItem("2", "维护通知", "每周三 6:00-8:00 例行维护。"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.register("sdk-api.example", ZwApi::handle);
        server.register("pay.sdk.example", ZwApi::handlePay);
    }

    public static void hold(String service) {
        released = new CountDownLatch(1);
        held = service;
    }

    public static void release() {
        released.countDown();
    }

    public static JSONObject newsItem(String id, String title, String content) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("content", content).put("game_id", "1001")
                .put("game_sub_id", "").put("ver_id", "1").put("status", "1").put("create_user", "admin")
                .put("create_time", "2024-06-01 10:00");
    }

    static StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        if (request.path.equals("/agreement")) {
            return StandInServer.Reply.html("<html><body><h3>用户协议</h3><p>Demo user agreement of the ZW platform stand-in.</p></body></html>");
        }
        String service = request.param("service");
        if (service.isEmpty()) {
            return null;
        }
        StandInServer.Reply refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JSONObject in = new JSONObject(request.param("data"));
        if (service.equals(held)) {
            released.await(10, TimeUnit.SECONDS);
        }
        switch (service) {
            case "sdk.game.init":
                return reply(1, "ok", new JSONObject().put("channel", "1"));
            case "sdk.user.register":
                return register(in.optString("username"), in.optString("password"));
            case "sdk.user.login":
                return login(in.optString("username"), in.optString("password"));
            case "sdk.user.sendCode":
                return sendCode(in.optString("phone"));
            case "sdk.user.mobileLogin":
                return mobileLogin(in.optString("phone"), in.optString("code"));
            case "sdk.user.bindPhone":
                return bindPhone(sessions.get(in.optString("sid")), in.optString("phone"), in.optString("code"));
            case "sdk.user.resetPassword":
                return resetPassword(sessions.get(in.optString("sid")), in.optString("password"));
            case "sdk.user.realName":
                return realName(account(in.optString("username")), in.optString("realName"), in.optString("idCard"));
            case "sdk.user.checkTimeout":
                return checkTimeout(in.optString("uid"));
            case "sdk.game.enterGame":
                return enterGame(sessions.get(in.optString("sid")), in);
            case "sdk.game.newslist":
                return reply(1, "ok", new JSONArray(news));
            case "sdk.info.getBoxBalance":
                return boxBalance(byUid(in.optString("uid")));
            case "sdk.info.getCenterUrl":
                return reply(1, "ok", new JSONObject().put("box_pay_url", "https://pay.sdk.example/box?uid=" + in.optString("uid")));
            case "sdk.info.forceUpdate":
                return reply(1, "ok", new JSONObject().put("force_level", updateLevel)
                        .put("apk_url", updateLevel == 0 ? "" : "https://sdk-api.example/download/demo-game.apk"));
            default:
                return null;
        }
    }

    /** The appid and sign of a request, checked; null when both are right. */
    private static StandInServer.Reply refused(StandInServer.Request request) throws Exception {
        if (!request.param("appid").equals(appId)) {
            return reply(0, "appid错误", null);
        }
        String sign = MergeServer.md5("service=" + request.param("service") + "appid=" + appId + "data=" + request.param("data") + appKey);
        return request.param("sign").equals(sign) ? null : reply(0, "签名错误", null);
    }

    static StandInServer.Reply handlePay(StandInServer.Request request) throws Exception {
        if (request.path.equals("/h5pay")) {
            JSONObject order = orders.get(request.param("order_id"));
            return StandInServer.Reply.html(order == null ? "<html><body>订单不存在</body></html>"
                    : "<html><head><meta http-equiv=\"refresh\" content=\"0;url=alipays://platformapi/startApp?appId=20000067&amp;order_id="
                    + order.get("order_id") + "\"></head><body><h3>" + order.optString("goodsName") + "</h3><p>订单 "
                    + order.get("order_id") + "，正在跳转支付宝…</p></body></html>");
        }
        if (request.path.equals("/box")) {
            return StandInServer.Reply.html("<html><body><h3>游币充值</h3></body></html>");
        }
        StandInServer.Reply refused = refused(request);
        if (refused != null) {
            return refused;
        }
        JSONObject in = new JSONObject(request.param("data"));
        switch (request.param("service")) {
            case "sdk.pay.getPayState":
                return byUid(in.optString("udid")) == null ? reply(0, "账号不存在", null)
                        : reply(1, "ok", new JSONObject().put("pay_type", payType).put("pay_channel", "1"));
            case "sdk.pay.fororder":
                return h5Order(sessions.get(in.optString("sid")), in);
            case "sdk.pay.getAppOrder":
                return appOrder(byUid(in.optString("udid")), in);
            case "sdk.info.getBoxBalance":
                return boxBalance(byUid(in.optString("uid")));
            default:
                return reply(0, "未知服务", null);
        }
    }

    private static Account byUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static StandInServer.Reply boxBalance(Account account) throws Exception {
        return account == null ? reply(0, "账号不存在", null)
                : reply(1, "ok", new JSONObject().put("coin", account.coin).put("point", 0));
    }

    private static JSONObject newOrder(Account account, JSONObject in, double price, String payChannel) throws Exception {
        String id = "ZW" + (100001 + orders.size());
        JSONObject order = new JSONObject().put("order_id", id).put("username", account.username).put("cpOrder", in.optString("cpOrder"))
                .put("goodsName", in.optString("goodsName")).put("price", price).put("pay_channel", payChannel).put("paid", false);
        orders.put(id, order);
        return order;
    }

    /** An H5 order: paid on its page (never, here), for the amount the page is sent. */
    private static StandInServer.Reply h5Order(Account account, JSONObject in) throws Exception {
        if (account == null) {
            return reply(0, "请先登录", null);
        }
        JSONObject order = newOrder(account, in, 0, "h5");
        return reply(1, "ok", new JSONObject().put("order_id", order.get("order_id"))
                .put("pay_url", "https://pay.sdk.example/h5pay?order_id=" + order.get("order_id")));
    }

    /** An app order: coins (pay channel 21) pay it at once when the balance covers it; any other channel gets the H5 cashier of Alipay. */
    private static StandInServer.Reply appOrder(Account account, JSONObject in) throws Exception {
        if (account == null) {
            return reply(0, "账号不存在", null);
        }
        double price = in.optDouble("price", 0);
        if (!(price > 0)) {
            return reply(0, "金额错误", null);
        }
        String channel = in.optString("payChannel");
        if (channel.equals("21")) {
            synchronized (account) {
                if (account.coin < Math.ceil(price)) {
                    return reply(0, "游币余额不足", null);
                }
                account.coin -= (int) Math.ceil(price);
            }
            JSONObject order = newOrder(account, in, price, channel).put("paid", true);
            return reply(1, "支付成功", new JSONObject().put("order_id", order.get("order_id")));
        }
        JSONObject order = newOrder(account, in, price, channel);
        String payData = new JSONObject().put("url", "https://pay.sdk.example/h5pay?order_id=" + order.get("order_id"))
                .put("method", "get").put("referer", "https://pay.sdk.example/").put("postdata", "").toString();
        return reply(1, "ok", new JSONObject().put("order_id", order.get("order_id")).put("payData", payData));
    }

    private static StandInServer.Reply register(String username, String password) throws Exception {
        if (username.length() < 4 || username.length() > 15 || password.length() < 6) {
            return reply(0, "账号为4-15位，密码至少6位", null);
        }
        if (accounts.containsKey(username)) {
            return reply(0, "账号已存在", null);
        }
        Account account = new Account(String.valueOf(100000 + accounts.size()), username, password);
        accounts.put(username, account);
        return loggedIn(account);
    }

    private static StandInServer.Reply login(String username, String password) throws Exception {
        Account account = accounts.get(username);
        if (account == null) {
            return reply(0, "账号不存在", null);
        }
        if (!account.password.equals(password)) {
            return reply(0, "密码错误", null);
        }
        return loggedIn(account);
    }

    private static StandInServer.Reply sendCode(String phone) throws Exception {
        if (!phone.matches("1[2-9]\\d{9}")) {
            return reply(0, "手机号码格式错误", null);
        }
        String code = smsCode != null ? smsCode : String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("[ZwApi] SMS code for " + phone + ": " + code);
        return reply(1, "验证码已发送", null);
    }

    /** A phone with no account gets one, named after the phone. */
    private static StandInServer.Reply mobileLogin(String phone, String code) throws Exception {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return reply(0, "验证码错误", null);
        }
        Account account = account(phone);
        if (account != null) {
            return loggedIn(account);
        }
        account = new Account(String.valueOf(100000 + accounts.size()), phone, UUID.randomUUID().toString());
        account.phone = phone;
        accounts.put(phone, account);
        return loggedIn(account);
    }

    private static StandInServer.Reply bindPhone(Account account, String phone, String code) throws Exception {
        if (account == null) {
            return reply(0, "请先登录", null);
        }
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return reply(0, "验证码错误", null);
        }
        account.phone = phone;
        return reply(1, "绑定成功", null);
    }

    private static StandInServer.Reply resetPassword(Account account, String password) throws Exception {
        if (account == null) {
            return reply(0, "请先登录", null);
        }
        if (password.length() < 6) {
            return reply(0, "密码至少6位", null);
        }
        account.password = password;
        return reply(1, "密码修改成功", null);
    }

    /** An 18-character ID number (the last may be X) whose birth date tells whether the player is 18 or more. */
    private static StandInServer.Reply realName(Account account, String name, String idCard) throws Exception {
        if (account == null) {
            return reply(0, "账号不存在", null);
        }
        if (name.trim().length() < 2 || !idCard.matches("\\d{17}[\\dXx]")) {
            return reply(0, "姓名或身份证号码错误", null);
        }
        Calendar adultSince = Calendar.getInstance();
        adultSince.add(Calendar.YEAR, -18);
        String limit = String.format("%1$tY%1$tm%1$td", adultSince);
        account.realName = name;
        account.adult = idCard.substring(6, 14).compareTo(limit) <= 0;
        return reply(1, "实名认证成功", new JSONObject().put("is_adult", account.adult ? 1 : 0));
    }

    private static StandInServer.Reply checkTimeout(String uid) throws Exception {
        Account account = byUid(uid);
        if (account != null && timeout == 1 && !Boolean.TRUE.equals(account.adult)) {
            return reply(0, "防沉迷", new JSONObject().put("timeout", 1)
                    .put("message", "您已超出防沉迷规定的游戏时间，请注意休息"));
        }
        return reply(1, "ok", new JSONObject().put("timeout", 0).put("message", ""));
    }

    private static StandInServer.Reply enterGame(Account account, JSONObject in) throws Exception {
        if (account == null || !account.uid.equals(in.optString("uid"))) {
            return reply(0, "请先登录", null);
        }
        if (in.optString("roleID").isEmpty() || in.optString("serverID").isEmpty()) {
            return reply(0, "角色信息不完整", null);
        }
        account.roles.put(in.optString("serverID") + "/" + in.optString("roleID"), in);
        return reply(1, "ok", null);
    }

    /** The account of a name, or of a bound phone (a phone login names the account by its phone). */
    private static Account account(String name) {
        for (Account account : accounts.values()) {
            if (!name.isEmpty() && (account.username.equals(name) || account.phone.equals(name))) {
                return account;
            }
        }
        return null;
    }

    private static StandInServer.Reply loggedIn(Account account) throws Exception {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, account);
        return reply(1, "ok", new JSONObject()
                .put("sid", sid)
                .put("uid", account.uid)
                .put("username", account.username)
                .put("nick_name", account.username)
                .put("isBindMobile", account.phone.isEmpty() ? "0" : "1")
                .put("phone", account.phone)
                .put("true_name_switch", realNameSwitch ? 1 : 0)
                .put("is_true_name", account.adult != null ? 1 : 0)
                .put("is_adult", Boolean.TRUE.equals(account.adult) ? 1 : 0));
    }
}
