/*
 * Holds the game's callback for each SDK flow in static slots, one listener per flow: init, login,
 * logout, recharge and wx recharge. Setting a slot replaces the earlier listener, and each getter
 * returns null until its slot is set.
 */
package cn.mividor.gyyxsdk.utils.manager;

import cn.mividor.gyyxsdk.GyyxListener;

/**
 * 游戏注册的回调
 */
public class ListenerManager {
    private static GyyxListener initListener;
    private static GyyxListener loginListener;
    private static GyyxListener logoutListener;
    private static GyyxListener rechargeListener;
    private static GyyxListener wxRechargeListener;
    /** true：浮动球里切换账号发起的登录 */
    public static boolean isSwitchAccount = false;

    public static void setInitListener(GyyxListener listener) {
        initListener = listener;
    }

    public static GyyxListener getInitListener() {
        return initListener;
    }

    public static void setLoginListener(GyyxListener listener) {
        loginListener = listener;
    }

    public static GyyxListener getLoginListener() {
        return loginListener;
    }

    public static void setLogoutListener(GyyxListener listener) {
        logoutListener = listener;
    }

    public static GyyxListener getLogoutListener() {
        return logoutListener;
    }

    public static void setRechargeListener(GyyxListener listener) {
        rechargeListener = listener;
    }

    public static GyyxListener getRechargeListener() {
        return rechargeListener;
    }

    public static void setWxRechargeListener(GyyxListener listener) {
        wxRechargeListener = listener;
    }

    public static GyyxListener getWxRechargeListener() {
        return wxRechargeListener;
    }
}
