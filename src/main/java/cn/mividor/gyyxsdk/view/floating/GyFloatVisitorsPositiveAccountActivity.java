/*
 * Upgrades a guest to a formal account with an account name and password the user chooses. Input
 * is first checked locally; then BasePresenter.programRealNameCheck with the upgrade flag picks
 * the route. When the returned type is CHECK_MUST_REAL_NAME_TYPE, the account and password go to
 * GyIdentityCheckActivity; otherwise visitorUpgradeByAccount is called directly with the stored
 * token. A static instance reference lets other screens close this page through closeActivity.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.CheckParameterUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.activity.GyBaseActivity;
import cn.mividor.gyyxsdk.view.activity.GyIdentityCheckActivity;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;
import cn.mividor.gyyxsdk.view.widget.FloatCustToolbar;

/**
 * 游客以账号 + 密码升级为正式账号。实名开关为 "2"（必须实名）时先实名认证，升级在实名接口里一并完成；
 * 否则直接升级。
 */
public class GyFloatVisitorsPositiveAccountActivity extends GyBaseActivity implements IGyBaseView {

    /**
     * Request code for the identity check page; onActivityResult reacts only to this one.
     */
    private static final int REQUEST_IDENTITY_CHECK = 100;

    /**
     * 当前界面，供 closeActivity() 从别处关闭（onCreate 设置，onDestroy 清空）
     */
    private static GyFloatVisitorsPositiveAccountActivity instance;

    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_float_visitors_positive_account"));
        // Set on every create, so closeActivity targets the most recently created page.
        instance = this;
        FloatCustToolbar toolbar = findViewById(RHelper.getIdResIDByName(this, "float_visitors_positive_account_toolbar"));
        toolbar.setTitleText(RHelper.getStringResNameByName(this, "gy_float_visitors_positive_account_title_txt"));
        toolbar.setOnLeftImageClickListener(new FloatCustToolbar.OnLeftImageClickListener() {
            @Override
            public void onImageClick(View v) {
                viewFinish();
            }
        });
        etAccount = findViewById(RHelper.getIdResIDByName(this, "et_positive_account"));
        etPassword = findViewById(RHelper.getIdResIDByName(this, "et_positive_account_password"));
        findViewById(RHelper.getIdResIDByName(this, "btn_positive_account_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so leading and trailing spaces never
                // reach the checks or the server.
                personUpgrade(etAccount.getText().toString().trim(), etPassword.getText().toString().trim());
            }
        });
    }

    private void personUpgrade(final String account, final String password) {
        String toast = null;
        // Checks run in order and only the first failure is shown; for example, an empty account
        // plus a bad password shows only the account hint.
        if (TextUtils.isEmpty(account)) {
            toast = "gy_account_login_et_hint_txt";
        } else if (TextUtils.isEmpty(password)) {
            toast = "gy_remind_password_toast_txt";
        } else if (!CheckParameterUtil.isAccountQualified(account)) {
            toast = "gy_format_error_account_toast_txt";
        } else if (!CheckParameterUtil.checkPassword(password)) {
            toast = "gy_format_error_password_toast_txt";
        }
        // toast holds a resource name, not text; null means all four checks passed.
        if (toast != null) {
            showToastMsg(RHelper.getStringResNameByName(this, toast));
            return;
        }
        new BasePresenter(this, this).programRealNameCheck(GyConstants.UPGRADE_PAGE_FLAG_VALUE, new BasePresenter.GyIdentityCheckListener() {
            @Override
            public void turnIdentityCheckActivity(String loginType, String type, String requestType) {
                // Any other type returned through this callback is treated as not needing
                // verification, and the upgrade runs directly.
                if (GyConstants.CHECK_MUST_REAL_NAME_TYPE.equals(type)) {
                    turnIdentityCheck(loginType, type, requestType, account, password);
                } else {
                    visitorUpgradeByAccount(account, password);
                }
            }

            @Override
            public void unOpenOrAlreadyRealName() {
                visitorUpgradeByAccount(account, password);
            }

            @Override
            public void showRechargeActivity() {
                // 仅支付使用，升级不会回调
            }

            // Nothing is shown here and the page stays open for another try.
            @Override
            public void onFail(String error) {
                // 失败提示已由 BaseModel 给出
                LogUtil.e("visitor upgrade real name check failed : " + error);
            }
        });
    }

    /**
     * 先实名：实名界面用账号、密码调用实名升级接口
     */
    private void turnIdentityCheck(String loginType, String realNameCode, String requestType, String account, String password) {
        // The account and password travel as extras, and VISITOR_UPGRADE_FLAG marks the account
        // variant of the upgrade for the identity page.
        Intent intent = new Intent(this, GyIdentityCheckActivity.class);
        intent.putExtra(GyConstants.CHECK_REAL_NAME_TYPE, loginType);
        intent.putExtra(GyConstants.CHECK_REAL_NAME_CODE, realNameCode);
        intent.putExtra(GyConstants.CHECK_REAL_NAME_REQUEST_TYPE, requestType);
        intent.putExtra(GyConstants.VISITOR_UPGRADE_FLAG, GyConstants.VISITOR_UPGRADE_ACCOUNT_TYPE);
        intent.putExtra(GyConstants.VISITOR_UPGRADE_ACCOUNT, account);
        intent.putExtra(GyConstants.VISITOR_UPGRADE_PASSWORD, password);
        // Started for a result so that the outcome comes back to onActivityResult.
        startActivityForResult(intent, REQUEST_IDENTITY_CHECK);
    }

    private void visitorUpgradeByAccount(String account, String password) {
        AccountModel accountModel = new AccountModel(this);
        // The guest's current token identifies which guest account is upgraded.
        accountModel.visitorUpgradeByAccount(accountModel.loadAccountToken(), account, password, new GyyxModelListener() {
            @Override
            public void onSuccess(String data) {
                showToastMsg(RHelper.getStringResNameByName(GyFloatVisitorsPositiveAccountActivity.this, "gy_float_visitors_positive_success_toast_txt"));
                // The success toast is shown first, then viewFinish closes the page.
                viewFinish();
            }

            @Override
            public void onFail(int code, String message) {
                // 失败提示（如账号已存在）已由 BaseModel 给出
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancellations and results without data are ignored, and the page stays open.
        if (requestCode == REQUEST_IDENTITY_CHECK && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra(GyConstants.ISSUCCESS_REAL_NAME, false)) {
                // 实名并升级成功
                finish();
            } else if (data.getBooleanExtra(GyConstants.ISCLOSE_REAL_NAME, false)) {
                // The identity page was closed without verifying, so no upgrade happened; the user
                // is told that verification is required, and the page stays open.
                showToastMsg(RHelper.getStringResNameByName(this, "gy_float_upgrade_need_real_name_toast_txt"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that closeActivity has nothing to finish after destruction.
        instance = null;
    }

    /**
     * Static entry point that does nothing when no page is alive.
     */
    public static void closeActivity() {
        if (instance != null) {
            instance.finish();
        }
    }
}
