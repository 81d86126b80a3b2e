/*
 * Part of the stand-in servers: the Gamble SDK server at sdk-api.example. It answers the stop-service
 * notice (GET /sdk/notice.json) and the encrypted envelope's ct/ac calls: init/index, user/login (checks
 * the Gamble platform's login signature and answers that account's SDK user id), role/add|login|level,
 * role/heartbeat and pay/make_order (orders are never paid). Requests that are not its own (the ZW
 * server shares the host) are left to the next handler.
 * Settings: the public static fields below, or -Dstandin.gamble.notice, .update, .banned, .redpacket.
 */
package standin;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GambleSdkApi {
    public static final String HOST = "sdk-api.example";

    /** The stop-service notice; "" for none. */
    public static String notice;
    /** The APK URL of a forced update; "" for none. */
    public static String updateUrl;
    public static String updateVersion;
    public static String updateContent;
    /** "1" turns the game's red-packet mode on. */
    public static String redPacket;
    /** Platform uids whose login is refused as banned (10011). */
    public static Set<String> banned;

    /** channel + ":" + platform uid → SDK user id. */
    public static Map<String, String> users;
    /** user_id + "/" + server_id + "/" + role_id → the role as last reported. */
    public static Map<String, JSONObject> roles;
    /** order_id → the order; none is ever paid. */
    public static Map<String, JSONObject> orders;
    /** user_id → the last heartbeat's role params. */
    public static Map<String, JSONObject> heartbeats;

    public static void register(StandInServer server) {
        notice = System.getProperty("standin.gamble.notice", "");
        updateUrl = System.getProperty("standin.gamble.update", "");
        updateVersion = "2.0.0";
        updateContent = "新版本已发布, 请更新后进入游戏";
        redPacket = System.getProperty("standin.gamble.redpacket", "1");
        banned = new HashSet<>(Arrays.asList(System.getProperty("standin.gamble.banned", "").split(",")));
        users = new ConcurrentHashMap<>();
        roles = new ConcurrentHashMap<>();
        orders = new ConcurrentHashMap<>();
        heartbeats = new ConcurrentHashMap<>();
        server.register(HOST, GambleSdkApi::handle);
    }

    private static StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        if (request.method.equals("GET") && request.path.equals("/sdk/notice.json")) {
            return StandInServer.Reply.json(new JSONObject().put("content", notice).toString());
        }
        JSONObject params;
        try {
            params = GambleEnvelope.open(request);
        } catch (Exception e) {
            return null;
        }
        if (params == null || !params.has("ct")) {
            return null;
        }
        String call = params.getString("ct") + "/" + params.optString("ac");
        JSONObject reply;
        switch (call) {
            case "init/index":
                reply = ok().put("init_game_update", updateUrl).put("init_game_update_version", updateVersion)
                        .put("init_game_update_content", updateContent).put("h5_url", "").put("is_red_packet", redPacket);
                break;
            case "user/login":
                reply = login(params);
                break;
            case "role/add":
            case "role/login":
            case "role/level":
            case "role/heartbeat":
                reply = role(call, params);
                break;
            case "pay/make_order":
                reply = makeOrder(params);
                break;
            default:
                return null;
        }
        return GambleEnvelope.seal(reply);
    }

    private static JSONObject login(JSONObject params) throws Exception {
        JSONObject data = new JSONObject(params.optString("data", "{}"));
        String uid = data.optString("uid");
        if (uid.isEmpty() || !GambleEnvelope.loginSign(uid, data.optString("time")).equals(data.optString("sign"))) {
            return error(10012, "登录验证失败");
        }
        if (banned.contains(uid)) {
            return error(10011, "该账号已被封禁");
        }
        String key = params.optString("channel") + ":" + uid;
        String userId = users.computeIfAbsent(key, k -> String.valueOf(100001 + users.size()));
        return ok().put("user_id", userId).put("gid", UUID.randomUUID().toString().replace("-", ""));
    }

    private static JSONObject role(String call, JSONObject params) throws Exception {
        String userId = params.optString("user_id");
        if (!users.containsValue(userId)) {
            return error(1, "用户未登录");
        }
        if (call.equals("role/heartbeat")) {
            heartbeats.put(userId, params);
            return ok();
        }
        String key = userId + "/" + params.optString("server_id") + "/" + params.optString("role_id");
        if (call.equals("role/level") && !roles.containsKey(key)) {
            return error(2, "角色不存在");
        }
        roles.put(key, params);
        return ok();
    }

    private static JSONObject makeOrder(JSONObject params) throws Exception {
        if (!users.containsValue(params.optString("user_id"))) {
            return error(1, "用户未登录");
        }
        int amount = params.optInt("amount", 0);
        if (amount <= 0) {
            return error(3, "订单金额错误");
        }
        String orderId = "GB" + (100001 + orders.size());
        orders.put(orderId, params.put("status", "unpaid"));
        // The Gamble platform's own channel ("mot") is paid on the SDK's pay screen.
        return ok().put("order_id", orderId).put("cut_pay", "mot".equals(params.optString("channel")))
                .put("pay_url", "alipays://platformapi/startapp?out_trade_no=" + orderId + "&total_fee=" + amount);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("msg", "success");
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
