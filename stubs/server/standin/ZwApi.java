/*
 * Stand-in for the ZW platform's SDK server, host sdk-api.example: a form POST of service, appid, androidId,
 * data (JSON text) and sign = md5("service=<service>appid=<appid>data=<data><appkey>"); the reply is
 * {"state":{"code","msg"},"data":...} with code 1 = success. Accounts, SMS codes, sessions and role data are
 * kept in memory; a wrong password, a taken name or a wrong code is refused with a message. Requests that
 * are not ZW's (no service field, or a service it does not serve) answer null, for the next handler.
 * Settings (reset in register): appId/appKey, the ZW channel keys MergeServer hands out (CHANNEL_APPID, CP_LOGIN_KEY);
 * realNameSwitch (-Dstandin.zw.realname=true) asks every unverified account for its real name;
 * timeout (-Dstandin.zw.timeout=1) makes the anti-addiction heartbeat log out accounts that are not
 * verified adults; smsCode (-Dstandin.smsCode) fixes the SMS code it sends, otherwise six random digits.
 */
package standin;

import static standin.MergeServer.reply;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZwApi {

    public static String appId;
    public static String appKey;
    public static boolean realNameSwitch;
    public static int timeout;
    public static String smsCode;

    /** A player's account; adult is null until the real name is verified. */
    public static class Account {
        public final String uid;
        public final String username;
        public String password;
        public String phone = "";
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
        server.register("sdk-api.example", ZwApi::handle);
    }

    static StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        if (request.path.equals("/agreement")) {
            return StandInServer.Reply.html("<html><body><h3>用户协议</h3><p>Demo user agreement of the ZW platform stand-in.</p></body></html>");
        }
        String service = request.param("service");
        if (service.isEmpty()) {
            return null;
        }
        String data = request.param("data");
        if (!request.param("appid").equals(appId)) {
            return reply(0, "appid错误", null);
        }
        if (!request.param("sign").equals(MergeServer.md5("service=" + service + "appid=" + appId + "data=" + data + appKey))) {
            return reply(0, "签名错误", null);
        }
        JSONObject in = new JSONObject(data);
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
            default:
                return null;
        }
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
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid) && timeout == 1 && !Boolean.TRUE.equals(account.adult)) {
                return reply(0, "防沉迷", new JSONObject().put("timeout", 1)
                        .put("message", "您已超出防沉迷规定的游戏时间，请注意休息"));
            }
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
