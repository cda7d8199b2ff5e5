/*
 * Maps each server call to a full address, a path and an HTTP method for two server generations,
 * and chooses between them on every read through VersionUtil.isOldSDK(). Constants built with four
 * or six arguments carry both sets. Constants built with two or three arguments fill only the new
 * set, so in old-SDK mode their getUrl and getUri return null. A missing method is read as "POST".
 */
package cn.mividor.extension.util;

public enum UrlEnum {
    //访问json地址
    GAME_START_LOG(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/statics/games/launch/log",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/gateway/stats/game/start/"),
    /**
     * Constants that pass a method string set requestType; those that pass none leave it null
     * until getRequestType fills it in.
     */
    GAME_UPDATE_CHECK(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/game/upgradeinfo", "GET",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/api/v1/sdk/game/upgradeinfo", "GET"),
    UPLOAD_TOKEN(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/sessions", "POST",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/gateway/user/prelogin/", "GET"),
    CHANGE_USER(DomainEnum.UNITYHOST.getHOST(), "/api/v1/game/sessions",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/api/ChargeUser/"),
    GAME_ENTER_LOG(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/statics/games/entrance",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/gateway/stats/game/enter/"),
    GAME_LEVELUP_LOG(DomainEnum.UNITYHOST.getHOST(), "/api/v2/sdk/statics/games/role/levelup",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/gateway/stats/game/enter/"),
    GAME_START_UPDATE(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/statics/games/updating",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/gateway/stats/game/updating/"),
    GAME_END_UPDATE(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/statics/games/updated",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/gateway/stats/game/updated/"),
    EXCEPTION_LOG(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/statics/exception",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/gateway/stats/game/exception/"),
    GET_RECHAEFE_ORDER(DomainEnum.UNITYHOST.getHOST(), "/api/v1/sdk/orders", "POST",
            DomainEnum.UNITYHOST_OLD.getHOST(), "/api/GatewayOrder/", "GET"),
/**
 * This constant and the three after it use the two- or three-argument constructors, so their old
 * fields stay null.
 */
CHECK_GAME_CALL_INFO(DomainEnum.UNITYLOGHOST.getHOST(),
      "/api/v2/pack/savefunctionInfo", "POST"),
    UPLOAD_HUAWEI_ORDER_TOKEN(DomainEnum.UNITYHOST.getHOST(),"/api/v2/sdk/client/huawei/20210/callback", "POST"),
    QQ_RECHARGE_RES(DomainEnum.UNITYHOST.getHOST(),"/api/v1/sdk/yybpayback"),
    VIVO_ORDER_SHIP(DomainEnum.UNITYHOST.getHOST(), "/api/v2/sdk/client/vivo/20194/callback", "POST");

    private String url;

    private String uri;

    private String requestType;
    private String oldUri;
    private String oldUrl;
    private String oldRequestType;

    /**
     * Base hosts that each constant prefixes to its path through getHOST(); UNITYLOGHOST and
     * UNITYHOST hold the same string.
     */
    enum DomainEnum {
        UNITYLOGHOST("https://api.mobileunify.example"),UNITYHOST("https://api.mobileunify.example"),UNITYHOST_OLD("https://api.mobile.example");

        private String domainUrl;

        DomainEnum(String url) {
            domainUrl=url;
        }

        String getHOST() {
            return domainUrl;
        }
    }

    /**
     * The full address is host plus path joined as written, for example UNITYHOST's host followed
     * by "/api/v1/sdk/sessions". The path is also kept on its own for getUri.
     */
    UrlEnum(final String url, final String uri) {
        this.url = url + uri;
        this.uri=uri;
    }

    UrlEnum(final String url, final String uri,final String requestType) {
        this.url = url + uri;
        this.uri=uri;
        this.requestType=requestType;
    }

    /**
     * Sets the new pair through the two-argument constructor, then builds the old address the same
     * way from the old host and path.
     */
    UrlEnum(final String url, String uri, final String oldUrl, String oldUri) {
        this(url, uri);
        this.oldUri = oldUri;
        this.oldUrl = oldUrl + oldUri;
    }

    /**
     * Chains to the two-argument constructor for the address and path, then sets both method
     * strings itself.
     */
    UrlEnum(final String url, String uri,final String requestType, final String oldUrl, String oldUri, String oldRequestType) {
        this(url, uri);
        this.oldUri = oldUri;
        this.requestType=requestType;
        this.oldRequestType = oldRequestType;
        this.oldUrl = oldUrl + oldUri;
    }

    /**
     * The check runs on each call, not at enum load, so the result follows whatever VersionUtil
     * reports at that moment.
     */
    public String getUrl() {
        if (VersionUtil.isOldSDK()) {
            return oldUrl;
        }
        return url;
    }

    public String getUri() {
        if (VersionUtil.isOldSDK()) {
            return oldUri;
        }
        return uri;
    }

    /**
     * A null method is replaced by "POST" and stored, so later calls return the stored value. For
     * example, GAME_START_LOG gives "POST" in both modes, while UPLOAD_TOKEN gives "POST" or, in
     * old-SDK mode, "GET".
     */
    public String getRequestType() {
        if (VersionUtil.isOldSDK()) {
            if (oldRequestType == null){
                oldRequestType="POST";
            }
            return oldRequestType;
        }
        if (requestType == null){
            requestType="POST";
        }
        return requestType;
    }
}
