/*
 * Plain holder for one saved login account, filled field by field through setters and stored
 * through DbHelper by AccountModel.
 */
package cn.mividor.gyyxsdk.bean;

/**
 * 本地保存的已登录账号
 */
public class UserInfo {
    private String maskUserId;
    /**
     * In the visitor upgrade flow this holds what the user entered, a phone number or an account
     * name.
     */
    private String account;
    private String token;
    private String loginType;
    /**
     * Left null by the visitor upgrade flow, which does not set it.
     */
    private String realNameState;//"1" 已实名

    public String getMaskUserId() {
        return maskUserId;
    }

    public void setMaskUserId(String maskUserId) {
        this.maskUserId = maskUserId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getRealNameState() {
        return realNameState;
    }

    public void setRealNameState(String realNameState) {
        this.realNameState = realNameState;
    }
}
