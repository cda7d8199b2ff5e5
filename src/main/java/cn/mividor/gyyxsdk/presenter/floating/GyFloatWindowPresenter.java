/*
 * Chooses which floating-window variant to show or hide for the current login type read from
 * AccountModel, and handles removing the account from the window. Showing has three variants:
 * "visitor", an account group made of "account" plus the three third-party types, and everything
 * else. Hiding distinguishes only visitor from non-visitor. Removal clears login state and stored
 * account data, closes the window, then notifies the logout listener.
 */
package cn.mividor.gyyxsdk.presenter.floating;

import android.content.Context;
import android.os.Bundle;

import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.interfaces.IFloatWindowView;

/**
 * 悬浮窗口显示逻辑实现
 */
public class GyFloatWindowPresenter extends BasePresenter {

    IFloatWindowView floatWindowView;

    private AccountModel accountModel;

    public GyFloatWindowPresenter(IFloatWindowView view, Context context) {
        super(context);
        accountModel =new AccountModel(context) ;
        floatWindowView=view;
    }

    /**
     * 选择对应的账号类型加载不同的悬浮窗.
     */
    public void programLeftSelectLoginStatus() {
        String loginType = accountModel.loadLoginType();
        LogUtil.e("accountType = " + loginType);
        // Any type not listed, including "phone" and a null value, falls through to the bind-phone
        // variant. The literal is compared first, so null does not throw.
        if ("visitor".equals(loginType)) {
            floatWindowView.showLeftVisitorsFloat();
        } else if ("account".equals(loginType) || "weibo".equals(loginType) || "wechat".equals(loginType) || "qq".equals(loginType)) {
            floatWindowView.showLeftAccountFloat();
        } else {
            floatWindowView.showLeftBindPhoneFloat();
        }

    }

    /**
     * 选择对应的账号类型加载不同的悬浮窗.
     */
    public void programRightSelectLoginStatus() {
        String loginType = accountModel.loadLoginType();
        // Same mapping as the left side; the two methods must stay in step so both edges show the
        // same variant.
        if ("visitor".equals(loginType)) {
            floatWindowView.showRightVisitorsFloat();
        } else if ("account".equals(loginType)||"weibo".equals(loginType) || "wechat".equals(loginType) || "qq".equals(loginType)) {
            floatWindowView.showRightAccountFloat();
        } else {
            floatWindowView.showRightBindPhoneFloat();
        }
    }

    /**
     * 悬浮窗移除账号
     */
    public void programRemoveAccount() {
        // 移除登录信息
        GyyxMobile.getInstance().setLoginParameter("", false);
        // 清除账号数据
        accountModel.cleanAll();
        floatWindowView.closeFloatWindow();
        // Notified last with an empty Bundle, after the stored data is cleared and the window is
        // closed.
        ListenerManager.getLogoutListener().onComplete(new Bundle());
    }

    public void hideLeftFloatToolBar() {
        String accountType = accountModel.loadLoginType();
        // Only visitors get the visitor variant; "phone" and null use the account variant here,
        // unlike the show methods.
        if ("visitor".equals(accountType)) {
            floatWindowView.hideLeftVisitorsFloatWindow();
        } else {
            floatWindowView.hideLeftAccountFloatWindow();
        }
    }

    public void hideRightFloatToolBar() {
        String accountType = accountModel.loadLoginType();
        if ("visitor".equals(accountType)) {
            floatWindowView.hideRightVisitorsFloatWindow();
        } else {
            floatWindowView.hideRightAccountFloatWindow();
        }
    }

}
