/*
 * Periodically asks the server whether the logged-in token may still play, and ends the session
 * when it may not. A single instance holds a main-thread Handler and a self-reposting task. start
 * posts the task once, each run checks and then reposts after 60 seconds while started is true,
 * and stop clears the flag and removes pending posts. context must be set from outside before
 * start. A response with canPlay "false" stops the timer, shows the server's message and logs out.
 */
package cn.mividor.gyyxsdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

/**
 * 实名防沉迷：登录后定时向服务器查询当前 token 的防沉迷状态，
 * 不再允许游戏时提示用户并登出。
 * 初始化前（context 为 null）调用任何方法都不做事；start/stop 可重复调用。
 */
public class AntiAddictController {

    /**
     * 检查间隔
     */
    private static final long CHECK_INTERVAL_MILLIS = 60 * 1000L;

    /**
     * Created on first use inside the synchronized getInstance, so concurrent first calls still
     * get one instance.
     */
    private static AntiAddictController instance;

    /**
     * With null, start and check return without doing anything.
     */
    public Context context;

    private Handler handler;
    /**
     * Checked both before reposting and when a response arrives, so stop also takes effect for a
     * request already in flight.
     */
    private boolean started = false;

    /**
     * Starting at t=0, requests go out at 0 s, 60 s, 120 s and so on; check is asynchronous, so
     * the interval runs between sends, not between responses.
     */
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            check();
            if (started) {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
        }
    };

    private AntiAddictController() {
    }

    public static synchronized AntiAddictController getInstance() {
        if (instance == null) {
            instance = new AntiAddictController();
        }
        return instance;
    }

    /**
     * 登录成功后开始定时检查：立即检查一次（登录时的检查可能在实名之前），之后每个间隔一次
     */
    public void start() {
        // The started guard makes repeated start calls harmless; without it a second call would
        // post another copy of the task and double the rate.
        if (context == null || started) {
            return;
        }
        started = true;
        // The main looper means every timed check is issued from the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.post(checkTask);
    }

    /**
     * 登出时结束检查
     */
    public void stop() {
        started = false;
        if (handler != null) {
            // Removes a pending repost; a request already sent is dropped by the started check in
            // its callback.
            handler.removeCallbacks(checkTask);
        }
    }

    /**
     * 游戏回到前台：已开始时立即检查一次
     */
    public void resume() {
        // An extra check outside the timer; the 60-second schedule is not reset.
        if (started) {
            check();
        }
    }

    private void check() {
        if (context == null) {
            return;
        }
        AccountModel accountModel = new AccountModel(context);
        // No token means no logged-in session, so no request is sent.
        String token = accountModel.loadAccountToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        accountModel.getAntiAddictState(token, new GyyxModelListener() {
            @Override
            public void onSuccess(String str) {
                // 已停止（例如已登出）时忽略迟到的结果
                if (!started || !"false".equals(JsonUtil.getValueFromData(str, "canPlay"))) {
                    // Only the exact text "false" blocks; "" from a missing field or an
                    // unparseable response lets play continue.
                    return;
                }
                // Stopped first, so no further checks run while the dialog and logout proceed.
                stop();
                UIThreadUtil.showNotificationDialog(context, JsonUtil.getValueFromData(str, "message"));
                GyyxListener logoutListener = ListenerManager.getLogoutListener();
                if (logoutListener != null) {
                    GyyxMobile.getInstance().logout(logoutListener, context);
                } else {
                    // 游戏未注册登出监听：仍然清除登录信息
                    new AccountModel(context).cleanAll();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // 下一个间隔再查
                LogUtil.e("防沉迷状态查询失败 " + errorCode);
            }
        });
    }
}
