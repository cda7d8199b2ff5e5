/*
 * Sends analytics without reporting back. SDK points and game enter and level-up logs start from
 * getBaseAppLogRequestMap and go through postRequestNoResult; partner events start from a bare map
 * of game id, device id and IP and go through postRequestNoLoading. Every call passes a null
 * listener, so callers learn nothing of the outcome. Enum constant names are sent as the event
 * text, so renaming a constant changes what the server receives.
 */
package cn.mividor.gyyxsdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.UrlEnum;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.GyConstants;

import java.util.HashMap;

/**
 * 统计：SDK 打点、游戏日志（无结果、无加载框）和领格打点（合作方地址，不签名）
 */
public class StatisticsModel extends BaseModel {

    /** SDK 打点，上传的 point 为常量名 */
    public enum PointType {
        SDK_INIT,
        AGREE_USER_PRIVACY,
        DISAGREE_USER_PRIVACY,
        LOGIN_ACCOUNT,
        LOGIN_PHONE,
        LOGIN_UNCHECK_AGREEMENT,
        ALREADY_BIND_PHONE,
        ALREADY_REAL_NAME,
        OPEN_BIND_PHONE,
        OPEN_CERTIFICATION,
        CLICK_CHANGE_ACCOUNT,
        FINISH_BIND_PHONE,
    }

    /** 领格打点事件，上传的 event 为常量名 */
    public enum LingGeDotEventType {
        LINGGE_PHONE_LOGIN,
        LINGGE_REALNAME_AUTH,
        LINGGE_BIND_PHONE,
        LINGGE_NOT_BIND_PHONE,
    }

    /** AppLog 事件名（name() 即事件名） */
    public enum AppLogEventEnum {
        APPLOG_PHONE_LOGIN,
        APPLOG_REALNAME_AUTH,
        APPLOG_BIND_PHONE,
        APPLOG_NOT_BIND_PHONE,
    }

    public StatisticsModel(Context context) {
        super(context);
    }

    /**
     * SDK 打点
     */
    public void uploadGamePoint(PointType pointType, String token) {
        HashMap<String, String> paramMap = getBaseAppLogRequestMap();
        paramMap.put("token", token);
        paramMap.put("point", pointType.name());
        postRequestNoResult(UrlEnum.GAME_POINT, paramMap, null);
    }

    /**
     * 进入游戏日志
     */
    public void uploadGameEnterLog(String token, String gameId, String serviceId, String gameRoleId,
                                   String gameRoleName, String gameRoleLv) {
        HashMap<String, String> paramMap = getBaseAppLogRequestMap();
        paramMap.put("token", token);
        paramMap.put("gameId", gameId);
        paramMap.put("serviceId", serviceId);
        paramMap.put("gameRoleId", gameRoleId);
        paramMap.put("gameRoleName", gameRoleName);
        paramMap.put("gameRoleLv", gameRoleLv);
        // appVersion comes from GameParamManager, not from the installed package.
        paramMap.put("appVersion", GameParamManager.getAppVersion());
        postRequestNoResult(UrlEnum.GAME_ENTER_LOG, paramMap, null);
    }

    /**
     * 角色升级日志：角色信息取自 GameParamManager（进入游戏时保存，升级时更新等级）
     */
    public void uploadGameLevelUpLog(String token) {
        // Unlike uploadGameEnterLog, every role field is read from GameParamManager, so this
        // reports whatever was last stored there.
        HashMap<String, String> paramMap = getBaseAppLogRequestMap();
        paramMap.put("token", token);
        paramMap.put("gameId", GameParamManager.getGameId());
        paramMap.put("serviceId", GameParamManager.getServiceId());
        paramMap.put("gameRoleId", GameParamManager.getGameRoleId());
        paramMap.put("gameRoleName", GameParamManager.getGameRoleName());
        paramMap.put("gameRoleLv", GameParamManager.getGameRoleLv());
        paramMap.put("appVersion", GameParamManager.getAppVersion());
        postRequestNoResult(UrlEnum.GAME_LEVELUP_LOG, paramMap, null);
    }

    /**
     * 领格事件打点
     */
    public void uploadLingGeEvent(LingGeDotEventType type) {
        HashMap<String, String> paramMap = getLingGeMap();
        paramMap.put("event", type.name());
        // Passes a null listener to postRequestNoLoading, unlike the postRequestNoResult used for
        // SDK points.
        postRequestNoLoading(UrlEnum.LINGGE_EVENT, paramMap, null);
    }

    /**
     * 领格注册打点，userJson 为登录接口的返回
     */
    public void uploadLingGeRegister(String userJson) {
        HashMap<String, String> paramMap = getLingGeMap();
        // userId is filled from JsonUtil.getUserMaskByJson on the login response, and isRegister
        // from its flag through String.valueOf, e.g. true becomes "true".
        paramMap.put("userId", JsonUtil.getUserMaskByJson(userJson));
        paramMap.put("isRegister", String.valueOf(JsonUtil.getIsRegisterByJson(userJson)));
        postRequestNoLoading(UrlEnum.LINGGE_REGISTER, paramMap, null);
    }

    private HashMap<String, String> getLingGeMap() {
        // A plain map, not a base request map, so none of the shared SDK fields go along; only
        // these three and the caller's event fields are sent.
        HashMap<String, String> paramMap = new HashMap<>();
        // gameId can be null when the manifest has no entry; it is still put into the map.
        paramMap.put("gameId", getLingGeGameId());
        paramMap.put("deviceId", GyConstants.getInstance().getLingGeDeviceId());
        paramMap.put("ip", GyConstants.getInstance().getLingGeIp());
        return paramMap;
    }

    /**
     * 清单 meta-data 里的领格游戏 id，没有时为 null
     */
    private String getLingGeGameId() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(GyConstants.LINGGE_GAME_ID) != null) {
                // String.valueOf renders numeric meta-data as decimal text, e.g. an Integer 1234
                // becomes "1234".
                return String.valueOf(metaData.get(GyConstants.LINGGE_GAME_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; it is logged and the method falls through to
            // null.
            LOGGER.info(e);
        }
        return null;
    }
}
