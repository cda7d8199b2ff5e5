/*
 * Second step of phone binding. It takes the phone and its mask from the extras, reads the stored
 * bind type to decide whether a password must also be entered, and starts the countdown at once.
 * bindPhone validates the input and calls AccountModel.bindPhone with the stored account token. On
 * success it saves the returned mask, the bind type and possibly the login type, then returns
 * VIEW_FINISH_BINDING_PHONE_FLAG with the mask. A resend may need the picture check page; the
 * presenter runs the Runnable, and onActivityResult sends the code again with that page's cookie
 * and code.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.account.GyBaseSmsCodePresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.ISendSmsCodeFunctionView;
import cn.mividor.gyyxsdk.view.widget.GyCheckSmsCodeEditText;

/**
 * 绑定手机第二步：输入收到的短信验证码（账号还没有密码时同时设置密码）并绑定。
 * 成功以结果码 2（VIEW_FINISH_BINDING_PHONE_FLAG）返回，由输入手机号界面继续登录流程；返回键不带结果。
 */
public class GyPhoneBindingInputPasswordActivity extends GyBaseActivity implements ISendSmsCodeFunctionView {

    /**
     * Request code for the picture check page, matched again in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 1;

    GyBaseSmsCodePresenter mSmsCodePresenter;
    AccountModel mAccountModel;
    GyCheckSmsCodeEditText mEtSmsCode;
    EditText mEtPassword;
    String mPhone;
    boolean mNeedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_phone_binding_input_password"));
        setTitleBar(RHelper.getStringResNameByName(this, "gy_phone_binding_title_txt"));
        mSmsCodePresenter = new GyBaseSmsCodePresenter(this, this);
        mAccountModel = new AccountModel(this);
        // This extra is used as the phone for every resend and for the bind request; it is not
        // validated here.
        mPhone = getIntent().getStringExtra("phoneOrAccount");
        // 登录返回的 bindPhoneType 为 "0" 表示账号还没有密码，服务器要求绑定时一并设置
        mNeedPassword = "0".equals(mAccountModel.loadBindPhoneType());

        TextView tvPhoneMask = findViewById(RHelper.getIdResIDByName(this, "tv_bind_phone_mask"));
        // The mask passed from the previous page is appended to the sent text.
        tvPhoneMask.setText(RHelper.getStringResNameByName(this, "gy_sms_code_sended_toast_txt") + getIntent().getStringExtra("phoneMask"));
        mEtSmsCode = findViewById(RHelper.getIdResIDByName(this, "et_bind_sms_code"));
        mEtSmsCode.setEditHint(RHelper.getStringResNameByName(this, "gy_bind_phone_vercode_null"));
        mEtPassword = findViewById(RHelper.getIdResIDByName(this, "et_bind_password"));
        // When no password is needed the field is only hidden; bindPhone then sends null and skips
        // the password check.
        mEtPassword.setVisibility(mNeedPassword ? View.VISIBLE : View.GONE);
        Button btnBind = findViewById(RHelper.getIdResIDByName(this, "btn_bind_phone_confirm"));

        // 验证码刚由上一页发出，先开始倒计时；倒计时结束后可重新获取
        mEtSmsCode.startTimer();
        mEtSmsCode.setOnSendClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends use the bind-phone code type, the same as the first send.
                mSmsCodePresenter.personCheckPhoneAndSendSmsCode(mPhone, GyConstants.GY_SEND_CODE_TYPE_BIND_PHONE, new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(GyPhoneBindingInputPasswordActivity.this, GyPictureVerificationActivity.class), REQUEST_PICTURE);
                    }
                });
            }
        });
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "iv_back_for_left")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindPhone() {
        String smsCode = mEtSmsCode.getEditTextTxt().trim();
        // password stays null when it is not needed, so checkPassword is never called with null.
        String password = mNeedPassword ? mEtPassword.getText().toString() : null;
        // The code is checked before the password, and only one toast shows per tap.
        if (TextUtils.isEmpty(smsCode)) {
            showToastMsg(RHelper.getStringResNameByName(this, "gy_bind_phone_vercode_null"));
            return;
        }
        if (mNeedPassword && !CheckParameterUtil.checkPassword(password)) {
            showToastMsg(RHelper.getStringResNameByName(this, "gy_sms_password_format_error_toast_txt"));
            return;
        }
        // The token is loaded at tap time, not in onCreate.
        mAccountModel.bindPhone(mAccountModel.loadAccountToken(), mPhone, smsCode, password, new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                String phoneMask = JsonUtil.getStringByJson(json, "phone");
                mAccountModel.savePhoneMask(phoneMask);
                // The bind type becomes "1" only when a password was just set, so mNeedPassword
                // would now be false on a reopened page.
                if (mNeedPassword) {
                    mAccountModel.saveBindPhoneType("1");
                }
                // 与悬浮窗绑定手机一致：第三方登录保留原类型，其他类型绑定后按手机账号处理
                String loginType = mAccountModel.loadLoginType();
                // Example: "wechat" stays "wechat", while any other value, including null, is
                // replaced with LOGIN_TYPE_PHONE.
                if (!"wechat".equals(loginType) && !"qq".equals(loginType) && !"weibo".equals(loginType)) {
                    mAccountModel.saveLoginType(GyConstants.LOGIN_TYPE_PHONE);
                }
                // The toast text is the message taken from the server response.
                showToastMsg(JsonUtil.getMessageByJson(json));
                Intent data = new Intent();
                data.putExtra("phoneMask", phoneMask);
                // The result code and Intent are set before viewFinish, which is called last.
                setFinishResultCodeAndIntent(GyConstants.VIEW_FINISH_BINDING_PHONE_FLAG, data);
                viewFinish();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // 原因已由 BaseModel 提示，留在本页重试
            }
        });
    }

    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        // The countdown restarts after each confirmed resend.
        mEtSmsCode.startTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than the picture page's success flag with non-null data leaves the code
        // unsent.
        if (requestCode == REQUEST_PICTURE && resultCode == GyConstants.VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG && data != null) {
            mSmsCodePresenter.personSendSmsCode(mPhone, GyConstants.GY_SEND_CODE_TYPE_BIND_PHONE, data.getStringExtra("cookie"), data.getStringExtra("code"));
        }
    }
}
