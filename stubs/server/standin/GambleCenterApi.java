/*
 * Part of the stand-in servers: the Gamble platform's server (api.gamecenter.example, api.example,
 * service.example). Requests come in the Gamble envelope and are routed by their ct/ac; replies go back
 * sealed the same way. Accounts live in memory, keyed by uid: register, then log in; a phone login by
 * SMS code makes the phone's account on first use. An SMS code is the one this server issued for that
 * phone (the stand-in prints it, as a phone would show it; -Dstandin.smsCode fixes it).
 */
package standin;

import com.fensatia.center.utils.CryptoUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class GambleCenterApi {

    /** One platform account. */
    public static class Account {
        public final String uid;
        public String username;
        public String password;
        /** the bound phone, "" when none */
        public String phone = "";
        public String realName = "";
        public String idNumber = "";
        /** the bound WeChat account, "" when none */
        public String openid = "";
        public boolean bonusOffered;
        public int shares;

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }

        public boolean realNameVerified() {
            return !idNumber.isEmpty();
        }
    }

    /** An SMS code issued for a phone; the client sends back sign and timeout with it. */
    public static class SmsCode {
        public final String code;
        public final String sign;
        public final long timeout;

        SmsCode(String code, String sign, long timeout) {
            this.code = code;
            this.sign = sign;
            this.timeout = timeout;
        }
    }

    private static final long SMS_VALID_SECONDS = 300;

    /** Accounts by uid. */
    public static Map<String, Account> accounts;
    /** The last SMS code issued for each phone. */
    public static Map<String, SmsCode> smsCodes;
    /** Setting: every request fails with HTTP 500. */
    public static boolean unavailable;
    /** Setting: the SMS code to issue; random when null. */
    public static String smsCode;

    private static int nextUid;

    public static void register(StandInServer server) {
        accounts = new LinkedHashMap<>();
        smsCodes = new LinkedHashMap<>();
        unavailable = false;
        smsCode = System.getProperty("standin.smsCode");
        nextUid = 100001;
        for (String host : new String[]{"api.gamecenter.example", "api.example", "service.example"}) {
            server.register(host, GambleCenterApi::handle);
        }
    }

    public static Account byName(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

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
        SmsCode issued = smsCodes.get(request.optString("phone"));
        if (issued == null || !issued.sign.equals(request.optString("code_sign"))) {
            return "请先获取验证码";
        }
        if (System.currentTimeMillis() / 1000 > issued.timeout) {
            return "验证码已过期";
        }
        if (!issued.code.equals(request.optString("code"))) {
            return "验证码错误";
        }
        smsCodes.remove(request.optString("phone"));
        return null;
    }

    public static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    public static JSONObject refuse(String msg) throws Exception {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        JSONObject in = GambleEnvelope.open(request);
        if (in == null) {
            return null;
        }
        if (unavailable) {
            return new StandInServer.Reply(500, "text/plain", "unavailable");
        }
        JSONObject out = answer(in.optString("ct") + "/" + in.optString("ac"), in);
        return out == null ? null : GambleEnvelope.seal(out);
    }

    private static JSONObject answer(String route, JSONObject in) throws Exception {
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
                if (!phone.matches("^(0|86|17951)?1[0-9]{10}$")) {
                    return refuse("手机号格式错误");
                }
                String code = smsCode != null ? smsCode : String.format("%06d", new Random().nextInt(1000000));
                SmsCode issued = new SmsCode(code, CryptoUtils.md5Hex(phone + code + System.nanoTime()),
                        System.currentTimeMillis() / 1000 + SMS_VALID_SECONDS);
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
            default:
                break;
        }
        if (!route.startsWith("red_packet/")) {
            return null;
        }
        if (account == null) {
            return refuse("请先登录");
        }
        switch (route) {
            case "red_packet/getwx":
                return ok("查询成功").put("openid", account.openid);
            case "red_packet/get_role_num_status": {
                int status = account.bonusOffered ? 1 : 0;
                account.bonusOffered = true;
                return ok("查询成功").put("status", status);
            }
            case "red_packet/binwx":
                if (in.optString("wx_code").isEmpty()) {
                    return refuse("微信授权失败");
                }
                account.openid = "o" + CryptoUtils.md5Hex(in.optString("wx_code")).substring(0, 27);
                return ok("绑定成功");
            case "red_packet/set_share":
                account.shares++;
                return ok("分享成功");
            default:
                return null;
        }
    }

    private static Account create(String username, String password) {
        Account account = new Account(String.valueOf(nextUid++), username, password);
        accounts.put(account.uid, account);
        return account;
    }

    private static JSONObject login(Account account, boolean created) throws Exception {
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
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
