/*
 * Callbacks an adapter reports its results through, one method for each outcome: complete, error,
 * exception or cancel.
 */
package cn.mividor.extension.common;

import android.os.Bundle;

/**
 * 适配器回调。错误信息放在 Bundle 的 "err_message" 中。
 */
public interface GyyxListener {
    void onComplete(Bundle bundle);

    void onError(Bundle bundle);

    void onException(Exception e);

    void onCancel();
}
