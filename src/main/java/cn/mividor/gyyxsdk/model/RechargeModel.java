/*
 * Builds payment requests on getBaseRequestMap and sends each with the wait dialog. The requests
 * are Alipay and WeChat order creation, a sandbox recharge notice and a WeChat H5 result query.
 */
package cn.mividor.gyyxsdk.model;

import android.content.Context;

import cn.mividor.gyyxsdk.utils.DeviceInfo;
import cn.mividor.gyyxsdk.utils.UrlEnum;

import java.util.HashMap;

public class RechargeModel extends BaseModel {

    public RechargeModel(Context context) {
        super(context);
    }

    public void getPayType(GyyxModelListener listener){
        HashMap<String, String> paramMap=getBaseRequestMap();
        getRequest(UrlEnum.GET_PAY_TYPE, paramMap, listener);
    }

    /**
     * The Alipay and WeChat orders send the same fields and differ only in payType and URL.
     * game_sdk_token is sent as token and notifyId as notifyUrl.
     */
    public void loadGyyxOrderByAlipay(GyyxModelListener listener, String orderNo, String game_sdk_token,
                            double amount, String notifyId, String game_area_flag, String product_desc, int num) {
        HashMap<String, String> paramMap = getBaseRequestMap();
        paramMap.put("gameOrderNo",orderNo);
        paramMap.put("token",game_sdk_token);
        paramMap.put("goodsName",product_desc);
        paramMap.put("goodsCount",String.valueOf(num));
        paramMap.put("serverFlag", game_area_flag);
        // String.valueOf(double) keeps a decimal point, so an amount of 6 is sent as "6.0".
        paramMap.put("rmb",String.valueOf(amount));
        paramMap.put("notifyUrl",notifyId);
        // deviceCode is the IMEI and MAC address joined with no separator. It is separate from the
        // deviceId already in the base map.
        paramMap.put("deviceCode", DeviceInfo.getImei(context)+DeviceInfo.getMacAddr(context));
        paramMap.put("payType","alipay");
        postRequest(UrlEnum.SDK_RECHARGE, paramMap, listener);
    }

    public void sandboxRechargeNotify(GyyxModelListener listener,double amount,String orderNo){
        HashMap<String, String> paramMap = getBaseRequestMap();
        paramMap.put("rmb", String.valueOf(amount));
        paramMap.put("serviceOrderNo",orderNo);
        // Adds only the amount and the service order number to the base map.
        postRequest(UrlEnum.SDK_SANDBOX_RECHARGE_NOTIFY, paramMap, listener);
    }

    public void loadGyyxOrderByWx(GyyxModelListener listener, String orderNo, String game_sdk_token,
                                     double amount, String notifyUrl, String game_area_flag, String product_desc, int num) {
        HashMap<String, String> paramMap = getBaseRequestMap();
        paramMap.put("gameOrderNo",orderNo);
        paramMap.put("token",game_sdk_token);
        paramMap.put("rmb", String.valueOf(amount));
        paramMap.put("notifyUrl",notifyUrl);
        paramMap.put("goodsName",product_desc);
        paramMap.put("goodsCount",String.valueOf(num));
        paramMap.put("serverFlag", game_area_flag);
        paramMap.put("deviceCode", DeviceInfo.getImei(context)+DeviceInfo.getMacAddr(context));
        paramMap.put("payType","wechat");
        postRequest(UrlEnum.WECHAT_SDK_RECHARGE, paramMap, listener);
    }

    public void loadWeChatPayForH5Result(String sdkOrderNo,GyyxModelListener listener) {
        HashMap<String, String> paramMap = getBaseRequestMap();
        paramMap.put("orderNo", sdkOrderNo);
        // A GET with the SDK order number sent as orderNo.
        getRequest(UrlEnum.WECHAT_H5_RESULT, paramMap , listener);
    }
}
