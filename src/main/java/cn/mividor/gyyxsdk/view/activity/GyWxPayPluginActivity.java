/*
 * Sends a WeChat payment request built from order fields supplied by the plugin, then closes at
 * once. It reads a WeChatPayEntity from the "weChatPayEntity" extra, checks that the WeChat client
 * is installed, records the app id in GyConstants, registers the app and fills a PayReq field by
 * field. Failures up to and including the send are reported to the WeChat recharge listener; after
 * a successful send the page simply finishes.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.wyx.sw.WeChatPayEntity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 插件方式的微信支付（透明页面）：用插件实体的参数经微信 SDK 发起 PayReq，发出后关闭。
 * 与 SDK 方式相同，app id 存入 GyConstants；微信把支付结果交给游戏的 WXPayEntryActivity，
 * 由它经 ListenerManager.getWxRechargeListener() 回报。
 */
public class GyWxPayPluginActivity extends GyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatPayEntity entity = (WeChatPayEntity) getIntent().getSerializableExtra("weChatPayEntity");
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, entity.getAppId());
        // Checked before anything is stored, so a missing client leaves the saved app id
        // untouched.
        if (!wxApi.isWXAppInstalled()) {
            payFailed("gy_wx_recharge_uninstall_wx_client");
            return;
        }
        GyConstants.getInstance().setWxPayAppId(entity.getAppId());
        wxApi.registerApp(entity.getAppId());
        PayReq request = new PayReq();
        request.appId = entity.getAppId();
        request.partnerId = entity.getPartnerId();
        request.prepayId = entity.getPrepayId();
        request.packageValue = entity.getPackageValue();
        request.nonceStr = entity.getNonceStr();
        request.timeStamp = entity.getTimeStamp();
        request.sign = entity.getSign();
        // A false return means the request never reached WeChat; a true return says nothing about
        // the payment outcome.
        if (!wxApi.sendReq(request)) {
            payFailed("gy_wx_recharge_send_fail_txt");
            return;
        }
        finish();
    }

    /**
     * msgName is a string resource name and is resolved here before the error is built.
     */
    private void payFailed(String msgName) {
        ListenerManager.getWxRechargeListener().onError(new GyyxError(RHelper.getStringResNameByName(this, msgName)));
        finish();
    }
}
