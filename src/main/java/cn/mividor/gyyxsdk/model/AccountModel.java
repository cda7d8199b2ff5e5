/*
 * Wraps the account endpoints and the locally stored login state. Every request method starts from
 * getBaseRequestMap, adds its own fields, and hands the map, an UrlEnum endpoint and the caller's
 * listener to the BaseModel helper for its verb. Local values go through saveSystemData,
 * getSystemData and cleanSystemData keyed by SharepreferenceEnum, so every load reflects the
 * latest save. modifyPassword and the visitor upgrades wrap the listener to update local state
 * before forwarding success; failures pass through untouched.
 */
package cn.mividor.gyyxsdk.model;

import android.content.Context;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;

import java.util.HashMap;

/**
 * 账号：本地保存的登录信息（每次都读写 SharedPreferences，不在对象里缓存）和账号相关接口
 */
public class AccountModel extends BaseModel {

    public AccountModel(Context context) {
        super(context);
    }

    public void saveAccountToken(String token) {
        saveSystemData(SharepreferenceEnum.USER_TOKEN, token);
    }

    public String loadAccountToken() {
        return getSystemData(SharepreferenceEnum.USER_TOKEN);
    }

    public void saveLoginType(String loginType) {
        saveSystemData(SharepreferenceEnum.LOGIN_TYPE, loginType);
    }

    public String loadLoginType() {
        return getSystemData(SharepreferenceEnum.LOGIN_TYPE);
    }

    /**
     * Not cleared by cleanAll, so it survives a logout while the current login type is removed.
     */
    public void saveLastTimeLoginType(String loginType) {
        saveSystemData(SharepreferenceEnum.LASTTIME_LOGIN_TYPE, loginType);
    }

    public String getLastTimeLoginType() {
        return getSystemData(SharepreferenceEnum.LASTTIME_LOGIN_TYPE);
    }

    public void savePhoneMask(String phoneMask) {
        saveSystemData(SharepreferenceEnum.PHONE_MASK, phoneMask);
    }

    public String loadPhoneMask() {
        return getSystemData(SharepreferenceEnum.PHONE_MASK);
    }

    public void saveAccountMask(String accountMask) {
        saveSystemData(SharepreferenceEnum.ACCOUNT_MASK, accountMask);
    }

    public String loadAccountMask() {
        return getSystemData(SharepreferenceEnum.ACCOUNT_MASK);
    }

    /**
     * Upgrade success stores the response's bindPhoneType here, and a successful modifyPassword
     * overwrites it with "1".
     */
    public void saveBindPhoneType(String bindPhoneType) {
        saveSystemData(SharepreferenceEnum.BIND_PHONE_TYPE, bindPhoneType);
    }

    public String loadBindPhoneType() {
        return getSystemData(SharepreferenceEnum.BIND_PHONE_TYPE);
    }

    /**
     * 清除账号信息：token、登录类型、账号/手机号掩码、绑定手机类型。
     * 条款、权限等设备级记录和上次登录类型保留。
     */
    public void cleanAll() {
        // Each key is cleared on its own, so the order of these calls carries no meaning; nothing
        // here touches the DbHelper account record.
        cleanSystemData(SharepreferenceEnum.USER_TOKEN);
        cleanSystemData(SharepreferenceEnum.LOGIN_TYPE);
        cleanSystemData(SharepreferenceEnum.PHONE_MASK);
        cleanSystemData(SharepreferenceEnum.ACCOUNT_MASK);
        cleanSystemData(SharepreferenceEnum.BIND_PHONE_TYPE);
    }

    /**
     * 登录配置：data = {loginType:"account,phone,visitor"|"all", checkboxSelectState:"ONLYONE"|"ALL"}
     */
    public void getLoginConfig(GyyxModelListener listener) {
        postRequest(UrlEnum.LOGIN_CONFIG, getBaseRequestMap(), listener);
    }

    /**
     * 账号密码登录，返回登录数据
     */
    public void accountLogin(String account, String password, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("account", account);
        param.put("password", password);
        // The listener gets the raw response text; nothing here stores the login result, unlike
        // the visitor upgrades.
        postRequest(UrlEnum.ACCOUNT_LOGIN, param, listener);
    }

    /**
     * 游客登录（按设备），返回登录数据
     */
    public void visitorLogin(GyyxModelListener listener) {
        postRequest(UrlEnum.VISITOR_LOGIN, getBaseRequestMap(), listener);
    }

    /**
     * 校验账号是否可注册：顶层 status 为 "failed" 表示已被占用
     */
    public void verifyAccount(String account, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("account", account);
        postRequest(UrlEnum.VERIFY_ACCOUNT, param, listener);
    }

    /**
     * 账号注册，返回登录数据（注意监听在第一个参数）
     */
    public void registerAccount(GyyxModelListener listener, String account, String password) {
        // The argument order differs from accountLogin, and account and password are both String,
        // so swapping them at a call site still compiles.
        HashMap<String, String> param = getBaseRequestMap();
        param.put("account", account);
        param.put("password", password);
        postRequest(UrlEnum.ACCOUNT_REGISTER, param, listener);
    }

    /**
     * token 自动登录，返回登录数据
     */
    public void tokenLogin(GyyxModelListener listener, String token) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("token", token);
        postRequest(UrlEnum.TOKEN_LOGIN, param, listener);
    }

    /**
     * 批量校验 token（逗号分隔），data = [{token, status:"valid"|"invalid"}]；打开登录页时调用，不显示等待框
     */
    public void tokenVerification(GyyxModelListener listener, String tokens) {
        HashMap<String, String> param = getBaseRequestMap();
        // Several tokens travel in one comma-joined string, e.g. "t1,t2", and each comes back with
        // its own status in data.
        param.put("tokens", tokens);
        postRequestNoLoading(UrlEnum.TOKEN_VERIFICATION, param, listener);
    }

    /**
     * 发短信前询问是否需要图片验证码：data 为 true/false
     */
    public void pictureCodeSwitch(String phoneOrAccount, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        // The same key carries either a phone number or an account name.
        param.put("phoneOrAccount", phoneOrAccount);
        postRequest(UrlEnum.PICTURE_CODE_SWITCH, param, listener);
    }

    /**
     * 发送短信验证码：type 为 GyConstants.GY_SEND_CODE_TYPE_* 场景；需要图片验证码时带上图片的 key 和用户输入的字符。
     * data = {phoneMask}
     */
    public void sendSmsCode(String phone, String type, String verifyKey, String verifyCode, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("phone", phone);
        param.put("type", type);
        // verifyKey and verifyCode are put in even when null, so the map always holds all four
        // keys; without a picture code they carry no value.
        param.put("verifyKey", verifyKey);
        param.put("verifyCode", verifyCode);
        postRequest(UrlEnum.SEND_SMS_CODE, param, listener);
    }

    /**
     * 手机号 + 短信验证码登录（首次登录即注册），返回登录数据
     */
    public void phoneLogin(String phone, String smsCode, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        postRequest(UrlEnum.PHONE_LOGIN, param, listener);
    }

    /**
     * 找回密码：手机号 + 短信验证码 + 新密码（PUT）
     */
    public void findPassword(String phone, String smsCode, String password, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        param.put("password", password);
        // Sent with PUT through putRequest, unlike the POST logins, while using the same phone and
        // smsCode fields as phoneLogin.
        putRequest(UrlEnum.FIND_PASSWORD, param, listener);
    }

    /**
     * 登录后绑定手机；账号还没有密码时 password 为要设置的密码，否则可为空。
     * 返回顶层 message 和 phone（掩码）
     */
    public void bindPhone(String token, String phone, String smsCode, String password, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("token", token);
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        // password is put in as given, null or empty included, so the key is always present.
        param.put("password", password);
        postRequest(UrlEnum.BIND_PHONE, param, listener);
    }

    /**
     * 游戏适龄提示配置：顶层 status（"success" 放行，"failed" 显示适龄提示）和 message
     */
    public void getGameAgeAppropriateConfig(String token, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("token", token);
        getRequest(UrlEnum.AGE_APPROPRIATE, param, listener);
    }

    /**
     * 实名开关：顶层 data 为实名类型 "-1"/"0"/"1"/"2"，顶层 loginType 为账号的登录类型
     */
    public void loadRealNameCheckSwitch(String appId, String token, String requestType, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("appId", appId);
        param.put("token", token);
        param.put("requestType", requestType);
        // Read with getRequest, like the age check, while the identity check below is posted.
        getRequest(UrlEnum.REAL_NAME_SWITCH, param, listener);
    }

    /**
     * 实名认证，返回实名数据（data 里 token、maskUserId、loginType 等；游客另有正式账号 account、password）
     */
    public void loadCheckIdentity(String appId, String token, String realName, String idNumber, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("appId", appId);
        param.put("token", token);
        param.put("realName", realName);
        // realName and idNumber go out as entered, with no format checks in this class.
        param.put("idNumber", idNumber);
        postRequest(UrlEnum.REAL_NAME_CHECK, param, listener);
    }

    /**
     * 游客以账号密码升级并实名，返回实名数据
     */
    public void accountUpgradeAndRealName(String appId, String token, String realName, String idNumber, String account, String password, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("appId", appId);
        param.put("token", token);
        param.put("realName", realName);
        param.put("idNumber", idNumber);
        param.put("account", account);
        param.put("password", password);
        postRequest(UrlEnum.ACCOUNT_UPGRADE_REAL_NAME, param, listener);
    }

    /**
     * 游客以手机号升级并实名，返回实名数据
     */
    public void phoneUpgradeAndRealName(String appId, String token, String realName, String idNumber, String phone, String smsCode, String password, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("appId", appId);
        param.put("token", token);
        param.put("realName", realName);
        param.put("idNumber", idNumber);
        // Differs from accountUpgradeAndRealName only in sending phone and smsCode in place of
        // account.
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        param.put("password", password);
        postRequest(UrlEnum.PHONE_UPGRADE_REAL_NAME, param, listener);
    }

    /**
     * 防沉迷状态：data = {needRealName, canPlay, message}；登录时和定时检查共用，不显示等待框
     */
    public void getAntiAddictState(String token, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("token", token);
        getRequestNoLoading(UrlEnum.ANTI_ADDICT_STATE, param, listener);
    }

    /**
     * 悬浮窗账号中心绑定手机（与登录后绑定手机同一接口）：顶层 message 和 phone（脱码手机号）。注意监听在第一个参数
     */
    public void accountBindingPhone(GyyxModelListener listener, String phone, String verCode, String token) {
        HashMap<String, String> param = getBaseRequestMap();
        // Sends the same keys as bindPhone except password, with verCode filling the smsCode
        // field.
        param.put("phone", phone);
        param.put("smsCode", verCode);
        param.put("token", token);
        postRequest(UrlEnum.BIND_PHONE, param, listener);
    }

    /**
     * 设置/修改密码（手机号 + 短信验证码 + 新密码）；成功后本地记为已设置密码
     */
    public void modifyPassword(String token, String phone, String smsCode, String password, final GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("token", token);
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        param.put("password", password);
        // The caller's listener is wrapped so local state changes before the caller hears of
        // success.
        putRequest(UrlEnum.MODIFY_PASSWORD, param, new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                // "0" 表示还没有密码，设置过后账号中心显示"修改密码"
                saveBindPhoneType("1");
                listener.onSuccess(json);
            }

            @Override
            public void onFail(int code, String message) {
                // Failures forward unchanged and leave the stored bind-phone type as it was.
                listener.onFail(code, message);
            }
        });
    }

    /**
     * 游客以手机号 + 短信验证码 + 密码升级为正式账号；成功后本地数据跟随新账号
     */
    public void visitorUpgradeByPhone(String token, String phone, String smsCode, String password, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("token", token);
        param.put("phone", phone);
        param.put("smsCode", smsCode);
        param.put("password", password);
        // The phone number becomes the account in the saved UserInfo.
        postRequest(UrlEnum.VISITOR_UPGRADE_PHONE, param, upgradeListener(phone, listener));
    }

    /**
     * 游客以账号 + 密码升级为正式账号；成功后本地数据跟随新账号
     */
    public void visitorUpgradeByAccount(String token, String account, String password, GyyxModelListener listener) {
        HashMap<String, String> param = getBaseRequestMap();
        param.put("token", token);
        param.put("account", account);
        param.put("password", password);
        // Here the entered account name is what the saved UserInfo records.
        postRequest(UrlEnum.VISITOR_UPGRADE_ACCOUNT, param, upgradeListener(account, listener));
    }

    /**
     * 升级成功：保存返回 data 里的新 token、登录类型、掩码，并把新账号记为最近登录
     */
    private GyyxModelListener upgradeListener(final String account, final GyyxModelListener listener) {
        // The anonymous listener captures account and listener, so each upgrade call gets its own
        // wrapper.
        return new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                // All values come from the response's data object; token and login type are read
                // once and reused for both the preferences and the UserInfo record.
                String token = JsonUtil.getTokenFromData(json);
                String loginType = JsonUtil.getLoginTypeFromData(json);
                saveAccountToken(token);
                saveLoginType(loginType);
                // Setting the last-time type as well keeps the new account's type through a later
                // cleanAll.
                saveLastTimeLoginType(loginType);
                savePhoneMask(JsonUtil.getPhoneMaskFromData(json));
                saveAccountMask(JsonUtil.getAccountMaskFromData(json));
                // bindPhoneType is read by its key name, unlike the other fields, which have their
                // own JsonUtil getters.
                saveBindPhoneType(JsonUtil.getValueFromData(json, "bindPhoneType"));
                UserInfo info = new UserInfo();
                info.setMaskUserId(JsonUtil.getMaskUserIdFromData(json));
                info.setAccount(account);
                info.setToken(token);
                info.setLoginType(loginType);
                // The DbHelper record is written after the preferences, and the caller is told
                // only after both.
                DbHelper.getInstance().saveUserInfo(context, info);
                listener.onSuccess(json);
            }

            @Override
            public void onFail(int code, String message) {
                // Nothing is saved on failure; the caller receives the code and message unchanged.
                listener.onFail(code, message);
            }
        };
    }

}
