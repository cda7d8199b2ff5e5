/*
 * Lists the SDK's server endpoints, each pairing a base host with a path. getUrl builds the full
 * address to call and getUri returns only the path. When the gyyx.server system property is
 * non-empty, every endpoint on HOST is sent to that base instead, while endpoints on LINGGE_HOST
 * always keep their own host.
 */
package cn.mividor.gyyxsdk.utils;

/**
 * SDK 服务器接口地址
 * getUrl()：完整地址；设置了系统属性 gyyx.server 时改发到该服务器（保留路径），领格地址除外。
 * getUri()：路径，参与签名。
 */
public enum UrlEnum {
    /**
     * The constants use the private static hosts before they are declared. This compiles only
     * because each reference is qualified with UrlEnum. The value is not null because a static
     * final String set from a literal is a compile-time constant and is inlined. If the qualifier
     * is dropped, compilation fails. If the initializer stops being constant, host would be null.
     */
    ACCEPT_TERMS(UrlEnum.HOST, "/api/v1/sdk/accept/terms"),
    SUSPENSION_BALL_SWITCH(UrlEnum.HOST, "/api/v1/sdk/config/switch"),
    GAME_POINT(UrlEnum.HOST, "/api/v1/sdk/statics/points"),
    GAME_ENTER_LOG(UrlEnum.HOST, "/api/v1/sdk/statics/games/entrance"),
    GAME_LEVELUP_LOG(UrlEnum.HOST, "/api/v2/sdk/statics/games/role/levelup"),
    /**
     * Endpoints built with LINGGE_HOST are never redirected by the gyyx.server override in getUrl.
     */
    LINGGE_EVENT(UrlEnum.LINGGE_HOST, "/api/v1/event"),
    LINGGE_REGISTER(UrlEnum.LINGGE_HOST, "/api/v1/register"),

    GET_PAY_TYPE(UrlEnum.HOST, "/api/v1/sdk/pay/types"),
    SDK_RECHARGE(UrlEnum.HOST, "/api/v1/sdk/pay/alipay/orders"),
    SDK_SANDBOX_RECHARGE_NOTIFY(UrlEnum.HOST, "/api/v1/sdk/pay/sandbox/notify"),
    WECHAT_SDK_RECHARGE(UrlEnum.HOST, "/api/v1/sdk/pay/wechat/orders"),
    WECHAT_H5_RESULT(UrlEnum.HOST, "/api/v1/sdk/pay/wechat/h5/result"),

    LOGIN_CONFIG(UrlEnum.HOST, "/api/v1/sdk/login/config"),
    ACCOUNT_LOGIN(UrlEnum.HOST, "/api/v1/sdk/account/login"),
    VERIFY_ACCOUNT(UrlEnum.HOST, "/api/v1/sdk/account/verify"),
    ACCOUNT_REGISTER(UrlEnum.HOST, "/api/v1/sdk/account/register"),
    VISITOR_LOGIN(UrlEnum.HOST, "/api/v1/sdk/visitor/login"),
    TOKEN_LOGIN(UrlEnum.HOST, "/api/v1/sdk/token/login"),
    TOKEN_VERIFICATION(UrlEnum.HOST, "/api/v1/sdk/token/verification"),

    PICTURE_CODE_SWITCH(UrlEnum.HOST, "/api/v1/sdk/sms/picture/switch"),
    PICTURE_CODE(UrlEnum.HOST, "/api/v1/sdk/sms/picture"),
    SEND_SMS_CODE(UrlEnum.HOST, "/api/v1/sdk/sms/send"),
    PHONE_LOGIN(UrlEnum.HOST, "/api/v1/sdk/phone/login"),
    FIND_PASSWORD(UrlEnum.HOST, "/api/v1/sdk/password/find"),
    BIND_PHONE(UrlEnum.HOST, "/api/v1/sdk/phone/bind"),

    AGE_APPROPRIATE(UrlEnum.HOST, "/api/v1/sdk/age/appropriate"),
    REAL_NAME_SWITCH(UrlEnum.HOST, "/api/v1/sdk/realname/switch"),
    REAL_NAME_CHECK(UrlEnum.HOST, "/api/v1/sdk/realname/check"),
    ACCOUNT_UPGRADE_REAL_NAME(UrlEnum.HOST, "/api/v1/sdk/realname/account/upgrade"),
    PHONE_UPGRADE_REAL_NAME(UrlEnum.HOST, "/api/v1/sdk/realname/phone/upgrade"),
    ANTI_ADDICT_STATE(UrlEnum.HOST, "/api/v1/sdk/antiaddict/state"),

    MODIFY_PASSWORD(UrlEnum.HOST, "/api/v1/sdk/password/modify"),
    VISITOR_UPGRADE_PHONE(UrlEnum.HOST, "/api/v1/sdk/visitor/upgrade/phone"),
    VISITOR_UPGRADE_ACCOUNT(UrlEnum.HOST, "/api/v1/sdk/visitor/upgrade/account");

    private static final String HOST = "https://api.mobile.example";
    private static final String LINGGE_HOST = "https://partner-pt.example";

    private final String host;
    private final String uri;

    /**
     * Host and path are fixed per constant; only getUrl can swap the base at call time.
     */
    UrlEnum(String host, String uri) {
        this.host = host;
        this.uri = uri;
    }

    public String getUrl() {
        // The property is read on every call, so changing it at runtime affects the next URL
        // built.
        String server = System.getProperty("gyyx.server");
        // The host is compared by string value, so any constant built with LINGGE_HOST keeps that
        // host whatever the property says.
        if (server != null && server.length() > 0 && !LINGGE_HOST.equals(host)) {
            // Exactly one trailing slash is trimmed so the path's leading slash is not doubled; a
            // base ending in two slashes still keeps one.
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            return server + uri;
        }
        // Default: the constant's own host joined directly to its path.
        return host + uri;
    }

    public String getUri() {
        return uri;
    }
}
