/*
 * Process-wide static store for values the game supplies. It holds the ids and version from init,
 * device ids set on their own, the layout orientation flag, and the current role details. Nothing
 * here is synchronized or saved, so values are lost when the process ends. Each setter overwrites
 * the earlier value, and a getter returns null until its setter has run.
 */
package cn.mividor.gyyxsdk.utils.manager;

/**
 * 游戏参数（初始化时传入）和当前角色信息
 */
public class GameParamManager {
    private static String appId;//项目id
    private static String appKey;//项目key，签名用
    private static String extendId;//渠道号
    private static String appVersion;//游戏内部版本号
    private static String glfp;
    private static String oaid;
    private static String androidId;
    /**
     * Stays true (landscape) until ScreenUtil.initScreenOrientation sets it from the game's value.
     */
    private static boolean screenOrientation = true;//true 横屏

    private static String gameRoleName;
    private static String gameRoleId;
    private static String gameRoleLv;
    private static String gameId;
    private static String serviceId;

    /**
     * The parameter names differ from the fields: gameId goes into appId, gameKey into appKey and
     * appChannel into extendId. The separate gameId field is the role-level one set by
     * setGameRoleInfo.
     */
    public static void init(String gameId, String gameKey, String appChannel, String appVersion) {
        GameParamManager.appId = gameId;
        GameParamManager.appKey = gameKey;
        GameParamManager.extendId = appChannel;
        GameParamManager.appVersion = appVersion;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getExtendId() {
        return extendId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getGlfp() {
        return glfp;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        GameParamManager.oaid = oaid;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static void setAndroidId(String androidId) {
        GameParamManager.androidId = androidId;
    }

    /**
     * true：横屏布局；false：竖屏（protrait）布局
     */
    public static boolean isScreenOrientation() {
        return screenOrientation;
    }

    /**
     * True selects landscape and false selects portrait, the same meaning isScreenOrientation
     * returns.
     */
    public static void setScreenOrientation(boolean landscape) {
        screenOrientation = landscape;
    }

    /**
     * Replaces all five role fields at once, storing nulls as given; setGameRoleLv changes only
     * the level.
     */
    public static void setGameRoleInfo(String gameRoleName, String gameRoleId, String gameRoleLv, String gameId, String serviceId) {
        GameParamManager.gameRoleName = gameRoleName;
        GameParamManager.gameRoleId = gameRoleId;
        GameParamManager.gameRoleLv = gameRoleLv;
        GameParamManager.gameId = gameId;
        GameParamManager.serviceId = serviceId;
    }

    /**
     * 角色升级时更新等级
     */
    public static void setGameRoleLv(String gameRoleLv) {
        // Only the level changes; the name, ids and server from the last setGameRoleInfo stay as
        // they were.
        GameParamManager.gameRoleLv = gameRoleLv;
    }

    public static String getGameRoleName() {
        return gameRoleName;
    }

    public static String getGameRoleId() {
        return gameRoleId;
    }

    public static String getGameRoleLv() {
        return gameRoleLv;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getServiceId() {
        return serviceId;
    }
}
