/*
 * Part of the stand-in servers: the Gamble platform's server (api.gamecenter.example, api.example,
 * service.example). Requests come in the Gamble envelope and are routed by their ct/ac; replies go back
 * sealed the same way. Accounts live in memory, keyed by uid: register, then log in; a phone login by
 * SMS code makes the phone's account on first use. An SMS code is the one this server issued for that
 * phone (the stand-in prints it, as a phone would show it; -Dstandin.smsCode fixes it).
 * The account centre: password change (by the old password or an SMS code), phone bind/unbind, the game's
 * gifts (a claim takes one of a gift's codes), and the red-bag activity: tasks per type, whose awards add to the
 * account's balance, and withdrawals from it.
 */
package standin;

import com.fensatia.center.utils.CryptoUtils;

import org.json.JSONObject;

import org.json.JSONArray;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * register resets every static map and setting below, then routes three hosts to handle, which
 * serves the share icon directly and otherwise opens the envelope and passes a "ct/ac" route to
 * answer. answer first serves routes that need no login, then for red_packet, wallet, cdk and user
 * routes requires user_id to name a known account; any other route gives null, which handle passes
 * back to the server unsealed. All state is static and shared by every request, and it stays null
 * until register runs, so register must come first. Red-bag amounts on the account are kept in
 * hundredths: a balance of 600 is 6 red bags.
 */
public class GambleCenterApi {

    /** One platform account. */
    public static class Account {
        /**
         * The key under which the account sits in accounts, taken from nextUid by create, so no
         * two accounts share it.
         */
        public final String uid;
        public String username;
        public String password;
        /** the bound phone, "" when none */
        public String phone = "";
        public String realName = "";
        public String idNumber = "";
        /** the bound WeChat account, "" when none */
        public String openid = "";
        /**
         * Set by the first get_role_num_status call, so that call answers 0 once and 1 ever after.
         */
        public boolean bonusOffered;
        /**
         * Raised by set_share; any value above zero makes the share task (type 3) claimable.
         */
        public int shares;
        /** the red-bag balance, in hundredths */
        public int balance;
        /** gift id -> the code claimed */
        public final Map<String, String> gifts = new LinkedHashMap<>();
        /** "server/role/did" of each red-bag award claimed */
        public final Set<String> awards = new HashSet<>();

        /**
         * Only create calls this here, and it also stores the account in accounts.
         */
        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }

        /**
         * idNumber is set only by the real_name route, after validIdNumber has accepted it.
         */
        public boolean realNameVerified() {
            return !idNumber.isEmpty();
        }
    }

    /** An SMS code issued for a phone; the client sends back sign and timeout with it. */
    public static class SmsCode {
        /**
         * Six digits, zero-padded, or the standin.smsCode setting as given.
         */
        public final String code;
        /**
         * An MD5 over phone, code and nanoTime, so the client must echo the sign from the latest
         * send_code reply.
         */
        public final String sign;
        /**
         * Epoch seconds after which checkSmsCode reports the code as expired.
         */
        public final long timeout;

        SmsCode(String code, String sign, long timeout) {
            this.code = code;
            this.sign = sign;
            this.timeout = timeout;
        }
    }

    /** The red-bag tasks: did, type (1 level, 2 pay, 3 share, 4 high), award in red bags, what to do. */
    private static final String[][] TASKS = {
            {"101", "1", "2", "创建角色即可领取"},
            {"201", "2", "6", "累计充值满6元"},
            {"301", "3", "1", "分享游戏到朋友圈"},
            {"401", "4", "5", "绑定微信"}};
    /** The amounts a withdrawal may take, in red bags. */
    private static final int[] EXCHANGE = {1, 5, 10};
    /** A 1x1 red image (BMP), the share's icon. */
    private static final String SHARE_ICON;

    static {
        int[] bmp = {'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0,
                0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x35, 0x39, 0x7F, 0};
        StringBuilder icon = new StringBuilder();
        for (int b : bmp) {
            icon.append((char) b);
        }
        SHARE_ICON = icon.toString();
    }

    /** Accounts by uid. */
    public static Map<String, Account> accounts;
    /** The last SMS code issued for each phone. */
    public static Map<String, SmsCode> smsCodes;
    /** Setting: every request fails with HTTP 500. */
    public static boolean unavailable;
    /** Setting: the SMS code to issue; random when null. */
    public static String smsCode;
    /** Setting: how long an SMS code stays valid, in seconds. */
    public static long smsValidSeconds;
    /** The game's gifts by id; num is how many codes are left. */
    public static Map<String, JSONObject> gifts;
    /** When the red-bag activity ends, in seconds. */
    public static long activityEnd;

    private static int nextUid;

    /**
     * Calling this again drops all accounts, SMS codes and gift claims and restarts uids at
     * 100001.
     */
    public static void register(StandInServer server) {
        accounts = new LinkedHashMap<>();
        smsCodes = new LinkedHashMap<>();
        unavailable = false;
        smsCode = System.getProperty("standin.smsCode");
        smsValidSeconds = 300;
        nextUid = 100001;
        gifts = new LinkedHashMap<>();
        try {
            gifts.put("1", new JSONObject().put("id", "1").put("title", "新手礼包").put("content", "金币x1000、体力药水x5")
                    .put("help", "在游戏设置-兑换码中使用").put("count", "100").put("num", "100").put("limit", "每个账号限领1次"));
            // This gift starts with num "0", so it lists with status 0 and every claim is refused
            // as used up.
            gifts.put("2", new JSONObject().put("id", "2").put("title", "开服礼包").put("content", "钻石x100")
                    .put("help", "在游戏设置-兑换码中使用").put("count", "50").put("num", "0").put("limit", "每个账号限领1次"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // 7 * 24 * 3600 = 604800 seconds, so the activity ends one week after register.
        activityEnd = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        for (String host : new String[]{"api.gamecenter.example", "api.example", "service.example"}) {
            server.register(host, GambleCenterApi::handle);
        }
    }

    /**
     * Linear scan in insertion order, giving the first match; accounts made by phone login carry
     * the phone as username, so they are found here too.
     */
    public static Account byName(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Linear scan; an empty phone matches the first account that has no bound phone, since unbound
     * accounts keep phone as "".
     */
    public static Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    /** Null when the code is the one issued for the phone and still valid; else the refusal. */
    public static String checkSmsCode(JSONObject request) {
        // A missing phone reads as "" through optString, so it finds no issued code unless one was
        // stored under "".
        SmsCode issued = smsCodes.get(request.optString("phone"));
        if (issued == null || !issued.sign.equals(request.optString("code_sign"))) {
            return "请先获取验证码";
        }
        // Strictly greater, so the code is still accepted during the timeout second itself.
        if (System.currentTimeMillis() / 1000 > issued.timeout) {
            return "验证码已过期";
        }
        // A wrong code leaves the issued code in place, so the client may retry until it expires.
        if (!issued.code.equals(request.optString("code"))) {
            return "验证码错误";
        }
        // Removing the code on success makes each issued code usable once.
        smsCodes.remove(request.optString("phone"));
        return null;
    }

    /**
     * code 0 marks success and 1 a refusal; callers chain put on the result to add reply fields.
     */
    public static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    public static JSONObject refuse(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        // Checked before the envelope is opened, so the icon is served to a plain request with no
        // Gamble envelope.
        if (request.path.equals("/share_icon.bmp")) {
            return new StandInServer.Reply(200, "image/bmp", SHARE_ICON);
        }
        JSONObject in = GambleEnvelope.open(request);
        if (in == null) {
            return null;
        }
        // Only requests that opened as an envelope get the 500; others have already returned
        // above.
        if (unavailable) {
            return new StandInServer.Reply(500, "text/plain", "unavailable");
        }
        // For example ct "user" and ac "login" make the route "user/login".
        JSONObject out = answer(in.optString("ct") + "/" + in.optString("ac"), in);
        return out == null ? null : GambleEnvelope.seal(out);
    }

    private static JSONObject answer(String route, JSONObject in) throws Exception {
        // Looked up before any route, so it is null for an unknown or missing user_id; only
        // real_name and the routes after the second check rely on it.
        Account account = accounts.get(in.optString("user_id"));
        switch (route) {
            case "init/index":
                return ok("初始化成功");
            case "user/register": {
                String username = in.optString("username");
                if (username.isEmpty() || in.optString("password").isEmpty()) {
                    return refuse("账号和密码不能为空");
                }
                if (byName(username) != null) {
                    return refuse("用户名已存在");
                }
                // A new account is logged in at once, with is_register 1.
                return login(create(username, in.optString("password")), true);
            }
            case "user/login": {
                Account found = byName(in.optString("username"));
                if (found == null) {
                    return refuse("账号不存在");
                }
                if (!found.password.equals(in.optString("password"))) {
                    return refuse("密码错误");
                }
                return login(found, false);
            }
            case "send_code/index": {
                String phone = in.optString("phone");
                // An optional prefix 0, 86 or 17951, then 11 digits starting with 1:
                // "8613800000000" passes, "23800000000" does not.
                if (!phone.matches("^(0|86|17951)?1[0-9]{10}$")) {
                    return refuse("手机号格式错误");
                }
                // %06d keeps leading zeros: a draw of 4821 is issued as "004821".
                String code = smsCode != null ? smsCode : String.format("%06d", new Random().nextInt(1000000));
                SmsCode issued = new SmsCode(code, CryptoUtils.md5Hex(phone + code + System.nanoTime()),
                        System.currentTimeMillis() / 1000 + smsValidSeconds);
                smsCodes.put(phone, issued);
                System.out.println("[sms] " + phone + ": " + code);
                return ok("发送成功").put("code_sign", issued.sign).put("timeout", String.valueOf(issued.timeout));
            }
            case "user/phone_login": {
                String refusal = checkSmsCode(in);
                if (refusal != null) {
                    return refuse(refusal);
                }
                Account found = byPhone(in.optString("phone"));
                boolean created = found == null;
                // A phone not yet bound makes a new account whose username is the phone and whose
                // password is empty.
                if (created) {
                    found = create(in.optString("phone"), "");
                    found.phone = in.optString("phone");
                }
                return login(found, created);
            }
            case "user/real_name":
                if (account == null) {
                    return refuse("请先登录");
                }
                if (in.optString("real_name").trim().isEmpty() || !validIdNumber(in.optString("id_number"))) {
                    return refuse("身份信息不正确");
                }
                account.realName = in.optString("real_name");
                account.idNumber = in.optString("id_number");
                return ok("认证成功");
            case "red_packet/is_state":
                return ok("查询成功").put("is_red_packet", GambleSdkApi.redPacket);
            case "red_packet/share":
                return ok("查询成功").put("share_url", "https://service.example/share")
                        .put("share_title", "一起来玩，领红包!").put("share_img", "https://service.example/share_icon.bmp");
            case "cdk/v_list": {
                JSONArray list = new JSONArray();
                for (JSONObject gift : gifts.values()) {
                    // Copying the gift through toString keeps the status field out of the shared
                    // gift object.
                    list.put(new JSONObject(gift.toString()).put("status", gift.getInt("num") > 0 ? 1 : 0));
                }
                // An empty list is sent as the string "null" rather than "[]"; a non-empty list
                // goes as a JSON text inside the reply.
                return ok("查询成功").put("gifts", list.length() == 0 ? "null" : list.toString());
            }
            default:
                break;
        }
        // The routes served above never reach here; a route outside these four groups gives null.
        if (!route.matches("(red_packet|wallet|cdk|user)/.*")) {
            return null;
        }
        if (account == null) {
            return refuse("请先登录");
        }
        String refusal;
        switch (route) {
            case "wallet/my":
                // The balance in hundredths becomes a plain decimal: 650 gives "6.5", and 1000
                // gives 10.00, stripped to 1E+1, which toPlainString writes as "10".
                return ok("查询成功").put("money", new BigDecimal(account.balance).movePointLeft(2).stripTrailingZeros().toPlainString());
            case "user/password":
                if (in.optString("mode").equals("1")) {
                    // Mode 1 checks the SMS code against the account's bound phone, overwriting
                    // any phone the request carried.
                    refusal = checkSmsCode(in.put("phone", account.phone));
                } else {
                    refusal = account.password.equals(in.optString("old_password")) ? null : "原密码错误";
                }
                if (refusal != null) {
                    return refuse(refusal);
                }
                account.password = in.optString("new_password");
                return ok("修改成功");
            case "user/bind_phone":
                // A phone bound to any account, this one included, is refused before the SMS code
                // is checked, so that code stays unused.
                if (byPhone(in.optString("phone")) != null) {
                    return refuse("该手机号已绑定账号");
                }
                if ((refusal = checkSmsCode(in)) != null) {
                    return refuse(refusal);
                }
                account.phone = in.optString("phone");
                return ok("绑定成功");
            case "user/unbind_phone":
                // The request must name the phone currently bound.
                if (account.phone.isEmpty() || !account.phone.equals(in.optString("phone"))) {
                    return refuse("未绑定该手机号");
                }
                if ((refusal = checkSmsCode(in)) != null) {
                    return refuse(refusal);
                }
                account.phone = "";
                return ok("解绑成功");
            case "cdk/send": {
                JSONObject gift = gifts.get(in.optString("id"));
                if (gift == null) {
                    return refuse("礼包不存在");
                }
                // One claim per account per gift, keyed by the gift's id.
                if (account.gifts.containsKey(gift.getString("id"))) {
                    return refuse("您已领取过该礼包");
                }
                int left = gift.getInt("num");
                if (left <= 0) {
                    return refuse("礼包已领完");
                }
                // num is written back as a string, matching how the gifts were seeded; getInt
                // reads either form.
                gift.put("num", String.valueOf(left - 1));
                // The code given out is the first 12 characters of an MD5 over uid, gift and
                // nanoTime, upper-cased.
                account.gifts.put(gift.getString("id"), CryptoUtils.md5Hex(account.uid + gift + System.nanoTime()).substring(0, 12).toUpperCase());
                return ok("领取成功");
            }
            case "cdk/my": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> claimed : account.gifts.entrySet()) {
                    JSONObject gift = gifts.get(claimed.getKey());
                    list.put(new JSONObject().put("title", gift.get("title")).put("content", gift.get("content"))
                            .put("help", gift.get("help")).put("cdk", claimed.getValue()));
                }
                return ok("查询成功").put("gifts", list.length() == 0 ? "null" : list.toString());
            }
            case "red_packet/getmoney":
                // Unlike wallet/my, money here stays in hundredths; withdraw_limit is EXCHANGE[0]
                // * 100 = 100.
                return ok("查询成功").put("money", String.valueOf(account.balance)).put("withdraw_limit", String.valueOf(EXCHANGE[0] * 100));
            case "red_packet/follow_gzh":
                // Following the official account happens inside WeChat, which never tells this server.
                return ok("查询成功").put("status", "0");
            case "red_packet/get_activity_info": {
                // Sums every task's award: 2 + 6 + 1 + 5 = 14 red bags.
                int total = 0;
                for (String[] task : TASKS) {
                    total += Integer.parseInt(task[2]);
                }
                return ok("查询成功").put("activity", new JSONObject().put("money", String.valueOf(total))
                        .put("content", "完成任务领取红包，满1红包即可提现。")
                        .put("count_down", String.valueOf(Math.max(0, activityEnd - System.currentTimeMillis() / 1000))).toString());
            }
            case "red_packet/activity_list": {
                JSONArray list = new JSONArray();
                for (String[] task : TASKS) {
                    // Matched as strings; a request without type reads as "" and gets an empty
                    // list.
                    if (task[1].equals(in.optString("type"))) {
                        list.put(new JSONObject().put("did", task[0]).put("nums", task[2]).put("content", task[3])
                                .put("status", taskStatus(account, in, task)));
                    }
                }
                return ok("查询成功").put("list", list.toString());
            }
            case "red_packet/send_award":
                for (String[] task : TASKS) {
                    // did and type must both match one task, e.g. did "301" with type "3".
                    if (task[0].equals(in.optString("did")) && task[1].equals(in.optString("type"))) {
                        int status = taskStatus(account, in, task);
                        if (status != 1) {
                            return refuse(status == 2 ? "该红包已领取" : "未达到领取条件");
                        }
                        // The key holds server, role and task, so each role of an account can
                        // claim each task once.
                        account.awards.add(in.optString("server_id") + "/" + in.optString("role_id") + "/" + task[0]);
                        // Awards are in red bags and the balance in hundredths: the pay task's 6
                        // adds 600.
                        account.balance += Integer.parseInt(task[2]) * 100;
                        return ok("领取成功");
                    }
                }
                return refuse("红包不存在");
            case "red_packet/get_exchange":
                return ok("查询成功").put("exchange", new JSONArray(EXCHANGE).toString()).put("limit", "每次可提现1、5或10红包");
            case "red_packet/send_withdrawal": {
                // In hundredths; a missing money reads as 0, which matches no offered amount.
                int money = in.optInt("money");
                boolean offered = false;
                // Accepted amounts are 100, 500 and 1000, i.e. 1, 5 or 10 red bags.
                for (int amount : EXCHANGE) {
                    offered |= money == amount * 100;
                }
                if (!offered) {
                    return refuse("提现金额不正确");
                }
                if (money > account.balance) {
                    return refuse("红包余额不足");
                }
                account.balance -= money;
                return ok("提现成功");
            }
            case "red_packet/getwx":
                return ok("查询成功").put("openid", account.openid);
            case "red_packet/get_role_num_status": {
                // Reads the old flag before setting it, so only the first call answers 0.
                int status = account.bonusOffered ? 1 : 0;
                account.bonusOffered = true;
                return ok("查询成功").put("status", status);
            }
            case "red_packet/binwx":
                if (in.optString("wx_code").isEmpty()) {
                    return refuse("微信授权失败");
                }
                // "o" plus 27 hex characters gives a 28-character openid; the same wx_code always
                // gives the same openid.
                account.openid = "o" + CryptoUtils.md5Hex(in.optString("wx_code")).substring(0, 27);
                return ok("绑定成功");
            case "red_packet/set_share":
                account.shares++;
                return ok("分享成功");
            default:
                return null;
        }
    }

    /** A task's status for the role the request names: 2 claimed, 1 to claim, 0 not reached. */
    private static int taskStatus(Account account, JSONObject in, String[] task) {
        // Checked first, so a claimed task reports 2 even when its condition no longer holds.
        if (account.awards.contains(in.optString("server_id") + "/" + in.optString("role_id") + "/" + task[0])) {
            return 2;
        }
        switch (task[1]) {
            case "1":
                return 1; // the role the request names exists
            case "3":
                return account.shares > 0 ? 1 : 0;
            case "4":
                // Any bound WeChat openid, set by binwx, makes the task claimable.
                return account.openid.isEmpty() ? 0 : 1;
            default:
                return 0; // pay: the stand-ins never take a payment
        }
    }

    private static Account create(String username, String password) {
        // Post-increment: the first account after register gets uid "100001", the next "100002".
        Account account = new Account(String.valueOf(nextUid++), username, password);
        accounts.put(account.uid, account);
        return account;
    }

    private static JSONObject login(Account account, boolean created) throws Exception {
        // Epoch seconds; the same value goes out as time and into the sign, so the client can
        // check both together.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return ok("登录成功")
                .put("uid", account.uid)
                .put("username", account.username)
                .put("phone", account.phone)
                .put("is_real_name", account.realNameVerified() ? 1 : 0)
                .put("is_register", created ? 1 : 0)
                .put("time", time)
                .put("sign", GambleEnvelope.loginSign(account.uid, time))
                .put("eliminate", "0");
    }

    /** An 18-character resident ID number whose last character is its ISO 7064 check character. */
    private static boolean validIdNumber(String id) {
        // 17 digits, then a digit or X in either case.
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 indexes the table: remainder 0 needs '1', 2 needs 'X', 10 needs
        // '2'; toUpperCase lets a lower-case x pass.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
