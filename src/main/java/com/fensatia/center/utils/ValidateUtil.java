/*
 * Validates login and registration input and generates random user names. Each check method shows
 * a toast through ToastUtil for the first rule that fails and returns false, or returns true; the
 * isValid methods only match regular expressions.
 */
package com.fensatia.center.utils;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Random;

public class ValidateUtil {
    private static int COUNTDOWN_SECONDS = 60;

    /**
     * 校验用户名
     *
     * @return 校验通过返回true，否则返回false
     */
    public static boolean checkUsername(Activity context,String username) {
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, "用户名不能为空!");
            return false;
        } else if ("_".equals(String.valueOf(username.charAt(0)))) {
            ToastUtil.show(context, "用户名不能以_开头!");
            return false;
        }
        return true;
    }

    /**
     * 校验密码
     *
     * @return 校验通过返回true，否则返回false
     */
    public static boolean checkPassword(Activity availableContext, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(availableContext, "密码不能为空!");
            return false;
        } else if (!ValidateUtil.isValidPassword(password)) {
            ToastUtil.show(availableContext, "密码需为6-20位字母或数字!");
            return false;
        }
        return true;
    }

    /**
     * 校验手机号
     *
     * @return 校验通过返回true，否则返回false
     */
    public static boolean checkPhone(Activity availableContext, String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.show(availableContext, "手机号不能为空");
            return false;
        } else if (!ValidateUtil.isValidPhone(phoneNum)) {
            ToastUtil.show(availableContext, "手机号格式错误");
            return false;
        }
        return true;
    }

    /**
     * 用户名正则
     */
    private static boolean isValidUsername(String username) {
        return username.matches("^(?![0-9]+$)[_0-9A-Za-z]{5,20}$");
    }

    /**
     * 密码正则
     */
    private static boolean isValidPassword(String password) {
        // Example: "abc123" passes, "abc12" is too short and "abc_123" fails on the underscore.
        return password.matches("^[a-zA-Z0-9]{6,20}$");
    }

    /**
     * 手机号正则
     */
    private static boolean isValidPhone(String phoneNum) {
        // An optional 0, 86 or 17951 prefix followed by 11 digits starting with 1; e.g.
        // "8613812345678" passes and "23812345678" does not.
        return phoneNum.matches("^(0|86|17951)?1[0-9]{10}$");
    }

    /**
     * 身份证正则
     */
    public static boolean isValidIdCard(String id) {
        // Accepts an 18-character form with a century of 18, 19, 2x or 3x ending in a digit, X or
        // x, or a 15-digit form with a two-digit year; both start with a nonzero digit and use
        // month 01-12 and day 01-31.
        return id.matches("(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)");

    }

    public final static String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    private static String randomString(int length) {
        String outString = null;
        try {
            outString = "";
            Random random = new Random();
            for (int i = 0; i < length; i++) {
                // 输出字母还是数字
                String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
                // 字符串
                if ("char".equalsIgnoreCase(charOrNum)) {
                    // 97 is 'a', so adding 0-25 gives 'a' to 'z'.
                    outString += (char) (97 + random.nextInt(26));
                } else if ("num".equalsIgnoreCase(charOrNum)) {
                    outString += String.valueOf(random.nextInt(10));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            outString = null;
        }

        return outString;
    }

    public static String generateRandomName() {
        String user_name = null;
        try {
            user_name = "";
            // Math.random() is below 1, so k is 0-25 and always a valid index into LETTERS.
            int k = (int) (Math.random() * LETTERS.length());
            user_name += LETTERS.charAt(k);
            for (int j = 0; j < 10; j++) {
                k = (int) (Math.random() * 10);
                user_name += k;
            }
            // The result has 12 characters: one letter, ten digits, then one letter or digit, e.g.
            // "k0382915647z".
            user_name += randomString(1);
        } catch (Exception e) {
            e.printStackTrace();
            user_name = null;
        }
        return user_name;
    }
}
