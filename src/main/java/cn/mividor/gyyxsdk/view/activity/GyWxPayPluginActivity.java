package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.wyx.sw.WeChatPayEntity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 插件方式的微信支付（透明页面）：用插件实体的参数经微信 SDK 发起 PayReq，
 * 结果经 ListenerManager.getWxRechargeListener() 回报后关闭。
 * 微信把支付结果交给应用的 WXPayEntryActivity，由它把收到的 Intent 转给本页（onNewIntent）。
 */
public class GyWxPayPluginActivity extends GyBaseActivity implements IWXAPIEventHandler {
    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatPayEntity entity = (WeChatPayEntity) getIntent().getSerializableExtra("weChatPayEntity");
        mWxApi = WXAPIFactory.createWXAPI(this, entity.getAppId());
        if (!mWxApi.isWXAppInstalled()) {
            payFailed("gy_wx_recharge_uninstall_wx_client");
            return;
        }
        mWxApi.registerApp(entity.getAppId());
        PayReq request = new PayReq();
        request.appId = entity.getAppId();
        request.partnerId = entity.getPartnerId();
        request.prepayId = entity.getPrepayId();
        request.packageValue = entity.getPackageValue();
        request.nonceStr = entity.getNonceStr();
        request.timeStamp = entity.getTimeStamp();
        request.sign = entity.getSign();
        if (!mWxApi.sendReq(request)) {
            payFailed("gy_wx_recharge_send_fail_txt");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 0 成功，-2 用户取消，其余为失败
     */
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.i("微信支付结果 errCode : " + baseResp.errCode);
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            ListenerManager.getWxRechargeListener().onComplete(new Bundle());
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ListenerManager.getWxRechargeListener().onCancel();
        } else {
            ListenerManager.getWxRechargeListener().onError(new GyyxError(baseResp.errStr));
        }
        finish();
    }

    private void payFailed(String msgName) {
        ListenerManager.getWxRechargeListener().onError(new GyyxError(RHelper.getStringResNameByName(this, msgName)));
        finish();
    }
}
