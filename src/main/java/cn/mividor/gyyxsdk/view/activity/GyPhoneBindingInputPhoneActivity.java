/*
 * Collects a phone number to bind and asks the presenter to send an SMS code for it. On success it
 * opens the password-entry screen for a result. The picture-check screen can also be opened, and
 * its result resends the SMS request with the cookie and code it returns. Skipping, the back arrow
 * and the hardware back key all go through turnRealNameCheck, which logs a skip and reports
 * success to the presenter. The two intent extras are read after initView and initEvent, which is
 * fine because they are only used in click and result callbacks.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mividor.gyyxsdk.model.StatisticsModel;
import cn.mividor.gyyxsdk.presenter.account.GyPhoneBindingInputPhonePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.view.interfaces.IPhoneBindingInputPhoneView;
import cn.mividor.gyyxsdk.view.widget.GyAccountEditText;

/**
 * 手机绑定输入手机号界面
 */

public class GyPhoneBindingInputPhoneActivity extends GyBaseActivity implements IPhoneBindingInputPhoneView {

    GyPhoneBindingInputPhonePresenter mPhoneBindingInputPhonePresenter;
    Button mBtnPhoneBinding;
    GyAccountEditText mEtAccount;
    TextView mTvNoBinding;
    ImageView mIvLeftBack;
    /**
     * Taken from the real_name_turn_flag extra and passed unchanged to the password screen and the
     * presenter.
     */
    String mRequestType;
    /**
     * Taken from binding_phone_type_flag. Only the value visitor changes how a skip is handled.
     */
    String mLoginType;//原登录类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks one of two layouts by the orientation setting. Both must define every id that
        // initView looks up by name.
        if (GameParamManager.isScreenOrientation()) {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_phone_binding_input_phone"));
        } else {
            setContentView(RHelper.getLayoutResIDByName(this, "flypig_protrait_activity_phone_binding_input_phone"));
        }
        mPhoneBindingInputPhonePresenter = new GyPhoneBindingInputPhonePresenter(this, this);
        // Sent before the views are bound, once each time this screen is created.
        mPhoneBindingInputPhonePresenter.sendPoint(StatisticsModel.PointType.OPEN_BIND_PHONE);
        initView();
        initEvent();
        Intent intent = getIntent();
        mRequestType = intent.getStringExtra("real_name_turn_flag");
        mLoginType=intent.getStringExtra("binding_phone_type_flag");
    }

    private void initView() {
        mBtnPhoneBinding = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_phone_binding"));
        mEtAccount = (GyAccountEditText) findViewById(RHelper.getIdResIDByName(this, "et_account"));
        mEtAccount.setEditHint(RHelper.getStringResNameByName(this, "gy_phone_login_et_hint_txt"));
        mTvNoBinding = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_no_binding"));
        mIvLeftBack = (ImageView) findViewById(RHelper.getIdResIDByName(this, "iv_back_for_left"));
        setTitleBar(RHelper.getStringResNameByName(this, "gy_phone_binding_title_txt"));
    }

    private void initEvent() {
        mBtnPhoneBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current field text is sent as typed. A successful send continues in
                // sendedSmsCodeSuccess.
                mPhoneBindingInputPhonePresenter.personSendSmsCode(mEtAccount.getEditTextTxt());
            }
        });
        mTvNoBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnRealNameCheck();
            }
        });

        mIvLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnRealNameCheck();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 keeps a held key from reporting the skip more than once.
        // super.onKeyDown still runs afterwards, so the default back handling also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            turnRealNameCheck();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sendedSmsCodeSuccess(String phoneOrAccount, String phoneMask) {
        Intent intent = new Intent(this, GyPhoneBindingInputPasswordActivity.class);
        intent.putExtra("phoneOrAccount", phoneOrAccount);
        intent.putExtra("phoneMask", phoneMask);
        intent.putExtra("real_name_turn_flag", mRequestType);
        // Request code 0 is used for the password screen. When it returns with the upgrade result
        // code, this screen closes as well.
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture check's result carries "cookie" and "code" and resends the SMS request for
        // the phone still typed in the field.
        if (GyConstants.VIEW_FINISH_PICTURE_VERIFY_BACK_FLAG == resultCode) {
            String cookie = data.getStringExtra("cookie");
            String code = data.getStringExtra("code");
            mPhoneBindingInputPhonePresenter.personSendSmsNumber(mEtAccount.getEditTextTxt(), cookie, code);
        }
        // The upgrade result closes this screen. Any other result goes to the presenter unless it
        // answers the real-name check.
        if (GyConstants.ANONYMOUS_BINDING_PHONE_UPGRADE_FLAG == resultCode) {
            viewFinish();
        } else if (GyConstants.BINDING_PHONE_TURN_REALNAME_FLAG != requestCode) {
            mPhoneBindingInputPhonePresenter.programActivityResult(requestCode, resultCode, data, mRequestType);
        }
    }


    @Override
    public void showPictureVerificationView() {
        Intent intent = new Intent(this, GyPictureVerificationActivity.class);
        // Request code 1 is used for the picture check. onActivityResult recognises its answer by
        // result code, not by this request code.
        startActivityForResult(intent,1);
    }

    private void turnRealNameCheck() {
        mPhoneBindingInputPhonePresenter.lingGeDotEvent(StatisticsModel.LingGeDotEventType.LINGGE_NOT_BIND_PHONE);
        AppLogUpload.onEvent(StatisticsModel.AppLogEventEnum.APPLOG_NOT_BIND_PHONE.name());
        // For any login type other than visitor, including null, the presenter is given feizhu and
        // this screen closes. A visitor stays on the screen, and the presenter receives visitor
        // itself.
        if (!"visitor".equals(mLoginType)) {
            mPhoneBindingInputPhonePresenter.programCallBackSuccess("feizhu", mRequestType);
            finish();
        } else {
            mPhoneBindingInputPhonePresenter.programCallBackSuccess(mLoginType, mRequestType);
        }
    }
}
