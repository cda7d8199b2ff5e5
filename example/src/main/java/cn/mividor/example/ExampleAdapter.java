/*
 * Shows a platform adapter built on GyyxSdkBaseAdapter. The constructor fills the inherited
 * context and config, and init uploads a start log. Login hands a fixed platform token to the base
 * class on a worker thread. Recharge places a server order off the main thread and posts the
 * result back through the main looper.
 */
package cn.mividor.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.common.GyyxSdkBaseAdapter;
import cn.mividor.extension.util.ConfigUtils;

/**
 * 示例平台适配器：这是适配器制作方（平台方）要写的部分，SDK 本身只提供 GyyxSdkBaseAdapter。
 * 真实的适配器在这里调用平台自己的登录/支付 SDK；示例中平台登录直接给出固定的平台 token 和用户 id。
 * 须在主线程构造（基类的 Handler 绑定到构造线程）。
 */
public class ExampleAdapter extends GyyxSdkBaseAdapter {
    private static final String PLATFORM_USER = "example-user";
    private static final String PLATFORM_TOKEN = "example-platform-token";

    /**
     * mConfig is a static field of the base class, so each new adapter replaces the config that
     * other instances and readers of ExampleAdapter.mConfig see.
     */
    public ExampleAdapter(Activity activity) {
        mContext = activity;
        mConfig = ConfigUtils.refineConfigMsg(activity);
    }

    /** 平台初始化完成后上传启动日志 */
    @Override
    public void initGYApp(GyyxConfigParameters config, Activity activity, GyyxListener listener) {
        uploadStartLog(config, activity);
        // Completion is reported with an empty Bundle right after the upload call returns, on the
        // caller's thread.
        listener.onComplete(new Bundle());
    }

    /** 平台登录成功后把平台 token 上传换取 unifyToken，结果经基类回调 listener（Bundle "token"） */
    @Override
    public void loginGYApp(final GyyxConfigParameters config, final GyyxListener listener, Context context) {
        showProgressBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // backSuccess runs only when uploadToken returns true; on false this thread just
                // ends.
                if (uploadToken(config, listener, PLATFORM_TOKEN, PLATFORM_USER)) {
                    backSuccess(listener, PLATFORM_USER);
                }
            }
        }).start();
    }

    /** 检查参数，向服务器下单，把订单号交给平台支付（示例中直接回调 onComplete，Bundle "order_id"） */
    @Override
    public void rechargeGYApp(final GyyxConfigParameters config, final String playOrderId, final double price,
                              final int productCount, final String productID, String productDescribe,
                              final Map productParam, Activity activity, final GyyxListener listener) {
        // A failed check returns before any thread starts, so no order is requested.
        if (!rechargeParamJudge(price, productCount, playOrderId, listener)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The unit price and the total are both sent as Double strings: price 6.0 with
                // count 2 gives "6.0" and "12.0".
                final JSONObject order = getPayID(config, playOrderId, userInfo.getID(), productID,
                        String.valueOf(productCount), String.valueOf(price), String.valueOf(price * productCount),
                        "", productParam);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // A null order from getPayID is the only failure case here, and it reaches
                        // onError with "err_message".
                        if (order == null) {
                            bundle.putString("err_message", "下单失败");
                            listener.onError(bundle);
                        } else {
                            // "orderId" is preferred and "order_id" is the fallback; optString
                            // yields "" when neither exists. For example, {"order_id":"A1"} gives
                            // "A1".
                            bundle.putString("order_id", order.optString("orderId", order.optString("order_id")));
                            listener.onComplete(bundle);
                        }
                    }
                });
            }
        }).start();
    }
}
