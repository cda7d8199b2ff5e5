/*
 * Runs the steps after a login response arrives. It stores the token, login type and masks through
 * AccountModel and uploads register events. It then checks the game age config, the anti-addiction
 * result and real-name verification, and finally reports complete, cancel or error to the
 * listeners in ListenerManager and closes the view. The stored token ties the steps together:
 * programParseLoginedResult saves it, and the real-name check, loginComplete and sendPoint read it
 * back later. The Context-only constructor leaves mBaseView, mAccountModel and statisticsModel
 * null, so only the methods that build their own models cope with that.
 */
package cn.mividor.gyyxsdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.BaseModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.InitDataModel;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.service.NotServiceAntiAddictPresenter;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.data.nativedata.SharepreferenceEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.activity.GyGameAgeAppropriateActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.activity.GyPrivacyPolicyActivity;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;

import java.lang.reflect.Field;

public class BasePresenter {
    /**
     * Shared by every callback below; when it is an Activity, the identity screen can return a
     * result to it.
     */
    protected Context mContext;
    protected IGyBaseView mBaseView;
    protected AccountModel mAccountModel;
    /**
     * Set only by the two-argument constructor; the statistics methods create a fresh
     * StatisticsModel when it is null.
     */
    private StatisticsModel statisticsModel;

    /**
     * Callback for real-name checks made for pay and upgrade requests; realNameCheckSuccess picks
     * which method to call from the check type.
     */
    public interface GyIdentityCheckListener {

        /**
         * 实名认证
         */
        void turnIdentityCheckActivity(String loginType, String type, String requestType);

        /*关闭弹出的窗口   */
        void unOpenOrAlreadyRealName();

        void showRechargeActivity();

        /*其他错误处理 */
        void onFail(String error);
    }

    /**
     * Passed as the callback when programRealNameCheck is reached from the login path; the calls
     * that check it for null skip it when unset.
     */
    private GyIdentityCheckListener listener;

    public BasePresenter(IGyBaseView mBaseView, Context mContext) {
        this.mBaseView = mBaseView;
        // Built from the parameter, which is the same context stored on the next line.
        statisticsModel = new StatisticsModel(mContext);
        this.mContext = mContext;
        mAccountModel = new AccountModel(this.mContext);
    }

    /**
     * Leaves the view and account model unset, so login-flow methods need the other constructor.
     */
    public BasePresenter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Fills fields declared on the runtime class itself (not inherited ones) with the given model.
     * The model's name comes from getClass().toString() with "class ", "interface " and "_Proxy"
     * removed, so "class cn.mividor.gyyxsdk.model.AccountModel_Proxy" becomes
     * "cn.mividor.gyyxsdk.model.AccountModel". A field matches when its generic type text contains
     * both the model package and that name.
     */
    public void injectModel(BaseModel baseModel) throws IllegalAccessException {
        String className = baseModel.getClass().toString();
        className = className.replace("_Proxy", "");
        className = className.replace("class ", "");
        className = className.replace("interface ", "");
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Lets private fields be set; only fields declared on the runtime subclass are
            // scanned.
            field.setAccessible(true);
            String typeName = field.getGenericType().toString();
            // Matching uses contains on the type text, so a generic field whose type text names
            // the model class also receives it.
            if (typeName.contains("cn.mividor.gyyxsdk.model") && typeName.contains(className)) {
                field.set(this, baseModel);
            }
        }

    }

    /**
     * Asks the server whether the terms must be shown; "open" launches the privacy screen with the
     * server text, and any other value records ACCEPT_TERMS as "close" and completes init with a
     * null bundle.
     */
    public void checkAcceptTerms(final Context context) {
        final InitDataModel initDataModel = new InitDataModel(context);
        initDataModel.acceptTerms(new GyyxModelListener() {
            @Override
            public void onSuccess(String str) {
                try {
                    String data = JsonUtil.getStringByJson(str, "data");
                    String isOpen = JsonUtil.getStringByJson(data, "isOpen");
                    if ("open".equals(isOpen)) {
                        Intent intent = new Intent(context, GyPrivacyPolicyActivity.class);
                        String acceptTermsContent = JsonUtil.getStringByJson(data, "acceptTermsContent");
                        intent.putExtra("acceptTermsContent", acceptTermsContent);
                        context.startActivity(intent);
                    } else {
                        initDataModel.saveSystemData(SharepreferenceEnum.ACCEPT_TERMS, "close");
                        ListenerManager.getInitListener().onComplete(null);
                    }
                } catch (Exception e) {
                    // A parse failure and a request failure end the same way, with a plain init
                    // error.
                    LOGGER.info(e);
                    ListenerManager.getInitListener().onError(new GyyxError());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                ListenerManager.getInitListener().onError(new GyyxError());
            }
        });
    }

    /**
     * 处理token，渠道标记等
     *
     * @param json      返回的数据
     * @param isAccount 未使用
     */
    protected void programParseLoginedResult(String json, boolean isAccount) {
        // Empty values are not saved, so earlier stored token, type and masks stay in place;
        // bindPhoneType is saved even when empty.
        String logintype = JsonUtil.getIDTypeByJson(json);
        final Boolean isRegister = JsonUtil.getIsRegisterByJson(json);
        final String token = JsonUtil.getTokenByJson(json);
        String account = JsonUtil.getAccountMaskByJson(json);
        String phone = JsonUtil.getPhoneMaskByJson(json);
        String bindPhoneType = JsonUtil.getBindPhoneTypeByJson(json);
        LogUtil.i("token : " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        if (!TextUtils.isEmpty(token)) {
            mAccountModel.saveAccountToken(token);
        }
        if (!TextUtils.isEmpty(logintype)) {
            mAccountModel.saveLoginType(logintype);
            mAccountModel.saveLastTimeLoginType(logintype);
            LogUtil.e("saveLoginType = " + logintype);
        }
        if (!TextUtils.isEmpty(phone)) {
            mAccountModel.savePhoneMask(phone);
        }
        if (!TextUtils.isEmpty(account)) {
            mAccountModel.saveAccountMask(account);
        }
        mAccountModel.saveBindPhoneType(bindPhoneType);

        AppLogUpload.onEventRegister(json);

        /*领格打点   注册*/
        lingGeRegisterEvent(json);

        // Uses the token parsed from this response rather than the stored one; login continues
        // only when the age config returns status "success".
        mAccountModel.getGameAgeAppropriateConfig(token, new GyyxModelListener() {
            @Override
            public void onSuccess(String str) {
                // Clears any earlier age message so a stale one is not shown.
                GyConstants.getInstance().setAppropriateAgeGameMsg("");
                String status = JsonUtil.getStringByJson(str, "status");
                // Any other status stores the server message and opens the age screen with
                // requestType "login", and the flow stops here without notifying the login
                // listener.
                if (!status.equals("success")) {
                    String errMsg = JsonUtil.getStringByJson(str, "message");
                    GyConstants.getInstance().setAppropriateAgeGameMsg(errMsg);
                    Intent intent = new Intent(mContext, GyGameAgeAppropriateActivity.class);
                    intent.putExtra("requestType", "login");
                    mContext.startActivity(intent);
                    return;
                }

                programAfterLoginAntiAddiction(json, logintype, isRegister);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                GyConstants.getInstance().setAppropriateAgeGameMsg("");
                // A failed age request is reported as a login error, which also closes the view.
                programCallBackError(new GyyxError("登录异常", "游戏适龄拦截异常"));
            }
        });
    }

    /**
     * Runs the anti-addiction check, which ends in exactly one of three callbacks: continue to the
     * game, block the login, or require real-name verification.
     */
    private void programAfterLoginAntiAddiction(final String json, final String loginType, final boolean isRegister) {
        new NotServiceAntiAddictPresenter(mContext).loginResultForAccountAndVisitor(new NotServiceAntiAddictPresenter.LoginResultForAccountAndVisitorCallback() {
            @Override
            public void gotoGame() {
                // Social logins are reported as user type "other"; phone logins as "feizhu" with
                // "register" or "login" taken from the response's register flag.
                if (loginType.equals("wechat") || loginType.equals("qq") || "weibo".equals(loginType)) {
                    programCallBackSuccess("other", "login");
                } else if (loginType.equals("phone")) {
                    if (JsonUtil.getIsRegisterByJson(json)) {
                        programCallBackSuccess("feizhu", "register");
                    } else {
                        programCallBackSuccess("feizhu", "login");
                    }
                } else {
                    //验证手机逻辑
                    if (!GyConstants.getInstance().containsLoginType("phone")) {
                        programCallBackSuccess("feizhu", "login");
                    } else {
                        String phone = JsonUtil.getStringByJson(json, "phone");
                        if (!TextUtils.isEmpty(phone) || GyConstants.getInstance().isNeedHideLoginView()) {
                            programRealNameCheck("feizhu", "login");
                        } else {
                            if (JsonUtil.getIsRegisterByJson(json)) {
                                programRealNameCheck("feizhu", "register");
                            } else {
                                mBaseView.showBindingPhoneView(loginType, "login");
                            }
                        }
                    }

                }
            }

            @Override
            public void closeGame() {
                // Stored account data is wiped before the error, so the user has to log in again.
                mAccountModel.cleanAll();
                programCallBackError(new GyyxError("登录异常", "防沉迷拦截"));
            }

            @Override
            public void gotoRealName(boolean isFeizhuForOtherAccount) {
                String requestType = isRegister ? "register" : "login";
                final String token = mAccountModel.loadAccountToken();
                //判断是否需要登录
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                mAccountModel.loadRealNameCheckSwitch(GameParamManager.getAppId(), token, requestType, new GyyxModelListener() {
                    @Override
                    public void onSuccess(String str) {
                        // The check type comes from the server reply, and requestType is fixed to
                        // "anti_addict"; loginComplete is not called on this path.
                        startToGyIdentityCheckActivity(loginType, JsonUtil.getRealNameCheckTypeByJson(str), "anti_addict");
                        mBaseView.viewFinish();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onFail(errorMessage);
                        }
                        mBaseView.viewFinish();
                        // When the switch cannot be loaded, login is completed anyway with the
                        // original login type.
                        loginComplete(loginType);
                    }
                });
            }
        });
    }

    /**
     * 第一插件登录回调处理
     *
     * @param account
     * @param json
     * @param isAccount
     */
    protected void programParseLoginedResultFromFPLogin(String account, String json, boolean isAccount, String loginType) {
        // Saves a UserInfo row for this account first, then runs the shared parse; an exception in
        // either step is logged and dropped, so no listener hears of it.
        try {
            String token = JsonUtil.getTokenByJson(json);
            UserInfo info = new UserInfo();
            String maskUserId = JsonUtil.getUserMaskByJson(json);
            info.setMaskUserId(maskUserId);
            info.setAccount(account);
            info.setToken(token);
            info.setLoginType(loginType);
            DbHelper.getInstance().saveUserInfo(mContext, info);

            programParseLoginedResult(json, isAccount);
        } catch (Exception e) {
            LOGGER.info(e);
        }
    }

    /**
     * Success still passes through the real-name check before the game is told login completed.
     */
    public void programCallBackSuccess(String gameUserType, String requestType) {
        programRealNameCheck(gameUserType, requestType);
    }

    /**
     * The argument is passed on as the login type, for example "feizhu" or "other" from
     * programRealNameCheck.
     */
    public void setResultData(String json) {
        try {
            loginComplete(json);

            mBaseView.viewFinish();
        } catch (Exception e) {
            LOGGER.info(e);
        }
    }

    public void loginComplete(String loginType) {
        LogUtil.i("loginType : " + loginType);
        Bundle bundle = new Bundle();
        // The token comes from storage, so it is the one saved by programParseLoginedResult.
        bundle.putString("token", mAccountModel.loadAccountToken());
        bundle.putString("loginType", loginType);
        LogUtil.i("mAccountModel.loadPhoneMask() is " + mAccountModel.loadPhoneMask());
        String phoneMask = mAccountModel.loadPhoneMask();
        // The literal string "null" is treated as no phone, so the bind-phone point is sent only
        // for a real mask.
        if (!TextUtils.isEmpty(phoneMask) && !"null".equals(phoneMask)) {
            sendPoint(StatisticsModel.PointType.ALREADY_BIND_PHONE);
        }
        ListenerManager.getLoginListener().onComplete(bundle);
    }

    /**
     * Non-visitors whose last saved account has real-name state "1" skip the server: they send the
     * ALREADY_REAL_NAME point and complete at once. Visitors always go to the server check.
     */
    public void programRealNameCheck(final String gameUserType, final String requestType) {
        UserInfo userInfo = DbHelper.getInstance().getLastTimeLoginAccount(mContext);
        if (!gameUserType.equals("visitor")) {
            if (userInfo != null && "1".equals(userInfo.getRealNameState())) {
                if ("1".equals(userInfo.getRealNameState())) {
                    sendPoint(StatisticsModel.PointType.ALREADY_REAL_NAME);
                }
                setResultData(gameUserType);
                return;
            }
        }

        // Falls through to the server check with the shared listener field.
        programRealNameCheck(requestType, listener);

    }

    /**
     * Handles the real-name switch reply: it decides whether login completes now, whether the
     * identity screen opens, and which listener method pay and upgrade callers get.
     */
    private void realNameCheckSuccess(final String requestType, GyIdentityCheckListener listener, String data, String token) {
        try {
            String isSuccess = JsonUtil.getIsSuccessByJson(data);
            String checkRealNameType = JsonUtil.getRealNameCheckTypeByJson(data);
            String realNameLoginType = JsonUtil.getRealNameCheckLoginTypeByJson(data);
            // For login or register, login completes before any identity screen unless the type is
            // "2". With type "1" the game gets onComplete and the screen opens too; with type "2"
            // only the screen opens.
            if (!"2".equals(checkRealNameType) && !"upgrade".equals(requestType) && !"pay".equals(requestType)) {
                loginComplete(realNameLoginType);
            }
            if ("true".equals(isSuccess)) {
                boolean isCheck = false;
                // Types "1" and "2" require verification; any other type, such as "-1", does not.
                if ("1".equals(checkRealNameType) || "2".equals(checkRealNameType)) {
                    isCheck = true;
                }
                if ("login".equals(requestType) || "register".equals(requestType)) {
                    if (isCheck) {
                        startToGyIdentityCheckActivity(realNameLoginType, checkRealNameType, requestType);
                    }
                    // Login and register always finish the current view, whether or not the
                    // identity screen was opened.
                    mBaseView.viewFinish();
                } else {
                    if ("pay".equals(requestType)) {
                        if (isCheck) {
                            listener.turnIdentityCheckActivity(realNameLoginType, checkRealNameType, requestType);
                        } else {
                            listener.showRechargeActivity();
                        }
                    } else if ("upgrade".equals(requestType)) {
                        if (isCheck) {
                            listener.turnIdentityCheckActivity(realNameLoginType, checkRealNameType, requestType);
                        } else {
                            listener.unOpenOrAlreadyRealName();
                        }
                    }
                }
                //更新本地实名数据
                if ("-1".equals(checkRealNameType)) {
                    DbHelper.getInstance().updateUserRealNameStateWithToken(mContext, token, "1");
                }
            } else {
                // When isSuccess is not "true", only a set listener hears of it; login completion
                // then depends only on the earlier check above.
                if (listener != null) {
                    listener.unOpenOrAlreadyRealName();
                }
            }
        } catch (Exception e) {
            LOGGER.info(e);
        }

    }

    /**
     * Shared by login and pay or upgrade flows; requestType decides how the reply is handled in
     * realNameCheckSuccess.
     */
    public void programRealNameCheck(final String requestType, final GyIdentityCheckListener listener) {
        final String token = mAccountModel.loadAccountToken();
        //判断是否需要登录
        if (TextUtils.isEmpty(token)) {
            // Without a token there is nothing to check, so login completes with the stored login
            // type.
            loginComplete(mAccountModel.loadLoginType());
            return;
        }
        mAccountModel.loadRealNameCheckSwitch(GameParamManager.getAppId(), token, requestType, new GyyxModelListener() {
            @Override
            public void onSuccess(String data) {
                realNameCheckSuccess(requestType, listener, data, token);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFail(errorMessage);
                }

                // On failure, only login and register complete the login. Pay and upgrade callers
                // get onFail alone.
                if ("login".equals(requestType) || "register".equals(requestType)) {
                    loginComplete(mAccountModel.loadLoginType());
                }
            }

        });
    }

    /**
     * The extra "checkRealNameType" carries the login type, and "checkRealNameCode" carries the
     * check type from the server.
     */
    private void startToGyIdentityCheckActivity(String loginType, String checkRealNameType, String requestType) {
        Intent intent = new Intent(mContext, GyIdentityCheckActivity.class);
        intent.putExtra("checkRealNameType", loginType);
        intent.putExtra("checkRealNameCode", checkRealNameType);
        intent.putExtra("requestType", requestType);
        // Only an Activity context returns a result, under BINDING_PHONE_TURN_REALNAME_FLAG. Any
        // other context starts the screen with no result.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, GyConstants.BINDING_PHONE_TURN_REALNAME_FLAG);
        } else {
            // A non-Activity context has no result path, so the screen's outcome does not come
            // back here.
            mContext.startActivity(intent);
        }
    }

    public void programCallBackCancel() {
        // While an account switch is under way the game listener is not told of the cancel, but
        // the view still closes.
        if (!ListenerManager.isSwitchAccount) {
            ListenerManager.getLoginListener().onCancel();
        }
        mBaseView.viewFinish();
    }

    public void programCallBackError(GyyxError error) {
        // Errors follow the same rule as cancel: suppressed during an account switch, view closed
        // either way.
        if (!ListenerManager.isSwitchAccount) {
            ListenerManager.getLoginListener().onError(error);
        }
        mBaseView.viewFinish();
    }

    /**
     * 游戏打点
     *
     * @param pointType
     */
    public void sendPoint(final StatisticsModel.PointType pointType) {
        // Falls back to a new AccountModel when this presenter was built from a Context alone, so
        // the token is read from storage either way.
        String token;
        if (mAccountModel != null){
            token = mAccountModel.loadAccountToken();
        }else {
            token = new AccountModel(mContext).loadAccountToken();
        }
        if(statisticsModel == null){
            new StatisticsModel(mContext).uploadGamePoint(pointType, token);
            return;
        }
        statisticsModel.uploadGamePoint(pointType, token);
    }

    /*领格打点　事件*/
    public void lingGeDotEvent(StatisticsModel.LingGeDotEventType dotEventType) {
        // A null event type is ignored rather than uploaded.
        if (dotEventType == null) {
            return;
        }
        if(statisticsModel == null){
            new StatisticsModel(mContext).uploadLingGeEvent(dotEventType);
            return;
        }
        statisticsModel.uploadLingGeEvent(dotEventType);
    }

    /*领格注册　打点*/
    public void lingGeRegisterEvent(String user) {
        /*领格　注册 */
        if(TextUtils.isEmpty(user))
            return;
        // Reached only for non-empty input; programParseLoginedResult passes the whole login
        // response here.
        if(statisticsModel == null){
            new StatisticsModel(mContext).uploadLingGeRegister(user);
            return;
        }
        statisticsModel.uploadLingGeRegister(user);
    }

}
