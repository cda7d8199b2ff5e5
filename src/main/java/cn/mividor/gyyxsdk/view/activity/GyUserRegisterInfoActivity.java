/*
 * Shows the formal account and password created for a guest after real-name verification, and can
 * only be left through the continue button. Continue goes first to GyGameAgeAppropriateActivity
 * when GyConstants holds an age-appropriate message, passing requestType along. Otherwise "pay"
 * opens GyRechargeActivity with the forwarded rechargeInfo. Any other requestType completes login
 * through BasePresenter.setResultData with the saved login type.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;

/**
 * 游客实名认证后，展示为其生成的正式账号和密码；
 * 继续：anti_addict 完成登录，pay 打开充值界面（带 rechargeInfo）。
 */
public class GyUserRegisterInfoActivity extends GyBaseActivity implements IGyBaseView {

    /**
     * Taken from the "requestType" extra; goOn uses it to choose between recharge and login
     * completion.
     */
    private String requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_user_register_info"));
        Intent intent = getIntent();
        requestType = intent.getStringExtra("requestType");

        TextView tvAccount = findViewById(RHelper.getIdResIDByName(this, "tv_formal_account"));
        TextView tvPassword = findViewById(RHelper.getIdResIDByName(this, "tv_formal_password"));
        // Label text followed by the value from the launching intent; the account and password
        // reach this page only as extras.
        tvAccount.setText(RHelper.getStringResNameByName(this, "gy_user_register_info_account_txt")
                + intent.getStringExtra("formal_account"));
        tvPassword.setText(RHelper.getStringResNameByName(this, "gy_user_register_info_password_txt")
                + intent.getStringExtra("formal_password"));

        // 实名认证说明
        TextView tvExplain = findViewById(RHelper.getIdResIDByName(this, "tv_realname_explain"));
        // Opens the explanation page on top; this page stays underneath, so going back lands here
        // again.
        tvExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GyUserRegisterInfoActivity.this, GyRealNameExplainActivity.class));
            }
        });

        Button btnContinue = findViewById(RHelper.getIdResIDByName(this, "btn_register_info_continue"));
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
    }

    private void goOn() {
        // 与非游客的实名成功路径一致：有游戏适龄提示时先进入适龄提示界面
        if (!TextUtils.isEmpty(GyConstants.getInstance().getAppropriateAgeGameMsg())) {
            Intent intent = new Intent(this, GyGameAgeAppropriateActivity.class);
            intent.putExtra("requestType", requestType);
            startActivity(intent);
            finish();
            return;
        }
        // Only the exact string "pay" opens recharge; null or any other value falls through to the
        // login branch.
        if ("pay".equals(requestType)) {
            Intent intent = new Intent(this, GyRechargeActivity.class);
            // The order bundle is read from this page's own launching intent at click time rather
            // than stored in onCreate.
            intent.putExtra("rechargeInfo", getIntent().getBundleExtra("rechargeInfo"));
            startActivity(intent);
            finish();
        } else {
            // anti_addict：以正式账号的登录类型完成登录，并关闭本界面
            new BasePresenter(this, this).setResultData(new AccountModel(this).loadLoginType());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键：只能通过继续按钮离开，登录或充值才能走完
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key stops the default handling, so back never finishes this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
