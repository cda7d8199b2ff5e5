/*
 * Sends game log events to the server. The public writers build a parameter frame, and send() adds
 * device and SDK fields plus a signature, then issues the request. The start log goes out on the
 * caller's thread, while enter and level logs each get a new thread, so their order relative to
 * each other is not fixed.
 */
package cn.mividor.extension.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.mividor.extension.util.ChangeParamUtil;
import cn.mividor.extension.util.LogUtil;
import cn.mividor.extension.util.RestResult;
import cn.mividor.extension.util.UrlEnum;
import cn.mividor.extension.util.Utils;

/**
 * 游戏启动、进入游戏、角色创建/升级日志，签名方式与 getPayID 相同。
 */
public class GyyxLogRecord {
    /**
     * The private constructor leaves only the static methods in use.
     */
    private GyyxLogRecord() {
    }

    /** 在调用方线程（工作线程）上同步发送 */
    public static void writeGameStartLog(GyyxConfigParameters config, Context context, String isFirst) {
        HashMap<String, String> frame = new HashMap<String, String>();
        // Parameter names pass through ChangeParamUtil.getValue, so the wire names are whatever it
        // maps each key to.
        frame.put(ChangeParamUtil.getValue("is_first"), isFirst);
        send(UrlEnum.GAME_START_LOG, config, context, frame);
    }

    /** 进入游戏日志，在新线程上发送 */
    public static void writeGameEnterLog(final GyyxConfigParameters config, final Context context,
                                         final Map<String, String> data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(UrlEnum.GAME_ENTER_LOG, config, context, roleFrame(data));
            }
        }).start();
    }

    /** 角色创建（isCreateRole=true）或升级日志，在新线程上发送 */
    public static void writeGameLevelLog(final GyyxConfigParameters config, final Context context,
                                         final Map<String, String> data, final boolean isCreateRole) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> frame = roleFrame(data);
                // The flag goes out as "true" or "false".
                frame.put(ChangeParamUtil.getValue("is_create_role"), String.valueOf(isCreateRole));
                send(UrlEnum.GAME_LEVELUP_LOG, config, context, frame);
            }
        }).start();
    }

    /**
     * Reads six fields from data by their camelCase keys; missing keys get whatever Utils.getItem
     * returns for them.
     */
    private static HashMap<String, String> roleFrame(Map<String, String> data) {
        HashMap<String, String> frame = new HashMap<String, String>();
        frame.put(ChangeParamUtil.getValue("server_id"), Utils.getItem(data, "serverId"));
        frame.put(ChangeParamUtil.getValue("server_name"), Utils.getItem(data, "serverName"));
        frame.put(ChangeParamUtil.getValue("role_id"), Utils.getItem(data, "roleId"));
        frame.put(ChangeParamUtil.getValue("role_name"), Utils.getItem(data, "roleName"));
        frame.put(ChangeParamUtil.getValue("role_level"), Utils.getItem(data, "roleLevel"));
        frame.put(ChangeParamUtil.getValue("user_id"), Utils.getItem(data, "userId"));
        return frame;
    }

    private static void send(UrlEnum url, GyyxConfigParameters config, Context context, HashMap<String, String> frame) {
        frame.putAll(LogUtil.getDeciceInformation(context));
        // Order matters here: later putAll calls overwrite equal keys, and the signature is
        // computed last so that it covers every field added before it.
        frame.putAll(LogUtil.getGYInformation(context, config));
        // The URI with a trailing "?" is part of what gets signed.
        frame.putAll(LogUtil.getSignInformation(config.getClientKey(), url.getUri() + "?", frame));
        RestResult result = Utils.gyyxApiRequest(url.getRequestType(), url.getUrl(), Utils.encodeQueryString(frame));
        // The status code and body are only logged, and nothing is returned to the caller.
        LogUtil.d("GyyxLogRecord " + url + " 状态码：" + result.getStatusCode() + " 返回：" + result.getContent());
    }
}
