package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 带发送短信验证码功能的界面
 */
public interface ISendSmsCodeFunctionView extends IGyBaseView {

    /**
     * 短信验证码发送成功
     */
    void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask);
}
