/*
 * Visitor upgrade by phone: receives the SMS-sent callback and toggles the account-upgrade entry.
 * It may require picture verification, then either opens real-name checking or upgrades directly,
 * and it manages the agreement checkbox.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 游客通过手机号升级为正式账号的界面。
 */
public interface IFloatVisitorsPositivePhoneView extends ISendSmsCodeFunctionView {

    /**
     * 显示"账号升级"入口
     */
    void setByAccountUpgradeVisible();

    void setByAccountUpgradeGone();

    void showPictureVerificationView();

    /**
     * 打开实名认证界面
     *
     * @param loginType    登录类型
     * @param realNameCode 实名类型（"1" 可选 / "2" 必须）
     * @param requestType  请求类型（"upgrade"）
     */
    void showIdentityCheckActivity(String loginType, String realNameCode, String requestType);

    /**
     * 未开启实名或已实名：直接升级
     */
    void unOpenRealName();

    void setCheckBoxNeedFirstSelect();

    void setCheckBoxUnCheck();
}
