/*
 * Holds an adapter's configuration as final fields. Each field is set once in the constructor and
 * only read afterwards, and the platform id is kept in hashed form rather than raw.
 */
package cn.mividor.extension.common;

import cn.mividor.extension.util.MD5;

/**
 * 适配器配置，由 ConfigUtils.refineConfigMsg 从宿主应用的 meta-data 构建。
 */
public class GyyxConfigParameters {
    private final String clientId;
    private final String clientKey;
    private final String appId;
    private final String platformIdMd5;
    private final String extendId;
    private final String methodList;
    private final String wxAppId;
    private final boolean oldSdk;

    /**
     * No argument is checked, so null values are stored as given, except platformId, which goes
     * straight to MD5.sign.
     */
    public GyyxConfigParameters(String clientId, String clientKey, String appId, String platformId, String extendId,
                                String methodList, String wxAppId, boolean oldSdk) {
        this.clientId = clientId;
        this.clientKey = clientKey;
        this.appId = appId;
        // 平台 id 以 MD5（32 位小写十六进制）参与请求
        this.platformIdMd5 = MD5.sign(platformId, "", "UTF-8");
        this.extendId = extendId;
        this.methodList = methodList;
        this.wxAppId = wxAppId;
        this.oldSdk = oldSdk;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlatformIdMd5() {
        return platformIdMd5;
    }

    public String getExtendId() {
        return extendId;
    }

    public String getMethodList() {
        return methodList;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public boolean isOldSdk() {
        return oldSdk;
    }

    /** 不含 clientKey */
    @Override
    public String toString() {
        // wxAppId is left out as well.
        return "GyyxConfigParameters{clientId=" + clientId + ", appId=" + appId + ", platformIdMd5=" + platformIdMd5
                + ", extendId=" + extendId + ", methodList=" + methodList + ", oldSdk=" + oldSdk + "}";
    }
}
