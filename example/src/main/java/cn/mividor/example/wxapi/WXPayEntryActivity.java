/*
 * Receives WeChat's pay result. onCreate and onNewIntent pass the incoming intent to the WeChat
 * API, which calls back onResp. onResp maps the error code to the SDK's WeChat recharge listener,
 * then finishes.
 */
package cn.mividor.example.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 游戏的一部分：微信只把支付结果交给应用自己包名下的 wxapi.WXPayEntryActivity（游戏清单里声明，exported）。
 * 把结果转给 SDK 的微信充值监听：0 成功，-2 取消，其余失败；然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, GyConstants.getInstance().getWxPayAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() on the latest delivery when the Activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 0 is ERR_OK and -2 is ERR_USER_CANCEL; any other code becomes an error carrying errStr.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ListenerManager.getWxRechargeListener().onComplete(new Bundle());
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ListenerManager.getWxRechargeListener().onCancel();
        } else {
            ListenerManager.getWxRechargeListener().onError(new GyyxError(resp.errStr));
        }
        // Finishes on every branch once the listener has been called.
        finish();
    }
}
