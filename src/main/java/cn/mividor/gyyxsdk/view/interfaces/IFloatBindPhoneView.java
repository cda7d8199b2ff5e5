/*
 * Floating bind-phone screen: supplies the entered phone and code, and can ask for picture
 * verification first.
 */
package cn.mividor.gyyxsdk.view.interfaces;

/**
 * 悬浮窗绑定手机界面，由 GyFloatBindPhonePresenter 驱动。
 */
public interface IFloatBindPhoneView extends ISendSmsCodeFunctionView {

    /**
     * 需要先做图片验证
     */
    void showPictureVerificationView();

    String getPhoneNumber();

    String getVerCode();
}
