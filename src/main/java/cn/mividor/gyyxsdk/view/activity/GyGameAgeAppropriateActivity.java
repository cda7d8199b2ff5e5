/*
 * Shows an age-appropriateness notice whose text comes from GyConstants. What the close button
 * does depends on the requestType extra. anti_addict reports a login error; pay logs out. upgrade
 * closes both visitor upgrade screens and logs out. login logs out when realNameType is "1" and
 * otherwise reports a login error. Any other requestType, including null, leaves the screen open.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.floating.GyFloatVisitorsPositiveAccountActivity;
import cn.mividor.gyyxsdk.view.floating.GyFloatVisitorsPositivePhoneActivity;

public class GyGameAgeAppropriateActivity extends GyBaseActivity {

    private TextView tvContent;
    private Button btnClose;

    private String requestType;
    private String realNameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_game_age_appropriate"));
        Intent intent = getIntent();
        this.requestType = intent.getStringExtra("requestType");
        this.realNameType = intent.getStringExtra("realNameType");
        initView();
        initEvent();
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_age_appropriate);
        btnClose = findViewById(R.id.btn_close);
    }

    private void initEvent() {
        // An empty or null message keeps the text defined in the layout.
        String appropriateAgeGameMsg = GyConstants.getInstance().getAppropriateAgeGameMsg();
        if (!TextUtils.isEmpty(appropriateAgeGameMsg)) {
            tvContent.setText(appropriateAgeGameMsg);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch checks for emptiness first, so a missing extra matches no branch and
                // the click does nothing.
                if (!TextUtils.isEmpty(requestType) && requestType.equals("anti_addict")) {
                    finish();
                    // The screen is finished before the login listener gets the "游戏适龄拦截" error.
                    ListenerManager.getLoginListener().onError(new GyyxError("游戏适龄拦截"));
                } else if (!TextUtils.isEmpty(requestType) && requestType.equals("pay")) {
                    finish();
                    GyyxMobile.getInstance().logout(ListenerManager.getLogoutListener(), GyGameAgeAppropriateActivity.this);
                } else if (!TextUtils.isEmpty(requestType) && requestType.equals("upgrade")) {
                    finish();
                    // Both visitor upgrade screens are closed before logout, so neither stays on
                    // screen after the session ends.
                    GyFloatVisitorsPositiveAccountActivity.closeActivity();
                    GyFloatVisitorsPositivePhoneActivity.closeActivity();
                    GyyxMobile.getInstance().logout(ListenerManager.getLogoutListener(), GyGameAgeAppropriateActivity.this);
                } else if (!TextUtils.isEmpty(requestType) && requestType.equals("login")) {
                    // With realNameType "1" the user is logged out instead of getting a login
                    // error. Here logout runs before finish, the reverse of the other branches.
                    if (!TextUtils.isEmpty(realNameType) && realNameType.equals("1")) {
                        // 实名类型为1时注销
                        GyyxMobile.getInstance().logout(ListenerManager.getLogoutListener(), GyGameAgeAppropriateActivity.this);
                        finish();
                    } else {
                        finish();
                        ListenerManager.getLoginListener().onError(new GyyxError("游戏适龄拦截"));
                    }
                }
            }
        });
    }
}
