/*
 * Gathers the fixed values the SDK passes around: intent extra keys, verification-code request
 * types, login and registration type names, real-name check codes, payment keys, recharge limits
 * and screen-close flags. Beside them sits one process-wide holder of mutable runtime state. That
 * holder is a single instance built when the class loads and reached through getInstance; its
 * fields hold only what the setters last stored. Screen orientation and size live in static fields
 * with static accessors instead. isAgreeAcceptTerms reads the stored terms answer through
 * InitDataModel.
 */
package cn.mividor.gyyxsdk.utils.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;

/**
 * 常量管理类
 */
public class GyConstants {

    /**
     * Sender and receiver must use the same constant for a key, since a mistyped literal simply
     * finds no value.
     */
    public static final String INTENT_APPID_FLAG = "appId";
    public static final String INTENT_TOKEN_FLAG = "token";
    public static final String INTENT_USER_ID_FLAG = "userId";
    public static final String INTENT_ACCOUNT_MASK_FLAG = "accountMask";
    public static final String INTENT_PHONE_MASK_FLAG = "phoneMask";
    public static final String INTENT_LOGIN_TYPE_FLAG = "loginType";
    public static final String INTENT_PASSWORD_FLAG = "password";
    public static final String INTENT_THIRD_LOGIN_TYPE_FLAG = "thirdLoginType";

    /**
     * 顺序flag
     * 登录失败
     */
    public static final int LOGIN_FAIL = 3;

    public static final String INTENT_MESSAGE_TYPE_FLAG = "messageType";
    public static final String INTENT_REGSOURCE_FLAG = "regSource";
    public static final String INTENT_PHONE_OR_ACCOUNT_FLAG = "phoneOrAccount";
    public static final String INTENT_SMS_CODE_FLAG = "smsCode";

    /**
     * 发送验证码的模式
     */
    public static final String GY_SEND_CODE_TYPE_PHONE_REGISTER = "GYSDKPhoneRegister";
    /**
     * 通过原密码修改密码
     */
    public static final String GY_SEND_CODE_TYPE_PHONE_MODIFY_PW = "GYSDKChangePassWord";

    /**
     * 手机快捷登录
     */
    public static final String GY_SEND_CODE_TYPE_PHONE_SMS_LOGIN = "GYSDKSmsLogin";

    /**
     * 找回密码
     */
    public static final String GY_SEND_CODE_TYPE_FIND_PW = "GYSDKFindPassWord";

    /**
     * 设置界面发送绑定手机短信
     */
    public static final String GY_SEND_CODE_TYPE_BIND_PHONE = "GYSDKAuthMobilePhone";


    public static final String GY_BACK_GAME_NULL_TYPE = "gy_back_game_xxxx_null_txt";

    /**
     * 跟Dialog有关 toast提示账号或者手机号码code
     */
    public static final String GY_TOAST_REMIND_ACCOUNT_TYPE = "gy_remind_account_or_phone_toast_txt";
    /**
     * Holds the same string as the next constant, so an equals check against either one matches
     * both.
     */
    public static final String GY_SEND_CODE_TYPE_VISITORS_POSITIVE_PHONE = "GYSDKVisitorToMember";
    public static final String GY_SEND_CODE_TYPE_VISITOR_BINDING_PHONE = "GYSDKVisitorToMember";

    /**
     * 设置密码类型
     */
    public static final String GY_SET_PWD_TYPE = "setPwdType";

    //查询实名认证code码
    public static final String CHECK_REAL_NAME_CODE = "checkRealNameCode";
    //成功实名认证 1
    public static final String USER_ALREADY_REAL_NAME = "1";


    /**
     * containsLoginType treats "all" as allowing every type and checks the others by substring.
     * These three equal the LOGIN_TYPE_ACCOUNT, LOGIN_TYPE_PHONE and LOGIN_TYPE_ANONYMOUS strings.
     */
    public static final String REGISTER_SWITCH_ACCOUNT_TYPE = "account";
    public static final String REGISTER_SWITCH_PHONE_TYPE = "phone";
    public static final String REGISTER_SWITCH_VISITOR_TYPE = "visitor";
    public static final String REGISTER_SWITCH_ALL_TYPE = "all";

    public static final String ENCODE_FORMAT = "UTF-8";

    public static final String GY_OS_TYPE = "android";

    public static final String GY_CHECK_ID_TYPE = "rechargeInfo";

    /**
     * 玩家绑定手机时的类型标识flag
     */
    public static final String BINDING_PHONE_TYPE_FLAG = "binding_phone_type_flag";

    public static final String REAL_NAME_TURN_FLAG = "real_name_turn_flag";
    public static final String VISITOR_UPGRADE_FLAG = "visitor_upgrade_flag";
    /**
     * Differs from ANONYMOUS_BINDING_PHONE_UPGRADE_FLAG (10000) and from the view-finish flags, so
     * code that compares the value can tell it apart from them.
     */
    public static final int BINDING_PHONE_TURN_REALNAME_FLAG = 10001;

    /**
     * 游客升级相关的数据标识
     */
    public static final String VISITOR_UPGRADE_ACCOUNT = "visitor_upgrade_account";
    public static final String VISITOR_UPGRADE_ACCOUNT_TYPE = "visitor_upgrade_account_type";
    public static final String VISITOR_UPGRADE_PASSWORD = "visitor_upgrade_password";
    public static final String VISITOR_UPGRADE_PHONE = "visitor_upgrade_phone";
    public static final String VISITOR_UPGRADE_PHONE_TYPE = "visitor_upgrade_phone_type";
    public static final String VISITOR_UPGRADE_SMSCODE = "visitor_upgrade_smscode";

    public static final String FZ_LOGIN_STATUS = "feizhu";
    public static final String OTHER_LOGIN_STATUS = "other";


    /*******************
     * start
     * 关闭界面时传递的值
     */
    public static final int VIEW_FINISH_LOGIN_NO_SUCCESS_FLAG = 0;
    /**
     * VIEW_FINISH_LOGIN_SUCCESS_FLAG, VIEW_FINISH_REGISTER_ACCOUNT_SUCCESS_FLAG and
     * VIEW_FINISH_UPDATE_PASSWORD_SUCCESS_FLAG all equal 1, so a receiver checking the value alone
     * cannot tell these outcomes apart. The remaining flags here (0, 2, 10, 11, 10000) are
     * distinct.
     */
    public static final int VIEW_FINISH_LOGIN_SUCCESS_FLAG = 1;
    public static final int VIEW_FINISH_BINDING_PHONE_FLAG = 2;
    public static final int ANONYMOUS_BINDING_PHONE_UPGRADE_FLAG = 10000;
    public static final int VIEW_FINISH_REGISTER_ACCOUNT_SUCCESS_FLAG = 1;
    public static final int VIEW_FINISH_UPDATE_PASSWORD_SUCCESS_FLAG = 1;
    public static final int VIEW_FINISH_BIND_PHONE_BACK_FLAG = 10;
    public static final int VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG = 11;
    /*******************
     * end
     */

    /**
     * 点击实名认证后分析的分类
     */
    public static final String ISSUCCESS_REAL_NAME = "success_realname";// 成功
    public static final String ISCLOSE_REAL_NAME = "close_realname";// 关闭
    public static final String CHECK_REAL_NAME_TYPE = "checkRealNameType";// 验证实名认证类型标识
    public static final String CHECK_REAL_NAME_REQUEST_TYPE = "requestType";// 实名认证请求网页类型标识
    /**
     * These codes are strings, so compare them with equals. A number from elsewhere must be turned
     * into text first; "-1" is never parsed as a negative number.
     */
    public static final String CHECK_MUST_REAL_NAME_TYPE = "2";// 强制实名认证
    public static final String CHECK_NO_MUST_REAL_NAME_TYPE = "1";// 非强制实名认证
    public static final String CHECK_ALREADY_REAL_NAME_TYPE = "-1";// 已实名认证
    public static final String CHECK_UNOPEN_REAL_NAME_TYPE = "0";// 未开启实名认证
    /**
     * isAgreeAcceptTerms counts any non-empty stored value other than "open" as agreement, so this
     * "close" stored under ACCEPT_TERMS reads back as agreed.
     */
    public static final String CLOSE_TERMS = "close";//关闭用户协议


    public static final String INTENT_SERVICE_TERMS_TYPE = "service_terms_type";

    public static final String GAME_CENTER_TO_MODIFY_PASSWORD_CODE = "gameCenterToModifyPasswordCode";


    public static final String REGISTER_PAGE_FLAG_VALUE = "register";
    public static final String LOGIN_PAGE_FLAG_VALUE = "login";
    public static final String UPGRADE_PAGE_FLAG_VALUE = "upgrade";
    public static final String VISITOR_BINDING_PHONE_PAGE_FLAG_VALUE = "visitorBandingPhoneUpgrade";


    public static final String LOGIN_TYPE_ANONYMOUS = "visitor";
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    public static final String LOGIN_TYPE_PHONE = "phone";
    public static final String LOGIN_TYPE_THIRD_WECHAT = "wechat";
    public static final String LOGIN_TYPE_THIRD_QQ = "qq";
    public static final String LOGIN_TYPE_THIRD_WEIBO = "weibo";


    /**
     * 用户隐私政策协议传入SDK flag
     */
    public static final String INTENT_USER_PRIVACY_PROTOCOL = "user_privacy_protocol";

    public static final String LINGGE_GAME_ID = "cn.flypig.lingge.gameId";

    /**
     * 悬浮按钮位置
     */
    public static final int FLOAT_LOCATION_LEFTTOP = 1;
    public static final int FLOAT_LOCATION_RIGHTTOP = 2;
    public static final int FLOAT_LOCATION_LEFTBOTTOM = 3;
    public static final int FLOAT_LOCATION_RIGHTBOTTOM = 4;

    public static final String ANONYMOUS_FORMAL_ACCOUNT = "formal_account";
    public static final String ANONYMOUS_FORMAL_PASSWORD = "formal_password";

    /**
     * 跟踪信息 key和channel
     */
    public static final String TRACKING_KEY_META = "cn.flypig.tracking.key";
    public static final String TRACKING_CHANNEL_META = "cn.flypig.tracking.channel";
    public static final String APPLOG_APPID = "cn.flypig.juliang.appId";

    //微博登录相关常量
    public static final String REDIRECT_URL = "http://www.weibo.com";
    /**
     * The adjacent literals join at compile time into one comma-separated list with no spaces. Add
     * a scope by appending ",name" inside the quotes.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";


    //支付相关常量
    public static final String PAY_ORDER = "PAY_ORDER";//支付订单号
    public static final String PAY_GAME_ID = "PAY_GAME_ID";//充值的游戏ID
    public static final String PAY_USER_ID = "PAY_USER_ID";//用户ID
    public static final String PAY_NUM = "PAY_NUM";//游戏币数量
    public static final String PAY_SINGLE_PRICE = "PAY_SINGLE_PRICE";//单个游戏币价格
    public static final String PAY_NOTICE_URL = "PAY_NOTICE_URL";//通知URL
    public static final String PAY_ITEM_NAME = "PAY_ITEM_NAME";//充值的游戏币名称
    public static final String PAY_CLIENT_ID = "PAY_CLIENT_ID";
    public static final String PAY_SERVER_FLAG = "PAY_SERVER_FLAG";//充值标识

    public static final String INTENT_LOGIN_RESULT_FOR_JSON = "loginResultForJson";


    /**
     * Boxed Double limits of 0.01 to 1000000 for a single recharge. Compare them through
     * doubleValue or compareTo, because == between two Double objects compares references.
     */
    public static final Double RECHARGE_MIN_SINGLE_PRICE = 0.01d;
    //单次充值最大金额
    public static final Double RECHARGE_MAX_SINGLE_PRICE = 1000000d;

    /**
     * 公示年龄code
     */
    public static final String ADULT_TYPE_UNDER = "under18";
    public static final String ADULT_TYPE_ADULT = "adult";
    public static final String ADULT_TYPE_NOT = "unknown";


    /**
     * Distinct from one another and from LOGIN_FAIL, which holds 3, so a switch on a single value
     * can tell all five states apart.
     */
    public static final int LOGIN_TOKEN_VERIFICATION_COMPLETE = 0;
    public static final int LOGIN_PHONE_MATCH_COMPLETE = 1;
    public static final int LOGIN_PHONE_MATCH_CACHE = 2;
    public static final int LOGIN_POPWINDOW_CLOSE = 4;

    /**
     * 点击弹框授权弹窗的 同意授权或不同意授权按钮后在oncreate中的操作
     */
    public static final String PERMISSION_NOTIFICATION_ON_CREATE = "onCreate";
    public static final String CLICKED_PERMISSION_LAYOUT_BUTTON_AGREE = "agree";
    public static final String CLICKED_PERMISSION_LAYOUT_BUTTON_DISAGREE = "disagree";

    /**
     * 变量定义
     */
    public static boolean hasNotchScreen = false;
    /**
     * A public mutable static shared by the whole process with no locking. A write from one thread
     * is not guaranteed to be visible on another.
     */
    public static boolean PHONE_STATE_GRANTED = false;

    /**
     * Created eagerly when the class loads, so getInstance never returns null. Together with the
     * private constructor, this makes it the only instance, and every caller shares the fields
     * below.
     */
    private static GyConstants instance = new GyConstants();
    private String appropriateAgeGameMsg;//公示年龄提示语
    private String lingGeDeviceId;
    private String lingGeIp;
    private boolean isNeedHideLoginView = false;
    private String loginType;
    private String checkboxSelectState;
    private String showFloatingBar;
    /**
     * Static rather than per-instance and used only through the static accessors, so callers reach
     * these without getInstance.
     */
    private static int gameScreenOrientation;
    private static int screenWidth;
    private static int screenHeight;
    private boolean reyunSwitch;

    private GyConstants() {
    }

    public static GyConstants getInstance() {
        return instance;
    }


    /**
     * A plain store with no check. The matching getter returns exactly the last value set, or null
     * before any set; the other setters here behave the same way.
     */
    public void setAppropriateAgeGameMsg(String msg) {
        this.appropriateAgeGameMsg = msg;
    }

    public String getAppropriateAgeGameMsg() {
        return appropriateAgeGameMsg;
    }

    public void setLingGeDeviceId(String lingGeDeviceId) {
        this.lingGeDeviceId = lingGeDeviceId;
    }

    public String getLingGeDeviceId() {
        return lingGeDeviceId;
    }

    public void setLingGeIp(String lingGeIp) {
        this.lingGeIp = lingGeIp;
    }

    public String getLingGeIp() {
        return lingGeIp;
    }


    /**
     * 是否需要隐藏当前的登陆界面
     */
    public void setNeedHideLoginView(boolean needHideLoginView) {
        isNeedHideLoginView = needHideLoginView;
    }

    public boolean isNeedHideLoginView() {
        return isNeedHideLoginView;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setCheckboxSelectState(String state) {
        this.checkboxSelectState = state;
    }

    public String getCheckboxSelectState() {
        return checkboxSelectState;
    }

    /**
     * Returns true at once when the stored type is "all"; otherwise it does a substring test on
     * the stored text. If setLoginType stored "account,phone", asking for "phone" gives true and
     * "visitor" gives false. Because the test is by substring, a query that appears inside a
     * longer stored word also matches.
     */
    public boolean containsLoginType(String loginType) {
        if (GyConstants.REGISTER_SWITCH_ALL_TYPE.equals(getLoginType())) {
            return true;
        } else {
            // getInstance() returns this same object, so this reads the field set by setLoginType.
            // setLoginType must have stored a non-null value first, or contains runs on null and
            // throws NullPointerException.
            return getInstance().getLoginType().contains(loginType);
        }
    }

    public void setShowFloatingBar(String show) {
        showFloatingBar = show;
    }


    public String getShowFloatingBar() {
        return showFloatingBar;
    }

    public static int getGameScreenOrientation() {
        return gameScreenOrientation;
    }

    public static void setGameScreenOrientation(int gameScreenOrientation) {
        GyConstants.gameScreenOrientation = gameScreenOrientation;
    }


    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        GyConstants.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        GyConstants.screenHeight = screenHeight;
    }


    public boolean isReyunSwitch() {
        return reyunSwitch;
    }

    public void setReyunSwitch(boolean reyunSwitch) {
        this.reyunSwitch = reyunSwitch;
    }

    public String getWxPayAppId() {
        return wxPayAppId;
    }

    public void setWxPayAppId(String wxPayAppId) {
        this.wxPayAppId = wxPayAppId;
    }

    private String wxPayAppId;

    /**
     * true已同意用户协议，false未同意用户协议
     */
    public static boolean isAgreeAcceptTerms(Context context) {
        // Builds a fresh InitDataModel from the given context on each call; no instance is kept
        // here.
        InitDataModel mInitDataModel = new InitDataModel(context);
        String s = mInitDataModel.getSystemData(SharepreferenceEnum.ACCEPT_TERMS);
        // True only for a non-empty value other than "open". Nothing stored (null or "") gives
        // false, "open" gives false and "close" gives true. The ACCEPT_TERMS notes describe "open"
        // as the value shown when the terms dialog opens, so it does not count as agreement.
        return !TextUtils.isEmpty(s) && !"open".equals(s);
    }

}
