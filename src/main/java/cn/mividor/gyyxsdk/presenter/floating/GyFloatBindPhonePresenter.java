/*
 * Drives the floating bind-phone form. It validates the phone number and asks the base SMS
 * presenter whether a picture captcha is needed before a code is sent. It then submits the phone
 * and code together with the stored account token. On a non-empty success response it records
 * statistics events, stores the returned masked phone, may switch the login type to "phone", shows
 * the server message and closes the view. Both send paths use the SMS scene key
 * "GYSDKAuthMobilePhone".
 */
package cn.mividor.gyyxsdk.presenter.floating;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyBaseSmsCodePresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.interfaces.IFloatBindPhoneView;

import org.json.JSONException;
import org.json.JSONObject;

public class GyFloatBindPhonePresenter extends GyBaseSmsCodePresenter {

    IFloatBindPhoneView bindPhoneView;
    AccountModel mAccountModel;

    public GyFloatBindPhonePresenter(IFloatBindPhoneView view, Context context) {
        super(view, context);
        bindPhoneView = view;
        mAccountModel = new AccountModel(context);
    }

    /**
     * 发送短信验证码
     */
    public void personSendSmsCode(final String phoneOrAccount) {
        // Empty input stops here; a non-empty but malformed number gets the format toast instead
        // and no request is made.
        if (TextUtils.isEmpty(phoneOrAccount)) {
            bindPhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_bind_phone_null"));
            return;
        }
        if (!CheckParameterUtil.checkPhoneNum(phoneOrAccount)) {
            bindPhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_phone_format_error_toast_txt"));
        } else {
            //发送短信之前，先请求接口，是否需要图片验证码输入
            super.personPictureVerifiedCodeType(phoneOrAccount, new SwitchTypeListener() {
                @Override
                public void isSwitchType(final String isSwitch) {
                    // Only the exact string "true" shows the picture captcha view, and any other
                    // answer, including null, sends the code directly. That call resolves to the
                    // inherited four-argument overload, not this one-argument method, so it does
                    // not recurse.
                    if ("true".equals(isSwitch)) {
                        bindPhoneView.showPictureVerificationView();
                    } else {
                        //发送验证码
                        personSendSmsCode(phoneOrAccount, "GYSDKAuthMobilePhone", null, null);
                    }
                }
            });
        }
    }

    /**
     * 监听点击事件，绑定手机号
     */
    public void personBindPhoneNumber() {
        // Checks run in order: empty phone, phone format, then empty code. The binding request is
        // sent only when all three pass, using the account token loaded at that moment.
        if (TextUtils.isEmpty(bindPhoneView.getPhoneNumber())) {
            bindPhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_bind_phone_null"));
        } else if (!CheckParameterUtil.checkPhoneNum(bindPhoneView.getPhoneNumber())) {
            bindPhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_phone_format_error_toast_txt"));
        } else {
            if (TextUtils.isEmpty(bindPhoneView.getVerCode())) {
                bindPhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_bind_phone_vercode_null"));
            } else {
                mAccountModel.accountBindingPhone(new GyyxModelListener() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtil.i("json : " + data);
                        // The raw response string is passed on unchanged; parsing and storing
                        // happen in bindPhoneSuccess.
                        bindPhoneSuccess(data);
                    }

                    @Override
                    public void onFail(int code, String message) {
                    }
                }, bindPhoneView.getPhoneNumber(), bindPhoneView.getVerCode(), mAccountModel.loadAccountToken());


            }
        }
    }


    /**
     * 绑定成功
     */
    private void bindPhoneSuccess(String data) {
        try {
            // An empty response does nothing: no statistics are sent, no toast is shown, and the
            // view stays open.
            if (!TextUtils.isEmpty(data)) {
                // The three analytics calls fire before the JSON is parsed, so they are already
                // sent even if parsing then throws and the mask is not saved.
                sendPoint(StatisticsModel.PointType.FINISH_BIND_PHONE);
                lingGeDotEvent(StatisticsModel.LingGeDotEventType.LINGGE_BIND_PHONE);
                AppLogUpload.onEvent(StatisticsModel.AppLogEventEnum.APPLOG_BIND_PHONE.name());
                JSONObject obj = new JSONObject(data);
                // optString yields an empty string for a missing key, so a response without
                // "phone" stores an empty mask.
                String message = obj.optString("message");
                String phoneMask = obj.optString("phone");
                // Third-party logins keep their type; any other type, e.g. "account" or "visitor",
                // becomes "phone", which the account center and float window then route
                // differently.
                if(!"weibo".equals(mAccountModel.loadLoginType()) && !"wechat".equals(mAccountModel.loadLoginType()) && !"qq".equals(mAccountModel.loadLoginType())) {
                    mAccountModel.saveLoginType("phone");
                }
                mAccountModel.savePhoneMask(phoneMask);
                bindPhoneView.showToastMsg(message);
                // The view is finished last, so the new mask and login type are already saved when
                // it closes.
                bindPhoneView.viewFinish();
            }
        } catch (JSONException e) {
            LOGGER.info(e);
        }
    }

    /**
     * @param phoneOrAccount 手机号或者账号
     * @param verifyKey      key
     * @param verifyCode     图形验证码
     */
    public void personSendSmsNumber(String phoneOrAccount, String verifyKey, String verifyCode) {
        // Used after the user fills in the picture captcha: sends the SMS with the captcha key and
        // code, using the same scene key as the direct path.
        super.personSendSmsCode(phoneOrAccount, "GYSDKAuthMobilePhone", verifyKey, verifyCode);
    }
}
