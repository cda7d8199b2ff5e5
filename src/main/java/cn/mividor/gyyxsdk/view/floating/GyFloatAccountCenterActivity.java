/*
 * Account center opened from the floating ball. The presenter picks one of three views: an account
 * center whose action is bind phone, a phone center whose action is set or modify password, or a
 * third-party view with no action. isPhoneCenter is set by showAccountCenter and showPhoneCenter
 * and decides what the action button does. The bind phone and password screens are started for a
 * result, and when they return the presenter is asked to refresh the view through the
 * IFloatAccountCenterView methods.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.presenter.floating.GyFloatAccountCenterPresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;
import cn.mividor.gyyxsdk.view.activity.GyFindPasswordNewPasswordActivity;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;
import cn.mividor.gyyxsdk.view.interfaces.IFloatAccountCenterView;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;

/**
 * 悬浮窗账号中心：显示脱码账号/手机号或第三方账号；账号用户可绑定手机，手机用户可设置/修改密码；
 * 礼包、精彩活动（暂未开放）；切换账号。
 */
public class GyFloatAccountCenterActivity extends GyBaseActivity implements IFloatAccountCenterView {

    /**
     * These request codes exist only to tell the two child screens apart in onActivityResult.
     */
    private static final int REQUEST_BIND_PHONE = 1;
    private static final int REQUEST_MODIFY_PASSWORD = 2;

    private GyFloatAccountCenterPresenter presenter;
    private TextView tvLabel;
    private TextView tvValue;
    // 账号中心为"绑定手机"，手机中心为"设置密码"/"修改密码"，第三方账号不显示
    private TextView tvAction;
    // 当前显示的是手机中心（按钮打开设置/修改密码）
    private boolean isPhoneCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_account_center"));
        // Created before initView, whose click listeners call into it.
        presenter = new GyFloatAccountCenterPresenter(this, this);
        initView();
        // Must run after initView, because the presenter answers through show*Center, which writes
        // to tvLabel, tvValue and tvAction.
        presenter.programAccountOrPhoneCenter();
    }

    private void initView() {
        FloatCustToolbar toolbar = findViewById(RHelper.getIdResIDByName(this, "float_account_center_toolbar"));
        toolbar.setTitleText(RHelper.getStringResNameByName(this, "gy_float_account_center_title_txt"));
        toolbar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View v) {
                viewFinish();
            }
        });
        tvLabel = findViewById(RHelper.getIdResIDByName(this, "tv_center_label"));
        tvValue = findViewById(RHelper.getIdResIDByName(this, "tv_center_value"));
        tvAction = findViewById(RHelper.getIdResIDByName(this, "tv_center_action"));
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone center reads the saved bind-phone type to choose set or modify. The
                // account center leaves the next step to the presenter's login-type check.
                if (isPhoneCenter) {
                    showModifyPasswordView(new AccountModel(GyFloatAccountCenterActivity.this).loadBindPhoneType());
                } else {
                    presenter.programLoginType();
                }
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "tv_center_gift")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.personClickPackageCenter();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "tv_center_activity")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.personClickWonderfulActivities();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "btn_center_switch_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is told first; then the login screen opens and this page closes.
                presenter.personClickSwitchAccount();
                startActivity(new Intent(GyFloatAccountCenterActivity.this, GyLoginMainActivity.class));
                viewFinish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code is passed on, including the one from a back press, so the presenter
        // decides whether to refresh.
        if (requestCode == REQUEST_BIND_PHONE) {
            // 绑定成功（结果码 10）后账号变为手机账号，刷新为手机中心
            presenter.programPhoneCenter(resultCode);
        } else if (requestCode == REQUEST_MODIFY_PASSWORD) {
            // Any return from the password page re-queries the button text, whether or not the
            // password was changed.
            presenter.programModifyPwdText();
        }
    }

    @Override
    public void showAccountCenter() {
        // Cleared so that a later action tap goes to bind phone rather than to the password
        // screen.
        isPhoneCenter = false;
        tvLabel.setText(RHelper.getStringResNameByName(this, "gy_float_center_account_label_txt"));
        tvValue.setText(presenter.programMaskAccount());
        tvAction.setText(RHelper.getStringResNameByName(this, "gy_float_center_bind_phone_txt"));
        tvAction.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPhoneCenter() {
        // The action text is not set here but left to programModifyPwdText.
        isPhoneCenter = true;
        tvLabel.setText(RHelper.getStringResNameByName(this, "gy_float_center_phone_label_txt"));
        tvValue.setText(presenter.programMaskPhoneNumber());
        tvAction.setVisibility(View.VISIBLE);
        presenter.programModifyPwdText();
    }

    @Override
    public void showThirdCenter(String label, boolean b, String maskPhone) {
        tvLabel.setText(label);
        tvLabel.setVisibility(b ? View.VISIBLE : View.GONE);
        tvValue.setText(maskPhone);
        tvAction.setVisibility(View.GONE);
    }

    @Override
    public void showMaskPhoneNumber(String maskPhone) {
        tvValue.setText(maskPhone);
    }

    @Override
    public void showModifyPasswordView(String bindPhoneType) {
        Intent intent = new Intent(this, GyFindPasswordNewPasswordActivity.class);
        // "0" opens the new-password page in "set" mode; any other value, including null, opens it
        // in "modify" mode.
        intent.putExtra(GyConstants.GY_SET_PWD_TYPE, "0".equals(bindPhoneType) ? "set" : "modify");
        startActivityForResult(intent, REQUEST_MODIFY_PASSWORD);
    }

    @Override
    public void showBindPhoneView(String loginType) {
        // loginType is not used here, so the same bind page always opens.
        startActivityForResult(new Intent(this, GyFloatBindPhoneActivity.class), REQUEST_BIND_PHONE);
    }

    @Override
    public void showSetPwdText() {
        tvAction.setText(RHelper.getStringResNameByName(this, "gy_float_center_set_pwd_txt"));
    }

    @Override
    public void showModifyPwdText() {
        tvAction.setText(RHelper.getStringResNameByName(this, "gy_float_center_modify_pwd_txt"));
    }
}
