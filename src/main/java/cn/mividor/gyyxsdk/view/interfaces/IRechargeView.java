/*
 * Declares the callbacks a recharge screen gives its presenter: WeChat pay by H5 URL or proxy
 * entity, toasts, product details, and showing or hiding the pay layout.
 */
package cn.mividor.gyyxsdk.view.interfaces;

import cn.wyx.sw.WeChatPayEntity;

public interface IRechargeView extends IGyBaseView {
    void showH5WeChatPay(String url);
    void showProxyWeChatPay(WeChatPayEntity weChatPayEntity);
    void showToast(String msg);
    void showGoodInfo(String goodName,String goodPrice);
    String getRechargeType();
    void showPayLayout();
    void hidePayLayout();
}
