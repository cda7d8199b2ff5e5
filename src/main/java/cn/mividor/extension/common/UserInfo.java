/*
 * Plain mutable holder. All three fields start as null, and the getters return whatever was last
 * set, with no validation.
 */
package cn.mividor.extension.common;

/**
 * 当前登录用户：平台 token 与游戏上报的用户 id。
 */
public class UserInfo {
    private String token;
    private String code;
    private String id;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }
}
