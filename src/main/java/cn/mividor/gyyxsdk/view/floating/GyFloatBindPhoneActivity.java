/*
 * Binds a phone number to the logged-in account from the floating account center. The view
 * collects the phone number and SMS code and forwards clicks to GyFloatBindPhonePresenter. When
 * the presenter asks for a picture code, GyPictureVerificationActivity opens, and the cookie and
 * code it returns are sent back with the phone number to request the SMS. viewFinish sets
 * VIEW_FINISH_BIND_PHONE_BACK_FLAG, the only result that tells the caller a bind happened.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.mividor.gyyxsdk.presenter.floating.GyFloatBindPhonePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;
import cn.mividor.gyyxsdk.view.activity.GyPictureVerificationActivity;
import cn.mividor.gyyxsdk.view.interfaces.IFloatBindPhoneView;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;
import cn.mividor.gyyxsdk.view.widget.TimeButton;

/**
 * 悬浮窗账号中心的绑定手机：手机号 + 短信验证码（必要时先图片验证）。绑定成功以结果码 10 返回，账号中心据此刷新。
 */
public class GyFloatBindPhoneActivity extends GyBaseActivity implements IFloatBindPhoneView {

    /**
     * The only request code used here; the result code is also checked before acting.
     */
    private static final int REQUEST_PICTURE_VERIFICATION = 1;

    private GyFloatBindPhonePresenter presenter;
    private EditText etPhoneNumber;
    private EditText etVerCode;
    private TimeButton btnVerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_bind_phone"));
        presenter = new GyFloatBindPhonePresenter(this, this);
        FloatCustToolbar toolbar = findViewById(RHelper.getIdResIDByName(this, "float_bind_phone_toolbar"));
        toolbar.setTitleText(RHelper.getStringResNameByName(this, "gy_float_bind_phone_title_txt"));
        toolbar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View v) {
                // 返回不刷新账号中心
                finish();
            }
        });
        etPhoneNumber = findViewById(RHelper.getIdResIDByName(this, "et_bind_phone_number"));
        etVerCode = findViewById(RHelper.getIdResIDByName(this, "et_bind_phone_vercode"));
        btnVerCode = findViewById(RHelper.getIdResIDByName(this, "btn_bind_phone_vercode"));
        btnVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read at tap time; validation is left to the presenter.
                presenter.personSendSmsCode(getPhoneNumber());
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "btn_bind_phone_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No arguments are passed; the presenter can read the inputs back through
                // getPhoneNumber and getVerCode.
                presenter.personBindPhoneNumber();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press on the picture page sets no result, and a missing intent is ignored, so the
        // user must tap the code button again.
        if (requestCode == REQUEST_PICTURE_VERIFICATION
                && resultCode == GyConstants.VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG && data != null) {
            // The phone number is read again from the field rather than kept from the first tap.
            presenter.personSendSmsNumber(getPhoneNumber(), data.getStringExtra("cookie"), data.getStringExtra("code"));
        }
    }

    @Override
    public void showPictureVerificationView() {
        startActivityForResult(new Intent(this, GyPictureVerificationActivity.class), REQUEST_PICTURE_VERIFICATION);
    }

    @Override
    public String getPhoneNumber() {
        return etPhoneNumber.getText().toString().trim();
    }

    @Override
    public String getVerCode() {
        return etVerCode.getText().toString().trim();
    }

    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        // The countdown starts only when the presenter reports the SMS as sent; both arguments are
        // unused here.
        btnVerCode.startTimer();
    }

    /**
     * 绑定成功后由 presenter 调用：以结果码 10 通知账号中心刷新
     */
    @Override
    public void viewFinish() {
        setResult(GyConstants.VIEW_FINISH_BIND_PHONE_BACK_FLAG);
        finish();
    }
}
