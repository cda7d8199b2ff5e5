package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 所有界面的基础接口，方法都由 GyBaseActivity 实现
 */
public interface IGyBaseView {

    /**
     * 结束当前界面
     */
    void viewFinish();

    /**
     * Toast 提示
     */
    void showToastMsg(String msg);

    /**
     * 跳转到绑定手机页面
     *
     * @param bindingPhoneTypeFlag 绑定手机的类型标识
     * @param realNameTurnFlag     绑定后实名认证的类型标识
     */
    void showBindingPhoneView(String bindingPhoneTypeFlag, String realNameTurnFlag);
}
