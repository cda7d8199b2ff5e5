/*
 * Runs the recharge screen: it reads and checks the order parameters the activity was started
 * with, asks the backend which payment channels are switched on, then either shows a chooser or
 * goes straight to Alipay or WeChat. programRechargeInfo must run first, because it fills bundle,
 * mSinglePrice, mGoodName and mGoodNum, which the order requests and purchase logging read without
 * null checks. Results reach the game through ListenerManager.getRechargeListener(), and the view
 * is finished afterwards. WeChat results come back later through a relay listener that
 * setWxRechargeListener stores in ListenerManager, which forwards them to the recharge listener.
 */
package cn.mividor.gyyxsdk.presenter.recharge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.RechargeModel;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.utils.third.appLog.AppLogUpload;
import cn.mividor.gyyxsdk.utils.third.pay.alipay.GyAliPay;
import cn.mividor.gyyxsdk.view.activity.GyRechargeActivity;
import cn.mividor.gyyxsdk.view.interfaces.IRechargeView;
import cn.wyx.sw.WeChatPayEntity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

public class GyRechargePresenter extends BasePresenter {
    IRechargeView mRechargeView;
    AccountModel mAccountModel;
    RechargeModel mRechargeModel;

    /**
     * Both are filled from the backend reply in programGetPayType; aliPayType later chooses the
     * Alipay route in personRecharge.
     */
    private String wechatPayType;
    private String aliPayType;

    /**
     * Holds the "rechargeInfo" extras and stays null until programRechargeInfo reads them; the
     * order requests and both purchase loggers read PAY_ORDER and other keys from it.
     */
    Bundle bundle = null;
    /**
     * The amount charged is always mSinglePrice * mGoodNum, recomputed as a double wherever it is
     * needed.
     */
    double mSinglePrice;
    String mGoodName;
    int mGoodNum;

    /**
     * Created lazily on the first WeChat use with a null app id; wechatPay registers it with the
     * app id that came with the order.
     */
    IWXAPI msgApi;
    /**
     * Set by wechatPayWithH5 so that programCallBackForWeChatH5 can query that order once the user
     * returns from the web page.
     */
    private String orderNo;

    /**
     * These pay type values in the WeChat order reply select the plugin or H5 route; any other
     * value falls back to the direct SDK call.
     */
    private final String WX_PLUGIN_PAY="currency";
    private final String WX_H5_PAY="currencyh5";

    /**
     * 构造方法
     */
    public GyRechargePresenter(IRechargeView rechargeView, Context context) {
        // The models are built from mContext, which the base class provides once super has run.
        super(context);
        this.mRechargeView = rechargeView;
        this.mRechargeModel = new RechargeModel(mContext);
        mAccountModel = new AccountModel(mContext);
    }

    /**
     * 获取渠道支持可支持支付方式
     */
    public void programGetPayType() {

        mRechargeModel.getPayType(new GyyxModelListener() {
            @Override
            public void onSuccess(String result) {
                String data = JsonUtil.getStringByJson(result, "data");
                boolean isWechatSwitch = JsonUtil.getBooleanByJson(data, "wechatPaySwitch");
                boolean isAlipaySwitch = JsonUtil.getBooleanByJson(data, "alipaySwitch");
                wechatPayType = JsonUtil.getStringByJson(data, "wechatPay");
                aliPayType = JsonUtil.getStringByJson(data, "alipayType");
                // With both channels off the view is closed after a toast, and no recharge
                // listener callback is made on this path.
                if (!isWechatSwitch && !isAlipaySwitch) {
                    mRechargeView.showToast("暂不支持支付功能");
                    mRechargeView.viewFinish();
                    return;
                }

                // Because of the early return above, exactly one of these three branches runs.
                if (isWechatSwitch && isAlipaySwitch) {
                    //同时开放微信和支付宝
                    mRechargeView.showPayLayout();
                }
                if (isWechatSwitch && !isAlipaySwitch) {
                    //只开微信支付
                    personRecharge("weixinpay");
                }
                if (isAlipaySwitch && !isWechatSwitch) {
                    //只开支付宝支付
                    personRecharge("alipay");
                }
            }

            @Override
            public void onFail(int resultCode, String result) {
                mRechargeView.showToast("网络请求失败，暂不支持支付功能");
                // A network failure both shows a toast and reports an error, so the game learns of
                // it and the view closes.
                programCallBackRechargeFailed("网络请求失败，暂不支持支付功能");
            }
        });
    }

    /**
     * 按所选支付方式进入充值过程
     */
    public void personRecharge(final String currentPayMode) {
        // An empty mode only shows a hint and leaves the screen open so the user can choose again.
        if (TextUtils.isEmpty(currentPayMode)) {
            mRechargeView.showToastMsg(RHelper.getStringResNameByName(mContext, "gy_remind_recharge_type_no_selected_txt"));
            return;
        }

        if (currentPayMode.equals("alipay")) {
            //判断是否支付宝充值渠道

            mRechargeModel.loadGyyxOrderByAlipay(new GyyxModelListener() {
                //获取订单号

                @Override
                public void onSuccess(final String result) {
                    //获取订单成功
                    String data = JsonUtil.getStringByJson(result, "data");
                    // A sandbox payment needs isSandboxUser equal to "virtual" and a non-empty
                    // balance. For example, a price of 6.0 and a count of 2 make 12.0, so a
                    // leftMoney of "20" is settled through the sandbox and "10" falls through to
                    // real payment.
                    String leftMoney = JsonUtil.getStringByJson(data, "leftMoney");
                    String status = JsonUtil.getStringByJson(data, "isSandboxUser");
                    if ("virtual".equals(status) && !TextUtils.isEmpty(leftMoney)) {
                        //确认两个条件都不为空，才可能为沙箱账号
                        if (Float.parseFloat(leftMoney) >= (float) (mSinglePrice * mGoodNum)) {//沙箱账号余额必须不小于需要支付的金额
                            // The sandbox notify reports the amount and order number; on success
                            // it completes with an empty Bundle and logs no purchase event.
                            mRechargeModel.sandboxRechargeNotify(new GyyxModelListener() {
                                @Override
                                public void onSuccess(final String result) {
                                    //只需要回调成功即可
                                    mRechargeView.viewFinish();
                                    ListenerManager.getRechargeListener().onComplete(new Bundle());

                                }

                                @Override
                                public void onFail(int resultCode, String result) {
                                    programCallBackRechargeFailed("支付失败");
                                }
                            }, mSinglePrice * mGoodNum, JsonUtil.getGyOrderNo(result));

                            // Returning here skips the real Alipay flow once the sandbox notify
                            // has been sent.
                            return;
                        }
                    }
                    //根据获取后台配置的支付方式进行支付宝充值
                    if ("game".equals(aliPayType)) { //走游戏支付宝支付
                        aliPay(mGoodName, JsonUtil.getGyOrderNo(result), JsonUtil.getCallBackUrl(result), (mSinglePrice * mGoodNum));
                    } else if ("currencyh5".equals(aliPayType)) { //走H5支付宝支付
                        /** 暂不支持支付宝H5支付*/
                        programCallBackRechargeFailed("暂不支持支付宝H5支付");
                    }

                }

                @Override
                public void onFail(int resultCode, String result) {
                    // A 400 reply whose messageType is "Paramter Error" passes the backend's
                    // subMsg to the game; every other failure gets the generic message.
                    if (resultCode == 400 && "Paramter Error".equals(JsonUtil.getStringByJson(result, "messageType"))) {
                        programCallBackRechargeFailed(JsonUtil.getStringByJson(result, "subMsg"));
                    } else {
                        programCallBackRechargeFailed("支付失败");
                    }
                }
            }, bundle.getString("PAY_ORDER"), mAccountModel.loadAccountToken(), (mSinglePrice * mGoodNum), bundle.getString("PAY_NOTICE_URL"), bundle.getString("PAY_SERVER_FLAG"), mGoodName, mGoodNum);
        } else if (currentPayMode.equals("weixinpay")) {
            if (msgApi == null) {
                msgApi = WXAPIFactory.createWXAPI(mContext, null);
            }

            // The installed check runs before any order is requested, so no WeChat order is
            // created when the client is missing.
            if (!msgApi.isWXAppInstalled()) {
                mRechargeView.showToastMsg(RHelper.getStringResNameByName(mContext,"gy_wx_recharge_uninstall_wx_client"));
                return;
            }
            mRechargeModel.loadGyyxOrderByWx(new GyyxModelListener() {
                @Override
                public void onSuccess(final String result) {
                    String data = JsonUtil.getStringByJson(result, "data");
                    String leftMoney = JsonUtil.getStringByJson(data, "leftMoney");
                    String status = JsonUtil.getStringByJson(data, "isSandboxUser");
                    if ("virtual".equals(status) && !TextUtils.isEmpty(leftMoney)) {
                        //确认两个条件都不为空，才可能为沙箱账号
                        if (Float.parseFloat(leftMoney) >= (float) (mSinglePrice * mGoodNum)) {//沙箱账号余额必须不小于需要支付的金额
                            // Same sandbox shortcut as the Alipay branch, but the order number
                            // comes from JsonUtil.getOrderNo on this reply.
                            mRechargeModel.sandboxRechargeNotify(new GyyxModelListener() {
                                @Override
                                public void onSuccess(final String result) {
                                    //只需要回调成功即可
                                    mRechargeView.viewFinish();
                                    ListenerManager.getRechargeListener().onComplete(new Bundle());
                                }

                                @Override
                                public void onFail(int resultCode, String result) {
                                    programCallBackRechargeFailed("支付失败");
                                }
                            }, mSinglePrice * mGoodNum, JsonUtil.getOrderNo(result));

                            return;
                        }
                    }

                    LogUtil.e(result);
                    // The pay type in the order reply decides which of the three WeChat launch
                    // methods gets the payment fields.
                    String payType = JsonUtil.getPayType(result);
                    if(WX_PLUGIN_PAY.equals(payType)){
                        //微信SDK 有效渠道
                        wechatPayWithPlugin(JsonUtil.getAppId(result), JsonUtil.getPartnerId(result), JsonUtil.getPrePayId(result), JsonUtil.getPackage(result), JsonUtil.getNonceStr(result), JsonUtil.getTimestamp(result), JsonUtil.getSign(result));
                    }else if(WX_H5_PAY.equals(payType)){
                        //微信H5 有效渠道
                        wechatPayWithH5(JsonUtil.getSign(result),JsonUtil.getOrderNo(result));
                    }else{
                        //非有效渠道，走原流程直接调起微信支付
                        wechatPay(JsonUtil.getAppId(result), JsonUtil.getPartnerId(result), JsonUtil.getPrePayId(result), JsonUtil.getPackage(result), JsonUtil.getNonceStr(result), JsonUtil.getTimestamp(result), JsonUtil.getSign(result));
                    }


                }

                @Override
                public void onFail(int resultCode, String result) {
                    // Every WeChat order failure is reported with the same generic message,
                    // whatever the result code.
                    programCallBackRechargeFailed("支付失败");
                }
            }, bundle.getString("PAY_ORDER"), mAccountModel.loadAccountToken(), (mSinglePrice * mGoodNum), bundle.getString("PAY_NOTICE_URL"), bundle.getString("PAY_SERVER_FLAG"), mGoodName, mGoodNum);
        } else {
            mRechargeView.showToastMsg(RHelper.getStringResNameByName(mContext,"gy_remind_recharge_type_no_open_txt"));
        }
    }

    /**
     * 用来给充值方式界面返回的错误码
     */
    public void programCallBackRechargeFailed(String result) {
        // Wraps the message in a GyyxError, reports it and closes the view. It is used for bad
        // input parameters as well as failed payments.
        GyyxError gyyxError = new GyyxError(result);
        ListenerManager.getRechargeListener().onError(gyyxError);
        mRechargeView.viewFinish();
    }

    /**
     * Uses the orderNo saved by wechatPayWithH5. A "true" result goes to the WeChat relay's
     * onComplete, which logs the purchase and forwards it; any other result, and a failed query,
     * count as a cancel. The view is closed in both callbacks.
     */
    public void programCallBackForWeChatH5() {//程序从网页支付返回回来，通过调用接口查看是否支付成功
        mRechargeModel.loadWeChatPayForH5Result(orderNo, new GyyxModelListener() {
            @Override
            public void onSuccess(String result) {
                String successByJson = JsonUtil.getIsSuccessByJson(result);
                if("true".equals(successByJson)){
                    ListenerManager.getWxRechargeListener().onComplete(new Bundle());
                }else{
                    ListenerManager.getWxRechargeListener().onCancel();
                }

                mRechargeView.viewFinish();
            }

            @Override
            public void onFail(int resultCode, String result) {
                ListenerManager.getWxRechargeListener().onCancel();
                mRechargeView.viewFinish();
            }
        });

    }

    /**
     * 返回给游戏用户取消支付
     */
    public void personCallBackRechargeCancel() {
        // Reports the user's cancel to the game and closes the view.
        ListenerManager.getRechargeListener().onCancel();
        mRechargeView.viewFinish();
    }

    /**
     * 通过插件调起微信支付
     */
    public void wechatPayWithPlugin(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        // The relay listener is installed before the view starts the payment, so that the result
        // has a receiver.
        setWxRechargeListener();
        WeChatPayEntity entity = new WeChatPayEntity(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
        mRechargeView.showProxyWeChatPay(entity);
    }

    /**
     * 通过H5页面调起微信支付
     */
    public void wechatPayWithH5(String orderInfo, String orderNo) {
        // Stored for the later result query in programCallBackForWeChatH5.
        this.orderNo = orderNo;

        setWxRechargeListener();
        mRechargeView.showH5WeChatPay(orderInfo);
    }

    /**
     * 通过微信SDK调起微信支付
     */
    public void wechatPay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        // Logs every payment field before the request is built.
        LogUtil.e("appid=" + appId + ".partnerid=" + partnerId + ".prepayid=" + prepayId + ".package=" + packageValue + ".noncestr=" + nonceStr + ".timestamp=" + timeStamp + ".sign=" + sign);
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(mContext, null);
        }
        // The app id is stored in GyConstants and registered with msgApi before sendReq, so the
        // request goes out under the app id the backend returned.
        GyConstants.getInstance().setWxPayAppId(appId);
        setWxRechargeListener();
        msgApi.registerApp(appId);
        // The order fields are copied one to one into the WeChat PayReq.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        LogUtil.e("拉起支付");
        msgApi.sendReq(request);
    }

    /**
     * Each call replaces the WeChat listener held by ListenerManager, and each callback closes the
     * view before forwarding to the recharge listener. onException reports a fixed GyyxError
     * message and does not pass the exception on, unlike the Alipay listener.
     */
    private void setWxRechargeListener() {
        ListenerManager.setWxRechargeListener(new GyyxListener() {
            @Override
            public void onException(Exception e) {
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onError(new GyyxError("程序发生异常"));
            }

            @Override
            public void onError(GyyxError error) {
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onError(error);
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The outer field is named with GyRechargePresenter.this because the parameter
                // bundle shadows it. The amount is cast to int, which truncates: 6.0 × 3 logs 18,
                // and 0.99 × 1 logs 0.
                AppLogUpload.onEventPurchase("weixinpay",mGoodName,
                        GyRechargePresenter.this.bundle.getString("PAY_ORDER"),mGoodNum,"weixinpay",
                        true,(int)(mSinglePrice*mGoodNum));
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onComplete(bundle);
            }

            @Override
            public void onCancel() {
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onCancel();
            }
        });
    }

    /**
     * 完成支付宝的支付过程
     */
    public void aliPay(String name, String orderNo, String callBackUrl, double price) {
        // mContext must be an Activity for this cast. The price is sent as String.valueOf of the
        // double, so 6.0 × 2 is sent as "12.0".
        new GyAliPay(orderNo, name, String.valueOf(price), callBackUrl).pay((Activity) mContext, new GyyxListener() {
            @Override
            public void onError(GyyxError error) {
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onError(error);
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Logs the purchase with the amount truncated to int, as in the WeChat relay,
                // before closing the view and forwarding the result.
                AppLogUpload.onEventPurchase("alipay",mGoodName,
                        GyRechargePresenter.this.bundle.getString("PAY_ORDER"),mGoodNum,"alipay",
                        true,(int)(mSinglePrice*mGoodNum));
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onComplete(bundle);
            }

            @Override
            public void onCancel() {
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onCancel();
            }

            @Override
            public void onException(Exception e) {
                mRechargeView.viewFinish();
                ListenerManager.getRechargeListener().onException(e);
            }
        });
    }

    /**
     * 解析传递过来的参数
     * 解析bundle
     */
    public void programRechargeInfo() {
        // The cast to GyRechargeActivity sits inside the try block; a failed cast or any other
        // exception gets the same error as a missing bundle.
        try {
            bundle = ((GyRechargeActivity) mContext).getIntent().getBundleExtra("rechargeInfo");
            if (bundle == null) {
                programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_recharge_bundle_null_txt"));
                return;
            }
        } catch (Exception e) {
            LOGGER.info(e);
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_recharge_bundle_null_txt"));
            return;
        }
        // The checks run in order, and the first failure reports a message with the offending key
        // name appended, then stops.
        if (TextUtils.isEmpty(bundle.getString("PAY_ORDER"))) {
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_xxxx_null_txt") + "PAY_ORDER");
            return;
        }
        if (TextUtils.isEmpty(bundle.getString("PAY_USER_ID"))) {
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_xxxx_null_txt") + "PAY_USER_ID");
            return;
        }
        if (TextUtils.isEmpty(bundle.getString("PAY_NOTICE_URL"))) {
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_xxxx_null_txt") + "PAY_NOTICE_URL");
            return;
        }

        // A missing price key reads as 0.0 and is then checked against the same allowed range.
        mSinglePrice = bundle.getDouble("PAY_SINGLE_PRICE");
        if (mSinglePrice < GyConstants.RECHARGE_MIN_SINGLE_PRICE || mSinglePrice > GyConstants.RECHARGE_MAX_SINGLE_PRICE) {
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_xxxx_no_format_txt") + "PAY_SINGLE_PRICE");
            return;
        }
        if (TextUtils.isEmpty(bundle.getString("PAY_SERVER_FLAG"))) {
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_xxxx_null_txt") + "PAY_SERVER_FLAG");
            return;
        }
        mGoodName = bundle.getString("PAY_ITEM_NAME");
        if (TextUtils.isEmpty(mGoodName)) {
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_xxxx_null_txt") + "PAY_ITEM_NAME");
            return;
        }
        // A missing count reads as 0 and fails the check below, so at least one item is required.
        mGoodNum = bundle.getInt("PAY_NUM");
        if (mGoodNum < 1) {
            programCallBackRechargeFailed(RHelper.getStringResNameByName(mContext,"gy_back_game_xxxx_no_format_txt") + "PAY_NUM");
            return;
        }
        // BigDecimal keeps the shown total free of double rounding noise. For example, 3 × 0.1
        // shows "0.3" here, while the double product used for payment is 0.30000000000000004.
        String totalPrice = String.valueOf(BigDecimal.valueOf(mGoodNum).multiply(BigDecimal.valueOf(mSinglePrice)));
        mRechargeView.showGoodInfo(mGoodName, totalPrice);
        // The pay type request is made only after every parameter check has passed.
        programGetPayType();
    }

}
