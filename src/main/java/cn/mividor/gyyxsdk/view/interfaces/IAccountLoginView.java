/*
 * Account-and-password login screen: supplies the entered account and password, reports agreement
 * consent and controls the agreement checkbox.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 账号密码登录界面
 */
public interface IAccountLoginView extends ISendSmsCodeFunctionView {

    String getAccount();

    String getPassword();

    /**
     * 是否同意了用户协议
     */
    boolean getIsAgreeContent();

    /**
     * 只在第一次登录（本地没有账号）时需要勾选协议
     */
    void setCheckBoxFirstNeedSelect();

    /**
     * 协议置为未勾选
     */
    void setCheckBoxUnCheck();
}
