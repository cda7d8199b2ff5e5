/*
 * Main login screen. onCreate decides whether to start hidden, then loadLoginConfig fetches the
 * config; only when it answers, on success or failure, does onLoginConfigReady set up the entries,
 * fill in the saved accounts and start batch token verification. Verification completion,
 * auto-login failure and account picks from the field all arrive through mHandler, which
 * recomputes the valid/invalid mark with refreshTokenState. mUserInfos, mIsTokenVerified and
 * mIsHideLogin are the state shared by these steps. The inner LoginMainPresenter handles config,
 * phone and visitor login and calls the activity's methods directly.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyBaseLoginPresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.interfaces.ISendSmsCodeFunctionView;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;
import cn.mividor.gyyxsdk.view.widget.GyCheckSmsCodeEditText;
import cn.mividor.gyyxsdk.view.widget.GyEditSpinner;

import java.util.List;

/**
 * 登录首页：先取登录配置，再显示本地保存的账号（token 批量校验后标记有效/失效）。
 * 输入框里是有 token 的已保存账号（校验未确认，或确认有效）时直接 token 登录，否则按手机号 + 短信验证码登录；
 * 按配置显示账号登录、注册、游客登录入口。
 * 隐藏登录界面（needHideLoginView）时，上次登录的账号有 token 就不等校验、不显示界面直接 token 登录，失败再显示。
 */
public class GyLoginMainActivity extends GyBaseActivity implements ISendSmsCodeFunctionView {
    /** 图片验证码页面的请求码 */
    private static final int REQUEST_PICTURE_VERIFICATION = 1;

    /**
     * Inner presenter, so its callbacks can call onLoginConfigReady and showLoginView without an
     * interface.
     */
    LoginMainPresenter mPresenter;
    GyAccountEditText mEtAccount;
    GyCheckSmsCodeEditText mEtSmsCode;
    Button mBtnLogin;
    TextView mTvAccountLogin;
    TextView mTvRegister;
    TextView mTvVisitorLogin;
    /** 本地保存的账号，最近登录的在前 */
    List<UserInfo> mUserInfos;
    /** token 批量校验是否已返回（之前不标记失效） */
    boolean mIsTokenVerified = false;
    /** 是否先不显示界面，尝试用上次登录的账号自动登录 */
    boolean mIsHideLogin;
    /** 发送验证码的手机号，图片验证后重发时用 */
    String mSmsPhone;

    /**
     * LOGIN_TOKEN_VERIFICATION_COMPLETE token 校验完成；LOGIN_FAIL 自动登录失败（obj = 账号）；其余为输入框选中了已保存账号
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The flag is set before refreshing, so saved accounts whose tokens failed can now be
            // marked invalid.
            if (msg.what == GyConstants.LOGIN_TOKEN_VERIFICATION_COMPLETE) {
                mIsTokenVerified = true;
                refreshTokenState();
            } else if (msg.what == GyConstants.LOGIN_FAIL) {
                // 原因已由 BaseModel 提示
                refreshTokenState();
                // After a failed hidden auto-login the content becomes visible, so the user can
                // log in by hand; showLoginView also clears mIsHideLogin.
                showLoginView();
            } else {
                // Every other what value lands here, so any new message code only refreshes the
                // mark.
                refreshTokenState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("GyLoginMainActivity onCreate");
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_login_main"));
        mPresenter = new LoginMainPresenter();
        // The handler is attached before loadLoginConfig starts anything that reports back through
        // it.
        mPresenter.setHandler(mHandler);
        // 切换账号、或从实名认证页关闭回来（checkRealNameCode）都是重新登录，不自动登录
        mIsHideLogin = GyConstants.getInstance().isNeedHideLoginView()
                && !ListenerManager.isSwitchAccount
                && getIntent().getStringExtra(GyConstants.CHECK_REAL_NAME_CODE) == null;
        if (mIsHideLogin) {
            // The content is made invisible rather than left unset, so initView still finds every
            // view; showLoginView reverses this.
            findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
        }
        initView();
        initEvent();
        // Called last, because onLoginConfigReady uses the views and listeners set up just above.
        mPresenter.loadLoginConfig();
    }

    private void initView() {
        setTitleBar(RHelper.getStringResNameByName(this, "gy_login_main_title_txt"));
        mEtAccount = findViewById(RHelper.getIdResIDByName(this, "et_account"));
        mEtSmsCode = findViewById(RHelper.getIdResIDByName(this, "et_sms_code"));
        mEtSmsCode.setEditHint(RHelper.getStringResNameByName(this, "gy_login_main_sms_code_hint_txt"));
        mBtnLogin = findViewById(RHelper.getIdResIDByName(this, "btn_login"));
        mTvAccountLogin = findViewById(RHelper.getIdResIDByName(this, "tv_account_login"));
        mTvRegister = findViewById(RHelper.getIdResIDByName(this, "tv_register"));
        mTvVisitorLogin = findViewById(RHelper.getIdResIDByName(this, "tv_visitor_login"));
        // The same handler is given to the account field, so picking a saved account posts a
        // message that refreshes the mark.
        mEtAccount.setHandler(mHandler);
    }

    private void initEvent() {
        findViewById(RHelper.getIdResIDByName(this, "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.programCallBackCancel();
            }
        });
        // 手动输入时重新判断输入框里的账号是否为有效的已保存账号
        GyEditSpinner spinner = findViewById(RHelper.getIdResIDByName(this, "edit_sp_account"));
        // Every change of the text, typed or set when an entry is picked, reruns
        // refreshTokenState.
        spinner.getmEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshTokenState();
            }
        });
        mEtSmsCode.setOnSendClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 校验手机号，需要图片验证码时先打开图片验证页，否则直接发送
                mSmsPhone = mEtAccount.getSpinnerText().trim();
                mPresenter.personCheckPhoneAndSendSmsCode(mSmsPhone, GyConstants.GY_SEND_CODE_TYPE_PHONE_SMS_LOGIN, new Runnable() {
                    @Override
                    public void run() {
                        showPictureVerificationView();
                    }
                });
            }
        });
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personLogin();
            }
        });
        mTvAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAccountLoginView();
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This page finishes after opening register, so it is not left underneath it.
                startActivity(new Intent(GyLoginMainActivity.this, GyAccountRegisterActivity.class));
                finish();
            }
        });
        mTvVisitorLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.personVisitorLogin();
            }
        });
    }

    /**
     * 登录配置已取到（失败时按 "all"）：按配置显示入口，再显示并校验本地账号
     */
    void onLoginConfigReady() {
        // Account login and register always share one visibility. The SMS field shows only when
        // phone login is enabled. Example: a config containing phone and account but not anonymous
        // shows the code field and both links, and hides visitor login.
        GyConstants constants = GyConstants.getInstance();
        boolean phoneOpen = constants.containsLoginType(GyConstants.LOGIN_TYPE_PHONE);
        int accountVisibility = constants.containsLoginType(GyConstants.LOGIN_TYPE_ACCOUNT) ? View.VISIBLE : View.GONE;
        mTvAccountLogin.setVisibility(accountVisibility);
        mTvRegister.setVisibility(accountVisibility);
        mTvVisitorLogin.setVisibility(constants.containsLoginType(GyConstants.LOGIN_TYPE_ANONYMOUS) ? View.VISIBLE : View.GONE);
        mEtSmsCode.setVisibility(phoneOpen ? View.VISIBLE : View.GONE);

        // Read fresh on every config answer and kept in mUserInfos for verification and token
        // lookups; getAccountList turns it into the strings given to the field.
        mUserInfos = DbHelper.getInstance().getUserInfoList(this);
        List<String> accounts = mPresenter.getAccountList(mUserInfos);
        mEtAccount.setShowPhoneEditText(accounts, RHelper.getStringResNameByName(this,
                phoneOpen ? "gy_phone_login_et_hint_txt" : "gy_login_main_account_hint_txt"));
        UserInfo last = DbHelper.getInstance().getLastTimeLoginAccount(this);
        // With no last account, or an empty token, auto-login cannot run, so the page is shown
        // even when mIsHideLogin is set.
        if (last == null || TextUtils.isEmpty(last.getToken())) {
            // 没有可自动登录的账号：直接显示
            showLoginView();
        }
        // Verification starts for all saved accounts whether or not the page is hidden. Its result
        // arrives later as LOGIN_TOKEN_VERIFICATION_COMPLETE.
        mPresenter.tokenVerification(mUserInfos);
        // Reached with mIsHideLogin still true only when last has a token, since showLoginView
        // clears the flag otherwise; so last is never null here. When config loading failed,
        // onFail has already called showLoginView, so no auto-login happens in that case.
        if (mIsHideLogin) {
            // 不等 token 校验，直接用上次的 token 登录；失败时（LOGIN_FAIL）显示界面
            mIsHideLogin = false;
            mPresenter.tokenLogin(last.getAccount(), last.getToken());
        }
    }

    private void showLoginView() {
        // Clearing the flag first keeps any later run of onLoginConfigReady from starting the
        // hidden auto-login.
        mIsHideLogin = false;
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * 只给已保存的账号标记有效/失效，新输入的手机号不标记
     */
    private void refreshTokenState() {
        String text = mEtAccount.getSpinnerText().trim();
        // isStored means the presenter returns a non-null token for the text.
        boolean isStored = mPresenter.getCurrentLoginToken(text) != null;
        // The mark is invalid only when verification has returned, the text is a stored account,
        // and its token is not valid. Example: before verification everything shows valid;
        // afterwards a saved account whose token failed shows invalid, while a newly typed phone
        // number stays valid.
        mEtAccount.setTokenValidState(!mIsTokenVerified || !isStored || mPresenter.isCurrentTokenValid(text));
    }

    private void personLogin() {
        String text = mEtAccount.getSpinnerText().trim();
        // Empty input stops with a reminder before any token lookup.
        if (TextUtils.isEmpty(text)) {
            showToastMsg(RHelper.getStringResNameByName(this, GyConstants.GY_TOAST_REMIND_ACCOUNT_TYPE));
            return;
        }
        // 有 token 的已保存账号，校验未确认或确认有效：token 登录，由服务器判定
        String token = mPresenter.getCurrentLoginToken(text);
        // Token login runs when the presenter reports the token valid, or when verification has
        // not returned yet and a non-empty token is saved. After verification, a failed token
        // skips this branch.
        if (mPresenter.isCurrentTokenValid(text) || (!mIsTokenVerified && !TextUtils.isEmpty(token))) {
            mPresenter.tokenLogin(text, token);
            return;
        }
        boolean phoneOpen = GyConstants.getInstance().containsLoginType(GyConstants.LOGIN_TYPE_PHONE);
        // Reached for new input or for a saved account whose token failed. With phone login
        // enabled, a valid phone number goes to SMS login even if it is also a saved account.
        if (phoneOpen && CheckParameterUtil.checkPhoneNum(text)) {
            String smsCode = mEtSmsCode.getEditTextTxt().trim();
            if (TextUtils.isEmpty(smsCode)) {
                showToastMsg(RHelper.getStringResNameByName(this, "gy_login_main_sms_code_null_toast_txt"));
                return;
            }
            mPresenter.personPhoneLogin(text, smsCode);
        } else if (token != null) {
            // 已保存账号的登录已失效，需用密码（或验证码）重新登录
            showToastMsg(RHelper.getStringResNameByName(this, "gy_login_main_token_invalid_toast_txt"));
        } else if (phoneOpen) {
            showToastMsg(RHelper.getStringResNameByName(this, "gy_phone_format_error_toast_txt"));
        } else {
            showToastMsg(RHelper.getStringResNameByName(this, "gy_login_main_use_account_toast_txt"));
        }
    }

    private void showPictureVerificationView() {
        startActivityForResult(new Intent(this, GyPictureVerificationActivity.class), REQUEST_PICTURE_VERIFICATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resend uses mSmsPhone, stored when send was tapped, together with the cookie and
        // code extras from the picture page.
        if (requestCode == REQUEST_PICTURE_VERIFICATION
                && resultCode == GyConstants.VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG && data != null) {
            // 图片验证后带上 cookie 和图片验证码重发
            mPresenter.personSendSmsCode(mSmsPhone, GyConstants.GY_SEND_CODE_TYPE_PHONE_SMS_LOGIN,
                    data.getStringExtra("cookie"), data.getStringExtra("code"));
        }
    }

    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        // Only the countdown restarts; this page shows no sent toast.
        mEtSmsCode.startTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the close icon. Returning true keeps the superclass from handling
        // the first key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mPresenter.programCallBackCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // dismiss is called on the account field before super.onDestroy.
        mEtAccount.dismiss();
        super.onDestroy();
    }

    /**
     * 登录首页的逻辑：登录配置、手机号登录、游客登录（短信验证码、token 校验与自动登录在父类）
     */
    class LoginMainPresenter extends GyBaseLoginPresenter {

        LoginMainPresenter() {
            // The outer activity is passed as both constructor arguments.
            super(GyLoginMainActivity.this, GyLoginMainActivity.this);
        }

        /**
         * 取登录配置存入 GyConstants；取不到时登录方式按 "all"，保证 containsLoginType 不遇到 null
         */
        void loadLoginConfig() {
            // On success the loginType is stored, using the all value when it is empty, along with
            // checkboxSelectState; then onLoginConfigReady runs.
            mAccountModel.getLoginConfig(new GyyxModelListener() {
                @Override
                public void onSuccess(String result) {
                    String loginType = JsonUtil.getValueFromData(result, "loginType");
                    GyConstants.getInstance().setLoginType(TextUtils.isEmpty(loginType) ? GyConstants.REGISTER_SWITCH_ALL_TYPE : loginType);
                    GyConstants.getInstance().setCheckboxSelectState(JsonUtil.getValueFromData(result, "checkboxSelectState"));
                    onLoginConfigReady();
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // An already stored login type is kept; only a null one is replaced with the
                    // all value.
                    if (GyConstants.getInstance().getLoginType() == null) {
                        GyConstants.getInstance().setLoginType(GyConstants.REGISTER_SWITCH_ALL_TYPE);
                    }
                    // 网络异常时不再等 token 校验，直接显示
                    showLoginView();
                    onLoginConfigReady();
                }
            });
        }

        void personPhoneLogin(final String phone, String smsCode) {
            // The three statistics calls are made before the request, so they run for every
            // attempt, not only for successful ones.
            sendPoint(StatisticsModel.PointType.LOGIN_PHONE);
            lingGeDotEvent(StatisticsModel.LingGeDotEventType.LINGGE_PHONE_LOGIN);
            AppLogUpload.onEvent(StatisticsModel.AppLogEventEnum.APPLOG_PHONE_LOGIN.name());
            mAccountModel.phoneLogin(phone, smsCode, new GyyxModelListener() {
                @Override
                public void onSuccess(String data) {
                    // The last login type is saved only after the result has been parsed, and only
                    // on success.
                    programParseLoginedResultFromFPLogin(phone, data, false, GyConstants.LOGIN_TYPE_PHONE);
                    saveLastTimeLoginType(GyConstants.LOGIN_TYPE_PHONE);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    loginFailed(errorCode, errorMessage);
                }
            });
        }

        /**
         * 游客登录：服务器按设备发游客账号，保存的账号名为返回的 account
         */
        void personVisitorLogin() {
            mAccountModel.visitorLogin(new GyyxModelListener() {
                @Override
                public void onSuccess(String data) {
                    // The saved account name comes from the response's account field, since the
                    // user typed nothing.
                    programParseLoginedResultFromFPLogin(JsonUtil.getStringByJson(data, "account"), data, false,
                            GyConstants.LOGIN_TYPE_ANONYMOUS);
                    saveLastTimeLoginType(GyConstants.LOGIN_TYPE_ANONYMOUS);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    loginFailed(errorCode, errorMessage);
                }
            });
        }
    }
}
