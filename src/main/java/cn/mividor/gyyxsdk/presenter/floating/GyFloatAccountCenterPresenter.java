/*
 * Decides which account-center screen the floating window shows and which actions it offers, from
 * the login type and masked phone stored by AccountModel. Login types are compared as the literal
 * strings "account", "phone", "wechat", "qq" and "weibo", and an account login that has a bound
 * phone is treated like a phone login. Clicks on features that are not open yet only show a toast.
 * Switching account sends a statistics point and raises a static flag in ListenerManager.
 */
package cn.mividor.gyyxsdk.presenter.floating;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.interfaces.IFloatAccountCenterView;

public class GyFloatAccountCenterPresenter extends BasePresenter {

    AccountModel mAccountModel;
    IFloatAccountCenterView accountCenterView;

    public GyFloatAccountCenterPresenter(IFloatAccountCenterView accountCenterView, Context context) {
        super(context);
        this.accountCenterView = accountCenterView;
        mAccountModel = new AccountModel(context);
    }

    /**
     * 获取脱码后的账户id
     * @return 账户id
     */
    public String programMaskAccount() {
        return mAccountModel.loadAccountMask();
    }

    /**
     * 获取脱码后的手机号
     * @return 脱码后的手机号
     */
    public String programMaskPhoneNumber() {
        return mAccountModel.loadPhoneMask();
    }

    /**
     * 选择各自的界面展示
     */
    public void programAccountOrPhoneCenter() {
        try {
            String accountType = mAccountModel.loadLoginType();
            LogUtil.i("programAccountOrPhoneCenter accountType : " + accountType);
            // An account login with a non-empty phone mask, e.g. after binding, shows the phone
            // center, while an empty or null mask shows the plain account center. A login type
            // matching none of the branches shows nothing.
            if (accountType.equals("account")) {
                if (TextUtils.isEmpty(mAccountModel.loadPhoneMask())) {
                    accountCenterView.showAccountCenter();
                } else {
                    accountCenterView.showPhoneCenter();
                }
            } else if (accountType.equals("phone")) {
                accountCenterView.showPhoneCenter();
            } else if (accountType.equals("wechat")) {
                // Third-party logins pass a display label, true and the masked phone, which may be
                // empty if no phone is bound.
                String mask_phone = mAccountModel.loadPhoneMask();
                accountCenterView.showThirdCenter("微信账号", true, mask_phone);
            } else if (accountType.equals("qq")) {
                String mask_phone = mAccountModel.loadPhoneMask();
                accountCenterView.showThirdCenter("QQ账号", true, mask_phone);
            } else if (accountType.equals("weibo")) {
                String mask_phone = mAccountModel.loadPhoneMask();
                accountCenterView.showThirdCenter("微博账号", true, mask_phone);
            }
        } catch (Exception e) {
            // Any exception, including a null login type failing on equals, is only logged and
            // leaves the view unchanged.
            LOGGER.info(e);
        }
    }

    public void programPhoneCenter(int resultCode) {
        // Only the bind-phone screen's result refreshes the view, and only for a "phone" login. The
        // mask is read again so a newly bound number is shown.
        if (resultCode == GyConstants.VIEW_FINISH_BIND_PHONE_BACK_FLAG) {
            if (mAccountModel.loadLoginType().equals("phone")) {
                accountCenterView.showPhoneCenter();
                accountCenterView.showMaskPhoneNumber(programMaskPhoneNumber());
            }
        }
    }


    /**
     * 礼包界面点击事件
     */
    public void personClickPackageCenter() {
        // The package center and activities clicks both show the same not-open string resource,
        // looked up by name.
        accountCenterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_float_account_center_no_open"));
    }

    /**
     * 精彩活动界面点击事件
     */
    public void personClickWonderfulActivities() {
        accountCenterView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_float_account_center_no_open"));
    }

    public void personClickSwitchAccount() {
        sendPoint(StatisticsModel.PointType.CLICK_CHANGE_ACCOUNT);
        // Set after the statistics point is sent; nothing in this class resets it.
        ListenerManager.isSwitchAccount = true;
    }

    public void programLoginType() {
        // Phone logins open the password view with the bind-phone type, account logins open the
        // bind-phone view, and other types such as "wechat" do nothing. The literal comes first,
        // so a null type is handled.
        if ("phone".equals(mAccountModel.loadLoginType())) {
            accountCenterView.showModifyPasswordView(mAccountModel.loadBindPhoneType());
        } else if ("account".equals(mAccountModel.loadLoginType())) {
            accountCenterView.showBindPhoneView(mAccountModel.loadLoginType());
        }
    }

    public void programModifyPwdText() {
        // A bind-phone type of "0" gets the set-password text; any other value, including null,
        // gets the modify-password text.
        if ("0".equals(mAccountModel.loadBindPhoneType())) {
            accountCenterView.showSetPwdText();
        } else {
            accountCenterView.showModifyPwdText();
        }
    }
}
