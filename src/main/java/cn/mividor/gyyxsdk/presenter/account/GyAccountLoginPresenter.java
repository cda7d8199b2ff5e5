/*
 * Validates the account/password form and sends the account-login request, reusing the base login
 * presenter's model, statistics and result handling. The checks run in a fixed order and stop at
 * the first failure with one toast: empty account, empty password, account format, then password
 * format. On success the shared login parser handles the server data and account login is
 * remembered as the last login type; any failure goes to loginFailed.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IAccountLoginView;

/**
 * 账号密码登录
 */
public class GyAccountLoginPresenter extends GyBaseLoginPresenter {
    /**
     * Same object as the base class's view, kept with its narrower login-view type.
     */
    private IAccountLoginView mAccountLoginView;

    public GyAccountLoginPresenter(IAccountLoginView mView, Context mContext) {
        super(mView, mContext);
        this.mAccountLoginView = mView;
    }

    /**
     * 根据登录配置设置协议勾选框："ONLYONE" 只在本地没有账号时需要勾选，其他值（含 null）每次都要勾选
     */
    public void setCheckBoxSelectState() {
        if ("ONLYONE".equals(GyConstants.getInstance().getCheckboxSelectState())) {
            mAccountLoginView.setCheckBoxFirstNeedSelect();
        } else {
            mAccountLoginView.setCheckBoxUnCheck();
        }
    }

    /**
     * 账号（或手机号）+ 密码登录。校验失败只提示一条；密码错误由服务器返回 400，BaseModel 弹出提示
     */
    public void personUserLogin() {
        final String account = mAccountLoginView.getAccount();
        String password = mAccountLoginView.getPassword();
        if (TextUtils.isEmpty(account)) {
            mAccountLoginView.showToastMsg(RHelper.getStringResNameByName(mContext, GyConstants.GY_TOAST_REMIND_ACCOUNT_TYPE));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mAccountLoginView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_remind_password_toast_txt"));
            return;
        }
        // Rejected only when the input fits neither form, e.g. "13812345678" passes as a phone
        // number even though it does not start with a letter.
        if (!CheckParameterUtil.isAccountQualified(account) && !CheckParameterUtil.checkPhoneNum(account)) {
            mAccountLoginView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_format_error_account_toast_txt"));
            return;
        }
        if (!CheckParameterUtil.checkPassword(password)) {
            mAccountLoginView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_format_error_password_toast_txt"));
            return;
        }
        // Sent only after every local check passes, so the point counts real login requests.
        sendPoint(StatisticsModel.PointType.LOGIN_ACCOUNT);
        mAccountModel.accountLogin(account, password, new GyyxModelListener() {
            @Override
            public void onSuccess(String data) {
                programParseLoginedResultFromFPLogin(account, data, true, GyConstants.LOGIN_TYPE_ACCOUNT);
                // Recorded only in onSuccess, so a failed attempt leaves the remembered login type
                // unchanged.
                saveLastTimeLoginType(GyConstants.LOGIN_TYPE_ACCOUNT);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // 400（如密码错误）已由 BaseModel 提示，留在本页；网络异常 -1 结束登录并回调错误
                loginFailed(errorCode, errorMessage);
            }
        });
    }
}
