/*
 * Outcome callbacks from the SDK to the game: an exception, an error, completion or cancellation.
 */
package cn.mividor.gyyxsdk;

import android.os.Bundle;

/**
 * SDK 对游戏的回调接口
 */
public interface GyyxListener {

    void onException(Exception e);

    void onError(GyyxError error);

    /**
     * values 可能为 null（初始化完成、登出）
     */
    void onComplete(Bundle values);

    void onCancel();
}
