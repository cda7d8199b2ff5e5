/*
 * Registration screen. onCreate builds the presenter before initView, because initView asks that
 * presenter to set the checkbox state, and the presenter holds this activity as its
 * IAccountRegisterView. One flag, mIsAgreeContentIsChecked, is shared by the checkbox listener,
 * the button background and getIsAgreeContent. The register button passes the trimmed account and
 * password to personAccountRegister. Both the title-bar arrow and the hardware back key go to
 * backAccountLoginView.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.mividor.gyyxsdk.presenter.account.GyAccountRegisterPresenter;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.data.db.DbHelper;
import cn.mividor.gyyxsdk.view.interfaces.IAccountRegisterView;
import cn.mividor.gyyxsdk.view.widget.GyCommonUserProtocolLayout;

import java.util.List;

/**
 * 账号注册页：注册成功即登录；返回回到账号登录页
 */
public class GyAccountRegisterActivity extends GyBaseActivity implements IAccountRegisterView {
    GyAccountRegisterPresenter mAccountRegisterPresenter;
    EditText mEtAccount;
    EditText mEtPassword;
    Button mBtnRegister;
    GyCommonUserProtocolLayout mCommonUserProtocolLayout;
    /**
     * 协议勾选状态，默认勾选；按登录配置可能在 initView 中被取消
     */
    boolean mIsAgreeContentIsChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("GyAccountRegisterActivity onCreate");
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_account_register"));
        // Must exist before initView, which calls setCheckBoxSelectState on it.
        mAccountRegisterPresenter = new GyAccountRegisterPresenter(this, this);
        initView();
        initEvent();
    }

    private void initView() {
        setHideSoftKeyboard(findViewById(RHelper.getIdResIDByName(this, "rl_register_blank")));
        mEtAccount = findViewById(RHelper.getIdResIDByName(this, "et_account"));
        mEtPassword = findViewById(RHelper.getIdResIDByName(this, "et_password"));
        mBtnRegister = findViewById(RHelper.getIdResIDByName(this, "btn_register"));
        mCommonUserProtocolLayout = findViewById(RHelper.getIdResIDByName(this, "gy_common_user_protocol_layout"));
        // Runs after mBtnRegister and the protocol layout are looked up, because the view
        // callbacks it can reach (setCheckBoxUnCheck) touch both.
        mAccountRegisterPresenter.setCheckBoxSelectState();
        setTitleBar(RHelper.getStringResNameByName(this, "gy_account_register_title_txt"));
    }

    private void initEvent() {
        findViewById(RHelper.getIdResIDByName(this, "ll_back_for_left")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAccountLoginView();
            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed here, and no agreement check is made in this listener,
                // so the click always reaches the presenter.
                mAccountRegisterPresenter.personAccountRegister(mEtAccount.getText().toString().trim(),
                        mEtPassword.getText().toString().trim());
            }
        });
        mCommonUserProtocolLayout.setOnCheckedChangeListener(new GyCommonUserProtocolLayout.OnCheckedChangeListener() {
            @Override
            public void onAgreeContentChecked(boolean isChecked) {
                mIsAgreeContentIsChecked = isChecked;
                setRegisterButtonState();
            }
        });
    }

    private void setRegisterButtonState() {
        // Only the background drawable changes with the flag; the button is never disabled.
        mBtnRegister.setBackgroundResource(RHelper.getDrawableResIDByName(this,
                mIsAgreeContentIsChecked ? "flypig_btn_area_bg" : "flypig_btn_area_bg_unclick"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 acts on the first key-down only, so holding back does not call
        // backAccountLoginView again and again. Returning true keeps the superclass from handling
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backAccountLoginView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean getIsAgreeContent() {
        return mIsAgreeContentIsChecked;
    }

    @Override
    public void setCheckBoxNeedFirstSelect() {
        // 本地没有保存过账号（第一次使用）时需要手动勾选协议
        List<String> accounts = mAccountRegisterPresenter.getAccountList(DbHelper.getInstance().getUserInfoList(this));
        // An empty list unchecks the box; with one or more saved accounts the current state is
        // left as it is.
        if (accounts.isEmpty()) {
            setCheckBoxUnCheck();
        }
    }

    @Override
    public void setCheckBoxUnCheck() {
        // The flag, the button background and the layout's setClickOff are updated together, so
        // all three agree.
        mIsAgreeContentIsChecked = false;
        setRegisterButtonState();
        mCommonUserProtocolLayout.setClickOff();
    }
}
