package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 登录后绑定手机：输入手机号界面
 */
public interface IPhoneBindingInputPhoneView extends ISendSmsCodeFunctionView {

    /**
     * 打开图片验证码界面（结果码 11 带回 cookie、code）
     */
    void showPictureVerificationView();
}
