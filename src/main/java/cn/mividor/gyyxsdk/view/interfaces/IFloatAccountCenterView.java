/*
 * Display calls for the floating account center. They pick one of the account, phone or
 * third-party layouts, show the masked phone and toasts, and open the password or phone-binding
 * screens. They also choose between the set-password and modify-password labels.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 悬浮窗账号中心，由 GyFloatAccountCenterPresenter 驱动。
 */
public interface IFloatAccountCenterView {

    /**
     * 账号中心（显示脱码账号）
     */
    void showAccountCenter();

    /**
     * 手机账号中心（显示脱码手机号）
     */
    void showPhoneCenter();

    /**
     * 第三方账号中心
     *
     * @param label     第三方名称，如"微信账号"
     * @param b         是否显示该名称
     * @param maskPhone 绑定的脱码手机号（可为空）
     */
    void showThirdCenter(String label, boolean b, String maskPhone);

    void showMaskPhoneNumber(String maskPhone);

    void showToastMsg(String msg);

    /**
     * 打开设置/修改密码界面
     *
     * @param bindPhoneType "0" 表示尚未设置密码
     */
    void showModifyPasswordView(String bindPhoneType);

    /**
     * 打开绑定手机界面
     */
    void showBindPhoneView(String loginType);

    void showSetPwdText();

    void showModifyPwdText();
}
