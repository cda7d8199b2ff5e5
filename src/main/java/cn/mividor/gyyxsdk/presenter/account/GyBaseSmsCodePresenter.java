/*
 * Shared SMS-code flow for presenters that send verification codes. personCheckPhoneAndSendSmsCode
 * validates the phone, then personPictureVerifiedCodeType asks the server whether a picture
 * captcha is needed. The answer either runs the caller's Runnable to open the captcha page or
 * sends the code at once through personSendSmsCode. After the captcha, a subclass calls
 * personSendSmsCode again with the captcha key and text. A successful send hands the phone and the
 * server's masked phone to the view, and failures end the flow here without a callback.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.view.interfaces.ISendSmsCodeFunctionView;

/**
 * 发送短信验证码的公共逻辑：先问服务器是否需要图片验证码，再按场景发送短信
 */
public class GyBaseSmsCodePresenter extends BasePresenter {

    /**
     * 是否需要图片验证码的回调："true" 表示需要
     */
    public interface SwitchTypeListener {
        /**
         * Receives the top-level "data" field as text; it is "" when the response cannot be parsed
         * or has no such field.
         */
        void isSwitchType(String isSwitch);
    }

    /**
     * Same object as the base view, typed for the SMS-specific callbacks.
     */
    protected ISendSmsCodeFunctionView mSmsCodeView;

    public GyBaseSmsCodePresenter(ISendSmsCodeFunctionView view, Context context) {
        super(view, context);
        mSmsCodeView = view;
    }

    /**
     * 发送短信之前，先请求接口，是否需要图片验证码输入。请求失败时（BaseModel 已提示）不回调
     */
    public void personPictureVerifiedCodeType(String phoneOrAccount, final SwitchTypeListener listener) {
        mAccountModel.pictureCodeSwitch(phoneOrAccount, new GyyxModelListener() {
            @Override
            public void onSuccess(String str) {
                // JsonUtil never throws, so a malformed response arrives as "", which
                // personCheckPhoneAndSendSmsCode treats as no captcha needed.
                listener.isSwitchType(JsonUtil.getStringByJson(str, "data"));
            }

            // Without a callback on failure, the calling flow simply stops and the user can tap
            // again.
            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * 发送短信验证码
     *
     * @param type       GyConstants.GY_SEND_CODE_TYPE_* 场景
     * @param verifyKey  图片验证码的 key（不需要图片验证码时为 null）
     * @param verifyCode 用户输入的图片验证码
     */
    public void personSendSmsCode(final String phoneOrAccount, String type, String verifyKey, String verifyCode) {
        mAccountModel.sendSmsCode(phoneOrAccount, type, verifyKey, verifyCode, new GyyxModelListener() {
            @Override
            public void onSuccess(String str) {
                // Passes the phone exactly as entered, plus phoneMask from the data object, which
                // is "" when absent.
                mSmsCodeView.sendedSmsCodeSuccess(phoneOrAccount, JsonUtil.getValueFromData(str, "phoneMask"));
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // 失败原因（格式、频繁发送、图片验证码错误）已由 BaseModel 提示
            }
        });
    }

    /**
     * 界面点击“获取验证码”：校验手机号（空、格式），再问是否需要图片验证码，
     * 需要时执行 showPictureVerification（打开图片验证页），否则直接发送 type 场景的短信
     */
    public void personCheckPhoneAndSendSmsCode(final String phone, final String type, final Runnable showPictureVerification) {
        if (TextUtils.isEmpty(phone)) {
            mSmsCodeView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_phone_login_et_hint_txt"));
            return;
        }
        if (!CheckParameterUtil.checkPhoneNum(phone)) {
            mSmsCodeView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_phone_format_error_toast_txt"));
            return;
        }
        personPictureVerifiedCodeType(phone, new SwitchTypeListener() {
            @Override
            public void isSwitchType(String isSwitch) {
                // Only the exact text "true" opens the captcha; "false", "" or any other value
                // sends the SMS directly.
                if ("true".equals(isSwitch)) {
                    showPictureVerification.run();
                } else {
                    // A null key and null code mean the SMS is sent without a captcha.
                    personSendSmsCode(phone, type, null, null);
                }
            }
        });
    }
}
