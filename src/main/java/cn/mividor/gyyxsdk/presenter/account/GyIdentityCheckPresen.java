/*
 * Presenter for the real-name verification screen, with three ways in: a third-party login, an
 * upgrade of a plain account, or an upgrade of a phone account. Each first checks the name and ID
 * number on the device, then sends them with the app id and stored token, and all three share one
 * listener. On a passing result the listener sends events and saves any new token. For a "visitor"
 * login it builds and saves a full user record with real-name state "1"; otherwise it only flags
 * the last logged-in user's record. It then shows the server message and requests the game
 * age-appropriate notice, and both outcomes of that request move the view to the next screen.
 */
package cn.mividor.gyyxsdk.presenter.account;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.interfaces.IGyIdentityCheckActivity;

public class GyIdentityCheckPresen extends BasePresenter {
    /**
     * Created here for this presenter; some calls below instead use the inherited mAccountModel.
     */
    private AccountModel accountModel;
    private IGyIdentityCheckActivity identityCheckActivity;
    /**
     * One listener serves every request, so an account set by an upgrade call stays in it until
     * the next setAccount; personCheckIdentity does not set one.
     */
    private RealNameGyyxModelListener listener;

    public GyIdentityCheckPresen(IGyIdentityCheckActivity identityCheckActivity, Context context) {
        super(identityCheckActivity, context);
        this.identityCheckActivity = identityCheckActivity;
        this.accountModel = new AccountModel(context);
        listener = new RealNameGyyxModelListener();
    }

    /**
     * 清除保存的所有信息
     */
    public void cleanAccount() {
        // Clears stored data through the inherited mAccountModel.
        this.mAccountModel.cleanAll();
    }

    /**
     * 第三方登录进行实名认证
     */
    public void personCheckIdentity() {
        // If validation fails, isCheckedRealName has already shown the reason and no request is
        // sent.
        if (!this.isCheckedRealName()) {
            return;
        }
        String appId = GameParamManager.getAppId();
        String token = accountModel.loadAccountToken();
        String realName = identityCheckActivity.getUserName();
        String idNumber = identityCheckActivity.getIdCardNumber();
        // The token is read from storage at the moment of the call, not cached in the presenter.
        this.accountModel.loadCheckIdentity(appId, token, realName, idNumber, listener);
    }


    /**
     * 账号登录进行实名认证
     *
     * @param account
     * @param accountPwd
     */
    public void accountUpgradeCheckIdentity(String account, String accountPwd) {
        if (!this.isCheckedRealName()) {
            return;
        }
        // Stored before the request so the success callback can fall back to this name when the
        // response carries no real account.
        listener.setAccount(account);
        String appId = GameParamManager.getAppId();
        String token = accountModel.loadAccountToken();
        String realName = identityCheckActivity.getUserName();
        String idNumber = identityCheckActivity.getIdCardNumber();
        this.accountModel.accountUpgradeAndRealName(appId, token, realName, idNumber, account, accountPwd, listener);
    }

    /**
     * 手机登录进行实名认证
     *
     * @param account
     * @param phoneNum
     * @param smsCode
     */
    public void phoneUpgradeCheckIdentity(String account, String phoneNum, String smsCode) {
        if (!this.isCheckedRealName()) {
            return;
        }
        listener.setAccount(account);
        String appId = GameParamManager.getAppId();
        String token = accountModel.loadAccountToken();
        String realName = identityCheckActivity.getUserName();
        String idNumber = identityCheckActivity.getIdCardNumber();
        this.accountModel.phoneUpgradeAndRealName(appId, token, realName, idNumber, account, phoneNum, smsCode, listener);
    }

    /**
     * 做客户端实名的校验
     *
     * @return
     */
    private boolean isCheckedRealName() {
        // Order is empty name, empty ID, name format, ID format; the first failure shows its toast
        // and returns false, and the view's getters are read again for each check.
        if (TextUtils.isEmpty(identityCheckActivity.getUserName())) {
            this.identityCheckActivity.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_identity_check_user_name_null_toast_txt"));
            return false;
        }
        if (TextUtils.isEmpty(identityCheckActivity.getIdCardNumber())) {
            this.identityCheckActivity.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_identity_check_id_card_number_null_toast_txt"));
            return false;
        }
        if (!CheckParameterUtil.isUserName(identityCheckActivity.getUserName())) {
            this.identityCheckActivity.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_identity_check_user_name_format_error_toast_txt"));
            return false;
        }
        if (!CheckParameterUtil.isIdNumber(identityCheckActivity.getIdCardNumber())) {
            this.identityCheckActivity.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_identity_check_id_card_number_format_error_toast_txt"));
            return false;
        }
        return true;
    }

    /**
     * 实名认证成功后的操作:请求游戏适龄提示配置
     *
     * @param loginData
     * @param loginType
     * @param realNameJson 需要在通知activity转向游戏引导界面的时候，把实名返回的数据展示
     */
    private void programAfterRealNameGameAgeAppropriate(String loginData, final String loginType, final String realNameJson) {
        mAccountModel.getGameAgeAppropriateConfig(loginData, new GyyxModelListener() {
            @Override
            public void onSuccess(String data) {
                // 记录游戏适龄提示
                GyConstants.getInstance().setAppropriateAgeGameMsg("");
                if (JsonUtil.getStringByJson(data, "status").equals("failed")) {
                    String message = JsonUtil.getStringByJson(data, "message");
                    // 记录游戏适龄提示
                    GyConstants.getInstance().setAppropriateAgeGameMsg(message);
                }
                // 通知界面进行转向游戏引导界面
                identityCheckActivity.showNextView(realNameJson, loginType);
            }

            // A failed config request clears the notice and moves on with no notice.
            @Override
            public void onFail(int errorCode, String errorMessage) {
                // 记录游戏适龄提示
                GyConstants.getInstance().setAppropriateAgeGameMsg("");
                identityCheckActivity.showNextView(realNameJson, loginType);
            }
        });
    }


    private class RealNameGyyxModelListener implements GyyxModelListener {
        /**
         * Starts empty and is replaced only by setAccount, so a visitor flow without it falls back
         * to "".
         */
        private String account = "";

        public void setAccount(String account) {
            this.account = account;
        }

        @Override
        public void onSuccess(String data) {
            try {
                // Only the exact string "true" counts as passed; anything else shows the server
                // message as a toast and goes no further.
                if ("true".equals(JsonUtil.getIsSuccessByJson(data))) { // 实名信息通过成功
                    //领格埋点:民政返回埋点
                    lingGeDotEvent(StatisticsModel.LingGeDotEventType.LINGGE_REALNAME_AUTH);
                    //领格埋点方式2:appLog的第三方埋点流程
                    AppLogUpload.onEvent(StatisticsModel.AppLogEventEnum.APPLOG_REALNAME_AUTH.name());
                    // The view's login type decides whether a new user record is saved or an
                    // existing one is flagged.
                    String loginType = identityCheckActivity.getLoginType();
                    //程序内的相关业务处理

                    //1.保存登录的token
                    String loginDataToken = JsonUtil.getTokenFromData(data);
                    // An empty token leaves the stored one untouched; whichever token is stored is
                    // then sent with the age-notice request below.
                    if (!TextUtils.isEmpty(loginDataToken)) {
                        mAccountModel.saveAccountToken(loginDataToken);
                    }

                    //2.保存相关login的数据信息
                    if ("visitor".equals(loginType)) {//游客登录后的实名认证操作
                        //程序内保存相关需要保存的数据

                        UserInfo userInfo = new UserInfo();
                        userInfo.setMaskUserId(JsonUtil.getMaskUserIdFromData(data));//maskid
                        String trueAccount = JsonUtil.getTrueAccount(data);//换成真实的account
                        // The real account from the response wins; the account set on this
                        // listener is used only when the response has none.
                        userInfo.setAccount(TextUtils.isEmpty(trueAccount) ? account : trueAccount);
                        userInfo.setToken(JsonUtil.getTokenFromData(data));
                        //登录类型
                        String reLoginType = JsonUtil.getLoginTypeFromData(data);
                        userInfo.setLoginType(reLoginType);
                        //在操作成功后，设置相关业务的字段，并保存
                        userInfo.setRealNameState("1");
                        //保存相关字段信息
                        accountModel.saveLoginType(reLoginType);
                        mAccountModel.savePhoneMask(JsonUtil.getPhoneMaskFromData(data));
                        accountModel.saveLastTimeLoginType(reLoginType);
                        accountModel.saveAccountMask(JsonUtil.getAccountMaskFromData(data));
                        DbHelper.getInstance().saveUserInfo(mContext, userInfo);//保存相关信息
                    } else {
                        // Only updates when a last-login row exists and has a mask id; otherwise
                        // the database is left as it is.
                        UserInfo userInfo = DbHelper.getInstance().getLastTimeLoginAccount(mContext);
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.getMaskUserId())) {
                            DbHelper.getInstance().updateUserRealNameState(mContext, userInfo.getMaskUserId(), "1");
                        }
                    }

                    // The server message is shown before the age-notice request, so the user sees
                    // it even while that request is pending.
                    identityCheckActivity.showToastMsg(JsonUtil.getMessageByJson(data));
                    //实名认证成功后的操作:请求游戏适龄提示配置
                    programAfterRealNameGameAgeAppropriate(mAccountModel.loadAccountToken(), loginType, data);
                } else { // 实名信息通过失败
                    // 显示失败原因
                    UIThreadUtil.showToast(mContext, JsonUtil.getMessageByJson(data));
                }
            } catch (Exception e) {
                // Any exception while reading the response or saving data is only logged, so
                // neither the toast nor the next screen is shown.
                LOGGER.info(e);
            }
        }


        @Override
        public void onFail(int errorCode, String errorMessage) {
            //未进行异常的监听
        }
    }
}
