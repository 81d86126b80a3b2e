/*
 * Stand-in for the merge server (api.gamesdk.example), the server the merge framework talks to: channel info at
 * init (us.info.channel), the login check after a channel login (us.login.check), account login
 * (us.login.channel), orders (cp.pay.create), role data (us.info.user) and pay checks (us.pay.checkPay).
 * Every request must carry the game's appID and a sign made with its app key:
 * md5("service=" + service + "appID=" + appID + ["channelID=" + channelID] + "extension=" + extension + appKey).
 * It keeps users, accounts, orders and roles in memory and answers from them. No payment is ever made here, so
 * every order stays unpaid.
 * Settings (reset by register): APP_ID and APP_KEY, the game's merge keys; CHANNEL, the sdkChannelID it answers
 * (-Dstandin.channel: 2 the ZW platform, 3 the nuodun channel); CHANNEL_APPID and CP_LOGIN_KEY, the channel keys
 * it hands out in the channel extension.
 */
package standin;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MergeServer {
    public static String APP_ID;
    public static String APP_KEY;
    public static int CHANNEL;
    public static String CHANNEL_APPID;
    public static String CP_LOGIN_KEY;

    /** What the server holds: merge users by "<sdkChannelID>:<channel uid>", account passwords, orders by id, roles by "<userID>:<roleID>". */
    public static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    public static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> ROLES = new ConcurrentHashMap<>();

    public static void register(StandInServer server) {
        APP_ID = "1001";
        APP_KEY = "demo-merge-key";
        CHANNEL = Integer.getInteger("standin.channel", 2);
        CHANNEL_APPID = "2001";
        CP_LOGIN_KEY = "zw-login-key";
        USERS.clear();
        ACCOUNTS.clear();
        ORDERS.clear();
        ROLES.clear();
        server.register("api.gamesdk.example", MergeServer::handle);
    }

    static StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        String service = request.param("service");
        String channelID = request.form.containsKey("channelID") ? "channelID=" + request.param("channelID") : "";
        String sign = md5("service=" + service + "appID=" + request.param("appID") + channelID
                + "extension=" + request.param("extension") + APP_KEY);
        if (!APP_ID.equals(request.param("appID")) || !sign.equals(request.param("sign"))) {
            return reply(0, "签名错误", null);
        }
        JSONObject ex = new JSONObject(request.param("extension"));
        switch (service) {
            case "us.info.channel":
                JSONObject channel = new JSONObject().put("appid", CHANNEL_APPID).put("cpLoginKey", CP_LOGIN_KEY);
                return reply(1, "成功", new JSONObject().put("sdkChannelID", CHANNEL)
                        .put("isCheckAccountPwd", "0").put("isBanSimulator", "0").put("extension", channel.toString()));
            case "us.login.check":
                String uid = ex.optString("uid");
                return uid.isEmpty() ? reply(0, "渠道登录信息无效", null) : login(CHANNEL + ":" + uid, uid, ex.optString("username", uid));
            case "us.login.channel":
                String account = ex.optString("user");
                String pwd = ex.optString("pwd");
                if (account.isEmpty() || pwd.isEmpty() || !pwd.equals(ACCOUNTS.computeIfAbsent(account, a -> pwd))) {
                    return reply(0, "账号或密码错误", null);
                }
                return login("account:" + account, account, account);
            case "cp.pay.create":
                if (!hasUser(ex.optString("uid")) || ex.optDouble("total", 0) <= 0) {
                    return reply(0, "下单失败", null);
                }
                String orderID = String.valueOf(2000001 + ORDERS.size());
                ORDERS.put(orderID, ex.put("orderID", orderID).put("paid", false));
                JSONObject payExtension = new JSONObject().put("notify_url", "https://api.gamesdk.example/pay/notify");
                return reply(1, "成功", new JSONObject().put("orderID", orderID).put("extension", payExtension.toString()));
            case "us.info.user":
                if (!hasUser(ex.optString("userID"))) {
                    return reply(0, "用户不存在", null);
                }
                ROLES.put(ex.optString("userID") + ":" + ex.optString("roleID"), ex);
                return reply(1, "成功", null);
            case "us.pay.checkPay":
                JSONObject order = ORDERS.get(ex.optString("orderID"));
                JSONObject channelOrder = ZwApi.orders == null ? null : ZwApi.orders.get(ex.optString("orderID"));
                if (order == null && channelOrder != null) {
                    // A channel's order id: the merge order it was made for takes the channel's pay state.
                    order = ORDERS.get(channelOrder.optString("cpOrder"));
                    if (order != null) {
                        order.put("paid", channelOrder.optBoolean("paid"));
                    }
                }
                return order == null ? reply(0, "订单不存在", null)
                        : reply(1, "成功", new JSONObject().put("orderID", order.get("orderID")).put("paid", order.get("paid")));
            default:
                return reply(0, "未知服务 " + service, null);
        }
    }

    /** Logs a channel user in: the same channel user is the same merge user each time. */
    private static StandInServer.Reply login(String key, String sdkUserID, String sdkUserName) throws Exception {
        JSONObject user = USERS.computeIfAbsent(key, k -> new JSONObject());
        synchronized (user) {
            if (!user.has("userID")) {
                user.put("userID", String.valueOf(100000 + USERS.size())).put("sdkUserID", sdkUserID)
                        .put("username", "yg" + sdkUserID).put("sdkUserName", sdkUserName);
            }
            user.put("token", UUID.randomUUID().toString()).put("extension", "");
        }
        return reply(1, "成功", user);
    }

    private static boolean hasUser(String userID) throws Exception {
        for (JSONObject user : USERS.values()) {
            if (userID.equals(user.optString("userID"))) {
                return true;
            }
        }
        return false;
    }

    static StandInServer.Reply reply(int code, String msg, Object data) throws Exception {
        JSONObject reply = new JSONObject().put("state", new JSONObject().put("code", code).put("msg", msg));
        if (data != null) {
            reply.put("data", data);
        }
        return StandInServer.Reply.json(reply.toString());
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
