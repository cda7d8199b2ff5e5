/*
 * Real-name check screen: exposes the entered name and ID number with the request type, login type
 * and real-name code, and takes the result through showNextView.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 实名认证界面
 */
public interface IGyIdentityCheckActivity extends IGyBaseView {

    /**
     * 输入的真实姓名
     */
    String getUserName();

    /**
     * 输入的身份证号
     */
    String getIdCardNumber();

    /**
     * 实名认证成功后转向下一个界面
     *
     * @param resultJson 实名返回的数据
     * @param loginType  登录类型
     */
    void showNextView(String resultJson, String loginType);

    String getRequestType();

    String getLoginType();

    String getRealNameCode();
}
