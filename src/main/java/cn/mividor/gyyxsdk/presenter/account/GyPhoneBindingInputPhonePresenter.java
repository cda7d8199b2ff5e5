/*
 * Drives the phone-binding page after login on top of the shared SMS flow, always with the
 * bind-phone send type. A first tap validates the phone and either sends the code or opens the
 * captcha page; after the captcha, personSendSmsNumber sends again with the key and code. When the
 * binding password page returns success, programActivityResult records statistics, continues the
 * login callback and closes the page.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.content.Intent;

import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.interfaces.IPhoneBindingInputPhoneView;

/**
 * 登录后绑定手机：发送绑定场景（GYSDKAuthMobilePhone）的验证码，处理绑定密码页的结果
 */
public class GyPhoneBindingInputPhonePresenter extends GyBaseSmsCodePresenter {

    IPhoneBindingInputPhoneView mPhoneView;

    public GyPhoneBindingInputPhonePresenter(IPhoneBindingInputPhoneView view, Context context) {
        super(view, context);
        mPhoneView = view;
    }

    /**
     * 点击“绑定”：校验手机号，需要图片验证码时打开图片验证页，否则直接发送验证码
     */
    public void personSendSmsCode(String phoneOrAccount) {
        // This one-argument overload does not replace the four-argument personSendSmsCode
        // inherited from the base class; it supplies the bind type and the captcha action.
        personCheckPhoneAndSendSmsCode(phoneOrAccount, GyConstants.GY_SEND_CODE_TYPE_BIND_PHONE, new Runnable() {
            @Override
            public void run() {
                mPhoneView.showPictureVerificationView();
            }
        });
    }

    /**
     * 图片验证通过后重新发送验证码
     *
     * @param verifyKey  图片的 key（cookie）
     * @param verifyCode 用户输入的图片验证码
     */
    public void personSendSmsNumber(String phoneOrAccount, String verifyKey, String verifyCode) {
        personSendSmsCode(phoneOrAccount, GyConstants.GY_SEND_CODE_TYPE_BIND_PHONE, verifyKey, verifyCode);
    }

    /**
     * 界面把除结果码 ANONYMOUS_BINDING_PHONE_UPGRADE_FLAG / 请求码 BINDING_PHONE_TURN_REALNAME_FLAG 以外的所有结果都交到这里（也包括图片验证页的结果和返回键的空结果）。
     * 只处理绑定密码页（请求码 0）带数据的“绑定成功”：继续登录流程（实名检查后回调游戏），关闭界面。
     */
    public void programActivityResult(int requestCode, int resultCode, Intent data, String requestType) {
        // All three conditions must hold; a back-press result with null data, a captcha-page
        // result, or any other result code is ignored.
        if (requestCode != 0 || data == null || resultCode != GyConstants.VIEW_FINISH_BINDING_PHONE_FLAG) {
            return;
        }
        // The statistics reports are sent before the login callback and before the page closes.
        sendPoint(StatisticsModel.PointType.FINISH_BIND_PHONE);
        lingGeDotEvent(StatisticsModel.LingGeDotEventType.LINGGE_BIND_PHONE);
        AppLogUpload.onEvent(StatisticsModel.AppLogEventEnum.APPLOG_BIND_PHONE.name());
        // requestType is passed through unchanged from the view; viewFinish runs only after this
        // call returns.
        programCallBackSuccess(GyConstants.FZ_LOGIN_STATUS, requestType);
        mPhoneView.viewFinish();
    }
}
