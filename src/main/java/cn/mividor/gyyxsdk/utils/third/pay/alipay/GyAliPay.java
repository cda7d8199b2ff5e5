/*
 * pay starts a new background thread and asks PayTask.payV2 for a result map, using the order
 * string from buildOrderInfo. It then moves back to the activity's UI thread to turn that map into
 * exactly one listener callback. Any exception from building the order or from the payment call is
 * caught on the worker thread. That exception is delivered as onException, also on the UI thread.
 */
package cn.mividor.gyyxsdk.utils.third.pay.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.LogUtil;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付：经支付宝 SDK 的 PayTask.payV2 在子线程发起支付，结果回到 UI 线程。
 * 客户端只拿到订单号、商品名、金额和通知地址四个值，没有商户号与签名密钥，
 * 订单串只由这四个值拼成（签名须由服务端完成）。
 */
public class GyAliPay {
    private final String orderNo;
    private final String name;
    private final String price;
    private final String callBackUrl;

    public GyAliPay(String orderNo, String name, String price, String callBackUrl) {
        this.orderNo = orderNo;
        this.name = name;
        this.price = price;
        this.callBackUrl = callBackUrl;
    }

    public void pay(final Activity activity, final GyyxListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // payV2 blocks until the payment flow finishes, which is why it runs on its
                    // own thread rather than the main thread.
                    final Map<String, String> result = new PayTask(activity).payV2(buildOrderInfo(), true);
                    LogUtil.i("支付宝支付结果 : " + result);
                    // Results reach the listener on the UI thread, so listener code may update
                    // views directly.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            programResult(result, listener);
                        }
                    });
                } catch (final Exception e) {
                    LOGGER.info(e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onException(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 9000 支付成功，6001 用户取消，其余按失败处理（memo 为说明）
     */
    private void programResult(Map<String, String> result, GyyxListener listener) {
        String status = result.get("resultStatus");
        if ("9000".equals(status)) {
            Bundle bundle = new Bundle();
            // On success every entry of the result map, such as resultStatus and memo, is copied
            // into the bundle as a string.
            for (Map.Entry<String, String> entry : result.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            listener.onComplete(bundle);
        } else if ("6001".equals(status)) {
            listener.onCancel();
        } else {
            String memo = result.get("memo");
            // The error text is memo when it is present; when memo is empty it falls back to the
            // raw status, which is null if resultStatus was missing.
            listener.onError(new GyyxError(TextUtils.isEmpty(memo) ? status : memo));
        }
    }

    private String buildOrderInfo() throws Exception {
        // biz_content is a JSON object holding the three order fields; JSONObject.put with a null
        // value drops the key, so a null field is simply left out.
        JSONObject bizContent = new JSONObject();
        bizContent.put("out_trade_no", orderNo);
        bizContent.put("subject", name);
        bizContent.put("total_amount", price);
        // Both values are URL-encoded in UTF-8 so the JSON braces and quotes travel as one
        // parameter; a null callBackUrl becomes an empty notify_url.
        return "biz_content=" + URLEncoder.encode(bizContent.toString(), "UTF-8")
                + "&notify_url=" + URLEncoder.encode(callBackUrl == null ? "" : callBackUrl, "UTF-8");
    }
}
