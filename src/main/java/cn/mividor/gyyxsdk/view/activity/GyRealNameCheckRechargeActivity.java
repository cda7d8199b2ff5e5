/*
 * Invisible gate in front of recharge that finishes on every path. With no saved account token it
 * reports an error to the recharge listener at once. Otherwise it calls
 * BasePresenter.programRealNameCheck with "pay" and routes by callback: to identity check, to
 * GyRechargeActivity, or to the recharge listener's onError. The "rechargeInfo" bundle from the
 * incoming intent is forwarded unchanged to whichever page comes next.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;

/**
 * 充值前的实名检查（透明页面）：需要实名 → 实名认证页；不需要或已实名 → 充值页；失败 → 回调游戏。
 */
public class GyRealNameCheckRechargeActivity extends GyBaseActivity implements IGyBaseView {
    /**
     * Order data from the caller; it is null when the extra is absent and is passed on as it is.
     */
    private Bundle mRechargeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRechargeInfo = getIntent().getBundleExtra("rechargeInfo");
        // 未登录时实名检查会走“登录完成”，充值不能走那条路
        if (TextUtils.isEmpty(new AccountModel(this).loadAccountToken())) {
            rechargeFailed(RHelper.getStringResNameByName(this, "gy_recharge_need_login_txt"));
            return;
        }
        new BasePresenter(this, this).programRealNameCheck("pay", new BasePresenter.GyIdentityCheckListener() {
            @Override
            public void turnIdentityCheckActivity(String loginType, String type, String requestType) {
                Intent intent = new Intent(GyRealNameCheckRechargeActivity.this, GyIdentityCheckActivity.class);
                intent.putExtra("checkRealNameType", loginType);
                intent.putExtra("checkRealNameCode", type);
                intent.putExtra("requestType", requestType);
                // The identity check page receives the order so that it can continue into recharge
                // after verification.
                intent.putExtra("rechargeInfo", mRechargeInfo);
                startActivity(intent);
                finish();
            }

            @Override
            public void unOpenOrAlreadyRealName() {
                // Not required or already verified both lead to the same recharge path.
                showRechargeActivity();
            }

            @Override
            public void showRechargeActivity() {
                Intent intent = new Intent(GyRealNameCheckRechargeActivity.this, GyRechargeActivity.class);
                intent.putExtra("rechargeInfo", mRechargeInfo);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(String error) {
                // error 是服务端返回的原文，取其中的 subMsg
                String msg = JsonUtil.getStringByJson(error, "subMsg");
                // Falls back to a local message when subMsg is empty or missing from the server
                // text.
                rechargeFailed(TextUtils.isEmpty(msg) ? RHelper.getStringResNameByName(GyRealNameCheckRechargeActivity.this, "gy_recharge_real_name_check_fail_txt") : msg);
            }
        });
    }

    /**
     * The only failure exit: the game learns of it through the recharge listener, then this page
     * closes.
     */
    private void rechargeFailed(String msg) {
        ListenerManager.getRechargeListener().onError(new GyyxError(msg));
        finish();
    }
}
