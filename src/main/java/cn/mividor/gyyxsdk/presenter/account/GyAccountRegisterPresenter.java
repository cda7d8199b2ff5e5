/*
 * Registers a plain (non-phone) account in three stages. First it checks the user's input on the
 * device, then asks the server whether the name is free, and only then sends the registration. The
 * registration response goes to the shared login-result parser, so a new account is logged in
 * straight away. The same presenter also turns saved users into a list of account names, recording
 * each one's login type. It also sets whether the service-agreement checkbox starts checked, based
 * on a config value.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IAccountRegisterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GyAccountRegisterPresenter extends BasePresenter {
    IAccountRegisterView mAccountRegisterView;
    AccountModel mAccountModel;
    //账户类型的map
    private final Map<String, String> mAccountTypeMap = new HashMap<>();

    public GyAccountRegisterPresenter(IAccountRegisterView mView, Context mContext) {
        super(mView, mContext);
        this.mAccountRegisterView = mView;
        mAccountModel = new AccountModel(mContext);
    }

    /**
     * 普通账号注册
     *
     * @param account
     * @param password
     */
    public void personAccountRegister(final String account, String password) {
        // The checks run in a fixed order and the first failure shows its toast and returns, so
        // the user sees one message at a time and the agreement is checked before any field.
        if (!mAccountRegisterView.getIsAgreeContent()) {//未同意服务协议
            mAccountRegisterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_remind_agree_content_toast_txt"));
            return;
        }
        if (TextUtils.isEmpty(account)) {
            mAccountRegisterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_account_login_et_hint_txt"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mAccountRegisterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_remind_password_toast_txt"));
            return;
        }
        // Format checks come after the emptiness checks, so blank input gets the "enter
        // account/password" hint rather than a format error.
        if (!CheckParameterUtil.isAccountQualified(account)) {
            mAccountRegisterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_format_error_account_toast_txt"));
            return;
        }
        if (!CheckParameterUtil.checkPassword(password)) {
            mAccountRegisterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_format_error_password_toast_txt"));
            return;
        }
        // The registration request is nested inside this callback, so it is only sent once the
        // availability check has answered with a status other than "failed".
        mAccountModel.verifyAccount(account, new GyyxModelListener() {
            @Override
            public void onSuccess(String data) {
                String status = JsonUtil.getStringByJson(data, "status");
                String message = JsonUtil.getStringByJson(data, "message");
                // Only the exact status "failed" stops the flow; the server's own message is shown
                // unchanged as the toast.
                if (status.equals("failed")) {
                    mAccountRegisterView.showToastMsg(message);
                } else {
                    //账号没有在盖娅工场注册过，可以用来注册
                    mAccountModel.registerAccount(new GyyxModelListener() {
                        @Override
                        public void onSuccess(String data) {
                            mAccountRegisterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_remind_account_register_success_toast_txt"));
                            // The success toast is shown first, then the response is parsed as a
                            // login with login type "account", using the account the user typed.
                            programParseLoginedResultFromFPLogin(account, data, false, "account");
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {

                        }
                    }, account, password);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }


    /**
     * Names are returned in input order, and the type map is cleared first so it matches only this
     * list; a null list gives an empty list and map, and a repeated account appears twice in the
     * list while the later entry's type wins in the map.
     */
    public List<String> getAccountList(List<UserInfo> userInfos) {
        List<String> account = new ArrayList<>();
        mAccountTypeMap.clear();
        if (userInfos != null) {
            for (UserInfo userInfo : userInfos) {
                account.add(userInfo.getAccount());
                mAccountTypeMap.put(userInfo.getAccount(), userInfo.getLoginType());
            }
        }
        return account;
    }

    /**
     * 第一次登录点击注册按钮时，设置同意服务协议按钮根据配置设置是否默认选中状态
     */
    public void setCheckBoxSelectState() {
        String checkboxSelectState = GyConstants.getInstance().getCheckboxSelectState();
        // Only the exact value "ONLYONE" pre-selects the box; any other value, null included,
        // leaves it unchecked.
        if ("ONLYONE".equals(checkboxSelectState)) {
            mAccountRegisterView.setCheckBoxNeedFirstSelect();
        } else {
            mAccountRegisterView.setCheckBoxUnCheck();
        }
    }
}
