package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 账号注册界面
 */
public interface IAccountRegisterView extends IGyBaseView {

    /**
     * 是否同意了用户协议
     */
    boolean getIsAgreeContent();

    /**
     * 只在第一次注册（本地没有账号）时需要勾选协议
     */
    void setCheckBoxNeedFirstSelect();

    /**
     * 协议置为未勾选
     */
    void setCheckBoxUnCheck();
}
