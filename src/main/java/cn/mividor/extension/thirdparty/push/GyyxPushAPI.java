/*
 * Non-instantiable entry point whose start() only writes one info log line and starts nothing.
 */
package cn.mividor.extension.thirdparty.push;

import cn.mividor.extension.util.LogUtil;

/**
 * 推送服务的替身（stand-in）：本项目没有可用的推送服务包，这里只记录调用。
 */
public class GyyxPushAPI {
    private GyyxPushAPI() {
    }

    public static void start() {
        LogUtil.i("GyyxPushAPI stand-in: start() called, no push service is served");
    }
}
