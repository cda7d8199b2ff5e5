/*
 * Non-instantiable entry point whose start() only logs the config it receives, through string
 * concatenation, and does nothing else.
 */
package cn.mividor.extension.thirdparty.reinforce;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.util.LogUtil;

/**
 * 应用加固 SDK 的替身（stand-in）：本项目没有可用的加固包，这里只记录收到的配置。
 */
public class GyyxReinforceAPI {
    private GyyxReinforceAPI() {
    }

    public static void start(GyyxConfigParameters config) {
        LogUtil.i("GyyxReinforceAPI stand-in: start(" + config + "), no hardening SDK is served");
    }
}
