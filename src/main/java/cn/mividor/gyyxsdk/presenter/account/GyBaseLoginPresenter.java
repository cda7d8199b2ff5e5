/*
 * Shared login presenter that keeps three lookups: account name to login type, account name to
 * stored token, and token to validity state. getAccountList fills the type map. tokenVerification
 * fills the token map and sends all tokens in one request, then records each token's status and
 * posts a completion message to the handler. isCurrentTokenValid then chains both maps. tokenLogin
 * picks phone or account type, sends statistics events, and logs in with a saved token; on failure
 * it marks that token invalid and posts LOGIN_FAIL. Because both callbacks post through mHandler,
 * setHandler must be called before tokenLogin or tokenVerification.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.interfaces.ISendSmsCodeFunctionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GyBaseLoginPresenter extends GyBaseSmsCodePresenter {

    //记录token验证后token对应的有效状态map
    protected Map<String, String> mTokenValidStateMap = new HashMap<>();
    //账户类型的map
    protected Map<String, String> mAccountTypeMap = new HashMap<>();
    //登录对应的token的map
    protected Map<String, String> mTokenMap = new HashMap<>();
    //让主线程更新的handle
    protected Handler mHandler;

    public GyBaseLoginPresenter(ISendSmsCodeFunctionView mView, Context mContext) {
        super(mView, mContext);
    }

    /**
     * 获取账号列表
     *
     * @return
     */
    public List<String> getAccountList(List<UserInfo> userInfos) {
        // A null list gives an empty result and an empty type map; the map is rebuilt on every
        // call, and a repeated account keeps the later entry's login type.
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
     * 需要该方法的调用，才可以使Activity里面获取信息生效
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        // Both tokenLogin's failure path and tokenVerification's success path use mHandler without
        // a null check, so it must be set before those calls are made.
        this.mHandler = handler;
    }

    /**
     * 保存最近一次登录的类型
     *
     * @param loginType
     */
    public void saveLastTimeLoginType(String loginType) {
        mAccountModel.saveLastTimeLoginType(loginType);
    }

    public String getLastTimeLoginType() {
        return mAccountModel.getLastTimeLoginType();
    }

    /**
     * 自动登录
     *
     * @param account
     * @param accountToken
     */
    public void tokenLogin(final String account, final String accountToken) {
        final String loginType;
        // Type is "account" when the account was recorded as such or does not pass the
        // phone-number check; only a phone-format name not recorded as "account" is treated as a
        // phone login.
        if (isAccountLoginType(account)) {
            loginType = "account";
        } else {
            loginType = "phone";
        }
        // Account logins send one statistics point; phone logins send their point plus two further
        // events.
        if (loginType.equals("account")) {
            sendPoint(StatisticsModel.PointType.LOGIN_ACCOUNT);
        } else {
            sendPoint(StatisticsModel.PointType.LOGIN_PHONE);
            //领格埋点:领格自己的埋点流程
            lingGeDotEvent(StatisticsModel.LingGeDotEventType.LINGGE_PHONE_LOGIN);
            //领格埋点方式2:appLog的第三方埋点流程
            AppLogUpload.onEvent(StatisticsModel.AppLogEventEnum.APPLOG_PHONE_LOGIN.name());
        }
        mAccountModel.tokenLogin(new GyyxModelListener() {
            @Override
            public void onSuccess(String data) {
                // The login result is parsed first and the type is remembered afterwards, so the
                // next screen can start in the same mode.
                programParseLoginedResultFromFPLogin(account, data, false, loginType);
                saveLastTimeLoginType(loginType);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Only code 400 goes through loginFailed. Every failure marks the token invalid
                // and posts LOGIN_FAIL with the account as obj.
                if (errorCode == 400) {
                    loginFailed(errorCode, errorMessage);
                }
                // 自动登录失败，该账户的token判定为无效，并通知界面
                mTokenValidStateMap.put(accountToken, "invalid");
                Message message = mHandler.obtainMessage();
                message.what = GyConstants.LOGIN_FAIL;
                message.obj = account;
                mHandler.sendMessage(message);
            }
        }, accountToken);
    }

    public void loginFailed(int errorCode, String errorMessage) {
        // errorMessage is read as JSON: messageType "Request Error" with code "37" wipes all
        // stored account data, errorCode -1 reports a generic login error to the caller, and any
        // other combination does nothing.
        if ("Request Error".equals(JsonUtil.getStringByJson(errorMessage, "messageType")) &&
                "37".equals(JsonUtil.getStringByJson(errorMessage, "code"))) {
            //清除缓存
            mAccountModel.cleanAll();
        } else if (errorCode == -1) {
            programCallBackError(new GyyxError("\u767b\u5f55\u5f02\u5e38",
                    "\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5668\u7aef\u53d1\u751f\u9519\u8bef\uff01"));
        }
    }


    /**
     * 批量验证token是否有效
     *
     * @param userInfos
     */
    public void tokenVerification(List<UserInfo> userInfos) {
        // The map is rebuilt from scratch; with a null list it stays empty and no request is made.
        mTokenMap.clear();
        if (userInfos != null) {
            StringBuffer tokenValues = new StringBuffer();// 用来存放批量验证的token拼接
            // Tokens are joined with commas and no trailing separator, e.g. tokens t1, t2, t3 give
            // "t1,t2,t3"; a repeated account keeps only its last token in the map but all its
            // tokens are sent.
            for (int i = 0; i < userInfos.size(); i++) {
                String account = userInfos.get(i).getAccount();
                String token = userInfos.get(i).getToken();
                mTokenMap.put(account, token);
                tokenValues.append(token);
                if (i != userInfos.size() - 1) {
                    tokenValues.append(",");
                }
            }
            // An empty list, or one whose only token is empty, leaves the buffer empty and skips
            // the request; two empty tokens still produce "," and are sent.
            if (tokenValues.length() == 0) {
                return;
            }
            mAccountModel.tokenVerification(new GyyxModelListener() {

                @Override
                public void onSuccess(String response) {
                    // Old results are dropped only when a response arrives, so a failed request
                    // leaves the previous validity states in place.
                    try {
                        // 清除之前的验证结果
                        mTokenValidStateMap.clear();
                        // 获取验证返回的数据
                        JSONArray jsonArray = new JSONArray(JsonUtil.getRealNameCheckTypeByJson(response));
                        // 把token以及状态记录下来
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String token = jsonObject.getString("token");
                            String state = jsonObject.getString("status");
                            // States are keyed by token, not account, so lookups must go through
                            // mTokenMap first.
                            mTokenValidStateMap.put(token, state);
                        }
                        // Tells the handler the verification results are ready.
                        Message message = mHandler.obtainMessage();
                        message.what = GyConstants.LOGIN_TOKEN_VERIFICATION_COMPLETE;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        LOGGER.info(e);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                }

            }, tokenValues.toString());
        }
    }

    /**
     * 当前登录是否可用自动登录
     * @param account
     * @return
     */
    public boolean isCurrentTokenValid(String account) {
        // An account with no stored token gives a null key, which finds nothing, so the method
        // returns false; only the exact status "valid" counts.
        String token = mTokenMap.get(account);
        if ("valid".equals(mTokenValidStateMap.get(token))) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前登录的token值
     * @param account
     * @return
     */
    public String getCurrentLoginToken(String account) {
        return mTokenMap.get(account);
    }

    /**
     * 根据输入的账号判断账号是普通账号还是手机账号
     * @param account
     * @return   true ： 普通账号     false : 手机账号
     */
    public boolean isAccountLoginType(String account) {
        // Example: a phone-format name stored with type "account" returns true, while the same
        // name with no stored type returns false.
        return "account".equals(mAccountTypeMap.get(account)) || !CheckParameterUtil.checkPhoneNum(account);
    }
}
