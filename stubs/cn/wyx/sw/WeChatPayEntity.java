/*
 * Serializable holder for seven payment strings, each set once by the constructor and returned
 * unchanged by its getter.
 */
package cn.wyx.sw;

import java.io.Serializable;

/**
 * 替身：外部微信支付插件（cn.wyx.sw）的支付参数实体。插件本身无处可得，这里只保存其七个值，
 * 由 GyWxPayPluginActivity 取出后经真实微信 SDK 发起支付。
 */
public class WeChatPayEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String appId;
    private final String partnerId;
    private final String prepayId;
    private final String packageValue;
    private final String nonceStr;
    private final String timeStamp;
    private final String sign;

    public WeChatPayEntity(String appId, String partnerId, String prepayId, String packageValue,
                           String nonceStr, String timeStamp, String sign) {
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
