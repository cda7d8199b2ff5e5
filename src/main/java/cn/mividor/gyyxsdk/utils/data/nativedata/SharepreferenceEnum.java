/*
 * Lists the keys for the values the SDK stores locally. Each constant carries its key string, and
 * getKey hands that string to callers, for example InitDataModel.getSystemData in
 * GyConstants.isAgreeAcceptTerms.
 */
package cn.mividor.gyyxsdk.utils.data.nativedata;

public enum SharepreferenceEnum {
    OAID("oaid"),
    /**
     * 用户登陆成功后返回的token
     */
    USER_TOKEN("token"),
    EXPIRE_TIME("expire_time"),

    /**
     * 判断是否匿名用户
     */
    IS_ANONYMOUS("is_anonymous"),
    /**
     * 登陆类型如visitor
     */
    LOGIN_TYPE("login_type"),
    NO_FIRST_LOGIN("no_first_login"),
    /*********************************************
     *针对账号和手机号作展示处理
     */
    ACCOUNT_MASK("account_mask"),
    PHONE_MASK("phone_mask"),
    /**
     * 是否为游客绑定手机查询接口用到的type，和SDK发送手机返回的type一致
     */
    BIND_PHONE_TYPE("bind_phone_type"),


    WX_LOGIN_VALUE("wx_login_value"),
    WX_LOGIN_TYPE("wx_login_type"),
    WX_APPID("wx_appid"),

    QQ_APPID("qq_appid"),
    QQ_LOGIN_VALUE("wx_login_value"),
    QQ_LOGIN_TYPE("wx_login_type"),

    WEIBO_APPKEY("weibo_appkey"),
    WEIBO_LOGIN_VALUE("weibo_login_value"),
    WEIBO_LOGIN_TYPE("weibo_login_type"),


    /**
     * 是否再次同意用户协议
     * 打开用户协议弹框显示 open
     * 关闭用户协议弹框显示 close
     */
    ACCEPT_TERMS("accept_terms"),
    //不同意过一次
    DISAGREE_TERMS("disagree_terms"),
    CLOSE_TERMS("close_terms"),
    /**
     * 上次登陆的类型
     */
    LASTTIME_LOGIN_TYPE("lasttime_login_type"),

    /**
     * 最后一次不同意用户协议的时间
     */
    DISAGREE_TIME("disagree_time"),

    /**
     * 协议授权弹框弹窗顺序
     */
    PERMISSION_NOTIFICATION_LAYOUT_ON_CREATE("permission_notification_layout_on_create"),

    /**
     * 用户是否首次点击“不同意”；   使用：判断用户是否第一次点击“不同意并退出游戏”
     */
    DISAGREE_PERMISSION_NOTIFICATION_BUTTON("disagree_permission_notification_buttton");


    private SharepreferenceEnum(String sharepreference) {
        this.sharepreference = sharepreference;
    }

    /**
     * Set once per constant by the constructor and read only through getKey.
     */
    private String sharepreference;

    /**
     * Returns the stored key string, not name(). For example, DISAGREE_TIME gives "disagree_time".
     * Renaming a constant keeps lookups working, but changing its string makes lookups miss values
     * stored under the old string.
     */
    public String getKey() {
        return sharepreference;
    }
}
