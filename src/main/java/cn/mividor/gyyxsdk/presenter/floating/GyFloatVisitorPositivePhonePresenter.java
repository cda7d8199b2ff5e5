/*
 * Handles upgrading a visitor account to a full account with a phone number. The SMS step follows
 * the shared flow with the visitor-upgrade send type, including the optional picture captcha.
 * checkParameters validates the form and shows only the first error. visitorRealNameCheck asks the
 * real-name switch and tells the view whether to open identity verification or proceed.
 * personVisitorsPositivePhone then sends the upgrade with the stored account token. Server-side
 * failures rely on the model's own prompts, so only success produces a toast here, after which the
 * view closes.
 */
package cn.mividor.gyyxsdk.presenter.floating;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.account.GyBaseLoginPresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IFloatVisitorsPositivePhoneView;

/**
 * 游客通过手机号升级为正式账号：发送短信（场景 GYSDKVisitorToMember，必要时先图片验证）、参数校验、
 * 升级前的实名检查（requestType "upgrade"）和升级请求。
 */
public class GyFloatVisitorPositivePhonePresenter extends GyBaseLoginPresenter {

    /**
     * Same object as the base view, typed for the upgrade page's callbacks.
     */
    private IFloatVisitorsPositivePhoneView positivePhoneView;

    public GyFloatVisitorPositivePhonePresenter(IFloatVisitorsPositivePhoneView view, Context context) {
        super(view, context);
        positivePhoneView = view;
    }

    /**
     * 登录方式里开启了账号登录时才提供"账号升级"入口
     */
    public void showByAccountUpgrade() {
        // 登录配置未取到时 loginType 为 null，containsLoginType 会抛异常
        if (GyConstants.getInstance().getLoginType() != null
                && GyConstants.getInstance().containsLoginType(GyConstants.REGISTER_SWITCH_ACCOUNT_TYPE)) {
            positivePhoneView.setByAccountUpgradeVisible();
        } else {
            positivePhoneView.setByAccountUpgradeGone();
        }
    }

    /**
     * 按配置设置同意协议的默认状态
     */
    public void setCheckBoxSelectState() {
        // Calling equals on the literal means a null setting takes the else branch and leaves the
        // box unchecked.
        if ("ONLYONE".equals(GyConstants.getInstance().getCheckboxSelectState())) {
            positivePhoneView.setCheckBoxNeedFirstSelect();
        } else {
            positivePhoneView.setCheckBoxUnCheck();
        }
    }

    /**
     * 发送短信验证码
     */
    public void personSendSmsCode(final String phone) {
        // Uses its own empty-phone message (gy_bind_phone_null) instead of the shared check's hint
        // text, then repeats the same captcha decision with the visitor-upgrade type.
        if (TextUtils.isEmpty(phone)) {
            positivePhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_bind_phone_null"));
            return;
        }
        if (!CheckParameterUtil.checkPhoneNum(phone)) {
            positivePhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_phone_format_error_toast_txt"));
            return;
        }
        //发送短信之前，先请求接口，是否需要图片验证码输入
        personPictureVerifiedCodeType(phone, new SwitchTypeListener() {
            @Override
            public void isSwitchType(String isSwitch) {
                // Only the exact text "true" opens the captcha page; anything else, including ""
                // from a bad response, sends at once.
                if ("true".equals(isSwitch)) {
                    positivePhoneView.showPictureVerificationView();
                } else {
                    personSendSmsCode(phone, GyConstants.GY_SEND_CODE_TYPE_VISITORS_POSITIVE_PHONE, null, null);
                }
            }
        });
    }

    /**
     * 图片验证后发送短信验证码
     *
     * @param phone  手机号
     * @param cookie 图片验证码 key
     * @param code   图片验证码
     */
    public void personSendSmsNumber(String phone, String cookie, String code) {
        // cookie is the captcha key returned with the picture and is forwarded as verifyKey.
        personSendSmsCode(phone, GyConstants.GY_SEND_CODE_TYPE_VISITORS_POSITIVE_PHONE, cookie, code);
    }

    /**
     * 升级前的参数校验，不通过时提示第一项错误
     */
    public boolean checkParameters(String verCode, String password, String phone, boolean isAgree) {
        // The order of the branches decides the single message shown, e.g. an unchecked agreement
        // together with an empty phone shows only the agreement message.
        String toast = null;
        if (!isAgree) {
            toast = "gy_remind_agree_content_toast_txt";
        } else if (TextUtils.isEmpty(phone)) {
            toast = "gy_bind_phone_null";
        } else if (!CheckParameterUtil.checkPhoneNum(phone)) {
            toast = "gy_phone_format_error_toast_txt";
        } else if (TextUtils.isEmpty(verCode)) {
            toast = "gy_bind_phone_vercode_null";
        } else if (TextUtils.isEmpty(password)) {
            toast = "gy_remind_password_toast_txt";
        } else if (!CheckParameterUtil.checkPassword(password)) {
            toast = "gy_format_error_password_toast_txt";
        }
        if (toast != null) {
            positivePhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, toast));
            return false;
        }
        return true;
    }

    /**
     * 升级前查询实名开关："1"/"2" 先去实名认证，其他直接升级
     */
    public void visitorRealNameCheck() {
        // Passes the upgrade page flag so the base check routes its result to this listener's
        // upgrade handling.
        programRealNameCheck(GyConstants.UPGRADE_PAGE_FLAG_VALUE, new GyIdentityCheckListener() {
            @Override
            public void turnIdentityCheckActivity(String loginType, String type, String requestType) {
                // The three strings are forwarded unchanged to the view, which opens identity
                // verification with them.
                positivePhoneView.showIdentityCheckActivity(loginType, type, requestType);
            }

            @Override
            public void unOpenOrAlreadyRealName() {
                positivePhoneView.unOpenRealName();
            }

            @Override
            public void showRechargeActivity() {
                // 仅支付使用，升级不会回调
            }

            @Override
            public void onFail(String error) {
                // 失败提示已由 BaseModel 给出
                LogUtil.e("visitorRealNameCheck failed : " + error);
            }
        });
    }

    /**
     * 游客手机号升级（注意参数顺序：验证码、密码、手机号）
     */
    public void personVisitorsPositivePhone(String verCode, String password, String phone) {
        // The token is read at call time, and the model takes phone, verCode, password in a
        // different order from this method's parameters.
        mAccountModel.visitorUpgradeByPhone(mAccountModel.loadAccountToken(), phone, verCode, password, new GyyxModelListener() {
            @Override
            public void onSuccess(String data) {
                positivePhoneView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_float_visitors_positive_success_toast_txt"));
                positivePhoneView.viewFinish();
            }

            @Override
            public void onFail(int code, String message) {
                // 失败提示已由 BaseModel 给出
            }
        });
    }
}
