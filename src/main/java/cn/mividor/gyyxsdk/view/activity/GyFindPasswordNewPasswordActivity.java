/*
 * Resets a password with a phone number, an SMS code and a new password. The GY_SET_PWD_TYPE extra
 * picks the mode once in onCreate: null means find-password, "set" means set, and any other value
 * means modify. The mode decides the SMS type, the title, the success toast, and whether
 * findPassword or modifyPassword (with the loaded account token) is called. Sending a code goes
 * through GyBaseSmsCodePresenter; when it runs the given Runnable, the picture check page opens,
 * and onActivityResult resends the code with the cookie and code that page returns.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.account.GyBaseSmsCodePresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.ISendSmsCodeFunctionView;
import cn.mividor.gyyxsdk.view.widget.GyCheckSmsCodeEditText;

/**
 * 找回密码（从账号登录页打开）：手机号 + 短信验证码 + 新密码，成功后提示并回到账号登录页。
 * 带 GyConstants.GY_SET_PWD_TYPE（"set"/"modify"，悬浮窗账号中心打开）时为设置/修改当前账号的密码。
 */
public class GyFindPasswordNewPasswordActivity extends GyBaseActivity implements ISendSmsCodeFunctionView {

    /**
     * Request code for the picture check page, matched again in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 1;

    GyBaseSmsCodePresenter mSmsCodePresenter;
    AccountModel mAccountModel;
    EditText mEtPhone;
    GyCheckSmsCodeEditText mEtSmsCode;
    EditText mEtNewPassword;
    String mSetPwdType;//为空时是找回密码
    String mSmsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_find_password"));
        mSmsCodePresenter = new GyBaseSmsCodePresenter(this, this);
        mAccountModel = new AccountModel(this);
        mSetPwdType = getIntent().getStringExtra(GyConstants.GY_SET_PWD_TYPE);
        // Chosen once and reused for both the first send and the resend after the picture check,
        // so both requests use the same code type.
        mSmsType = mSetPwdType == null ? GyConstants.GY_SEND_CODE_TYPE_FIND_PW : GyConstants.GY_SEND_CODE_TYPE_PHONE_MODIFY_PW;
        // Example: null gives the find-password title, "set" gives the set title, and "modify" or
        // any other non-null value gives the modify title.
        String title = mSetPwdType == null ? "gy_find_password_title_txt"
                : "set".equals(mSetPwdType) ? "gy_float_center_set_pwd_txt" : "gy_float_center_modify_pwd_txt";
        setTitleBar(RHelper.getStringResNameByName(this, title));

        mEtPhone = findViewById(RHelper.getIdResIDByName(this, "et_find_pwd_phone"));
        mEtSmsCode = findViewById(RHelper.getIdResIDByName(this, "et_find_pwd_sms_code"));
        mEtSmsCode.setEditHint(RHelper.getStringResNameByName(this, "gy_bind_phone_vercode_null"));
        mEtNewPassword = findViewById(RHelper.getIdResIDByName(this, "et_find_pwd_new_password"));
        Button btnConfirm = findViewById(RHelper.getIdResIDByName(this, "btn_find_pwd_confirm"));

        mEtSmsCode.setOnSendClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read at click time. The presenter decides whether the Runnable, and
                // so the picture page, is needed.
                mSmsCodePresenter.personCheckPhoneAndSendSmsCode(getPhone(), mSmsType, new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(GyFindPasswordNewPasswordActivity.this, GyPictureVerificationActivity.class), REQUEST_PICTURE);
                    }
                });
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "iv_back_for_left")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String getPhone() {
        return mEtPhone.getText().toString().trim();
    }

    private void confirm() {
        // The checks run in the order phone, code, password and stop at the first failure with one
        // toast. The phone toast asks for input when the field is empty and reports a format error
        // otherwise.
        String phone = getPhone();
        String smsCode = mEtSmsCode.getEditTextTxt().trim();
        // The password is not trimmed, so any surrounding spaces reach checkPassword and the
        // request as typed.
        String password = mEtNewPassword.getText().toString();
        if (!CheckParameterUtil.checkPhoneNum(phone)) {
            showToastMsg(RHelper.getStringResNameByName(this, TextUtils.isEmpty(phone) ? "gy_phone_login_et_hint_txt" : "gy_phone_format_error_toast_txt"));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            showToastMsg(RHelper.getStringResNameByName(this, "gy_bind_phone_vercode_null"));
            return;
        }
        if (!CheckParameterUtil.checkPassword(password)) {
            showToastMsg(RHelper.getStringResNameByName(this, "gy_sms_password_format_error_toast_txt"));
            return;
        }
        GyyxModelListener listener = new GyyxModelListener() {
            @Override
            public void onSuccess(String str) {
                showToastMsg(RHelper.getStringResNameByName(GyFindPasswordNewPasswordActivity.this,
                        mSetPwdType == null ? "gy_find_password_success_toast_txt"
                                : "set".equals(mSetPwdType) ? "gy_set_password_success_toast_txt" : "gy_modify_password_success_toast_txt"));
                // 账号登录页（或账号中心）仍在下面，关闭本页即回到它
                viewFinish();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // 原因已由 BaseModel 提示，留在本页重试
            }
        };
        // Find mode sends no token. Set and modify pass loadAccountToken() as the first argument,
        // read at confirm time.
        if (mSetPwdType == null) {
            mAccountModel.findPassword(phone, smsCode, password, listener);
        } else {
            mAccountModel.modifyPassword(mAccountModel.loadAccountToken(), phone, smsCode, password, listener);
        }
    }

    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        // The countdown starts only after a confirmed send; the masked phone is appended to the
        // sent toast.
        mEtSmsCode.startTimer();
        showToastMsg(RHelper.getStringResNameByName(this, "gy_sms_code_sended_toast_txt") + phoneMask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold: this request code, the picture page's success result
        // code, and non-null data. Any other return leaves the code unsent.
        if (requestCode == REQUEST_PICTURE && resultCode == GyConstants.VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG && data != null) {
            mSmsCodePresenter.personSendSmsCode(getPhone(), mSmsType, data.getStringExtra("cookie"), data.getStringExtra("code"));
        }
    }
}
