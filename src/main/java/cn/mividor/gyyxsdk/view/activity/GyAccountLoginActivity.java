/*
 * Runs the account-and-password login screen: it picks a layout from the orientation flag, creates
 * the presenter, looks up the views and wires their listeners. The presenter reads the credentials
 * through the getters here. The user-agreement state lives in mIsAgreeContentIsChecked, and the
 * login button checks it before any login call. The protocol layout's listener and two presenter
 * callbacks update that state, and each of them also swaps the button background to match.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.bean.UserInfo;
import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyAccountLoginPresenter;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.view.interfaces.IAccountLoginView;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;
import cn.mividor.gyyxsdk.view.widget.GyPasswordEditTextForFindPasword;

import java.util.List;

public class GyAccountLoginActivity extends GyBaseActivity implements IAccountLoginView {
    GyAccountLoginPresenter mAccountLoginPresenter;
    LinearLayout mLlLeftBack;
    Button mBtnAccountLogin;
    TextView mTvRegister;
    GyAccountEditText mEtAccount;
    GyPasswordEditTextForFindPasword mEtPassword;
    GyCommonUserProtocolLayout mCommonUserProtocolLayout;
    /**
     * Starts as agreed. It turns false through the protocol listener or either presenter callback
     * below, and only the protocol listener can set it back to true.
     */
    boolean mIsAgreeContentIsChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("GyAccountLoginActivity onCreate");
        // A true flag selects the flypig_activity_account_login layout and false selects the
        // portrait variant. Every id looked up later must exist in both layouts.
        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_account_login"));
        } else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_protrait_account_login"));
        }
        // Must be created before initView, because initView calls into the presenter.
        mAccountLoginPresenter = new GyAccountLoginPresenter(this, this);
        initView();
        initEvent();
    }

    private void initView() {
        this.setHideSoftKeyboard(findViewById(RHelper.getIdResIDByName(this, "rl_account_blank")));
        this.mTvRegister = findViewById(RHelper.getIdResIDByName(this, "tv_register"));
        mBtnAccountLogin = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_account_login"));
        this.mEtAccount = findViewById(RHelper.getIdResIDByName(this, "et_account"));
        this.mEtAccount.setEditHint(RHelper.getStringResNameByName(this, "gy_account_login_hint_txt"));
        this.mEtPassword = findViewById(RHelper.getIdResIDByName(this, "et_password"));
        mEtPassword.setEditHint(RHelper.getStringResNameByName(this, "gy_password_account_login_et_hint_txt"));
        this.mLlLeftBack = findViewById(RHelper.getIdResIDByName(this, "ll_back_for_left"));
        mCommonUserProtocolLayout = findViewById(RHelper.getIdResIDByName(this, "gy_common_user_protocol_layout"));
        // Comes after the button and protocol layout are found, since the callbacks it may trigger
        // change both views.
        mAccountLoginPresenter.setCheckBoxSelectState();
        this.setTitleBar(RHelper.getStringResNameByName(this, "gy_account_login_title_txt"));
    }

    private void initEvent() {
        mLlLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backLoginModeView();
            }
        });
        mBtnAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without agreement the click only shows a toast and records a
                // LOGIN_UNCHECK_AGREEMENT statistics point, so no login request is sent.
                if (!getIsAgreeContent()) {
                    showToastMsg(RHelper.getStringResNameByName(GyAccountLoginActivity.this, "gy_remind_agree_content_toast_txt"));
                    mAccountLoginPresenter.sendPoint(StatisticsModel.PointType.LOGIN_UNCHECK_AGREEMENT);
                    return;
                }
                mAccountLoginPresenter.personUserLogin();
            }
        });
        mEtPassword.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("点击了忘记密码");

                // This screen is not finished here, so backing out of find-password returns to it.
                // Register below finishes it instead.
                startActivity(new Intent(GyAccountLoginActivity.this, GyFindPasswordNewPasswordActivity.class));
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("点击了注册");

                startActivity(new Intent(GyAccountLoginActivity.this, GyAccountRegisterActivity.class));
                finish();
            }
        });
        mCommonUserProtocolLayout.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean isChecked) {
                // The flag and the button background are updated together. The background only
                // changes how the button looks, because the click handler still runs and checks
                // the flag itself.
                mIsAgreeContentIsChecked = isChecked;
                if (mIsAgreeContentIsChecked) {
                    mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountLoginActivity.this, "flypig_btn_area_bg"));
                } else {
                    mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountLoginActivity.this, "flypig_btn_area_bg_unclick"));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 means holding the key down triggers only one return to the
        // login-mode screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backLoginModeView();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getAccount() {
        // Surrounding spaces are dropped, so " abc " is passed on as "abc". The password getter
        // below trims the same way.
        return mEtAccount.getEditTextTxt().trim();
    }

    @Override
    public String getPassword() {
        return mEtPassword.getEditTextTxt().trim();
    }

    @Override
    public void sendedSmsCodeSuccess(String smsCodeToken, String endTime) {

    }

    @Override
    public boolean getIsAgreeContent() {
        return mIsAgreeContentIsChecked;
    }

    @Override
    public void setCheckBoxFirstNeedSelect() {
        // Agreement is cleared only when the presenter finds no accounts in the stored user list.
        // For example, an empty database gives an empty list, so the box ends up unchecked and
        // locked with setClickOff. One or more saved accounts leave the current state unchanged.
        List<UserInfo> userInfoList = DbHelper.getInstance().getUserInfoList(this);
        List<String> stringList = mAccountLoginPresenter.getAccountList(userInfoList);
        if (stringList == null || stringList.size() == 0) {
            mIsAgreeContentIsChecked = false;
            mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountLoginActivity.this, "flypig_btn_area_bg_unclick"));
            mCommonUserProtocolLayout.setClickOff();
        }
    }

    @Override
    public void setCheckBoxUnCheck() {
        // Unlike the method above, this clears agreement unconditionally.
        mIsAgreeContentIsChecked = false;
        mBtnAccountLogin.setBackgroundResource(RHelper.getDrawableResIDByName(GyAccountLoginActivity.this, "flypig_btn_area_bg_unclick"));
        mCommonUserProtocolLayout.setClickOff();
    }
}
