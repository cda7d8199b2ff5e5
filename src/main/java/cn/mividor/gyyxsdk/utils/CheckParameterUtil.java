/*
 * Static format checks for login and real-name forms, each a whole-string match against a
 * precompiled pattern; null always returns false.
 */
package cn.mividor.gyyxsdk.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验（null 一律不合格）
 */
public class CheckParameterUtil {

    /** 账号：字母开头，字母、数字、下划线，6-16 位 */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,15}$");
    /** 密码：6-20 位，不含空白 */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");
    /** 大陆手机号 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 中文姓名，2-20 个字，可含间隔号 */
    private static final Pattern USER_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,20}$");
    /** 身份证号：18 位（末位可为 X）或 15 位 */
    private static final Pattern ID_NUMBER = Pattern.compile("^(\\d{17}[\\dXx]|\\d{15})$");

    private static boolean matches(Pattern pattern, String value) {
        return value != null && pattern.matcher(value).matches();
    }

    public static boolean isAccountQualified(String account) {
        // Must start with a letter and be 6 to 16 characters, e.g. "a12345" passes and "1abcde"
        // fails.
        return matches(ACCOUNT, account);
    }

    public static boolean checkPassword(String password) {
        // Any 6 to 20 non-whitespace characters pass, so "pass word" fails on the space.
        return matches(PASSWORD, password);
    }

    public static boolean checkPhoneNum(String phone) {
        // Exactly 11 digits starting "1" then 3 to 9, e.g. 13812345678 passes and 12812345678
        // fails.
        return matches(PHONE, phone);
    }

    public static boolean isUserName(String name) {
        return matches(USER_NAME, name);
    }

    public static boolean isIdNumber(String id) {
        // Only the length (15 or 18) and the final digit or X are checked here.
        return matches(ID_NUMBER, id);
    }
}
