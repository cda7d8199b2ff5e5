/*
 * After login, makes one anti-addiction query for the current token and calls exactly one of three
 * callbacks: real-name verification, blocking the game, or continuing. A missing token or a failed
 * request both continue the login, so this check never blocks on its own errors.
 */
package cn.mividor.gyyxsdk.service;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;

/**
 * 登录后的防沉迷判断：按服务器对当前登录 token 的防沉迷状态决定去向
 */
public class NotServiceAntiAddictPresenter {

    public interface LoginResultForAccountAndVisitorCallback {
        /*继续登录流程*/
        void gotoGame();

        /*防沉迷拦截*/
        void closeGame();

        /*需要实名认证*/
        void gotoRealName(boolean isFeizhuForOtherAccount);
    }

    private final Context mContext;

    public NotServiceAntiAddictPresenter(Context context) {
        this.mContext = context;
    }

    /**
     * 需要实名 → gotoRealName；不可游戏 → closeGame；其他 → gotoGame。
     * 没有 token 或请求失败时继续登录（其后的实名开关检查仍然生效）。
     */
    public void loginResultForAccountAndVisitor(final LoginResultForAccountAndVisitorCallback callback) {
        AccountModel accountModel = new AccountModel(mContext);
        String token = accountModel.loadAccountToken();
        // No token: continue at once without a network request.
        if (TextUtils.isEmpty(token)) {
            callback.gotoGame();
            return;
        }
        accountModel.getAntiAddictState(token, new GyyxModelListener() {
            @Override
            public void onSuccess(String str) {
                // needRealName is checked first, so a response with needRealName "true" and
                // canPlay "false" goes to real-name verification, not closeGame.
                if ("true".equals(JsonUtil.getValueFromData(str, "needRealName"))) {
                    // This path always passes false.
                    callback.gotoRealName(false);
                } else if ("false".equals(JsonUtil.getValueFromData(str, "canPlay"))) {
                    // 告诉用户拦截原因
                    UIThreadUtil.showNotificationDialog(mContext, JsonUtil.getValueFromData(str, "message"));
                    callback.closeGame();
                } else {
                    callback.gotoGame();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                LogUtil.e("防沉迷状态获取失败 " + errorCode);
                // A failed query continues the login rather than blocking the player.
                callback.gotoGame();
            }
        });
    }
}
