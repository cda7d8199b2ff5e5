/*
 * Lets callers register a GyyxListener under a name, for later callbacks.
 */
package cn.mividor.extension.common;

/**
 * 设置扩展监听（"login" / "logout"）。
 */
public interface ISetExtendListener {
    void setExtendListener(String name, GyyxListener listener);
}
